/*
 * SSL 3.0 Finished: the MD5 and the SHA-1 padded hash of the handshake messages, the sender code
 * and the master secret.
 */
package com.ixvetro.SSL;

import com.ixvetro.crypto.SecretData;

import java.io.IOException;

final class SSL3Finished extends Finished {

  private static final byte[] CLIENT = { 0x43, 0x4c, 0x4e, 0x54 };
  private static final byte[] SERVER = { 0x53, 0x52, 0x56, 0x52 };

  /** @param client true for the verify data of the client's Finished message */
  SSL3Finished(boolean client, byte[] handshakeMessages, SecretData masterSecret,
               CertificateList factory) throws IOException {
    byte[] sender = client ? CLIENT : SERVER;
    try {
      byte[] md5 = new Ssl3Mac(1, factory).computeFinishedMac(masterSecret, sender, handshakeMessages);
      byte[] sha = new Ssl3Mac(2, factory).computeFinishedMac(masterSecret, sender, handshakeMessages);
      verifyData = new byte[md5.length + sha.length];
      System.arraycopy(md5, 0, verifyData, 0, md5.length);
      System.arraycopy(sha, 0, verifyData, md5.length, sha.length);
    } catch (com.ixvetro.crypto.AlgorithmException e) {
      throw new SSLAlertException(e.toString(), "SSL3",
                                  new Alert(Alert.Level.FATAL, Alert.Error.HANDSHAKE_FAILURE));
    }
  }
}
