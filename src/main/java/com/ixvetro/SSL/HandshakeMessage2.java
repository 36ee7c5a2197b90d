/*
 * Base of the handshake message bodies. The factories read a body of the given type and length;
 * the body is read in full before it is parsed, so the stream always moves past the whole message.
 * Messages whose parsing needs the connection's state (certificates, key exchanges, finished) come
 * only through readHandshakeMessage.
 */
package com.ixvetro.SSL;

import com.ixvetro.utils.ByteUtils;
import com.ixvetro.utils.OutputWritable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

abstract class HandshakeMessage2 implements OutputWritable {

  public abstract int getHandshakeType();

  public abstract void input(InputStream in) throws IOException;

  public abstract String toString();

  /**
   * Parses only the stateless types. With all context null, types 12, 15, 16 and 20 fall through
   * to the unexpected-message alert.
   */
  static HandshakeMessage2 readMessage(InputStream in, int type, int length) throws IOException {
    return readHandshakeMessage(in, type, length, null, null, null, null);
  }

  static HandshakeMessage2 readHandshakeMessage(InputStream in, int type, int length,
                                                ProtocolVersion version,
                                                ConnectionState state,
                                                ProtocolContext context,
                                                HandshakeCallback callback) throws IOException {
    // The whole body is read before parsing, so the outer stream moves past the full length even
    // for HelloRequest and ServerHelloDone, which never look at it.
    InputStream body = new ByteArrayInputStream(ByteUtils.readBytes(in, length));
    boolean withState = state != null && context != null && callback != null;
    switch (type) {
    case 0:
      return new HelloRequest();
    case 1:
      return new ClientHello(body, length);
    case 2:
      return new ServerHello(body);
    case 11:
      // With no callback, the received chain records no host name.
      return new SSLCertificate(body, callback == null ? null : callback.getHostName());
    case 13:
      return new CertificateRequest(body);
    case 14:
      return new ServerHelloDone();
    }
    if (withState) {
      // On the outbound side, the local random is taken as the client random and the peer's as the
      // server random; on the inbound side the roles swap.
      HelloRandom clientRandom = callback.isOutbound() ? context.getLocalRandom() : context.getPeerRandom();
      HelloRandom serverRandom = callback.isOutbound() ? context.getPeerRandom() : context.getLocalRandom();
      switch (type) {
      case 12:
        return new ServerKeyExchange(state.getReadSpec(), clientRandom, serverRandom,
                                     state.getPeerCert(), callback.getCertificateList(), body);
      case 15:
        CertificateVerifyMessage verify = CertificateVerifyMessage.create(version);
        verify.initVerifying(callback.getHandshakeBytes(), state.getMasterSecret(),
                             state.getPeerCert().getPublicKey(), callback.getCertificateList(), body, state);
        return verify;
      case 16:
        ClientKeyExchange exchange = ClientKeyExchange.create(version);
        // For key exchange type 2, the body is read without any private key. Every other type
        // reads it with the local certificate's private key and the message length.
        if (state.getReadSpec().getKeyExchange() == 2)
          exchange.readWithoutKey(state.getReadSpec(), version, callback.getRandomSource(),
                                  callback.getCertificateList(), callback.getConfig().isClientAuthRequested(), body);
        else
          exchange.readWithPrivateKey(state.getReadSpec(), version, state.getLocalCert().getPrivateKey(),
                                      length, callback.getRandomSource(), callback.getCertificateList(),
                                      callback.getConfig().isClientAuthRequested(), body);
        return exchange;
      case 20:
        // The expected verify data is computed for the peer's side, since !isOutbound is passed as
        // the client flag. Any version other than TLS 1.0 gets the SSL 3.0 form.
        Finished expected = version.equals(ProtocolVersion.TLS_V1)
          ? (Finished) new TLSFinishedMessage(!callback.isOutbound(), callback.getHandshakeBytes(),
                                              state.getMasterSecret(), callback.getCertificateList())
          : new SSL3Finished(!callback.isOutbound(), callback.getHandshakeBytes(),
                             state.getMasterSecret(), callback.getCertificateList());
        // check reads the received verify data and throws a fatal alert on mismatch, so returning
        // here means the peer's Finished matched.
        expected.check(body, length);
        return expected;
      }
    }
    // Reached for unknown types, and for state-dependent types when state, context or callback is
    // null.
    throw new SSLAlertException("Unexpected handshake message type: " + type, "SSL_TLS",
                                new Alert(Alert.Level.FATAL, Alert.Error.UNEXPECTED_MESSAGE));
  }
}
