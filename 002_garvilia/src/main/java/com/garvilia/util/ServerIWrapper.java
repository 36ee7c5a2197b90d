/*
 * Subclasses SERVER with a protected constructor taking a listening port, a session-per-connection
 * flag, a ServerNewConnectionI handler, a ServerInternalsI, an MCONTROL and a debug id, and
 * overrides NewConnection, which takes a Socket. Three private fields hold a handler of that type,
 * an int connection count and a separate Object kept next to the count.
 */
package com.garvilia.util;

import java.net.Socket;

import unnamed.ServerNewConnectionI;

class ServerIWrapper extends SERVER {

	private ServerNewConnectionI newConnectionHandler;
	private int connectionCount;
	private Object connectionCountLock;

	protected ServerIWrapper(
			int listeningPort,
			boolean sessionPerConnection,
			ServerNewConnectionI newConnectionEventHandler,
			ServerInternalsI serverIntegrationI,
			MCONTROL mc,
			String dbgID) {
		super(0, false, null, null);
		throw new Error("Unresolved compilation problems: \n\tThe import com.garvilia.util.net.NewConnectionEvent cannot be resolved\n\tThe import com.garvilia.util.net.SERVERMGR cannot be resolved\n\tThe import com.garvilia.util.net.ServerI cannot be resolved\n\tThe import com.garvilia.util.net.ServerNewConnectionI cannot be resolved\n\tServerI cannot be resolved to a type\n\tServerI cannot be resolved to a type\n\tServerNewConnectionI cannot be resolved to a type\n\tServerI cannot be resolved to a type\n\tSERVERMGR cannot be resolved\n\tSERVERMGR cannot be resolved\n\tThe hierarchy of the type ServerIWrapper is inconsistent\n\tServerNewConnectionI cannot be resolved to a type\n\tServerNewConnectionI cannot be resolved to a type\n\tServerNewConnectionI cannot be resolved to a type\n\tNewConnectionEvent cannot be resolved to a type\n\tNewConnectionEvent cannot be resolved to a type\n\tServerNewConnectionI cannot be resolved to a type\n");
	}

	protected void NewConnection(Socket socket) {
		throw new Error("Unresolved compilation problems: \n\tNewConnectionEvent cannot be resolved to a type\n\tNewConnectionEvent cannot be resolved to a type\n\tServerNewConnectionI cannot be resolved to a type\n");
	}

}
