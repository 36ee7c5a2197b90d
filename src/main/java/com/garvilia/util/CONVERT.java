/*
 * Static helpers convert between strings, byte arrays, numbers, colors, times, lists and several
 * text encodings of binary data. Bytes and characters map one-to-one through ISO-8859-1, so the
 * byte and string forms round-trip for characters up to 255. The Str32 pair packs 5-byte blocks
 * into 8 characters of 5 bits each, and the StrX pair re-bases bits onto a caller-supplied digit
 * alphabet. Parsing helpers return a caller default or a fixed fallback instead of throwing on bad
 * text. Overloads that take MCTRACE cast it to TRACEI and delegate.
 */
package com.garvilia.util;

import com.garvilia.util.trace.TRACEI;

import java.awt.Color;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.zip.Adler32;

/**
 * <p>Description: This class contains String manipulation (or <code>CONVERT</code>)
 * functions.</p>
 *
 * <p>This design is such that all of these functions are static which allows
 * class wide access to the methods without having to persist a class instance
 * reference.</p>
 *
**/

public class CONVERT {

  /**
   * Fixed words returned by BoolToString and BoolToYesNo.
   */
  public static final String TRUE = "true";
  public static final String FALSE = "false";
  public static final String YES = "yes";
  public static final String NO = "no";
  /**
   * Image type codes read by ImageTypeToStr; any code outside 1 to 5 is reported the same as
   * IMAGE_UNKNOWN.
   */
  public static final int IMAGE_JPG = 1;
  public static final int IMAGE_BMP = 2;
  public static final int IMAGE_GIF = 3;
  public static final int IMAGE_PNG = 4;
  public static final int IMAGE_TIFF = 5;
  public static final int IMAGE_UNKNOWN = 6;

  
  public static String ArrayToCommaList( String[] strs ) {
    return ArrayToList( strs, "," );
  }  

  
  /**
   * Joins items with the separator placed only between them, so ["a","b"] with "," gives "a,b" and
   * an empty array gives "". Items are appended through StringBuffer.append(Object), so a null
   * item appears as "null".
   */
  public static String ArrayToList( Object[] strs, String itemSep ) {
    if ( itemSep == null ) {
      throw new NullPointerException( "Item seperator may not be null" );
    }
    StringBuffer listing = new StringBuffer();
    int size = strs.length;
    if ( size > 0 ) {
      listing.append( strs[ 0 ] );
      for ( int i = 1; i < size; i++ ) {
        listing.append( itemSep ).append( strs[ i ] );
      }
    }
    return listing.toString();
  }

  
  public static String BoolToYesNo( boolean yes ) {
    return ( yes ? YES : NO );
  }

  
  public static String BoolToString( boolean value ) {
    if ( value ) {
      return TRUE;
    } else {
      return FALSE;
    }
  }

  
  /**
   * Casts the trace object and delegates, so both trace types share one hashing path.
   */
  public static byte[] BytesToHash( byte[] byteArray, MCTRACE mc ) {
  	return BytesToHash(byteArray, (TRACEI) mc);
  }

  
  /**
   * The "SHA" algorithm name resolves to SHA-1 in the standard providers, giving a 20-byte digest;
   * a missing algorithm is reported through mc.
   */
  public static byte[] BytesToHash( byte[] byteArray, TRACEI mc ) {
    MessageDigest md = null;
    try {
      md = MessageDigest.getInstance( "SHA" );
    } catch ( NoSuchAlgorithmException e ) {
      mc.Error( "Unable to use the SHA Hash Algorithm" );
    }
      
    md.update( byteArray );
    byte[] digest = md.digest(); 
    return digest;
  }

  
  /**
   * Writes two lowercase hex digits per byte, with the byte read as unsigned: byte -1 becomes 255
   * and gives "ff", and 5 gives "05".
   */
  public static String BytesToHexStr( byte[] bytes ) {
    // Output is about double the number of bytes input.

    StringBuffer buf = new StringBuffer( bytes.length * 2 );
    for ( int i = 0; i < bytes.length; i++ ) {
      int val = ( int ) bytes[ i ];
      if ( val < 0 ) {
        val += 256;
      }
      // Integer.toHexString gives one digit below 16, so the leading zero keeps every byte at two
      // characters.
      if ( val < 16 ) {
        buf.append( '0' );
      }
      buf.append( Integer.toHexString( val ) );
    }
    return buf.toString();
  }

  
  public static String BytesToStr( byte[] data ) {
    return BytesToStr( data, 0, data.length );
  }

  
  public static String BytesToStr( byte[] data, int len ) {
    return BytesToStr( data, 0, len );
  }

  
  /**
   * ISO-8859-1 maps each byte value 0 to 255 to the char with the same code, which is what lets
   * StrToBytes turn the result back into the same bytes.
   */
  public static String BytesToStr( byte[] data, int offset, int len ) {
    try {
      return new String( data, offset, len, "ISO-8859-1" );
    } catch ( UnsupportedEncodingException e ) {
      throw new RuntimeException( "Trouble in BytesToStr -- UnsupportedEncodingException: " +
                                  e.getMessage() );
    }
  }

  
  public static char ByteToChar( byte b ) {
    return ( char ) ByteToInt( b );
  }

  
  public static int ByteToInt( byte b ) {
    //The Java data type byte is a signed data type.
    //This means that the highest bit of the byte data
    //type is interpreted as a sign bit.

    //To interpret the byte as an 8-bit unsigned value,
    //a function converts the byte to an int

    int ret = b;
    // For example -1 becomes 255 and -128 becomes 128, while 0 to 127 are unchanged.
    if ( ret < 0 ) {
      ret += 256;
    }
    return ret;
  }

  
  public static String CharsToStr( char[] pw ) {
    if ( pw == null ) {
      return null;
    }
    // force the String to own copy of contents
    StringBuffer sb = new StringBuffer( pw.length );
    sb.append( pw );
    return sb.toString();
  }

  
  public static int CharToInt( char c ) {
    int ret = ( int ) c;
    if ( ret < 0 ) {
      ret += 256;
    }
    return ret;
  }

  
  /**
   * Appends the red, green and blue components in that order, each converted by BASUTIL.ToHex; a
   * null color gives null.
   */
  public static String ColorToHexString( Color color ) {
    if ( color != null ) {
      int red = color.getRed();
      int green = color.getGreen();
      int blue = color.getBlue();
      StringBuffer hexStr = new StringBuffer();
      hexStr.append( BASUTIL.ToHex( red ) );
      hexStr.append( BASUTIL.ToHex( green ) );
      hexStr.append( BASUTIL.ToHex( blue ) );
      return hexStr.toString();
    } else {
      return null;
    }
  }

  
  public static int ColorToInt( Color c ) {
    if ( c != null ) {
      // Packs the channels as 0xRRGGBB, for example red 255, green 128, blue 0 gives 0xFF8000 =
      // 16744448. The result is at most 0xFFFFFF, so the -1 returned for null cannot clash with a
      // real color.
      return ( c.getRed() << 16 ) + ( c.getGreen() << 8 ) + c.getBlue();
    }
    return -1;
  }

  
  /**
   * Tokens are trimmed, and empty items are dropped because StringTokenizer skips runs of
   * separators, so "a,,b" gives two entries.
   */
  public static String[] CommaListToArray( String list ) {
    return ListToArray( list, "," );
  }

  
  /**
   * Unlike ListToArray, a null list reaches the StringTokenizer constructor and fails there
   * instead of giving an empty result. Tokens are always trimmed before insertion, so "a, a"
   * collapses to one element.
   */
  public static Set CommaListToSet( String list ) {
    String separators = ",";
    boolean shouldTrim = true;
    StringTokenizer tokens = new StringTokenizer( list, separators );
    Set set = new HashSet( tokens.countTokens() );
    while ( tokens.hasMoreTokens() ) {
      String token = tokens.nextToken();
      if ( shouldTrim ) {
        token = token.trim();
      }
      set.add( token );
    }
    return set;
  }

  
  public static String DurationToString( int durationMS ) {
		StringBuffer durMsg = new StringBuffer();
		// For example 3723500 ms gives "1 hour 2 minutes 3.500 seconds" when that final value is
		// read as a decimal fraction. The milliseconds are zero-padded to three digits, so 3005 ms
		// gives "3.005 seconds". Negative input is not handled.
		int seconds = durationMS / 1000;
		int milli = durationMS % 1000;
		int hours = seconds / 3600;
		seconds = seconds % 3600;
		int minutes = seconds / 60;
		seconds = seconds % 60;
		
		// Hour and minute parts are left out when zero, but the seconds count is always written.
		// For example 60000 ms gives seconds 60, then minutes 1 and seconds 0, which reads "1
		// minute 0 seconds".
		if ( hours > 0 ) {
		  durMsg.append( hours + "" );
			durMsg.append( " hour" );
			if ( hours > 1 ) {
				durMsg.append( "s" );
			}
			durMsg.append( " " );
		}
		if ( minutes > 0 ) {
			durMsg.append( minutes + "" );
			durMsg.append( " minute" );
			if ( minutes > 1 ) {
				durMsg.append( "s" );
			}
			durMsg.append( " " );
		}
		durMsg.append( seconds + "" );
		// A whole number of seconds has no fractional part, so 2000 ms gives "2 seconds".
		if ( milli > 0 ) {
			durMsg.append( "." + BASUTIL.Pad( milli, 3, '0' ) );
		}
		durMsg.append( " seconds" );
		return durMsg.toString();
	}

  
  public static String[] GetLines( String lines ) {
    return GetLines( lines, true );
  }

  
  /**
   * Both '\r' and '\n' are separate delimiters, so CRLF, LF and CR endings all split. Blank lines
   * vanish: "a\r\n\r\nb" gives ["a","b"].
   */
  public static String[] GetLines( String lines, boolean trim ) {
    return ListToArray( lines, "\r\n", trim );
  }

  
  public static Color HexStringToColor( String hexStr ) {
    int red = 0;
    int green = 0;
    int blue = 0;
    // Only exactly six hex digits are parsed as RRGGBB; any other length leaves all channels 0 and
    // yields black.
    if ( hexStr.length() == 6 ) {
      red = CONVERT.HexStringToInt( hexStr.substring( 0, 2 ) );
      green = CONVERT.HexStringToInt( hexStr.substring( 2, 4 ) );
      blue = CONVERT.HexStringToInt( hexStr.substring( 4, 6 ) );
    }
    Color color = new Color( red, green, blue );
    return color;
  }

  
  public static int HexStringToInt( String hexStr ) {
    int hexInt = 0;
    for ( int i = 0; i < hexStr.length(); i++ ) {
      // Each digit shifts the running value left by 4 bits before its value is added. Beyond eight
      // digits the earliest digits are shifted out of the int.
      hexInt <<= 4;
      hexInt += BASUTIL.HexValue( hexStr.charAt( i ) );
    }
    return hexInt;
  }

  
  public static String HexStringToString( String hexStr ) {
    StringBuffer buf = new StringBuffer();
    int len = hexStr.length();
    // Reads two hex digits per output character, so "4142" gives "AB".
    for ( int i = 0; i < len; i += 2 ) {
      String hexCharStr = hexStr.substring( i, i + 2 );
      char hexChar = ( char ) CONVERT.HexStringToInt( hexCharStr );
      buf.append( hexChar );
    }
    return buf.toString();
  }

  
  public static String ImageTypeToStr( int imageType ) {
    switch ( imageType ) {
      case IMAGE_JPG:
        return "jpg";
      case IMAGE_BMP:
        return "bmp";
      case IMAGE_GIF:
        return "gif";
      case IMAGE_PNG:
        return "png";
      case IMAGE_TIFF:
        return "tiff";
      case IMAGE_UNKNOWN:
      default:
        return "unknown";
    }
  }

  
  public static String IPBytesToStr( byte[] ipBytes ) {
    // TODO: Consider making sure that the array is 4 bytes. Throw an exception if not?
    return IPBytesToStr( ipBytes, 0 );
  }

  
  public static String IPBytesToStr( byte[] ipBytes, int offset ) {
    String ipStr = null;
    if ( offset < ipBytes.length ) {
      int i;
      StringBuffer buf = new StringBuffer( 15 );
      for ( i = offset; i < offset + 4; i++ ) {
        if ( i > offset ) {
          buf.append( '.' );
        }
        buf.append( ByteToInt( ipBytes[ i ] ) );
      }
      ipStr = buf.toString();
    }
    return ipStr;
  }

  
  /**
   * Returns null unless there are exactly four dot-separated numeric parts, each 0 to 255.
   */
  public static byte[] IPStrToBytes( String ipStr ) {
    byte[] b = null;
    StringTokenizer tokens = new StringTokenizer( ipStr, "." );
    // Empty parts are skipped by the tokenizer, so "1..2.3" counts as three tokens and is rejected
    // here.
    if ( tokens.countTokens() == 4 ) {
      b = new byte[ 4 ];
      // The b != null test stops the loop at the first invalid part, so a null result is never
      // indexed.
      for ( int i = 0; i < 4 && b != null; i++ ) {
        String str = tokens.nextToken().trim();
        // A valid byte is between 0-255 (0-0xff)
        int num = StrToInt( str, -1 );
        // Non-numeric text comes back from StrToInt as -1, and this range test rejects it along
        // with values above 255.
        if ( num > -1 && num < 256 ) {
          b[ i ] = ( byte ) num;
        } else {
          // Problem - not valid, null out and return null to indicate error
          b = null;
        }
      }
    }
    return b;
  }

  
  public static String[] ListToArray( String list, String separators ) {
    return ListToArray( list, separators, true );
  }

  
  /**
   * A null list gives an empty array rather than null. Any character in separators splits the
   * list, and empty items are dropped.
   */
  public static String[] ListToArray( String list, String separators, boolean trim ) {
    String[] array = new String[ 0 ];
    if ( list != null ) {
      StringTokenizer tokens = new StringTokenizer( list, separators );
      array = StrTokensToArray( tokens, trim );
    }
    return array;
  }

  
  /**
   * Characters below 0x20, such as tab, CR and LF, become spaces, so the length and the positions
   * of other characters are unchanged.
   */
  public static String LowAscToSpace( String str ) {
    StringBuffer sb = new StringBuffer( str );
    for ( int i = 0; i < sb.length(); i++ ) {
      if ( sb.charAt( i ) < 0x20 ) {
        sb.setCharAt( i, ' ' );
      }
    }
    return sb.toString();
  }

  
  /**
   * Emits 5 bits per character, least significant group last, mapping 0 to '@', 1 to 'A' and up to
   * 31. For example 33 gives low group 1 ('A'), then 33 >>> 5 = 1 ('A'), so "AA". Zero still gives
   * one character, "@". The unsigned shift means a negative value yields 13 characters.
   */
  public static String LongToStr32( long num ) {
    String str = "";
    char c;
    do {
      c = ( char ) ( ( num & 0x1f ) + '@' );
      str = c + str;
      num = num >>> 5;    // Shift down by 5 bits 0xFFFF -> 0x7FF
    } while ( num != 0 );

    return str;
  }

  
  /**
   * Writes the low numBytes bytes of num big-endian, one char per byte, so 0x0102 with 3 bytes
   * gives chars 0, 1, 2. Higher bytes are dropped.
   */
  static public String PackInt( long num, int numBytes ) {
    StringBuffer buf = new StringBuffer( numBytes );
    for ( int i = numBytes - 1; i >= 0; i-- ) {
      buf.append( ( char ) ( ( num >>> ( 8 * i ) ) & 0xFF ) );
    }
    return buf.toString();
  }

  
  static public String PackInt( long num ) {
    String ret = "";
    char c;
    do {
      c = ( char ) ( ( num ) & 0xFF );
      ret = c + ret;
      num = num >>> 8;
    } while ( num != 0 );
    return ret;
  }

  
  /**
   * The cast keeps only the low 32 bits of the decoded value.
   */
  public static int Str32ToInt( String str ) {
    return ( int ) Str32ToLong( str, ( MCTRACE ) null );
  }

  
  public static long Str32ToLong( String str, MCTRACE mc ) {
  	return Str32ToLong(str, (TRACEI) mc);
  }
  
  
  public static long Str32ToLong( String str, TRACEI mc ) {
    long num = 0;

    if ( str != null ) {
      int len = str.length();
      for ( int i = 0; i < len; i++ ) {
        char c = str.charAt( i );
        // Pad value gets converted to 0
        int digit = c - '@';
        if ( digit < 0 ) {
          if ( mc != null ) {
          	mc.Info( "Str32ToLong(): Invalid character in Str32 ["
          	 + "0x" + ToHex( c ) + "]" );
          	
          }			
          digit = 0;
        }
        // Shift previous value by 5 bits
        num = num << 5;
        num += digit;
      }
    }
    return num;
  }

  
  public static String Str32ToStr( String str, MCTRACE mc ) {
    return Str32ToStr( str, (TRACEI) mc );
  }
  
  public static String Str32ToStr( String str, TRACEI mc ) {
    // Indexed by the length of the encoded block, this gives how many bytes to rebuild. For
    // example a full 8-character block is 40 bits, which is 5 bytes, and the 2 characters made
    // from one byte give back 1 byte.
    int[] blockSizeChange = { 0, 1, 1, 2, 2, 3, 4, 4, 5 };
    int blockLen = 8;

    int len = str.length();
    StringBuffer sb = new StringBuffer( len );
    for ( int offset = 0; offset < len; offset += blockLen ) {
      // Ignore line separators (if are part of input, etc.)
      if ( str.charAt( offset ) == '\r' ) {
        offset++;
      }
      if ( str.charAt( offset ) == '\n' ) {
        offset++;
      }
      int end = offset + blockLen;
      if ( end > len ) {
        end = len;
      }
      String block32 = str.substring( offset, end );
      long blockVal = Str32ToLong( block32, mc );
      // The final block may be short, so the byte count follows its actual length rather than the
      // full block size.
      String block = PackInt( blockVal, blockSizeChange[ block32.length() ] );
      sb.append( block );
    }

    return sb.toString();
  }

  
  /**
   * Null or unparsable text gives 0.0; surrounding whitespace is trimmed first.
   */
  public static BigDecimal StrToBigDecimal( String str ) {
    BigDecimal num = new BigDecimal( "0.0" );
    if ( str != null ) {
      try {
        num = new BigDecimal( str.trim() );
      } catch ( Exception ignored ) {
      }
    }
    return num;
  }

  
  public static byte[] StrToBytes( String s ) {
    if ( s == null ) {
      return null;
    }
    return StrToBytes( s, 0, s.length() );
  }

  
  /**
   * Each char is narrowed to its low 8 bits, the reverse of BytesToStr for characters up to 255.
   * The loop reads len characters from offset.
   */
  public static byte[] StrToBytes( String s, int offset, int len ) {
    if ( s == null ) {
      return null;
    }
    byte[] bytes = new byte[ len ];
    for ( int i = 0; i < len; i++, offset++ ) {
      bytes[ i ] = ( byte ) s.charAt( offset );
    }
    return bytes;
  }

  
  /**
   * Only the first character counts after BASUTIL.UpCase, so "Yes", "t" and "Tomato" are all true,
   * while null, "" and anything else are false.
   */
  public static boolean StrToBool( String str ) {
    if ( str != null && str.length() != 0 ) {
      char c = BASUTIL.UpCase( str.charAt( 0 ) );
      // If true or yes then return true
      if ( c == 'T' || c == 'Y' ) {
        return true;
      }
    }
    return false;
  }

  
  public static long StrToChecksum( String str ) {
    // java.util.zip.CRC32    -- makes a CRC
    // java.util.zip.Adler32  -- makes a checksum
    // The Adler checksum is faster while accurate. The
    // CRC is slower, but adds redundancy to the value.
    // Speed wins
    long crc = -1;
    // Adler32 values are unsigned 32-bit, so the -1 returned for null or empty text cannot match a
    // real checksum.
    if ( str != null && str.length() > 0 ) {
      byte[] bytes = CONVERT.StrToBytes( str );
      Adler32 checksum = new Adler32();
      checksum.update( bytes );
      crc = checksum.getValue();
    }
    return crc;
  }

  
  public static Color StrToColor( String str ) {
    Color color = null;
    // Names match case-insensitively, so "LIGHTGRAY" works. An unknown name gives null, and a null
    // argument fails on this first call.
    if ( str.equalsIgnoreCase( "white" ) ) {
      color = Color.white;
    } else if ( str.equalsIgnoreCase( "lightGray" ) ) {
      color = Color.lightGray;
    } else if ( str.equalsIgnoreCase( "gray" ) ) {
      color = Color.gray;
    } else if ( str.equalsIgnoreCase( "darkGray" ) ) {
      color = Color.darkGray;
    } else if ( str.equalsIgnoreCase( "black" ) ) {
      color = Color.black;
    } else if ( str.equalsIgnoreCase( "red" ) ) {
      color = Color.red;
    } else if ( str.equalsIgnoreCase( "pink" ) ) {
      color = Color.pink;
    } else if ( str.equalsIgnoreCase( "orange" ) ) {
      color = Color.orange;
    } else if ( str.equalsIgnoreCase( "yellow" ) ) {
      color = Color.yellow;
    } else if ( str.equalsIgnoreCase( "green" ) ) {
      color = Color.green;
    } else if ( str.equalsIgnoreCase( "magenta" ) ) {
      color = Color.magenta;
    } else if ( str.equalsIgnoreCase( "cyan" ) ) {
      color = Color.cyan;
    } else if ( str.equalsIgnoreCase( "blue" ) ) {
      color = Color.blue;
    }
    return color;
  }

  
  public static double StrToDouble( String str, double defValue ) {
    //Double.valueOf() is more complete than Double.parseDouble()
    //from the JavaDoc For Double.parseDouble :
    //Unlike the method valueOf, this method does not call trim()
    double num = defValue;
    if ( str != null ) {
      try {
        num = Double.valueOf( str.trim() ).doubleValue();
      } catch ( Exception ignored ) {
      }
    }
    return num;
  }

  
  /**
   * Any parse failure, including null, leaves the caller's default.
   */
  public static float StrToFloat( String str, float defValue ) {
    float num = defValue;
    if ( str != null ) {
      try {
        num = new Float( str ).floatValue();
      } catch ( Exception ignored ) {
      }
    }
    return num;
  }

  
  public static String StrToHash( String str, MCTRACE mc ) {
  	return StrToHash(str, (TRACEI) mc);
  }
  
  public static String StrToHash( String str, TRACEI mc ) {
    byte[] byteArray;
    try {
      // Encodes as ISO-8859-1 so that each character up to 255 hashes as one byte, falling back to
      // the platform charset.
      byteArray = str.getBytes( "8859_1" );
    } catch ( UnsupportedEncodingException e ) {
      byteArray = str.getBytes();
    }
    byte[] hash = BytesToHash( byteArray, mc );
    // The digest is returned as one char per digest byte rather than as hex, so the result can
    // hold control characters.
    return BytesToStr( hash );
  }

  
  /**
   * Leading and trailing whitespace is trimmed; null, non-integer text such as "4.2" or a value
   * outside the int range gives defValue.
   */
  public static int StrToInt( String str, int defValue ) {
    int num = defValue;
    if ( str != null ) {
      try {
        num = Integer.parseInt( str.trim() );
      } catch ( Exception ignored ) {
      }
    }
    return num;
  }

  
  static public String[] StrTokensToArray( StringTokenizer tokens ) {
    return StrTokensToArray( tokens, true );
  }

  
  /**
   * The count is taken before any tokens are read, so the array holds exactly the tokens still
   * left, and the tokenizer is used up afterwards.
   */
  static public String[] StrTokensToArray( StringTokenizer tokens, boolean trim ) {
    int num = tokens.countTokens();
    String[] strs = new String[ num ];
    for ( int i = 0; i < num; i++ ) {
      strs[ i ] = tokens.nextToken();
      if ( trim ) {
        strs[ i ] = strs[ i ].trim();
      }
    }
    return strs;
  }

  
  /**
   * Same rules as StrToInt, with the long range.
   */
  public static long StrToLong( String str, long defValue ) {
    long num = defValue;
    if ( str != null ) {
      try {
        num = Long.parseLong( str.trim() );
      } catch ( Exception ignored ) {
      }
    }
    return num;
  }

  
  public static String StrToStr32( String str ) {
    return StrToStr32( str, "\n" );
  }


  
  static public String StrToStr32( String str, String lineBreakSeparator ) {
    // Indexed by the input block length in bytes, this gives the padded output length: n bytes
    // need 8n bits, rounded up to 5-bit characters, so 1 byte needs 2 characters and 5 bytes need
    // 8.
    int[] blockSizeChange = { 0, 2, 4, 5, 7, 8 };
    int blockLen = 5;

    int len = str.length();
    StringBuffer sb = new StringBuffer( len );
    for ( int offset = 0; offset < len; offset += blockLen ) {
      //Insert a line break every 45 input characters
      if ( lineBreakSeparator != null && offset != 0 && offset % 45 == 0 ) {
        sb.append( lineBreakSeparator );
      }
      int end = offset + blockLen;
      if ( end > len ) {
        end = len;
      }
      String block = str.substring( offset, end );
      long blockVal = UnpackLong( block );
      String block32 = LongToStr32( blockVal );
      // Padding uses '@', which Str32ToLong reads as digit 0. For example "A" (65) becomes "BA",
      // as 65 >>> 5 = 2 gives 'B' and the low group 1 gives 'A'. Decoding gives 2 times 32 plus 1
      // = 65, and 1 byte is rebuilt.
      block32 = STRUTIL.Pad( block32, blockSizeChange[ block.length() ], '@', 1 );
      sb.append( block32 );
    }

    return sb.toString();
  }

  
  public static String StrToStrX( String str, String baseCharSet, MCTRACE mc ) {
    return StrToStrX( str, baseCharSet, (TRACEI) mc );
  }
  
  public static String StrToStrX( String str, String baseCharSet, TRACEI mc ) {
    int bitsPerChar = 0;
    // Counts how many times the alphabet size can be halved, which is the floor of its base-2
    // logarithm: 16 characters give 4 bits and 64 give 6.
    for ( int i = baseCharSet.length() >> 1; i > 0; i >>= 1 ) {
      bitsPerChar++;
    }
    int totalBits = str.length() * 8;
    int expectedOutLen = totalBits / bitsPerChar;
    if ( ( totalBits % bitsPerChar ) != 0 ) {
      expectedOutLen++;
    }

    String output = "";
    int bitHolder = 0;
    int numBitsInHolder = 0;
    // Works from the last character and its lowest bit upward, prepending each finished digit, so
    // the output reads most significant first. With a 16-character hex alphabet, "A" (0x41) gives
    // digit 1, then digit 4, so "41".
    for ( int i = str.length() - 1; i >= 0; i-- ) {
      int c = str.charAt( i );
      int numBitsInC = 8;
      do {
        if ( numBitsInHolder < bitsPerChar ) {
          if ( numBitsInC > 0 ) {
            bitHolder |= ( ( c & 1 ) << numBitsInHolder );
            numBitsInHolder++;
            c >>= 1;
            numBitsInC--;
            continue;
          }
        }
        if ( numBitsInHolder == bitsPerChar ) {
          output = baseCharSet.charAt( bitHolder ) + output;
          bitHolder = 0;
          numBitsInHolder = 0;
        }
        if ( numBitsInC <= 0 ) {
          break;
        }
      } while ( true );
    }
    // Handle any remaining extra bits
    if ( numBitsInHolder > 0 ) {
      output = baseCharSet.charAt( bitHolder ) + output;
    }

    // The expected length is the input bit count divided by the digit width, rounded up. mc is
    // used only when this check fails, and in that case it must not be null.
    if ( output.length() != expectedOutLen ) {
      mc.Info( "ERROR: StrToStrX() Was not the expected length. Should be "
      + expectedOutLen + " but was " + output.length() );
    }
    return output;
  }

  
  public static String StrToYesNo( String str ) {
    return BoolToYesNo( StrToBool( str ) );
  }

  
  public static String StrXToStr( String strx, String baseCharSet, MCTRACE mc ) {
    return StrXToStr( strx, baseCharSet, (TRACEI) mc );
  }
  
  public static String StrXToStr( String strx, String baseCharSet, TRACEI mc ) {
    int bitsPerChar = 0;
    for ( int i = baseCharSet.length() >> 1; i > 0; i >>= 1 ) {
      bitsPerChar++;
    }
    // Rounds down, because StrToStrX may have padded the top digit with zero bits that do not form
    // a byte.
    int expectedOutLen = ( strx.length() * bitsPerChar ) / 8;

    String output = "";
    int digitValue = 0;
    int outChar = 0;
    int numBitsInOutChar = 0;
    // Reverses StrToStrX by feeding each digit's bits, low first, into a byte built from bit 0
    // upward, and emitting each full byte at the front. With hex, "41" gives 1 then 4, which make
    // 0x41, or "A".
    for ( int i = strx.length() - 1; i >= 0; i-- ) {
      int c = strx.charAt( i );
      digitValue = baseCharSet.indexOf( c );
      if ( digitValue < 0 ) {
        mc.Info( "StrXToStr() Invalid character " + c + " 0x" + ToHex( c ) );
      }
      int numBitsInDigitValue = bitsPerChar;
      do {
        if ( numBitsInOutChar < 8 ) {
          if ( numBitsInDigitValue > 0 ) {
            outChar |= ( ( digitValue & 1 ) << numBitsInOutChar );
            numBitsInOutChar++;
            digitValue >>= 1;
            numBitsInDigitValue--;
            continue;
          }
        }
        if ( numBitsInOutChar == 8 ) {
          output = ( char ) outChar + output;
          outChar = 0;
          numBitsInOutChar = 0;
        }
        if ( numBitsInDigitValue <= 0 ) {
          break;
        }
      } while ( true );
    }
    // Handle any remaining extra bits
    if ( outChar != 0 ) {
      if ( numBitsInOutChar > 0 ) {
        mc.Info( "ERROR: StrXToStr() " + numBitsInOutChar
            + " extra bit(s). char is 0x" + ToHex( outChar ) );
        output = ( char ) outChar + output;
      }
    }

    if ( output.length() != expectedOutLen ) {
      mc.Info( "ERROR: StrXToStr() Was not the expected length. Should be "
          + expectedOutLen + " but was " + output.length() );
    }
    return output;
  }

  
  /**
   * Accepts hour and minute fields plus an optional seconds field, so "1:30" gives 5400 seconds
   * and 5400000 ms, while "1:02:03" gives 3723000 ms. Any negative or non-numeric field, or fewer
   * than two fields, gives 0, and fields after the third are ignored.
   */
  public static int TimeToMS( String timeStr ) {
    int numSeconds = 0;
    String[] hourMin = BASUTIL.Split( timeStr, ":" );
    if ( hourMin != null && hourMin.length >= 2 ) {
      int h = CONVERT.StrToInt( hourMin[ 0 ], -1 );
      int m = CONVERT.StrToInt( hourMin[ 1 ], -1 );
      int s = 0;
      if ( hourMin.length >= 3 ) {
        s = CONVERT.StrToInt( hourMin[ 2 ], -1 );
      }
      if ( h >= 0 && m >= 0 && s >= 0 ) {
        numSeconds = ( h * 3600 ) + ( m * 60 ) + s;
      }
    }
    // Return values in milliseconds
    return numSeconds * 1000;
  }

  
  /**
   * Uses the default time zone and calendar. The month is stored from 0 and needs the added 1, and
   * the output reads month/day/year, then hour:minutes and AM or PM.
   */
  public static String TimeToString( long timeMS ) {
    Date d = new Date( timeMS );
    Calendar c = Calendar.getInstance();
    c.setTime( d );
    int mo = c.get( Calendar.MONTH ) + 1;
    int day = c.get( Calendar.DAY_OF_MONTH );
    int year = c.get( Calendar.YEAR );
    int hour = c.get( Calendar.HOUR );
    // Calendar.HOUR runs from 0 to 11, so noon and midnight would read 0; they are shown as 12.
    if ( hour == 0 ) {
      hour = 12;
    }
    int min = c.get( Calendar.MINUTE );
    String minStr = BASUTIL.Pad( min, 2, '0' );
    int am = c.get( Calendar.AM_PM );
    String amPM = ( ( am == 0 ) ? "AM" : "PM" );
    String str = mo + "/" + day + '/' + year + ' ' + hour + ':' + minStr + ' ' + amPM;
    return str;
  }

  
  public static String ToBinary( byte num ) {
    // Masking reads the byte as unsigned, so -1 gives "11111111" instead of 64 ones.
    return ToBinary( num & 0xff );
  }

  
  public static String ToBinary( long num ) {
    String bin = "";
    int bit;
    int length = 0;
    do {
      bit = ( int ) ( num & 1 );
      bin = ( ( bit == 1 ) ? '1' : '0' ) + bin;
      num = num >>> 1;
      length++;
    } while ( ( num != 0 ) || ( ( length % 8 ) != 0 ) );
    return bin;
  }

  
  public static String ToHex( byte num ) {
    return ToHex( num & 0xff );
  }

  
  /**
   * Converts one byte at a time with BASUTIL.HexString, most significant first, using only as many
   * bytes as the value needs; 0 still produces one byte.
   */
  public static String ToHex( long num ) {
    String hex = "";
    int b;
    do {
      b = ( int ) ( num & 0xff );
      hex = BASUTIL.HexString( b ) + hex;
      num = num >>> 8;
    } while ( num != 0 );

    return hex;
  }

  
  public static String ToHex( String str ) {
    StringBuffer buf = new StringBuffer();
    int len = str.length();
    for ( int i = 0; i < len; i++ ) {
      // A char widens to long here, so a character above 255 produces two bytes' worth of hex.
      buf.append( ToHex( str.charAt( i ) ) );
    }
    return buf.toString();
  }

  
  static public long UnpackLong( byte[] bytes, int offset, int len ) {
    long value = 0;
    for ( int i = offset; i < offset + len; i++ ) {
      // Builds big-endian from unsigned bytes, so {1,2} gives 258. Over 8 bytes, the earliest ones
      // are shifted out.
      value = ( value << 8 ) + ByteToInt( bytes[ i ] );
    }
    return value;
  }

  
  static public long UnpackLong( String bytes ) {
    int numBytes = bytes.length();
    long value = 0;
    for ( int i = 0; i < numBytes; i++ ) {
      value = ( value << 8 ) + bytes.charAt( i );
    }
    return value;
  }

  
  static public int UnpackInt( String bytes ) {
    // The cast keeps the low 32 bits, that is, the last four characters.
    return ( int ) UnpackLong( bytes );
  }

  
  /**
   * Needs exactly three dot-separated non-negative numbers, giving major times 10000 plus minor
   * times 100 plus revision; "1.2.3" gives 10203. Anything else gives 0.
   */
  public static int VersionStrToNum( String versionStr ) {
    int versionNum = 0;
    if ( versionStr != null && versionStr.length() > 0 ) {
      StringTokenizer tokens = new StringTokenizer( versionStr, "." );
      if ( tokens.countTokens() == 3 ) {
        int major = StrToInt( tokens.nextToken(), -1 );
        int minor = StrToInt( tokens.nextToken(), -1 );
        int revision = StrToInt( tokens.nextToken(), -1 );
        if ( major >= 0 && minor >= 0 && revision >= 0 ) {
          versionNum = ( major * 10000 ) + ( minor * 100 ) + revision;
        }
      }
    }
    return versionNum;
  }

  //----------------------------------------------------------------------------
  // Aliases of the methods above
  //----------------------------------------------------------------------------
  public static int IntFromStr32( String str ) { return Str32ToInt( str ); }

  /**
   * A null trace means invalid characters are turned into 0 without any log message.
   */
  public static long LongFromStr32( String str ) { return Str32ToLong( str, (MCTRACE) null ); }

  public static String NumTo32( long num ) { return LongToStr32( num ); }

  public static int StrFrom32( String str ) { return Str32ToInt( str ); }

  /**
   * The int widens with its sign, so a negative number encodes as the 64-bit value and yields 13
   * characters.
   */
  public static String IntTo32( int num ) { return LongToStr32( num ); }

  public static long StrFrom32Long( String str ) { return Str32ToLong( str, (MCTRACE) null ); }

  public static int StrToNum( String str, int defValue ) { return StrToInt( str, defValue ); }
  
}
