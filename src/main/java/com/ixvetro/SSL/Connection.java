/*
 * Carries SSL/TLS messages over a pair of socket streams through a RecordLayer. Reading pulls
 * records from a buffered socket input into a FragmentBuffer and parses messages from it; the
 * buffer is created on the first record and extended by later ones. The is...Next methods peek at
 * upcoming bytes with mark and reset, so nothing is consumed. Writing encodes a message, splits it
 * into records of at most 16384 bytes, encrypts each record and flushes, while bufferMessage
 * collects consecutive messages of one content type until the type changes or flushBuffer runs.
 * Before any read or write the streams must be set and state must be 1, which ensureOpen checks.
 */
package com.ixvetro.SSL;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

final class Connection
{

    /**
     * A value of 1 means open; ensureOpen, pendingLength and the peek methods compare against it,
     * and after construction only setState changes it.
     */
    private int state;
    private boolean secure;
    private RecordLayer recordLayer;
    private BufferedInput socketInput;
    private BufferedOutputStream bufferedOutput;
    private InputStream rawInput;
    private OutputStream rawOutput;
    private FragmentBuffer fragmentBuffer;
    private com.ixvetro.utils.GrowableByteOutput messageBuffer;
    /**
     * Content type of the bytes now held in messageBuffer; it is meaningful only while that buffer
     * is non-empty.
     */
    private int bufferedType;
    // holds one full-size fragment of outgoing data
    private byte[] outputBuffer = new byte[16384];

    public Connection(
            ProtocolVersion protocolVersion,
            ConnectionState connState,
            ProtocolContext ctx)
        throws IOException
    {
        // This constructor sets no streams, so ensureOpen fails until setInput and setOutput have
        // been called.
        recordLayer = new RecordLayer(protocolVersion, connState, ctx);
        messageBuffer = new com.ixvetro.utils.GrowableByteOutput();
        state = 1;
    } 

    public Connection(
            ProtocolVersion protocolVersion,
            ConnectionState connectionState,
            ProtocolContext protocolContext,
            InputStream input,
            OutputStream output)
        throws IOException
    {
        recordLayer = new RecordLayer(
            protocolVersion,
            connectionState,
            protocolContext);
        messageBuffer = new com.ixvetro.utils.GrowableByteOutput();

        setInput(input);
        setOutput(output);
        state = 1;
    }

    public void bufferMessage(
            Message message,
            HandshakeCallback callback)
        throws IOException
    {
        // Flushing when the type changes keeps each written record to a single content type: a
        // buffered handshake message followed by a message of another type sends the handshake
        // bytes first.
        if(messageBuffer.size() > 0 && bufferedType != message.getType())
            flushBuffer();
        byte[] message_bytes = com.ixvetro.utils.ByteUtils.encodeToBytes(message);
        messageBuffer.write(message_bytes);
        bufferedType = message.getType();
        // Type 22 is a handshake record. Body type 0 is kept out of the callback, while every
        // other handshake message is recorded when it is buffered, before it is actually sent.
        if(bufferedType == 22
                && ((HandshakeMessage) message).getBody().getHandshakeType()
                    != 0)
            callback.appendHandshake(message_bytes);
    }

    /** Returns the length of the next pending record, or 0
     * if none.
     */
    public final int pendingLength()
        throws IOException
    {
        if(state != 1)
            return 0;
        // Five bytes make a full record header; with fewer bytes buffered the method reports
        // nothing pending instead of blocking.
        if(socketInput.available() >= 5)
            return recordLayer.probeRecord(socketInput);
        return 0;
    }

    public final void ensureOpen()
        throws IOException
    {
        if(state != 1
                || bufferedOutput == null
                || socketInput == null)
            throw new SSLException("Connection closed");
    }

    public final void awaitRecord(RecordWaiter waiter)
        throws IOException
    {
        // Keeps calling the waiter until the next socket byte is 22 and no data of another content
        // type remains in the fragment buffer.
        while((RecordLayer.peekFirstByte(socketInput) != 22)
                || (fragmentBuffer != null && fragmentBuffer.available() > 0
                    && recordLayer.getContentType() != 22))
            waiter.await();
    }

    /**
     * Flush and close the streams of this connection and clear its state.
     */
    public void close()
        throws IOException
    {
        // Each step sits in the finally block of the one before, so the output is closed, the
        // input is closed and the state and context are cleared even when an earlier step throws.
        try
        {
            bufferedOutput.flush();
        }
        finally
        {
            try
            {
                bufferedOutput.close();
            }
            finally
            {
                try
                {
                    socketInput.close();
                }
                finally
                {
                    if(getConnectionState() != null)
                         getConnectionState().clear();

                    if(getProtocolContext() != null)
                         getProtocolContext().clear();
                }
            }
        }
    }

///////////////////////////////////////////////////////////////////////////
///////////////////////////////////////////////////////////////////////////

    final BufferedInput getSocketInput()
    {
        return socketInput;
    }

    public final ProtocolContext getProtocolContext()
    {
        return recordLayer.getProtocolContext();
    }

    public final InputStream getRawInput()
    {
        return rawInput;
    }

    public final OutputStream getRawOutput()
    {
        return rawOutput;
    }

    /**
     * Reads and writes share the record layer's single version.
     */
    public final ProtocolVersion getWriteVersion()
    {
        return recordLayer.getVersion();
    }

    public final ProtocolVersion getReadVersion()
    {
        return recordLayer.getVersion();
    }

    public final SessionParams getSessionParams()
    {
        // Built from the connection state for the current version.
        return getConnectionState().toSessionParams(getReadVersion());
    }

    public final ConnectionState getConnectionState()
    {
        return recordLayer.getConnectionState();
    }

    public final int getState()
    {
        return state;
    }

    public final boolean isAlertNext()
        throws IOException
    {
        // Buffered data takes precedence because its type is that of the current record; the
        // socket is peeked only when the buffer is empty, and 21 is the alert content type.
        if(fragmentBuffer != null && fragmentBuffer.available() > 0)
            return recordLayer.getContentType() == 21;
        else
        {
            int result = 0;
            socketInput.mark(18438);
            try
                { result = socketInput.read(); }
            finally
            {
                // The reset is skipped when the read hit the end of the stream, since there is
                // nothing to push back.
                if(result != -1)
                    socketInput.reset();
            }
            return result == 21;
        }
    }

    public final boolean hasPendingData()
        throws IOException
    {
        return socketInput.available() > 0;
    }

    /**
     * Should this connection be secured?
     */
    public final boolean isSecure()
    {
        return secure;
    }

    public final boolean isConnectionOpen()
        throws IOException
    {
        // Returns true when state is not 1. Otherwise it returns true only when no buffered data
        // remains and the next read ends the stream or fails with a socket or EOF error.
        if(state != 1)
            return true;
        socketInput.mark(18438);
        boolean returnValue;
        try
        {
            if(fragmentBuffer != null && fragmentBuffer.available() > 0)
                returnValue = false;
            else
                returnValue = (socketInput.read() == -1);
        }
        catch(SocketException e)
            { returnValue = true; }
        catch(EOFException e)
            { returnValue = true; }
        finally
        {
            // The peeked byte is always pushed back, whatever the outcome.
            socketInput.reset();
        }
        return returnValue;
    }

    public final boolean isHandshakeNext()
        throws IOException
    {
        // Uses the same approach as isAlertNext, testing for the handshake type 22.
        if(fragmentBuffer != null && fragmentBuffer.available() > 0)
            return recordLayer.getContentType() == 22;
        else
        {
            int result = 0;
            socketInput.mark(18438);
            try
                { result = socketInput.read(); }
            finally
            {
                if(result != -1)
                    socketInput.reset();
            }
            return result == 22;
        }
    }

    public final boolean isV2ClientHelloNext()
        throws IOException
    {
        // A mark of 6 covers the longest path, which is the first byte plus five more reads.
        socketInput.mark(6);
        try
        {
            int header = socketInput.read();
            if(header == -1)
                return false;
            // This branch returns true only when exactly 4 more bytes are buffered, the first byte
            // has only its high bit set, and the next bytes are 3, 0, 0, 1; for example 0x80 03 00
            // 00 01.
            if((header & 0x80) != 0)
            {
                // two-byte SSLv2 record header
                if(socketInput.available() != 4)
                    return false;
                if((header & 0x7f) != 0)
                    return false;
                if(socketInput.read() != 3)
                    return false;
                if(socketInput.read() != 0)
                    return false;
                if(socketInput.read() != 0)
                    return false;
                if(socketInput.read() == 1)
                    return true;
                else
                    return false;
            }
            else
            {
                // three-byte SSLv2 record header
                if(socketInput.available() != 5)
                    return false;
                // Here exactly 5 more bytes must be buffered, the low 6 bits of the first byte
                // must be zero, and the following bytes must be 3, 0, 0, 0, 1.
                if((header & 0x3f) != 0)
                    return false;
                if(socketInput.read() != 3)
                    return false;
                if(socketInput.read() != 0)
                    return false;
                if(socketInput.read() != 0)
                    return false;
                if(socketInput.read() != 0)
                    return false;
                if(socketInput.read() == 1)
                    return true;
                else
                    return false;
            }
        }
        finally
        {
            socketInput.reset();
        }
    }

    public final boolean isServerHelloNext()
        throws IOException
    {
        // Returns true at once for any first byte other than 22 or any second byte other than 3,
        // and returns false whenever the stream ends before a decision is reached.
        socketInput.mark(6);
        try
        {
            int next = socketInput.read();
            if(next == -1)
                return false;
            if(next != 22)
                return true;
            next = socketInput.read();
            if(next == -1)
                return false;
            if(next != 3)
                return true;
            // Bytes three to five are read only to skip them and are not checked.
            next = socketInput.read();
            if(next == -1)
                return false;
            next = socketInput.read();
            if(next == -1)
                return false;
            next = socketInput.read();
            if(next == -1)
                return false;
            // handshake type of the first message in the record
            next = socketInput.read();
            if(next == -1)
                return false;
            // 0 and 1 are the only handshake types accepted.
            if(next == 0 || next == 1)
                return true;
            else
                return false;
        }
        finally
        {
            socketInput.reset();
        }
    }

    protected RecordInput createRecordInput()
        throws IOException
    {
        return recordLayer.readRecord(socketInput);
    }

    public Message readPlainMessage()
        throws IOException
    {
        fillInput();
        // Parses the message without version, state or callback context.
        return Message.parse(recordLayer.getContentType(), fragmentBuffer);
    }

    public Message readMessage(HandshakeCallback callback)
            throws IOException
    {
        fillInput();
        // Non-handshake messages are returned without being marked ready, without context and
        // without touching the callback.
        if(recordLayer.getContentType() != 22)
        {
            return Message.parse(recordLayer.getContentType(), fragmentBuffer);
        }
        fragmentBuffer.setReady(true);
        Message return_value = Message.parseWithContext(
            recordLayer.getContentType(),
            fragmentBuffer,
            recordLayer.getVersion(),
            recordLayer.getConnectionState(),
            recordLayer.getProtocolContext(),
            callback);
        // For content type 22 the result is treated as a HandshakeMessage, and the bytes of every
        // body type except 0 go to the callback.
        if(((HandshakeMessage) return_value).getBody().getHandshakeType()
                != 0)
            callback.appendHandshake(fragmentBuffer.getBytes());
        // Tracing logs only the handshake body.
        if(recordLayer.getConnectionState().isTraceEnabled())
            recordLayer.getConnectionState().writeLine("received: "
                    + ((HandshakeMessage) return_value).getBody());
        return return_value;
    }

    /** Get the fragmented bytes from the InputStream.
     * Put them into this.fragmentBuffer.
     * If there are more bytes waiting on the InputStream,
     * get them.
     */
    public void fillInput()
        throws IOException
    {
        ensureOpen();
        // Reads records until the buffer holds data. It keeps reading while a full record header
        // is already buffered and both the current and the next record are handshake records, so a
        // handshake message split over records that have already arrived is joined before parsing.
        while(fragmentBuffer == null
                || fragmentBuffer.available() == 0
                // get more input if we're in the middle of a set of multi-record messages
                || (socketInput.available() >= 5
                    && recordLayer.getContentType() == 22
                    && (recordLayer.getContentType()
                            == RecordLayer.peekFirstByte(socketInput))))
        {
            recordLayer.input(socketInput);
            byte[] newBytes = recordLayer.getFragment();
            // The buffer is created once, on the first record, and later fragments are appended to
            // it.
            if(fragmentBuffer != null)
                fragmentBuffer.addFragment(newBytes);
            else
            {
                fragmentBuffer = new FragmentBuffer(newBytes);
                fragmentBuffer.setConnection(this);
            }
        }
    }

    /** Read the next message, parse it and pass its bytes to the
     * callback.
     */
    public Message readMessageAndNotify(HandshakeCallback callback) throws IOException
    {
        ensureOpen();

        if(fragmentBuffer == null
                || fragmentBuffer.available() == 0)
        {
            // Unlike fillInput, this reads at most one record, and only when the buffer is empty.
            recordLayer.readRecord(socketInput);

            byte[] newBytes = recordLayer.getFragment();
            if(fragmentBuffer != null)
                fragmentBuffer.addFragment(newBytes);
            else
            {
                fragmentBuffer = new FragmentBuffer(newBytes);
                fragmentBuffer.setConnection(this);
            }
        }

        fragmentBuffer.setReady(true);

        Message return_value = Message.parseWithContext(
            recordLayer.getContentType(),
            fragmentBuffer,
            recordLayer.getVersion(),
            recordLayer.getConnectionState(),
            recordLayer.getProtocolContext(),
            callback);

        // Every message read here goes to the callback, whatever its type and with no body-type
        // check.
        callback.appendHandshake(fragmentBuffer.getBytes());
        // Tracing here logs the whole message rather than only a handshake body.
        if(recordLayer.getConnectionState().isTraceEnabled())
            recordLayer.getConnectionState().writeLine("received: "
                    + return_value);
        return return_value;
    }

    /** Fragment and write this message to the output stream. */
    public void writeMessage(Message message)
            throws IOException
    {
        // No callback is involved, so these bytes are not added to the handshake record.
        writeRecords(
            message.getType(),
            com.ixvetro.utils.ByteUtils.encodeToBytes(message));
    }

    /** Fragment and write this message to the output stream.
     * Encodes the message to bytes and writes them as records of at most
     * 16384 bytes each, then flushes the stream.
     * Handshake messages other than hello requests are passed to the callback.
     */
    public void writeMessageAndNotify(
            Message message,
            HandshakeCallback callback)
        throws IOException
    {
        int message_type = message.getType();
        byte[] message_bytes = com.ixvetro.utils.ByteUtils.encodeToBytes(message);
        // The records are written and flushed before the callback sees the bytes.
        writeRecords(message_type, message_bytes);
        if(message_type == 22
                && ((HandshakeMessage) message).getBody().getHandshakeType()
                    != 0)
            callback.appendHandshake(message_bytes);
    }

    public void flushBuffer() throws IOException
    {
        // All buffered messages are written together as records of the buffered type; the reset
        // runs even when the buffer is empty.
        if(messageBuffer.size() > 0)
            writeRecords(bufferedType, messageBuffer.toByteArray());
        messageBuffer.reset();
    }

    public void writeHello(ClientHelloV2 hello, HandshakeCallback callback) throws IOException
    {
        // The hello is encoded here so the callback receives the same bytes; the record layer then
        // sends it in SSLv2 form on the buffered output.
        com.ixvetro.utils.GrowableByteOutput data = new com.ixvetro.utils.GrowableByteOutput(hello.length());
        hello.output(data);
        callback.appendHandshake(data.toByteArray());
        recordLayer.sendSSL2(bufferedOutput, hello);
    }

    private void writeRecords(int contentType, byte[] data) throws IOException
    {
        ensureOpen();
        try
        {
            int endOfIndex;
            // endOfIndex marks where the last, possibly partial, fragment starts. For 40000 bytes
            // it is (39999 / 16384) * 16384 = 32768, so two full records go out followed by 7232
            // bytes. For exactly 16384 bytes it is 0, giving one full record. For 0 bytes integer
            // division still gives 0, so one empty record is sent.
            endOfIndex = ((data.length - 1) / 16384)
                * 16384;
            for(int i = 0; i < endOfIndex; i += 16384)
            {
                // Full fragments reuse outputBuffer instead of allocating a new array for each
                // record.
                System.arraycopy(data, i, outputBuffer, 0,
                    16384);
                recordLayer.encryptFragment(contentType, outputBuffer);
                recordLayer.output(bufferedOutput);
            }
            // The final fragment gets its own array, sized to what remains.
            byte[] resetBytes = new byte[data.length - endOfIndex];
            System.arraycopy(data, endOfIndex, resetBytes, 0, resetBytes.length);
            recordLayer.encryptFragment(contentType, resetBytes);
            recordLayer.output(bufferedOutput);
            // A single flush runs after all records are queued.
            bufferedOutput.flush();
        }
        catch(com.ixvetro.crypto.CipherException e)
        {
            // A cipher failure surfaces as an SSLAlertException with a fatal internal_error alert
            // keyed by TLS1.
            SSLAlertException alert_data = new SSLAlertException(
                e.toString(),
                "TLS1",
                new Alert(Alert.Level.FATAL, Alert.Error.INTERNAL_ERROR));

            // an SSL3 alert goes along with the TLS1 one
            alert_data.setAlert(
                "SSL3",
                new Alert(Alert.Level.FATAL, Alert.Error.HANDSHAKE_FAILURE));
            throw alert_data;
        }
    }

///////////////////////////////////////////////////////////////////////////
///////////////////////////////////////////////////////////////////////////

    /**
     * Set the secure flag for this connection.
     */
    public final void setSecure(boolean isSecure)
    {
        secure = isSecure;
    }

    /**
     * Set the enclosed input stream (and a buffered version) for this
     * connection.
     */
    public final void setInput(InputStream i)
    {
        // The raw stream is kept alongside the buffered wrapper, and all reads and peeks go
        // through the wrapper.
        socketInput = new BufferedInput(i);
        socketInput.mark(1);
        rawInput = i;
    }

    /**
     * Set the enclosed output stream (and a buffered version) for this
     * connection.
     */
    public final void setOutput(OutputStream o)
    {
        // Writes collect in a 256-byte buffer until writeRecords flushes them.
        bufferedOutput = new BufferedOutputStream(o, 256);
        rawOutput = o;
    }

    /**
     * Set the protocol version.
     */
    public final void setVersion(ProtocolVersion version)
    {
        recordLayer.setVersion(version);
    }

    public final void setSessionParams(SessionParams params)
        throws IOException
    {
        // The version is set before the session is restored into the connection state.
        recordLayer.setVersion(params.getProtocolVersion());
        getConnectionState().restoreSession(params);
    }

    /** Set the connection state. */
    public final void setState(int state)
    {
        // With any value other than 1, ensureOpen throws, pendingLength returns 0 and
        // isConnectionOpen returns true without reading.
        this.state = state;
    }
}
