package com.garvilia.util.net;

/**
 * Carries one accepted connection together with the server that accepted it.
 */
public class NewConnectionEvent
{
	private SockI Sock;
	private int ConnnectionNumber;
	private ServerI Source;


	/**
	 * All three values are stored as given, with no null checks.
	 */
	public NewConnectionEvent(SockI sock, int conNumber, ServerI source)
	{
		Sock = sock;
		ConnnectionNumber = conNumber;
		Source = source;
	}

	/**
	 * Return a internal connection number identifying which new
	 * connection this is from that server.
	 */
	public int getConnnectionNumber() 
	{
		return ConnnectionNumber; 
	}

	/**
	 * Returns the sock representing the new connection.
	 */
	public SockI getSock() 
	{ 
		return Sock; 
	}

	/**
	 * Return the event source.
	 */
	public ServerI getSource() 
	{
		return Source; 
	}
}
