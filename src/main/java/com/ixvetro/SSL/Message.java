/*
 * Base type for SSL records, with static factories that pick the concrete message from the record
 * content type. Type 1 gives ClientHelloV2, 20 change cipher spec, 21 alert, 22 handshake and 23
 * application data. Any other type raises a fatal HANDSHAKE_FAILURE alert. parseWithContext
 * differs only in passing the version, cipher suite, context and callback on to handshake
 * messages.
 */
package com.ixvetro.SSL;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

abstract class Message implements com.ixvetro.utils.OutputWritable {

  public abstract int getType();

  public static Message parse(int type, InputStream is) throws IOException {

    switch (type) {
    case 1:
      return new ClientHelloV2(is);
    case 20:
      return new ChangeCipherSpec(is);
    case 21:
      return new Alert(is);
    case 22:
      return new HandshakeMessage(is);
    case 23:
      return new ApplicationData(is);
    }
    throw new SSLAlertException("Unrecognized type: " + type, "SSL_TLS",
        new Alert(Alert.Level.FATAL,
          Alert.Error.HANDSHAKE_FAILURE));
  }

  public static Message parseWithContext(int type, InputStream is,
      ProtocolVersion
      protocolVersion,
      ConnectionState connectionState,
      ProtocolContext context,
      HandshakeCallback callback)
      throws IOException {

    switch (type) {
    case 1:
      return new ClientHelloV2(is);
    case 20:
      return new ChangeCipherSpec(is);
    case 21:
      return new Alert(is);
    case 22:
      return new HandshakeMessage(is, protocolVersion, connectionState, context,
                                  callback);
    case 23:
      return new ApplicationData(is);
    }
    throw new SSLAlertException("Unrecognized type: " + type, "SSL_TLS",
        new Alert(Alert.Level.FATAL,
          Alert.Error.HANDSHAKE_FAILURE));
  }

  public abstract int length();

  public abstract void output(OutputStream os)
      throws IOException;

  public abstract String toString();
}
