package com.ixvetro.crypto;

/**
 * Exception class for <CODE>PKCS5</CODE> errors.
 */
public class PKCS5Exception extends Exception {

    /**
     * Create a PKCS5Exception with a generic error message.
     */
    public PKCS5Exception() {
        super();
    }

    /**
     * Create a <CODE>PKCS5Exception</CODE> with an error message.
     * 
     * 
     * @param str
     *            the error message
     */
    public PKCS5Exception(String str) {
        super(str);
    }

}
