/*
 * Base for block ciphers that runs a subclass's single-block transform over whole buffers in block
 * order, either block by block (mode 0) or chained through a feedback vector in any other mode.
 * encryptTo and decryptTo walk input and output in steps of the block size. processBlock and
 * decrypt wrap them with allocation and with padding removal (unpad) or addition (padData). The
 * feedback vector is copied from the IV by setIV and resetVector and changes block by block, so
 * calls over one stream of data must come in order.
 */
package com.ixvetro.crypto;

/**
 * Base class for block-based ciphers.
 *
 * @see Cipher
 */

public abstract class BlockCipherMode extends Cipher {

    /**
     * Padding scheme used by processBlock and decrypt when pad is true; none by default.
     */
    protected PaddingModes.Padding padding = PaddingModes.NONE;

    /**
     * Block size in bytes; every length passed to the buffer methods must be a multiple of it, and
     * an IV must be exactly this long.
     */
    protected int blockSize2;

    public byte[] processBlock(byte[] input,
			    int offset,
			    int length,
			    boolean pad) throws CipherException {
	checkDecryptMode();
	// The length is checked before allocating; with a block size of 0 this modulo throws
	// ArithmeticException.
	if ((length % blockSize2) != 0)
	    throw new CipherException("Data size is not a multiple of block size");

	byte[] result = new byte[length];

	encryptTo(input, offset, length, result, 0);

	// With pad set, the padding is stripped from the transformed output, so the result can be
	// shorter than the input.
	if (pad) result = unpad(padding, blockSize2, result);
	return result;
    }


    public void encryptTo(byte[] input, int offset, int length, byte[] output, int outOffset)
	    throws CipherException {
	
	checkDecryptMode();
	if ((length % blockSize2) != 0)
		throw new CipherException("Data size is not a multiple of block size");

	// Mode 0 transforms each block on its own.
	if (blockSize == 0) {
	    for (int opos = offset, ipos = outOffset;
		 opos < offset + length;
		 opos += blockSize2, ipos += blockSize2) {
		encryptBlock(input, opos, output, ipos);
	    }
	}
	else {
	    for (int opos = offset, ipos = outOffset;
		 opos < offset + length;
		 opos += blockSize2, ipos += blockSize2) {
		// Other modes XOR each transformed block with the feedback vector, then make the input
		// block the next feedback: block 1 gives T(in1) XOR IV and block 2 gives T(in2) XOR in1;
		// setIV must have set the feedback vector first.
		encryptBlock(input, opos, output, ipos);
		
		for (int i = 0; i < blockSize2; i++)
			output[ipos + i] = (byte) (output[ipos + i] ^ feedback[i]);
		
		System.arraycopy(input, opos, feedback, 0, blockSize2);
	    }
	}
    }
    
    protected abstract void encryptBlock(byte[] in, int inOffset, byte[] out, int outOffset)
	    throws CipherException;

	
    public byte[] encrypt(byte[] input, int offset, int length, boolean pad)
	    throws CipherException {
	
	checkEncryptMode();

	if (pad) {
		// With pad set, the data is padded to whole blocks first, and offset and length then cover
		// the padded copy.
		input = padData(padding, blockSize2, input, offset, length);
		offset = 0;
		length = input.length;
	}
	else if ((length % blockSize2) != 0)
		throw new CipherException("Data size is not a multiple of block size");

	byte[] result = new byte[length];
	decryptTo(input, offset, length, result, 0);

	return result;
    }

    
    public void decryptTo(byte[] input, int offset, int length, byte[] output, int outOffset)
	    throws CipherException {
	
	checkEncryptMode();
	if ((length % blockSize2) != 0)
		throw new CipherException("Data size is not a multiple of block size");

	if (blockSize == 0) {
	    for (int opos = offset, ipos = outOffset;
		 opos < offset + length;
		 opos += blockSize2, ipos += blockSize2) {
		decryptBlock(input, opos, output, ipos);
	    }
	}
	else {
	    for (int opos = offset, ipos = outOffset;
		 opos < offset + length;
		 opos += blockSize2, ipos += blockSize2) {
		// Other modes XOR the input block into the feedback, transform that, and make the output
		// the next feedback: block 1 gives T(IV XOR in1), block 2 gives T(out1 XOR in2).
		for (int i = 0; i < blockSize2; i++)
			feedback[i] = (byte) (feedback[i] ^ input[opos + i]);
		
		decryptBlock(feedback, 0, output, ipos);
		System.arraycopy(output, ipos, feedback, 0, blockSize2);
	    }
	}
    }

    
    protected abstract void decryptBlock(byte[] in, int inOffset, byte[] out, int outOffset)
	    throws CipherException;
	    
    public void reset() { super.reset(); }
    

    protected BlockCipherMode() {
	super();
	// Block size stays 0 until a subclass sets it; mode 0 selects block-by-block processing
	// without feedback.
	blockSize2 = 0;
	blockSize = 0;
    }
    
    protected BlockCipherMode(int blockSize) {
        this.blockSize2 = blockSize;
        blockSize = 0;
    }

    /**
     * Returns the block size of this cipher.
     */

    public final int getBlockSize() {
	return blockSize2;
    }

    protected byte[] iv;

    /**
     * Running chaining value; starts as a copy of the IV and changes with every block in modes
     * other than 0.
     */
    private byte[] feedback;


    /**
     * Returns the IV for this object, or null if unused.
     */

    public final byte[] getIV() {

	if ((iv == null))
	    return null;
	// Returns a copy so callers cannot change the stored IV.
	return (byte[]) iv.clone();
    }


    /**
     * Resets the feedback vector for this object,
     * if it was previously used.
     */

    final void resetVector() {
	// Restores the chaining value to the IV, for starting a new message under the same IV.
	if ((iv != null) && (feedback != null))
	    System.arraycopy(iv, 0, feedback, 0, iv.length);
    }


    /**
     * Pads the data to a multiple of the block size according to the
     * padding mode, or checks that it already is one when no padding
     * applies.
     *
     * @exception CipherException is thrown if the block size is out of
     *            range or the data size is not a multiple of the block size.
     */
    static byte[] padData(PaddingModes.Padding padding,
			  int blockSize,
			  byte[] input, int offset, int length)
		    throws CipherException {

	if (padding == PaddingModes.PKCS5) {
		// Each pad byte holds the pad count, so the block size must fit the range 0 to 255.
		if (blockSize < 0 || blockSize > 255)
			throw new CipherException("Block size must be between 0 and 255");
		
		int rem = length % blockSize;
		// Always adds 1 to blockSize bytes: block size 8 with 13 bytes gives rem 5 and three bytes
		// of value 3, and 16 bytes gives a whole extra block of eight 8s.
		byte pad = (byte) (blockSize - rem);
		
		byte[] result = new byte[length + pad];
		
		System.arraycopy(input, offset, result, 0, length);
		for (int i = length; i < result.length; i++)
			result[i] = pad;

		return result;
	}
	
	// Without padding the data must already fill whole blocks.
	if ((length % blockSize) != 0)
		throw new CipherException(
				"Data size is not a multiple of block size");

	// When the range covers the whole array, that same array is returned instead of a copy.
	if (offset == 0 && length == input.length)
		return input;
	else {
		byte[] result = new byte[length];
		System.arraycopy(input, offset, result, 0, length);
		return result;
	}
    }
    

    static byte[] unpad(PaddingModes.Padding padding,
			int blockSize,
			byte[] input)
	    throws CipherException {
	
	// Check and remove the padding bytes.
	if (padding == PaddingModes.PKCS5) {
		if (input.length == 0)
			throw new CipherException(
				"Invalid padding string (or incorrect password)");
		// The last byte gives the pad count, read unsigned.
		int padlen = input[input.length-1] & 0xFF;
		// A count of zero, larger than a block or larger than the data is rejected; with block
		// size 8 and last byte 3, the last three bytes must all be 3 and the result is three bytes
		// shorter.
		if (padlen == 0 || padlen > blockSize || padlen > input.length)
			throw new CipherException(
				"Invalid padding string (or incorrect password)");

		for (int j = input.length - padlen; j < input.length; j++) {
			if (input[j] != padlen)
				throw new CipherException("Invalid padding string (or incorrect password)");
		}

		byte[] result = new byte[input.length - padlen];
		System.arraycopy(input, 0, result, 0, result.length);
		
		return result;
	}
	
	if ((input.length % blockSize) != 0)
		throw new CipherException(
				"Data size is not a multiple of block size");

	// Without padding the array is returned as is.
	return input;
    }
    
    
    /**
     * Set the initialization vector.
     * The size of the IV must be exactly <tt>getBlockSize()</tt> bytes in length.
     *
     * @param   iv      The value for the new IV, or null to clear it.
     * @exception CipherException is thrown if a empty or invalid IV is provided.
     * @see #getBlockSize()
     * @see #getIV
     */
    public void setIV(byte[] iv) throws CipherException {
	
	if (iv != null) {
		if (iv.length != blockSize2)
			throw new CipherException("IV length is not equal to block size");

		// The caller's array is copied, so later changes to it do not affect this cipher.
		this.iv = (byte[]) iv.clone();
		
		// A feedback buffer of the right size is overwritten in place; otherwise a new copy is
		// made.
		if (feedback != null && feedback.length == blockSize2)
			System.arraycopy(this.iv, 0, feedback, 0, this.iv.length);
		else
			feedback = (byte[]) iv.clone();
	}
	else {
		// A null IV clears both IV and feedback, so modes other than 0 need a new IV before
		// processing data.
		this.iv = null;
		feedback = null;
	}

	// reinitialize runs after every IV change, including clearing it.
	clearOperation();
    }

}
