/*
 * Wraps another TRACEI and adds a process-wide switch read from CtcRuntime. Info, Debug and Finest
 * calls and their enablement checks pass through only while the master trace flag is on. Error and
 * Warn calls, their checks and getName always go straight to the wrapped trace. For example, with
 * the flag off and the wrapped trace at Info, IsInfoEnabled returns false and Info messages are
 * dropped, yet Error messages are still written. The flag is read on every call and never cached.
 */
package com.garvilia.util.trace.impl;

import com.garvilia.util.CtcRuntime;
import com.garvilia.util.trace.TRACEI;

/**
 * This class delegates to an underlying TRACEI.  It provides an ability
 * <b>not</b> to trace if CtcRuntime is not configured to trace.
 *
 * Logging categories not filtered by CtcRuntime are:
 * <ul>
 * <li>ERR</li>
 * <li>WARN</li>
 * </ul>
 *
 * All other categories are subject to filtering.  For example, INFO is
 * considered enabled only if CtcRuntime's isMasterTraceEnabled() and
 * the decorated TRACEI's IsInfoEnabled().
 *
 * @see CtcRuntime
 */
public class MasterTraceDecorator implements TRACEI 
{
    /**
     * The trace that receives every forwarded call; it is set once in the constructor.
     */
    private TRACEI DecoratedTrace;
    
    public MasterTraceDecorator(TRACEI trace)
    {
        this.DecoratedTrace = trace;
    }

    /**
     * Only the master flag is checked here. The wrapped trace still applies its own debug level,
     * so calls reach it even when its debug level is off.
     */
    public void Debug(String msg) 
    {
        if  (this.IsMasterTraceEnabled()) DecoratedTrace.Debug(msg);
    }

    public void Debug(String formatStr, Object arg) 
    {
        if  (this.IsMasterTraceEnabled()) DecoratedTrace.Debug(formatStr,arg);
    }

    public void Debug(String formatStr, Object arg1, Object arg2) 
    {
        if  (this.IsMasterTraceEnabled()) DecoratedTrace.Debug(formatStr,arg1,arg2);
    }

    public void Debug(String formatStr, Object[] argArray) 
    {
        if  (this.IsMasterTraceEnabled()) DecoratedTrace.Debug(formatStr,argArray);
     }

    public void Debug(String msg, Throwable t) 
    {
        if  (this.IsMasterTraceEnabled()) DecoratedTrace.Debug(msg,t);
    }

    /**
     * Error and Warn bypass the master flag, so failures are still reported with tracing switched
     * off.
     */
    public void Error(String msg) 
    {
        DecoratedTrace.Error(msg);
    }

    public void Error(String formatStr, Object arg) 
    {
        DecoratedTrace.Error(formatStr,arg);
    }

    public void Error(String formatStr, Object arg1, Object arg2) 
    {
        DecoratedTrace.Error(formatStr,arg1,arg2);
    }

    public void Error(String formatStr, Object[] argArray) 
    {
        DecoratedTrace.Error(formatStr,argArray);
    }

    public void Error(String msg, Throwable t) 
    {
        DecoratedTrace.Error(msg,t);
    }

    /**
     * Finest is gated by the master flag in the same way as Debug and Info.
     */
    public void Finest(String msg) 
    {
        if  (this.IsMasterTraceEnabled()) DecoratedTrace.Finest(msg);
    }

    public void Finest(String formatStr, Object arg) 
    {
        if  (this.IsMasterTraceEnabled()) DecoratedTrace.Finest(formatStr,arg);
    }

    public void Finest(String formatStr, Object arg1, Object arg2) 
    {
        if  (this.IsMasterTraceEnabled()) DecoratedTrace.Finest(formatStr,arg1,arg2);
    }

    public void Finest(String formatStr, Object[] argArray) 
    {
        if  (this.IsMasterTraceEnabled()) DecoratedTrace.Finest(formatStr,argArray);
    }

    public void Finest(String msg, Throwable t) 
    {
        if  (this.IsMasterTraceEnabled()) DecoratedTrace.Finest(msg,t);
    }

    public String getName() 
    {
        return DecoratedTrace.getName();
    }

    public void Info(String msg) 
    {
        if  (this.IsMasterTraceEnabled()) DecoratedTrace.Info(msg);
    }

    public void Info(String formatStr, Object arg) 
    {
        if  (this.IsMasterTraceEnabled()) DecoratedTrace.Info(formatStr,arg);
    }

    public void Info(String formatStr, Object arg1, Object arg2) 
    {
        if  (this.IsMasterTraceEnabled()) DecoratedTrace.Info(formatStr,arg1,arg2);
    }

    public void Info(String formatStr, Object[] argArray) 
    {
        if  (this.IsMasterTraceEnabled()) DecoratedTrace.Info(formatStr,argArray);
    }

    public void Info(String msg, Throwable t) 
    {
        if  (this.IsMasterTraceEnabled()) DecoratedTrace.Info(msg,t);
    }

    /**
     * Returns true only when both the master flag and the wrapped debug level are on. The master
     * flag is tested first, so the wrapped trace is not queried while the flag is off.
     */
    public boolean IsDebugEnabled() 
    {
        if  (this.IsMasterTraceEnabled()) 
        {
            if  (DecoratedTrace.IsDebugEnabled()) return true;
        }

        return false;
    }

    /**
     * Not subject to the master flag, which matches the unfiltered Error calls.
     */
    public boolean IsErrorEnabled() 
    {
        return DecoratedTrace.IsErrorEnabled();
    }

    public boolean IsFinestEnabled() 
    {
        if  (this.IsMasterTraceEnabled()) 
        {
            if  (DecoratedTrace.IsFinestEnabled()) return true;
        }

        return false;
    }

    public boolean IsInfoEnabled() 
    {
        if  (this.IsMasterTraceEnabled()) 
        {
            if  (DecoratedTrace.IsInfoEnabled()) return true;
        }
        return false;
    }

    /**
     * returns enabled flag for trace from <code>CtcRuntime</code>.
     */
    private boolean IsMasterTraceEnabled() 
    {
        // if configured to trace, then (possibly) trace

        boolean enabled = false;

        // Fetches the runtime on each call, so a change to the master flag affects existing
        // decorators on their next call.
        if  (CtcRuntime.getRuntime().isMasterTraceEnabled()) enabled = true;

        return enabled;
    }

    /**
     * Warn checks and calls pass straight through, like Error.
     */
    public boolean IsWarnEnabled() 
    {
        return DecoratedTrace.IsWarnEnabled();
    }

    public void Warn(String msg) 
    {
        DecoratedTrace.Warn(msg);
    }

    public void Warn(String formatStr, Object arg) 
    {
        DecoratedTrace.Warn(formatStr,arg);
    }

    public void Warn(String formatStr, Object arg1, Object arg2) 
    {
        DecoratedTrace.Warn(formatStr,arg1,arg2);
    }

    public void Warn(String formatStr, Object[] argArray) 
    {
        DecoratedTrace.Warn(formatStr,argArray);
    }

    public void Warn(String msg, Throwable t) 
    {
        DecoratedTrace.Warn(msg,t);
    }
}
