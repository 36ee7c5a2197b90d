package com.garvilia.util.trace.impl.log4j;

import com.garvilia.util.trace.TRACEI;
import com.garvilia.util.trace.impl.TRACEFACTORYI;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *
 * Creates TRACEI's backed by LOG4J.
 */
public class LOG4JTRACEFACTORYIMPL implements TRACEFACTORYI
{
   //Cache the singleton
   private static final LOG4JTRACEFACTORYIMPL INSTANCE = new LOG4JTRACEFACTORYIMPL();

   /**
    * The constructor is private, so GetInstance is the only way to obtain this factory.
    */
   private LOG4JTRACEFACTORYIMPL()
   {
   }

   /**
    * Returns the singleton of this class
    *
    * @return The singleton TRACEFACTORYI
    */
   public static TRACEFACTORYI GetInstance()
   {
      return INSTANCE; 
   }

   /**
    * Get a <tt>LOG4JTOTRACEI</tt> backed by the specified LOG4J logger.
    *
    * @param name The name of this logger instance (typically the name of the class it was called from).
    * @return The associated <tt>Logger</tt>.
    */
   public TRACEI GetLogger(String name)
   {
      // Log4J keeps one logger per name, but each call still builds a new wrapper around it.
      Logger logger = LogManager.getLogger(name);      
      return new LOG4JTOTRACEI(logger);
   }

   /**
    * Determine if LOG4J is available.
    * @return true if the LOG4J Logger class can be loaded.
    */
   public static boolean IsAvailable()
   {
      // Only the presence of the Logger class is checked, with no logger actually being created.
      boolean isAvailable = false;
      String loggerName = "org.apache.logging.log4j.Logger";
      try
      {
         // Throwable is caught here because a missing class can raise linkage errors as well as
         // ClassNotFoundException.
         Class.forName(loggerName);
         isAvailable = true;
      }
      catch (Throwable t)
      { /* ignored */ }
      return isAvailable;
   }
}
