/*
 * Models the identifier and length octets of an ASN.1 element and converts them to and from bytes.
 * input reads the tag byte, any high-tag-number octets and the length octets; output writes them
 * back through Asn1Codec helpers. readContents then pulls the contents the header describes. The
 * tag class is kept as the raw top two bits of the identifier byte (0x00, 0x40, 0x80 or 0xC0). The
 * length methods let callers size a buffer before writing.
 */
package asn1;

import com.ixvetro.utils.ByteUtils;
import com.ixvetro.utils.GrowableByteOutput;
import com.ixvetro.utils.OutputWritable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The header of a Tag-Length-Value triplet in ASN.1.
 */
public class TlvHeader implements OutputWritable, Taggable {
    private static final int READ_CHUNK_SIZE = 8192;
    private int tagNumber;
    private int tagClass;
    /** 0 = primitive, 1 = constructed, 2 = constructed with indefinite length. */
    private int encodingMethod;
    /**
     * Number of contents bytes, or -1 for indefinite length.
     */
    private int contentLength;

    public TlvHeader() {
    }

    public TlvHeader(int tagNumber, int tagClass, int encodingMethod, int contentLength) {
	this.tagNumber = tagNumber;
	this.tagClass = tagClass;
	this.encodingMethod = encodingMethod;
	this.contentLength = contentLength;
    }

    public TlvHeader(InputStream in) throws IOException {
	this.input(in);
    }

    public int getTagNumber() {
        return tagNumber;
    }

    public int getTagClass() {
        return tagClass;
    }

    public int getEncodingMethod() {
        return encodingMethod;
    }

    public int getContentLength() {
        return contentLength;
    }

    public int length() {
	return tagOctetsLength() + lengthOctetsLength();
    }

    int tagOctetsLength() {
	// Tag numbers 0 to 30 fit in the identifier byte. From 31 on, the low bits hold 31 and extra
	// octets follow.
	return 1 + ((tagNumber < 31) ? 0 : Asn1Codec.tagNumberLength(tagNumber));
    }

    int lengthOctetsLength() {
	// A length below 0x80 takes one octet; a longer one adds count octets after the first. The
	// indefinite value -1 also counts as one octet, matching the single 0x80 that is written.
	return 1 + ((contentLength < 0x80) ? 0 : Asn1Codec.lengthOctetCount(contentLength));
    }

    public int totalLength() {
	return this.length() + contentLength;
    }

    public String toString() {
	return tagClassName(tagClass) + " "
	    + ((tagClass == 0) ? tagNumberName(tagNumber) : Integer.toString(tagNumber)) + " "
	    + encodingMethodName(encodingMethod)
	    + " length=" + ((encodingMethod == 2) ? "unknown" : Integer.toString(contentLength));
    }

    public String tagClassName(int tagClass) {
	String[] names = { "universal", "application", "context-specific", "private" };
	// Shifting the raw class bits by 6 gives the index: 0x80 >> 6 is 2, context-specific.
	return names[tagClass >> 6];
    }

    public String tagNumberName(int tagNumber) {
	String[] names = { "END OF CONTENTS", "BOOLEAN", "INTEGER", "BIT STRING", "OCTET STRING", "NULL",
				       "OBJECT IDENTIFIER", "ObjectDescriptor", "EXTERNAL", "REAL",
				       "ENUMERATED", "11", "12", "13", "14", "15", "SEQUENCE", "SET", "NumericString",
				       "PrintableString", "T61String", "VideotexString", "IA5String", "UTCTime",
				       "GeneralizedTime", "GraphicString", "VisibleString", "GeneralString",
				       "UniversalString", "29", "BMPString" };
	// Numbers past the table, including high tag numbers, print as decimal.
	return (tagNumber<names.length ? names[tagNumber] : Integer.toString(tagNumber));
    }

    public String encodingMethodName(int encodingMethod) {
	String[] names = {"primitive", "constructed", "constructed"};
	return names[encodingMethod];
    }

    public void checkTagClass(int tagClass) throws ASN1Exception {
	if (this.tagClass != tagClass) throw new ASN1Exception(new StringBuffer().
							  append("Got tag class ").
							  append(tagClassName(this.tagClass)).
							  append(" instead of ").
							  append(tagClassName(tagClass)).
							  append(".").toString());
    }

    public void checkTagNumber(int tagNumber) throws ASN1Exception {
	if (this.tagNumber != tagNumber) throw new ASN1Exception(new StringBuffer().
							  append("Got tag ").
							  append(this.tagNumber).
							  append(" instead of ").
							  append(tagNumber).
							  append(".").toString());
    }

    public void checkEncodingMethod(int encodingMethod) throws ASN1Exception {
    	if (this.encodingMethod != encodingMethod) throw new ASN1Exception(new StringBuffer().
							  append("Got encoding method ").
							  append(encodingMethodName(this.encodingMethod)).
							  append(" instead of ").
							  append(encodingMethodName(encodingMethod)).
							  append(".").toString());
    }

    void writeTag(OutputStream out) throws IOException {
	int x = ((tagNumber < 31) ? tagNumber : 31);
	int b = tagClass | x;
	if (encodingMethod != 0) b |= 0x20;
	out.write(b);
	if (tagNumber >= 31) Asn1Codec.writeTagNumber(tagNumber, out);
    }

    void writeLength(OutputStream out) throws IOException {
	if (encodingMethod == 2) {
	    out.write(0x80);
	} else {
	    Asn1Codec.writeLength(out, contentLength);
	}
    }

    public void output(OutputStream out) throws IOException {
	this.writeTag(out);
	this.writeLength(out);
    }

    public void input(InputStream in) throws IOException {
	this.readTag(in);
	this.readLength(in);
    }

    void readTag(InputStream in) throws IOException {
	int b = ByteUtils.readByte(in) & 0x0FF;
	tagClass = b & 0xC0;
	// Only 0 or 1 is set here; readLength raises it to 2 when it meets the indefinite form.
	encodingMethod = (b & 0x20) == 0 ? 0 : 1;
	tagNumber = b & 0x1F;
	if (tagNumber == 31) {
	    tagNumber = Asn1Codec.readTagNumber(in);
	}
    }

    void readLength(InputStream in) throws IOException {
	int b = ByteUtils.readByte(in) & 0x0FF;
	if (b < 0x80) {
	    contentLength = b;
	} else if (b == 0x80) {
	    encodingMethod = 2;
	    contentLength = -1;
	} else {
	    // Long form: the low seven bits count the length octets, so 82 01 00 gives a count of 2
	    // and a length of 256. More than four octets cannot fit an int.
	    int count = b & 0x7F;
	    if (count > 4) {
		throw new ASN1Exception("Length is too big: takes " + count + " bytes");
	    }
	    contentLength = 0;
	    for (int i = 0; i < count; ++i) {
		contentLength = contentLength << 8;
		contentLength |= ByteUtils.readByte(in) & 0x0FF;
	    }
	    // Four octets starting at 0x80000000 wrap to a negative int and are rejected.
	    if (contentLength < 0) {
		throw new ASN1Exception("Length is too big: " + count + " bytes");
	    }
	}
    }

    public byte[] readContents(InputStream in) throws IOException {
	if (encodingMethod != 2) {
	    if (contentLength <= READ_CHUNK_SIZE) {
		byte[] contents = new byte[contentLength];
		ByteUtils.readFully(contents, in);
		return contents;
	    }
	    // large contents: grow the buffer only as data actually arrives
	    GrowableByteOutput buffer = new GrowableByteOutput();
	    byte[] chunk = new byte[READ_CHUNK_SIZE];
	    int remaining = contentLength;
	    while (remaining > 0) {
		int n = Math.min(remaining, chunk.length);
		if (n < chunk.length) {
		    chunk = new byte[n];
		}
		ByteUtils.readFully(chunk, in);
		buffer.write(chunk);
		remaining -= n;
	    }
	    return buffer.toByteArray();
	} else {
	    // indefinite length: collect nested elements until the end-of-contents marker
	    GrowableByteOutput buffer = new GrowableByteOutput();
	    while (true) {
		TlvHeader i = new TlvHeader();
		i.input(in);
		// Two zero bytes parse as universal tag 0 with length 0, the end-of-contents marker, which
		// is consumed but not copied.
		if (i.tagClass == 0 &&
		    i.tagNumber == 0 &&
		    i.contentLength == 0) {
		    break;
		}
		// Each nested element is written back with its own header, so the result is the nested
		// elements laid end to end.
		i.output(buffer);
		buffer.write(i.readContents(in));
		if (i.encodingMethod == 2) {
		    buffer.write(new byte[2]);
		}
	    }
	    return buffer.toByteArray();
	}
    }
}
