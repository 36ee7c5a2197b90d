/*
 * Empty server hello done handshake message (type 14).
 */
package com.ixvetro.SSL;

import java.io.InputStream;
import java.io.OutputStream;

final class ServerHelloDone extends HandshakeMessage2 {

  public ServerHelloDone() {
  }

  /**
   * The message body is empty, so length returns 0 and input and output neither read nor write any
   * bytes; only type 14 identifies it.
   */
  public int getHandshakeType() {
    return 14;
  }

  public void input(InputStream in) {
  }

  public int length() {
    return 0;
  }

  public void output(OutputStream out) {
  }

  public String toString() {
    return "Server Hello Done";
  }
}
