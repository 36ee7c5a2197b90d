/*
 * Single-byte change cipher spec record with content type 20. Reading consumes and discards one
 * byte without checking it, while output always writes the value 1, matching length.
 */
package com.ixvetro.SSL;

import com.ixvetro.utils.ByteUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class ChangeCipherSpec extends Message {
  
  public ChangeCipherSpec() {}

  public ChangeCipherSpec(InputStream is) throws IOException {
    input(is);
  }
	
  public int getType() {
    return 20;
  }

  public void input(InputStream is) throws IOException {
    ByteUtils.readByte(is);
  }
    
  public int length() {
    return 1;
  }

  public void output(OutputStream os) throws IOException {
    os.write(1);
  }
    
  public String toString() {
    return "Change Cipher Spec Message";
  }
}
