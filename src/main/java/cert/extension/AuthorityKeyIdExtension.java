/*
 * Decodes an authority key identifier extension into an optional key identifier, a list of issuer
 * names and a serial number. parseContents reads the elements in order, rewriting each context tag
 * byte into the universal tag its reader expects. It also sets the inherited dirty flag, so the
 * getters and toString decode only once. The issuer names and serial number are handled as a pair:
 * both are read or both stay null.
 */
package cert.extension;

import asn1.ASN1Exception;
import asn1.ASN1ObjectIdentifier;
import asn1.ASN1OctetString;
import asn1.DERReader;
import asn1.IntegerValue;
import com.ixvetro.utils.ByteArrayInput;
import com.ixvetro.utils.ByteUtils;
import x509.extensions.AccessDescription;
import x509.extensions.Extension;
import x509.extensions.ExtensionOids;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Vector;

/**
 * AuthorityKeyIdentifier ::= SEQUENCE {
 *       keyIdentifier             [0] KeyIdentifier           OPTIONAL,
 *       authorityCertIssuer       [1] GeneralNames            OPTIONAL,
 *       authorityCertSerialNumber [2] CertificateSerialNumber OPTIONAL }
 *
 *  KeyIdentifier ::= OCTET STRING
 */
public class AuthorityKeyIdExtension 
    extends Extension 
{
    private static final ASN1ObjectIdentifier oid = ExtensionOids.AUTHORITY_KEY_ID_OID;
    private byte [] keyIdentifier = null; 
    private Vector authorityNames = null; 
    private BigInteger serialNumber = null; 

    public AuthorityKeyIdExtension() {
	super(oid);
    }

    public byte[] getKeyIdentifier() {
	if (!dirty) {
	    parseContents();
	}
	return keyIdentifier; 
    }

    public BigInteger getSerialNumber() {
	if (!dirty) {
	    parseContents();
	}
	return serialNumber; 
    }

    private void parseContents() {
	try {
	    ByteArrayInput input=new ByteArrayInput(getValue());
	    DERReader r = new DERReader(input);
	    if (r.getTagNumber() == 0) {
		
		// A primitive [0] arrives as 0x80; setTagNumber(4) pushes back 0x04, so readOctetString
		// sees an ordinary OCTET STRING.
		r.setTagNumber(4);
		keyIdentifier = ASN1OctetString.readOctetString(r);
	       
	    }
	    else {
		keyIdentifier = null;
	    }
	    // issuer and serial number are present together
	    if ((keyIdentifier == null) || (r.hasNext())) {
		if (r.getTagNumber() != 1) {
		    throw new ASN1Exception("Malformed extension contents");
		}
		// [1] is constructed, so 0xA1 becomes 16 + 0x20 = 0x30, a SEQUENCE header that the nested
		// reader consumes. Each name inside becomes an AccessDescription.
		r.setTagNumber(16);
		DERReader dr = new DERReader(r);
		authorityNames = new Vector();
		while (dr.hasNext()) {
		    authorityNames.addElement(new AccessDescription(dr));
		}
		// Checks that all of [1] was consumed before the outer reader looks for [2].
		dr.finish();

		// A [1] with nothing after it fails here, because getTagNumber returns -1 at the end.
		if (r.getTagNumber() != 2) {
		    throw new ASN1Exception("Malformed extension contents");
		}
		r.setTagNumber(2);
		serialNumber = IntegerValue.readBigInteger(r);

	    }
	    else {
		authorityNames=null;
		serialNumber=null;
	    }


	    r.finish();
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
	StringBuffer buffer = new StringBuffer("authorityKeyIDExtension {"
					      + "oid = " + oid.asString() 
					      + ", critical = " + isCritical()
					      + ", value = [");
	boolean needComma = false;
	if (getKeyIdentifier() != null) {
	    buffer.append("keyID = " + (ByteUtils.toHex(getKeyIdentifier())));
	    needComma = true;
	}
	if (getSerialNumber() != null) {
	    if (needComma) {
		buffer.append(", ");
	    }
	    buffer.append("serialNo = " + (getSerialNumber()));
	    needComma = true;
	}
	// Reads the field directly, since toString has already parsed.
	if (authorityNames != null) {
	    if (needComma) {
		buffer.append(", ");
	    }
	    buffer.append("issuer = {");
	    needComma = false;
	    int n = authorityNames.size();
	    for (int i = 0; i < n; ++i) {
		if (needComma) {
		    buffer.append(", ");
		}
		AccessDescription d = (AccessDescription)authorityNames.elementAt(i);
		buffer.append(d.toString());
		needComma = true;
	    }
	    buffer.append("}");


	}
	buffer.append("]}");
	return buffer.toString();
    }
}
