/*
 * Reads and writes a server hello body in this layout: a type byte (4), a session-id-hit flag, a
 * certificate type, a protocol version, three 16-bit lengths, and then certificate bytes, cipher
 * kinds as 24-bit values, and connection-id bytes. It uses the version field inherited from
 * ServerHello. clear overwrites the buffers and resets them to empty.
 */
package com.ixvetro.SSL;

import com.ixvetro.utils.ByteUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RecordInput extends ServerHello {

  private int certificateType;

  private int[] cipherKinds = {};

  private byte[] certificateData = {};

  private byte[] connectionIdData = {};

  private boolean sessionIdHit;

  private x509.extensions.BagBase certificateBag;

  public RecordInput() {
  }

  public void clear() {
    // Old contents are overwritten before the references are replaced, so previous values are not
    // left in the discarded arrays.
    ByteUtils.fill(certificateData, (byte) 0);
    ByteUtils.fill(cipherKinds, 0);
    ByteUtils.fill(connectionIdData, (byte) 0);
    certificateData = new byte[0];
    cipherKinds = new int[0];
    connectionIdData = new byte[0];
    certificateBag = null;
    certificateType = 0;
  }

  public final byte messageType() {
    return 4;
  }


  public ProtocolVersion getVersion() {
    return version;
  }

  public void input(InputStream s) throws IOException {

    byte type = (byte) s.read();
    if (type != this.messageType())
      throw new IOException("Attempted to fill a ServerHelloMessageV2 object " + "with a different type " + "message: " + type);
    // Any nonzero byte counts as a hit, and output always writes 1 for it.
    if (s.read() == 0)
      sessionIdHit = false;
    else
      sessionIdHit = true;
    certificateType = s.read();
    // An existing ProtocolVersion object is refilled in place instead of being replaced.
    if (version == null)
      version = new ProtocolVersion(s);
    else
      version.input(s);
    int certificateLength = ByteUtils.readUint16(s) & 0xFFFF;
    int cipherKindsLength = ByteUtils.readUint16(s) & 0xFFFF;
    int connectionIdLength = ByteUtils.readUint16(s) & 0xFFFF;
    certificateBag = null;
    certificateData = new byte[certificateLength];
    // The length field counts bytes and each cipher kind takes 3 of them. For example, a length of
    // 9 gives 3 entries.
    cipherKinds = new int[cipherKindsLength / 3];
    connectionIdData = new byte[connectionIdLength];

    ByteUtils.readFully(certificateData, s);
    for (int i = 0; i < cipherKinds.length; i++) {
      cipherKinds[i] = ByteUtils.readUint24(s);
    }
    ByteUtils.readFully(connectionIdData, s);

  }
  public int length() {
    // 11 fixed bytes cover the type, hit flag, certificate type, version and the three 16-bit
    // lengths. The variable parts follow, with cipher kinds at 3 bytes each.
    return 11 + certificateData.length + cipherKinds.length * 3
        + connectionIdData.length;
  }

  public void output(OutputStream s) throws IOException {
    s.write(this.messageType());

    if (sessionIdHit)
      s.write(1);
    else
      s.write(0);

    s.write(certificateType);
    version.output(s);

    ByteUtils.writeUint16(certificateData.length, s);
    // Writes the byte count, the reverse of the division by 3 in input.
    ByteUtils.writeUint16(cipherKinds.length * 3, s);
    ByteUtils.writeUint16(connectionIdData.length, s);

    s.write(certificateData);
    for (int i = 0; i < cipherKinds.length; i++) {
      ByteUtils.writeUint24(cipherKinds[i], s);
    }
    s.write(connectionIdData);

  }
  public String toString() {
    StringBuffer result = new StringBuffer("(ServerHelloV2){");
    result.append("SessionIDHit=" + sessionIdHit + ", ");
    result.append("CertificateType=" + certificateType + ", ");
    result.append("ServerVersion=" + version + ", ");
    if (certificateBag == null)
      result.append("CertificateData=" + ByteUtils.toHex(certificateData) + ", ");
    else
      result.append("CertificateData={" + certificateBag + "}, ");
    result.append("CipherKinds={");
    for (int i = 0; i < cipherKinds.length; i++) {
      result.append(cipherKinds[i]);
      if (i + 1 != cipherKinds.length)
        result.append(", ");
    }
    result.append("}, ");
    result.append("ConnectionIDData=" + ByteUtils.toHex(connectionIdData) + "}");
    return result.toString();
  }
}
