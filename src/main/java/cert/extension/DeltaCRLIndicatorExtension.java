/*
 * Wraps the delta CRL indicator extension, whose value is one integer. The integer is read into a
 * BigInteger on first access and cached afterwards.
 */
package cert.extension;

import asn1.ASN1ObjectIdentifier;
import asn1.IntegerValue;
import com.ixvetro.utils.ByteArrayInput;
import x509.extensions.Extension;
import x509.extensions.ExtensionOids;

import java.io.IOException;
import java.math.BigInteger;

/**
 * Class DeltaCRLIndicatorExtension.
 * 
 *
 */
public class DeltaCRLIndicatorExtension extends Extension
{
  private static final ASN1ObjectIdentifier oid = ExtensionOids.DELTA_CRL_INDICATOR_OID;
  private BigInteger deltaCrl = null;

  /**
   * Constructor.
   */
  public DeltaCRLIndicatorExtension() {
    super(oid);
  }

  /**
   * Method getDeltaCrl.
   * @return Returns the deltaCrl.
   */
  public BigInteger getDeltaCrl()
  {
    if (!dirty) this.decode();
    return deltaCrl;
  }

  private void decode() {
    try {
      // Keeping the integer as a BigInteger lets values of any length be held without overflow. A
      // decode error becomes an IllegalStateException and leaves dirty false, so the next call
      // retries.
      deltaCrl = IntegerValue.readBigInteger (new ByteArrayInput(this.getValue()));
    } catch (IOException e) {
      throw new IllegalStateException (e.toString());
    }
    dirty = true;
  }

  public String toString() {
    if (!dirty) this.decode();
    return "deltaCRLIndicatorExtension {oid = " + oid.asString() + ", critical = " +
      this.isCritical() + ", value = " + this.getDeltaCrl() + "}";
  }
}
