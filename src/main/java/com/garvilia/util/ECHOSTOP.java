package com.garvilia.util;

/*
Echo stop: lets an event through only if more than the threshold time has passed since the last one.
*/
public class ECHOSTOP {
  private static final String CLASS= "ECHOSTOP";

  private static final boolean DEBUG= false;

  private long LastEvent;
  private long Threshold; //millisec

  public ECHOSTOP(long threshold) {
    SetThreshold(threshold);
  }

  public boolean Check() {
    String fName= CLASS + ".Check";
    boolean go= false;
    long curTime= BASUTIL.GetCurTimeMS();
    if (curTime - LastEvent > Threshold) {
      LastEvent= curTime;
      go= true;
    }
    return go;
  }

  public long GetLastEvent() {
    return LastEvent;
  }

  public long GetThreshold() {
    return Threshold;
  }

  public long SetCurTime() { //marks the current time as the last event
    LastEvent= BASUTIL.GetCurTimeMS();
    return LastEvent;
  }

  public void SetThreshold(long thresholdMS) {
    BASUTIL.Assert(thresholdMS > 0, "Threshold must be set to a positive value.");
    Threshold= thresholdMS;
  }

}
