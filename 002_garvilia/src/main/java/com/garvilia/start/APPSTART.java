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

public class APPSTART
{
	public static final String PRODUCT_VERSION = "2.00.05";

	public static final String FILE_DEFAULT_UPDATE_LISTING = "startupdatelist.xml";
	public static final String INI_FILE_UPD_LISTING = "UpdateListFile";
	public static final String INI_FILE_UPD_JAR = "UpdateJarFile";
	public static final String INI_FILE_INI_LISTING = "UpdateCTCStartFile";

	public static final String SHORTCUT_FILE = "ctcstart.exe";

	private String ProgName;

	private SYSACCESS Sys;
	private MCLANG MC;
	private MBCLIENT MB;
	private String ProgramDir;
	private SplashWin Splash;

	private APPSTART(String progName, SYSACCESS sys, MCTRACE mc)
	{
		ProgName = progName;
		Sys = sys;
		MC = MCLANG.CreateDefault("com.garvilia.start", sys, null, null, mc);
		mc.Trace("Starting CTCStart " + PRODUCT_VERSION);
	}

	private void ConnectToMB()
	{
		MSGRCVRI dest = new MBRecv();
		char servCode = GetServiceCode();

		MB = new MBCLIENT(Sys, servCode, ProgName, PRODUCT_VERSION, dest, MC, "MB");
	}

	private void CreateShortcut(String title)
	{
		if(BASUTIL.IsOSWindows())
		{
			MC.Trace("CreateShortcut. title:" + title);
			String userHome = System.getProperty("user.home");
			String desktopPath = userHome + "\\" + "Desktop";
			String linkName = STRUTIL.ReplaceAll(title, " ", "") + ".lnk";
			DIRCMDS userDir = DIRCMDS.GetDirIfExists(desktopPath, MC);
			if(userDir != null)
			{
				//verify deskop link file does not already exist
				if(userDir.FileExists(linkName, "CreateShortcut"))
				{
					MC.Trace("Shortcut file already exists");
				}
				else
				{
					String shortCutFileName = desktopPath + "\\" + linkName;
					MC.Trace("CreateShortcut. shortCutFileName:" + shortCutFileName);
					//create .lnk files - requires the msLinks.jar
					try
					{
						String curPath = Sys.GetProgDir().GetDirPath();
						ShellLink sl = ShellLink.createLink("ctcstart.exe");
						sl.setWorkingDir(curPath);
						sl.setIconLocation(curPath + "/ctcstart.ico");
						sl.getHeader().setIconIndex(0);
						sl.setName(title);
						sl.saveTo(shortCutFileName);
					}
					catch(Exception e)
					{
						MC.TraceStack("Error creating shortcut. e:" + e);
					}
				}
			}
		}
		else
			MC.Trace("CreateShortcut. Shortcut not created - not Windows");
	}

	public static void DownloadAndRun(String progName, SYSACCESS sys, MCTRACE mc)
	{
		APPSTART app = new APPSTART(progName, sys, mc);
		app.DownloadAndRunImp();
	}

	public void DownloadAndRunImp()
	{
		StartUI();

		Installer inst = new Installer();
		if(!inst.InstallIfUpdate())
		{
			ConnectToMB();

			if(MB.IsConnected())
			{
				String updateFilename = Sys.GetParameter(INI_FILE_UPD_LISTING, null);
				if(updateFilename == null)
					updateFilename = Sys.GetParameter(INI_FILE_UPD_JAR, null);
				MC.Trace("UpdateListFile:" + updateFilename);

				String mbdir = Sys.GetParameter("MBDir",null);
				MC.Trace("mbdir:" + mbdir);
				DIRCMDSII curDir = Sys.GetProgDir();
				Sys.SetParameter("CurDir", DIRCMDS.GetFileName(curDir.GetDirPath(), MC));
				MC.Trace("CurDir:" + Sys.GetParameter("CurDir", ""));

				if(updateFilename == null)
				{
					String dlDir = null;
					for(int i = 0; i < 10 || dlDir != null; i++)
					{
						String suffix = (i == 0) ? "" : "" + i;
						dlDir = DownloadFiles(suffix);
						if(ProgramDir == null)
							ProgramDir = dlDir;
					}
				}
				else
				{
					String vDir = Sys.GetParameter("MBDir", "CTCApps");
					String[] filenames = CONVERT.ListToArray(updateFilename, ",;");
					vDir = STRUTIL.SubstituteVariableParameters(vDir, Sys, MC);

					DSCLIENT.CheckForNeededDownloads(MB, vDir, ".", filenames, new DownloadListener(), MC);

					MBUpdateManager updater = new MBUpdateManager(MB, MC);
					PARAMACCESS appData = Sys;
					updater.UpdateRequiredFiles(curDir, curDir, updateFilename, appData, new DownloadListener());
				}

				String updateINIFilename = Sys.GetParameter(INI_FILE_INI_LISTING, null);
				MC.Trace("UpdateCTCStartFile:" + updateINIFilename);
				if(updateINIFilename != null)
				{
					// Check startup ini file and update
					String vDir = Sys.GetParameter("MBDirCTCStart", "CTCApps");
					String[] filenames = CONVERT.ListToArray(updateINIFilename, ",;");
					vDir = STRUTIL.SubstituteVariableParameters(vDir, Sys, MC);

					DSCLIENT.CheckForNeededDownloads(MB, vDir, ".", filenames, new DownloadListener(), MC);

					MBUpdateManager updater = new MBUpdateManager(MB, MC);
					PARAMACCESS appData = Sys;
					updater.UpdateRequiredFiles(curDir, curDir, updateINIFilename, appData, new DownloadListener());
					Collection<DIRCMDSII> dirs = updater.getProcessedDirectories();
					MC.Trace("Processed Directories are " + dirs);

					//Make sure downloads are ok...
					if(this.fixCopyFails(dirs) == true)
					{
						MC.Trace("Exit because files could not be copied.");
						Sys.Exit();
					}
				}

				if(MB != null)
				{
					MC.Trace("Closing connection to MB.");
					MB.CloseConnection();
				}
			}
			else
			{
				MC.ShowStatus("Not able to connect to MultiBridge.");
			}
		}

		String shortcutTitle = Sys.GetParameter("CreateShortcut", null);
		MC.Trace("shortcutTitle:" + shortcutTitle);
		if(shortcutTitle != null)
			CreateShortcut(shortcutTitle);

		ProgramDir = Sys.GetParameter("RunInDir", ProgramDir);

		if(this.RunProgram(ProgramDir) == true)
		{
			BASUTIL.SleepFor(3000);
			Splash.CloseWindow();
			if(Sys.GetParameter("Exit", true))
				Sys.Exit();
		}
	}
	
	//This method would normally be called before running a program to make sure
	//downloads have been copied.
	private boolean fixCopyFails(Collection<DIRCMDSII> dirs)
	{
		ArrayList<String> badFiles = new ArrayList<String>();
		
		try
		{
			if(dirs != null && dirs.isEmpty() == false)
			{
				
				for(DIRCMDSII dc : dirs)
				{
					File theDir = new File(dc.GetDirPath());
					File[] theFiles = theDir.listFiles();
					if(theFiles != null && theFiles.length > 0)
					{
						for(int i = 0; i < theFiles.length; i++)
						{
							if(theFiles[i].isFile() && theFiles[i].getName().endsWith(".ds_part"))
							{
								badFiles.add(theFiles[i].getPath());
							}
						}//for
					}//if theFiles
				}//for dirs
			}//if dirs
			
			if(badFiles.isEmpty() == true)
				return false;
            
            //If we've gotten here then there are "bad" files.  These are files where a new version was downloaded
            //but not copied into the final destination.  Now we will create a batch file
            //which will copy the bad files over their intended destinations.
            WriteCopyBatchFile copyBatch = new WriteCopyBatchFile();
            Map<String,String> copyPairs = new HashMap<String,String>();
            
            for(String fName : badFiles)
            {
            	String dest = fName.substring(0, fName.length() - ".ds_part".length());
            	copyPairs.put(fName, dest);
            }
            
            copyBatch.buildAndRun(copyPairs, ProgName);
            
		}
		catch(Exception e)
		{
			MC.TraceStack("Error checking or copying downloaded files. e:" + e);
			return true;
		}
		
		return true;
	}

	private String DownloadFiles(String suffix)
	{
		String pathUsed = null;
		String filesList = Sys.GetParameter("DLFiles" + suffix, null);
		if(filesList == null)
			return null;

		String[] filenames = CONVERT.ListToArray(filesList, ",;");
		String pathList = GetDownloadDirs(suffix);
		String vDir = Sys.GetParameter("MBDir" + suffix, "CTCApps");

		pathUsed = DSCLIENT.CheckForNeededDownloads(MB, vDir, pathList, filenames, new DownloadListener(), MC);
		MC.Trace("Dir used was: " + pathUsed);
		return pathUsed;
	}

	private String FindProgramDir()
	{
		String progPath = Sys.GetParameter("RunInDir", null);
		if(progPath == null)
		{
			String pathList = GetDownloadDirs("");
			String[] paths = CONVERT.ListToArray(pathList, ",;");

			String filesList = Sys.GetParameter("DLFiles", null);
			if(filesList == null)
				filesList = Sys.GetParameter("DLFiles1", null);

			String fileName;
			if(filesList == null)
			{
				fileName = "VersionInfo.xml";
			}
			else
			{
				String[] filenames = CONVERT.ListToArray(filesList, ",;");
				fileName = filenames[0];
			}

			for(int i = 0; i < paths.length; i++)
			{
				DIRCMDSLT dir = DIRCMDSLT.GetDIRCMDSLT(paths[i], MC);

				if(dir != null)
				{
					if(dir.FileExists(fileName, ""))
					{
						progPath = paths[i];
						MC.Trace("Existing program in " + progPath);
						return progPath;
					}
				}
			}
		}

		return progPath;
	}

	private String[] GetArgs()
	{
		STRINGCOLLECTION args = new STRINGCOLLECTION(MC);
		int i = 1;
		while(true)
		{
			String arg = Sys.GetParameter("Arg" + i, null);
			if(arg == null)
				break;
			if(STRUTIL.IsStringSet(arg, true))
			{
				arg = STRUTIL.SubstituteVariableParameters(arg, Sys, MC);
				MC.Trace("Arg " + i + " added");
				args.AddItem(arg);
			}
			i++;
		}

		return args.GetArray();
	}

	private String GetDownloadDirs(String suffix)
	{
		return Sys.GetParameter("DLDest" + suffix, Sys.GetProgDir().GetDirPath());
	}

	private char GetServiceCode()
	{
		char code = '\u0010';
		String serv = Sys.GetParameter("ServType", "");
		if(serv.equalsIgnoreCase("Talon"))
			code = '\u0019';
		else if(serv.equalsIgnoreCase("LEIN"))
			code = '\u0002';
		else if(serv.equalsIgnoreCase("WW"))
			code = '\u0016';

		return code;
	}

	private boolean RunProgram(String dir)
	{
		MC.ShowStatus("Starting program.");

		String[] args = GetArgs();

		if(dir != null)
			MC.Trace("Run program in directory: " + dir);

		if(BASUTIL.RunProc(args, false, dir, false, MC) == 0)
		{
			MC.ShowStatus("Started program.");
			return true;
		}

		MC.ShowStatus("ERROR: Unable to start program.");
		return false;
	}

	private void StartUI()
	{
		Splash = new SplashWin(ProgName + " "  + PRODUCT_VERSION, Sys, MC);
	}

	public class DownloadListener extends DefaultDSCLIENTSTATUSHandler
	{
		public DownloadListener()
		{
			super(Splash.GetUpdateListener(), MC);
		}

		public void DirDownloadStarted(int numFilesToDownload, long totalBytes)
		{
			// Nothing to do
		}

		public void FileProcessed(String filename, int bytesDone, int bytesTotal)
		{
			Splash.SetProgressBar(bytesDone, bytesTotal);
			MC.ShowStatus("Downloading " + filename + " " + bytesDone + " of "
					+ bytesTotal);
		}

		public void FileProcessFinished(boolean success)
		{
			// Nothing to do.
		}

		public void SetCurDir(String dirName, DIRCMDSII outputDir)
		{
			// Nothing to do.
		}

	}

	public class Installer
	{
		private DIRCMDSLT CurProgDir;
		private DIRCMDSLT ParentDir;
		private INIFILE InstallIni;
		private INISECTN InstSec;
		private String ProductDirName;

		private boolean BackupCurVersion()
		{
			boolean success = false;
			String alreadyDone = InstSec.GetValue("BackupComplete");
			if(alreadyDone == null)
			{
				String curVer = InstSec.GetValue("CurrentVersion");
				if(STRUTIL.IsStringSet(curVer) == true)
				{
					String buDirName = MakeDirName(curVer);
					MC.Trace("Saving current version from '" + ProductDirName
							+ "' into '" + buDirName + "'");

					success = ParentDir.CopyFile(ProductDirName, ParentDir,
							buDirName);
					MC.Trace("Copy files returned:  " + success);

					if(success)
					{

						INISECTN savedSect = InstallIni
								.GetSectionCreated("OldVersion " + curVer);
						savedSect.SetValue("Saved", GetDateStamp());
						savedSect.SetValue("DirName", buDirName);
						success = SetAndSave("BackupComplete", GetDateStamp());
					}

				}
				else
				{
					
					MC.TraceProgError("Unable to install new version. The InstallInfo file is currupt.  Missing the CurrentVersion parameter.");
				}
			}
			else
			{
				MC.Trace("Current Version Already saved.");
				success = true;
			}

			return success;
		}

		private boolean CopyUpdateFiles(String newVerDirName)
		{
			boolean success = false;
			String alreadyDone = InstSec.GetValue("UpdateCopied");
			if(alreadyDone == null)
			{
				MC.Trace("Starting to install the update from '" + newVerDirName
						+ "' into '" + ProductDirName + "'");
				success = ParentDir.CopyFile(newVerDirName, ParentDir,
						ProductDirName);
				MC.Trace("Copy files returned:  " + success);

				if(success)
					success = SetAndSave("UpdateCopied", GetDateStamp());
			}
			else
			{
				MC.Trace("Update Already Copied into current directory.");
				success = true;
			}

			return success;
		}

		private void DeleteOldSavedVersions()
		{
			int num = InstallIni.GetNumSections();
			boolean first = true;
			DATE expireDate = new DATE(); // Default to today
			expireDate.DecMonth(); // Default to 1 month ago

			for(int i = num - 1; i >= 0; i--)
			{
				INISECTN sec = InstallIni.GetSection(i);
				if(sec.GetName().startsWith("OldVersion"))
				{
					if(first)
					{
						first = false;
					}
					else
					{
						String dateTimeStr = sec.GetValue("Saved");
						String[] items = BASUTIL.SplitIn2(dateTimeStr, " ");
						DATE date = DATE.YYYYMMDD(items[0], 0);
						if(date.Before(expireDate) == true)
						{
							// Delete.
							String dirName = sec.GetValue("DirName");
							if(STRUTIL.IsStringSet(dirName) == true)
							{
								MC.Trace("Removing the old update files from '"
										+ dirName + "'");
								boolean success = ParentDir.RemoveFile(dirName,
										"Delete old update");
								MC.Trace("Remove files returned:  " + success);
								if(success)
									InstallIni.RemoveSection(i);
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

			return date.ToYYYYMMDD() + " " + DATE.GetCurrentTime(true, false);
		}

		public boolean InstallIfUpdate()
		{
			MC.TraceCall("InstallIfUpdate()");
			boolean success = false;

			ProgramDir = FindProgramDir();
			if(ProgramDir != null)
			{
				CurProgDir = DIRCMDSLT.GetDIRCMDSLT(ProgramDir, MC);
				InstallIni = INIFILE.LoadINI(CurProgDir, "InstallInfo.ini", MC);
				if(InstallIni != null)
				{
					InstSec = InstallIni.GetStandardSection();
					ParentDir = CurProgDir.GetParentDir();
					if(ParentDir != null)
					{
						String newVersionNum = InstSec
								.GetValue("VersionToInstall");
						if(newVersionNum != null)
						{
							ProductDirName = DIRCMDS.SplitPath(
									CurProgDir.GetDirPath(), MC)[1];
							if(STRUTIL.IsStringSet(ProductDirName) == true)
								success = InstallUpdate(newVersionNum);
						}
						else
						{
							// Nothing to do since no update to install.
							MC.Trace("No VersionToInstall parameter.  No update to install.");
						}

						DeleteOldSavedVersions();
					}
					else
					{
						MC.TraceError("InstallIfUpdate() - Unable to access the parent directory.");
					}
				}
				else
				{
					// Nothing to do since no update to install.
					MC.Trace("No InstallInfo.ini file.  No update to install.");
				}
			}

			MC.Trace("LAWDBG InstallIfUpdate Complete.  Was Update Installed: "
					+ success + "\n");
			return success;
		}

		private boolean InstallUpdate(String newVersionNum)
		{
			boolean okToContinue = false;

			String newVerDirName = MakeDirName(newVersionNum);
			DIRCMDSII newVerDir = ParentDir.GetSubDirIfExists(newVerDirName);
			MC.Trace("LAWDBG UpdateConditionsMet? newVerDir=" + newVerDir + " DirName="
					+ newVerDirName);
			if(newVerDir != null && UpdateConditionsMet(newVerDir))
			{
				MC.Trace("LAWDBG Conditions are Met.");
				okToContinue = SetStart();
				if(okToContinue)
					okToContinue = BackupCurVersion();
				if(okToContinue)
					okToContinue = CopyUpdateFiles(newVerDirName);
				if(okToContinue)
					okToContinue = SetAndSave("CurrentVersion", newVersionNum);
				if(okToContinue)
					okToContinue = RemoveUpdateDirectory(newVerDirName);
				if(okToContinue)
				{
					InstSec.RemoveKey("VersionToInstall");
					okToContinue = SetAndSave("InstallComplete",
							GetDateStamp());
				}
			}
			else
			{
				MC.Trace("Conditions for new Update are not met.  Update will not be installed.");
			}

			return okToContinue;
		}

		private String MakeDirName(String versionNum)
		{
			return ProductDirName + " " + versionNum;
		}

		private boolean RemoveUpdateDirectory(String newVerDirName)
		{
			boolean success = false;
			String alreadyDone = InstSec.GetValue("UpdateDeleted");
			if(alreadyDone == null)
			{
				MC.Trace("Removing the update files from '" + newVerDirName
						+ "'");
				success = ParentDir.RemoveFile(newVerDirName, "Delete Update");
				MC.Trace("Remove files returned:  " + success);
				if(success)
					success = SetAndSave("UpdateDeleted", GetDateStamp());
			}
			else
			{
				MC.Trace("Update Already removed.");
				success = true;
			}

			return success;
		}

		private boolean SetStart()
		{
			boolean success = true;
			String start = InstSec.GetValue("InstallStart");
			if(start == null)
				success = SetAndSave("InstallStart", GetDateStamp());
			return success;
		}

		private boolean SetAndSave(String key, String value)
		{
			InstSec.SetValue(key, value);
			return InstallIni.WriteINI(CurProgDir, "InstallInfo.ini", MC);
		}

		private boolean UpdateConditionsMet(DIRCMDSII newVerDir)
		{
			MBUpdateManager updater = new MBUpdateManager(MB, MC);
			StringBuffer userUnMet = new StringBuffer();
			StringBuffer nonUserUnMet = new StringBuffer();

			return updater.AreConditionsMet(newVerDir, newVerDir,
					"VersionInfo.xml", null, userUnMet, nonUserUnMet);
		}

	}

	public class MBRecv implements MSGRCVRI
	{
		public MBRecv()
		{
		}

		// Callback notifications
		// Associated with MSGRCVRI
		public void ProcessRcvdData(int nbytes, byte[] data)
		{
			MC.TraceCall("MBRecv.ProcessRcvdData()");
			// Ignore data from MB.
		}

		public void LostConnection()
		{
			// Ignored.
		}
	}
}
