/*
 * Keeps one process-wide registry of servers, keyed by port, for monitoring and debugging.
 * Listening servers enter through Add and leave through Remove. Servers whose connections are
 * handled elsewhere enter through AddExternallyManaged as placeholder SERVER objects. GetStats
 * walks the registry and builds a text table listing each port with its SSL flag and purpose.
 */
package com.garvilia.util.net;

import com.garvilia.util.MCONTROL;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.SERVER;
import com.garvilia.util.STRINGTABLE;

import java.net.Socket;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class SERVERMGR
{
	private static SERVERMGR ServerManager;
	/**
	 * Keyed by port, so a second server registered on the same port replaces the first entry.
	 */
	private Map DbgIDsToServers = new TreeMap();
	private SERVERMGR() 
	{ 
	}

	/**
	 * Add the listening server to the SERVERMGR collection for management 
	 * and debugging.
	 */
	public void Add(ServerI server)
	{
		DbgIDsToServers.put(new Integer(server.GetListeningPort()), server);
	}

	/**
	 * Registers a server whose connections are managed elsewhere, so it
	 * only shows up for management and debugging.
	 */
	public void AddExternallyManaged(final int port, final boolean isSSL, final MCONTROL mc, final String purpose)
	{
		// Placeholder used only for its port, SSL flag and purpose; its NewConnection override
		// just traces an error.
		SERVER server = new SERVER(port, isSSL, mc, purpose, "", "", "", "", "", "")
		{
			protected void NewConnection(Socket sock)
			{
				mc.TraceError("Unexpected call to internal SERVER.NewConnection.");
			}
		};

		DbgIDsToServers.put(new Integer(port), server);
	}

	/**
	 * Creates the instance on first call; synchronized so two first callers cannot each create
	 * one.
	 */
	public static synchronized SERVERMGR GetSingleton()
	{
		if (ServerManager == null)
		{
			ServerManager = new SERVERMGR();
		}
		return ServerManager;
	}

	public String GetStats(MCTRACE mc)
	{
		STRINGTABLE table = new STRINGTABLE(mc);
		Map.Entry entry;

		Iterator iter = DbgIDsToServers.entrySet().iterator();
		while (iter.hasNext())
		{
			entry = (Map.Entry)iter.next();
			int port = ((Integer)entry.getKey()).intValue();
			ServerI server = ((ServerI)(entry.getValue()));
			String purpose = server.GetServerPurpose();
			boolean isSSL = server.IsSSL();
			table.AddRow(new String[]
			{
				""+port, (isSSL ?"SSL":""), purpose
			}
			);
		}

		table.Sort(2);
		String contents = table.GetTableContents();
		int rowCount = table.GetRowCount();
		// With two registered servers the text begins "Active ports: 2", then a newline and the
		// table rows.
		String stats = new StringBuilder("Active ports: ").append(rowCount).append('\n').append(contents).toString();

		return stats;
	}


	public void Remove(ServerI server)
	{
		// Looks up the port the server reports now, while Add keyed the entry by the port reported
		// at that time.
		DbgIDsToServers.remove(new Integer(server.GetListeningPort()));
	}

}
