/*
 * Reads and writes one DistributionPoint: a SEQUENCE whose optional fields carry context tags 0, 1
 * and 2, checked in that order as the reader advances. parse fills the fields and clears the
 * cached encoding. toSequence rebuilds an ASN1Sequence from the fields on first use, and both
 * output and length reuse it. Reasons are held as one boolean per bit of the BIT STRING and
 * issuers as a Vector of AccessDescription elements. At least one field must be present, both when
 * parsing and when encoding.
 */
package x509.extensions;

import asn1.ASN1Encodable;
import asn1.ASN1Exception;
import asn1.ASN1Sequence;
import asn1.Asn1ConstructedTagged;
import asn1.BitString;
import asn1.DERReader;
import asn1.RawElement;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * The CRLDistPoint type is defined as 
 * 
 * <pre>
 * CrlDistPoints ::= SEQUENCE SIZE (1..MAX) OF DistributionPoint
 * 
 * DistributionPoint ::= SEQUENCE {
 *   distributionPoint [0] DistributionPointName OPTIONAL,
 *   reasonFlags [1] ReasonFlags OPTIONAL,
 *   crlIssuer [2] GeneralNames OPTIONAL }
 * 
 * ReasonFlags ::= BIT STRING { 
 *   unused (0),
 *   keyCompromise (1), 
 *   cACompromise (2), 
 *   affiliationChanged (3), 
 *   superseded (4), 
 *   cessationOfOperation (5), 
 *   certificateHold (6) }
 *   
 * DistributionPointName ::= CHOICE {
 *   fullName [0] GeneralNames,
 *   nameRelativeToCRLIssuer [1] RelativeDistinguishedName
 * }
 * </pre>
 * 
 * <p>This class has elements corresponding to these fields.
 * The absence of an optional field is indicated by a null value.
 * All instances must be initialized when they are constructed.
 * </p>
 */
public class CrlDistPoint implements ASN1Encodable {

	private CrlDistPointName distributionPoint = null;
	/**
	 * Null when the reasons field is absent; index i mirrors bit i of the BIT STRING.
	 */
	private boolean[] reasonFlags;
	/**
	 * Counts the bits copied from the BIT STRING, not the bits that are set; a count of zero
	 * leaves the field out of the output.
	 */
	private int reasonCount;
	private Vector crlIssuers = null;
  
  /**
   * Encoding built by toSequence and reused until parse calls reset.
   */
  private transient ASN1Encodable encoded = null;

  public CrlDistPoint (InputStream in) throws IOException {
    super();
    parse(in);
  }

  public void parse (InputStream in) throws IOException {
    // Clearing the cached encoding first makes output reflect the newly parsed fields.
    reset();
		DERReader rdr = new DERReader(in);
    if (rdr.hasNext() 
        && rdr.getTagNumber()==0) {
      // Tag 0 is explicit: the inner reader covers the wrapper's contents, which hold the name
      // with its own tag.
      DERReader xrdr = new DERReader(rdr, 0);
      distributionPoint = new CrlDistPointName(xrdr);
      xrdr.finish();
		} else {
			distributionPoint = null;
		}
		if (rdr.hasNext() 
        && rdr.getTagNumber()==1) {
			// Tag 1 is implicit, so its tag number is rewritten to 3 before BitString reads it;
			// otherwise BitString's tag check would reject it.
			rdr.setTagNumber(3);
			BitString bs = new BitString(rdr);
			// change from BitString to native format.
			reasonFlags = new boolean[bs.bitLength()];
			reasonCount = 0;
      int i = 0;
      try {
  			for ( ; i < reasonFlags.length; i++) {
  				reasonFlags[i] = bs.getBit(i);
  				reasonCount++;
  			}
      } catch (ArrayIndexOutOfBoundsException ex) {
        throw new ASN1Exception("Unknown reasons flag: " + i);
      }
		} else {
			reasonFlags = null;
			reasonCount = 0;
		}
		if (rdr.hasNext() && rdr.getTagNumber()==2) {
			// Read the implicitly tagged GeneralNames as a SEQUENCE.
			rdr.setTagNumber(16);
			crlIssuers = new Vector();
			DERReader xrdr = new DERReader(rdr);
			while (xrdr.hasNext()) {
				crlIssuers.addElement(new AccessDescription(xrdr));
			}
      xrdr.finish();
		} else {
			crlIssuers = null;
		}
		rdr.finish();
    // A sequence that has none of the three fields is rejected.
    if ((distributionPoint==null)
      && (reasonFlags==null)
      && (crlIssuers==null))
      throw new ASN1Exception("Empty DRLDistPoint input");
	}

  
  
  
  private ASN1Encodable toSequence () {
    if (encoded==null) {
      if (distributionPoint==null && reasonFlags==null && crlIssuers==null)
        throw new IllegalStateException("Invalid CRLDistPoint, all fields missing");
      ASN1Sequence seq = new ASN1Sequence();
      if (distributionPoint != null) 
        seq.add(new Asn1ConstructedTagged(
          distributionPoint, 0));      
      // Flags parsed from a zero-length BIT STRING leave reasonCount at 0, so the field is left
      // out rather than written empty.
      if (reasonFlags != null && reasonCount>0) {
        // The new BitString has reasonFlags.length bits, all zero, and only the true flags are
        // set; flags {false, true} give one byte 0x40 with 6 unused bits.
        BitString bs = new BitString(reasonFlags.length);
        int i = 0;
        for ( ; i < reasonFlags.length; i++) {
          if (reasonFlags[i])
            bs.setBit(i);
        }
        // The BIT STRING is given to RawElement with tag number 1 for the implicit [1] field.
        seq.add(new RawElement(bs, 1));
      }
      if (crlIssuers != null)
        seq.add(new Asn1ConstructedTagged(crlIssuers, 2));
      encoded = seq;
    }
    return encoded;
  }
 
 
	/**
	 * Write the ASN.1 DER encoding of this value to the given data sink.
	 */
	public void output(OutputStream out) throws IOException {
    toSequence().output(out);
	}


	/**
	 * @return the number of bytes in its encoding.
	 */
	public int length() {
    return toSequence().length();
	}

  
  private void reset () {
    encoded = null;
  }
  
  
  
}
