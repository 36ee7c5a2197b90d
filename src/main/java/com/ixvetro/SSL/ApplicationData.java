/*
 * Carries an application payload as raw bytes with content type 0x17. output writes the bytes
 * unchanged, and length reports their count.
 */
package com.ixvetro.SSL;

import com.ixvetro.utils.ByteUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class ApplicationData extends Message {

  private byte[] data;

  public ApplicationData(InputStream s) throws IOException {
    // The buffer is sized from available(), so the constructor reads exactly what the stream
    // reports as ready. If nothing is available, the payload is empty.
    data = new byte[s.available()];
    this.input(s);
  }
  public ApplicationData(byte[] data) {
    this.data = data;
  }
  public byte[] getData() {
    return this.data;
  }
  public int getType() {
    return 0x17;
  }
  public void input(InputStream in) throws IOException {
    ByteUtils.readFully(data, in);

  }
  public int length() {
    return data.length;
  }
  public void output(OutputStream out) throws IOException {
    out.write(data);

  }
  public String toString() {
    // Decodes the bytes with the platform default charset.
    return "Application data: " + new String(data);
  }
}
