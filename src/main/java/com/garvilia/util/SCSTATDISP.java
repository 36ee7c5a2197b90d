package com.garvilia.util;

/** SCSTATDISP displays status information using a SMARTCONTROL interface.
 */
public class SCSTATDISP implements STATDISP
{
	private SMARTCONTROL Ctrl;
	private MCLANG MC;
	private long StatusDoneTime = 0;

	/** Constructs an SCSTATDISP object.
	 * @param ctrl	A SMARTCONTROL specifying the location of status text output.
	 * @param mc	A resource object.
	 */
	public SCSTATDISP(SMARTCONTROL ctrl, MCLANG mc)
	{
		Ctrl = ctrl;
		MC = mc;
		MC.SetStat(this);
	}

	//**************************
	//** STATDISP Implementation
	//**************************

	/** If the display has timed out, and text is displayed, clear it out. */
	public void ClearStatus()
	{
		if (BASUTIL.GetCurTimeMS() >= StatusDoneTime)
		{
			MC.Trace("Status: <blank>");
			Ctrl.SetValue("");
		}
	}

	private void PutInField(String prefix, int code, String msg, MCTRACE trace)
	{
		StatusDoneTime = 0;
		String text = prefix;
		if (code > 0) text += MC.GetText(code);
		if (msg != null) text += " " + msg;
		trace.Trace("Status: " + text);
		Ctrl.SetValue(text);
	}

	/** Show an error message to the user.
	 * @param code 	A message code listing the error
	 * @param additionalMsg  An additional message
	 */
	public void ShowError(int code, String additionalMsg)
	{
		PutInField(MC.GetText(1024) + ": ", code, additionalMsg, MC);
	}

	/** Show a status message pushed from the host.
	 * @param msg  The status. */
	public void ShowHostStatus(String msg)
	{
		PutInField("", -1, msg, MC);
	}

	/** Shows a short-term status message.
	 * @param code  A message code listing the status change.
	 * @param msg  An additional message
	 * @param trace	The trace object to use for this message (does not have to be the one stored in this object).
	 */
	public void ShowStatus(int code, String msg, MCTRACE trace)
	{
		PutInField("", code, msg, trace);
	}

	/** Shows a long term status message.  The default implementation shows them for 15
	 * seconds.
	 * @param code  A message code listing the status change.
	 * @param msg  An additional message
	 * @param trace	The trace object to use for this message (does not have to be the one stored in this object).
	 */
	public void ShowStatusLonger(int code, String msg, MCTRACE trace)
	{
		PutInField("", code, msg, trace);
		StatusDoneTime = BASUTIL.GetCurTimeMS() + 15000;
	}
	//**************************
	//** End Implementation
	//**************************
}
