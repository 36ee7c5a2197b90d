/*
 * Represents a DSA private key as the secret integer x, its DSAParameters and an algorithm OID,
 * and reads and writes it in the PKCS#8 PrivateKeyInfo layout. Parsing runs through input, which
 * unpacks the outer fields and passes the algorithm identifier and the inner contents to
 * initialize. Initialize decides whether the contents are a bare integer or a sequence of p, q, g
 * and x. Writing goes through toPrivateKeyInfo, whose result is cached in encoded for output and
 * length. Serialization, cloning and finalization reuse the same encoding or reset code.
 */
package com.ixvetro.crypto;

import asn1.ASN1Encodable;
import asn1.ASN1ObjectIdentifier;
import asn1.ASN1OctetString;
import asn1.ASN1Sequence;
import asn1.Asn1Codec;
import asn1.Asn1ConstructedTagged;
import asn1.DERReader;
import asn1.DERReader;
import asn1.IntegerValue;
import com.ixvetro.utils.ByteArrayInput;
import com.ixvetro.utils.ByteUtils;
import com.ixvetro.utils.VersionMismatchException;
import com.ixvetro.utils.WrappedIOException;
import com.ixvetro.utils.WrappedRuntimeException;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.math.BigInteger;

/**
 * A private key for the Digital Signature Algorithm (DSA).
 */

public class DSAPrivateKey 
    implements PrivateKey, ASN1Encodable, java.io.Externalizable
{
    /**
     * The default lets a key built without initialize still write an OID; initialize replaces it
     * with the identifier's OID.
     */
    private ASN1ObjectIdentifier algorithmOid = DSASignature.signatureOID;
    
    private DSAParameters params;
    private BigInteger x;

    private ASN1Sequence encoded;


    /** 
     * Internal initialization from a DER structure.
     *
     * <p>Two forms of contents are accepted:</p>
     *
     * <ol>
     *
     * <li><p>A sequence of p, q, g and x as integers, used when the
     * algorithm identifier carries no DSA parameters and is either
     * <tt>OIW_SECURITY_12</tt>, or <tt>X957_3</tt> with a sequence of
     * five elements.</p>
     *
     * <li><p>The integer x alone, with the DSA parameters taken from
     * the algorithm identifier.</p>
     * 
     * </ol>
     *
     * @param algID incoming algorithm identifier.
     * @param contents incoming structure containing raw DSA values.
     * @see #input(java.io.InputStream)
     */
    public void initialize(AlgorithmIdentifier algID,
			   ASN1Encodable contents) 
	throws AlgorithmException, WrappedIOException
    {
	algorithmOid = algID.getOid();
	encoded = null;
	try {
	    // The parameter value may already be a DSAParameters or may be a sequence to parse. If it
	    // has another type or fails with IOException while parsing, params becomes null and the
	    // contents must then supply p, q and g.
	    ASN1Encodable data = algID.getParameterValue();
	    if (data instanceof DSAParameters)
		params = (DSAParameters)data;
	    else
		params = new DSAParameters(
				(ASN1Sequence)algID.getParameterValue());
	} catch (IOException e) {
	    params = null;
	} catch (ClassCastException e) {
	    params = null;
	}

	// The full-sequence branch is taken only when params is null and the OID is either
	// OIW_SECURITY_12 or X957_3 with exactly five content elements. For example, X957_3 without
	// parameters and with a five-element sequence reads p, q, g and x from elements 0 to 3. Any
	// OID whose identifier carries parameters reads the contents as the bare integer x.
	if (params != null ||
	    (!algorithmOid.equals(Algorithms.OIW_SECURITY_12.getOid()) && 
	    (!algorithmOid.equals(Algorithms.X957_3.getOid()) ||
	    ((ASN1Sequence)contents).size() != 5))) {
		if (params == null)
		    throw new AlgorithmException("DSA parameters missing.");
		try {
		    x = ((IntegerValue)contents).getValue();
		} catch (ClassCastException e) {
		    throw new WrappedIOException("Contents invalid.");
		}
	    } else {
		ASN1Sequence content = (ASN1Sequence)contents;
		try {
		    params = new DSAParameters(
		    ((IntegerValue)content.get(0)).getValue(),
		    ((IntegerValue)content.get(1)).getValue(), 
		    ((IntegerValue)content.get(2)).getValue());
		    x = ((IntegerValue)content.get(3)).getValue();
		} catch (ArrayIndexOutOfBoundsException e) {
		    throw new AlgorithmException("CDSA contents invalid.");
		} catch (ClassCastException e) {
		    throw new AlgorithmException("CDSA contents invalid.");
		}
	    }
    }

    /** 
     * Return the algorithm OID and parameters.
     * @return the algorithm OID and parameters
     */
    public AlgorithmIdentifier getAlgID() {
	return new AlgorithmIdentifier(algorithmOid, params);
    }

    /** 
     * Return X as an ASN.1 encodable integer.
     */
    public ASN1Encodable getContents() {
	return new IntegerValue(x);
    }

    /**
     * Return X, the key value.
     */
    public BigInteger getX() {
	return x;
    }

    /**
     * Return the parameters associated with this key.
     */
    public DSAParameters getParams() {
	return params;
    }

    /**
     * Read the key from DER.
     * <p>The input stream must be:</p>
     *
     * <pre>
     * PrivateKeyInfo ::= SEQUENCE {
     *	version INTEGER,
     *	privateKeyAlgorithm AlgorithmIdentifier,
     *  privateKey <i>contents</i>
     *  <i>--</i> attributes
     * }
     * </pre>
     *
     * <p>The <i>contents</i> are either a sequence or an octet string
     * holding the DER encoding of the key contents.</p>
     *
     * <p>The version throws an exception if it is not zero. The
     * attributes are skipped.</p>
     *
     */
    public void input(java.io.InputStream input)
	throws java.io.IOException
    {
	DERReader din = new DERReader(input);
	IntegerValue version = new IntegerValue(din);
	if (version.equalsInt(0) == false) {
	    throw new VersionMismatchException(version.getValue(), 0);
	}
	AlgorithmIdentifier algorithm = new AlgorithmIdentifier(din);
	ASN1Encodable data = Asn1Codec.read(din);
	if (data instanceof ASN1OctetString) {
	    data = Asn1Codec.read(new ByteArrayInput(
				      ((ASN1OctetString)data).getOctets()));
	} else {
	    if ((data instanceof ASN1Sequence) == false)
		throw new java.io.IOException("Invalid private key contents");
	}
	// A remaining element is read only to consume it, so the attributes are never kept.
	if (din.hasNext()) new Asn1ConstructedTagged(din);
	din.finish();
	try {
	    // AlgorithmException becomes IOException, so callers of input, including readExternal,
	    // handle one checked type.
	    initialize(algorithm, data);
	} catch (AlgorithmException e) {
	    throw new java.io.IOException(e.toString());
	}
    }

    /** 
     * Return the name of the algorithm associated with this key.
     * @return the name of the algorithm associated with this key
     */
    public String getName() {
	return "DSA";
    }

    /** 
     * Return a string describing the DSA key.
     * @return string description
     */
    public String toString() {
	String it = "x = " + x + ", params = {" + params + "}";
	return it;
    }

    /** 
     * Reset private key to initial state.
     * <p>The references are unset.</p>
     */
    public void reset() {
	// Clearing encoded stops toPrivateKeyInfo from returning the old cached encoding.
	params = null;
	x = null;
	encoded = null;
    }

    /** 
     * Finalize the key.
     * <p>The key values are reset.</p>
     */
    public void finalize() {
	reset();
    }

    /** 
     * Create a clone of a DSA private key.
     * @return a reference to the clone object
     */
    public Object clone() {
	// Each part is copied by encoding it and parsing the bytes back, so the clone shares no ASN.1
	// objects with this key. Because clone declares no checked exceptions, a stream failure
	// becomes a WrappedRuntimeException.
	DSAPrivateKey other = new DSAPrivateKey();
	try {
	    if (algorithmOid != null)	
		other.algorithmOid = new ASN1ObjectIdentifier(
		            ByteUtils.asInputStream(algorithmOid));
	} catch (java.io.IOException e) {
	    throw new WrappedRuntimeException(
			        "Error writing algorithm identifier to stream");
	}
	try {
	    if (encoded != null)	
		other.encoded = new ASN1Sequence(ByteUtils.asInputStream(encoded));
	} catch (java.io.IOException e) {
	    throw new WrappedRuntimeException(
				"Error writing key contents to stream");
	}
	try {
	    if (params != null) 
		other.params = new DSAParameters(ByteUtils.asInputStream(params));
	} catch (java.io.IOException e) {
	    throw new WrappedRuntimeException(
				"Error writing key DSA parameters to stream");
	}
	    
	// Rebuilding x from its two's-complement bytes gives an equal but separate BigInteger.
	if (x != null) other.x = new BigInteger(x.toByteArray());
	return other;
    }

    /**
     * Output a private key in PKCS#8 format.
     *
     * <p>The format is as described the <a
     * href="#input(java.io.InputStream)">input</a> method, with version
     * zero and the key wrapped in an octet string.</p>
     * @param output output stream
     */
    public void output(java.io.OutputStream output)
	throws java.io.IOException
    {
	toPrivateKeyInfo().output(output);
    }

    /**
     * Return the PKCS#8 structure as an ASN.1 sequence; the sequence
     * is built once and cached.
     */
    public ASN1Sequence toPrivateKeyInfo() {
	if (encoded != null) return encoded;
	ASN1Sequence sequence = new ASN1Sequence();
	// Version 0 is the only version input accepts, so output can always be read back by input.
	sequence.add(new IntegerValue(0L));
	ASN1Sequence algorithmId = new ASN1Sequence();
	algorithmId.add(algorithmOid);
	algorithmId.add(params);
	sequence.add(algorithmId);
        // The integer x is DER-encoded and wrapped in an octet string, which is the form input
        // unwraps.
        sequence.add(
	     new ASN1OctetString(
	   		ByteUtils.encodeToBytes(new IntegerValue(x))));
	encoded = sequence;
	return sequence;
    }

    /** 
     * Return the length of the PKCS#8 encoding.
     */
    public int length() {
	return toPrivateKeyInfo().length();
    }

    /** 
     * Serialize the private key.
     * 
     * <p>Serialize the private key to an object output stream.</p>
     */
    public void writeExternal(ObjectOutput output) throws IOException {
	// The key is written as one byte array made by ByteUtils.encodeToBytes. readExternal parses
	// that array with input, so the encoding must be one input accepts.
	output.writeObject(ByteUtils.encodeToBytes(this));
    }
    
    /** 
     * Deserialize the private key.
     * 
     * <p>Deserialize the private key from an object input stream.</p> 
     */
    public void readExternal(ObjectInput input) 
	throws IOException, ClassNotFoundException {
	byte[] it;
	try { 
	    it = (byte[])input.readObject(); 
	} catch (ClassCastException e) {
	    throw new WrappedIOException(e);
	}
	input(new ByteArrayInput(it)); 
    }
}
