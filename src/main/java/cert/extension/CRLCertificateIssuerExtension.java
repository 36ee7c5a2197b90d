/*
 * Holds the certificate-issuer extension of a CRL entry and turns its encoded value into a list of
 * AccessDescription entries, one per element read. Decoding happens lazily and only toString
 * triggers it. After that, the issuers Vector holds the parsed names and the inherited dirty flag
 * stays true.
 */
package cert.extension;

import asn1.ASN1Exception;
import asn1.ASN1ObjectIdentifier;
import asn1.DERReader;
import com.ixvetro.utils.ByteArrayInput;
import x509.extensions.AccessDescription;
import x509.extensions.Extension;
import x509.extensions.ExtensionOids;

import java.io.IOException;
import java.util.Vector;

/**
 * Class CRLCertificateIssuerExtension.
 *
 */
public class CRLCertificateIssuerExtension extends Extension
{
  private static final ASN1ObjectIdentifier oid = ExtensionOids.CERTIFICATE_ISSUER_OID;
  private Vector issuers = new Vector ();

  /**
   * Constructor.
   */
  public CRLCertificateIssuerExtension() {
    super(oid);
  }

  private void decode () {
    try {
      ByteArrayInput bis = new ByteArrayInput(this.getValue());
      DERReader r = new DERReader (bis);
      // A fresh Vector is made on each decode, so entries from an earlier pass never mix with new
      // ones.
      issuers = new Vector ();
      while (r.hasNext())
        issuers.addElement (new AccessDescription (r));
      r.finish();
      // An empty list is rejected. Because dirty is set only at the end, a failed decode leaves it
      // false and the next toString tries again.
      if (issuers.size() == 0)
        throw new ASN1Exception ("No GeneralName defined for extension");
    } catch (IOException e) {
      throw new IllegalStateException (e.toString());
    }
    dirty = true;
  }

  public String toString() {
     if (!dirty) this.decode();
     StringBuffer res = new StringBuffer ("CRLCertificateIssuerExtension {oid = "
        + oid.asString() + ", critical = " + this.isCritical() + ", value = [");
     if (this.issuers != null) {
       res.append("certificateIssuers = {");
       boolean sep = false;
       for (int i = 0, n = this.issuers.size() ; i < n; i++) {
         if (sep) res.append (", ");
         res.append (this.issuers.elementAt(i).toString());
         sep = true;
       }
       res.append ("}");
     }
     res.append ("]}");
     return res.toString();
  }
}
