package com.garvilia.util;

// Decodes strings made by LBEN.En(): a header, an 8-letter check code of
// the encoded data, then the data itself with filler letters skipped per
// the sp1 table and each char XOR'ed with the ipn1 table.

public final class LBDE
{
 private static final boolean DEBUG = false;

 public static final String fh1 = "";
 static final String h1 = "";
 static final char fc1 = "a".charAt (0);
 static final int ipn1[] = {};
 static final int sp1[]  = {1, 3, 0, 2, 1, 4, 2, 1, 0, 3};

 static int cc (String str)
 {
  int    r=0, s=0, c, i, inc=8;
  int    l = str.length();

  for (i=0; i<l; i++)
  {
   if (s > 24)
   {
    s = 0;
    if (inc > 1) inc /= 2;
   }
   c = BASUTIL.CharToInt (str.charAt (i)) << s;
   r ^= c;
   s += inc;
  }

  return r;
 }

 public static String De (String str)
 {
  try
  {
   if (!str.startsWith (fh1))
   {
    return null;
   }

   int n = 0, i, c;
   for (i=1; i<9; i++)
   {
    c = str.charAt (i) - fc1;
    n = (n << 4) + c;
   }
   str = str.substring (9);

   if (n != cc (str))
   {
    return null;
   }

   return De1 (str);
  }

  catch (Exception e)
  {
  }
  return null;
 }

 private static String De1 (String str)
 {
  String ret=null;

  int    i, j, c, spi=0, pwi=0;
  int    l = str.length();
  StringBuffer sb = new StringBuffer (l/3);

  for (i=0; i<l; )
  {
   // Skip over unused chars...
   if (spi >= sp1.length) spi = 0;
   for (j=sp1[spi]; j>0; j--) i++;

   if (pwi >= ipn1.length) pwi = 0;
   c = (str.charAt (i++) - fc1) << 4;
   c+= str.charAt (i) - fc1;

   sb.append ((char)(c ^ ipn1[pwi]));
   i++; pwi++; spi++;
  }

  ret = sb.toString();

  return ret;
 }

 private static void Trace (String msg)
 {
  Trace (msg, null);
 }

 private static void Trace (String msg, Throwable th)
 {
 }

} // end CLASS LBDE
