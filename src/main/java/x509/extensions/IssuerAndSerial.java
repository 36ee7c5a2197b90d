/*
 * Pairs an issuer name with a serial number and encodes them as a sequence of the name and an
 * integer. Equality and hashing both work on that encoding, which getEncoded obtains by passing
 * the object to ByteUtils.encodeToBytes.
 */
package x509.extensions;

import asn1.ASN1Encodable;
import asn1.ASN1Sequence;
import asn1.IntegerValue;
import com.ixvetro.utils.ByteUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 *  Issuer name and serial number pair.
 */
public final class IssuerAndSerial
	implements ASN1Encodable
{
    /**
     * Set only in the constructor and never changed afterwards, so the cached sequence cannot go
     * stale.
     */
    private DistinguishedName issuer;
    private BigInteger serialNo;
	private ASN1Sequence encoded;
	
    public IssuerAndSerial(DistinguishedName dn, BigInteger sno)
    {
        this.issuer = dn;
        this.serialNo = sno;
    }
	
    public boolean equals(Object other)
    {
        boolean result = false;
        if (other != null && (other instanceof IssuerAndSerial))
        {
            IssuerAndSerial that = (IssuerAndSerial)other;
            // Instances match when ByteUtils.arraysEqual reports their encoded bytes equal, whatever the field
            // objects' own equals methods would say.
            result = ByteUtils.arraysEqual(getEncoded(), that.getEncoded());
        }
        return result;
    }
    
    public int hashCode()
    {
        // Built from the encoded bytes using the platform default charset, so objects with equal
        // encodings always hash alike.
        return new String(getEncoded()).hashCode();
    }
    
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append('{');
        buf.append("issuer = ");
        buf.append(issuer != null ? issuer.toString() : "null");
        buf.append(", serialNo = ");
        buf.append(serialNo != null ? serialNo.toString() : "null");
        buf.append('}');
        return buf.toString();
    }

    public byte[] getEncoded()
    {
        return ByteUtils.encodeToBytes(this);
    }
	
    private ASN1Sequence buildSequence()
    {
        if (encoded == null)
        {
            ASN1Sequence result = new ASN1Sequence();
            result = new ASN1Sequence();
            result.add(issuer);
            result.add(new IntegerValue(serialNo));
            encoded = result;
        }
        return encoded;
    }
	
    public void output(OutputStream out)
        throws IOException
	{
		buildSequence().output(out);
	}

    public int length()
	{
		return buildSequence().length();
	}

}
