/*
 * Represents a DER BOOLEAN, decoding it from a stream and encoding it back. setValue, used by
 * every constructor, pairs the value with a fixed header (universal tag 1, primitive, length 1),
 * so output always writes three bytes.
 */
package asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>ASN.1 value of boolean type.</p>
 */
public class ASN1Boolean implements ASN1Encodable {
    private TlvHeader header;
    private boolean value;

    /**
     * Creates an ASN1Boolean instance with value set to false.
     */
    public ASN1Boolean() {
	this(false);
    }

    public ASN1Boolean(boolean val) {
        setValue(val);
    }

    /**
     * Creates an ASN1Boolean instance and sets its value from the InputStream.
     * @param in The data to set the boolean's value from.
     * @throws IOException Indicating a ASN1Exception such as a problem reading the DER.
     */
    public ASN1Boolean(InputStream in) throws IOException {
        setValue(readBoolean(in));
    }

    private void setValue(boolean val) {
	value = val;
        header = new TlvHeader(1, 0, 0, 1);
    }

    public TlvHeader header() {
        return header;
    }

    /**
     * Reads and returns a DER-encoded boolean value.
     * @return The boolean value of stream.
     * @throws IOException Indicating an ASN1Exception such as a problem reading the DER.
     */
    public static boolean readBoolean(InputStream in) throws IOException {
	TlvHeader hdr = new TlvHeader(in);
        hdr.checkTagClass(0);
        hdr.checkTagNumber(1);
	hdr.checkEncodingMethod(0);
	// The length is checked before any contents are read, so a BOOLEAN longer or shorter than one
	// byte fails without consuming its contents.
	if (hdr.getContentLength() != 1) {
	    throw new ASN1Exception("BOOLEAN object must have length 1.");
	}
        // Any nonzero byte reads as true, though writeValue only emits 0xFF or 0x00.
        return hdr.readContents(in)[0] != 0;
    }

    /**
     * Write this ASN1Boolean to the OutputStream as a TLV triplet.
     * @param out The OutputStream to write to.
     * @throws IOException Indicating a problem writing to the OutputStream.
     */
    public void output(OutputStream out) throws IOException {
	header.output(out);
        writeValue(out, value);
    }

    public int length() {
	// Always 3: one tag octet, one length octet and one contents octet.
	return header.totalLength();
    }

    private static void writeValue(OutputStream out, boolean val) throws IOException {
	out.write(val ? 0xFF : 0x00);
    }
}
