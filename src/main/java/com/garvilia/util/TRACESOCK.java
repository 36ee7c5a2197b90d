package com.garvilia.util;

import java.util.Vector;

/**
A trace that goes out a socket.
*/

public class TRACESOCK extends DUALTRACE
{
	private static final String CLASS = "TRACESOCK";
	private static final boolean DEBUG = false;
	private static final boolean CONSOLE_OUTPUT_ENABLED = DEBUG && true;

	// Action codes:
	private static final int CONNECT = 0;
	private static final int SENDER = 1;

	public static final String SERVER_NAME = "TraceSockServerName";
	public static final String PORT = "TraceSockPort";
	public static final String USE_SOCK_AS_PRIMARY = "TraceSockPrimary";

	private String ServerName;
	private int Port;

	private String AppName;

	private SOCK Sock;
	
	private int ConnectionTryCount = 0;

	private MCONTROL FakeMC;

	private boolean HelloSent = false;

	private Vector MessageQueue = new Vector();

	private THREADSYNC SendBlocker = new THREADSYNC();

	private volatile boolean SenderStopped = false;

/**
Connects to the given server and sends the app name as a hello.
*/

public TRACESOCK(String lServerName, int lPort, String appNameToSend)
{
	super(true);

	if ((lServerName != null) && (lServerName.length() > 0) && 
		(lPort >= 0))
	{
		ServerName = lServerName;

		Port = lPort;

		AppName = appNameToSend;

		Init();
	}
	else
	{ Throw("Server name & port required: ( " + lServerName + ":" + lPort +
" )"); }
}

/**
Uses the given socket and sends the app name as a hello.
*/

public TRACESOCK(SOCK lSock, String appNameToSend)
{
	super(true);

	if (lSock != null)
	{
		Sock = lSock;

		AppName = appNameToSend;

		Init();
	}
	else
	{ Throw("Sock may not be null."); }
}

/**
Adds traces and starts trace if configuration specifies parameters are present.
*/

public static void AddTracers(PARAMACCESS p, MCTRACE mcToAddTo, String appName)
{
	if (p != null)
	{
		String serverName = p.GetParameter(SERVER_NAME, null);

		int port = p.GetParameter(PORT, -1);

		if ((serverName != null) && (port >= 0))
		{
			boolean primary = p.GetParameter(USE_SOCK_AS_PRIMARY, false);

			mcToAddTo.Trace("Primary? " + primary);

			if (primary)
			{
				TRACESOCK tracer = new TRACESOCK(serverName, port, appName);

				mcToAddTo.SetTraceObj(tracer);
			}
			else
			{ AddAsAdditionalTracer(serverName, port, appName, mcToAddTo); }
		}
	}
	else
	{ Throw("Param access is required."); }
}

/**
Adds trace
*/

public static void AddAsAdditionalTracer(String serverName, int port, String
appName, MCTRACE mcToAddTo)
{
	TRACESOCK tracer = new TRACESOCK(serverName, port, appName);

	mcToAddTo.AddAdditionalTracers(tracer);
}

/**
Closes the underlying I/O resource(s) used by this trace asset.
<br>All resources used by this trace asset will be closed.
*/

@Override
public void Close()
{
	super.Close();

	SenderStopped = true;

	SendBlocker.Trigger();

	try
	{
		if (Sock != null) { Sock.Close(); }
	}
	catch (Exception ex)
	{
		Console("Error closing sock.");
	}
}

/**
Connects asynchronously.
*/

private void Connect()
{
	THREAD.StartThread(new ThreadRunner(), CONNECT, null, "Connect Sock Trace", 
		FakeMC);
}

private void Console(String msg)
{ Console(msg, null); }

// Console output is disabled.
private void Console(String msg, Throwable th)
{
}

/**
Opens the socket, retrying up to four times, and sends the hello.
*/

private void DoConnect()
{
	String FName = "TRACESOCK.DoConnect: ";

	if (Sock == null)
	{ 
		Sock = new SOCK(ServerName, Port, new MsgReceiver(), FakeMC, CLASS); 
	}

	// State 1: socket open.
	if (Sock.GetState() != 1)
	{
		if (ConnectionTryCount < 4)
		{
			ConnectionTryCount++;

			Sock.Open();

			if (Sock.GetState() != 1)
			{
				Console(FName + "Connection failed.  Retrying in 30 seconds.");

				BASUTIL.SleepFor(30000);

				DoConnect();
			}
			else
			{
				Console("Connected.");

				if (AppName != null)
				{
					Console("Sending hello.");

					Sock.RawSend(AppName + '\n');

					BASUTIL.SleepFor(20);
				}

				HelloSent = true;

				ConnectionTryCount = 0;
			}
		}
		else
		{ Console(FName + "Connectin failed.  I give up."); }
	}
}

/**
Starts the sender thread and connects.
*/

private void Init()
{
	FakeMC = new TraceSocksFakeMC();

	StartSender();

	Connect();
}

@Override
protected synchronized void LogTraceMsg(String msg, Throwable t)
{
	try
	{
		super.LogTraceMsg(msg, t);

		if ((Sock != null) && (Sock.GetState() == 1))
		{
			if (HelloSent == true)
			{
				if (t != null)
				{ msg += ": Error:" + t.toString(); }
				
				MessageQueue.addElement(msg);

				SendBlocker.Trigger();
			}
		}
	} catch (Exception ex) { Console(msg, t); }
}

private void Reconnect()
{
	String FName = "TRACESOCK.LostConnection: ";
	Console(FName + "Connectin Lost.  Retrying.");
	Connect();
}

/**
Sends queued messages, waiting for a trigger while the queue is empty.
*/

private void SenderInThread()
{
	while (!SenderStopped)
	{
		String msg = null;

		if (MessageQueue.size() > 0)
		{
			msg = (String)MessageQueue.elementAt(0);

			MessageQueue.removeElementAt(0);

			SendMessage(msg);
		}
		else
		{ SendBlocker.WaitForTrigger(); }
	}
}

/**
Sends the message if the socket is open.
*/

private void SendMessage(String msg)
{
	if ((Sock != null) && (Sock.GetState() == 1))
	{ Sock.RawSend(msg + "\n"); }
}

/**
Starts the sender thread.
*/

private void StartSender()
{
	THREAD.StartThread(new ThreadRunner(), SENDER, null, "StartSender", FakeMC);
}

private static void Throw(String msg)
{ throw(new RuntimeException(msg)); }

private class MsgReceiver implements MSGRCVRI
{
	@Override
	public void LostConnection()
	{
		Reconnect();
	}
	
	@Override
	public void ProcessRcvdData(int len, byte[] rcvdData)
	{
		Console("Message received:" + BASUTIL.DbgData(CONVERT.BytesToStr(
rcvdData, len), true));
	}
}

private class ThreadRunner implements THREADI
{
	@Override
	public void RunInThread(int action, Object data)
	{
		switch(action)
		{
			case CONNECT:
			{
				DoConnect();

				break;
			}

			case SENDER:
			{
				SenderInThread();

				break;
			}
		}
	}
}

private class TraceSocksFakeMC extends MCONTROL
{
/**
Uses a trace with tracing turned off.
*/

public TraceSocksFakeMC()
{ super(new TRACE(DEBUG), null, null, null, null); }
}
}
