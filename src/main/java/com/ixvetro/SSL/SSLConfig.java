/*
 * Settings of an SSL socket: allowed protocol versions, cipher suites, trust store, certificates,
 * session caches and tracing. isV2Hello sends the first hello in SSL 2.0 format,
 * isIgnoreMissingCloseNotify tolerates a connection closed without close notify, and
 * getRandomSource is null for the default random source.
 */
package com.ixvetro.SSL;

import com.ixvetro.crypto.RandomSource2;
import com.ixvetro.crypto.RsaPrivateKey;

import x509.extensions.DistinguishedName;
import x509.extensions.RevocationList;
import x509.extensions.X509Certificate;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Vector;

public class SSLConfig implements Cloneable {

  private static SessionCache2 globalClientSessionCache;

  private boolean trace;
  private boolean allowTls1 = true;
  private boolean allowSsl3 = true;
  private boolean allowSsl2 = false;
  private boolean v2Hello = false;
  private boolean ignoreMissingCloseNotify = false;
  private short[] cipherSuites = {
    53, 47, 57, 51, 56, 50, 10, 22, 19, 9, 21, 18, 5, 4
  };
  private TrustStore trustStore = new TrustStore();
  private SessionCache2 clientSessionCache;
  private SessionCache serverSessionCache;

  public SSLConfig() {
  }

  public Object clone() {
    try {
      SSLConfig copy = (SSLConfig) super.clone();
      copy.cipherSuites = cipherSuites.clone();
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e.toString());
    }
  }

  /** The highest protocol version allowed, sent in the client hello. */
  public ProtocolVersion createHighestVersion() throws IOException {
    return new ProtocolVersion(allowSsl2, allowSsl3, allowTls1);
  }

  public boolean isTraceEnabled() {
    return trace;
  }

  public void setTraceEnabled(boolean trace) {
    this.trace = trace;
  }

  public OutputStream getTraceStream() {
    return System.out;
  }

  public boolean isAllowTls1() {
    return allowTls1;
  }

  public void setAllowTls1(boolean allowTls1) {
    this.allowTls1 = allowTls1;
  }

  public boolean isAllowSsl3() {
    return allowSsl3;
  }

  public void setAllowSsl3(boolean allowSsl3) {
    this.allowSsl3 = allowSsl3;
  }

  public boolean isAllowSsl2() {
    return allowSsl2;
  }

  public void setAllowSsl2(boolean allowSsl2) {
    this.allowSsl2 = allowSsl2;
  }

  public boolean isV2Hello() {
    return v2Hello;
  }

  public void setV2Hello(boolean v2Hello) {
    this.v2Hello = v2Hello;
  }

  public boolean isIgnoreMissingCloseNotify() {
    return ignoreMissingCloseNotify;
  }

  public void setIgnoreMissingCloseNotify(boolean ignore) {
    ignoreMissingCloseNotify = ignore;
  }

  /** The enabled cipher suites, most preferred first. */
  public short[] getCipherSuites() {
    return cipherSuites.clone();
  }

  public void setCipherSuites(short[] suites) {
    cipherSuites = suites.clone();
  }

  public TrustStore getTrustStore() {
    return trustStore;
  }

  public void setTrustStore(TrustStore trustStore) {
    this.trustStore = trustStore;
  }

  public int[] getSsl2CipherKinds() {
    // SSL 2.0 cipher kinds: RC4 128, RC4 export, RC2 CBC 128, RC2 CBC export, IDEA, DES, 3DES
    return new int[] { 0x010080, 0x020080, 0x030080, 0x040080, 0x050080, 0x060040, 0x0700c0 };
  }

  public RandomSource2 getRandomSource() {
    return null;
  }

  public boolean isSessionCacheEnabled() {
    return true;
  }

  public SessionCache2 getClientSessionCache() {
    return clientSessionCache;
  }

  public static SessionCache2 getGlobalClientSessionCache() {
    return globalClientSessionCache;
  }

  public static void setGlobalClientSessionCache(SessionCache2 cache) {
    globalClientSessionCache = cache;
  }

  public SessionCache getServerSessionCache() {
    return serverSessionCache;
  }

  public void setServerSessionCache(SessionCache cache) {
    serverSessionCache = cache;
  }

  /** A session to resume instead of looking one up in the cache. */
  public SessionParams getSessionParams() {
    return null;
  }

  public SSLCertificate getCertificate() {
    return null;
  }

  public SSLCertificate getPeerCertificate() {
    return null;
  }

  public Vector getCertificates() {
    return new Vector();
  }

  public boolean isClientAuthRequested() {
    return false;
  }

  public boolean isClientAuthRequired() {
    return false;
  }

  public boolean isVerifyClient() {
    return false;
  }

  public byte[] getCertificateTypes() {
    return new byte[] { 1, 2 };
  }

  public DistinguishedName[] getCertificateAuthorities() {
    return new DistinguishedName[0];
  }

  public boolean isStrictCertificateSelection() {
    return false;
  }

  public boolean isHostNameVerificationEnabled() {
    return false;
  }

  /** A chain check used instead of the trust store, or null. */
  public ChainValidator getChainValidator() {
    return null;
  }

  public X509Certificate[] getTrustedCertificates() {
    return new X509Certificate[0];
  }

  public RevocationList[] getCRLs() {
    return new RevocationList[0];
  }

  public BigInteger getDHPrime() {
    return null;
  }

  public BigInteger getDHGenerator() {
    return null;
  }

  public RsaPrivateKey getEphemeralRSAKey() {
    return null;
  }
}
