package com.garvilia.auth;

public interface AUTHCLIENTI
{
  abstract String GetAuthData(AUTHENTICATE paramAUTHENTICATE, Object paramObject);
  
  abstract boolean IsAvailable(Object paramObject);
  
  abstract String GetNewUserData(Object paramObject);
  
  abstract String GetAdditionalData(String paramString, Object paramObject);
  
  abstract String[] GetMBFilesToDownload();
  
  abstract void SetMBFileDownloadPath(String paramString);
}
