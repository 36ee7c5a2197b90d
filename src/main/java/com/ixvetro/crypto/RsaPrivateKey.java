/*
 * RSA private key in the PKCS#1 RSAPrivateKey form: SEQUENCE { version, n, e, d, p, q, d mod (p-1),
 * d mod (q-1), q^-1 mod p }. The private exponent d is held as the RSAKey exponent, so the RSA
 * primitive uses it; the CRT values let RsaCrtPrimitive take the faster path.
 */
package com.ixvetro.crypto;

import asn1.ASN1Encodable;
import asn1.ASN1Sequence;
import asn1.IntegerValue;
import com.ixvetro.utils.WrappedIOException;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * RSA private key with its CRT components.
 */
public class RsaPrivateKey extends RSAKey implements PrivateKey {
    private BigInteger publicExp;
    private BigInteger prime;
    private BigInteger primeQ;
    private BigInteger expP;
    private BigInteger expQ;
    private BigInteger crtCoefficient;
    private AlgorithmIdentifier algId;

    public RsaPrivateKey() {
    }

    public void initialize(AlgorithmIdentifier id, ASN1Encodable contents)
        throws AlgorithmException, WrappedIOException {
        try {
            ASN1Sequence seq = (ASN1Sequence) contents;
            if (!((IntegerValue) seq.get(0)).equalsInt(0))
                throw new AlgorithmException("Unsupported RSA private key version");
            BigInteger[] v = new BigInteger[8];
            for (int i = 0; i < v.length; i++)
                v[i] = ((IntegerValue) seq.get(i + 1)).getValue();
            setKey(v[0], v[2]);
            publicExp = v[1];
            prime = v[3];
            primeQ = v[4];
            expP = v[5];
            expQ = v[6];
            crtCoefficient = v[7];
        } catch (ClassCastException e) {
            throw new WrappedIOException(e.toString());
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new WrappedIOException(e.toString());
        }
        algId = id;
    }

    public AlgorithmIdentifier getAlgID() {
        return algId != null ? algId : Algorithms.PKCS1_1_1;
    }

    public ASN1Encodable getContents() {
        ASN1Sequence seq = new ASN1Sequence();
        BigInteger[] v = { BigInteger.ZERO, modulus, publicExp, publicExponent, prime, primeQ,
                           expP, expQ, crtCoefficient };
        for (int i = 0; i < v.length; i++)
            seq.add(new IntegerValue(v[i]));
        return seq;
    }

    public BigInteger getPublicExponent() { return publicExp; }
    public BigInteger getPrime() { return prime; }
    public BigInteger getPrimeQ() { return primeQ; }
    public BigInteger getExpP() { return expP; }
    public BigInteger getExpQ() { return expQ; }
    public BigInteger getCrtCoefficient() { return crtCoefficient; }

    /**
     * RsaCipher pads with block type 2 (encryption) for a key answering true and with block type 1
     * (signature) for one answering false; a private key signs, so it answers false, the opposite
     * of RsaPublicKeyData.
     */
    public boolean isPrivate() {
        return false;
    }

    public Object clone() {
        RsaPrivateKey k = new RsaPrivateKey();
        k.setKey(modulus, publicExponent);
        k.publicExp = publicExp;
        k.prime = prime;
        k.primeQ = primeQ;
        k.expP = expP;
        k.expQ = expQ;
        k.crtCoefficient = crtCoefficient;
        k.algId = algId;
        return k;
    }

    public void reset() {
        super.reset();
        publicExp = prime = primeQ = expP = expQ = crtCoefficient = null;
    }

    public int length() {
        return getContents().length();
    }

    public void output(OutputStream out) throws IOException {
        getContents().output(out);
    }
}
