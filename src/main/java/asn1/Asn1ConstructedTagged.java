/*
 * A constructed element under a tag other than SEQUENCE or SET, usually an explicit
 * context-specific tag such as [0] around one value, or an implicit tag over a list of values.
 * Decoding keeps the tag class and number that were read, so the element is written back as read.
 */
package asn1;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Constructed ASN.1 element with a context-specific tag.
 */
public class Asn1ConstructedTagged extends ConstructedValue {

    /** Explicitly tags a single value with the given context-specific tag number. */
    public Asn1ConstructedTagged(ASN1Encodable value, int tagNumber) {
	this(new Vector(), tagNumber);
	elements.addElement(value);
    }

    /** Tags a list of values with the given context-specific tag number. */
    public Asn1ConstructedTagged(Vector elements, int tagNumber) {
	super(tagNumber, 0x80, elements);
    }

    public Asn1ConstructedTagged(InputStream in) throws IOException {
	super(in, -1);
    }

    public int getTagNumber() {
	return tagNumber;
    }
}
