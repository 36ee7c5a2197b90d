/*
 * Holds the per-handshake state that both directions share: configuration, certificate list,
 * direction, version, host name, random source, and a buffer of handshake bytes. The constructor
 * calls initialize, which takes the random source from the certificate list and, only for an
 * outbound side, starts with the configuration's highest version. negotiateVersion and
 * isVersionSupported check a peer's version against the configuration's allow flags. Failures
 * surface as SSLAlertException carrying a TLS1 alert and an SSL3 alert, one for each protocol.
 */
package com.ixvetro.SSL;

import com.ixvetro.crypto.RandomSource2;
import com.ixvetro.utils.GrowableByteOutput;

import java.io.IOException;

/**
 * Holds the handshake information that connection initiating and receiving parties have in
 * common, along with helper methods.
 */

class HandshakeCallback {

  private boolean active;

  private SSLConfig config;

  private CertificateList certificateList;

  private boolean outbound;

  private ProtocolVersion version;

  private String hostName;

  private RandomSource2 randomSource;

  private GrowableByteOutput handshakeBytes;

  /**
   * Create a structure to hold necessary information for handshaking. If outbound is true, the SSL
   * instance acts as the <code>client</code> and initiates the connection;
   */
  public HandshakeCallback(SSLConfig s, boolean outbound, CertificateList certificateList) throws IOException {

    this.outbound = outbound;
    this.certificateList = certificateList;
    // certificateList must be assigned before this call, because initialize reads it to pick the
    // random source.
    initialize(s);
    handshakeBytes = new GrowableByteOutput();
  }
  public final boolean isVersionSupported(ProtocolVersion newVersion) throws SSLException {

    int reqMajor = newVersion.getMajor();
    int reqMinor = newVersion.getMinor();
    // SSL_V3 needs the SSL3 flag. TLS_V1, and any other version with a major of at least 3, is
    // accepted under either flag. For example, 3.2 with only SSL3 allowed returns true. Any major
    // below 3 returns false, whatever isAllowSsl2 says.
    if (newVersion.equals(ProtocolVersion.SSL_V3) && config.isAllowSsl3())
      return true;

    else if (newVersion.equals(ProtocolVersion.TLS_V1)
        && (config.isAllowTls1() || config.isAllowSsl3()))
      return true;

    else if (!newVersion.equals(ProtocolVersion.SSL_V3) && reqMajor >= 3 && (config.isAllowTls1() || config.isAllowSsl3()))
      return true;
    else
      return false;
  }

  public final void appendHandshake(byte[] data) throws IOException {
    try {
      handshakeBytes.write(data);
    } catch (IOException e) {

      // The alert depends on the protocol: TLS1 callers get INTERNAL_ERROR and SSL3 callers get
      // HANDSHAKE_FAILURE.
      SSLAlertException ae = new SSLAlertException(e.toString(), "TLS1", new Alert(Alert.Level.FATAL, Alert.Error.INTERNAL_ERROR));
      ae.setAlert("SSL3", new Alert(Alert.Level.FATAL, Alert.Error.HANDSHAKE_FAILURE));
      throw ae;

    }
  }

  public final boolean isActive() {
    return active;
  }

  public final ProtocolVersion getVersion() {
    return version;
  }

  public final byte[] getHandshakeBytes() {
    // Returns everything appended so far, in the order appendHandshake received it.
    return handshakeBytes.toByteArray();
  }
  /**
   * Negotiate a protocol version, based on the configuration in config. If no suitable protocol
   * is found throw a SSLAlertException indicating an
   * {@link com.ixvetro.SSL.Alert.Error#PROTOCOL_VERSION}
   */
  public final ProtocolVersion negotiateVersion(ProtocolVersion newVersion)
      throws SSLException {
    int reqMajor = newVersion.getMajor();
    int reqMinor = newVersion.getMinor();
    // Picks the first allowed version in the order TLS, SSL3, SSL2 whose thresholds the request
    // meets. For example, 3.2 with TLS allowed gives TLS_V1. 3.0 with TLS and SSL3 allowed gives
    // SSL_V3, because minor 0 fails the TLS test. 2.0 with only SSL3 allowed throws.
    if (config.isAllowTls1() && reqMajor >= 3 && reqMinor >= 1)
      return ProtocolVersion.TLS_V1;
    else if (config.isAllowSsl3() && reqMajor >= 3 && reqMinor >= 0)
      return ProtocolVersion.SSL_V3;
    else if (config.isAllowSsl2() && reqMajor >= 2 && reqMinor >= 0)
      return ProtocolVersion.SSL_V2;
    else {
      SSLAlertException ae = new SSLAlertException("Unacceptable protocol version", "TLS1", new Alert(Alert.Level.FATAL, Alert.Error.PROTOCOL_VERSION));
      ae.setAlert("SSL3", new Alert(Alert.Level.FATAL, Alert.Error.HANDSHAKE_FAILURE));
      throw ae;
    }

  }

  public final RandomSource2 getRandomSource() {
    return randomSource;
  }

  public final CertificateList getCertificateList() {
    return certificateList;
  }

  public final SSLConfig getConfig() {
    return config;
  }

  public final String getHostName() {
    return hostName;
  }
  /**
   * Return true if this handshake is outgoing. In other words, the SSL isntance is acting as the
   * SSL <code>client</code>.
   */
  public final boolean isOutbound() {
    return outbound;
  }

  public final void setActive(boolean b) {
    active = b;
  }

  public final void setVersion(ProtocolVersion version) {
    this.version = version;
  }

  public final void initialize(SSLConfig s) throws IOException {
    config = s;
    randomSource = certificateList.randomOrDefault(s
        .getRandomSource());
    // An inbound side starts with no version; it stays null until setVersion is called.
    version = (outbound ? s.createHighestVersion() : null);
  }

  public final void setHostName(String string) {
    hostName = string;
  }

  public final boolean isCipherSupported(short cipher) {
    short[] offeredCipherSuites;
    // Both branches read config.getCipherSuites(), so the result is the same in either direction.
    if (outbound)
      offeredCipherSuites = config.getCipherSuites();
    else
      offeredCipherSuites = config.getCipherSuites();
    return containsCipher(offeredCipherSuites, cipher);
  }

  /**
   * Linear scan for an exact match. An empty array returns false.
   */
  public final boolean containsCipher(short[] cs, short cipher) {
    for (int i = 0; i < cs.length; i++)
      if (cipher == cs[i])
        return true;
    return false;
  }

}
