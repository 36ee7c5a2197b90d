package com.garvilia.mbridge.client;

import com.garvilia.ctcbridge.MBCLIENT;
import com.garvilia.mbridge.DSCLIENT;
import com.garvilia.mbridge.DSINFO;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.DATE;
import com.garvilia.util.DIRCMDSII;
import com.garvilia.util.LOGOBJ;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.PARAMACCESS;
import com.garvilia.util.STRINGCOLLECTION;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.THREADSYNC;
import com.garvilia.xml.XMLBLDR;
import com.garvilia.xml.XMLELEMENT;
import com.garvilia.xml.XMLPROPERTY;
import com.garvilia.xml.XMLTOOLS;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Manager that encapsulates the update process by reading XML from a config file that describes the updates to 
 * download from the mbridge server.  The XML structure is as follows:
 * 
 * <br><br>
 * 
 * <pre>
 * &lt;MBUpdates RequiredDirectoryUpdatesForStartup="ID1,ID2"&gt;
 * 
 * 	&lt;History&gt;
 * 		[... zero or more &lt;Entry&gt; elements stored here. ...]
 * 	&lt;/History&gt;
 * 
 * 	&lt;Directory ID="ID1" MBDir="/updates/common" LocalSubDir="."&gt;
 * 		&lt;File Name="version.txt"/&gt;
 * 		&lt;File Name="version.txt.sig"/&gt;
 * 	&lt;/Directory&gt;
 * 
 * 	&lt;Directory MBDir="/updates/os/win32" LocalSubDir="win32"&gt;
 * 		&lt;File Name="ALL_SERVER_FILES"/&gt;
 * 	&lt;/Directory&gt;
 *  
 * 	&lt;Directory ID="ID2" MBDir="/updates/products/main" LocalSubDir="." &gt;
 * 		&lt;File Name="ALL_SERVER_FILES"/&gt;
 * 	&lt;/Directory&gt;
 * 
 * &lt;/MBUpdates&gt;
 * </pre>
 *
 * <br><br>
 *
 * History is written to the XML file so that the update process can keep track of the updates that have been performed.
 * When {@code TrackHistory} is true (the default), each run that produced status or errors adds an {@code &lt;Entry&gt;}
 * (with {@code Date} and {@code Time} attributes) under {@code &lt;History&gt;}.  The entry holds a copy of each
 * affected {@code &lt;Directory&gt;} element with {@code &lt;Status&gt;} and/or {@code &lt;Errors&gt;} values.
 * 
 * <br><br>
 * 
 * The name of the configuration file is read from system parameter "{@code MBUpdatesFile}" (constant 
 * {@link #INI_FILE_LISTING INI_FILE_LISTING}).  Each {@code &lt;Directory&gt;} element specifies the path
 * (i.e. {@code MBDir}) on the mbridge server to download files from and the location to download them to (i.e. 
 * {@code LocalSubDir}) on the local machine.  
 *
 * <br><br>
 *
 * Optional IDs may be attached to directory updates.  The IDs can then be referenced 
 * (see {@link #WaitForUpdatesToComplete(String) WaitForUpdatesToComplete} in this class) so the calling application may wait for 
 * updates to complete before continuing execution.  The root-level {@code RequiredDirectoryUpdatesForStartup} attribute
 * can be specified with a comma-delimited list of directory IDs that 
 * {@link #WaitForAllRequiredUpdatesToComplete() WaitForAllRequiredUpdatesToComplete} will wait for.
 * 
 * <br><br>
 *
 * A {@code &lt;File&gt;} element with a regular name downloads that single file only if it has changed on the server.
 * A name of {@code ALL_SERVER_FILES} (or the deprecated {@code ${AllServerFiles}}) downloads all files of the
 * directory that match the optional {@code ListFilter}.
 */

public class MBUpdateManager extends LOGOBJ
{
	/**
	 * Constant specifying the default name of the file used to provide update information.  This file
	 * will be read during "Update Required Files" logic and used to load specific details about which 
	 * files should be updated.
	 */
	public static final String FILE_DEFAULT_UPDATE_LISTING = "defupdatelist.xml";
	
	/**
	 * Constant specifying the parameter used to read the name of the file that defines the
	 * update information to use.  Default value is available as 
	 * {@link #FILE_DEFAULT_UPDATE_LISTING FILE_DEFAULT_UPDATE_LISTING}.
	 */
	public static final String INI_FILE_LISTING = "MBUpdatesFile";
	
	/**
	 * Constant that prefixes required file update trigger keys.
	 */
	private static final String KeyPrefix_FileWaitTrigger = "File:";
	
	/**
	 * XML element tag for the root configuration data.
	 */
	private static final String X_MBUpdates = "MBUpdates";
	
	private static final String X_ATTR_RequiredUpdates = "RequiredDirectoryUpdatesForStartup";
	
	/**
	 * Root-level {@code TrackHistory} attribute.
	 */
	private static final String X_ATTR_TrackHistory = "TrackHistory";
	
	/**
	 * XML element tag for the directory information.  Controls how files should be downloaded; i.e. where they
	 * should be saved and what files should be downloaded.
	 */
	private static final String X_Directory = "Directory";

	/**
	 * Attribute of the {@code &lt;Directory&gt;} XML tag that identifies an optional directory ID that can be 
	 * used to wait on a directory's update.  Used by
	 * {@link com.garvilia.mbridge.client.MBUpdateManager#WaitForUpdatesToComplete WaitForUpdatesToComplete}.
	 */
	private static final String X_ATTR_ID = "ID";
	
	/**
	 * Attribute of the {@code &lt;Directory&gt;} XML tag that identifies the virtual directory name on the
	 * mbridge server. 
	 */
	private static final String X_ATTR_MBDir = "MBDir";
	
	/**
	 * Attribute of the {@code &lt;Directory&gt;} XML tag that identifies the local sub-directory where files 
	 * should be saved.  This is the sub-directory <b>relative</b> to the root directory.  To use the root
	 * directory itself, set this value to <b>.</b>
	 */
	private static final String X_ATTR_LocalSubDir = "LocalSubDir";
	
	/**
	 * Value to use for {@code &lt;Directory&gt;} {@link #X_ATTR_LocalSubDir LocalSubDir} to indicate
	 * the root directory itself.
	 */
	private static final String X_ATTR_LocalSubDir_This = ".";
	
	/**
	 * XML element tag for a single file.  Used under a {@code &lt;Directory&gt;} element to update an individual 
	 * file under a directory mapping on the mbridge server.
	 */
	private static final String X_File = "File";
	
	/**
	 * Attribute of the {@code &lt;File&gt;} XML tag (child of {@code &lt;Directory&gt;}) that identifies the 
	 * mbridge file to update.  May be set to {@code ALL_SERVER_FILES} (or the deprecated {@code ${AllServerFiles}})
	 * to download all files of the directory.
	 */
	private static final String X_ATTR_Name = "Name";
	
	/**
	 * Attribute of the {@code &lt;File&gt;} XML element that instructs whether the update mechanism should reload
	 * its XML file and restart updates when the file was downloaded.
	 */
	private static final String X_ATTR_RequireReloadOnUpdate = "RequireReloadOnUpdate";
	
	/**
	 * Name of the deprecated variable used to download all server files.
	 */
	private static final String X_ATTR_Name_AllServerFiles_Name = "AllServerFiles";
	
	/**
	 * Deprecated use of the 'Name' attribute as a variable {@code ${AllServerFiles}};
	 * {@link #X_ATTR_Name_AllServerFiles_Constant} is preferred.
	 */
	private static final String X_ATTR_Name_AllServerFiles_Deprecated_Variable = "${" + X_ATTR_Name_AllServerFiles_Name + "}";
			
	/**
	 * Special value of the {@code Name} attribute used to update all files for a given directory.
	 */
	private static final String X_ATTR_Name_AllServerFiles_Constant = "ALL_SERVER_FILES";
			
	/**
	 * {@code &lt;File&gt;} element attribute used to set the wildcard filter when downloading all
	 * files from a given directory.  If not specified, the default is {@code *.*}.
	 */
	private static final String X_ATTR_ListFilter = "ListFilter";
	
	/**
	 * {@code &lt;File&gt;} element attribute that allows the caller to specify the local file name (upon download).
	 * If this value is not set, the remote filename (as specified by {@link #X_ATTR_Name X_ATTR_Name}) will be used.
	 */
	private static final String X_ATTR_LocalName = "LocalName";
	
	/**
	 * {@code &lt;File&gt;} element attribute that specifies whether the file should be downloaded encrypted.
	 */
	private static final String X_ATTR_Encrypt = "Encrypt";
	
	/**
	 *   &lt;File&gt; element attribute that specifies that the listing XML file will not be 
	 *   re-written with history information when this file was downloaded.
	 */
	private static final String X_ATTR_DontRewriteUpdateFile = "DontRewriteUpdateFile";
	
	
	
	/**
	 * Attribute name for downloading in the background.
	 */
	private static final String X_ATTR_DownloadInBackground = "DownloadInBackground";
	
	/**
	 * Attribute name for the delay (ms) between background loop iterations.
	 */
	private static final String X_ATTR_BackgroundLoopDelay = "BackgroundLoopDelay";
	
	/**
	 * Attribute name for the initial delay (ms) before background downloads begin.
	 */
	private static final String X_ATTR_BackgroundInitalDelay = "BackgroundInitialDelay";
		
	
	
	
	
	/**
	 *   {@code &lt;File&gt;} attribute; the default is {@code false}, which allows updates to create <u>new</u> 
	 *   files if they don't exist locally.   Specifying {@code true} will cause the corresponding file to be
	 *   updated <u>only if the local file exists</u>.
	 */
	private static final String X_ATTR_UpdateExistingFilesOnly = "UpdateExistingFilesOnly";
	
	
	
	/**
	 *   {@code &lt;File&gt;} attribute; the default is {@code false}, which reports an error if the file does not
	 *   exist on the server.   Specifying {@code true} suppresses that error.
	 */
	private static final String X_ATTR_DontErrorIfFileMissing = "DontErrorIfFileMissing";
	
	
	
	/**
	 * &lt;MBUpdates&gt; XML child-tag that contains history information about updates.
	 */
	private static final String X_History = "History"; 
	
	/**
	 * &lt;History&gt; XML child-tag that identifies an individual history entry.
	 */
	private static final String X_Entry = "Entry";
	
	/**
	 * &lt;Entry&gt; XML attribute that identifies the date of the update.
	 */
	private static final String X_ATTR_Date = "Date";
	
	/**
	 * &lt;Entry&gt; XML attribute that identifies the time of the update.
	 */
	private static final String X_ATTR_Time = "Time";
	
	
	
	/**
	 * Node to define our mandatory install conditions / pre-req
	 */
	private static final String X_ConditionsForUpdate = "ConditionsForUpdate";
	
	/**
	 * Node to define our mandatory min JVM version
	 */
	private static final String X_MinJVM = "MinJVM";
	
	/**
	 * Node to define our delayed install date condition
	 */
	private static final String X_DelayInstallUntil = "DelayInstallUntil";
		
	/**
	 * {@link com.garvilia.ctcbridge.MBCLIENT MBCLIENT} API used to communicate with the mbridge server
	 * and download requested files.
	 */
	private MBCLIENT MBClient;
	
	
	/**
	 * Block size requested to update file.
	 */
	private int BlockSize;
		
	/**
	 * Delay requested between download requests.
	 */
	private int BlockDelay = 0;
	
	
	
	/**
	 * Download Priority to use in requests to DSCLIENT.  See DSCLIENT for Priority Constants.
	 */
	private int Priority = 5;
	
	
	/**
	 * Buffer used to store all errors that have occurred during the update cycle.
	 */
	private StringBuffer AllErrors;
	
	
	/**
	 * A Map (String --&gt; THREADSYNC) that provides a way to initialize and trigger a callback
	 * for individual trigger IDs.  Corresponds to IDs specified by individual &lt;Directory&gt;
	 * elements and to required files.
	 */
	private Map WaitingForCallbackMap = null;
	
	
	/**
	 * Lock to handle synchronization surrounding the callback trigger mechanism.
	 */
	private Object WaitForCallbackLock = new Object();
	
	
	/**
	 * List of directories that MUST be updated before continuing application startup.
	 */
	private STRINGCOLLECTION SpecifiedRequiredUpdates;
	
	
	
	/**
	 * Collection of all individual files that are marked as {@code RequireReloadOnUpdate} or {@code DontRewriteUpdateFile}.
	 */
	private STRINGCOLLECTION IndividualRequiredFiles;
	
	
	/**
	 * Track number of updates (i.e. reloads) to avoid infinite loops. 
	 */
	private int UpdateCount = 0;
	
	
	
	/**
	 * FLAG used to indicate that a downloaded file requires us to restart the download process.
	 * When this flag is set, we halt downloads and restart them.
	 */
	private boolean RequireReloadOnUpdate = false;
	
	
	
	/**
	 * Stores the key associated with the trigger file (i.e. a required file that, if updated, will force a reread of 
	 * the XML and a re-run of the updates).
	 */
	private String TriggerFileKeyOnReload = null;
	
	
	/**
	 * Object used to wait for the initialization of all wait triggers.
	 */
	private THREADSYNC StartupTriggerForWaitForAllRequiredUpdates = new THREADSYNC();
	
	
	
	private boolean DontRewriteUpdateFile = false;
	
	
	
	private Collection<DIRCMDSII> processedDirectories;
	
	
	/**
	 * Default constructor.
	 * @param mbClient Mbridge client API to communicate with the MB Servers.
	 * @param mc Message context to pass to super.
	 */
	public MBUpdateManager(MBCLIENT mbClient, MCTRACE mc)
	{
		super(mc);
		MBClient = mbClient;
		AllErrors = new StringBuffer();
		IndividualRequiredFiles = new STRINGCOLLECTION(true, MC);
		SpecifiedRequiredUpdates = new STRINGCOLLECTION(true, MC);
		processedDirectories = new ArrayList<DIRCMDSII>();
		InitLogger();
	}
	
	
	/**
	 * Like UpdateRequiredFiles below, but only check conditions and return.
	 * @param rootDir Directory access to all files we will download.
	 * @param definitionFileDir Directory access to the file that defines all mbridge directories to be updated and client
	 * 	directories where those downloaded files should be stored.
	 * @param updateFileName Name of the file that defines all of the file/directory info used to perform updates.
	 * @param appData The caller's application data to use as a data source for variable substitution in XML when applicable.
	 * 	This may be null and no data source used.
	 */
	public boolean AreConditionsMet(DIRCMDSII rootDir, DIRCMDSII definitionFileDir, String updateFileName, PARAMACCESS appData,
			StringBuffer userUnMet, StringBuffer nonUserUnMet)
	{
		boolean ret = false;  // an unreadable definition file counts as not met
		UpdateProcessor proc = CreateUpdateProcessor(rootDir, definitionFileDir, updateFileName, appData, null);
		if (proc == null)
		{
			TraceError("MBUpdateManager: Unable to Create Update Processor.");
		}
		else
		{
			ret = proc.CheckIfConditionsMet(userUnMet, nonUserUnMet);
		}
		return ret;
	}
	
	
	/**
	 * Clears the buffer that stores information about all the errors that
	 * occurred during the update process (since the last call).
	 */
	public void ClearErrorMessages()
	{
		AllErrors.setLength(0);
	}
	
	
	private XMLPROPERTY CreateHistoryEntry(XMLPROPERTY mainXML)
	{
		XMLPROPERTY entry = new XMLPROPERTY(X_Entry, MC);
		String date = BASUTIL.DisplayTime(65).trim();
		String time = BASUTIL.DisplayTime(14);
		entry.SetAttrStr(X_ATTR_Date, date);
		entry.SetAttrStr(X_ATTR_Time, time);
		return entry;
	}
	
	
	private UpdateProcessor CreateUpdateProcessor(DIRCMDSII rootDir, DIRCMDSII definitionFileDir, String filename, PARAMACCESS appData, DefaultDSCLIENTSTATUSHandler statListener)
	{
		AssertReq(rootDir, "rootDir");
		String fName = "CreateUpdateProcessor";
		DebugCall(fName);
		UpdateProcessor proc = null;
		
		// Read definition file xml
		XMLPROPERTY xml = ReadUpdateDefinitionFile(definitionFileDir, filename, appData);
		if (xml != null)
		{
			proc = new UpdateProcessor(filename, xml, rootDir, statListener);
		}
		else
		{
			TraceError(fName + ": Cannot create update processor because XML was null");
		}
		return proc;
	}
	
	
	private Object[] DownloadFileIfChanged(DSCLIENT dsClient, String serverFilename, XMLPROPERTY fileDefinition, String mbVirtualDirectoryName, DIRCMDSII subDir, STRINGCOLLECTION status, STRINGCOLLECTION err)
	{
		String fName = "DownloadFileIfChanged";
		if (IsDebugging())
		{
			DebugCall(fName + ": Server filename ( " + serverFilename + " )");
		}
		boolean success = false;
		boolean fileDownloadedOK = false;
		boolean updateExistingFilesOnly = fileDefinition.GetParameter(X_ATTR_UpdateExistingFilesOnly, false);
		boolean doUpdate = true;
		
		
		boolean dontErrorIfFileMissing = fileDefinition.GetParameter(X_ATTR_DontErrorIfFileMissing, false);
		MC.Trace("dontErrorIfFileMissing" + dontErrorIfFileMissing);
		
		
		String localFilename = fileDefinition.GetParameter(X_ATTR_LocalName, null);
		localFilename = (STRUTIL.IsStringSet(localFilename) ? localFilename : serverFilename);
		
		if (updateExistingFilesOnly)
		{
			doUpdate = subDir.FileExists(localFilename, "Update Existing File Only Check");
			if (IsDebugging())
			{
				DebugTrace("Checked for existing file.  Exists? (" + doUpdate + ")");
				if (doUpdate)
				{
					status.AddItem("Local file exists.  Will check: " + localFilename);
				}
			}
		}
		
		
		
		int downloadResultCode;
		if (doUpdate)
		{
			String errStr = null;
			boolean encrypt = fileDefinition.GetParameter(X_ATTR_Encrypt, false);
			downloadResultCode = dsClient.DownloadFileIfChanged(mbVirtualDirectoryName, serverFilename, localFilename, subDir, encrypt);
			switch (downloadResultCode)
			{
				case 2:         // Download OK
				{
					DebugTrace("Download Status 'OK'");
					success = fileDownloadedOK = true;
					break;
				}
				case 1:    // File considered up-to-date and was NOT downloaded
				{
					DebugTrace("No change in file: " + "( " + serverFilename + " )");
					success = true;
					break;
				}
				case -2:    // File not found on server
				{
					if (!dontErrorIfFileMissing)
					{
						errStr = "File not found on server: " + serverFilename;
					}
					else
					{
						success = true;
					}
					break;
				}
				case -1:    // Could not write locally
				{
					errStr = "Unable to write file ( " + serverFilename + " ) to disk: " + subDir;
					break;
				}
				case -99:
				{
					errStr = "Unspecified error while downloading file ( " + serverFilename + " )";
					break;
				}
				default:
				{
					break;
				}
			}
			if (STRUTIL.IsStringSet(errStr))
			{
				TraceError(errStr);
				err.AddItem(errStr);
			}
			if (fileDownloadedOK)
			{
				status.AddItem("Updated file: " + serverFilename);
				boolean dontRewriteUpdtFile = fileDefinition.GetParameter(X_ATTR_DontRewriteUpdateFile, false);
				if (dontRewriteUpdtFile)
				{
					Trace("File ( " + serverFilename + " ) indicates that udpate file should not be re-written");
					DontRewriteUpdateFile = true;
				}
			}
		}
		else
		{
			downloadResultCode = 1;
			DebugTrace("Will not update file");
			success = true;
		}
		
		
		return new Object[] { new Boolean(success), new Boolean(fileDownloadedOK), new Integer(downloadResultCode) };
	}
	
	
	
	
	
	
	public int GetBlockDelayMS()
	{
		return BlockDelay;
	}
	
	
	
	public int GetBlockSize()
	{
		return BlockSize;
	}
	
	
	
	/**
	 * Retrieves all errors that occurred during the update process (since the last call).
	 * @return String of all errors that occurred.
	 */
	public String GetErrorMessages()
	{
		return AllErrors.toString();
	}
	
	
	
	/**
	 * Returns a list of ALL directories processed by this manager.  This
	 * value is maintained as a class-level field and is never cleared by this class.
	 * 
	 * @return A (mutable) collection of DIRCMDSII instances that represent each directory that 
	 * was populated during the updates.
	 */
	public Collection<DIRCMDSII> getProcessedDirectories()
	{
		return processedDirectories;
	}
	
	
	
	private THREADSYNC GetDirectoryUpdatedTrigger(String id)
	{
		THREADSYNC trigger;
		synchronized(WaitForCallbackLock)
		{
			trigger = (WaitingForCallbackMap != null ? (THREADSYNC)(WaitingForCallbackMap.get(id)) : null);
		}
		return trigger;
	}
	
	
	private void InitializeWaitTrigger(String id)
	{
		String fName = "InitializeWaitTrigger";
		if (WaitingForCallbackMap.containsKey(id))
		{
			DebugTrace(fName + ": The trigger for ID ( " + id + " ) was initialized previously.");
		}
		else
		{
			DebugTrace(fName + ": Initializing wait trigger for ID ( " + id + " )");
			WaitingForCallbackMap.put(id, new THREADSYNC());
		}
	}
	
	
	
	private void InitializeWaitTriggers(XMLELEMENT definition, XMLELEMENT[] directories)
	{
		String fName = "InitializeWaitTriggers";
		DebugCall(fName);
		synchronized(WaitForCallbackLock)
		{
			if (WaitingForCallbackMap == null)
			{
				WaitingForCallbackMap = new HashMap();
			}
			else
			{
				DebugTrace(fName + ": Trigger map was already initialized.  Will merge add any new IDs...");
			}
			
			SpecifiedRequiredUpdates.addAll(definition.GetAttrList(X_ATTR_RequiredUpdates));
				
			
			for (int i = 0; i < directories.length; i++)
			{
				XMLELEMENT directory = directories[i];
				String directoryID = directory.GetAttrStr(X_ATTR_ID);
				if (IsStringSet(directoryID))
				{
					InitializeWaitTrigger(directoryID);
				}
				
				// Look to see if any of the individual files will want us to reload.  We have to do this now to establish our run-the-loop-again trigger ID...
				InitializeWaitTriggersForRequiredFiles(directory, directory.GetSubElements(X_ATTR_RequireReloadOnUpdate, "true"));
				InitializeWaitTriggersForRequiredFiles(directory, directory.GetSubElements(X_ATTR_DontRewriteUpdateFile, "true"));
			}
			
			// After a reload, release the file that caused it so its waiters are not left blocked.
			if (TriggerFileKeyOnReload != null)
			{
				DebugTrace("Triggering waiting file after reload...");
				TriggerWaitingCallback(TriggerFileKeyOnReload);
				TriggerFileKeyOnReload = null;
			}
		}
		
		// Release anyone waiting for the trigger allocation to complete.
		TriggerStartupTrigger();
	}
	
	
	
	private void InitializeWaitTriggersForRequiredFiles(XMLELEMENT directory, Enumeration files)
	{
		String fName = "InitializeWaitTriggersForFiles";
		if (IsDebugging())
		{
			DebugCall(fName + ": " + directory);
		}
		
		while (files.hasMoreElements())
		{
			XMLELEMENT file = (XMLELEMENT)(files.nextElement());
			String name = file.GetAttrStr(X_ATTR_Name);
			if (IsStringSet(name))
			{
				String waitTriggerKey = KeyPrefix_FileWaitTrigger + name;
				IndividualRequiredFiles.AddItem(waitTriggerKey);
				InitializeWaitTrigger(waitTriggerKey);
			}
			else
			{
				Trace(fName + ": File did not define a name - cannot intialize a trigger:\n" + XMLTOOLS.ShowTree(file));
			}
		}
	}
	
	
	
	private XMLPROPERTY ReadUpdateDefinitionFile(DIRCMDSII definitionFileDir, String filename, PARAMACCESS appData)
	{
		AssertString(filename, "filename is required");
		String fName = "ReadUpdateDefinitionFile";
		
		String filepath = definitionFileDir.GetDirPath() + "/" + filename;
		if (IsDebugging())
		{
			DebugCall(fName + ": Definition: ( " + filepath + " )  App Data: " + 
					(appData != null ? "present" : "N/A"));
		}
		
		XMLPROPERTY definitionXML = null;

		
		String contents = definitionFileDir.ReadFile(filename, fName); 
	
		// Support app data substitution in the update XML
		if (appData != null)
		{
			if (IsDebugging())
			{
				DebugTrace(fName + ": using given app data to support variable substitution in XML...");
			}
			
			Map wrappedMap = STRUTIL.SubstituteVariableParameters_CreatePARAMACCESSGetWrapper(appData, MC);
			contents = STRUTIL.SubstituteVariableParameters(contents, wrappedMap, true, MC, null);
		}
		
		if (STRUTIL.IsStringSet(contents))
		{
			definitionXML = XMLBLDR.ParseProperty(contents, MC);
			if (definitionXML == null)
			{
				TraceError(fName + ": Unable to parse update file: ( " + filepath + " )\n" + contents);
			}
		}
		else
		{
			TraceError(fName + ": Update file not found: " + filepath);
		}
		
		return definitionXML;
	}
	
	
	public void SetBlockDelayMS(int blockDelay)
	{
		BlockDelay = blockDelay;
	}
	
	
	
	public void SetBlockSize(int blockSize)
	{
		BlockSize = blockSize;
	}
	
	
	
	public void SetMBClient(MBCLIENT mbClient)
	{
		MBClient = mbClient;
	}
	
	
	
	public void SetPriority(int priority)
	{
		Priority = priority;
	}
	
	

	private void TriggerAllTriggers()
	{
		TraceCall("TriggerAllTriggers");
		Collection allTriggers = WaitingForCallbackMap.values();
		Iterator iterator = allTriggers.iterator();
		while (iterator.hasNext())
		{
			THREADSYNC trigger = (THREADSYNC)(iterator.next());
			trigger.TriggerAll();
		}
	}
	

	
	private void TriggerStartupTrigger()
	{
		if (!StartupTriggerForWaitForAllRequiredUpdates.IsTriggered())
		{
			DebugTrace("Triggering startup trigger...");
			StartupTriggerForWaitForAllRequiredUpdates.TriggerAll();
		}
	}
	
	
	
	
	private void TriggerWaitingCallback(String id)
	{
		String fName = "TriggerWaitingCallback";
		if (IsDebugging())
		{
			DebugCall(fName + ": ( " + id + " )");
		}
		
		synchronized(WaitForCallbackLock)
		{
			THREADSYNC trigger = GetDirectoryUpdatedTrigger(id);
			if (trigger != null)
			{
				if (IsDebugging())
				{
					DebugTrace("Triggering for ID ( " + id + " )");
				}
				trigger.TriggerAll();
			}
			else
			{
				if (IsDebugging())
				{
					DebugTrace(fName + ": No trigger was initialized for id ( " + id + " )");
				}
			}
		}
	}
	
	
	
	private void UpdateCompleteForDirectory(XMLPROPERTY directory)
	{
		String fName = "UpdateCompleteForDirectory";
		String id = directory.GetAttrStr(X_ATTR_ID);
		
		if (IsDebugging())
		{
			DebugCall(fName + ": ID ( " + id + " )");
		}
		
		if (IsStringSet(id))
		{
			TriggerWaitingCallback(id);
		}
	}
	
	
	
	private void UpdateCompleteForSingleFile(XMLPROPERTY fileDef, boolean fileWasNewlyDownloaded, STRINGCOLLECTION status, STRINGCOLLECTION err)
	{
		String fName = "UpdateCompleteForSingleFile";
		
		String filename = fileDef.GetParameter(X_ATTR_Name, null);
		if (IsDebugging())
		{
			DebugCall(fName + ": ( " + filename + " ) - " + fileDef);
		}
		
		boolean requiresReloadOnUpdate = fileDef.GetAttrBool(X_ATTR_RequireReloadOnUpdate);
				
		// Unless disabled, a DontRewriteUpdateFile flag also marks this file as causing a reload if it is downloaded...
		if (!requiresReloadOnUpdate && MC.GetSys().GetParameter("MBUpdateManager_UseDontRewriteUpdateFileAsRequireReloadOnUpdate", true))
		{
			requiresReloadOnUpdate = fileDef.GetAttrBool(X_ATTR_DontRewriteUpdateFile, false);
		}
				
		if (requiresReloadOnUpdate)
		{
			String fileKey = KeyPrefix_FileWaitTrigger + filename;
			if (fileWasNewlyDownloaded)
			{
				Trace(fName + ": Downloaded an update to a file that requires us to restart the download process ( " + filename + " )...");
				RequireReloadOnUpdate = true;
				TriggerFileKeyOnReload = fileKey;
				status.AddItem("Download update to file ( " + filename + " ) that will trigger a rerun");
			}
			else
			{
				DebugTrace(fName + ": Triggering for required file that is up-to-date: ( " + filename + " )");
				TriggerWaitingCallback(fileKey);
			}
		}
	}
	
	
	
	/**
	 * Updates required files based on the update definition file whose name is read from system parameter
	 * {@code MBUpdatesFile} (default {@link #FILE_DEFAULT_UPDATE_LISTING}).  The XML file is parsed to provide a list of
	 * mbridge directories to be downloaded to designated local sub-directories.
	 *
	 * @param rootDir Directory access to all directories defined by the update xml document.
	 * @param definitionFileDir Access to the directory where the update definition file should be obtained.
	 * @param appData The caller's application data to use as a data source for variable substitution in XML when applicable.
	 * 	This may be null and no data source will be used.
	 */
	public void UpdateRequiredFiles(DIRCMDSII rootDir, DIRCMDSII definitionFileDir, PARAMACCESS appData)
	{
		String filename = MC.GetSys().GetParameter(MBUpdateManager.INI_FILE_LISTING,
				MBUpdateManager.FILE_DEFAULT_UPDATE_LISTING);
		UpdateRequiredFiles(rootDir, definitionFileDir, filename, appData, null);
	}
	
	
	
	
	/**
	 * Updates required files described by the given update definition file.  The XML file is parsed to provide a list of
	 * mbridge directories to be downloaded to designated local sub-directories.
	 * 
	 * @param rootDir Directory access to all files we will download.  
	 * @param definitionFileDir Access to the directory where the update definition file should be obtained.
	 * @param updateFileName Name of the file containing all of the updates.  Usually {@link #FILE_DEFAULT_UPDATE_LISTING} but may be 
	 * overridden at your discretion. 
	 * @param appData The caller's application data to use as a data source for variable substitution in XML when applicable.
	 * 	This may be null and no data source will be used.
	 * @param statListener Status receiver (callback) that will be informed of downloading progress WHILE IT OCCURS.  This parm MAY be null and, 
	 * 	thus, no status will be displayed.
	 * @return True IFF the update was considered a success (i.e. partial failures may cause a return of False).
	 */
	public boolean UpdateRequiredFiles(DIRCMDSII rootDir, DIRCMDSII definitionFileDir, String updateFileName, PARAMACCESS appData, DefaultDSCLIENTSTATUSHandler statListener)
	{
		AssertReq(MBClient, "MBClient");
		String fName = "UpdateRequiredFiles";
		DebugCall(fName);
		boolean success = false;
		
		UpdateProcessor proc = CreateUpdateProcessor(rootDir, definitionFileDir, 
				updateFileName, appData, statListener);
		if (proc != null)
		{
			success = proc.ProcessXML(definitionFileDir);
			if (RequireReloadOnUpdate)
			{
				if ((UpdateCount++) < 2)
				{
					RequireReloadOnUpdate = false;
					Trace("Rerunning updates due to flag '" + fName + "'...");
					success = UpdateRequiredFiles(rootDir, definitionFileDir, updateFileName, appData, statListener);
				}
				else
				{
					Trace(fName + ": Updates were requested to be rerun again, but we have reached our maximum number of download loops.");
					TriggerAllTriggers();
				}
			}
		}		
		else
		{
			TriggerStartupTrigger();   // In case there was a failure initializing directories.
		}
		
		return success;
	}
	
	

	
	public boolean WaitForAllRequiredUpdatesToComplete()
	{
		String fName = "WaitForAllRequiredUpdatesToComplete";
		TraceCall(fName);
		
		boolean completedOK = true;
		
		// First we wait for the startup trigger, so that the triggers we wait on below have been initialized.
		DebugTrace("Waiting for startup trigger...");
		StartupTriggerForWaitForAllRequiredUpdates.WaitForTrigger(60000L);   // Wait 1 minute
		
		// Make sure any download loops requiring reload have completed their updates before we wait for IDs
		DebugTrace("Waiting for any individual required files...");
		if (IndividualRequiredFiles.size() > 0)
		{
			if (IsDebugging())
			{
				DebugTrace("Waiting for file(s): ( " + IndividualRequiredFiles.GetCommaList() + " )");
			}
			Iterator iterator = IndividualRequiredFiles.iterator();
			while (iterator.hasNext())
			{
				String fileKey = (String)(iterator.next());
				if (IsDebugging())
				{
					DebugTrace(fName + ": Waiting for required file: ( " + fileKey + " )");
				}
				completedOK &= WaitForUpdatesToComplete(fileKey);
			}
		}
		else
		{
			DebugTrace("There were no individual required files specified");
		}
		
		
		DebugTrace("Waiting for any specified directories...");
		if (SpecifiedRequiredUpdates.size() > 0)
		{
			if (IsDebugging())
			{
				DebugTrace("Waiting for director(ies): ( " + SpecifiedRequiredUpdates.GetCommaList() + " )");
			}
			Iterator iterator = SpecifiedRequiredUpdates.iterator();
			while (completedOK && iterator.hasNext())
			{
				String requiredUpdate = (String)(iterator.next());
				completedOK &= WaitForUpdatesToComplete(requiredUpdate);
			}
		}
		else
		{
			DebugTrace("There were no required directory updates specified");
		}
		return completedOK;
	}
	
	

	public boolean WaitForUpdatesToComplete(String id)
	{
		String fName = "WaitForUpdatesToComplete";
		TraceCall(fName + ": ( " + id + " )");
		boolean completedOK = false;
		
		// Wait for the update run to initialize the triggers before looking one up.
		StartupTriggerForWaitForAllRequiredUpdates.WaitForTrigger(60000L);   // Wait 1 minute
		
		THREADSYNC trigger;
		synchronized(WaitForCallbackLock)
		{
			trigger = GetDirectoryUpdatedTrigger(id);
		}
		
		if (trigger != null)
		{
			completedOK = trigger.WaitForTrigger(60000L);
			if (completedOK)
			{
				if (IsDebugging())
				{
					DebugTrace(fName + ": Wait complete for directory ( " + id + " )");
				}
			}
			else
			{
				TraceError(fName + ": Timeout waiting for directory update to complete: ( " + id + " )");
			}
		}
		else
		{
			Trace(fName + ": No directory uses the ID ( " + id + " ) therefore we will not wait and " + 
					"will return immediately.  This feature is optional and not required of the update XML.");
			completedOK = true;
		}
		
		return completedOK;
	}
	
	
	
	
	
	
	
	/**
	 * Inner-class encapsulation of data used throughout an update cycle.  Provided only to shorthand the internal update process - mostly 
	 * to avoid passing things like the XML prop doc, RootDir, XML name, StatInfo, etc. to all methods in the cycle.  
	 * Threading is NOT considered in this class. 
	 */
	private class UpdateProcessor
	{
		private String PropertiesFilename;
		private XMLPROPERTY Definition;
		private DIRCMDSII RootDir;
		private DefaultDSCLIENTSTATUSHandler StatInfo;
		private boolean TrackHistory = false;
		private boolean XMLUpdated = false;
		private XMLPROPERTY HistoryEntry = null;
		
		/**
		 * @param statListener Status receiver (callback) that will be informed of downloading progress WHILE IT OCCURS.  This parm MAY be null and, 
		 * 	thus, no status will be displayed.
		 */
		private UpdateProcessor(String filename, XMLPROPERTY definition, DIRCMDSII rootDir, DefaultDSCLIENTSTATUSHandler statListener)
		{
			PropertiesFilename = filename;
			Definition = definition;
			RootDir = rootDir;
			StatInfo = statListener;
			TrackHistory = definition.GetParameter(X_ATTR_TrackHistory, true);
		}
		
		private boolean CheckIfConditionsMet(StringBuffer userUnMet, StringBuffer nonUserUnMet)
		{
			XMLPROPERTY conditions = Definition.GetProperty(X_ConditionsForUpdate);
			
			boolean ret = true;
			if (conditions != null)
			{
				Enumeration nodes = conditions.GetSubElements();
				while (nodes.hasMoreElements())
				{
					XMLPROPERTY node = (XMLPROPERTY) nodes.nextElement();
					if (node.GetLocalName().equals(X_MinJVM))
					{
						if (!CheckJVM(node, userUnMet))
						{
							ret = false;
						}
					}
					else if (node.GetLocalName().equals(X_DelayInstallUntil))
					{
						if (!CheckDate(node, nonUserUnMet))
						{
							ret = false;
						}
					}
					else
					{
						TraceError("UNKNOWN Condition to Install. " + node);
					}
				}
				return ret;
			}
			return ret;
		}
		
		
		
		/**
		 * true if we can install now.
		 */
		private boolean CheckDate(XMLPROPERTY node, StringBuffer nonUserUnMet)
		{
			DATE minDate = new DATE(node.GetText());
			DATE curDate = new DATE();
			boolean dateCk = minDate.After(curDate);
			if (dateCk)
			{
				String msg = "This update will not be installed until " + minDate + ".";
				Trace(msg);
				nonUserUnMet.append(msg);
				return false;
			}
			return true;
		}
		
		
		
		/**
		 * true if we can install now.
		 */
		private boolean CheckJVM(XMLPROPERTY node, StringBuffer userUnMet)
		{
			String minVer = node.GetText();
			String javaVer = BASUTIL.GetJavaVersion();
			int verCk = STRUTIL.CompareVersions(minVer, javaVer);
			if (verCk > 0)
			{
				String msg = "You need to install Java version " + minVer + " to use this update.";
				Trace(msg);
				userUnMet.append(msg);
				return false;
			}
			return true;
		}
		
		
		/**
		 * Processes a single directory entry.  Called from ProcessXML.
		 * @return true if no errors occurred for the directory.
		 */
		private boolean ProcessDirectory(DSCLIENT dsClient, XMLPROPERTY directory, XMLPROPERTY historyEntry)
		{
			if (IsDebugging())
			{
				DebugCall("ProcessDirectory: " + directory);
			}
			boolean xmlUpdated = false;   // OR'ed into XMLUpdated below
			
			String mbVirtualDirectoryName = directory.GetParameter(X_ATTR_MBDir, null);
			String localSubDirName = directory.GetParameter(X_ATTR_LocalSubDir, null);
			
			STRINGCOLLECTION err = new STRINGCOLLECTION(MC);
			STRINGCOLLECTION status = new STRINGCOLLECTION(MC);
			
			if (STRUTIL.IsStringSet(localSubDirName) && STRUTIL.IsStringSet(mbVirtualDirectoryName))
			{
				DIRCMDSII curSubDir;
				if (localSubDirName.equals(X_ATTR_LocalSubDir_This))
				{
					curSubDir = RootDir;
				}
				else
				{
					curSubDir = RootDir.GetSubDir(localSubDirName);
				}
				if (curSubDir != null)
				{
					if (StatInfo != null)
					{
						StatInfo.SetCurDIRCMDS(curSubDir);
					}
					
					Enumeration files = directory.GetSubElements(X_File);
					
					while(files.hasMoreElements() && !RequireReloadOnUpdate)
					{
						XMLPROPERTY file = (XMLPROPERTY)(files.nextElement());
						ProcessFile(dsClient, file, mbVirtualDirectoryName, directory, curSubDir, historyEntry, status, err);
					}
					
					// we will now populate our list
					processedDirectories.add(curSubDir);
				}
				else
				{
					err.AddItem("Could not get sub dir ( " + localSubDirName + " ) under root dir: ( " + RootDir.GetDirDescription() + " )");
				}
			}
			else
			{
				err.AddItem("Both MB dir ( " + mbVirtualDirectoryName + " ) and local dir ( " + localSubDirName + " ) must be set\n");
			}
			
			
			
			// Record status and errors in the history entry
			if ((err.GetSize() > 0) || (status.GetSize() > 0))
			{
				XMLPROPERTY histDir = new XMLPROPERTY(directory);
				if (status.GetSize() > 0)
				{
					histDir.SetPropertyValue("Status", status.GetListing("\n", false));
				}
				if (err.GetSize() > 0)
				{
					if (AllErrors.length() > 0)
					{
						AllErrors.append('\n');
					}
					AllErrors.append(err);
					String errMsg = err.GetListing("\n", false);
					histDir.SetPropertyValue("Errors", errMsg);
					Trace("ProcessDirectory Error: " + errMsg);
				}
				historyEntry.AddSubElement(histDir);
				xmlUpdated = true;
			}
			
			// also bubble up any new 'xml updated' flag
			XMLUpdated |= xmlUpdated;
			
			// Trigger (this may be called in a loop) to indicate completion, if necessary
			if (!RequireReloadOnUpdate)
			{
				UpdateCompleteForDirectory(directory);
			}
			return (err.GetSize() == 0);   // return true if we completed successfully...
		}
		
		
		
		private boolean ProcessDirectory(XMLPROPERTY directory, XMLPROPERTY historyEntry)
		{
			// Create a client configured with this manager's priority, block size and delay
			DSCLIENT dsClient = new DSCLIENT(MBClient, Priority, MC);
			
			dsClient.SetDownloadLoopDelayMS(GetBlockDelayMS());
			dsClient.SetMaxBlockSize(GetBlockSize());
			dsClient.SetStatusListener(StatInfo);
			return ProcessDirectory(dsClient, directory, historyEntry);
		}

		
		
		// Called for each file in a directory
		private void ProcessFile(DSCLIENT dsClient, XMLPROPERTY fileDef, String mbVirtualDirectoryName, XMLPROPERTY directory, DIRCMDSII subDir, XMLPROPERTY historyEntry, STRINGCOLLECTION status, STRINGCOLLECTION err)
		{
			String fName = "ProcessFile";	
			if (IsDebugging())
			{
				DebugCall(fName + ": " + XMLTOOLS.ShowTree(fileDef));
			}
			String filename = fileDef.GetParameter(X_ATTR_Name, null);
			if (STRUTIL.IsStringSet(filename))
			{
				if (filename.equals(X_ATTR_Name_AllServerFiles_Deprecated_Variable) || 
					filename.equals(X_ATTR_Name_AllServerFiles_Constant))
				{
					DebugTrace("Downloading all server files...");
					ProcessFile_DowloadAllServerFiles(dsClient, fileDef, mbVirtualDirectoryName, directory, subDir, historyEntry, status, err);
				}
				else
				{
					DebugTrace("Downloading single file...");
					Object[] results = DownloadFileIfChanged(dsClient, filename, fileDef, mbVirtualDirectoryName, subDir, status, err);
					boolean success_FileIsUpToDate = ((Boolean)(results[0])).booleanValue();
					boolean fileDownloaded = ((Boolean)(results[1])).booleanValue();
					if (success_FileIsUpToDate)
					{
						UpdateCompleteForSingleFile(fileDef, fileDownloaded, status, err);
					}
					else
					{
						err.AddItem("There was an error(s) dowloading file code (" + results[2] + ") : " + filename);
						String fileKey = KeyPrefix_FileWaitTrigger + filename;
						TriggerWaitingCallback(fileKey);   // Trigger callback to indicate that this required file will not be downloaded...
					}
				}
			}
			else
			{
				err.AddItem("Filename not set: " + fileDef);
			}
		}
		
		
		
		private void ProcessFile_DowloadAllServerFiles(DSCLIENT dsClient, XMLPROPERTY fileDef, String mbVirtualDirectoryName, XMLPROPERTY directory, DIRCMDSII subDir, XMLPROPERTY historyEntry, STRINGCOLLECTION status, STRINGCOLLECTION err)
		{
			// Downloading all server files
			String localFilename = fileDef.GetParameter(X_ATTR_LocalName, null);
			BASUTIL.Assert((localFilename == null), "May not specify local filename ( " + localFilename + " ) when set to download all server files");
			
			
			String listingFilter = fileDef.GetParameter(X_ATTR_ListFilter, "*.*");
			
			// Whole-directory download needs a non-immediate priority and server version 22007 or later
			if (Priority != 0 && MBClient.GetMBVersion() >= 22007)
			{
				boolean encrypt = fileDef.GetParameter(X_ATTR_Encrypt, false);
				dsClient.DownloadDirectory(mbVirtualDirectoryName, listingFilter, subDir);
			}
			else
			{
				DebugTrace("Downloading all files with 'Immediate' priority...");
				DSINFO[] files = dsClient.ListFiles(mbVirtualDirectoryName, listingFilter);
				if (files.length > 0)
				{
					for (int i = 0; i < files.length; i++)
					{
						BASUTIL.SleepFor(GetBlockDelayMS());
						DSINFO fileInfo = files[i];
						Object[] fileDownloadResults = DownloadFileIfChanged(dsClient, fileInfo.GetName(), 
								fileDef, mbVirtualDirectoryName, subDir, status, err);
					}
				}
				else
				{
					err.AddItem("Unable to download all server files - no files found in " + mbVirtualDirectoryName);
				}
			}
		}

		
		private boolean ProcessXML(DIRCMDSII definitionFileDir)
		{
			String fName = "ProcessXML";
			if (IsDebugging())
			{
				DebugTrace(fName + ": Root dir: " + RootDir.GetDirDescription() + "\n" + 
						XMLTOOLS.ShowTree(Definition));
			}
			
			// Create a new &lt;Entry&gt; element to store results of the run
			HistoryEntry = CreateHistoryEntry(Definition);
			
			// Init state for function result
			boolean oneDirectorySucceeded = false;
			boolean allDirectoriesSucceeded = true;
			
			// Init and continue processing
			XMLELEMENT[] directoryEntries = Definition.GetSubElementArray(X_Directory);
			
			// Allocate trigger for each directory that selected one, if necessary.
			InitializeWaitTriggers(Definition, directoryEntries);
			
			if (StatInfo != null && directoryEntries != null)
			{
				StatInfo.SetNumDirs(directoryEntries.length);
			}
			
			int dirNum = 0;
			
			int totalSize = Definition.GetAttrInt("Size", -1, -1);
			if (totalSize > 0)
			{
				if (IsDebugging())
				{
					DebugTrace("Definition informs us that update size is: (" + totalSize + ")");
				}
			}
			for (int i = 0; i < directoryEntries.length && !RequireReloadOnUpdate; i++)
			{
				XMLPROPERTY directory = (XMLPROPERTY)directoryEntries[i];
				++dirNum;
				
				int dirSize;
				
				try
				{
					dirSize = directory.GetAttrInt("Size", -1, -1);
					
					if (StatInfo != null)
					{
						String mbVirtualDirectoryName = directory.GetParameter(X_ATTR_MBDir, null);
						StatInfo.SetCurDir(mbVirtualDirectoryName, dirNum, dirSize, totalSize);
						if (IsDebugging())
						{
							DebugTrace("ProcessDirectory " + mbVirtualDirectoryName + " Dir Size: " + dirSize);
						}
						StatInfo.SendUpdateStatus();
					}
					oneDirectorySucceeded = ProcessDirectory(directory, HistoryEntry);
					if (!oneDirectorySucceeded)
					{
						allDirectoriesSucceeded = false;
					}
				}
				catch (RuntimeException e)
				{
					String dirStr = (directory != null ? XMLTOOLS.ShowTree(directory) : "null");
					TraceError("Exception encountered while processing directory:\n" + dirStr, e);
					allDirectoriesSucceeded = false;
					if (directory != null && !RequireReloadOnUpdate)
					{
						UpdateCompleteForDirectory(directory);
					}
				}
			}
			if (!RequireReloadOnUpdate)
			{
				if (StatInfo != null)
				{
					StatInfo.UpdateComplete();		 		// notify listener that download process has completed.
				}
				// Only complete the update if we are NOT going to rerun the updates.
				UpdateComplete(definitionFileDir);
			}
			if (oneDirectorySucceeded && allDirectoriesSucceeded)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		
		private void UpdateComplete(DIRCMDSII definitionFileDir)
		{
			String fName = "UpdateComplete";
			DebugCall(fName + ": XML Updated? (" + XMLUpdated + ")");
			if (XMLUpdated)
			{
				if (IsDebugging())
				{
					DebugTrace("XML was updated.  Adding to history element...\n" + 
							XMLTOOLS.ShowTree(HistoryEntry)); 
				}
				XMLPROPERTY history = (XMLPROPERTY)(Definition.GetProperty(X_History, true));
				history.AddSubElement(HistoryEntry);
				if (TrackHistory && !DontRewriteUpdateFile)
				{
					DebugTrace("XML updated, re-writing...");
					definitionFileDir.WriteFile(PropertiesFilename, 
							XMLTOOLS.ShowTree(Definition), fName);
				}
				else
				{
					if (IsDebugging())
					{
						DebugTrace("Updated XML NOT written.  Track history? (" + TrackHistory + 
								") Don't re-write? (" + DontRewriteUpdateFile + ")");
					}
				}
			}
		}
	}	
}
