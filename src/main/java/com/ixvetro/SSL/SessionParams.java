/*
 * The parameters of an established session: ID, protocol version, local and peer certificates,
 * cipher suite and master secret. A session can be cached for resumption until its expiration
 * time; copies handed out are clones, and erase wipes the secret.
 */
package com.ixvetro.SSL;

import com.ixvetro.crypto.SecretData;

import java.io.Serializable;

public class SessionParams implements Cloneable, Serializable {

  SessionID sessionID;
  private ProtocolVersion protocolVersion;
  private SSLCertificate cert;
  private SSLCertificate peerCert;
  private short cipherSuite;
  private SecretData masterSecret;
  private long expiration;
  private String serverNameAndPort;

  public SessionParams(SessionID sessionID, ProtocolVersion protocolVersion, SSLCertificate cert,
                       SSLCertificate peerCert, short cipherSuite, SecretData masterSecret) {
    // a copy, so that wiping the connection's or the hello's ID leaves this one intact
    this.sessionID = sessionID == null ? null : new SessionID(sessionID.getBytes());
    this.protocolVersion = protocolVersion;
    this.cert = cert;
    this.peerCert = peerCert;
    this.cipherSuite = cipherSuite;
    this.masterSecret = masterSecret;
  }

  public SessionID getSessionID() {
    return sessionID == null ? null : new SessionID(sessionID.getBytes());
  }

  public ProtocolVersion getProtocolVersion() {
    return protocolVersion;
  }

  public SSLCertificate getCert() {
    return cert;
  }

  public SSLCertificate getPeerCert() {
    return peerCert;
  }

  /** The negotiated cipher suite, with the values of the SSL and TLS specifications. */
  public short getCipherSuite() {
    return cipherSuite;
  }

  public SecretData getMasterSecretKey() {
    return masterSecret;
  }

  /** Sets the expiration to the given number of milliseconds from now. */
  public void setExpirationDate(long lifetime) {
    expiration = System.currentTimeMillis() + lifetime;
  }

  /** True while the session has not expired. */
  public boolean verifyExpiration() {
    return System.currentTimeMillis() < expiration;
  }

  public String getServerNameAndPort() {
    return serverNameAndPort;
  }

  public void setServerNameAndPort(String serverNameAndPort) {
    this.serverNameAndPort = serverNameAndPort;
  }

  /** Wipes the master secret; the session can no longer be resumed. */
  public void erase() {
    if (masterSecret != null)
      masterSecret.reset();
  }

  public Object clone() {
    try {
      SessionParams copy = (SessionParams) super.clone();
      if (masterSecret != null)
        copy.masterSecret = (SecretData) masterSecret.clone();
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e.toString());
    }
  }

  public String toString() {
    return "SessionID = " + sessionID + ", version = " + protocolVersion
      + ", cipherSuite = 0x" + Integer.toString(cipherSuite & 0xffff, 16);
  }
}
