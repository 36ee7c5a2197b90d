/*
 * Input stream over the fragments of received records, appended as they arrive. Messages are
 * parsed from it; setReady marks where a message starts, and getBytes returns the bytes consumed
 * since that mark, which the handshake hashes need. When a message runs past the data held, more
 * records are pulled from the connection.
 */
package com.ixvetro.SSL;

import java.io.IOException;
import java.io.InputStream;

final class FragmentBuffer extends InputStream {

  private byte[] buf;
  private int pos;
  private int count;
  private int start;
  private Connection connection;

  FragmentBuffer(byte[] fragment) {
    buf = fragment.clone();
    count = buf.length;
  }

  /** Appends a record fragment, dropping bytes that were read before the current message. */
  void addFragment(byte[] fragment) {
    int keep = Math.min(start, pos);
    byte[] grown = new byte[count - keep + fragment.length];
    System.arraycopy(buf, keep, grown, 0, count - keep);
    System.arraycopy(fragment, 0, grown, count - keep, fragment.length);
    buf = grown;
    pos -= keep;
    start -= keep;
    count = grown.length;
  }

  void setConnection(Connection connection) {
    this.connection = connection;
  }

  /** With true, the message about to be parsed starts at the current position. */
  void setReady(boolean ready) {
    start = ready ? pos : count;
  }

  /** The bytes read since setReady(true). */
  byte[] getBytes() {
    byte[] result = new byte[pos - start];
    System.arraycopy(buf, start, result, 0, result.length);
    return result;
  }

  public int available() {
    return count - pos;
  }

  public int read() throws IOException {
    if (pos >= count && !fill())
      return -1;
    return buf[pos++] & 0xff;
  }

  public int read(byte[] b, int off, int len) throws IOException {
    if (len == 0)
      return 0;
    if (pos >= count && !fill())
      return -1;
    int n = Math.min(len, count - pos);
    System.arraycopy(buf, pos, b, off, n);
    pos += n;
    return n;
  }

  private boolean fill() throws IOException {
    if (connection == null)
      return false;
    connection.fillInput();
    return pos < count;
  }
}
