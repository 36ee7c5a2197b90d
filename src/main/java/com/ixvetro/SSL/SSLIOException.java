/*
 * An IOException for SSL failures, so code that handles stream errors also catches it; it can
 * carry a detail message.
 */
package com.ixvetro.SSL;

import java.io.IOException;

public class SSLIOException extends IOException {
   /**
    * Constructs an <code>SSLIOException</code> with no detail message.
    */
   public SSLIOException() {
   }

  /**
   * Constructs an <code>SSLIOException</code> with the specified
   * detail message. A detail message is a String that describes
   * this particular exception.
   * @param s the String containing a detail message
   */
  public SSLIOException(String s) {
    super(s);
  }
}
