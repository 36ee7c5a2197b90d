package com.garvilia.util;

/**
Exit values returned by the application.
*/
public class EXITVALS {
  public static final int NORMAL= 0;
  public static final int INI_NOT_FOUND= 101;
  public static final int NOT_LICENSED= 102;
  public static final int LANG_FAILURE= 103;
}
