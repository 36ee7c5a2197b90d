package com.garvilia.util;

/** interface implementation for primary user interface for status/error messages
 *
 * Public interface allows sender to know nothing about receiver's GUI structure
 * (implementations need not do anything at all)
 */

public interface STATDISP 
{
	/** wipes status message from display
	 */
	public void ClearStatus();

	/** display error message with optional additional details
	 * @param msgID provides the error message
	 * @param details string containing further information.
	 */
	public void ShowError(int msgID, String details);

	/** displays HOSTxxx messages which are in English.  Only display, 
	 *   don't clear.
	 * @param s message to display
	 */
	public void ShowHostStatus(String s);

	/** show a status message
	 * @param msgID message id
	 * @param additionalMsg final part of status message, after a space delimiter
	 * @param tracer MCTRACE used to trace the message as it is declared
	 */
	public void ShowStatus(int msgID, String additionalMsg, MCTRACE tracer);
	
	/** show a status message that should stay up longer than usual
	 * @param msgID message id
	 * @param additionalMsg final part of status message, after a space delimiter
	 * @param tracer MCTRACE used to trace the message as it is declared
	 */
	public void ShowStatusLonger(int msgID, String additionalMsg, MCTRACE tracer);


}
