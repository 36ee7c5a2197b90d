/*
 * Wraps the authority information access extension, handing the parsing of its stored value to
 * AuthorityInfoAccess and caching the result. getAccessDescriptions and toString decode on first
 * use.
 */
package cert.extension;

import asn1.ASN1Exception;
import asn1.ASN1ObjectIdentifier;
import com.ixvetro.utils.ByteArrayInput;
import x509.extensions.AuthorityInfoAccess;
import x509.extensions.Extension;
import x509.extensions.ExtensionOids;

import java.io.IOException;

/**
 * Class AuthorityInfoAccessExtension.
 * 
 *
 */
public class AuthorityInfoAccessExtension extends Extension
{
  private static final ASN1ObjectIdentifier oid = ExtensionOids.PKIX_1_1_OID;
  private AuthorityInfoAccess accessDescriptions;

  /**
   * Constructor.
   */
  public AuthorityInfoAccessExtension()
  {
    super(oid);
  }

  /**
   * Method getAccessDescriptions.
   * @return Returns the accessDescriptions.
   */
  public AuthorityInfoAccess getAccessDescriptions()
  {
    if (!dirty) decode();
    return accessDescriptions;
  }

  private void decode()
  {
    try
    {
      accessDescriptions = new AuthorityInfoAccess(new ByteArrayInput(getValue ()));
      // An AuthorityInfoAccess with no entries is treated as malformed. Because dirty is set only
      // afterwards, a later call repeats the decode and fails the same way.
      if (accessDescriptions.size() == 0)
        throw new ASN1Exception("Malformed extension contents");
    }
    catch (IOException e)
    {
      throw new IllegalStateException(e.toString());
    }
    dirty = true;
  }

  public String toString()
  {
    if (!dirty) decode();
    // The value part comes from the string form of AuthorityInfoAccess.
    return "authorityInfoAccessExtension {oid = " + oid.asString() + ", critical = " + isCritical()
      + ", value = " + getAccessDescriptions() + "}";
  }

}
