package com.garvilia.util;

public class BLDOPTS 
  {

  public static final boolean SSLincl = true;
  public static final boolean SSLintl = false;

  public static final boolean DebugCalls = false;  // trace calls
  public static final boolean DebugThreads = false; // trace thread info
  // trace data untruncated
  public static final boolean DebugTrunc = false;  

  public static final boolean ConvertDCTrace = false;
 
  // trace when data is transmitted
  public static final boolean DebugTransmit = false;

  } // end of class
