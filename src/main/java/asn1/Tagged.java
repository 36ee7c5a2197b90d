package asn1;

/**
 * ASN.1 object with a TLV header.
 */
public interface Tagged extends ASN1Encodable {
}
