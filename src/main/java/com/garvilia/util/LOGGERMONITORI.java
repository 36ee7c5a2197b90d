package com.garvilia.util;

/** LOGGERMONITOR is used by LOGGER objects to notify other classes of 
 * certain LOGGER actions.
 * 
 *
 */
public interface LOGGERMONITORI {
    
    /** Performed at the end of the LOGGER's construction.
    @param newLogger
    */
    public void LoggerCreated(LOGGER newLogger);

}
