/*
 * Keeps a private key in two forms, the decoded PrivateKey and its password-encrypted bytes, and
 * derives whichever is missing on demand through the PKCS5 object holding the password, salt and
 * count. Input fills the encrypted form from DER. getPrivateKey decrypts and parses it with
 * KeyCodec, and getEncryptedKey encrypts the KeyCodec encoding of the plain key. The outer
 * sequence of algorithm identifier and octet string is cached in encoded. Changing the password or
 * the key clears that cache and, where needed, the ciphertext.
 */
package com.ixvetro.crypto;

import asn1.ASN1Encodable;
import asn1.ASN1OctetString;
import asn1.ASN1Sequence;
import asn1.DERReader;
import asn1.DERReader;
import com.ixvetro.utils.AlgorithmNameRegistry;
import com.ixvetro.utils.ByteArrayInput;
import com.ixvetro.utils.ByteUtils;
import com.ixvetro.utils.KeyCodec;
import com.ixvetro.utils.WrappedIOException;
import com.ixvetro.utils.WrappedRuntimeException;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * A private key encrypted with a PKCS #5 password.
 */
public class EncryptedPrivateKey implements ASN1Encodable, PrivateKey, java.io.Externalizable
{
    private PKCS5 pkcs5 = new PKCS5();

    private byte[] encryptedKey;

    private PrivateKey privateKey;

    private ASN1Sequence encoded;

    private RandomSource2 random;

    public EncryptedPrivateKey() {
    }

    public EncryptedPrivateKey(String password, java.io.InputStream stream)
	throws java.io.IOException
    {
	pkcs5.setPassword(password);
	input(stream);
    }

    public EncryptedPrivateKey(String password, java.io.File file)
	throws java.io.IOException, java.io.FileNotFoundException
    {
	pkcs5.setPassword(password);
	java.io.InputStream stream = new java.io.FileInputStream(file);
	try {
	    input(stream);
	} finally {
	    stream.close();
	}
    }

    /**
     * Read the encryption algorithm and the encrypted key; the key is
     * decrypted at once if a password is set.
     */
    public void input(java.io.InputStream os)
	throws java.io.IOException
    {
	// The algorithm identifier is read into pkcs5 before the octet string, so the decryption
	// settings are in place first. Clearing privateKey and encoded stops an earlier key from
	// outliving the new input.
	DERReader s = new DERReader(os);
	pkcs5.inputAlgID(s);
	encryptedKey = ASN1OctetString.readOctetString(s);
	s.finish();
	privateKey = null;
	encoded = null;
	// Decryption runs immediately only when a password is already set, and its
	// IllegalStateException is turned into an IOException.
	if (pkcs5.getPassword() != null)
	try {
	    getPrivateKey();
	} catch (IllegalStateException e) {
	    throw new WrappedIOException(e.toString());
	}
    }

    public void output(java.io.OutputStream os)
	throws java.io.IOException
    {
	try {
	    toEncryptedSequence().output(os);
	} catch (WrappedRuntimeException h) {
	    throw new IOException(h.toString());
	}
    }

    private ASN1Sequence toEncryptedSequence() throws WrappedRuntimeException {
	if (encoded == null) {
	    ASN1Sequence sequence = new ASN1Sequence();
	    sequence.add(pkcs5.outputAlgIDASN1());
	    try {
		// A cipher failure is carried out as a WrappedRuntimeException, which output turns into an
		// IOException.
		sequence.add(new ASN1OctetString(getEncryptedKey()));
	    } catch (CipherException h) {
		throw new WrappedRuntimeException(h.toString());
	    }
	    encoded = sequence;
	}
	return encoded;
    }

    public int length() {
	return toEncryptedSequence().length();
    }

    private byte[] getEncryptedKey() throws CipherException {
	if (encryptedKey == null) synchronized (this) {
	  // The field is checked again inside the lock so two threads do not both encrypt. If neither
	  // form is present, an IllegalStateException is thrown.
	  if (encryptedKey == null) {
	    if (privateKey == null)
		throw new IllegalStateException(
					"Private key not found for encryption");
	    encryptedKey = pkcs5.encrypt(ByteUtils.encodeToBytes(
			KeyCodec.encodePrivateKey(privateKey)));
	  }
	}
	return encryptedKey;
    }

    public void setPassword(String password)
    {
	pkcs5.setPassword(password);
	// When a plain key is held, the old ciphertext is dropped so it gets re-encrypted under the
	// new password. Otherwise the ciphertext is kept and will later be decrypted with the new
	// password.
	if (privateKey != null) encryptedKey = null; // need to encrypt
	encoded = null;
    }

    public PrivateKey getPrivateKey()
    {
	if (privateKey == null) synchronized (this) {
	  if (privateKey == null) {
	    try {
		if (encryptedKey == null)
		    throw new IllegalStateException(
			"Encrypted private key not found");
		byte[] decryptedKey = pkcs5.decrypt(encryptedKey);
		privateKey = KeyCodec.readPrivateKey(
				new ByteArrayInput(decryptedKey));
	    } catch (CipherException h) {
		throw new IllegalStateException(h.toString());
	    } catch (java.io.IOException e) {
		throw new IllegalStateException(e.toString());
	    }
	  }
	}
	return privateKey;
    }

    public String toString() {
	return "pkcs5 = {" + pkcs5 + "}" + ", key = {" + privateKey + "}";
    }

    public AlgorithmIdentifier getAlgID()
    {
	try {
	    return getPrivateKey().getAlgID();
	} catch (RuntimeException e) {
	    return null;
	}
    }

    public ASN1Encodable getContents()
    {
	return toEncryptedSequence();
    }

    /**
     * Initialize the private key from an algorithm identifier and
     * contents; the key class is looked up in the algorithm registry
     * when no key is present yet.
     */
    public void initialize(AlgorithmIdentifier algId,
			   ASN1Encodable contents)
	throws WrappedIOException, AlgorithmException
    {
	// With no key yet, the registry's "privateKey" attribute for the OID names the class to
	// create. The new key is stored only after its own initialize succeeds.
	if (privateKey == null) {

    	    Class keyClass = AlgorithmNameRegistry.getInstance().getAttributeClass(
			algId.getOid(), "privateKey");
	    if (keyClass == null)
		throw new AlgorithmException("Unrecognized algorithm OID "
					     + algId.getOid());
	    try {
		PrivateKey key = (PrivateKey)keyClass.newInstance();
	        key.initialize(algId, contents);

		privateKey = key;
	    } catch (IllegalAccessException e) {
		throw new AlgorithmException ("Unable to instantiate " +
					      keyClass+ ": " + e.toString());
	    } catch (InstantiationException e) {
		throw new AlgorithmException ("Unable to instantiate " +
					      keyClass + ": " + e.toString());
	    } catch (ClassCastException e) {
		throw new AlgorithmException
		    ("Class does not implement PrivateKey.");
	    }
	} else {
	    privateKey.initialize(algId, contents);
	}
	// The old ciphertext no longer matches the key, so it and the cached encoding are cleared.
	encryptedKey = null;
	encoded = null;
    }

    public Object clone()
    {
	try {
	    EncryptedPrivateKey n = new EncryptedPrivateKey();
	    if (privateKey != null) n.privateKey = (PrivateKey)privateKey.clone();

	    if (encryptedKey != null) n.encryptedKey = (byte[])encryptedKey.clone();

	    if (pkcs5 != null) {
		// The copy receives the mode, the count, a copy of the salt and the password, so it
		// encrypts the same way without sharing the salt array.
		n.pkcs5 = new PKCS5(pkcs5.getMode(), random);
		n.pkcs5.setCount(pkcs5.getCount());
		if (pkcs5.getSalt() != null)
		    n.pkcs5.setSalt((byte[])pkcs5.getSalt().clone());
		n.pkcs5.setPassword(pkcs5.getPassword());
	    } else n.pkcs5 = null;
	    n.random = random;
	    return n;
	} catch (Throwable thrown) {
	    // sneakyThrow always throws; the throw keyword here only satisfies the compiler. The
	    // original Throwable reaches the caller unchanged, checked or not.
	    throw sneakyThrow(thrown);
	}
    }

    public void reset()
    {
	if (privateKey != null) {
	    privateKey.reset();
	    privateKey = null;
	}
	pkcs5 = null;
	encryptedKey = null;
	encoded = null;
	random = null;
    }

    public String getName() {
	try {
	    return getPrivateKey().getName();
	} catch (RuntimeException e) {
	    return null;
	}
    }

    public void writeExternal(ObjectOutput output) throws IOException {
	output.writeObject(ByteUtils.encodeToBytes(this));
    }

    public void readExternal(ObjectInput input)
	throws IOException, ClassNotFoundException {
	byte[] it;
	try {
	    it = (byte[])input.readObject();
	} catch (ClassCastException e) {
	    throw new WrappedIOException(e);
	}
	// A deserialized instance starts with a fresh PKCS5 and no password. It therefore holds only
	// the encrypted form until setPassword and then getPrivateKey are called.
	input(new ByteArrayInput(it));
    }

    /**
     * Rethrow any throwable, checked or not, without wrapping it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
	throw (T) thrown;
    }
}
