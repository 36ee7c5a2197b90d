/*
 * Wraps the hold-instruction extension of a CRL entry, whose value is a single object identifier.
 * The identifier is decoded on the first call to getHoldInstruction or toString and cached; until
 * then holdInstruction is null.
 */
package cert.extension;

import asn1.ASN1ObjectIdentifier;
import com.ixvetro.utils.ByteArrayInput;
import x509.extensions.Extension;
import x509.extensions.ExtensionOids;

import java.io.IOException;

/**
 * Class CRLHoldInstructionExtension.
 * 
 *
 */
public class CRLHoldInstructionExtension extends Extension
{
  private static final ASN1ObjectIdentifier oid = ExtensionOids.HOLD_INSTRUCTION_OID;
  private ASN1ObjectIdentifier holdInstruction = null;

  /**
   * Constructor.
   */
  public CRLHoldInstructionExtension() {
    super(oid);
  }

  /**
   * Method getHoldInstruction.
   * @return Returns the holdInstruction.
   */
  public ASN1ObjectIdentifier getHoldInstruction()
  {
    if (!dirty) this.decode();
    return holdInstruction;
  }

  private void decode() {
    try {
      // The whole stored value is read as one object identifier. A read failure is rethrown as
      // IllegalStateException with dirty left false.
      holdInstruction = new ASN1ObjectIdentifier(new ByteArrayInput(this.getValue()));
    } catch (IOException e) {
      throw new IllegalStateException (e.toString());
    }
    dirty = true;
  }

  public String toString() {
    if (!dirty) this.decode();
    return "CRLHoldInstructionExtension {oid = " + oid.asString() + ", critical = "
       + this.isCritical() + ", value = " + this.getHoldInstruction() + "}";
  }
}
