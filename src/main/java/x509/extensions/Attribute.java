/*
 * Holds an object identifier and one value and encodes them as a two-element sequence. input
 * decodes that pair from a stream and clears the cached sequence so that output and length rebuild
 * it.
 */
package x509.extensions;

import asn1.ASN1Encodable;
import asn1.ASN1ObjectIdentifier;
import asn1.ASN1Sequence;
import asn1.Asn1Codec;
import asn1.DERReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Attribute
	implements ASN1Encodable
{
	private ASN1ObjectIdentifier oid;
	private ASN1Encodable value;
	
	private ASN1Sequence encoded;
	
	public Attribute()
	{
		oid = null;
		value = null;
	}
	
	public Attribute(ASN1ObjectIdentifier oid, ASN1Encodable value)
	{
		this.oid = oid;
		this.value = value;
	}

	public Attribute(InputStream is)
		throws IOException
	{
		oid = null;
		value = null;
		input(is);
	}

	public ASN1ObjectIdentifier getOid()
	{
		return oid;
	}

	public ASN1Encodable getValue()
	{
		return value;
	}

    public void input(InputStream is)
        throws IOException
    {
		// Reads the identifier first, then any single element through Asn1Codec.decode, and calls
		// finish on the reader after both.
		DERReader d = new DERReader(is);
		oid = new ASN1ObjectIdentifier(d);
		value = Asn1Codec.read(d);
		d.finish();
        clearCache();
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
	
	private void clearCache()
	{
        encoded = null;
	}

    private ASN1Sequence buildSequence()
    {
        // Built once and cached; only input clears it.
        if (encoded == null)
        {
            ASN1Sequence seq = new ASN1Sequence();
            seq.add(oid);
            seq.add(value);
            encoded = seq;
        }
        return encoded;
	}
	
}
