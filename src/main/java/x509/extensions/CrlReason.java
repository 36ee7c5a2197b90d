/*
 * Represents a CRL reason code as an ASN.1 ENUMERATED value. Shared constants exist for codes 0 to
 * 8, with 7 kept private, and ALL lists them so that ALL[code] holds that code; other instances
 * come from parsing a stream. output and length build the same RawElement over an IntegerValue, so
 * the reported length always matches what is written.
 */
package x509.extensions;

import asn1.ASN1Encodable;
import asn1.ASN1Exception;
import asn1.IntegerValue;
import asn1.RawElement;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The value of the reason code for a canonical revocation entry.
 * <p>The enumeration of reason codes is represented by the following type:
 * <pre>
 *   CRLReason ::= ENUMERATED {
 *     unspecified             (0),
 *     keyCompromise           (1),
 *     cACompromise            (2),
 *     affiliationChanged      (3),
 *     superseded              (4),
 *     cessationOfOperation    (5),
 *     certificateHold         (6),
 *     removeFromCRL           (8)
 *     }
 * </pre>
 * </p>
 * <p> 
 * The value of the code 7 is reserved.
 * </p>
 * All reason codes are represented by static instances of this class.
 */
public class CrlReason implements ASN1Encodable {
  public static final CrlReason UNSPECIFIED = new CrlReason(0);
  public static final CrlReason KEY_COMPROMISE = new CrlReason(1);
  public static final CrlReason CA_COMPROMISE = new CrlReason(2);
  public static final CrlReason AFFILIATION_CHANGE = new CrlReason(3);
  public static final CrlReason SUPERSEDED = new CrlReason(4);
  public static final CrlReason CESSATION_OF_OPERATION = new CrlReason(5);
  public static final CrlReason CERTIFICATE_HOLD = new CrlReason(6);
  /**
   * Kept in ALL so that each index equals its code.
   */
  private static final CrlReason RESERVED = new CrlReason(7);
  public static final CrlReason REMOVE_FROM_CRL = new CrlReason(8);
  public static final CrlReason[] ALL = {
    UNSPECIFIED,
    KEY_COMPROMISE,
    CA_COMPROMISE,
    AFFILIATION_CHANGE,
    SUPERSEDED,
    CESSATION_OF_OPERATION,
    CERTIFICATE_HOLD,
    RESERVED,
    REMOVE_FROM_CRL
  };
  
  private int code;
  
  private CrlReason (int code) {
    this.code = code;
  }
  
  
  public CrlReason (InputStream in) throws IOException {
    parse(in);
  }
  
  /**
   * Returns the reason code.
   */
  public int getCode () {
    return code;
  }
  
  

  public String toString () {
    if (code==UNSPECIFIED.getCode()) return "UNSPECIFIED";
    if (code==KEY_COMPROMISE.getCode()) return "KEY COMPROMISE";
    if (code==CA_COMPROMISE.getCode()) return "CA COMPROMISE";
    if (code==AFFILIATION_CHANGE.getCode()) return "AFFILIATION CHANGE";
    if (code==SUPERSEDED.getCode()) return "SUPERSEDED";
    if (code==CESSATION_OF_OPERATION.getCode()) return "CESSATION OF OPERATION";
    if (code==CERTIFICATE_HOLD.getCode()) return "CERTIFICATE HOLD";
    if (code==REMOVE_FROM_CRL.getCode()) return "REMOVE FROM CRL";
    // Code 7 has no name here, so it yields null.
    return null;
  }

  
  
  public void parse (InputStream in) throws IOException {
    try {
      // Read the ENUMERATED contents as an INTEGER.
      IntegerValue val = 
        (IntegerValue)new RawElement(in).contentsAt(2);
      code = val.getIntValue();
      // Values outside 0..8 are rejected, while 7 passes.
      if (code<0 || code>8) 
        throw new ASN1Exception("Unrecognized crl reason value");
    } catch (ClassCastException ex) {
      // Contents that are not read as an IntegerValue surface as a ClassCastException and are
      // reported as an ASN1Exception.
      throw new ASN1Exception(ex.toString());
    }
  }
  
	/**
	 * Write the ASN.1 DER encoding of this value to the given data sink.
	 */
  public void output (OutputStream out) throws IOException {
    // RawElement is given tag number 10, the universal ENUMERATED tag, and class 0, so the INTEGER
    // contents are written as an ENUMERATED.
    new RawElement(
      new IntegerValue(code), 
      10, 
      0).output(out);
  }

  
  /**
   * @return the number of bytes in its encoding.
   */
  public int length () {
    // Builds the same element as output, so the two always agree.
    return new RawElement(
      new IntegerValue(code), 
      10, 
      0).length();
  }

  
}
