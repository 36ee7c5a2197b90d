package com.ixvetro.crypto;

import asn1.ASN1Encodable;
import asn1.ASN1Sequence;
import asn1.BitString;
import asn1.DERReader;
import asn1.DERReader;
import asn1.IntegerValue;
import com.ixvetro.utils.ByteUtils;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * Generic class for DomainParameters within the context of a DSA, Diffie
 * Hellman, etc.
 * <P>
 */
public class DomainParameters implements ASN1Encodable {

    private BigInteger prime;

    private BigInteger generator;

    private BigInteger subprime;

    private BigInteger cofactor;

    private byte[] seed;

    private int pgenCounter;

    private ASN1Sequence cachedSequence;

    private static final BigInteger ONE = BigInteger.valueOf(1);

    private static final BigInteger TWO = BigInteger.valueOf(2);

    /**
     * Construct <CODE>DomainParameters</CODE> from an input stream.
     * 
     * @param encoded
     *            ASN.1 encoded form
     * @exception IOException
     *                error reading encoded form or via the underlying input
     *                stream
     */
    public DomainParameters(InputStream encoded) throws IOException {
        input(encoded);
    }

    /**
     * Return string representation of parameters including optional seed.
     * 
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{p = ");
        sb.append(prime);
        sb.append(", g = ");
        sb.append(generator);
        sb.append(", q = ");
        sb.append(subprime);
        if (cofactor != null) {
            sb.append(", j = ");
            sb.append(cofactor);
        }
        if (seed != null) {
            sb.append(",\nseed = ");
            sb.append(ByteUtils.toHex(seed));
            sb.append(", pgenCounter = ");
            sb.append(pgenCounter + " }");
        }
        return sb.toString();
    }

    /**
     * Parse domain parameters from an input stream.
     * 
     * @param input
     *            ASN.1 encoded form of domain parameters
     * @exception IOException
     *                if error reading via the underlying input stream or error
     *                in parsing
     */
    public void input(InputStream input) throws IOException {
        cachedSequence = null;
        DERReader seq = new DERReader(input);
        prime = IntegerValue.readBigInteger(seq);
        generator = IntegerValue.readBigInteger(seq);
        subprime = IntegerValue.readBigInteger(seq);
        // optional cofactor, tagged as INTEGER (2)
        if (seq.hasNext() && seq.getTagNumber() == 2) {
            cofactor = IntegerValue.readBigInteger(seq);
        } else {
            cofactor = null;
        }
        if (seq.hasNext()) {
            DERReader subseq = new DERReader(seq);
            seed = BitString.decodeBytes(subseq);
            pgenCounter = new IntegerValue(subseq).getIntValue();
            subseq.finish();
        } else {
            seed = null;
            pgenCounter = 0;
        }
        seq.finish();
    }

    /**
     * Write encoded form of parameters to an output stream.
     * 
     * @param output
     *            encoded form
     * @exception IOException
     *                error occurred while writing to underlying output stream
     */
    public void output(OutputStream output) throws IOException {
        buildSequence().output(output);
    }

    private ASN1Sequence buildSequence() {
        if (cachedSequence == null) {
            ASN1Sequence seq = new ASN1Sequence();
            seq.add(new IntegerValue(prime));
            seq.add(new IntegerValue(generator));
            seq.add(new IntegerValue(subprime));
            if (cofactor != null) {
                seq.add(new IntegerValue(cofactor));
            }
            if (seed != null) {
                ASN1Sequence subseq0 = new ASN1Sequence();
                subseq0.add(new BitString(seed));
                subseq0.add(new IntegerValue(pgenCounter));
                seq.add(subseq0);
            }
            cachedSequence = seq;
        }
        return cachedSequence;
    }

    /**
     * Return full length of encoded form.
     * 
     */
    public int length() {
        return buildSequence().length();
    }

}
