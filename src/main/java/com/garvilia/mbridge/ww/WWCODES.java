package com.garvilia.mbridge.ww;

import com.garvilia.util.BASUTIL;
import com.garvilia.util.CONVERT;
import com.garvilia.util.DATACODER;

/************************************************************
 *															
 *		MBWorks Constants  
 *			- CODES for communication between MBWorks and MultiBridge	
 *			- CODES for communication between User and MBWorks (e.g. CLIENT_STATUS)	.													
 *																
 *		NOTE:													
 *		Conventions: CODE Characters are 'constants'.		
 *		Each CODE should have a String such as MsgCodes []		
 *		 to correctly describe each distinct message and correctly
 *		 decode the message	String			
 *																
 * 		DB_COL_STRINGS name database columns					
 * 		SEND_ACCOUNT, SEND_GROUP							
 ************************************************************/
/** Encoded Messages are used to structure the encoded data sent between the MBWorks and MultiBridge */
public class WWCODES{
    public final static char messaging = (char)192;   /** Messaging Between MB and WW. A subset of codes used by both MB and WW */
    public final static char LIST_ONLINE_ACCOUNTS = (char) (192+0); /** <digit>  Queries the Multibridge for a list of online addresses */
    public final static char SEND_MSG = (char) (192+1);	/** <Send Account><Recipient Address><Text Body> = <digit><s><s><t>  OR Send Group = <digit><s><s><t> */
    public final static char RESIGN_FROM_STATUS_UPDATES = (char) (192+3);/** Close WW Communication -> <digit>  */
    public final static char SET_STATUS = (char) (192+4);	/** <digit>   Set WorkWorker status info **/
    public final static char REQUEST_LICENSE = (char) (192+5);	/** <digit>    Requests License Info from MBWorks -> back to Workworker */
    public final static char GET_FILTERED_LOGS = (char) (192+6);	/** <digit>+ -> Filtered Logs: Returns LogEntries delimited by ^ */
    public final static char GET_LOGGED_MESSAGE = (char) (192+7);/** <digit><digit> -> Get Logged Message, only gives messages from users bound to group owned by the requesting User. Returns the MSG result with BASCODE STRINGs at the end to represent SENDER RECIPIENT FAILED and TIME */
    public final static char RESERVED = (char)(192+ 48); /** Filler for now */

    /** Used to prefix List Online Accounts by computer or user */
    public final static String LIST_PREFIX_COMPUTER = "C";
    public final static String LIST_PREFIX_USER = "U";

    public final static char SEND_ACCOUNT = (char)('0'+128);
    public final static char SEND_GROUP = (char)('0'+129);


private void _ClientToMBCodes() {}
    /************************************************************
     *															
     *		Server Status Codes										
     ************************************************************/
    public final static int STATUS_UNDEFINED = 0;
private void _ServerStatusCodes() {}
    public final static char SERVER_STATUS_DISCONNECTED = (char) (208);
    public final static char SERVER_STATUS_CONNECTED = (char) (208+1);
    public final static char SERVER_STATUS_WW_ACTIVE = (char) (208+4);


    /************************************************************
     *															
     *		Client Status Codes										
     ************************************************************/
private void _ClientStatusCodes() {}
    public final static char CLIENT_STATUS_AVAILABLE = (char)(192);
    public final static char CLIENT_STATUS_UNAVAILABLE = (char)(192+1);




    /** Codes for StatusUpdate Flags */
    public final static char[] CLIENT_STATUS = {
            CLIENT_STATUS_AVAILABLE, CLIENT_STATUS_UNAVAILABLE, };

    public final static char[] SERVER_STATUS = {
            SERVER_STATUS_CONNECTED, SERVER_STATUS_DISCONNECTED, SERVER_STATUS_WW_ACTIVE};

    /** Each status code has a name. **/
    public final static String[] StatusCodes = {
            CLIENT_STATUS_AVAILABLE + "Available",
            CLIENT_STATUS_UNAVAILABLE + "Unavailable",
            SERVER_STATUS_CONNECTED + "Connected",
            SERVER_STATUS_DISCONNECTED + "Disconnected",
            SERVER_STATUS_WW_ACTIVE + "WW Active",
            "0Status Undefined",

    };


private void _MBToClientCodes() {}
    public final static char STATUS_UPDATE = (char) (160);	/** <s><s> <AddressSender> <s> <AddressRecipient > <S> <status> */
    public final static char MESSAGE = (char) (160+1);	/** <s><s><AddressSender><s><AddressRecipient><s><Body> */
    public final static char REMOTE_MB_CONNECTED = (char) (160+2);	/**  Null */
    public final static char REMOTE_MB_DISCONNECTED = (char) (160+3);/**  Null */
    public final static char RESERVED1 = (char)(160+ 80); /** Filler for now */

    /** Each code has a name */
    public final static String[] MsgCodes = {
            GET_FILTERED_LOGS + "Get Filtered Logs",
            GET_LOGGED_MESSAGE + "Get Logged Message",
            LIST_ONLINE_ACCOUNTS + "List Online Accounts",
            MESSAGE + "Receive Message",
            REMOTE_MB_CONNECTED + "Remote MB Connected",
            REMOTE_MB_DISCONNECTED + "Remote MB Disconnected",
            REQUEST_LICENSE + "Request WW License",
            RESIGN_FROM_STATUS_UPDATES + "Resign From Status Updates",
            RESERVED + "Reserved for MBWorks",
            RESERVED1+ "Reserved for MBWorks",
            SEND_MSG + "Send Message",
            SET_STATUS + "Set Status",
            STATUS_UPDATE + "Status Update",

    };


    /** These strings represent column names in the database */
    public final static String DB_COL_SENDER = "Sender";
    public final static String DB_COL_RECIPIENT = "RecipientList";
    public final static String DB_COL_FAILED = "FailedList";

    /** Returns Message Code String */
    public static String MsgCode(char c){return BASUTIL.GetCodeString("Messaging", c, MsgCodes);}
    /** Returns Status Code String */
    public static String Status(char c){return BASUTIL.GetCodeString("WW Status ("+BASUTIL.ToHex(c)+")", c, StatusCodes);}
    /** Returns whether the char is contained in the list */
    public static boolean ValidCode( char c, char[] list)
    {
        boolean valid = false;
        int i = 0;
        while (i < list.length && !valid){
            valid |= (c == list[i]);
            i++;
        }
        return valid;
    }


private void _TestData() {}


    /** FOR DEBUG PURPOSES ONLY:::: a Debug Static Variable used for testing ListOnlineAccounts */
    public static String TEST_ListOnlineAccounts;
    private static final String TEST_MB1 = "TESTMB1";
    private static final String TEST_MB2 = "TESTMB2";

    private static final String TEST_Group1_A = "TestGroupA";
    private static final String TEST_Group1_B = "TestGroupB";
    private static final String TEST_Group2_A = "GroupA";

    private static final String TEST_User1_A = "TestUserA";
    private static final String TEST_User1_B = "TestUserB";
    private static final String TEST_User1_C = "TestUserC";
    private static final String TEST_User2_A = "UserA";
    private static final String TEST_User2_B = "UserB";
    private static final String TEST_Comp1_A = "203.0.113.1";
    private static final String TEST_Comp2_A = "203.0.113.2";

    private static int Test_IDCounter = 0;

    static{
        Test_BuildListOnlineAccounts();
    }
    private static String Test_BuildAccountStatus(String name, boolean user, DATACODER addTo){
        if (addTo==null) addTo = new DATACODER(null);
        String userMode = LIST_PREFIX_COMPUTER;
        if (user) userMode = LIST_PREFIX_USER;
        addTo.AddString(name);
        addTo.AddString(GetID());
        addTo.AddString("");
        addTo.AddString(userMode);
        addTo.AddNumber(212);
        addTo.AddNumber(192);
        addTo.AddString("");
        return addTo.GetDataString();
    }
    private static String Test_BuildGroupStatus(String groupName, String controllingMB, DATACODER addTo){
        if (addTo==null) addTo = new DATACODER(null);
        addTo.AddString(groupName);
        addTo.AddString(GetID());
        addTo.AddString("");

        addTo.AddString(controllingMB);
        return addTo.GetDataString();
    }
    private static void Test_BuildListOnlineAccounts(){
        DATACODER outerCoder = new DATACODER(null);

        //===========================GROUP 1
        DATACODER groupHolder2 = new DATACODER(null);
            groupHolder2 = new DATACODER(null);
            groupHolder2.AddString(Test_BuildGroupStatus(TEST_Group1_A, TEST_MB1, null));
            groupHolder2.AddNumber(2);
            groupHolder2.AddString(Test_BuildAccountStatus(TEST_User1_A, true, null));
            groupHolder2.AddString(Test_BuildAccountStatus(TEST_User1_B, true, null));
            outerCoder.AddDatacoder(groupHolder2);

        groupHolder2 = new DATACODER(null);
        groupHolder2.AddString(Test_BuildGroupStatus(TEST_Group1_B, TEST_MB1, null));

        groupHolder2.AddNumber(3);
        groupHolder2.AddString(Test_BuildAccountStatus(TEST_User1_A, true, null));
        groupHolder2.AddString(Test_BuildAccountStatus(TEST_User1_C, true, null));
        groupHolder2.AddString(Test_BuildAccountStatus(TEST_Comp1_A, false, null));

        outerCoder.AddDatacoder(groupHolder2);

        //============= 2ND GROUP =============//
        groupHolder2 = new DATACODER(null);
        groupHolder2.AddString(Test_BuildGroupStatus(TEST_Group2_A, TEST_MB2, null));
        groupHolder2.AddNumber(2);

        groupHolder2.AddString(Test_BuildAccountStatus(TEST_User2_A, true, null));
        groupHolder2.AddString(Test_BuildAccountStatus(TEST_User2_B, true, null));
        outerCoder.AddDatacoder(groupHolder2);

        TEST_ListOnlineAccounts = outerCoder.GetDataString();
    }
    private static String GetID(){
        String id = CONVERT.IntTo32(Test_IDCounter++);
        return id;
    }

}
