/*
 * Stores session parameters and looks them up by session ID.
 */
package com.ixvetro.SSL;

public interface SessionCache {
  public void addSession(SessionParams session);
  public SessionParams getSession(SessionID sessionId);
}
