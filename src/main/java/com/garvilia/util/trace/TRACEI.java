/*
 * Declares the logging contract used by the trace classes: a name and, for each of five levels, an
 * enablement check plus five logging overloads. The overloads take a plain message, a format with
 * one argument, a format with two arguments, a format with an argument array, or a message with a
 * Throwable. Callers can test the matching Is...Enabled method before building costly messages.
 */
package com.garvilia.util.trace;

/**
 *  ConvertPlus Trace Interface.  The levels from least verbose to most verbose
 *  are Error, Warn, Info, Debug and Finest.
 */
public interface TRACEI {
    
    /**
     * Return the name of this <code>TRACEI</code> instance.
     */
    public String getName();
    
    public boolean IsErrorEnabled();
    
    public void Error(String msg);
    
    public void Error(String format, Object arg);
    
    public void Error(String format, Object arg1, Object arg2);
    
    public void Error(String format, Object[] argArray);
    
    public void Error(String msg, Throwable t);
    
    public boolean IsWarnEnabled();
    
    public void Warn(String msg);
    
    public void Warn(String format, Object arg);

    public void Warn(String format, Object arg1, Object arg2);
    
    public void Warn(String format, Object[] argArray);
    
    public void Warn(String msg, Throwable t);
    
    public boolean IsInfoEnabled();
    
    public void Info(String msg);

    public void Info(String format, Object arg);

    public void Info(String format, Object arg1, Object arg2);
    
    public void Info(String format, Object[] argArray);
    
    public void Info(String msg, Throwable t);
    
    public boolean IsDebugEnabled();
    
    public void Debug(String msg);

    public void Debug(String format, Object arg);

    public void Debug(String format, Object arg1, Object arg2);
    
    public void Debug(String format, Object[] argArray);
    
    public void Debug(String msg, Throwable t);
    
    /**
     * Finest is the most verbose level; the log4j implementation maps it to log4j trace when that
     * is available and otherwise to debug.
     */
    public boolean IsFinestEnabled();
    
    public void Finest(String msg);

    public void Finest(String format, Object arg);

    public void Finest(String format, Object arg1, Object arg2);
    
    public void Finest(String format, Object[] argArray);
    
    public void Finest(String msg, Throwable t);
}
