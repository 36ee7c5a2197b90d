package com.garvilia.util;

import com.garvilia.util.callback.CALLSTRGETSTRI;
import com.garvilia.util.callback.CALLSTRINTGETINTI;
import com.garvilia.util.trace.TRACEI;

import java.awt.Dimension;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

/** String utilities for handling strings and collections of strings in a
 * variety of ways.
 */
public class STRUTIL extends CONVERT
{
//

   // Character sets and default length for GenerateRandomPassword.
   // Characters that are easily confused (I, O, i, o, 0 and 1) are left out.
   private static final Random RANDOM = new SecureRandom();
   public static final String  ALPHA_CAPS = "ABCDEFGHJKLMNPQRSTUVWXYZ";
   public static final String  ALPHA = "abcdefghjklmnpqrstuvwxyz";
   public static final String  NUMERIC = "23456789";
   public static final String  SPECIAL_CHARS = "!@#$%&_=+-";
   public static final int  PASSWORD_LENGTH = 8;

   public static final String HEX_CHARS = "0123456789ABCDEF";
   public static final String hexChars = HEX_CHARS;

   public static String BASE32_CHARS;

   // Created on the first call to GenerateRandomString and reused by later
   // calls.
   private static Random RandomStringGenerator;
   private static Object RandomGeneratorLock;

   public static final int PAD_FRONT = 1; // For Pad(String...).
   public static final int PAD_REAR = 2;

   // Field used by SubstituteVariableParameters to define method used for
   // starting and ending variable parameters.
   private static final String VARIABLE_START_CODE = "${";
   private static final String VARIABLE_END_CODE = "}";

   static
   {
      StringBuffer buf = new StringBuffer(32);

      for (int i = 0; i < 32; i++)
         buf.append((char) ('@' + i));
      BASE32_CHARS = buf.toString();

      RandomGeneratorLock = new Object();
   }


//

   private interface SimpleTraceI
   {
      public abstract void Error(String paramStr);
      public abstract void Info(String paramStr);
   }


//

   private static class TraceiSimpleTraceAdapter implements SimpleTraceI
   {
      private TRACEI Tracer;

      public static SimpleTraceI Adapt(TRACEI tracer)
      {
         TraceiSimpleTraceAdapter adapter = null;

         if (tracer != null)
         {
            adapter = new TraceiSimpleTraceAdapter();
            adapter.Tracer = tracer;
         }

         return(adapter);
      }


    //

      public void Error(String str)
      {
         Tracer.Error(str);
      }


    //

      public void Info(String str)
      {
         Tracer.Info(str);
      }
   }


//

   private static class TraceriSimpleTraceAdapter implements SimpleTraceI
   {
      private TRACERI Tracer;

      public static SimpleTraceI Adapt(TRACERI tracer)
      {
         TraceriSimpleTraceAdapter adapter = null;

         if (tracer != null)
         {
            adapter = new TraceriSimpleTraceAdapter();
            adapter.Tracer = tracer;
         }

         return(adapter);
      }


    //

      public void Error(String str)
      {
         Tracer.TraceError(str);
      }


    //

      public void Info(String str)
      {
         Tracer.Trace(str);
      }
   }


//

   public static String AddLineNumbers(String str)
   {
      StringBuffer buf = new StringBuffer();

      str = ReplaceCRwithLF(str);

      String[] lines = Split(str, "\n");

      for (int i = 0; i < lines.length; i++)
         buf.append("\n" + i + "\t:" + lines[i]);
      return(buf.toString());
   }


//

   private static void AddLinesToArgsIni(String arg, INISECTN argsINI)
   {
      String[] lines = Split(arg, '\n');

      for (int j = 0; j < lines.length; j++)
      {
         String line = lines[j].trim();

         argsINI.AddLine(line);
      }
   }


//

   private static void AddParamToCollection(
      String param, boolean requireDoubleSpace, STRINGCOLLECTION collection,
      CALLSTRGETSTRI paramCallback)
   {
      BASUTIL.AssertReq(collection, "collection");

      if (paramCallback != null)
      {
         // Allow pre-processing of parameter in callback.
         String processedItem = paramCallback.Callback(param);

         // Allow for callback to do all processing and return empty string if
         // item is to be ignored.
         if (IsStringSet(processedItem))
         {
            // Re-Parse list of parameters if the processed item differs from
            // the incoming parameter.
            if (processedItem.equals(param))
            {
               collection.AddItem(param);
            }
            else
               ParseParams(
                  processedItem, requireDoubleSpace, paramCallback, collection);
         }
      }
      else
         collection.AddItem(param);
   }


//

   // Appends a string to a StringBuffer if it is set (after trimming),
   // preceded by the separator if the buffer already has content.  This can be
   // used to build a list like: 'red, yellow, blue', where each string is
   // conditionally part of the list.
   public static boolean AppendIfSet(
      String str, String separator, StringBuffer buf)
   {
      boolean set = IsStringSet(str, true);

      if (set)
      {
         // Buffer already has content, so append separator first.
         if (separator != null && buf.length() > 0)
            buf.append(separator);
         buf.append(str);
      }

      // Return value indicating if source string was appended to buffer.
      return(set);
   }


//

   /** Turn comma delimited list of numbers into an array of ints. Entries that
    * cannot be parsed become Integer.MIN_VALUE.
    */
   public static int[] CommaListToNumbers(String list)
   {
      String[] numStrs = CommaListToArray(list);
      int[] nums = new int[numStrs.length];

      for (int i = 0; i < nums.length; i++)
         nums[i] = StrToInt(numStrs[i], Integer.MIN_VALUE);
      return(nums);
   }


//

   // Compares the strings after upper-casing both.
   public static int CompareToIgnoreCase(String str1, String str2)
   {
      str1 = UpCase(str1);
      str2 = UpCase(str2);

      return(str1.compareTo(str2));
   }


//

   // Compare two version strings and return <0 if ver1 is less than ver2, 0 if
   // equal and >0 if ver1 is greater than ver2.
   public static int CompareVersions(String ver1, String ver2)
   {
      int compare;
      int[] v1 = ParseVersionString(ver1);
      int[] v2 = ParseVersionString(ver2);
      int len = Math.min(v1.length, v2.length);
      int i = 0;

      compare = 0;
      while (i < len)
      {
         if (v1[i] < v2[i])
         {
            compare = -1;
            break;
         }
         else if (v1[i] > v2[i])
         {
            compare = 1;
            break;
         }
         i++;
      }
      //find out which string is longer
      if (compare == 0)
      {
         if (v1.length < v2.length)
            compare = -1;
         else if (v1.length > v2.length)
            compare = 1;
      }
      return(compare);
   }


//

   public static boolean Contains(String str, String searchStr)
   {
      boolean _2B_Contained;

      _2B_Contained = false;
      if (!(str == null || searchStr == null))
      {
         if (str.indexOf(searchStr) > -1)
            _2B_Contained = true;
      }
      return(_2B_Contained);
   }


//

   public static boolean ContainsIgnoreCase(String str, String searchStr)
   {
      boolean _2B_Contained;

      _2B_Contained = false;
      if(!(str == null || searchStr == null))
         if (IndexOfIgnoreCase(str, searchStr, 0) > -1)
            _2B_Contained = true;
      return(_2B_Contained);
   }


//

   /** Convenience method that returns a hex dump of the first
    * <code>nbytes</code> of the data.
    */
   public static String DbgData(byte[] data, int nbytes)
   {
      return(DbgData(BytesToStr(data, nbytes), false));
   }


//

   public static String DbgData(String sourceStr, boolean truncOK)
   {
      return(DbgData(sourceStr, truncOK, null));
   }


//

   // Returns a hex dump of the string, 16 characters per line, with ASCII and
   // (if a translator is given) EBCDIC columns.
   public static String DbgData(String sourceStr, boolean truncOK, EBCDICI ebcdic)
   {
      String errorStr = "";
      StringBuffer result = new StringBuffer();

      // Validate param(s).
      if (sourceStr != null)
      {
         int length = sourceStr.length();

         // Loop through sourceStr 16 characters at a time.
         for (int lineOffset = 0; lineOffset < length; lineOffset += 16)
         {
            result.append("\n   ");
            result.append(HexString(lineOffset >> 8));
            result.append(HexString(lineOffset & 0xFF));
            result.append(":  ");

            // The Buffers to store hex, ascii and ebcdic columns of the line.
            StringBuffer bufHex = new StringBuffer(48);
            StringBuffer bufAscii = new StringBuffer(18);
            bufAscii.append("  ");

            StringBuffer bufEbcdic = new StringBuffer(16);
            int remaining = length - lineOffset;
            if (remaining > 16)
               remaining = 16;

            for (int i = 0; i < 16; i++)
            {
               if (i < remaining)
               {
                  char curCh = sourceStr.charAt(lineOffset + i);

                  if (curCh < 0 || curCh > 255)
                  {
                     // Character out of byte range: record it and dump only
                     // its low byte.
                     errorStr += "    0x" + ToHex(lineOffset + i) + "  " +
                        ToHex(curCh) + "\n";
                     curCh &= 0xFF;
                  }
                  bufHex.append(HexString(curCh) + ' ');
                  bufAscii.append(DbgPrintable(curCh));
                  bufEbcdic.append(DbgDataEBCDIC(curCh, ebcdic));
               }
               else
               {
                  // Out of Data, Appends spaces instead.
                  bufHex.append("   ");
                  bufAscii.append(' ');
               }
            }
            result.append(bufHex.toString());
            result.append(bufAscii.toString());

            if (bufEbcdic.length() > 0)
            {
               result.append("  ");
               result.append(bufEbcdic.toString());
            }
         }
         if (errorStr.length() > 0)
            result.append("\n  Buffer contained invalid Characters:\n" + errorStr);
      }
      return(result.toString());
   }


//

   // Returns the printable ASCII form of an EBCDIC character, or "" if no
   // translator is given.
   public static String DbgDataEBCDIC(char c, EBCDICI ebcdic)
   {
      if (ebcdic == null)
         return("");

      int ci = CharToInt(c);

      if (ci < 0 || ci > 255)
         c = '.';
      else
         c = ebcdic.GetASCII(ci);
      return(DbgPrintable(c) + "");
   }


//

   public static String DbgDimension(Dimension d)
   {
      StringBuffer buf = new StringBuffer();

      buf.append(d.width);
      buf.append("x");
      buf.append(d.height);
      return(buf.toString());
   }


//

   public static char DbgPrintable(char c)
   {
      // ' '-to-'~' is printable range of ASCII.
      if(c < ' ' || c > '~')
         return('.');
      return(c);
   }


//

   public static String DbgPrintable(String str)
   {
      String out = null;

      if (str != null)
      {
         StringBuffer buf = new StringBuffer();
         int len = str.length();

         for (int i = 0; i < len; i++)
            buf.append(DbgPrintable(str.charAt(i)));
         out = buf.toString();
      }
      return(out);
   }


//

   // Decodes escaped hex values (escape character followed by two hex digits)
   // into characters, using backslash as the escape character.
   public static String DecodeHexString(String source)
   {
      return(DecodeHexString(source, '\\'));
   }


//

   public static String DecodeHexString(String source, char escapeCharacter)
   {
      int length = source.length();
      StringBuffer buf = new StringBuffer(length);
      char ch;

      for (int i = 0; i < length; i++)
      {
         ch = source.charAt(i);

         if(ch == escapeCharacter && (i+2) < length)
         {
            int hi = HexValue(source.charAt(i + 1));
            int lo = HexValue(source.charAt(i + 2));
            int num = (hi < 0 || lo < 0) ? -1 : (hi << 4) + lo;

            if (num >= 0)
            {
               buf.append((char) num);
               i += 2;
            }
            else
               buf.append(ch);
         }
         else
            buf.append(ch);
      }

      return(buf.toString());
   }


//

   public static boolean Equals(String joe, String mike)
   {
      return(Equals(joe, mike, false));
   }


//

   private static boolean Equals(String joe, String mike, boolean caseIgnore)
   {
      boolean equal;

      if (joe != null)
      {
         if (caseIgnore == true)
            equal = joe.equalsIgnoreCase(mike);
         else
            equal = joe.equals(mike);
      }
      else
         equal = (mike == null);
      return(equal);
   }


//

   public static boolean EndsWithIgnoreCase(String str, String suffix)
   {
      boolean rslt = false;

      if (suffix != null && str != null)
      {
         int suffixLen = suffix.length();
         int strLen = str.length();

         if(suffixLen <= strLen)
         {
            String strEnd = str.substring(strLen - suffixLen);
            rslt = strEnd.equalsIgnoreCase(suffix);
         }
      }
      return rslt;
   }


//

   public static boolean EqualsIgnoreCase(String str1, String str2)
   {
      return(Equals(str1, str2, true));
   }


//

   public static boolean Equals(String str, byte[] bytes)
   {
      if (str != null && bytes != null)
      {
         if(str.length() == bytes.length)
            return(StartsWith(str, bytes, 0, bytes.length));
      }
      return(false);
   }


//

   public static String Formatnn(int i)
   {
      return(Pad(i, 2, '0'));
   }


//

   public static String FormatCurrency(double d)
   {
      return(DecimalFormat.getCurrencyInstance().format(d));
   }


//

   /** Generate password using random numbers. The default length is used if
    * <code>length</code> is zero.
    *
    * @param length Length of password to generate.
    * @param dic    Chars that can be generated from.
    */
   public static String GenerateRandomPassword(int length, String dic)
   {
      if (length == 0)
         length = PASSWORD_LENGTH;

      String pw = "";

      for (int i = 0; i < length; i++)
      {
         int index = RANDOM.nextInt(dic.length());
         pw += dic.charAt(index);
      }
      return(pw);
   }


//

   /** Generates a random string of the given length from BASE32_CHARS.
    */
   public static String GenerateRandomString(int len)
   {
      return(GenerateRandomString(len, BASE32_CHARS));
   }


//

   /** Generates a random string of the specified length using the source
    * Characters passed as a parameter.
    */
   public static String GenerateRandomString(int len, String sourceCharacters)
   {
      synchronized(RandomGeneratorLock)
      {
         if(RandomStringGenerator == null)
            RandomStringGenerator = new SecureRandom();
      }

      StringBuffer key = new StringBuffer();
      int num;
      char c;
      int sourceCharactersLength = sourceCharacters.length();

      for(int i = 0; i < len; i++)
      {
         // Map the random number onto an index in sourceCharacters.
         num = RandomStringGenerator.nextInt() & Integer.MAX_VALUE;
         num %= sourceCharactersLength;
         c = sourceCharacters.charAt(num);
         key.append(c);
      }

      return(key.toString());
   }


//

   /** Create INISECTN holding the parameters of <code>data</code> as if they
    * were lines of an "Args" section in an INI file.
    *
    * @param data                        String containing parameters
    * @param requireDoubleSpaceSeparator If true, tokens are delimited by multiple whitespace characters and
    *                                    single spaces are allowed inside tokens.
    * @param paramCallback               Callback method that will take each parameter and
    *                                    process it prior to evaluation (allows tokens to be substituted by
    *                                    Callback)
    * @param mc                          Trace object.
    */
   public static INISECTN GetArgsIni(String data,
                                     boolean requireDoubleSpaceSeparator,
                                     CALLSTRGETSTRI paramCallback,
                                     MCTRACE mc)
   {
      return(GetArgsIni(data, requireDoubleSpaceSeparator, paramCallback, (TRACEI) mc));
   }


//

   /** @see #GetArgsIni(String, boolean, CALLSTRGETSTRI, MCTRACE)
    */
   public static INISECTN GetArgsIni(String data,
                                     boolean requireDoubleSpaceSeparator,
                                     CALLSTRGETSTRI paramCallback,
                                     TRACEI mc)
   {
      return(GetArgsIni(data, requireDoubleSpaceSeparator, null, paramCallback, mc));
   }


//

   /** @see #GetArgsIni(String, boolean, CALLSTRGETSTRI, MCTRACE)
    *
    * @param iniSection If NULL then a new "Args" <code>INISECTN</code> is created and filled in.
    */
   public static INISECTN GetArgsIni(String data,
                                     boolean requireDoubleSpaceSeparator,
                                     INISECTN iniSection,
                                     CALLSTRGETSTRI paramCallback,
                                     MCTRACE mc)
   {
      return(GetArgsIni(data, requireDoubleSpaceSeparator, iniSection, paramCallback, (TRACEI) mc));
   }


//

   /** @see #GetArgsIni(String, boolean, CALLSTRGETSTRI, MCTRACE)
    *
    * @param iniSection If NULL then a new "Args" <code>INISECTN</code> is created and filled in.
    */
   public static INISECTN GetArgsIni(String data,
                                     boolean requireDoubleSpaceSeparator,
                                     INISECTN iniSection,
                                     CALLSTRGETSTRI paramCallback,
                                     TRACEI mc)
   {
      if (iniSection == null)
         iniSection = new INISECTN("Args", false, mc);

      // Get array of tokens.
      STRINGCOLLECTION args = ParseParams(data, requireDoubleSpaceSeparator, paramCallback, mc);
      int count = args.GetSize();

      // Add the lines of each parameter to the section.
      for (int i = 0; i < count; i++)
      {
         String arg = args.ElementAt(i);

         if (arg == null)
            break;
         AddLinesToArgsIni(arg, iniSection);
      }

      return(iniSection);
   }


//

   /** Returns a code formatted by a list that maps codes to their string
    * representation. The format is:
    * " (Description: String representation of Code)".
    *
    * <p/> If no description is given " (String representation of Code)" is
    * returned. If the code can't be mapped by the array " (?)" is returned.
    *
    * @param description Optional description String
    * @param code        Code for which a representation is to be built.
    * @param codes       list that maps codes (first character) to their String representation.
    */
   public static String GetCodeString(String description, char code, String[] codes)
   {
      for (int i = 0; i < codes.length; i++)
         if (codes[i].charAt(0) == code)
         {
            String intro = "";

            if (IsStringSet(description) == true)
               intro = description + ": ";
            return(" (" + intro + codes[i].substring(1) + ")");
         }
      return(" (?)");
   }


//

   public static String GetLeadingNonDigits(String s)
   {
      if(s == null)
         return s;

      int length = s.length();

      StringBuffer buf = new StringBuffer(length);
      boolean digitFound = false;

      for(int i = 0; i < length && digitFound == false; i++)
      {
         char c = s.charAt(i);

         if(IsNumeric(c))
            digitFound = true;
         if(digitFound == false)
            buf.append(c);
      }
      return buf.toString();
   }


//

   // Returns the two-digit hex form of a byte value, or "--" if out of range.
   public static String HexString(int i)
   {
      if(i < 0)
         i += 256;

      char nibble1;
      char nibble2;

      if (i >= 0 && i <= 255)
      {
         nibble1 = HEX_CHARS.charAt(i >> 4);
         nibble2 = HEX_CHARS.charAt(i & 0x0f);
      }
      else
      {
         // Error: Character not in Range.
         nibble1 = '-';
         nibble2 = '-';
      }
      return("" + nibble1 + nibble2);
   }


//

   public static int HexValue(char c)
   {
      return(HexValue((byte) c));
   }


//

   public static int HexValue(byte c)
   {
      if (c >= '0' && c <= '9')
         return(c - '0');
      if (c >= 'A' && c <= 'F')
         return(c - 'A' + 10);
      if (c >= 'a' && c <= 'f')
         return(c - 'a' + 10);
      return(-1);
   }


//

   /** Replaces the characters &lt; and &gt; with [ and ].
    */
   public static String XMLCharsToTextFix(String str)
   {
      if ((str == null) || (str.length() == 0))
         return str;
      str = str.replaceAll("<", "[");
      str = str.replaceAll(">", "]");
      return str;
   }


//

   public static int IndexOf(char ch, byte[] data, int offset, int len)
   {
      int index = -1;
      byte searchCh = (byte) ch;

      for (int i = offset; index == -1 && i < len; i++)
         if (data[i] == searchCh)
            index = i;
      return(index);
   }


//

   public static int IndexOfAnyChar(String str, String charList, int index)
   {
      int foundIndex = -1;
      if ((str.length() > 0) && (charList.length() > 0))
      {
         int len = str.length();
         for(int i = index; i < len; i++)
         {
            if(charList.indexOf(str.charAt(i)) > -1)
            {
               foundIndex = i;
               break;
            }
         }
      }
      return foundIndex;
   }


//

   public static int IndexOfIgnoreCase(String str, String search, int index)
   {
      int i;
      search = UpCase(search);
      int searchLen = search.length();
      int len = str.length();

      for(i = index; i < len; i++)
         if(search.regionMatches(true, 0, str, i, searchLen))
            return(i);
      return(-1);
   }


//

   public static int IndexOfWhitespace(String str, int index)
   {
      int len = str.length();

      for(int i = index; i < len; i++)
         if(Character.isWhitespace(str.charAt(i)))
            return(i);
      return(-1);
   }


//

   /** Returns <code>str</code>, or "" if it is null.
    */
   public static String InitStr(String str)
   {
      return(InitStr(str, ""));
   }


//

   /** Returns <code>str</code>, or <code>defValue</code> if it is null.
    */
   public static String InitStr(String str, String defValue)
   {
      if (str == null)
         str = defValue;
      return(str);
   }


//

   public static boolean IsNumeric(char ch)
   {
      if (ch >= '0' && ch <= '9')
         return(true);
      return(false);
   }


//

   public static boolean IsPrintableAscii(char c)
   {
      if (c >= ' ' && c < 127)
         return(true);
      else
         return(false);
   }


//

   /** Returns TRUE if toTest is different from toCompare.  If IgnoreCase is
    * set, strings that differ only in case are not different.  Two unset
    * (null or empty) strings are not different; a set and an unset string are.
    */
   public static boolean IsStringDifferent(
      String toTest, String toCompare, boolean IgnoreCase)
   {
      boolean Dif;
      boolean toTestSet = IsStringSet(toTest);
      boolean toCompareSet = IsStringSet(toCompare);

      if ((toTestSet == true) && (toCompareSet == true))
      {
         if (IgnoreCase == true)
            Dif = !toTest.equalsIgnoreCase(toCompare);
         else
            Dif = !toTest.equals(toCompare);
      }
      else if (toTestSet == toCompareSet)
         // Both Strings are unset.
         Dif = false;
      else
         Dif = true; // One String is set, the other isn't.
      return(Dif);
   }


//

   /** Returns TRUE if all Characters in str are numbers.
    */
   public static boolean IsStrNumeric(String str)
   {
      int i;
      int len;
      boolean result;

      len = 0;
      len = str.length();
      result = (len > 0);

      for (i = 0; i < len && result; i++)
         result = IsNumeric(str.charAt(i));
      return(result);
   }


//

   /** Returns TRUE if any Character in str is a number.
    */
   public static boolean IsStrPartNumeric(String str)
   {
      int i;
      int len;
      boolean result;

      result = false;
      len = str.length();

      for (i = 0; i < len && !result; i++)
         result = IsNumeric(str.charAt(i));
      return(result);
   }


//

   /** Determine if a String is non-null and not empty.
    */
   public static boolean IsStringSet(String str)
   {
      return(IsStringSet(str, false));
   }


//

   /** @param trim If set <code>true</code>, <code>str</code> is trimmed prior to analysis.
    */
   public static boolean IsStringSet(String str, boolean trim)
   {
      boolean set = (str != null);

      if (set == true)
      {
         if (trim == true)
            str = str.trim();
         set = (str.length() > 0);
      }
      return(set);
   }


//

   public static int LastIndexOfIgnoreCase(String str, String search, int index)
   {
      int i;
      search = UpCase(search);
      int searchLen = search.length();

      for (i = index; i >= 0; i--)
         if (search.regionMatches(true, 0, str, i, searchLen) == true)
            return(i);
      return(-1);
   }


//

   /** Test to see if a string exists in a comma-delimited list.
    */
   public static boolean CommaListContains(String str, String commaStr)
   {
      boolean result = false;

      if (commaStr != null)
      {
         String sep = ",";
         int start;
         int index = 0;

         do
         {
            start = index;
            index = commaStr.indexOf(sep, start);

            if (index < 0)
               result = str.equals(commaStr.substring(start));
            else
            {
               result = str.equals(commaStr.substring(start, index));
               index += sep.length();
            }
         }
         while (index >= 0 && index < commaStr.length() && !result);
      }
      return(result);
   }


//

   public static String ListToCommaList(List list)
   {
      return(ListToCommaList(list, false));
   }


//

   public static String ListToCommaList(List list, boolean addSpaceAfterComma)
   {
      return(ListToCommaList(list, addSpaceAfterComma, false));
   }


//

   /** Create comma or comma-space list from collection of Object Items.
    *
    * @param addSpaceAfterComma Separate parameters by ", " instead of ",".
    * @param addSingleQuotes Surround parameters after the first in '.
    */
   public static String ListToCommaList(List list, boolean addSpaceAfterComma, boolean addSingleQuotes)
   {
      StringBuffer buf = new StringBuffer();
      int i;
      int size = list.size();

      if (size > 0)
      {
         // Don't add comma/space before 1st item in list.
         buf.append(list.get(0).toString());

         for (i = 1; i < size; i++)
         {
            buf.append(",");

            if (addSpaceAfterComma == true)
               buf.append(" ");

            if (addSingleQuotes == true)
               buf.append("'");
            buf.append(list.get(i).toString());

            if (addSingleQuotes == true)
               buf.append("'");
         }
      }

      return(buf.toString());
   }


//

   /** Converts a string to lower case.
    */
   public static String LowerCase(String str)
   {
      return(str.toLowerCase());
   }


//

   /** Returns <code>str</code>, or "" if it is null.
    */
   public static String NotNull(String str)
   {
      return(NotNull(str, ""));
   }


//

   /** Returns <code>str</code>, or <code>replaceNullWith</code> if it is null.
    *
    * @param replaceNullWith String to return if <code>str</code> is <code>null</code>.
    */
   public static String NotNull(String str, String replaceNullWith)
   {
      if(str == null)
         str = replaceNullWith;
      return(str);
   }


//

   /** Returns "label[value]", or an empty String if the value is null.
    *
    * @param botch Value to display.
    * @param labelIn Label to put in front; none if null.
    */
   public static String NotNullDisplay(String botch, String labelIn)
   {
      String result = "";

      if (botch != null)
      {
         if (labelIn == null)
            labelIn = "";
         result = labelIn + "[" + botch + "]";
      }
      return(result);
   }


//

   public static String NumbersToCommaList(int[] nums)
   {
      StringBuffer buf = new StringBuffer();

      for (int i = 0; i < nums.length; i++)
      {
         if (i > 0)
            buf.append(",");
         buf.append(nums[i]);
      }
      return(buf.toString());
   }


//

   public static int Occurances(String str, String toFind)
   {
      int count = 0;
      int pos;

      pos = str.indexOf(toFind);
      while (pos != -1)
      {
         count++;
         if (pos <= str.length())
            pos = str.indexOf(toFind, pos + toFind.length());
         else
            pos = -1;
      }
      return(count);
   }


//

   // Pads the number to the given length, keeping a minus sign in front.
   public static String Pad(int num, int length, char padWith)
   {
      String numStr = "" + num;

      StringBuffer tmpBuf = null;
      int neededPads = 0;

      if(num < 0)
      {
         if(numStr.length() > length)
            return numStr;
         neededPads = length - numStr.length();

         tmpBuf = new StringBuffer();
         tmpBuf.append('-');

         for(int i = 0; i < neededPads; i++)
            tmpBuf.append(padWith);
         tmpBuf.append(numStr.substring(1, numStr.length()));

         return tmpBuf.toString();
      }
      else
      {
         if(numStr.length() > length)
            return numStr;
         neededPads = length - numStr.length();

         tmpBuf = new StringBuffer();

         for(int i = 0; i < neededPads; i++)
            tmpBuf.append(padWith);
         tmpBuf.append(numStr);

         return tmpBuf.toString();
      }
   }


//

   /** Pads <code>str</code> to the given length with <code>padWith</code>,
    * at the front if <code>position</code> is PAD_FRONT, else at the rear.
    */
   public static String Pad(String str, int length, char padWith, int position)
   {
      if (str != null)
      {
         int padLen = length - str.length();

         if (padLen > 0)
         {
            String padding = RepeatChar(padWith, padLen);

            if (position == PAD_FRONT)
               str = padding + str;
            else
               str = str + padding;
         }
      }
      return(str);
   }


//

   /** Returns array of the numbers contained in param <code>ver</code>.
    *
    * @param ver Version string.
    */
   public static int[] ParseNumbersFromStr(String ver)
   {
      Vector items = new Vector();
      int len = ver.length();
      int start = -1;

      for (int i = 0; i < len; i++)
      {
         if (Character.isDigit(ver.charAt(i)))
         {
            if (start < 0)
               start = i;
         }
         else if (start >= 0)
         {
            String str = ver.substring(start, i);
            items.addElement(str);
            start = -1;
         }
      }
      if (start >= 0)
      {
         String str = ver.substring(start);

         items.addElement(str);
      }

      int num = items.size();
      int[] results = new int[num];

      for (int i = 0; i < num; i++)
         results[i] = StrToInt((String) items.elementAt(i), 0);
      return(results);
   }


//

   /** Parse list of parameters conforming to 'cmdLine' standard, as well 'INI file' standards, from a string.
    *
    * @param data                        String containing parameters.
    * @param requireDoubleSpaceSeparator If true, every token delimiter must be multiple whitespace characters.
    * @param paramCallback               Callback method that should be run on Parameter before entering into collection.
    * @param mc                          Trace object.
    */
   public static STRINGCOLLECTION ParseParams(String data,
                                              boolean requireDoubleSpaceSeparator,
                                              CALLSTRGETSTRI paramCallback,
                                              MCTRACE mc)
   {
      return(ParseParams(data, requireDoubleSpaceSeparator, paramCallback, (TRACEI) mc));
   }


//

   public static STRINGCOLLECTION ParseParams(String data,
                                              boolean requireDoubleSpaceSeparator,
                                              CALLSTRGETSTRI paramCallback,
                                              TRACEI mc)
   {
      return(ParseParams(data, requireDoubleSpaceSeparator, paramCallback, new STRINGCOLLECTION(mc)));
   }


//

   /** Parse list of parameters conforming to 'cmdLine' standard, as well 'INI file' standards, from a string.
    *
    * @param data                        String containing parameters.
    * @param requireDoubleSpaceSeparator If set <code>true</code>, every token delimiter must be multiple whitespace
    *                                    characters.
    * @param paramCallback               Callback method that should be run on Parameter before entering into
    *                                    collection.
    * @param paramCollection             List of parameters (not cleared prior to adding parameters).
    */
   public static STRINGCOLLECTION ParseParams(String data,
                                              boolean requireDoubleSpaceSeparator,
                                              CALLSTRGETSTRI paramCallback,
                                              STRINGCOLLECTION paramCollection)
   {
      int i;
      StringBuffer buf;
      char c, c1;
      boolean inQuotes; // Set to TRUE when inside a double-quoted
      // string, within which spaces are kept.

      BASUTIL.AssertReq(paramCollection, "paramCollection");
      if (IsStringSet(data) == true)
      {
         // Keep collecting params until space is encountered.
         buf = new StringBuffer();
         inQuotes = false; // TRUE when inside double quotes.

         for (i = 0; i < data.length(); i++)
         {
            c = data.charAt(i);

            if (i + 1 < data.length())
               c1 = data.charAt(i + 1);
            else
               c1 = ' ';

            if(c == '"')
            {
               // Closing quote ends the parameter.
               if (inQuotes)
               {
                  AddParamToCollection(buf.toString(),
                                       requireDoubleSpaceSeparator,
                                       paramCollection, paramCallback);
                  buf = new StringBuffer();
               }
               inQuotes = !inQuotes;
            }

            else if (Character.isWhitespace(c))
            {
               if ((inQuotes == true) ||
                   (requireDoubleSpaceSeparator && buf.length() > 0 &&
                    Character.isWhitespace(c1) != true))
                  buf.append(c);
               // End of parsed parameter.
               else if (buf.length() > 0)
               {
                  AddParamToCollection(buf.toString(),
                                       requireDoubleSpaceSeparator,
                                       paramCollection, paramCallback);
                  buf = new StringBuffer();
               }
            }
            else
               buf.append(c);
         }

         // Add the last parameter.
         if (buf.length() > 0)
         AddParamToCollection(buf.toString(), requireDoubleSpaceSeparator,
                              paramCollection, paramCallback);
      }
      return(paramCollection);
   }


//

   public static int[] ParseVersionString(String ver)
   {
      return(ParseNumbersFromStr(ver));
   }


//

   /** Evaluates String array and removes all NULL or empty strings.
    *
    * @param strs Array of strings to process.
    */
   public static String[] RemoveEmptyStrings(String[] strs)
   {
      if (strs == null)
         return(null);

      // Collection to contain strings that are set.
      List<String> strList = new ArrayList<String>();

      for (int i = 0; i < strs.length; i++)
      {
         String str = strs[i];

         if(IsStringSet(str))
            strList.add(str);
      }

      // Build results array and return it...
      return(strList.toArray(new String[0]));
   }


//

   /** Removes the leading part of a String that is not a digit from the given String.
    *
    * @param s The String with the leading items that are not digits to be chopped off.
    * @return String with leading items that are not digits chopped off or the original String if it is null. In case
    *         the String contains no digits at all an empty String is returned.
    */
   public static String RemoveLeadingNonDigits(String s)
   {
      if(s == null)
         return s;

      int length = s.length();
      StringBuffer buf = new StringBuffer(length);
      boolean digitFound = false;

      for(int i = 0; i < length; i++)
      {
         char c = s.charAt(i);

         if (digitFound == true)
            buf.append(c);
         else if(IsNumeric(c))
         {
            buf.append(c);
            digitFound = true;
         }
      }
      return buf.toString();
   }


//

   public static String RemoveMultipleSpaces(String str)
   {
      char c;

      if (IsStringSet(str))
      {
         StringBuffer buf = new StringBuffer();
         boolean spFound = false;

         for (int i = 0; i < str.length(); i++)
         {
            c = str.charAt(i);

            if (c == ' ')
            {
               // Append single space if not in one.
               if (spFound != true)
               {
                  buf.append(c);
                  spFound = true;
               }
            }
            else
            {
               spFound = false;
               buf.append(c);
            }
         }
         return(buf.toString());
      }
      return(str);
   }


//

   public static String RemoveNonDigits(String s)
   {
      if(s == null)
         return s;

      int length = s.length();
      StringBuffer buf = new StringBuffer(length);

      for(int i = 0; i < length; i++)
      {
         char c = s.charAt(i);

         if (IsNumeric(c))
            buf.append(c);
      }
      return buf.toString();
   }


//

   /** Removes all characters outside the printable ASCII range.
    */
   public static String RemoveNonPrintableCharacters(String s)
   {
      return(RemoveNonPrintableCharacters(s, false));
   }


//

   /** Removes all characters outside the printable ASCII range.
    *
    * @param keepCRLF  If true, CR and LF characters are kept.
    */
   public static String RemoveNonPrintableCharacters(String s, boolean keepCRLF)
   {
      if(s == null)
         return s;

      int size = s.length();

      StringBuffer buf = new StringBuffer(size);

      char c;

      for(int i = 0; i < size; i++)
      {
         c = s.charAt(i);

         if ((c >= ' ' || (keepCRLF && (c == '\n' || c == '\r'))) && c <= '~')
            buf.append(c);
      }
      return buf.toString();
   }


//

   public static String RemoveSubString(
      String src, int startIndex, int endIndex)
   {
      StringBuffer buf = new StringBuffer(src.substring(0, startIndex));
      if (endIndex + 1 < src.length())
         buf.append(src.substring(endIndex + 1));
      return(buf.toString());
   }


//

   /** Repeatedly removes the part of a string from an occurrence of a begin
    * marker up to and including the first character of the following end
    * marker.
    *
    * @param src          String in which to search for sub string.
    * @param startStr     The string marking the start of the target sub string.
    * @param endStr       The string marking the end of the target sub string.
    * @param requireBoth  If true, the sub string is only removed if the end string is found too.
    */
   public static String RemoveSubString(
      String src, String startStr, String endStr, boolean requireBoth)
   {
      // Locate first occurence of begin substring.
      int startIdx = src.indexOf(startStr);
      // Define placeholders for end of substring and the string which will be
      // returned.
      int endIdx = -1;
      String retStr = src;

      // Check to see if the begin string is found, and if not leave string
      // unmodified...
      if (startIdx != -1)
      {
         // The begin string has been found, so perform a search for end
         // string.
         endIdx = src.indexOf(endStr, startIdx);

         // Either both end and begin string have been found or the end string
         // does not matter for the operation, so proceed..
         if (endIdx != -1 || !requireBoth)
         {
            // Without an end string, remove up to the end of the source.
            if (endIdx == -1)
               endIdx = src.length() - 1;
            // Remove first occurence of specified string using other method.
            String modifiedStr = RemoveSubString(src, startIdx, endIdx);

            // Recurse to remove further occurrences.
            retStr = RemoveSubString(modifiedStr, startStr, endStr, requireBoth);
         }
      }
      return(retStr);
   }


//

   /** Removes the suffix of a string if the last part of the string matches
    * the suffix, ignoring case.
    *
    * @param src    The string to remove the suffix from.
    * @param suffix The string to remove from the end of src.
    * @return The string src with the suffix removed if the suffix matched the end.
    */
   public static String RemoveSuffix(String src, String suffix)
   {
      if(src.length() >= suffix.length())
      {
         String suf = src.substring(src.length() - suffix.length());

         if(suf.equalsIgnoreCase(suffix))
            return src.substring(0, src.length() - suffix.length());
      }
      return(src);
   }


//

   public static String RepeatChar(char c, int num)
   {
      StringBuffer sb = new StringBuffer(num);

      for (int i = 0; i < num; i++)
         sb.append(c);
      return(sb.toString());
   }


//

   /** Replaces all occurrences of a specified String with another String and returns the result. If no matches are
    * found, the original String instance is returned.
    */
   public static String ReplaceAll(
      String existing, String replaceThis, String withThis)
   {
      String ret = null;
      if ((existing != null))
      {
         // Short-circuit if not found at all...
         int hitIndex = existing.indexOf(replaceThis);

         if (hitIndex != -1)
         {
            StringBuffer buf = new StringBuffer(existing.length());
            int REPLACE_THIS_LEN = replaceThis.length();

            // Set startIndex to the very beginning to start the loop.
            int startIndex = 0;

            while (hitIndex != -1)
            {
               // Append the substring between startIndex and hitIndex, then
               // the replacement, and move startIndex past the match.
               buf.append(existing.substring(startIndex, hitIndex));
               buf.append(withThis);
               startIndex = hitIndex + REPLACE_THIS_LEN;
               hitIndex = existing.indexOf(replaceThis, startIndex);
            }
            // Append everything after the last match.
            buf.append(existing.substring(startIndex));
            ret = buf.toString();
         }
         else
            ret = existing;
      }
      return(ret);
   }


//

   /**
    * @param findStart A Callback method that will accept the existing string passed in and an integer for current
    *                  parsing position and return the start position of the next match.
    *
    * @param findEnd    A Callback method that will accept the existing string and current parsing position as
    *                   parameters and return the end position of substring where the substitution is to take place (if
    *                   the integer value returned is greater than the overall length of string then the position of the
    *                   end of the part to be substituted is the length of the existing string!).
    *
    * @param replaceString a Callback that will be passed the sub string that has been found between the <code>findStart</code> and
    *                      <code>findEnd</code> functions and will return a string that will be used as replacement
    *                      text for match in, <code>existing</code>.
    */
   public static String ReplaceAll(String existing,
                                   CALLSTRINTGETINTI findStart,
                                   CALLSTRINTGETINTI findEnd,
                                   CALLSTRGETSTRI replaceString)
   {
      String ret = null;
      int hitIndex;

      if ((existing != null))
      {
         int strLen = existing.length();

         // Short-circuit if not found at all...
         hitIndex = findStart.Callback(existing, 0);

         if (hitIndex != -1)
         {
            StringBuffer buf = new StringBuffer(existing.length());
            int endIdx;
            int startIndex = 0;
            String extractedSubString;
            String replacementString;

            while(hitIndex != -1)
            {
               // Append the substring between startIndex and hitIndex.
               buf.append(existing.substring(startIndex, hitIndex));

               // Get callback value for end of string and use it to later
               // compute substring.
               endIdx = findEnd.Callback(existing, hitIndex);

               // Ensure that substring end index is not outside of 'existing'
               // Length.
               if(endIdx > strLen)
                  // Just set end index to end of string.
                  endIdx = strLen;
               if(endIdx > 0) // -1 is return if not found
               {
                  // Run Callback to get substitute value.
                  extractedSubString = existing.substring(hitIndex, endIdx);
                  replacementString = replaceString.Callback(extractedSubString);
                  replacementString = NotNull(replacementString);

                  buf.append(replacementString);
                  // Continue after end of found substring.
                  startIndex = endIdx;
               }
               else
               {
                  // No end is found, so just append character at hit index.
                  buf.append(existing.charAt(hitIndex));
                  // Then increment start index to beyond that.
                  startIndex = hitIndex + 1;
               }
               hitIndex = findStart.Callback(existing, startIndex);
            }
            // Append everything after the last match.
            buf.append(existing.substring(startIndex));
            ret = buf.toString();
         }
         else
            ret = existing;
      }
      return(ret);
   }


//

   /** Utility method used to create instance of CALLSTRINTGETINTI used with ReplaceAll when substituting strings
    * that are delimited using the 'indexOf' method to find start of 2 strings that delimit substring that should be
    * substituted in main string.
    *
    * @param stringToSearchFor The string to search for within a parent structure which will locate the start index
    *                          marker for the key to be looked up.
    *
    * @param includeKeyLengthInResult If true, the length of <code>stringToSearchFor</code> is added to the index returned from
    *                          Callback so that it marks end position of string.
    */
   public static CALLSTRINTGETINTI ReplaceAll_CreateIndexOfCallback(
                                       final String stringToSearchFor,
                                       final boolean includeKeyLengthInResult)
   {
      BASUTIL.AssertString(stringToSearchFor, "stringToSearchFor is required");
      return(new CALLSTRINTGETINTI()
      {
         public int Callback(String argStr, int argInt)
         {
            int idx = argStr.indexOf(stringToSearchFor, argInt);
            if (idx >= 0)
            {
               if (includeKeyLengthInResult)
                  idx += stringToSearchFor.length();
            }
            return(idx);
         }
      });
   }


//

   /** Utility method for extracting a substring key from an arg that is
    * delimited by <code>startCode</code> and <code>endCode</code>.
    */
   public static String ReplaceAll_ExtractKeyFromArg(String arg,
                                                     String startCode,
                                                     String endCode)
   {
      String key = arg.substring(startCode.length(),
                                 arg.length() - endCode.length());
      return(key);
   }


//

   // Replace all CRLF and CR with linefeed only.
   public static String ReplaceCRwithLF(String str)
   {
      str = ReplaceAll(str, "\r\n", "\n");
      return(ReplaceAll(str, "\r", "\n"));
   }

   // Replace all \\n with an actual newline and \\t with a tab.
   public static String ReplaceEscapedCharacters(String str)
   {
      str = ReplaceAll(str, "\\n", "\n");
      return(ReplaceAll(str, "\\t", "\t"));
   }


//

   /** Splits a string into an array of Strings at each separator character.
    * @see #Split(String, String)
    */
   public static String[] Split(String str, char sep)
   {
      return(Split(str, sep + ""));
   }


//

   /** Splits a string into an Array of Strings. Delimiter Strings are not included in the result list.  If two delimiter
    * Strings are next to each other "" String will be put in the Array. If no Separator is found in the given String
    * the whole String will be the only element of the Array. If the last element of the given String is the sep an
    * element with the "" String will be added to the end of the Array. A null String returns null.
    *
    * @param str The String to be broken into pieces.
    * @param sep The Separator where the Split happens.
    * @return An Array of Strings with length of 1 if no Separator is found.
    */
   public static String[] Split(String str, String sep)
   {
      if (str == null)
         return(null);

      Vector vect = new Vector();
      int index = 0;
      int start;

      do
      {
         start = index;
         index = str.indexOf(sep, start);

         if (index < 0)
            vect.addElement(str.substring(start));
         else
         {
            vect.addElement(str.substring(start, index));
            index += sep.length();
         }
      }
      while (index >= 0 && index < str.length());

      // Add the empty String after a trailing separator.
      if (index == str.length())
         vect.addElement("");
      return(VECTOR.ToStringArray(vect));
   }


//

   /** Split String into 2 items based on first occurrence of sep String.
    *
    * @param str String to evaluate and split.
    * @param sep Separator String to divide <code>str</code> by.
    * @return Top 2 strings resulting from SPLIT.
    */
   public static String[] SplitIn2(String str, String sep)
   {
      return(SplitIn2(str, sep, false));
   }


//

   /** Split String into 2 items based on last or first occurrence of sep String.
    *
    * @param str String to evaluate and split.
    * @param sep Separator String to divide <code>str</code> parameter by.
    * @return Top 2 strings resulting from SPLIT.
    */
   public static String[] SplitIn2(String str, String sep,
                                   boolean splitAtLastOccurance)
   {
      String[] strs = new String[2];
      int index;

      if (splitAtLastOccurance)
         index = str.lastIndexOf(sep);
      else
         index = str.indexOf(sep);
      if (index < 0)
      {
         strs[0] = str;
         strs[1] = null;
      }
      else
      {
         strs[0] = str.substring(0, index);
         strs[1] = str.substring(index + sep.length());
      }
      return(strs);
   }


//

   /** Splits a capitalized String into Array of words at upper-case letters.
    */
   public static String[] SplitWords(String str)
   {
      if (str == null)
         return(null);
      Vector vect = new Vector();
      int index = 0;
      int start = 0;
      int i;
      boolean nonCapFound = false;

      if (Character.isUpperCase(str.charAt(index)) == true)
      {
         for (i = index + 1; i < str.length(); i++)
         {
            if (Character.isUpperCase(str.charAt(i)) == true)
            {
               if (nonCapFound == true)
               {
                  vect.addElement(str.substring(start, i));
                  start = i;
                  nonCapFound = false;
               }
            }
            else
               nonCapFound = true;
         }
         if (start < i)
            vect.addElement(str.substring(start, i));
      }
      else
         vect.addElement(str);
      return(VECTOR.ToStringArray(vect));
   }


//

   /** Check only part of a byte array for matching particular string, very useful when parsing data.
    *
    * @param str      String to search for
    * @param bytes    byte array to search within
    * @param index    position to start searching within the byte array
    * @param arrayLen length of byte array.
    */
   public static boolean StartsWith(String str, byte[] bytes,
                                    int index, int arrayLen)
   {
      boolean match = false;

      if (str != null && bytes != null)
      {
         int i;
         int strLen = str.length();

         if(strLen <= (arrayLen - index))
         {
            char searchChar;

            match = true;

            for(i = 0; i < strLen; i++)
            {
               searchChar = str.charAt(i);

               if (searchChar != CONVERT.ByteToChar(bytes[index+i]))
               {
                  match = false;
                  break;
               }
            }
         }
      }
      return(match);
   }


//

   public static boolean StartsWithIgnoreCase(String str, String prefix)
   {
      boolean rslt = false;

      if (prefix != null && str != null)
      {
         if (prefix.length() > str.length())
            rslt = false;
         else
         {
            String strStart = str.substring(0, prefix.length());
            rslt = strStart.equalsIgnoreCase(prefix);
         }
      }
      return rslt;
   }


//

   /** Substitutes variable parameters of the form ${key} in a command line
    * string with values taken from <code>params</code>.
    *
    * @see #SubstituteVariableParameters(String, PARAMACCESS, String, String, TRACEI)
    *
    * @param cmdLine String of parameters to process.
    * @param params Parameters used to obtain the values.
    * @param mc Trace object.
    */
   public static String SubstituteVariableParameters(
      String cmdLine, PARAMACCESS params, MCONTROL mc)
   {
      return(SubstituteVariableParameters(cmdLine, params, (TRACEI) mc));
   }


//

   public static String SubstituteVariableParameters(
      String cmdLine, PARAMACCESS params, TRACEI mc)
   {
      return(SubstituteVariableParameters(cmdLine, params, VARIABLE_START_CODE, VARIABLE_END_CODE, mc));
   }


//

   /** Use <code>paramValues</code> to replace variables in <code>str</code> with substitutions.
    *
    * @param str     A string to process.
    * @param paramValues  A map of keys and values to use for subsitution.
    * @param leaveVariablesWhenValueIsNull  If true, retain variable identifier in string - otherwise remove it.
    * @param nullValueTracer If not-null and a value for a variable is not found in <code>paramValues</code>,
    *                a message is traced by this object.
    * @param rslt If <code>leaveVariablesWhenValueIsNull</code> is set to <code>false</code> and value is NULL for a
    *                particular variable then indicate this in RESULTOBJ with error.
    */
   public static String SubstituteVariableParameters(
      String str, Map paramValues, boolean leaveVariablesWhenValueIsNull,
      TRACERI nullValueTracer, RESULTOBJ rslt)
   {
      return(SubstituteVariableParameters(str, paramValues, leaveVariablesWhenValueIsNull, rslt, TraceriSimpleTraceAdapter.Adapt(nullValueTracer)));
   }


//

   /** @see #SubstituteVariableParameters(String, Map, boolean, TRACERI, RESULTOBJ)
    */
   public static String SubstituteVariableParameters(
      String str, Map paramValues, boolean leaveVariablesWhenValueIsNull,
      RESULTOBJ rslt, TRACEI nullValueTracer)
   {
      return(SubstituteVariableParameters(str, paramValues, leaveVariablesWhenValueIsNull, rslt, TraceiSimpleTraceAdapter.Adapt(nullValueTracer)));
   }


//

   private static String SubstituteVariableParameters(
      String str, Map paramValues, boolean leaveVariablesWhenValueIsNull,
      RESULTOBJ rslt, SimpleTraceI nullValueTracer)
   {
      return(SubstituteVariableParameters(
         str, paramValues,
         VARIABLE_START_CODE, VARIABLE_END_CODE,
         leaveVariablesWhenValueIsNull,
         rslt, nullValueTracer));
   }


//

   /** @see #SubstituteVariableParameters(String, Map, boolean, TRACERI, RESULTOBJ)
    */
   public static String SubstituteVariableParameters(
      String str, Map paramValues,
      String variableStartCode, String variableEndCode,
      boolean leaveVariablesWhenValueIsNull,
      TRACERI nullValueTracer, RESULTOBJ rslt)
   {
      return(SubstituteVariableParameters(
         str, paramValues, variableStartCode, variableEndCode,
         leaveVariablesWhenValueIsNull,
         rslt, TraceriSimpleTraceAdapter.Adapt(nullValueTracer)));
   }


//

   /** @see #SubstituteVariableParameters(String, Map, String, String, boolean, TRACERI, RESULTOBJ)
    */
   public static String SubstituteVariableParameters(
      String str, Map paramValues,
      String variableStartCode, String variableEndCode,
      boolean leaveVariablesWhenValueIsNull,
      RESULTOBJ rslt, TRACEI nullValueTracer)
   {
      return(SubstituteVariableParameters(
         str, paramValues, variableStartCode, variableEndCode,
         leaveVariablesWhenValueIsNull,
         rslt, TraceiSimpleTraceAdapter.Adapt(nullValueTracer)));
   }


//

   /** @see #SubstituteVariableParameters(String, Map, String, String, boolean, TRACERI, RESULTOBJ)
    */
   private static String SubstituteVariableParameters(
      String str, final Map paramValues,
      final String variableStartCode, final String variableEndCode,
      final boolean leaveVariablesWhenValueIsNull,
      final RESULTOBJ rslt,
      final SimpleTraceI nullValueTracer)
   {
      CALLSTRINTGETINTI findStart = ReplaceAll_CreateIndexOfCallback(variableStartCode, false);
      CALLSTRINTGETINTI findEnd = ReplaceAll_CreateIndexOfCallback(variableEndCode, true);

      CALLSTRGETSTRI replaceString = new CALLSTRGETSTRI()
      {
         public String Callback(String arg)
         {
            // Extract key from found substring (the found substring includes
            // the start and end codes, which are chewed off).
            String key = ReplaceAll_ExtractKeyFromArg(arg, variableStartCode, variableEndCode);

            // Get value for substitute if it can be found in the map supplied.
            Object val = paramValues.get(key);

            if(val == null)
            {
               // Support 'key:default' - look up the base key and fall back to
               // the default value.
               String[] keyWithDefault = STRUTIL.Split(key, ':');

               if(keyWithDefault.length == 2)
               {
                  // First attempt to do a lookup using base Key name.
                  val = paramValues.get(keyWithDefault[0]);

                  if(val == null)
                     val = keyWithDefault[1];
               }
            }

            if(val == null)
            {
               // Log that variable is missing from map.
               String msg = "SubstituteVariableParameters: Variable is missing for key ( " + key + " )";

               if (nullValueTracer != null)
                  nullValueTracer.Info(msg);
               if (leaveVariablesWhenValueIsNull != true && rslt != null)
                  rslt.AppendError(msg);

               // Re-append string or set it as empty.
               if (leaveVariablesWhenValueIsNull)
                  val = arg;
               else
                  val = "";
            }
            return("" + val);
         }
      };

      if (rslt != null && !rslt.IsErrorFlagSet())
         rslt.SetSuccessFlag(true);
      return(ReplaceAll(str, findStart, findEnd, replaceString));
   }


//

   /** Parse a given string and substitute parameters using known values from a collection of parameters implementing PARAMACCESS interface.
    *
    * @param str                 String to process
    * @param settings            PARAMACCESS method used to access settings stored in parent settings container.
    * @param variableStartCode   String used to indicate start position of substitution key.
    * @param variableEndCode     String used to indicate end position of substitution key.
    * @param mc                  Trace object.
    */
   public static String SubstituteVariableParameters(String str,
                                                     PARAMACCESS settings,
                                                     String variableStartCode,
                                                     String variableEndCode,
                                                     MCTRACE mc)
   {
      return(SubstituteVariableParameters(str, settings, variableStartCode,
                                          variableEndCode, (TRACEI) mc));
   }


//

   public static String SubstituteVariableParameters(String str,
                                                     PARAMACCESS settings,
                                                     String variableStartCode,
                                                     String variableEndCode,
                                                     TRACEI mc)
   {
      Map wrappedSettingsMap = SubstituteVariableParameters_CreatePARAMACCESSGetWrapper(mc, settings);
      return(SubstituteVariableParameters(
         str, wrappedSettingsMap, variableStartCode, variableEndCode,
         false, null, mc));
   }


//

   public static Map SubstituteVariableParameters_CreatePARAMACCESSGetWrapper(
      PARAMACCESS params, final TRACERI errorTracer)
   {
      return(SubstituteVariableParameters_CreatePARAMACCESSGetWrapper(TraceriSimpleTraceAdapter.Adapt(errorTracer), params));
   }


//

   public static Map SubstituteVariableParameters_CreatePARAMACCESSGetWrapper(
      TRACEI errorTracer,
      PARAMACCESS params)
   {
      return (SubstituteVariableParameters_CreatePARAMACCESSGetWrapper(TraceiSimpleTraceAdapter.Adapt(errorTracer), params));
   }


//

   // Wraps PARAMACCESS in a Map proxy that only supports get().
   private static Map SubstituteVariableParameters_CreatePARAMACCESSGetWrapper(
      final SimpleTraceI errorTracer,
      final PARAMACCESS params)
   {
      InvocationHandler handler = new InvocationHandler()
      {
         public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
         {
            Object rslt = null;

            // get(String)...
            if (method.getName().equals("get") && args.length == 1)
               rslt = params.GetParameter("" + args[0], null);

            // Report unhandled method to error tracer if it is available.
            else if(errorTracer != null)
               errorTracer.Error("Warning: Method is unhandled by proxy: " + method);

            return(rslt);
         }
      };

      ClassLoader loader = STRUTIL.class.getClassLoader();
      Class[] interfaces = new Class[] {Map.class};

      return (Map) Proxy.newProxyInstance(loader, interfaces, handler);
   }


//

   public static String Substring(String str, int startingIdx)
   {
      String rsltStr;

      if (str.length() > startingIdx)
         rsltStr = str.substring(startingIdx);
      else
         rsltStr = "";
      return(rsltStr);
   }


//

   /** Return substring from <code>str</code> parameter starting at <code>startOffset</code> & finishing before
    * <code>stopChar</code> is encountered in <code>str</code>.  If <code>stopChar</code> is not found then substring to
    * the end of the <code>str</code> string is returned.
    */
   public static String Substring(String str, int startOffset, char stopChar)
   {
      int endIndex = str.indexOf(stopChar, startOffset);

      if (endIndex < 0)
         endIndex = str.length();
      return(str.substring(startOffset, endIndex));
   }


//

   /** Returns part of string that is included between two strings.
    * @param str The string we are looking at.
    * @param startStr The starting string.
    * @param stopStr The ending String.
    * @param inclusiveSubString determines if startStr, stopStr are returned or not.
    * @return subString which could either be inclusive or exclusive of the delimiters, or "" if not found.
    */
   public static String Substring(
      String str, String startStr, String stopStr, boolean inclusiveSubString)
   {
      int startIdx, startIdxAfter, endIdx;
      String subString = "";

      if(IsStringSet(str))
      {
         startIdx = str.indexOf(startStr);
         startIdxAfter = startIdx + startStr.length();

         if(startIdx >= 0)
         {
            endIdx = str.indexOf(stopStr, startIdxAfter);

            if(endIdx >= 0)
               if(inclusiveSubString)
                  subString = str.substring(startIdx,
                                            endIdx + stopStr.length());
               else
                  subString = str.substring(startIdxAfter, endIdx);
         }
      }
      return subString;
   }


//

   /** Returns the trimmed string, or "" if it is null.
    */
   public static String Trim(String str)
   {
      String trimmedString = "";

      if (str != null)
         trimmedString = str.trim();
      return(trimmedString);
   }


//

   /** Strips off trailing character from passed String.
    *
    * @param str     String to strip trailing char.
    * @param toTrim  char to remove from end of str.
    */
   public static String TrimTrailingChar(String str, char toTrim)
   {
      String out = str;
      int cur;

      if (out != null && out.length() > 0)
      {
         // Set cursor to start at end of String and move back while toTrim
         // is detected.
         for (cur = out.length() - 1;
              (cur >= 0) && (out.charAt(cur) == toTrim);
              cur--)
         {
            ;
         }
         // Cursor is on the last char to keep, so move past it.
         cur++;
         out = out.substring(0, cur);
      }
      return(out);
   }


//

   /** Strips off trailing white space from passed String.
    */
   public static String TrimTrailingWhiteSpace(String str)
   {
      String out = str; // Final output String to return once white space
      // stripped.

      int cur; // Cursor used to move along String backwards checking for
      // white space.

      // Ensure that some length exists in String before going any further
      // with evaluation.
      if (out != null && out.length() > 0)
      {
         // Set cursor to start at end of String and move back while whitespace
         // is detected.
         for (cur = out.length() - 1;
              (cur >= 0) && Character.isWhitespace(out.charAt(cur));
              cur--)
         {
            ;
         }
         // Cursor is on the last char to keep, so move past it.
         cur++;
         out = out.substring(0, cur);
      }
      return(out);
   }


//

   /** Truncates String to a maximum desired Length, adding '..' at the end of
    * the truncated String.
    *
    * @param src The string to truncate.
    * @param maxLen The maximum Length of the result.
    * @return truncated String or the original if it is not longer than the max Length allowed.
    */
   public static String TruncString(String src, int maxLen)
   {
      return(TruncString(src, maxLen, false));
   }


//

   public static String TruncString(String str, int maxLen, boolean truncateToTail)
   {
      String truncedSrc = str;
      String pad = "..";
      int strLen;
      int padLen;

      if(str != null)
      {
         strLen = str.length();
         padLen = pad.length();

         // The string is longer than what is allowed, so truncate
         // it. It must also be longer than the padding.
         if (strLen > maxLen && strLen > padLen)
            if (truncateToTail == true)
               // Keep the tail of the string, with padding at the start.
               truncedSrc = pad +
                  str.substring(padLen + strLen - maxLen);
            else
               // Keep the start of the string, with padding at the end.
               truncedSrc = str.substring(0, maxLen - padLen) + pad;
      }
      return(truncedSrc);
   }

   /** As an extension of <code>TruncString</code>, this method truncates the
    * source string by keeping its beginning and end and inserting '..' in the
    * middle: 'b-e-g..e-n-d'.
    */
   public static String TruncStringToEnds(String str, int maxLen)
   {
      String trunk = str;
      String sep = ".."; // Separator ..|..
      String front;
      String back;

      // Ensure that string exists, is long enough and that the seperator
      // would be contained in final result...
      if ((str != null) && (str.length() > maxLen) && (maxLen > 3))
      {
         // Length kept at each end.
         int halfLen = (maxLen / 2) - 1;

         front = str.substring(0, halfLen);

         int BeginIndex = str.length() - halfLen;
         back = str.substring(BeginIndex);
         trunk = front + sep + back;
      }
      return(trunk);
   }


//

   /** Return uppercase version of string.
    */
   public static String UpCase(String str)
   {
      return(str.toUpperCase());
   }


//

   /** Returns upper case version of an ASCII lower case char; other chars are returned unchanged.
    */
   public static char UpCase(char c)
   {
      char ret;

      if ((c >= 'a') && (c <= 'z'))
         ret = (char) (c - 0x20);
      else
         ret = c;
      return(ret);
   }


//

   public static int UpCase(int c)
   {
      int ret;

      if ((c >= 'a') && (c <= 'z'))
         ret = c - 0x20;
      else
         ret = c;
      return(ret);
   }


//

   /** Compare a source value to a wildcarded expression.
    *
    * @param str String to test.
    * @param matchExpression Expression with '*' wild cards that 'str' must match.
    * @param upperCase TRUE Will convert both 'str' and 'matchExpression' to uppercase strings before searching for match
    * @param mc Trace object.
    * @return TRUE if 'str' matches the expression.
    */
   public static boolean WildcardMatch(String str, String matchExpression,
                                       boolean upperCase, MCTRACE mc)
   {
      String source;
      String expr;
      String[] parts;
      boolean found;

      // Ensure params are non-null.
      source = NotNull(str);
      expr = NotNull(matchExpression);

      int startPos = 0;

      // Convert to upper-case before splitting.
      if (upperCase == true)
      {
         source = source.toUpperCase();
         expr = expr.toUpperCase();
      }

      // Split into tokens based on '*'.
      parts = Split(expr, "*");

      found = true;

      int i;
      int pos;

      for (i = 0; i < parts.length && found; i++)
      {
         pos = source.indexOf(parts[i], startPos);

         // Cannot find part in 'src' so fail immediately.
         if (pos == -1)
            found = false;
         // Still matching, but now if this is FIRST part of string then
         // ensure that the match occurs at the start of 'src' (else the
         // wildcard should be in place at start of expr).
         else if (i == 0 && pos > 0)
            found = false;
         // Last part must be at the end of src.
         else if (i == parts.length - 1)
         {
            if (source.endsWith(parts[i]) != true ||
                (i == 0 && source.length() != parts[i].length()))
               found = false;
            else
               startPos = pos + parts[i].length();
         }
         else
            startPos = pos + parts[i].length();
      }
      mc.Trace("WildcardMatch. found:" + found);
      return(found);
   }


//

} // End of Class STRUTIL.
