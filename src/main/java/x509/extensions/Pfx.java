/*
 * Builds the top-level PKCS #12 structure: a version integer of 3, an authSafe content info whose
 * octet string holds the DER of all SafeContents, and MAC data over those same bytes.
 * buildSequence assembles this once and caches it, calling computeMac first if no MAC exists.
 * computeMac fills in any missing algorithm, salt and iteration count, derives a key from the
 * password and runs the HMAC.
 */
package x509.extensions;

import asn1.ASN1Encodable;
import asn1.ASN1ObjectIdentifier;
import asn1.ASN1OctetString;
import asn1.ASN1Sequence;
import asn1.Asn1Codec;
import asn1.Asn1ConstructedTagged;
import asn1.IntegerValue;

import com.ixvetro.crypto.HMac;
import com.ixvetro.crypto.MessageDigest;
import com.ixvetro.crypto.PKCS5;
import com.ixvetro.crypto.RandomSource2;
import com.ixvetro.utils.ByteUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Vector;

/**
 *  Implements PKCS12 "PFX" top level object.   Provides
 *  a plaintext MAC for the bag contents, which can be encrypted
 *  at a lower level.
 */
public class Pfx
	implements ASN1Encodable
{
	private Vector	contents;
	private String password;
	private com.ixvetro.crypto.AlgorithmIdentifier macAlgorithm;
	private byte[] mac;
	private byte[] salt;
	private BigInteger iterations;
	private ASN1Sequence encoded;
				
	public Pfx()
	{
		this.contents = new Vector();
	}

	public void output(OutputStream out)
			throws IOException
	{
		buildSequence().output(out);
	}
	
	private ASN1Sequence buildSequence()
	{
		// Once built, later changes to the vector from getSafeContents are not reflected in the
		// output.
		if (encoded != null) return encoded;
		ASN1Sequence seq = new ASN1Sequence();
		seq.add(new IntegerValue(3L));
		ASN1Sequence authSafe = new ASN1Sequence();
		authSafe.add(new ASN1ObjectIdentifier(Asn1Codec.pkcs1Arc, 7, 1));
		byte[] asBytes = ByteUtils.encodeToBytes(new ASN1Sequence(contents));
		authSafe.add(new Asn1ConstructedTagged(new ASN1OctetString(asBytes), 0));
		seq.add(authSafe);
		ASN1Sequence macData = new ASN1Sequence();
		if (mac == null)
		{
			// buildSequence declares no checked exceptions, so both crypto failures are rethrown
			// as the unchecked WrappedRuntimeException.
			try
			{
				computeMac();
			}
                catch (com.ixvetro.crypto.AlgorithmException ae)
                 {
                   throw new com.ixvetro.utils.WrappedRuntimeException(ae.toString());
                 }
                  catch (com.ixvetro.crypto.CipherException ce)
                   {
                    throw new com.ixvetro.utils.WrappedRuntimeException(ce.toString());
                   }
		}
		// DigestInfo: the MAC algorithm and the MAC value
		ASN1Sequence digestInfo = new ASN1Sequence();
		digestInfo.add(macAlgorithm);
		digestInfo.add(new ASN1OctetString(mac));
		macData.add(digestInfo);
		macData.add(new ASN1OctetString(salt));
		// An iteration count of 1 is left out of the encoding; the default of 1024 is written.
		if (iterations.intValue() != 1)
		{
			macData.add(new IntegerValue(iterations));
		}
		seq.add(macData);
		encoded = seq;
		return seq;
	}
        private void computeMac()
         throws com.ixvetro.crypto.AlgorithmException, com.ixvetro.crypto.CipherException
        {
        if (macAlgorithm == null) macAlgorithm = com.ixvetro.crypto.Algorithms.OIW_SECURITY_26;
        if (salt == null)
         {
         salt = RandomSource2.getDefault().nextBytes(new byte[8]);
         }
        if (iterations == null)
         {
         iterations = BigInteger.valueOf(1024L);
         }
	// Key bytes are derived with diversifier 3, which PKCS #12 uses for MAC keys, from the
	// password, salt and iteration count.
	byte[] key = PKCS5.pkcs12PseudoRandomBytes(
                    (byte) 3, 
                    MessageDigest.getInstance(macAlgorithm).getDigestLength(), 
                    macAlgorithm, 
                    password, 
                    salt, 
                    iterations.intValue());

	HMac hmac = new HMac(macAlgorithm, key);
	// The MAC covers the DER of the whole contents sequence, the same bytes buildSequence places
	// in the authSafe octet string.
	mac = hmac.digest( 
		ByteUtils.encodeToBytes(
			new ASN1Sequence(contents)));
	}
	
	public int length()
	{
			return buildSequence().length();
	}
	
        public String getPassword()
	{
        	return password;
	}
 /**
  * Returns the internal vector itself, so changes made through it affect the next first build.
  */
 public Vector getSafeContents()
	{
		return contents; 
	}
	
    public String toString()
    {
    		StringBuffer buf = new StringBuffer();
		buf.append('{');
		int i = 0;
		Enumeration e = contents.elements();
		while (e.hasMoreElements())
		{
			if (i++ != 0)
				buf.append(", ");
			buf.append('[');
			buf.append(e.nextElement().toString());
			buf.append(']');
		}
		buf.append('}');
		return buf.toString();
	}
}
