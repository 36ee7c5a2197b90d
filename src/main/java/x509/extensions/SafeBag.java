/*
 * Base for PKCS #12 safe bags. Subclasses supply the encoding, and getAttributes builds their
 * optional attribute set from the friendly name and the local key id.
 */
package x509.extensions;

import asn1.ASN1Encodable;
import asn1.ASN1ObjectIdentifier;
import asn1.ASN1OctetString;
import asn1.ASN1Sequence;
import asn1.Asn1Codec;
import asn1.Asn1Set;
import asn1.ASN1String;

import java.io.IOException;
import java.io.OutputStream;

public abstract class SafeBag
	implements ASN1Encodable
{
	String friendlyName;
	byte[] localKeyId;
	
	protected SafeBag()
	{
	}
	
	public abstract void output(OutputStream out)
            throws IOException;
	
	public abstract int length();
	
        /**
         * The friendly name is stored as a string with universal tag 30 (BMPString) under pkcs1Arc
         * 9.20, and the key id as an octet string under 9.21. Null is returned when neither is
         * set, so callers can omit the set.
         */
        public Asn1Set getAttributes()
	{
		Asn1Set attrs = new Asn1Set();
		if (friendlyName != null)
		{
			ASN1Sequence fn = new ASN1Sequence();
			fn.add(new ASN1ObjectIdentifier(Asn1Codec.pkcs1Arc, 9, 20));
			Asn1Set value = new Asn1Set();
			value.add(new ASN1String(friendlyName, 30));
			fn.add(value);
			attrs.add(fn);
		}
		if (localKeyId != null)
		{
			ASN1Sequence fn = new ASN1Sequence();
			fn.add(new ASN1ObjectIdentifier(Asn1Codec.pkcs1Arc, 9, 21));
			Asn1Set value = new Asn1Set();
			value.add(new ASN1OctetString(localKeyId));
			fn.add(value);
			attrs.add(fn);
		}
		return attrs.getElements().size() > 0 ? 
			attrs :
			null ;
	}
}
