package com.garvilia.ctcbridge;

import com.garvilia.util.BASUTIL;
import com.garvilia.util.TELNETCODES;

public class SIMCODES extends TELNETCODES
{
// ************************************************************************
// !!!IMPORTANT!!!
// NEVER TAKE BITS OUT OF THE SUBCODE TABLES
// APPEND TO THE END OF THE TABLE ONLY

private void _0SimCodeStart() {} //represents the start of the SIM codes
public static final char
    UnAuthenticatedFuture0 = '\u00B0'
,   UnAuthenticatedFuture1 = '\u00B1'
,   UnAuthenticatedFuture2 = '\u00B2'
,   UnAuthenticatedFuture3 = '\u00B3'
,   UnAuthenticatedFuture4 = '\u00B4'
,   UnAuthenticatedFutureMin = UnAuthenticatedFuture1
,   UnAuthenticatedFutureMax = UnAuthenticatedFuture4
,   TransactionServerOp = '\u00B8'
,   StatusMulticast = '\u00B9'
,   UserMessage = '\u00BA'

// these are used during conversations
, EncryptCode='\u00BB'
, MBWorksOp='\u00BC'
, NOTSUB_AGENCIES='\u00BD'
, CompressSock='\u00BE'
, Talon='\u00BF'
, messaging='\u00C0'
, dirServer='\u00C1'
, AppMiner='\u00C2'
, SecTunnel='\u00C3'

// these are sub-codes for the above codes
, paramsep='\u00C4'
, brw='\u00C5'
, dat='\u00C6'
, fil='\u00C7'
, id='\u00C8'
, stn='\u00C9'
, no='\u00CA'
, yes='\u00CB'
, ver='\u00CC'
, cfg='\u00CD'
, trm='\u00CE'
, failed='\u00CF'
, stpStn='\u00D0'
, lookup='\u00D1'
, reqService='\u00D2'
, chgPW='\u00D3'
, UDB='\u00D4'
, log='\u00D5'
, list='\u00D6'
, files = '\u00D7'
, isssl = '\u00D8'
, ugrpDat = '\u00D9'
, lock = '\u00DA'
, unlock = '\u00DB'
, deploy = '\u00DC'
, endDeploy = '\u00DD'
, rename = '\u00DE'
, copy = '\u00DF'

, logoff = '\u00E0'
, pw = '\u00E1'
, append = '\u00E2'
, liclegal = '\u00E3'
, exists = '\u00E4'
, unrecognized = '\u00E5'
, writeappend = '\u00E6'
, stnAttr = '\u00E7'
, stnHandle = '\u00E8'
, moredat = '\u00E9'
, chdir = '\u00EA'
, Unsolicited = '\u00EB'
, mgr = '\u00EC'
, keepAlive  = '\u00ED'
, ECHO = '\u00EE'

, chgEmail = '\u00FA'
, chgPwdAuto = '\u00FB'

// these are commands to request lookups from the multibridge
, LookupUser    = '\u0001'
, LookupFile    = '\u0002'
, LookupSec     = '\u0003'
, LookupFileSec = '\u0004'
, LookupUserFP  = '\u0005'
, LookupFPSec   = '\u0006'

// wait reason codes
, UserDisabled = '\u0001'
, TryAgain     = '\u0002'

// these are codes for type of session request
, SERV_5250      = '\u0001'
, SERV_T27       = '\u0002'
, SERV_UTS       = '\u0003'
, SERV_2915      = '\u0004'
, SERV_3270      = '\u0005'
, SERV_TERM      = '\u0006'
, SERV_VT        = '\u0007'
, SERV_ADMIN      = '\u0010' //DO NOT CHANGE
, SERV_REDIR     = '\u0011'
, SERV_ACTMON    = '\u0012'
, SERV_LEINCFG   = '\u0013'
, SERV_REDIR2    = '\u0014' //DO NOT CHANGE
, SERV_FTP       = '\u0015'
, SERV_WW        = '\u0016'
, SERV_PRIVTUN   = '\u0017'
, SERV_MBWORKS   = '\u0018'
, SERV_TALON     = '\u0019'
, SERV_LEADS     = ' '
, SERV_NORIS     = '!'
, SERV_COMMSYS   = '"'
, SERV_LEADSIL   = '#'

// codes for session requests to the Multibridge
, MBW_MB_PRIMARY = '\u00AA'
, MBW_MB_TUNNEL  = '\u00AB'
, MBW_CLIENT = '\u00AC'
, MBW_INVALID    = '\u00DD'
;
public static final String
 PROG_MULTIBRIDGE = "MultiBridge"
,PROG_LEIN        = "lein"
;
private void _ServiceCodes()
{
}

private void _ServiceSubCodes()
{
}


static public final String[ ] MBW_SERVICE_CODES =
{ MBW_CLIENT + "Client Connection"
, MBW_INVALID + "Invalid Connection"
, MBW_MB_PRIMARY + "Primary Connection"
, MBW_MB_TUNNEL + "Tunnel Connection"
};

static public final char PW_DUPLICATE = '\u0001';
static public final char READ_LOCK_ON = '\u0001', READ_LOCK_OFF = '\u0002'
, WRITE_LOCK_ON = '\u0003', WRITE_LOCK_OFF = '\u0004';
static public final char START_VUN = '\u0001', END_VUN = '\u0002'
, START_AM = '\u0003', END_AM = '\u0004'
, START_WEB = '\u0005', END_WEB = '\u0006';

static public final char LicenseCodePPT = '\u0001';
static public final char LicenseCodeVUN = '\u0002';
static public final char LicenseCodeFtp = '\u0003';
static public final char LicenseCodeLEIN = '\u0004';
static public final char LicenseCodeWW = '\u0005';
static public final char LicenseCodeFS = '\u0006';
static public final char LicenseCodePrivTunnel = '\u0007';
static public final char LicenseCodeTalonPoint = '\b';
static public final char LicenseCodeTalon = '\t';
static public final char LicenseCodeNextGenLein = '\n';
static public final char LicenseCodeCrimeAnalysis = '\u000B';
static public final char LicenseCodeTalonHooks = '\f';
static public final char LicenseCodeMBRDLogging = '\r';
static public final char LicenseCodeUniqueIDMapper = '\u000E';
static public final char LicenseCodeCadApi = '\u000F';
static public final char LicenseCodeQueryServer = '\u0010';
static public final String[] LicenseCodeNames = { "", "PPT", "VUN", "FTP", "LEIN", "WW", "FileSWEEP", "Private Tunnel", "TalonPoint", "Talon", "Next Generation LEIN", "Crime Analysis Tool", "Talon Hooks", "MBRD Logging", "Unique ID Mapper", "CAD API", "Query Server" };

static public final char STN_TERMINAL = '\u0001';
static public final char STN_PRINTER  = '\u0002';
static public final char CLOSE_STATION = '\u0002';

// each entry is a code char followed by its description; 0xEF ends the table
static final String SIMCodes = "\u00E2append\u00C2Application Miner\u00C5brw\u00CDconfiguration file\u00EAchdir\u00D3Change Password\u00BECompress Sockets"
    + "\u00DFcopy\u00C6file contents\u00DCdeploy\u00C1Vdir Cmd\u00FDdoCmd\u00EEecho\u00BBECode\u00DDend Deploy\u00E4exists\u00CFfailed"
    + "\u00C7file io\u00D7files\u00C8Read Config file\u00D8is ssl\u00EDkeep Alive\u00E3licensed\u00D6list\u00DAlock\u00D5log"
    + "\u00E0log off\u00D1lookup\u00BCMBWorks Op.\u00C0messaging\u00ECmgr"
    + "\u00E9partial file contents\u00CAno\u00BDRequest Notify/Subscribe agencies\u00E1pw\u00DErename"
    + "\u00D2request Service\u00C3Secure Tunnel\u00B9Status Multicast\u00C9stn\u00E7Station Attributes\u00E8stnHandle"
    + "\u00D0stpStn\u00BFTalon\u00B8Transaction Server Op\u00CEtrm\u00D4Udb\u00D9ugrpDat"
    + "\u00DBunlock\u00E5unrecognized\u00EBunsolicited\u00BAUser Message\u00CCversion\u00FCWont\u00E6writeappend\u00CByes\u00EF";

public static String GetCodeString (String Params, char special, String[ ] tableXX)
{
    return BASUTIL.GetCodeString(Params, special, tableXX);
}

public static String SIMCode(char Param)
{
    int pos=0;
    char c, special;
    String erStr = " (";

    while (true)
    {
    	special = SIMCodes.charAt(pos);
        if (special == '\u00EF')
            return "(?)";
    
        if (special==Param)
            {
            pos++;
            do
                {
                c = SIMCodes.charAt(pos);
                if (c < 126)
                    {
                    erStr += c;
                    pos++;
                    }
                }
            while (c < 126);
            erStr += ")";
            return erStr;
            }
        pos++;
    }
}

}
