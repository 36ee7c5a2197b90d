/*
 * TLS 1.0 Finished: 12 bytes of the PRF over the master secret, the "client finished" or
 * "server finished" label and the MD5 and SHA-1 hashes of the handshake messages.
 */
package com.ixvetro.SSL;

import com.ixvetro.crypto.AlgorithmException;
import com.ixvetro.crypto.AlgorithmIdentifier;
import com.ixvetro.crypto.Algorithms;
import com.ixvetro.crypto.MessageDigest;
import com.ixvetro.crypto.SecretData;

import java.io.IOException;

final class TLSFinishedMessage extends Finished {

  /** @param client true for the verify data of the client's Finished message */
  TLSFinishedMessage(boolean client, byte[] handshakeMessages, SecretData masterSecret,
                     CertificateList factory) throws IOException {
    try {
      byte[] md5 = hash(factory, Algorithms.PKCS_2_5, handshakeMessages);
      byte[] sha = hash(factory, Algorithms.OIW_SECURITY_26, handshakeMessages);
      byte[] seed = new byte[md5.length + sha.length];
      System.arraycopy(md5, 0, seed, 0, md5.length);
      System.arraycopy(sha, 0, seed, md5.length, sha.length);
      byte[] label = (client ? "client finished" : "server finished").getBytes("US-ASCII");
      verifyData = DualHashFunction.prf(masterSecret, label, seed, 12, factory);
    } catch (AlgorithmException e) {
      SSLAlertException ae = new SSLAlertException(e.toString(), "TLS1",
                                                   new Alert(Alert.Level.FATAL, Alert.Error.INTERNAL_ERROR));
      ae.setAlert("SSL3", new Alert(Alert.Level.FATAL, Alert.Error.HANDSHAKE_FAILURE));
      throw ae;
    }
  }

  private static byte[] hash(CertificateList factory, AlgorithmIdentifier algorithm, byte[] data)
      throws AlgorithmException {
    MessageDigest digest = factory.createHash(algorithm);
    digest.reset();
    digest.update(data);
    digest.finish();
    return digest.digest.clone();
  }
}
