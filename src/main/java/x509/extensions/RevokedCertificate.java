/*
 * Represents one revoked-certificate entry and encodes it as a sequence of serial number,
 * revocation time and, when non-empty, the extension set. The sequence is built once and then
 * shared by output and length.
 */
package x509.extensions;

import asn1.ASN1Encodable;
import asn1.ASN1Sequence;
import asn1.DERReader;
import asn1.IntegerValue;
import asn1.TimeValue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Date;
import java.util.Vector;

public class RevokedCertificate
	implements ASN1Encodable
{
	private BigInteger serialNumber;
	private Date revocationDate;
	private ExtensionSet extensions;
	private ASN1Sequence encoded;
	
	/**
	 * Reads one entry of a CRL: serial number, revocation date and optional entry extensions.
	 */
	public RevokedCertificate(InputStream in)
		throws IOException
	{
		DERReader r = new DERReader(in);
		serialNumber = IntegerValue.readBigInteger(r);
		revocationDate = TimeValue.readTime(r);
		extensions = r.hasNext() ? new ExtensionSet(r) : null;
		r.finish();
	}
	
	public BigInteger getSerialNumber()
	{
		return serialNumber;
	}

	public Date getRevocationDate()
	{
		return revocationDate;
	}

	/**
	 * Returns null rather than an empty vector when no extension set is held.
	 */
	public Vector getExtensions()
	{
		return extensions != null ? 
            extensions.getExtensions() : 
            null;
	}
	
	public String toString()
	{
		String result = "serialNo = " + serialNumber + ", revocationDate = " + revocationDate;
		if (extensions != null && extensions.size() > 0)
			result += ", extensions = " + extensions;
		return result;
	}

	private ASN1Sequence buildSequence()
	{	
		if (encoded == null)
		{
			ASN1Sequence seq = new ASN1Sequence();
			seq.add(new IntegerValue(getSerialNumber()));
			seq.add(new TimeValue(getRevocationDate()));
			// An empty extension set is omitted entirely, matching toString, which also skips it.
			if (extensions != null && extensions.size() > 0) {
				seq.add(extensions);
			}
			encoded = seq;
		}
		return encoded;
	}
	
	public void output(OutputStream o)
		throws IOException
	{
		buildSequence().output(o);
	}
	
	public int length()
	{
		return buildSequence().length();
	}
}
