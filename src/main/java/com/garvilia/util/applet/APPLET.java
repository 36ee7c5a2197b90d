package com.garvilia.util.applet;

import com.garvilia.util.BASUTIL;
import com.garvilia.util.CtcRuntime;
import com.garvilia.util.DIRCMDSI;
import com.garvilia.util.DIRCMDSII;
import com.garvilia.util.DIRCMDSLT;
import com.garvilia.util.HELPHAND;
import com.garvilia.util.INIFILE;
import com.garvilia.util.INISECTN;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.PARAMACCESS;
import com.garvilia.util.STRINGCOLLECTION;
import com.garvilia.util.SYSACCESS;
import com.garvilia.util.THREAD;
import com.garvilia.util.THREADI;
import com.garvilia.util.TRACE;
import com.garvilia.util.TRACESOCK;
import com.garvilia.util.WINMGR;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

/******************************************************************************
 * Contains general services used by CTC Core applets.
 * This class derives from the Java Applet class and implements the
 * services used by CTC Core applets.
 * This class needs to be extended by implementing the CreateApp(MCTRACE mc)
 * method to construct the new applet contents.
 *****************************************************************************/
public abstract class APPLET extends Applet implements SYSACCESS, THREADI, HELPHAND
{
//========  Private Constants

   private static final String CLASS = "APPLET";


   // Keeps new pages from replacing current browser page after clicking a link
   private static final String NEW_WINDOW     = "_blank";

   // Keeps clicking on a new web page link in same browser page.
   private static final String BROWSER_WINDOW = "_self";


   // Parameter naming the directory that holds the INI file
   private static final String CMD_INI_DIRECTORY     = "d";

   
//========  Private Data Members

   // Used to perform tracing.
   private MCTRACE MC;
   
   // Program's main window
   private WINMGR  Win;
   
   private String HelpPrefix = "LNK";
   
   // Name of the applet settings Ini file
   private String IniFileName = null;
   
   // INI File is used to load applet settings
   private INIFILE IniFile;
   
   // Directory commands object.
   private DIRCMDSLT Dir;
   
   // General Section of the Ini file
   private INISECTN GenSection;
   
   // Configuration parameters to retrieve first from the INI file.
   private static final String[] IniPriParamStrs = {"Trace"};
   
   // Is TRUE once when the applet has been started flag.
   private boolean AppletStarted = false;

   // Is TRUE if the applet is in night mode
   private boolean NightMode = false;


//========  Protected Methods

   /****************************************************************************
    * Allows the parent to create the applet when it is ready.
    * @param  mc  Internal trace object to use.
    ***************************************************************************/
   protected abstract void CreateApp(MCTRACE mc);
   
   /****************************************************************************
    * Returns the name of the applet.
    * Used for the INI file name and trace messages.
    * @return  Name of the applet.
    ***************************************************************************/
   protected abstract String GetAppletName();

//========  Public Methods


   /****************************************************************************
    * Tells if the ability to show URLs is supported.
    * @return  TRUE - URLs may be displayed.
    ***************************************************************************/
   @Override
   public boolean CanShowURL()
   {
      return true;
   }

   /****************************************************************************
    * Creates a tracer to use for tracing.
    * Returns a new trace object to use or NULL to use the default trace object.
    * This method may be overridden by applets 
    * that have their own tracing implementations.
    * @param  traceOn   True tracing should be turned on.
    *                    False, keep tracing off.
    * @return  The trace object to use or NULL for the default trace.
    ***************************************************************************/
   protected TRACE CreateTrace(boolean traceOn)
   {
      return null;
   }

   /****************************************************************************
    * Exits the applet.
    ***************************************************************************/
   @Override
   public void Exit()
   {
      String endUrl = GetParameter("ENDURL", GetRootURL());
      Exit(endUrl);
   }

   /****************************************************************************
    * Exits the applet.
    * @param retval  Return value for the Exit.
    ***************************************************************************/
   @Override
   public void Exit(int retval)
   {
      MC.Trace("APPLET Exit( " + retval + " )");

      // Exit with a return value uses ERRURL instead of ENDURL, with the same site-root default.
      String errUrl = GetParameter("ERRURL", GetRootURL());
      Exit(errUrl);
   }

   /****************************************************************************
    * Exits the applet.
    * @param  urlStr  Location to go to after exiting.
    *                 NULL or "None" then do nothing.
    ***************************************************************************/
   public void Exit(String urlStr)
   {
      // Close the window, if used...

      if (Win != null)
      {
         // Win is cleared before CloseWindow so a re-entrant Exit triggered while closing does not
         // close the same window again.
         WINMGR ww = Win;
         Win = null;
         ww.CloseWindow();
      }

      // The applet contents are removed before navigating away so the page no longer shows stale
      // components.
      removeAll();

      MC.Trace("APPLET.Exit() " + urlStr);
      if (urlStr != null)
      {
         // "None" (any case) suppresses navigation, letting a page keep the browser where it is on
         // exit.
         if (!urlStr.equalsIgnoreCase("None"))
         {
            ShowURL(urlStr, BROWSER_WINDOW);
         }
      }

      // CloseBrowser ends the whole VM, which also takes down the browser hosting it when the VM
      // runs in-process.
      if (GetParameter("CloseBrowser", false))
      {
         System.exit(0);
      }
   }

   /****************************************************************************
    * Get the frame for the browser window.
    * @return  The frame used for the web browser.
    ***************************************************************************/
   public Frame GetBrowserWindow()
   {
      Component comp;

      // This walks up the AWT parent chain to the first enclosing Frame; the result is null when
      // the applet is not inside one.
      for (comp = this; comp != null && !(comp instanceof Frame);
         comp = comp.getParent());
      
      return (Frame) comp;
   }

   /****************************************************************************
    * Returns the default IP address to use for communication with the host.
    * @return  Default host IP address.
    ***************************************************************************/
   @Override
   public String GetDefIP()
   {
      URL docBase = getDocumentBase();
      String hostIP = docBase.getHost();
      // A document loaded from a file URL has an empty host, so the loopback address is used.
      if (hostIP.length() == 0)
         hostIP = "127.0.0.1";   // Force the use of the local machine

      return hostIP;
   }

   /****************************************************************************
    * Returns the directory manager to use for file access.
    * @return  Directory manager.
    ***************************************************************************/
   private DIRCMDSLT GetDir()
   {
      // Instantiate dir if needed

      if (Dir == null)
      {
         // The "d" parameter is read before the INI file exists, so it only comes from the applet
         // tag. The INI lookup falls back to the default here.
         String dirName = GetParameter(CMD_INI_DIRECTORY, "");
         if (dirName.length() == 0)
         {
            dirName = BASUTIL.GetUserHome() +
                      BASUTIL.GetSystemFileSep() +
                      "garvilia" +
                      BASUTIL.GetSystemFileSep() +
                      "applets";
         }

         // The directory manager is created once and cached; later changes to "d" have no effect.
         Dir = DIRCMDSLT.GetDIRCMDSLT(dirName, MC);

         if (Dir != null)
         {
            // Set the directory's path into a system property

            Properties props = System.getProperties();
            // The resolved directory is published as the system property "garvilia.dir" so other
            // code in the VM can locate it.
            props.put("garvilia.dir",
               Dir.GetDirPath());
         }
      }

      return Dir;
   }

   /****************************************************************************
    * Retrieves INI file object.
    * @return the INI file object from which values may be retrieved.
    ***************************************************************************/
   @Override
   public INIFILE GetIniFile()
   {
      return IniFile;
   }

   /****************************************************************************
    * Retrieves a configuration parameter from the INI file.
    * @param  paramName  Name of the parameter to retrieve.
    * @param  defStr     Default to use if parameter is not set.
    * @return  Parameter's value.
    * @see    #GetParameter
    ***************************************************************************/
   private String GetIniParameter(String paramName, String defStr)
   {
      String value;
      
      if (GenSection == null)
      {
         value = defStr;
      }
      else
      {
         value = GenSection.GetParameter(paramName, defStr);
      }
      
      return value;
   }

   /****************************************************************************
    * Retrieves an image from a given file.
    * @param fileName  File containing the image to retrieve
    *                   or the absolute URL to the image.
    * @param comp      Component to set the mouse to "wait" cursor.
    * @return  Image retrieved from the given file.
    * @see #GetImageFromJar
    ***************************************************************************/
   @Override
   public Image GetImage(String fileName, Component comp)
   {
      // Request the privilege first if this is Netscape
      if (BASUTIL.IsVMNetscape())
      {
         try
         {
            // The privilege is requested only under the Netscape VM. Denial aborts the image load,
            // while a missing PrivilegeManager class is ignored.
            String requestedPrivilege = "TerminalEmulator";

            Class PrivilegeManager =
                  Class.forName("netscape.security.PrivilegeManager");

            Method enablePrivilege =
                  PrivilegeManager.getMethod("enablePrivilege",
                     new Class[] {String.class});

            enablePrivilege.invoke(null, new String[]{requestedPrivilege});
         }
         catch(InvocationTargetException e)
         {
            // Trace the exception thrown by the invoked method itself.
            Throwable targetException = e.getTargetException();
            MC.Trace("Netscape security exception", targetException);
            return null;
         }
         catch(ClassNotFoundException e)
         {
            // If the class is not found, it is just not Netscape.
         }
         catch(Exception e)
         {
            MC.Trace("Unexpected security exception", e);
            return null;
         }
      }

      URL url = GetImageURL(fileName);
      return GetImage(url, comp, fileName);
   }

   /****************************************************************************
    * Retrieves an image from a given file.
    * @param  url      URL to the image to retrieve
    * @param  comp     Component to set the mouse to "wait" cursor.
    * @param  dbgID    Identifys image getting for debugging.
    * @return  Image retrieved from the given file.
    ***************************************************************************/
   private Image GetImage(URL url, Component comp, String dbgID)
   {
      if (url == null)
      {
         return null;
      }
      
      Image img;   
      try
      {
         img = getImage(url);
      }
      catch (Exception ex)
      {
         MC.Trace(dbgID + ": Unable to load image " + url, ex);
         return null;
      }

      // getImage only starts an asynchronous load; BASUTIL.LoadImage is where the image is
      // actually waited for.
      img = BASUTIL.LoadImage(img, comp, dbgID);
      return img;
   }

   /****************************************************************************
    * Retrieves an image from a given file that is inside a JAR.
    * The file is looked up under the "/images/" resource folder.
    * @param fileName  File containing the image to retrieve.
    * @param comp      Component to set the mouse to "wait" cursor.
    * @return  Image retrieved from the given file, or null if not found.
    * @see #GetImage
    ***************************************************************************/
   @Override
   public Image GetImageFromJar(String fileName, Component comp)
   {
      // This uses a leading slash, so the path is resolved from the classpath root and not from
      // this class's package.
      String path = "/images/" + fileName;
      URL url = getClass().getResource(path);
      if (url != null)
      {
         return GetImage(url, comp, path);
      }
      return null;
   }

   /****************************************************************************
    * Retrieves an image URL from a given file.
    * @param  fileName File containing the image to retrieve.
    * @return  Image URL retrieved from the given file.
    ***************************************************************************/
   private URL GetImageURL(String fileName)
   {
      URL url = null;
      try
      {
         // An absolute URL is used as is. Anything that is not a valid URL is treated as relative
         // to the code base.
         url = new URL(fileName);
      }
      catch(MalformedURLException ex)
      {
         URL codeBase = getCodeBase();
         String baseURL = codeBase.toString();
         try
         {
            // The code base string normally ends in "/", so this can produce a double slash such
            // as ".../app//img.gif".
            url = new URL(baseURL + "/" + fileName);
         }
         catch(MalformedURLException ex2)
         {
            MC.Trace("APPLET.GetImage(): Failed to construct URL for " + fileName
                      + " baseURL=" + baseURL);
         }
      }

      return url;
   }

   /****************************************************************************
    * Retrieves a configuration parameter from the INI file.
    * Part of the SYSACCESS interface.
    * @param  paramName    Name of the parameter to retrieve.
    * @param  defaultValue Default to use if parameter is not set.
    * @return  Parameter's value.
    * @see    #SetParameter
    ***************************************************************************/
   @Override
   public boolean GetParameter(String paramName, boolean defaultValue)
   {
      // Booleans are stored as the first letter, so any value starting with t or T (such as
      // "true") is true, and anything else that is set, such as "yes" or "1", is false.
      char defChar = defaultValue ? 'T' : 'F';

      if (GetParameter(paramName, defChar) == 'T')
         return true;

      return false;
   }

   /****************************************************************************
    * Retrieves a configuration parameter from the INI file.
    * Part of the SYSACCESS interface.
    * @param  paramName    Name of the parameter to retrieve.
    * @param  defaultValue Default to use if parameter is not set.
    * @return  Parameter's value.
    * @see    #SetParameter
    ***************************************************************************/
   @Override
   public char GetParameter(String paramName, char defaultValue)
   {
      // The char default is passed as a one-character string, so an unset parameter yields that
      // char. A value set to spaces only trims to "", and the default char is then used.
      String text = GetParameter(paramName, defaultValue + "");
      if (text.length() == 0)
         text = defaultValue + "";

      return BASUTIL.UpCase(text.charAt(0));
   }

   /****************************************************************************
    * Retrieves a parameter value.
    * Parameters listed as INI priority parameters are taken from the INI
    * file first. Otherwise the parameter in the applet HTML tag is used.
    * If that is not set, retrieves parameter from the 
    * INI file. If still not found, the default is used.
    * Part of the SYSACCESS interface.
    * @param  paramName  Name of the parameter to retrieve.
    * @param  defStr     Default to use if parameter is not set.
    * @return  Parameter's value.
    * @see    #SetParameter
    ***************************************************************************/
   @Override
   public String GetParameter(String paramName, String defStr)
   {
      String value = null;                 // Temporary storage for parameter
      
      // Check for Ini parameters first
      if (IsIniPriParam(paramName))
      {
         value = GetIniParameter(paramName, null);
      }
       
      // An INI priority parameter that is unset or empty in the INI file falls through to the tag,
      // then back to the INI lookup with the default.
      if (!BASUTIL.IsStringSet(value))
      {
         value = getParameter(paramName);
         if (!BASUTIL.IsStringSet(value))
         {
            value = GetIniParameter(paramName, defStr);
         }
      }
      
      // The value can be null only when defStr is null and neither source sets the parameter; the
      // int overload depends on this to detect "not set".
      if (value != null)
         value = value.trim();

      return value;
   }

   /****************************************************************************
    * Retrieves an integer type of parameter.
    * Part of the SYSACCESS interface.
    * @param  paramName   Name of the parameter configuration information to retrieve.
    * @param  defNum      Default to use if parameter is not set.
    * @return  Parameter's value as an integer.
    ***************************************************************************/
   @Override
   public int GetParameter(String paramName, int defNum)
   {
      // A null default lets "not set" be told apart from a set value, so an unparsable value falls
      // to StrToInt's default handling.
      String text = GetParameter(paramName, null);

      if (text == null)
         return defNum;

      return BASUTIL.StrToInt(text, defNum);
   }

   /****************************************************************************
    * Returns a list of the parameter names set.
    * @return  Array of the parameter names.
    ***************************************************************************/
   @Override
   public String[] GetParameterList()
   {
      STRINGCOLLECTION params = new STRINGCOLLECTION(MC);
      // Duplicate names are rejected so each parameter appears once. Only INI parameters are
      // listed, not applet-tag ones.
      params.SetDisallowDoubles(true);
      
      if (GenSection != null)
      {
         params.Add(GenSection.GetParameterList());
      }
      return params.GetArray();
   }

   /****************************************************************************
    * Retrieves the program directory.
    * @return  Directory manager.
    ***************************************************************************/
   @Override
   public DIRCMDSII GetProgDir()
   {
      return GetDir();
   }

   /****************************************************************************
    * Get the context URL up until the next slash.
    ***************************************************************************/
   private String GetRootURL()
   {
      URL codeBase = getCodeBase();
      String baseURL = codeBase.toString();
      // Only the scheme and authority are kept. When no slash follows the host, the whole code
      // base string is returned unchanged.
      int index = baseURL.indexOf("//");
      if (index > 0)
      {
         index += 2;    // Step over the "//"
         index = baseURL.indexOf('/', index);
         if (index > 0)
         {
            baseURL = baseURL.substring(0, index);
         }
      }

      return baseURL;
   }

   /****************************************************************************
    * Retrieves the TRACE configuration state from parameter.
    * @return  True for tracing applet turned on.
    *          False, keep trace off.
    ***************************************************************************/
   private boolean GetTraceParam()
   {
      // TRACE takes precedence; DEBUG only supplies the default when TRACE is not set.
      boolean debug = GetParameter("DEBUG", false);
      return GetParameter("TRACE", debug);
   }

   /****************************************************************************
    * Start of applet.
    * Initializes the applet.
    ***************************************************************************/
   @Override
   public void init()
   {
      CtcRuntime.getRuntime().setSysAccess(this);
      
      // Create the trace object.

      MC = new MCTRACE(GetTraceParam());
      MC.Trace("*****  Starting " + GetAppletName());

      // Initialize help handler object.

      MC.SetHelpHandler(this);

      MC.SetSys(this);

      TRACESOCK.AddTracers(this, MC, toString());
      // The INI load and CreateApp run on the worker thread started here, so init() returns
      // without waiting for them, and GenSection, IniFile and the applet contents may still be
      // null when start() or other callers run.
      THREAD.StartThread(this, 0, null, "APPLET", MC);
   }

   /****************************************************************************
    * Tells if the program is running as an application.
    * @return  False, this is an applet.
    ***************************************************************************/
   @Override
   public boolean IsApplication()
   {
      return false;
   }
   
   /****************************************************************************
    * Tells if the parent application supports application-specific help.
    * @return  True if the parent is an application that supports help; False otherwise.
    ***************************************************************************/
   @Override
   public boolean IsApplicationHelp()
   {
      return false;
   }
   
   /****************************************************************************
    * Tells if the applet is running in night mode.
    * @return  True if the applet is operating in night mode; False otherwise.
    ***************************************************************************/
   @Override
   public boolean IsNightMode()
   {
      return NightMode;
   }
   
   /****************************************************************************
    * Tells if parameter should be retrieved first from the ini file.
    * @param paramName Name of the parameter.
    * @return True if added first from the INI file; false if not.
    ***************************************************************************/
   private boolean IsIniPriParam(String paramName)
   {
      for (int i=0; i<IniPriParamStrs.length;i++)
      {
         if (IniPriParamStrs[i].equalsIgnoreCase(paramName))
            return true;
      }
      
      return false;
   }

   /****************************************************************************
    * Tells if the applet has been started.
    * @return true once start() has been called
    ***************************************************************************/
   public boolean IsStarted()
   {
      return AppletStarted;
   }

   /****************************************************************************
    * Reads parameters from INI file and stores it in the IniFile instance.
    ***************************************************************************/
   private void LoadIniFile()
   {
      MC.TraceCall("APPLET.LoadIniFile()");
      String iniContents = "";
      IniFileName = GetAppletName();
      // With no applet name there is no INI file name, so IniFile and GenSection keep their
      // previous values (null on first load).
      if (IniFileName == null)    // Cannot save or load any thing
         return;
      String baseName = IniFileName;
      IniFileName = baseName + ".ini";

      DIRCMDSI dir = GetDir();
      if (dir != null)
      {
         iniContents = dir.ReadFile(IniFileName, "LoadIniFile");
      }

      // A missing file or no directory manager both give an empty INI, so GenSection is always
      // created when an applet name exists.
      if (iniContents == null)
         iniContents = "";
      IniFile = new INIFILE(iniContents, true, MC);

      // Set the secondary source if one exists

      PARAMACCESS secSettings = null;
      // Secondary settings hang off the old General section, so they are taken from it before the
      // section is replaced and then moved onto the new one. This keeps them across
      // ReloadParameters.
      if (GenSection != null)
      {
         secSettings = GenSection.GetSecondarySettings();
      }

      // GetSectionCreated returns the "General" section, adding it when the file lacks one, so
      // GenSection is non-null after this.
      GenSection = IniFile.GetSectionCreated("General");
      GenSection.SetSecondarySettings(secSettings);
   }

   /****************************************************************************
    * Play a sound from a given sound resource.
    * @param theSoundFile  Sound file to play as a URL
    ***************************************************************************/
   @Override
   public void PlaySound(String theSoundFile)
   {
      MC.TraceCall("PlaySound(" + theSoundFile + ")");
      MC.Trace("Trying to play sound: " + theSoundFile);
      try
      {
         URL url = new URL(theSoundFile);
         // newAudioClip is the static Applet factory available from Java 1.2; earlier VMs fall
         // back to the applet's play method.
         if (BASUTIL.IsMinimumJavaVersion(1, 2))
         {
            AudioClip clip = null;
            clip = newAudioClip(url);
            clip.play();
         }
         else
         {
            play(url);
         }
         
      }
      catch(MalformedURLException ex)
      {
         MC.Trace("Error: PlaySound - Caught bad sound file URL");
      }
   }

   /****************************************************************************
    * Reloads the program's parameters from the INI file.
    ***************************************************************************/
   @Override
   public void ReloadParameters()
   {
      LoadIniFile();
   }

   /****************************************************************************
    * Removes a parameter name value pair from the configuration.
    * Part of the SYSACCESS interface.
    * @param paramName Name of the parameter to remove.
    * @see    #GetParameter
    * @see    #SetParameter
    ***************************************************************************/
   @Override
   public void RemoveParameter(String paramName)
   {
      if (GenSection != null)
      {
         GenSection.RemoveKey(paramName);
      }
   }

   /****************************************************************************
    * Processes the running task.
    * Loads the INI file settings, sets up tracing and creates the applet
    * contents now that it is in a separate thread.
    * @param function   Task to perform as defined by the THREAD constants.
    * @param data1      Data item to use with function (can be null).
    ***************************************************************************/
   @Override
   public void RunInThread(int function, Object data1)
   {
      // LoadIniFile must come before GetTraceParam so that "Trace", an INI priority parameter, is
      // read from the INI file rather than only from the applet tag.
      LoadIniFile();
      
      boolean wasTraceOn = MC.IsTrace();
      boolean traceOn = GetTraceParam();
      TRACE traceObj = CreateTrace(traceOn);
      if (traceObj != null)
         MC.SetTraceObj(traceObj);
      MC.SetTrace(traceOn);
      // The startup banner is traced again only when tracing was off during init() and is on now,
      // so it is not logged twice when the applet tag already turned tracing on.
      if (traceOn && !wasTraceOn)
      {
         MC.Trace("*****  Starting " + GetAppletName() + "  *****");
      }

      // CreateApp runs last, after the INI settings and the final trace state are in place, so
      // subclasses see fully loaded parameters.
      CreateApp(MC);
   }

   /****************************************************************************
    * Saves the parameters to the INI file.
    * Part of the SYSACCESS interface.
    ***************************************************************************/
   @Override
   public void SaveParameters()
   {
      // This depends on LoadIniFile having run with an applet name and a directory; otherwise Dir
      // or IniFileName is null.
      Dir.WriteFile(IniFileName, IniFile.toString(), "SaveParameters");
   }

   /****************************************************************************
    * Stores the window manager to use for closing the current window.
    * @param  win     Window manager.
    ***************************************************************************/
   public void SetMainWin(WINMGR win)
   {
      Win = win;
   }

   /****************************************************************************
    * Sets that the applet is in night mode.
    * @param nightMode True if in night mode; False otherwise.
    ***************************************************************************/
   @Override
   public void SetNightMode(boolean nightMode)
   {
      NightMode = nightMode;
   }

   /****************************************************************************
    * Sets a given parameter's value.
    * Normally, is part of the SYSACCESS interface, but may be called elsewhere.
    * @param  paramName            Name of the parameter configuration information to store.
    * @param  value                  New value for this parameter.
    * @see    #GetParameter
    ***************************************************************************/
   @Override
   public void SetParameter(String paramName, String value)
   {
      // Until the INI file is loaded there is no General section, so sets are silently dropped.
      // The same applies to RemoveParameter and SetSecondarySettings.
      if (GenSection != null)
      {
         GenSection.SetValue(paramName, value);
      }
   }

   /****************************************************************************
    * Sets an integer type of parameter.
    * Normally, is part of the SYSACCESS interface, but may be called elsewhere.
    * @param  paramName   Name of the parameter configuration information to store.
    * @param value     New value for this parameter.
    * @see    #GetParameter
    ***************************************************************************/
   @Override
   public void SetParameter(String paramName, int value)
   {
      if (GenSection != null)
      {
         GenSection.SetValue(paramName, value);
      }
   }

   /****************************************************************************
    * Sets a boolean type of parameter.
    * Normally, is part of the SYSACCESS interface, but may be called elsewhere.
    * @param  paramName   Name of the parameter configuration information to store.
    * @param  value       New value for this parameter.
    * @see    #GetParameter
    ***************************************************************************/
   @Override
   public void SetParameter(String paramName, boolean value)
   {
      if (GenSection != null)
      {
         GenSection.SetValue(paramName, value);
      }
   }

   /****************************************************************************
    * Sets the secondary settings for the applet.
    * @param params Secondary source of parameters or null to remove.
    ***************************************************************************/
   @Override
   public void SetSecondarySettings(PARAMACCESS params)
   {
      if (GenSection != null)
      {
         GenSection.SetSecondarySettings(params);
      }
   }

   /****************************************************************************
    * Displays a window with help.
    * @param  helpPage  Name of the page of help to display.
    ***************************************************************************/
   @Override
   public void ShowHelp(String helpPage)
   {
      String defUrl = getCodeBase().toString() + "help/";
      String helpURL = GetParameter("HELPURL", defUrl);
      // Help pages are built as base + prefix + page + ".htm", for example "help/LNKmain.htm" for
      // page "main".
      ShowURL(helpURL + HelpPrefix + helpPage + ".htm", NEW_WINDOW);
   }

   /****************************************************************************
    * Displays a window with help.
    * @param  appletHelp          Name of the page of help for the applet to 
    *                                display if shown in an applet.
    * @param  applicationHelp     Name of the page of help for the applet to 
    *                                display if shown in an application.
    ***************************************************************************/
   @Override
   public void ShowHelp(String appletHelp, String applicationHelp)
   {
      // Applets always show the applet help page; applicationHelp is ignored here.
      ShowHelp(appletHelp);
   }

   /****************************************************************************
    * Displays a location in the web browser. If the address is not a valid
    * URL, it is tried again with an "http://" prefix.
    * @param  address       URL to display
    * @param  browserFrame  Should be one of "_blank", "_self", or "_top"
    * @return  True: can show the URL.
    *          False: no applet context or the URL is invalid.
    ***************************************************************************/
   @Override
   public boolean ShowURL(String address, String browserFrame)
   {
      MC.TraceCall("ShowURL( " + address + ", " + browserFrame + " )");
      AppletContext appletContext = getAppletContext();
      if (appletContext == null)
      {
         return false;
      }

      // Set the browser frame if not specified.

      if (browserFrame == null)
      {
         // A null frame opens a new browser window rather than replacing the applet's page.
         browserFrame = NEW_WINDOW;
      }

      // Display the URL being pointed at.

      try
      {
         appletContext.showDocument(new URL(address), browserFrame);
      }
      catch (MalformedURLException mex)
      {
         // Check for missing prefix.

         try
         {
            String preSlash = "http://";
            appletContext.showDocument(new URL(preSlash + address),
               browserFrame);
         }
         catch (MalformedURLException mex2)
         {
            MC.Trace("Web Location is invalid: " + address);
            return false;
         }
      }

      return true;
   }

   /****************************************************************************
    * Start of applet.
    * Marks the applet as started.
    ***************************************************************************/
   @Override
   public void start()
   {
      super.start();
      // This is set on every start() call, and it is not cleared when the applet stops.
      AppletStarted = true;
   }
}
