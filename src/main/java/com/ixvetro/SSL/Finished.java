/*
 * Finished handshake message (type 20): verify data computed from the handshake messages so far
 * and the master secret. The subclasses compute it for SSL 3.0 and TLS 1.0; a received message is
 * checked against the value computed for the peer's side.
 */
package com.ixvetro.SSL;

import com.ixvetro.utils.ByteUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

abstract class Finished extends HandshakeMessage2 {

  protected byte[] verifyData;

  public int getHandshakeType() {
    return 20;
  }

  /** Reads a received verify data of the given length and fails unless it is the expected one. */
  void check(InputStream in, int length) throws IOException {
    byte[] received = ByteUtils.readBytes(in, length);
    if (!java.security.MessageDigest.isEqual(received, verifyData)) {
      SSLAlertException e = new SSLAlertException("Finished message does not verify", "TLS1",
                                                  new Alert(Alert.Level.FATAL, Alert.Error.DECRYPT_ERROR));
      e.setAlert("SSL3", new Alert(Alert.Level.FATAL, Alert.Error.HANDSHAKE_FAILURE));
      throw e;
    }
  }

  public void input(InputStream in) throws IOException {
    ByteUtils.readFully(verifyData, in);
  }

  public int length() {
    return verifyData.length;
  }

  public void output(OutputStream out) throws IOException {
    out.write(verifyData);
  }

  public String toString() {
    return "Finished: " + ByteUtils.toHex(verifyData);
  }
}
