/*
 * Random byte source whose subclasses supply single bytes; buffers and bounded big integers are
 * built from those bytes, and one shared default instance is created lazily under a lock.
 */
package com.ixvetro.crypto;

import java.math.BigInteger;

/**
 * A simple random data generator.
 */

public abstract class RandomSource2 {
    private static RandomSource2 instance = null;
    private static final Object LOCK = new Object();
    
    /**
     * Called from derived class's constructor.
     */
    protected RandomSource2() {
    }

    /**
     *	Generates a single random byte.
     */

    public abstract byte nextByte();

    /**
     *	Fill a byte[] with randomness and return it.
     *  Some implementations might do this more efficiently. 
     */

    public byte[] nextBytes(byte[] b) {
        for (int i=0;i<b.length;i++) {
            b[i] = nextByte();
        }
        return b;
    }

    /**
     * Generate a non-negative big integer of at most <tt>length</tt>
     * random bits.
     */
    public BigInteger nextBigInteger(int length) {
        if (length < 0) 
            throw new IllegalArgumentException("Invalid length " + length);
        // The bit count is rounded up to whole bytes: 12 bits gives 2 bytes, and the first byte is
        // then masked to its low 4 bits so the value stays below 2^12.
        byte[] b = new byte[length % 8 == 0 ? length/8 : length/8 + 1];
        nextBytes(b);
        
        // keep only the low "length % 8" bits of the first byte
        if (length % 8 != 0)
            b[0] &= (1<<(length%8)) - 1;
        
        // Signum +1 reads the bytes as a non-negative magnitude; a length of 0 gives zero.
        return new BigInteger(+1, b);
    }

    /**
     * Return the default random source.
     * @return          The default.
     */

    public static RandomSource2 getDefault() {
        // The lock makes concurrent first calls create a single shared instance.
        synchronized (LOCK) {
            if (instance == null)
                instance = new DesKeyGenerator(true);
        }
        return instance;
    }
}
