/*
 * Declares the contract for a message socket: lifecycle, statistics, connection status, tracing
 * switches and raw sending, plus tuning for assured delivery, compression and micro-blocking. Two
 * sets of int codes sit side by side, socket lifecycle states for GetState and STAT_ connection
 * statuses for GetConnectionStatus. ConnectionStatuses gives a name for each status by index.
 * BaseSock supplies the shared parts, and the endpoint, byte-array send and tuning members are not
 * implemented in it.
 */
package com.garvilia.util.net;

import com.garvilia.util.MSGRCVRI;

import java.util.List;

/**
 * Abstract layer to send and receive messages through sockets.
 *
 * Base Class: BaseSock
 */
public interface SockI {
    // ---------- Constants ---------
    public static final int SocketClosed = 0;
    public static final int SocketOpen = 1;
    /**
     * The lifecycle codes reuse the values 0–2 of the STAT_ codes, so a number alone does not say
     * which set it belongs to.
     */
    public static final int SocketFailed = 2;  // like SocketClosed, but closed because the connection was lost.
    public static final int STAT_OK = 0;       // OK
    public static final int STAT_RECOVERING = 1;  // resending blocks for making things assure dilivery requested
    public static final int STAT_NOT_RECEIVING = 2;
    public static final int STAT_CONNECTION_LOST = 3;  // connection dead
    public static final int STAT_SOCKET_CLOSED = 4;  // intentially closed.
    /**
     * Names are looked up by status number, so the entry order follows STAT_OK, STAT_RECOVERING,
     * STAT_NOT_RECEIVING and STAT_CONNECTION_LOST.
     */
    public static final String[] ConnectionStatuses = {"OK", "Recovering", "Not Receiving", "Not Connected"};
    // -----------------------------------------------------
    public void Close();

    public int GetState();

    public String GetRemoteIP();

    public int GetRemotePort();

    public MSGRCVRI GetMsgRcvr();

    public String GetLocalIP();

    public int GetLocalPort();

    // stats
    public SockStats GetStats();

    public long GetBytesSent();

    public long GetDisconnectTimeMS();

    public long GetConnectTimeMS();

    // conn status
    public int GetConnectionStatus();

    public String GetConnectionStatusStr();

    public String GetDbgID();

    public Object GetSendLockObject();

    public boolean IsAssureDelivery();

    public boolean IsCompressed();

    public boolean IsOpen();

    public boolean Open();

    public boolean RawSend(String msg);

    /**
     * len lets a caller send only the first len bytes of the array; the String overload in
     * BaseSock passes the full length.
     */
    public boolean RawSend(byte[] msg, int len);

    /**
     * BaseSock casts each element to String and stops at the first failed send.
     */
    public boolean RawSendPackets(List packets);

    public void SetAddLinesToReceive(boolean b);

    public void SetAssureDelivery(boolean uStartAssuring, int uMaxBlockSize, int uResendDelay, int uMaxResendsUntilLost, int uAckMs, int uMaxBeforeAck);

    public void SetCompressedAfterNextSend();

    public void SetCompressed();

    public void SetConnectionStatus(int newStatus);

    public void SetDbgID(String id);

    public void SetMsgRcvr(MSGRCVRI rcvr);

    public void SetSummMax(int maxBytes);

    public void SetTraceMessages(boolean b);

    public void SetMicroBlocking(boolean isMicro, int msBetweenSends, int msUntilNoRecvd, boolean blockStartSeg, int maxBlocksNotRecvd);

    public void SetSkipMicroBlockHeadersForNextMessage();

    public void SimulateLostConnection();

    public void CreateNewBuffer();
}
