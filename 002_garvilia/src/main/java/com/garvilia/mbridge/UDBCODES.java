package com.garvilia.mbridge;

import com.garvilia.util.BASUTIL;

public class UDBCODES {
    //UDB
public static final char UDB = 'Ô';
//  Sub codes and Get type
public static final char LIST_DATA = 1;
public static final char READ_APP_DATA = 2;
public static final char READ_MB_DATA = 3;
public static final char WRITE_APP_DATA = 4;
public static final char WRITE_MB_DATA = 5;
public static final char READ_XML_LIST = 6;
public static final char READ_XML_ITEM = 7;
public static final char READ_XML_TREE = 8;
public static final char MOD_DATA = 16;
public static final char AUDIT_DB = 17;    //get audit messages for the DB
public static final char SEARCH_UDB = 18;
public static final char UDB_USER_WARNINGS = 19;
public static final char UDB_PASSWORD_RESET = 20;
//session info
public static final char READ_SESSION_DATA = ' ';
public static final char READ_PERMISSIONS = '!';
public static final char SESSION_ID = '"';
public static final char GET_SESSION_INFO = '#';
public static final char SESSION_TOKEN = '$';
//write sub codes
public static final char WRITE_AUTH_DATA = '0';
public static final char AUTH_DATA_OP = '1';
public static final char LDAP_OP = 'A';
public static final char IMPORT_OP = 'B';

//-----NON-SESSION: These are the only UDB codes that can be used without logging in:
public static final char AUTH_REQ = 'P';
public static final char AUTH_DATA = 'Q';
public static final char AUTH_MORE_DATA = 'R';
public static final char AUTH_BYPASS = 'S';
public static final char LOG_OUT = 'T';
public static final char AUTH_RESET = 'U';
public static final char AUTH_ADVANCED = 'V';
public static final char AUTH_TOKEN = 'W';
public static final char AUTH_UNAUTHENTICATED_CODE_MAX = 'W';
//----
public static final char DISCONNECT_CLIENT = '`';

//------
public static final char DEBUG = '«';

//------
//numeric Sub-Codes for import
public static final char USERS = '\u0001';
public static final char COMPUTERS = '\u0002';
public static final char GROUPS = '\u0003';
public static final char APPS = '\u0004';
public static final char AUTH_TYPES = '\u0005';
public static final char GLOBAL = '\u0006';


//The codes written to save the info
public static final char AUTH_PRIMARY = 'ª';
public static final char AUTH_PRIMARY_CHK = '«';
public static final char AUTH_ALTERNATE = '»';
public static final char AUTH_ALTERNATE_CHK = '¼';
//Status returned for AUTH_DATA_OP codes on write
public static final int AUTH_DATA_EXISTS = 1;
public static final int AUTH_DATA_REMOVE = 2;
//----Offsets for the READ_SESSION_DATA codes
public static final int IDX_SESSION_USER_CODE = 0;
public static final int IDX_SESSION_USER_ID = 1;
public static final int IDX_SESSION_COMP_CODE = 2;
public static final int IDX_SESSION_COMP_ID = 3;
public static final int IDX_SESSION_MB_NAME = 4;
public static final int IDX_SESSION_MB_KEY = 5;
public static final int IDX_SESSION_EMAIL = 6;
//Data formats for Reading session data code
public static final int SESSION_DATA_FORMAT_INI = 0;
public static final int SESSION_DATA_FORMAT_DATACODER = 1;
public static final int[] VALID_SESSION_DATA_FORMATS = {SESSION_DATA_FORMAT_INI, SESSION_DATA_FORMAT_DATACODER};
//Version for Advanced authentication
public static final int AUTH_ADVANCED_VER = 1;

public static final int DISCONNECT_CLIENT_BY_ACCOUNT_ID = 0;
public static final int DISCONNECT_CLIENT_BY_SESSION_ID = 1;
public static final int DISCONNECT_CLIENT_BY_ACCOUNT_CODE = 2;


//DEFINES for Import Action
public static final char IMPORT_OP_USERS_INI = 'ª';
public static final char IMPORT_OP_USER_CJE_FILES = '«';
//DEFINES FOR LDAP OPERATION FUNCTIONS
public static final char LDAP_LOAD_USERS = '°';
public static final char LDAP_UNLOAD_USERS = '±';


public static final int DEBUG_GET_DB = 1;
public static final int DEBUG_SAVE_DB = 2;
public static final int DEBUG_MISC = 3;
public static final int DEBUG_RELOAD_DB = 4;
public static final int DEBUG_VIEW_TRACE = 6;
public static final int DEBUG_TEST = 16;

//section markers
private void _MainCodes(){}
private void _SubCodes(){}



//descriptions of the UDB codes, each prefixed with its code character
private static final String [] UdbCodes = {
    "\u0011Audit DB", UDBCODES.AUTH_ADVANCED + "Advanced Authentication", UDBCODES.AUTH_BYPASS + "Bypass Authentication",
    UDBCODES.AUTH_DATA + "Send Authentication Data", UDBCODES.AUTH_REQ + "Request Authentication Requirements",
    UDBCODES.AUTH_RESET + "Reset Authentication", UDBCODES.AUTH_TOKEN + "Authentication Token",
    UDBCODES.DEBUG +  "Debugging code",   UDBCODES.DISCONNECT_CLIENT +"Disconnect", UDBCODES.LIST_DATA + "Get a list",
    UDBCODES.GET_SESSION_INFO +"Get Session Info", UDBCODES.IMPORT_OP + "Import Operation", UDBCODES.LDAP_OP + "LDAP Operation",
    UDBCODES.LOG_OUT + "Log out", UDBCODES.MOD_DATA + "Modify DB Node data", UDBCODES.READ_APP_DATA +"Read application data",
    UDBCODES.READ_MB_DATA + "Read MB application data", UDBCODES.READ_PERMISSIONS +"Read application permissions",
    UDBCODES.READ_SESSION_DATA + "Read session application data", UDBCODES.READ_XML_LIST +"Read XML List",
    UDBCODES.READ_XML_ITEM +"Read XML Item", UDBCODES.READ_XML_TREE +"Read XML Tree", UDBCODES.SESSION_ID + "Session ID",
    UDBCODES.SESSION_TOKEN +"Get Session Token", UDBCODES.SEARCH_UDB + "Search UDB", UDBCODES.WRITE_APP_DATA + "Write application data",
    UDBCODES.WRITE_MB_DATA +"Write MB application data"
};

    public static String UdbCode(char Code) {
        return BASUTIL.GetCodeString("Udb", Code, UdbCodes);
    }


}
