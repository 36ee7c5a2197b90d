package com.garvilia.util.trace.impl.slf4j;

import com.garvilia.util.trace.TRACEI;
import com.garvilia.util.trace.impl.TRACEFACTORYI;

/**
 *
 * Factory for SLF4J backed TRACEI's; currently creates no loggers.
 */
public class SLF4JTRACEFACTORYIMPL implements TRACEFACTORYI
{
   //Cache the singleton
   private static final SLF4JTRACEFACTORYIMPL INSTANCE = new SLF4JTRACEFACTORYIMPL();

   private SLF4JTRACEFACTORYIMPL()
   {
   }

   /**
    * @return The singleton TRACEFACTORYI
    */
   public static TRACEFACTORYI GetInstance()
   {
      return INSTANCE;
   }

   /**
    * Get a logger for the given name.
    *
    * @param name The name of this logger instance (typically the name of the class it was called from).
    * @return Always null.
    */
   public TRACEI GetLogger(String name)
   {
      // Callers get null for any name and must handle that before using the result.
      return null;
   }

   /**
    * Determine if SLF4J is available.
    * @return Always false.
    */
   public static boolean IsAvailable()
   {
      // The result is always false, so a check on this method should never pick this factory.
      boolean isAvailable = false;
      return isAvailable;
   }
}
