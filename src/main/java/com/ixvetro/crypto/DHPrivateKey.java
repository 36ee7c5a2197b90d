/*
 * Holds a Diffie-Hellman private value x together with its domain parameters, and converts it to
 * and from ASN.1. input parses a three-element sequence (version, algorithm identifier, octet
 * string holding the encoded integer), requires version 0, and passes the parts to initialize.
 * initialize checks the OID, adopts or decodes the parameters and extracts x. The DER form used by
 * output and length is built lazily by KeyCodec and cached in encoded. initialize clears that
 * cache, so a re-initialised key is encoded afresh.
 */
package com.ixvetro.crypto;

import asn1.ASN1Encodable;
import asn1.ASN1ObjectIdentifier;
import asn1.ASN1OctetString;
import asn1.ASN1Sequence;
import asn1.Asn1Codec;
import asn1.IntegerValue;
import com.ixvetro.utils.ByteUtils;
import com.ixvetro.utils.KeyCodec;
import com.ixvetro.utils.VersionMismatchException;
import com.ixvetro.utils.WrappedIOException;
import com.ixvetro.utils.WrappedRuntimeException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * Diffie-Hellman private key.
 */
public class DHPrivateKey extends DiffieHellmanKeyBase implements
        PrivateKey {

    /**
     * initialize accepts only identifiers carrying this OID, and getAlgID always emits it together
     * with the current parameters.
     */
    private final static ASN1ObjectIdentifier keyOID = Algorithms.ANSI_X962_2_1.getOid();

    private BigInteger x;

    /**
     * Cache for encodeKey; null means the encoding has not been computed yet.
     */
    private ASN1Sequence encoded;

    /**
     * Parameters already decoded as DomainParameters are kept as the same object. Any other
     * non-null value must be an ASN1Sequence and is re-parsed from its bytes; a failed cast or
     * parse becomes AlgorithmException. When the identifier has no parameters, keyParams keeps its
     * previous value. Contents that are not an IntegerValue are reported as WrappedIOException
     * instead.
     */
    public void initialize(AlgorithmIdentifier alg, ASN1Encodable contents)
            throws AlgorithmException, WrappedIOException {
        if (!keyOID.equals(alg.getOid())) {
            throw new AlgorithmException(
                    "Wrong algorithm identifier for Diffier-Hellman key");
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
            x = iv.getValue();
        } catch (ClassCastException b) {
            throw new WrappedIOException("Contents invalid.");
        }
        encoded = null;
    }

    public AlgorithmIdentifier getAlgID() {
        return new AlgorithmIdentifier(keyOID, keyParams);
    }

    /**
     * Wraps x as an ASN.1 integer, the same form initialize reads from its contents argument.
     */
    public ASN1Encodable getContents() {
        return new IntegerValue(x);
    }

    public void reset() {
        keyParams = null;
        x = null;
        encoded = null;
    }

    /**
     * Builds a copy by re-parsing the cached encoding and the parameters from their serialized
     * bytes, and rebuilds x from its two's-complement bytes, so the clone does not share the
     * sequence or parameter objects. Stream failures while serialising become the unchecked
     * WrappedRuntimeException.
     */
    public Object clone() {
        DHPrivateKey result = new DHPrivateKey();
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
        if (x != null)
            result.x = new BigInteger(x.toByteArray());
        return result;
    }

    public String toString() {
        return "params = {" + keyParams + "}, x = " + x + "}";
    }

    /**
     * A wrong element type, or an AlgorithmException from initialize, is rethrown as
     * WrappedIOException so that this method reports stream-style errors.
     */
    public void input(InputStream bundle) throws IOException {
        try {
            ASN1Sequence whole = new ASN1Sequence(bundle);
            IntegerValue versionObj = (IntegerValue) whole.get(0);
            // Only version 0 is accepted; any other value raises VersionMismatchException carrying
            // the value found and the expected 0.
            if (!versionObj.equalsInt(0))
                throw new VersionMismatchException(versionObj.getValue(), 0);
            initialize(
                    new AlgorithmIdentifier((ASN1Sequence) whole
                            .get(1)),
                    Asn1Codec
                            .read((((ASN1OctetString) whole
                                    .get(2)).getOctets())));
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
            encoded = KeyCodec.encodePrivateKey(this);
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
