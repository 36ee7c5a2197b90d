/*
 * Frames one handshake body behind a header made of a type byte and a 24-bit body length. The
 * reading constructors consume that header and pass the type and length to a HandshakeMessage2
 * factory. The second constructor also supplies version, connection state, context and callback
 * for bodies that need them.
 */
package com.ixvetro.SSL;

import com.ixvetro.utils.ByteUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Handshake record wrapping a single handshake message body.
 */

class HandshakeMessage extends Message {

  private HandshakeMessage2 body;

  public HandshakeMessage(HandshakeMessage2 body) {
    this.body = body;
  }
  public HandshakeMessage(InputStream i) throws IOException {
    // Java evaluates arguments left to right, so the type byte is read before the 24-bit length,
    // matching the order output writes them.
    body = HandshakeMessage2.readMessage(i, i.read(), ByteUtils.readUint24(i));
  }
  public HandshakeMessage(InputStream i, ProtocolVersion version,
                          ConnectionState stateInfo,
                          ProtocolContext context, HandshakeCallback callback) throws IOException {

    body = HandshakeMessage2.readHandshakeMessage(i, i.read(), ByteUtils.readUint24(i), version, stateInfo, context, callback);
  }

  public HandshakeMessage2 getBody() {
    return this.body;
  }


  public int getType() {
    return 0x16;
  }
  public int length() {
    // The 4 header bytes are one type byte plus the three-byte length.
    return 4 + body.length();
  }
  public void output(OutputStream o) throws IOException {
    o.write(body.getHandshakeType());
    ByteUtils.writeUint24(body.length(), o);
    body.output(o);
  }
  public String toString() {
    return "Handshake message: " + body;
  }
}
