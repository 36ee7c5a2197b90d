/*
 * ASN.1 SET (universal tag 17). Elements are written in the order they were added.
 */
package asn1;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * ASN.1 value of SET type.
 */
public class Asn1Set extends ConstructedValue {

    public Asn1Set() {
	super(17, 0, new Vector());
    }

    public Asn1Set(InputStream in) throws IOException {
	super(in, 17);
    }

    public void add(ASN1Encodable element) {
	elements.addElement(element);
    }
}
