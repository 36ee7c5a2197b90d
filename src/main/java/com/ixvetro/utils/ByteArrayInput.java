package com.ixvetro.utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream reading from a byte array, which throws
 * <code>IOException</code>s when used after being closed.
 **/
public class ByteArrayInput extends InputStream
  {
  /**
   * The buffer we're reading from.
   */
  protected byte[] buffer;

  /**
   * The next byte to be read;
   */
  protected int position;

  /**
   * The position in the stream which was in effect when
   * this class was last marked.
   */
  protected int markPosition;

  /**
   * The first position which we will not read from
   * in this stream.
   */
  protected int limit;

  /**
   * If true, this instance is closed.
   */
  private boolean closed;

  /**
   * Creates a new <code>ByteArrayInput</code> which reads from buffer.
   * Note the buffer itself isn't copied, so if the caller mutates the
   * retained reference, the contents read will reflect the changes.
   *
   * @param   buffer  buffer to read from.
   */
  public ByteArrayInput(final byte[] buffer)
    {
    this.buffer = buffer;
    // A null buffer throws NullPointerException here, and the limit is fixed at the array length
    // at construction.
    limit = buffer.length;
    }

  /**
   * @exception IOException if the stream is closed
   */
  public int read() throws IOException
    {
    checkOpen();
    // The mask returns the byte as 0 to 255, so -1 is left to mean end of stream alone.
    return position < limit ? buffer[position++] & 255 : -1;
    }

  /**
   * @exception IOException if the stream is closed
   */
  public int read(byte[] b, int off, int len) throws IOException
    {
    checkOpen();
    if (b == null)
      {
      throw new NullPointerException();
      }
    // The bounds check runs before the end-of-stream check, so bad arguments throw even when
    // nothing is left to read.
    if (off < 0 || off > b.length || len < 0 || off + len > b.length)
      {
      throw new IndexOutOfBoundsException();
      }

    if (position >= limit)
      {
      return -1;
      }
    // A request past the end is clipped: with 3 bytes left and len 10, 3 bytes are copied and 3 is
    // returned.
    if (position + len > limit)
      {
      len = limit - position;
      }

    // A len of 0 returns 0 rather than -1 while bytes remain, as InputStream requires.
    if (len <= 0)
      {
      return 0;
      }

    System.arraycopy(buffer, position, b, off, len);
    position += len;
    return len;
    }

  /**
   * @exception IOException if the stream is closed
   */
  public long skip(long n) throws IOException
    {
    checkOpen();
    // A large n is clipped to the bytes remaining, and a negative n returns 0 without moving
    // backward.
    if (position + n > limit)
      {
      n = limit - position;
      }
    if (n <= 0)
      {
      return 0;
      }

    position += n;
    return n;
    }

  /**
   * @exception IOException if the stream is closed
   */
  public int available() throws IOException
    {
    checkOpen();
    return limit - position;
    }

  public boolean markSupported()
    {
    return true;
    }

  /**
   * The read limit is ignored, since the whole array stays available; mark also works after close.
   */
  public void mark(int readLimit)
    {
    markPosition = position;
    }

  /**
   * @exception IOException if the stream is closed
   */
  public void reset() throws IOException
    {
    checkOpen();
    // Resetting with no prior mark returns to position 0, the field's initial value.
    position = markPosition;
    }

  /**
   * @exception IOException is reserved for subclass use
   */
  public void close() throws IOException
    {
    closed = true;
    }

  private void checkOpen() throws IOException
    {
    if (closed)
      {
      throw new IOException("input stream closed");
      }
    }
  }
