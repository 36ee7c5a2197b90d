package com.garvilia.util;

/**
 * LOGOBJ is an abstract class which in addition to providing  BASEOBJ debug/trace/error processing
 * provides functionality to support the use of a logger
 * such that DoTrace() methods of the object can be used to invoke logger methods.
 * 
 * In the absence of a LOGGER being provided via InitLogger(), MC methods will be 
 * invoked for all debug/trace/error processing.
 * 
 *
 */
abstract public  class LOGOBJ extends BASEOBJ {
    
    // Run-time Control Fields
    private LOGGER Logger;      
    private LOGOBJ PreferredTracer = null;
    private String LoggerPrefix = null;                

    protected LOGOBJ() {
        
    }

    protected LOGOBJ(String className) {
        super(className, (MCTRACE)null);
    }
    protected LOGOBJ(MCTRACE mc)
    {
        super(null, mc);
    }
    protected LOGOBJ(String className, MCTRACE mc) {
        super(className, mc);
    }

    /** Appends the given data to the StringBuffer.
    @param buf - the StringBuffer which should receive the data.
    @param data - the String in the BUFFER which is not byte data.
    @param dataBytes - the byte array in this BUFFER which should be appended as data.
    */
    private void AppendData(StringBuffer buf, String data, byte[] dataBytes, int dataLen) {
        if(STRUTIL.IsStringSet(data)) {
            buf.append("\n");
            buf.append(STRUTIL.DbgData(data, true));
        }
        if(dataBytes != null) {
            int len = dataLen;
            if(len < 0) {
                len = dataBytes.length;
            }
            buf.append("\n");
            buf.append(STRUTIL.BytesToStr(dataBytes, len));
        }
    }
    
    /** Appends the message to the given StringBuffer
    * @param buf - the StringBuffer to receive the message.
    * @param msg - the message to append
    */
    private void AppendMessage(StringBuffer buf, String msg) {        
        buf.append(msg);        
    }

    /** Appends the prefix to the StringBuffer based on the level and prefix passed.
    @param buf - the StringBuffer receiving the message prefix.
    @param level - the level of message passed to DoTrace(); 150 is the error level
    @param prefix - the prefix type that indicates the direction of the trace:
    1 for a call, 2 for an exit
    */
    private void AppendPrefix(StringBuffer buf, int level, int prefix) {
        
        if(level == 150) {
            buf.append("Error: ");
        }
        if(prefix == 1) {            
            buf.append(ClassID() + "Call: ");
        }
        else if(prefix == 2) {
            buf.append("Exit: ");
        }
    }

    /**
     * Creates a LOGOBJ implementation using the given className and, if given, a logger named after the class of the given object.
     * 
     * @param className - the name of the passed class
     * @param objForLogger - the object to be used for a logger.
     * @param mc - the MCTRACE for back-end work
     * @return LOGOBJ implementation
     */
    public static LOGOBJ CreateLOGOBJImpl(String className, Object objForLogger, MCTRACE mc) {
        LOGOBJ impl;
        impl = new LOGOBJ(className, mc) {};
        if(objForLogger != null) {
            impl.InitLogger(objForLogger.getClass().getName());
        }
        return impl;
    }

    /** Closely mirrors BASEOBJ.DoTrace() except that it sends the message to the logger when logging
    @see BASEOBJ  */
    protected void DoTrace(String msg, String data, byte[] dataBytes, int dataLen, Throwable th, int prefix, int level) {
        if(MC == null || MC.IsTrace()) {
            // If we are not logging, just use the BASEOBJ implementation.
            boolean preferredTracerIsLogging = IsPreferredTracerLogging();
            boolean logging = preferredTracerIsLogging || IsLogging();
            if(!logging) {
                super.DoTrace(msg, data, dataBytes, dataLen, th, prefix, level);
            }
            else {

                // Otherwise, send the message to the preferred tracer or to the logger.
                if(preferredTracerIsLogging) {
                    // send the message to the preferred tracer.  
                    if(msg != null) {
                        msg = "{" + super.ClassID(false) + "}: " + msg;
                    }
                    PreferredTracer.DoTrace(msg, data, dataBytes, dataLen, th, prefix, level);
                }
                else {
                    boolean isCall = prefix == 1;
                    if(IncludeClassIDInStandardTrace && msg != null && !isCall) {
                        msg = ClassID() + ": " + msg;
                    }
                    StringBuffer buf = new StringBuffer();
                    AppendPrefix(buf, level, prefix);
                    AppendMessage(buf, msg);
                    AppendData(buf, data, dataBytes, dataLen);                
                    SendToLogger(buf, level, th);
                    if(level == 150 || th != null) {
                        if(MC != null && MC.GetErrorManager() != null) {
                            MC.GetErrorManager().ManageError(msg, th);                      
                        }
                    }
                }                
            }
        }
    }

    /** Returns Logger
        @return the Logger*/
    public LOGGER GetLogger(){return Logger;}

        
    /** Initializes a Logger for this object using the this.getClass().getName() method.
    @see #InitLogger
    */
    public LOGGER InitLogger() {
        return InitLoggerPrivate(null);
    }
    
    /** @see #InitLogger(LOGGER, String) */
    public LOGGER InitLogger(String loggerName) {
        return InitLoggerPrivate(loggerName);
    }
    
    /** Initializes a Logger for this object.
     * If a LOGGER is not created, IsLogging will return false,
     * and non-logger MC handling will be used thru-out, if MC is available.
     * @param loggerName if not null, this logger name takes precedence.
     * If loggerName is null, the class name of this object is used.
     */
    private LOGGER InitLoggerPrivate(String loggerName) {
        try {
            if(loggerName == null && !STRUTIL.IsStringSet(LoggerPrefix)) {
                Logger = LOGGER.InitLogger(this);
            }
            else {
                if(loggerName == null) {
                    loggerName = this.getClass().getName();
                }
                if(STRUTIL.IsStringSet(LoggerPrefix)) {
                    loggerName = LOGGER.GenerateLoggerName(LoggerPrefix, loggerName);
                }
                Logger = LOGGER.InitLogger(loggerName);
            }            
        }
        catch (NoClassDefFoundError ncdfe) {
            if(MC != null) {
                Trace("Log4j class not found; logging will not be supported.  Class=" + this.getClass().getName() + ", logger=" + loggerName + ".");
            }
        }
        catch (RuntimeException re) {
            TraceError("Exception encountered:", re);
        }
        return Logger;
    }
    
    /** Initializes a Logger for this object using the package name of the current object. */
    public LOGGER InitPackageLogger() {
        try {
            Logger = IsLog4jAvailable() ? LOGGER.InitPackageLogger(this) : null;
            return Logger;
        }
        catch(Throwable th) {
            // ignore
            return null;
        }
    }
    
    /**  Indicates whether debugging is enabled by the Logger */
    public boolean IsDebugging() {
        if(IsPreferredTracerLogging()) {
            return PreferredTracer.IsDebugging();
        }
        if(Logger != null) {
            return Logger.IsDebugEnabled();
        }
        return super.IsDebugging();
    }
    
    /** Indicates whether the level of info or greater is enabled.
    * If a logger is set, we make this determination only on that alone;
    * otherwise the MC's trace setting decides.
    * @return true if info or more severe is being traced
    */
    public boolean IsInfoTracing() {
        if(IsPreferredTracerLogging()) {
            return PreferredTracer.IsInfoTracing();
        }
        if(Logger != null) {
            return Logger.IsInfoEnabled();
        }
        if(MC != null && MC.IsTrace()) {
            return true;
        }
        return false;
    }

    /** Convenient way to first determine if Log4j exists.
    @return true if Log4j libraries exist; false if not.*/
    public static boolean IsLog4jAvailable() {
        boolean available = false;
        try {
            available = LOGGER.IsAvailable();
        }
        catch(Throwable th) {
            // ignore
        }
        return available;
    }
            
    /** Indicates whether a logger is associated. 
     * @return false only if neither this object nor its PreferredTracer is logging */
    public boolean IsLogging() {
        if(Logger == null && !IsPreferredTracerLogging()) {
            return false;
        }
        return true;
    }
    
    /** Indicates whether this object's PreferredTracer is Logging.
    @return true if this object is not directed to use its logger, but to use
    PreferredTracer, which is logging.
    */
    public boolean IsPreferredTracerLogging() {
        if(PreferredTracer != null) {
            return PreferredTracer.IsLogging();
        }
        else {
            return false;
        }
    }
    
    /** Sends the message to the logger.
    @param buf - StringBuffer to be written
    @param level - 100 for info, 150 for error, 50 for debug
    @param th - the exception that was encountered and is being logged.
    */
    private void SendToLogger(StringBuffer buf, int level, Throwable th) {
        if(Logger != null) { 
            String msg = buf.toString();                
            if(level == 100) {
                if(th == null) {
                    Logger.Info(msg);       
                }
                else {
                    Logger.Info(msg, th);
                }
            }
            else if(level == 150) {
                if(th == null) {
                    Logger.Err(msg);
                }
                else {
                    Logger.Err(msg, th);
                }   
            }
            else if(level == 50) {
                if(th == null) {
                    Logger.Debug(msg);
                }
                else {
                    Logger.Debug(msg, th);  
                }
            }
        }
    }

    public void SetDebugging(boolean state){
        if(Logger == null) {
            super.SetDebugging(state);
        }
        //else ignore it (this LOGOBJ will get the logger's
        //setting in IsDebugging().
    }
    
    /** Sets the prefix to the name of the logger.
    * If this is set, all new loggers are prefixed with the given prefix
    * and a period if necessary.
    * 
     * @param prefix the prefix to add
     */
    public void SetLoggerPrefix(String prefix) {
        this.LoggerPrefix = prefix;
    }
    
    /** Sets the MC as super does.
     *  
     * @param mc the MC that this object should use
     */
    public void SetMC(MCTRACE mc) {
        super.SetMC(mc);
        if(mc != null) {
            mc.GetTraceObj();
        }
    }
    
    /**
    * Use this to direct this tracer to send its trace and error output to a
    * different tracer.  By default, this is null.
    * @param tracer a LOGOBJ to which to send trace output or null to send trace output via its own logger 
    */
    public void SetPreferredTracer(LOGOBJ tracer) {
        this.PreferredTracer = tracer;
    }

} // end LOGOBJ
