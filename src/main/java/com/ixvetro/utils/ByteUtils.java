package com.ixvetro.utils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.Vector;

/**
 * Methods to support handling of byte streams. This class
 * has methods to convert from byte buffers to primitives, and back.
 **/
public class ByteUtils
  {
  /**
   * Rotates 16-bit quantity 'val' left by bits. If bits is 0 or >= 16
   * the result is undefined.
   *
   * @param val integer to rotate
   * @param bits number of bits to rotate
   * @return the value, rotated left
   */
  public static short rotateLeft16(int val, int bits)
    {
    // Masking to 16 bits drops any higher bits of val so they cannot shift into the result; with
    // bits outside 1 to 15 the shift amounts go out of range.
    int tmp = val & 0xFFFF;
    int lower = tmp << bits;
    // The unsigned shift brings back the high bits: 0x8001 rotated left by 1 gives 0x0003.
    int upper = tmp >> (16 - bits);
    return (short)(lower | upper);
    }

  /**
   * Rotates 16-bit quantity 'val' right by bits. If bits is 0 or >= 16
   * the result is undefined.
   *
   * @param val integer to rotate
   * @param bits number of bits to rotate
   * @return the value, rotated right
   */
  public static short rotateRight16(int val, int bits)
    {
    int tmp = val & 0xFFFF;
    int lower = tmp >> bits;
    int upper = tmp << (16 - bits);
    return (short)(lower | upper);
    }

  /**
   * Fills a byte array with a specific value.
   *
   * @param buf the buffer to fill
   * @param data the value to fill it with
   */
  public static void fill(byte buf[], byte data)
    {
    if (buf == null)
      {
      return;
      }
    for (int i = 0, s = buf.length; i < s; i++)
      {
      buf[i] = data;
      }
    }

  /**
   * Fills a short array with a specific value.
   *
   * @param buf the buffer to fill
   * @param data the value to fill it with
   */
  public static void fill(short buf[], short data)
    {
    if (buf == null)
      {
      return;
      }
    for (int i = 0, s = buf.length; i < s; i++)
      {
      buf[i] = data;
      }
    }

  /**
   * Fills an int array with a specific value.
   *
   * @param buf the buffer to fill
   * @param data the value to fill it with
   */
  public static void fill(int buf[], int data)
    {
    if (buf == null)
      {
      return;
      }
    for (int i = 0, s = buf.length; i < s; i++)
      {
      buf[i] = data;
      }
    }

    /**
     * Fills a byte array with a specific value.
     *
     * @param buf the buffer to fill
     * @param offset where to start filling
     * @param len the length to fill
     * @param data the value to fill it with
     */
  public static void fill(byte buf[], int offset, int len, byte data)
    {
    if (buf == null)
      {
      return;
      }
    // Unlike the whole-array fills, this throws ArrayIndexOutOfBoundsException if offset + len
    // passes the end; a len of 0 or less writes nothing.
    for (int i = offset; i < offset + len; i++)
      {
      buf[i] = data;
      }
    }

  /**
   * Packs the lower 8 bits of each of 4 ints into an int, a being the most
   * significant byte.
   *
   * @param a A byte state
   * @param b B byte of state
   * @param c C byte of state
   * @param d D byte of state
   * @return Value of int
   */
  public static int packInt(int a, int b, int c, int d)
    {
    // Each argument is masked to its low 8 bits, so sign-extended bytes or -1 do not spill into
    // other bytes.
    return ((a & 0xff) << 24) | ((b & 0xff) << 16) | ((c & 0xff) << 8) |
           (d & 0xff);
    }

  /**
   * Packs two ints into a short.
   *
   * @param ui the upper 8 bits of the short
   * @param li the lower 8 bits of the short
   * @return the short
   */
  public static short packShort(int ui, int li)
    {
    // The result is cast to short, so 0xFF, 0xFF gives -1 rather than 65535.
    return (short)((ui & 0xFF) << 8 | (li & 0xFF));
    }

  /**
   * Unpacks big endian ints from a byte array.
   *
   * @param data the array of bytes to pack into ints
   * @param doffset offset in data to start reading from
   * @param intArray the int array to place results in
   * @param ioffset the offset to start writing into intArray
   * @param ilen the number of ints to write into the int array
   */
  public static void unpackInts(byte data[], int doffset, int intArray[],
                                int ioffset, int ilen)
    {
    for (int i = ioffset; i < ioffset + ilen; i++)
      {
      // Reads 4 bytes per int, so data must hold doffset + 4 * ilen bytes.
      intArray[i] = (data[doffset++] & 0xFF) << 24 |
        (data[doffset++] & 0xFF) << 16 | (data[doffset++] & 0xFF) << 8 |
        (data[doffset++] & 0xFF);
      }
  }

  /**
   * Big-endian counterpart of unpackInts for longs: 8 bytes per long, so data must hold doffset +
   * 8 * ilen bytes.
   */
  public static void unpackLongs(byte[] data, int doffset, long[] longArray,
                                int ioffset, int ilen)
    {
    for (int i = ioffset; i < ioffset + ilen; i++)
      {
      // 0xFFL makes the mask long before shifting; with an int mask, shifts of 32 or more would
      // wrap and lose bytes.
      longArray[i] = (data[doffset++] & 0xFFL) << 56 |
        (data[doffset++] & 0xFFL) << 48 | (data[doffset++] & 0xFFL) << 40 |
        (data[doffset++] & 0xFFL) << 32 | (data[doffset++] & 0xFFL) << 24 |
        (data[doffset++] & 0xFFL) << 16 | (data[doffset++] & 0xFFL) << 8  |
        (data[doffset++] & 0xFFL);
      }
    }

  /**
   * Converts l into a byte array.
   * @param l the long
   * @return the byte array
   */
  public static byte[] toBytes(long l)
    {
    byte bytes[] = new byte[8];
    bytes[0] = (byte)(l >> 56);
    bytes[1] = (byte)(l >> 48);
    bytes[2] = (byte)(l >> 40);
    bytes[3] = (byte)(l >> 32);
    bytes[4] = (byte)(l >> 24);
    bytes[5] = (byte)(l >> 16);
    bytes[6] = (byte)(l >> 8);
    bytes[7] = (byte)l;

    return bytes;
    }

  /**
   * Converts i into a byte array.
   * @param i the int
   * @return the byte array
   */
  public static byte[] toBytes(int i)
    {
    byte bytes[] = new byte[4];
    bytes[0] = (byte)(i >> 24);
    bytes[1] = (byte)(i >> 16);
    bytes[2] = (byte)(i >> 8);
    bytes[3] = (byte)i;
    return bytes;
    }

  /**
   * Converts s into a byte array.
   * @param s the short
   * @return the byte array
   */
  public static byte[] toBytes(short s)
    {
    byte bytes[] = new byte[2];
    bytes[0] = (byte)(s >> 8);
    bytes[1] = (byte)s;
    return bytes;
    }

  /**
   * Packs longArray longs into bytes.
   * @param longArray longs to pack
   * @param loffset start of data to pack
   * @param data byte array to put data into
   * @param doffset where to start writing data
   * @param dlen the number of longs to pack
   */
  public static void packLongs(long[] longArray, int loffset, byte[] data,
                                int doffset, int dlen)
    {
    // Writes 8 bytes per long, most significant first; data needs doffset + 8 * dlen bytes.
    for (int i = loffset; i < loffset + dlen; i++)
      {
      data[doffset++] = (byte)(longArray[i] >> 56);
      data[doffset++] = (byte)(longArray[i] >> 48);
      data[doffset++] = (byte)(longArray[i] >> 40);
      data[doffset++] = (byte)(longArray[i] >> 32);
      data[doffset++] = (byte)(longArray[i] >> 24);
      data[doffset++] = (byte)(longArray[i] >> 16);
      data[doffset++] = (byte)(longArray[i] >> 8);
      data[doffset++] = (byte)longArray[i];
      }
    }

  /**
   * Packs intArray into data.
   *
   * @param intArray ints to pack
   * @param ioffset the offset into intArray to start packing data into data
   * @param data byte array to put data into
   * @param doffset the offset to start writing data in
   * @param dlen the number of ints to pack
   */
  public static void packInts(int[] intArray, int ioffset, byte[] data,
                                int doffset, int dlen)
    {
    // Writes 4 bytes per int, most significant first; data needs doffset + 4 * dlen bytes.
    for (int i = ioffset; i < ioffset + dlen; i++)
      {
      data[doffset++] = (byte)(intArray[i] >> 24);
      data[doffset++] = (byte)(intArray[i] >> 16);
      data[doffset++] = (byte)(intArray[i] >> 8);
      data[doffset++] = (byte)intArray[i];
      }
    }
  /**
   * Packs every int from offset 0; data must hold at least 4 * intArray.length bytes.
   */
  public static void packInts(int[] intArray, byte[] data)
    {
    packInts(intArray, 0, data, 0, intArray.length);
    }

  /**
   * Packs each character into two bytes of data, high-order byte first.
   * data must hold at least twice as many bytes as there are characters.
   * @param chars characters to pack into data.
   * @param data byte array to put data into
   */
  public static void packChars(char[] chars, byte[] data)
    {
    int l, k = 0;
    for (l = 0; l < chars.length; l++)
      {
      data[k++] = (byte)(chars[l] >> 8);
      data[k++] = (byte)chars[l];
      }
    }

  /**
   * Converts a string into a big endian UTF-16 encoded byte array.
   * @param string the string to convert
   * @return the converted string
   */
  public static byte[] toUtf16Bytes(String string)
    {
    char chars[] = new char[string.length()];
    // Two bytes per char; surrogate pairs are written as their two chars, with no UTF-8 style
    // joining.
    byte b[] = new byte[chars.length << 1];
    string.getChars(0, chars.length, chars, 0);
    packChars(chars, b);
    return b;
    }

  /**
   * Gets the unsigned byte construction of bigInt.
   *
   * @return may be length zero, but not null
   */
  public static byte[] toUnsignedBytes(BigInteger bigInt)
    {
    byte[] bytes = bigInt.toByteArray();
    // toByteArray adds a leading zero byte only when the top bit would read as a sign; removing it
    // gives the magnitude, as 255 gives 00 FF then FF.
    if (bytes[0] == 0)
      {
      byte[] uBytes = new byte[bytes.length - 1];
      System.arraycopy(bytes, 1, uBytes, 0, uBytes.length);
      return uBytes;
      }
    // Zero gives a one-byte array holding 0, which becomes length zero here; negative values keep
    // their two's complement bytes.
    return bytes;
    }

  /**
   * Writes the unsigned bytes of bigInt into buffer, right aligned and
   * padded with leading zeros.
   *
   * @param bigInt the value to write
   * @param buffer the buffer to pack into
   * @param start buffer offset
   * @param len length of encoded result
   */
  public static void writeUnsigned(final BigInteger bigInt, byte[] buffer,
                                   int start, int len)
      throws ArithmeticException
    {
    byte[] uBytes = toUnsignedBytes(bigInt);
    // The check runs before the fill, so a value that is too large leaves buffer untouched.
    if (uBytes.length > len)
      {
      throw new ArithmeticException(
          "The argument is too big to fit in the destination buffer");
      }
    fill(buffer, start, len, (byte)0);
    // Right aligned: writing 0x01FF into len 4 gives 00 00 01 FF.
    System.arraycopy(uBytes, 0, buffer, start + len - uBytes.length,
                     uBytes.length);
    }

  /**
   * Calculates the byte length of bigInt.
   * @return the number of bytes needed for bigInt's bit length, and one if
   *         that bit length is zero
   */
  public static int byteLength(BigInteger bigInt)
    {
    int bitLength = bigInt.bitLength();
    if (bitLength == 0)
      {
      return 1;
      }
    // Rounds bits up to whole bytes: 8 bits gives 1, 9 bits gives 2.
    return (bitLength-1) / 8 + 1;
    }

  /**
   * Two nulls compare equal, a null and a non-null do not; otherwise contents are compared byte by
   * byte.
   */
  public static boolean arraysEqual(byte[] b1, byte[] b2)
    {
    if (b1 == b2)
      {
      return true;
      }
    if (b1 == null || b2 == null)
      {
      return false;
      }
    if (b1.length != b2.length)
      {
      return false;
      }
    for (int l = 0; l < b1.length; l++)
      {
      if (b1[l] != b2[l])
        {
        return false;
        }
      }

    return true;
    }

  /**
   * Decodes a UTF-8 encoded byte string.
   *
   * @param bytes bytes of the string to construct from
   * @return a string with the appropriate data
   * @exception IllegalUtfException if bytes is not UTF-8 encoded
   */
  public static String decodeUtf8(final byte[] bytes)
    {
    StringBuffer sb = new StringBuffer(bytes.length);
    for (int l = 0; l < bytes.length; l++)
      {
      int b1 = bytes[l] & 0xFF;
      if (b1 < 128)
        {
        sb.append((char)b1);
        }
      else
        { // decode more than 8 bits
        // A 110xxxxx lead byte takes one continuation byte and gives 11 payload bits.
        if ((b1 & 0xE0) == 0xC0) // 2 8-bit chars
          {
          // A lead byte at the last position has no room for its continuation byte, so it is
          // refused here before indexing.
          if (l == bytes.length - 1)
            {
            throw new IllegalUtfException("Illegal UTF encoding");
            }
          int b2 = bytes[++l] & 0xFF;
          if ((b2 & 0xC0) != 0x80)
            {
            throw new IllegalUtfException("Illegal UTF encoding");
            }
          int ch = ((b1 & 0x1F) << 6) | ((b2 & 0x3F));
          sb.append((char)ch);
          }
        else if ((b1 & 0xF0) == 0xE0) // 3 8 bit chars
          {
          // Needs two more bytes after l; l >= length - 2 means fewer than two remain.
          if (l >= bytes.length - 2)
            {
            throw new IllegalUtfException("Illegal UTF encoding");
            }
          int b2 = bytes[++l] & 0xFF;
          int b3 = bytes[++l] & 0xFF;

          if ((b2 & 0xC0) != 0x80 || (b3 & 0xC0) != 0x80)
            {
            throw new IllegalUtfException("Illegal UTF encoding");
            }

          int ch = ((b1 & 0x0F) << 12) |
                   ((b2 & 0x3F) << 6) |
                   ((b3 & 0x3F));
          sb.append((char)ch);
          }
        else if ((b1 & 0xF8) == 0xF0) // 4 8 bit chars
          {
          // Needs three more bytes after l, so the lead byte must sit before length - 3.
          if (l >= bytes.length - 3)
            {
            throw new IllegalUtfException("Illegal UTF encoding");
            }
          int b2 = bytes[++l] & 0xFF;
          int b3 = bytes[++l] & 0xFF;
          int b4 = bytes[++l] & 0xFF;

          if ((b2 & 0xC0) != 0x80 || (b3 & 0xC0) != 0x80 ||
              (b4 & 0xC0) != 0x80)
            {
            throw new IllegalUtfException("Illegal UTF encoding");
            }

          // code point offset from 0x10000, split into a surrogate pair
          int ch = (((b1 & 0x07) << 18) |
                    ((b2 & 0x3F) << 12) |
                    ((b3 & 0x3F) << 6) |
                    ((b4 & 0x3F))) -
                   0x10000;
          // The high 10 bits of the offset go to the high surrogate and the low 10 to the low one;
          // a value below 0x10000 gives a negative offset here.
          char ch1 = (char)(0xD800 + (ch >> 10));
          char ch2 = (char)(0xDC00 + (ch & 0x3FF));
          sb.append(ch1);
          sb.append(ch2);
          }
        else
          { // can't handle character
          // Bytes 0x80 to 0xBF and 0xF8 to 0xFF cannot start a sequence and are refused.
          throw new IllegalUtfException("Illegal UTF encoding");
          }
        }
      }
      return sb.toString();
    }

  /**
   * Converts a string to a UTF-8 encoded byte array. Characters in the range
   * 0x0000-0x007F are encoded as 1 byte, characters in 0x0080-0x07FF as
   * 2 bytes, and other characters as 3 bytes. Surrogate pairs are encoded
   * as 4 bytes.
   *
   * @param string String to convert
   * @return the bytes that encode the string as UTF-8
   */
  public static byte[] encodeUtf8(String string)
    {
    // Sized for two bytes per char; the stream grows if three- or four-byte sequences need more.
    GrowableByteOutput gbo = new GrowableByteOutput(string.length() * 2);
    try
      {
      for (int l = 0; l < string.length(); l++)
        {
        int ch = string.charAt(l);
        if (ch < 0x80)
          {
          // The cast to byte is harmless here, since ch is below 0x80 and write keeps the low 8
          // bits.
          gbo.write((byte)ch);
          }
        else if (ch < 0x800)
          {
          gbo.write(0xC0 | (ch >> 6));
          gbo.write(0x80 | (ch & 0x3F));
          }
        else if (ch >= 0xD800 && ch < 0xDC00 &&
                 l != string.length() - 1 &&
                 string.charAt(l + 1) >= 0xDC00 &&
                 string.charAt(l + 1) < 0xE000)
          {
          ch -= 0xD800;
          // Joins the pair into one code point: D83D DE00 gives 0x1F600 and then four bytes.
          ch = (ch << 10) + (string.charAt(++l) - 0xDC00) + 0x10000;
          gbo.write(0xF0 | (ch >> 18));
          gbo.write(0x80 | ((ch >> 12) & 0x3F));
          gbo.write(0x80 | ((ch >> 6) & 0x3F));
          gbo.write(0x80 | (ch & 0x3F));
          }
        else
          {
          // Any surrogate that is not part of a well-formed pair, lone or reversed, is written as
          // three bytes of its own value.
          gbo.write(0xE0 | (ch >> 12));
          gbo.write(0x80 | ((ch >> 6) & 0x3F));
          gbo.write(0x80 | (ch & 0x3F));
          }
        }
      }
    catch (IOException ex)
      { // it won't blow up
      // GrowableByteOutput only throws IOException when closed, and this stream stays open
      // throughout.
      throw new RuntimeException(ex.toString());
      }
    return gbo.toByteArray();
    }

  /**
   * Reads an int value in big endian order.
   *
   * @throws java.io.EOFException if in doesn't supply four bytes for
   *                               the int in its current position
   */
  public static int readInt(InputStream in)
      throws IOException
    {
    int zero = in.read();
    int one = in.read();
    int two = in.read();
    int three = in.read();
    // All four reads happen before the check, so a short stream is still consumed up to its end.
    if (zero == -1 || one == -1 || two == -1 || three == -1)
      {
      throw new EOFException();
      }
    return packInt(zero, one, two, three);
    }

  /**
   * Reads an unsigned 3 byte value from in.
   *
   * @param in the stream to read from
   *
   * @throws java.io.EOFException if in doesn't supply three bytes
   */
  public static int readUint24(InputStream in)
      throws IOException
    {
    int zero = in.read();
    int one = in.read();
    int two = in.read();
    if (zero == -1 || one == -1 || two == -1)
      {
      throw new EOFException();
      }
    // The top byte is zero, so the result is always 0 to 16777215.
    return packInt(0, zero, one, two);
    }

  /**
   * Reads an unsigned 2 byte value from in.
   *
   * @param in the stream to read from
   *
   * @throws java.io.EOFException if in doesn't supply two bytes
   */
  public static short readUint16(InputStream in)
      throws IOException
    {
    int zero = in.read();
    int one = in.read();
    if (zero == -1 || one == -1)
      {
      throw new EOFException();
      }
    // Returned as a signed short; callers wanting 0 to 65535 must mask with 0xFFFF.
    return packShort(zero, one);
    }

  /**
   * Reads one byte from in.
   *
   * @param in the stream to read from
   *
   * @throws java.io.EOFException if in doesn't supply one byte
   */
  public static byte readByte(InputStream in)
      throws IOException
    {
    int val = in.read();
    if (val == -1)
      {
      throw new EOFException();
      }
    return (byte)val;
    }

  /**
   * Reads an array of bytes from in.
   *
   * @param in the stream to read from
   * @param size the number of bytes to read
   *
   * @throws java.io.IOException if in doesn't supply size bytes
   * @return an array of size elements in size
   */
  public static byte[] readBytes(InputStream in, int size) throws IOException
    {
    return readFully(new byte[size], in);
    }

  /**
   * @param buf where to write data
   * @param in the InputStream to read from
   */
  public static byte[] readFully(byte[] buf, InputStream in) throws IOException
    {
    readRange(buf, 0, buf.length, in);
    return buf;
    }


  /**
   * @param buf where to write data
   * @param bufOff the starting location in buf at which to write bytes
   * @param bufLen the number of bytes to read into buf
   * @param in the InputStream to read from
   * @throws java.io.IOException if the end of the stream is reached before bufLen bytes
   * have been read.
   */
  public static void readRange(byte[] buf, int bufOff, int bufLen, InputStream in)
      throws IOException
    {
    int count, i = bufOff, len = bufOff + bufLen;
    while (i < len)
      {
      // A read may return fewer bytes than asked, so the loop repeats until the range is full or
      // -1 arrives.
      count = in.read(buf, i, len - i);
      if (count == -1)
        {
        // Bytes read before end of stream stay in buf even though the call fails.
        throw new IOException("End of stream reached before all " + bufLen + " expected bytes could be read. " + "Only received " + (i - bufOff) + " bytes before the end of the stream was reached");
        }
      i += count;
      }
    }

  /**
   * Writes an int value in big endian order.
   */
  public static void writeInt(int i, OutputStream out)
      throws IOException
    {
    out.write((byte)(i >> 24));
    out.write((byte)(i >> 16));
    out.write((byte)(i >> 8));
    out.write((byte)i);
    }

  /**
   * Writes the lower three bytes of val to out.
   *
   * @param val the value to write.
   * @param out the stream to write to
   */
  public static void writeUint24(int val, OutputStream out) throws IOException
    {
    out.write((byte)(val >> 16));
    out.write((byte)(val >> 8));
    out.write((byte)val);
    }

  /**
   * Writes the lower two bytes of val to out.
   *
   * @param val the value to write.
   * @param out the stream to write to
   */
  public static void writeUint16(int val, OutputStream out) throws IOException
    {
    out.write((byte)(val >> 8));
    out.write((byte)val);
    }

  /**
   * Returns a hex string representation of bytes in data starting at
   * doffset and extending for dlen bytes.
   *
   * @param data bytes to write as a string
   * @param doffset offset in the byte array to start at
   * @param dlen number of bytes to translate
   * @return a String that is a hex representation of the byte array portion
   */
  public static String toHex(byte[] data, int doffset, int dlen)
    {
    String hexValues = "0123456789abcdef";
    StringBuffer sb = new StringBuffer();
    // The top and bottom four bits of each byte pick one lowercase hex char each: 0xA5 gives "a5".
    for (int i = doffset; i < doffset + dlen; i++)
      {
      sb.append(hexValues.charAt((data[i] & 0xFF) >> 4));
      sb.append(hexValues.charAt(data[i] & 0x0F));
      }
    return sb.toString();
    }

  /**
   * Returns a hex string representation of bytes in data. If data is null
   * "" is returned.
   *
   * @param data bytes to write as a string
   * @return a String that is a hex representation of the byte array
   */
  public static String toHex(byte[] data)
    {
    if (data == null)
      {
      return "";
      }
    return toHex(data, 0, data.length);
    }

  /**
   * Returns the bytes encoded by the hex string hexStr, two characters
   * per byte.
   *
   * @param hexStr string of hex encoded bytes
   * @return the byte array represenation of the hex string hexStr
   */
  public static byte[] fromHex(String hexStr)
    {
    // An odd length is refused; a null string throws NullPointerException at this length call.
    if (hexStr.length() % 2 != 0)
      {
      throw new NumberFormatException("malformed hex string (non-even length)");
      }
    byte[] bytes = new byte[hexStr.length() / 2];
    for (int l = 0; l < hexStr.length() / 2; l++)
      {
      // parseInt would accept a sign here, so a pair like "-1" decodes without error.
      bytes[l] = (byte)Integer.parseInt(hexStr.substring(l * 2, l * 2 + 2),
              16);
      }
    return bytes;
    }

  /**
   * Produces a date from dateStr.
   *
   * @param  dateStr string containing a date in the ASN.1 time format
   * @param  withCentury true if the year is given with four digits; a
   *                     four digit year is also assumed when a zone
   *                     designator is found at index 14
   * @return date a Date object that encapsulates dateStr
   */
  public static Date parseDate(String dateStr, boolean withCentury)
    {
    if (dateStr == null)
      {
      return null;
      }
    // Starting at -2 lets each field read follow an increment of 2, so the first pair is read at
    // 0.
    int ptr = -2;
    int year;
    // A zone character at index 14 marks the YYYYMMDDhhmmss form, so a four-digit year is read
    // even when withCentury is false.
    if (withCentury || (dateStr.indexOf('Z') == 14 || dateStr.indexOf('+') == 14 || dateStr.indexOf('-') == 14))
      {
      ptr += 2;
      year = 100 * decimalPair(dateStr, ptr);
      ptr += 2;
      year += decimalPair(dateStr, ptr);
      }
    else
      {
      ptr += 2;
      year = 1900 + decimalPair(dateStr, ptr);
      // Two-digit years 50 to 99 map to 1950 to 1999, and 00 to 49 to 2000 to 2049.
      if (year < 1950)
        {
        year += 100;
        }
      }

    ptr += 2;
    int month = decimalPair(dateStr, ptr);
    ptr += 2;
    int day = decimalPair(dateStr, ptr);
    ptr += 2;
    int hour = decimalPair(dateStr, ptr);
    ptr += 2;
    int minute = decimalPair(dateStr, ptr);
    ptr += 2;
    int second = 0;
    // Seconds are optional; a non-digit here means the zone designator comes next.
    if (dateStr.charAt(ptr) >= '0' && dateStr.charAt(ptr) <= '9')
      {
      second = decimalPair(dateStr, ptr);
      ptr += 2;
      }
    int offset = 0;
    if (dateStr.charAt(ptr) != 'Z')
      {
      // The zone is +hhmm or -hhmm after ptr: +0130 gives 5400000 ms.
      offset = 60 * (decimalPair(dateStr, ptr + 1) * 60 +
                     decimalPair(dateStr, ptr + 3)) * 1000;
      if (dateStr.charAt(ptr) == '-')
        {
        offset = -offset;
        }
      }
    Calendar c = Calendar.getInstance(new SimpleTimeZone(offset, ""));
    // Calendar months are zero based; milliseconds are cleared so equal inputs give equal
    // dates.
    c.set(year, month - 1, day, hour, minute, second);
    c.set(Calendar.MILLISECOND, 0);
    return c.getTime();
    }

  /**
   * Pulls out a decimal pair from str at char positions at and at + 1. The most
   * significant digit is at at, the least at at + 1. For this method to work
   * both must be ASCII digits 0-9. This function is used mostly by {@link #parseDate}.
   *
   * @param  str string to retrieve the pair from
   * @param  at character position to retrieve pair from
   * @return the decimal pair encoded at position at
   * @see #parseDate
   */
  static int decimalPair(String str, int at)
    {
    // No digit check is done: a non-digit gives a wrong number with no error.
    return 10 * (str.charAt(at) - (int)'0') + (str.charAt(at + 1) - (int)'0');
    }

  /**
   * Converts a Date object to a string in UTC format.
   *
   * @param  date the Date object to convert to a string
   * @param  withCentury true to write the year with four digits
   * @return a String containing date encoded as a UTC time
   */
  public static String formatDate(Date date, boolean withCentury)
    {
    if (date == null)
      {
      return null;
      }
    // Forced to UTC, which is why the string ends in Z.
    Calendar c = new GregorianCalendar(new SimpleTimeZone(0, ""));
    c.setTime(date);
    StringBuffer sb = new StringBuffer();
    if (withCentury)
      {
      // The century prefix is 20 for 2024, giving four digits together with the next line.
      sb.append(twoDigits(c.get(c.YEAR) / 100));
      }
    sb.append(twoDigits(c.get(c.YEAR) % 100));
    sb.append(twoDigits(c.get(c.MONTH) + 1));
    sb.append(twoDigits(c.get(c.DATE)));
    // HOUR is the 12-hour field, 0 to 11, so 12 is added back for PM to get 0 to 23.
    int hour = c.get(c.HOUR);
    if (c.get(c.AM_PM) == c.PM)
      {
      hour += 12;
      }
    sb.append(twoDigits(hour));
    sb.append(twoDigits(c.get(c.MINUTE)));
    sb.append(twoDigits(c.get(c.SECOND)));
    sb.append("Z");
    return sb.toString();
    }

  /**
   * Returns the String representation of i as a two digit number. i is assumed
   * to be between 0 and 99.
   *
   * @param  i the number to convert to a two digit String
   * @return the two digit String representation of i
  **/
  static String twoDigits(int i)
    {
    String s = Integer.toString(i);
    if (s.length() == 2)
      {
      return s;
      }
    else
      {
      // Pads only one digit: a value of 100 or more, or a negative one, gives more than two
      // characters.
      return "0" + s;
      }
    }

  /**
   * Encodes value as an array of bytes.
   *
   * @param w the object to encode
   * @return the encoded object as a byte array
   */
  public static byte[] encodeToBytes(OutputWritable w)
    {
    try
      {
      FixedBufferOutputStream stream =
                new FixedBufferOutputStream(w.length());
      w.output(stream);
      return stream.getBytes();
      }
    catch (IOException ex)
      {
      // Converted to unchecked so callers need not declare IOException; only the message text
      // survives.
      throw new WrappedRuntimeException(ex);
      }
  }

  /**
   * Constructs an <code>InputStream</code> from the given <code>OutputWritable</code>
   * by encoding it into a byte array.
   *
   * @param   w   the writable to turn into a stream
   * @return a stream reading the encoded bytes of w
   */
  public static InputStream asInputStream(final OutputWritable w)
    {
    return new ByteArrayInput(encodeToBytes(w));
    }

  /**
   * Returns a hashcode of the content held within the given <code>OutputWritable</code>.
   * An <code>OutputWritable</code> which outputs no bytes hashes to 0.
   *
   * @param   w   the write to compute a hash code of
   * @return the hash code computed from instance data
   */
  public static int contentHash(final OutputWritable w)
    {
    // The bytes pass through the default charset, so the hash can differ between platforms for
    // bytes above 0x7F.
    return new String(encodeToBytes(w)).hashCode();
    }

  /**
   * Formats a <code>Vector</code> containing objects which render well with <code>toString</code>
   * to a string. The returned string contains the elements enclosed in braces,
   * with commas between each element. For an empty vector, the string
   * <i>{  }</i> is returned.
   *
   * @param   v   the vector to format for printing
   * @return the formatted vector
   */
  public static String formatVector(final Vector v)
    {
    if (v == null)
      {
      return "null";
      }
    StringBuffer res = new StringBuffer();
    res.append("{ ");
    int size = v.size();
    for (int i = 0; i < size; i++)
      {
      // A null element throws NullPointerException here.
      res.append(v.elementAt(i).toString());
      if (i != size - 1)
        {
        res.append(", ");
        }
      }
    res.append(" }");
    return res.toString();
    }

  /**
   * Performs an xor operation bit by bit on each byte of
   * the byte arrays provided. The result has the length of the longer
   * array; bytes beyond the end of the shorter array are copied unchanged.
   *
   * @param b1 the first byte array to perform an XOR on
   * @param b2 the second byte array to perform an XOR on
   * @return b1 xor b2.
   */
  public static byte[] xorBytes(byte[] b1, byte[] b2)
    {
    int l1 = b1.length;
    int l2 = b2.length;
    if (l1 >= l2)
      {
      byte[] result = new byte[l1];
      for (int l = 0; l < l1; l++)
        {
        if (l < l2)
          {
          result[l] = (byte)(b1[l] ^ b2[l]);
          }
        else
          {
          result[l] = b1[l];
          }
        }
      return result;
      }
    else
      {
      // Swapping the arguments leaves b1 as the longer one, and xor gives the same result either
      // way.
      return xorBytes(b2, b1);
      }
    }
  }
