/*
 * Holds the DSA domain values p, q and g and converts them to and from a DER sequence of three
 * integers. Values arrive either through the three-argument constructor or by parsing, where input
 * wraps a stream in an ASN1Sequence and passes it to decode. The encoded field caches that
 * sequence: decode stores the parsed sequence itself, and toSequence builds one from p, q and g
 * only when none is cached. Output and length both reuse it. Nothing in the class changes p, q or
 * g without also setting encoded, so the cache always matches them.
 */
package com.ixvetro.crypto;

import asn1.ASN1Encodable;
import asn1.ASN1Exception;
import asn1.ASN1Sequence;
import asn1.IntegerValue;
import com.ixvetro.utils.ByteUtils;
import java.math.BigInteger;

/** 
 * Parameters for DSA.
 *
 * @see DSAPrivateKey
 */
public class DSAParameters implements ASN1Encodable {
    private java.math.BigInteger p, q, g;

    private byte[] seed;
    private int counter;

    private ASN1Sequence encoded;

    /** 
     * Create a default instance.
     */
    public DSAParameters() {
    }

    /** 
     * Create a initialized instance.
     * @param p the modulus
     * @param q the q parameter
     * @param g the g parameter
     */
    public DSAParameters(java.math.BigInteger p, java.math.BigInteger q, 
			 java.math.BigInteger g) {
	this.p = p;
	this.q = q;
	this.g = g;
    }

    /** 
     * Create a initialized instance from a stream.
     * @param input a stream containing parameters in DER format.
     * @see #input
     */
    public DSAParameters(java.io.InputStream input)
	throws java.io.IOException 
    {
	input(input);
    }

    /** 
     * Create a initialized instance from a parsed DER ASN.1 sequence.
     * @param sequence the sequence to be created from.
     * @throws ASN1Exception if the input sequence is invalid.
     */
    public DSAParameters(ASN1Sequence sequence) throws java.io.IOException {
	decode(sequence);
    }

    /** 
     * Return the modulus of these parameters.
     * @return the modulus
     */
    public BigInteger getP() {
	return p;
    }

    /** 
     * Return the q parameter.
     * @return q
     */
    public BigInteger getQ() {
	return q;
    }

    /** 
     * Return the g parameter.
     * @return g
     */
    public BigInteger getG() {
	return g;
    }

    /**
     * Initialize from a stream.
     * @param input a stream containing parameters in  DER format.
     * @throws ASN1Exception if the input sequence is invalid.
     */
    public void input(java.io.InputStream input)
	throws java.io.IOException
    {
	decode(new ASN1Sequence(input));
    }

    /**
     * Initialize from a parsed DER ASN.1 sequence.
     * @param sequence the sequence to be created from.
     * @throws ASN1Exception if the input sequence is invalid.
     */
    public void decode(ASN1Sequence sequence) throws java.io.IOException {
	// Because the parsed sequence is kept as the cache, a later output writes back exactly what
	// was read rather than a fresh encoding.
	encoded = sequence;
	seed = null;
	try {
	    // Only the first three elements are read, and each is cast to IntegerValue; any further
	    // elements are ignored. A non-integer element raises ClassCastException, and a sequence
	    // with fewer than three elements raises IndexOutOfBoundsException. Both are rethrown as
	    // ASN1Exception, so callers see a single parse error type.
	    p = ((IntegerValue)sequence.get(0)).getValue();
	    q = ((IntegerValue)sequence.get(1)).getValue();
	    g = ((IntegerValue)sequence.get(2)).getValue();
	} catch (ClassCastException e) {
	    throw new ASN1Exception(e.toString());
	} catch (IndexOutOfBoundsException e) {
	    throw new ASN1Exception(e.toString());
	}
    }

    /**
     * Write parameters to stream in DER format.
     * @param output the stream to receive the encoded format
     */
    public void output(java.io.OutputStream output)
	throws java.io.IOException
    {
	toSequence().output(output);
    }

    /**
     * Return the parameters as an ASN.1 sequence; the sequence is
     * built once and cached.
     */
    public ASN1Sequence toSequence() {
	if (encoded != null) return encoded;
	ASN1Sequence sequence = new ASN1Sequence();
	sequence.add(new IntegerValue(p));
	sequence.add(new IntegerValue(q));
	sequence.add(new IntegerValue(g));
	encoded = sequence;
	return sequence;
    }

    /**
     * Return the length of the output encoding.
     * @return the output length
     */
    public int length() {
	// Measures the same cached sequence that output writes, so the reported length always matches
	// the bytes written.
	return toSequence().length();
    }

    /**
     * Return a string describing these parameters.
     * @return String string desciption
     */
    public String toString() {
	String it = "p = " + p + ", q = " + q + ", g = " + g;
	if (seed != null)
	    it +=  ",\nseed = " + ByteUtils.toHex(seed) + 
		", counter = " + counter;
	return it;
    }
}
