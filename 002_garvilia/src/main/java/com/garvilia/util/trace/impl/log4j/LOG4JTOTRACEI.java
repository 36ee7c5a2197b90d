/*
 * Adapts a log4j Logger to TRACEI so callers can log at Error, Warn, Info, Debug and Finest levels
 * through one interface. Each formatting overload builds its string with MESSAGEFORMATTER and
 * passes it to the plain-message overload of the same level, which calls the matching log4j
 * method. Finest has no fixed log4j counterpart. A static initializer looks up trace and
 * isTraceEnabled by reflection once per class load, and the Finest methods and IsFinestEnabled use
 * those handles when present and fall back to debug otherwise. The reflected Method fields are
 * shared by all instances, while each instance holds its own Logger.
 */
package com.garvilia.util.trace.impl.log4j;

import com.garvilia.util.trace.TRACEI;
import com.garvilia.util.trace.helpers.MESSAGEFORMATTER;

import java.lang.reflect.Method;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Package-private implementation that wraps a log4j
 * Logger.
 */
class LOG4JTOTRACEI 
        implements
            TRACEI 
{
    /**
     * The log4j logger that every call delegates to; it is set once in the constructor and never
     * replaced.
     */
    private final Logger Logger;

    /**
     * Use reflection to determine if org.apache.log4j.Logger#trace(..) and
     * isTraceEnabled() are defined.  Left null when they are not, in which
     * case Finest falls back to Debug.
     */
    private static Method TraceMethod     = null;
    private static Method TraceMethodWithThrowable
                                          = null;
    private static Method IsTraceEnabledMethod
                                          = null;

    /**
     * Runs once when the class loads. The lookups run in order, and the first missing method ends
     * the block. A handle found earlier stays set while those after it stay null, and each Finest
     * path checks only its own handle.
     */
    static
    {
        try
        {
            Class c = Logger.class;

            TraceMethod = c.getMethod("trace",Object.class);
            TraceMethodWithThrowable
                        = c.getMethod("trace",Object.class,Throwable.class);

            IsTraceEnabledMethod
                        = c.getMethod("isTraceEnabled");
        }
        catch(Exception e)
        {
            // method not found
        }
    }

    /**
     * Package-private, so only code in this package can construct it; the logger is stored as
     * given, with no null check.
     */
    LOG4JTOTRACEI(Logger log)
    {
        this.Logger = log;
    }

    public void Debug(String msg)
    {
        this.Logger.debug(msg);
    }

    /**
     * The message is formatted even when debug is disabled, because the level test only happens
     * inside log4j's debug call.
     */
    public void Debug(String format,Object arg)
    {
        String msg = MESSAGEFORMATTER.format(format,arg);
        this.Debug(msg);
    }

    public void Debug(String format,Object arg1, Object arg2)
    {
        String msg = MESSAGEFORMATTER.format(format,arg1,arg2);
        this.Debug(msg);
    }

    public void Debug(String format, Object[] argArray)
    {
        String msg = MESSAGEFORMATTER.arrayFormat(format,argArray);
        this.Debug(msg);
    }

    public void Debug(String msg, Throwable t)
    {
        this.Logger.debug(msg,t);
    }


    public void Error(String msg)
    {
        this.Logger.error(msg);
    }

    public void Error(String format, Object arg)
    {
        String msg = MESSAGEFORMATTER.format(format,arg);
        this.Error(msg);
    }

    public void Error(String format,Object arg1, Object arg2)
    {
        String msg = MESSAGEFORMATTER.format(format,arg1,arg2);
        this.Error(msg);
    }

    public void Error(String format, Object[] argArray)
    {
        String msg = MESSAGEFORMATTER.arrayFormat(format,argArray);
        this.Error(msg);
    }

    public void Error(String msg, Throwable t)
    {
        this.Logger.error(msg,t);
    }

    /**
     * When the trace handle exists, the message goes to log4j's trace level, and any exception
     * from the reflective call is caught, so that message is not logged. Without the handle, the
     * message is logged at debug.
     */
    public void Finest(String msg)
    {
        if  (TraceMethod != null)
        {
            try
            {
                TraceMethod.invoke(this.Logger,msg);
            }
            catch(Exception e)
            {
                // ignore
            }
        }
        else
        {
            this.Debug(msg);
        }
    }

    public void Finest(String format, Object arg)
    {
        String msg = MESSAGEFORMATTER.format(format,arg);
        this.Finest(msg);
    }

    public void Finest(String format,Object arg1, Object arg2)
    {
        String msg = MESSAGEFORMATTER.format(format,arg1,arg2);
        this.Finest(msg);
    }

    public void Finest(String format, Object[] argArray)
    {
        String msg = MESSAGEFORMATTER.arrayFormat(format,argArray);
        this.Finest(msg);
    }

    /**
     * Makes the same choice as Finest(String), but it depends only on the two-argument trace
     * handle. The message-only and throwable forms can therefore take different paths when only
     * one lookup succeeded.
     */
    public void Finest(String msg, Throwable t)
    {
        if  (TraceMethodWithThrowable != null)
        {
            try
            {
               TraceMethodWithThrowable.invoke(this.Logger,msg,t);
            }
            catch(Exception e)
            {
                // ignore
            }
        }
        else
        {
            this.Debug(msg,t);
        }
    }

    public String getName()
    {
        return this.Logger.getName();
    }

    public void Info(String msg)
    {
        this.Logger.info(msg);
    }

    public void Info(String format,Object arg)
    {
        String msg = MESSAGEFORMATTER.format(format,arg);
        this.Info(msg);
    }

    public void Info(String format,Object arg1, Object arg2)
    {
        String msg = MESSAGEFORMATTER.format(format,arg1,arg2);
        this.Info(msg);
    }

    public void Info(String format, Object[] argArray)
    {
        String msg = MESSAGEFORMATTER.arrayFormat(format,argArray);
        this.Info(msg);
    }

    public void Info(String msg, Throwable t)
    {
        this.Logger.info(msg,t);
    }

    public void Warn(String msg)
    {
        this.Logger.warn(msg);
    }

    public void Warn(String format,Object arg)
    {
        String msg = MESSAGEFORMATTER.format(format,arg);
        this.Warn(msg);
    }

    public void Warn(String format,Object arg1, Object arg2)
    {
        String msg = MESSAGEFORMATTER.format(format,arg1,arg2);
        this.Warn(msg);
    }

    public void Warn(String format, Object[] argArray)
    {
        String msg = MESSAGEFORMATTER.arrayFormat(format,argArray);
        this.Warn(msg);
    }

    public void Warn(String msg, Throwable t)
    {
        this.Logger.warn(msg,t);
    }

    public boolean IsDebugEnabled()
    {
        return this.Logger.isDebugEnabled();
    }

    /**
     * ERROR and WARN checks go through isEnabledFor with the matching log4j Level constant.
     */
    public boolean IsErrorEnabled()
    {
        return this.Logger.isEnabledFor(Level.ERROR);
    }

    /**
     * Returns false when the reflective call throws, including when it returns null and unboxing
     * fails. Without the isTraceEnabled handle, it reports the debug setting instead.
     */
    public boolean IsFinestEnabled()
    {
        boolean isTraceEnabled = false;

        if  (IsTraceEnabledMethod != null)
        {
            try
            {
                // The null argument list calls the no-argument isTraceEnabled.
                Boolean tmp
                    = (Boolean)IsTraceEnabledMethod.invoke(this.Logger,null);

                isTraceEnabled = tmp.booleanValue();
            }
            catch(Exception e)
            {
                // ignore
            }
        }
        else
        {
            // degenerate to IsDebugEnabled()
            isTraceEnabled = this.IsDebugEnabled();
        }
        return isTraceEnabled;
    }

    public boolean IsInfoEnabled()
    {
        return this.Logger.isInfoEnabled();
    }

    public boolean IsWarnEnabled()
    {
        return this.Logger.isEnabledFor(Level.WARN);
    }
}
