package com.garvilia.ctcbridge;

import com.garvilia.util.BASUTIL;
import com.garvilia.util.CONVERT;
import com.garvilia.util.LENGTHBYTEPROTOCOL;
import com.garvilia.util.MCONTROL;
import com.garvilia.util.MSGRCVRI;
import com.garvilia.util.SOCK;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.TELNETCODES;
import com.garvilia.util.THREAD;
import com.garvilia.util.THREADI;
import com.garvilia.util.THREADSYNC;

import java.util.Vector;

/**
 * This class functions like the SYSTEM needs to. (SUPPORT those features
 * necessary of the MAIN program)
 * 
 * @TODO should have a timer to ensure messages recvd from the SYSTEM continue
 *       to be received.
 */
public class SIMMSGHAND implements MSGRCVRI {

	private MSGRCVRI Dest; // as destination, ie, the MPROGRAM.
	private int TimeOutMS;
	private MCONTROL MC;
	private String DbgID;
	private SOCK ReplySock; // socket to reply keep alive messages
							// received from System.

	private String TrmMsg = null; // received with TrmMsg sim code.
	private MSGRCVRI IMDest = null; // does not need to be set aside from
									// clients.
	private SIMMSG RecvMsg = null;
	private Vector RecvQueue; // Queue of THREADSYNC's to trigger when the next
								// response is received.
	private boolean Continuable = false;
	private boolean IsConnected = true;

	private THREADSYNC UserMessageDelay;

	public SIMMSGHAND(MSGRCVRI dest, int timeOutMS, MCONTROL mc, String dbgID) {
		Dest = dest;
		TimeOutMS = timeOutMS;
		MC = mc;
		DbgID = dbgID;
		RecvQueue = new Vector();
	}

	// Tell the Message Handler to expect a new response message. Returns
	// recvQueueID that should be passed to WaitForResponse to wait for the
	// response.
	//
	// @needs to be called prior to sending message to handle replies fast
	// enough.
	public Object AddToRecvQueue() {
		THREADSYNC sync = new THREADSYNC(MC);
		RecvQueue.addElement(sync);
		return sync;
	}

	private SIMMSG DecodeResponse(byte[] data, int nbytes) {
		char code = CONVERT.ByteToChar(data[0]);
		String recvData;
		int dataLen = nbytes - 1;
		if (dataLen > 0)
			recvData = CONVERT.BytesToStr(data, 1, dataLen); // msgData
		else
			recvData = "";

		if (code == SIMCODES.trm)
			TrmMsg = recvData;

		if (MC.IsTrace()) // only convert to hex if needed
			MC.Trace("from " + DbgID + ": " + BASUTIL.ToHex(code) + " "
					+ SIMCODES.SIMCode(code));

		SIMMSG temp = new SIMMSG(code, recvData);
		return temp;
	}

	// Display the given message to the user. If the
	// message contains a link, prompt the user to see if
	// they want to open the link. If the user clicks Yes,
	// show the link.
	private void DisplayMessageToUser(String msg) {
		String linkStart = "<helpfile>";
		String linkEnd = "</helpfile>";
		String helpFileLink = null;
		if (STRUTIL.Contains(msg, linkStart)
				&& STRUTIL.Contains(msg, linkEnd)) {
			// get the link
			helpFileLink = msg.substring(msg.indexOf(linkStart)
					+ linkStart.length(), msg.indexOf(linkEnd));
		}
		MC.Trace("Found a link:" + helpFileLink);

		if (helpFileLink != null) {
			// remove the link from the message to the user.
			msg = msg.substring(0, msg.indexOf(linkStart))
					+ msg.substring(msg.indexOf(linkEnd) + linkEnd.length());
			// ask the user if they want to see the link
			MC.Trace("Displaying link:" + helpFileLink);
			int didClickYes = MC.Confirm(-1, msg, 12, helpFileLink);
			if (didClickYes == 4) {
				MC.ShowHelp(helpFileLink, helpFileLink);
			}
		} else {
			MC.UserInfo(msg);
		}
	}

	public String GetTrmMsg() {
		return TrmMsg;
	}

	// Handle a SIM message produced internally instead of received from the
	// socket.
	public void IntSimMsg(StringBuffer data) {
		char code = data.charAt(0);
		String recvData;
		if (data.length() > 1)
			recvData = data.toString().substring(1); // msgData
		else
			recvData = "";
		MC.Trace("from " + DbgID + ": " + BASUTIL.ToHex(code) + " "
				+ SIMCODES.SIMCode(code));

		SIMMSG temp = new SIMMSG(code, recvData);
		ReceivedMessage(temp);
	}

	public void LostConnection() {
		Continuable = false;
		MC.Trace("SIMMSGHAND forwarding Lost Connection.");
		Dest.LostConnection();
		IsConnected = false; // indicate to sending thread that connection
								// was lost.
		// unblock any receiving threads waiting for messages.
		while (RecvQueue.size() > 0)
			ReceivedMessage(null);
	}

	public void ProcessRcvdData(int nb, byte[] d) {
		// Check Type and length.
		char protocol = CONVERT.ByteToChar(d[0]);
		boolean isContinuation = Continuable;
		if (protocol == LENGTHBYTEPROTOCOL.LB_PROTOCOL) {
			// For now, ignore length. we trust underlying TCPIP
			// protocol but we do check that the message is continuable.
			if (nb >= 3) {
				int len = (CONVERT.ByteToChar(d[1]) << 8)
						+ CONVERT.ByteToChar(d[2]);
				Continuable = (len == 0xffff);
			} else
				Continuable = false;
		}

		byte[] subData;
		int subDataLen = nb - 3;
		if (subDataLen > 0) {
			subData = new byte[subDataLen];
			if (protocol == LENGTHBYTEPROTOCOL.LB_PROTOCOL)
				System.arraycopy(d, 3, subData, 0, subDataLen);
			else
				System.arraycopy(d, 1, subData, 0, subDataLen);
			if (isContinuation) {
				if (RecvMsg != null)
					RecvMsg.AddData(CONVERT.BytesToStr(subData, 0, subDataLen));
				else {
					MC.TraceError(DbgID
							+ ": Was continuable but had no previous msg.");
					return;
				}
			} else
				RecvMsg = DecodeResponse(subData, subDataLen);

			if (Continuable) {
				MC.Trace(DbgID + ": Continuable msg recvd; returning to wait for more.");
				return;
			}

			if (isContinuation)
				MC.Trace(DbgID + ": Received final part of continuable msg.");

			char code = RecvMsg.GetCode();
			if (code == SIMCODES.keepAlive
					|| (code == TELNETCODES.doCmd && RecvMsg.GetSubCode() == TELNETCODES.timeMark)) { // send
																				// back
																				// keep
																				// alive.
				if (ReplySock != null) {
					MC.Trace("from " + DbgID + ": (keep alive)");
					if (protocol == LENGTHBYTEPROTOCOL.LB_PROTOCOL)
						LENGTHBYTEPROTOCOL.SendLBP(LENGTHBYTEPROTOCOL.LB_PROTOCOL, "" + SIMCODES.yes, ReplySock);
					else if (code == SIMCODES.keepAlive)
						ReplySock.RawSend("" + TELNETCODES.iac + SIMCODES.yes + TELNETCODES.iac + TELNETCODES.eor);
					else
						ReplySock.RawSend("" + TELNETCODES.iac + TELNETCODES.wont + TELNETCODES.timeMark + TELNETCODES.iac + TELNETCODES.eor);
				} else
					MC.Trace("Keep Alive message but ReplySock not set.");
				RecvMsg = null;
				return;
			} else if (code == SIMCODES.Unsolicited) {
				// unsolicited message; route it by its sub code.
				String unsolicitedStr = RecvMsg.GetMessage();
				byte[] temp = CONVERT.StrToBytes(unsolicitedStr);
				byte unsolicitedData[] = new byte[1 + temp.length];
				unsolicitedData[0] = (byte) code;
				System.arraycopy(temp, 0, unsolicitedData, 1, temp.length);
				char subCode = 0;
				if (unsolicitedData.length >= 2)
					subCode = CONVERT.ByteToChar(unsolicitedData[1]);
				if (IMDest != null && subCode == SIMCODES.messaging)
					IMDest.ProcessRcvdData(unsolicitedData.length, unsolicitedData);
				else if (subCode == SIMCODES.UserMessage) {
					// Show the message on its own thread so the receiving
					// thread stays free to keep receiving messages.
					String msg = unsolicitedStr.substring(1);
					THREAD.StartThread(new DisplayMessage(), -1, msg, "Show Msg",
							MC);
				} else
					Dest.ProcessRcvdData(unsolicitedData.length, unsolicitedData);
				RecvMsg = null;
				return;
			}
		} else {
			if (isContinuation)
				MC.Trace(DbgID
						+ ": Received final part of continuable msg (empty packet).");
			else {
				MC.TraceError("Invalid SIM Message.  Assume No.");
				RecvMsg = new SIMMSG(SIMCODES.no, "");
			}
		}
		ReceivedMessage(RecvMsg);
	}

	private void ReceivedMessage(SIMMSG recvMsg) {
		// trigger first thread to wait for simmsg.
		if (RecvQueue.size() > 0) {
			THREADSYNC sync = (THREADSYNC) RecvQueue.elementAt(0);
			RecvQueue.removeElementAt(0);
			sync.Trigger(recvMsg);
		} else
			MC.TraceError(DbgID
					+ ": SIMMSGHAND.ReceivedMessage() without a thread waiting for message.  Response lost.");
	}

	// Returns TRUE if element found and removed.
	// @TODO ensure call is ONLY made when a previous add was made, otherwise
	// this could remove someone elses.
	public boolean RemoveFromRecvQueue(Object recvKey) {
		return RecvQueue.remove(recvKey);
	}

	// Called with TRUE to delay messages to the user until false is passed.
	public void SetDelayUserMessage(boolean delay) {
		if (delay) {
			UserMessageDelay = new THREADSYNC();
		} else {
			UserMessageDelay.TriggerAll();
			UserMessageDelay = null;
		}
	}

	public void SetIMDest(MSGRCVRI imDest) {
		IMDest = imDest;
	}

	public void SetReplySock(SOCK replySock) {
		ReplySock = replySock;
	}

	public void SetTimeOutMS(int timeOutMS) {
		TimeOutMS = timeOutMS;
	}

	// should only be called if AddToRecvQueue was previously called and
	// RecvQueueID that was passed in;
	public SIMMSG WaitForResponse(Object recvQueueID) {
		String dbgID = "SIMMSGHAND.WaitForResponse() " + DbgID;
		if (ReplySock != null)
			BASUTIL
					.Assert(
							!ReplySock.IsReceiverThread(),
							"You may not wait for a response on the receiver thread that it will be received on.");
		IsConnected = true; // reset connected status
		THREADSYNC sync = (THREADSYNC) recvQueueID;
		// wait for message.
		SIMMSG data = (SIMMSG) sync.WaitForData(TimeOutMS);
		if (data == null) {
			if (IsConnected)
				MC.Trace(dbgID + " No response.  Timeout was for: "
						+ TimeOutMS + "ms");
			else
				MC.Trace(dbgID + " Stopped waiting due to lost connection.");
		}
		return data;
	}

	private class DisplayMessage implements THREADI {

		public void RunInThread(int function, Object data) {
			THREADSYNC delay = UserMessageDelay;
			if (delay != null)
				delay.WaitForTrigger();
			DisplayMessageToUser((String) data);
		}

	}// end DisplayMessage

}// end SIMMSGHAND
