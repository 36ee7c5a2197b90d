/*
 * Computes the 128-bit MD5 digest. Input bytes collect in a 64-byte buffer inside the current
 * MD5State. Each time that buffer fills, it is decoded into sixteen little-endian words, and
 * transformBlock mixes them into four chaining registers. finish pads the buffered tail, appends
 * the 64-bit bit count, runs the last block and encodes the registers into the 16-byte digest
 * array. finish also saves the state from before padding and swaps it back in afterwards, so later
 * update calls continue the same message as if finish had not run.
 */
package com.ixvetro.crypto;

public final class MD5Digest
	extends MessageDigest
{
    /**
     * Live state that update and transformBlock change; finish swaps it with workState, so which
     * object it refers to changes after every finish.
     */
    private MD5State currentState = new MD5State();
    /**
     * Scratch state used only by finish, to keep the pre-padding state and its true bit count.
     */
    private MD5State workState = new MD5State();

    public MD5Digest ()
    {
        // Filled by finish through encodeWords; clone copies exactly this many bytes.
        digest = new byte[16];
	printParams = false;
    }

    /**
     * Get the algorithm ID of this digest
     * @return the algorithm ID of this digest
     */
    public AlgorithmIdentifier getAlgID ()
    {
        return Algorithms.PKCS_2_5;
    }

    /**
     * Get the internal block length of this digest in bytes.
     * @return the internal block length in bytes
     */
    public int getBlockLength ()
    {
        return 64;
    }

    /**
     * Reset the MD5 state
     */
    public void reset ()
    {
	if (currentState != null) {
	    currentState.reset ();
	}

	printParams = false;
    }

    /**
     * update the digest
     * @param b the input data.
     */
    public void update (byte b)
    {
        byte[] buffer = currentState.buffer;
        int[] words = currentState.words;

        //
        // If we're already full, start a new block.
        //
        if (currentState.bufferOffset == 64) {
            // A full buffer is processed lazily, only when another byte arrives, so after this
            // method bufferOffset can be 64; finish relies on this, because its eighth length byte
            // fills the block without triggering a transform.
            decodeWords (buffer, words);
            transformBlock ();
            currentState.bufferOffset = 0;
        }

        buffer[currentState.bufferOffset++] = b;
        // Counts bits, not bytes; padding and length bytes sent by finish also pass through here,
        // which is why finish reads the count from its saved copy.
        currentState.bitCount += 8;
	printParams = false;
    }

    /**
     * update the digest
     * @param b the input data.
     * @param offset the first byte to read.
     * @param len number of bytes to read.
     */
    public void update (byte[] b, int offset, int len)
    {
	printParams = false;

        byte[] buffer = currentState.buffer;
        int[] words = currentState.words;

        // Counted in bits before the loop; the long cast keeps len * 8 from overflowing int.
        currentState.bitCount += ((long) len) << 3;

        while (len > 0) {
            // Unlike update(byte), this loop transforms a block as soon as it is exactly full, so
            // bufferOffset ends in 0..63. Example: offset 60 and len 10 copy 4 bytes, transform
            // that block, then copy the other 6, leaving offset 6.
            int gap = 64 - currentState.bufferOffset;

            //
            // Still space left over
            //
            if (len < gap) {
                System.arraycopy (b, offset, buffer, currentState.bufferOffset,
				  len);
                currentState.bufferOffset += len;
                len = 0;
            }

            //
            // Process this block, and then maybe go through again
            //
            else {
                System.arraycopy (b, offset, buffer, currentState.bufferOffset,
				  gap);
                len -= gap;
                offset += gap;
                decodeWords (buffer, words);
                transformBlock ();
                currentState.bufferOffset = 0;
            }
        }
    }

    /**
     * finish the digest.
     */
    public void finish ()
    {
	// Saved before padding, because the padding and length bytes themselves raise
	// currentState.bitCount; workState keeps the true message length in bits.
	currentState.copyTo (workState);
        byte[] buffer = currentState.buffer;
        int[] words = currentState.words;

        //
        // Add padding, appending a length to produce a full even block
        //
        padding ();

        //
        // Append the bit count, lo-order bits then hi-order bits
        //
        update ((byte) (workState.bitCount));
        update ((byte) (workState.bitCount >> 8));
        update ((byte) (workState.bitCount >> 16));
        update ((byte) (workState.bitCount >> 24));
        update ((byte) (workState.bitCount >> 32));
        update ((byte) (workState.bitCount >> 40));
        update ((byte) (workState.bitCount >> 48));
        update ((byte) (workState.bitCount >> 56));

        // Padding leaves bufferOffset at 56 and eight single-byte updates bring it to exactly 64;
        // update(byte) only transforms when a further byte arrives, so this final block must be
        // processed here.
        decodeWords (buffer, words);
        transformBlock ();
        // Writes the four registers, low byte first, as the 16 digest bytes.
        encodeWords (currentState.digestRegisters, digest);

	printParams = true;

	//
	// Swap references, so currentState holds the state from before padding
	//
	MD5State ms = currentState;
	// currentState is now the pre-padding state, so the object can keep absorbing input; the
	// padded state becomes scratch for the next finish.
	currentState = workState;
	workState = ms;
    }

    /**
     * Get the algorithm name
     */
    public String getName ()
    {
        return "MD5";
    }

    /**
     * Get my output length
     */
    public int getDigestLength ()
    {
        return 16;
    }

    /**
     * Clone me
     */
    public Object clone ()
    {
        // Only currentState is copied; workState is scratch that finish overwrites before it reads
        // it.
        MD5Digest copy = new MD5Digest ();
	currentState.copyTo (copy.currentState);
        System.arraycopy (digest, 0, copy.digest, 0, digest.length);
	copy.printParams = printParams;
        return copy;
    }

    /*
     * Decodes the buffer into little-endian 32-bit words.
     */
    private void decodeWords (byte[] buffer, int[] words)
    {
        int wptr = 0;
        // Each word takes four consecutive bytes, low byte first; & 0xff stops negative bytes from
        // sign-extending. Example: bytes 01 02 03 04 give 0x04030201.
        for (int i = 0, len = words.length; i < len; i++) {
            words[i] = (buffer[wptr++] & 0xff)
		| (buffer[wptr++] & 0xff) << 8
		| (buffer[wptr++] & 0xff) << 16
		| (buffer[wptr++] & 0xff) << 24;
        }
    }

    private void encodeWords (int[] words, byte[] b)
    {
        // Reverse of decodeWords: four words give sixteen bytes, with the least significant byte
        // of each word first.
        int wptr = 0;
        for (int i = 0, len = words.length; i < len; i++) {
            b[wptr++] = (byte) (words[i]);
            b[wptr++] = (byte) (words[i] >> 8);
            b[wptr++] = (byte) (words[i] >> 16);
            b[wptr++] = (byte) (words[i] >> 24);
        }
    }

    /**
     * rotateLeft() does a circular left-shift.
     * @param x the value to rotate
     * @param nbits the number of bits to rotate by
     */
    private static int rotateLeft (int x, int nbits)
    {
        // The unsigned shift >>> brings the high bits round to the bottom without sign fill; the
        // calls in transformBlock use shifts from 4 to 23.
        return (x << nbits) | (x >>> (32 - nbits));
    }

    //
    // These are the step functions of the four MD5 rounds. Each combines
    // the digest words with the block word words[k] and the constant ti,
    // rotates the sum left by s and adds b.
    //
    private static int stepF (int a,
			      int b,
			      int c,
			      int d,
			      int words[],
			      int k,
			      int s,
			      int ti)
    {
        // (b & c) | (~b & d) takes each bit from c where b has a 1 and from d where b has a 0.
        return (b + rotateLeft (a + ((b & c) | ((~b) & d)) + words[k] + ti, s));
    }

    private static int stepG (int a,
			      int b,
			      int c,
			      int d,
			      int words[],
			      int k,
			      int s,
			      int ti)
    {
        // Takes each bit from b where d has a 1 and from c where d has a 0.
        return (b + rotateLeft (a + ((b & d) | (c & (~d))) + words[k] + ti, s));
    }

    private static int stepH (int a,
			      int b,
			      int c,
			      int d,
			      int words[],
			      int k,
			      int s,
			      int ti)
    {
        // Bitwise parity of b, c and d.
        return (b + rotateLeft (a + (b ^ c ^ d) + words[k] + ti, s));
    }

    private static int stepI (int a,
			      int b,
			      int c,
			      int d,
			      int words[],
			      int k,
			      int s,
			      int ti)
    {
        // Combines c by exclusive or with b OR NOT d.
        return (b + rotateLeft (a + (c ^ (b | (~d))) + words[k] + ti, s));
    }

    //
    // Pad buffer so that 8 bytes are left for the bit count in the last block.
    //
    private void padding ()
    {
        //
        // Add one byte (interior to 64 byte block).
        //
        update ((byte)0x80);

        //
        // Pad some more with zeroes, up to 56 bytes into a block.
        //
        if (currentState.bufferOffset > 56) {
            // Pads past the end of this block to offset 56 of the next one. Example: offset 60
            // gives 64 - 60 + 56 = 60 bytes: 4 complete this block and 56 go into the next.
            byte[] pad = new byte[64 - currentState.bufferOffset + 56];
            update (pad);
        } else if (currentState.bufferOffset < 56) {
            // Example: a 3-byte message is at offset 4 after the 0x80 byte, so 52 zero bytes bring
            // it to 56. That leaves room for the 8 length bytes in the same block. At exactly 56,
            // no pad is added.
            byte[] pad = new byte[56 - currentState.bufferOffset];
	    update (pad);
        }
    }

    //
    // Processes the decoded block in words into the digest registers.
    //
    private void transformBlock ()
    {
        // Works on local copies and adds them back only at the end, so the registers change once
        // per block.
        int a = currentState.digestRegisters[0];
        int b = currentState.digestRegisters[1];
        int c = currentState.digestRegisters[2];
        int d = currentState.digestRegisters[3];
        int words[] = currentState.words;

	// Each step writes the register passed first, cycling a, d, c, b. Round one reads words 0 to
	// 15 in order, with shifts 7, 12, 17, 22.
	a = stepF (a, b, c, d, words, 0, 7, 0xd76aa478);
	d = stepF (d, a, b, c, words, 1, 12, 0xe8c7b756);
	c = stepF (c, d, a, b, words, 2, 17, 0x242070db);
	b = stepF (b, c, d, a, words, 3, 22, 0xc1bdceee);
	a = stepF (a, b, c, d, words, 4, 7, 0xf57c0faf);
	d = stepF (d, a, b, c, words, 5, 12, 0x4787c62a);
	c = stepF (c, d, a, b, words, 6, 17, 0xa8304613);
	b = stepF (b, c, d, a, words, 7, 22, 0xfd469501);
	a = stepF (a, b, c, d, words, 8, 7, 0x698098d8);
	d = stepF (d, a, b, c, words, 9, 12, 0x8b44f7af);
	c = stepF (c, d, a, b, words, 10, 17, 0xffff5bb1);
	b = stepF (b, c, d, a, words, 11, 22, 0x895cd7be);
	a = stepF (a, b, c, d, words, 12, 7, 0x6b901122);
	d = stepF (d, a, b, c, words, 13, 12, 0xfd987193);
	c = stepF (c, d, a, b, words, 14, 17, 0xa679438e);
	b = stepF (b, c, d, a, words, 15, 22, 0x49b40821);

	// Round two starts at word 1 and steps 5 positions modulo 16 (1, 6, 11, 0, ...), with shifts
	// 5, 9, 14, 20.
	a = stepG (a, b, c, d, words, 1, 5, 0xf61e2562);
	d = stepG (d, a, b, c, words, 6, 9, 0xc040b340);
	c = stepG (c, d, a, b, words, 11, 14, 0x265e5a51);
	b = stepG (b, c, d, a, words, 0, 20, 0xe9b6c7aa);
	a = stepG (a, b, c, d, words, 5, 5, 0xd62f105d);
	d = stepG (d, a, b, c, words, 10, 9, 0x02441453);
	c = stepG (c, d, a, b, words, 15, 14, 0xd8a1e681);
	b = stepG (b, c, d, a, words, 4, 20, 0xe7d3fbc8);
	a = stepG (a, b, c, d, words, 9, 5, 0x21e1cde6);
	d = stepG (d, a, b, c, words, 14, 9, 0xc33707d6);
	c = stepG (c, d, a, b, words, 3, 14, 0xf4d50d87);
	b = stepG (b, c, d, a, words, 8, 20, 0x455a14ed);
	a = stepG (a, b, c, d, words, 13, 5, 0xa9e3e905);
	d = stepG (d, a, b, c, words, 2, 9, 0xfcefa3f8);
	c = stepG (c, d, a, b, words, 7, 14, 0x676f02d9);
	b = stepG (b, c, d, a, words, 12, 20, 0x8d2a4c8a);

	// Round three starts at word 5 and steps 3 (5, 8, 11, 14, 1, ...), with shifts 4, 11, 16, 23.
	a = stepH (a, b, c, d, words, 5, 4, 0xfffa3942);
	d = stepH (d, a, b, c, words, 8, 11, 0x8771f681);
	c = stepH (c, d, a, b, words, 11, 16, 0x6d9d6122);
	b = stepH (b, c, d, a, words, 14, 23, 0xfde5380c);
	a = stepH (a, b, c, d, words, 1, 4, 0xa4beea44);
	d = stepH (d, a, b, c, words, 4, 11, 0x4bdecfa9);
	c = stepH (c, d, a, b, words, 7, 16, 0xf6bb4b60);
	b = stepH (b, c, d, a, words, 10, 23, 0xbebfbc70);
	a = stepH (a, b, c, d, words, 13, 4, 0x289b7ec6);
	d = stepH (d, a, b, c, words, 0, 11, 0xeaa127fa);
	c = stepH (c, d, a, b, words, 3, 16, 0xd4ef3085);
	b = stepH (b, c, d, a, words, 6, 23, 0x04881d05);
	a = stepH (a, b, c, d, words, 9, 4, 0xd9d4d039);
	d = stepH (d, a, b, c, words, 12, 11, 0xe6db99e5);
	c = stepH (c, d, a, b, words, 15, 16, 0x1fa27cf8);
	b = stepH (b, c, d, a, words, 2, 23, 0xc4ac5665);

	// Round four starts at word 0 and steps 7 (0, 7, 14, 5, ...), with shifts 6, 10, 15, 21.
	a = stepI (a, b, c, d, words, 0, 6, 0xf4292244);
	d = stepI (d, a, b, c, words, 7, 10, 0x432aff97);
	c = stepI (c, d, a, b, words, 14, 15, 0xab9423a7);
	b = stepI (b, c, d, a, words, 5, 21, 0xfc93a039);
	a = stepI (a, b, c, d, words, 12, 6, 0x655b59c3);
	d = stepI (d, a, b, c, words, 3, 10, 0x8f0ccc92);
	c = stepI (c, d, a, b, words, 10, 15, 0xffeff47d);
	b = stepI (b, c, d, a, words, 1, 21, 0x85845dd1);
	a = stepI (a, b, c, d, words, 8, 6, 0x6fa87e4f);
	d = stepI (d, a, b, c, words, 15, 10, 0xfe2ce6e0);
	c = stepI (c, d, a, b, words, 6, 15, 0xa3014314);
	b = stepI (b, c, d, a, words, 13, 21, 0x4e0811a1);
	a = stepI (a, b, c, d, words, 4, 6, 0xf7537e82);
	d = stepI (d, a, b, c, words, 11, 10, 0xbd3af235);
	c = stepI (c, d, a, b, words, 2, 15, 0x2ad7d2bb);
	b = stepI (b, c, d, a, words, 9, 21, 0xeb86d391);

	// Adding the block result into the previous registers, with int wrap-around modulo 2^32,
	// chains each block onto all earlier ones.
	currentState.digestRegisters[0] += a;
	currentState.digestRegisters[1] += b;
	currentState.digestRegisters[2] += c;
	currentState.digestRegisters[3] += d;
    }

    protected MDState getState () {
      // Returns the live state object, not a copy, so changes to it alter this digest; after
      // finish it is the pre-padding state.
      return currentState;
    }

    /**
     * Set MDState to a known value.
     *
     * @param s the state to set to
     */
    protected void setState (MDState s)
    {
      // Overwrites the live state in place, keeping the same object; copyTo throws if s is not an
      // MD5State.
      s.copyTo (currentState);
      printParams = false;
    }

    //
    // State variables
    //
    final class MD5State extends MDState
    {
        byte[] buffer;		// 64 bytes of buffered input
        int[] words;		// 64 bytes of decoded words
        int[] digestRegisters;	// 128 bit chain vector state
        long bitCount;		// number of input bits
        int bufferOffset;	// pointer into buffer

        MD5State ()
        {
            buffer = new byte[64];
            words = new int[16];
            digestRegisters = new int[4];
            reset ();
        }

        /**
         * Reset the MD5 state
         */
        public void reset ()
        {
            // Fixed MD5 starting register values. Buffered bytes are not cleared, since
            // bufferOffset 0 already marks them as unused.
            digestRegisters[0] = 0x67452301;
            digestRegisters[1] = 0xefcdab89;
            digestRegisters[2] = 0x98badcfe;
            digestRegisters[3] = 0x10325476;
            bufferOffset = 0;
            bitCount = 0;
        }

        public Object clone ()
        {
            MD5State ba = new MD5State ();
            copyTo (ba);
            return ba;
        }

        public void copyTo (MDState dst)
        {
            // The class check is exact, so any other MDState class is rejected with
            // IllegalArgumentException.
            if (this.getClass () != dst.getClass ()) {
                throw new IllegalArgumentException ("MD5State required");
            }
            MD5State s = (MD5State) dst;
            s.bitCount = bitCount;
            s.bufferOffset = bufferOffset;
            // words is not copied: decodeWords rebuilds it from buffer before every transform, so
            // buffer, offset, count and registers fully define the state.
            System.arraycopy (buffer, 0, s.buffer, 0, 64);
            System.arraycopy (digestRegisters, 0, s.digestRegisters, 0, 4);
        }
    }
}
