/*
 * Application data output stream of an SSL socket: each write goes out as application data
 * records.
 */
package com.ixvetro.SSL;

import java.io.IOException;

final class SSLOutputStream extends RecordOutputStream {

  private final SSLv2Plugin socket;
  private boolean closed;

  SSLOutputStream(SSLv2Plugin socket) {
    this.socket = socket;
  }

  public void write(int b) throws IOException {
    write(new byte[] { (byte) b }, 0, 1);
  }

  public void write(byte[] b, int off, int len) throws IOException {
    if (closed)
      throw new IOException("SSL output stream closed");
    if (len == 0)
      return;
    byte[] data = new byte[len];
    System.arraycopy(b, off, data, 0, len);
    socket.getConnection().writeMessage(new ApplicationData(data));
  }

  /** Ends the stream; later writes fail. */
  void shutdown() {
    closed = true;
  }

  void clear() {
    closed = true;
  }

  public void close() {
    socket.closeOutputStream();
  }
}
