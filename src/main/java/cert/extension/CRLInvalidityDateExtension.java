/*
 * Wraps the invalidity-date extension of a CRL entry. It reads the stored value as one time value
 * into a Date the first time it is needed and caches it.
 */
package cert.extension;

import asn1.ASN1ObjectIdentifier;
import asn1.TimeValue;
import com.ixvetro.utils.ByteArrayInput;
import x509.extensions.Extension;
import x509.extensions.ExtensionOids;

import java.io.IOException;
import java.util.Date;

/**
 * Class CRLInvalidityDateExtension. 
 */
public class CRLInvalidityDateExtension extends Extension
{
  private static final ASN1ObjectIdentifier oid = ExtensionOids.INVALIDITY_DATE_OID;
  private Date invalidityDate = null;

  /**
   * Constructor.
   */
  public CRLInvalidityDateExtension() {
    super(oid);
  }

  /**
   * Method getInvalidityDate.
   * @return Returns the invalidityDate.
   */
  public Date getInvalidityDate() {
    if (!dirty) this.decode();
    return invalidityDate;
  }

  private void decode() {
    try {
      // TimeValue.readTime produces the Date. Any read error is rethrown as IllegalStateException
      // and leaves dirty false, so later calls retry.
      invalidityDate = TimeValue.readTime (new ByteArrayInput(this.getValue()));
    } catch (IOException e) {
      throw new IllegalStateException (e.toString());
    }
    dirty = true;
  }
  public String toString() {
    if (!dirty) this.decode();
    return "CRLInvalidityDateExtension {oid = " + oid.asString() + ", critical = "
       + this.isCritical() + ", value = " + this.getInvalidityDate() + "}";
  }
}
