package com.garvilia.util.net;

/**
 * Contract for a listening server that SERVERMGR can list and stop.
 */
public interface ServerI
{
    public void ChangePort(int newPort);

    public void StopServer();

    /** Returns the port on which the server is listening. */
    public int GetListeningPort();

    /** used only for debugging/monitoring purposes*/
    public String GetServerPurpose();

    /**
     * Shown as "SSL" in the port column of SERVERMGR.GetStats.
     */
    public boolean IsSSL();
}
