/*
 * Models the issuing distribution point extension of a CRL: an optional distribution point name,
 * flags limiting the CRL to user or CA certificates, optional reason flags and an indirect-CRL
 * flag. Getters and toString decode lazily from the stored value. If no value is stored yet,
 * decode first encodes the current fields into one and parses it back. Optional elements are
 * recognised by context tags 0 through 4, in that order.
 */
package cert.extension;

import asn1.ASN1Boolean;
import asn1.ASN1Exception;
import asn1.ASN1ObjectIdentifier;
import asn1.ASN1Sequence;
import asn1.Asn1ConstructedTagged;
import asn1.BitString;
import asn1.DERReader;
import asn1.RawElement;
import com.ixvetro.utils.ByteArrayInput;
import com.ixvetro.utils.ByteUtils;
import x509.extensions.CrlDistPointName;
import x509.extensions.CrlReason;
import x509.extensions.Extension;
import x509.extensions.ExtensionOids;

import java.io.IOException;

/**
 * Class IssuingDistributionPointExtension.
 * 
 */
public class IssuingDistributionPointExtension extends Extension
{
  private static final ASN1ObjectIdentifier oid = ExtensionOids.ISSUING_DISTRIBUTION_POINT_OID;
  private CrlDistPointName distributionPoint = null;
  private boolean onlyUserCerts = false;
  private boolean onlyCaCerts = false;
  /**
   * reasonFlags is indexed by bit position in the reason bit string and is null when that element
   * is absent. reasonCount counts the bits copied into it.
   */
  private boolean[] reasonFlags;
  private int reasonCount;
  private boolean indirectCrl = false;

  /**
   * Constructor.
   */
  public IssuingDistributionPointExtension()
  {
    super(oid);

  }

  /**
   * Method getDistributionPoint.
   * @return Returns the distributionPoint.
   */
  public CrlDistPointName getDistributionPoint()
  {
    if (!dirty) decode();
    return distributionPoint;

  }

  /**
   * Method isOnlyUserCerts.
   * @return Returns the onlyUserCerts.
   */
  public boolean isOnlyUserCerts()
  {
    if (!dirty) decode();
    return onlyUserCerts;
  }

  /**
   * Method isOnlyCaCerts.
   * @return Returns the onlyCaCerts.
   */
  public boolean isOnlyCaCerts()
  {
    if (!dirty) decode();
    return onlyCaCerts;
  }

  /**
   * Method isIndirectCrl.
   * @return Returns the indirectCrl.
   */
  public boolean isIndirectCrl()
  {
    if (!dirty) decode();
    return indirectCrl;
  }

  /**
   * Builds the sequence only from fields that differ from their defaults, so false flags and a
   * null name are left out rather than written. For example, onlyCaCerts true on its own yields a
   * sequence with one element tagged 2.
   */
  private byte[] encode()
  {
    ASN1Sequence seq = new ASN1Sequence ();
    if (distributionPoint != null)
      seq.add (new Asn1ConstructedTagged (distributionPoint, 0));
    if (onlyUserCerts)
      seq.add (new RawElement (new ASN1Boolean (true),1));
    if (onlyCaCerts)
      seq.add (new RawElement(new ASN1Boolean (true),2));
    // Reasons are written only when flags exist and at least one bit was counted. They go out as a
    // bit string whose length is the array length.
    if ((reasonFlags != null) && (reasonCount > 0))
    {
      BitString bs = new BitString (reasonFlags.length);
      for (int i=0; i < reasonFlags.length; i++)
        if (reasonFlags[i])
          bs.setBit(i);
      seq.add (new RawElement(bs,3));
    }
    if (indirectCrl)
      seq.add (new RawElement(new ASN1Boolean (true),4));
    byte[] b = ByteUtils.encodeToBytes (seq);
    dirty = true;
    return b;
  }

  private void decode ()
	{
		try
		{
		  if (this.getValue() == null)
			  this.setValue (encode());
			ByteArrayInput bis = new ByteArrayInput(this.getValue());
			DERReader der = new DERReader (bis);
			// Each optional element is read only when the next tag matches; otherwise its field is
			// reset to the default, so a re-decode never keeps stale values.
			if (der.hasNext() && der.getTagNumber() == 0)
			{
			  // The distribution point name is read through a nested reader on the tag-0 element,
			  // and that reader is finished before the outer one moves on.
			  DERReader r = new DERReader (der, 0);
			  distributionPoint = new CrlDistPointName (r);
			  r.finish();
			} else
				distributionPoint = null;
			// implicitly tagged fields are re-read with their universal tags (1: BOOLEAN, 3: BIT STRING)
			if (der.hasNext() && der.getTagNumber() == 1)
			{
				der.setTagNumber (1);
				onlyUserCerts = ASN1Boolean.readBoolean(der);
			} else
				onlyUserCerts = false;
			if (der.hasNext() && der.getTagNumber() == 2)
			{
				der.setTagNumber (1);
				onlyCaCerts = ASN1Boolean.readBoolean (der);
			} else
				onlyCaCerts = false;
			if (der.hasNext() && der.getTagNumber() == 3)
			{
				der.setTagNumber (3);
				BitString bs = new BitString(der);
				// The array length equals the bit length; for example, a five-bit string gives
				// five flags. An ArrayIndexOutOfBoundsException from getBit is reported as an
				// unknown reason flag at index i.
				reasonFlags = new boolean[bs.bitLength()];
				int i = 0;
				try
				{
          for (; i < reasonFlags.length; i++)
          {
            reasonFlags[i] = bs.getBit(i);
            reasonCount++;
          }
				} catch (ArrayIndexOutOfBoundsException ae)
				{
					throw new ASN1Exception("Unknown reasons flag: " + i);
				}
			} else
			{
				reasonFlags = null;
				reasonCount = 0;
			}
			if (der.hasNext() && der.getTagNumber() == 4)
			{
			  der.setTagNumber (1);
			  indirectCrl = ASN1Boolean.readBoolean(der);
			} else
			  indirectCrl = false;
			der.finish();
		}catch (IOException e)
		{
			throw new IllegalStateException (e.toString());
		}
		dirty = true;
	}

  public String toString()
  {
    if (!dirty) decode();
    StringBuffer res = new StringBuffer ("issuingDistPointExtension {oid = "
       + oid.asString() + ", critical = " + this.isCritical() + ", value = [");
    boolean sep = false;
    if (this.getDistributionPoint() != null) {
      res.append("distPointName = " + getDistributionPoint());
      sep = true;
    }

    if (sep) res.append (", ");
    res.append ("onlyContainsUserCerts = " + this.isOnlyUserCerts());
    res.append (", onlyContainsCACerts = " + this.isOnlyCaCerts());

    // Reason names are looked up in CrlReason.ALL by bit position. A null flag array prints null
    // inside the braces.
    res.append (", onlySomeReasons = {");
    if (reasonFlags != null)
    {
      sep = false;
      for (int i = 0; i < reasonFlags.length; i++)
      {
        if (reasonFlags[i])
        {
          if (sep) res.append (", ");
          res.append (CrlReason.ALL[i]);
          sep = true;
        }
      }
    }
    else
      res.append("null");
    res.append("}");
    res.append (", indirectCRL = " + this.isIndirectCrl());
    res.append ("]}");
    return res.toString();
  }
}
