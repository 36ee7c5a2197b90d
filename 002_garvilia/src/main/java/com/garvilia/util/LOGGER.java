package com.garvilia.util;

import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.apache.log4j.PropertyConfigurator;

/**
 * <strong> LOGGER holds the log4j version of the logger object
 * 
 * </strong>
 * 
 * <p>
 * A LOGGER is based on the standard LOG4J logger module. LOGGER is in place as a single point for any changes
 * necessary when migrating to/from log4j.
 * </p>
 * 
 *
 */
public final class LOGGER {
    
    public static final String FILENAME_PROPERTIES = "log.ini";
    
    //=========================================================================
    // OBJECT VARIABLES
    //=========================================================================
    // These are variables which are owned by this object, and which
    // should be updated internally.
    
    /** Reference to log object */
    private Logger Log;
    
    //=========================================================================
    // STATIC VARIABLES
    //=========================================================================
    
    private static LOGGERMONITORI Monitor;
    
    /** Indicates whether configureLog4j has already been called */
    private static boolean IsAlreadyConfigured = false;
    private static String LogFilename = "log.ini";
    
    private static String appName = null;
    
        
  
    //=========================================================================
    // CONSTRUCTORS
    //=========================================================================
    
    /** Constructor */
    private void _Constructor(){
    }
    
    /** Constructor used by InitLogger() */
    private LOGGER(String name){
        Log = Logger.getLogger(name);
        DoLoggerCreated();
    }
    
    //=========================================================================
    // METHODS
    //=========================================================================
    
    /** Configure log4j to take the appName into account.
    @param iniDir - the directory containing the log4j configuration file
    @param applicationName - the name of the application being traced.
    */
    public static void ConfigureLog4j(String iniDir, String applicationName) {
        appName = applicationName;
        ConfigureLog4j(iniDir);
    }
    /** Configure log4j from the configuration file in the given directory, once only.
    @param iniDir - the directory containing the log4j configuration file
    */
    private static void ConfigureLog4j(String iniDir) {

      if (!IsAlreadyConfigured) {

        MCTRACE mc = new MCTRACE(false);
        DIRCMDS dir = DIRCMDS.GetDirIfExists(iniDir, mc);

        boolean loadProperties = true;
        // If an application name is set, name the trace file after it.
        if (dir != null) {
            if(dir.FileExists(FILENAME_PROPERTIES, "Check log.ini")) { 
            LogFilename = dir.GetFilePath(FILENAME_PROPERTIES);

            if (appName != null) {
                try {
                    // Get file properties...
                    Properties props = new Properties();
                    FileReader configurator;
                    configurator = new FileReader(LogFilename);
                    try {
                        props.load(configurator);
                    } finally {
                        configurator.close();
                    }
                    // See if the trace file name already contains the appName
                    String logFile = props.getProperty("log4j.appender.TraceFile.file");
                    boolean replaceNonUnique = logFile != null && !logFile.toUpperCase().contains(appName.toUpperCase());
                    if (replaceNonUnique) {
                    int slashPos = logFile.lastIndexOf("/");
                    if (slashPos > 0 && slashPos < logFile.length()) {
                        logFile = logFile.substring(0, slashPos+1);
                        logFile += appName + ".trc";
                        props.setProperty("log4j.appender.TraceFile.file",  logFile);
                        PropertyConfigurator.configure(props);
                        loadProperties = false;
                    }
                }
            } catch (IOException e) {
            	
            }
          }
        	if (loadProperties)
            	PropertyConfigurator.configure(LogFilename);
            }
        }

        // Do not allow a bad configuration to stand.
        // If there are no appenders, use the default properties.
        if (!IsLog4jConfigured()) {
            dir = DIRCMDS.GetDirCreated(iniDir, mc);
            Properties props = GetDefaultProperties(dir.GetDirPath());
            PropertyConfigurator.configure(props);
           }
          IsAlreadyConfigured = true;
        }
    }
    
    
    /** Logs a debug message.
        @param msg - the message to log */
    public void Debug(Object msg){Log.debug(msg);}
    
    /** Logs a debug message as well as exception info from a throwable
    @param msg - the message to log 
    @param t - throwable with exception info to log
    */
    public void Debug(Object msg, Throwable t){Log.debug(msg, t);}
    
    private void DoLoggerCreated() {
        if(Monitor != null) {
            Monitor.LoggerCreated(this);    
        }        
    }
    
    /** Logs an error message.
        @param msg - the message to log */
    public void Err(Object msg){Log.error(msg);}
    
    /** Logs an error message as well as exception info from a throwable
    @param msg - the message to log 
    @param t - throwable with exception info to log
    */
    public void Err(Object msg, Throwable t){Log.error(msg, t);}
    
    /** Logs a FATAL message.
    @param msg - the message to log */
    public void Fatal(Object msg){Log.fatal(msg);}
    
    /** Logs a FATAL message as well as exception info from a throwable
    @param msg - the message to log 
    @param t - throwable with exception info to log
    */
    public void Fatal(Object msg, Throwable t){Log.fatal(msg, t);}
    
    
    
    /** Generates a logger name from a root name and a specific name.
    * @param rootName - logger name from which this logger should inherit appenders
    * @param specificName - specific part of name, which is to be combined with root
    * 
    * @return the combined logger name
    */
    public static String GenerateLoggerName(String rootName, String specificName) {
        BASUTIL.AssertString(rootName, "Root Name is required");
        BASUTIL.AssertString(specificName, "Specific Name is required");
        String uniqueName;
        if (!rootName.endsWith(".")) {
            rootName = rootName + ".";
        }

        uniqueName = rootName + specificName;
        return uniqueName;
    }
    
    /** Retrieves all appenders attached to this logger
        @return an enumeration of Appender log objects */
    public Enumeration GetAllAppenders(){return Log.getAllAppenders();}
    
    
    /**
    * Retrieves a list of all log4j loggers that are currently in memory along with the effective level
    * and the set level.
    * 
    * @param mc - the variable used to send debug/trace/error messages
    * @return STRINGTABLE
    */
    public static STRINGTABLE GetCurrentLoggerTable(MCTRACE mc) {
        STRINGTABLE table = new STRINGTABLE(mc);
        for (Enumeration enu = LogManager.getCurrentLoggers(); enu.hasMoreElements();) {
            table.AddRow(GetLoggerFields((Logger)enu.nextElement(), mc));                
        }
        table.Sort(0);
        table.AddRow(new String[]{"Logger Name", "Effective Level", "Set Level"}, 0);
        table.AddRow(new String[]{"===========", "===============", "========="}, 1);
        Logger rootLogger = LogManager.getRootLogger();
        table.AddRow(GetLoggerFields(rootLogger, mc).GetArray(), 2);
        return table;
    }
    
    /** Builds default log4j properties logging to the console and to default.trc in the given directory */
    private static Properties GetDefaultProperties(String traceDirPath) {
        //Define some useful pattern strings.
        String message = "%m%n";
        String outputPattern = "%d " + message;
        String layout = "org.apache.log4j.PatternLayout";
        Properties props = new Properties();
        
        //Build the log4j default property list in-memory.
        //Add the root logger.
        props.setProperty("log4j.rootLogger","INFO, Console, TraceFile");
        // Add the Console appender.
        props.setProperty("log4j.appender.Console","org.apache.log4j.ConsoleAppender");
        props.setProperty("log4j.appender.Console.layout",layout);
        props.setProperty("log4j.appender.Console.layout.ConversionPattern",outputPattern);
        //Add the TraceFile appender.
        props.setProperty("log4j.appender.TraceFile","org.apache.log4j.RollingFileAppender");
        props.setProperty("log4j.appender.TraceFile.layout",layout);
        props.setProperty("log4j.appender.TraceFile.layout.ConversionPattern",outputPattern);
        props.setProperty("log4j.appender.TraceFile.file", traceDirPath + "/default.trc");
        props.setProperty("log4j.appender.TraceFile.MaxBackupIndex", "5");
        props.setProperty("log4j.appender.TraceFile.MaxFileSize", "10MB");
        props.setProperty("log4j.appender.TraceFile.Append", "true");
        return props;
    }
    
    /**
    * Gets the required fields for the given log4j logger.  Will return a {@link STRINGCOLLECTION} of 3 items:
    * <ol>
    * <li>logger name</li>
    * <li>logger current effective level</li>
    * <li>logger set level</li>
    * </ol>
    * 
    * @param logger - the Logger to obtain the fields for
    * @param mc - the variable used to send debug/trace/error messages
    * @return STRINGCOLLECTION
    */
    private static STRINGCOLLECTION GetLoggerFields(Logger logger, MCTRACE mc) {
        STRINGCOLLECTION items = new STRINGCOLLECTION(mc);
           Level lvl = logger.getLevel();
           String setLevel = lvl != null? "" + lvl: "";
           items.AddItem(logger.getName());
           items.AddItem("" + logger.getEffectiveLevel());
           items.AddItem(setLevel);
        return items;
    }
    
    /** Returns the underlying logger object 
       @return the logger object for this logger if there is one*/
    public Logger GetLoggerObj(){return Log;}

    /** @return the monitoring object */
    public static LOGGERMONITORI GetMonitor(){return Monitor;}

	/**
	 * Returns the name of this <tt>Logger</tt>.
	 */
    public String GetName(){return Log.getName();}

    /** Logs an info messsage 
        @param msg - the message to log*/
    public void Info(Object msg){Log.info(msg);}
    
    /** Logs an info message and a Throwable.
    @param msg - the message to log
    @param t - the throwable to log*/
    public void Info(Object msg, Throwable t){Log.info(msg, t);}


    /** Provides the externally called methods for obtaining an appropriate logging object
        @return the enhanced logger object */
    public static LOGGER InitLogger(Object obj){
        return InitLogger(obj.getClass());
    }
    /** Provides the externally called methods for obtaining an appropriate logging object
        @return the enhanced logger object    */
    public static LOGGER InitLogger(Class clazz){
        return InitLogger(clazz.getName());
    }
    /** Provides the externally called methods for obtaining an appropriate logging object
        @return the enhanced logger object */
    public static LOGGER InitLogger(String name){
        return InitLogger(name, null);
    }

      /** Provides the externally called methods for obtaining an appropriate logging object
      @return the enhanced logger object */
      public static LOGGER InitLogger(String name, LOGGERMONITORI monitor){
          String logIniDir = null;
          return InitLogger(logIniDir, name, monitor);
      }

      private static LOGGER InitLogger(String logIniDir, String name, LOGGERMONITORI monitor,
              boolean ignored_forceTraceOn){
          return InitLogger(logIniDir, name, monitor);
      }

    /** Client method creates an application-specific logger.
       * @param logIniDir - location of log.ini file.
       * @param name - logger name from which this logger should inherit appenders
       * @param monitor - the monitor to notify, or null
       * 
       * @return the new logger
       */
      public static LOGGER InitLogger(String logIniDir, String name, LOGGERMONITORI monitor){
          LOGGER l = null;
          if(IsAvailable()) {
              if(monitor != null) {
                  SetMonitor(monitor);
              }
          	l = new LOGGER(name);
              ConfigureLog4j(logIniDir);
          }
          return l;
      }
      
    /** Provides the externally called methods for obtaining an appropriate logging object based on the current class's package.
        @return the enhanced logger object */
    public static LOGGER InitPackageLogger(Object obj){
        String name = obj.getClass().getName();
        int idx = name.lastIndexOf(".");
        if (idx != -1){
            String packageName = name.substring(0, idx);
            return InitLogger(packageName);
        }
        else
            return null;
    }

    
    /** Indicates if the LOG4J classes are loadable.
        @return true if Log4J classes are loadable, false if not   */
    public static boolean IsAvailable(){
        boolean isLoadable = false; // have to assume it is not available
    	String loggerName = "org.apache.log4j.Logger";
        try{
            Class.forName(loggerName);
            isLoadable = true;
        } catch (Throwable th){
            //Ignore
        }
        return isLoadable;
    }

    /** Indicates whether specified logger is enabled for DEBUG messages
        @return true if debug mode is enabled, false if not */
    public boolean IsDebugEnabled(){return Log.isDebugEnabled();}
    
    
    /** Indicates whether specified logger is enabled for ERROR messages
        @return true if errors are logged */
    public boolean IsErrorEnabled(){return Log.isEnabledFor(Level.ERROR);}
    
    
    /** Indicates whether specified logger is enabled for FATAL messages
        @return true if fatals are logged */
    public boolean IsFatalEnabled(){return Log.isEnabledFor(Level.FATAL);}
    
    /** Indicates whether specified logger is enabled for INFO messages
        @return true if Info messages are logged */
    public boolean IsInfoEnabled(){return Log.isInfoEnabled();}


    /** Determine whether the current LOG4J set up has any appenders.  If there are no appenders, then the LOG4J is not configured.
    @return true if there are appenders, or if the root logger cannot list them.*/
    private static boolean IsLog4jConfigured() {
        boolean isConfigured = true;
        Logger rootLogger = Logger.getRootLogger();
        // Not every logger implementation provides getAllAppenders;
        // look it up through reflection and treat its absence as configured.
        Class c = rootLogger.getClass();
        try {
            c.getMethod("getAllAppenders", null);

        } catch (Exception e) {
            // we didn't find the method...
            return true;
        }
        
        Enumeration en = rootLogger.getAllAppenders();
        isConfigured = en.hasMoreElements();
        return isConfigured;
    }

    /**
    * Places a context in the Log4j MDC, allowing for custom pattern layouts that can take these values in account
    * @param key the key for context
    * @param context the context to associate with the key
    */
    public static void PutContext(String key, Object context) {
       MDC.put(key, context); 
    }
    
    /**
    * Removes a context from the Log4j MDC
    */
    public static void RemoveContext(String key) {
        MDC.remove(key);
    }
    
    /** Re-initializes the log4j system from the current configuration file
     */
	public static void ResetConfiguration() {
		PropertyConfigurator.configure(LogFilename);
	}
    


    /** Sets the log4j additivity of this logger through reflection.
        @param addi - the additivity to set */
    public void SetAdditivity(boolean addi){
        Method meth = null;
        try {
            meth = Log.getClass().getMethod(
                "setAdditivity",
                new Class[] { Boolean.TYPE });
        } catch (SecurityException e) {
            Err("Failed to get method:", e);
        } catch (NoSuchMethodException e) {
            Warn("Attempted to set log4j additivity=" + addi
                + " for logger=\""
                + GetName()
                + "\" but the method could not be found."
                + "  Possibly running under log4j-over-slf4j where this is not supported."
                + "  Please configure the additivity for this logger in the external config file.", e);

        }
        if (meth != null) {
            try {
                meth.invoke(Log, new Boolean[] { new Boolean(addi)});
            } catch (Exception e) {
                Err("Failure invoking method="+meth+":", e);
            }
        }
        
    }
    
    /** Sets the monitor that is notified on certain actions.
    @param monitor
    */
    public static void SetMonitor(LOGGERMONITORI monitor) {
        BASUTIL.Assert(Monitor == null, "Log monitor may not be reset via InitLogger");
        Monitor = monitor;
    }

    /** String representation of the LOGGER
    * @return a String representation of the LOGGER
    */
    public String toString() { 
    	String loggerName = "N/A";
    	String level = "N/A";
    	if(Log != null) {
    	    loggerName = Log.getName();
    	    level = "" + Log.getLevel();
    	}
        String str = "LOGGER[" + loggerName + "] [" + level + "]";
        return str;
    }
    /** Logs a warning messsage
        @param msg  - the Object to print */
    public void Warn(Object msg){Log.warn(msg);}
    
    /** Logs a warning message as well as exception info from a throwable
    @param msg - the message to log 
    @param t - throwable with exception info to log
    */
    public void Warn(Object msg, Throwable t){Log.warn(msg, t);}

} // end of class LOGGER
