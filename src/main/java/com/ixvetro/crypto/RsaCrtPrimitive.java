/*
 * Applies the raw RSA operation to a number using the key passed to setKey. For public key data it
 * raises the input to the key's exponent modulo the modulus. For private keys it uses the Chinese
 * Remainder Theorem when p, q, dp, dq and qInv are all present, and plain exponentiation with
 * getExponent() otherwise. Any other key class, including no key set, raises
 * IllegalStateException.
 */
package com.ixvetro.crypto;

import java.math.BigInteger;

/**
 * Performs RSA encryption/decryption operations, using the
 * Chinese Remainder Theorem where the private key allows it.
 */
public final class RsaCrtPrimitive {
    private RSAKey key;

    public RsaCrtPrimitive() {}

    public void setKey(RSAKey key) {
        this.key = key;
    }

    public BigInteger processCrt(BigInteger in) {
        if (key instanceof RsaPublicKeyData) {
            return in.modPow(key.getExponent(), key.getModulus());
        } else if (key instanceof RsaPrivateKey) {

            RsaPrivateKey pk = (RsaPrivateKey) key;
            BigInteger n = pk.getModulus();
            BigInteger p = pk.getPrime();  // p
            BigInteger q = pk.getPrimeQ();  // q
            BigInteger dp = pk.getExpP();  // private exponent mod p-1
            BigInteger dq = pk.getExpQ();  // prim. exp mod q-1
            BigInteger qInv = pk.getCrtCoefficient();  // CRT coeff

            if ( (p == null) || (q == null) || (dp == null) || (dq == null) || 
            (qInv == null) ) {
                    return in.modPow(pk.getExponent(), n);
            } else {
                    // m1 = c^dp mod p and m2 = c^dq mod q, then h = qInv(m1-m2) mod p and m = m2 +
                    // h*q. If m1 is 1, m2 is 2 and p is 5, then temp is -1 and is lifted to 4
                    // before the multiplication.
                    BigInteger m1 = in.mod(p).modPow(dp, p);
                    BigInteger m2 = in.mod(q).modPow(dq, q);
                    BigInteger temp = m1.subtract(m2);
                    if (temp.signum() == -1) {
                    temp = temp.add(p);
                }
                    BigInteger qP = qInv;
                    BigInteger temp2 = temp.multiply(qP);
                    BigInteger h;
                    if (temp2.signum() >= 0) {
                    h = temp2.mod(p);
                } else {
                    h = p.subtract(temp2.negate().mod(p));
                }
                    BigInteger crtres = h.multiply(q).add(m2);
                    // A final subtraction keeps the result below n.
                    if (crtres.compareTo(n) >= 0) {
                    crtres = crtres.subtract(n);
                }
                    return crtres;
                }
        } else {
            throw new IllegalStateException("Unknown key class");
        }
    }
}
