package com.garvilia.util;

import com.garvilia.util.trace.TRACEI;
import com.garvilia.util.trace.helpers.MESSAGEFORMATTER;

import java.lang.reflect.Constructor;
import java.util.Vector;

/**
 * Tracing front end that forwards traces to a TRACE object, to any additional
 * tracers and, for errors, to an optional external error manager. The Debug,
 * Info, Warn, Error and Finest variants taking arguments format their text
 * with the MESSAGEFORMATTER first.
 */
public class MCTRACE implements TRACEI, TRACERI {
    private static final String CLASS = "MCTRACE";
    private static final boolean DEBUG = false;
    private static final boolean ECHO_TRACES_IN_CONSOLE = false;

    private static boolean DbgChecked = false;

    private static TRACE ProgTestTrace = null;

    private static MCTRACE DebugMC;

    public static int MCInstanceCounter = 0;
    public int MCInstance = 0;
    private TRACE TraceObj;
    private HELPHAND HelpObj;
    private EBCDICI Ebcdic;
    private ERRORMANAGERI ErrorManager;
    private SYSACCESS Sys;
    private boolean UseAdditionalTracers = false;
    private Vector AdditionalTracers = new Vector();

    public MCTRACE(boolean turnOnTrace) {
        this(new TRACE(turnOnTrace), null, null);
    }

    public MCTRACE(TRACE traceObj, HELPHAND helpObj, SYSACCESS sysAccessObj) {
        this(traceObj, helpObj, sysAccessObj, null);
    }

    public MCTRACE(TRACE traceObj, HELPHAND helpObj, SYSACCESS sysAccessObj,
            String progName) {
        MCInstance = MCInstanceCounter++;
        Init(traceObj, helpObj, sysAccessObj, progName);
        OBJTRACK.ObjCreated("MCTRACE", null, null);
    }

    /**
     * protected so can only be used by sub-classes.
     */
    protected MCTRACE(MCTRACE mc) {
        OBJTRACK.ObjCreated("MCTRACE", null, null);
        MCInstance = MCInstanceCounter++;
        Copy(mc);
    }

    public void AddAdditionalTracers(TRACE tracer) {
        if (tracer != null) {
            if (AdditionalTracers.size() == 0) {
                UseAdditionalTracers(true);
            }

            AdditionalTracers.addElement(tracer);
        }
    }

    private TRACE AdditionalTracers(int idx) {
        TRACE tracer = (TRACE) (AdditionalTracers.elementAt(idx));
        return tracer;
    }

    private void AdditionalTracers(String msg, String data, Throwable throwable) {
        // only trace if UseAdditionalTracers()
        if (UseAdditionalTracers()) {
            int size = AdditionalTracers.size();

            for (int i = 0; i < size; i++) {
                try {
                    AdditionalTracers(i).Trace(msg, data, Ebcdic, throwable);
                } catch (Exception te) {
                    if (TraceObj != null) {
                        TraceObj.Trace("Exception tracing to additional tracer ("
                                + i + "):", te);
                    }
                }
            }
        }
    }

    private void Console(String text) {
        ConsoleSt(MCInstance + "):" + text);
    }

    private static void ConsoleSt(String text) {
        System.out.println("*" + text);
    }

    protected void Copy(MCTRACE mc) {
        Init(mc.GetTraceObj(), mc.HelpObj, mc.Sys, null);
        CopyAdditionalTracers(mc);
    }

    public void CopyAdditionalTracers(MCTRACE mc) {
        int size = mc.AdditionalTracers.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                AddAdditionalTracers(mc.AdditionalTracers(i));
            }
        }
        UseAdditionalTracers(mc.UseAdditionalTracers);
    }

    public void Debug(String text) {
        Trace(text);
    }

    public void Debug(String text, Object arg) {
        String parsedText = MESSAGEFORMATTER.format(text, arg);
        Debug(parsedText);
    }

    public void Debug(String text, Object arg1, Object arg2) {
        String parsedText = MESSAGEFORMATTER.format(text, arg1, arg2);
        Debug(parsedText);
    }

    public void Debug(String text, Object[] argArray) {
        String parsedText = MESSAGEFORMATTER.arrayFormat(text, argArray);
        Debug(parsedText);
    }

    public void Debug(String msg, Throwable throwable) {
        Trace(msg, throwable);
    }

    /**
     * This is a static method of last resort for tracing. It should NOT be used
     * unless you are really desperate for info.
     */
    public static void DebugTrace(String text) {
        DebugTrace(text, null);
    }

    public static void DebugTrace(String text, Throwable throwable) {
        if (DebugMC != null) {
            DebugMC.Trace(text, throwable);
        } else {
            System.out.println("DebugTrace: " + text + " " + throwable);
        }
    }

    /**
     * This static method causes a stack to be traced. It should rarely be used.
     **/
    public static void DebugTraceStack(String text) {
        if (DebugMC != null) {
            DebugMC.TraceStack(text);
        }
    }

    public void Error(String text) {
        TraceError(text);
    }

    public void Error(String text, Object arg) {
        String parsedText = MESSAGEFORMATTER.format(text, arg);
        Error(parsedText);
    }

    public void Error(String text, Object arg1, Object arg2) {
        String parsedText = MESSAGEFORMATTER.format(text, arg1, arg2);
        Error(parsedText);
    }

    public void Error(String text, Object[] argArray) {
        String parsedText = MESSAGEFORMATTER.arrayFormat(text, argArray);
        Error(parsedText);
    }

    public void Error(String msg, Throwable throwable) {
        TraceError(msg, throwable);
    }

    public void Finest(String text) {
        Trace(text);
    }

    public void Finest(String text, Object arg) {
        String parsedText = MESSAGEFORMATTER.format(text, arg);
        Finest(parsedText);
    }

    public void Finest(String text, Object arg1, Object arg2) {
        String parsedText = MESSAGEFORMATTER.format(text, arg1, arg2);
        Finest(parsedText);
    }

    public void Finest(String text, Object[] argArray) {
        String parsedText = MESSAGEFORMATTER.arrayFormat(text, argArray);
        Finest(parsedText);
    }

    public void Finest(String msg, Throwable throwable) {
        Trace(msg, throwable);
    }

    protected void finalize() throws Throwable {
        OBJTRACK.ObjFinalized("MCTRACE", null);
        super.finalize();
    }

    /**
     * Passes msg to the trace object's ForceTrace and, when additional tracers
     * are in use, to the additional tracers as well.
     **/
    public void ForceTrace(String msg) {
        ForceTrace(msg, null);
    }

    public void ForceTrace(String msg, Throwable throwable) {
        if (TraceObj != null) {
            TraceObj.ForceTrace(msg, throwable);
        }

        if (UseAdditionalTracers) {
            AdditionalTracers(msg, null, throwable);
        }
    }

    // We convert the byte to an int so EBCDIC above 127 will convert.
    public char GetASCII(byte ebcdic) {
        return (GetASCII(CONVERT.ByteToInt(ebcdic)));
    }

    public char GetASCII(int ebcdic) {
        if (Ebcdic != null) {
            return (Ebcdic.GetASCII(ebcdic));
        }

        Trace("MCTRACE.GetASCII() called and Ebcdic is null.");
        return ' ';// return dummy value
    }

    public EBCDICI GetEbcdic() {
        return Ebcdic;
    }

    // Returns the external error handler, if one is set.
    public ERRORMANAGERI GetErrorManager() {
        return ErrorManager;
    }

    public HELPHAND GetHelpObj() {
        return HelpObj;
    }

    public String getName() {
        return "[-[-[-MCTRACE-]-]-]";
    }

    public SYSACCESS GetSys() {
        return Sys;
    }

    public TRACE GetTraceObj() {
        return TraceObj;
    }

    public void Indent() {
        if (TraceObj != null) {
            TraceObj.Indent();
        }
    }

    public void Info(String text) {
        Trace(text);
    }

    public void Info(String text, Object arg) {
        String parsedText = MESSAGEFORMATTER.format(text, arg);
        Info(parsedText);
    }

    public void Info(String text, Object arg1, Object arg2) {
        String parsedText = MESSAGEFORMATTER.format(text, arg1, arg2);
        Info(parsedText);
    }

    public void Info(String text, Object[] argArray) {
        String parsedText = MESSAGEFORMATTER.arrayFormat(text, argArray);
        Info(parsedText);
    }

    public void Info(String msg, Throwable throwable) {
        Trace(msg, throwable);
    }

    private void Init(TRACE traceObj, HELPHAND helpObj, SYSACCESS sysAccessObj,
            String projPath) {
        if (traceObj == null) {
            TraceObj = new TRACE(false);
        } else {
            TraceObj = traceObj;
        }

        SetSys(sysAccessObj);
        SetHelpHandler(helpObj);
        InitDebugTrace(projPath);

        DebugMC = this;
    }

    /**
     * Init the debugging tracer once if projPath is not null.
     */
    private void InitDebugTrace(String projPath) {
        if ((projPath != null) && (DbgChecked == false)
                && (ProgTestTrace == null)) {
            try {
                // Load debug trace reflectively 

                Class dbg = Class.forName("PROGTEST");

                Class[] paramTypes = { MCTRACE.class, String.class };
                Constructor con = dbg.getConstructor(paramTypes);

                Object[] params = { this, projPath };
                ProgTestTrace = (TRACE) con.newInstance(params);
                AddAdditionalTracers(ProgTestTrace);
            } catch (Exception e) {
                // PROGTEST is optional; without it no debug tracer is added.
            }

            DbgChecked = true;
        }
    }

    public boolean IsDebugEnabled() {
        return (IsTrace());
    }

    /**
     * Used to optimize tracing which might otherwise result in expensive calls
     * when writing to two file names.
     */
    public final boolean IsDualTrace() {
        return false;
    }

    public boolean IsErrorEnabled() {
        return (IsTrace());
    }

    public boolean IsFinestEnabled() {
        return (IsTrace());
    }

    /**
     * Used to test whether a HELPHAND object is available.
     * 
     * @return A boolean indicating whether a HELPHAND object has been set.
     */
    public boolean IsHelpAvailable() {
        if (HelpObj == null) {
            return (false);
        }

        return (true);
    }

    public boolean IsInfoEnabled() {
        return (IsTrace());
    }

    public boolean IsLog4J() {
        if (TraceObj == null) {
            return (false);
        }

        return (TraceObj.IsLog4J());
    }

    public boolean IsTrace() {
        if (TraceObj == null) {
            return (false);
        }

        return (TraceObj.IsTrace());
    }

    /**
     * Save some time in logic that may be calculating value to trace. Ie, see
     * if trace is enabled.
     * 
     * @return A boolean indicating whether turbo trace is enabled.
     */
    public boolean IsTurboTrace() {
        if (TraceObj == null) {
            return (false);
        }

        return (TraceObj.IsTurboTrace());
    }

    public boolean IsWarnEnabled() {
        return (IsTrace());
    }

    public void SetDualTrace(PARAMACCESS paramObj) {
        if (TraceObj instanceof DUALTRACE) {
            boolean state = paramObj.GetParameter("DualTrace", false);
            ((DUALTRACE) TraceObj).SetDualTrace(state);
        }
    }

    public void SetEbcdic(EBCDICI ebcdic) {
        Ebcdic = ebcdic;
    }

    /**
     * Set a new external error handler
     **/
    public void SetErrorManager(ERRORMANAGERI newErrorManager) {
        ErrorManager = newErrorManager;
    }

    public void SetHelpHandler(HELPHAND helpObj) {
        HelpObj = helpObj;
    }

    public void SetSys(SYSACCESS sysAccessObj) {
        Sys = sysAccessObj;
    }

    public final void SetTrace(boolean turnOnTrace) {
        CtcRuntime.getRuntime().setMasterTraceEnabled(turnOnTrace);

        if (TraceObj != null) {
            TraceObj.SetTrace(turnOnTrace);
        }
    }

    /**
     * Set the trace based on the boolean passed in and trace the new trace
     * state along with the product name and system info.
     * 
     * @param turnOnTrace
     *            true to enable trace, false to disable.
     * @param appName
     *            The name of the product.
     **/
    public void SetTraceAndTraceIt(boolean turnOnTrace, String appName) {
        final String EQUALS_LINE = "\n==================================================\n";

        if (!turnOnTrace) {
            // Force out one last trace if we are turning trace off
            Trace("Trace disabled." + EQUALS_LINE);
        }

        // Set trace itself on.
        SetTrace(turnOnTrace);

        if (turnOnTrace) {
            StringBuffer buf = new StringBuffer("Trace enabled");

            if (BASUTIL.IsStringSet(appName)) {
                buf.append(" for ");
                buf.append(appName);
            }

            buf.append('.');
            buf.append(BASUTIL.SysInfo());

            buf.append(EQUALS_LINE);

            // Put out a line of equal signs after the system info so the
            // user will know it is just informational.
            Trace(buf.toString());
        } // End if turning Trace on.

    } // end SetTraceAndTraceIt

    public boolean SetTraceObj(TRACE newTrace) {
        if (TraceObj == newTrace) {
            return (false);
        }

        TraceObj = newTrace;
        return (true);
    }

    public void SetTurboTrace(boolean turnOnTurboTrace) {
        if (TraceObj != null) {
            TraceObj.SetTurboTrace(turnOnTurboTrace);
        }

        int additionalTracersSize = AdditionalTracers.size();
        for (int i = 0; i < additionalTracersSize; i++) {
            AdditionalTracers(i).SetTurboTrace(turnOnTurboTrace);
        }
    }

    /**
     * Show help based on platform help object.
     * 
     * @param appletHelp
     *            Applet help message.
     * @param appHelp
     *            Application help message.
     */
    public void ShowHelp(String appletHelp, String appHelp) {
        if (HelpObj == null) {
            TraceProgError("MCTRACE.ShowHelp(" + appletHelp + ", " + appHelp
                    + ") -- Error No Help defined.", null);
            return;
        }

        HelpObj.ShowHelp(appletHelp, appHelp);
    }

    /**
     * Puts the passed in text into the trace's output stream.
     * 
     * @param text
     *            The text to place in the trace output stream.
     */
    public void Trace(String text) {
        Trace(text, null, null);
    }

    /**
     * Same as Trace(text) except that it traces data if trace is enabled.
     */
    public void Trace(String text, String data) {
        Trace(text, data, null);
    }

    public void Trace(String text, Throwable e) {
        Trace(text, null, e);
    }

    public void Trace(String text, String data, Throwable e) {
        if (e != null) {
            int i = 0;
            i++;
        }

        if (TraceObj != null) {
            TraceObj.Trace(text, data, Ebcdic, e);
        }

        if ((ErrorManager != null) && (e != null)) {
            ErrorManager.ManageError(text, e);
        }

        if (UseAdditionalTracers()) {
            AdditionalTracers(text, data, e);
        }
    }

    /**
     * Same as Trace() except that the data is a String formed from the passed
     * in bytes from offset using CONVERT.BytesToStr().
     */
    public void Trace(String text, byte[] msgData, int offset, int msgDataLen) {
        String filtered = CONVERT.BytesToStr(msgData, offset, msgDataLen);
        Trace(text, filtered);
    }

    /**
     * Same as Trace() except that msgData is a String formed from passed in
     * message data using CONVERT.BytesToStr().
     * 
     * @param text
     *            The text to place in the trace output stream.
     * @param msgData
     *            The data associated with text to place in the trace.
     * @param msgDataLen
     *            The length of the data associated with text.
     */
    public void Trace(String text, byte[] msgData, int msgDataLen) {
        String filtered = CONVERT.BytesToStr(msgData, msgDataLen);
        Trace(text, filtered);
    }

    // mcTrace may be derived from MCTRACE, so its chaining to other tracers
    // is used.
    public static void TraceToObj(Object mcTrace, String text) {
        TraceToObj(mcTrace, text, null);
    }

    public static void TraceToObj(Object mcTrace, String text,
            Throwable throwable) {
        if (mcTrace instanceof MCTRACE) {
            ((MCTRACE) mcTrace).Trace(text, throwable);
        } else {
            ConsoleSt("Not an MC: " + mcTrace + "\n->" + text);
        }
    }

    public void TraceBlankLine() {
        if (TraceObj != null) {
            TraceObj.TraceBlankLine();
        }

        if (UseAdditionalTracers()) {
            int size = AdditionalTracers.size();

            for (int i = 0; i < size; i++) {
                AdditionalTracers(i).TraceBlankLine();
            }
        }
    }

    /**
     * traces that a call is being made to some method (somewhere, someone,
     * something)
     **/
    public void TraceCall(String msg) {
        if (TraceObj != null) {
            TraceObj.TraceCall(msg);
        }

        if (UseAdditionalTracers()) {
            int size = AdditionalTracers.size();

            for (int i = 0; i < size; i++) {
                AdditionalTracers(i).TraceCall(msg);
            }
        }
    }

    public static void TraceCallToObj(Object mcTrace, String text) {
        if (mcTrace instanceof MCTRACE) {
            ((MCTRACE) mcTrace).TraceCall(text);
        } else {
            ConsoleSt("Not an MC: " + mcTrace + "\n->" + text);
        }
    }

    /**
     * This method is strictly for use in replacing else blocks that trace
     * because they "never" happen. If the condition is true, nothing happens
     * and return is true. If the condition is false, the call traces the else
     * msg and return is false. For example, replace: else {
     * mc.GetTraceObj().Trace( "Some Text", CLASS); } with: mc.TraceElse(
     * (size>0), "some text", false); If you want a message to be traced as an
     * error, set asError.
     **/
    public boolean TraceElse(boolean condition, String elseMsg) {
        return (TraceElse(condition, elseMsg, false));
    }

    public boolean TraceElse(boolean condition, String elseMsg,
            boolean asTraceAsError) {
        if (condition == false) {
            if (asTraceAsError) {
                TraceError(elseMsg);
            } else {
                Trace(elseMsg);
            }
        }

        return (condition);
    }

    public void TraceError(String text) {
        TraceError(text, (Throwable) null);
    }

    /**
     * Same as TraceError() except that msgData is a String formed from passed
     * in message data using CONVERT.BytesToStr().
     * 
     * @param text
     *            The text to place in the trace output stream.
     * @param msgData
     *            The data associated with text to place in the trace.
     * @param msgDataLen
     *            The length of the data associated with text.
     */
    public void TraceError(String text, byte[] msgData, int msgDataLen,
            Throwable throwable) {
        String filtered = CONVERT.BytesToStr(msgData, msgDataLen);
        TraceError(text, filtered, throwable);
    }

    public void TraceError(String text, Throwable throwable) {
        TraceError(text, null, throwable);
    }

    public void TraceError(String text, String data, Throwable throwable) {
        if (TraceObj != null) {
            TraceObj.TraceError(text, data, Ebcdic, throwable);
        }

        if (ProgTestTrace != null) {
            ProgTestTrace.TraceProgError(text, throwable);
        }

        if (ErrorManager != null) {
            ErrorManager.ManageError(text, throwable);
        }

        if (UseAdditionalTracers()) {
            int size = AdditionalTracers.size();

            for (int i = 0; i < size; i++) {
                AdditionalTracers(i).TraceError(text, data, Ebcdic, throwable);
            }
        }
    }

    public static void TraceErrorToObj(Object mcTrace, String text,
            Throwable throwable) {
        if (mcTrace instanceof MCTRACE) {
            ((MCTRACE) mcTrace).TraceError(text, throwable);
        } else {
            ConsoleSt("Not an MC: " + mcTrace + "\n->" + text + "  " + throwable);
        }
    }

    /**
     * Puts into the trace's output stream a trace of the passed in text alone.
     * 
     * @param text
     *            The text to place in the trace output stream.
     */
    public final void TraceNoTimeStamp(String text) {
        if (TraceObj != null) {
            TraceObj.TraceNoTimeStamp(text);
        }

        if (UseAdditionalTracers()) {
            int size = AdditionalTracers.size();

            for (int i = 0; i < size; i++) {
                AdditionalTracers(i).TraceNoTimeStamp(text);
            }
        }
    }

    public void TraceProgError(String text) {
        TraceProgError(text, (Throwable) null);
    }

    public void TraceProgError(String msg, Throwable throwable) {
        if (TraceObj != null) {
            TraceObj.TraceProgError(msg, throwable);
        }

        if (ErrorManager != null) {
            ErrorManager.ManageError(msg, throwable);
        }

        if (UseAdditionalTracers()) {
            int size = AdditionalTracers.size();

            for (int i = 0; i < size; i++) {
                AdditionalTracers(i).TraceProgError(msg, throwable);
            }
        }
    }

    /**
     * Causes a stack to be traced (to indicate where the call to this routine
     * was made.)
     **/
    public void TraceStack(String msg) {
        Trace(msg, new Exception("CTC Requested Stack Trace"));
    }

    public void UnIndent() {
        if (TraceObj != null) {
            TraceObj.UnIndent();
        }
    }

    public boolean UseAdditionalTracers() {
        boolean use = UseAdditionalTracers && IsTrace();

        return use;
    }

    public void UseAdditionalTracers(boolean use) {
        UseAdditionalTracers = use;
    }

    public void Warn(String text) {
        Trace(text);
    }

    public void Warn(String text, Object arg) {
        String parsedText = MESSAGEFORMATTER.format(text, arg);
        Warn(parsedText);
    }

    public void Warn(String text, Object arg1, Object arg2) {
        String parsedText = MESSAGEFORMATTER.format(text, arg1, arg2);
        Warn(parsedText);
    }

    public void Warn(String text, Object[] argArray) {
        String parsedText = MESSAGEFORMATTER.arrayFormat(text, argArray);
        Warn(parsedText);
    }

    public void Warn(String msg, Throwable throwable) {
        Trace(msg, throwable);
    }

    public static interface MCTRACEACCEPTORI {
        public void SetMC(MCTRACE mc);
    }

}
