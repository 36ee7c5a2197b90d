package com.garvilia.util;

/**
Directory options expanded beyond the base version.
*/
public interface DIRCMDSII extends DIRCMDSI {
  //Index positions in the array returned by GetFileSizeAndLastModified()
  final int IDX_FILE_SIZE=0;
  final int IDX_FILE_LAST_MOD=1;

  long[] GetFileSizeAndLastModified(String filename);
  boolean AppendFile(String filename, String contents, String dbgID);
  boolean CopyFile(String sourceName, DIRCMDSI destDir, String destName);

  /**
  Returns the path to the directory.
  @return path path to the directory
  */
  String GetDirPath();
  long GetFileSize(String filename);

  /**
  Get hash for a file.
  @return hash, or null if file does not exist
  */
  byte[] GetFileHash(String filename);

  DIRCMDSII GetSubDir(String subdirName);
  String[] ListSubDirs();
  boolean RemoveFile(String filename, String dbgID);
  boolean RenameFile(String filename, String newName, String dbgID);
  boolean SetLastModified(String filename, long lastModified);
}
