/*
 * Holds an ordered list of relative distinguished names that is read from and written as a DER
 * SEQUENCE. While each RDN is added, the string values of a fixed set of attribute OIDs are copied
 * into separate fields, and the PKCS3_OID value becomes the inherited value. The encoded sequence,
 * the string form and the hash are cached. addElement and reset clear all three caches, so each is
 * rebuilt from the current list the next time it is used.
 */
package x509.extensions;

import asn1.ASN1Encodable;
import asn1.ASN1ObjectIdentifier;
import asn1.ASN1Sequence;
import asn1.ASN1String;
import asn1.DERReader;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Represents X.500 distinguished names. Consists of a Vector of
 * <code>RelativeDistinguishedName</code>s.
 *
 */
public class DistinguishedName extends NamedString implements ASN1Encodable, Externalizable {
    private Vector rdns = new Vector();

    /**
     * These fields hold the last string value seen for their OID in any added RDN. A later RDN
     * with the same OID overwrites the earlier value, and a value that is not a string leaves the
     * field untouched.
     */
    private String pkcs6Value = null;

    private String pkcs8Value = null;

    private String pkcs7Value = null;

    private String pkcs10Value = null;

    private String pkcs11Value = null;

    private String emailValue = null;

    /** Cached encoding */
    private ASN1Sequence encodedSequence;

    /** Cached string */
    private String cachedString;

    /** Cached hashcode */
    private int cachedHash = -1;

    /**
     * Creates an empty distinguished name.
     */
    public DistinguishedName() {
    }

    /**
     * Creates a distinguished name from input.
     */
    public DistinguishedName(InputStream input) throws IOException {
	input(input);
    }

    /**
     * Adds an RDN to the name.
     */
    public void addElement(RelativeDistinguishedName rdn) {
	// The RDN is stored before its attributes are scanned, so the list keeps every RDN even when
	// none of its OIDs matches a field.
	rdns.addElement(rdn);
	Enumeration keys = rdn.getKeys();
	while (keys.hasMoreElements()) {
	    ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier)keys.nextElement();
	    ASN1Encodable value = rdn.getValue(oid);
	    if (value instanceof ASN1String) {
		ASN1String string = (ASN1String)value;
		if (oid.equals(ExtensionOids.PKCS3_OID)) {
		    // The PKCS3_OID value goes to the inherited value, which getName returns.
		    setValue(string.getValue());
		} else if (oid.equals(ExtensionOids.PKCS6_OID)) {
		    pkcs6Value = string.getValue();
		} else if (oid.equals(ExtensionOids.PKCS7_OID)) {
		    pkcs7Value = string.getValue();
		} else if (oid.equals(ExtensionOids.PKCS8_OID)) {
		    pkcs8Value = string.getValue();
		} else if (oid.equals(ExtensionOids.PKCS10_OID)) {
		    pkcs10Value = string.getValue();
		} else if (oid.equals(ExtensionOids.PKCS11_OID)) {
		    pkcs11Value = string.getValue();
		} else if (oid.equals(ExtensionOids.EMAIL_ADDRESS_OID)) {
		    emailValue = string.getValue();
		}
	    }
	}
	// All three caches describe the old list, so they are dropped here; a hash of -1 marks it as
	// not yet computed.
	cachedString = null;
	encodedSequence = null;
	cachedHash = -1;
    }

    public void input(InputStream in) throws IOException {
	// reset runs first, so reading into an existing object replaces its content rather than
	// appending to it.
	reset();
	DERReader reader = new DERReader(in);
	// Each step builds one RDN from the shared reader and passes it through addElement, so fields
	// and caches are kept the same way as for RDNs added by hand.
	while (reader.hasNext()) {
	    addElement(new RelativeDistinguishedName(reader));
	}
	reader.finish();
    }

    private void reset() {
	rdns.removeAllElements();
	pkcs6Value = null;
	pkcs8Value = null;
	pkcs7Value = null;
	pkcs10Value = null;
	pkcs11Value = null;
	emailValue = null;
	cachedString = null;
	encodedSequence = null;
	cachedHash = -1;
    }


    public void output(OutputStream out) throws IOException {
	toSequence().output(out);
    }

    public int length() {
	return toSequence().length();
    }

    ASN1Sequence toSequence() {
	// The sequence is built once from the RDN list, in list order, and reused until addElement or
	// reset sets it back to null. Both output and length encode through it.
	if (encodedSequence == null) {
	    ASN1Sequence sequence = new ASN1Sequence();
	    int count = size();
	    for (int i = 0; i < count; i++) {
		sequence.add((RelativeDistinguishedName)rdns.elementAt(i));
	    }
	    encodedSequence = sequence;
	}
	return encodedSequence;
    }

    /**
     * Returns string representation
     */
    public String toString() {
	if (cachedString == null) {
	    StringBuffer buffer = new StringBuffer();
	    // RDNs are printed from last to first, each followed by a comma. A list holding a then b
	    // produces "b,a," and becomes "b,a" once the trailing comma is cut.
	    for (int i = size() - 1; i >= 0; i--) {
		buffer.append(getRdn(i).toString());
		buffer.append(',');
	    }
	    // An empty name yields an empty string, because nothing is cut when the buffer is empty.
	    if (buffer.length() > 0) {
		buffer.setLength(buffer.length() - 1);
	    }
	    cachedString = buffer.toString();
	}
	return cachedString;
    }

    /**
     * Returns the RDNs, rebuilding them from the attribute values if needed.
     */
    public Vector getRdns() {
	if (rdns == null) {
	    rdns = new Vector();
	    if (pkcs6Value != null) {
		rdns.addElement(new RelativeDistinguishedName(ExtensionOids.PKCS6_OID, pkcs6Value));
	    }
	    if (pkcs8Value != null) {
		rdns.addElement(new RelativeDistinguishedName(ExtensionOids.PKCS8_OID, pkcs8Value));
	    }
	    if (pkcs7Value != null) {
		rdns.addElement(new RelativeDistinguishedName(ExtensionOids.PKCS7_OID, pkcs7Value));
	    }
	    if (pkcs10Value != null) {
		rdns.addElement(new RelativeDistinguishedName(ExtensionOids.PKCS10_OID, pkcs10Value));
	    }
	    if (pkcs11Value != null) {
	        rdns.addElement(new RelativeDistinguishedName(ExtensionOids.PKCS11_OID, pkcs11Value));
	    }
	    if (getValue() != null) {
		rdns.addElement(new RelativeDistinguishedName(ExtensionOids.PKCS3_OID, getValue()));
	    }
	    if (emailValue != null) {
		rdns.addElement(new RelativeDistinguishedName(ExtensionOids.EMAIL_ADDRESS_OID, emailValue));
	    }
	}
	return rdns;
    }

    public int size() {
	Vector rdns=getRdns();
	return rdns.size();
    }

    public RelativeDistinguishedName getRdn(int i) {
	Vector rdns=getRdns();
	return (RelativeDistinguishedName)rdns.elementAt(i);
    }

    public String getName() {
	return getValue();
    }

    public boolean equals(Object object) {
	if (this == object) {
	    return true;
	}
	if (object == null || getClass() != object.getClass()) {
	    return false;
	}
	DistinguishedName dn = (DistinguishedName)object;
	// Names with different RDN counts are unequal. Otherwise RDNs are compared position by
	// position, so the same RDNs in another order do not match.
	if (dn.size() != size()) { 
	    return false;
	}
	int count = size();
	for (int i = 0; i < count; i++) {
	    if (!getRdn(i).equals(dn.getRdn(i))) {
		return false;
	    }
	}
	return true;
    }

    public int hashCode() {
	// A string whose hash is itself -1 is recomputed on every call, since -1 means "not computed".
	if (cachedHash == -1) {
	    cachedHash = toString().hashCode();
	}
	return cachedHash;
    }

    public void writeExternal(ObjectOutput out) throws IOException {
	// Writes the DER bytes of the sequence as a single byte-array object, which is the form
	// readExternal reads back.
	out.writeObject(com.ixvetro.utils.ByteUtils.encodeToBytes(toSequence()));
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
	// The object read must be a byte array. input then parses it and replaces any current content.
	byte[] encoded = (byte[])in.readObject();
	input(new com.ixvetro.utils.ByteArrayInput(encoded));
    }
}
