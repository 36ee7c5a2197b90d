/*
 * Decodes a policy constraints extension value into two optional skip-certificate counts. The
 * getters and toString parse lazily: while the inherited dirty flag is false they call
 * parseContents. parseContents reads the value through a DERReader, stores both fields and
 * sets dirty to true, so later calls reuse them. Any decoding failure, including the
 * ASN1Exceptions thrown here, comes out as an IllegalStateException.
 */
package cert.extension;

import asn1.ASN1Exception;
import asn1.ASN1ObjectIdentifier;
import asn1.DERReader;
import asn1.IntegerValue;
import com.ixvetro.utils.ByteArrayInput;
import x509.extensions.Extension;
import x509.extensions.ExtensionOids;

import java.io.IOException;
import java.math.BigInteger;

/**
 * Policy constraints extension, holding the optional requireExplicitPolicy
 * and inhibitPolicyMapping values.
 */
public class PolicyConstraintsExtension 
    extends Extension 
{
    private static final ASN1ObjectIdentifier oid = ExtensionOids.POLICY_CONSTRAINTS_OID;
    /**
     * Null when the [0] element is absent; only parseContents sets it.
     */
    private BigInteger requireExplicit;
    private BigInteger inhibitMapping;

    public PolicyConstraintsExtension() {
	super(oid);
    }

    public BigInteger getRequireExplicit() {
	if (!dirty) {
	    parseContents();
	}
	return requireExplicit; 
    }

    public BigInteger getInhibitMapping() {
	if (!dirty) {
	    parseContents();
	}
	return inhibitMapping; 
    }

    /*
      PolicyConstraints ::= SEQUENCE {
           requireExplicitPolicy           [0] SkipCerts OPTIONAL,
           inhibitPolicyMapping            [1] SkipCerts OPTIONAL }
 
      SkipCerts ::= INTEGER
      */
    private void parseContents() {
	try {
	    ByteArrayInput input=new ByteArrayInput(getValue());
	    DERReader r = new DERReader(input);
	    // re-tag the context-specific element as a universal INTEGER before reading it
	    if (r.hasNext() && (r.getTagNumber() == 0)) {
		r.setTagNumber(2);
		requireExplicit = IntegerValue.readBigInteger(r);
	    }
	    else {
		requireExplicit = null;
	    }
	    if (r.hasNext() && (r.getTagNumber() == 1)) {
		r.setTagNumber(2);
		inhibitMapping = IntegerValue.readBigInteger(r);
	    }
	    else {
		inhibitMapping = null;
	    }
	    // An empty sequence is rejected here. ASN1Exception is an IOException, so the catch below
	    // turns it into an IllegalStateException.
	    if ((requireExplicit == null) && (inhibitMapping == null)) {
		throw new ASN1Exception("Malformed extension contents");
	    }
	    // Fails if bytes remain, for example a third element or a [0] placed after [1].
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
	StringBuffer buffer = new StringBuffer("policyConstraintsExtension {" 
				   + "oid = " + oid.asString() 
				   + ", critical = " + isCritical() 
				   + ", value = [");
	boolean needComma = false;
	if (getRequireExplicit() != null) {
	    buffer.append("requireExplicit = "+getRequireExplicit());
	    needComma = true;
	}
	if (getInhibitMapping() != null) {
	    if (needComma) {
		buffer.append(", ");
	    }
	    buffer.append("inhibitMapping = "+getInhibitMapping());
	}
	buffer.append("]}");
	return buffer.toString();
    }
}
