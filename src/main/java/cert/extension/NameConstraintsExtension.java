/*
 * Decodes the name constraints extension into two optional lists of names: permitted subtrees
 * tagged 0 and excluded subtrees tagged 1. Both getters and toString decode lazily. A list stays
 * null when its element is absent, and decode rejects a value that carries neither. For each
 * subtree, only the first element of its sequence becomes an AccessDescription.
 */
package cert.extension;

import asn1.ASN1Exception;
import asn1.ASN1ObjectIdentifier;
import asn1.ASN1Sequence;
import asn1.DERReader;
import com.ixvetro.utils.ByteArrayInput;
import com.ixvetro.utils.ByteUtils;
import x509.extensions.AccessDescription;
import x509.extensions.Extension;
import x509.extensions.ExtensionOids;

import java.io.IOException;
import java.util.Vector;

/**
 * Class NameConstraintsExtension.
 * 
 *
 */
public class NameConstraintsExtension extends Extension
{
  private static final ASN1ObjectIdentifier oid = ExtensionOids.NAME_CONSTRAINTS_OID;
  private Vector permitted;
  private Vector excluded;

  /**
   * Constructor.
   */
  public NameConstraintsExtension()
  {
    super(oid);
  }

  /**
   * Method getPermitted.
   * @return Returns the permitted.
   */
  public Vector getPermitted()
  {
    if (!dirty) decode();
    return permitted;
  }

  /**
   * Method getExcluded.
   * @return Returns the excluded.
   */
  public Vector getExcluded()
  {
    if (!dirty) decode();
    return excluded;
  }

  private void decode()
  {
    try
    {
      ByteArrayInput bis = new ByteArrayInput(this.getValue());
      DERReader r = new DERReader(bis);

      if (r.hasNext() && r.getTagNumber() == 0)
      {
        // implicitly tagged subtrees, re-read as SEQUENCE (tag 16)
        r.setTagNumber(16);
        // A second reader over the retagged element walks the subtrees one sequence at a time.
        DERReader r2 = new DERReader(r);
        permitted = new Vector();
        while (r2.hasNext())
        {
          ASN1Sequence seq = new ASN1Sequence (r2);
          // Only seq.get(0) is used, so any further elements of a subtree sequence are read but
          // not kept.
          permitted.addElement(new AccessDescription(ByteUtils.asInputStream(seq.get(0))));
        }
        r2.finish();
      }
      // The excluded element is looked for only after the permitted one, so it must follow it in
      // the value.
      if (r.hasNext() && r.getTagNumber() == 1)
      {
        r.setTagNumber(16);
        DERReader r2 = new DERReader(r);
        excluded = new Vector();
        while (r2.hasNext())
        {
          ASN1Sequence seq = new ASN1Sequence (r2);
          excluded.addElement(new AccessDescription(ByteUtils.asInputStream(seq.get(0))));
        }
        r2.finish();
      }
      r.finish();
      // Either list alone is enough. For example, a value holding only a tag-1 element leaves
      // permitted null and excluded filled, and that is accepted.
      if (permitted == null && excluded == null)
        throw new ASN1Exception("No name constraints defined for extension");
    } catch (IOException e)
    {
      throw new IllegalStateException(e.toString());
    }
    dirty = true;
  }

  public String toString()
  {
    if (!dirty) decode();
    StringBuffer sb = new StringBuffer ("nameConstraintsExtension {oid = "
         + oid.asString() + ", critical = " + this.isCritical() 
         + ", value = [");

    // another records whether the permitted part was written, so a comma goes before the excluded
    // part only when both are present.
    boolean another = false;

    if (getPermitted() != null)
    {
      sb.append ("permitted = {");
      boolean sep = false;
      int size = getPermitted().size();
      for (int i = 0; i < size; i++) 
      {
        if (sep) sb.append (", ");
        sb.append(getPermitted().elementAt(i).toString());
        sep = true;
      }
      sb.append("}");
      another = true;
    }
    if (getExcluded() != null)
    {
      if (another) sb.append (", ");
      sb.append ("excluded = {");
      boolean sep = false;
      int size = getExcluded().size();
      for (int i = 0; i < size; i++) 
      {
        if (sep) sb.append (", ");
        sb.append(getExcluded().elementAt(i).toString());
        sep = true;
      }
      sb.append("}");
    }
    sb.append("]}");

    return sb.toString();
  }
}
