package com.ixvetro.crypto;

/**
 * Thrown when a certificate chain fails validation.
 */
public class ValidationException extends Exception {

    public ValidationException(String s) {
        super(s);
    }
}
