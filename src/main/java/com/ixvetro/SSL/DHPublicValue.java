/*
 * Holds a public value as a BigInteger and reads or writes it as a 16-bit length followed by that
 * many magnitude bytes. Reading fills both the number and the cached bytes; otherwise encode
 * produces the bytes once, on first need.
 */
package com.ixvetro.SSL;

import com.ixvetro.utils.ByteUtils;
import com.ixvetro.utils.OutputWritable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public final class DHPublicValue implements OutputWritable {

	private BigInteger  value;
	private byte[]		encoded;

	public DHPublicValue() {
		value = BigInteger.valueOf(0);
	}

	public DHPublicValue(int input) {
		value = BigInteger.valueOf(input);
	}

	public DHPublicValue(InputStream input) throws IOException {
		input(input);
	}

	public DHPublicValue(BigInteger d) {
		value = d;
	}

	public BigInteger getInput() {
		return value;
	}

	public void input(InputStream input) throws IOException {
		encoded = new byte[ByteUtils.readUint16(input)];
		ByteUtils.readFully(encoded, input);
		// Signum 1 reads the bytes as a non-negative magnitude, so a single byte 0xFF gives 255
		// rather than -1.
		value = new BigInteger(1, encoded);
	}

	public int length() {
		if (encoded == null) encode();
		return 2 + encoded.length;
	}

	private void encode() {
		encoded = ByteUtils.toUnsignedBytes(value);
	}

	public void output(OutputStream output) throws IOException {
		if (encoded == null) encode();
		ByteUtils.writeUint16((short) (length() - 2), output);
		output.write(encoded);
	}

	public byte[] getBytes() {
		if (encoded == null) encode();
		return encoded;
	}

	public String toString() {
		return value.toString();
	}


}
