package com.garvilia.mbridge.client;

import com.garvilia.util.CONVERT;
import com.garvilia.util.DATACODER;
import com.garvilia.util.DIRCMDSII;
import com.garvilia.util.INIFILE;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRINGCOLLECTION;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.SYSACCESS;
import com.garvilia.util.cache.DISKCACHE;

import java.util.Enumeration;
import java.util.Hashtable;

/** 
 * A cache to store and manage application data or GUI configurations from the server.
 */
public class MBCLIENTDATACACHE extends DISKCACHE
{
	/** 
	 * Set this ini parameter to "true" or "false" to enable or disable the cache.
	 */
	public static final String 	INI_ENABLE_CACHE = "MBClientDataCacheEnabled";
	
	/**
	 * Determines if application data written to the cache is verified first.
	 * Data in the DATACODER-based format is checked to contain the expected
	 * number of fields before it is written.
	 */
	public static final String 	INI_VERIFY_CACHED_APP_DATA = "MBClientDataCacheVerifyCachedAppData";

	/**
	 * Unused feature.  Defaults to false.  Intended to prevent people from reading the cache contents
	 * or editing it manually (editing it manually may cause strange client behavior that 
	 * may be difficult to resolve if the cache files become inconsistent). 
	 */
	private static final boolean 	ENCRYPT_CACHE = false; 
	
	/**
	 * Unused diagnostic flag for generating diff files when a cache entry changes.
	 */
	private static final boolean	DEBUG_GENERATE_DIFF_FILES_ON_CHANGE = false;
	
	/** Version of this cache (incremented manually whenever format, file locations, etc. change) */
	private  static final int		CACHE_VERSION = 0;
	/** 
	 * Extension of each application data file. Note: Each file may have multiple formats of 
	 * the application data per user ID
	 */
	private  static final String	EXT_APPDATA = ".appdata";
	/** Extension of the config files */
	private  static final String	EXT_CONFIG = ".ctcconfig";
	/** The file where the User info (ID code to database user ID) is cached */
	private  static final String 	FILE_USERS = "useridmap.ini";
	/** The file where the index to application data is saved */
	private  static final String	FILE_INDEX = "mbclientdatacache.idx";
	/** Separator for files on disk */
	private  static final String 	SEP_APP_FROM_ID = "-";
	
	/** Current user ID */
	private String 					UserID;
	/** This index manages app data files and permissions per user */
	private CacheIndex				Index = new CacheIndex();
	/** True if caching is enabled */
	private boolean					Enabled = true;
	/** Maps the user code to the user ID */
	private INIFILE					UserCodeToIDMap;
	/** Controls if cache data should be decrypted */
	private boolean					ForceDecryptCacheOnRead = false;
	/** Optionally verify application data written to this cache */
	private boolean					VerifyCachedAppData = true;
	/** Maps an extension to a list of one time use files (comma delimited) */
	private Hashtable 				OneTimeListFile = new Hashtable();
	
	//////////////////////////////////
	// Methods
	

	/**
	 * Create a new data cache.  This constructor does not create
	 * a cache, call SetCacheDirectory to ready the cache store
	 */
	public MBCLIENTDATACACHE(MCTRACE mc)
	{
		super(null, "APPDATACACHE", mc);
		//Read INI configs
		SYSACCESS sys = mc.GetSys();
		if (sys != null)
		{
			Enabled = sys.GetParameter(INI_ENABLE_CACHE, Enabled);
			if (Enabled == false)
			{
				mc.Trace("MBClient data cache is DISABLED due to INI");
			}
			VerifyCachedAppData = sys.GetParameter(INI_VERIFY_CACHED_APP_DATA, VerifyCachedAppData);
		}
		InitLogger();
	}
	
	
	/**
	 * Registers a list of File Indexes that should be one time downloaded
	 * for the specified extension.
	 * When client needs them, it will call GetOneTimeFileList
	 */
	public void AddOneTimeFileList (String ext, String list)
	{
		if (STRUTIL.IsStringSet(ext))
		{
			if (list == null)	list = ext;   //Indicates list needs generation
			OneTimeListFile.put(ext, list);
		}
	}

	/**
	 * Updates the cache index to reflect that cached data for this app is now
	 * up to date (and needs to be processed, if needed, by the client)
	 */
	public void AppDataIsUpToDate(String appCode)
	{
		if (IsReady())
		{
			CacheIndexUserEntry user = Index.GetUserEntry(UserID);
			CacheIndexAppEntry app = user.GetAppEntry(appCode);
			app.AppDataUpToDate = true;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.garvilia.util.cache.DISKCACHE#GenerateCacheForObject(java.lang.Object)
	 */
	public Object GenerateCacheForObject(Object obj) 
	{
		//Not used
		return null;
	}
	
	/**
	 * Returns the cached application data for the given app (if any).
	 * If no up to date data is cached for this app for this user ID, returns null.
	 */
	public String GetAppData (String appCode, int dataFormat)
	{
		String appData = null;
		if (IsReady() == true)
		{
			DebugCall("GetAppData: ( " + appCode + " )");
			CacheIndexUserEntry user = Index.GetUserEntry(UserID);
			CacheIndexAppEntry app = user.GetAppEntry(appCode);
			appData = app.GetAppData(dataFormat, false);
			DebugTrace("App found in cache? (" + STRUTIL.IsStringSet(appData) + ")");
		} 
		return appData;
	}
	
	/**
	 * Returns the checksum of the cached app data for the specified app ID
	 * If no data is cached for this app for this user ID, returns -1
	 */
	public long GetAppDataCRC (String appCode, int dataFormat)
	{
		long crc = -1;
		if (IsReady() == true)
		{
			CacheIndexUserEntry user = Index.GetUserEntry(UserID);
			CacheIndexAppEntry app = user.GetAppEntry(appCode);
			crc = app.GetCRC(dataFormat);
			DebugTrace("Got App data ( " + appCode + " ) CRC (" + crc + ")");
		}
		return crc;
	}
	
	/**
	 * Returns the cached permissions for the given application.
	 * If none are known or stored, returns null.
	 * The coder should have two fields in it:
	 * <br>permissions for application
	 * <br>permissions for MBClient
	 */
	public DATACODER GetAppPermissions (String appCode)
	{
		DATACODER permissionsCoder = null;
		if (IsReady() == true)
		{
			CacheIndexUserEntry user = Index.GetUserEntry(UserID);
			CacheIndexAppEntry app = user.GetAppEntry(appCode);
			permissionsCoder = app.GetPermissionsCoder(false);
		} 
		return permissionsCoder;
	}
	
	/**
	 * Returns the cached user ID (database user ID) for the code, or 
	 * null if none exists.
	 */
	public String GetCachedUserIDForUserCode(String code)
	{
		String id = UserCodeToIDMap.GetStandardSection().GetValue(code);
		return id;
	}
	
	/**
	 * Returns the specified GUI config entry as it is stored in the cache
	 * or null if none exists.  The Name parameter should NOT include the
	 * ext. (it will be added to it)
	 */
	public String GetConfig (String cfgName)
	{
		String cfgContents = null;
		if (IsReady() == true)
		{
			cfgName = cfgName + EXT_CONFIG;
			cfgContents = (String) super.GetData(cfgName);
		}
		return cfgContents;
	}
	
	/** Returns the checksum derived from the config data for this specific name */
	public long GetConfigCRC (String cfgName)
	{
		long crc = -1;
		if (IsReady() == true)
		{
			String cfg = GetConfig(cfgName);
			if (STRUTIL.IsStringSet(cfg) == true)
			{
				crc = CONVERT.StrToChecksum(cfg);
			}
		}
		return crc;
	}
	
	/* (non-Javadoc)
	 * @see com.garvilia.util.cache.DISKCACHE#GetData(java.lang.Object)
	 */
	public Object GetData (Object obj)
	{
		String cachedData = (String) super.GetData(obj);
		if (ForceDecryptCacheOnRead)	cachedData = DecryptStringFromDisk(cachedData);
		return cachedData;
	}
	
	/* (non-Javadoc)
	 * @see com.garvilia.util.cache.DISKCACHE#GetDebugString()
	 */
	public String GetDebugString()
	{
		return "App. Data Cache...TODO";
	}
	
	/**
	 * Builds the disk file name for the specified application
	 * data (for this user).
	 */
	private String GetFilenameForAppData (String appCode, int dataFormat)
	{
		int userID = CONVERT.StrFrom32(UserID);
		return appCode + SEP_APP_FROM_ID + userID + SEP_APP_FROM_ID + dataFormat + EXT_APPDATA;
	}
	
	/* (non-Javadoc)
	 * @see com.garvilia.util.cache.DISKCACHE#GetFilenameForObject(java.lang.Object)
	 */
	protected String GetFilenameForObject(Object obj) 
	{
		//Data is always stored by the filename
		String filename = null;
		if (obj instanceof String)
		{
			filename = (String) obj;
		}else;
		return filename;
	}

	/**
	 * Retrieves the list of one time use files for the specified extension
	 * (or null if none is stored).
	 * <br>The call is destructor-like; it should only be made once, then
	 * it is removed from the list.
	 */
	public String[] GetOneTimeFileList(String ext)
	{
		String commaList = (String) OneTimeListFile.get(ext);
		String [] fileList = null;
		if (commaList != null)
		{
			if (commaList.equals(ext))
			{
				//No actual list was sent, yet.  List will be added for this ext
				MC.Trace("Warning: the file list for extension ( " + ext + " ) has not been retrieved yet.");
			}else
			{
				OneTimeListFile.remove(ext);
				fileList = STRUTIL.CommaListToArray(commaList);
			}
		}else;
		return fileList;
	}
	
	/**
	 * Returns the existing extensions (file types) that this cache
	 * currently holds 1 time file lists for.
	 */
	public String[] GetOneTimeFileListExtensions()
	{
		Enumeration exts = OneTimeListFile.keys();
		STRINGCOLLECTION col = new STRINGCOLLECTION(MC);
		col.Add(exts);
		return col.GetArray();
	}
	
	/** Returns the User ID this cache is storing data for */
	public String GetUserId()
	{
		return UserID;
	}
	
	/**
	 * Returns true if the cache is enabled and the cache directory and user ID are set.
	 * Note: it is important to check for this state before
	 * calling any of the GET methods for data (any other
	 * actions are safe to call regardless of state)
	 */
	public boolean IsReady()
	{
		boolean ready = (Enabled == true) &&
						(GetCacheDirectory() != null) &&
						(STRUTIL.IsStringSet(UserID));
		return ready;
	}
	
	/** 
	 * Saves the current, in-memory index to the cache directory
	 */
	public void SaveIndex()
	{
		String fName = "SaveIndex";
		DebugCall(fName);
		if (IsReady())
		{
			String contents = Index.GetSavableString();
			PutDataByObject(FILE_INDEX, contents);
			if (UserCodeToIDMap != null)
			{
				PutDataByObject(FILE_USERS, UserCodeToIDMap.toString());
			}
		}else
		{
			TraceError(fName + ": Cache was not ready.");
		}
	}
	
	/* (non-Javadoc)
	 * @see com.garvilia.util.cache.DISKCACHE#SetCacheDirectory(com.garvilia.util.DIRCMDSII)
	 */
	public void SetCacheDirectory(DIRCMDSII cacheDir) 
	{
		DebugCall("SetCacheDirectory: ( " +
				  ( (cacheDir != null) ? cacheDir.GetDirDescription() : "Warning: cache dir is null" ) +
				  " )");
		try
		{
			super.SetCacheDirectory(cacheDir);
			//Read in the index
			String contents = (String) GetData(FILE_INDEX);
			if (STRUTIL.IsStringSet(contents))
			{
				Index.LoadIndex(contents, true);
			}else;
			//Read in the other cached files
			String userMap = (String) GetData(FILE_USERS);
			if (STRUTIL.IsStringSet(userMap))
			{
				UserCodeToIDMap = new INIFILE(userMap, true, MC);
			}else
			{	//Create new INI table
				UserCodeToIDMap = new INIFILE("", MC);
			}
			
			if (IsReady())	Trace("App Data cache is ready");
			
		}catch (Exception e)
		{	//Disable the cache... something isn't right
			TraceError("Exception while setting cache directory.  Cache will be disabled.", e);
			Enabled = false;
		}
	}
	
	/**
	 * Sets the info for the currently logged in user.  A local cache is
	 * only created for the user ID (the code determines how the client can
	 * translate from the user code to the numeric DB UserID)
	 */
	public void SetUserInfo(String userCode, String userID)
	{
		if (IsDebugging())
		{
			DebugCall("SetUserInfo Code ( " + userCode + " ) ID ( " + userID + " )");
		}else;
		
		boolean wasReady = IsReady();
		UserID = userID;
		if (IsReady() == true)
		{	//Save the code->id mapping to the cache
			Trace("App Data cache is ready");
			UserCodeToIDMap.GetStandardSection().SetValue(userCode, userID);
		}else if (wasReady)	Trace("App Data cache is NO LONGER ready.  User ID was reset.");
	}

	
	/** Writes the contents to the cache under the given file name */
	private void UpdateCache (String filename, String contents)
	{
		DebugCall("UpdateCache( " + filename + " )");
		PutDataByObject(filename, contents);
	}

	/**
	 * Sets the contents as cached application data for the specified app
	 * and marks the cached data as up to date.
	 * <br>Permissions are left unchanged.
	 */
	public void UpdateCachedAppData (String appCode, int dataFormat, String contents)
	{
		UpdateCachedAppData(appCode, dataFormat, contents, true, -1, -1);
	}
	
	/**
	 * Update the cache with app data from the server
	 * <br>The contents param should contain the app data, converted to a string
	 * in the proper format for the client (as requested from the server)
	 * If the contents are null, only permissions are affected
	 * <br>appDataUpToDate is used when the server can tell that the app data has not
	 * changed since a check was made.  In this case, 
	 * the flag is reset to true, but no string data need be sent.
	 * <br>Negative permissions leave the cached permissions unchanged.
	 */ 
	public void UpdateCachedAppData (String appCode, int dataFormat, String contents, boolean appDataUpToDate,
									 int appPermissions, int mbPermissions)
	{
		if (IsDebugging())
		{
			String appBits = (appPermissions != -1) ? CONVERT.ToBinary(appPermissions) : "N/A";
			String mbBits = (mbPermissions != -1) ? CONVERT.ToBinary(mbPermissions) : "N/A";
			DebugCall("UpdateCachedAppData( " + appCode + " ) Len(" + ( (contents != null) ? contents.length() : "null" ) + ") " +
											  "App(" + appBits + ") MB(" + mbBits + ")");
		}else;
		
		if (IsReady())
		{
			CacheIndexUserEntry user = Index.GetUserEntry(UserID);
			CacheIndexAppEntry app = user.GetAppEntry(appCode);
			app.AppDataUpToDate = appDataUpToDate;
			if (STRUTIL.IsStringSet(contents))
			{
				app.WriteAppData(contents, dataFormat);
			}else;
			app.SetPermissions(appPermissions, mbPermissions);
			SaveIndex();
		}
	}
	
	/**
	 * Adds the contents passed as a GUI config entry in the cache.
	 * The Name parameter should NOT include the ext. (it will be added to it)
	 * <br>It should include any necessary version information that is applicable
	 * (e.g., "mycfg" + "_v" + "3")
	 * If a prior contents existed, it will be overwritten.
	 */
	public void UpdateCachedConfig (String filename, String cfgContents)
	{
		DebugCall("UpdateCachedConfig( " + filename + " )");
		if (IsReady())
		{
			filename = filename + EXT_CONFIG;
			UpdateCache(filename, cfgContents);
		}
	}
	
	
	//////////////////////////////////
	// Classes
	
	/**
	 * An index of application data stored in a local cache
	 * for each user.  The cached entry (by default) does not
	 * return any data.  It only returns data cached for the
	 * app that was marked as up to date.
	 */
	private class CacheIndex
	{
		private Hashtable	UserTable = new Hashtable();  //user ID > CacheIndexUserEntry
		
		/** Returns the contents of the index turned into a savable string */
		public String GetSavableString()
		{
			DATACODER coder = new DATACODER('A', MC);
			coder.AddNumber(CACHE_VERSION);
			Enumeration userEntries = UserTable.elements();
			while (userEntries.hasMoreElements())
			{
				CacheIndexUserEntry userEntry = (CacheIndexUserEntry) userEntries.nextElement();
				coder.AddString(userEntry.GetSavableString());
			}
			return coder.GetDataString();
		}	
		
		/** Returns the entry for the specified user.  If the user
		 * does not exist in the index, creates a new one and returns it.
		 */
		public CacheIndexUserEntry GetUserEntry (String userID)
		{
			CacheIndexUserEntry entry = (CacheIndexUserEntry) UserTable.get(userID);
			if (entry == null)
			{
				entry = new CacheIndexUserEntry();
				entry.UserID = userID;
				UserTable.put(userID, entry);
			}
			return entry;
		}
		
		/** The contents is a coder whose fields are:
		 * <br> - cache version
		 * <br> - each String should be a CacheIndexUserEntry
		 * for the particular user in question
		 * If reading fails and allowDecryptAndRetryOnFail is true,
		 * it tries to decrypt, retries once and sets the appropriate flag
		 */
		public boolean LoadIndex (String contents, boolean allowDecryptAndRetryOnFail)
		{
			boolean loaded = false;
			DATACODER coder = DATACODER.GetDataCoder(contents, MC);
			if (coder != null)
			{
				int version = coder.GetNumber();
				String [] users = coder.GetRemainingStrings();
				for (int i = 0; i < users.length; i++)
				{
					String userStr = users[i];
					CacheIndexUserEntry userEntry = new CacheIndexUserEntry();
					userEntry.Load(userStr, version);
					UserTable.put(userEntry.UserID, userEntry);
				}
				Trace("MBClient Data Cache index loaded.");
				loaded = true;
			}else
			{	TraceError("Failed to read Index file.  It is possible it was previously encrypted." );
				if (allowDecryptAndRetryOnFail)
				{
					contents = DecryptStringFromDisk(contents);
					loaded = LoadIndex(contents, false);
					if (loaded)
					{
						Trace("Cache decrypted OK.  Will set ForceDecryptFlag");
						ForceDecryptCacheOnRead = true;
					}else Trace("Failed to decrypt and load index.");
				}else;
			}
			return loaded;
		}
	}
	
	/** An entry in the index to a specific application (as identified by
	 * the app code that is sent from the server and used by the MBClient
	 * for app identification).
	 */
	private class CacheIndexAppEntry
	{
		public String 	AppCode;
		public int 		PermissionApplication = -1;
		public int 		PermissionMB = -1;
		public boolean 	AppDataUpToDate = false;
		public boolean  PermissionsUpToDate = false;
		
		/** Returns the checksum of the cached application data,
		 * or -1 if the data is not available.
		 * */
		public long GetCRC(int dataFormat)
		{
			long crc = -1;
			String contents = GetAppData(dataFormat, true);
			if (STRUTIL.IsStringSet(contents))
			{
				crc = CONVERT.StrToChecksum(contents);
			}else;
			return crc;
		}
		
		/** Returns the String-based content of the cached application data
		 * <br> returnEvenIfNotUpToDate instructs the method to return even
		 * if AppDataUpToDate is not true.
		 * @return the application data, or null if none is available for this app ID
		 */
		public String GetAppData (int dataFormat, boolean returnEvenIfNotUpToDate)
		{
			String appData = null;
			if (AppDataUpToDate || returnEvenIfNotUpToDate)
			{
				String filename = GetFilenameForAppData(AppCode, dataFormat);
				appData = (String) GetData(filename);
			}
			return appData;
		}
		
		/**
		 * Returns the current Permissions in a DATACODER, or null if not available
		 * and not requested.
		 */
		public DATACODER GetPermissionsCoder(boolean returnEvenIfNotUpToDate)
		{
			DATACODER coder = null;
			if (PermissionsUpToDate || returnEvenIfNotUpToDate)
			{
				if (PermissionApplication >= 0 && PermissionMB >= 0)
				{
					coder = new DATACODER(MC);
					coder.AddNumber(PermissionApplication);
					coder.AddNumber(PermissionMB);
				}else;
			}else;
			return coder;
		}

		/** Returns the entry as a string that can be saved to the index	*/
		public String GetSavableString()
		{
			DATACODER coder = new DATACODER('A', MC);
			coder.AddString(AppCode);
			coder.AddNumber(PermissionApplication);
			coder.AddNumber(PermissionMB);
			return coder.GetDataString();
		} 

		/** Reads in the entry from the index	*/
		public void Load(String contents, int cacheVersion)
		{
			DATACODER coder = new DATACODER(contents, MC);
			AppCode = coder.GetString();
			PermissionApplication = coder.GetNumber();
			PermissionMB = coder.GetNumber();
		}
		
		/**
		 * Updates the permissions, only if appPermissions and mbPermissions
		 * are valid
		 */
		public void SetPermissions(int appPermissions, int mbPermissions)
		{
			if (appPermissions >= 0 && mbPermissions >= 0)
			{
				PermissionApplication = appPermissions;
				PermissionMB = mbPermissions;
				PermissionsUpToDate = true;
			}else;
		}
		
		/** Updates the app data in the cache	*/
		public void WriteAppData (String contents, int dataFormat)
		{
			String fName = "WriteAppData";
			String filename = GetFilenameForAppData(AppCode, dataFormat);
			if (VerifyCachedAppData && STRUTIL.IsStringSet(contents) &&
				dataFormat == 1)
			{
				DATACODER coder = DATACODER.GetDataCoder(contents, false, MC);
				if (coder == null || coder.GetSize() != 4)
				{
					TraceStack(fName + ": Warning: The data coder that is being placed in the cache is either null or does not have 4 fields: " + coder);
				}else
				{	if (IsDebugging())
					{
						DebugTrace("Verified cached app data coder had 4 fields.");
					}
				}
			}
			UpdateCache(filename, contents);
			AppDataUpToDate = true;
		}
	}
	
	
	/** A grouping of app. data entries for a specific user */
	private class CacheIndexUserEntry
	{
		public String 		 UserID;
		private Hashtable 	 ApplicationDataTable = new Hashtable();	//AppCode > CacheIndexAppEntry
		
		/**
		 * Returns the entry for the specified App code.
		 * If no entry yet exists for the app, one is created with
		 * that app code.
		 */
		public CacheIndexAppEntry GetAppEntry (String appCode)
		{
			CacheIndexAppEntry entry = (CacheIndexAppEntry) ApplicationDataTable.get(appCode);
			if (entry == null)
			{
				entry = new CacheIndexAppEntry();
				entry.AppCode = appCode;
				ApplicationDataTable.put(appCode, entry);
			}
			return entry;
		} 
		
		/** Returns the UserID +  Entries as a string that can be indexed*/
		public String GetSavableString()
		{
			DATACODER coder = new DATACODER('A', MC);
			coder.AddString(UserID);
			Enumeration appDataEntries = ApplicationDataTable.elements();
			while (appDataEntries.hasMoreElements())
			{
				CacheIndexAppEntry appEntry = (CacheIndexAppEntry) appDataEntries.nextElement();
				coder.AddString(appEntry.GetSavableString());
			}
			return coder.GetDataString();
		} 

		/**
		 * Loads the entries from the passed in data contents coder
		 * The first field is the user ID, and the rest of the coder 
		 * are fields for app. entries
		 */
		public void Load (String contents, int cacheVersion)
		{
			DATACODER coder = new DATACODER(contents, MC);
			this.UserID = coder.GetString();
			String [] entries = coder.GetRemainingStrings();
			for (int i = 0; i < entries.length; i++)
			{
				String entryStr = entries[i];
				CacheIndexAppEntry entry = new CacheIndexAppEntry();
				entry.Load(entryStr, cacheVersion);
				ApplicationDataTable.put(entry.AppCode, entry);
			}
		} 
	}

}
