/*
 * Decodes a certificate-type extension, a bit string, into per-bit flags and names the set bits
 * using eight fixed labels. The extension is built with Extension.secondaryOid. isSet and toString
 * decode on first use, guarded by the inherited dirty flag.
 */
package cert.extension;

import asn1.ASN1Exception;
import asn1.ASN1ObjectIdentifier;
import asn1.BitString;
import com.ixvetro.utils.ByteArrayInput;
import x509.extensions.Extension;

import java.io.IOException;

/**
 * Class NetscapeCertTypeExtension.
 * Contains a set of bitflags showing prefered usage the subject of the cert wishes to assume.
 * 
 */
public class NetscapeCertTypeExtension extends Extension
{
  private static final int[] indices = { 0, 1, 2, 3, 4, 5, 6, 7 };
  private static final String[] usageNames =
  { "SSL CLIENT", "SSL SERVER", "SMIME", "OBJECT SIGNING", "RESERVED", "SSL_CA", "SMIME CA",
    "OBJECT SIGNING_CA" };
  private static final ASN1ObjectIdentifier oid = Extension.secondaryOid;
  /**
   * Holds eight false flags until decode replaces the array with one as long as the decoded bit
   * string.
   */
  private boolean usage[] = new boolean[indices.length];

  /**
   * Constructor.
   */
  public NetscapeCertTypeExtension()
  {
    super(oid);
  }

  /**
   * Method isSet.
   */
  public boolean isSet(int i)
  {
    if (!dirty) decode();
    // An index beyond the decoded length reads as false, so a short bit string simply leaves the
    // higher types unset.
    return (usage == null || i >= usage.length) ? false : usage[i];
  }

  private void decode()
  {
    try
    {
      ByteArrayInput bis = new ByteArrayInput(getValue());
      BitString bs = new BitString(bis);
      usage = new boolean[bs.bitLength()];
      int i = 0;
      try
      {
        for (; i < usage.length; i++)
          usage[i] = bs.getBit(i);
      } catch (ArrayIndexOutOfBoundsException ae)
      {
        throw new ASN1Exception("Unknown cert usage flag: " + i);
      }
    } catch (IOException e)
    {
      throw new IllegalStateException(e.toString());
    }
    dirty = true;
  }

  public String toString()
  {
    if (!dirty) decode();
    StringBuffer sb = new StringBuffer ("netscapeCertTypeExtension {oid = " 
        + oid.asString() + ", critical = " + this.isCritical()
        + ", value = [");
    boolean sep = false;
    // Only the eight labelled positions are printed; decoded bits beyond index 7 are kept in usage
    // but never shown.
    for (int i = 0; i < indices.length; i++) 
    {
      if (isSet(i)) 
      {
        if (sep) sb.append(", ");
          sep = true;
          sb.append(usageNames[i]);
      }
    }
    sb.append("]}");
    return sb.toString();
  }
}
