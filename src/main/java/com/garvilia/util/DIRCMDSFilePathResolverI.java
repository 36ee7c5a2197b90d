package com.garvilia.util;

/**
Gets the file path.
*/
public interface DIRCMDSFilePathResolverI {
  String GetFilePath(String filename);
}
