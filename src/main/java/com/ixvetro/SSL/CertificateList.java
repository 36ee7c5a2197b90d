/*
 * The crypto factory the SSL classes share: it creates the digests, Diffie-Hellman key agreements
 * and signature engines of the crypto package and supplies the default random source.
 */
package com.ixvetro.SSL;

import com.ixvetro.crypto.AlgorithmException;
import com.ixvetro.crypto.AlgorithmIdentifier;
import com.ixvetro.crypto.AlgorithmKey;
import com.ixvetro.crypto.DiffieHellman;
import com.ixvetro.crypto.MessageDigest;
import com.ixvetro.crypto.PKCS5Exception;
import com.ixvetro.crypto.PrivateKey;
import com.ixvetro.crypto.RandomSource2;
import com.ixvetro.crypto.SignatureEngine;
import com.ixvetro.crypto.SignatureVerificationException;

import java.math.BigInteger;

final class CertificateList {

  private static final CertificateList instance = new CertificateList();

  private CertificateList() {
  }

  static CertificateList getInstance() {
    return instance;
  }

  /** A digest or HMAC for the given algorithm. */
  MessageDigest createHash(AlgorithmIdentifier algorithm) throws AlgorithmException {
    return MessageDigest.getInstance(algorithm);
  }

  DiffieHellman createKeyAgreement(BigInteger p, BigInteger g, RandomSource2 random)
      throws AlgorithmException {
    return DiffieHellman.create(p, g, randomOrDefault(random));
  }

  /** A signature engine ready to sign with the key. */
  SignatureEngine createSignerFromKey(PrivateKey key) throws PKCS5Exception {
    return SignatureEngine.createSignature(key);
  }

  /** A signature engine ready to verify with the public key. */
  SignatureEngine createVerifier(AlgorithmKey key) throws SignatureVerificationException {
    return SignatureEngine.createSignature(key);
  }

  /** The given random source, or the default one when it is null. */
  RandomSource2 randomOrDefault(RandomSource2 random) {
    return random != null ? random : RandomSource2.getDefault();
  }
}
