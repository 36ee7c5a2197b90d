package com.garvilia.util.trace.impl.log4j;

import com.garvilia.util.trace.TRACEI;
import com.garvilia.util.trace.helpers.MESSAGEFORMATTER;

import java.lang.reflect.Method;

/**
 * Wrapper to convert from the Log4J API to TRACEI.
 */
class LOG4JTOTRACEI implements TRACEI
{
   private static Method TraceMethod = null;
   private static Method TraceMethodWithThrowable = null;
   private static Method IsTraceEnabledMethod = null;
   /**
    * The trace level methods are looked up by reflection, and any lookup failure is ignored. A
    * null handle then makes the Finest methods and IsFinestEnabled fall back to debug level.
    */
   static
   {
      try
      {
         Class loggerClass = org.apache.logging.log4j.Logger.class;
         // Each lookup gives a single-argument trace(Object) that Finest(String) can invoke.
         TraceMethod = loggerClass.getMethod("trace", new Class[] { Object.class });
         // The trace(Object, Throwable) overload carries the exception through to the logger.
         TraceMethodWithThrowable = loggerClass.getMethod("trace", new Class[] { Object.class, Throwable.class });
         // This handle lets IsFinestEnabled report trace level rather than debug level.
         IsTraceEnabledMethod = loggerClass.getMethod("isTraceEnabled", new Class[] {});
      }
      catch (Exception e)
      { /* ignored */ }
   }

   //The instance to wrap and pass data to.
   private final org.apache.logging.log4j.Logger Logger;

   /**
    * Create a wrapper
    * @param logger
    */
   LOG4JTOTRACEI(org.apache.logging.log4j.Logger logger)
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
      // The message is formatted here, before the level is checked, so the formatting cost is paid
      // even when debug is off. The same holds for every formatting overload in this class.
      String msg = MESSAGEFORMATTER.format(formatStr, arg);
      Debug(msg);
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
      String msg = MESSAGEFORMATTER.format(formatStr, arg1, arg2);
      Debug(msg);
   }

   /**
    * Log a debug level message with an arbitrary number of arguments.
    *
    * @param formatStr The format string
    * @param argArray  An array of arguments for the format substitution.
    */
   public void Debug(String formatStr, Object[] argArray)
   {
      // The array form formats any number of arguments in a single pass.
      String msg = MESSAGEFORMATTER.arrayFormat(formatStr, argArray);
      Debug(msg);
   }

   /**
    * Log a debug level message with a Throwable.
    * Example:
    * <pre>
    * Debug("Error (V.SearchChunk): Search failed: ", e);
    * </pre>
    * will log LOG4J information with all the contents of the exception thrown in.
    *
    * @param msg The message you would like logged.
    * @param t   An exception that will be logged by LOG4J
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
      String msg = MESSAGEFORMATTER.format(formatStr, arg);
      Error(msg);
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
      String msg = MESSAGEFORMATTER.format(formatStr, arg1, arg2);
      Error(msg);
   }

   /**
    * Log an error level message with an arbitrary number of arguments.
    *
    * @param formatStr The format string
    * @param argArray  An array of arguments for the format substitution.
    */
   public void Error(String formatStr, Object[] argArray)
   {
      String msg = MESSAGEFORMATTER.arrayFormat(formatStr, argArray);
      Error(msg);
   }

   /**
    * Log an error level message with a Throwable.
    * Example:
    * <pre>
    * Error("Error (V.SearchChunk): Search failed: ", e);
    * </pre>
    * will log LOG4J information with all the contents of the exception thrown in.
    *
    * @param msg The message you would like logged.
    * @param t   An exception that will be logged by LOG4J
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
      // A null handle means the lookup failed, so the message is sent at debug level instead.
      if (TraceMethod != null)
      {
         try
         {
            // Any failure in the reflective call is swallowed, so the message is silently lost and
            // no exception reaches the caller.
            TraceMethod.invoke(Logger, new Object[] { msg });
         }
         catch (Exception e)
         { /* ignored */ }
      }
      else
      {
         Debug(msg); //Fall back to debug
      }
   }

   /**
    * Log a trace level message with 1 argument.
    *
    * @param formatStr The format string
    * @param arg       The argument for the format substitution
    */
   public void Finest(String formatStr, Object arg)
   {
      String msg = MESSAGEFORMATTER.format(formatStr, arg);
      Finest(msg);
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
      String msg = MESSAGEFORMATTER.format(formatStr, arg1, arg2);
      Finest(msg);
   }

   /**
    * Log an trace level message with an arbitrary number of arguments.
    *
    * @param formatStr The format string
    * @param argArray  An array of arguments for the format substitution.
    */
   public void Finest(String formatStr, Object[] argArray)
   {
      String msg = MESSAGEFORMATTER.arrayFormat(formatStr, argArray);
      Finest(msg);
   }


   /**
    * Log a trace level message with a Throwable.
    * Example:
    * <pre>
    * Finest("Error (V.SearchChunk): Search failed: ", e);
    * </pre>
    * will log LOG4J information with all the contents of the exception thrown in.
    *
    * @param msg The message you would like logged.
    * @param t   An exception that will be logged by LOG4J
    */
   public void Finest(String msg, Throwable t)
   {
      // A null handle sends the message and exception at debug level instead.
      if (TraceMethodWithThrowable != null)
      {
         try
         {
            // As in Finest(String), an exception from the invoke call drops the message without
            // notice.
            TraceMethodWithThrowable.invoke(Logger, new Object[] { msg, t });
         }
         catch (Exception e)
         { /* ignored */ }
      }
      else
      {
         Debug(msg, t); //Fall back to debug.
      }
   }


   /**
    * @return The LOG4J Logger name for this instance.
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
      String msg = MESSAGEFORMATTER.format(formatStr, arg);
      Info(msg);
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
      String msg = MESSAGEFORMATTER.format(formatStr, arg1, arg2);
      Info(msg);
   }

   /**
    * Log an info level message with an arbitrary number of arguments.
    *
    * @param formatStr The format string
    * @param argArray  An array of arguments for the format substitution.
    */
   public void Info(String formatStr, Object[] argArray)
   {
      String msg = MESSAGEFORMATTER.arrayFormat(formatStr, argArray);
      Info(msg);
   }

   /**
    * Log a info level message with a Throwable.
    * Example:
    * <pre>
    * Info("Error (V.SearchChunk): Search failed: ", e);
    * </pre>
    * will log LOG4J information with all the contents of the exception thrown in.
    *
    * @param msg The message you would like logged.
    * @param t   An exception that will be logged by LOG4J.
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
      String msg = MESSAGEFORMATTER.format(formatStr, arg);
      Warn(msg);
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
      String msg = MESSAGEFORMATTER.format(formatStr, arg1, arg2);
      Warn(msg);
   }

   /**
    * Log an warn level message with an arbitrary number of arguments.
    *
    * @param formatStr The format string
    * @param argArray  An array of arguments for the format substitution.
    */
   public void Warn(String formatStr, Object[] argArray)
   {
      String msg = MESSAGEFORMATTER.arrayFormat(formatStr, argArray);
      Warn(msg);
   }

   /**
    * Log a warn level message with a Throwable.
    * Example:
    * <pre>
    * Warn("Error (V.SearchChunk): Search failed: ", e);
    * </pre>
    * will log LOG4J information with all the contents of the exception thrown in.
    *
    * @param msg The message you would like logged.
    * @param t   An exception that will be logged by LOG4J.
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
      boolean isTraceEnabled = false;
      // With no reflected method, the answer follows the debug level, matching the Finest
      // fallback.
      if (IsTraceEnabledMethod != null)
      {
         try
         {
            // Any failure in this call leaves the result false, so trace is treated as disabled.
            isTraceEnabled = ((Boolean)IsTraceEnabledMethod.invoke(Logger,new Object[] {})).booleanValue();
         }
         catch (Exception e)
         { /* ignored */ }
      }
      else
      {
         isTraceEnabled = IsDebugEnabled();
      }
      return isTraceEnabled;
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
