/*
 * ASN.1 SEQUENCE (universal tag 16): an ordered list of elements.
 */
package asn1;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * ASN.1 value of SEQUENCE type.
 */
public class ASN1Sequence extends ConstructedValue {

    public ASN1Sequence() {
	this(new Vector());
    }

    public ASN1Sequence(Vector elements) {
	super(16, 0, elements);
    }

    public ASN1Sequence(InputStream in) throws IOException {
	super(in, 16);
    }

    public void add(ASN1Encodable element) {
	elements.addElement(element);
    }

    public ASN1Encodable get(int index) {
	return (ASN1Encodable)elements.elementAt(index);
    }

    public int size() {
	return elements.size();
    }
}
