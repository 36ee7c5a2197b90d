/*
 * Decodes the issuer alternative name extension into a Vector of AccessDescription entries, one
 * per element of the stored value, reading the value through a ByteArrayInputStream. Only toString
 * triggers decoding, and it happens once; after that the inherited dirty flag stays true.
 */
package cert.extension;

import asn1.ASN1Exception;
import asn1.ASN1ObjectIdentifier;
import asn1.DERReader;
import x509.extensions.AccessDescription;
import x509.extensions.Extension;
import x509.extensions.ExtensionOids;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Class IssuerAltNameExtension.
 * 
 *
 */
public class IssuerAltNameExtension extends Extension
{
  private static final ASN1ObjectIdentifier oid = ExtensionOids.ISSUER_ALT_NAME_OID;
  private Vector names = new Vector ();

  /**
   * Constructor.
   */
  public IssuerAltNameExtension() {
    super(oid);
  }

  private void decode() {
    try {
      ByteArrayInputStream bis = new ByteArrayInputStream (this.getValue());
      DERReader r = new DERReader (bis);
      // The Vector is replaced on every decode, so earlier results never accumulate.
      this.names = new Vector ();
      while (r.hasNext())
        this.names.addElement (new AccessDescription(r));
      r.finish();
      // At least one name must be present; an empty value throws before dirty is set.
      if (this.names.size() == 0)
        throw new ASN1Exception ("No GeneralName defined for extension");
    } catch (IOException e) {
      throw new IllegalStateException (e.toString());
    }
    dirty = true;
  }
  public String toString() {
    if (!dirty) decode();
    StringBuffer res = new StringBuffer ("issuerAltNameExtension {oid = " + oid.asString()
      + ", critical = " + this.isCritical() + ", value = [");
    if (this.names != null) {
      res.append ("issuerAltNames = {");
      boolean sep = false;
      // Names are joined with a comma and a space, with no separator before the first.
      for (int i = 0, n = this.names.size(); i < n; i++) {
        if (sep) res.append (", ");
        res.append (this.names.elementAt(i).toString());
        sep = true;
      }
      res.append ("}");
    }
    res.append ("]}");
    return res.toString();
  }
}
