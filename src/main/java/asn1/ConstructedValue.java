/*
 * Shared body of the constructed elements (SEQUENCE, SET and explicitly tagged values): a tag and
 * an ordered list of child elements. Decoding reads every child through Asn1Codec.read inside a
 * DERReader bounded by the element, so definite and indefinite lengths are both accepted; encoding
 * always writes the definite-length DER form.
 */
package asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

abstract class ConstructedValue implements ASN1Encodable {
    int tagNumber;
    private int tagClass;
    protected Vector elements;

    ConstructedValue(int tagNumber, int tagClass, Vector elements) {
	this.tagNumber = tagNumber;
	this.tagClass = tagClass;
	this.elements = elements;
    }

    /** Reads a constructed element; a tagNumber of -1 accepts any tag of any class. */
    ConstructedValue(InputStream in, int tagNumber) throws IOException {
	TlvHeader hdr = new TlvHeader(in);
	if (tagNumber != -1) {
	    hdr.checkTagClass(0);
	    hdr.checkTagNumber(tagNumber);
	}
	if (hdr.getEncodingMethod() == 0)
	    throw new ASN1Exception("Constructed encoding expected");
	this.tagNumber = hdr.getTagNumber();
	this.tagClass = hdr.getTagClass();
	this.elements = new Vector();
	DERReader reader = new DERReader(in, hdr);
	while (reader.hasNext()) {
	    elements.addElement(Asn1Codec.read(reader));
	}
	reader.finish();
    }

    public Vector getElements() {
	return elements;
    }

    private int contentLength() {
	int len = 0;
	for (int i = 0; i < elements.size(); i++) {
	    len += ((ASN1Encodable)elements.elementAt(i)).length();
	}
	return len;
    }

    public void output(OutputStream out) throws IOException {
	new TlvHeader(tagNumber, tagClass, 1, contentLength()).output(out);
	for (int i = 0; i < elements.size(); i++) {
	    ((ASN1Encodable)elements.elementAt(i)).output(out);
	}
    }

    public int length() {
	return new TlvHeader(tagNumber, tagClass, 1, contentLength()).totalLength();
    }
}
