/*
 * Supplies log4j-backed TRACEI instances through one shared factory object; GetLogger fetches the
 * named log4j Logger and wraps it in a new LOG4JTOTRACEI on every call.
 */
package com.garvilia.util.trace.impl.log4j;

import com.garvilia.util.trace.TRACEI;
import com.garvilia.util.trace.impl.TRACEFACTORYI;

import org.apache.log4j.Logger;

/**
 * Factory for creating a TRACEI backed by log4j.  Simply wraps
 * the log4j loggers and delegate calls.
 *
 *
 */
  public class LOG4JTRACEFACTORYIMPL 
  implements
    TRACEFACTORYI 
{
    private static final LOG4JTRACEFACTORYIMPL INSTANCE
        = new LOG4JTRACEFACTORYIMPL();

    private LOG4JTRACEFACTORYIMPL()
    {
    }

    public static TRACEFACTORYI GetInstance()
    {
        return INSTANCE;
    }

    public TRACEI GetLogger(String name) 
    {
        Logger logger = Logger.getLogger(name);
        return new LOG4JTOTRACEI(logger);
    }

    public static boolean IsAvailable()
    {
        boolean isAvailable = false;

        String loggerName = "org.apache.log4j.Logger";
        try 
        {
            // Only tests whether the log4j Logger class can be loaded; catching Throwable turns
            // linkage errors, as well as ClassNotFoundException, into false.
            Class.forName(loggerName);
            isAvailable = true;
        } 
        catch (Throwable e) 
        {
            isAvailable = false;
        }

        return isAvailable;
    }
}
