package com.garvilia.util;

import com.garvilia.util.net.SockI;
import com.garvilia.util.trace.TRACEI;

/**
 * Base class for storing and rebuilding messages that arrive in
 * fragments from a socket.
 */
public abstract class BUFFEREDPROTOCOL
implements MSGRCVRI
{
	private static final boolean DEBUG = false;
	private static final String CLASS = BUFFEREDPROTOCOL.class.getSimpleName();

	//
	// Protocol types currently supported.
	//

	public static final int PROTOCOL_INVALID            = 0;
	public static final int PROTOCOL_FREE_FORM          = 1;
	public static final int PROTOCOL_T27                = 2;
	public static final int PROTOCOL_5250               = 3;
	public static final int PROTOCOL_UTS                = 4;
	public static final int PROTOCOL_2915               = 5;
	public static final int PROTOCOL_3270               = 6;
	public static final int PROTOCOL_VT                 = 7;
	public static final int PROTOCOL_LEIN_CLIENT        = 8;
	public static final int PROTOCOL_LEIN_HOST          = 9;
	public static final int PROTOCOL_LEIN_TO_T27_HOST   = 10;
	public static final int PROTOCOL_LEADS              = 11;
	public static final int PROTOCOL_NORIS              = 12;
	public static final int PROTOCOL_NEXT_GEN_LEIN      = 13;
	public static final int PROTOCOL_COMMSYS            = 14;

	private final static int MIN_BUFF_SIZE = 5000;

	protected static final int INCOMPLETE_MSG  = -1;
	protected static final int PROTOCOL_ERROR  = -2;

	//
	// Data members.
	//

	protected MSGRCVRI  Dest;        // Where to send full messages.
	protected SockI     Sock;        // Data comes from here.
	protected final TRACEI MC;
	protected final String DbgID;

	private BUFFER      PrevBuff;    // Previously received data (or null).
	private boolean     UsingSocksBuffer = false;

	// NB:  a null PrevBuff may only indicate that no fragment of a message
	// has been received yet.  The socket may have received a complete message,
	// processed it, discarded it, and be waiting for the next message.  In
	// either case, PrevBuff will be null.  It only contains data after receiving
	// a fragment of a message.

	//
	// Methods to be implemented by subclasses.
	//

	protected abstract int FindMsgLength(BUFFER Buff);

	//
	// Constructor.
	//

	protected BUFFEREDPROTOCOL(MSGRCVRI rcvr, SockI s, TRACEI mc, String id)
	{
		Dest = rcvr;
		Sock = s;
		MC = mc;
		DbgID = id;

		OBJTRACK.ObjCreated(CLASS, DbgID, MC);

		if (Sock != null)
			Sock.SetMsgRcvr(this);
	}	// constructor

	//
	// Private methods.
	//

	private BUFFER AppendToPrev(byte data[], int len)
	{
		if (PrevBuff == null)
		{
			UsingSocksBuffer = true;
			return new BUFFER(data, len);
		}
		else
		{
			UsingSocksBuffer = false;
			PrevBuff.Append(data, len, MC);
			return PrevBuff;
		}
	}

	//
	// Methods overriding Object.
	//

	@Override
	protected void finalize()
	throws Throwable
	{
		OBJTRACK.ObjFinalized(CLASS, DbgID);
		super.finalize();
	}

	//
	// Public non-final methods.
	//

	public MSGRCVRI GetMsgRcvr()
	{
		return Dest;
	}

	@Override
	public void LostConnection()
	{
		if (Dest != null)
		{
			Dest.LostConnection();
		}

		// Forget any partial message received.
		PrevBuff = null;
		UsingSocksBuffer = false;
	}	// LostConnection()

	/**
	 * Return string that says how many bytes there are and also
	 * shows in in hex.
	 */
	public static String NumAndHex(long num)
	{
		return num + "/0x" + CONVERT.ToHex(num);
	}	// NumAndHex

	protected void ProcessFullMsg(BUFFER buffer, int len)
	{
		if (Dest != null)
		{
			Dest.ProcessRcvdData(len, buffer.Data);
		}
	}	// ProcessFullMsg(BUFFER, int)

	@Override
	public void ProcessRcvdData(int numRead, byte[] buffer_buf)
	{
		// Set flag that indicates whether we are completing a partially received
		// message.
		boolean hadPartial = (PrevBuff != null);

		BUFFER buffer = AppendToPrev(buffer_buf, numRead);

		while (buffer.Len > 0)
		{
			int len = FindMsgLength(buffer);

			if (len >= 0)
			{
				if (len > 0)
				{
					if (hadPartial)
					{
						if (MC.IsInfoEnabled())
							MC.Info(DbgID + ": received final part of partial message; " +
									"full length=" +
									NumAndHex(len) + ".");

						hadPartial = false;
					}

					// If there is any data beyond this message (indicates a
					// bug somewhere, but we should try to correct for it),
					// display a debugging message and preserve the extra data.
					int difference = buffer.Len - len;
					if (difference > 0 && MC.IsInfoEnabled())
					{
						MC.Info(DbgID + ": Note -- received data contains more than " +
								"one message (" +
								"msg=" + NumAndHex(len) + " bytes; " +
								"excess=" + NumAndHex(difference) + " bytes).");
					}

					ProcessFullMsg(buffer, len);

					// Remove this message from the data in the buffer and loop
					buffer.Remove(len, MC);
				}
				else
				{
					// This shouldn't happen.
					MC.Error(DbgID +
							" Received a message but length calculated as 0.  " +
							"Discarding message.");
					buffer.Remove(buffer.Len, MC);
				}
			}
			else if (len == INCOMPLETE_MSG)
			{
				break;
			}
			else
			{
				MC.Error(DbgID + ": Protocol error.  Discarding " +
						NumAndHex(buffer.Len) + " bytes.");
				PrevBuff = null;
				buffer.Len = 0;
			}
		}	// while

		SaveExtra(buffer);
	}	// ProcessRcvdData

	/**
	 * Reset message assembly -- discard any partial message in progress.
	 * @return A copy of the current partial message
	 */
	public BUFFER ResetPartialMessage() {
		BUFFER temp = PrevBuff;
		PrevBuff = null;
		return temp;
	}

	private void SaveExtra(BUFFER buffer)
	{
		if (buffer.Len == 0)
		{
			PrevBuff = null;
		}
		else
		{
			if (MC.IsInfoEnabled())
				MC.Info(DbgID + ": received a Partial Message: " +
						NumAndHex(buffer.Len) +
						".  In " + CLASS + ".");

			if (UsingSocksBuffer)
			{
				// The buffer is actually the data passed to the bufferedcomm
				// class by sockets.  This buffer may be reused.  We are going
				// to save unprocessed data from this buffer.  Creating a new
				// buffer to save the data here.

				// Approach for choosing buffer size:  Use whichever is larger:
				//   * MIN_BUFF_SIZE
				//	 * buffer.Len + MIN_BUFF_SIZE
				int BUFF_SIZE = MIN_BUFF_SIZE;
				if (buffer.Len > BUFF_SIZE)
					BUFF_SIZE = buffer.Len + MIN_BUFF_SIZE;

				PrevBuff = new BUFFER(BUFF_SIZE);
				PrevBuff.Append(buffer.Data, buffer.Len, MC);
			}
			else
			{
				// The buffer originally passed to this object is the same buffer
				// that just finished being processed.  We do not need to copy it.
				PrevBuff = buffer;
			}
		}
	}	// SaveExtra

	public void SetMsgRcvr(MSGRCVRI rcvr)
	{
		Dest = rcvr;
	}
}	// BUFFEREDPROTOCOL
