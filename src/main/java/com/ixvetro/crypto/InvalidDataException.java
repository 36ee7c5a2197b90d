/*
 * Checked exception signalling that data given to a cryptographic operation is unsuitable, with an
 * optional message.
 */
package com.ixvetro.crypto;

/** 
 * Signals that some given data is improper for a particular cryptographic
 *  operation.
 */

public class InvalidDataException
extends Exception {
    
    public InvalidDataException () {
        super ();
    }
    
    public InvalidDataException (String s) {
        super (s);
    }

}
