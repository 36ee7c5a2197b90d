package com.ixvetro.crypto;

import asn1.ASN1Encodable;
import com.ixvetro.utils.WrappedIOException;

/**
 * A public key: its algorithm identifier and its key contents (the
 * subjectPublicKey of a SubjectPublicKeyInfo).
 */
public interface AlgorithmKey extends CipherAlgorithm, ASN1Encodable {

    /**
     * Set the key from its algorithm identifier and its decoded contents.
     */
    void init(AlgorithmIdentifier algId, ASN1Encodable contents)
        throws AlgorithmException, WrappedIOException;

    AlgorithmIdentifier getAlgId();

    /** The key contents, as init takes them. */
    ASN1Encodable getParameterObject();
}
