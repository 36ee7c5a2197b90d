package com.garvilia.util.net;

import com.garvilia.util.BASListeners;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.BUFFER;
import com.garvilia.util.CONVERT;
import com.garvilia.util.MCONTROL;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.MSGRCVRI;
import com.garvilia.util.SOCKMGR;

import java.util.List;

public abstract class BaseSock implements SockI {
  // ------------------------------------------------------------------
  //  Constants, static, local types
  // ------------------------------------------------------------------
  private static final boolean DebugLostConn = true;
  /**
   * Used as SummMax until SetSummMax replaces it; in summarized tracing, at most this many bytes
   * of a longer message are dumped.
   */
  private static final int    SUMM_MIN_DEFAULT = 512; // default number of bytes when summarized

  // ------------------------------------------------------------------
  //  Member Variables
  // ------------------------------------------------------------------
    protected MCONTROL      MC;                    // MC to use
    protected String        DbgID;
    protected MSGRCVRI      Dest;
    /**
     * Holds SockI's SocketClosed/SocketOpen/SocketFailed codes; kept apart from ConnectionStatus,
     * which holds the STAT_ codes that listeners are told about.
     */
    protected int           State;
    protected int           ConnectionStatus = STAT_SOCKET_CLOSED;
    /**
     * Created in the constructor and kept for the object's life; it receives each change that
     * passes through SetConnectionStatus.
     */
    private ConnStatusListeners ConnectionStatusListenerers;
    // ------ Stats ------
    protected long NumNotRecvStatus = 0L;          // # times set receiving stat to not receiving
    /**
     * Set by Open and left alone by Close, so after a close it still holds the last connect time;
     * Close computes a duration only when it is above 0.
     */
    private long            ConnectTimeMS = 0;     // (Java TIMESTAMP) Time in MS of when connection was made
    private long            BytesReceived = 0;     // Bytes Received
    private long            BytesSent     = 0;     // Bytes Sent
    private long            LastReceivedTimeMS = 0;  // Time of when last received from socket
    private long            LastSentTimeMS = 0;  // Time of when last send to socket

    private long            DisconnectTimeMS = 0;  // (Java TIMESTAMP) Disconnect time in MS if applicable
    /**
     * Makes ConnectionLost close and notify Dest only once per connection; only Open clears it.
     */
    private boolean         FiredLostConnection = false;
    /**
     * Name of the system parameter read in the constructor to set SummTraceAll.
     */
    private String          SUMM_TRACE_ALL_FLAG = "TracePackets";
    // some helpers
    protected Object        SendLock;     // used to lock sending to a socket. I.e. for things like sending group messages
    /**
     * When true, every traced message shows only its length and timing, with no bytes, whatever
     * SummTrace says.
     */
    private boolean         SummTraceAll;  // true if all packets should be tracing summarized
    private boolean         SummTrace;     // If true, then if length > SummMax, only trace summarized
    private boolean         TraceMessages; // If true, then trace the messages going to /from socket
    private boolean         AddLinesToReceive; // true if tracing of messages received should have blank lines added
    private int             SummMax;       // Number of bytes to trace in summarized mode

  // ------------------------------------------------------------------
  // Construction
  // ------------------------------------------------------------------
  protected BaseSock(MCONTROL mc, String dbgID) {
    MC = mc;
    State = SockI.SocketClosed;
    SendLock = new Object();
    SummTrace = false;
    TraceMessages = true;
    AddLinesToReceive = false;
    SummMax = SUMM_MIN_DEFAULT;
    // DbgID is still null here, so SOCKMGR.ChangeDbgID gets null as the old id on this first call.
    SetDbgID(dbgID);
    ConnectionStatusListenerers = new ConnStatusListeners(MC);

    if (mc != null && mc.GetSys() != null) {
      try {
        // SummTraceAll becomes the negation of the parameter, read with default true; if mc or its
        // system is null, or the read throws, it stays false.
        SummTraceAll = !mc.GetSys().GetParameter(SUMM_TRACE_ALL_FLAG, true);
      } catch (Exception ex) {
        if (mc != null)
          mc.Debug("Could not stop tracing packet dumps:" + ex);
      }
    }
  }

  // ------------------------------------------------------------------
  // Conn Status Listener mgmt methods
  // ------------------------------------------------------------------
    public void AddConnectionStatusListener(ConnectionStatusListenerI listener) { ConnectionStatusListenerers.add(listener); }

    public void RemoveConnectionStatusListener(ConnectionStatusListenerI listener) { ConnectionStatusListenerers.remove(listener); }

    // ------------------------------------------------------------------
  // Methods
  // ------------------------------------------------------------------
    public void Close() {
    String connDuration = "";

    // DisconnectTimeMS is recorded only if Open ever ran; the duration text is built only when
    // tracing is on.
    if (ConnectTimeMS > 0) {
      DisconnectTimeMS = BASUTIL.GetCurTimeMS();
      if (MC.IsTrace()) {
        long connDurationMS = (DisconnectTimeMS - ConnectTimeMS);
        connDuration = "; duration=" + BASUTIL.DurationMSToStr(connDurationMS);
      }
    }
    if (MC.IsTrace())
      MC.Trace("BaseSock.CloseSocket() " + DbgID + connDuration + ".");
    // Mirrors the SOCKMGR.Add in Open; Close does not change ConnectionStatus and does not notify
    // Dest.
    SOCKMGR.Remove(this);
    State = SockI.SocketClosed;
  } // Close()


  protected void ConnectionLost() {
    // The status is set before the guard; repeated calls reach listeners only if the status
    // changed in between, since SetConnectionStatus ignores repeats.
    SetConnectionStatus(STAT_CONNECTION_LOST);
    if (!FiredLostConnection) {
      FiredLostConnection = true;
      // Close runs before FireLostConnection, so the final State is SocketFailed rather than the
      // SocketClosed that Close writes.
      Close();
      FireLostConnection();
    }
  } // ConnectionLost()


  /**
   * Exceptions from the receiver are logged and swallowed so the caller carries on; with no
   * receiver, only State changes.
   */
  protected void FireLostConnection() {
    State = SockI.SocketFailed;
    if (Dest != null) {
      try {
        MC.Trace(DbgID + " BaseSock: forwarding Lost Connection.");
        Dest.LostConnection();
      } catch (Exception ex) {
        MC.TraceProgError(DbgID + " BaseSock: Error during LostConnection() call.", ex);
      }
    }
  } // FireLostConnection()


  public long GetBytesReceived() { return BytesReceived; }

    public long GetBytesSent() { return BytesSent; }

    public int GetConnectionStatus() { return ConnectionStatus; }

    /**
     * Uses the current status number as an index into SockI.ConnectionStatuses.
     */
    public String GetConnectionStatusStr() { return ConnectionStatuses[ConnectionStatus]; }

    public long GetConnectTimeMS() { return ConnectTimeMS; }

    public String GetDbgID() { return DbgID; }

    public long GetDisconnectTimeMS() { return DisconnectTimeMS; }

  public long GetLastReceivedTimeMS() { return LastReceivedTimeMS; }

    public long GetLastSentTimeMS() { return LastSentTimeMS; }

    public MSGRCVRI GetMsgRcvr() { return Dest; }

    public Object GetSendLockObject() { return SendLock; }

    public int GetState() { return State; }

    /**
     * Fills only the timing, byte, assured-delivery, compression and not-receiving fields; every
     * other SockStats field keeps its default of false or 0 here, and IsAssureDelivery and
     * IsCompressed come from the subclass.
     */
    public SockStats GetStats() {
        SockStats result = new SockStats();
        result.ConnectTimeMS = this.GetConnectTimeMS();
        result.DisconnectTimeMS = this.GetDisconnectTimeMS();
        result.BytesReceived = this.GetBytesReceived();
        result.BytesSent = this.GetBytesSent();
        result.LastReceivedTimeMS = this.GetLastReceivedTimeMS();
        result.LastSentTimeMS = this.GetLastSentTimeMS();
        result.IsAssureDelivery = this.IsAssureDelivery();
        result.NumNotRecvStatus = NumNotRecvStatus;
        result.IsCompressed = this.IsCompressed();
        return result;
    }

  /**
   * SocketFailed counts as not open, as SocketClosed does.
   */
  public boolean IsOpen() {
    if (State == SocketOpen)
      return true;
    return false;
  }

  public boolean IsSummAllTrace() { return SummTraceAll; }

    public boolean IsSummTrace() { return SummTrace; }

    public boolean IsTraceMessages() { return TraceMessages; }

  /**
   * Clearing FiredLostConnection lets a reopened socket report a later loss, and zeroing the
   * counters makes the stats cover only the current connection; it returns true on every path
   * shown.
   */
  public boolean Open() {
        FiredLostConnection = false;
        ConnectTimeMS = BASUTIL.GetCurTimeMS();
        DisconnectTimeMS = 0;
        LastReceivedTimeMS = 0;
        LastSentTimeMS = 0;
        BytesReceived = 0;
        BytesSent = 0;
        State = SockI.SocketOpen;
        SetConnectionStatus(STAT_OK);
        SOCKMGR.Add(this);
        // IF ERRORS THAT OCCUR, SHOULD RESET SOMETHING HERE
        return true;
  }


    public boolean RawSend(String msg) {
    // The whole converted string is sent, with its full byte length passed to the subclass's
    // byte-array RawSend.
    byte[] b = CONVERT.StrToBytes(msg);
    return RawSend(b, b.length);
  }


    public boolean RawSendPackets(List packets) {
        // Holding SendLock for the whole batch stops other code that locks the same object through
        // GetSendLockObject from slipping sends between these packets. Each element must be a
        // String or the cast throws.
        synchronized (SendLock) {
            boolean result = true;
            int i = 0;
            boolean traceProgress = MC.IsInfoEnabled();
            long startSend, lastSend;
            MC.Info(DbgID + " RawSendPackets: Num packets=" + packets.size() + ".");
            long start = BASUTIL.GetCurTimeMS();
            lastSend = -1;
            // The loop stops at the first RawSend that returns false; the remaining packets are
            // not attempted.
            while (result && i < packets.size()) {
                String msg = (String) packets.get(i);
                // Progress is logged before each packet after the first; "last duration" runs from
                // the start of the previous send until now.
                if (traceProgress && i > 0)
                    MC.Info(DbgID + " RawSendPackets sending " + (i + 1) + '/' + packets.size() + "; last duration=" + BASUTIL.GetTimeDiff(lastSend) + ", running total=" + BASUTIL.GetTimeDiff(start) + " ms.");
                startSend = BASUTIL.GetCurTimeMS();
                result = RawSend(msg);
                // i counts attempted packets, the failed one included: with 3 packets and the
                // second failing, the loop ends with i=2 and result false, logged as "sent 2/3".
                i++;
                lastSend = startSend;
            }
            // The summary is logged only for batches of two or more packets.
            if (traceProgress && packets.size() > 1) {
                long dur = BASUTIL.GetTimeDiff(start);
                MC.Info(DbgID + " RawSendPackets done, success=" + result + "; last duration=" + BASUTIL.GetTimeDiff(lastSend) + ", sent " + i + '/' + packets.size() + " in " + dur + " ms.");
            }

            return result;
        }
    }

    public void SetAddLinesToReceive(boolean b) { AddLinesToReceive = b; }

    public void SetConnectionStatus(int newStatus) {
        // Setting the current status again does nothing, so listeners hear only real transitions.
        // NumNotRecvStatus counts entries into STAT_NOT_RECEIVING: OK, NOT_RECEIVING, OK,
        // NOT_RECEIVING gives 2.
        if (newStatus != ConnectionStatus) {
            MC.Trace(DbgID + " SetConnectionStatus(" + newStatus + ")");
            ConnectionStatus = newStatus;
            if (newStatus == STAT_NOT_RECEIVING)
                ++NumNotRecvStatus;
            ConnectionStatusListenerers.fire(newStatus, this);
        }
    }

    public void setDbgID(String id) {
        // SOCKMGR is given the old and new id before DbgID is overwritten, so it still receives
        // the previous value.
        SOCKMGR.ChangeDbgID(DbgID, id);
        DbgID = id;
    }

    public void SetDbgID(String id) {
        setDbgID(id);
    }

  public void setMC(MCONTROL mc) {
    // Null is rejected through BASUTIL.Assert before MC is replaced.
    BASUTIL.Assert(mc != null, "Setting MC to null is not allowed.");
    MC = mc;
  }

  public void SetMC(MCONTROL mc) {
      setMC(mc);
  }

    public void setMsgRcvr(MSGRCVRI rcvr) { Dest = rcvr; }

    public void SetMsgRcvr(MSGRCVRI rcvr) {
        setMsgRcvr(rcvr);
    }


    public void SetSummAllTrace(boolean val) { SummTraceAll = val; }

    /**
     * Setting a limit also turns summarized tracing on; messages longer than maxBytes are then
     * traced with only their first maxBytes bytes.
     */
    public void SetSummMax(int maxBytes) {
        SetSummTrace(true);
        SummMax = maxBytes;
    }

    public void SetSummTrace(boolean doTrace) { SummTrace = doTrace; }

    public void SetTraceMessages(boolean b) { TraceMessages = b; }

    /**
     * Takes the same path as a real loss, so listeners, Close and Dest each see it at most once
     * per connection.
     */
    public void SimulateLostConnection() {
        MC.Trace(DbgID + " SOCK: Simulating lost connection event.");
        ConnectionLost();
    } // SimulateLostConnection()

    // ------------------------------------------------------------------
    // Protected Methods to help subclasses
    // ------------------------------------------------------------------
    protected final void TraceReceivedMsg(BUFFER buff) {
        // nowMS is taken before tracing, so the stored time marks arrival here rather than the end
        // of the trace. It is stored even with tracing off, which keeps LastReceivedTimeMS right
        // for GetStats.
        long nowMS = BASUTIL.GetCurTimeMS();
        if (MC.IsTrace() && TraceMessages) {
            // dR and dS are -1 until a first receive or send has been recorded.
            long dR = (LastReceivedTimeMS > 0 ? BASUTIL.GetTimeDiff(LastReceivedTimeMS) : -1);
            long dS = (LastSentTimeMS > 0     ? BASUTIL.GetTimeDiff(LastSentTimeMS) : -1);
            String dtStr = " (dS=" + dS + "; dR=" + dR + ')';
            String linesStr = "";
            // The five blank lines precede only the full dump, not the summarized forms.
            if (AddLinesToReceive) linesStr = "\n\n\n\n\n";

            // With SummTrace on, SummMax 512 and SummTraceAll off, a 2000-byte buffer logs
            // "(Summarized)" with 512 bytes and a 300-byte buffer logs all 300; with SummTraceAll
            // on, no bytes are logged.
            if (SummTraceAll || (SummTrace && buff.Len > SummMax)) {
                if (SummTraceAll)
                    MC.Trace("Recv " + DbgID + ": " + buff.Len + ", 0x" + BASUTIL.ToHex(buff.Len) + dtStr);
                else
                    MC.Trace("recv " + DbgID + ": " + buff.Len + ", 0x" + BASUTIL.ToHex(buff.Len) + " (Summarized)" + dtStr, buff.Data, SummMax);
            } else
                MC.Trace(linesStr + "recv " + DbgID + ": " + buff.Len + ", 0x" + BASUTIL.ToHex(buff.Len) + dtStr, buff.Data, buff.Len);
        }
        LastReceivedTimeMS = nowMS;
    } // TraceReceivedMsg()

    /**
     * Mirrors TraceReceivedMsg for outgoing data, listing dR before dS; len bounds the dump to the
     * first len bytes of msg and sets LastSentTimeMS.
     */
    protected final void TraceSendMsg(byte[] msg, int len) {
        long nowMS = BASUTIL.GetCurTimeMS();
        if (MC.IsTrace() && TraceMessages) {
            long dR = (LastReceivedTimeMS > 0 ? BASUTIL.GetTimeDiff(LastReceivedTimeMS) : -1);
            long dS = (LastSentTimeMS > 0     ? BASUTIL.GetTimeDiff(LastSentTimeMS) : -1);
            String dtStr = " (dR=" + dR + "; dS=" + dS + ')';

            if (SummTraceAll || (SummTrace && len > SummMax)) {
                if (SummTraceAll)
                    MC.Trace("Send " + DbgID + ": " + len + ", 0x" + BASUTIL.ToHex(len) + dtStr);
                else
                    MC.Trace("Send " + DbgID + ": " + len + ", 0x" + BASUTIL.ToHex(len) + " (Summarized)" + dtStr, msg, SummMax);
            } else
                MC.Trace("send " + DbgID + ": " + len + ", 0x" + BASUTIL.ToHex(len) + dtStr, msg, len);
        }
        LastSentTimeMS = nowMS;
    } // TraceSendMsg()

    /**
     * Byte totals change only through these two helpers and are zeroed by Open.
     */
    protected final void TrackMsgReceived(int len) { BytesReceived += len; }

    protected final void TrackMsgSent(int len) { BytesSent += len; }


    /**
     * A non-static inner class, so fireEvent can read ConnectionStatuses through the enclosing
     * socket's interface.
     */
    public class ConnStatusListeners extends BASListeners {
        public ConnStatusListeners(MCTRACE mc) {
            super(mc);
        }

        @Override
        protected void fireEvent(int evtType, Object listener, Object evtObj) {
            // Listeners of other types in the set are skipped silently; evtType is the new status
            // number, passed along with its name.
            if (listener instanceof ConnectionStatusListenerI) {
                ((ConnectionStatusListenerI) listener).ConnectionStatusChange(evtType, ConnectionStatuses[evtType]);
            }
        }
    }
}
