package com.garvilia.util;

/*
Trace whose messages are only logged when dual tracing is switched on.
*/
public abstract class DUALTRACE extends TRACE {
  private static final String CLASS= "DUALTRACE";

  public static final String DUAL_TRACE= "DualTrace";

  private boolean DualTrace= false;

  protected DUALTRACE(boolean tracing) {
    super(tracing);
  }

  protected void LogTraceMsg(String msg, Throwable e) {
    if (DualTrace)
      super.LogTraceMsg(msg, e);
  }

  public void SetDualTrace(PARAMACCESS params) {
    SetDualTrace(params.GetParameter(DUAL_TRACE, false));
  }
  public void SetDualTrace(boolean dualTrace) {
    DualTrace= dualTrace;
  }
}
