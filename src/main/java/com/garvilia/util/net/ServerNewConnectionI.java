package com.garvilia.util.net;

/**
 * Callback for code that handles the sockets a server accepts.
 */
public interface ServerNewConnectionI
{
	/** Called for each new connection accepted by a server.
	*/
	public void NewConnection(NewConnectionEvent event);
}
