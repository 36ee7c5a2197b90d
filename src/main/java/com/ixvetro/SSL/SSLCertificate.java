/*
 * Certificate handshake message (type 11) and the certificate chain it carries, the sender's own
 * certificate first. A received chain remembers the host name it came from; only a local chain
 * would hold a private key.
 */
package com.ixvetro.SSL;

import com.ixvetro.crypto.AlgorithmKey;
import com.ixvetro.crypto.PrivateKey;
import com.ixvetro.utils.ByteUtils;

import x509.extensions.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class SSLCertificate extends HandshakeMessage2 {

  Vector certificateList = new Vector();
  private PrivateKey privateKey;
  private String hostName;

  SSLCertificate(InputStream in, String hostName) throws IOException {
    this.hostName = hostName;
    input(in);
  }

  public Vector getCertificateList() {
    return certificateList;
  }

  /** The certificate of the sender itself. */
  public X509Certificate getBottomCert() {
    return (X509Certificate) certificateList.elementAt(0);
  }

  /** The last certificate of the chain. */
  public X509Certificate rootCA() {
    return (X509Certificate) certificateList.lastElement();
  }

  public AlgorithmKey getPublicKey() {
    return getBottomCert().getPublicKey();
  }

  public PrivateKey getPrivateKey() {
    return privateKey;
  }

  public String getHostName() {
    return hostName;
  }

  public int getHandshakeType() {
    return 11;
  }

  public void input(InputStream in) throws IOException {
    byte[] list = ByteUtils.readBytes(in, ByteUtils.readUint24(in));
    InputStream listIn = new ByteArrayInputStream(list);
    certificateList = new Vector();
    while (listIn.available() > 0) {
      byte[] der = ByteUtils.readBytes(listIn, ByteUtils.readUint24(listIn));
      certificateList.addElement(new X509Certificate(new ByteArrayInputStream(der)));
    }
  }

  public int length() {
    int length = 3;
    for (int i = 0; i < certificateList.size(); i++)
      length += 3 + ((X509Certificate) certificateList.elementAt(i)).length();
    return length;
  }

  public void output(OutputStream out) throws IOException {
    ByteUtils.writeUint24(length() - 3, out);
    for (int i = 0; i < certificateList.size(); i++) {
      X509Certificate cert = (X509Certificate) certificateList.elementAt(i);
      ByteUtils.writeUint24(cert.length(), out);
      cert.output(out);
    }
  }

  public String toString() {
    return "Certificate chain of " + certificateList.size() + ": " + certificateList;
  }
}
