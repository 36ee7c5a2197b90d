/*
 * Handshake body of type 13 that asks the peer for a certificate. Its layout is a count-prefixed
 * list of certificate type bytes, then a 16-bit total length, then distinguished names that each
 * carry their own 16-bit length. input parses this layout into the two arrays. output writes it
 * back, recomputing the outer length with authoritiesLength, and length() returns the same byte
 * count. toString maps type bytes to readable names.
 */
package com.ixvetro.SSL;

import com.ixvetro.utils.ByteUtils;
import com.ixvetro.utils.GrowableByteOutput;
import com.ixvetro.utils.ObjectList;

import asn1.TlvHeader;
import x509.extensions.DistinguishedName;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class CertificateRequest extends HandshakeMessage2 {

  private DistinguishedName[] certificateAuthorities;
  private byte[] certificateTypes;

  public CertificateRequest(InputStream i) throws IOException {
    input(i);
  }

  public CertificateRequest(byte[] certificateTypes, DistinguishedName[] certificateAuthorities) {
    this.certificateTypes = certificateTypes;
    this.certificateAuthorities = certificateAuthorities;
  }
  private int authoritiesLength() {
    int result = 0;
    for (int i = 0; i < certificateAuthorities.length; i++)
      result += length(certificateAuthorities[i]);
    return result;
    
  }
  public DistinguishedName[] getCertificateAuthorities() {
    return certificateAuthorities;
  }
  public int getHandshakeType() {
    return 13;
  }
  public void input(InputStream i) throws IOException {
    // The mask treats the count byte as unsigned, so counts from 128 to 255 do not become negative
    // array sizes.
    certificateTypes = new byte[ByteUtils.readByte(i) & 255];
    ByteUtils.readFully(certificateTypes, i);
    ObjectList objects = new ObjectList();
    int length = ByteUtils.readUint16(i) & 65535;
    while (length > 0) {
      int dnLength = ByteUtils.readUint16(i) & 65535;
      // Each entry uses its 2-byte prefix plus its name bytes from the outer length. For example,
      // with an outer length of 16 and one 14-byte name, 16 - (2 + 14) = 0 and the loop ends.
      length -= 2 + dnLength;
      objects.add(input(i, dnLength));
    }
    certificateAuthorities = new DistinguishedName[objects.size()];
    objects.copyInto(certificateAuthorities);

  }
  private DistinguishedName input(InputStream i, int length) throws IOException {
    byte[] dataIn = new byte[length];
    ByteUtils.readFully(dataIn, i);
    GrowableByteOutput dataOut = new GrowableByteOutput();
    // Prepend a SEQUENCE header when the encoded name lacks one
    if (dataIn[0] != 0x30)
      new TlvHeader(16, 0, 1, length).output(dataOut);
    // Without a SEQUENCE tag (0x30) in front, the generated header comes first and the raw name
    // bytes follow. With the tag present, the bytes pass through unchanged.
    dataOut.write(dataIn);
    InputStream dataStream = new ByteArrayInputStream(dataOut.toByteArray());
    DistinguishedName result = new DistinguishedName();
    result.input(dataStream);   
    return result;
  }

  public int length() {
    // 1 count byte, plus the type bytes, plus the 2-byte outer length, plus every name with its
    // own 2-byte prefix. For example, 2 types and one 14-byte name give 1 + 2 + 2 + 16 = 21.
    return 1 + certificateTypes.length + 2 + authoritiesLength();
  }

  private int length(DistinguishedName dn) {
    return 2 + dn.length();
  }
  public void output(OutputStream os) throws IOException {
    os.write(certificateTypes.length);
    os.write(certificateTypes);
    ByteUtils.writeUint16((short) authoritiesLength(), os);
    for (int i = 0; i < certificateAuthorities.length; i++)
      output(certificateAuthorities[i], os);

  }
  private void output(DistinguishedName dn, OutputStream os) throws IOException {
    ByteUtils.writeUint16((short) dn.length(), os);
    dn.output(os);
  }
  private static String typeName(String[] names, byte type) {
    int t = type & 255;
    // Codes outside the table print as decimal, so 20 gives "fortezza_dms" and 64 gives "64".
    // Codes whose table slot is empty print nothing.
    return t < names.length ? names[t] : String.valueOf(t);
  }
  public String toString() {
    String[] names = {"", "rsa_sign", "dss_sign", "rsa_fixed_dh", "dss_fixed_dh",
      "rsa_ephemeral_dh", "dss_ephemeral_dh", "", "",
      "", "", "", "", "", "", "", "", "", "", "", "fortezza_dms"};
    StringBuffer result = new StringBuffer();
    result.append("certTypes = {");
    for (int i = 0; i < certificateTypes.length; i++)
      result.append((i > 0 ? ", " : "") + typeName(names, certificateTypes[i]));
    result.append("}, CAs = \n");
    for (int i = 0; i < certificateAuthorities.length; i++)
      result.append(certificateAuthorities[i] + ";\n");
    return result.toString();
  }
}
