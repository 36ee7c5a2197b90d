/*
 * Base for signature engines, with three static factories that pick a concrete engine class from
 * the AlgorithmNameRegistry by object identifier and create it through its no-argument
 * constructor. The identifier-based factory looks up the "signature" attribute and calls
 * initAlgorithm. The key-based factories look up "useSignature" for the key's identifier, then
 * call initSign for a private key or initVerify for any other AlgorithmKey. Each factory reports
 * every failure, from a missing registry entry to a failed initialisation, as its own checked
 * exception type. After creation, callers supply data with setData or update and a signature with
 * setSignature, then call sign or verify.
 */
package com.ixvetro.crypto;

import com.ixvetro.utils.AlgorithmNameRegistry;

/**
 * Class that encapsulates signature operations. To obtain an instance
 * of a Signature Engine, use one of the create class methods. The
 * methods that take a key return an engine initialised for signing
 * or verifying.
 */

public abstract class SignatureEngine {

    /**
     * Signature bytes stored by setSignature; getSignature returns this same reference, and no
     * copy is made.
     */
    protected byte[] signature;
    /**
     * Data for the next operation, kept as the caller's own array: setData stores it as given, and
     * getDataCopy hands out a clone.
     */
    protected byte[] data;


    protected SignatureEngine() {
    }

    /**
     * Method implemented by subclass to do its own init.
     */
    public abstract void initAlgorithm(AlgorithmIdentifier alg)
        throws AlgorithmException;

    /**
     * obtain the Algorithm Identifier for this signature.
     *
     * @return the algorithm identifier for this signature.
     */
    public abstract AlgorithmIdentifier getAlgID();

    /**
     * Get fixed parameters to the signature algorithm.
     *
     * @return the signature algorithm parameters
     * @throws IllegalStateException if not supported by this engine.
     */

    public AlgorithmIdentifier getSignatureParams() {
        // Default for engines without fixed parameters; subclasses that have such parameters
        // override this.
        throw new IllegalStateException("Method not valid for " +
                                        getClass().getName());
    }

    /**
     * Factory method for creating a Signature Engine from a
     * specification.
     *
     * @param alg algorithm to create the signature engine for.
     * @return Signature Engine instance for alg.
     * @throws AlgorithmException required signature engine not available.
     */
    public static SignatureEngine createSignature(AlgorithmIdentifier alg)
        throws AlgorithmException {

        // The registry maps the algorithm's object identifier and the attribute name "signature"
        // to a class; null means nothing is registered for that pair.
        Class cl = AlgorithmNameRegistry.getInstance().getAttributeClass(
            alg.getOid(), "signature");
        if(cl == null) {
            throw new AlgorithmException(
                "No class found for " + alg.getOid());
        }
        SignatureEngine sig;
        try {
            // Creating an instance needs an accessible no-argument constructor; a registered class
            // that is not a SignatureEngine fails the cast and is reported as such.
            sig = (SignatureEngine) cl.newInstance();
        } catch(IllegalAccessException ex) {
            throw new AlgorithmException(
                "Unable to instantiate " + cl + ":" + ex.toString());
        } catch(InstantiationException ex) {
            throw new AlgorithmException(
                "Unable to instantiate " + cl + ":" + ex.toString());
        } catch(ClassCastException ex) {
            throw new AlgorithmException(
                "Class does not implement Signature.");
        }
        // Initialisation runs only after a successful cast, and any AlgorithmException it throws
        // propagates unchanged.
        sig.initAlgorithm(alg);
        return sig;
    }

    /**
     * Factory method initialised for signing with a private key.
     *
     * @param privateKey algorithm key to create initialised signature for.
     * @return newly created signature initialised for use with privateKey.
     * @throws PKCS5Exception couldn't create or initialise the signature.
     */
    public static SignatureEngine createSignature(PrivateKey privateKey)
        throws PKCS5Exception {

        // Uses the "useSignature" attribute keyed by the private key's own algorithm identifier,
        // so the key alone decides which engine is created.
        Class cl = AlgorithmNameRegistry.getInstance().getAttributeClass(
            privateKey.getAlgID().getOid(), "useSignature");
        if(cl == null) {
            throw new PKCS5Exception(
                "Cannot find a signature algorithm for this key with " +
                privateKey.getAlgID().getOid());
        }
        SignatureEngine retval;
        try {
            retval = (SignatureEngine) cl.newInstance();
            // Creation and initSign share one try block, so a CryptoException from initSign is
            // rewrapped as a PKCS5Exception carrying its text, just like an instantiation failure.
            retval.initSign(privateKey);
            return retval;
        } catch (IllegalAccessException ex) {
            throw new PKCS5Exception(
                "Unable to instantiate " + cl + ":" + ex.toString());
        } catch (InstantiationException ex) {
            throw new PKCS5Exception(
                "Unable to instantiate " + cl + ":" + ex.toString());
        } catch (ClassCastException ex) {
            throw new PKCS5Exception(ex.toString());
        } catch (CryptoException cex) {
            throw new PKCS5Exception(cex.toString());
        }
    }

    /**
     * Factory method initialised for verifying a signature with a public key
     *
     * @param publicKey algorithm key to create initialised signature for.
     * @return newly created signature initialised for use with publicKey
     * @throws SignatureVerificationException couldn't create or initialise
     * the signature for the specified algorithm key.
     */
    public static SignatureEngine createSignature(AlgorithmKey publicKey)
        throws SignatureVerificationException {

        // Same lookup as the private-key factory, but reached through getAlgId on an AlgorithmKey
        // and followed by initVerify.
        Class cl = AlgorithmNameRegistry.getInstance().getAttributeClass(
            publicKey.getAlgId().getOid(), "useSignature");
        if(cl == null) {
            throw new SignatureVerificationException(
                "Can not find a signature algorithm for this key with " +
                publicKey.getAlgId().getOid());
        }
        SignatureEngine retval;
        try {
            retval = (SignatureEngine) cl.newInstance();
            retval.initVerify(publicKey);
            return retval;
        } catch (IllegalAccessException ex) {
            throw new SignatureVerificationException(
                "Unable to instantiate " + cl + ":" + ex.toString());
        } catch (InstantiationException ex) {
            throw new SignatureVerificationException(
                "Unable to instantiate " + cl + ":" + ex.toString());
        } catch (ClassCastException ex) {
            // Cast and initialisation failures keep only the original exception's text in the
            // SignatureVerificationException.
            throw new SignatureVerificationException(ex.toString());
        } catch (CryptoException cex) {
            throw new SignatureVerificationException(cex.toString());
        }
    }

    /**
     * Initialise the Signature Engine for verifying signatures.
     *
     * @param key algorithm key for verifying signatures.
     * @throws CryptoException initialisation failed.
     */
    public abstract void initVerify(AlgorithmKey key) throws CryptoException;

    /**
     * Initialise the signature for signing with the private key given.
     *
     * @param key private key for signing.
     * @throws CryptoException initialisation failed.
     */
    public abstract void initSign(PrivateKey key) throws CryptoException;

    /**
     * Set the sources for the random variates that may be
     * required for some signature algorithms.
     *
     * @param rand sources of random variates.
     */
    public void setRandom(RandomSource2 rand) {
    }

    /**
     * Does the actual signing.
     *
     * @return the signature for the data.
     * @throws PKCS5Exception error performing the signature.
     */
    public abstract byte[] sign() throws PKCS5Exception;

    /**
     * Verify a signature.
     *
     * @return <code>true</code> if the signature is valid.
     * @throws SignatureVerificationException error verifying the signature.
     */
    public abstract boolean verify() throws SignatureVerificationException;

    /**
     * Set the signature of this data.
     *
     * @param sig signature to set.
     */
    public void setSignature(byte[] sig) {
        // Passes null to the subclass's update before storing sig; the subclass decides what a
        // null update does to any data already supplied.
        update((byte[])null);
        signature = sig;
    }

    public byte[] getSignature() {
        return signature;
    }

    /**
     * Set the data for the next operation.
     *
     * @param data data to use.
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    public abstract void update(byte[] data);

    public byte[] getDataCopy() {
        // Throws NullPointerException if no data has been set; otherwise the caller gets a
        // separate array, so changes to it do not reach this engine.
        return (byte[])data.clone();
    }

}
