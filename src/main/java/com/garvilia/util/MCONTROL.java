package com.garvilia.util;

import java.util.Vector;

/**
  *	A class wrapper for errorHandling and status handling
  */
public class MCONTROL extends MCTRACE {

  private ERRHAND Err;
  private STATDISP Stat;
  private Vector AdditionalStats; // List of StatDisp

  // Constants for Status Type events
  private final static int STAT_CLEAR = 1;
  private final static int STAT_ERR = 2;
  private final static int STAT_SHOW = 3;
  private final static int STAT_HOST = 4;
  private final static int STAT_LONGER = 5;

  /** Standard constructor
   * @param trace the tracing machine
   * @param err the error display
   * @param stat the status display
   * @param help the help handler
   * @param sys the system access object
   */
  public MCONTROL(TRACE trace, ERRHAND err, STATDISP stat, HELPHAND help, SYSACCESS sys) {
    super(trace,help,sys);
    Init(err,stat);
  }

  /**
   *	Standard copy Constructor
   * @param mc the tracing machine
   * @param err the error display
   * @param stat the status display
   */
  public MCONTROL(MCTRACE mc, ERRHAND err, STATDISP stat) {
    super(mc);
    Init(err,stat);
  }

  /**
   *	Standard copy Constructor
   * @param mc the message container to copy
   */
  public MCONTROL(MCONTROL mc){
    super(mc);
    Init(mc.Err,mc.Stat);
  }
  
  private void Init(ERRHAND err, STATDISP stat) {
    this.Err = err; 
    this.Stat = stat;
    AdditionalStats=new Vector();
    // Err is never null after Init, so error, alert and confirm calls need no null check; Stat may
    // stay null.
    if(this.Err == null){
      this.Err = new ERRHAND();
    }
  }
  
  /** Method to register supplemental Status Displays
  * @param stat additional status sink (STATDISP)
  */
  public void AddAdditionalStat(STATDISP stat) {
    // Null or duplicate displays are ignored, so each registered display gets an event once.
    if( (stat != null) && (AdditionalStats.contains(stat) == false)) {
      AdditionalStats.addElement(stat);
    }
  }
  
  /**
   * Convenience method for displaying error IDs
   * @return the int of the button pressed
   */
  public int Alert(int code) {
    return Alert(code,null,1,null);
  }

  /**
   * Convenience method for displaying error IDs
   * @return the int of the button pressed
   */
  public int Alert(String msg){
    return Alert(-1,msg,1,null);
  }
  
  /**
   * Convenience method for displaying error IDs
   * @return the int of the button pressed
   */
  public int Alert(int code, String msg, int options, String helpLnk) {
    Trace("MCONTROL before Err.Alert");
    return Err.Alert(code, msg, options, helpLnk);
  }

  public void ClearStatus() {
    FireStatEvent(STAT_CLEAR,-1,null);
  }

  /** Display an Yes/No confirm dialog
   * @param code numeric error id
   * @return true if user presses YES, false otherwise
   */
  public boolean Confirm(int code) {
    int userChoice = Err.Confirm(code,null,12,null);
    // The dialog is opened with option value 12 and only a returned 4 counts as YES; any other
    // value is false.
    if(userChoice == 4) {
      return true;
    } else {
      return false;
    }
  }

  /** Display an Yes/No confirm dialog
   * @param msg the text to be displayed for confirmation
   * @return true if user presses YES, false otherwise
   */
  public boolean Confirm(String msg){
    Trace("MCONTROL.Confirm");
    Trace("MCONTROL.Confirm. Sys:"+GetSys());
    int userChoice = Err.Confirm(-1,msg,12,null);
    if(userChoice == 4) {
      return true;
    } else {
      return false;
    }
  }

  /** Display a confirm dialog
   * @param code numeric error id from ERR
   * @param msg the text to be displayed for confirmation
   * @param helpLnk the location of the place to find extended help
   * @return the int of the button pressed
   */
  public int Confirm(int code, String msg, int options, String helpLnk) {
    return Err.Confirm(code,msg,options,helpLnk);
  }

  public void DefaultCursor(){
    Err.DefaultCursor();
  }

  /// Standard type error message
  public int Err(int code){
    return Err(code,null,1,null);
  }

  /// Standard type error message
  public int Err(String msg){
    return Err(-1,msg,1,null);
  }

  /// Standard type error message
  public int Err(int code, String msg, int options, String helpLnk) {
    return Err.Err(code,msg,options,helpLnk);
  }

  /**
   * Common routine that calls the primary and additional stat displays with an event notification
   * @param eventType the symbolic representation of the event type
   * @param code numeric error id from ERR
   * @param msg the text to be displayed
   */
  private void FireStatEvent(int eventType, int code, String msg) {
    // Synch-up messages to All pertinent STATDISP objects
    if(Stat != null) {
      FireStatEvent(Stat, eventType, code, msg);
    }

    try {
      // The size is read once, so a display added during dispatch is not called this time; a
      // failure in one display skips the rest and is only traced.
      int num = AdditionalStats.size();
      for(int i = 0; i < num; i++) {
        STATDISP stat = (STATDISP)AdditionalStats.get(i);
        FireStatEvent(stat, eventType, code, msg);
      }
    } catch(Exception e) {
      TraceError("MCONTROL.FireStatEvent()",e);
    }
  }

  /**
   * Common routine that calls the passed specific stat
   * @param eventType the symbolic representation of the event type
   * @param code numeric error id from ERR
   * @param msg the text to be displayed
   */
  private void FireStatEvent(STATDISP stat, int eventType, int code, String msg) {
    switch(eventType) {
      case STAT_CLEAR:
        stat.ClearStatus();
        break;
      case STAT_ERR:
        stat.ShowError(code,msg);
        break;
      case STAT_HOST:
        stat.ShowHostStatus(msg);
        break;
      case STAT_SHOW:
        // The controller itself is passed so the display can use its services.
        stat.ShowStatus(code,msg ,(this));
        break;
      case STAT_LONGER:
        stat.ShowStatusLonger(code,msg ,(this));
        break;
      default:
        TraceProgError("MCONTROL: UNKNOWN STATDISP event type "+eventType);
        break;
    }
  }

  public ERRHAND GetErrHand(){
    return Err; 
  }
  
  public STATDISP GetStat() {
    return (Stat); 
  }
  
  public void RemoveAdditionalStat(STATDISP stat) {
    AdditionalStats.remove(stat);
  }

  public void SetErrHand(ERRHAND err){
    Err = err;
  }
  
  public void SetStat(STATDISP stat){
    Stat=stat;
  }

  public void ShowError(int code){
    ShowError(code,null);
  }

  /** Show the error message and fire a statdisp event
   * @param code the code of the error to be dislayed
   * @param additionalMsg additional text to place on the screen
   */
  public void ShowError(int code, String additionalMsg){
    // Status displays are notified before the error handler shows the error.
    FireStatEvent(STAT_ERR,code,additionalMsg);
    Err.ShowError(code, additionalMsg);
  }

  /** Fire a host status event
   * @param msg the text to place on the screen
   */
  public void ShowHostStatus(String msg) {
    FireStatEvent(STAT_HOST,-1,msg);
  }

  /** Show the status and fire a user event for ALL registered statdisp
   * @param code the code of the status message to be dislayed
   */
  public void ShowStatus(int code){
      ShowStatus(code,null);
  }

  /** Show the status and fire a user event for ALL registered statdisp 
   * @param code the code of the status message to be dislayed
   * @param additionalMsg text of the additional message
   */
  public void ShowStatus(int code, String additionalMsg){
      FireStatEvent(STAT_SHOW,code,additionalMsg);
  }

  /** Show the status and fire a user event for ALL registered statdisp
   * @param msg text to place on the screen
   */
  public void ShowStatus(String msg){
      // Message-only status uses code 0, whereas other message-only calls use -1.
      ShowStatus(0,msg);
  }

  /** Show the longer status and fire a user event for ALL registered statdisp
   * @param code the code of the message to be dislayed
   * @param additionalMsg text to place on the screen
   */
  public void ShowStatusLonger(int code, String additionalMsg) {
    FireStatEvent(STAT_LONGER,code,additionalMsg);
  }

  /**
   * Simple method to present information to the end-user
   * @param msg the informative string to be displayed
   */
  public void UserInfo(String msg){
    UserInfo(-1,msg,null);
  }

  /**
   * Simple method to present information to the end-user
   * @param code numeric error id from ERR
   * @param msg the text to be displayed
   * @param helpLnk the location of the place to find extended help
   */
  public void UserInfo(int code, String msg, String helpLnk){
    Err.Info(code,msg,helpLnk);
  }

  public void WaitCursor() {
    Err.WaitCursor();
  }

}//END MCONTROL
