/*
 * Checks the certificate chain a peer sends. Each certificate must be within its validity period,
 * have no unsupported critical extension, be signed by the next certificate of the chain and not
 * be listed in a known revocation list of its issuer. When trusted certificates are known, the
 * chain must also end in one of them. verify returns 0 for a valid chain, 1 invalid,
 * 2 unsupported, 3 revoked and 4 expired; subclasses may override it.
 */
package com.ixvetro.SSL;

import com.ixvetro.crypto.SignatureVerificationException;

import x509.extensions.RevocationList;
import x509.extensions.X509Certificate;

import java.util.Vector;

public class TrustStore {

  private Vector trusted = new Vector();
  private Vector crls = new Vector();

  public TrustStore() {
  }

  public void add(X509Certificate[] certificates) {
    for (int i = 0; i < certificates.length; i++)
      if (!trusted.contains(certificates[i]))
        trusted.addElement(certificates[i]);
  }

  public void add(RevocationList[] lists) {
    for (int i = 0; i < lists.length; i++)
      if (!crls.contains(lists[i]))
        crls.addElement(lists[i]);
  }

  public int verify(SSLCertificate certificate) {
    Vector chain = certificate.getCertificateList();
    if (chain.size() == 0)
      return 1;
    try {
      X509Certificate cert = null;
      for (int i = 0; i < chain.size(); i++) {
        cert = (X509Certificate) chain.elementAt(i);
        if (!cert.isDateValid())
          return 4;
        X509Certificate issuer = i + 1 < chain.size() ? (X509Certificate) chain.elementAt(i + 1)
                                                      : findIssuer(cert);
        if (issuer != null)
          cert.setIssuerCertificate(issuer);
        if (isRevoked(cert))
          return 3;
        if (!cert.isValid())
          return 1;
      }
      if (trusted.size() > 0 && !trusted.contains(cert) && !trusted.contains(findIssuer(cert)))
        return 1;
      return 0;
    } catch (SignatureVerificationException e) {
      return 2;
    } catch (RuntimeException e) {
      return 1;
    }
  }

  /** The trusted certificate that issued cert, or cert itself when it is self-issued. */
  private X509Certificate findIssuer(X509Certificate cert) {
    for (int i = 0; i < trusted.size(); i++) {
      X509Certificate candidate = (X509Certificate) trusted.elementAt(i);
      if (candidate.getSubjectName().equals(cert.getIssuer()))
        return candidate;
    }
    return cert.getSubjectName().equals(cert.getIssuer()) ? cert : null;
  }

  private boolean isRevoked(X509Certificate cert) {
    for (int i = 0; i < crls.size(); i++) {
      RevocationList crl = (RevocationList) crls.elementAt(i);
      if (crl.getIssuer().equals(cert.getIssuer()) && crl.isRevoked(cert.getSerialNumber()))
        return true;
    }
    return false;
  }
}
