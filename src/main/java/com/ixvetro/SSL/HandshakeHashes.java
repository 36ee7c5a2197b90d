/*
 * Computes MD5 and SHA-1 digests of the given handshake bytes into the inherited md5Hash and
 * shaHash fields, creating the digests through the inherited certificateList. Any failure becomes a
 * fatal INTERNAL_ERROR alert.
 */
package com.ixvetro.SSL;

import com.ixvetro.crypto.Algorithms;
import com.ixvetro.crypto.MessageDigest;
import com.ixvetro.crypto.SecretData;

class HandshakeHashes extends CertificateVerifyMessage {
  public HandshakeHashes() {
  }

  public void computeHashes(byte[] certBytes, SecretData masterSecret)
      throws SSLException {
    try {
      MessageDigest md5_hash = certificateList.createHash(Algorithms.PKCS_2_5);
      md5_hash.reset();
      md5_hash.update(certBytes);
      md5_hash.finish();
      md5Hash = md5_hash.digest;

      MessageDigest sha1_hash = certificateList.createHash(Algorithms.OIW_SECURITY_26);
      sha1_hash.reset();
      sha1_hash.update(certBytes);
      sha1_hash.finish();
      shaHash = sha1_hash.digest;
    } catch (Exception e) {
      throw new SSLAlertException(e.toString(), "TLS1",
          new Alert(Alert.Level.FATAL,
            Alert.Error.INTERNAL_ERROR));
    }
  }
}
