package com.garvilia.util.net;

/**
 * Listener for connection status changes of a socket.
 */
public interface ConnectionStatusListenerI {
    // Called when the connection status of the socket changes.
    void ConnectionStatusChange(int newStatusNum, String newStatus);
}
