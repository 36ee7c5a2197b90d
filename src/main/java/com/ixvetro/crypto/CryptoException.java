/*
 * Checked exception for general failures during cryptographic operations, with or without a
 * message.
 */
package com.ixvetro.crypto;

/**
 * Signals that some general error has occurred in the performance of
 * a cryptographic operation.
 */

public class CryptoException
extends Exception {
    
    public CryptoException() {
        super();
    }
    
    public CryptoException(String s) {
        super(s);
    }
    
}
