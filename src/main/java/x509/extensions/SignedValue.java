package x509.extensions;

import asn1.ASN1Encodable;

/**
 * The value a Signer returns: the signed value together with its signature.
 */
public interface SignedValue extends ASN1Encodable {
}
