package com.ixvetro.utils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream which writes to a growable buffer.
 * <p>
 * A copy of the buffer data may be obtained from {@link #toByteArray}.
 * Note the direct reference to the internal buffer is not available.
 **/
public class GrowableByteOutput extends OutputStream
  {
  /**
   * The buffer where data is stored
   */
  protected byte[] buffer;

  /**
   * The number of valid bytes in the buffer.
   */
  protected int count;

  /**
   * Tracks closed state of the stream. Allows multiple calls to close and
   * allows the stream to throw <code>IOException</code>s when it is
   * closed yet still used.
   */
  private boolean closed;

  /**
   * Construct a new stream with a default size.
   */
  public GrowableByteOutput()
    {
    this(64);
    }

  /**
   * @param   initialSize   the size of the initial buffer. Note the buffer
   *                        only grows in response to writes -- it is possible
   *                        to create a buffer of size 0 and never write any
   *                        bytes to the stream.
   * @exception IllegalArgumentException If initialSize is negative.
   * @see GrowableByteOutput#GrowableByteOutput()
   */
  public GrowableByteOutput(int initialSize)
    {
    super();
    if (initialSize < 0)
      {
      throw new IllegalArgumentException("Negative initial size: " + initialSize);
      }
    // A size of 0 is allowed; the first single-byte write then grows the buffer to 1 through
    // Math.max.
    buffer = new byte[initialSize];
    }

  /**
   * @exception IOException if the stream is closed
   */
  public void write(final int b) throws IOException
    {
    checkOpen();
    if (count == buffer.length)
      {
      // Doubling gives 0 to 1 to 2 to 4, and the max with 1 stops a zero-length buffer from
      // staying empty.
      byte newBuf[] = new byte[Math.max(buffer.length << 1, 1)];
      System.arraycopy(buffer, 0, newBuf, 0, count);
      buffer = newBuf;
      }
    buffer[count++] = (byte)b;
    }

  /**
   * @exception IOException if the stream is closed
   */
  public void write(final byte[] b, final int off, final int len) throws IOException
    {
    checkOpen();
    // The argument check comes before the zero-length shortcut, so bad bounds throw even when len
    // is 0.
    if ((off < 0) || (off > b.length) || (len < 0) ||
        ((off + len) > b.length))
      {
      throw new IndexOutOfBoundsException();
      }
    if (len == 0)
      {
      return;
      }
    final int newcount = count + len;
    if (newcount > buffer.length)
      {
      // Grows to double the size or the exact need, whichever is larger: from 64 with count 60 and
      // len 100 it grows to 160.
      byte newBuf[] = new byte[Math.max(buffer.length << 1, newcount)];
      System.arraycopy(buffer, 0, newBuf, 0, count);
      buffer = newBuf;
      }
    System.arraycopy(b, off, buffer, count, len);
    count = newcount;
    }

  /**
   * Reset this stream to its initial state.
   *
   * @exception IOException if the stream is closed
   */
  public void reset() throws IOException
    {
    checkOpen();
    // Only count is cleared; the buffer keeps its grown size and old bytes, which are overwritten
    // by later writes.
    count = 0;
    }

  /**
   * Returns a copy of this buffer. The caller is free to use the returned buffer
   * as desired.
   *
   * @return the data in the buffer
   */
  public byte[] toByteArray()
    {
    // A fresh copy of exactly count bytes is returned, so later writes never change arrays handed
    // out earlier.
    byte[] newBuf = new byte[count];
    System.arraycopy(buffer, 0, newBuf, 0, count);
    return newBuf;
    }

  /**
   * Returns the current size of the written buffer.
   *
   * @return the length of written data in the buffer
   */
  public int size()
    {
    return count;
    }

/**
 * Converts the written data to a string using the platform's default charset.
 * @return the string.
 */
  public String toString()
    {
    // Uses the platform default charset, so the result can differ between machines for non-ASCII
    // bytes.
    return new String(buffer, 0, count);
    }

  /**
   * @exception IOException is reserved for subclass use
   */
  public void close() throws IOException
    {
    // toByteArray, size and toString still work after close; only writes and reset throw.
    closed = true;
    }

  private void checkOpen() throws IOException
    {
    if (closed)
      {
      throw new IOException("output stream closed");
      }
    }
  }
