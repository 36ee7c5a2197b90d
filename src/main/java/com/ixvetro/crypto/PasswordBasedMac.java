/*
 * Computes a MAC whose key comes from a password: a derivation digest hashes password then salt,
 * rehashes that result for each further iteration, and the derived bytes key an HMac engine that
 * then processes the data. setAlgID takes salt, derivation digest, iteration count and MAC
 * algorithm from a key-wrap parameter block, or chooses defaults when none is given. getAlgID
 * rebuilds that block for encoding. The key is derived lazily on the first reset and kept in
 * derivedKey, so reset must run before update and finish. finish copies the engine's result into
 * the inherited digest field.
 */
package com.ixvetro.crypto;

import asn1.ASN1Encodable;
import asn1.ASN1ObjectIdentifier;
import java.math.BigInteger;

/**
 * A password-based message authentication algorithm.
 * The result of using this algorithm is equivalent to the following:
 * <ul>
 * 	<li>Seed {@link HMac} with a value derived from the supplied
 *			password and salt - set this as the object state.
 *	<li>Reset the object state by re-seeding {@link HMac} (in {@link #reset}.
 * 	<li>Update the object state repeatedly with the input data.
 *	<li>Finish the MAC computation and return the current hash value.
 * </ul>
 * @see MessageDigest
 */

public class PasswordBasedMac
extends MessageDigest {

    /**
     * Default digest algorithm for key derivation.
     */
    public static final AlgorithmIdentifier DEFAULT_ALGORITHM_ID =
        Algorithms.OIW_SECURITY_26;

    /**
     * Default MAC function.
     */
    public static final AlgorithmIdentifier DEFAULT_MAC_ID = Algorithms.PKIX_MODULES_1_2;

    
    /**
     * Salt mixed into key derivation; null means one is drawn later from random or the default
     * source.
     */
    private byte[] salt;
    private AlgorithmIdentifier keyAlgId;
    private AlgorithmIdentifier macAlgId;
    /**
     * Number of digest passes in key derivation; a value of 1 or less gives a single pass.
     */
    private int iterations;
    private RandomSource2 random;
    private byte[] password;
    private MessageDigest innerEngine;
    /**
     * Key derived from password and salt; null makes the next reset derive it again.
     */
    private byte[] derivedKey;
    private MessageDigest engine;

    
    /**
     * External digest state cannot be loaded into this class, so any call fails.
     */
    protected void setState(MDState s) {

	throw new RuntimeException
		("Method setState(MDState) not valid for PasswordBasedMAC class");
    }
    
    protected MDState getState() {

	// No state snapshot is offered.
	return null;
    }
    
    
    /**
     * Set the algorithm identifier, taking the salt, key derivation
     * algorithm, iteration count and MAC algorithm from its parameters.
     *
     * @see ASN1Encodable
     */
     
    public void setAlgID(AlgorithmIdentifier id)
    	throws AlgorithmException {
	
	ASN1ObjectIdentifier oid = id.getOid();
	// Only the password-based MAC OID is accepted.
	if (!oid.equals(Algorithms.NORTEL_66_13.getOid()))
	    throw new AlgorithmException
	    	    ("Invalid algorithm OID: " + oid);
	
	ASN1Encodable value = id.getParameterValue();
	if (value != null) {
	    // With parameters present, all four settings come from them, and the parsed block is kept
	    // as algID so getAlgID returns it unchanged.
	    KeyWrapParameters kwp = new KeyWrapParameters(value);
	    salt = kwp.getValue();
            keyAlgId = kwp.getKeyAlgID();
	    iterations = kwp.getCounter().intValue();
	    // The MAC algorithm goes through setMacAlgorithm, so an unsupported one makes the whole
	    // call fail.
	    setMacAlgorithm(kwp.getParamsAlgID());
	    algID = kwp;
	    
	} else {
	    if (random != null) {
		// Without parameters an 8-byte salt is drawn if a random source is set; otherwise salt
		// stays null and deriveKey fills it in later.
		salt = new byte[8];
		random.nextBytes(salt);
	    } else
		salt = null;
		
	    keyAlgId = DEFAULT_ALGORITHM_ID;
	    // Defaults: 1024 iterations with the default digest and MAC.
	    iterations = 1024;
	    macAlgId = DEFAULT_MAC_ID;
	    algID = null;
	}
        
        // The old derived key is dropped so the next reset derives one for the new settings.
        derivedKey = null;
        
        innerEngine = MessageDigest.getInstance(keyAlgId);
        
        engine = MessageDigest.getInstance(macAlgId);
        // The output buffer is sized to the MAC length, since finish copies exactly that many
        // bytes into it.
        digest = new byte[engine.getDigestLength()];
        
        printParams = false;
    }

    
    public AlgorithmIdentifier getAlgID() {
	
	// When no parameter block exists yet, one is built from the current settings, drawing a salt
	// first if none is set and a random source is.
	if (algID == null) {
	    if (salt == null && random != null) {
		salt = new byte[8];
		random.nextBytes(salt);
	    }
	    if (salt != null && keyAlgId != null &&
	    	iterations > 0 && macAlgId != null) {
		try {
		    algID = new KeyWrapParameters
			    (salt, keyAlgId, BigInteger.valueOf(iterations),
			    macAlgId);
		} catch (AlgorithmException e) {
		    throw new IllegalStateException(e.toString());
		}
	    }
	}
	// Without a complete set of settings only the bare password-based MAC identifier is returned.
	if (algID == null)
	    return Algorithms.NORTEL_66_13;
	return algID;
    }


    public void setMacAlgorithm(AlgorithmIdentifier alg)
    	throws AlgorithmException {
	
	ASN1ObjectIdentifier oid = alg.getOid();
	// Only the default and alternate MAC OIDs pass; on any other, macAlgId is left unchanged.
	if (oid.equals(Algorithms.PKIX_MODULES_1_2.getOid()) ||
	    oid.equals(Algorithms.PKIX_MODULES_1_1.getOid())) {
	    
	    macAlgId = alg;
	    
	} else
	    throw new AlgorithmException
	    	    ("Unsupported MAC algorithm: " + oid);
    }
    

    private byte[] deriveKey() {
        
        // A missing salt is generated here from the default random source, which is also kept for
        // later salts.
        if (salt == null) {
            
            if (random == null) {
                random = RandomSource2.getDefault();
            }
            
            salt = new byte[8];
            random.nextBytes(salt);
        }
        
        // The derived key is as long as the derivation digest's output.
        byte[] buf = new byte[innerEngine.getDigestLength()];
        
        innerEngine.reset();
        // The first pass hashes password then salt; with 1024 iterations, this pass plus 1023
        // rehashes of the previous result give the key.
        innerEngine.update(password);
        
        innerEngine.update(salt);
        innerEngine.finish();
        System.arraycopy(innerEngine.digest, 0, buf, 0, innerEngine.digest.length);

        // hash the result again for each further iteration
        for (int iter = 1; iter < iterations; iter++) {
            // Each further pass replaces buf with the digest of buf.
            System.arraycopy(innerEngine.digest(buf), 0, buf, 0, innerEngine.digest.length);
        }

        return buf;
    }


    public void reset() {
        
        try {
            if (innerEngine == null)
                innerEngine = MessageDigest.getInstance(keyAlgId);
            
            if (engine == null) {
                engine = MessageDigest.getInstance(macAlgId);
                digest = new byte[engine.getDigestLength()];
            }
        } catch (AlgorithmException e) {
            // reset cannot throw checked exceptions, so an unavailable algorithm becomes an
            // IllegalStateException.
            throw new IllegalStateException(e.toString());
        }
        
        if (derivedKey == null) {
            // The key is derived once per settings; the engine is cast to HMac, so macAlgId has to
            // yield an HMac instance.
            derivedKey = deriveKey();
            ((HMac) engine).setKeyBytes(derivedKey);
        }
        // Restarts the MAC under the same key.
        engine.reset();
        printParams = false;
    }
    
    
    public int getDigestLength() {
        
        return engine.getDigestLength();
    }
    
    public void update(byte input) {
        
        // Data goes straight to the keyed engine; printParams is cleared on every update and set
        // only by finish.
        engine.update(input);
        printParams = false;
    }

    public void update(byte[] input, int offset, int length) {
        
        engine.update(input, offset, length);
        printParams = false;
    }

    public void finish() {
        engine.finish();
        // The result is copied out, so digest keeps it after the engine's own buffer changes.
        System.arraycopy(engine.digest, 0, digest, 0, digest.length);
        
        printParams = true;
    }
    
    public String getName() { return "PasswordBasedMac"; }

    public int getBlockLength() { return engine.getBlockLength(); }

    public Object clone() {
        
	// Copies each field separately: arrays and engines are cloned, and the random source is
	// shared; salt, password, derivedKey and both engines are expected to be set, as after reset.
	PasswordBasedMac other = new PasswordBasedMac();
	    
	other.digest = (byte[])this.digest.clone();
	other.printParams = this.printParams;
	    
	other.salt = (byte[])this.salt.clone();
	other.keyAlgId = new AlgorithmIdentifier(this.keyAlgId.getOid(), this.keyAlgId.getParameterValue());
	other.iterations = this.iterations;
	other.macAlgId = new AlgorithmIdentifier(this.macAlgId.getOid(), this.macAlgId.getParameterValue());
	other.random = this.random;
	other.password = (byte[])this.password.clone();
	other.derivedKey = (byte[])this.derivedKey.clone();
	other.innerEngine = (MessageDigest)this.innerEngine.clone();
	other.engine = (MessageDigest)this.engine.clone();
	    
	return other;
    }

}
