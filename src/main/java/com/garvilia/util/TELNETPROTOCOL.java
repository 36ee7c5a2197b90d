package com.garvilia.util;

import com.garvilia.util.net.SockI;
import com.garvilia.util.trace.TRACEI;

/***
	* TELNETPROTOCOL reassembles Telnet messages.
	***/
public final class TELNETPROTOCOL extends BUFFEREDPROTOCOL
{
	/***
		* Constants
	***/
	private static final boolean DEBUG = false;
	private static final String CLASS = "TELNETPROTOCOL";

	// Whether embedded IAC sequences are unexpanded before data is passed on.
	public static final boolean UNEXPAND_IACS    = true;
	public static final boolean DONT_UNEXPAND_IACS = false;

	public static final char EOR_OPTION = 0x19;	// Complements EOR 'iac' command.


	/***
		* Internal Data Members
	***/

	// If true then IAC data must be parsed out.
	private boolean ShouldUnexpandIacs;

	private boolean IsEOR =  false;


	/***
		* Constructor(s)
	***/
	public TELNETPROTOCOL(boolean shouldUnexpandIacs,
			MSGRCVRI dest, SockI sock, TRACEI mc, String dbgID)
	{
		this(shouldUnexpandIacs, false, dest, sock, mc, dbgID);
	} // End TELNETPROTOCOL() -- primary constructor

	public TELNETPROTOCOL(boolean shouldUnexpandIacs, boolean forceEOR,
			MSGRCVRI dest, SockI sock, TRACEI mc, String dbgID)
	{
		super(dest, sock, mc, (CLASS + " " + dbgID));
		ShouldUnexpandIacs = shouldUnexpandIacs;
		IsEOR = forceEOR;
	} // End TELNETPROTOCOL()


	/***
		* Protected Methods
	***/

	// Return the length of the complete message at the start of the buffer: a Telnet command,
	// data up to an EOR when EOR is in effect, or data up to the next IAC command otherwise.
	// Returns -1 so the base class waits for more data.
	protected int FindMsgLength(BUFFER buf)
 {
		int length = -1;
		boolean isEOR =  IsEOR;

		if (buf.Len > 0)
		{
			byte[] data = buf.Data;
			int nbytes = buf.Len, i =  0;
			char cur;
			boolean treatAsData = false;

			cur = BASUTIL.ByteToChar(data[i++]);
			if (cur == TELNETCODES.iac)
			{
				if (i < nbytes)
				{
					cur = BASUTIL.ByteToChar(data[i++]);
					switch(cur)
					{
						case TELNETCODES.iac:
							treatAsData = true;  break;

						case TELNETCODES.wont:
						case TELNETCODES.will:
						case TELNETCODES.doCmd:
						case TELNETCODES.dont:
							if (i < nbytes)
							{
								length = 3;			// For all single-option.
								if (data[i] == EOR_OPTION)
								{
									// Enable/disable EOR as appropriate.
									if (cur == TELNETCODES.will || cur == TELNETCODES.doCmd)
									{
										if (!IsEOR)
										{
											if (MC.IsInfoEnabled())
												MC.Info(DbgID + ": EOR option (0x" +
													BASUTIL.ToHex((long) EOR_OPTION) + ") enabled.");
											IsEOR = true;
										} // End if
									} // End if
									else if (IsEOR)
									{
										if (MC.IsInfoEnabled())
											MC.Info(DbgID + ": EOR option (0x" +
												BASUTIL.ToHex((long) EOR_OPTION) + ") disabled.");
										IsEOR = false;
									} // End else if
								} // End if
							} // End if
							break;
						case TELNETCODES.eor:
							if (isEOR)
							{
								treatAsData = true;
								i -= 2;			// Check full message, fall through if nec.
							} // End if
							break;
						case TELNETCODES.interrupt_process:
						case TELNETCODES.abort_output:
						case TELNETCODES.are_you_there:
						case TELNETCODES.breakCmd:
							length = 2;  break;
						case TELNETCODES.sb:
							{
							boolean haveIac = false;	// Needs to know if already seen IAC.
							while (i < nbytes && length == -1)
							{
								cur = BASUTIL.ByteToChar(data[i]);
								if (cur == TELNETCODES.iac)
									haveIac = !haveIac;
								else if (haveIac && cur == TELNETCODES.se)
									length = i + 1;
								else if (haveIac)
								{		// If data then issue warning.
									MC.Error(hexI(i) + "Host sent new iac 0x" + BASUTIL.ToHex(cur) +
										" during subnegotation; ignoring new command.");
								} // End else if
								i++;
							} // End while
							break;
							} // End case
						default:
							isEOR = true;
							treatAsData = true;
							break;
					} // End case
				} // End if (IAC, there is more data)
			} // End if (IAC)
			else
			{
				treatAsData = true;
			} // End if
			if (treatAsData)
			{
				if (isEOR)
				{
					boolean haveIac = false;
					while (i < nbytes && length == -1)
					{
						cur = BASUTIL.ByteToChar(data[i]);
						if (cur == TELNETCODES.iac)
							haveIac = !haveIac;
						else if (haveIac && cur == TELNETCODES.eor)
							length = i + 1;
						else if (haveIac)
							length = i - 1;		// Backup: assume terminal sending iac's
						i++;
					} // End while
				} // End if
				else
				{
					boolean haveIac = false;
					while (i < nbytes && length == -1)
					{
						cur = BASUTIL.ByteToChar(data[i]);
						if (cur == TELNETCODES.iac)
						{
							haveIac = !haveIac;
							if (haveIac)
							{
								if (i + 1 < nbytes)
								{
									char next = BASUTIL.ByteToChar(data[i+1]);
									if (next != TELNETCODES.iac)  // IAC IAC ok.
									{
										length = i;
									} // End if
								} // End if
							} // End if
						} // End if
						i++;
					} // End while
					// Make sure no IAC at end; if there is, assume it needs more data and
					// let super-class wait for more.  Otherwise assume this is all.
					if (length == -1 && haveIac == false)
					{
						length = nbytes;
					} // End if
				} // End else
			} // End if
		} // End if
		return length;
	} // End FindMsgLength()

	private String hexI(int i)
	{
		return "0x" + BASUTIL.ToHex(i) + ": ";
	} // End hexI()

	// Reset the IsEOR flag.
	public void LostConnection()
	{
		IsEOR = false;
		super.LostConnection();
	} // End LostConnection()

	protected void ProcessFullMsg(BUFFER buf, int nbytes)
	{
		/***
			* Only filter out the IAC sequences after the full message has been
			* obtained.
		***/
		int lengthUnexpanded = nbytes;
		if (ShouldUnexpandIacs)
		{
			lengthUnexpanded = SOCK.UnExpandEmbeddedCodes(buf.Data,nbytes);
		} // End if
		Dest.ProcessRcvdData(lengthUnexpanded, buf.Data);
	} // End ProcessFullMsg()

} // End class TELNETPROTOCOL
