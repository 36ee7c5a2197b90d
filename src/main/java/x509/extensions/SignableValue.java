package x509.extensions;

import asn1.ASN1Encodable;

/**
 * A value handed to a Signer; its encoding is what gets signed.
 */
public interface SignableValue extends ASN1Encodable {
}
