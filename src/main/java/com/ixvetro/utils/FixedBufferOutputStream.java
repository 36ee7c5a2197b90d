package com.ixvetro.utils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream which writes to a fixed-size buffer, refusing to write
 * more than the buffer can hold. This is similar to
 * <code>ByteArrayOutputStream</code>, but without the capability to grow
 * the underlying buffer.
 *
 * @see ByteUtils#encodeToBytes
 *
 **/
public class FixedBufferOutputStream extends OutputStream
  {
  /**
   * Buffer to put values into, treated as fixed size.
   */
  protected byte[] buffer;

  /**
   * Number of bytes written into the buffer.
   */
  protected int count;

  /**
   * Tracks closed state of the stream. Allows multiple calls to close and
   * allows the stream to throw <code>IOException</code>s when it is
   * closed yet still used.
   */
  private boolean closed;

  /**
   * Creates a new instance with a newly allocated buffer of the given size.
   *
   * @param   size    the size of the buffer to create
   * @exception NegativeArraySizeException if size is negative
   *
   * @see FixedBufferOutputStream#FixedBufferOutputStream(byte[])
   */
  public FixedBufferOutputStream(final int size)
    {
    // A negative size fails here with NegativeArraySizeException, before any stream state is set.
    this(new byte[size]);
    }

  /**
   * Creates a new instance with the given buffer, treated as fixed size. Note
   * the stream writes into the buffer itself rather than into a copy.
   *
   * @param   buffer   buffer to put values into, treated as fixed size
   * @exception NullPointerException if buffer is null
   */
  public FixedBufferOutputStream(final byte[] buffer)
    {
    // The null check keeps later writes from failing with a less direct error.
    if (buffer == null)
      {
      throw new NullPointerException();
      }
    // The caller's array is kept by reference, so bytes written show up in it and outside changes
    // to it show up here.
    this.buffer = buffer;
    }

  /**
   * @exception IOException is reserved for subclass use
   */
  public void close() throws IOException
    {
    // Closing twice is harmless; afterwards every write throws IOException while getBytes still
    // works.
    closed = true;
    }

  /**
   * Returns the buffer itself. This is only valid once the whole buffer
   * has been written.
   *
   * @return  the entire buffer, if wholly written
   * @exception IllegalStateException if this call occurs when the full buffer
   *            is not occupied
   */
  public byte[] getBytes()
    {
    // Any partial fill is refused, so a caller never gets a buffer whose tail is stale or zero
    // bytes that were not written.
    if (count != buffer.length)
      {
      throw new IllegalStateException("getBytes only valid for full buffer");
      }
    return buffer;
    }

  /**
   * @exception IOException if buffer length would be exceeded
   */
  public void write(final byte[] bytes) throws IOException
    {
    write(bytes, 0, bytes.length);
    }

  /**
   * @exception IOException if buffer length would be exceeded
   */
  public void write(byte[] bytes, int off, int len) throws IOException
    {
    checkOpen();
    // The space check comes before the copy, so a write that would overflow leaves the buffer and
    // count unchanged.
    checkSpace(len);
    System.arraycopy(bytes, off, buffer, count, len);
    count += len;
    }

  public void write(int b) throws IOException
    {
    checkOpen();
    checkSpace(1);
    buffer[count++] = (byte)b;
    }

  private void checkOpen() throws IOException
    {
    if (closed)
      {
      throw new IOException("output stream closed");
      }
    }

  private void checkSpace(final int len) throws IOException
    {
    // Comparing against the remaining space rather than count + len keeps the sum from overflowing
    // int on a large len.
    if (len > buffer.length - count)
      {
      throw new IOException("insufficient space in buffer");
      }
    }
  }
