package com.ixvetro.crypto;

/**
 * Thrown when an algorithm identifier is unknown, unsupported or has
 * unsuitable parameters.
 */
public class AlgorithmException extends CryptoException {

    public AlgorithmException() {
        super();
    }

    public AlgorithmException(String s) {
        super(s);
    }
}
