/*
 * The rc2-CBC algorithm identifier (RFC 8018 B.2.3): parameters SEQUENCE { rc2ParameterVersion
 * INTEGER, iv OCTET STRING }, where the version encodes the effective key length in bits.
 */
package com.ixvetro.crypto;

import asn1.ASN1OctetString;
import asn1.ASN1Sequence;
import asn1.IntegerValue;

/**
 * RC2-CBC algorithm identifier with IV and effective key bits.
 */
public class RC2Params extends AlgorithmIdentifier {
    private final byte[] iv;
    private final int effectiveBits;

    public RC2Params(byte[] iv, int effectiveBits) {
        super(Algorithms.PKCS_3_2.getOid(), encodeParams(iv, effectiveBits));
        this.iv = iv;
        this.effectiveBits = effectiveBits;
    }

    private static ASN1Sequence encodeParams(byte[] iv, int effectiveBits) {
        int version;
        switch (effectiveBits) {
            case 40: version = 160; break;
            case 64: version = 120; break;
            case 128: version = 58; break;
            default: version = effectiveBits;
        }
        ASN1Sequence seq = new ASN1Sequence();
        seq.add(new IntegerValue(version));
        seq.add(new ASN1OctetString(iv));
        return seq;
    }

    public byte[] getIV() {
        return iv;
    }

    public int getEffectiveBits() {
        return effectiveBits;
    }
}
