package com.garvilia.ctcbridge;

/**
 * An interface that must be implemented by services that support internal SIM
 * command prompt. (SIM codes usually sent to the engine but were sent here
 * instead).
 * 
 */

public interface SIMPROCI {

	/**
	 * Handle sim/sip command that is used internally.
	 * 
	 * @param simcmd
	 *            command issued by a control.
	 * @return response or null if nothing to return.
	 * 
	 */
	public StringBuffer InternalSIM(String simcmd);

} // end SIMPROCI
