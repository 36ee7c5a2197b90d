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
import com.garvilia.util.LOGGER;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.PARAMACCESS;
import com.garvilia.util.STRINGCOLLECTION;
import com.garvilia.util.SYSIOACCESS;
import com.garvilia.util.SecondarySettingsHolderI;
import com.garvilia.util.TRACE;
import com.garvilia.util.TRACEFIL;
import com.garvilia.util.TRACESOCK;
import com.garvilia.util.trace.TRACEI;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * <p>Description: Base class for application to start up a java program.
 * </p>
 */


public abstract class APPLICATION implements SYSIOACCESS, SecondarySettingsHolderI{

   public static final boolean DEBUG_STARTUP = false;

   public static final String CLASS = "APPLICATION";

   // Constants to control Object creation.
   public static final int ALLOW_GUI       = 1;
   public static final int DONT_ALLOW_GUI  = 2;
   public static final int USE_CURRENT_DIR = 4;
   public static final int USE_USERS_HOME  = 8;
   public static final int DEFAULT_OPTIONS = USE_CURRENT_DIR + ALLOW_GUI;

   // Constants
   protected static final String GEN_SECTION_NAME   = "General";
   protected static final String CMDLINE_SECTION_NAME = "CommandLine";
   protected static final String TRACE_PARAM    = "Trace";
   protected static final String DELAY_PARAM    = "StartupDelay";
   protected static final String CMD_ARGUMENT   = "Arg";
   protected static final String CMD_USE_GUI    = "UseGUI";
   protected static final String CMD_TRC_DIR    = "TraceDir";

   private static final String CMD_INI_DIRECTORY = "d";

   // Members
   private String IniFileName=null;
   private INIFILE IniFile;
   protected INISECTN GenSection;
   protected INISECTN Switches;
   private String[] Args;

   protected MCTRACE MC;

   protected String ProductName;

   protected DIRCMDS Dir;
   protected boolean IsGUIAllowed;
   protected boolean NightMode;

/**
 * Called at the end of the application framework set up.
 * The subclass is expected to set up a high-level application object here.
 */

   protected abstract
      void
   CreateApp(
      MCTRACE mc
   );

/**
 * This construct is for a GUI application.
 * @param productname The name used as the product name to start the
 *                    application.   This is used for the ini file name and
 *                    trace file name.
 * @param args the arguments of the program starter.
 */

   protected
      APPLICATION(
         String productname,
         String[] args
   ){
      this(productname, args, DEFAULT_OPTIONS);
   }

/**
 * This construct starts up a trace log file.
 *
 * @param productname The name used as the product name to start the
 *                    application.   This is used for the ini file name and
 *                    trace file name.
 * @param args the arguments of the program starter.
 * @param options The options for starting the program, e.g. GUI/no GUI.
*/

   protected
      APPLICATION(
         String productname,
         String[] args,
         int options
   ){
      this(productname, args, options, null);
   }

/**
 * @param productname The name used as the product name to start the
 *                    application.   This is used for the ini file name and
 *                    trace file name.
 * @param args the arguments of the program starter.
 * @param options The options for starting the program, e.g. GUI/no GUI.
 * @param trace A trace object to use instead of the file trace object.
*/

   private
      APPLICATION(
         String productname,
         String[] args,
         int options,
         TRACE trace
   ){
      ProductName = productname;
      Args = args;

      // At this point in app starup, the sysaccess is not available yet, so we
      // set it up here to make sure other calls can get at it.
      if (CtcRuntime.getRuntime().getSysAccess() == null) {
         CtcRuntime.getRuntime().setSysAccess(this);
      }
      BITFLAGS opt = new BITFLAGS(options);

      // Must run before the trace object exists, because the MCTRACE built next is handed the
      // Switches section; the later SetMC on Switches closes that loop.
      LoadSwitches(Args);

      // The trace object is created manually once the switches are loaded.
      MC = new MCTRACE(trace, null, this, ProductName);

      Switches.SetMC(MC);

      // A "-d <dir>" switch names the working directory; without it and without USE_USERS_HOME, a
      // null name is passed to GetDirCmd, which falls back to DIRCMDS.GetDIRCMDS.
      String dirName=Switches.GetValue(CMD_INI_DIRECTORY);
      if (dirName == null && opt.IsSet(USE_USERS_HOME)) {
         dirName = BASUTIL.GetUserHome() + BASUTIL.GetSystemFileSep() + "garvilia";
      }

      Dir = GetDirCmd(dirName, MC);

      // The system property is published before log4j is configured, so that configuration can
      // refer to the chosen directory.
      System.setProperty("garvilia.dir", Dir.GetDirPath());

      // Install the initial log4j2 configuration if none exists yet.
      if (!Dir.FileExists("log4j2.properties", CLASS) && Dir.FileExists("initial_Log4j2.properties", CLASS)) {
         Dir.RenameFile("initial_Log4j2.properties", "log4j2.properties", CLASS);
      }
      // The ini file must be loaded before InitTrace, because every GetParameter call there reads
      // the General section.
      LoadIniFile(productname);

      InitTrace(trace, opt, productname, dirName);

      String DASHES = "\n==================================================\n";
      // Any Throwable thrown while creating the app is traced as a program error instead of
      // escaping the constructor, so construction itself does not fail.
      try {
         try {
            LOGGER.ConfigureLog4j(null, ProductName);
         } catch (Exception e) {
            MC.Trace("FRMACT Exception running ConfigureLog4j:",e);
         } catch (Throwable t) {
            MC.Trace("FRMACT Throwable Exception running ConfigureLog4j:",t);
            DumpClassPath();
         }

         MC.Trace("Started Application "+ProductName+BASUTIL.SysInfo()+DASHES);

         MC.Trace("Using files from directory: "+Dir.GetDirPath());

         // TraceArgs, like all other parameters, can be set in the ini General section or as a
         // command line switch; the switch wins.
         if (GetParameter("TraceArgs", false)) {
            MC.Trace("Running " + productname + " Application.");
            MC.Trace(" num args: " + args.length);
            for (int index = 0; index < args.length; index++) {
               MC.Trace("  arg " + index + ": " + args[index]);
            }
            MC.Trace("App command line switches:\n" + Switches.toString());
            MC.Trace("App ini file:\n" + IniFile.toString()+DASHES);
         }

         if (this instanceof HELPHAND) {
            MC.SetHelpHandler((HELPHAND)this);
         }

         DoStartupDelay();

         // With LawTest set, the framework is fully initialised but CreateApp is skipped.
         if (GetParameter("LawTest", false)) {
            MC.Trace("LAW DBG start LawTest.  Main program will not be run.");
         }
         else {
            CreateApp(MC);
         }
      }
      catch (Throwable t) {
         MC.TraceProgError("APPLICATION(): Caught unhandled Throwable:", t);
      }
   }

   private
   void
   InitTrace(
      TRACE trace,
      BITFLAGS opt,
      String productname,
      String dirname
   ){
                // The on/off flag is set on MC before a trace object is created, so a supplied
                // trace object keeps its own setup but still follows the Trace parameter.
                boolean traceOn = GetParameter(TRACE_PARAM, false);

                MC.SetTrace(traceOn);
                if (trace == null) {
                        trace = CreateTrace(ProductName, traceOn);
                        MC.SetTraceObj(trace);
                }

      IsGUIAllowed=GetParameter(CMD_USE_GUI, opt.IsSet(ALLOW_GUI));

      if (trace instanceof TRACEFIL) {
         boolean archive = GetParameter("ArchiveTraces", false);

         // MaxTraceSize is given in megabytes, e.g. 5 becomes 5 * 1024 * 1024 = 5242880 bytes;
         // zero, negative and the -2 default are passed on unchanged.
         int maxSize = GetParameter("MaxTraceSize", -2);
         if (maxSize > 0) {
            maxSize = maxSize * 1024 * 1024;
         }

         // Without a TraceDir parameter the trace file goes to the -d directory, or the user home
         // directory when that was chosen; this may be null.
         String traceDir = GetParameter(CMD_TRC_DIR, dirname);
         ((TRACEFIL) trace).SetLogFile(traceDir, productname, ".trc", maxSize, false, archive, true);
      }

      boolean turbo_trace=GetParameter("TurboTrace", false);
      trace.SetTurboTrace(turbo_trace);

                boolean threadSummary = GetParameter("ThreadSummary", false);
                trace.SetThreadSummary(threadSummary);

      trace.SetIndentController(new INDENTCONTROLLER(this));
      boolean
         buffered=GetParameter("TraceBuffered", false),
         syncd=GetParameter("TraceBufferedSynchronous", false);

      trace.SetBuffered(buffered, syncd);

      // Socket tracers are added after the file trace is fully configured.
      TRACESOCK.AddTracers(this, MC, ProductName);

      MC.SetDualTrace(this);

   }

   @Override
   public
   boolean
   CanShowURL(){
      return(false);
   }

   protected
   TRACE
   CreateTrace(
      String productname,
      boolean traceOn
   ){
      return new TRACEFIL(
         traceOn, productname, -2, false);
   }

   public static
      int
   DefGUIOption(){

      // DONT_ALLOW_GUI is a separate bit, not the absence of ALLOW_GUI; InitTrace only tests
      // ALLOW_GUI.
      if (BASUTIL.IsGUIPlatform()) {
         return ALLOW_GUI;
      }
      else {
         return DONT_ALLOW_GUI;
      }
   }

   private
      void
   DoStartupDelay(){

      // The delay is given in seconds; values of zero or below, including the -1 default, mean no
      // delay.
      int delay=GetParameter(DELAY_PARAM, -1);

      if (delay > 0) {
         MC.Trace("Delay start for "+delay+" seconds.") ;
         BASUTIL.SleepFor(delay * 1000);
      }
   }

   /**
    * Traces the class path entries, to see from which jar files classes and resources are picked up.
    */
   private void DumpClassPath() {
      MC.Trace("---------------------");
      MC.Trace("ClassPath file names:");
      // The ".jar" default only applies when java.class.path is unset.
      final String classPath = System.getProperty("java.class.path", ".jar");
      final String[] classPathElements = classPath.split(System.getProperty("path.separator"));
      final int count = classPathElements.length;
      for(int i = 0; i < count; i += 1) {
         final String element = classPathElements[i];
         MC.Trace(i + ": " + element);
      }
      MC.Trace("---------------------");
   }

   @Override
   public
      void
   Exit(
   ){
      Exit(0);
   }

   @Override
   public
      void
   Exit(
      int returnval
   ){
                // Closing the trace is guarded so that a failure while flushing the log never
                // prevents System.exit below.
                try {
                    StringBuffer buf=new StringBuffer("Program terminated ");
                     if (returnval == 0) {
                        buf.append("normally.");
                     }
                    else {
                        buf.append("abnormally ("+returnval+").");
                    }
                    String str=buf.toString();
                    // MC is null when Exit is called before the constructor has created the trace,
                    // so the message goes to standard output instead.
                    if(MC!=null) {
                        MC.Trace(str);
                        MC.GetTraceObj().Close();
                    }
                    else {
                        System.out.println(str);
                    }
                }
                catch (Throwable t) {
                    System.out.println("Error closing app.");
                }

      System.exit(returnval);
   }

   public
      String[]
   GetArgs(){
      return Args;
   }

   @Override
   public
      String
   GetDefIP(){
      return("127.0.0.1");
   }

   public
      DIRCMDS
   GetDir(){
      return Dir;
   }

   protected
      DIRCMDS
   GetDirCmd(
      String dirName,
      MCTRACE MC
   ){
      DIRCMDS dir;
      dir = DIRCMDS.GetDirCreated(dirName, (TRACEI) MC);
      if (dir == null) {
         dir = DIRCMDS.GetDIRCMDS(MC);
      }
      return dir;
   }

   @Override
   public
      DIRCMDSI
   GetDirCmdI(
      String dirname,
      MCTRACE MC
   ){
      return GetDirCmd(dirname, MC);
   }

   public
      String
   GetDirPath(){

      return Dir.GetDirPath();
   }

   @Override
   public
      Image
   GetImage(
      String filename,
      Component comp
   ){
      Image img;
      // The name is first tried as a URL and, if that is malformed, as a file path; a missing
      // file falls back to the /images/ folder on the class path.
      try {
         URL imageURL=new URL(filename);
         img=Toolkit.getDefaultToolkit().getImage(imageURL);
      } catch (MalformedURLException e) {
         img=new File(filename).exists() ? Toolkit.getDefaultToolkit().getImage(filename) : null;
      }

      if (img == null) {
         MC.Trace("Failed to load image: \""+filename+"\".  Try in jar.");
         return GetImageFromJar(filename, comp);
      }

      return BASUTIL.LoadImage(img, comp, filename);
   }

/**
 * Loads an image from the /images/ folder on the class path.
 * @param filename String
 * @param comp Component
 * @return Image, or null if it was not found
 */
   @Override
   public
      Image
   GetImageFromJar(
      String filename,
      Component comp
   ){
      String fullname="/images/"+filename;
      URL url=getClass().getResource(fullname);
      if (url != null) {
         Image img = Toolkit.getDefaultToolkit().getImage(url);
         return BASUTIL.LoadImage(img, comp, fullname);
      }

      MC.Trace("Failed to load image from jar: \""+filename+"\".");
      return null;
   }

   @Override
   public INIFILE GetIniFile() {
      return IniFile;
   }

   public
      String
   GetIniFileName(
   ){
      return IniFileName;
   }

   @Override
   public
      boolean
   GetParameter(
      String param,
      boolean default_value
   ){
      boolean value=default_value;
      // GenSection is null while the constructor runs before LoadIniFile, so early lookups see
      // only the command line switches.
      if (GenSection != null) {
         value=GenSection.GetParameter(param, default_value);
      }
      value=Switches.GetValue(param, value);
      return value;

   }

   @Override
      public
         char
   GetParameter(
      String param,
      char newval
   ){
      char value=newval;
      if (GenSection != null) {
         value=GenSection.GetParameter(param, newval);
      }
      value=Switches.GetValue(param, value);
      return value;
   }

   @Override
      public
         int
   GetParameter(
      String param,
      int newval
   ){
         int value=newval;
         if (GenSection != null) {
            value=GenSection.GetParameter(param, value);
         }
         value=Switches.GetValue(param, value);
         return value;
   }

   @Override
      public
         String
   GetParameter(
      String param,
      String newval
   ){
         String value=newval;
         if (GenSection != null) {
            value=GenSection.GetParameter(param, newval);
         }
         value=Switches.GetValue(param, value);
         return value;
   }

   // Lists the parameters of both the ini file section and the command line switches.
   @Override
   public
   String[]
   GetParameterList(
   ){
      STRINGCOLLECTION params=new STRINGCOLLECTION(MC);
      // A name set both in the ini file and on the command line is listed once.
      params.SetDisallowDoubles(true);
      if (GenSection != null) {
         params.Add(GenSection.GetParameterList());
      }

      String[] paramlist=Switches.GetParameterList();
      params.Add(paramlist);

      return params.GetArray();
   }

   @Override
   public DIRCMDSII GetProgDir() {
      return GetDir();
   }

   @Override
   public
   PARAMACCESS
   GetSecondarySettings(
   ){
      return GenSection.GetSecondarySettings();
   }

   @Override
   public
      boolean
   IsApplication(){
      return(true);
   }

   @Override
   public
      boolean
   IsNightMode(){
      return(NightMode);
   }

   private
      void
   LoadIniFile(
      String productname
   ){
      String contents="";

      IniFileName=productname+".ini";

      contents = Dir.ReadFile(IniFileName, "App");

      if (contents == null) {
         contents = "";
      }
      IniFile=new INIFILE(contents, true, MC);

      GenSection = IniFile.GetSectionCreated(GEN_SECTION_NAME);

   }

   private
      void
   LoadSwitches(
      String[] args
   ){
      Switches=new INISECTN(CMDLINE_SECTION_NAME, true, null);

      String option=null;
      int i;
      int num_unnamed_args=0;
      String arg;
      int num_args=args.length;

      for (i=0; i < num_args; i++) {
         arg=args[i];
         if (option != null) {
            Switches.SetValue(option, args[i]);
            option=null;
         }
         else {
            if (arg.startsWith("-") || arg.startsWith("/")) {
               // Get rid of dash or slash.
               option=arg.substring(1);
            }
            else {
               // Use the argument number for the option name if no dash or slants
               // was found.
               Switches.SetValue(CMD_ARGUMENT+num_unnamed_args, args[i]);
               num_unnamed_args++;
            }
         }
      }

   }

   @Override
      public
         void
   PlaySound(
         String sound_file
   ){
      MC.Trace("Trying to play sound:"+sound_file);
      try {
         URL url=new URL(sound_file);

         AudioClip audio_clip=Applet.newAudioClip(url);
         audio_clip.play();

      } catch (MalformedURLException e) {
         MC.Trace("Error: PlaySound - Caught bad sound file URL");
      }
   }

   @Override
      public
         void
   ReloadParameters(
   ){
      PARAMACCESS save=GenSection.GetSecondarySettings();

      LoadIniFile(ProductName);

      // Command line switches are not reloaded; they keep overriding the reloaded ini values.
      SetSecondarySettings(save);
   }

   @Override
   public
   void
   RemoveParameter(
      String param
   ){
      GenSection.RemoveKey(param);
   }

   @Override
   public void SaveParameters() {
      if (IniFileName != null) {
         Dir.WriteFile(IniFileName, IniFile.toString(), "SaveParameters");
      }
   }

   @Override
   public
      void
   SetNightMode(
      boolean yes_no
   ){
      NightMode=yes_no;
   }

   @Override
   public
      void
   SetParameter(
      String parm_name,
      String newval
   ){
      GenSection.SetValue(parm_name, newval);
   }

   @Override
   public
      void
   SetParameter(
      String parm_name,
      int newval
   ){
      GenSection.SetValue(parm_name, newval);
   }

   @Override
   public
      void
   SetParameter(
      String parm_name,
      boolean newval
   ){
      GenSection.SetValue(parm_name, newval);
   }

   @Override
   public
   void
   SetSecondarySettings(
      PARAMACCESS values
   ){
      GenSection.SetSecondarySettings(values);
   }

/**
 * The application does not show URLs; the arguments are ignored.
 * @param theURL URL
 * @param target String
 * @return boolean always false
 */

   @Override
   public
      boolean
   ShowURL(
      String theURL,
      String target
   ){
      return(false);
   }

}
