/*
 * Holds a DSA public key as its domain parameters, public value y and algorithm OID, and converts
 * it to and from an ASN.1 sequence. That sequence's first element is an algorithm identifier
 * sequence (OID, parameters), and its second is a bit string wrapping the DER-encoded integer y.
 * The key is filled either by init from an algorithm identifier and an integer value, or by decode
 * from a stream or sequence. toSequence builds the encoding once and caches it in encoded, which
 * output, length and writeExternal all reuse. Java serialization stores the key as one byte array,
 * and readExternal decodes it back.
 */
package com.ixvetro.crypto;

import asn1.ASN1Encodable;
import asn1.ASN1Exception;
import asn1.ASN1ObjectIdentifier;
import asn1.ASN1Sequence;
import asn1.BitString;
import asn1.IntegerValue;
import com.ixvetro.utils.ByteArrayInput;
import com.ixvetro.utils.ByteUtils;
import com.ixvetro.utils.WrappedIOException;
import com.ixvetro.utils.WrappedRuntimeException;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * An ASN.1 encodable DSA public key.
 */

public class DSAPublicKey
implements AlgorithmKey, ASN1Encodable, Externalizable {
    /**
     * Domain parameters; null until init, decode or readExternal runs, and null again after reset.
     */
    private DSAParameters params;
    private BigInteger y;
    /**
     * Starts as the DSA signature OID, so a key set up field by field still has an OID to encode;
     * init and decode overwrite it with the one they are given.
     */
    private ASN1ObjectIdentifier algorithmOid = DSASignature.signatureOID;
    /**
     * Cached encoding returned by toSequence; set by decode and by the first toSequence call, and
     * cleared by init and reset.
     */
    private ASN1Sequence encoded;
    
    /**
     * Initialize the key parameters.
     * Use decode() for decoding operations.
     */
    public void init(AlgorithmIdentifier algId, ASN1Encodable key)
        throws AlgorithmException, WrappedIOException {
        
        // The OID is taken before the parameters are checked, so it stays changed even when init
        // then throws.
        algorithmOid = algId.getOid();
        encoded = null;
        
        try {
            // The identifier's parameter value must be an ASN.1 sequence; another type and a
            // decoding failure both become an AlgorithmException.
            params = new DSAParameters((ASN1Sequence) algId.getParameterValue());
        } catch (IOException e) {
            throw new AlgorithmException("Invalid DSA parameters.");
        } catch (ClassCastException e) {
                throw new AlgorithmException("Invalid DSA parameters.");
        }
        if (params == null)
            throw new AlgorithmException("DSA parameters missing.");
        
        try {
            // The key part must be an IntegerValue whose value becomes y; any other type is
            // reported as a WrappedIOException rather than an AlgorithmException.
            y = ((IntegerValue) key).getValue();
        } catch (ClassCastException e) {
            throw new WrappedIOException("Contents invalid.");
        }
        
        IOException ioe = null;
    }
    
    public AlgorithmIdentifier getAlgId() {
        // Builds a new identifier on each call from the current OID and parameters.
        return new AlgorithmIdentifier(algorithmOid, params);
    }

    /**
     * Wraps y as an ASN.1 integer, the same form init accepts as its key argument.
     */
    public ASN1Encodable getParameterObject() {
        return new IntegerValue(this.y);
    }
    
    public BigInteger getY() { return this.y; }
    public DSAParameters getParams() { return this.params; }

    /**
     * Decode a BER encoded input stream as a DSA Public Key.
     *
     * @param   der     A BER-encoded input stream.
     * @exception       IOException is thrown if any error occurs during
     *                  decoding.
     */
    public void decode (InputStream der)
    throws IOException {
        
        // Reads one whole sequence from the stream and hands it to the sequence overload.
        ASN1Sequence seq = new ASN1Sequence(der);
        decode(seq);
    }

    /**
     * Decode an ASN.1 sequence as a DSA Public Key.
     *
     * @param   der     The sequence.
     * @exception       IOException is thrown if any error occurs during decoding.
     */
    public void decode (ASN1Sequence der)
    throws IOException {
        
        // The input is kept as the cached encoding before any element is checked, so toSequence
        // returns it unchanged, even when a cast below fails after some fields were set.
        encoded = der;
        
        try {
            // Element 0 is the algorithm identifier: its element 0 is the OID and its element 1
            // the DSA parameters.
            ASN1Sequence algId = (ASN1Sequence) der.get(0);
            algorithmOid = (ASN1ObjectIdentifier) algId.get(0);
            
            params = new DSAParameters((ASN1Sequence) algId.get(1));
            
            BitString yb = (BitString) der.get(1);
            // The bit string carries the DER encoding of an integer, so its bytes are parsed a
            // second time to recover y.
            y = IntegerValue.readBigInteger(new ByteArrayInput(yb.getBytes()));
            
        } catch (ClassCastException e) {
            // An element of the wrong type surfaces as an ASN1Exception carrying the cast error
            // text.
            throw new ASN1Exception(e.toString());
        }
    }

    public void output(OutputStream os)
    throws IOException {
        
        toSequence().output(os);
    }

    public ASN1Sequence toSequence() {
        
        // Once built or decoded, the sequence is returned as is, so later changes to params or y
        // do not show in the encoding until reset clears it.
        if (encoded != null)
            return encoded;
        
        ASN1Sequence seq = new ASN1Sequence();
        
        ASN1Sequence algId = new ASN1Sequence();
        algId.add(algorithmOid);
        algId.add(params);
        seq.add(algId);
        
        // y is DER-encoded as an integer and those bytes are wrapped in a bit string, the inverse
        // of the parsing in decode.
        seq.add(new BitString(ByteUtils.encodeToBytes(new IntegerValue(this.y))));
        
        encoded = seq;
        return seq;

    }
    
    public int length() {
        
        // Length of the encoding, which is built and cached here if it was not already.
        return toSequence().length();
    }

    /**
     * Returns the name of the algorithm for this key.
     * The name of this algorithm is &quot;DSA&quot;.
     *
     * @return  The algorithm name.
     */
    public String getName() {
        return "DSA";
    }


    /**
     * Returns a string containing the values of the key.
     * The string contains the string representation of each value.
     *
     * @return  A string containing the values of the key.
     * @see BigInteger#toString()
     * @see DSAParameters#toString()
     */

    public String toString() {
        return "y = " + y + ", params = {" + params + "}";
    }


    /**
     * Reset the value of the key.
     * This clears the parameters, the public value and the cached encoding.
     */

    public void reset()
    {
        
        params = null;
        y = null;
        encoded = null;
    }

    /**
     * Overrides Object.finalize() to call reset().
     *
     * @see #reset()
     */

    public void finalize() {
        reset();
    }


    /**
     * Create a copy of this object.
     * No method is provided to compare two objects, even though clone()
     * is provided.
     *
     * @return  A copy of this object.
     */

    public Object clone() {
        
        // Each field is copied by re-reading its own encoding, so the copy gets new ASN.1
        // instances instead of sharing this key's objects.
        DSAPublicKey other = new DSAPublicKey();
        
        try {
            if (algorithmOid != null)
                other.algorithmOid = new ASN1ObjectIdentifier(
                    ByteUtils.asInputStream(algorithmOid));
        } catch (IOException e) {
            // clone cannot throw IOException, so encoding failures become unchecked exceptions.
            throw new WrappedRuntimeException("Error writing algorithm identifier to stream");
        }
        
        try {
            if (encoded != null)
                other.encoded = new ASN1Sequence(
                    ByteUtils.asInputStream(encoded));
        } catch (IOException e) {
            throw new WrappedRuntimeException("Error writing key contents to stream");
        }
        
        try {
            if (params != null)
                other.params = new DSAParameters(
                    ByteUtils.asInputStream(params));
        } catch (IOException e) {
            throw new WrappedRuntimeException("Error writing key DSA parameters to stream");
        }
        
        if (this.y != null)
            other.y = new BigInteger(this.y.toByteArray());

        return other;
    }


    public void writeExternal(ObjectOutput out)
    throws IOException {
        
        // The key is serialized as a single byte array produced from it by
        // ByteUtils.encodeToBytes.
        out.writeObject(ByteUtils.encodeToBytes(this));
    }

    public void readExternal(ObjectInput in)
    throws java.io.IOException, ClassNotFoundException {
        
        byte[] buf = null;
        try {
            // The stream must hold a byte array, as written by writeExternal; any other object
            // type is rethrown wrapped as an IOException.
            buf = (byte[]) in.readObject();
        } catch (ClassCastException cce) {
            throw new WrappedIOException(cce);
        }
        // Decoding sets every field and the cached encoding.
        decode(new ByteArrayInput(buf));
    }

}
