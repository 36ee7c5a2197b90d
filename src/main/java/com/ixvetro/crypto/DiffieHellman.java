/*
 * Performs a Diffie-Hellman exchange. Setup stores the modulus p and the base g and picks a
 * private exponent x; getPublicValue returns g^x mod p for the peer; computeSecret raises the
 * peer's value to x mod p. The concrete class is created by reflection in newInstance, so create
 * is the usual entry point. Setup must run before the other methods, otherwise their fields are
 * null.
 */
package com.ixvetro.crypto;

import com.ixvetro.utils.AlgorithmNameRegistry;
import java.math.BigInteger;

/**
 * Diffie Hellman key exchange.
 *
 * <p>The implementation class is looked up in the algorithm
 * registry.</p>
 *
 */

public class DiffieHellman {
    protected BigInteger p, g, x, gx;

    private static final BigInteger ONE = BigInteger.valueOf(1);

    /**
     * Create an instance of the underlying implementation.
     * @return instance new instance
     * @throws AlgorithmException the underlying instance could not be created
     */
    public static DiffieHellman newInstance() throws AlgorithmException {
	// The class name is stored under the "cipher" attribute of the PKCS1_3_1 OID. The named class
	// must be a DiffieHellman subclass with an accessible no-argument constructor, or an
	// AlgorithmException results.
	String className = AlgorithmNameRegistry.getInstance().getAttribute(
				 Algorithms.PKCS1_3_1.getOid(), "cipher");
	if (className == null) 
	    throw new AlgorithmException("DiffieHellman algID not found");
	try {
	    return (DiffieHellman)(Class.forName(className).newInstance());
	} catch (IllegalAccessException e) {
	    throw new AlgorithmException ("Unable to instantiate " + className
					  + ":" + e.toString());
	} catch (InstantiationException e) {
	    throw new AlgorithmException ("Unable to instantiate " + className
					  + ":" + e.toString());
	} catch (ClassNotFoundException e) {
	    throw new AlgorithmException ("Class " + className + " not found.");
	}
	catch (ClassCastException e) {
	    throw new AlgorithmException ("Class does not implement Cipher.");
	}
    }

    /**
     * Create and setup an instance of the underlying implementation.
     * @param prime the modulus
     * @param base the base
     * @param random a source of random bytes
     * @return DiffieHellman new instance ready for use
     * @throws AlgorithmException the underlying instance could not be created
     */
    public static DiffieHellman create(java.math.BigInteger prime, 
				       java.math.BigInteger base, 
				       RandomSource2 random) 
	throws AlgorithmException 
    {
	DiffieHellman dh = newInstance();
	dh.setup(prime, base, random);
	return dh;
    }

    /**
     * Setup the prime and base numbers; create a private key.
     * <p>The private key must be created before the value can be computed.</p>
     * @param prime the modulus
     * @param base the base
     * @param random a source of random bytes
     */
    public void setup(java.math.BigInteger prime, java.math.BigInteger base, 
			 RandomSource2 random) {
	this.p = prime;
	this.g = base;
	generateX(random);
    }

    /**
     * Generate a random X, retrying until g^x mod p is not one. 
     */
    protected void generateX(RandomSource2 random) {
	// Candidates sized to the bit length of p are drawn until 1 < x < p. For example, with p = 23,
	// a draw of 0, 1, or 23 and above is rejected.
	do {
	    x = random.nextBigInteger(p.bitLength());
	} while (x.compareTo(ONE) <= 0 || x.compareTo(p) >= 0);
	gx = g.modPow(x, p);
	// A public value of 1 would make the peer's secret 1 whatever its own exponent, so x is
	// redrawn by a recursive call. For example, p = 7, g = 2 and x = 3 give 8 mod 7 = 1.
	if (gx.equals(ONE)) generateX(random);
    }

    /**
     * Public key value.
     *
     * <p>Returns the key that is used with the peer private key to
     * generate the shared secret value.</p>
     */
    public java.math.BigInteger getPublicValue() {
	return gx;
    }

    /**
     * Compute the shared secret with peer public key.
     *
     * @param peerValue the public value of a peer
     * @return secret value
     */
    public java.math.BigInteger computeSecret(java.math.BigInteger peerValue) {
	// Both sides reach the same secret. With p = 23 and g = 5, x = 6 gives a public value of 8,
	// and a peer exponent of 15 gives 19. Then 19^6 mod 23 and 8^15 mod 23 are both 2.
	return (peerValue.modPow(x, p));
    }

    public String toString() {
	return "p = " + p + ", g = " + g + ", x = " + x +
	  ", gx = " + gx;
    }
}
