/*
 * Decodes a subject alternative name extension value into a list of AccessDescription objects,
 * reading one per element until the reader has no more contents. toString triggers the parse while
 * the inherited dirty flag is false, and parseContents sets the flag to true afterwards.
 */
package cert.extension;

import asn1.ASN1Exception;
import asn1.ASN1ObjectIdentifier;
import asn1.DERReader;
import com.ixvetro.utils.ByteArrayInput;
import x509.extensions.AccessDescription;
import x509.extensions.Extension;
import x509.extensions.ExtensionOids;

import java.io.IOException;
import java.util.Vector;

/**
 * Subject alternative name extension, holding a list of names.
 */
public class SubjectAltNameExtension 
    extends Extension 
{
    private static final ASN1ObjectIdentifier oid = ExtensionOids.SUBJECT_ALT_NAME_OID;
    private Vector names = new Vector();

    public SubjectAltNameExtension() {
	super(oid);
    }

    private void parseContents() {
	try {
	    ByteArrayInput input=new ByteArrayInput(getValue());
	    DERReader r = new DERReader(input);
	    // A fresh Vector on each parse, so parsing again never appends to earlier results.
	    names = new Vector();
	    while (r.hasNext()) {
		names.addElement(new AccessDescription(r));
	    }
	    r.finish();
	    // An empty sequence is rejected after finish. The ASN1Exception is an IOException and
	    // becomes the IllegalStateException below.
	    if (names.size() == 0) {
		throw new ASN1Exception("No GeneralName defined for extension");
	    }
	}
	catch (IOException e) {
	    throw new IllegalStateException(e.toString());
	}
	dirty = true;
	return;
    }
    
    public String toString() {
	if (!dirty) {
	    parseContents();
	}
	StringBuffer buffer = new StringBuffer("subjectAltNameExtension {"
					      + "oid = " + oid.asString() 
					      + ", critical = " + isCritical()
					      + ", value = [");

	if (names != null) {
	    buffer.append("subjectAltNames = {");
	    boolean needComma = false;
	    int n = names.size();
	    // needComma puts separators only between entries, printing "{a, b}" with no trailing
	    // comma.
	    for (int i = 0; i < n; ++i) {
		if (needComma) {
		    buffer.append(", ");
		}
	    
		buffer.append(((AccessDescription)names.elementAt(i)).toString());
		needComma = true;
	    }
	    buffer.append("}");
	}
	buffer.append("]}");

	return buffer.toString();
    }
}
