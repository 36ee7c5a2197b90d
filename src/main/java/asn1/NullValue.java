/*
 * Represents the ASN.1 NULL, which has no contents, so every instance shares one static header and
 * encodes as 05 00.
 */
package asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>ASN.1 value of null type.</p>
 */
public class NullValue implements ASN1Encodable {
    private static final TlvHeader header = new TlvHeader(5, 0, 0, 0);

    public NullValue() {
    }

    public NullValue(InputStream in) throws IOException {
        this.input(in);
    }

    public TlvHeader header() {
        return header;
    }

    public String toString() {
	return "NULL";
    }

    /**
     * Validates the header only; nothing is stored, since every NULL is alike.
     */
    public void input(InputStream in) throws IOException {
	TlvHeader hdr = new TlvHeader(in);
        hdr.checkTagClass(0);
        hdr.checkTagNumber(5);
	hdr.checkEncodingMethod(0);
	if (hdr.getContentLength() != 0) {
	    throw new ASN1Exception("NULL object has non-zero length.");
	}
    }

    public int length() {
	// Always 2: one tag octet and one length octet.
	return header.totalLength();
    }

    public void output(OutputStream out) throws IOException {
	header.output(out);
    }
}
