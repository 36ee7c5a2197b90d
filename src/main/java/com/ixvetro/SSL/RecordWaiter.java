/*
 * Application data input stream of an SSL socket. Records are read from the connection as the
 * data is needed: application data is handed out, a close notify alert ends the stream, a fatal
 * alert fails it, and a handshake message from the peer starts a renegotiation.
 */
package com.ixvetro.SSL;

import java.io.IOException;
import java.io.InputStream;

final class RecordWaiter extends InputStream {

  private final SSLv2Plugin socket;
  private byte[] data = new byte[0];
  private int pos;
  private boolean closed;

  RecordWaiter(SSLv2Plugin socket) {
    this.socket = socket;
  }

  /** Reads the next record that is not a handshake message and keeps its data. */
  synchronized void await() throws IOException {
    Message message = socket.getConnection().readPlainMessage();
    switch (message.getType()) {
    case 23:
      byte[] record = ((ApplicationData) message).getData();
      byte[] joined = new byte[data.length - pos + record.length];
      System.arraycopy(data, pos, joined, 0, data.length - pos);
      System.arraycopy(record, 0, joined, data.length - pos, record.length);
      data = joined;
      pos = 0;
      break;
    case 21:
      if (((Alert) message).getError() == Alert.Error.CLOSE_NOTIFY) {
        socket.setCloseNotifyReceived();
        socket.getConnection().setState(2);
        closed = true;
      }
      break;
    case 22:
      socket.renegotiateWith(message);
      break;
    default:
      throw new SSLAlertException("Unexpected message", "SSL_TLS",
                                  new Alert(Alert.Level.FATAL, Alert.Error.UNEXPECTED_MESSAGE));
    }
  }

  public synchronized int available() {
    return data.length - pos;
  }

  public synchronized int read() throws IOException {
    byte[] one = new byte[1];
    return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
  }

  public synchronized int read(byte[] b, int off, int len) throws IOException {
    if (len == 0)
      return 0;
    while (pos >= data.length) {
      if (closed || socket.getConnection().getState() != 1)
        return -1;
      await();
    }
    int n = Math.min(len, data.length - pos);
    System.arraycopy(data, pos, b, off, n);
    pos += n;
    return n;
  }

  /** Ends the stream; later reads return end of stream. */
  void shutdown() {
    closed = true;
  }

  void clear() {
    com.ixvetro.utils.ByteUtils.fill(data, (byte) 0);
    data = new byte[0];
    pos = 0;
  }

  public void close() {
    socket.closeInputStream();
  }
}
