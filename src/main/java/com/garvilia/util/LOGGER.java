package com.garvilia.util;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.ThreadContext;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.DefaultConfiguration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.builder.api.AppenderComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.ComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.api.LayoutComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.LoggerComponentBuilder;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;
import org.apache.logging.log4j.core.config.properties.PropertiesConfigurationBuilder;

/**
 * A class wrapper for Log4j services
 *
 * The following standard services (GARVILIA) are available with Log4J
 * 		Debug(), Info() Warn(), Err(), Fatal()
 * 		IsDebugEnabled(), IsInfoEnabled(), IsErrorEnabled(), IsFatalEnabled()
 */
public final class LOGGER {
	public static final String FILENAME_PROPERTIES = "log4j2.properties";
	private Logger Log;
	private static LOGGERMONITORI Monitor;
	private static boolean IsAlreadyConfigured = false;
	private static String LogFilename = FILENAME_PROPERTIES;
	private static String appName = null;

	/**
	 * Private constructor
	 */
	private void _Constructor() {
		// not used
	}

	/**
	 * standard
	 */
	private LOGGER(String name) {
		Log = LogManager.getLogger(name);
		DoLoggerCreated();
	}

	/**
	 * Builds and initializes a configuration with a Rolling File Appender attached to the
	 * com.garvilia.util.ReportGroupsJob logger
	 *
	 * @param filepath The path to the log file
	 * @param fileName An alias name for the appender (suggest the file name without the extention)
	 * @param layoutPattern The output format
	 * @param maxBackups not used
	 * @param maxFileSizeInMB The size when the current log gets rolled over into an archive log file
	 * @param appendToExistingFile not used
	 * @param log not used
	 */
	private static void AddRollingFileAppender(String filepath, String fileName, String layoutPattern, int maxBackups, int maxFileSizeInMB, boolean appendToExistingFile, Logger log) {
		BASUTIL.AssertString(filepath, "filepath is required");
		BASUTIL.AssertString(layoutPattern, "layoutPattern is required");
		try {
			// A literal "${garvilia.dir}" in filepath is replaced with the core directory when that
			// property is set; otherwise the text stays as written.
			String garviLiaDirPath = BASUTIL.GetCTCoreDirProperty();
			if(garviLiaDirPath != null){
				filepath = STRUTIL.ReplaceAll(filepath, "${garvilia.dir}", garviLiaDirPath);
			}
			ConfigurationBuilder<BuiltConfiguration> builder = ConfigurationBuilderFactory.newConfigurationBuilder();
			AppenderComponentBuilder appender =
							builder.newAppender(fileName, "RollingFile");
			appender.addAttribute("fileName", filepath);
			// Rolled files are named by appending ".%i" to the active file path.
			appender.addAttribute("filePattern", filepath+".%i");
			LayoutComponentBuilder layoutBuilder = builder.newLayout("PatternLayout");
			layoutBuilder.addAttribute("pattern", layoutPattern);
			appender.add(layoutBuilder);
			// Rollover is by size only, e.g. maxFileSizeInMB 10 gives "10MB"; an input of 0 is
			// passed as "0MB".
			ComponentBuilder triggeringPolicy = builder.newComponent("Policies").addComponent(builder.newComponent("SizeBasedTriggeringPolicy").addAttribute("size", maxFileSizeInMB + "MB"));
			appender.addComponent(triggeringPolicy);
			builder.add(appender);
			
			// The logger name is fixed, so every appender built here attaches to that one logger
			// at level "all" regardless of the caller.
			LoggerComponentBuilder appender2 = builder.newLogger("com.garvilia.util.ReportGroupsJob","all");
			appender2.add(builder.newAppenderRef(fileName));
			// Additivity false keeps these events out of the root logger's appenders.
			appender2.addAttribute("additivity", false);
			builder.add(appender2);
			// The generated XML configuration is printed to standard output before it is applied.
			builder.writeXmlConfiguration(System.out);
			System.out.println("");
			
			// Every Throwable is caught and only printed, so a failed setup never reaches the
			// caller and logging keeps its earlier configuration.
			Configurator.initialize((Configuration)builder.build());
		} catch (Throwable e) {
			System.out.println("LOGGER.AddRollingFileAppender Throwable e:" + e);
		}
	}

	/**
	  * THis method configures a specific log file for Log4J.
	  * Typically this method is called prior to starting a specific application
	  * 
	  * @param iniDir All inifile information shall be located in this main directory
	  * @param applicationName The name of the application
	  */
	public static void ConfigureLog4j(String iniDir, String applicationName) {
		appName = applicationName;
		ConfigureLog4j(iniDir, true, null, 0, 0);
	}

	/**
	  * THis method will configure Log4J.  This occurs once (only once)
	  * @param iniDir All inifile information shall be located in this main directory
	  */
	private static void ConfigureLog4j(String iniDir) {
		ConfigureLog4j(iniDir, true, null, 0, 0);
	}

	/**
	  * THis method will configure Log4J
	  * @param iniDir All inifile information shall be located in this main directory
	  * @param includeConsole not used by the default configuration
	  * @param fileName The name of the file to write (NOTE: trc is assigned to the file extension)
	  * @param maxIndex The maximum number of file to keep before overwriting older files (i.e. example happyf1.trc happyf2.trc .. happyfN.trc)
	  * @param sizeInMB The maximum size of the file before rolling over to the next file
	  */
	private static void ConfigureLog4j(String iniDir, boolean includeConsole, String fileName, int maxIndex, int sizeInMB) {
		// Configuration runs once per JVM; this flag is never cleared, so later calls only add a
		// rolling file appender when a file name is given.
		if(!IsAlreadyConfigured){
			MCTRACE fakeMC = new MCTRACE(false);
			DIRCMDS dir = DIRCMDS.GetDirIfExists(iniDir,fakeMC);
			Properties props;
			{
				// With no directory or no log4j2.properties in it, nothing is loaded here and the
				// appender check below falls back to the default properties.
				if (dir == null || dir.FileExists(FILENAME_PROPERTIES, "Check log4j2.properties") == false) {
					//do nothing
				} else {
					props = null;
					LogFilename = dir.GetFilePath(FILENAME_PROPERTIES);
					boolean loadProperties = true;

					// appName is set only by the public ConfigureLog4j(iniDir, applicationName);
					// when it is set, the TraceFile appender's file is renamed after the
					// application.
					if(appName != null){
						try{
							String fileNameProperty = "appender.TraceFile.fileName";
							props = new Properties();
							FileReader freader = new FileReader(LogFilename);
							try {
								props.load(freader);
							} finally {
								freader.close();
							}
							String logFile = props.getProperty(fileNameProperty);
							// The file name is left unchanged when it already contains the
							// application name, compared case-insensitively.
							if(logFile != null && !logFile.toUpperCase().contains(appName.toUpperCase())){
								//get the path portion of the file specified
								int slashPos = logFile.lastIndexOf("/");
								// Only a path with a '/' after its first character is rewritten,
								// e.g. "logs/app.trc" with appName "Billing" becomes
								// "logs/Billing.trc"; a bare name or a leading-slash-only path
								// keeps the file's own configuration.
								if(slashPos > 0 && slashPos < logFile.length()){
									logFile = logFile.substring(0, slashPos+1);
									logFile += appName+".trc";
									props.setProperty(fileNameProperty, logFile);

									final LoggerContext context = (LoggerContext) LogManager.getContext(false);
									final Configuration config =
									    new PropertiesConfigurationBuilder()
									        .setConfigurationSource(ConfigurationSource.NULL_SOURCE)
									        .setRootProperties(props)
									        .setLoggerContext(context)
									        .build();
									context.setConfiguration(config);
									Configurator.reconfigure(config);
									context.updateLoggers();

									// The rewritten properties have already been applied, so the
									// file must not also be loaded from its location below.
									loadProperties = false;
								}
							}
						}catch(IOException ignore){
						}
					}											
															
					// Pointing the context at the file makes log4j load and apply it.
					if(loadProperties){
						LoggerContext context = (LoggerContext) LogManager.getContext(false);
						File file = new File(LogFilename);
						context.setConfigLocation(file.toURI());
					}
				}
			}
			// Whatever the path above, a root logger without appenders falls back to the built-in
			// RollingFile defaults in a created iniDir.
			if(IsLog4jConfigured() == false) {
				//No configuration found, use the default trace file properties
				dir = DIRCMDS.GetDirCreated(iniDir,fakeMC);
				props = GetDefaultProperties(dir.GetDirPath(), includeConsole, fileName, maxIndex, sizeInMB);
				final LoggerContext context = (LoggerContext) LogManager.getContext(false);
				final Configuration config =
				    new PropertiesConfigurationBuilder()
				        .setConfigurationSource(ConfigurationSource.NULL_SOURCE)
				        .setRootProperties(props)
				        .setLoggerContext(context)
				        .build();
				context.setConfiguration(config);
				Configurator.initialize(config);
			}
			IsAlreadyConfigured = true;
		}else{
			// After the first configuration, a file name adds a separate "<iniDir>/<fileName>.trc"
			// appender; this replaces the whole configuration through AddRollingFileAppender.
			if(STRUTIL.IsStringSet(fileName)){
				MCTRACE fakeMC = new MCTRACE(false);
				DIRCMDS dir = DIRCMDS.GetDirCreated(iniDir,fakeMC);
				final String outputPattern    = "%d %m%n";
				// The maxIndex, false and null arguments are not used by AddRollingFileAppender.
				AddRollingFileAppender(dir.GetDirPath()+"/"+fileName+".trc", fileName, outputPattern, maxIndex, sizeInMB, false, null);
			}
		}
	}

	/**
	 * Log the message at debug level
	 * @param msg the text to log
	 */
	public void Debug(Object msg) {
		Log.debug(msg);
	}

	/**
	 * Log the message at debug level
	 * @param msg the text to log
	 * @param t the error encountered which is to be logged
	 */
	public void Debug(Object msg, Throwable t) {
		Log.debug(msg, t);
	}

	/**
	 * Notify the monitor of this creation
	 */
	private void DoLoggerCreated() {
		if(Monitor != null) {
			Monitor.LoggerCreated(this);
		}
	}

	/**
	 * Log the message at error level
	 * @param msg the text to log
	 */
	public void Err(Object msg) {
		Log.error(msg);
	}

	/**
	 * Log the message at error level
	 * @param msg the text message to log
	 * @param t the error encountered
	 */
	public void Err(Object msg, Throwable t) {
		Log.error(msg, t);
	}

	/**
	 * Log the message at fatal level
	 * @param msg the text to log
	 */
	public void Fatal(Object msg) {
		Log.fatal(msg);
	}

	/**
	 * Log the message at fatal level
	 * @param msg the text message to log
	 * @param t the error encountered
	 */
	public void Fatal(Object msg, Throwable t) {
		Log.fatal(msg, t);
	}

	/**
	 * Combine the provide root name and specific name into a single name
	 * @param rootName the root of the package
	 * @param specificName the specific class/object name withint the package
	 */
	public static String GenerateLoggerName(String rootName, String specificName) {
		BASUTIL.AssertString(rootName, "Root Name is required");
		BASUTIL.AssertString(specificName, "Specific Name is required");
		if(!rootName.endsWith(".")) {
			rootName += ".";
		}

		return rootName + specificName;
	}

	/**
	 * Not supported; always returns null
	 */
	public Enumeration GetAllAppenders() {
		return null;
	}

	/**
	 * Get a list of all available loggers
	 */
	public static STRINGTABLE GetCurrentLoggerTable(MCTRACE mc) {
		// Each logger config becomes one row of name, level, level; sorting comes before the
		// header rows are inserted at 0 and 1 so the header stays on top.
		STRINGTABLE table = new STRINGTABLE(mc);

		LoggerContext logContext = (LoggerContext) LogManager.getContext(false);
		Map<String, LoggerConfig> map = logContext.getConfiguration().getLoggers();
		java.util.Iterator<Map.Entry<String, LoggerConfig>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
         
         	LoggerConfig lcfg = (LoggerConfig)pair.getValue();
         	if(lcfg != null){
				table.AddRow(GetLoggerFields(lcfg,mc));
         	}
        }

		table.Sort(0);
		table.AddRow(new String[] { "Logger Name", "Effective Level", "Set Level" }, 0);
		table.AddRow(new String[] { "===========", "===============", "=========" }, 1);
		Logger rootLogger = LogManager.getRootLogger();
		// The root logger row goes at index 2, straight under the header, rather than in sorted
		// order.
		table.AddRow(GetLoggerFields(rootLogger,mc).GetArray(), 2);
		return table;
	}

	/**
	 * Creates a default set of Log4j properties
	 * 
	 * @param traceDirPath top level directory for the log files
	 * @param includeConsole not used
	 */
	private static Properties GetDefaultProperties(String traceDirPath, boolean includeConsole, String fileName, int maxIndex, int sizeInMB) {
		final String messagePattern    = "%m%n";
		final String outputPattern    = "%d %m%n";
		final String layout            = "org.apache.log4j.PatternLayout";
		Properties props = new Properties();
		// Zero means "use the default": maxIndex 0 becomes 5 files and sizeInMB 0 becomes 10MB.
		if (maxIndex == 0) {
			maxIndex = 5;
		}
		if (sizeInMB == 0) {
			sizeInMB = 10;
		}
		// An empty or missing file name becomes "default", giving "<traceDirPath>/default.trc".
		if (!STRUTIL.IsStringSet(fileName)) {
			fileName = "default";
		}
		props.setProperty("appender.TraceFile.type", "RollingFile");
		props.setProperty("appender.TraceFile.name", "LogTo_TraceFile");
		props.setProperty("appender.TraceFile.layout.type", "PatternLayout");
		props.setProperty("appender.TraceFile.layout.pattern", "%d %m%n");
		props.setProperty("appender.TraceFile.fileName", traceDirPath + "/" + fileName + ".trc");
		// Rolled files add the index straight after ".trc", e.g. "default.trc1", "default.trc2".
		props.setProperty("appender.TraceFile.filePattern", traceDirPath + "/" + fileName + ".trc%i");
		props.setProperty("appender.TraceFile.policies.type", "Policies");
		props.setProperty("appender.TraceFile.policies.size.type", "SizeBasedTriggeringPolicy");
		props.setProperty("appender.TraceFile.policies.size.size", sizeInMB + "MB");
		props.setProperty("appender.TraceFile.stategy.type", "DefaultRolloverStrategy");
		props.setProperty("appender.TraceFile.stategy.max", maxIndex + "");
		// Root logs at info, so Debug calls produce nothing under the defaults.
		props.setProperty("rootLogger.level", "info");
		props.setProperty("rootLogger.appenderRef.TraceFile.ref", "LogTo_TraceFile");
		return props;
	}

	/**
	 * Get the data associated with the given logger
	 * @param logger reference to the given logger
	 * @param mc standard error object
	 */
	private static STRINGCOLLECTION GetLoggerFields(Logger logger, MCTRACE mc) {
		STRINGCOLLECTION items = new STRINGCOLLECTION(mc);
		Level lvl = logger.getLevel();
		// A logger with no level of its own shows an empty string; the same value fills both level
		// columns.
		String setLevel = "";
		if(lvl != null) {
			setLevel = lvl+"";
		}
		items.AddItem(logger.getName());
		items.AddItem(setLevel);
		items.AddItem(setLevel);
		return items;
	}


	/**
	 * Get the data associated with the given logger configuration
	 * @param lcfg reference to the given logger configuration
	 * @param mc standard error object
	 */
	private static STRINGCOLLECTION GetLoggerFields(LoggerConfig lcfg, MCTRACE mc) {
		STRINGCOLLECTION items = new STRINGCOLLECTION(mc);
		Level lvl = lcfg.getLevel();
		String setLevel = "";
		if(lvl != null) {
			setLevel = lvl+"";
		}
		items.AddItem(lcfg.getName());
		items.AddItem(setLevel);
		items.AddItem(setLevel);
		return items;
	}

	/**
	 * Accessor for the logger object
	 */
	public Logger GetLoggerObj() {
		return Log;
	}

	public static LOGGERMONITORI GetMonitor() {
		return Monitor;
	}

	/**
	 * Accessor for the name associated with this logger
	 */
	public String GetName() {
		return Log.getName();
	}

	/**
	 * Log the message at info level
	 * @param msg the text to log
	 */
	public void Info(Object msg) {
		Log.info(msg);
	}

	/**
	 * Log the message at info level
	 * @param msg the text message to log
	 * @param t the error encountered
	 */
	public void Info(Object msg, Throwable t) {
		Log.info(msg, t);
	}

	/**
	 * Initialize this class for use with log
	 * @param obj the calling object (for creating the logger name)
	 */
	public static LOGGER InitLogger(Object obj) {
		return InitLogger(obj.getClass());
	}

	/**
	 * Initialize this class for use with log
	 * @param clazz the Class (for creating the logger name)
	 */
	public static LOGGER InitLogger(Class clazz) {
		return InitLogger(clazz.getName());
	}

	/**
	 * Initialize this class for use with log
	 * @param name the full package and/or class name
	 */
	public static LOGGER InitLogger(String name) {
		return InitLogger(name, null);
	}

	/**
	 * Initialize this class for use with log
	 * @param name the full package and/or class name
	 * @param monitor the object to monitor logger creation and/or returning null reference
	 */
	public static LOGGER InitLogger(String name, LOGGERMONITORI monitor) {
		return InitLogger(null, name, monitor, true, null, 0, 0);
	}
	
	/**
	 * Initialize this class for use with log
	 * @param logIniDir the directory holding the log4j2.properties file
	 * @param name the full package and/or class name
	 * @param monitor the object to monitor logger creation and/or returning null reference
	 * @param ignored_forceTraceOn ignored
	 */
	public static LOGGER InitLogger(String logIniDir, String name, LOGGERMONITORI monitor, boolean ignored_forceTraceOn) {
		return InitLogger(logIniDir, name, monitor, true, null, 0, 0);
	}

	
	/**
	 * Initialize this class for use with log
	 * @param name the full package and/or class name
	 * @param monitor the object to monitor logger creation and/or returning null reference
	 * @return the logger, or null when log4j is not available
	 */
	public static LOGGER InitLogger(String logIniDir, String name, LOGGERMONITORI monitor, boolean includeConsole, String fileName, int maxIndex, int sizeInMB) {
		LOGGER l = null;
		// When the log4j API class cannot be loaded, no logger is built, no configuration runs and
		// null is returned.
		if(IsAvailable()){
			if(monitor != null) {
				// SetMonitor asserts that no monitor is set yet, so passing a monitor on a second
				// InitLogger trips that assertion.
				SetMonitor(monitor);
			}

			// The logger is created before log4j is configured; its monitor callback runs inside
			// the constructor.
			l = new LOGGER(name);
			ConfigureLog4j(logIniDir, includeConsole, fileName, maxIndex, sizeInMB);
		}			

		return l;
	}

	/**
	 * Initialize a logger named after the package of the given object
	 * @param obj an arbitrary object which identifies the target package name
	 * @return the logger, or null when the class has no package
	 */
	public static LOGGER InitPackageLogger(Object obj) {
		String name = obj.getClass().getName();
		int idx = name.lastIndexOf(".");
		// A class in the default package has no '.', so no package logger is made and null is
		// returned.
		if(idx != -1) {
			String packageName = name.substring(0, idx);
			return InitLogger(packageName);
		}

		return null;
	}

	/**
	 * Will return true if the classes required for logging are available
	 */
	public static boolean IsAvailable() {
		// Any Throwable from loading the class, including linkage errors, is read as "not
		// available".
		boolean isLoadable = false;
		String loggerName = "org.apache.logging.log4j.Logger";
		try {
			Class.forName(loggerName);
			isLoadable = true;
		} catch(Throwable e) {
			// Do Nothing
		}

		return isLoadable;
	}

	/**
	 * Call this to see if debug is enabled prior to generating long strings
	 */
	public boolean IsDebugEnabled() {
		return Log.isDebugEnabled();
	}

	/**
	 * Call this to see if error is enabled prior to generating long strings
	 */
	public boolean IsErrorEnabled() {
		return Log.isErrorEnabled();
	}

	/**
	 * Call this to see if fatal is enabled prior to generating long strings
	 */
	public boolean IsFatalEnabled() {
		return Log.isFatalEnabled();
	}

	/**
	 * Call this to see if info is enabled prior to generating long strings
	 */
	public boolean IsInfoEnabled() {
		return Log.isInfoEnabled();
	}

	private static boolean IsLog4jConfigured() {
		Logger rootLogger = LogManager.getRootLogger();

		// If log4j-over-slf4j is being used instead of real log4j, an exception such as:
		//   java.lang.NoSuchMethodException: org.slf4j.impl.Log4jLoggerAdapter.getAppenders()
		// will be thrown
		try {
			// Without a getAppenders method the root logger is taken as configured, so no defaults
			// are installed.
			rootLogger.getClass().getMethod("getAppenders");
		} catch(Exception e) {
			// Log4j present but using log4j-over-slf4j - consider log4j configured whether it really
			// is or not.
			return true;
		}

		Configuration rootConfig = ((org.apache.logging.log4j.core.Logger)rootLogger).getContext().getConfiguration();
		boolean isConfigured = ((org.apache.logging.log4j.core.Logger)rootLogger).getAppenders().size() > 0 && !(rootConfig instanceof DefaultConfiguration);
		return isConfigured;
	}

	public static void PutContext(String key, Object context) {
		// The context is stored through toString(), so a null context throws NullPointerException.
		ThreadContext.put(key,context.toString());
	}

	public static void RemoveContext(String key) {
		ThreadContext.remove(key);
	}

	public static void ResetConfiguration() {
		LoggerContext context = (LoggerContext) LogManager.getContext(false);
		// Reloads from the last properties path found, or the bare file name "log4j2.properties"
		// if none was found.
		File file = new File(LogFilename);
		context.setConfigLocation(file.toURI());
	}

	/**
	 * Will set the Additivity flag on this LOGGER and the ASSOCIATED log4j.logger
	 * <p>
	 * Given a logger named "one.two.three" which has associated appenders:
	 * <ul>
	 * <li>But when additive is true, all appenders for logger one and two and three and root will be included.</li>
	 * <li>When additive is false the appenders associated with "one.two.three" will be called typically by use of an appenderRef entry. </li>
	 * </ul>
	 * </p>
	 * @param addi the boolean value determining additivity for this Logger.
	 */
	public void SetAdditivity(boolean addi) {
		Method meth = null;
		try {
			// setAdditive is looked up by reflection so a logger class without it only produces a
			// warning.
			meth = Log.getClass().getMethod("setAdditive", boolean.class);
		} catch(SecurityException e) {
			Err("Failed to get method:", e);
		} catch(NoSuchMethodException e) {
			Warn("Attempted to set log4j additivity=" + addi + " for logger=\"" + GetName() + "\" but the method could not be found." + "  Possibly running under log4j-over-slf4j where this is not supported." + "  Please configure the additivity for this logger in the external config file.", e);
		}

		if(meth != null) {
			try {
				// Errors from the reflective call are logged and never thrown to the caller.
				meth.invoke(Log, new Boolean(addi));
			} catch(Exception e) {
				Err("Failure invoking method=" + meth + ":", e);
			}
		}
	}

	/**
	 * The monitor may only be set once
	 */
	public static void SetMonitor(LOGGERMONITORI monitor) {
		// The monitor can be set once; a second call fails this assertion.
		BASUTIL.Assert(Monitor == null, "Log monitor may not be reset via InitLogger");
		Monitor = monitor;
	}

	/**
	 * Returns a string representation of this LOGGER object
	 */
	@Override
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

	/**
	 * Log the message at warn level
	 * @param msg the text to log
	 */
	public void Warn(Object msg) {
		Log.warn(msg);
	}

	/**
	 * Log the message at warn level
	 * @param msg the text message to log
	 * @param t the error encountered
	 */
	public void Warn(Object msg, Throwable t) {
		Log.warn(msg, t);
	}
}
