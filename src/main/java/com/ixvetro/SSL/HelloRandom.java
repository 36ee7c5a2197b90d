package com.ixvetro.SSL;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Object representation of the Random object in a protocol hello.
 * <br>
 * <pre>
 * struct {
 *     uint32 gmt_unix_time;
 *     opaque random_bytes[28];
 * } Random;
 * </pre> 
 */
public class HelloRandom implements com.ixvetro.utils.OutputWritable
{

    /**
     * Seconds since the epoch, truncated to 32 bits to match the uint32 gmt_unix_time field.
     */
    private int unixTime;
    private byte[] randomBytes = new byte[28];

    /**
     * Generate a new Hello Random object.
     */
    public HelloRandom()
    {
        this(com.ixvetro.crypto.RandomSource2.getDefault());
    }

    /**
     * Generate a new Hello Random object with the given random source.
     * @param random_source The com.ixvetro.crypto.RandomSource2 source to pull
     * random bytes from.
     */
    public HelloRandom(com.ixvetro.crypto.RandomSource2 random_source)
    {
        // Milliseconds divided by 1000 gives whole seconds, so 1700000000123 ms becomes
        // 1700000000.
        unixTime = (int) (new Date().getTime() / 1000L);
        random_source.nextBytes(randomBytes);
    }

    /**
     * Create a new HelloRandom object from the bytes in the specified
     * inputstream.
     */
    public HelloRandom(InputStream sockInput) throws IOException
    {
        // Fills the fields from the default generator first, then overwrites both with the bytes
        // read from the stream.
        this();
        input(sockInput);
    }

    /**
     * Clear the contents of the HelloRandom object.
     */
    public void clear()
    {
        unixTime = 0;
        com.ixvetro.utils.ByteUtils.fill(randomBytes, (byte)0);
    }

    /**
     * Fill this Hello Random object from the encoded form of a hello
     * random.
     */
    public void input(InputStream input_stream) throws IOException
    {
        // Reads the 4-byte time, then exactly 28 random bytes, in wire order.
        unixTime = com.ixvetro.utils.ByteUtils.readInt(input_stream);
        com.ixvetro.utils.ByteUtils.readFully(randomBytes, input_stream);
    }

    /**
     * @return The number of bytes the encoded form of this Hello Random
     * object will be on output.
     */
    public int length()
    {
        // Always 32: 4 bytes of time plus the fixed 28-byte array.
        return 4 + randomBytes.length;
    }

    /**
     * Write out the contents of this object in the correct format to the
     * specified output stream.
     */
    public void output(OutputStream output_stream) throws IOException
    {
        com.ixvetro.utils.ByteUtils.writeInt(unixTime, output_stream);
        output_stream.write(randomBytes);
    }

    /**
     * @return A printable form of this Hello Random object.
     */
    public String toString()
    {
        try
        {
            // The multiply uses a long, so a negative int time gives a date before the epoch
            // rather than overflowing.
            return "Date = "
                + new Date(unixTime * 1000L)
                + ", randomBytes = "
                + com.ixvetro.utils.ByteUtils.toHex(randomBytes);
        }
        catch(Exception e)
        {
            return "Date = "
                + unixTime
                + ", randomBytes ="
                + com.ixvetro.utils.ByteUtils.toHex(randomBytes);
        }
    }

}
