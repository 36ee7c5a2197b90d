package com.garvilia.start;

import com.garvilia.ctcbridge.MBCLIENT;
import com.garvilia.mbridge.DSCLIENT;
import com.garvilia.mbridge.client.DefaultDSCLIENTSTATUSHandler;
import com.garvilia.mbridge.client.MBUpdateManager;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.CONVERT;
import com.garvilia.util.DATE;
import com.garvilia.util.DIRCMDS;
import com.garvilia.util.DIRCMDSII;
import com.garvilia.util.DIRCMDSLT;
import com.garvilia.util.INIFILE;
import com.garvilia.util.INISECTN;
import com.garvilia.util.MCLANG;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.MSGRCVRI;
import com.garvilia.util.PARAMACCESS;
import com.garvilia.util.STRINGCOLLECTION;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.SYSACCESS;
import com.garvilia.util.swing.SplashWin;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import mslinks.ShellLink;

/**
 * The main class for the ctcstart program.
 */
public class APPSTART
{
	public static final String PRODUCT_VERSION = "2.00.14";
	public static final String FILE_DEFAULT_UPDATE_LISTING = "startupdatelist.xml";
	
	public static final String INI_FILE_UPD_LISTING = "UpdateListFile";
	public static final String INI_FILE_UPD_JAR = "UpdateJarFile";
	public static final String INI_FILE_INI_LISTING = "UpdateCTCStartFile";
	public static final String INI_FILE_INI_REMOVAL = "RemovalFile";
	public static final String INI_FILE_INI_RENAME = "RenameRemovedFiles";
	public static final String INI_FILE_INI_RENAME_SUFFIX = "RenamedFileSuffix";
	
	public static final String SHORTCUT_FILE  = "ctcstart.exe";
	
	private String ProgName;
	private SYSACCESS Sys;
	private MCLANG MC;
	private MBCLIENT MB;
	private String ProgramDir;
	private String HighestArg;
	private boolean Connected = false;
	private SplashWin Splash;
	
	private APPSTART(String progName, SYSACCESS sys, MCTRACE mc)
	{
		ProgName = progName;
		Sys = sys;
		MC = MCLANG.CreateDefault("com.garvilia.start", sys, null, null, mc);
		mc.Trace("Starting CTCStart "+PRODUCT_VERSION);
	}
	
	private void ConnectToMB()
	{
		// Create a simple message receiver.
		MSGRCVRI dest = new MBRecv();
		// Decide which service to connect to based on parameter.
		char servCode = GetServiceCode();
		MB = new MBCLIENT(Sys, servCode, ProgName, PRODUCT_VERSION, dest, MC, "MB");
	}
	
	/**
	 * If the operating system is Windows, create a shortcut if one
	 * does not aleady exist in the Users Desktop directory.
	 * If the OS is not Windows nothing is done.
	 * @param title
	 */
	private void CreateShortcut(String title)
	{
		if (BASUTIL.IsOSWindows())
		{
			MC.Trace("CreateShortcut. title:"+title);
			
			String userHome = System.getProperty("user.home");
			String userOneDriveHome = System.getProperty("lax.nl.env.ONEDRIVE");
			
			String userPath = userHome;
			String desktop = "Desktop";
			MC.Trace("userHome:"+userHome+" userOneDriveHome:"+userOneDriveHome);
			
			String desktopPath = userPath + "\\" + desktop;
			String linkName = title + ".lnk";
			
			DIRCMDS userDir = DIRCMDS.GetDirIfExists(desktopPath, MC);
			if (userDir == null && STRUTIL.IsStringSet(userOneDriveHome))
			{
				desktopPath = userOneDriveHome + "\\" + desktop;
				userDir = DIRCMDS.GetDirIfExists(desktopPath, MC);
			}
			if (userDir != null)
			{
				// See if the desktop already has the shortcut file.
				if (userDir.FileExists(linkName, "CreateShortcut"))
				{
					MC.Trace("Shortcut file already exists");
				}
				else
				{
					String shortCutFileName =  desktopPath + "\\" + linkName;
					MC.Trace("CreateShortcut. shortCutFileName:"+shortCutFileName);
					try
					{
						String curPath = Sys.GetProgDir().GetDirPath();
						ShellLink sl = ShellLink.createLink(SHORTCUT_FILE);
						sl.setWorkingDir(curPath);
						sl.setIconLocation(curPath+"/ctcstart.ico");
						sl.getHeader().setIconIndex(0);
						sl.setName(title);
						sl.saveTo(shortCutFileName);
					} catch(Exception e)
					{
						MC.TraceStack("Error creating shortcut. e:"+e);
					}
				}
			}
		}
		else MC.Trace("CreateShortcut. Shortcut not created - not Windows");
	}
	
	/**
	 * Download any new updates, then run the program using parameters in the ini file.
	 * @param progName
	 * @param sys
	 * @param mc
	 */
	public static void DownloadAndRun(String progName, SYSACCESS sys, MCTRACE mc)
	{
		APPSTART app = new APPSTART(progName, sys, mc);
		app.DownloadAndRunImp();
	}
	
	/**
	 * Implementation.
	 */
	public void DownloadAndRunImp()
	{
		StartUI(); // Start the java Gui.
		
		Installer inst = new Installer();
		if (!inst.InstallIfUpdate())
		{
			DIRCMDSII curDir = Sys.GetProgDir();
			Sys.SetParameter("CurDir", DIRCMDS.GetFileName(curDir.GetDirPath(), MC)); // Save the name of the current dir.
			MC.Trace("CurDir:"+Sys.GetParameter("CurDir", ""));
	
			ConnectToMB();
			Connected = MB.IsConnected();
			if (Connected)
			{
				String updateFilename = Sys.GetParameter(INI_FILE_UPD_LISTING, null);
				if (updateFilename == null) updateFilename = Sys.GetParameter(INI_FILE_UPD_JAR, null);
				MC.Trace("UpdateListFile:"+updateFilename);
				
				String mbdir = Sys.GetParameter("MBDir", null);
				MC.Trace("mbdir:"+mbdir);
				if (updateFilename == null)
				{
					// Download the DLFiles, DLFiles1, ... lists.
					String dlDir = null;
					for (int i=0; i<10 || dlDir != null; i++)
					{
						String suffix = i==0?"":Integer.toString(i);
						dlDir = DownloadFiles(suffix);
						if (ProgramDir == null) ProgramDir = dlDir;
					}
				}
				else
				{
					String vDir = Sys.GetParameter("MBDir", "CTCApps");
					String[] filenames = CONVERT.ListToArray(updateFilename, ",;");
					vDir = STRUTIL.SubstituteVariableParameters(vDir, Sys, MC);
					// Check for updated versions of the files.
					DSCLIENT.CheckForNeededDownloads(MB, vDir, curDir.GetDirPath(), filenames, new DownloadListener(), MC);
	
					MBUpdateManager updater = new MBUpdateManager(MB, MC);
					PARAMACCESS appData = Sys;
					updater.UpdateRequiredFiles(curDir, curDir, updateFilename, appData, new DownloadListener());
				}
		
				String updateINIFilename = Sys.GetParameter(INI_FILE_INI_LISTING, null);
				MC.Trace(INI_FILE_INI_LISTING+":"+updateINIFilename);
				if (updateINIFilename != null)
				{
					String vDir = Sys.GetParameter("MBDirCTCStart", "CTCApps");
					String[] filenames = CONVERT.ListToArray(updateINIFilename, ",;");
					vDir = STRUTIL.SubstituteVariableParameters(vDir, Sys, MC);
					// Check for updated versions of the files.
					DSCLIENT.CheckForNeededDownloads(MB, vDir, curDir.GetDirPath(), filenames, new DownloadListener(), MC);
					MC.Trace("After CheckForNeededDownloads");
		
					MBUpdateManager updater = new MBUpdateManager(MB, MC);
					PARAMACCESS appData = Sys;
					boolean updateSuccessful = updater.UpdateRequiredFiles(curDir, curDir, updateINIFilename, appData, new DownloadListener());
					MC.Trace("After UpdateRequiredFiles updateSuccessful:"+updateSuccessful);
					UpdateKeystoreParameters(curDir);
					
					Collection<DIRCMDSII> dirs = updater.getProcessedDirectories();
					MC.Trace("Processed Directories are "+dirs);
					if (fixCopyFails(dirs))
					{
						MC.Trace("Exit because files could not be copied.");
						Sys.Exit();
					}

				}
				if (MB != null)
				{
					MC.Trace("Closing connection to MB.");
					MB.CloseConnection();
				}
			}
			else MC.ShowStatus("Not able to connect to MultiBridge.");
			
			String dbgID = "FileRemoval";
			String removalINIFilename = Sys.GetParameter(INI_FILE_INI_REMOVAL, null);
			boolean renameRemovedFiles = Sys.GetParameter(INI_FILE_INI_RENAME, false);
			String renameSuffix = Sys.GetParameter(INI_FILE_INI_RENAME_SUFFIX, ".not used");
			MC.Trace(INI_FILE_INI_REMOVAL+":"+removalINIFilename);
			if (removalINIFilename != null)
			{
				String contents = curDir.ReadFile(removalINIFilename, dbgID);
				if (STRUTIL.IsStringSet(contents))
				{
					String removalMethod = "removed";
					if (renameRemovedFiles)
					{
						removalMethod = "renamed with "+renameSuffix+" added to the end"; 
					}
					MC.Trace("Processing the "+removalINIFilename+" file.");
					MC.Trace("Files will be "+removalMethod+" when found.");
					String[] tokens = STRUTIL.Split(contents, "\n");
					int tokenCount = tokens.length;
					for (int i=0; i< tokenCount; i++)
					{
						String line = tokens[i];
						if (line.length() > 0 && line.charAt(0) != ';' && line.charAt(0) != '[')
						{
							String filePath = line.trim();
							int fileNamePos = filePath.lastIndexOf("\\");
							if (fileNamePos == -1) fileNamePos = filePath.lastIndexOf("/");
							String fileName = filePath.substring(fileNamePos+1);
							
							String path = "";
							if (fileNamePos > 0) path = filePath.substring(0, fileNamePos);
							DIRCMDS dir = DIRCMDS.GetDirCreated(path, MC);
							boolean fileExists = dir.FileExists(fileName, dbgID);
							if (fileExists)
							{
								if (renameRemovedFiles)
								{
									boolean success = dir.RenameFile(fileName, (fileName+renameSuffix) , dbgID);
									if (!success) {
										MC.Trace("The rename failed. The file may be in use.");
									}
								}
								else
								{
									boolean success = dir.RemoveFile(fileName, dbgID);
									if (!success) {
										MC.Trace("The delete failed. The file may be in use.");
									}
								}
							}	
						}
					}
				}
			}
		}
		if (Connected)
		{
			String shortcutTitle = Sys.GetParameter("CreateShortcut", null);
			MC.Trace("shortcutTitle:"+shortcutTitle);
			if (shortcutTitle != null) CreateShortcut(shortcutTitle);
			
			ProgramDir = Sys.GetParameter("RunInDir", ProgramDir);
			if (RunProgram(ProgramDir))
			{
				BASUTIL.SleepFor(3000); // Keep the window open for at least 3 seconds.
				Splash.CloseWindow();
				if (Sys.GetParameter("Exit", true)) Sys.Exit();
			}
		}
	}
	
	private boolean fixCopyFails(Collection<DIRCMDSII> dirs)
	{
		
		Collection<String> badFiles = new ArrayList<>();
		try
		{
			if (dirs != null && !dirs.isEmpty())
			{
				for (DIRCMDSII dc : dirs)
				{
					File theDir = new File (dc.GetDirPath());
					File[] theFiles = theDir.listFiles();
					if (theFiles != null && theFiles.length > 0)
					{
						for (int i = 0; i < theFiles.length; i++)
						{
							if (theFiles[i].isFile() && theFiles[i].getName().endsWith(".ds_part"))
							{
								badFiles.add(theFiles[i].getPath());
							}
						}
					}
				}

			}
			if (badFiles.isEmpty()) { return false;}
			WriteCopyBatchFile copyBatch = new WriteCopyBatchFile();
			Map<String, String> copyPairs = new HashMap<>();
			for (String fName : badFiles)
			{
				String dest = fName.substring(0, (fName.length() - ".ds_part".length()));
				copyPairs.put(fName, dest);
			}
			copyBatch.buildAndRun(copyPairs, ProgName);
			return true;
		}
		catch (Exception e)
		{
			MC.TraceStack("Error checking for partial files. e:"+e);
			return true;
		}
		
		
	}

	/**
	 * Request needed files from the server.
	 * @param suffix
	 * @return the directory that the files were downloaded into.
	 */
	private String DownloadFiles(String suffix)
	{
		String pathUsed = null;
		
		// Get the array of filenames to download.
		String filesList = Sys.GetParameter("DLFiles"+suffix, null);
		if (filesList == null) return null;

		String[] filenames = CONVERT.ListToArray(filesList, ",;");
		String pathList = GetDownloadDirs(suffix);
		String vDir = Sys.GetParameter("MBDir"+suffix, "CTCApps");
		
		// Check for updated versions of the files.
		pathUsed = DSCLIENT.CheckForNeededDownloads(MB, vDir, pathList, filenames, new DownloadListener(), MC);
		MC.Trace("Dir used was: "+pathUsed);

		return pathUsed;
	}
	
	private String FindProgramDir()
	{
		String progPath = Sys.GetParameter("RunInDir", null);
		if (progPath == null)
		{
			String pathList = GetDownloadDirs("");
			String[] paths = CONVERT.ListToArray(pathList, ",;");
			String filesList = Sys.GetParameter("DLFiles", null);
			if (filesList == null) filesList = Sys.GetParameter("DLFiles1", null);
			String fileName;
			if (filesList == null) fileName = "VersionInfo.xml";
			else
			{
				String[] filenames = CONVERT.ListToArray(filesList, ",;");
				fileName = filenames[0];
			}
			for (int i=0; i<paths.length; i++)
			{
				DIRCMDSLT dir = DIRCMDSLT.GetDIRCMDSLT(paths[i], MC);
				if (dir != null && dir.FileExists(fileName, ""))
				{
					progPath = paths[i];
					MC.Trace("Existing program in "+progPath);
					break;
				}
			}
		}
		return progPath;
	}
	
	/**
	 * Create an array of arguments from the Arg1, Arg2, ... parameters
	 * up to the highest ARG key.  All blank entries are skipped.
	 * @return the arguments
	 */
	private String[] GetArgs()
	{
		int highestArgNum = STRUTIL.StrToInt(HighestArg.substring(3), -1);
		STRINGCOLLECTION args = new STRINGCOLLECTION(MC);
		
		for (int i=1; i<=highestArgNum; i++) // Args in the ini start with Arg1.
		{
			String arg = Sys.GetParameter("Arg"+i, null);
			MC.Trace("Arg(1) "+i+" set: "+STRUTIL.IsStringSet(arg, true));
			if (STRUTIL.IsStringSet(arg, true))
			{
				arg = STRUTIL.SubstituteVariableParameters(arg, Sys, MC);
				MC.Trace("Arg "+i+" added");
				args.AddItem(arg);
			}
		}
		return args.GetArray();
	}
	
	private String GetDownloadDirs(String suffix) 
	{
		return Sys.GetParameter("DLDest"+suffix, Sys.GetProgDir().GetDirPath());
	}
	
	private char GetServiceCode()
	{
		char code = '\u0010';
		String serv = Sys.GetParameter("ServType", "");
		if (serv.equalsIgnoreCase("Talon"))
		{
			code = '\u0019';
		}
		else if (serv.equalsIgnoreCase("LEIN"))
		{
			code = '\u0002';
		}
		else if (serv.equalsIgnoreCase("WW"))
		{
			code = '\u0016';
		}
		return code;
	}
	
	/**
	 * Start the desired program with the arguments from the ini file.
	 * If the main ctcstart.ini file is missing, one will be copied from the backup.
	 * @param dir
	 * @return if the program was able to run
	 */
	private boolean RunProgram(String dir)
	{
		MC.ShowStatus("Starting program.");
		DIRCMDSII curDir = Sys.GetProgDir();
		String iniFilename = "ctcstart.ini";
		String bkFilename = "ctcstart_bk.ini";
		String dbgId = "KeystoreParams";
		
		if (HighestArg == null) // Only UpdateKeystoreParameters sets it; without an UpdateCTCStartFile take it from the ini.
		{
			for (String key : Sys.GetParameterList())
			{
				if (key.toUpperCase().startsWith("ARG")) HighestArg = key;
			}
		}
		if (HighestArg != null)
		{
			String[] args = GetArgs();
			
			if (dir != null) MC.Trace("Run program in directory: "+dir);
			if (BASUTIL.RunProc(args, false, dir, false, MC) == 0) // It started without an error.
			{
				MC.ShowStatus("Started program.");
				MC.Trace("Writing a backup file for "+iniFilename+ " called "+bkFilename);
				String contents = curDir.ReadFile(iniFilename, dbgId);
				curDir.WriteFile(bkFilename, contents, dbgId);
				return true;
			}			
		}	
		
		if ( ! curDir.FileExists(iniFilename, dbgId))
		{
			MC.Trace("The "+iniFilename+ " file is missing. Trying to restore from backup");
			String contents = curDir.ReadFile(bkFilename, dbgId);
			if (contents != null)
			{
				curDir.WriteFile(iniFilename, contents, dbgId);
				MC.Trace("The "+iniFilename+ " file was restored from "+bkFilename);
			}
			else
			{
				MC.Trace("Unable to restore "+iniFilename); 
			}
		}
		MC.ShowStatus("ERROR: Unable to start program.");
		return false;
	}
	
	private void StartUI()
	{
		Splash = new SplashWin(ProgName + " " + PRODUCT_VERSION, Sys , MC);
	}
	
	/**
	 * Get information about keystore from the activekeystore.ini file and
	 * update the ARG parameters in the ctcstart.ini file.
	 * 
	 * @param curDir
	 */
	private void UpdateKeystoreParameters(DIRCMDSII curDir)
	{
		String	fName = "UpdateKeystoreParameters";
		MC.Trace(fName);
		
		String iniFilename = "ctcstart.ini";
		String keyFilename = "activekeystore.ini";
		String dbgId = "KeystoreParams";
		INIFILE iniFile = null;
		String iniFileContents = curDir.ReadFile(iniFilename, dbgId);
		
		DIRCMDSII libDir = curDir.GetSubDir("lib");
		DIRCMDSII servicesClientDir = libDir.GetSubDir("ServicesClientJars");
		String bouncyCastleJar = "bc-fips-1.0.2.1.jar";
		String unusedSuffix = ".notused";
		String trustStoreValue = "";
		
		if (iniFileContents != null)
		{
			iniFile = new INIFILE(iniFileContents, false, false, MC);
			
			INISECTN iniSection = iniFile.GetSection("General");
			String requireServerTrustArg = "";
			int requireServerTrustArgNum = -1;
			int highestArgNum = -1;
			int startingNum = -1;
			// Get all the parameters in the section.
			String[] keyNames = iniSection.GetKeys();
            for (int i = 0; i< keyNames.length; i++)
            {
                final String keyName = keyNames[i];
                String keyValue = iniSection.GetValue(keyName);
				MC.Trace("key["+i+"]:"+keyName+" keyValue:"+keyValue);
				if (keyValue.equals("-RequireServerTrust"))
				{
					requireServerTrustArg = keyName;
				}
				if (keyName.toUpperCase().startsWith("ARG")) HighestArg = keyName;
            }
			MC.Trace("requireServerTrustArg:"+requireServerTrustArg+" HighestArg:"+HighestArg);
            if (STRUTIL.IsStringSet(requireServerTrustArg))
            {
            	requireServerTrustArgNum = STRUTIL.StrToInt(requireServerTrustArg.substring(3), -1);
            	startingNum = requireServerTrustArgNum;
            }
            else
            {
            	highestArgNum = STRUTIL.StrToInt(HighestArg.substring(3), -1);
            	startingNum = highestArgNum + 1;
            }
			MC.Trace("requireServerTrustArgNum:"+requireServerTrustArgNum+" highestArgNum:"+highestArgNum+" startingNum:"+startingNum);
            // Prepare the name of the arg parameters to use.
            String requireOption = "RequireServerTrust";
            String requireArg = "ARG"+startingNum++;
            String requireValueArg = "ARG"+startingNum++;
            String keyStoreOption = "SSLKeystore";
            String keyStoreArg = "ARG"+startingNum++;
            String keyStoreValueArg = "ARG"+startingNum++;
            String keyStorePWOption = "SSLKeystorePassword";
            String keyStorePWArg = "ARG"+startingNum++;
            String keyStorePWValueArg = "ARG"+startingNum++;
            String trustStoreOption = "SSLTruststore";
            String trustStoreArg = "ARG"+startingNum++;
            String trustStoreValueArg = "ARG"+startingNum++;
            String trustStorePWOption = "SSLTruststorePassword";
            String trustStorePWArg = "ARG"+startingNum++;
            String trustStorePWValueArg = "ARG"+startingNum++;
            String protocolOption = "SSLContextProtocol";
            String protocolArg = "ARG"+startingNum++;
            String protocolValueArg = "ARG"+startingNum++;
            String cipherSuitesOption = "EnabledCipherSuites";
            String cipherSuitesArg = "ARG"+startingNum++;
            String cipherSuitesValueArg = "ARG"+startingNum++;
		
			String keyIniFileContents = curDir.ReadFile(keyFilename, dbgId);
			if (keyIniFileContents != null)
			{
				// The file holds passwords, so its contents are not traced.
				MC.Trace(fName+" "+keyFilename+" read.");
				INIFILE keyIiniFile = new INIFILE(keyIniFileContents, false, false, MC);
				INISECTN keySection = keyIiniFile.GetSection("General");
				
				String value = keySection.GetValue(requireOption, ""); 
				MC.Trace(fName+" "+requireOption+" value:"+value);
				iniSection.SetValue(requireArg, "-"+requireOption);
				Sys.SetParameter(requireArg, "-"+requireOption);
				iniSection.SetValue(requireValueArg, value);
				Sys.SetParameter(requireValueArg, value);
				
				value = keySection.GetValue(keyStoreOption, ""); 
				MC.Trace(fName+" "+keyStoreOption+" value:"+value);
				iniSection.SetValue(keyStoreArg, "-"+keyStoreOption);
				Sys.SetParameter(keyStoreArg, "-"+keyStoreOption);
				iniSection.SetValue(keyStoreValueArg, value);
				Sys.SetParameter(keyStoreValueArg, value);
				
				value = keySection.GetValue(keyStorePWOption, ""); 
				MC.Trace(fName+" "+keyStorePWOption+" value set:"+STRUTIL.IsStringSet(value));
				iniSection.SetValue(keyStorePWArg, "-"+keyStorePWOption);
				Sys.SetParameter(keyStorePWArg, "-"+keyStorePWOption);
				iniSection.SetValue(keyStorePWValueArg, value);
				Sys.SetParameter(keyStorePWValueArg, value);
				
				value = keySection.GetValue(trustStoreOption, ""); 
				MC.Trace(fName+" "+trustStoreOption+" value:"+value);
				iniSection.SetValue(trustStoreArg, "-"+trustStoreOption);
				Sys.SetParameter(trustStoreArg, "-"+trustStoreOption);
				iniSection.SetValue(trustStoreValueArg, value);
				Sys.SetParameter(trustStoreValueArg, value);
				trustStoreValue = value;
				
				value = keySection.GetValue(trustStorePWOption, ""); 
				MC.Trace(fName+" "+trustStorePWOption+" value set:"+STRUTIL.IsStringSet(value));
				iniSection.SetValue(trustStorePWArg, "-"+trustStorePWOption);
				Sys.SetParameter(trustStorePWArg, "-"+trustStorePWOption);
				iniSection.SetValue(trustStorePWValueArg, value);
				Sys.SetParameter(trustStorePWValueArg, value);
				
				value = keySection.GetValue(protocolOption, ""); 
				MC.Trace(fName+" "+protocolOption+" value:"+value);
				// The protocol and cipher suite arguments are only written when a protocol is given.
				if (STRUTIL.IsStringSet(value))
				{
					iniSection.SetValue(protocolArg, "-"+protocolOption);
					Sys.SetParameter(protocolArg, "-"+protocolOption);
					iniSection.SetValue(protocolValueArg, value);
					Sys.SetParameter(protocolValueArg, value);
					
					value = keySection.GetValue(cipherSuitesOption, ""); 
					MC.Trace(fName+" "+cipherSuitesOption+" value:"+value);
					iniSection.SetValue(cipherSuitesArg, "-"+cipherSuitesOption);
					Sys.SetParameter(cipherSuitesArg, "-"+cipherSuitesOption);
					iniSection.SetValue(cipherSuitesValueArg, value);
					Sys.SetParameter(cipherSuitesValueArg, value);

				}
				else
				{
					iniSection.RemoveKey(protocolArg);
					iniSection.RemoveKey(protocolValueArg);
					iniSection.RemoveKey(cipherSuitesArg);
					iniSection.RemoveKey(cipherSuitesValueArg);
					servicesClientDir.RenameFile(bouncyCastleJar, bouncyCastleJar+unusedSuffix, dbgId);
				}
				
				MC.Trace(fName+" trustStoreValue:"+trustStoreValue);
				if (trustStoreValue.endsWith(".bcfks"))
				{
					// enable the bouncy castle fips support.
					servicesClientDir.RenameFile(bouncyCastleJar+unusedSuffix, bouncyCastleJar, dbgId);
				}
				else
				{
					servicesClientDir.RenameFile(bouncyCastleJar, bouncyCastleJar+unusedSuffix, dbgId);
				}
			}
			else
			{
				MC.Trace(fName+" "+keyFilename+" not found.");

				// Setup the default so that no keystores will be needed.
				String value = "<empty>"; 

				iniSection.SetValue(requireArg, "-"+requireOption);
				iniSection.SetValue(requireValueArg, "false");
				
				iniSection.SetValue(keyStoreArg, "-"+keyStoreOption);
				iniSection.SetValue(keyStoreValueArg, value);
				
				iniSection.SetValue(keyStorePWArg, "-"+keyStorePWOption);
				iniSection.SetValue(keyStorePWValueArg, value);
				
				iniSection.SetValue(trustStoreArg, "-"+trustStoreOption);
				iniSection.SetValue(trustStoreValueArg, value);
				
				iniSection.SetValue(trustStorePWArg, "-"+trustStorePWOption);
				iniSection.SetValue(trustStorePWValueArg, value);
			}

			// Save the highest arg number.
			keyNames = iniSection.GetKeys();
            for (int i = 0; i< keyNames.length; i++)
            {
                final String keyName = keyNames[i];
				MC.Trace("key["+i+"]:"+keyName);
				if (keyName.toUpperCase().startsWith("ARG")) HighestArg = keyName;
            }
			MC.Trace("after updating ini HighestArg:"+HighestArg);
			curDir.WriteFile(iniFilename, iniFile.toString(), dbgId);
		}
	}

	
	
	/**
	 * A status listener for use when downloading files.
	 */
	public class DownloadListener extends DefaultDSCLIENTSTATUSHandler
	{	
		public DownloadListener()
		{
			super(Splash.GetUpdateListener(), MC);
		}
		
		@Override
		public void SetCurDir(String dirName, DIRCMDSII outputDir) 
		{
		}
		
		@Override
		public void FileProcessed(String filename, int bytesDone, int bytesTotal)
		{
			Splash.SetProgressBar(bytesDone, bytesTotal);
			MC.ShowStatus("Downloading "+filename+" "+bytesDone+" of "+bytesTotal);
		}

		@Override
		public void DirDownloadStarted(int numFilesToDownload, long totalBytes) {
		}

		@Override
		public void FileProcessFinished(boolean success) {
		}
	}
	
	/**
	 * Keep track of the installation process to assure that the many steps happen correctly.
	 * It looks for an InstallInfo.ini file in the program directory and for its parent directory.
	 * The base name of the program directory is saved.
	 * Using this it looks for the new version directory.  If it is found and its update
	 * conditions are met, the current version is backed up and the update files are copied over.
	 */
	public class Installer
	{
		private DIRCMDSLT CurProgDir;
		private DIRCMDSLT ParentDir;
		private INIFILE InstallIni;
		private INISECTN InstSec;
		private String ProductDirName;
		
		
		/**
		 * Set the backup complete parameter when done if the file was not already backed up.
		 * @return
		 */
		private boolean BackupCurVersion()
		{
			boolean success = false;
			String alreadyDone = InstSec.GetValue("BackupComplete");
			if (alreadyDone == null)
			{
				String curVer = InstSec.GetValue("CurrentVersion");
				if (STRUTIL.IsStringSet(curVer))
				{
					String buDirName = MakeDirName(curVer);
					MC.Trace("Saving current version from '"+ProductDirName+"' into '"+buDirName+"'");
					success = ParentDir.CopyFile(ProductDirName, ParentDir, buDirName);
					MC.Trace("Copy files returned:  "+success);
					if (success)
					{
						INISECTN savedSect = InstallIni.GetSectionCreated("OldVersion "+curVer);
						savedSect.SetValue("Saved", GetDateStamp());
						savedSect.SetValue("DirName", buDirName);
						success = SetAndSave("BackupComplete", GetDateStamp());
					}
				}
				else MC.TraceProgError("Unable to install new version. The InstallInfo file is currupt.  Missing the CurrentVersion parameter.");
			}
			else
			{
				MC.Trace("Current Version Already saved.");
				success = true;
			}
			return success;
		}
		
		/**
		 * Set the copied update complete parameter when done if the file was not already copied.
		 * @param newVerDirName
		 * @return
		 */
		private boolean CopyUpdateFiles(String newVerDirName)
		{
			boolean success = false;
			String alreadyDone = InstSec.GetValue("UpdateCopied");
			if (alreadyDone == null)
			{
				MC.Trace("Starting to install the update from '"+newVerDirName+"' into '"+ProductDirName+"'");
				success = ParentDir.CopyFile(newVerDirName, ParentDir, ProductDirName);
				MC.Trace("Copy files returned:  "+success);
				if (success)
				{
					success = SetAndSave("UpdateCopied", GetDateStamp());
				}
			}
			else
			{
				MC.Trace("Update Already Copied into current directory.");
				success = true;
			}
			return success;
		}
		
		/**
		 * If marked as old version, compair the save time stamp to one month ago.
		 * If need to delete the saved files from the prior version.
		 */
		private void DeleteOldSavedVersions()
		{
			final String dateSep = " ";
			int num = InstallIni.GetNumSections();
			boolean first = true;
			DATE expireDate = new DATE();
			expireDate.DecMonth();
			// The first OldVersion section found from the bottom of the list is not deleted.
			for (int i=num-1; i>=0; i--) // Start at the bottom of the list
			{
				INISECTN sec = InstallIni.GetSection(i);
				if (sec.GetName().startsWith("OldVersion"))
				{
					if (first) first = false;
					else
					{
						String dateTimeStr = sec.GetValue("Saved");
						String[] items = BASUTIL.SplitIn2(dateTimeStr, dateSep);
						DATE date = DATE.YYYYMMDD(items[0], 0);
						if (date.Before(expireDate))
						{
							String dirName = sec.GetValue("DirName");
							if (STRUTIL.IsStringSet(dirName))
							{
								MC.Trace("Removing the old update files from '"+dirName+"'");
								boolean success = ParentDir.RemoveFile(dirName, "Delete old update");
								MC.Trace("Remove files returned:  "+success);
								if (success) InstallIni.RemoveSection(i);
							}
						}
					}
				}
			}
			InstallIni.WriteINI(CurProgDir, "InstallInfo.ini", MC);
		}
		
		private String GetDateStamp()
		{
			DATE date = new DATE();
			return date.ToYYYYMMDD()+" "+DATE.GetCurrentTime(true, false);
		}
		
		/**
		 * Look to see if the criteria is met to copy there files into this directory.
		 * @return true if an update occurred.
		 */
		public boolean InstallIfUpdate()
		{
			MC.TraceCall("InstallIfUpdate()");
			boolean success = false;
			ProgramDir = FindProgramDir();
			if (ProgramDir != null)
			{
				CurProgDir = DIRCMDSLT.GetDIRCMDSLT(ProgramDir, MC);
				InstallIni = INIFILE.LoadINI(CurProgDir, "InstallInfo.ini", MC);
				if (InstallIni != null)
				{
					InstSec = InstallIni.GetStandardSection();
					ParentDir = CurProgDir.GetParentDir();
					if (ParentDir != null)
					{
						String newVersionNum = InstSec.GetValue("VersionToInstall");
						if (newVersionNum != null)
						{
							ProductDirName = DIRCMDS.SplitPath(CurProgDir.GetDirPath(), MC)[1];
							if (STRUTIL.IsStringSet(ProductDirName))
							{
								success = InstallUpdate(newVersionNum);
							}
						}
						else MC.Trace("No VersionToInstall parameter.  No update to install.");
						// Always check for old versions to delete.
						DeleteOldSavedVersions();
					}
					else MC.TraceError("InstallIfUpdate() - Unable to access the parent directory.");
				}
				else MC.Trace("No InstallInfo.ini file.  No update to install.");
			}
			MC.Trace("LAWDBG InstallIfUpdate Complete.  Was Update Installed: "+success+"\n");
			return success;
		}
		
		/**
		 * Copy all the files and sub directories from the new version directory.
		 * Set the "... Complete" parameter when done.
		 * @param newVersionNum
		 */
		private boolean InstallUpdate(String newVersionNum)
		{
			boolean okToContinue = false;
			String newVerDirName = MakeDirName(newVersionNum);
			DIRCMDSII newVerDir = ParentDir.GetSubDirIfExists(newVerDirName);
			MC.Trace("LAWDBG UpdateConditionsMet? newVerDir="+newVerDir+" DirName="+newVerDirName);
			if (newVerDir != null && UpdateConditionsMet(newVerDir))
			{
				MC.Trace("LAWDBG Conditions are Met.");
				okToContinue = SetStart();
				if (okToContinue) okToContinue = BackupCurVersion();
				if (okToContinue) okToContinue = CopyUpdateFiles(newVerDirName);
				if (okToContinue) okToContinue = SetAndSave("CurrentVersion", newVersionNum);
				if (okToContinue) okToContinue = RemoveUpdateDirectory(newVerDirName);
				if (okToContinue)
				{
					InstSec.RemoveKey("VersionToInstall");
					okToContinue = SetAndSave("InstallComplete", GetDateStamp());
				}
			}
			else MC.Trace("Conditions for new Update are not met.  Update will not be installed.");
			return okToContinue;
		}
		
		private String MakeDirName(String versionNum)
		{
			return ProductDirName + " "+versionNum;
		}
		
		/**
		 * Set the update removed complete parameter when done if the directory was not already removed.
		 * @param newVerDirName
		 * @return
		 */
		private boolean RemoveUpdateDirectory(String newVerDirName)
		{
			boolean success = false;
			String alreadyDone = InstSec.GetValue("UpdateDeleted");
			if (alreadyDone == null)
			{
				MC.Trace("Removing the update files from '"+newVerDirName+"'");
				success = ParentDir.RemoveFile(newVerDirName, "Delete Update");
				MC.Trace("Remove files returned:  "+success);
				if (success)
				{
					success = SetAndSave("UpdateDeleted", GetDateStamp());
				}
			}
			else
			{
				MC.Trace("Update Already removed.");
				success = true;
			}
			return success;
		}
		
		/**
		 * Set start parameter if not already set.
		 * @return
		 */
		private boolean SetStart()
		{
			boolean success = true;
			String start = InstSec.GetValue("InstallStart");
			if (start == null)
			{
				success = SetAndSave("InstallStart", GetDateStamp());
			}
			return success;
		}
		
		/**
		 * Set the value in the in memory INIFile data and then write that to a new ini file.
		 * @param key
		 * @param value
		 * @return
		 */
		private boolean SetAndSave(String key, String value)
		{
			InstSec.SetValue(key, value);
			return InstallIni.WriteINI(CurProgDir, "InstallInfo.ini", MC);
		}
		
		/**
		 * Get the conditon file list.  See if those condition are met.
		 * @param newVerDir
		 * @return
		 */
		private boolean UpdateConditionsMet(DIRCMDSII newVerDir)
		{
			MBUpdateManager updater = new MBUpdateManager(MB, MC);
			StringBuffer userUnMet = new StringBuffer();
			StringBuffer nonUserUnMet = new StringBuffer();
			
			return updater.AreConditionsMet(newVerDir, newVerDir, "VersionInfo.xml", null, userUnMet, nonUserUnMet);
		}
	}
	
	/**
	 * A simple message receiver for the MultiBridge connection.
	 */
	public class MBRecv implements MSGRCVRI
	{

		@Override
		public void ProcessRcvdData(int nbytes, byte[] data) {
			MC.TraceCall("MBRecv.ProcessRcvdData()");
		}

		@Override
		public void LostConnection() {
		}
		
	} // end of MBRecv

} // end of APPSTART
