/*
 * Decodes the basic-constraints extension into a CA flag and an optional path length limit. Each
 * getter and toString decode the stored value on first use and then return the cached fields.
 */
package cert.extension;

import asn1.ASN1Boolean;
import asn1.ASN1Exception;
import asn1.ASN1ObjectIdentifier;
import asn1.DERReader;
import asn1.IntegerValue;
import com.ixvetro.utils.ByteArrayInput;
import x509.extensions.Extension;
import x509.extensions.ExtensionOids;

import java.io.IOException;
import java.math.BigInteger;

/**
 * Class BasicConstraintsExtension.
 * 
 *
 */
public class BasicConstraintsExtension extends Extension
{
  private static final ASN1ObjectIdentifier oid = ExtensionOids.BASIC_CONSTRAINTS_OID;
  private boolean ca = false;
  private BigInteger pathLen = null;

  /**
   * Constructor.
   */
  public BasicConstraintsExtension() {
    super(oid);
  }

  /**
   * Method isCa.
   * @return Returns the ca.
   */
  public boolean isCa()
  {
    if (!dirty) this.decode();
    return ca;
  }

  /**
   * Method getPathLen.
   * @return Returns the pathLen.
   */
  public BigInteger getPathLen()
  {
    if (!dirty) this.decode();
    return pathLen;
  }

  private void decode() {
    try {
      ByteArrayInput bis = new ByteArrayInput(this.getValue());
      DERReader r = new DERReader (bis);
      // tag 1: BOOLEAN
      if (r.hasNext() && r.getTagNumber() == 1)
        ca = ASN1Boolean.readBoolean (r);
      // Anything left after the optional flag is read as the path length, which is accepted only
      // when the CA flag was read as true. For example, a value holding only an INTEGER leaves ca
      // false and is rejected.
      if (r.hasNext()) {
        if (!ca)
          throw new ASN1Exception ("Malformed extension contents");
        else
          pathLen = IntegerValue.readBigInteger (r);
      }
      // With an empty value both checks are skipped, so ca stays false and pathLen stays null.
      r.finish();
    } catch (IOException e) {
      throw new IllegalStateException (e.toString());
    }
    dirty = true;
  }

  public String toString() {
    if (!dirty) this.decode();
    return  "basicConstraintsExtension {oid = " + oid.asString()
       + ", critical = " + this.isCritical() + ", value = ["
       + " CA = " +  this.isCa()
       + (this.getPathLen() != null ?  ", pathLen = " + this.getPathLen() : "") + "]}";
  }
}
