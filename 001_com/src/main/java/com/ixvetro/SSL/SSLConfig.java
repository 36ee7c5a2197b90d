/*
 * Settings of an SSL socket: allowed protocol versions, cipher suites, trust store, certificates,
 * session caches and tracing. Several getters keep the names their callers use:
 * isHandshakeComplete is the trace switch and getOutputStream the trace stream, isExportMode,
 * isUseTls and isClientMode allow TLS 1.0, SSL 3.0 and SSL 2.0, isCloneable sends the first hello
 * in SSL 2.0 format, isCompressionEnabled tolerates a connection closed without close notify,
 * getKeySizes lists the SSL 2.0 cipher kinds, getKeyHolder is the random source (null for the
 * default), and getDHParams / getDHKeySize are the server's Diffie-Hellman prime and generator.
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
      copy.cipherSuites = (short[]) cipherSuites.clone();
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e.toString());
    }
  }

  /** The highest protocol version allowed, sent in the client hello. */
  public ProtocolVersion createKeyInfo() throws IOException {
    return new ProtocolVersion(allowSsl2, allowSsl3, allowTls1);
  }

  public boolean isHandshakeComplete() {
    return trace;
  }

  public void setHandshakeComplete(boolean trace) {
    this.trace = trace;
  }

  public OutputStream getOutputStream() {
    return System.out;
  }

  public boolean isExportMode() {
    return allowTls1;
  }

  public void setExportMode(boolean allowTls1) {
    this.allowTls1 = allowTls1;
  }

  public boolean isUseTls() {
    return allowSsl3;
  }

  public void setUseTls(boolean allowSsl3) {
    this.allowSsl3 = allowSsl3;
  }

  public boolean isClientMode() {
    return allowSsl2;
  }

  public void setClientMode(boolean allowSsl2) {
    this.allowSsl2 = allowSsl2;
  }

  public boolean isCloneable() {
    return v2Hello;
  }

  public void setCloneable(boolean v2Hello) {
    this.v2Hello = v2Hello;
  }

  public boolean isCompressionEnabled() {
    return ignoreMissingCloseNotify;
  }

  public void setCompressionEnabled(boolean ignore) {
    ignoreMissingCloseNotify = ignore;
  }

  /** The enabled cipher suites, most preferred first. */
  public short[] getCipherSuites() {
    return (short[]) cipherSuites.clone();
  }

  public void setCipherSuites(short[] suites) {
    cipherSuites = (short[]) suites.clone();
  }

  public TrustStore getTrustStore() {
    return trustStore;
  }

  public void setTrustStore(TrustStore trustStore) {
    this.trustStore = trustStore;
  }

  public int[] getKeySizes() {
    // SSL 2.0 cipher kinds: RC4 128, RC4 export, RC2 CBC 128, RC2 CBC export, IDEA, DES, 3DES
    return new int[] { 0x010080, 0x020080, 0x030080, 0x040080, 0x050080, 0x060040, 0x0700c0 };
  }

  public RandomSource2 getKeyHolder() {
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

  public BigInteger getDHParams() {
    return null;
  }

  public BigInteger getDHKeySize() {
    return null;
  }

  public RsaPrivateKey getEphemeralRSAKey() {
    return null;
  }
}
