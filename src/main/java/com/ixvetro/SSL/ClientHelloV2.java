/*
 * Holds an SSLv2-format client hello and converts it to and from its wire bytes. input reads the
 * type byte, the version, three 16-bit lengths, then the 3-byte cipher kinds, the session ID and
 * the challenge, and output writes the same fields in the same order. The HelloMessage getters
 * adapt the v2 fields to the common hello view: they keep only the cipher kinds that fit a 16-bit
 * suite and turn the challenge into a 32-byte random. The session ID must be set, by input or
 * setSessionId, before length, output or reset is called, since each one uses it.
 */
package com.ixvetro.SSL;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ClientHelloV2 extends Message implements HelloMessage
{

    private ProtocolVersion version;

    /**
     * Each entry is a 24-bit SSLv2 cipher kind, written on the wire as three bytes.
     */
    private int[] cipherKinds = new int[0];
    private SessionID sessionId;
    /**
     * Challenge bytes from the client; getRandom builds the hello random from their last 32 bytes.
     */
    private byte[] challengeData = new byte[0];
    /**
     * Create a new ClientHelloV2 message.
     */
    public ClientHelloV2()
    {
    }
    /**
     * Create a new ClientHelloV2 message filling the fields at creation.
     */
    public ClientHelloV2(InputStream in) throws IOException
    {
        input(in);
    }

    /** Reset all cryptographic info in this message */
    public void reset()
    {
        // The old arrays are zeroed before they are replaced, so the discarded contents are
        // overwritten and not only left unreferenced.
        com.ixvetro.utils.ByteUtils.fill(cipherKinds, 0);
        com.ixvetro.utils.ByteUtils.fill(challengeData, (byte)0);
        cipherKinds = new int[0];
        challengeData = new byte[0];
        sessionId.clear();
    }

    public short[] getCipherSuites()
    {
        // Works in two passes: the first counts the kinds whose top byte is zero so the result
        // array is sized exactly, and the second copies them; for example 0x00002F becomes suite
        // 0x002F, while 0x010080 is skipped.
        int i;
        int count = 0;
        for(i = 0; i < cipherKinds.length; i++)
            if((cipherKinds[i] & 0xff0000) == 0)
                 count += 1;
        short[] toReturn = new short[count];
        int j = 0;
        for(i = 0; i < cipherKinds.length; i++)
            if((cipherKinds[i] & 0xff0000) == 0)
                toReturn[j++] = (short) cipherKinds[i];
        return toReturn;
    }

    public HelloRandom getRandom()
    {
        // Right-aligns the challenge into 32 bytes: a 16-byte challenge lands in positions 16 to
        // 31 with zeros before it, while a 40-byte challenge contributes only its last 32 bytes.
        byte[] tmpRandom = new byte[32];

        System.arraycopy(
            challengeData,
            Math.max(challengeData.length - 32, 0),
            tmpRandom,
            Math.max(32 - challengeData.length, 0),
            Math.min(challengeData.length, 32));
        HelloRandom toReturn = new HelloRandom();
        try
        {
            // HelloRandom.input takes the first 4 bytes as the time field and the remaining 28 as
            // the random bytes.
            toReturn.input(new ByteArrayInputStream(tmpRandom));
        }
        catch(IOException e)
            { /* should never happen */ }
        return toReturn;
    }

    public SessionID getSessionId()
    {
        return sessionId;
    }

    // SSLv2 client hello message type
    public int getType()
    {
        return 1;
    }

    public ProtocolVersion getVersion()
    {
        return version;
    }

    public void input(InputStream in) throws IOException
    {
        byte messageType;
        short cipherKindsLength,
            sessionIdLength,
            challengeDataLength;

        // The leading type byte must be 1; any other value is rejected before the rest of the
        // message is read.
        messageType = (byte)in.read();
        if(messageType != getType())
            throw new IOException(
                "Attempted to fill a ClientHelloV2 object with a different type"
                    + " message: "
                    + messageType);
        // An existing version object is reused and refilled rather than replaced.
        if(version == null)
            version = new ProtocolVersion(in);
        else
            version.input(in);
        cipherKindsLength = com.ixvetro.utils.ByteUtils.readUint16(in);
        sessionIdLength = com.ixvetro.utils.ByteUtils.readUint16(in);
        challengeDataLength = com.ixvetro.utils.ByteUtils.readUint16(in);
        // Only an empty or a 16-byte session ID is accepted here.
        if(sessionIdLength != 0 && sessionIdLength != 16)
            throw new SSLException(
                "Invaild Session ID length for a SSL v2 Client Hello: "
                + sessionIdLength);
        // Cipher kinds take 3 bytes each, so the count is the byte length divided by 3; a length
        // of 9 gives 3 kinds.
        cipherKinds = new int[cipherKindsLength/3];
        byte[] sessionIdData = new byte[sessionIdLength];
        challengeData = new byte[challengeDataLength];
        for(int i = 0; i < cipherKinds.length; i++)
        {
            cipherKinds[i] = com.ixvetro.utils.ByteUtils.readUint24(in);
        }
        // readFully blocks until each array is filled and throws EOFException if the stream ends
        // first.
        DataInputStream dataIn = new DataInputStream(in);
        dataIn.readFully(sessionIdData);
        dataIn.readFully(challengeData);
        sessionId = new SessionID(sessionIdData);
    }

    public int length()
    {
        // Nine fixed bytes cover the type, version and three length fields, and the variable parts
        // are added to them; for 3 kinds, a 16-byte session ID and a 32-byte challenge this gives
        // 9 + 9 + 16 + 32 = 66.
        return 3 + 2 + 2 * 2 + 3*cipherKinds.length + sessionId.getBytes().length + challengeData.length;
    }

    public void output(OutputStream out) throws IOException
    {
        out.write(getType());
        version.output(out);
        // The cipher length is written as a byte count, three per kind, which matches what input
        // divides by 3.
        com.ixvetro.utils.ByteUtils.writeUint16(3 * cipherKinds.length, out);
        com.ixvetro.utils.ByteUtils.writeUint16(sessionId.getBytes().length, out);
        com.ixvetro.utils.ByteUtils.writeUint16(challengeData.length, out);
        for(int i = 0; i < cipherKinds.length; i++)
            com.ixvetro.utils.ByteUtils.writeUint24(cipherKinds[i], out);
        out.write(sessionId.getBytes());
        out.write(challengeData);
    }

    public void setChallengeData(byte[] newData)
    {
        // A null argument becomes an empty array, so getRandom, length and output need no null
        // checks; a non-null array is stored by reference, not copied.
        if(newData == null)
            challengeData = new byte[0];
        else
            challengeData = newData;
    }

    public void setCipherKinds(int[] newKinds)
    {
        // Follows the same null rule as setChallengeData; the caller's array is kept as given, so
        // reset later zeroes that same array.
        if(newKinds == null)
            cipherKinds = new int[0];
        else
            cipherKinds = newKinds;
    }

    /**
     * This must not be left null before length, output or reset is called, because each of them
     * dereferences it.
     */
    public void setSessionId(SessionID newId)
    {
        sessionId = newId;
    }

    public void setVersion(ProtocolVersion newVersion)
    {
        version = newVersion;
    }

    public String toString()
    {
        // Cipher kinds are printed as decimal ints and the challenge as hex.
        StringBuffer toReturn = new StringBuffer("(ClientHelloV2){");
        
        toReturn.append("ProtocolVersion=" + version + ", ");
        toReturn.append("CipherKinds={");
        for(int i = 0; i < cipherKinds.length; i++)
        {
            toReturn.append(cipherKinds[i]);
            if(i + 1 != cipherKinds.length)
                toReturn.append(", ");
        }
        toReturn.append("}, ");
        toReturn.append("SessionID=" + sessionId + ", ");
        toReturn.append(
            "ChallengeData="
                + com.ixvetro.utils.ByteUtils.toHex(challengeData)
                + "}");
        return toReturn.toString();
    }
}
