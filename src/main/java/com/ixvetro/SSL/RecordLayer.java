/*
 * Reads, checks and writes SSL records for one connection. An incoming record can first be sized
 * without being consumed through probeRecord, then read by input (SSL v3/TLS header) or inputV2
 * (SSL v2 header); both decrypt with the read cipher of the connection state's write spec, check the MAC
 * and then advance the protocol context's write sequence. Outgoing data goes through encryptFragment,
 * which sets encrypted, and then output, which writes the header and advances the read sequence.
 * readRecord and sendSSL2 handle raw SSL v2 framing, and every read path depends on mark/reset of
 * a BufferedInput so that a partial or interrupted record leaves the stream at the record start.
 */
package com.ixvetro.SSL;

import com.ixvetro.crypto.CipherException;
import com.ixvetro.utils.ByteUtils;
import com.ixvetro.utils.GrowableByteOutput;
import com.ixvetro.utils.OutputWritable;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/**
   Implementation for SSLRecord.
   <p>
*/
class RecordLayer extends CompressedRecord implements OutputWritable {
  private ProtocolContext protocolContext;
  /**
   * Raw record body as read from the stream, before decryption; in inputV2 it holds the rebuilt
   * type, version and body bytes.
   */
  private byte[] fragment;
  private ConnectionState connectionState;

  /**
   * Result of the last encryptFragment call; null until then, which is why length() returns 0
   * before any encryption.
   */
  private byte[] encrypted;

/**
   Constructor for RecordLayer.
   <code>connectionState</code> is used for obtaining current MAC and
   encryption values used by the record layer for encrypting
   <code>fragment</code>.  <code>protocolContext</code> is used to
   obtain the sequence numbers for computing the MAC, and to notify
   it that a message is received.  <code>version</code> is the
   protocol version of this record.
*/
  public RecordLayer(ProtocolVersion version, 
	      ConnectionState connectionState,
	      ProtocolContext protocolContext) 
    throws IOException
  {
    super(version, connectionState.getCompressionMethod());
    this.connectionState = connectionState;
    this.protocolContext = protocolContext;
  }
  
  /**
     Returns the protocolContext specified in the constructor.
     @return protocolContext.
  */
  public final ProtocolContext getProtocolContext()
  {
    return protocolContext;
  }

/**
   Checks whether input contains a complete SSL record.  If there is,
   returns a value/flag greater than zero indicating the payload
   amount of the record.  May return zero if not enough data has come
   in yet.  Returns -1 if the stream ends within the record header.
   Does not consume anything from buffered.
*/
  public int probeRecord(BufferedInput buffered) throws IOException
  {
    // Every byte read or skipped below must stay within this mark limit, or the reset in the
    // finally block cannot rewind.
    buffered.mark(18438);
    try {
      // At least 5 bytes!
      if (buffered.read() == -1) return -1;
      if (buffered.read() == -1) return -1;
      if (buffered.read() == -1) return -1;
      // The first three bytes are passed over unread; bytes four and five give the record length,
      // with i as the high byte and low as the low byte.
      int i = buffered.read();
      if (i == -1) return -1;
      int low = buffered.read();
      if (low == -1) return -1;
      i = (int)ByteUtils.packShort(i, low);
      int amt = buffered.available();
      if (amt < i) {
	// See if we ever get it
	int holder = amt;
	// Counts bytes as they arrive, skipping each batch so available() reports newer data; returns
	// 0 once nothing more is buffered, meaning the record is not yet complete.
	while (i > holder) {
	  buffered.skip(amt);
	  amt = buffered.available();
	  if (amt == 0) return 0;
	  holder += amt;
	}
      }
      // Got what we think is an SSL packet, even if it's CBC.
      CipherState cipher = connectionState.getWriteSpec().getReadCipher();
      // Payload estimate is record length minus MAC length, e.g. 64 - 20 = 44.
      short rslt = (short)(i - cipher.getMacLength());

      
      // Need to remove CBC extra length.  For CBC, that means
      // the IV.
      int ivsz = cipher.getIvLength();
      // An IV size above 1 is treated as a record that also carries an IV: with 44 and a 16-byte
      // IV the result is 28, and a payload no larger than the IV yields the flag 1 rather than a
      // length.
      if (ivsz > 1) {
	// Potentially CBC.  If we get enough for an IV, then we can
	// decrypt and at least look at the types.

	if (rslt > ivsz) {
	  return (rslt - ivsz);
	}
	
	// Not enough yet
	if (rslt <= 0) {
	  return 0;
	}

	// Some payload, but no more than the IV
	return 1;
      }

      // Size right on record -- work as is!.
      return rslt;
    } finally {
      // Runs on every return path, so the caller always sees the stream position unchanged.
      buffered.reset();
    }
  }

/**
   Returns the connection state specified at the constructor of this object.
   @return connectionState.
*/
  public final ConnectionState getConnectionState()
  {
    return connectionState;
  }
  
  // Returns the next byte without consuming it.
  public static int peekFirstByte (BufferedInput buf) throws IOException
  {
    int rslt;
    // A result of -1 means end of stream; the reset keeps the byte for the next read.
    buf.mark(18438);
    try {
      rslt = buf.read();
    } finally {
      buf.reset();
    }
    return rslt;
  }

/**
   Obtains an SSL v3 record from the input stream, decrypts it and
   checks its MAC.
   
    Message length values are enforced.
*/
  public void input(InputStream stream) throws IOException {
    int size = 0;
    try {
      // An interrupted read rewinds to this mark, and the cast in the catch block requires the
      // stream to be a BufferedInput.
      stream.mark(18438);

      /* Verify there is more data before presumptively trying
	 to read it.  It is possible this is the final record
	 already. (I.e. filtered crypto or compression algorithms).
      */
      if (peekFirstByte((BufferedInput)stream) == -1) {
	throw new SSLIOException("Tried to receive another message, " +
			       "but stream has no more data.");
      }
      /* Read record header (from ByteOutput): */
      setContentType(stream.read());

      /* Read the protocol version */

      setVersion(new ProtocolVersion(stream));

      // MAC included in fragment
      size = (int)ByteUtils.readUint16(stream);
      
      // Checked before the array is allocated, so a bad length field cannot force a huge
      // allocation; this length includes the MAC.
      if (size > 18432) {
	throw new SSLAlertException("Input SSLCipherText.fragment too large.", 
				    "TLS1",
				    new Alert(Alert.Level.FATAL, 
					      Alert.Error.RECORD_OVERFLOW));
      }
      fragment = new byte[size];
      com.ixvetro.utils.ByteUtils.readFully(fragment, stream);
      // Moves the mark past the fully read record, so a later reset does not replay it.
      stream.mark(18438);
    } catch (InterruptedIOException e) {
      ((BufferedInput)stream).reset();
      throw e;
    }

    /*
      Decrypt and validate the fragment.
    */
    try {
	// Decryption takes the protocol context's write sequence and the content type; the plaintext must
	// then pass CompressedRecord's 17408-byte limit.
	super.setFragment(getConnectionState().getWriteSpec().getReadCipher().decrypt(fragment,getProtocolContext().getWriteSequence(), getContentType()));
    }
    catch (CipherException e) {
	// Report the failure as a decryption_failed alert.
	  SSLAlertException x = new SSLAlertException(e.toString(),
						      "TLS1",
						      new Alert(Alert.Level.FATAL,
								Alert.Error.DECRYPTION_FAILED));
	  // One exception carries two alerts: decryption_failed under TLS1 and handshake_failure under
	  // SSL3.
	  x.setAlert("SSL3",
		     new Alert(Alert.Level.FATAL,
			       Alert.Error.HANDSHAKE_FAILURE));
	  throw x;

    }
    // The MAC result is read from the cipher after decrypt has run, so this check must follow the
    // decrypt call.
    if (!getConnectionState().getWriteSpec().getReadCipher().isMacValid())
	throw new SSLAlertException("Received Bad MAC",
				    "SSL_TLS",
				    new Alert(Alert.Level.FATAL, Alert.Error.BAD_RECORD_MAC),
				    1);

    // Logging of the raw body and the MAC is gated on isTraceEnabled.
    if (connectionState.isTraceEnabled())
      connectionState.writeLine(new StringBuffer("Received ").append(size)
			.append(" bytes: ")
			.append(ByteUtils.toHex(fragment))
			.append("\nReceived MAC: ")
			.append(ByteUtils.toHex(getConnectionState().getWriteSpec().getReadCipher().getMacValue()))
			.toString());     
    // Advanced only after decryption and the MAC check succeed; any exception above leaves the
    // sequence unchanged.
    protocolContext.incrementWriteSequence();
  }
/**
   Obtains an SSL v2 record from the input stream and translates it
   to SSL v3 form.
   
    Message length values are enforced.
*/
  public void inputV2(InputStream stream) throws IOException {
    int size = 0;
    try {
      stream.mark(18438);

      /* Verify there is more data before presumptively trying
	 to read it.  It is possible this is the final record
	 already. (I.e. filtered crypto or compression algorithms).
      */
      if (peekFirstByte((BufferedInput)stream)==-1) {
	throw new SSLIOException("Tried to receive another message, " +
			       "but stream has no more data.");
      }

      /* The high bit of the first byte is dropped; the rest of the
       * first byte and all of the second byte are the record length.
       */

      size = (((int)ByteUtils.readByte(stream) & 0x7F) <<8) | ((int) ByteUtils.readByte(stream) &
                                                     0xff);
      
      // Size comes from two bytes with the top bit cleared, e.g. 0x80 0x2E gives 46; it counts the
      // type and version bytes, hence the lower bound of 3.
      if (size > 18432) {
	throw new SSLAlertException("Input SSLCipherText.fragment too large.",
				    "TLS1",
				    new Alert(Alert.Level.FATAL, 
					      Alert.Error.RECORD_OVERFLOW));
      }
      if (size < 3) {
	throw new SSLIOException("Input SSL2 record too short.");
      }
      
      /* Read record header (from ByteOutput): */
      setContentType(stream.read());

      /* Read the protocol version and two more bytes:
       */
      setVersion(new ProtocolVersion(stream));
      
      /* Now, translate from SSL v2.0 to SSL v3
 */
      GrowableByteOutput gb = new GrowableByteOutput();

      // The body is size minus the three header bytes already read, e.g. 43 for a size of 46; the
      // fragment is rebuilt as type, version and body, so decrypt sees those header bytes as data.
      byte b[]=new byte[size-3];
      com.ixvetro.utils.ByteUtils.readFully(b, stream);
      gb.write(getContentType());      
      getVersion().output(gb);
      gb.write(b);
      fragment = gb.toByteArray();
    } catch (InterruptedIOException e) {
      ((BufferedInput)stream).reset();
      throw e;
    }
    
    /*
      Decrypt and validate the fragment.
    */
    try {
	super.setFragment(getConnectionState().getWriteSpec().getReadCipher().decrypt(fragment, getProtocolContext()
								    .getWriteSequence(), getContentType()));
    }
    catch (CipherException e) {
	// Report the failure as a decryption_failed alert.
	    SSLAlertException x = new SSLAlertException(e.toString(),
							"TLS1",
							new Alert(Alert.Level.FATAL,
								  Alert.Error.DECRYPTION_FAILED));
	    x.setAlert("SSL3",
		       new Alert(Alert.Level.FATAL,
				 Alert.Error.HANDSHAKE_FAILURE));
	    throw x;
    }
      
    // Unlike input, the log is written before the MAC check, so it appears even for records that
    // fail it.
    if (connectionState.isTraceEnabled())
      connectionState.writeLine(new StringBuffer("SSL2 packet received = ").append(size)
			.append(" bytes: ")
			.append(ByteUtils.toHex(fragment))
			.append("\nReceived MAC: ")
			.append(ByteUtils.toHex(getConnectionState().getWriteSpec().getReadCipher().getMacValue()))
			.toString());     
    if (!getConnectionState().getWriteSpec().getReadCipher().isMacValid()) {
      throw new SSLAlertException("Received Bad MAC",
				  "SSL_TLS",
				  new Alert(Alert.Level.FATAL, Alert.Error.BAD_RECORD_MAC));
    }
    protocolContext.incrementWriteSequence();
  }

/**
   Returns length of encrypted part.
   @return length of encrypted part.
*/
  public int length()
  {
    return (encrypted != null)? encrypted.length : 0;
  }

/**
   Sends this SSL record to the specified OutputStream.  Also
   increments the read sequence number.
*/
  public void output(OutputStream stream) throws IOException
  {
    // Write content type and protocol version.

    stream.write(getTypeByte());      
    // The encrypted field must already be set by encryptFragment; the header uses the base class's
    // type byte and record version.
    getVersion().output(stream);

    // Write length
    ByteUtils.writeUint16(encrypted.length, stream);

    // Write encrypted
    stream.write(encrypted);
    // The read sequence is advanced after the flush; encryptFragment used its current value for
    // the MAC, so each encryption must be followed by exactly one output.
    stream.flush();
    // Flow control
    protocolContext.incrementReadSequence();
  }

/**
   Sends an SSL v2 ClientHello to the specified OutputStream.  Also
   increments the read sequence number.  SSL v2 records have the
   record header encoded differently, and so are different from
   SSL v3 headers.
*/
  public void sendSSL2(OutputStream stream, 
		       ClientHelloV2 mess) throws IOException
  {
    int lngth = mess.length();
    GrowableByteOutput gb = new GrowableByteOutput();
    byte b[]=new byte[2];

    // 2 byte header: high bit set, then the 15 bit length
    b[0] |= 0x80;
    b[0] = (byte) (lngth >> 8 | b[0]);
    b[1] =(byte) lngth;

    gb.write(b);
    mess.output(gb);

    // Header and message go out in a single write.
    stream.write(gb.toByteArray());
    stream.flush();
    // Flow control
    protocolContext.incrementReadSequence();
  }

  // Reads one byte of a record header; the stream must not end here.
  private static int readHeaderByte(InputStream stream) throws IOException
  {
    int v = stream.read();
    // Rewinds to the caller's mark before failing, so a truncated header consumes nothing.
    if (v == -1) {
      stream.reset();
      throw new IOException("Stream closed before entire record header " +
			    "could be received.");
    }
    return v;
  }

  /**
     Reads one SSL v2 style record (2 or 3 byte header) from the stream.
  */
  protected RecordInput readRecord (InputStream stream) throws IOException
  {
    int size = 0;
    int pad = 0;
    byte b[] = null;
    // Every failure below resets to this mark, leaving the stream at the record start.
    stream.mark(32769);
    try {
      int i = stream.read();
      if (i == -1) { // EOF!
        throw new IOException("InputStream has no more data to be read");
      }
      // High bit set: 2-byte header with a 15-bit length. Otherwise a 3-byte header holds a length
      // from the low six bits and the next byte, then a padding count; 0x00 0x40 0x05 gives 64
      // with 5 padding, so 59 data bytes are kept and 5 are discarded.
      byte byte1 = (byte) i;

      // First bit of first byte:
      // WARNING:  Brute-force hacks.
      if ((byte1 & 0x80) != 0) {
	// These are 2 byte record headers, with no padding.
	size = ((int)(byte1 & 0x7f) << 8) |
	  readHeaderByte(stream);
      } else {
	// 3 byte records, size including 1 byte padding length,
	// not considered part of message.
	size = ((int)(byte1 & 0x3f) << 8) |
	  readHeaderByte(stream);
	pad = readHeaderByte(stream);
	// Keeps size - pad from going negative.
	if (pad > size) {
	  stream.reset();
	  throw new IOException("Record padding length " + pad +
				" exceeds record length " + size);
	}
	size -= pad;
      }
      b = new byte[size];
      try {
	com.ixvetro.utils.ByteUtils.readFully(b, stream);
	if (pad > 0) {
	  // Discard the padding.
	  com.ixvetro.utils.ByteUtils.readFully(new byte[pad],stream);
	}
      } catch (IOException exception) {
	stream.reset();
	throw new IOException("Stream closed before entire record could be "+
			      "received.  expected "+size+" bytes");
      }
    } catch (InterruptedIOException e) {
      stream.reset();
      throw e;
    }

    RecordInput ri = new RecordInput();
    try {
      // The data bytes are parsed as a RecordInput; a parse failure also rewinds the source
      // stream.
      ri.input(new com.ixvetro.utils.ByteArrayInput(b));
    } catch (IOException e) {
      stream.reset();
      throw e;
    }
    return ri;
  }


/**
   Encrypts the fragment using the algorithms in the
   ConnectionState used at the constructor to this object.
*/
  public void encryptFragment(int contentType, byte[] fragment)
       throws CipherException, IOException
  {
    // Stores the type and fragment after the 17408-byte check; encryption then reads them back
    // through getFragment.
    writeChecked(contentType, fragment);
    // The MAC uses the protocol context's read sequence, which output advances afterwards.
    encrypted =
    getConnectionState().getWriteSpec().getWriteCipher().encrypt(getFragment(),
							 getProtocolContext().getReadSequence(),
							 contentType,
							 getFragment().length);
    // Checked after encryption because the encrypted result can be longer than the input.
    if (encrypted.length > 18432) {
      throw new IllegalStateException("SSLCipherText.fragment too large.");
    }
    if (connectionState.isTraceEnabled()) {
      connectionState.writeLine(new StringBuffer("MAC: ")
			.append(ByteUtils.toHex(getConnectionState().getWriteSpec().getWriteCipher().getMacValue()))
			.append("\nSending ")
			.append(encrypted.length)
			.append(" bytes : ")
			.append(ByteUtils.toHex(encrypted))
			.toString());
    }
  }

}
