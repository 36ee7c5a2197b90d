/*
 * Holds the distributionPoint CHOICE: either GeneralNames under context tag 0 or a relative
 * distinguished name under context tag 1. parse reads the first identifier octet, swaps it for the
 * matching universal tag and pushes it back, so the ordinary readers accept it. encoding reverses
 * this swap and caches the result for output and length. After a successful parse exactly one of
 * names and directoryName is non-null.
 */
package x509.extensions;

import asn1.ASN1Encodable;
import asn1.ASN1Exception;
import asn1.Asn1Codec;
import asn1.Asn1ConstructedTagged;
import asn1.DERReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.util.Vector;

/**
 * A CRLDistPointName a choice of GeneralNames or a relative distinguished
 * name, used as elements in a CRLDistPoint.
 */
public class CrlDistPointName implements ASN1Encodable {
	
	private Vector names;
	private RelativeDistinguishedName directoryName;
  
  private transient ASN1Encodable encoded;
  
	public CrlDistPointName(InputStream in) throws IOException {
		super();
		parse(in);
	}
  
  public void parse (InputStream in) throws IOException {
    encoded = null;
    PushbackInputStream pbis = new PushbackInputStream(in);
    int initialTag = pbis.read();
    int tagNum = Asn1Codec.tagNumber(initialTag);
    if (tagNum==0) {
      // It is a GeneralNames with an implicit tag; put back the
      // universal SEQUENCE tag before reading it.
      pbis.unread((initialTag & 0x20) | 16);
      if (names==null)
        names = new Vector();
      else
        names.removeAllElements();
      DERReader drdr = new DERReader(pbis);
      while (drdr.hasNext()) 
        names.addElement(new AccessDescription(drdr));
      drdr.finish();
      directoryName = null;
    } else if (tagNum==1) {
      // It is a relative distinguished name; put back the universal SET tag.
      pbis.unread((initialTag & 0x20) | 17);
      names = null;
      directoryName = new RelativeDistinguishedName(pbis);
    }
    
    // Any other tag, or a names list with no elements, leaves no name and is rejected.
    if ((names==null || names.size()==0) && (directoryName==null))
      throw new ASN1Exception("No name elements found in CRLDistPointName");
  }

  
  private ASN1Encodable encoding () {
    if (encoded==null) {
      if (names!=null) {
        encoded = new Asn1ConstructedTagged(names, 0);
      } else {
        // directoryName is retagged to context number 1; as a constructed element it gets a new
        // context-specific header over its unchanged contents.
        encoded = Asn1Codec.retag(directoryName, 1);
      }
    }
    return encoded;
  }
  
	/**
	 * Write the ASN.1 DER encoding of this value to the given data sink.
	 */
  public void output (OutputStream out) throws IOException {
    encoding().output(out);
  }

  
  /**
   * @return the number of bytes in its encoding.
   */
  public int length () {
    return encoding().length();
  }
  
}
