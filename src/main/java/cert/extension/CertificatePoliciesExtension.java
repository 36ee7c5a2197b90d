/*
 * Decodes the certificate-policies extension into a Vector of PolicyInformation, one per element
 * read from the stored value. getPolicies and toString decode lazily, and the policies field is
 * null until the first successful decode.
 */
package cert.extension;

import asn1.ASN1Exception;
import asn1.ASN1ObjectIdentifier;
import asn1.DERReader;
import com.ixvetro.utils.ByteArrayInput;
import x509.extensions.Extension;
import x509.extensions.ExtensionOids;
import x509.extensions.PolicyInformation;

import java.io.IOException;
import java.util.Vector;

/**
 * Class CertificatePoliciesExtension.
 */
public class CertificatePoliciesExtension extends Extension
{
  private static final ASN1ObjectIdentifier oid = ExtensionOids.CERTIFICATE_POLICIES_OID;
  private Vector policies;

  /**
   * Constructor.
   */
  public CertificatePoliciesExtension() {
    super(oid);
  }

  /**
   * Method getPolicies.
   * @return Returns the policies.
   */
  public Vector getPolicies()
  {
    if (!dirty) this.decode();
    return policies;
  }

  private void decode() {
    try {
      ByteArrayInput bis = new ByteArrayInput(this.getValue());
      DERReader r = new DERReader (bis);
      // A new Vector per decode leaves any previously returned Vector untouched.
      policies = new Vector ();
      while (r.hasNext())
        policies.addElement (new PolicyInformation (r));
      r.finish();
      // At least one policy is required. An empty value leaves dirty false, so a later call
      // decodes again.
      if (policies.size() == 0)
        throw new ASN1Exception ("Malformed extension contents");
    } catch (IOException e) {
      throw new IllegalStateException (e.toString());
    }
    dirty = true;
  }

  public String toString() {
    if (!dirty) this.decode();
    StringBuffer res = new StringBuffer ("certificatePoliciesExtension {oid = " + oid.asString()
      + ", critical = " + this.isCritical() + ", value = [");
    if (this.getPolicies() != null) {
      res.append ("certificatePolicies = {");
      boolean sep = false;
      // Entries are separated by a comma and a space, with nothing written before the first.
      for (int i = 0, n = this.getPolicies().size() ; i < n ; i++) {
          if (sep) res.append (", ");
          res.append (((PolicyInformation)(this.getPolicies().elementAt(i))).toString());
          sep = true;
      }
      res.append ("}");
    }
    res.append ("]}");
    return res.toString();
  }
}
