/*
 * Holds a Diffie-Hellman public value y with its domain parameters, and moves it between object
 * and ASN.1 forms. input expects a two-element sequence: an algorithm identifier followed by a bit
 * string whose bytes decode to the integer. It passes both to init, which checks the OID, takes or
 * decodes the parameters and reads y. output and length share a DER encoding that KeyCodec builds
 * on first use and caches in encoded; init discards that cache.
 */
package com.ixvetro.crypto;

import asn1.ASN1Encodable;
import asn1.ASN1ObjectIdentifier;
import asn1.ASN1Sequence;
import asn1.Asn1Codec;
import asn1.BitString;
import asn1.IntegerValue;
import com.ixvetro.utils.ByteUtils;
import com.ixvetro.utils.KeyCodec;
import com.ixvetro.utils.WrappedIOException;
import com.ixvetro.utils.WrappedRuntimeException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * Diffie-Hellman public key.
 */
public class DHPublicKey extends DiffieHellmanKeyBase implements
        AlgorithmKey {

    private final static ASN1ObjectIdentifier keyOID = Algorithms.ANSI_X962_2_1.getOid();

    private BigInteger y;

    private ASN1Sequence encoded;

    /**
     * Parameters already of type DomainParameters are kept as the same object. Any other
     * non-null value is cast to ASN1Sequence and rebuilt from its serialized form, and a failed
     * cast or parse becomes AlgorithmException. An identifier with no parameters leaves keyParams
     * as it was. Contents that are not an integer produce WrappedIOException.
     */
    public void init(AlgorithmIdentifier alg, ASN1Encodable contents)
            throws AlgorithmException, WrappedIOException {
        if (!keyOID.equals(alg.getOid())) {
            throw new AlgorithmException(
                    "Wrong algorithm identifier for Diffier-Hellman key.");
        }
        try {
            ASN1Encodable params = alg.getParameterValue();
            if (params != null) {
                if (params instanceof DomainParameters) {
                    keyParams = (DomainParameters) params;
                } else
                    keyParams = new DomainParameters(ByteUtils
                            .asInputStream((ASN1Sequence) params));
            }
        } catch (IOException b) {
            throw new AlgorithmException("Invalid DH parameters.");
        } catch (ClassCastException b) {
            throw new AlgorithmException("Invalid DH parameters.");
        }
        try {
            IntegerValue iv = (IntegerValue) contents;
            y = iv.getValue();
        } catch (ClassCastException b) {
            throw new WrappedIOException("Contents invalid.");
        }
        encoded = null;
    }

    public AlgorithmIdentifier getAlgId() {
        return new AlgorithmIdentifier(keyOID, keyParams);
    }

    /**
     * Returns y as a new ASN.1 integer on each call, the same form init reads from its contents
     * argument.
     */
    public ASN1Encodable getParameterObject() {
        return new IntegerValue(y);
    }

    public void reset() {
        keyParams = null;
        y = null;
        encoded = null;
    }

    /**
     * Copies by re-reading the cached encoding and the parameters from their bytes. y is rebuilt
     * from toByteArray, which round-trips any BigInteger value. Stream failures surface as
     * WrappedRuntimeException.
     */
    public Object clone() {
        DHPublicKey result = new DHPublicKey();
        try {
            if (encoded != null)
                result.encoded = new ASN1Sequence(ByteUtils.asInputStream(encoded));
        } catch (IOException b) {
            throw new WrappedRuntimeException(
                    "Error writing key contents to stream");
        }
        try {
            if (keyParams != null)
                result.keyParams = new DomainParameters(ByteUtils
                        .asInputStream(keyParams));
        } catch (IOException b) {
            throw new WrappedRuntimeException(
                    "Error writing key DH parameters to stream");
        }
        if (y != null)
            result.y = new BigInteger(y.toByteArray());
        return result;
    }

    public String toString() {
        return "{params = " + keyParams + ", y = " + y + "}";
    }

    /**
     * The outer sequence is parsed before the try, so a malformed stream throws its own
     * IOException directly. Wrong element types or a rejected identifier are wrapped in
     * WrappedIOException.
     */
    public void input(InputStream input) throws IOException {
        ASN1Sequence whole = new ASN1Sequence(input);
        try {
            init(new AlgorithmIdentifier((ASN1Sequence) whole.get(0)),
                    Asn1Codec.read(((BitString) whole.get(1))
                            .getBytes()));
        } catch (AlgorithmException b) {
            throw new WrappedIOException(b.toString());
        } catch (ClassCastException b) {
            throw new WrappedIOException(b.toString());
        }
    }
    /**
     * Returns the cached encoding of this key, computing it on first use.
     * 
     * @return the encoding of this key
     */
    private ASN1Sequence encodeKey() {
        if (encoded == null)
            encoded = KeyCodec.encodePublicKey(this);
        return encoded;
    }

    /**
     * Writes <code>encodeKey()</code> to the stream.
     * 
     * @param outputStream
     *            stream to write this key to
     * @throws IOException
     *             if unable to write to stream
     */
    public void output(OutputStream outputStream) throws IOException {
        encodeKey().output(outputStream);
    }

    /**
     * Return the length of the ASN.1 encoding of this (produced by
     * <code>output</code>).
     * 
     * @return the length of the ASN.1 encoding of this (produced by
     *         <code>output</code>)
     */
    public int length() {
        return encodeKey().length();
    }
}
