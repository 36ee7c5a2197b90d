/*
 * Exception type for SSL protocol errors, with or without a detail message.
 */
package com.ixvetro.SSL;

public class SSLProtocolException extends SSLException {
  public SSLProtocolException () {
  }

  public SSLProtocolException (String s) {
    super (s);
  }
}
