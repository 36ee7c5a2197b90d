/*
 * Record MAC of one direction. Algorithm 1 is MD5, 2 is SHA-1 and 0 means no MAC. SSL 3.0 uses
 * its own padded-hash MAC (Ssl3Mac), TLS 1.0 uses HMAC (DualHashFunction). The primary secret keys
 * the MACs computed for sent records, the secondary one the MACs checked on received records.
 */
package com.ixvetro.SSL;

import com.ixvetro.crypto.AlgorithmException;
import com.ixvetro.crypto.SecretData;

import java.io.IOException;

abstract class MacFunction {

  private int algorithm;
  protected CertificateList certificateList;

  protected MacFunction() {
  }

  protected MacFunction(int algorithm, CertificateList certificateList) {
    this.algorithm = algorithm;
    this.certificateList = certificateList;
  }

  static MacFunction getInstance(int algorithm, ProtocolVersion version, CertificateList certificateList)
      throws AlgorithmException {
    if (version.equals(ProtocolVersion.TLS_V1))
      return new DualHashFunction(algorithm, certificateList);
    return new Ssl3Mac(algorithm, certificateList);
  }

  public int getAlgorithm() {
    return algorithm;
  }

  public abstract byte[] computeMac(long sequenceNumber, int contentType, int length, byte[] content);

  public abstract boolean verifyMac(byte[] mac, long sequenceNumber, int contentType, int length,
                                    byte[] content);

  public abstract void setPrimarySecret(SecretData secret) throws IOException;

  public abstract void setSecondarySecret(SecretData secret) throws IOException;

  public abstract void clear();
}
