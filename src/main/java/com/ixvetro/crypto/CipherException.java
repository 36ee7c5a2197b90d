package com.ixvetro.crypto;

/**
 * An exception class for Cipher operations.
 */
public class CipherException extends InvalidDataException {

    /**
     * Nullary constructor.
     */
    public CipherException() {
    }
    
    /**
     * Constructor with a description message.
     */
    public CipherException(String message) {
        super(message);
    }
}
