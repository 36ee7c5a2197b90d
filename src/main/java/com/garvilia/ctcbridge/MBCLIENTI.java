/*
 * Contract for a client that sends a message and returns the SIMMSG reply. It also adds or removes
 * extra MSGRCVRI receivers and reports whether it is connected.
 */
package com.garvilia.ctcbridge;

import com.garvilia.util.MSGRCVRI;

public interface MBCLIENTI 
{
    public SIMMSG SendRecv(String message);
    public void AddAdditionalDest(MSGRCVRI dest);
    public void RemoveAdditionalDest(MSGRCVRI dest);
    public boolean IsConnected();
    public String GetEncryptCode();
    public int GetMBVersion();
}
