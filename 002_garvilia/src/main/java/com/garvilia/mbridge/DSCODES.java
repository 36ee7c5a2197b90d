package com.garvilia.mbridge;

import com.garvilia.util.BASUTIL;

/**
 * Codes for the Directory Service. These directory codes would then open the
 * file or send the other side the file info.
 */
public class DSCODES {
	public static final int MAX_FILE_CHUNK = 8000;
	public static final int INCLUDE_FILES = -10;
	public static final int INCLUDE_ONE_LEVEL = 0;
	public static final int INCLUDE_CHILDREN = 1; /* incl. x levels of children */

	public static final String DS_AUTH = "Auth";
	public static final String DS_APPS = "Apps";
	public static final String DS_BULLETINS = "Bulletins";
	public static final String DS_CTC_APPS = "CTCApps";
	public static final String DS_DOWNLOADS = "Downloads";
	public static final String DS_PRINT = "Print";
	public static final String DS_LEIN_CHOICES = "LEINChoices";
	public static final String DS_LEIN_FLD_HELP = "LEINFieldHelp";
	public static final String DS_LOGS = "Logs";
	public static final String DS_SOUNDS = "Sounds";
	public static final String DS_SPECIAL = "&*M<SpecIal";
	public static final String DS_TEST = "test";
	public static final String DS_WORKS_TALON_POINTS = "WorksTalonPoints";
	public static final String DS_TOOLBARS = "TalonToolbars";
	public static final String DS_CAD = "TalonCAD";
	public static final String DS_TALON_FILES = "Talon";
	public static final String DS_TALON_DATA = "TalonData";
	public static final String DS_TALON_TEMPLATES = "TalonTemplates";

	public static final String DIR_CTC_APPS = "ctcapps";
	public static final String DIR_LEIN_CHOICES = "leinchoices";
	public static final String DIR_LEIN_FLD_HELP = "fieldhelp";
	public static final String DIR_LIB = "lib";
	public static final String DIR_LOGS = "logs";
	public static final String DIR_AUTH = DIR_LIB + "/auth";
	/** Directory where third party applications are to be stored. */
	public static final String DIR_APPS = DIR_LIB + "/apps";
	/**
	 * Directory where files downloaded as part of the internet browser should
	 * be stored.
	 */
	public static final String DIR_DOWNLOADS = DIR_LIB + "/downloads";
	public static final String DIR_PRINTING = DIR_LIB + "/printer";
	public static final String DIR_SOUNDS = DIR_LIB + "/sounds";
	public static final String DIR_TALON_FILES = "talonfiles";
	public static final String DIR_TALON_DATA = DIR_TALON_FILES + "/data";
	public static final String DIR_TALON_TEMPLATES = DIR_TALON_FILES
			+ "/templates";
	public static final String DIR_TALON_TOOLBARS = DIR_TALON_FILES
			+ "/toolbars";
	public static final String DIR_TALON_CAD = DIR_TALON_FILES + "/cad";

	public static final String DIR_BULLETINS = "mbworks/bulletins";
	public static final String DIR_WORKS = "mbworks";
	public static final String DIR_WORKS_TALON_POINTS = DIR_WORKS
			+ "/talonpoints";

	// Special types list
	public static final String SPECIAL_TERM_TYPES = "TermTypes";
	public static final String SPECIAL_HTML_DIRS = "HTMLDirs";
	public static final String SPECIAL_MB_DIR = "MBDir";

	/**
	 * Identifie a compare version of the virtual directories required to be on
	 * the system.
	 */
	public static final int REQUIRED_VIRTUAL_DIRECTORY_VER = 12;

	public static final int REQUIRED_VIRTUAL_DIRECTORIES_ARGUMENT_COUNT = 5;

	public static final String[][] REQUIRED_VIRTUAL_DIRECTORIES = {
			{ DS_AUTH, DIR_AUTH, "5", "T", "1" },
			{ DS_PRINT, DIR_PRINTING, "5", "T", "1" },
			{ DS_SPECIAL, SPECIAL_TERM_TYPES, "3", "F", "1" },
			{ DS_SPECIAL, SPECIAL_HTML_DIRS, "3", "F", "1" },
			{ DS_SPECIAL, SPECIAL_MB_DIR, "3", "F", "2" },

			{ DS_LEIN_CHOICES, DIR_LEIN_CHOICES, "3", "F", "3" },
			{ DS_SOUNDS, DIR_SOUNDS, "3", "F", "5" }, { DS_APPS, DIR_APPS, "1", "F", "6" },
			{ DS_LOGS, DIR_LOGS, "1", "F", "7" },
			{ DS_LEIN_FLD_HELP, DIR_LEIN_FLD_HELP, "3", "F", "8" },
			{ DS_TALON_FILES, DIR_TALON_FILES, "3", "F", "9" },
			{ DS_TALON_DATA, DIR_TALON_DATA, "3", "F", "9" },
			{ DS_TALON_TEMPLATES, DIR_TALON_TEMPLATES, "3", "F", "9" },
			
			{ DS_DOWNLOADS, DIR_DOWNLOADS, "5", "F", "10" },

			{ DS_CTC_APPS, DIR_CTC_APPS, "5", "T", "11" },
			{ DS_BULLETINS, DIR_BULLETINS, "1", "T", "11" },
			
			{ DS_WORKS_TALON_POINTS, DIR_WORKS_TALON_POINTS, "1", "T", "12" },
			{ DS_TOOLBARS, DIR_TALON_TOOLBARS, "3", "T", "12" },
			{ DS_CAD, DIR_TALON_CAD, "3", "T", "12" },
			};

	/** A very high priority request. */
	public static final int PRI_IMMEDIATE = 0;
	/** High priority. */
	public static final int PRI_HIGH = 5;
	/** Standard priority. */
	public static final int PRI_STANDARD = 10;
	/** Lower priority requests that won't be serviced for a little time. */
	public static final int PRI_LOW = 15;
	/** The lowest of priorities. */
	public static final int PRI_LOWEST = 20;
	/** Relative priority: higher. */
	public static final int PRI_HIGHER = -2;
	/** Relative priority: lower. */
	public static final int PRI_LOWER = 2;

	/**
	 * Priority to use when only the current versions should be downloaded.
	 */
	public static final int PRI_CURRENT_VERSION_UPDATER = PRI_HIGH;
	/**
	 * A priority for downloading of bulletins.
	 */
	public static final int PRI_BULLETIN_DOWNLOAD = PRI_STANDARD;
	/**
	 * Priority to use when only the next versions should be downloaded.
	 */
	public static final int PRI_NEXT_VERSION_UPDATER = PRI_LOW;

	/** Only download the files needed to validate the current version. */
	public static final int MODE_CUR_VERSION_VALIDATION = 1;
	/** Download the following version of the site. */
	public static final int MODE_NEW_VERSION_DOWNLOAD = 2;
	
	private void _Priorities() {
	};

	/** Read a file. */
	public static final char READ_FILE = 0xd0;
	public static final char FILE_INFO = 0xd1;
	/** List files or directories in a given directory. */
	public static final char LIST = 0xd2;
	/** Write a file. */
	public static final char WRITE_FILE = 0xd3;
	/** Removes a file. */
	public static final char REMOVE_FILE = 0xd4;
	/** Copy or rename first file to second in current directory. */
	public static final char COPY_OR_RENAME_FILE = 0xd5;
	/**
	 * Append the data to the given file.
	 */
	public static final char APPEND_TO_FILE = 0xd6;
	public static final char SEND_FILE = 0xd7;

	public static final char SEND_FILES = 0xd8;
	public static final char UPDATE_STATUS = 0xd9;
	public static final char UPDATE_REMOVE_USER = 0xda;
	
	public static final char GET_UPDATE_FILE_LIST = 0xdb;
	
	public static final char SEND_FILE_LIST_FILES = 0xdc;
	
	public static final char SEND_DIR_FILE_LIST = 0xdd;
	
	/**
	 * Indicates that a block of the file is being sent.
	 */
	public static final int SENDING_FILE_BLOCK = 0;
	/**
	 * Indicates that a directory name is being sent.
	 */
	public static final int SENDING_DIR_NAME = 1;
	
	/** Indicates that the file(s) should be deleted locally. */
	public static final int SENDING_DELETE_CMD = 2;
	/** Code sent from server to client if files will be sent. */
	public static final int WILL_SEND_FILES = 129;
	/** Code sent from server if all client files are up to date. */
	public static final int ALL_FILES_UP_TO_DATE = 130;
	/** Code send if certain files are missing. */
	public static final int FILES_MISSING = 131;

	/** For code listing, keep in alphabetical order. */
	private void _Codes() {
	};

    private static final String DSCodes[] = {
		APPEND_TO_FILE+"Append to File",
    	COPY_OR_RENAME_FILE+"Copy/Rename",
    	FILE_INFO+"File Info",
    	LIST+"List",
		READ_FILE+"Read File", WRITE_FILE+"Write File", SEND_FILE+"Download File",
		SEND_FILES+"Download Directory",
		UPDATE_STATUS+"Update Status",
		UPDATE_REMOVE_USER+"Remove Update Computer",
		GET_UPDATE_FILE_LIST+"Get Update File List",
		SEND_FILE_LIST_FILES+"Send FileList Files",
		SEND_DIR_FILE_LIST+"Send Directories Files"
		};

	/**
	 * Return Translated Code string form given directory code.
	 */
	public static String DSCode(char code) {
		return (BASUTIL.GetCodeString("Directory Service", code, DSCodes));
	}
}
