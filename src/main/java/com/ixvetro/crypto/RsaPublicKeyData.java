/*
 * Holds an RSA public key (modulus and public exponent) and converts it to and from ASN.1. There
 * are two forms: a bare sequence of two integers, and a two-element sequence holding an algorithm
 * identifier and a bit string that wraps the bare sequence. Both encodings are cached, in
 * keyContents and spki, and rebuilt on demand; parseKeyContents and reset drop the caches so they
 * follow the current fields. For Java serialization, writeExternal writes
 * ByteUtils.encodeToBytes(this) as a byte array, and readExternal passes such an array to input.
 */
package com.ixvetro.crypto;

import asn1.ASN1Encodable;
import asn1.ASN1Exception;
import asn1.ASN1Sequence;
import asn1.Asn1Codec;
import asn1.BitString;
import asn1.IntegerValue;
import asn1.NullValue;
import com.ixvetro.utils.ByteArrayInput;
import com.ixvetro.utils.ByteUtils;
import com.ixvetro.utils.KeyCodec;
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
 * RSA public key implementation.
 */
public class RsaPublicKeyData extends RSAKey
    implements AlgorithmKey, Externalizable {
    /**
     * A null algId makes getAlgId fall back to PKCS1_1_1.
     */
    private AlgorithmIdentifier algId = null;
    private ASN1Sequence keyContents = null;
    private ASN1Sequence spki = null;

    /**
     * A no-argument constructor to allow it to be Externalizable.
     */
    public RsaPublicKeyData() {
    }

    /**
     * Create an RSA key using the specified parameters.
     *
     * @param modulus The modulus of the key.
     * @param exponent The exponent of the key.
     */
    public RsaPublicKeyData(BigInteger modulus, BigInteger exponent) {
        super(modulus, exponent);
    }

    /**
     * Reconstruct the key from its component parts.
     */
    public void init(AlgorithmIdentifier algId, ASN1Encodable params)
        throws AlgorithmException, WrappedIOException {

        // The algorithm parameters must be absent or NULL.
        ASN1Encodable ich = algId.getParameterValue();

        if (ich != null && !(ich instanceof NullValue))
            throw new AlgorithmException();

        // parseKeyContents clears algId, so the identifier is stored only after parsing succeeds.
        parseKeyContents(params);
        this.algId = algId;
    }

    /**
     * A non-sequence, a non-integer element or a missing element becomes a WrappedIOException. The
     * parsed sequence is kept as keyContents, so getParameterObject returns it as it was received.
     */
    private void parseKeyContents(ASN1Encodable params)
    throws WrappedIOException {
        ASN1Sequence seq;
        try {
            seq = (ASN1Sequence) params;
            modulus = ((IntegerValue) seq.get(0)).getValue();
            publicExponent = ((IntegerValue) seq.get(1)).getValue();
        } catch (ClassCastException e) {
            throw new WrappedIOException(e.toString());
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new WrappedIOException(e.toString());
        }

        keyContents = seq;
        algId = null;
        clearSpki();
    }

    public AlgorithmIdentifier getAlgId() {
        if (algId == null)
            algId = Algorithms.PKCS1_1_1;
        return algId;
    }

    /**
     * Builds the modulus-then-exponent sequence only when none is cached.
     */
    public ASN1Encodable getParameterObject() {
        if (keyContents == null) {
            ASN1Sequence seq = new ASN1Sequence();
            seq.add(new IntegerValue(modulus));
            seq.add(new IntegerValue(publicExponent));
            keyContents = seq;
        }
        return keyContents;
    }


    public boolean isPrivate() {
        return true;
    }

    public String toString() {
        return "{ modulus = " + modulus + ", exponent = " +
        publicExponent + " }";
    }

    /**
     * Drops the cached encodings so the next output or length call rebuilds them.
     */
    public void reset() {
        super.reset();
        keyContents = null;
        clearSpki();
    }
    /**
     * finalize also runs reset, so the cached encodings are dropped when the object is collected.
     */
    public void finalize() {
        reset();
    }

    /**
     * Each cached ASN.1 structure is copied by encoding it and parsing it again, and each
     * BigInteger is rebuilt from its bytes. The clone therefore shares no objects with the
     * original; an encoding failure becomes a WrappedRuntimeException.
     */
    public Object clone() {
        RsaPublicKeyData result = new RsaPublicKeyData();
        try {
            if (algId != null)
                result.algId = 
                    new AlgorithmIdentifier(ByteUtils.asInputStream(algId));
        } catch (IOException e) {
            throw new WrappedRuntimeException("Error writing algorithm " + 
            "identifier to stream");
        }

        try {
            if (keyContents != null)
                result.keyContents =
                    new ASN1Sequence(ByteUtils.asInputStream(keyContents));
        } catch (IOException e) {
            throw new WrappedRuntimeException("Error writing key contents to "
            + "stream");
        }

        try {
            if (spki != null)
                result.spki = 
                    new ASN1Sequence(ByteUtils.asInputStream(spki));
        } catch (IOException e) {
            throw new WrappedRuntimeException("Error writing SPKI to "
            + "stream");
        }

        if (modulus != null)
            result.modulus = new BigInteger(modulus.toByteArray());

        if (publicExponent != null)
            result.publicExponent = new BigInteger(publicExponent.toByteArray());
        return result;
    }

    /**
     * Construct the key from a source.
     *
     * @param source The source of the RSA key data.
     * @throws IOException if there is a decoding problem.
     */
    public void input(InputStream source)
        throws IOException {
        // Any sequence with other than two elements is rejected. If the first element is an
        // integer, the input is treated as the bare key. Otherwise the first element is read as an
        // algorithm identifier, and the bit string's bytes are decoded and passed to init.
        try {
        ASN1Sequence seq = new ASN1Sequence(source);
        if (seq.size() != 2) {
            throw new ASN1Exception("Sequence has wrong number of " +
                "components.");
        } else {
                if (seq.get(0) instanceof IntegerValue) {
                    parseKeyContents(seq);
                } else {
                    init(new AlgorithmIdentifier((ASN1Sequence) 
                            seq.get(0)), 
                        Asn1Codec.read(((BitString) seq.get(1)).getBytes()));
                }
            }
        } catch (AlgorithmException e) {
            throw new WrappedIOException(e.toString());
        } catch (ClassCastException e) {
            throw new WrappedIOException(e.toString());
        }
    }

    /**
     * Write a representation of this key to a stream, in the form read by
     * the input() method.
     *
     * @param destination The stream to write the representation to.
     * @throws IOException if there is a writing problem.
     */
    public void output(OutputStream destination)
        throws IOException {
        // Writes the wrapped form, which input reads through its second branch.
        getSpki().output(destination);
    }

    /**
     * Get the number of bytes that will be taken up by the representation of
     * this key.
     */
    public int length() {
        return getSpki().length();
    }

    private void clearSpki() {
        spki = null;
    }

    /**
     * Built through KeyCodec on first use and cached until clearSpki runs.
     */
    private ASN1Sequence getSpki() {
        if (spki == null) {
            spki = KeyCodec.encodePublicKey(this);
        }
        return spki;
    }

    /**
     * Serialization.
     */
    public void writeExternal(ObjectOutput out)
        throws IOException {
        out.writeObject(ByteUtils.encodeToBytes(this));
    }

    /**
     * Serialization.
     */
    public void readExternal(ObjectInput in)
        throws IOException, ClassNotFoundException {
        byte[] buffer;
        try {
            // A stored object that is not a byte array becomes a WrappedIOException.
            buffer = (byte[]) in.readObject();
        } catch (ClassCastException e) {
            throw new WrappedIOException(e);
        }
        input(new ByteArrayInput(buffer));
    }
}
