package com.garvilia.util;

import com.garvilia.util.net.SockI;
import com.garvilia.util.trace.TRACEI;

import java.util.List;
import java.util.Vector;

public final class LENGTHBYTECONTIN extends BUFFEREDPROTOCOL
{
 private final static String  CLASS = "LENGTHBYTECONTIN";
 private boolean IsContinuable = false;
 private char    ProtocolVersion = '\0';

 /**
  * Expects data to be continually provided via ProcessRcvdData().  Incoming
  * data is split into packets by a LENGTHBYTEPROTOCOL using the given
  * allowedVersions and length byte parameters.
  * <p>
  * Each packet starts with a protocol version byte and 2 length bytes, high
  * order byte first.  A length of 0xFFFF marks a packet that is continued
  * by the next one.  The packet data is collected in the BUFFER and passed
  * up to 'dest' once a packet arrives that is not continued.
  *
  * @see LENGTHBYTEPROTOCOL
  */
 public LENGTHBYTECONTIN (Vector allowedVersions, int lengthBytesOffset,
   int numLengthBytes, boolean lengthIncludesLengthBytes,
   MSGRCVRI dest, SockI sock, MCTRACE mc, String dbgID)
 {
  this (allowedVersions, null, 0, lengthBytesOffset, numLengthBytes,
    lengthIncludesLengthBytes, dest, sock, mc, dbgID);
 }

 public LENGTHBYTECONTIN (List allowedVersions,
   int lengthBytesOffset, int numLengthBytes, boolean lengthIncludesLengthBytes,
   MSGRCVRI dest, SockI sock, TRACEI mc, String dbgID)
 {
  this (allowedVersions, null, 0, lengthBytesOffset, numLengthBytes,
        lengthIncludesLengthBytes, dest, sock, mc, dbgID);
 }

 /**
  * If 'data' is not null then we provide this count and block of data to make
  * sense out of by calling ProcessRcvdData() on the packet parser.
  */
 public LENGTHBYTECONTIN (List allowedVersions, byte data[],
   int nbytes, int lengthBytesOffset, int numLengthBytes,
   boolean lengthIncludesLengthBytes, MSGRCVRI dest, SockI sock,
   TRACEI mc, String dbgID)
 {
  super (dest, sock, mc, CLASS+" "+dbgID);

  MSGRCVRI parser = new LENGTHBYTEPROTOCOL (allowedVersions,
    lengthBytesOffset, numLengthBytes, lengthIncludesLengthBytes,
    this, sock, MC, DbgID);

  if (data!=null) parser.ProcessRcvdData (nbytes, data);
 }

 // No msg length while a continued msg is still arriving; otherwise the
 // whole BUFFER is one msg.

 protected int FindMsgLength (BUFFER buf)
 {
  if (IsContinuable) return -1;
  else
   return buf.Len;
 }

 /**
  * Return the value of the protocol version character found at the head
  * of the last packet sent to us.
  */
 public char GetProtocolVersion()
 {
  return ProtocolVersion;
 }

 public void LostConnection()
 {
  IsContinuable = false;
  super.LostConnection();
 }

 public void ProcessRcvdData (int nbytes, byte raw[])
 {
  if (nbytes >= 3)
  {
   char protocol = CONVERT.ByteToChar (raw[0]);
   int  length   = (CONVERT.ByteToChar (raw[1]) << 8) + CONVERT.ByteToChar (raw[2]);
   IsContinuable = (length == 0xffff);
   ProtocolVersion = protocol;
   nbytes -= 3;
   byte[] tmp = new byte[nbytes];
   System.arraycopy (raw, 3, tmp, 0, nbytes);
   raw = tmp;
  }
  else
   MC.Error( DbgID + ": Msg too short="+nbytes+"." );
  super.ProcessRcvdData (nbytes, raw);
 }

}
