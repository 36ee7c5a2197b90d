/*
 * Decodes a subject key identifier extension, whose value is a single OCTET STRING, into a byte
 * array. getKeyIdentifier and toString parse lazily while the inherited dirty flag is false;
 * parseContents sets the flag once the bytes are read.
 */
package cert.extension;

import asn1.ASN1OctetString;
import asn1.ASN1ObjectIdentifier;
import com.ixvetro.utils.ByteArrayInput;
import com.ixvetro.utils.ByteUtils;
import x509.extensions.Extension;
import x509.extensions.ExtensionOids;

import java.io.IOException;

public class SubjectKeyIdExtension 
   extends Extension 
{
    private static final ASN1ObjectIdentifier oid = ExtensionOids.SUBJECT_KEY_ID_OID;
    private byte [] keyIdentifier = null; 

    public SubjectKeyIdExtension() {
	super(oid);
    }

    public byte[] getKeyIdentifier() {
	if (!dirty) {
	    parseContents();
	}
	return keyIdentifier; 
    }

    private void parseContents() {
	try {
	    // The value must be a universal OCTET STRING. Read failures are rethrown as
	    // IllegalStateException.
	    keyIdentifier = ASN1OctetString.readOctetString(new ByteArrayInput(getValue()));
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
	// Prints the identifier as hex, or nothing when it is null.
	return "subjectKeyIDExtension {"
	    + "oid = " + oid.asString() 
	    + ", critical = " + isCritical()
	    + ", value = " + ((getKeyIdentifier() != null) ? ByteUtils.toHex(getKeyIdentifier()) : "")
	    + "}";
    }
}
