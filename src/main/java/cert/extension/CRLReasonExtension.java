/*
 * Wraps the revocation-reason extension of a CRL entry. The first time the reason or the string
 * form is requested, it decodes the stored value into a CrlReason.
 */
package cert.extension;

import asn1.ASN1ObjectIdentifier;
import com.ixvetro.utils.ByteArrayInput;
import x509.extensions.CrlReason;
import x509.extensions.Extension;
import x509.extensions.ExtensionOids;

import java.io.IOException;

/**
 * Class CRLReasonExtension. Extension to tell reason why a certificate is revoked.
 */
public class CRLReasonExtension extends Extension
{
  private static final ASN1ObjectIdentifier oid = ExtensionOids.REASON_CODE_OID;
  private CrlReason reason = null;

  /**
   * Constructor.
   */
  public CRLReasonExtension() {
    super(oid);
  }

  /**
   * Method getReason.
   * @return Returns the reason.
   */
  public CrlReason getReason() {
    // The inherited dirty flag marks that decoding has already been done. It stays false until
    // decode succeeds, so every read before then triggers a decode.
    if (!dirty)
      decode();
    return reason;
  }

  private void decode() {
    try {
      reason = new CrlReason(new ByteArrayInput(this.getValue()));
    } catch (IOException e) {
      throw new IllegalStateException(e.toString());
    }
    dirty = true;
  }

  public String toString() {
    if (!dirty) decode();
    return "CRLReasonExtension {oid = " + oid.asString() + ", critical = " + isCritical() + ", reason = " +  getReason() + "}";
  }

}
