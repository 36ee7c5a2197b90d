package com.garvilia.util;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Stack;

/**
 * TRACE writes time-stamped trace messages to System.out, optionally indented, buffered through a background queue,
 * and marked with the name of the tracing thread.
 */

public class TRACE {

    public static final String INI_BUFFERED = "TraceBuffered";
    public static final String INI_BUFFERED_SYNC = "TraceBufferedSynchronous";
    public static final String INI_THREAD_SUMMARY = "ThreadSummary";

    // --------------------------- Private Vars -----------------------------
    protected boolean ThreadSummary = false;

    private boolean Tracing = true;

    private INDENTCONTROLLER Indenter;
    private int LastThreadCode = -1;
    private String LastThreadName = null;
    private TraceBufferHandler TraceBuffer;
    private TRACE This;

    // Constants
    private static final boolean DEBUG_BUFFERED = false;
    public  static final boolean DEBUG_INDENT = false;
    private Stack Debug_IndentStack;
    private boolean DebuggingIndentStack = false;
    private static final PrintStream Stream = System.out;

    protected MCTRACE MC;

    private class TraceBufferHandler extends COMMANDQUEUEOWNERA {
        private boolean Buffered = false;
        private COMMANDQUEUE CmdQueue;
        private MCTRACE FakeMC;
        private MCTRACE realMC;

        private class TraceItem {
            private String Msg;
            private Throwable E;
            private MCTRACE mc;
            private TraceItem(String msg, Throwable e, MCTRACE mctrace) {
                Msg = msg;
                E = e;
                mc = mctrace;
                }
            }

        private void DoLogTraceMsg(String msg, Throwable e, MCTRACE mc) {
            TRACE.this.This.LogTraceMsg(msg, e, mc);
            }

        protected void LogTraceMsg(String msg, Throwable e, MCTRACE mc) {
            synchronized (this) {
                if (Buffered) {
                    CmdQueue.AddItem(-1, new TraceItem(msg, e, mc));
                    return;
                    }
                }
            DoLogTraceMsg(msg, e, mc);
            }

        @Override
        public Object ExecuteCommand(int func, Object data, COMMANDQUEUE cq) {
            TraceItem item = (TraceItem)data;
            DoLogTraceMsg(item.Msg, item.E, item.mc);
            return (null);
            }

        private synchronized void SetBuffered(boolean isBuffered, boolean synchronous) {
            if (isBuffered) {
                if (!Buffered) {
                    if (FakeMC == null)
                        FakeMC = new MCTRACE(false);
                    CmdQueue = new COMMANDQUEUE(this, 4, synchronous, "Trace Buffer", FakeMC);
                    }
                } 
            else {
                if (Buffered) {
                    DoLogTraceMsg("**********************\nStopping trace buffer", null, null); // need to make this synchronouros, because next statement will stop queue!
                    CmdQueue.StopQueue(true);
                    CmdQueue = null;
                    }
                }
            Buffered = isBuffered;
            }
        }

 // --------------------- Constructors ------------------------------------------------------------

    /**
     * Constructs a TRACE obj.
     *
     * @param doTrace true to turn tracing on
     */
    public TRACE( boolean doTrace) {
        this.Tracing = doTrace;
        This = this;
        TraceBuffer = new TraceBufferHandler();
        }

   // --------------------------- Public Methods -----------------------------

    public void Close() {
        this.SetBuffered(false, false);
        }

    /**
     * Traces the message even if tracing is turned off. */
    public final void ForceTrace(String msg) {
        TraceIt(msg, null);
        }
    /**
     * Traces the message and exception even if tracing is turned off. */
    public final void ForceTrace(String msg, Throwable e) {
        TraceIt(msg, e);
        }

    public INDENTCONTROLLER GetIndentController() {
        return (Indenter);
        }


    public OutputStream GetOutputStream() {
        return (Stream);
        }

    public void Indent() {
        if (Indenter != null)
            Indenter.Indent();
        }

    public boolean IsBuffered() {
        return (TraceBuffer.Buffered);
        }

    /**
    * Returns false: this trace is an ordinary trace, not a dual trace.
    * @return boolean How to know if this trace is a dualtrace (true), or, ordinary trace (false)
    */
    public final boolean IsDualTrace() {
        return (false);
        }

    /**
     * Returns if this trace object is a LOG4J trace obj */
    public boolean IsLog4J() {
        return false;
        }

    /**
    * Returns whether trace is turned on.<br>
    * @return boolean Returns whether trace is turned on for this application or not.
    */
    public boolean IsTrace() {
        return (Tracing);
        }

    /**
     * Return if this TRACE obj is a 'turbo/ultra' trace obj (true=turbo trace; false=regular trace).
     * @return always false: this is a regular trace
     */
    public boolean IsTurboTrace() {
        return (false);
        }

    protected void LogTraceMsg(String msg, Throwable e, MCTRACE mc) {
        Stream.println(msg);
        if (e != null)
            e.printStackTrace(Stream);
        }

    /**
    * Enables or disables Indent() and UnIndent() through the indent controller. */
    public void SetAllowIndent(boolean allow) {
        if (Indenter != null)
            Indenter.SetEnabled(allow);
        }

    /** If true, turn on trace buffering. Turnning on buffering causes all trace items to be queued up a background tracing thread, so that trace requests behave asynchronously
    * (from the perspective of the main thread), reducing tracing delays. You must specifically turn buffering off to close this thread. Turning buffering on at already on is ignored.
    * @param isBuffered If true, turn buffering on; else turn it off
    * @param bufferedItemsSync If true, and buffered is true, the buffer queue is created synchronous.
    **/
    public void SetBuffered(boolean isBuffered, boolean bufferedItemsSync) {
        this.TraceBuffer.SetBuffered(isBuffered, bufferedItemsSync);
        }

    public void SetIndentController(INDENTCONTROLLER indenter) {
        this.Indenter = indenter;
        }

    public void SetThreadSummary(boolean isSummary) {
        ThreadSummary = isSummary;
        }

    /**
    * Turns tracing on or off.
    *
    * @param bTrace If you pass true, turns tracing on. False sets it off.
    */
    public void SetTrace(boolean bTrace) {
        Tracing = bTrace;
        }

    /** Allows calling routines to notify TRACE to change it's trace mode. Does nothing here.
    * Does NOT change whether traces are off or on --- Refer to SetTrace(). */
    public void SetTurboTrace(boolean UITurboTrace) {
        }

    public final void Trace(String msg) {
        if (!IsTrace())
            return;
        TraceIt(msg, null);
        }

    public final void Trace(String txt, String data, EBCDICI ebcdic) {
        Trace(txt, data, ebcdic, null);
        }

    public final void Trace(String txt, String data, EBCDICI ebcdic, Throwable e) {
        if (!IsTrace())
            return;
        if (data != null) {
            StringBuffer buf = new StringBuffer(txt);
            buf.append(BASUTIL.DbgData(data, true, ebcdic));
            txt = buf.toString();
            }
        TraceIt(txt, e);
        }

    public void Trace(String msg, Throwable e) {
        if (IsTrace())
            TraceIt(msg, e);
        }

    /**
    * Traces a blank line */
    public final void TraceBlankLine() {
        if (!IsTrace())
            return;
        TraceBuffer.LogTraceMsg("", null, null);
        }

// ............ Trace Level routines ...........................................................


    public final void TraceCall(String msg) {
        Trace("Call: " + msg);
        }

    public final void TraceError(String msg) {
        TraceError(msg, (String)null, (EBCDICI)null, (Throwable)null);
        }

    public final void TraceError(String msg, Throwable t) {
        TraceError(msg, (String)null, (EBCDICI)null, t);
        }

    public void TraceError(String msg, String data, EBCDICI ebcdic, Throwable errObj) {
        Trace("Error: " + msg, data, ebcdic, errObj);
        }

    /**
    * Traces an error message and the stack trace of the exception, even if tracing is turned off.
    * @param msg Message to trace.
    * @param e Exception whose stack trace is traced.
    */
    public void TraceProgError(String msg, Throwable e) {
        TraceIt("Error: " + msg, e);
        }

    /**
    * Time-stamps, indents and logs a message. An exception clears the indentation. With ThreadSummary on, a change of
    * the tracing thread is marked in the log.
    * @param textStr Message to log.
    * @param e Exception to log, or null.
    */
    protected void TraceIt(String textStr, Throwable e) {
        String traceData = textStr;
        String dbgTime;
        synchronized (this) {
            if (e != null) {
                if (Indenter != null)
                    Indenter.ClearIndentation();
                }
            dbgTime = BASUTIL.TimeStamp();
            if (ThreadSummary) {
                String curThreadName = Thread.currentThread().getName();
                int curThreadCode = Thread.currentThread().hashCode();
                if (curThreadCode != LastThreadCode) {
                    // new thread
                    StringBuffer buf = new StringBuffer();
                    if (LastThreadCode != -1)
                        buf.append("     </").append(LastThreadName).append(">\n");
                    buf.append("\n\n     <").append(curThreadName).append(">\n");
                    dbgTime = new StringBuilder(buf.toString()).append(dbgTime).toString();
                    LastThreadCode = curThreadCode;
                    LastThreadName = curThreadName;
                    }
                }
            }
        if (Indenter != null)
            traceData = Indenter.FormIndentedString(traceData);
        TraceBuffer.LogTraceMsg(dbgTime + traceData, e, null);
        }

    /**
    * Trace to log - No Timestamp
    *
    * @param message Message to add to the log
    */
    public final void TraceNoTimeStamp(String message) {
        if (!IsTrace()) {
            return;
            }
        TraceBuffer.LogTraceMsg(message, null, null);
        }


    public final void TraceNoTimeStamp(String message, MCTRACE mc) {
        if (!IsTrace()) {
            return;
            }
        TraceBuffer.LogTraceMsg(message, null, mc);
        }

    public void UnIndent() {
      if (Indenter != null)
    	  Indenter.UnIndent();
        }
    }
