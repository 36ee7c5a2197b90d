/*
 * Carries out the client-role steps of a TLS 1.0 handshake on top of Handshaker. It creates the
 * key generator, checks the peer certificate, and builds the CertificateVerify, ClientKeyExchange
 * and Finished messages. CertificateVerify and ClientKeyExchange are only buffered on the
 * connection. Finished is written with writeMessageAndNotify, so it must be the last of these
 * calls. Each step logs through the connection state's writeLine when isTraceEnabled is true.
 */
package com.ixvetro.SSL;

import com.ixvetro.crypto.Algorithms;

import java.io.IOException;

class ClientHandshakeState extends Handshaker {
  public ClientHandshakeState(Connection connection,
                              HandshakeCallback callback,
                              HelloMessage request,
                              ServerHello response,
                              boolean restart,
                              CertificateList cryptoFactory)
      throws IOException {
    super(connection, callback, request, response, restart, cryptoFactory);
  }

  /**
   * Fixes the key generator to TLS 1.0, using the CertificateList and the connection's
   * ConnectionState.
   */
  void initKeyGenerator() throws IOException {
    keyGenerator = KeyExchange.create(ProtocolVersion.TLS_V1,
                                      certificateList, connection.getConnectionState());
  }

  /**
   * Fails with UNEXPECTED_MESSAGE if the session did not request client authentication or the
   * server certificate type is 0. An empty chain is accepted: the peer certificate is set to null
   * and the method returns early, skipping both the chain check and the version update. Otherwise
   * the public key must be DSA, RSA or RSA_SIGNATURE by OID. The chain is then verified, and only
   * after that is the state version set.
   */
  void verifyClientCertificate() throws IOException {
    if ((!state.getConfig().isClientAuthRequested()) ||
        (connection.getConnectionState().getReadSpec().getServerCertType() == 0)) {
      throw new SSLAlertException("Unexpected message", "SSL_TLS",
            new Alert(Alert.Level.FATAL, Alert.Error.UNEXPECTED_MESSAGE));
    }

    if (connection.getConnectionState().getPeerCert().getCertificateList().size() == 0) {
      connection.getConnectionState().setPeerCert((SSLCertificate)null);
      if (connection.getConnectionState().isTraceEnabled()) {
        connection.getConnectionState().writeLine("The client certificate chain is empty.");
      }
      return;
    }

    if (!connection.getConnectionState().getPeerCert().getPublicKey().getAlgId().getOid()
        .equals(Algorithms.X957_1.getOid()) &&
        !connection.getConnectionState().getPeerCert().getPublicKey().getAlgId().getOid()
        .equals(Algorithms.PKCS1_1_1.getOid()) &&
        !connection.getConnectionState().getPeerCert().getPublicKey().getAlgId().getOid()
        .equals(Algorithms.PKCS1_1_1_ALT.getOid())) {
      throw new SSLAlertException("Certificate of type " +
          connection.getConnectionState().getPeerCert().getPublicKey().getAlgId() +
          " was received instead of RSA or DSA", "SSL_TLS",
          new Alert(Alert.Level.FATAL, Alert.Error.UNSUPPORTED_CERTIFICATE));
    }

    if (connection.getConnectionState().isTraceEnabled()) {
      connection.getConnectionState().writeLine("Client certificate received: "
                                             + connection.getConnectionState().getPeerCert());
    }

    verifyCertificateChain(connection.getConnectionState().getPeerCert());

    state.setVersion(connection.getWriteVersion());
  }

  /**
   * Signs the handshake bytes collected so far, using the master secret and the local
   * certificate's private key. It must therefore run after the earlier messages are in the
   * handshake bytes.
   */
  void sendCertificateVerify() throws IOException {
    certificateVerify = CertificateVerifyMessage.create(ProtocolVersion.TLS_V1);
    certificateVerify.initSigning(state.getHandshakeBytes(),
                                  connection.getConnectionState().getMasterSecret(),
                                  connection.getConnectionState().getLocalCert().getPrivateKey(),
                                  state.getRandomSource(),
                                  certificateList,
                                  connection.getConnectionState());
    connection.bufferMessage(new HandshakeMessage(certificateVerify), state);
    if (connection.getConnectionState().isTraceEnabled()) {
      connection.getConnectionState().writeLine("CertificateVerify sent: " +
                                             certificateVerify);
    }
  }

  /**
   * Sends nothing when the key-exchange code is 0. Code 2 needs a parsed ServerKeyExchange to
   * supply p, g and the server public value. For other codes, it uses the ServerKeyExchange's RSA
   * parameters when one was received, and the peer certificate's public key otherwise.
   */
  void sendClientKeyExchange() throws IOException {
    if (connection.getConnectionState().getReadSpec().getKeyExchange() != 0) {
      clientKeyExchange = ClientKeyExchange.create(ProtocolVersion.TLS_V1);

      if (connection.getConnectionState().getReadSpec().getKeyExchange() == 2) {
        clientKeyExchange.initWithDh(serverKeyExchange.getP(),
                                     serverKeyExchange.getG(),
                                     serverKeyExchange.getServerPublicValue(),
                                     state.getRandomSource(),
                                     certificateList);
      } else {
        clientKeyExchange.initWithCipher(serverKeyExchange == null ?
                                         connection.getConnectionState().getPeerCert().getPublicKey() :
                                         serverKeyExchange.getPublicParams(),
                                         state.getVersion(),
                                         state.getRandomSource(),
                                         certificateList);
      }
      connection.bufferMessage(new HandshakeMessage(clientKeyExchange), state);
      if (connection.getConnectionState().isTraceEnabled()) {
        connection.getConnectionState().writeLine("ClientKeyExchange sent: " +
                                               clientKeyExchange);
      }
    }
  }

  /**
   * The Finished message covers the handshake bytes and the master secret, with isOutbound
   * selecting the side.
   */
  void sendFinished() throws IOException {
    finished = new TLSFinishedMessage(state.isOutbound(),
                                      state.getHandshakeBytes(),
                                      connection.getConnectionState().getMasterSecret(), certificateList);

    // If input is waiting and the next record is an alert, the pending data is pulled in and the
    // handshake fails with UNEXPECTED_MESSAGE instead of sending Finished.
    if (connection.hasPendingData() && connection.isAlertNext()) {
      connection.fillInput();
      throw new SSLAlertException("Unexpected message", "SSL_TLS",
            new Alert(Alert.Level.FATAL, Alert.Error.UNEXPECTED_MESSAGE));
    }

    connection.writeMessageAndNotify(new HandshakeMessage(finished), state);
    if (connection.getConnectionState().isTraceEnabled()) {
      connection.getConnectionState().writeLine("Finished sent: " + finished);
    }
  }
}
