/*
 * Immutable holder of length-byte settings: where the length bytes sit, how many there are, and
 * whether the length counts them.
 */
package com.garvilia.util;

public final class LENGTHBYTEPARAMS
{
 public final int LengthBytesOffset;
 public final int NumLengthBytes;
 public final boolean LengthIncludesLengthBytes;

 public LENGTHBYTEPARAMS( int lengthBytesOffset,
   int numLengthBytes, boolean lengthIncludesLengthBytes )
 {
  LengthBytesOffset = lengthBytesOffset;
  NumLengthBytes = numLengthBytes;
  LengthIncludesLengthBytes = lengthIncludesLengthBytes;
 }

 /**
  * Formats all three fields as comma-separated name=value pairs.
  */
 public String toString()
 {
  return "LengthBytesOffset="+LengthBytesOffset+
         ", NumLengthBytes="+NumLengthBytes+
         ", LengthIncludesLengthBytes="+LengthIncludesLengthBytes;
 }
}
