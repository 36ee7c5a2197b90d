/*
 * One-byte compression method of the hello messages. Only NULL (0) is defined.
 */
package com.ixvetro.SSL;

import com.ixvetro.utils.ByteUtils;
import com.ixvetro.utils.OutputWritable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class CompressionMethod implements OutputWritable {

  /**
   * This is the only constant. Other values come only from the stream constructor, which accepts
   * any byte.
   */
  public static final CompressionMethod NULL = new CompressionMethod(0);

  private int value;

  private CompressionMethod(int value) {
    this.value = value;
  }

  public CompressionMethod(InputStream in) throws IOException {
    // The mask keeps a byte above 127 from turning negative, so values run 0 to 255.
    value = ByteUtils.readByte(in) & 0xff;
  }

  public int getInput() {
    return value;
  }

  /**
   * Always one byte, matching what output writes.
   */
  public int length() {
    return 1;
  }

  public void output(OutputStream out) throws IOException {
    out.write(value);
  }

  public String toString() {
    return Integer.toString(value);
  }
}
