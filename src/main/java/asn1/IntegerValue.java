/*
 * Represents a DER INTEGER as a BigInteger, decoding it from a stream and encoding it as
 * two's-complement bytes. setValue pairs the value with a universal primitive header whose length
 * comes from encodedLength, which must equal what writeValue emits.
 */
package asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * <p>ASN.1 value of integer type.</p>
 */
public class IntegerValue implements ASN1Encodable {
    private TlvHeader header;
    private BigInteger value;

    public IntegerValue(BigInteger val) {
        setValue(val);
    }

    public IntegerValue(long val) {
        this(BigInteger.valueOf(val));
    }

    public IntegerValue(InputStream in) throws IOException {
        setValue(readBigInteger(in));
    }

    private void setValue(BigInteger val) {
	value = val;
        header = new TlvHeader(2, 0, 0,
	    encodedLength(val));
    }

    public TlvHeader header() {
        return header;
    }

    public BigInteger getValue() {
	return value;
    }

    public int getIntValue() {
	return value.intValue();
    }

    public boolean equalsInt(int b) {
	// Stops intValue truncation: without this check, 2^32 + 5 would compare equal to 5.
	if (value.bitLength() > 31) return false;
	return value.intValue() == b;
    }

    public String toString() {
	return "INTEGER " + value.toString();
    }

    public static BigInteger readBigInteger(InputStream in) throws IOException {
	TlvHeader hdr = new TlvHeader(in);
        hdr.checkTagClass(0);
        hdr.checkTagNumber(2);
	hdr.checkEncodingMethod(0);
        // Contents are big-endian two's complement, so FF reads as -1. Empty contents make the
        // BigInteger constructor throw NumberFormatException.
        return new BigInteger(hdr.readContents(in));
    }

    public void output(OutputStream out) throws IOException {
	header.output(out);
        writeValue(out, value);
    }

    public int length() {
	return header.totalLength();
    }

    private static int encodedLength(BigInteger val) {
	// Matches the length of toByteArray. 127 (bitLength 7) takes 1 byte, 128 (bitLength 8) takes 2
	// bytes (00 80), and -128 (bitLength 7) takes 1 byte (80).
	return (val.bitLength() / 8) + 1;
    }

    private static void writeValue(OutputStream out, BigInteger val) throws IOException {
	out.write(val.toByteArray());
    }
}
