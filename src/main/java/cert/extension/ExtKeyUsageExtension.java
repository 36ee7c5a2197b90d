/*
 * Decodes the extended key usage extension into a Vector of object identifiers, one per element of
 * the stored value. Only toString triggers decoding here. It parses once, sets the inherited dirty
 * flag and prints the identifiers in the order they were read.
 */
package cert.extension;

import asn1.ASN1Exception;
import asn1.ASN1ObjectIdentifier;
import asn1.DERReader;
import com.ixvetro.utils.ByteArrayInput;
import x509.extensions.Extension;
import x509.extensions.ExtensionOids;

import java.io.IOException;
import java.util.Vector;

/**
 * Class ExtKeyUsageExtension.
 * 
 *
 */
public class ExtKeyUsageExtension extends Extension
{
  private static final ASN1ObjectIdentifier oid = ExtensionOids.EXTENDED_KEY_USAGE_OID;
  private Vector oids = new Vector ();

  /**
   * Constructor.
   */
  public ExtKeyUsageExtension() {
    super(oid);
  }

  private void decode() {
    try {
      // The list is rebuilt from scratch each time, so a repeated decode cannot duplicate
      // identifiers.
      oids = new Vector ();
      DERReader dis = new DERReader (new ByteArrayInput(this.getValue()));
      while (dis.hasNext())
        oids.addElement (new ASN1ObjectIdentifier (dis));
      dis.finish();
      // A value with no identifiers is rejected as malformed rather than shown as an empty list.
      if (oids.size() == 0)
        throw new ASN1Exception ("Malformed extension contents");
    } catch (IOException e) {
         throw new IllegalStateException (e.toString());
    }
    dirty = true;
  }
  public String toString() {
    if (!dirty) this.decode();
    StringBuffer res = new StringBuffer ("extKeyUsageExtension {oid = "
       + oid.asString() + ", critical = " + this.isCritical() + ", value = [");
    if (oids != null) {
      res.append ("OIDs of key usage = {");
      boolean sep = false;
      for (int i = 0, n = oids.size() ; i < n ; i++) {
        if (sep) res.append (", ");
        res.append (((ASN1ObjectIdentifier)oids.elementAt(i)).toString());
        sep = true;
      }
      res.append ("}");
    }
    res.append ("]}");
    return res.toString();
  }
}
