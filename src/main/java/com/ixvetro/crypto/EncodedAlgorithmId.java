/*
 * An algorithm identifier whose parameters are handed to a cipher as raw bytes, such as the IV of a
 * CBC mode: getEncoded returns the contents of an OCTET STRING parameter, null when there are no
 * parameters, and the DER encoding of any other parameter value.
 */
package com.ixvetro.crypto;

import asn1.ASN1Encodable;
import asn1.ASN1ObjectIdentifier;
import asn1.ASN1OctetString;
import asn1.NullValue;
import com.ixvetro.utils.ByteUtils;

/**
 * Algorithm identifier carrying raw parameter bytes (for example an IV).
 */
public class EncodedAlgorithmId extends AlgorithmIdentifier {

    /** The algorithm of base with the given bytes as OCTET STRING parameter. */
    public EncodedAlgorithmId(AlgorithmIdentifier base, byte[] params) {
        this(base.getOid(), params == null ? null : new ASN1OctetString(params));
    }

    public EncodedAlgorithmId(ASN1ObjectIdentifier oid, ASN1Encodable params) {
        super(oid, params);
    }

    /** The raw parameter bytes, or null when there are no parameters. */
    public byte[] getEncoded() {
        ASN1Encodable params = getParameterValue();
        if (params == null || params instanceof NullValue)
            return null;
        if (params instanceof ASN1OctetString)
            return ((ASN1OctetString) params).getOctets();
        return ByteUtils.encodeToBytes(params);
    }
}
