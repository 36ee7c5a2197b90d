package com.garvilia.util;

/**
Directory commands interface.
*/
public interface DIRCMDSI {
  boolean FileExists(String filename, String dbgID);
  String GetDirDescription();
  String[] ListFiles(String pattern, String dbgID);
  String ReadFile(String filename, String dbgID); //whole file as a single string
  boolean RemoveFile(String filename, String dbgID);
  boolean WriteFile(String filename, String contents, String dbgID); //whole file as a single string
}
