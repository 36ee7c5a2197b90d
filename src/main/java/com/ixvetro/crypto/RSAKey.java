/*
 * Base for RSA keys holding a modulus and public exponent; subclasses supply the private or public
 * form, cloning, encoding and length. setKey stores both values as given, and reset clears them to
 * null.
 */
package com.ixvetro.crypto;

import asn1.ASN1Encodable;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * The general representation of a RSA key.
 */


public abstract class RSAKey implements Wipeable, ASN1Encodable {
    /**
     * Package-visible, so other classes in this package can read the values without the getters.
     */
    BigInteger modulus;
    BigInteger publicExponent;

    protected RSAKey() {
    }

    protected RSAKey(BigInteger modulus, BigInteger publicExponent) {
        setKey(modulus, publicExponent);
    }

    public String getName() { return "RSA"; }

    public BigInteger getModulus() {
        return modulus;
    }

    public BigInteger getExponent() {
        return publicExponent;
    }

    public void setKey(BigInteger modulus, BigInteger exponent) {
        this.modulus = modulus;
        this.publicExponent = exponent;
    }
    
    public abstract boolean isPrivate ();

    public abstract Object clone();

    /**
     * Clears the key values.
     */
    public void reset()
    {
        modulus = null;
        publicExponent = null;
    }
    
    public abstract int length();
    public abstract void output(OutputStream out) throws IOException;
}
