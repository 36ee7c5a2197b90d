package com.garvilia.util.trace.impl.ctc;

import com.garvilia.util.EBCDICI;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.TRACE;
import com.garvilia.util.trace.TRACEI;

/**
 *
 * A TRACE that is backed by a TRACEI.
 *
 *
 */
public class TRACEITOTRACE 
        extends
            TRACE
{

    private TRACEI WrappedLog;

    public TRACEITOTRACE(TRACEI log)
    {
        super(true);
        this.WrappedLog = log;
    }

    /**
     * Create an appropriate MCTRACE for a logger.
     */
    public static MCTRACE CreateMCTRACE(TRACEI log)
    {
        TRACEITOTRACE trace = new TRACEITOTRACE(log);
        MCTRACE mc = new MCTRACE(trace,null,null);
        return mc;
    }

    public boolean IsTrace()
    {
        if  (super.IsTrace() && this.WrappedLog.IsInfoEnabled()) 
        {
            return true;
        }
        return false;
    }

    protected void LogTraceMsg(String msg,Throwable e)
    {
        this.WrappedLog.Info(msg,e);
    }

    @Override
    public void TraceError(
        String msg,
        String data,
        EBCDICI ebcdic,
        Throwable e)
    {
        // if no logging is enabled for ERROR, return with no work

        if  (!this.WrappedLog.IsErrorEnabled()) return;

        String hexDump = "";

        if  (data != null) 
        {
            hexDump = STRUTIL.DbgData(data,false,ebcdic);
        }

        String ERR_PREFIX = "Error: ";

        // Add error prefix and exception and dump of raw data


        final int size = ERR_PREFIX.length() + msg.length() + hexDump.length();

        StringBuffer buf = new StringBuffer(size);

        buf.append(ERR_PREFIX);
        buf.append(msg);
        buf.append(hexDump);

        this.WrappedLog.Error(buf.toString(),e);
    }

    protected void TraceIt(String msg,Throwable e)
    {
        this.LogTraceMsg(msg,e);
    }
}
