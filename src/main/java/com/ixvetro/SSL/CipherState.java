/*
 * Bulk cipher and MAC of one direction of a connection. Outgoing fragments get the MAC appended,
 * block padding for CBC ciphers, and are encrypted; incoming ones are decrypted, unpadded and
 * their MAC checked, with the result kept for isMacValid. Keys come from the key generator held
 * by the ProtocolContext when the cipher state is put into use. Without a bulk algorithm the data
 * passes unencrypted, as before the first change cipher spec. The bulk ciphers are the JDK's.
 */
package com.ixvetro.SSL;

import com.ixvetro.crypto.AlgorithmIdentifier;
import com.ixvetro.crypto.Algorithms;
import com.ixvetro.crypto.CipherException;
import com.ixvetro.crypto.CryptoException;
import com.ixvetro.crypto.SecretData;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class CipherState {

  private AlgorithmIdentifier bulk;
  private boolean exportable;
  private int exportKeyLimit;
  private int ivLength;
  private int macAlgorithm;
  private ProtocolVersion version;
  private MacFunction mac;
  private Cipher cipher;
  private byte[] macValue;
  private boolean macValid = true;

  private CipherState(AlgorithmIdentifier bulk, boolean exportable, int exportKeyLimit,
                      int ivLength, int macAlgorithm, ProtocolVersion version,
                      CertificateList factory) throws CryptoException {
    this.bulk = bulk;
    this.exportable = exportable;
    this.exportKeyLimit = exportKeyLimit;
    this.ivLength = ivLength;
    this.macAlgorithm = macAlgorithm;
    this.version = version;
    mac = MacFunction.getInstance(macAlgorithm, version, factory);
  }

  /**
   * @param exportKeyLimit largest RSA modulus, in bits, an exportable suite may use for key exchange
   * @param ivLength the block and IV length of a CBC cipher, 0 for a stream cipher
   * @param macAlgorithm 1 for MD5, 2 for SHA-1, 0 for none
   */
  static CipherState getInstance(AlgorithmIdentifier bulk, boolean exportable, int exportKeyLimit,
                                 int ivLength, int macAlgorithm, ProtocolVersion version,
                                 CertificateList factory) throws CryptoException {
    return new CipherState(bulk, exportable, exportKeyLimit, ivLength, macAlgorithm, version,
                           factory);
  }

  int getMacLength() {
    return macAlgorithm == 1 ? 16 : macAlgorithm == 2 ? 20 : 0;
  }

  int getIvLength() {
    return ivLength;
  }

  boolean isExportable() {
    return exportable;
  }

  int getExportKeyLimit() {
    return exportKeyLimit;
  }

  boolean isMacValid() {
    return macValid;
  }

  byte[] getMacValue() {
    return macValue;
  }

  /** Takes the keys for the records this side sends. */
  void initWrite(ProtocolContext context) throws IOException {
    KeyExchange keys = context.getKeyGenerator();
    boolean client = keys.isClientSide();
    mac.setPrimarySecret(client ? keys.getClientMacKey() : keys.getServerMacKey());
    init(Cipher.ENCRYPT_MODE, client ? keys.getClientWriteKey() : keys.getServerWriteKey(),
         client ? keys.getClientIv() : keys.getServerIv());
  }

  /** Takes the keys for the records this side receives. */
  void initRead(ProtocolContext context) throws IOException {
    KeyExchange keys = context.getKeyGenerator();
    boolean client = keys.isClientSide();
    mac.setSecondarySecret(client ? keys.getServerMacKey() : keys.getClientMacKey());
    init(Cipher.DECRYPT_MODE, client ? keys.getServerWriteKey() : keys.getClientWriteKey(),
         client ? keys.getServerIv() : keys.getClientIv());
  }

  private void init(int mode, SecretData key, byte[] iv) throws IOException {
    if (bulk == null)
      return;
    String name;
    if (bulk.equals(Algorithms.PKCS_3_4))
      name = "ARCFOUR";
    else if (bulk.equals(Algorithms.PKCS_3_2))
      name = "RC2";
    else if (bulk.equals(Algorithms.OIW_SECURITY_7))
      name = "DES";
    else if (bulk.equals(Algorithms.PKCS_3_7))
      name = "DESede";
    else if (bulk.equals(Algorithms.NIST_ALGORITHM_1_2) || bulk.equals(Algorithms.NIST_ALGORITHM_1_42))
      name = "AES";
    else
      throw new SSLException("Unsupported bulk cipher " + bulk);
    try {
      byte[] keyBytes = key.getData();
      AlgorithmParameterSpec spec = null;
      if (ivLength > 0)
        spec = name.equals("RC2") ? new RC2ParameterSpec(keyBytes.length * 8, iv)
                                  : new IvParameterSpec(iv);
      cipher = Cipher.getInstance(ivLength > 0 ? name + "/CBC/NoPadding" : name);
      cipher.init(mode, new SecretKeySpec(keyBytes, name), spec);
    } catch (GeneralSecurityException e) {
      throw new SSLException(e.toString());
    }
  }

  byte[] encrypt(byte[] fragment, long sequence, int type, int length) throws CipherException {
    macValue = mac.computeMac(sequence, type, length, fragment);
    int macLength = macValue == null ? 0 : macValue.length;
    int padding = ivLength > 0 ? ivLength - (length + macLength) % ivLength : 0;
    byte[] plain = new byte[length + macLength + padding];
    System.arraycopy(fragment, 0, plain, 0, length);
    if (macValue != null)
      System.arraycopy(macValue, 0, plain, length, macLength);
    for (int i = length + macLength; i < plain.length; i++)
      plain[i] = (byte) (padding - 1);
    return cipher == null ? plain : cipher.update(plain);
  }

  byte[] decrypt(byte[] fragment, long sequence, int type) throws CipherException {
    byte[] plain = cipher == null ? fragment : cipher.update(fragment);
    if (plain == null)
      plain = new byte[0];
    int end = plain.length;
    boolean padOk = true;
    if (ivLength > 0) {
      int padding = end == 0 ? 0 : (plain[end - 1] & 0xff) + 1;
      padOk = end > 0 && padding <= end && (version.equals(ProtocolVersion.TLS_V1)
                                            || padding <= ivLength);
      for (int i = end - padding; padOk && version.equals(ProtocolVersion.TLS_V1) && i < end; i++)
        padOk = plain[i] == plain[end - 1];
      if (padOk)
        end -= padding;
    }
    int contentLength = Math.max(0, end - getMacLength());
    byte[] content = new byte[contentLength];
    System.arraycopy(plain, 0, content, 0, contentLength);
    macValue = new byte[end - contentLength];
    System.arraycopy(plain, contentLength, macValue, 0, macValue.length);
    macValid = padOk && end >= getMacLength()
      && (macAlgorithm == 0 || mac.verifyMac(macValue, sequence, type, contentLength, content));
    return content;
  }

  void clear() {
    mac.clear();
    cipher = null;
    macValue = null;
  }

  public String toString() {
    return "bulk = " + bulk + ", mac = " + macAlgorithm + (exportable ? ", exportable" : "");
  }
}
