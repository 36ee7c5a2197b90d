package com.garvilia.util;

import com.garvilia.util.net.SockI;
import com.garvilia.util.trace.TRACEI;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * LENGTHBYTEPROTOCOL is a direct extension to BUFFEREDPROTOCOL containing all
 * logic necessary for tracking the length of the message in a character stream.
 */

public class LENGTHBYTEPROTOCOL extends BUFFEREDPROTOCOL {
   
    private static final boolean DEBUG        = false;   
    private static final String  CLASS        = "LENGTHBYTEPROTOCOL";
    
    
    //=========================================================================
    // CONSTANTS
    //=========================================================================
    /** Identifies the Length Byte Protocol.*/
    public static final char LB_PROTOCOL = 0x01;
    /** Number of length bytes sent with the message. */
    public static final int NUM_LENGTH_BYTES = 2;
    
    //=========================================================================
    // RUN-TIME CONTROL FIELDS
    //=========================================================================
    
    /** List of Characters containing protocol identifiers allowed by this protocol for a received packet */
    private final List AllowedProtocols;
    
    /** The offset of the length bytes in the packet */
    private final int LengthBytesOffset;
    /** Number of length bytes in the header */ 
    private final int NumLengthBytes;    
   /** If true, the length bytes include themselves in their count */
    private final boolean LengthIncludesLengthBytes;    
    
    /** Constructor:
        @param lengthBytesOffset - offset of length bytes in the packet
        @param numLengthBytes - number of length bytes
        @param lengthIncludesLengthBytes - if true, the length bytes include themselves in their count
        @param dest - the message receiver that will process the message
        @param sock - the socket object that provides the connection and maintains message counters.
        @param mc - the variable used to send debug/trace/error messages
        @param dbgID - a string providing a reference name for this object in trace messages */
    public LENGTHBYTEPROTOCOL(int lengthBytesOffset,
                              int numLengthBytes,
                              boolean lengthIncludesLengthBytes,                                
                              MSGRCVRI dest,
                              SockI sock,
                              TRACEI mc,
                              String dbgID){
        this(null, lengthBytesOffset, numLengthBytes, lengthIncludesLengthBytes, dest, sock, mc, dbgID);
    }

    /** Constructor utilized for allowing alternate protocol ID(s) at receipt.
        @param allowedProtocols - List of Characters containing protocol identifiers allowed by this protocol for a received packet
        @param lengthBytesOffset - offset of length bytes in the packet
        @param numLengthBytes - number of length bytes in the header
        @param lengthIncludesLengthBytes - if true, the length bytes include themselves in their count
        @param dest - the message receiver that will process the message
        @param sock - the socket object that provides the connection and maintains message counters.
        @param mc - the variable used to send debug/trace/error messages
        @param dbgID - a string providing a reference name for this object in trace messages */
    public LENGTHBYTEPROTOCOL(List allowedProtocols,
                              int lengthBytesOffset,
                              int numLengthBytes,
                              boolean lengthIncludesLengthBytes,                                 
                              MSGRCVRI dest,
                              SockI sock,
                              TRACEI mc,
                              String dbgID){
        super(dest, sock, mc, CLASS + " " + dbgID);        
        AllowedProtocols = allowedProtocols;
        this.LengthBytesOffset = lengthBytesOffset;
        this.NumLengthBytes = numLengthBytes;
        this.LengthIncludesLengthBytes = lengthIncludesLengthBytes;
    }        

    public LENGTHBYTEPROTOCOL(LENGTHBYTEPARAMS params,
            MSGRCVRI dest,
            SockI sock,
            MCTRACE mc,
            String dbgID){
       this(params.LengthBytesOffset,
       params.NumLengthBytes, params.LengthIncludesLengthBytes, dest, sock, mc, dbgID);
    }    
    
    /** 
        This is a convenience method wrapper for BuildPackets.
        @see #BuildPackets 
    */
    public static Vector BuildPacket(char protocol, String msg) {
        Vector packets = new Vector();
        BuildPackets(packets, protocol, msg);
        return packets;
    }

    /** 
        This is a convenience method wrapper for BuildPackets.
        @see #BuildPackets 
    */
    public static List BuildPackets(char protocol, String msg) {
        List packets = new ArrayList();
        BuildPackets(packets, protocol, msg);
        return packets;
    }

    /**
       Splits a message into packets and adds them to the given list.
       Each packet holds the protocol byte, the length bytes and up to
       MAX_LEN - HEADER_LEN bytes of payload.
       @param packets - the list receiving the packets
       @param protocol - the protocol code of the LBP message
       @param msg - the message to be built into packets
    */
    static public void BuildPackets(List packets, char protocol, String msg) {
        
        final int MAX_LEN = 0xFFFF;  // Maximum packet length.
        
        // The maximum payload length is the packet maximum found above, 
        // less the header.
        final int HEADER_LEN = 1+NUM_LENGTH_BYTES; // Number of bytes not
                                         // making up the payload;
                                         // one protocol byte, plus
                                         // all length bytes.
        final int MAX_PAYLOAD_LEN = MAX_LEN - HEADER_LEN;                                    
        
         
        int msgLen     = msg.length();

        int numPackets = msgLen / MAX_PAYLOAD_LEN + 1;

        int payloadOffset;
        int payloadLen;
        int packetLen;
        for (int i = 0; i < numPackets; i++) {
            payloadOffset = i * MAX_PAYLOAD_LEN;
            payloadLen = MAX_PAYLOAD_LEN;
            if (payloadOffset + payloadLen > msgLen) {
                payloadLen = msgLen - payloadOffset;                    
            }
            packetLen = HEADER_LEN + payloadLen;
            StringBuffer buf = new StringBuffer(packetLen);            
            buf.append(protocol); // lbp code
                         
            buf.append(CONVERT.PackInt(packetLen, NUM_LENGTH_BYTES));             
            buf.append(msg.substring(payloadOffset, payloadOffset + payloadLen));                                
                                         
            String packet = buf.toString();
            packets.add(packet);
        }
    }

    /**
       This method is called as new data arrives. It returns the length of
       the first complete message in the buffer. If a partial packet is
       detected, -1 is returned, indicating no packets are available for
       extraction; -2 is returned if the message does not start with an
       allowed protocol ID, and 0 if the length bytes are invalid.
       @param buf - the buffer holding the received data
    */
    protected int FindMsgLength(BUFFER buf) {
        int length = -1;
             
        boolean isValidProtocol = true;
        
        if (AllowedProtocols != null && buf.Len > 0) {
            Character protocol = new Character(CONVERT.ByteToChar(buf.Data[0]));
            if (!AllowedProtocols.contains(protocol)) {
                MC.Error(DbgID + " LAWERR: Message does not start with allowed protocol ID(s); Msg: " + NumAndHex(buf.Len)
                         + " Protocol: " + BASUTIL.ToHex(buf.Data[0]) + BASUTIL.DbgData(CONVERT.BytesToStr(buf.Data, buf.Len), false));
                isValidProtocol = false;
                length = -2;                    
            }
        }
        if (isValidProtocol) {
            int lastLengthByteIndex = LengthBytesOffset + NumLengthBytes - 1;
            if (buf.Len > lastLengthByteIndex) {
                length = 0;
                byte b;
                for (int i = LengthBytesOffset; i <= lastLengthByteIndex; i++) {
                    b = buf.Data[i];
                    length = (length << 8) + CONVERT.ByteToChar(b);
                    
                }
                if (!LengthIncludesLengthBytes) {
                    // Add the header bytes up to and including the length bytes.
                    length += lastLengthByteIndex + 1;
                }
                if (buf.Len >= length) {
                    if (lastLengthByteIndex +1 > length) {
                        MC.Error(DbgID + " Invalid length byte(s)=" + length + ".");
                        length = 0;
                    }
                } else {
                    if (MC.IsInfoEnabled()) {
                        MC.Info(DbgID + " Waiting for full message.  Have " + NumAndHex(buf.Len)
                                + " of expected " + NumAndHex(length) + " bytes; need " + NumAndHex(length - buf.Len) + ".");
                    }
                    length = -1;
                }
            }
        }
            return length;
    }

    /** Sends a packet of text using the LB protocol
        @param protocol - the protocol of the LBP message
        @param msgContents - the message being sent                            
        @param sock - the socket on which to send the message  
        @return true if the message was sent        
    */
    public static boolean SendLBP(char protocol, String msgContents, SockI sock) {        
        List packets = BuildPackets(protocol, msgContents);
        boolean sent = sock.RawSendPackets(packets);
        return sent;
    }        
} // end LENGTHBYTEPROTOCOL
