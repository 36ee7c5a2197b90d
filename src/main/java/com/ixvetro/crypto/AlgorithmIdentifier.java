/*
 * The X.509 AlgorithmIdentifier: SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL }.
 * Absent parameters are held as null. Two identifiers are equal when their OIDs are equal and their
 * parameters encode the same, absent parameters counting the same as NULL.
 */
package com.ixvetro.crypto;

import asn1.ASN1Encodable;
import asn1.ASN1ObjectIdentifier;
import asn1.ASN1Sequence;
import asn1.Asn1Codec;
import asn1.DERReader;
import asn1.NullValue;
import com.ixvetro.utils.ByteUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * An algorithm OID with its optional parameters.
 */
public class AlgorithmIdentifier implements ASN1Encodable, Cloneable {
    private ASN1ObjectIdentifier oid;
    private ASN1Encodable params;

    /** Identifier without parameters. */
    public AlgorithmIdentifier(ASN1ObjectIdentifier oid) {
        this(oid, (ASN1Encodable) null);
    }

    public AlgorithmIdentifier(ASN1ObjectIdentifier oid, ASN1Encodable params) {
        this.oid = oid;
        this.params = params;
    }

    /** Identifier whose parameters are NULL when nullParams is true, else absent. */
    public AlgorithmIdentifier(ASN1ObjectIdentifier oid, boolean nullParams) {
        this(oid, nullParams ? new NullValue() : null);
    }

    /** From a decoded SEQUENCE of the OID and the optional parameters. */
    public AlgorithmIdentifier(ASN1Sequence seq) throws IOException {
        if (seq.size() < 1 || seq.size() > 2 || !(seq.get(0) instanceof ASN1ObjectIdentifier))
            throw new IOException("Malformed AlgorithmIdentifier");
        this.oid = (ASN1ObjectIdentifier) seq.get(0);
        this.params = seq.size() > 1 ? seq.get(1) : null;
    }

    public AlgorithmIdentifier(InputStream in) throws IOException {
        input(in);
    }

    public ASN1ObjectIdentifier getOid() {
        return oid;
    }

    /** The parameters, or null when absent. */
    public ASN1Encodable getParameterValue() {
        return params;
    }

    public void input(InputStream in) throws IOException {
        DERReader r = new DERReader(in, 16, 0);
        oid = new ASN1ObjectIdentifier(r);
        params = r.hasNext() ? Asn1Codec.read(r) : null;
        r.finish();
    }

    private ASN1Sequence toSequence() {
        ASN1Sequence seq = new ASN1Sequence();
        seq.add(oid);
        if (params != null)
            seq.add(params);
        return seq;
    }

    public void output(OutputStream out) throws IOException {
        toSequence().output(out);
    }

    public int length() {
        return toSequence().length();
    }

    private byte[] encodedParams() {
        if (params == null || params instanceof NullValue)
            return null;
        return ByteUtils.encodeToBytes(params);
    }

    public boolean equals(Object o) {
        if (!(o instanceof AlgorithmIdentifier))
            return false;
        AlgorithmIdentifier other = (AlgorithmIdentifier) o;
        return oid.equals(other.oid) && Arrays.equals(encodedParams(), other.encodedParams());
    }

    public int hashCode() {
        return oid.hashCode();
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex.toString());
        }
    }

    public String toString() {
        return oid.asString() + (params == null ? "" : " " + params);
    }
}
