/*
 * Plain record fields shared by the record classes: content type, protocol version and fragment.
 */
package com.ixvetro.SSL;

import java.io.IOException;

abstract class RecordBase {

  private int contentType;
  private ProtocolVersion version;
  private byte[] data = new byte[0];

  RecordBase(ProtocolVersion version) {
    this.version = version;
  }

  public int getContentType() {
    return contentType;
  }

  public void setContentType(int contentType) {
    this.contentType = contentType;
  }

  /** The content type as written in the record header. */
  public int getTypeByte() {
    return contentType & 0xff;
  }

  public ProtocolVersion getVersion() {
    return version;
  }

  public void setVersion(ProtocolVersion version) {
    this.version = version;
  }

  public byte[] getData() {
    return data;
  }

  public void setFragment(byte[] fragment) throws IOException {
    data = fragment;
  }

  public void setContent(int type, byte[] fragment) {
    contentType = type;
    data = fragment;
  }
}
