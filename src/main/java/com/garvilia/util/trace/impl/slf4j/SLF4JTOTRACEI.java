package com.garvilia.util.trace.impl.slf4j;

import com.garvilia.util.trace.TRACEI;

import org.apache.logging.slf4j.Log4jLogger;

/**
 * Wrapper to convert from a Log4jLogger to TRACEI.
 */
class SLF4JTOTRACEI implements TRACEI
{
   //The instance to wrap and pass data to.
   private final Log4jLogger Logger;

   /**
    * Create a wrapper
    * @param logger
    */
   SLF4JTOTRACEI(Log4jLogger logger)
   {
      Logger = logger;
   }

   /**
    * Log a debug level message.
    *
    * @param msg The message you would like logged.
    */
   public void Debug(String msg)
   {
      Logger.debug(msg);
   }

   /**
    * Log a debug level message with an an argument.
    *
    * @param formatStr The format string
    * @param arg       The argument for the format substitution
    */
   public void Debug(String formatStr, Object arg)
   {
      // Unlike the Log4J wrapper, the format string and arguments are passed straight through, so
      // the logger does the substitution and can skip it when the level is off.
      Logger.debug(formatStr, arg);
   }

   /**
    * Log a debug level message with two arguments.
    *
    * @param formatStr The format string
    * @param arg1      The first argument for the format substitution
    * @param arg2      The second argument for the format substitution.
    */
   public void Debug(String formatStr, Object arg1, Object arg2)
   {
      Logger.debug(formatStr, arg1, arg2);
   }

   /**
    * Log a debug level message with an arbitrary number of arguments.
    *
    * @param formatStr The format string
    * @param argArray  An array of arguments for the format substitution.
    */
   public void Debug(String formatStr, Object[] argArray)
   {
      // The array is passed as the varargs parameter, so each element becomes one argument for
      // substitution.
      Logger.debug(formatStr, argArray);
   }

   /**
    * Log a debug level message with a Throwable.
    * Example:
    * <pre>
    * Debug("Error (V.SearchChunk): Search failed: ", e);
    * </pre>
    * will log information with all the contents of the exception thrown in.
    *
    * @param msg The message you would like logged.
    * @param t   An exception that will be logged
    */
   public void Debug(String msg, Throwable t)
   {
      Logger.debug(msg, t);
   }

   /**
    * Log an error level message.
    *
    * @param msg The message you would like logged.
    */
   public void Error(String msg)
   {
      Logger.error(msg);
   }

   /**
    * Log an error level message with 1 argument.
    *
    * @param formatStr The format string
    * @param arg       The argument for the format substitution
    */
   public void Error(String formatStr, Object arg)
   {
      Logger.error(formatStr, arg);
   }

   /**
    * Log an error level message with two arguments.
    *
    * @param formatStr The format string
    * @param arg1      The first argument for the format substitution
    * @param arg2      The second argument for the format substitution.
    */
   public void Error(String formatStr, Object arg1, Object arg2)
   {
      Logger.error(formatStr, arg1, arg2);
   }

   /**
    * Log an error level message with an arbitrary number of arguments.
    *
    * @param formatStr The format string
    * @param argArray  An array of arguments for the format substitution.
    */
   public void Error(String formatStr, Object[] argArray)
   {
      Logger.error(formatStr, argArray);
   }

   /**
    * Log an error level message with a Throwable.
    * Example:
    * <pre>
    * Error("Error (V.SearchChunk): Search failed: ", e);
    * </pre>
    * will log information with all the contents of the exception thrown in.
    *
    * @param msg The message you would like logged.
    * @param t   An exception that will be logged
    */
   public void Error(String msg, Throwable t)
   {
      Logger.error(msg, t);
   }

   /**
    * Log a trace level message.
    *
    * @param msg The message you would like logged.
    */
   public void Finest(String msg)
   {
      // Finest maps directly to trace level, with no reflection or fallback needed.
      Logger.trace(msg);
   }

   /**
    * Log a trace level message with 1 argument.
    *
    * @param formatStr The format string
    * @param arg       The argument for the format substitution
    */
   public void Finest(String formatStr, Object arg)
   {
      Logger.trace(formatStr, arg);
   }

   /**
    * Log a trace level message with two arguments.
    *
    * @param formatStr The format string
    * @param arg1      The first argument for the format substitution
    * @param arg2      The second argument for the format substitution.
    */
   public void Finest(String formatStr, Object arg1, Object arg2)
   {
      Logger.trace(formatStr, arg1, arg2);
   }

   /**
    * Log an trace level message with an arbitrary number of arguments.
    *
    * @param formatStr The format string
    * @param argArray  An array of arguments for the format substitution.
    */
   public void Finest(String formatStr, Object[] argArray)
   {
      Logger.trace(formatStr, argArray);
   }


   /**
    * Log a trace level message with a Throwable.
    * Example:
    * <pre>
    * Finest("Error (V.SearchChunk): Search failed: ", e);
    * </pre>
    * will log information with all the contents of the exception thrown in.
    *
    * @param msg The message you would like logged.
    * @param t   An exception that will be logged
    */
   public void Finest(String msg, Throwable t)
   {
      // The Throwable overload lets the logger print the stack trace.
      Logger.trace(msg, t);
   }


   /**
    * @return The Logger name for this instance.
    */
   public String getName()
   {
      return Logger.getName();
   }

   /**
    * Log an info level message.
    *
    * @param msg The message you would like logged.
    */
   public void Info(String msg)
   {
      Logger.info(msg);
   }

   /**
    * Log an info level message with 1 argument.
    *
    * @param formatStr The format string
    * @param arg       The argument for the format substitution
    */
   public void Info(String formatStr, Object arg)
   {
      Logger.info(formatStr, arg);
   }

   /**
    * Log an info level message with two arguments.
    *
    * @param formatStr The format string
    * @param arg1      The first argument for the format substitution
    * @param arg2      The second argument for the format substitution.
    */
   public void Info(String formatStr, Object arg1, Object arg2)
   {
      Logger.info(formatStr, arg1, arg2);
   }

   /**
    * Log an info level message with an arbitrary number of arguments.
    *
    * @param formatStr The format string
    * @param argArray  An array of arguments for the format substitution.
    */
   public void Info(String formatStr, Object[] argArray)
   {
      Logger.info(formatStr, argArray);
   }

   /**
    * Log a info level message with a Throwable.
    * Example:
    * <pre>
    * Info("Error (V.SearchChunk): Search failed: ", e);
    * </pre>
    * will log information with all the contents of the exception thrown in.
    *
    * @param msg The message you would like logged.
    * @param t   An exception that will be logged.
    */
   public void Info(String msg, Throwable t)
   {
      Logger.info(msg, t);
   }

   /**
    * Log a warn level message.
    *
    * @param msg The message you would like logged.
    */
   public void Warn(String msg)
   {
      Logger.warn(msg);
   }

   /**
    * Log a warn level message with 1 argument.
    *
    * @param formatStr The format string
    * @param arg       The argument for the format substitution
    */
   public void Warn(String formatStr, Object arg)
   {
      Logger.warn(formatStr, arg);
   }

   /**
    * Log an warn level message with two arguments.
    *
    * @param formatStr The format string
    * @param arg1      The first argument for the format substitution
    * @param arg2      The second argument for the format substitution.
    */
   public void Warn(String formatStr, Object arg1, Object arg2)
   {
      Logger.warn(formatStr, arg1, arg2);
   }

   /**
    * Log an warn level message with an arbitrary number of arguments.
    *
    * @param formatStr The format string
    * @param argArray  An array of arguments for the format substitution.
    */
   public void Warn(String formatStr, Object[] argArray)
   {
      Logger.warn(formatStr, argArray);
   }

   /**
    * Log a warn level message with a Throwable.
    * Example:
    * <pre>
    * Warn("Error (V.SearchChunk): Search failed: ", e);
    * </pre>
    * will log information with all the contents of the exception thrown in.
    *
    * @param msg The message you would like logged.
    * @param t   An exception that will be logged.
    */
   public void Warn(String msg, Throwable t)
   {
      Logger.warn(msg, t);
   }

   /**
    * @return Returns true if DEBUG level logging is enabled for this Logger.
    */
   public boolean IsDebugEnabled()
   {
      return Logger.isDebugEnabled();
   }

   /**
    * @return Returns true if Error level logging is enabled for this Logger.
    */
   public boolean IsErrorEnabled()
   {
      return Logger.isErrorEnabled();
   }

   /**
    * @return Returns true if trace level logging is enabled for this Logger.
    */
   public boolean IsFinestEnabled()
   {
      // The trace level check is called directly, so, unlike the Log4J wrapper, no fallback to
      // debug is needed.
      return Logger.isTraceEnabled();
  }

   /**
    * @return Returns true if Info level logging is enabled for this Logger.
    */
   public boolean IsInfoEnabled()
   {
      return Logger.isInfoEnabled();
   }

   /**
    * @return Returns true if Warn level logging is enabled for this Logger.
    */
   public boolean IsWarnEnabled()
   {
      return Logger.isWarnEnabled();
   }

}
