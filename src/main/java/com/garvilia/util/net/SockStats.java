/*
 * Plain holder for a snapshot of one socket's statistics, filled by GetStats and printed by
 * toString. BaseSock.GetStats sets the connection times, byte counts, last send/receive times,
 * IsAssureDelivery, NumNotRecvStatus and IsCompressed; the other fields stay at false or 0 unless
 * something else assigns them.
 */
package com.garvilia.util.net;

public class SockStats {
    // --------- Members ---------
    public boolean  IsClientSocket;
    /**
     * Millisecond timestamps copied from BaseSock; 0 means not set, since Open zeroes
     * DisconnectTimeMS and both last-activity times.
     */
    public long     ConnectTimeMS;
    public long     DisconnectTimeMS;
    public long     BytesReceived;
    public long     BytesSent;
    public long     LastReceivedTimeMS;
    public long     LastSentTimeMS;
    // assured delivery support
    public boolean IsAssureDelivery;
    public long BlocksResent;
    public long NumNotRecvStatus;  // # times setting receving status to NOT receiving.
    public boolean Resending;

    /**
     * BaseSock.GetStats leaves these block-tuning values at 0.
     */
    public int MaxBlockSize;
    public int MicroBlockDelay;
    public int MicroBlockTimeOut;
    public int MaxDelayBeforeACK;
    public int MaxBlocksBeforeACK;

    public boolean IsCompressed;
    public long CompressionPercentReceived;
    public long CompressionPercentSent;
    public long SendingCompressedSaved;
    public long ReceivingCompressedSaved;
    public int CompressedMsgsSent;
    public int UnCompressedMsgsSent;
    public int CompressedMsgsReceived;
    public int UnCompressedMsgsReceived;

    // --------- Methods ---------
    public String toString() {
        // Writes one "Name: value" line per field and ends with an extra blank line; MaxBlockSize,
        // MicroBlockDelay, MicroBlockTimeOut, MaxDelayBeforeACK and MaxBlocksBeforeACK are not
        // included in the text.
        StringBuffer sb = new StringBuffer();
        sb.append("IsClientSocket: " + IsClientSocket);
        sb.append('\n'); sb.append("ConnectTimeMS: " + ConnectTimeMS);
        sb.append('\n'); sb.append("DisconnectTimeMS: " + DisconnectTimeMS);
        sb.append('\n'); sb.append("BytesReceived: " + BytesReceived);
        sb.append('\n'); sb.append("BytesSent: " + BytesSent);
        sb.append('\n'); sb.append("LastReceivedTimeMS: " + LastReceivedTimeMS);
        sb.append('\n'); sb.append("LastSentTimeMS: " + LastSentTimeMS);
        sb.append('\n'); sb.append("IsAssureDelivery: " + IsAssureDelivery);
        sb.append('\n'); sb.append("BlocksResent: " + BlocksResent);
        sb.append('\n'); sb.append("NumNotRecvStatus: " + NumNotRecvStatus);
        sb.append('\n'); sb.append("Resending: " + Resending);
        sb.append('\n'); sb.append("IsCompressed: " + IsCompressed);
        sb.append('\n'); sb.append("CompressionPercentReceived: " + CompressionPercentReceived);
        sb.append('\n'); sb.append("CompressionPercentSent: " + CompressionPercentSent);
        sb.append('\n'); sb.append("SendingCompressedSaved: " + SendingCompressedSaved);
        sb.append('\n'); sb.append("ReceivingCompressedSaved: " + ReceivingCompressedSaved);
        sb.append('\n'); sb.append("CompressedMsgsSent: " + CompressedMsgsSent);
        sb.append('\n'); sb.append("UnCompressedMsgsSent: " + UnCompressedMsgsSent);
        sb.append('\n'); sb.append("CompressedMsgsReceived: " + CompressedMsgsReceived);
        sb.append('\n'); sb.append("UnCompressedMsgsReceived: " + UnCompressedMsgsReceived);
        sb.append('\n');
        sb.append('\n');
        return sb.toString();
    } // toString()
}
