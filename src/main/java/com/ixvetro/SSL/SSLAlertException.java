package com.ixvetro.SSL;

import java.util.Hashtable;

/**
 * This is the Exception thrown by an error condition of the SSL protocols.
 * 
 * <p>
 * An instance carries one or more Alert(s), keyed by the protocol they apply to. The alerts are
 * not sent automatically; the caller is expected to send the appropriate one.
 */

public final class SSLAlertException extends SSLException {

  public SSLAlertException(String s, String protocol, Alert a) {
    this(s, protocol, a, 0);

  }
  public SSLAlertException(String s, String protocol, Alert a, int errorCode) {
    super(s);
    alerts.put(protocol, a);
    this.errorCode = errorCode;
  }
  public void setAlert(String protocol, Alert a) {
    alerts.put(protocol, a);
  }
  public Alert getSsl3Alert() {
    return (Alert) alerts.get("SSL3");
  }
  public Alert getSslTlsAlert() {
    return (Alert) alerts.get("SSL_TLS");
  }
  public Alert getTls1Alert() {
    return (Alert) alerts.get("TLS1");
  }
  public int getErrorCode() {
    return errorCode;
  }

  private final Hashtable alerts = new Hashtable();
  private int errorCode = 0;

}
