package com.garvilia.mbridge.client;

import com.garvilia.coreutil.FTPClient;
import com.garvilia.ctcbridge.MBCLIENT;
import com.garvilia.mbridge.DSCLIENT;
import com.garvilia.mbridge.DSINFO;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.DATE;
import com.garvilia.util.DIRCMDS;
import com.garvilia.util.DIRCMDSII;
import com.garvilia.util.INIFILE;
import com.garvilia.util.INISECTN;
import com.garvilia.util.LOGOBJ;
import com.garvilia.util.MCLANG;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.PARAMACCESS;
import com.garvilia.util.STRINGCOLLECTION;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.SYSACCESS;
import com.garvilia.util.THREAD;
import com.garvilia.util.THREADI;
import com.garvilia.util.THREADSYNC;
import com.garvilia.util.ZIPIN;
import com.garvilia.xml.XMLBLDR;
import com.garvilia.xml.XMLELEMENT;
import com.garvilia.xml.XMLPROPERTY;
import com.garvilia.xml.XMLTOOLS;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class provides the parse and processing of the file update listings for
 * the MBridge software (both and client and server).
 */
public class MBUpdateManager extends LOGOBJ {
	public static final String FILE_DEFAULT_UPDATE_LISTING = "defupdatelist.xml";
	public final static String INI_FILE_LISTING = "MBUpdatesFile";

	// Static details about the class
	private static final String CLASS = "MBUpdateManager";

	// Prefix for defining file wait trigger keys
	private static final String KeyPrefix_FileWaitTrigger = "File:";

	// Element tags and properties for a given XML file
	private static final String X_MBUpdates = "MBUpdates";

	private static final String X_ATTR_RequiredUpdates = "RequiredDirectoryUpdatesForStartup";

	private static final String X_ATTR_TrackHistory = "TrackHistory";

	private static final String X_Directory = "Directory";

	private static final String X_ATTR_ID = "ID";

	private static final String X_ATTR_MBDir = "MBDir";

	private static final String X_ATTR_LocalSubDir = "LocalSubDir";

	private static final String X_ATTR_LocalSubDir_This = ".";

	private static final String X_File = "File";

	private static final String X_ATTR_Name = "Name";

	private static final String X_ATTR_RequireReloadOnUpdate = "RequireReloadOnUpdate";

	private static final String X_ATTR_Name_AllServerFiles_Name = "AllServerFiles";

	private static final String X_ATTR_Name_AllServerFiles_Deprecated_Variable = "${AllServerFiles}";

	private static final String X_ATTR_Name_AllServerFiles_Constant = "ALL_SERVER_FILES";

	private static final String X_ATTR_ListFilter = "ListFilter";

	private static final String X_ATTR_LocalName = "LocalName";

	private static final String X_ATTR_Encrypt = "Encrypt";

	private static final String X_ATTR_DontRewriteUpdateFile = "DontRewriteUpdateFile";

	/**
	 * Attribute of an FTP element indicating that its downloads run in a background thread.
	 */
	private static final String X_ATTR_DownloadInBackground = "DownloadInBackground";

	private static final String X_ATTR_BackgroundLoopDelay = "BackgroundLoopDelay";

	private static final String X_ATTR_BackgroundInitalDelay = "BackgroundInitialDelay";


	private static final String X_ATTR_UpdateExistingFilesOnly = "UpdateExistingFilesOnly";

	private static final String X_ATTR_DontErrorIfFileMissing = "DontErrorIfFileMissing";

	private static final String X_ATTR_IfJREVersion = "IfJREVersion";

	private static final String X_ATTR_IfNotJREVersion = "IfNotJREVersion";

	/**
	 * Attribute that indicates if a file is to be unzipped after downloading.
	 */
	private static final String X_ATTR_UnzipAfterDownload = "UnzipAfterDownload";

	/**
	 * Attribute that indicates if a file is to be deleted after unzipping.
	 */
	private static final String X_ATTR_DeleteAfterUnzip = "DeleteAfterUnzip";

	/**
	 * Attribute that indicates the option to be edited.
	 */
	private static final String X_ATTR_ModifyOption = "ModifyOption";

	/**
	 * Attribute that indicates the value for the option to be edited.
	 */
	private static final String X_ATTR_ModifyValue = "ModifyValue";


	private static final String X_FTP = "FTP";

	private static final String X_ATTR_KnownHostFile = "KnownHostFile";
	private static final String X_ATTR_HostCredentialsFile = "HostCredentialsFile";
	private static final String X_ATTR_HostName = "HostName";
	private static final String X_ATTR_HostPort = "HostPort";

	/**
	 * Attribute to indicate if a file will be downloaded only if the file has changed.
	 */
	private static final String X_ATTR_CheckFileChanged = "CheckFileChanged";

	/**
	 * Attribute to indicate if a file is to be unzipped into a folder with the same
	 * name as the file name minus the .zip extension.
	 */
	private static final String X_ATTR_UseFileNameAsFolderName = "UseFileNameAsFolderName";


	private static final String X_History = "History";

	/**
	 * This attribute describes an entry within the history, including time and errors that
	 * occurred during processing.
	 */
	private static final String X_Entry = "Entry";

	/**
	 * Attribute indicating display date of the entry.
	 */
	private static final String X_ATTR_Date = "Date";

	/**
	 * Attribute indicating display time of the entry.
	 */
	private static final String X_ATTR_Time = "Time";

	private static final String X_ConditionsForUpdate = "ConditionsForUpdate";

	private static final String X_MinJVM = "MinJVM";

	private static final String X_DelayInstallUntil = "DelayInstallUntil";

	// MBClient object
	private MBCLIENT MBClient;

	// Delay between blocks
	private int BlockSize;
	private int BlockDelay = 0;

	// Measure of all errors encountered
	private StringBuffer AllErrors;

	// Priority setting
	private int Priority = 5;

	// compare Current vs Required java Version
	private String JreVersion;

	// Map of id versus trigger
	private Map WaitingForCallbackMap = null;
	private Object WaitForCallbackLock = new Object();

	// Set of update directories that the update definition lists as
	// required for startup.
	private STRINGCOLLECTION SpecifiedRequiredUpdates;

	/**
	 * Set of required file update items
	 */
	private STRINGCOLLECTION IndividualRequiredFiles;

	/**
	 * Number of updates that have occurred
	 */
	private int UpdateCount = 0;
	
	/**
	 * Boolean that is set if a file was newly downloaded that requires the update program to start
	 * all over after the file was downloaded
	 */
	private boolean RequireReloadOnUpdate = false;
	/**
	 * In the event that we must restart the download due to the flag for the file reload, the file
	 * is defined here so we can call the appropriate trigger above after a successful download
	 * loop.
	 */
	private String TriggerFileKeyOnReload = null;
	/**
	 * THREADSYNC object that is triggered once startup processing of the update definition is done.
	 */
	private THREADSYNC StartupTriggerForWaitForAllRequiredUpdates = new THREADSYNC();

	//
	// Attributes defined outside the constructor that is used by
	// the class.
	//

	/**
	 * Language class that the program uses for showing status
	 */
	private MCLANG MCLang;
	/**
	 * SYSACCESS object that is used to read system parameters
	 */
	private SYSACCESS Sys;
	
	/**
	 * Used for boolean that is set if the update file that provided instructions is a required changable
	 * file and should not be overwritten.
	 */
	private boolean DontRewriteUpdateFile = false;
	
	/**
	 * Directories that have been updated during the process
	 */
	private Collection<DIRCMDSII> processedDirectories;

	public MBUpdateManager(MBCLIENT mbClient, MCTRACE mc) {
		super(mc);

		Init (mbClient);
	}

	/**
	 * This constructor can be used when the status listener will use the given language to show
	 * program status.
	 */
	public MBUpdateManager (MBCLIENT mbClient, MCLANG mc)
	{
		super (mc);
		MCLang = mc;

		Init (mbClient);
	}


	public boolean AreConditionsMet(DIRCMDSII rootDir, DIRCMDSII definitionFileDir, String updateFileName, PARAMACCESS appData, StringBuffer userUnMet, StringBuffer nonUserUnMet) {
		boolean ret = false;

		UpdateProcessor proc = CreateUpdateProcessor (rootDir, definitionFileDir, updateFileName, appData, null);
		if (proc == null) {
			TraceError("MBUpdateManager: Unable to Create Update Processor.");
		} else {
			ret = proc.CheckIfConditionsMet(userUnMet, nonUserUnMet);
		}

		return ret;
	}

	/**
	 * Clears all of the error messages that were detected during the update process.
	 */
	public void ClearErrorMessages ()
	{
		AllErrors.setLength(0);
	}

	private XMLPROPERTY CreateHistoryEntry(XMLPROPERTY mainXML) {
		XMLPROPERTY entry = new XMLPROPERTY(X_Entry, MC);
		
		String date = BASUTIL.DisplayTime(65).trim();
		String time = BASUTIL.DisplayTime(14);
		entry.SetAttrStr(X_ATTR_Date, date);
		entry.SetAttrStr(X_ATTR_Time, time);

		return entry;
	}

	private UpdateProcessor CreateUpdateProcessor (DIRCMDSII rootDir, DIRCMDSII definitionFileDir, String filename, PARAMACCESS appData, DefaultDSCLIENTSTATUSHandler statListener) {
		AssertReq(rootDir, "rootDir");

		final String fName = "CreateUpdateProcessor";
		DebugCall (fName);

		UpdateProcessor proc = null;

		XMLPROPERTY xml = ReadUpdateDefinitionFile (definitionFileDir, filename, appData);
		if (xml != null) {
			proc = new UpdateProcessor (filename, xml, rootDir, statListener);
		} else {
			TraceError(fName + ": Cannot create update processor because XML was null");
		}

		return proc;
	}

	private Object[] DownloadFileIfChanged(DSCLIENT dsClient, String serverFilename, XMLPROPERTY fileDefinition, String mbVirtualDirectoryName, DIRCMDSII subDir, STRINGCOLLECTION status, STRINGCOLLECTION err) {
		final String fName = "DownloadFileIfChanged";

		if (IsDebugging()) DebugCall (fName + ": Server filename ( " + serverFilename + " )");
		MC.TraceCall (fName + ": Server filename ( " + serverFilename + " )");

		boolean success = false;
		boolean fileDownloadedOK = false;

		boolean updateExistingFilesOnly = fileDefinition.GetParameter(X_ATTR_UpdateExistingFilesOnly, false);
		boolean doUpdate = true;

		boolean dontErrorIfFileMissing = fileDefinition.GetParameter(X_ATTR_DontErrorIfFileMissing, false);
		MC.Trace ("DownloadFileIfChanged. DontErrorIfFileMissing:" +  dontErrorIfFileMissing);
		String localFilename = fileDefinition.GetParameter(X_ATTR_LocalName, null);
		localFilename = (IsStringSet(localFilename) ? localFilename : serverFilename);
		if (updateExistingFilesOnly) {
			doUpdate = subDir.FileExists(localFilename, "Update Existing File Only Check");

			if (IsDebugging()) {
				DebugTrace ("Checked for existing file.  Exists? (" + doUpdate + ")");

				if (doUpdate) {
					status.AddItem ("Local file exists.  Will check: " + localFilename);
				}
			}
		}

		int downloadResultCode;
		if (doUpdate) {
			String errStr = null;

			boolean encrypt = fileDefinition.GetParameter(X_ATTR_Encrypt, false);

			downloadResultCode = dsClient.DownloadFileIfChanged(mbVirtualDirectoryName,
				serverFilename,
				localFilename,
				subDir,
				encrypt);

			switch (downloadResultCode) {
				case -1:
					errStr = "Unable to write file ( " + serverFilename + " ) to disk: " + subDir;
					break;

				case -2:
					if (!dontErrorIfFileMissing) {
						errStr = "File not found on server: " + serverFilename;
					} else {
						success = true;
					}
					break;

				case -99:
					errStr = "Unspecified error while downloading file ( " + serverFilename + " )";
					break;

				case 1:
					DebugTrace ("No change in file: ( " + serverFilename + " )");
					success = true;
					break;

				case 2:
					DebugTrace ("Download Status 'OK'");
					success = true;
					fileDownloadedOK = true;
					break;
			}

			if (IsStringSet(errStr)) {
				TraceError (errStr);
				err.AddItem (errStr);
			}

			if (fileDownloadedOK) {
				status.AddItem ("Updated file: " + serverFilename);
				
				if (fileDefinition.GetParameter(X_ATTR_DontRewriteUpdateFile, false)) {
					Trace ("File ( " + serverFilename + " ) indicates that udpate file should not be re-written");
					DontRewriteUpdateFile = true;
				}
			}
		} else {
			// Treated as a current file
			downloadResultCode = 1;

			DebugTrace("Will not update file");

			success = true;
		}

		return new Object[] {new Boolean(success), new Boolean(fileDownloadedOK), new Integer(downloadResultCode)};
	}

	/**
	 * Returns the delay in milliseconds that is maintained by the client for each download block it processes.
	 *
	 * <p>Default delay is 0.
	 */
	public int GetBlockDelayMS ()
	{
		return BlockDelay;
	}

	/**
	 * Returns the number of blocks to download before getting the status
	 * of the download operation and other paramters.
	 */
	public int GetBlockSize ()
	{
		return BlockSize;
	}
	
	/**
	 * Returns the Java version in use: the contents of currentJavaVersion.txt in the given root dir
	 * if that file exists, otherwise the version of the running JVM.
	 */
	public String GetCurrentJavaVersion(DIRCMDSII rootDir) {
		final String fName = "MBUpdateManager.GetCurrentJavaVersion";
		String currentJavaVersion = BASUTIL.GetJavaVersion();

		String currentJavaFileName = "currentJavaVersion.txt";
		if (rootDir.FileExists(currentJavaFileName, fName)) {
			currentJavaVersion = rootDir.ReadFile(currentJavaFileName, fName);
		} 
			
		MC.Trace(fName + " currentJavaVersion:" + currentJavaVersion);
		return currentJavaVersion;
	}

	/**
	 * Retrieves the error messages encountered during the entire update process.  This includes
	 * possible errors encountered during the entire process, including errors from multiple
	 * invocations of UpdateRequiredFiles().  The error messages are delimited by a newline
	 * character.
	 */
	public String GetErrorMessages ()
	{
		return AllErrors.toString();
	}

	public Collection<DIRCMDSII> getProcessedDirectories() {
		return processedDirectories;
	}
	/**
	 * Retrieves the object for a given item identifier to trigger after the related directory
	 * is synchronized.
	 */
	private THREADSYNC GetDirectoryUpdatedTrigger (String id)
	{
		THREADSYNC trigger;

		synchronized (WaitForCallbackLock)
		{
			trigger = (WaitingForCallbackMap != null) ? (THREADSYNC) WaitingForCallbackMap.get(id) : null;
		}

		return trigger;
	}

	// Performs initialization by cleaning up error messages and
	// referencing the required objects.
	private void Init (MBCLIENT mbClient)
	{
		Sys = MC.GetSys();
		MBClient = mbClient;

		// Initialize defaults
		AllErrors = new StringBuffer ();
		IndividualRequiredFiles = new STRINGCOLLECTION(true, MC);
		SpecifiedRequiredUpdates = new STRINGCOLLECTION(true, MC);
		processedDirectories = new ArrayList<>();
		InitLogger();
	}

	/**
	 * Initializes a wait trigger for a given ID.
	 */
	private void InitializeWaitTrigger (String id)
	{
		final String fName = "InitializeWaitTrigger";

		if (WaitingForCallbackMap.containsKey(id))
		{
			DebugTrace (fName + ": The trigger for ID ( " + id + " ) was initialized previously.");
		} else {
			DebugTrace (fName + ": Initializing wait trigger for ID ( " + id + " )");

			WaitingForCallbackMap.put (id, new THREADSYNC());
		}
	}

	/**
	 * Initializes all of the update triggers for waiting for callbacks (indicating
	 * that a directory update is complete).
	 */
	private void InitializeWaitTriggers (XMLELEMENT definition, XMLELEMENT[] directories)
	{
		final String fName = "InitializeWaitTriggers";
		DebugCall (fName);

		synchronized (WaitForCallbackLock)
		{
			if (WaitingForCallbackMap == null) {
				WaitingForCallbackMap = new HashMap();
			} else {
				DebugTrace (fName + ": Trigger map was already initialized.  Will merge add any new IDs...");
			}

			//
			// Get any directories that the definition lists as required for startup
			//
			SpecifiedRequiredUpdates.addAll (definition.GetAttrList (X_ATTR_RequiredUpdates));

			//
			// Iterate through all directory entries in the update definition
			// to initialize appropriate wait triggers for that directory ID.
			//
			for (int i = 0; i < directories.length; i++)
			{
				XMLELEMENT directory = directories[i];

				String directoryID = directory.GetAttrStr (X_ATTR_ID);
				if (IsStringSet(directoryID))
				{
					// Initialize the trigger
					InitializeWaitTrigger (directoryID);
				}

				//
				// Initialize any triggers for files that should require a re-run of the update program
				// after they have been downloaded.
				//
				InitializeWaitTriggersForRequiredFiles (directory,
					directory.GetSubElements(X_ATTR_RequireReloadOnUpdate, "true"));
				InitializeWaitTriggersForRequiredFiles (directory,
					directory.GetSubElements(X_ATTR_DontRewriteUpdateFile, "true"));
			}
				
			//
			// There was a file that required the updates to be re-run.  Trigger the appropriate notification
			// so other processes can continue.
			//
			if (TriggerFileKeyOnReload != null) {
				DebugTrace ("Triggering waiting file after reload...");
				TriggerWaitingCallback(TriggerFileKeyOnReload);

				TriggerFileKeyOnReload = null;
			}
		}
	
		
		//
		// Trigger the callback for startup processing triggers, which means "Wait for all required updates to complete"
		// or a sub-set of those updates.  These triggers tell us that we don't need to wait anymore.
		//
		TriggerStartupTrigger();
	}

	/**
	 * Iterates through the given file elements of a directory element and
	 * initializes a wait trigger for each named file.
	 *
	 * <p>Result: Wait triggers are initialized that will be triggered when the given
	 * file is updated.
	 */
	private void InitializeWaitTriggersForRequiredFiles (XMLELEMENT directory, Enumeration filesXMLELEMENT)
	{
		final String fName = "InitializeWaitTriggersForFiles";

		if (IsDebugging()) {
			DebugCall (fName + ": " + directory);
		}

		while (filesXMLELEMENT.hasMoreElements())
		{
			XMLELEMENT file = (XMLELEMENT) filesXMLELEMENT.nextElement();
			String name = file.GetAttrStr(X_ATTR_Name);
			if (IsStringSet(name))
			{
				String waitTriggerKey = KeyPrefix_FileWaitTrigger + name;
				IndividualRequiredFiles.AddItem(waitTriggerKey);

				InitializeWaitTrigger (waitTriggerKey);
			} else {
				Trace(fName + ": File did not define a name - cannot intialize a trigger:\n" + XMLTOOLS.ShowTree(file));
			}
		}
	}


	/**
	 * Reads the contents of the given file in the context of the given
	 * directory.
	 *
	 * <p>Parameter appData is optional if no variable substitution is required.
	 */
	private XMLPROPERTY ReadUpdateDefinitionFile (DIRCMDSII definitionFileDir, String filename, PARAMACCESS appData)
	{
		AssertString (filename, "filename is required");

		final String fName = "ReadUpdateDefinitionFile";
		String filepath = definitionFileDir.GetDirPath() + "/" + filename;

		if (IsDebugging()) {
			DebugCall (fName + ": Definition: ( " + filepath + " )  App Data: " +
				(appData != null ? "present" : "N/A"));
		}

		XMLPROPERTY definitionXML = null;

		// Read the definition file
		String contents = definitionFileDir.ReadFile (filename, fName);
		if (appData != null) {
			if (IsDebugging()) {
				DebugTrace (fName + ": using given app data to support variable substitution in XML...");
			}

			// Provide wrapper to allow variable substitution in the XML file.
			Map wrappedMap = STRUTIL.SubstituteVariableParameters_CreatePARAMACCESSGetWrapper (appData, MC);

			contents = STRUTIL.SubstituteVariableParameters(contents,
				wrappedMap, true, MC, null);
		}

		if (IsStringSet(contents))
		{
			definitionXML = XMLBLDR.ParseProperty(contents, MC);
			if (definitionXML == null)
			{
				TraceError (fName + ": Unable to parse update file: ( " + filepath + " )\n" + contents);
			}
		} else {
			TraceError (fName + ": Update file not found: " + filepath);
		}

		return definitionXML;
	}

	/**
	 * Sets the delay in milliseconds between download blocks.
	 */
	public void SetBlockDelayMS (int blockDelay)
	{
		BlockDelay = blockDelay;
	}

	/**
	 * Sets the block size for each update loop.  This is the number of blocks
	 * performed before getting the status of download operations and other
	 * actions.
	 */
	public void SetBlockSize (int blockSize)
	{
		BlockSize = blockSize;
	}

	/**
	 * Sets the MBClient object that is used for update access.
	 */
	public void SetMBClient (MBCLIENT mbClient)
	{
		MBClient = mbClient;
	}

	/**
	 * Sets the rpiority used on the server for retreiving the files.
	 *
	 * <p>Default value: 5
	 */
	public void SetPriority (int priority)
	{
		Priority = priority;
	}

	/**
	 * Triggers all of the awaiting triggers so other processes can continue.
	 */
	private void TriggerAllTriggers ()
	{
		TraceCall ("TriggerAllTriggers");
		
		Collection allTriggers = WaitingForCallbackMap.values();
		for (Iterator iterator = allTriggers.iterator(); iterator.hasNext();)
		{
			THREADSYNC trigger = (THREADSYNC) iterator.next();
			trigger.TriggerAll();
		}
	}

	/**
	 * Triggers the initial updates trigger so any required updates can continue.
	 */
	private void TriggerStartupTrigger ()
	{
		if (!StartupTriggerForWaitForAllRequiredUpdates.IsTriggered())
		{
			// Indicate we no longer need to wait
			DebugTrace ("Triggering startup trigger...");
			StartupTriggerForWaitForAllRequiredUpdates.TriggerAll();
		}
	}

	/**
	 * Triggers any callback associated with the given ID to indicate update is complete.
	 */
	private void TriggerWaitingCallback (String id)
	{
		final String fName = "TriggerWaitingCallback";

		if (IsDebugging()) DebugCall (fName + ": ( " + id + " )");

		synchronized (WaitForCallbackLock)
		{
			THREADSYNC trigger = GetDirectoryUpdatedTrigger (id);
			if (trigger != null)
			{
				if (IsDebugging()) DebugTrace ("Triggering for ID ( " + id + " )");
				trigger.TriggerAll();
			} else {
				if (IsDebugging()) {
					DebugTrace(fName + ": No trigger was initialized for id ( " + id + " )");
				}
			}
		}
	}

	private void UpdateCompleteForDirectory (XMLPROPERTY directory)
	{
		final String fName = "UpdateCompleteForDirectory";

		String id = directory.GetAttrStr (X_ATTR_ID);

		if (IsDebugging()) DebugCall (fName + ": ID ( " + id + " )");

		if (IsStringSet(id))
		{
			TriggerWaitingCallback (id);
		}
	}

	/**
	 * Called when an update to a single file has completed.
	 *
	 * <p>If the file requires special update processing, as defined in attribute X_ATTR_RequireReloadOnUpdate,
	 * a file that has been re-downloaded will trigger a re-run of the update processing.  Otherwise its
	 * wait trigger is triggered.
	 *
	 * @param fileDef The XML file definition
	 * @param fileWasNewlyDownloaded Flag indicating if the file was downloaded
	 */
	private void UpdateCompleteForSingleFile (XMLPROPERTY fileDef, boolean fileWasNewlyDownloaded, STRINGCOLLECTION status, STRINGCOLLECTION err)
	{
		final String fName = "UpdateCompleteForSingleFile";

		String filename = fileDef.GetParameter(X_ATTR_Name, null);

		if (IsDebugging()) {
			DebugCall (fName + ": ( " + filename + " ) - " + fileDef);
		}

		boolean requiresReloadOnUpdate = fileDef.GetAttrBool (X_ATTR_RequireReloadOnUpdate);
		
		if (!requiresReloadOnUpdate) {
			// Attribute X_ATTR_DontRewriteUpdateFile implies the file requires a reload when the
			// system parameter MBUpdateManager_UseDontRewriteUpdateFileAsRequireReloadOnUpdate is true (the default)
			if (Sys.GetParameter("MBUpdateManager_UseDontRewriteUpdateFileAsRequireReloadOnUpdate", true)) {
				requiresReloadOnUpdate = fileDef.GetAttrBool (X_ATTR_DontRewriteUpdateFile, false);
			}
		}

		if (requiresReloadOnUpdate) {
			String fileKey = KeyPrefix_FileWaitTrigger + filename;
			if (fileWasNewlyDownloaded) {
				Trace (fName + ": Downloaded an update to a file that requires us to restart the download process ( " + filename + " )...");
				
				RequireReloadOnUpdate = true;
				TriggerFileKeyOnReload = fileKey;
				
				status.AddItem("Download update to file ( " + filename + " ) that will trigger a rerun");
			} else {
				DebugTrace (fName + ": Triggering for required file that is up-to-date: ( " + filename + " )");

				TriggerWaitingCallback (fileKey);
			}
		} // End of if file requires a reload after download
	}

	public void UpdateRequiredFiles (DIRCMDSII rootDir, DIRCMDSII definitionFileDir, PARAMACCESS appData)
	{
		final String filename = Sys.GetParameter(INI_FILE_LISTING, FILE_DEFAULT_UPDATE_LISTING);
		UpdateRequiredFiles(rootDir, definitionFileDir, filename, appData, null);
	}

	public boolean UpdateRequiredFiles (DIRCMDSII rootDir,
		DIRCMDSII definitionFileDir,
		String updateFileName,
		PARAMACCESS appData,
		DefaultDSCLIENTSTATUSHandler statListener)
	{
		AssertReq (MBClient, "MBClient");

		final String fName = "UpdateRequiredFiles";
		DebugCall (fName);

		boolean success = false;

		// Create the update processor
		UpdateProcessor proc = CreateUpdateProcessor (rootDir, definitionFileDir, updateFileName, appData, statListener);
		if (proc != null) {
			// Process the XML file obtained during construction
			success = proc.ProcessXML(definitionFileDir);
			if (RequireReloadOnUpdate) {
				if (UpdateCount++ < 2) {
					RequireReloadOnUpdate = false;
					Trace("Rerunning updates due to flag 'UpdateRequiredFiles'...");
					
					success = UpdateRequiredFiles (rootDir, definitionFileDir, updateFileName, appData, statListener);
				} else {
					Trace(fName + ": Updates were requested to be rerun again, but we have reached our maximum number of download loops.");
					
					TriggerAllTriggers();
				}
			}
		} else {
			TriggerStartupTrigger();
		}

		return success;
	}

	/**
	 * Waits for the update of all required files to complete.
	 *
	 * <p>This call is divided into three parts:
	 *
	 * <li>Initial wait for trigger to be reached, indicating update process has completed startup processing
	 * <li>After trigger has been fired, we wait for individually required file updates to complete.
	 * <li>Then we wait for the required directory updates to complete.
	 *
	 * <p>Result if return value is <code>true</code>: the updates have completed.
	 */
	public boolean WaitForAllRequiredUpdatesToComplete ()
	{
		final String fName = "WaitForAllRequiredUpdatesToComplete";

		TraceCall (fName);

		// Indicate success by default
		boolean completedOK = true;

		// Wait for completion of the trigger associated with startup processing
		DebugTrace ("Waiting for startup trigger...");
		StartupTriggerForWaitForAllRequiredUpdates.WaitForTrigger(60000L);

		//
		// Wait for required files
		//
		DebugTrace ("Waiting for any individual required files...");
		if (IndividualRequiredFiles.size() > 0) {
			if (IsDebugging()) {
				DebugTrace ("Waiting for file(s): ( " +
					IndividualRequiredFiles.GetCommaList() + " )");
			}

			for (Iterator iterator = IndividualRequiredFiles.iterator(); iterator.hasNext();) {
				String fileKey = (String) iterator.next();
				if (IsDebugging()) DebugTrace (fName + ": Waiting for required file: ( " + fileKey + " )");

				completedOK &= WaitForUpdatesToComplete (fileKey);
			}
		} else {
			DebugTrace ("There were no individual required files specified");
		}

		//
		// Wait for specified directories
		//
		DebugTrace ("Waiting for any specified directories...");
		if (SpecifiedRequiredUpdates.size() > 0) {
			if (IsDebugging()) {
				DebugTrace ("Waiting for director(ies): ( " +
					SpecifiedRequiredUpdates.GetCommaList() + " )");
			}

			
				for (Iterator iterator = SpecifiedRequiredUpdates.iterator(); (completedOK && iterator.hasNext());) {
					String requiredUpdate = (String) iterator.next();
					completedOK &= WaitForUpdatesToComplete (requiredUpdate);
				}
			
		} else {
			DebugTrace ("There were no required directory updates specified");
		}

		return completedOK;
	}

	/**
	 * Waits until the updates are complete for a given unique id.
	 *
	 * <p>If the trigger is not found for a given ID, then this method returns immediately.
	 *
	 * <p>Result: This method will block until the given update process indicates its update is complete.
	 */
	public boolean WaitForUpdatesToComplete (String id)
	{
		final String fName = "WaitForUpdatesToComplete";
		TraceCall (fName + ": ( " + id + " )");

		boolean completedOK = false;
		THREADSYNC trigger;

		// Wait for the update run to initialize the triggers before looking one up.
		StartupTriggerForWaitForAllRequiredUpdates.WaitForTrigger(60000L);

		synchronized (WaitForCallbackLock)
		{
			trigger = GetDirectoryUpdatedTrigger (id);
		}

		if (trigger != null)
		{
			// Wait for the import synchronization trigger
			completedOK = trigger.WaitForTrigger (60000L);
			if (completedOK) {
				if (IsDebugging()) {
					DebugTrace(fName + ": Wait complete for directory ( " + id + " )");
				}
			} else {
				TraceError (fName + ": Timeout waiting for directory update to complete: ( " + id + " )");
			}
		} else {
			Trace(fName + ": No directory uses the ID ( " + id + " ) therefore we will not wait and will return immediately.  " +
				"This feature is optional and not required of the update XML.");

			completedOK = true;
		}

		return completedOK;
	}


	//
	// ===================== PRIVATE CLASS ================
	//
	private class UpdateProcessor
	{
		private String PropertiesFilename;
		private XMLPROPERTY Definition;
		private DIRCMDSII RootDir;
		private DefaultDSCLIENTSTATUSHandler StatInfo;

		/**
		 * Indicates if history should be tracked for this directory.
		 */
		private boolean TrackHistory = false;

		/**
		 * Flag that is used to determine if the XML file
		 * has been updated.
		 */
		private boolean XMLUpdated = false;

		/**
		 * Temporary storage area for all updates to history
		 * for this update entity.
		 */
		private XMLPROPERTY HistoryEntry = null;


		private UpdateProcessor (String filename, XMLPROPERTY definition, DIRCMDSII rootDir, DefaultDSCLIENTSTATUSHandler statListener)
		{
			PropertiesFilename = filename;
			Definition = definition;
			RootDir = rootDir;
			StatInfo = statListener;

			TrackHistory = definition.GetParameter(X_ATTR_TrackHistory, true);
		}

		/**
		 * Returns <code>true</code> if the critera is met to install this update.
		 * Currently checking for min Java version and relative date only.
		 * 
		 * @param userUnMet buffer that will be populated with a message to the user if we
		 * are unable to process this update at this time because of a condition that
		 * may be managed by the user.
		 * 
		 * @param nonUserUnMet buffer that will be populated with a message to the user, mainly
		 * date checks or anything else outside of the users control.
		 * 
		 * @return  returns <code>true</code> if the critera is met to install this update.
		 */
		private boolean CheckIfConditionsMet(StringBuffer userUnMet, StringBuffer nonUserUnMet) {
			XMLPROPERTY conditions = Definition.GetProperty(X_ConditionsForUpdate);
			boolean ret = true;
			
			if (conditions != null) {
				Enumeration nodes = conditions.GetSubElements();
				while (nodes.hasMoreElements()) {
					XMLPROPERTY node = (XMLPROPERTY)nodes.nextElement();
					if (node.GetLocalName().equals(X_MinJVM)) {
						if (!CheckJVM(node, userUnMet)) {
							ret = false;
						}
					} else if (node.GetLocalName().equals(X_DelayInstallUntil)) {
						if (!CheckDate(node, nonUserUnMet)) {
							ret = false;
						}
					} else {
						TraceError("UNKNOWN Condition to Install. " + node);
					}
				}
			}
			return ret;
		}

		private boolean CheckDate(XMLPROPERTY node, StringBuffer nonUserUnMet) {
			DATE minDate = new DATE (node.GetText());
			DATE curDate = new DATE ();
			boolean dateCk = minDate.After(curDate);
			if (dateCk) {
				String msg = "This update will not be installed until " + minDate + ".";
				Trace(msg);
				nonUserUnMet.append(msg);
				return false;
			}
			return true;
		}

		private boolean CheckJVM(XMLPROPERTY node, StringBuffer userUnMet) {
			String minVer = node.GetText();
			String javaVer = BASUTIL.GetJavaVersion();

			int verCk = STRUTIL.CompareVersions(minVer, javaVer);
			if (verCk > 0) {
				String msg = "You need to install Java version " + minVer + " to use this update.";
				Trace(msg);
				userUnMet.append(msg);
				return false;
			}
			return true;
		}

		/**
		 * Processes an update of a single directory.
		 *
		 * <p>Errors are added to the overall error messages and to the history entry.
		 *
		 * <p>XML updates are performed on the History Element within the overall Definition
		 * XML element.
		 *
		 * @return <code>true</code> if no errors occurred for the directory.
		 */
		private boolean ProcessDirectory (DSCLIENT dsClient, XMLPROPERTY directory, XMLPROPERTY historyEntry)
		{
			final String fName = "UpdateProcessor.ProcessDirectory";

			if (IsDebugging()) DebugCall (fName + ":" + directory);

			boolean xmlUpdated = false;

			String mbVirtualDirectoryName = directory.GetParameter(X_ATTR_MBDir, null);
			String localSubDirName = directory.GetParameter(X_ATTR_LocalSubDir, null);
			String ifJREVersion = directory.GetParameter(X_ATTR_IfJREVersion, null);
			String ifNotJREVersion = directory.GetParameter(X_ATTR_IfNotJREVersion, null);
			String currentJREVersion = GetCurrentJavaVersion(RootDir);
			STRINGCOLLECTION err = new STRINGCOLLECTION (MC);
			STRINGCOLLECTION status = new STRINGCOLLECTION (MC);


			if (IsStringSet(localSubDirName) &&
				IsStringSet(mbVirtualDirectoryName)) {

				/*
				 * Check IfJREVersion and IfNotJREVersion:
				 * if both values are blank all files are processed, else the directory may be skipped
				 */
				if (   ( ( !IsStringSet(ifJREVersion) ) && (!IsStringSet(ifNotJREVersion)) )
					|| (( IsStringSet(ifJREVersion) ) && (currentJREVersion.equalsIgnoreCase(ifJREVersion)))
					|| (( IsStringSet(ifNotJREVersion) ) && (!currentJREVersion.equalsIgnoreCase(ifNotJREVersion)))) {

					DIRCMDSII curSubDir;
					if (localSubDirName.equals(X_ATTR_LocalSubDir_This)) {
						curSubDir = RootDir;
					} else {
						curSubDir = RootDir.GetSubDir (localSubDirName);
					}

					if (curSubDir != null) {
						if (StatInfo != null)
							StatInfo.SetCurDIRCMDS(curSubDir);
						//
						// Process individual files for the directory
						//
						for (Enumeration files = directory.GetSubElements(X_File); (files.hasMoreElements() && !RequireReloadOnUpdate);) {
							XMLPROPERTY file = (XMLPROPERTY) files.nextElement();
							ProcessFile (dsClient, file, mbVirtualDirectoryName, directory, curSubDir, historyEntry, status, err);
						}
						processedDirectories.add(curSubDir);

					}
					else {
						err.AddItem("Could not get sub dir ( " +
							localSubDirName + " ) under root dir: ( " +
							RootDir.GetDirDescription() + " )");
					}
				}
				else {
					MC.Info(fName + " IFJREVersion = " + ifJREVersion +
						", IFNotJREVersion = " + ifNotJREVersion + ", Current JRE = " + currentJREVersion +
						" : Therefore the file will not be updated.");
				}
			}
			else {
				err.AddItem(fName + " Both MB dir ( " + mbVirtualDirectoryName +
					" ) and local dir ( " + localSubDirName + " ) must be set\n");
			}

			if ((err.GetSize() > 0) || (status.GetSize() > 0))
			{
				XMLPROPERTY histDir = new XMLPROPERTY (directory);
				if (status.GetSize() > 0) histDir.SetPropertyValue ("Status", status.GetListing("\n", false));
				if (err.GetSize() > 0)
				{
					if (AllErrors.length() > 0) {
						AllErrors.append ('\n');
					}

					AllErrors.append (err);

					String errMsg = err.GetListing("\n", false);
					histDir.SetPropertyValue ("Errors", errMsg);
					Trace (fName + " Error: " + errMsg);
				}
				synchronized (historyEntry) {
					historyEntry.AddSubElement (histDir);
				}

				xmlUpdated = true;
			}

			//
			// Update the overall flag indicating whether the XML file is updated or not
			//
			XMLUpdated |= xmlUpdated;

			//
			// Now that the update for the directory is complete, indicate that the
			// update is complete for the directory.
			//
			if (!RequireReloadOnUpdate)
				UpdateCompleteForDirectory (directory);

			return ((err.GetSize() == 0) ? true : false);
		}

		/**
		 * Creates a DSCLIENT with the current priority, delay and block size settings
		 * and processes the given directory with it.
		 */
		private boolean ProcessDirectory (XMLPROPERTY directory, XMLPROPERTY historyEntry)
		{
			// Create the DSCLIENT object and set the listener
			DSCLIENT dsClient = new DSCLIENT (MBClient, Priority, MC);
			dsClient.SetDownloadLoopDelayMS (GetBlockDelayMS());
			dsClient.SetMaxBlockSize (GetBlockSize());
			dsClient.SetStatusListener (StatInfo);

			return ProcessDirectory(dsClient, directory, historyEntry);
		}

		private void ProcessFile (DSCLIENT dsClient, XMLPROPERTY fileDef, String mbVirtualDirectoryName, XMLPROPERTY directory, DIRCMDSII subDir, XMLPROPERTY historyEntry, STRINGCOLLECTION status, STRINGCOLLECTION err) {
			final String fName = "UpdateProcessor.ProcessFile";

			if (IsDebugging()) {
				DebugCall (fName + ": " + XMLTOOLS.ShowTree(fileDef));
			}
			
			String filename = fileDef.GetParameter(X_ATTR_Name, null);

			if (IsStringSet(filename)) {
				String modifyOption = fileDef.GetParameter(X_ATTR_ModifyOption, null);
				String modifyValue = fileDef.GetParameter(X_ATTR_ModifyValue, null);

				if (   IsStringSet(modifyOption)
				    && IsStringSet(modifyValue)) {
					MC.Trace(fName + " filename:" + filename + " modifyOption:" + modifyOption + " modifyValue:" + modifyValue);
					String extension = DIRCMDS.GetFileExtension(filename);

					if (extension.equalsIgnoreCase(".ini")) {
						INIFILE iniFile = null;

						String iniFileContents = subDir.ReadFile(filename, fName);

						if (iniFileContents != null) {
							iniFile = new INIFILE(iniFileContents, false, false, MC);

							INISECTN section = iniFile.GetSection("General");
							section.SetValue(modifyOption, modifyValue);

							subDir.WriteFile(filename, iniFile.toString(), fName);
						}
					/*
					 * For a .lax file the line with the modifyOption parm
					 * is updated with the modifyValue.
					 * 
					 * JRE Installs are controlled with this file.
					 * 
					 * A line counts as a comment if any '#' appears before
					 * the option on that line.
					 */
					} else if (extension.equalsIgnoreCase(".lax")) {
						String contents = subDir.ReadFile(filename, fName);
						
						MC.Trace(fName + " lax contents:\n" + contents);
						
						boolean found = false;
						
						int optionPos = (contents != null) ? contents.indexOf(modifyOption) : -1;
						
						while((optionPos != -1) && (!found)) {
							MC.Trace(fName + " lax optionPos:" + optionPos);
	
							if (optionPos != -1) {
								
								
								int startLinePos = contents.lastIndexOf("\n", optionPos);
								if (startLinePos == -1) {
									startLinePos = 0;
								}
								
								if (     (startLinePos < optionPos)
									  && (contents.substring(startLinePos, optionPos + 1).contains("#"))) {
									MC.Trace(fName + " lax line is a comment");
									optionPos = contents.indexOf(modifyOption, (optionPos + 1));
									continue;
								}
								int endLinePos = contents.indexOf("\n", optionPos);
								// The option may be on the last line without a trailing newline
								if (endLinePos == -1) {
									endLinePos = contents.length();
								}
								int valuePos = contents.indexOf("=", optionPos);
								String newContents = contents.substring(0, valuePos + 1) + modifyValue + contents.substring(endLinePos);
								MC.Trace(fName + " lax newContents:\n" + newContents);
								subDir.WriteFile(filename, newContents, fName);
								found = true;
							}
						}
					}
				} else if (    (filename.equals(X_ATTR_Name_AllServerFiles_Deprecated_Variable))
						    || (filename.equals(X_ATTR_Name_AllServerFiles_Constant))) {
					//
					// Special definition by default to download all server files
					//
					DebugTrace (fName + " Downloading all server files...");

					ProcessFile_DownloadAllServerFiles(dsClient, fileDef, mbVirtualDirectoryName, directory, subDir, historyEntry, status, err);
				} else {
					DebugTrace (fName + " Downloading single file...");
					String ifJREVersion = fileDef.GetParameter(X_ATTR_IfJREVersion, null);
					String ifNotJREVersion = fileDef.GetParameter(X_ATTR_IfNotJREVersion, null);
					String currentJREVersion = GetCurrentJavaVersion(RootDir);

					/*
					 * Check IfJREVersion and IfNotJREVersion:
					 * if both values are blank the file is processed, else it may be skipped
					 */
					if (   ( ( !IsStringSet(ifJREVersion) ) && (!IsStringSet(ifNotJREVersion)) )
						|| (( IsStringSet(ifJREVersion) ) && (currentJREVersion.equalsIgnoreCase(ifJREVersion)))
						|| (( IsStringSet(ifNotJREVersion) ) && (!currentJREVersion.equalsIgnoreCase(ifNotJREVersion)))) {
						
						Object[] results = DownloadFileIfChanged(dsClient, filename, fileDef, mbVirtualDirectoryName, subDir, status, err);
		
						boolean success_FileIsUpToDate = ((Boolean)results[0]).booleanValue();
						boolean fileDownloaded = ((Boolean)results[1]).booleanValue();
		
						if (success_FileIsUpToDate) {
							// Determines if the given file requires re-processing of all
							// updates after it has been updated.
							UpdateCompleteForSingleFile (fileDef, fileDownloaded, status, err);
						} else {
							err.AddItem ("There was an error(s) dowloading file code (" + results[2] + ") : " + filename);
		
							// Discontinue flagging that the file requires reloading
							String fileKey = KeyPrefix_FileWaitTrigger + filename;
							TriggerWaitingCallback (fileKey);
						}
					} // End of if updating this file
					else {
						TriggerWaitingCallback (KeyPrefix_FileWaitTrigger + filename);
						MC.Info("UpdateProcessor.ProcessFile IFJREVersion = " + ifJREVersion +
							", IFNotJREVersion = " + ifNotJREVersion + ", Current JRE = " + currentJREVersion +
							" : Therefore the file will not be processed.");
					}
				} // End of else there was a file name specified
			} else {
				err.AddItem(fName + " Filename not set: " + fileDef);
			}
		}

		/**
		 * This call indicates that all files on the server that match the listing filter should be downloaded.
		 * No UpdateProcessor call is made to indicate the completion of an individual file.
		 */
		private void ProcessFile_DownloadAllServerFiles (DSCLIENT dsClient, XMLPROPERTY fileDef, String mbVirtualDirectoryName, XMLPROPERTY directory, DIRCMDSII subDir, XMLPROPERTY historyEntry, STRINGCOLLECTION status, STRINGCOLLECTION err)
		{
			final String fName = "UpdateProcessor.ProcessFile_DowloadAllServerFiles";

			// If a local file name is specified, we are unable to process this
			// command since it is ambiguous.
			String localFilename = fileDef.GetParameter(X_ATTR_LocalName, null);
			BASUTIL.Assert( (localFilename == null),
				"May not specify local filename ( " + localFilename + " ) when set to download all server files");

			// Indicate all files should be downloaded from server
			String listingFilter = fileDef.GetParameter(X_ATTR_ListFilter, "*.*");


			String ifJREVersion = fileDef.GetParameter(X_ATTR_IfJREVersion, null);
			String ifNotJREVersion = fileDef.GetParameter(X_ATTR_IfNotJREVersion, null);
			String currentJREVersion = GetCurrentJavaVersion(RootDir);

			/*
			 * Check IfJREVersion and IfNotJREVersion:
			 * if both values are blank all files are processed, else they may be skipped
			 */
			if (   ( ( !IsStringSet(ifJREVersion) ) && (!IsStringSet(ifNotJREVersion)) )
				|| (( IsStringSet(ifJREVersion) ) && (currentJREVersion.equalsIgnoreCase(ifJREVersion)))
				|| (( IsStringSet(ifNotJREVersion) ) && (!currentJREVersion.equalsIgnoreCase(ifNotJREVersion)))) {

				// If the priority is 0 ("immediate") or if we are unable to perform all
				// downloads in a batch, then we must download files one-by-one.  This can be slow.
				if ( (Priority == 0) || (MBClient.GetMBVersion() < 22007)) {
					DebugTrace (fName + " Downloading all files with 'Immediate' priority...");

					// Indicate that we should download all files in the directory
					DSINFO[] files = dsClient.ListFiles(mbVirtualDirectoryName, listingFilter);
					if (files.length > 0)
					{
						for (int i = 0; i < files.length; i++)
						{
							// Pause between files
							BASUTIL.SleepFor (GetBlockDelayMS());

							DSINFO fileInfo = files[i];
							DownloadFileIfChanged (dsClient,
								fileInfo.GetName(),
								fileDef,
								mbVirtualDirectoryName,
								subDir,
								status,
								err);
						}
					} else {
						err.AddItem (fName + " Unable to download all server files - no files found in " + mbVirtualDirectoryName);
					}
				} else {
					boolean encrypt = fileDef.GetParameter(X_ATTR_Encrypt, false);
	
					// Otherwise we can download the entire directory
					dsClient.DownloadDirectory (mbVirtualDirectoryName, listingFilter, subDir);
				}
			} // End of if not skipping file
			else {
				MC.Info("UpdateProcessor.ProcessFile_DowloadAllServerFiles IFJREVersion = " + ifJREVersion +
					", IFNotJREVersion = " + ifNotJREVersion + ", Current JRE = " + currentJREVersion +
					" : Therefore the file will not be updated.");
			}
		}

		/**
		 * Process an XML update file.
		 */
		private boolean ProcessXML (DIRCMDSII definitionFileDir)
		{
			final String fName = "UpdateProcessor.ProcessXML";

			if (IsDebugging()) {
				DebugTrace (fName + ": Root dir: " +
					RootDir.GetDirDescription() + "\n" +
					XMLTOOLS.ShowTree(Definition));
			}
			MC.Trace(fName + ": Root dir: " +
					RootDir.GetDirDescription() + "\n" +
					XMLTOOLS.ShowTree(Definition));

			// Creates an editable temporary history entry that is added to the XML, if
			// required, at the end of processing.  The history will be added only when
			// there were actually changes made to the XML file.
			HistoryEntry = CreateHistoryEntry (Definition);

			boolean oneDirectorySucceeded = false;
			boolean allDirectoriesSucceeded = true;

			//
			// Get the list of directories within the XML
			//
			XMLELEMENT[] directoryEntries = Definition.GetSubElementArray(X_Directory);
			XMLELEMENT[] ftpEntries = Definition.GetSubElementArray(X_FTP);

			// Create the sync triggers that other functions will wait for
			InitializeWaitTriggers (Definition, directoryEntries);
			// Update status information
			if (StatInfo != null && directoryEntries != null)StatInfo.SetNumDirs(directoryEntries.length);

			int dirNum = 0;
			int totalSize = Definition.GetAttrInt ("Size", -1, -1);
			if (totalSize > 0 && IsDebugging())
				DebugTrace(fName + " Definition informs us that update size is: (" + totalSize + ")");

			// Iterate through the list of FTP elements
			FTPUpdateProcessor ftpProcessor = null;
			for (int j = 0; (j < ftpEntries.length && (!RequireReloadOnUpdate)); j++) {
				if (ftpProcessor == null)
					ftpProcessor = new FTPUpdateProcessor();
				
				XMLPROPERTY ftpProp = (XMLPROPERTY)ftpEntries[j];
				ftpProcessor.SetFTPProperty(ftpProp);
				ftpProcessor.SetHistoryEntry(HistoryEntry);
				ftpProcessor.SetRootDir(RootDir);
				ftpProcessor.SetXMLUpdated(XMLUpdated);				
				boolean bDownloadInBackground = ftpProp.GetAttrBool(X_ATTR_DownloadInBackground, true);
				if (bDownloadInBackground) {
									
					THREAD.StartThread(new FTPDownloadThread(ftpProcessor), 0, null, "FTPDownload", MC);
					ftpProcessor = null;
				}
				else {
					XMLUpdated |= ftpProcessor.ProcessFTP();
					MC.Trace("UpdateProcessor.ProcessXML after non-thread ProcessFTP");
				}
			}
			
			//
			// Process each directory element within the XML file
			//
			for (int i = 0; (i < directoryEntries.length && (!RequireReloadOnUpdate)); i++)
			{
				XMLPROPERTY directory = (XMLPROPERTY) directoryEntries[i];
				dirNum++;
				
				try
				{
					int dirSize = directory.GetAttrInt ("Size", -1, -1);
					if (StatInfo != null) {
						String mbVirtualDirectoryName = directory.GetParameter(X_ATTR_MBDir, null);
						StatInfo.SetCurDir (mbVirtualDirectoryName, dirNum, dirSize, totalSize);
						if (IsDebugging()) DebugTrace(fName + " " + mbVirtualDirectoryName +" Dir Size: " + dirSize);
						StatInfo.SendUpdateStatus();
					}
					
					oneDirectorySucceeded = ProcessDirectory(directory, HistoryEntry);
					if (!oneDirectorySucceeded) allDirectoriesSucceeded = false;
				} catch (RuntimeException e) {
					TraceError (fName + " Exception encountered while processing directory:\n" +
							((directory != null) ? XMLTOOLS.ShowTree(directory) : "null"), e);
					// Directory details are not added to history when an exception occurs.
					allDirectoriesSucceeded = false;
					if (directory != null && !RequireReloadOnUpdate)
						UpdateCompleteForDirectory (directory);
				}
			}

			if (!RequireReloadOnUpdate) {
				// Indicate that the update is completely finished
				if (StatInfo != null)StatInfo.UpdateComplete();
				
				UpdateComplete (definitionFileDir);
			}

			if (oneDirectorySucceeded && allDirectoriesSucceeded)
				return true;
			return false;
		}

		/**
		 * Called when an entire update is complete.
		 *
		 * <p>This method is called at the conclusion of a run through of an XML file.
		 */
		private void UpdateComplete (DIRCMDSII definitionFileDir)
		{
			final String fName = "UpdateProcessor.UpdateComplete";

			DebugCall (fName + ": XML Updated? (" + XMLUpdated + ")");

			// Process any changes required on the XML file.
			// No changes to the XML file are made, and no history entries are added, if
			// nothing was updated.  These conditions indicate we are fully synchronized.
			if (XMLUpdated) {
				if (IsDebugging()) {
					DebugTrace (fName + " XML was updated.  Adding to history element...\n" +
						XMLTOOLS.ShowTree (HistoryEntry));
				}

				// Add the history entry to the list of elements within the current
				// XML document.
				XMLPROPERTY history = Definition.GetProperty(X_History, true);
				history.AddSubElement (HistoryEntry);

				//
				// If the tracking of history is enabled, then write the issues to the file within
				// the specified directory.
				//
				if (TrackHistory && !DontRewriteUpdateFile) {
					DebugTrace (fName + " XML updated, re-writing...");

					// Write the file to file overwriting any previous contents.
					synchronized (HistoryEntry) {
						definitionFileDir.WriteFile (PropertiesFilename,
							XMLTOOLS.ShowTree(Definition),
							fName);
					}
				} else if (IsDebugging()) {
					DebugTrace(fName + " Updated XML NOT written.  Track history? (" + TrackHistory +
						") Don't re-write? (" + DontRewriteUpdateFile + ")");
				}
			}
		}

	} // End of class UpdateProcessor
	
	private class FTPUpdateProcessor {

		private FTPClient FTPClient;
		private XMLPROPERTY FTPProp;
		private XMLPROPERTY HistoryEntry;
		private boolean XMLUpdated;
		private DIRCMDSII RootDir;
		private DefaultDSCLIENTSTATUSHandler StatInfo;
		
		public FTPUpdateProcessor() {	
		}
		
		private boolean DownLoadFile(String fullFileName, long fileSize, DIRCMDSII curSubDir, 
			boolean unzipAfterDownload, boolean useFileNameAsFolderName, boolean deleteAfterUnzip) {
			final String fName = "FTPUpdateProcessor.DownLoadFile";
			
			boolean success = true;
			FTPClient.setDownloadDir(curSubDir.GetDirPath());
			MC.Trace(fName + " Download dir was set to: " + curSubDir.GetDirPath());
			try {
				MC.Trace(fName + " Getting ready to download file.");
				if (MCLang != null) MCLang.ShowStatus("Downloading file:" + fullFileName + " from FTP site:" + FTPClient.getHostname());
				try {
					FTPClient.downloadFile(fullFileName, fileSize);
				}
				catch (Exception e) {
					MC.TraceError(fName + " Error downloading the file", e);
					success = false;
				}
				
				if (success) {
					MC.Trace(fName + " File downloaded:" + fullFileName);

					if (unzipAfterDownload) {
						String zipFilePathStr = curSubDir.GetDirPath() + File.separator + fullFileName;
						String destFilePathStr = curSubDir.GetDirPath();

						if (useFileNameAsFolderName) {
							int idx = fullFileName.length() - 4;
							destFilePathStr += File.separator + fullFileName.substring(0,idx);
						}
						Path zipFile = Paths.get(zipFilePathStr);
						Path destDir = Paths.get(destFilePathStr);
						if (MCLang != null) MCLang.ShowStatus("Unzipping file:" + fullFileName);
						ZIPIN zipin = ZIPIN.GetZipFile(curSubDir.GetDirPath(), fullFileName, MC);
						boolean unzipped = zipin.ExtractAll(DIRCMDS.GetDirCreated(destFilePathStr, MC));

						MC.Trace(fName + " after ExtractAll upzipped:" + unzipped);
						if (MCLang != null) MCLang.ShowStatus("Done unzipping file:" + fullFileName);						
						if (deleteAfterUnzip && unzipped) {
							File fileToDelete = new File(zipFilePathStr);
							if ((fileToDelete != null) && fileToDelete.exists()) {
								fileToDelete.delete();
							}
						}
					}
				}
			}
			catch(Exception e) {
				success = false;
				MC.Trace(fName + " Error:" + e);

			}
			return success;
		}
		
		public XMLPROPERTY GetFTPProperty() {
			return FTPProp;
		}
		
		public XMLPROPERTY GetHistoryEntry() {
			return HistoryEntry;
		}
		public DIRCMDSII GetRootDir() {
			return RootDir;
		}
		public boolean GetXMLUpdated() {
			return XMLUpdated;
		}
		
		public void ProcessFile(XMLPROPERTY fileDef, STRINGCOLLECTION err, String currentJREVersion) {
			ProcessFile(fileDef, err, currentJREVersion, null, null, null, null);

		}
		
		public void ProcessFile(XMLPROPERTY fileDef, STRINGCOLLECTION err, String currentJREVersion, DSCLIENT dsClient, String mbVirtualDirectoryName, XMLPROPERTY ftpProp, DIRCMDSII curSubDir)  {
			
			final String fName = "FTPUpdateProcessor.ProcessFile";
			MC.Trace(fName + ": " + XMLTOOLS.ShowTree(fileDef));
			
			String fileName = fileDef.GetParameter(X_ATTR_Name, null);
			String localSubDirName = fileDef.GetParameter(X_ATTR_LocalSubDir, null);
			String ifJREVersion = fileDef.GetParameter(X_ATTR_IfJREVersion, null);
			String ifNotJREVersion = fileDef.GetParameter(X_ATTR_IfNotJREVersion, null);
			if (!IsStringSet(localSubDirName)) {
				localSubDirName = X_ATTR_LocalSubDir_This;
			}
			MC.Trace(fName + " fileName=" + fileName + " localSubDirName= " + localSubDirName + " ifJREVersion=" + ifJREVersion + " ifNotJREVersion=" + ifNotJREVersion + " currentJREVersion=" + currentJREVersion + " mbVirtualDirectoryName:" + mbVirtualDirectoryName);
			
			if (IsStringSet(fileName) && (IsStringSet(localSubDirName))) {

				if (   ( ( !IsStringSet(ifJREVersion) ) && (!IsStringSet(ifNotJREVersion)) )
					|| (( IsStringSet(ifJREVersion) ) && (currentJREVersion.equalsIgnoreCase(ifJREVersion)))
					|| (( IsStringSet(ifNotJREVersion) ) && (!currentJREVersion.equalsIgnoreCase(ifNotJREVersion)))) {
					
					boolean bCheckFileChanged = fileDef.GetParameter(X_ATTR_CheckFileChanged, false);
					boolean bUnzipAfterDownload = fileDef.GetParameter(X_ATTR_UnzipAfterDownload, false);
					boolean bDeleteAfterUnzip = fileDef.GetParameter(X_ATTR_DeleteAfterUnzip, false);
					boolean bUseFileNameAsFolderName = fileDef.GetParameter(X_ATTR_UseFileNameAsFolderName, false);
					
					String currentDirPath = new String("");
					if (localSubDirName.equals(X_ATTR_LocalSubDir_This)) {
						currentDirPath = RootDir.GetDirPath();						
					}
					else  {
						Path parentDir = Paths.get("..");
						currentDirPath = parentDir.toString();
					}
					long fileSize = 0;
					if (curSubDir == null) {
						curSubDir = DIRCMDS.GetDirIfExists(currentDirPath, MC);
					}
					boolean allFilesSet = (    (fileName.equals(X_ATTR_Name_AllServerFiles_Deprecated_Variable)) 
							                 || (fileName.equals(X_ATTR_Name_AllServerFiles_Constant)));
					if (      (IsStringSet(localSubDirName))
							&&(IsStringSet(mbVirtualDirectoryName))) {
						if (allFilesSet) {
							ProcessFile_DownloadAllServerFiles(dsClient, fileDef, mbVirtualDirectoryName, ftpProp, curSubDir, err);
						}
						else {
							ProcessFile_DownloadFileIfChanged(dsClient, fileName, mbVirtualDirectoryName, ftpProp, curSubDir, err);
						}
					}
					else {
						if (bCheckFileChanged) {
							// Get the local size of the file
							fileSize = (curSubDir.GetFileSize(fileName) == -1 ? 0 : curSubDir.GetFileSize(fileName));
						}

						String filePathName = fileName;
						
						// Prefix the MB dir to the file name
						if (IsStringSet(mbVirtualDirectoryName)) {
							filePathName = mbVirtualDirectoryName + "/" + fileName;
						}
						MC.Trace(fName + " bCheckFileChanged: " + bCheckFileChanged + " bUnzipAfterDownload:" + bUnzipAfterDownload + " bDeleteAfterUnzip:" + bDeleteAfterUnzip + " bUseFileNameAsFolderName:" + bUseFileNameAsFolderName);
						MC.Trace(fName + " Current directory: " + curSubDir.GetDirPath());
						MC.Trace(fName + " filePathName is: " + filePathName);
						if (FTPClient != null) {						
							boolean success = DownLoadFile(filePathName, fileSize, curSubDir, bUnzipAfterDownload, bUseFileNameAsFolderName, bDeleteAfterUnzip);
							if (success) {
								MC.Trace(fName + " ifNotJREVersion: + currentJREVersion:" + currentJREVersion);
								if (IsStringSet(ifNotJREVersion) && ((!IsStringSet(currentJREVersion)) || (!currentJREVersion.equalsIgnoreCase(ifNotJREVersion)))) {
									UpdateCurrentJavaVersion(ifNotJREVersion);
								}
							}
						}
						else {
							err.AddItem(fName + " There is no current FTP connection to process the download request for file:" + fileName);
						}
					}
				} // End of if updating this file
				else {
					MC.Info(fName + " IFJREVersion:" + ifJREVersion + " IFNotJREVersion:" + ifNotJREVersion  +
						" Current JRE:" + currentJREVersion + " Therefore file " + fileName + " will not be updated.");
				}
			} // End of if both file name and local sub dir are set
			else  {
				err.AddItem(fName + " Both File name ( " + fileName + " and local dir ( " + localSubDirName + " must be set\n");
			}	
		}
		
		private void ProcessFile_DownloadAllServerFiles (DSCLIENT dsClient, XMLPROPERTY fileDef, String mbVirtualDirectoryName, XMLPROPERTY ftpProc, DIRCMDSII subDir, STRINGCOLLECTION err)
		{
			final String fName = "FTPUpdateProcessor.ProcessFile_DowloadAllServerFiles";

			// If a local file name is specified, we are unable to process this
			// command since it is ambiguous.
			String localFilename = fileDef.GetParameter(X_ATTR_LocalName, null);
			BASUTIL.Assert( (localFilename == null),
				"May not specify local filename ( " + localFilename + " ) when set to download all server files");

			// Indicate all files should be downloaded from server
			String listingFilter = fileDef.GetParameter(X_ATTR_ListFilter, "*.*");


			String ifJREVersion = fileDef.GetParameter(X_ATTR_IfJREVersion, null);
			String ifNotJREVersion = fileDef.GetParameter(X_ATTR_IfNotJREVersion, null);
			String currentJREVersion = GetCurrentJavaVersion(RootDir);

			/*
			 * Check IfJREVersion and IfNotJREVersion:
			 * if both values are blank all files are processed, else they may be skipped
			 */
			if (   ( ( !IsStringSet(ifJREVersion) ) && (!IsStringSet(ifNotJREVersion)) )
				|| (( IsStringSet(ifJREVersion) ) && (currentJREVersion.equalsIgnoreCase(ifJREVersion)))
				|| (( IsStringSet(ifNotJREVersion) ) && (!currentJREVersion.equalsIgnoreCase(ifNotJREVersion)))) {
					boolean encrypt = fileDef.GetParameter(X_ATTR_Encrypt, false);
					String filesToDownLoad = dsClient.GetListOfFilesToDownload(mbVirtualDirectoryName, listingFilter, subDir);
					FileList fileList = new FileList(filesToDownLoad, MC);
					fileList.GetDataString();
					MC.Trace(fName + " fileList:\n" + fileList);
					FileList.DirInfo[] dirInfo = fileList.GetDirs();
					for (int i=0;i<dirInfo.length;i++) {
						FileList.DirInfo info = dirInfo[i];
						MC.Trace(fName + " dir name[" + i + "]:" + info.DirName);
						FileList.FileInfo[] files = info.Files;
						for (int f=0;f<(files.length);f++) {
							String fileName = files[f].FileName;
							long fileSize  = files[f].FileSize;
							MC.Trace(fName + "   fileName[" + f + "]:" + fileName + " fileSize:" +  fileSize);
							String filePathName = mbVirtualDirectoryName + "/" + fileName;
							if (!DownLoadFile(filePathName, fileSize, subDir, false, false, false)) {
								err.AddItem(fName + " Unable to download file: " + filePathName);
							}
						}
					}
				} // End of if not skipping file
				else {
					MC.Info(fName + " IFJREVersion = " + ifJREVersion +
						", IFNotJREVersion = " + ifNotJREVersion + ", Current JRE = " + currentJREVersion +
						" : Therefore the file will not be updated.");
				}		
		}
		

		
		
		private void ProcessFile_DownloadFileIfChanged (DSCLIENT dsClient, String fileName, String mbVirtualDirectoryName, XMLPROPERTY ftpProc, DIRCMDSII subDir, STRINGCOLLECTION err)
		{
			final String fName = "FTPUpdateProcessor.ProcessFile_DownloadFileIfChanged";
			
			String listingFilter = fileName;
			String filesToDownLoad = dsClient.GetListOfFilesToDownload(mbVirtualDirectoryName, listingFilter, subDir);
			FileList fileList = new FileList(filesToDownLoad, MC);
			FileList.DirInfo[] dirInfo = fileList.GetDirs();
			for (int i=0;i<dirInfo.length;i++) {
				FileList.DirInfo info = dirInfo[i];
				MC.Trace(fName + " dir name[" + i + "]:" + info.DirName);
				FileList.FileInfo[] files = info.Files;
				for (int f=0;f<(files.length);f++) {
					long fileSize  = files[f].FileSize;
					MC.Trace(fName + "   fileName[" + f + "]:" + fileName + " fileSize:" +  fileSize);
					String filePathName = mbVirtualDirectoryName + "/" + fileName;
					if (!DownLoadFile(filePathName, fileSize, subDir, false, false, false)) {
						err.AddItem(fName + " Unable to download file: " + filePathName);
					}
				}
			}
		}
		

		/**
		 * Processes an FTP element: connects to the FTP host and downloads the files it lists.
		 */
		public boolean ProcessFTP()
		{
			final String fName = "FTPUpdateProcessor.ProcessFTP";

			MC.Trace(fName + ": " + XMLTOOLS.ShowTree(FTPProp));

			boolean ftpProcessed = false;
			STRINGCOLLECTION err = new STRINGCOLLECTION (MC);
			String currentJavaVersion = GetCurrentJavaVersion(RootDir);
			
			//
			// Create the DSCLIENT object and set the listener
			//
			DSCLIENT dsClient = new DSCLIENT (MBClient, Priority, MC);
			dsClient.SetDownloadLoopDelayMS (GetBlockDelayMS());
			dsClient.SetMaxBlockSize (GetBlockSize());
			dsClient.SetStatusListener (StatInfo);

			
			FTPClient = new FTPClient();
			String knownHostFile = FTPProp.GetParameter(X_ATTR_KnownHostFile, null);
			String hostCredentialsFilename = FTPProp.GetParameter(X_ATTR_HostCredentialsFile, null);
			String mbVirtualDirectoryName = FTPProp.GetParameter(X_ATTR_MBDir, null);
			String localSubDirName = FTPProp.GetParameter(X_ATTR_LocalSubDir, null);
			
			// Resolve the host files against the root dir
			String knownHostFilePath = knownHostFile;
			String hostCredentialsFilePath = hostCredentialsFilename;
			if (RootDir != null) {
				String dirPath = RootDir.GetDirPath();
				if (!dirPath.endsWith(File.separator)) {
					dirPath += File.separator;
				}
				knownHostFilePath = dirPath + knownHostFile;
				hostCredentialsFilePath = dirPath + hostCredentialsFilename;
			}
			String hostName = FTPProp.GetParameter(X_ATTR_HostName, null);
			int hostPort = Integer.parseInt(FTPProp.GetParameter(X_ATTR_HostPort, "0"));
			
			MC.Trace("FTP Known Host File: " + knownHostFile);
			MC.Trace("FTP Host Credential File: " + hostCredentialsFilename);
			MC.Trace("FTP Host: " + hostName);
			MC.Trace("FTP Port: " + hostPort);
			FTPClient.setHostFilename(knownHostFilePath);
			FTPClient.setHostCredentialsFilename(hostCredentialsFilePath);
			FTPClient.setHostname(hostName);
			
			FTPClient.setPort(hostPort);
			try {
				MC.Trace(fName + " Loading host credentials.");
				FTPClient.loadHostCredentials();
				MC.Trace(fName + " Host credentials have been loaded.");
				MC.Trace(fName + " Now attempting to connect to FTP server.");
				FTPClient.connect(true);
				MC.Trace(fName + " Connection to FTP server is succesful.");
			    
				if ((!IsStringSet(localSubDirName)) || (!IsStringSet(mbVirtualDirectoryName))) {
					for (Enumeration files = FTPProp.GetSubElements(X_File); (files.hasMoreElements());) {
						XMLPROPERTY file = (XMLPROPERTY) files.nextElement();
						ProcessFile (file, err, currentJavaVersion);
					}
				}
				else {
					DIRCMDSII curSubDir;
					if (localSubDirName.equals(X_ATTR_LocalSubDir_This)) {
						curSubDir = RootDir;
					} else {
						curSubDir = RootDir.GetSubDir (localSubDirName);
					}
					if (curSubDir != null) {
						if (StatInfo != null)
							StatInfo.SetCurDIRCMDS(curSubDir);
						//
						// Process individual files for the directory
						//
						for (Enumeration files = FTPProp.GetSubElements(X_File); (files.hasMoreElements());) {
							XMLPROPERTY file = (XMLPROPERTY) files.nextElement();
							ProcessFile (file, err, currentJavaVersion, dsClient, mbVirtualDirectoryName, FTPProp, curSubDir);
						}
					}
				}
				
			}
			catch (Exception e) {
				e.printStackTrace();
				MC.Trace(fName + " Error in MBUpdateManager:FTPUpdateProcessor.ProcessFTP(), message is: " + e.getMessage());
				err.AddItem(fName + " Error in MBUpdateManager:FTPUpdateProcessor.ProcessFTP(), message is: " + e.getMessage());
			}
			finally {
				try {
					FTPClient.closeConnection();
					MC.Trace(fName + " Connection to FTP server is closed.");
				}
				catch (Exception e) {
					MC.Trace(fName + " Error closing FTP connection: " + e.getMessage());
				}
			}

			if ((err.GetSize() > 0)) {
				XMLPROPERTY histDir = new XMLPROPERTY (FTPProp);
				if (AllErrors.length() > 0) {
					AllErrors.append ('\n');
				}

				AllErrors.append (err);
				String errMsg = err.GetListing("\n", false);
				histDir.SetPropertyValue ("Errors", errMsg);
				Trace (fName + " Error: " + errMsg);
				
				synchronized (HistoryEntry) {
					HistoryEntry.AddSubElement (histDir);
				}
				ftpProcessed = true;
			}

			//
			// Update the overall flag indicating whether the XML file is updated or not
			//
			XMLUpdated |= ftpProcessed;

			return ftpProcessed;
		}

	
		public void SetFTPProperty(XMLPROPERTY ftpProp) {
			FTPProp = ftpProp;
		}
		
		public void SetHistoryEntry(XMLPROPERTY historyEntry) {
			HistoryEntry = historyEntry;
		}
		public void SetRootDir(DIRCMDSII rootDir) {
			RootDir = rootDir;
		}
		public void  SetXMLUpdated(boolean xmlUpdated) {
			XMLUpdated = xmlUpdated;
		}
		public void UpdateCurrentJavaVersion(String currentVersion) {
			final String fName = "FTPUpdateProcessor.UpdateCurrentJavaVersion";
				
			RootDir.WriteFile("currentJavaVersion.txt", currentVersion, fName);

		}
	}
	private class FTPDownloadThread implements THREADI {
		private FTPUpdateProcessor ftpProcessor;
		
		public FTPDownloadThread(FTPUpdateProcessor ftpProcessor) {
			this.ftpProcessor = ftpProcessor;
		}
		
		@Override
		public void RunInThread(int function, Object data)   {

			MC.Trace("Running the FTP updates in a thread.");
			ftpProcessor.ProcessFTP();
			MC.Trace("Done calling ProcessFTP()");

		}		
	}
}
