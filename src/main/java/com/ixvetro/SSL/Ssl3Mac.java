/*
 * Computes SSL 3.0 MACs with two digests. writeDigest handles outgoing record MACs as well as the
 * handshake and finished hashes; readDigest handles verification of incoming records. Every MAC is
 * two passes: secret, inner pad and data, then secret, outer pad and the first result. Pads are
 * indexed by the algorithm code from MacFunction. initDigests creates the digests on first need,
 * and the two secret setters copy the write and read secrets.
 */
package com.ixvetro.SSL;

import com.ixvetro.crypto.AlgorithmException;
import com.ixvetro.crypto.Algorithms;
import com.ixvetro.crypto.MessageDigest;
import com.ixvetro.crypto.SecretData;
import com.ixvetro.utils.ByteUtils;

import java.io.IOException;

/**
 * Computes a MAC, using the algorithm prescribed by the SSL 3.0 standard.
 */
public class Ssl3Mac extends MacFunction {

  /**
   * Indexed by algorithm code: 48-byte pads for 1 (MD5), 40-byte pads for 2 (SHA-1). Slot 0 stays
   * null because code 0 has no digest.
   */
  public static byte[][] innerPad = new byte[3][];
  public static byte[][] outerPad = new byte[3][];

  static {
    innerPad[1] = new byte[48];
    outerPad[1] = new byte[48];
    ByteUtils.fill(innerPad[1], (byte) 0x36);
    ByteUtils.fill(outerPad[1], (byte) 0x5c);
    innerPad[2] = new byte[40];
    outerPad[2] = new byte[40];
    ByteUtils.fill(innerPad[2], (byte) 0x36);
    ByteUtils.fill(outerPad[2], (byte) 0x5c);
  }

  private MessageDigest readDigest;
  private byte[] readSecret;

  private byte[] writeSecret;

  private MessageDigest writeDigest;

  public Ssl3Mac() {
  }

  public Ssl3Mac(int macAlg, CertificateList certificateList) throws AlgorithmException {
    super(macAlg, certificateList);

    initDigests();

  }
  public void clear() {
    writeDigest = null;
    readDigest = null;
    ByteUtils.fill(writeSecret, (byte) 0);
    ByteUtils.fill(readSecret, (byte) 0);
    
  }
  /**
   * Compute a MAC using algorithm prescribed by SSL3.0.
   */
  public byte[] computeMac(long seqNum,
                           int type,
                           int length,
                           byte[] dataIn) {
    // Returns null when the algorithm is 0 or the digests have not been created yet.
    if (writeDigest == null)
      return null;

    writeDigest.reset();

    // SSL3.0 computes ...
    // hash1 = H(sec,innPad,seq,type,len,data) and
    // result = H(sec,outPad,hash1):

    writeDigest.update(writeSecret);
    writeDigest.update(innerPad[getAlgorithm()]);
    // The update overloads hash the sequence number, type and length in the fixed widths of long,
    // byte and short.
    writeDigest.update(seqNum);
    writeDigest.update((byte) type);
    writeDigest.update((short) length);
    writeDigest.update(dataIn);
    writeDigest.finish();
    byte[] hash1 = writeDigest.digest;

    writeDigest.reset();
    writeDigest.update(writeSecret);
    writeDigest.update(outerPad[getAlgorithm()]);
    writeDigest.update(hash1);
    writeDigest.finish();

    return writeDigest.digest;

  }


  public byte[] computeHandshakeMac(SecretData secret,
                                    byte[] handshakeMessages)
      throws IOException {
    // Creates the digests on demand, so handshake MACs work even before any secret setter has run.
    if (writeDigest == null)
      try {
        initDigests();
      } catch (AlgorithmException ae) {
        throw new SSLAlertException(ae.toString(), "SSL3", new Alert(Alert.Level.FATAL, Alert.Error.HANDSHAKE_FAILURE));
      }

    byte[] sender = secret.getData();
    if (writeDigest == null)
      return null;
    writeDigest.reset();
    // Hashes the handshake messages, then the given secret, then the inner pad. The outer pass
    // repeats the secret with the outer pad.
    writeDigest.update(handshakeMessages);
    writeDigest.update(sender);
    writeDigest.update(innerPad[getAlgorithm()]);
    writeDigest.finish();
    byte[] inner = writeDigest.digest;
    writeDigest.reset();
    writeDigest.update(sender);
    writeDigest.update(outerPad[getAlgorithm()]);
    writeDigest.update(inner);
    writeDigest.finish();
    return writeDigest.digest;
    
  }
  public byte[] computeFinishedMac(SecretData ms, byte[] handshakeMessages, byte[] sender)
      throws IOException {

    // This is the same as computing a handshake mac; with an extra
    // step when it comes to hashing in the of sender ...

    if (writeDigest == null)
      try {
        initDigests();
      } catch (AlgorithmException ae) {
        throw new SSLAlertException(ae.toString(), "SSL3", new Alert(Alert.Level.FATAL, Alert.Error.HANDSHAKE_FAILURE));
      }

    byte[] secret = ms.getData();
    if (writeDigest == null)
      return null;

    writeDigest.reset();
    // Same two passes as computeHandshakeMac, except that the sender label comes first and the
    // master secret sits after the messages.
    writeDigest.update(sender);
    writeDigest.update(handshakeMessages);
    writeDigest.update(secret);
    writeDigest.update(innerPad[getAlgorithm()]);
    writeDigest.finish();
    byte[] inner = writeDigest.digest;
    writeDigest.reset();
    writeDigest.update(secret);
    writeDigest.update(outerPad[getAlgorithm()]);
    writeDigest.update(inner);
    writeDigest.finish();
    return writeDigest.digest;
  }

  public void initDigests() throws AlgorithmException {
    // 1 = MD5, 2 = SHA-1, 0 = no MAC
    if (getAlgorithm() == 1) {
      readDigest = certificateList
          .createHash(Algorithms.PKCS_2_5);
      writeDigest = certificateList
          .createHash(Algorithms.PKCS_2_5);
    } else if (getAlgorithm() == 2) {
      readDigest = certificateList
          .createHash(Algorithms.OIW_SECURITY_26);
      writeDigest = certificateList
          .createHash(Algorithms.OIW_SECURITY_26);
    } else if (getAlgorithm() == 0) {
      readDigest = null;
      writeDigest = null;
    } else
      throw new AlgorithmException("Unrecognized " + "hashing algorithm");
  }
  public void setSecondarySecret(SecretData ms) throws IOException {
    if (ms != null) {
      // Copies into an array this object owns. A null secret becomes an empty array, so no secret
      // bytes are hashed.
      readSecret = new byte[ms.getData().length];
      System.arraycopy(ms.getData(), 0, readSecret, 0,
          readSecret.length);
    } else
      readSecret = new byte[0];

    // Digests are created only when missing, so existing ones are kept.
    if (readDigest == null)
      try {
        initDigests();

      } catch (AlgorithmException ae) {
        throw new SSLAlertException(ae.toString(), "SSL3", new Alert(Alert.Level.FATAL, Alert.Error.HANDSHAKE_FAILURE));
      }
  }
  public void setPrimarySecret(SecretData ms) throws IOException {
    if (ms != null) {
      writeSecret = new byte[ms.getData().length];
      System.arraycopy(ms.getData(), 0, writeSecret, 0,
          writeSecret.length);
    } else
      writeSecret = new byte[0];

    if (writeDigest == null)

      try {
        initDigests();
      } catch (AlgorithmException ae) {
        throw new SSLAlertException(ae.toString(), "SSL3", new Alert(Alert.Level.FATAL, Alert.Error.HANDSHAKE_FAILURE));
      }

  }
  /**
   * Computing verification MAC prescribed by SSL 3.0 standard.
   */

  public boolean verifyMac(byte[] macIn,
                           long seqNum,
                           int type,
                           int length,
                           byte[] dataIn) {
    byte[] mac = null;
    if (readDigest != null) {
      readDigest.reset();
      // SSL3.0 computes
      // hash1 = H(sec,innPad,seq,type,len,data) and
      // result = H(sec,outPad,hash1):
      readDigest.update(readSecret);
      readDigest.update(innerPad[getAlgorithm()]);
      readDigest.update(seqNum);
      readDigest.update((byte) type);
      readDigest.update((short) length);
      readDigest.update(dataIn);
      readDigest.finish();
      byte[] hash1 = readDigest.digest;
      readDigest.reset();
      readDigest.update(readSecret);
      readDigest.update(outerPad[getAlgorithm()]);
      readDigest.update(hash1);
      readDigest.finish();
      mac = readDigest.digest;
    }
    // Returns false when an incoming MAC arrives but none could be computed, or when the two
    // arrays differ. Both values are printed in hex to standard output before returning.
    if (mac == null && macIn != null || !ByteUtils.arraysEqual(mac, macIn)) {
      System.out.println("input mac: " + ByteUtils.toHex(macIn) + ", comp MAC: " + ByteUtils.toHex(mac));
      return false;
    }
    return true;
  }
}
