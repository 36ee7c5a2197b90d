package com.garvilia.util.application;

import com.garvilia.util.BASUTIL;
import com.garvilia.util.BITFLAGS;
import com.garvilia.util.CtcRuntime;
import com.garvilia.util.DIRCMDS;
import com.garvilia.util.DIRCMDSI;
import com.garvilia.util.DIRCMDSII;
import com.garvilia.util.HELPHAND;
import com.garvilia.util.INDENTCONTROLLER;
import com.garvilia.util.INIFILE;
import com.garvilia.util.INISECTN;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.PARAMACCESS;
import com.garvilia.util.STRINGCOLLECTION;
import com.garvilia.util.SYSIOACCESS;
import com.garvilia.util.SecondarySettingsHolderI;
import com.garvilia.util.TRACE;
import com.garvilia.util.TRACEFIL;
import com.garvilia.util.TRACESOCK;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/** Class APPLICATION encapsulates a Java application and provides certain
	generic services. 		<BR>
	************************************************************************************/
public abstract class APPLICATION implements SYSIOACCESS, SecondarySettingsHolderI {
	protected abstract void CreateApp(MCTRACE mc);
	public static final boolean DEBUG_STARTUP = false;
	public static final int
		ALLOW_GUI = 1, DONT_ALLOW_GUI = 2, USE_CURRENT_DIR = 4, USE_USERS_HOME = 8,
		DEFAULT_OPTIONS = ALLOW_GUI | USE_CURRENT_DIR;
	protected static final String
		GEN_SECTION_NAME = "General", CMDLINE_SECTION_NAME = "CommandLine",
		TRACE_PARAM = "Trace", DELAY_PARAM = "StartupDelay",
		CMD_ARGUMENT = "Arg", CMD_USE_GUI = "UseGUI", CMD_TRC_DIR = "TraceDir";
	/** Command line switch naming the application directory. **/
	private static final String CMD_INI_DIRECTORY = "d";
	/** application.ini filename. **/
	private String IniFileName = null;
	/** Application ini file. **/
	private INIFILE IniFile;
	/** "General" ini settings file section. **/
	protected INISECTN GenSection;
	/** Application Command line switches container ini file section. **/
	protected INISECTN Switches;
	/** The caller's command line arguments array. **/
	private String[] Args;
	/** MC Message controller class. **/
	protected MCTRACE MC;
	/** Product name, used for ini file, trace file **/
	protected String ProductName;
	/** Application directory command handler. **/
	protected DIRCMDS Dir;
	/** Is GUI activity allowed. **/
	protected boolean IsGUIAllowed;
	/** Creates a new instance of APPLICATION.
			@param name Name of product, used for ini file, trace file, etc
			@param args Command line arguments to be put in collection. **/
	protected APPLICATION(String name, String[] args) {
		this(name, args, DEFAULT_OPTIONS);
	}
	/** Creates an APPLICATION instance.
			@param name Name of product, used for ini file, trace file, etc.
			@param args Command line arguments to be put in collection.
			@param options Various bit option settings. **/
	protected APPLICATION(String name, String args[], int options) {
		this(name,args,options,null);
	}
	/** Creates an APPLICATION instance.
			@param name Name of product, used for ini file, trace file, etc.
			@param args Command line arguments to be put in collection.
			@param options Various bit option settings.
			@param trace Trace object to use, or <code>null</code> to create one. **/
	private APPLICATION(String name, String args[], int options, TRACE trace) {
		ProductName = name;
		Args = args;
		//Setup the system IO accessor to this object.
		final CtcRuntime rt = CtcRuntime.getRuntime();
		if(rt.getSysAccess() == null) {
			rt.setSysAccess(this);
		} 
		
		//Use Bit Flags to ease bit option checks.
		final BITFLAGS opt = new BITFLAGS(options);
		// First, load the command line switches so that the MC, Dir, etc
		//are initialized by the command line, if at all possible.
		LoadSwitches(Args);
		MC = new MCTRACE(trace,null,this,ProductName); 
		Switches.SetMC(MC);
		String dirName = Switches.GetValue(CMD_INI_DIRECTORY);
		if (dirName == null && opt.IsSet(USE_USERS_HOME) ) {
			final String FILESEP = BASUTIL.GetSystemFileSep();
			StringBuilder sb = new StringBuilder();
			sb.append(BASUTIL.GetUserHome()).append(FILESEP);
			sb.append("garvilia");
			dirName = sb.toString();
		}
		Dir = GetDirCmd(dirName, MC);
		
		//Allow libs to reference.
		System.setProperty("garvilia.dir", Dir.GetDirPath());
		
		// Now load the ini file, note, it must be loaded as some
		//switches may only be set in customizable ini file.
		LoadIniFile(name);
		
		//Initialize Trace
		InitTrace(trace,opt,name,dirName);
		try {
			final String DASHES = "\n==================================================\n";
			// print info about the sys environment			
			MC.Trace("Started Application " + ProductName + BASUTIL.SysInfo() + DASHES);
			MC.Trace("Using files from directory: " + Dir.GetDirPath());

			if (GetParameter("TraceArgs", false)) {
				MC.Trace("Running " + name + " Application."); 
				MC.Trace(" num args: " + Args.length);
				for (int i = 0; i < Args.length; i++) {
					MC.Trace("  arg " + i + ": " + Args[i]);
				}

				MC.Trace("App command line switches:\n" + Switches.toString());
				MC.Trace("App ini file:\n" + IniFile.toString() 
					+ "\n==================================================\n");
			} // end if "TraceArgs"

			if (this instanceof HELPHAND) {
				MC.SetHelpHandler((HELPHAND) this);
			}
			
			// finally, execution starts.  Before running the real program, however, 
			// check if startup delay set to give some initialization time. 
			DoStartupDelay();
			// check for LawTest
			if (GetParameter("LawTest", false)) {
				MC.Trace("LAW DBG start LawTest.  Main program will not be run.");
			}
			else {
				CreateApp(MC); //This starts the application
			}

		} catch (Throwable e) { 
			MC.TraceProgError("APPLICATION(): Caught unhandled Throwable:", e);
		}
	} 

	/** Initializes trace class.
		Caller may provide trace (non-null) to use as trace class,
		else - trace determined from INI file or command line args. 
			@param trace Trace object supplied by the caller, or <code>null</code>.
			@param opt Various bit option settings. 
			@param name Name of product, used for ini file, trace file, etc.
			@param dirName Root (base) directory name **/
	private void InitTrace(TRACE trace, BITFLAGS opt, String name, String dirName) {
		final boolean traceOn = GetParameter(TRACE_PARAM,false);
		MC.SetTrace(traceOn);
		if(trace == null) {
			trace = CreateTrace(ProductName, traceOn);
			MC.SetTraceObj(trace);
		}
		IsGUIAllowed = GetParameter(CMD_USE_GUI,opt.IsSet(ALLOW_GUI));
		if(trace instanceof TRACEFIL) {
			// archiving traces
			final boolean archiveTraces = GetParameter("ArchiveTraces", false);
			final int maxSize = GetParameter("MaxTraceSize", -2);
			int maxTraceSize = maxSize;
			if(maxSize > 0) {
				maxTraceSize = maxSize * 1048576;	//Convert meg. to bytes
			}
			String traceDir = GetParameter(CMD_TRC_DIR, dirName);
			TRACEFIL traceFile = (TRACEFIL) trace;
			traceFile.SetLogFile(traceDir, name, ".trc", maxTraceSize, false, archiveTraces, true);
		}
		// turbo trace
		final boolean turboTrace = GetParameter("TurboTrace", false);
		trace.SetTurboTrace(turboTrace);
		// thread summary
		final boolean threadSummary = GetParameter("ThreadSummary", false);
		trace.SetThreadSummary(threadSummary);
		trace.SetIndentController(new INDENTCONTROLLER(this));
		
		// buffered trace
		final boolean buffered = GetParameter("TraceBuffered", false);
		final boolean syncdBuffer = GetParameter("TraceBufferedSynchronous", false);
		trace.SetBuffered(buffered, syncdBuffer);
		// socket traces
		TRACESOCK.AddTracers(this, MC, ProductName);
		
		// dual trace
		MC.SetDualTrace(this);
	}
	
	/** Plain applications do not support showing urls.
	  * @return true if url is supported  OR  false if not**/
	@Override
	public boolean CanShowURL()	{
		return false;
	}
	
	/**	Creates the trace created during application initialization based off
			of the parameters from the ini and cmd line files.
			@param traceFilename Name of log trace file
			@param traceOn Is the INI file enabled or disabled to use trace**/
	protected TRACE CreateTrace(final String traceFilename, final boolean traceOn) {
		TRACE trace = new TRACEFIL(traceOn, traceFilename, -2, false);
		return trace;
	}

	/*************************************************************************************
	Static utility method to return recommended GUI option flag value for current platform
			@return The recommended GUI option flag value
	*************************************************************************************/
	public static int DefGUIOption() {
		return BASUTIL.IsGUIPlatform() ? ALLOW_GUI : DONT_ALLOW_GUI;
	}
	
	/**	Processing delay to allow overhead task to be started if requested. **/
	private void DoStartupDelay() {
		final int delay = GetParameter(DELAY_PARAM, -1);
		if (delay > 0) {
			MC.Trace("Delay start for " + delay + " seconds.");
			BASUTIL.SleepFor(delay * 1000);
		} 
	}
	/** Exit with a return value of zero. **/
	@Override
	public void Exit() {
		Exit(0);
	}
	/** Exit with passed return value. 
			@param returnVal Integer return value exit code.  Zero if normal. **/
	@Override
	public void Exit(int returnVal) {
		try {
			final StringBuffer buf = new StringBuffer("Program terminated ");
			if(returnVal == 0) {
				buf.append("normally.");
			} else {
				buf.append("abnormally (").append(returnVal).append(").");
			} 			
			final String str = buf.toString();
			if(MC != null) {
				MC.Trace(str);
				MC.GetTraceObj().Close();
			} else {
				System.out.println(str);
			}
		} catch(Throwable t) {
			System.out.println("Error closing app.");
		}
		System.exit(returnVal);
	}
	/** Get the command line arguments.
			@return the command line args or null if none. **/
	public String[] GetArgs() {	    
		return Args;	
	}
	/** Return the default IP address.
		WebStart implements this as returning address of the Web server.
			@return Default IP address **/
	@Override
	public String GetDefIP() {
		return "127.0.0.1";
	}
	/** Return the directory command class. 
			@return the directory command class instance**/
	public DIRCMDS GetDir() {	    
		return Dir;	
	}
	/** Return a directory class with environment specific limitations.
			@param dirName Directory name for file accesses.
			@param mc MCTRACE
			@return DIRCMDS instance tha tmatches environment **/
	protected DIRCMDS GetDirCmd(final String dirName, MCTRACE mc) {
		DIRCMDS dir = DIRCMDS.GetDIRCMDS(dirName,mc);
		if(dir == null) {
				dir = DIRCMDS.GetDIRCMDS(mc);
		}
		return dir;
	} 
	@Override
	public DIRCMDSI GetDirCmdI(final String dirName, MCTRACE mc) {
		return GetDirCmd(dirName,mc);
	}	
	/** Get the root directory path for this application.
			@return the path of the root directory **/
	public String GetDirPath() {	    
		return Dir.GetDirPath();	    
	} 
	/** Return an image instance for the supplied filename.
			@param fileName Filename to be matched
			@param comp Component to be associated.
			@return Image instance matching filename. **/
	@Override
	public Image GetImage(String fileName, Component comp) {
		Image img;
		try { //URL parsing
			URL url = new URL(fileName); 
			img = Toolkit.getDefaultToolkit().getImage(url);
		} catch ( MalformedURLException mfue ) { //File parsing
			img = new File(fileName).exists() ? Toolkit.getDefaultToolkit().getImage(fileName) : null;
		}
		if (img == null) { //Check jar
				MC.Trace("Failed to load image: \"" + fileName + "\"." + "  Try in jar.");
			img = GetImageFromJar(fileName, comp);
		} else {
			img = BASUTIL.LoadImage(img, comp, fileName);
		}
		return img;
	}
	/** From the <code>/images</code> path in the jar file, load the filename.
			@param fileName filename to load.
			@param comp Component to be associated. **/
	@Override
	public Image GetImageFromJar(final String fileName, final Component comp) {
		String path = "/images/" + fileName;
		URL url = getClass().getResource(path);
		if (url!= null) {
			Image img =  Toolkit.getDefaultToolkit().getImage(url);
			return BASUTIL.LoadImage(img, comp, path);
		}
		MC.Trace("Failed to load image from jar: \"" + fileName + "\".");
		return null;
	}	
	/** Return the ini handler instance. 
			@return Returns the ini file handler instance **/
	@Override
	public INIFILE GetIniFile() {
		return IniFile;
	} 
	/** Get the filename for the ini file that was loaded. 
			@return Returns the iniFileName if path specified.  <code>null</code> if not specified. **/
	public String GetIniFileName() {
		return IniFileName;
	} 
	/** Return Boolean value if exists for name or default. 
			@param paramName Key name to match.
			@param defaultValue Default answer if no match for name.
			@return <code>true</code> or <code>false</code> for value of name or default if no match. **/
	@Override
	public boolean GetParameter(String paramName, boolean defaultValue) {
		if (GenSection != null) {
			defaultValue = GenSection.GetParameter(paramName, defaultValue);
		} 
		final boolean val = Switches.GetValue(paramName, defaultValue);
		return val;	
	}
	/** Return Char  value if exists for name or default. 
			@param paramName Key name to match.
			@param defaultValue Default value if no match for name.
			@return Vchar  Value matching name or default **/
	@Override
	public char GetParameter(String paramName, char defaultValue) {
		if (GenSection != null) {
			defaultValue = GenSection.GetParameter(paramName, defaultValue);
		} 
		final char val = Switches.GetValue(paramName,defaultValue);
		return val;	
	}
	/** Return Integer value if exists for name or default. 
			@param paramName Name of parameter to match.
			@param defaultValue Default value if name not matched. 
			@return Integer value of key name or default if not found. **/
	@Override
	public int GetParameter(String paramName, int defaultValue) {
			if (GenSection != null) {
				defaultValue = GenSection.GetParameter(paramName, defaultValue);
			} 
			final int val = Switches.GetValue(paramName, defaultValue);
			return val;
	}
	/** Return String value if exists for name or default. 
			@param paramName Name of parameter to match.
			@param defaultValue Default value if name not matched. 
			@return String value of key name or default if not found. **/
	@Override
	public String GetParameter(String paramName, String defaultValue) {
			if (GenSection != null) {
				defaultValue = GenSection.GetParameter(paramName,defaultValue);
			} 
			final String val = Switches.GetValue(paramName, defaultValue);
			return val;
	}
	/** String list of all keyname parameters. 
			@return List of parameters **/
	@Override
	public String[] GetParameterList() {
		STRINGCOLLECTION params = new STRINGCOLLECTION(MC);
		params.SetDisallowDoubles(true);
		if (GenSection != null) {
			params.Add(GenSection.GetParameterList());
		}
		params.Add(Switches.GetParameterList());
		
		return params.GetArray();
	}
	/** Get the program files directory. 
			@return returns the program's files directory. **/
	@Override
	public DIRCMDSII GetProgDir() {	    
		return GetDir();	
	}
	@Override
	public PARAMACCESS GetSecondarySettings() {
		return GenSection.GetSecondarySettings();
	}
	/**	Returns indicator that this is an application, and not an applet.
		@return true (always) for APPLICATION objects
**/ 
	@Override
	public boolean IsApplication() {
		return true;
	}
	/**	Initialization of ini file from dir command and settings.
			@param name Application name.	 **/
	private void LoadIniFile(String name) {		
		// initialize ini file (if exists) or create new (empty) one
		String iniContents = "";		
		IniFileName = name + ".ini";
			// Read contents of ini file using dir command
		iniContents = Dir.ReadFile(IniFileName, "App");
		if (iniContents == null) {
			iniContents = "";
		}
		IniFile = new INIFILE(iniContents, true, MC);
		GenSection = IniFile.GetSectionCreated(GEN_SECTION_NAME);
	}
	/** Load the command line switches into command line switches section in INI file.
			@param args Command line arguments. **/
	private void LoadSwitches(String[] args) {	
		// load switches into ini section for easier access.		
		Switches = new INISECTN(CMDLINE_SECTION_NAME, true, null);
		String option = null;
		int numUnnamed = 0;
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if (option != null) {
				Switches.SetValue(option, args[i]);
				option = null;
			} else {	  				
				if (arg.startsWith("-") || arg.startsWith("/")) {
					option = arg.substring(1);
				} else {	    				
					Switches.SetValue(CMD_ARGUMENT + numUnnamed, args[i]);
					numUnnamed++;
				} 
			} 
		} 
	}
	/** Play a sound file jar entry
			@param theSoundFile Filename of desired sound
**/	
	@Override
	public void PlaySound(final String theSoundFile) {
	    MC.Trace("Trying to play sound:" + theSoundFile);	    
	    AudioClip clip ;

	    try {
	        URL url = new URL(theSoundFile);
	        clip = Applet.newAudioClip(url);
	        clip.play();
	        
	    } catch (MalformedURLException mfue) {
	        MC.Trace("Error: PlaySound - Caught bad sound file URL");
	    }
	}	
	/** Reloads parameters (general section) from ini file **/
	@Override
	public void ReloadParameters() {
		PARAMACCESS save = GenSection.GetSecondarySettings();
		LoadIniFile(ProductName);
		SetSecondarySettings(save);
	}	
	@Override
	public void RemoveParameter(String paramName) {
		GenSection.RemoveKey(paramName);
	}

	/** Saves current 'values' for parameters to the ini file
			@pre none **/
	@Override
	public void SaveParameters() {
		if (IniFileName != null) {
			Dir.WriteFile(IniFileName, IniFile.toString(),"SaveParameters");
		}
	} 
	@Override
	public void SetParameter(String paramName, String value) {
		GenSection.SetValue(paramName,value);
	}
	@Override
	public void SetParameter(String paramName, int value)	{
		GenSection.SetValue(paramName,value);
	}
	@Override
	public void SetParameter(String paramName, boolean value) {
		GenSection.SetValue(paramName,value);
	}
	@Override
	public void SetSecondarySettings(PARAMACCESS params) {
		GenSection.SetSecondarySettings(params);
	}
	/** Show the supplied url in the supplied target.
	 * Plain applications do not support showing urls, so this always fails.
			@param url URL to target
			@param targetWindow Target window name
			@return boolean Success in showing url. **/
	@Override
	public boolean ShowURL(String url, String targetWindow)	{
		return false;
	}
}
