/*
 * Error handler that shows nothing: Alert and Err always return 2, Confirm always returns 8, and
 * the info, error and cursor methods do nothing.
 */
package com.garvilia.util;

/**
Default error handler; shows nothing and returns fixed button codes.
*/
public class ERRHAND extends BTNCODES {

  public static final String HelpLnk= "ALT01";

  public int Alert(int code, String msg, int options, String helpLnk) {
    return 2;
  }

  public int Confirm(int code, String msg, int options, String helpLnk) {
    return 8;
  }

  public void DefaultCursor() {
  }

  public int Err(int code, String msg, int options, String helpLnk) {
    return 2;
  }

  public void Info(int code, String msg, String helpLnk) {
  }

  public void ShowError(int code, String additionalMsg) {
  }

  public void WaitCursor() {
  }

}
