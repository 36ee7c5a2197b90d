/*
 * TLS 1.0 client key exchange. With RSA the client makes the 48-byte pre-master secret (client
 * version and 46 random bytes) and sends it encrypted with the server's RSA key, behind a
 * two-byte length; with Diffie-Hellman it sends its public value and the pre-master secret is the
 * agreed value. The receiving server recovers the same secret.
 */
package com.ixvetro.SSL;

import com.ixvetro.crypto.Algorithms;
import com.ixvetro.crypto.CipherAlgorithm;
import com.ixvetro.crypto.CryptoException;
import com.ixvetro.crypto.RandomSource2;
import com.ixvetro.crypto.RsaCipher;
import com.ixvetro.crypto.SecretData;
import com.ixvetro.utils.ByteUtils;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

class TLSClientKeyExchange extends ClientKeyExchange {

  TLSClientKeyExchange() {
  }

  /**
   * Diffie-Hellman client side: the key agreement is built from the server's p and g, our public
   * value is kept to send, and the value agreed with the server's public value becomes the
   * pre-master secret.
   */
  protected void initDhParams(BigInteger p, BigInteger g, BigInteger serverValue,
                              RandomSource2 randomSource) throws IOException {
    try {
      keyAgreement = certificateList.createKeyAgreement(p, g, randomSource);
    } catch (CryptoException e) {
      // Crypto failures become alert exceptions, so the handshake ends with an alert rather than a
      // bare CryptoException.
      throw failure(e);
    }
    exchangeValue = new DHPublicValue(keyAgreement.getPublicValue());
    preMasterSecret = new SecretData(ByteUtils.toUnsignedBytes(keyAgreement.computeSecret(serverValue)));
  }

  protected void initExchange(RandomSource2 randomSource) throws IOException {
    byte[] preMaster = new byte[48];
    // All 48 bytes are filled at random before the first two are overwritten with the client
    // version; for TLS 1.0 they become 3 and 1, leaving 46 random bytes.
    certificateList.randomOrDefault(randomSource).nextBytes(preMaster);
    preMaster[0] = (byte) version.getMajor();
    preMaster[1] = (byte) version.getMinor();
    preMasterSecret = new SecretData(preMaster);
    ByteUtils.fill(preMaster, (byte) 0);
    byte[] encrypted;
    try {
      RsaCipher rsa = new RsaCipher();
      rsa.init(Algorithms.PKCS1_1_1, (CipherAlgorithm) keyParams);
      // The padding randomness comes from the same source as the secret, or from the default when
      // none is given.
      rsa.setRandom(certificateList.randomOrDefault(randomSource));
      encrypted = rsa.encrypt(preMasterSecret.getData(), true);
    } catch (Exception e) {
      throw failure(e);
    }
    // The ciphertext goes out behind a two-byte length, and exchangeValue is cleared to mark the
    // RSA path for toString.
    encodedKey = withLength(encrypted);
    exchangeValue = null;
  }

  protected void initState() {
    // Wipes the pre-master secret; it does nothing if no exchange has run yet.
    if (preMasterSecret != null)
      preMasterSecret.reset();
  }

  /** Server side: reads the client's public value or decrypts the pre-master secret. */
  public void input(InputStream in) throws IOException {
    // Key exchange kind 2 takes the Diffie-Hellman path: only the client's public value is read,
    // and no pre-master secret is set here.
    if (cipherSpec.getKeyExchange() == 2) {
      exchangeValue = new DHPublicValue(in);
      return;
    }
    // The 16-bit length is masked to 0 to 65535; a 128-byte RSA ciphertext arrives behind 0x00
    // 0x80.
    byte[] encrypted = ByteUtils.readBytes(in, ByteUtils.readUint16(in) & 0xffff);
    encodedKey = withLength(encrypted);
    exchangeValue = null;
    // The fallback secret is built before decryption and carries the expected version bytes.
    byte[] fallback = new byte[48];
    RandomSource2.getDefault().nextBytes(fallback);
    fallback[0] = (byte) version.getMajor();
    fallback[1] = (byte) version.getMinor();
    RsaCipher rsa;
    try {
      rsa = new RsaCipher();
      rsa.init(Algorithms.PKCS1_1_1, privateKey);
    } catch (Exception e) {
      throw failure(e);
    }
    byte[] preMaster;
    try {
      preMaster = rsa.doFinal(encrypted, true);
    } catch (Exception e) {
      preMaster = null;
    }
    // A failed decryption or a result other than 48 bytes does not throw; the random fallback is
    // used instead, so this method behaves the same for a good or a bad ciphertext.
    if (preMaster == null || preMaster.length != 48)
      preMaster = fallback;
    preMasterSecret = new SecretData(preMaster);
    ByteUtils.fill(fallback, (byte) 0);
  }

  private static byte[] withLength(byte[] data) {
    byte[] result = new byte[data.length + 2];
    // Big-endian length prefix: 256 bytes of data give 0x01 0x00 followed by the data.
    result[0] = (byte) (data.length >> 8);
    result[1] = (byte) data.length;
    System.arraycopy(data, 0, result, 2, data.length);
    return result;
  }

  private static SSLAlertException failure(Exception e) {
    // Carries an internal_error alert for TLS1 and a handshake_failure alert for SSL3.
    SSLAlertException ae = new SSLAlertException(e.toString(), "TLS1",
                                                 new Alert(Alert.Level.FATAL, Alert.Error.INTERNAL_ERROR));
    ae.setAlert("SSL3", new Alert(Alert.Level.FATAL, Alert.Error.HANDSHAKE_FAILURE));
    return ae;
  }

  public String toString() {
    return exchangeValue != null ? "DH public value = " + exchangeValue
                                 : "encrypted pre-master secret of " + encodedKey.length + " bytes";
  }
}
