/*
 * Declares how errors with their exceptions are handed over, management toggled, and output
 * described.
 */
package com.garvilia.util;

/**
Error manager interface.
*/
public interface ERRORMANAGERI {
  final String FILENAME_ERRORLOG= "errors";

  String GetOutputDescription();
  boolean IsManagingErrors();
  void ManageError(String errMsg, Throwable e);
  void SetManageErrors(boolean manageErrs);
}
