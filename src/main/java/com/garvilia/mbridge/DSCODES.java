package com.garvilia.mbridge;

import com.garvilia.util.BASUTIL;

/** Just a list of the codes and priorities for directory service communications with MultiBridge.
 */ 
public class DSCODES
{

  /** Maximum bytes sent in one file message from Read or Update Files. */
  public static final int MAX_FILE_CHUNK           = 8000;
  
  /** Include from local replace/update to be put in virtual directory: files */
  public static final int INCLUDE_FILES            = -10;
  /** Include from local replace/update to be put in virtual directory: one level only,
   *  does not get files from subfolders */
  public static final int INCLUDE_ONE_LEVEL        = 0;
  /** Include from local replace/update to be put in virtual directory: All files contained
      in the directory including subfolders */
  public static final int INCLUDE_CHILDREN         = 1;
  
  /** Virtual directory key for authentication files */
  public static final String DS_AUTH               = "Auth";
  /** Virtual directory key for apps */
  public static final String DS_APPS               = "Apps";
  /** Virtual directory key for bulletins */
  public static final String DS_BULLETINS          = "Bulletins";
  /** Virtual directory key for CTC applications */
  public static final String DS_CTC_APPS           = "CTCApps";
  /** Virtual directory key for downloads */
  public static final String DS_DOWNLOADS          = "Downloads";
  /** Virtual directory key for printer formats */
  public static final String DS_PRINT              = "Print";
  /** Virtual directory key for LEIN choices */
  public static final String DS_LEIN_CHOICES       = "LEINChoices";
  /** Virtual directory key for LEIN field help */
  public static final String DS_LEIN_FLD_HELP      = "LEINFieldHelp";
  /** Virtual directory key for logs */
  public static final String DS_LOGS               = "Logs";
  /** Virtual directory key for sounds */
  public static final String DS_SOUNDS             = "Sounds";
  /** Key for special (non directory) requests */
  public static final String DS_SPECIAL            = "&*M<SpecIal";
  /** Virtual directory key for test */
  public static final String DS_TEST               = "test";
  /** Virtual directory key where TalonPoints are loaded from */
  public static final String DS_WORKS_TALON_POINTS = "WorksTalonPoints";
  /** Virtual directory key for Talon toolbars */
  public static final String DS_TOOLBARS           = "TalonToolbars";
  /** Virtual directory key for Talon CAD */
  public static final String DS_CAD                = "TalonCAD";
  /** Virtual directory key for Talon files */
  public static final String DS_TALON_FILES        = "Talon";
  /** Virtual directory key for Talon data */
  public static final String DS_TALON_DATA         = "TalonData";
  /** Virtual directory key for Talon templates */
  public static final String DS_TALON_TEMPLATES    = "TalonTemplates";
  
  /** Get virtual directory or file on MultiBridge for users that should have access to the directory for CTC Applications.  */
  public static final String DIR_CTC_APPS          = "ctcapps";
  /** Get virtual directory or file on MultiBridge for users that should have access to the directory for LEIN choices */
  public static final String DIR_LEIN_CHOICES      = "leinchoices";
  /** Get virtual directory or file on MultiBridge for users that should have access to the directory for LEIN field help */
  public static final String DIR_LEIN_FLD_HELP     = "fieldhelp";
  /** Get virtual directory or file on MultiBridge for users that should have access to the directory for libraries */
  public static final String DIR_LIB               = "lib";
  /** Get virtual directory or file on MultiBridge for users that should have access to the directory for logs */
  public static final String DIR_LOGS              = "logs";

  /** Get virtual directory or file on MultiBridge for users that should have access to the directory for MultiBridge Auth */
  public static final String DIR_AUTH              = "lib/auth";
  /** Get virtual directory or file on MultiBridge for users that should have access to the directory for Apps */
  public static final String DIR_APPS              = "lib/apps";
  /** Get virtual directory or file on MultiBridge for users that should have access to the directory for downloads. */
  public static final String DIR_DOWNLOADS         = "lib/downloads";
  /** Get virtual directory or file on MultiBridge for users that should have access to the directory used for printer formats. */
  public static final String DIR_PRINTING          = "lib/printer";
  /** Get virtual directory or file on MultiBridge for users that should have access to the directory for sounds. */
  public static final String DIR_SOUNDS            = "lib/sounds";
  
  /** Get virtual directory or file on MultiBridge for users that should have access to the directory for Talon Files. */
  public static final String DIR_TALON_FILES       = "talonfiles";
  /** Get virtual directory or file on MultiBridge for users that should have access to the directory for Talon Data */
  public static final String DIR_TALON_DATA        = "talonfiles/data";
  /** Get virtual directory or file on MultiBridge for users that should have access to the directory for Talon Templates */
  public static final String DIR_TALON_TEMPLATES   = "talonfiles/templates";
  /** Get virtual directory or file on MultiBridge for users that should have access to the directory for Talon Toolbars */
  public static final String DIR_TALON_TOOLBARS    = "talonfiles/toolbars";
  /** Get virtual directory or file on MultiBridge for users that should have access to the directory for Talon CAD */
  public static final String DIR_TALON_CAD         = "talonfiles/cad";

  /** Get virtual directory or file on MultiBridge for users that should have access to the directory for bulletins. CAREFULLY!*/
  public static final String DIR_BULLETINS         = "mbworks/bulletins";
  /** Get virtual directory or file on MultiBridge for users that should have access to the directory for mbworks. CAREFULLY!*/
  public static final String DIR_WORKS             = "mbworks";
  /** Get virtual directory or file on MultiBridge for users that should have access to the directory for talonpoints. CAREFULLY!*/
  public static final String DIR_WORKS_TALON_POINTS = "mbworks/talonpoints";
  
  /** Special to get term types. CAREFULLY.*/
  public static final String SPECIAL_TERM_TYPES    = "TermTypes";
  /** Special to get html dirs. CAREFULLY.*/
  public static final String SPECIAL_HTML_DIRS     = "HTMLDirs";
  /** Special to get multibridge base directory. CAREFULLY.*/
  public static final String SPECIAL_MB_DIR        = "MBDir";

  public static final int REQUIRED_VIRTUAL_DIRECTORY_VER = 12;
  public static final int REQUIRED_VIRTUAL_DIRECTORIES_ARGUMENT_COUNT = 5;
  /** VIRTUAL NAME, Dir, # Required Arguments, Users, Order */
  public static final String [][] REQUIRED_VIRTUAL_DIRECTORIES =
  {
//		KEY                      DIR_NAME                #ARGS   USERS  ORDER
        { DSCODES.DS_AUTH,           DSCODES.DIR_AUTH,           "5", "T", "1",   }, 
        { DSCODES.DS_PRINT,          DSCODES.DIR_PRINTING,        "5", "T", "1",   }, 
        { DSCODES.DS_SPECIAL,        DSCODES.SPECIAL_TERM_TYPES, "3", "F", "1",   }, 
        { DSCODES.DS_SPECIAL,        DSCODES.SPECIAL_HTML_DIRS,  "3", "F", "1"    }, 
        { DSCODES.DS_SPECIAL,        DSCODES.SPECIAL_MB_DIR,     "3", "F", "2",   }, 
        { DSCODES.DS_LEIN_CHOICES,   DSCODES.DIR_LEIN_CHOICES,   "3", "F", "3",   }, 
        { DSCODES.DS_SOUNDS,         DSCODES.DIR_SOUNDS,         "3", "F", "5"    }, 
        { DSCODES.DS_APPS,           DSCODES.DIR_APPS,           "1", "F", "6",   }, 
        { DSCODES.DS_LOGS,           DSCODES.DIR_LOGS,           "1", "F", "7",   }, 
        { DSCODES.DS_LEIN_FLD_HELP,  DSCODES.DIR_LEIN_FLD_HELP,  "3", "F", "8",   }, 
        { DSCODES.DS_TALON_FILES,    DSCODES.DIR_TALON_FILES,    "3", "F", "9",   }, 
        { DSCODES.DS_TALON_DATA,     DSCODES.DIR_TALON_DATA,     "3", "F", "9"    }, 
        { DSCODES.DS_TALON_TEMPLATES,DSCODES.DIR_TALON_TEMPLATES,"3", "F", "9",   }, 
        { DSCODES.DS_DOWNLOADS,      DSCODES.DIR_DOWNLOADS,      "5", "F", "10"   }, 
        { DSCODES.DS_CTC_APPS,       DSCODES.DIR_CTC_APPS,       "5", "T", "11"   }, 
        { DSCODES.DS_BULLETINS,      DSCODES.DIR_BULLETINS,      "1", "T", "11"   }, 
        { DSCODES.DS_WORKS_TALON_POINTS,  DSCODES.DIR_WORKS_TALON_POINTS,  "1", "T", "12" }, 
        { DSCODES.DS_TOOLBARS,       DSCODES.DIR_TALON_TOOLBARS, "3", "T", "12"   }, 
        { DSCODES.DS_CAD,            DSCODES.DIR_TALON_CAD,      "3", "T", "12"   },
   };
  
  /* Priorities to set when queueing server requests. */
  public static final int PRI_IMMEDIATE        = 0;
  public static final int PRI_HIGH             = 5;
  public static final int PRI_STANDARD         = 10;
  public static final int PRI_LOW              = 15;
  public static final int PRI_LOWEST           = 20;
  public static final int PRI_HIGHER           = -2; 
  public static final int PRI_LOWER            = 2;  
  public static final int PRI_CURRENT_VERSION_UPDATER = 5; // Current version file validation
  public static final int PRI_BULLETIN_DOWNLOAD       = 10; // Bulletin Download 
  public static final int PRI_NEXT_VERSION_UPDATER    = 15; // Next Version file download 
  
  public static final int MODE_CUR_VERSION_VALIDATION = 1; // Current version file validation
  public static final int MODE_NEW_VERSION_DOWNLOAD   = 2; // Next Version file download 

  private void _Priorities()
  {  
  }

  private void _Codes()
  {
  }
  
// ------------------------------ Internal MultiBridge Type File Commands ------------------------------ --
  public static final char   READ_FILE            = 0xD0,
                             FILE_INFO            = 0xD1,
                             LIST                 = 0xD2,
                             WRITE_FILE           = 0xD3,
                             REMOVE_FILE          = 0xD4,
                             COPY_OR_RENAME_FILE  = 0xD5,
                             APPEND_TO_FILE       = 0xD6,
                             SEND_FILE            = 0xD7, 
                             SEND_FILES           = 0xD8, // Send Read or Update directory files 
                             UPDATE_STATUS        = 0xD9,
                             UPDATE_REMOVE_USER   = 0xDA,
                             
                             GET_UPDATE_FILE_LIST = 0xDB,
                             SEND_FILE_LIST_FILES = 0xDC,
                             SEND_DIR_FILE_LIST   = 0xDD,
                             SEND_DIR_FILE_TO_UPD_LIST = 0xDE;
                             
  
  /** Display names, each prefixed by its code character */
  private static final String [] DSCodes =
  {
    APPEND_TO_FILE     + "Append to File",           
    COPY_OR_RENAME_FILE+ "Copy/Rename",         
    FILE_INFO          + "File Info",                  
    LIST               + "List",                 
    READ_FILE          + "Read File",                
    WRITE_FILE         + "Write File",
    
    SEND_FILE          + "Download File",             
    SEND_FILES         + "Download Directory",
    UPDATE_STATUS      + "Update Status",             
    UPDATE_REMOVE_USER + "Remove Update Computer",    
    
    GET_UPDATE_FILE_LIST+ "Get Update File List",       
    SEND_FILE_LIST_FILES+ "Send FileList Files",
    SEND_DIR_FILE_LIST + "Send Directories Files",         
    SEND_DIR_FILE_TO_UPD_LIST + "Send FileLis of Files to be Updated"         
  };

  public static String DSCode(char code) 
  {
    return BASUTIL.GetCodeString("Directory Service", code, DSCodes);
  }
  
 // --------------- Message Handled values 
  public static final int
  SENDING_FILE_BLOCK = 0,
  SENDING_DIR_NAME   = 1,
  SENDING_DELETE_CMD = 2,
            
  WILL_SEND_FILES = 0x81,
  
  ALL_FILES_UP_TO_DATE = 0x82,
  FILES_MISSING         = 0x83,
  FILES_TO_SEND         = 0x84;
  
  // ------------------ END: File Commands 
}
