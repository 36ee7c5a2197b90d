package com.garvilia.util;

public interface CMDSHELLI
{
	/**
	 * Method to be called to execute a command.
	 * Designed for use with CMDSHELL.
	 * @param command The command to run.
	 * @param args Text arguments on the command line.
	 * @param mode Whether to run in test or run mode.
	 * @param cmdData An {@link Object} that will be passed in as a means
	 * of providing additional parameter passing.   Can use null data as well.
	 * This value must be checked to see if it is the expected type so that
	 * it can be processed.
	 * @param shell A reference to the CMDSHELL object.  Use this in order
	 * to call methods on the CMDSHELL object to resolve variable names, etc.
	 * @return A CMDRESULT object containing the results of the operation.
	 */
	CMDRESULT ProcessCommand(String command, String args, int mode, Object cmdData, CMDSHELL shell);
}	// CMDSHELLI
