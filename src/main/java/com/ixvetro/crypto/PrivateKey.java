package com.ixvetro.crypto;

import asn1.ASN1Encodable;
import com.ixvetro.utils.WrappedIOException;
import java.io.Serializable;

/**
 * Common interface for PrivateKeys.
 */
public interface PrivateKey extends CipherAlgorithm, ASN1Encodable, Serializable {

    /**
     * Initialize this <CODE>PrivateKey</CODE> with its algorithm and octets.
     * 
     * @param id
     *            algorithm identifier under which this private key will operate
     * @param octets
     *            RAW contents (that is, without the octetstring tag and length)
     *            under which the private key will be stored
     * @exception AlgorithmException
     *                if the algorithm is not suitable
     * @exception WrappedIOException
     *                on an encoding error
     * 
     */
    public void initialize(AlgorithmIdentifier id, ASN1Encodable octets) throws AlgorithmException, WrappedIOException;

    /**
     * Get algorithm identifier for this private key.
     * 
     * 
     */
    public AlgorithmIdentifier getAlgID();

    /**
     * Get encoded DER form of private key (i.e., octets from the second part of
     * the <CODE>PrivateKeyInfo</CODE> structure).
     * 
     * 
     */
    public ASN1Encodable getContents();

}
