package x509.extensions;

import asn1.ASN1ObjectIdentifier;
import asn1.ASN1Sequence;
import asn1.Asn1Codec;
import asn1.Asn1ConstructedTagged;
import asn1.Asn1Set;

import com.ixvetro.crypto.PrivateKey;
import com.ixvetro.crypto.EncryptedPrivateKey;
import com.ixvetro.utils.ByteUtils;

import java.io.IOException;
import java.io.OutputStream;

public class KeyBag extends SafeBag
{
	private SafeContents safeContents;
	private String password;
	private EncryptedPrivateKey encryptedKey;
	private ASN1Sequence encoded;
	
	public void output(OutputStream out)
		throws IOException
	{
        	// Failures signalled as WrappedRuntimeException while building are turned into IOException.
        	try {
			buildSequence().output(out);
                }
		catch (com.ixvetro.utils.WrappedRuntimeException wre)
		{
			throw new IOException(wre.toString());
		}
	}
	
	private ASN1Sequence buildSequence()
	{
        	if (encoded == null)
		{
        		ASN1Sequence eK = null;
			try
			{
	    			// If the key contents cannot be read yet, encryptedKey.setPassword is given the password
	    			// and the read is retried; a second failure propagates.
	    			eK = (ASN1Sequence)encryptedKey.getContents();
			}
			catch (com.ixvetro.utils.WrappedRuntimeException wre)
			{
				encryptedKey.setPassword(getContents());
				eK = (ASN1Sequence)encryptedKey.getContents();
			}
			ASN1Sequence s = new ASN1Sequence();
			s.add(new ASN1ObjectIdentifier(Asn1Codec.pkcs1Arc, 12, 10, 1, 2));
			s.add(new Asn1ConstructedTagged(eK, 0));
			Asn1Set attrs = getAttributes();
			if (attrs != null)
				s.add(attrs);
			encoded = s;
		}
		return encoded;
	}
	
	public int length()
	{
		return buildSequence().length();
	}
	
        public String getContents()
	{
		return password != null ?
			password :
        	        safeContents.getContentType();
	}

	public PrivateKey getPrivateKey()
	{
		if (encryptedKey == null) return null;
		// The password is passed in on every call, before the key is taken from encryptedKey.
		encryptedKey.setPassword(getContents());
		return encryptedKey.getPrivateKey();
	}
	
	public String toString()
	{
		String result = "";
		if (friendlyName != null)
		{
			result += "friendlyName = \"" + friendlyName + "\", ";
		}
		if (localKeyId != null)
		{
			result += "localKeyID = " + ByteUtils.toHex(localKeyId) + ", ";
		}
		result += String.valueOf(encryptedKey);
		return result;
	}
}
