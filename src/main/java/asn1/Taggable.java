/*
 * Empty marker interface with no members; TlvHeader implements it.
 */
package asn1;

public interface Taggable {
}
