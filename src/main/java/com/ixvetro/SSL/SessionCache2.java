/*
 * Client-side session cache: sessions are stored and found by server name and port.
 */
package com.ixvetro.SSL;

public interface SessionCache2 {
  public void addSession(String server, int port, SessionParams session);
  public SessionParams getSession(String server, int port);
}
