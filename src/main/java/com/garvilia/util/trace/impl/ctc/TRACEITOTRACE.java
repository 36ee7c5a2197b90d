package com.garvilia.util.trace.impl.ctc;

import com.garvilia.util.EBCDICI;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.TRACE;
import com.garvilia.util.trace.TRACEI;

/**
 *
 * Wrapper to convert from TRACEI to MCTRACE.  Allows applications to specify the
 * logging interface independent of the Util component.
 */
public class TRACEITOTRACE extends TRACE
{
   //The TRACEI to wrap and pass data to.
   private TRACEI WrappedLog = null;

   /**
    * Constructor.
    * @param log   The TRACEI to use to log message with.
    */
   public TRACEITOTRACE(TRACEI log) {
      super(true);
      WrappedLog = log;
   }

   /**
    * Creates an MCTRACE wrapper around a TRACEI.
    * @param log   The TRACEI to use to log message with.
    */
   public static MCTRACE CreateMCTRACE(TRACEI log) {
      TRACEITOTRACE trace = new TRACEITOTRACE(log);
      MCTRACE mc = new MCTRACE(trace, null, null);
      return mc;
   }

   /**
    * Returns TRUE if trace calls should be logged.
    *
    * @return If the logging is enabled.
    */
   @Override
   public boolean IsTrace() {
      // Trace output needs both the base class switch and info level on the wrapped log, because
      // trace messages are written at info level.
      if (super.IsTrace() && (WrappedLog.IsInfoEnabled())) {
         return true;
      }
      return false;
   }

   protected void LogTraceMsg(String msg, Throwable e) {
      // Trace output always goes to the info level of the wrapped log, whatever level the caller
      // had in mind.
      WrappedLog.Info(msg, e);
   }

   /**
    * Traces an error message.
    *
    * @param msg      The message to trace.
    * @param data     Data
    * @param ebcdic   Optional
    * @param e        Optional
    */
   @Override
   public void TraceError(String msg, String data, EBCDICI ebcdic, Throwable e)
   {
      // Checking the level first skips building the hex dump when errors are not logged.
      if (!(WrappedLog.IsErrorEnabled())) {
         return;
      }

      String hexDump = "";
      // A null data value adds no dump, so the message is just the prefix and msg; msg itself must
      // not be null, because its length is read below.
      if (data != null) {
         hexDump = STRUTIL.DbgData(data, false, ebcdic);
      }
      final String ERR_PREFIX = "Error: ";
      // The buffer is sized to the exact total, for example 7 + 10 + 0 = 17 for a ten character
      // message with no data.
      StringBuffer buf = new StringBuffer(ERR_PREFIX.length() + msg.length() + hexDump.length());
      buf.append(ERR_PREFIX);
      buf.append(msg);
      buf.append(hexDump);
      WrappedLog.Error(buf.toString(), e);
   }

   /**
    * Passes a trace message to the wrapped log.
    */
   @Override
   protected void TraceIt(String msg, Throwable e) {
      // Every trace message is routed through LogTraceMsg, so a subclass can override that one
      // method to change where traces go.
      LogTraceMsg(msg, e);
   }
}
