/*
 * Holds an ASN.1 element as a rebuilt header plus its raw contents bytes, so a value can be
 * retagged or its parsing deferred. Every constructor ends in setContents, which builds a
 * primitive header from the tag number, the tag class and the contents length. contentsAt does the
 * reverse: it wraps the same bytes in a header with a chosen tag and parses the result through
 * Asn1Codec.
 */
package asn1;

import com.ixvetro.utils.ByteArrayInput;
import com.ixvetro.utils.ByteUtils;
import com.ixvetro.utils.FixedBufferOutputStream;
import com.ixvetro.utils.UncheckedFailure;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>Wrapper for a raw ASN.1 element: a primitive header and the
 * unparsed contents bytes.</p>
 */
public class RawElement implements ASN1Encodable {
    private TlvHeader header;
    private byte[] contents;

    /** Create with the given encoding (context-specific class). */
    public RawElement(byte[] value, int tagNumber) {
	// 0x80 is the context-specific class bits as they sit in the identifier byte, the form
	// TlvHeader stores.
	this(value, tagNumber, 0x80);
    }

    /** Create with the given encoding. */
    public RawElement(byte[] value, int tagNumber, int tagClass) {
        this.setContents(value, tagNumber, tagClass);
    }

    /** Construct from ASN.1 object with the given tag (context-specific class). */
    public RawElement(ASN1Encodable value, int tagNumber) {
	this(value, tagNumber, 0x80);
    }

    /** Construct from ASN.1 object with the given tag. */
    public RawElement(ASN1Encodable value, int tagNumber, int tagClass) {
	// Only the value's contents are kept; its own tag and length octets are read off and replaced
	// by the requested tag.
	ByteArrayInput stream = new ByteArrayInput(ByteUtils.encodeToBytes(value));
	try {
	    TlvHeader hdr = new TlvHeader(stream); 
	    this.setContents(hdr.readContents(stream), tagNumber, tagClass);
	}
	catch (IOException x) {
	    throw new UncheckedFailure(x.toString());
	}
    }

    /**
     * Constructs a new RawElement object by reading the data from the stream and
     * copying it into a byte array.
     * 
     * @param in The input stream from which the data is to be taken
     */
    public RawElement(InputStream in) throws IOException {
        input(in);
    }

    private void setContents(byte[] value, int tagNumber, int tagClass) {
	contents = value;
	// The array is kept as given, not copied, so later writes to it by the caller show up in
	// output.
	header = new TlvHeader(tagNumber, tagClass, 0, contents.length);
    }

    public TlvHeader header() {
        return header;
    }

    /**
     * Parses the contents of the element with the given tag, assuming universal class.
     */
    public ASN1Encodable contentsAt(int tagNumber) throws IOException {
	return contentsAt(tagNumber, 0); }

    /** Parses the contents of the element with the given tag and tag class. */
    public ASN1Encodable contentsAt(int tagNumber, int tagClass) throws IOException {
	// For example, contents 05 with contentsAt(2) are rebuilt as 02 01 05 and parse as INTEGER 5.
	TlvHeader hdr = new TlvHeader(tagNumber, tagClass, 0, contents.length);
	FixedBufferOutputStream stream = new FixedBufferOutputStream(hdr.length() + contents.length);
	hdr.output(stream);
	stream.write(contents);
	return Asn1Codec.read(new ByteArrayInput(stream.getBytes()));
    }


    /**
     * Reads the entire contents of this element from the stream.
     * @param in The InputStream which has the element, and that data are to be stored.
     * @throws IOException Indicating a general IO stream error; probably eof.
     */
    public void input(InputStream in) throws IOException {
	TlvHeader hdr = new TlvHeader(in);
	// Constructed input is rejected, so instances only ever hold primitive elements.
	hdr.checkEncodingMethod(0);
        this.setContents(hdr.readContents(in), hdr.getTagNumber(), hdr.getTagClass());
    }

    /**
     * Writes the stored data into an OutputStream.
     * @param out The output stream to copy the data into.
     * @throws IOException if a general IO error occurs. 
     */
    public void output(OutputStream out) throws IOException {
        header.output(out);
	out.write(contents);
    }

    public int length() {
	return header.totalLength();
    }
}
