/*
 * Base exception of the SSL package. It is an IOException, so socket and stream code that handles
 * I/O failures also handles SSL failures; it may carry the alert error that caused it.
 */
package com.ixvetro.SSL;

import java.io.IOException;

public class SSLException extends IOException {

  private Alert.Error error;

  public SSLException() {
  }

  public SSLException(String message) {
    super(message);
  }

  public SSLException(String message, Alert.Error error) {
    super(message);
    this.error = error;
  }

  /**
   * The alert error received from the peer, or null when the failure was not an alert.
   */
  public Alert.Error getError() {
    return error;
  }
}
