package com.ixvetro.crypto;

/**
 * Thrown when a signature cannot be checked: unknown algorithm, unsuitable
 * key or malformed signature value.
 */
public class SignatureVerificationException extends Exception {

    public SignatureVerificationException(String s) {
        super(s);
    }
}
