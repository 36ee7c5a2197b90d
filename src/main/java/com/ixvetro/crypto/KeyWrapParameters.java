/*
 * Algorithm identifier for the key-wrap OID. Its parameters form a four-element sequence: an octet
 * string value, a key algorithm identifier, an integer counter and a parameters algorithm
 * identifier. The field constructor encodes the four values and then goes through the ASN.1
 * constructor, so the fields it sets are the ones parseParams reads back from that encoding. input
 * takes the same parsing path after the superclass has read a stream. Absent or NULL parameters
 * leave all four fields null.
 */
package com.ixvetro.crypto;

import asn1.ASN1Encodable;
import asn1.ASN1OctetString;
import asn1.ASN1Sequence;
import asn1.IntegerValue;
import asn1.NullValue;
import com.ixvetro.utils.ByteUtils;
import com.ixvetro.utils.IllegalUtfException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class KeyWrapParameters extends AlgorithmIdentifier {

    private byte[] value;

    private AlgorithmIdentifier keyAlgID;

    private BigInteger counter;

    private AlgorithmIdentifier paramsAlgID;

    /**
     * Carries only the OID; the four fields stay null until input supplies parameters.
     */
    public KeyWrapParameters() {
        super(Algorithms.NORTEL_66_13.getOid());
    }

    public KeyWrapParameters(byte[] value, AlgorithmIdentifier keyAlg,
            BigInteger counter, AlgorithmIdentifier paramsAlg)
            throws AlgorithmException {
        // Round-trips through encodeParams so that the stored fields are parsed from the same
        // encoding the identifier carries.
        this(encodeParams(value, keyAlg, counter, paramsAlg));
    }

    public KeyWrapParameters(ASN1Encodable params) throws AlgorithmException {
        super(Algorithms.NORTEL_66_13.getOid(), params);
        parseParams();
    }

    /**
     * Returns the internal array itself, not a copy.
     */
    public byte[] getValue() {
        return value;
    }

    public AlgorithmIdentifier getKeyAlgID() {
        return keyAlgID;
    }

    public BigInteger getCounter() {
        return counter;
    }

    public AlgorithmIdentifier getParamsAlgID() {
        return paramsAlgID;
    }

    private static ASN1Encodable encodeParams(byte[] value,
            AlgorithmIdentifier keyAlg, BigInteger counter,
            AlgorithmIdentifier paramsAlg) {
        // Element order must match the positions 0 to 3 that parseParams reads.
        ASN1Sequence resultBuf = new ASN1Sequence();
        resultBuf.add(new ASN1OctetString(value));
        resultBuf.add(keyAlg);
        resultBuf.add(new IntegerValue(counter));
        resultBuf.add(paramsAlg);
        return resultBuf;
    }

    /**
     * A null or NULL-valued block is accepted and sets the fields to null. Otherwise elements
     * are read by position 0 to 3, and a missing element, a wrong type or an unparseable
     * identifier all become AlgorithmException.
     */
    private void parseParams() throws AlgorithmException {
        ASN1Encodable k = getParameterValue();
        if (k == null || k instanceof NullValue) {
            value = null;
            keyAlgID = null;
            counter = null;
            paramsAlgID = null;
            return;
        }
        try {
            ASN1Sequence v = (ASN1Sequence) k;
            value = ((ASN1OctetString) v.get(0)).getOctets();
            // Identifier elements are re-read from their serialized bytes, so each one becomes a
            // separate AlgorithmIdentifier object.
            keyAlgID = new AlgorithmIdentifier(ByteUtils
                    .asInputStream(v.get(1)));
            counter = ((IntegerValue) v.get(2)).getValue();
            paramsAlgID = new AlgorithmIdentifier(ByteUtils
                    .asInputStream(v.get(3)));
        } catch (IOException b) {
            throw new AlgorithmException(b.toString());
        } catch (ClassCastException b) {
            throw new AlgorithmException(b.toString());
        } catch (ArrayIndexOutOfBoundsException b) {
            throw new AlgorithmException(b.toString());
        }
    }

    /**
     * Copies each field, then re-encodes the copies through the field constructor; an
     * AlgorithmException from that round trip is rethrown as an unchecked exception. An instance
     * without parameters is copied as it is.
     */
    public Object clone() {
        if (value == null && keyAlgID == null && counter == null && paramsAlgID == null)
            return super.clone();
        byte[] value2 = null;
        AlgorithmIdentifier keyAlg2 = null;
        AlgorithmIdentifier paramsAlgID2 = null;
        BigInteger counter2 = null;
        if (value != null)
            value2 = (byte[]) value.clone();
        if (keyAlgID != null)
            keyAlg2 = (AlgorithmIdentifier) keyAlgID.clone();
        if (paramsAlgID != null)
            paramsAlgID2 = (AlgorithmIdentifier) paramsAlgID.clone();
        if (counter != null)
            counter2 = new BigInteger(counter.toByteArray());
        try {
            return new KeyWrapParameters(value2, keyAlg2, counter2,
                    paramsAlgID2);
        } catch (AlgorithmException b) {
            throw new IllegalUtfException(
                    "Invalid algorotihm identifier.");
        }
    }

    /**
     * Reparses the four fields once the superclass has read the new identifier, and reports parse
     * errors as IOException.
     */
    public void input(InputStream b) throws IOException {
        super.input(b);
        try {
            parseParams();
        } catch (AlgorithmException e) {
            throw new IOException(e.toString());
        }
    }
}
