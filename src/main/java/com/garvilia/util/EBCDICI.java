package com.garvilia.util;

/**
Interface for converting EBCDIC codes.
*/
public interface EBCDICI {
  /**
  Get the ASCII character for an EBCDIC code.
  @param ebcdicCode
  @return ascii character
  */
  char GetASCII(int ebcdicCode);
}
