/*
 * Holds access descriptions grouped by their access-method OID and converts them to and from a DER
 * SEQUENCE. On input, each inner (OID, description) pair is added to the group for its OID. On
 * output, every description becomes its own (OID, description) pair in a flat SEQUENCE. The
 * encoded form is cached and dropped whenever the content changes.
 */
package x509.extensions;

import asn1.ASN1Encodable;
import asn1.ASN1Exception;
import asn1.ASN1ObjectIdentifier;
import asn1.ASN1Sequence;
import asn1.DERReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AuthorityInfoAccess
	implements ASN1Encodable
	{
	
	private Hashtable accessDescriptions;
	private ASN1Sequence encoded = null;
	
	public AuthorityInfoAccess() {
		accessDescriptions = new Hashtable();
	}
	public AuthorityInfoAccess(InputStream in)
	throws IOException {
		input(in);
	}
	/**
	 * A new OID gets a fresh Vector that must be stored by put; descriptions for an existing OID
	 * are appended after those already held.
	 */
	public void addElement(ASN1ObjectIdentifier oid, AccessDescription description) {
		Vector v = (Vector)accessDescriptions.get(oid);
		if (v == null)
			v = new Vector();
		v.addElement(description);
		accessDescriptions.put(oid, v);
		clearEncoded();
	}
	/**
	 * Enumeration of ASN1ObjectIdentifier values used to specify access methods.
	 */
	public Enumeration oids() {
		return accessDescriptions.keys();
	}
	/**
	 * Return null if none exists.
	 */
	public Vector elements(ASN1ObjectIdentifier oid) {
		Vector v = (Vector)accessDescriptions.get(oid);
		if (v != null && v.size() > 0)
			return v;
		else
			return null;
	}
	
	public int size() {
		return accessDescriptions.size();
	}
	
	public String toString() {
		String s = "AuthorityAccessInfo {";
		Enumeration oidEnum = oids();
		while (oidEnum.hasMoreElements()) {
			ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier)oidEnum.nextElement();
			Vector vector = elements(oid);
			if (vector != null) {
				Enumeration vectorEnum = vector.elements();
				while (vectorEnum.hasMoreElements())
					s += " {" + oid.asString() + "," + (AccessDescription)vectorEnum.nextElement() + "}";
			}
		}
		s += " }";
		return s;
	}
	/**
	 * Replaces all content. An empty outer SEQUENCE throws ASN1Exception after the reader is
	 * finished.
	 */
	public void input(InputStream in)
	throws IOException {
		clearEncoded();
		accessDescriptions = new Hashtable();
		DERReader der = new DERReader(in);
		while (true) {
			if (! der.hasNext())
				break;
			else {
				DERReader der2 = new DERReader(der);
				addElement(new ASN1ObjectIdentifier(der2), new AccessDescription(der2));
				der2.finish();
			}
		}
		der.finish();
		if (accessDescriptions.size() == 0)
			throw new ASN1Exception("Sequence must contain at least 1 access description");
	}
	public void output(OutputStream out)
	throws IOException {
		toSequence().output(out);
	}
	public int length() {
		return toSequence().length();
	}
	/**
	 * Pairs are emitted in Hashtable key order, not in the order they were added or read. For
	 * example, two descriptions under one OID become two separate pairs that both repeat that OID.
	 */
	private ASN1Sequence toSequence() {
		if (encoded == null) {
			ASN1Sequence s = new ASN1Sequence();
			Enumeration oidEnum = oids();
			while (oidEnum.hasMoreElements()) {
				ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier)oidEnum.nextElement();
				Vector vector = elements(oid);
				if (vector != null) {
					Enumeration vectorEnum = vector.elements();
					while (vectorEnum.hasMoreElements()) {
						ASN1Sequence subSeq = new ASN1Sequence();
						subSeq.add(oid);
						subSeq.add((AccessDescription)vectorEnum.nextElement());
						s.add(subSeq);
					}
				}
			}
			encoded = s;
		}
		return encoded;
	}
	private void clearEncoded() { encoded = null; }
}
