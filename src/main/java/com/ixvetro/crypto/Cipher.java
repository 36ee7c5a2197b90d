package com.ixvetro.crypto;

import com.ixvetro.utils.AlgorithmNameRegistry;
import com.ixvetro.utils.IntValue;

/**
 * A Cipher is able to encrypt and decrypt data buffers using the algorithm and
 * key it has been configured with.
 *
 * <p>A Cipher may be used either for encryption or (exclusive or) decryption,
 * but not for both, unless it is reset.
 */
public abstract class Cipher extends AlgorithmBase {
    
    private static final class Operation extends IntValue {
        final static Operation ENCRYPTION = new Operation(0);
        final static Operation DECRYPTION = new Operation(1);
        private Operation(int value) {
            super(value);
        }
    
        public String toString() {
            switch (getValue()) {
            case 0:
                return "ENCRYPTION";
            case 1:
                return "DECRYPTION";
            default:
                return "UNKNOWN OPERATION";
            }
        }
    }

    private Operation operation;
    
    /**
     * The key for the cipher.
     */
    protected CipherAlgorithm currentKey;
    
    protected CipherAlgorithm encryptKey;

    protected CipherAlgorithm decryptKey;

    /**
     * The blocksize of the Cipher.
     */
    protected int blockSize;

    /**
     * The RandomSource2 that the Cipher uses for various purposes. It may be
     * null, in which case getRandom returns RandomSource2.getDefault().
     */
    protected RandomSource2 random;
    
    /**
     * Create an instance of the registered implementation of the Cipher
     * subclass for an algorithm, without a key.
     *
     * @param algID The AlgorithmIdentifier that identifies the Cipher to return.
     * @throws AlgorithmException If no Cipher class is registered for the
     * algorithm or it cannot be instantiated.
     */
    public static Cipher getInstance(AlgorithmIdentifier algID)
    throws AlgorithmException {
        Class cipherClass = (AlgorithmNameRegistry.getInstance()).
        getAttributeClass(algID.getOid(), "cipher");

        if (cipherClass == null) {
            throw new AlgorithmException("No class found for " + algID.getOid());
        }

        // Instantiate the cipher and set the algorithm id without a key.

        Cipher result = instantiate(cipherClass);
        result.setAlgorithm(algID);
        return result;
    }

    /**
     * Create an instance of the registered implementation of the Cipher
     * subclass for an algorithm, initialized with a given key.
     *
     * @param algID The AlgorithmIdentifier that identifies the Cipher to return.
     * @param key The key to initialize the Cipher with.
     * @throws AlgorithmException if the Cipher subclass cannot be instantiated
     * or does not implement the AlgorithmIdentifier.
     */
    public static Cipher getInstance(AlgorithmIdentifier algID,
        CipherAlgorithm key)
        throws AlgorithmException, CryptoException,
        CipherException {
        Class cipherClass = AlgorithmNameRegistry.getInstance().getAttributeClass(algID.
            getOid(), "cipher");

        if (cipherClass == null) {
            throw new AlgorithmException("No class found for " + algID.getOid());
        }

        Cipher result = instantiate(cipherClass);
        result.init(algID, key);
        return result;
    }

    /**
     * Create a new instance of a Cipher class using its default constructor.
     *
     * @param cipherClass The class for which to create an instance.
     */
    private static Cipher instantiate(Class cipherClass)
        throws AlgorithmException {
        try {
            return (Cipher) cipherClass.newInstance();
        } catch (IllegalAccessException e) {
            throw new AlgorithmException("Unable to instantiate " +
                cipherClass + ":" + e.toString());
        } catch (InstantiationException e) {
            throw new AlgorithmException("Unable to instantiate " +
                cipherClass + ":" + e.toString());
        } catch (ClassCastException e) {
            throw new AlgorithmException("Class does not implement Cipher.");
        }
    }

    /**
     * Default constructor.
     */
    protected Cipher() {
    }

    /**
     * Initialize the Cipher with an algorithm and a key.
     *
     * @param algID The AlgoritmIdentifier for the key.
     * @param key The Key to use with the algorithm.
     * @see getInstance(AlgorithmIdentifier, CipherAlgorithm)
     */
    public abstract void init(AlgorithmIdentifier algID, CipherAlgorithm key)
        throws AlgorithmException, CryptoException, CipherException;

    /**
     * Get a copy of the key currently being used by this Cipher.
     */
    public CipherAlgorithm getKey() {
        return (CipherAlgorithm) currentKey.clone();
    }

    /**
     * Passes the whole buffer to the four-argument encrypt, without padding.
     *
     * @param in The byte array containing the data.
     */
    public byte[] encrypt(byte[] in) 
    throws CipherException {
        return encrypt(in, 0, in.length);
    }

    /**
     * Passes the whole buffer to processBlock.
     */
    public byte[] doFinal(byte[] in, boolean padded)
    throws CipherException {
	return processBlock(in, 0, in.length, padded);
    }

    /**
     * Passes a slice of a data buffer to the four-argument encrypt, without padding.
     *
     * @param inBuf The byte array containing the data.
     * @param offset The starting position in inBuf.
     * @param dataLength The total number of bytes in inBuf to be processed.
     */
    public byte[] encrypt(byte[] inBuf, int offset, int dataLength) 
    throws CipherException {
	return encrypt(inBuf, offset, dataLength, false);
    }

    /**
     * Processes a slice of a data buffer; the decryption side in RsaCipher.
     */
    public abstract byte[] processBlock(
	byte[] inBuf, int offset, int dataLength, boolean padded)
	throws CipherException;

    /**
     * Passes the whole buffer to processBlock, without padding.
     *
     * @param in The byte array containing the data.
     */
    public byte[] decrypt(byte[] in)
        throws CipherException {
        return decrypt(in, 0, in.length);
    }

   /**
    * Passes the whole buffer to the four-argument encrypt.
    * @param inBuf The byte array containing the data
    * @param padded passed on unchanged
    */
    public byte[] encrypt(byte[] inBuf, boolean padded)
        throws CipherException{
	return encrypt(inBuf, 0, inBuf.length, padded);
    }

    /**
     * Passes a slice of a data buffer to processBlock, without
     * padding.
     *
     * @param inBuf The byte array containing the data.
     * @param offset The starting position in inBuf.
     * @param dataLength The total number of bytes in inBuf to be processed.
     */
    public byte[] decrypt(byte[] inBuf, int offset, int dataLength)
        throws CipherException {
	return processBlock(inBuf, offset, dataLength, false);
    }

    /**
     * Processes a slice of a data buffer; the encryption side in RsaCipher.
     */
    public abstract byte[] encrypt(
	byte[] inBuf, int offset, int dataLength, boolean padded)
	throws CipherException;

    /**
     * Resets all keys held by this Cipher and clears the current operation.
     */
    public void reset() {
        clearKeys();
        clearOperation();
    }

    /**
     * Reset all the keys that might be referenced by this Cipher.
     */
    final void clearKeys() {
        if (currentKey != null) {
            currentKey.reset();
        }
        
        if (encryptKey != null) {
            encryptKey.reset();
        }

        if (decryptKey != null) {
            decryptKey.reset();
        }
    }

    /**
     * Get the blocksize of the Cipher, if it is a block cipher.
     */
    public  abstract int getBlockSize();
    
    /**
     * Get the RandomSource2 to use. If none has been explicitly configured,
     * this method returns the default RandomSource2.
     */
    RandomSource2 getRandom() {
        if (this.random != null) {
            return this.random;
        } else {
            return RandomSource2.getDefault();
        }
    }
    
    protected final void clearOperation() {
        this.operation = null;
    }

    protected final void checkDecryptMode()
    throws CipherException {
        if (this.operation == Operation.DECRYPTION) {
            return;
        } else if (this.operation == null) {
            this.operation = Operation.DECRYPTION;
            return;
        }

        throw new CipherException("A Cipher may not be used for decryption "
        + "after it has been been used for encryption without being "
        + "re-initialized");
    }
    
    protected final void checkEncryptMode()
    throws CipherException {
        if (this.operation == Operation.ENCRYPTION) {
            return;
        } else if (this.operation == null) {
            this.operation = Operation.ENCRYPTION;
            return;
        }

        throw new CipherException("A Cipher may not be used for encryption "
        + "after it has been been used for decryption without being "
        + "re-initialized");
    }

    /**
     * Configure the algorithm for this instance without setting a key.
     *
     * @param algID The AlgoritmIdentifier to use with the Cipher.
     */
    public abstract void setAlgorithm(AlgorithmIdentifier algID)
        throws AlgorithmException;
    
    /**
     * Returns a copy of the current key when the encryption and decryption
     * keys are equal SecretData instances.
     *
     * @return A copy of the key, or null if not applicable.
     */
    public SecretData getSecretKey() {
        if ((encryptKey instanceof SecretData) &&
            (decryptKey instanceof SecretData) &&
            (encryptKey.equals(decryptKey))) {
            return (SecretData) getKey();
        } else {
            return null;
        }
    }
    
    /**
     * Resets the keys held by this Cipher and replaces them with a copy of
     * the given key, or with null if no key is passed.
     *
     * @throws CryptoException If key is not accepted by the Cipher.
     */
    public void setSecretKey(SecretData key)
        throws CryptoException {
        if (this.currentKey != null) {
            this.currentKey.reset();
        }

        if (this.encryptKey != null) {
            this.encryptKey.reset();
        }

        if (this.decryptKey != null) {
            this.decryptKey.reset();
        }

        if (key != null) {
            this.currentKey = (CipherAlgorithm) key.clone();
        } else {
            this.currentKey = null;
        }
        this.encryptKey = this.currentKey;
        this.decryptKey = this.currentKey;

        clearOperation();
    }
    
    /**
     * Retrieves a copy of the Cipher's encryption key.
     *
     * <p>May return null, if there is no encryption key.</p>
     */
    public CipherAlgorithm getEncryptKey() {
        if (this.encryptKey != null) {
            return (CipherAlgorithm) encryptKey.clone();
        } else {
            return null;
        }
    }

    /**
     * Retrieves a copy of the Cipher's decryption key.
     *
     * <p>May return null, if there is no decryption key.</p>
     */
    public CipherAlgorithm getDecryptKey() {
        if (decryptKey != null) {
            return (CipherAlgorithm) decryptKey.clone();
        } else {
            return null;
        }
    }
    
    /**
     * Configure a RandomSource2 for this Cipher. If no RandomSource2
     * is set, then the default instance of RandomSource2 is used.
     */
    public void setRandom(RandomSource2 source) {
        this.random = source;
        clearOperation();
    }
}
