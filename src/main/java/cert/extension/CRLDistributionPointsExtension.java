/*
 * Decodes the CRL distribution points extension into a Vector of CrlDistPoint objects, one per
 * element in the stored value. The getter and toString both decode on first use, guarded by the
 * inherited dirty flag. Decode sets that flag only after parsing and the non-empty check succeed.
 */
package cert.extension;

import asn1.ASN1Exception;
import asn1.ASN1ObjectIdentifier;
import asn1.DERReader;
import com.ixvetro.utils.ByteArrayInput;
import x509.extensions.CrlDistPoint;
import x509.extensions.Extension;
import x509.extensions.ExtensionOids;

import java.io.IOException;
import java.util.Vector;

/**
 * Class CRLDistributionPointsExtension.
 *
 */
public class CRLDistributionPointsExtension extends Extension
{
  private static final ASN1ObjectIdentifier oid = ExtensionOids.CRL_DISTRIBUTION_POINTS_OID;
  private Vector distributionPoints = new Vector();

  /**
   * Constructor.
   */
  public CRLDistributionPointsExtension() {
    super(oid);
  }

  /**
   * Method getDistributionPoints.
   * @return Returns the distributionPoints.
   */
  public Vector getDistributionPoints()
  {
    if (!dirty) this.decode();
    return distributionPoints;
  }

  private void decode() {
    try {
      ByteArrayInput bis = new ByteArrayInput(this.getValue());
      DERReader r = new DERReader (bis);
      // The existing Vector is cleared in place rather than replaced, so a reference returned
      // earlier by getDistributionPoints shows the new contents after a re-decode.
      if (distributionPoints == null)
        distributionPoints = new Vector ();
      else
        this.distributionPoints.removeAllElements();
      while (r.hasNext())
        this.distributionPoints.addElement (new CrlDistPoint(r));
      r.finish();
      // A value with no distribution points is rejected as malformed.
      if (this.distributionPoints.size() == 0)
        throw new ASN1Exception ("Malformed extension contents");
    } catch (IOException e) {
      throw new IllegalStateException (e.toString());
    }
    dirty = true;
  }
  public String toString() {
    if (!dirty) this.decode();
    StringBuffer res = new StringBuffer ("crlDistPointExtension { oid = "
      + oid.asString() + ", critical = " + this.isCritical() + ", value = [");

    if (this.getDistributionPoints() != null) {
      res.append ("CRLDistributionPoints = { ");
      boolean sep = false;
      // Each getter call here does no further decoding, since dirty is already true by this point.
      for (int i = 0, n = this.getDistributionPoints().size() ; i < n; i++) {
        if (sep) res.append (", ");
        res.append (((CrlDistPoint)(this.getDistributionPoints().elementAt(i))).toString());
        sep = true;
      }
      res.append (" }");
    }
    res.append ("] }");
    return res.toString();
  }
}
