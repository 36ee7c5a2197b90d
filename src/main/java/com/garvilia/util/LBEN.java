package com.garvilia.util;

import java.util.Random;

public final class LBEN
{
 private static Random Rand = new Random();

 private static String db (int c)
 {
  char c2 = (char)((c & 0x0f)       + LBDE.fc1);
  char c1 = (char)((c>>4 & 0x0f)    + LBDE.fc1);
  return ""+c1+c2;
 }

 /**
  * Encode the string: the header, an 8-letter check code of the encoded
  * data, then the data itself, with each char XOR'ed with LBDE.ipn1 and
  * random filler letters inserted per LBDE.sp1.
  */
 public static String En (String str)
 {
  String c = En1 (str);
  int    n = LBDE.cc (c);
  int    c4 = n & 0xff; n>>>=8;
  int    c3 = n & 0xff; n>>>=8;
  int    c2 = n & 0xff; n>>>=8;
  int    c1 = n & 0xff;
  return LBDE.fh1+db (c1)+db (c2)+db (c3)+db (c4)+c;
 }

 private static String En1 (String str)
 {
  int    i, j, c, spi=0, pwi=0;
  int    l = str.length();
  StringBuffer sb = new StringBuffer (l*6);

  for (i=0; i<l; i++)
  {
   if (spi >= LBDE.sp1.length) spi = 0;
   for (j=LBDE.sp1[spi]; j>0; j--) sb.append (rc());

   if (pwi >= LBDE.ipn1.length) pwi = 0;
   c = str.charAt (i) ^ LBDE.ipn1[pwi];
   sb.append (db (c));
   pwi++; spi++;
  }

  return sb.toString();
 }

 private static char rc()
 {
  return (char) ((Rand.nextInt() & 0x0f) + LBDE.fc1);
 }

}
