package x509.extensions;

import asn1.ASN1Exception;
import asn1.ASN1Encodable;
import asn1.ASN1ObjectIdentifier;
import asn1.ASN1Sequence;
import asn1.DERReader;
import com.ixvetro.utils.UnsyncHashtable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * A set of Extensions.
 * <p>The set is implemented by maintaining both a Hashtable for
 * lookups by OID and an indexed, linear structure that keeps the
 * order in which the Extensions were added.  The linear structure
 * is what is output when encoding.</p>
 */

public class ExtensionSet implements ASN1Encodable {
	
	private UnsyncHashtable table;  //no need to synchronize methods, as only here to make quick lookups by OID
	private Vector list;
	private ASN1Sequence encoded = null; //the ASN1Sequence encoded data
	
	/**
	 * Default no-arg constructor.  Ease of subclassing.
	 */
	public ExtensionSet() {
		table = new UnsyncHashtable();
		list = new Vector();
	}
	
	public ExtensionSet(InputStream in)
			throws IOException {
		this();
		input(in);
	}
	
	public Extension addElement(Extension extension) {
		// Any change invalidates the cached encoding.
		clearEncoded();
		// Adding an OID that is already present replaces the old entry: it leaves the list, the
		// new one goes to the end, and the old one is returned.
		Extension old = (Extension)table.get(extension.getOid());
		if (old != null)
			list.removeElement(old);
		list.addElement(extension);
		table.put(extension.getOid(), extension);
		return old;
	}
	
	/** Given an OBJECT IDENTIFIER value, return the element that uses that OID. */
	public Extension getExtension(ASN1ObjectIdentifier oid) {
		return (Extension)table.get(oid);
	}
	
	/**
	 * A new Vector is returned, so changes to it do not alter this set, though the Extension
	 * objects are shared.
	 */
	public Vector getExtensions() {
		// make a shallow copy of the extensions
		Vector ret = new Vector();
		int size = list.size();
		for (int i = 0; i < size; i++) 
			ret.addElement(list.elementAt(i));
			
		return ret;
	}
	
	public int size() { return list.size(); }
	
	/**
	 * Return true if set contains a critical extension and
	 * there's no corresponding custom Extension to deal with it.
	 * If <b>none</b> are critical, then trivially, <i>every</i> critical extension
	 * is handled.
	 */
	public boolean hasUnsupportedCritical() {
		// Scans in insertion order and stops at the first critical extension that has no
		// registered handler; an empty set returns false.
		int size = list.size();
		for (int i = 0; i < size; i++) {
			Extension e = (Extension)list.elementAt(i);
			if (e.isCritical() && !e.hasCustomHandler())
				return true;
		}
		return false;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append('{');
		int size = list.size();
		for (int i = 0; i < size; i++) {
			sb.append(list.elementAt(i).toString());
			if (i < size - 1)
				sb.append(", ");
		}
		sb.append('}');
		return sb.toString();
	}
	
	public void input(InputStream in)
			throws IOException {
		//Clear the internal data first, so that subclasses doing
		//lookups in the table start from empty data structures.
		
		list.removeAllElements();
		// Both structures are emptied first so a re-read never mixes old and new entries.
		table.clear();
		DERReader der = new DERReader(in);
		while (true) {
			if (!der.hasNext()) //no more left
				break;
			else
				addElement(Extension.decode(der));
		}
		der.finish();
		clearEncoded();
		// An empty SEQUENCE is rejected after parsing, so the set is left empty but the stream
		// already consumed.
		if (size() == 0)
			throw new ASN1Exception("Extension set must contain at least 1 extension");
	}
	private void clearEncoded() {
		encoded = null;
	}
	private ASN1Sequence toSequence() {
		if (encoded == null) {
			ASN1Sequence s = new ASN1Sequence();
			int size = list.size();
			for (int i = 0; i < size; i++) {
				// Encodes in list order, which is insertion order with replaced OIDs moved to the
				// end.
				s.add((Extension)list.elementAt(i));
			}
			encoded = s;
		}
		return encoded;
	}
	
	public void output(OutputStream out)
			throws IOException {
		toSequence().output(out);
	}
	
	public int length() {
		return toSequence().length();
	}
}
