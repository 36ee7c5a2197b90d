/*
 * Decodes a CRL number extension, whose value is one universal INTEGER, into a BigInteger. The
 * getter and toString call parseContents while the inherited dirty flag is false. parseContents
 * sets the flag to true, so the number is decoded once.
 */
package cert.extension;

import asn1.ASN1ObjectIdentifier;
import asn1.IntegerValue;
import com.ixvetro.utils.ByteArrayInput;
import x509.extensions.Extension;
import x509.extensions.ExtensionOids;

import java.io.IOException;
import java.math.BigInteger;

/**
 * CRLNumber ::= INTEGER (0..MAX)
 */
public class CrlNumberExtension 
    extends Extension 
{
    private static final ASN1ObjectIdentifier oid = ExtensionOids.CRL_NUMBER_OID;
    private BigInteger crlNumber = null; 

    public CrlNumberExtension() {
	super(oid);
    }

    public BigInteger getCrlNumber() {
	if (!dirty) {
	    parseContents();
	}
	return crlNumber; 
    }

    private void parseContents() {
	try {
	    // readBigInteger requires tag 2, universal class and primitive encoding. Any failure
	    // becomes an IllegalStateException.
	    crlNumber = IntegerValue.readBigInteger(new ByteArrayInput(getValue()));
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
	return "CRLNumberExtension {"
	    + "oid = " + oid.asString() 
	    + ", critical = " + isCritical()
	    + ", value = " + (getCrlNumber())
	    + "}";
    }
}
