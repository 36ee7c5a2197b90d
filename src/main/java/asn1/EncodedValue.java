/*
 * Holds the DER bytes of an element, captured once at construction, so later output and length
 * calls replay those bytes instead of encoding the element again.
 */
package asn1;

import com.ixvetro.utils.ByteUtils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This class represents the already encoded DER value of 
 * an ASN.1 element, so that the value need not be encoded again.
 */
class EncodedValue implements ASN1Encodable {
  private byte[] encoded;
  
  EncodedValue (ASN1Encodable elt) {
    // Encoding happens only here, so changes made to elt afterwards are not seen.
    encoded = ByteUtils.encodeToBytes(elt);
  }
  
	/**
	 * Write the ASN.1 DER encoding of this value to the given data sink.
	 */
  public void output (OutputStream out) throws IOException {
    out.write(encoded);
  }

  
  /**
   * @return the number of bytes in its encoding.
   */
  public int length () {
    return encoded.length;
  }

  /**
   * @return The actual encoded value of the element.
   */
  public byte[] getEncoded () {
    // Returns the stored array itself, so writing into it changes what output emits.
    return encoded;
  }
  
}
