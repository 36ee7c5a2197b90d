/*
 * Encodes a list of SafeBags as a content info, either as plain bytes or encrypted with PKCS5.
 * buildSequence first encodes the bag list; mode -2 wraps those bytes directly under identifier
 * 7.1. Any other mode creates a PKCS5 encryptor from that mode and getContentType, encrypts, and
 * nests the result in an encrypted structure. The result and the encryptor are both kept, so
 * encryption runs only once.
 */
package x509.extensions;

import asn1.ASN1Encodable;
import asn1.ASN1ObjectIdentifier;
import asn1.ASN1OctetString;
import asn1.ASN1Sequence;
import asn1.Asn1Codec;
import asn1.Asn1ConstructedTagged;
import asn1.IntegerValue;
import asn1.RawElement;

import com.ixvetro.crypto.PKCS5;
import com.ixvetro.crypto.RandomSource2;
import com.ixvetro.utils.ByteUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 *  Implements a PKCS12 SafeContents bag which can hold 0 or more
 *  SafeBags, stored either as plain data or PKCS5-encrypted.
 */
public class SafeContents
	implements ASN1Encodable
{
	private Pfx pfx;
	/**
	 * -2 selects the unencrypted form; any other value is passed to PKCS5 as its mode.
	 */
	private int mode;
	private PKCS5 encrypt;
	private Vector safeBags;
	private String password;
	private ASN1Sequence encoded;
	
	public void output(OutputStream out)
		throws IOException
	{
		buildSequence().output(out);
	}
	
	private ASN1Sequence buildSequence()
	{
		if (encoded != null) return encoded;
		ASN1Sequence seq = new ASN1Sequence();
		byte[] contents = ByteUtils.encodeToBytes(new ASN1Sequence(safeBags));
		if (mode == -2)
		{
			seq.add(new ASN1ObjectIdentifier(Asn1Codec.pkcs1Arc, 7, 1));	
			seq.add(new Asn1ConstructedTagged(new ASN1OctetString(contents), 0));
		}
		else
		{
			// The string from getContentType, which is this object's password or else the Pfx's,
			// is the first PKCS5 argument.
			encrypt = new PKCS5(getContentType(), mode, RandomSource2.getDefault());
        		byte[] encrypted;
                       try
                         {
			encrypted = encrypt.encrypt(contents);
                        }
			catch (com.ixvetro.crypto.CipherException ce)
			{
				throw new com.ixvetro.utils.WrappedRuntimeException(ce.toString());
			}
			// Encrypted layout: identifier 7.6, then an explicit [0] holding version 0 and a
			// sequence of content type 7.1, the algorithm identifier and the ciphertext under tag
			// 0.
			seq.add(new ASN1ObjectIdentifier(Asn1Codec.pkcs1Arc, 7, 6));
			ASN1Sequence wrapper = new ASN1Sequence();
			wrapper.add(new IntegerValue(0L));

			ASN1Sequence encryptedInfo = new ASN1Sequence();
			encryptedInfo.add(new ASN1ObjectIdentifier(Asn1Codec.pkcs1Arc, 7, 1));
			encryptedInfo.add(encrypt.outputAlgIDASN1());
			encryptedInfo.add(new RawElement(
					new ASN1OctetString(encrypted), 
					0));

			wrapper.add(encryptedInfo);

			seq.add(new Asn1ConstructedTagged(wrapper, 0));
	
		}
		encoded = seq;
		return seq;
	}
	
	public int length()
	{
		return buildSequence().length();
	}	

	/**
	 * Falls back to the owning Pfx's password when none is set here; with neither a Pfx nor a
	 * password this throws NullPointerException.
	 */
	public String getContentType()
	{
		return password != null ?
			password : pfx.getPassword();
	}
	
	public Vector getSafeBags()
	{
		return safeBags;
	}
	
	public String toString()
	{
		String result = "";
		// Shows the encryptor only after buildSequence has created it, and the mode name before
		// that.
		if (encrypt != null)
			result += "pkcs5 = {" + encrypt + "}";
		else
			result += "mode = " + PKCS5.modeString(mode);
		Enumeration e = safeBags.elements();
		while (e.hasMoreElements())
		{
			SafeBag b = (SafeBag)e.nextElement();
			result += ", {" + b + "}";
		}
		return result;
	}
}
