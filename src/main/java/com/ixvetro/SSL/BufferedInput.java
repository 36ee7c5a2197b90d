/*
 * Buffered socket input with mark and reset, so the record code can look ahead at headers and
 * rewind to the start of a record that has not fully arrived.
 */
package com.ixvetro.SSL;

import java.io.BufferedInputStream;
import java.io.InputStream;

class BufferedInput extends BufferedInputStream {

  BufferedInput(InputStream in) {
    super(in);
  }
}
