/*
 * Holds a session ID of at most 32 bytes, written and read with a one-byte length prefix. The
 * bytes come from the caller, the stream or a fresh timestamp and random fill. Equality compares
 * contents, and getBytes hands out copies.
 */
package com.ixvetro.SSL;

import com.ixvetro.crypto.RandomSource2;
import com.ixvetro.utils.ByteUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SessionID implements com.ixvetro.utils.OutputWritable {
  private byte[] bytes;

  public SessionID() {
    bytes = new byte[0];
  }

  /**
   * The 32 bytes are the current time in seconds as a 4-byte int, followed by 28 random bytes.
   */
  public SessionID(RandomSource2 rand) {
    bytes = new byte[32];
    long gmt = System.currentTimeMillis();
    gmt /= 1000;

    byte[] time = ByteUtils.toBytes((int)gmt);
    System.arraycopy(time, 0, bytes, 0, 4);
    byte[] body = new byte[bytes.length - 4];
    rand.nextBytes(body);

    System.arraycopy(body, 0, bytes, 4, body.length);
  }

  public SessionID(InputStream is) throws IOException {
    input(is);
  }

  /**
   * The array is stored as given, not copied, so the caller must not change it afterwards.
   */
  public SessionID(byte[] bytes) {
    if (bytes.length > 32) {
      throw new IllegalStateException("SessionID too long: " + bytes.length);
    }
    this.bytes = bytes;
  }

  public boolean equals(Object o) {
    if (! (o instanceof SessionID)) {
      return false;
    }
    return ByteUtils.arraysEqual(bytes, ((SessionID)o).getBytes());
  }

  /**
   * Resets the session ID with all zeros.
   */
  public void clear() {
    ByteUtils.fill(bytes, (byte)0);
  }

  public byte[] getBytes() {
    return (byte[]) bytes.clone();
  }

  public void input(InputStream is) throws IOException {
    // Masking with 0xff gives a length from 0 to 255, and lengths over 32 are rejected before any
    // ID bytes are read.
    int len = ByteUtils.readByte(is) & 0xff;
    if (len > 32) {
      throw new SSLException("Session ID too long: " + len);
    }
    bytes = new byte[len];
    ByteUtils.readFully(bytes, is);
  }

  public boolean isEmpty() {
    return (bytes.length == 0);
  }

  /**
   * Includes the length byte, so a 32-byte ID occupies 33 bytes.
   */
  public int length() {
    return bytes.length + 1;
  }

  public void output(OutputStream os) throws IOException {
    os.write(bytes.length);
    os.write(bytes);
  }

  public String toString() {
    return "Length = " + bytes.length + " " + ByteUtils.toHex(bytes);
  }
}
