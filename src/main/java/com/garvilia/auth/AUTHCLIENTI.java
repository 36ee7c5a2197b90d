/*
 * Contract for per-code authentication plug-ins that supply item data, new-user and additional
 * data, and files to download.
 */
package com.garvilia.auth;

public interface AUTHCLIENTI
{
  abstract String GetAuthData(AUTHENTICATE auth, Object mc);
  
  abstract boolean IsAvailable(Object mc);
  
  abstract String GetNewUserData(Object mc);
  
  abstract String GetAdditionalData(String addDataReq, Object mc);
  
  abstract String[] GetMBFilesToDownload();
  
  abstract void SetMBFileDownloadPath(String path);
}
