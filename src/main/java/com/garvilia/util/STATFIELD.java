package com.garvilia.util;

import java.awt.TextField;

/**
 * status or error message implementation for primary user interface.  Uses
 *	a TextField as a display for all messages (Status, Host Info, Error)
 */
public class STATFIELD extends TextField implements STATDISP
{
	private MCLANG MC;

	/** time before which ClearStatus leaves the current message in place
	 */
	private long StatusDoneTime=0;

	/** @param numChars Number of characters visible in window
	 * @param localLang MCLANG to get strings for translation
	 */
	public STATFIELD(int numChars, MCLANG localLang)
	{
		super(numChars);
		MC=localLang;
		setEditable(false);
	}

	/** wipe status messages
	 */
	public void ClearStatus()
	{
	  if (BASUTIL.GetCurTimeMS() >= StatusDoneTime)
	  {
		  MC.Trace("Status: <blank>");
		  setText("");
	  }
	}

	
	/** put message in TextField
	 *
	 * @param prefix prefix for msg (may be empty string)
	 * @param msgID getText for msg (not positive means ignore msgid)
	 * @param additionalMsg String added at end of message.  Note that a
	 *       space is added before this message (if there is one)
	 * @param tracer MCTRACE used to trace the message as it is declared
	 */
	private void PutInField(String prefix, int msgID, String additionalMsg, MCTRACE tracer)
	{
		StatusDoneTime=0; // allow clearing again
		String msg = prefix;
		if (msgID > 0) msg += MC.GetText(msgID);
		if (additionalMsg != null) msg += " " + additionalMsg;
		tracer.Trace("Status: " + msg);
		setText(msg);
	}

	/** show error message on GUI
	 */
	public void ShowError(int msgID, String additionalMsg)
	{
		String msg = MC.GetText(1024) + ": ";
		PutInField(msg, msgID, additionalMsg,MC);
	} 

	public void ShowHostStatus(String msg)
	{
		PutInField("", -1, msg, MC);
	}

	public void ShowStatus(int msgID, String additionalMsg, MCTRACE tracer)
	{
		PutInField("", msgID, additionalMsg, tracer);
	}

	public void ShowStatusLonger(int msgID, String additionalMsg, MCTRACE tracer)
	{
		PutInField("", msgID, additionalMsg, tracer);
		this.StatusDoneTime = BASUTIL.GetCurTimeMS()+15000;		// add 15 seconds
	}
	
}
