/*
 * Produces random bytes by asking a SecureRandom for seed material on every call, rather than
 * drawing from its normal output. The constructor uses reflection to find either the instance
 * method generateSeed or the static getSeed, each taking an int length. It stores that method
 * together with the object to invoke it on. nextByte and nextBytes then invoke the method and copy
 * bytes out of the array it returns. Every failure, whether in the lookup or in a call, surfaces
 * as an IllegalStateException.
 */
package com.ixvetro.crypto;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.security.SecureRandom;

/**
 *  A random source that generates bytes from the seed output
 *  of a SecureRandom.
 */

public class SecureRandomSeeder extends RandomSource2
{
    /**
     * Receiver for seedMethod: the wrapped SecureRandom when generateSeed is used, and null when
     * the static getSeed is used, since Method.invoke ignores the receiver for a static method.
     */
    private Object source;
    private Method seedMethod;

    /**
     *  Sets up a default instance that wraps a new SecureRandom.
     */

    public SecureRandomSeeder()
    {
	this(new SecureRandom());
    }

    /**
     *  Sets up the instance.
     *
     *  @param rands A source that generates seeds.
     */

    public SecureRandomSeeder(SecureRandom rands)
    {
	try {
	    Class clazz = rands.getClass();
	    Class[] sig = {Integer.TYPE};
	    
	/*
	 *  Prefer the instance method generateSeed; otherwise fall back
	 *  to the static getSeed.
	 */
	    
	    Method method = null;

	    // A missing generateSeed is not an error here; it only leaves method null so that the
	    // static fallback below is tried.
	    try {
		method = clazz.getMethod("generateSeed", sig);
	    } catch (NoSuchMethodException ex) {
		;
	    }
	    if (method != null) {
		seedMethod = method;
		source = rands;
	    }
	    else {
		
		seedMethod = clazz.getMethod("getSeed", sig);
		source = null;	// static
	    }
	}
	catch (Exception ex) {
	    // Also covers getSeed being absent, turning every lookup error into an unchecked exception
	    // so the constructor declares none.
	    throw new IllegalStateException("Problems locating a method: " +
					    ex.getMessage());
	}
    }

    /**
     *  Generates a random byte.
     *
     *  @return a random byte that can take any value.
     */

    public byte nextByte()
    {
	try {
	    Object seed = seedMethod.invoke(source,
					    new Integer(1));
	    // Asks for exactly one seed byte and returns element 0 of the returned array.
	    return Array.getByte(seed, 0);
	}
	catch (Exception ex) {
	    throw new IllegalStateException("Problems invoking the method: " +
					    seedMethod + ": " +
					    ex.getMessage());
	}
    }

    /**
     *  Fills the parameter to this call with random bytes.
     *
     *  @param data The array to be filled with random bytes.
     */

    public synchronized byte[] nextBytes(byte[] data)
    {
	try {
	    Object seed = seedMethod.invoke(source,
					    new Integer(data.length));
	    // Copies element by element; a returned array shorter than data would make Array.getByte
	    // throw, and the catch below would report it. An empty data array requests zero bytes and
	    // comes back unchanged.
	    for(int i = 0; i < data.length; ++i) {
		data[i] = Array.getByte(seed, i);
	    }
	    return data;
	}
	catch (Exception ex) {
	    throw new IllegalStateException("Problems invoking the method: " +
					    seedMethod + ": " +
					    ex.getMessage());
	}
    }
}
