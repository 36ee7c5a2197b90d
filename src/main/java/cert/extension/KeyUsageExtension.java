/*
 * Decodes the key usage extension, a bit string, into an array of flags indexed by bit position,
 * and maps the set positions to readable names. isSet and toString decode on first use. toString
 * walks the nine known positions and lists the names of those that are set.
 */
package cert.extension;

import asn1.ASN1Exception;
import asn1.ASN1ObjectIdentifier;
import asn1.BitString;
import com.ixvetro.utils.ByteArrayInput;
import x509.extensions.Extension;
import x509.extensions.ExtensionOids;

import java.io.IOException;

/**
 * Class KeyUsageExtension. Certificate extension for key usage.
 * 
 *
 */
public class KeyUsageExtension extends Extension
{
	private static final String[] usageNames =
		{ "DIGITAL SIGNATURE", "NON REPUDIATION", "KEY ENCIPHERMENT",
		"DATA ENCIPHERMENT", "KEY AGREEMENT", "KEY CERT_SIGN",
	"CRL SIGN", "ENCIPHER ONLY", "DECIPHER ONLY" };
	private static final int[] indices =
		{ 0, 1, 2, 3, 4, 5, 6, 7, 8 };
	private static final ASN1ObjectIdentifier oid = ExtensionOids.KEY_USAGE_OID;
	/**
	 * Starts as nine false flags. Decode replaces it with an array sized to the decoded bit
	 * length, which may be shorter or longer.
	 */
	private boolean[] usage = new boolean[indices.length];

	/**
	 * Constructor.
	 */
	public KeyUsageExtension()
	{
		super(oid);
	}

	/**
	 * Method isSet returns whether one of the usage flags is set.
	 * @param i index of flag to test; see indices above.
	 */
	public boolean isSet(int i)
	{
		if (!dirty)
			decode();
		// Indexes past the decoded length count as not set. For example, a three-bit string with
		// bits 0 and 2 set gives isSet(0) and isSet(2) true and isSet(8) false.
		return (usage == null || i >= usage.length) ? false : usage[i];
	}

	private void decode()
	{
		try
		{
			ByteArrayInput bis = new ByteArrayInput(this.getValue());
			BitString bs = new BitString(bis);
			usage = new boolean[bs.bitLength()];
      int i = 0;
			try
			{
				for (; i < usage.length; i++)
					usage[i] = bs.getBit(i);
			} catch (ArrayIndexOutOfBoundsException ae) {
				throw new ASN1Exception("Unknown key usage flag: " + i);
			}
		}catch (IOException e)
		{
			throw new IllegalStateException (e.toString());
		}
		dirty = true;
	}

  @ Override
  public String toString ()
  {
    if (!dirty) decode();
    StringBuffer sb = new StringBuffer ("keyUsageExtension {oid = " + oid.asString()
      + ", critical = " + this.isCritical() + ", value = [");
    boolean sep = false;
    for (int i = 0; i < indices.length; i++)
    {
      if (isSet(i))
      {
        if (sep) sb.append(", ");
        sep = true;
        sb.append (usageNames[i]);
      }
    }
    sb.append ("]}");
    return sb.toString();
  }

}
