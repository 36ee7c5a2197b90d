package com.garvilia.util;

/**
 * Adds a switch that gates LogTraceMsg output; it starts off, so nothing is logged until
 * SetDualTrace(true).
 */
public abstract class DUALTRACE extends TRACE {
	private static final String CLASS = "DUALTRACE"; //$NON-NLS-1$

	public static final String DUAL_TRACE = "DualTrace"; //$NON-NLS-1$

	private boolean DualTrace = false;

	protected DUALTRACE(boolean tracing) {
		super(tracing);
	}

	/**
	 * Logs a message. These messages are only logged if dual tracing is
	 * enabled.
	 * 
	 * @param msg
	 *            The informational message to log.
	 * @param e
	 *            A related Throwable to log. May be null.
	 */
	protected void LogTraceMsg(String msg, Throwable e) {
		// Passes a null third argument to the TRACE overload.
		if (DualTrace)
			super.LogTraceMsg(msg, e, null);
	}

	/**
	 * Enables/disables tracing across both the trace file and the trace output
	 * device, as given by the "DualTrace" parameter.
	 * 
	 * @param params
	 *            The parameters to read the new state from.
	 */
	public void SetDualTrace(PARAMACCESS params) {
		// Missing "DualTrace" parameter defaults to false, disabling dual tracing.
		SetDualTrace(params.GetParameter(DUAL_TRACE, false));
	}

	/**
	 * Enables/disables tracing across both the trace file and the trace output
	 * device.
	 * 
	 * @param dualTrace
	 *            The new state.
	 */
	public void SetDualTrace(boolean dualTrace) {
		DualTrace = dualTrace;
	}
}
