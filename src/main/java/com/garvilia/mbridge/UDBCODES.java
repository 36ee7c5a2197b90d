/*
 * Holds char codes in main, XML, miscellaneous, auth and debug groups, int and char sub-codes, and
 * the field positions of session data, all as static constants with no instance state. The two
 * empty private methods only mark where the main and sub-code sections start. UdbCodes pairs some
 * of the codes with readable text, and UdbCode passes a code and that table to
 * BASUTIL.GetCodeString under the label "Udb".
 */
package com.garvilia.mbridge;

import com.garvilia.util.BASUTIL;

public class UDBCODES
{
	//	Marks the start of the main codes section
	private void _MainCodes()
	{
	}
		
		public static final char	UDB						= 'Ô';
			//	Main Codes Start
		
		public static final char	LIST_DATA				= 0x01;
		public static final char	READ_APP_DATA			= 0x02;
		public static final char	READ_MB_DATA			= 0x03;
		public static final char	WRITE_APP_DATA			= 0x04;
		public static final char	WRITE_MB_DATA			= 0x05;
		public static final char	READ_XML_LIST			= 0x06;
		public static final char	READ_XML_ITEM			= 0x07;
		public static final char	READ_XML_TREE			= 0x08;
	
			//	XML Codes Start
		
		public static final char	MOD_DATA				= 0x10;
		/**
		 * The XML group occupies 0x10 through 0x14, which leaves 0x15 to 0x1F free before the
		 * miscellaneous group.
		 */
		public static final char	AUDIT_DB				= 0x11;
		public static final char	SEARCH_UDB				= 0x12;
		public static final char	UDB_USER_WARNINGS		= 0x13;
		
		public static final char	UDB_PASSWORD_RESET		= 0x14;
		
			//	Miscellaneous Codes Start
		
		public static final char	READ_SESSION_DATA		= 0x20;
		public static final char	READ_PERMISSIONS		= 0x21;
		/**
		 * These char literals continue the 0x20 run, since '"' through '%' are 0x22 through 0x25
		 * in ASCII, so the miscellaneous group spans 0x20 to 0x25.
		 */
		public static final char	SESSION_ID				= '"';
		public static final char	GET_SESSION_INFO		= '#';
		public static final char	SESSION_TOKEN			= '$';
		public static final char	SESSION_UNPAUSED		= '%';
		
			//	Misc Codes End
		
		public static final char	WRITE_AUTH_DATA			= 0x30;
		public static final char	AUTH_DATA_OP			= 0x31;
		
		/**
		 * 'A' and 'B' sit between the 0x30 group and the 'P' auth group.
		 */
		public static final char	LDAP_OP					= 'A';
		public static final char	IMPORT_OP				= 'B';
		
			//	Auth Codes Start
		
		public static final char	AUTH_REQ				= 'P';
		public static final char	AUTH_DATA				= 'Q';
		public static final char	AUTH_MORE_DATA			= 'R';
		public static final char	AUTH_BYPASS				= 'S';
		public static final char	LOG_OUT					= 'T';
		public static final char	AUTH_RESET				= 'U';
		public static final char	AUTH_ADVANCED			= 'V';
		public static final char	AUTH_TOKEN				= 'W';
		public static final char	AUTH_READ_AUTH_CONF		= 'X';
		/**
		 * Equals 'X', the last code of the 'P' to 'X' auth group, so every auth code from AUTH_REQ
		 * to AUTH_READ_AUTH_CONF compares less than or equal to it.
		 */
		public static final char	AUTH_UNAUTHENTICATED_CODE_MAX = AUTH_READ_AUTH_CONF;
			//	Auth Codes End
		
		public static final char	DISCONNECT_CLIENT		= '`';
		
			//	Debug Codes Start
		
		public static final char	DEBUG					= '«';
		
		/**
		 * USERS through GLOBAL reuse the values 0x01 to 0x06 of LIST_DATA through READ_XML_LIST,
		 * so one of these chars cannot be told from a main code by value alone.
		 */
		public static final char	USERS					= 0x01;
		public static final char	COMPUTERS				= 0x02;
		public static final char	GROUPS					= 0x03;
		public static final char	APPS					= 0x04;
		public static final char	AUTH_TYPES				= 0x05;
		public static final char	GLOBAL					= 0x06;
		
		public static final char	AUTH_PRIMARY			= 'ª';
		/**
		 * Same char as DEBUG; AUTH_PRIMARY and AUTH_PRIMARY_CHK also equal IMPORT_OP_USERS_INI and
		 * IMPORT_OP_USER_CJE_FILES.
		 */
		public static final char	AUTH_PRIMARY_CHK		= '«';
		public static final char	AUTH_ALTERNATE			= '»';
		public static final char	AUTH_ALTERNATE_CHK		= '¼';
		
			//	Debug Codes End
		
			//	Main Codes End
	
	
	////	SUB CODES
	
	//	Marks the start of the sub codes section
	private void _SubCodes()
	{
	}
			//	Main Sub Codes Start
		
		public static final int		AUTH_DATA_EXISTS		= 1;
		public static final int		AUTH_DATA_REMOVE		= 2;
		
	// Session Data Format

		public static final int		IDX_SESSION_USER_CODE	= 0;
		public static final int		IDX_SESSION_USER_ID		= 1;
		public static final int		IDX_SESSION_COMP_CODE	= 2;
		public static final int		IDX_SESSION_COMP_ID		= 3;
		public static final int		IDX_SESSION_MB_NAME		= 4;
		public static final int		IDX_SESSION_MB_KEY		= 5;
		public static final int		IDX_SESSION_EMAIL		= 6;
		public static final int		IDX_SESSION_ACCT_DESC	= 7;
		
		public static final int		SESSION_DATA_FORMAT_INI			= 0;
		public static final int		SESSION_DATA_FORMAT_DATACODER	= 1;
		
		/**
		 * Holds both format constants, INI (0) and DATACODER (1), so a format value can be checked
		 * against it; any other value falls outside this array.
		 */
		public static final int[]	VALID_SESSION_DATA_FORMATS		= {SESSION_DATA_FORMAT_INI, SESSION_DATA_FORMAT_DATACODER};
		
			//	Main Sub Codes End
		
			//	Advanced Auth Sub Codes Start
		
		public static final int		AUTH_ADVANCED_VER		= 1;
		
			//	Advanced Auth Sub Codes End
			//		Disconnect Client Sub Codes Start
		
		public static final int		DISCONNECT_CLIENT_BY_ACCOUNT_ID	= 0;
		public static final int		DISCONNECT_CLIENT_BY_SESSION_ID	= 1;
		public static final int		DISCONNECT_CLIENT_BY_ACCOUNT_CODE	= 2;
		
			//	Disconnect Client Sub Codes End
			//	Import Op Sub Codes Start
		
		public static final char	IMPORT_OP_USERS_INI		= 'ª';
		public static final char	IMPORT_OP_USER_CJE_FILES	= '«';
		
			//	Import Op Sub Codes End
			//	LDAP Sub Codes Start
		
		public static final char	LDAP_LOAD_USERS			= '°';
		public static final char	LDAP_UNLOAD_USERS		= '±';
		
			//	LDAP Sub Codes End
			//	Debug Sub Codes Start
		
		public static final int		DEBUG_GET_DB			= 1;
		public static final int		DEBUG_SAVE_DB			= 2;
		public static final int		DEBUG_MISC				= 3;
		public static final int		DEBUG_RELOAD_DB			= 4;
		/**
		 * The debug sub-codes skip 5 and then jump to 0x10 for DEBUG_TEST.
		 */
		public static final int		DEBUG_VIEW_TRACE		= 6;
		public static final int		DEBUG_TEST				= 0x10;
		
			//	Debug Sub Codes End
	
		//	UDB Codes
	
	private static final String[] UdbCodes =
		{
			AUDIT_DB + "Audit DB",
			AUTH_ADVANCED + "Advanced Authentication",
			AUTH_BYPASS + "Bypass Authentication",
			AUTH_DATA + "Send Authentication Data",
			AUTH_REQ + "Request Authentication Requirements",
			AUTH_RESET + "Reset Authentication",
			AUTH_TOKEN + "Authentication Token",
			DEBUG + "Debugging code",
			DISCONNECT_CLIENT + "Disconnect",
			LIST_DATA + "Get a list",
			GET_SESSION_INFO + "Get Session Info",
			IMPORT_OP + "Import Operation",
			LDAP_OP + "LDAP Operation",
			LOG_OUT + "Log out",
			MOD_DATA + "Modify DB Node data",
			READ_APP_DATA + "Read application data",
			READ_MB_DATA + "Read MB application data",
			READ_PERMISSIONS + "Read application permissions",
			READ_SESSION_DATA + "Read session application data",
			READ_XML_LIST + "Read XML List",
			READ_XML_ITEM + "Read XML Item",
			READ_XML_TREE + "Read XML Tree",
			SESSION_ID + "Session ID",
			SESSION_TOKEN + "Get Session Token",
			SEARCH_UDB + "Search UDB",
			WRITE_APP_DATA + "Write application data",
			WRITE_MB_DATA + "Write MB application data"
		
		};


	public static String UdbCode(char code)
	{
		// Hands the label "Udb", the code and the whole UdbCodes table to BASUTIL.GetCodeString
		// and returns its result unchanged.
		return BASUTIL.GetCodeString("Udb", code, UdbCodes);
	}


}
