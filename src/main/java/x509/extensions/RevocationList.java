/*
 * Assembles, signs and DER-encodes an X.509 v2 CRL from its issuer, update times, revoked entries
 * and extensions. buildTbsCertList builds the to-be-signed sequence once and caches it in
 * tbsCertList. sign encodes that sequence, signs it with signingKey and stores signatureValue.
 * buildEncoded wraps the three top-level parts and caches them in encoded. output, length and
 * equals all go through buildEncoded, which signs on demand when no signature is stored, so
 * signingKey must be usable by then.
 */
package x509.extensions;

import asn1.ASN1Encodable;
import asn1.ASN1Sequence;
import asn1.Asn1ConstructedTagged;
import asn1.BitString;
import asn1.DERReader;
import asn1.IntegerValue;
import asn1.TimeValue;

import com.ixvetro.crypto.AlgorithmException;
import com.ixvetro.crypto.AlgorithmIdentifier;
import com.ixvetro.crypto.CryptoException;
import com.ixvetro.crypto.PKCS5Exception;
import com.ixvetro.crypto.PrivateKey;
import com.ixvetro.crypto.RandomSource2;
import com.ixvetro.crypto.SignatureEngine;
import com.ixvetro.utils.ByteStreamException;
import com.ixvetro.utils.ByteUtils;
import com.ixvetro.utils.WrappedRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An ASN.1 X.509 v2 certificate revocation list.
 * The encoding of this type corresponds to:
 * <pre>
 *  CertificateList ::= SEQUENCE {
 *    tbsCertList TBSCertList,
 *    signatureAlgorithm AlgorithmIdentifier,
 *    signature BIT STRING }
 *  
 *  TBSCertList ::= SEQUENCE {
 *    version Version constraint (v2) OPTIONAL,
 *    signature AlgorithmIdentifier,
 *    issuer Name,
 *    thisUpdate Time,
 *    nextUpdate Time OPTIONAL,
 *    revokedCertificates SEQUENCE RevokedCertificate OPTIONAL,
 *    crlExtensions [0] EXPLICIT Extensions OPTIONAL } 
 * </pre>
 * If nextUpdate is not set then it will not appear in the output.
 */
public class RevocationList implements ASN1Encodable {

  // Cached or derived values.
  private ASN1Sequence tbsCertList = null;

  /**
   * When left null it is chosen from signingKey in buildTbsCertList. It is written both inside the
   * TBS sequence and after it.
   */
  private AlgorithmIdentifier signatureAlgorithm = null;
  /**
   * Null until sign runs; getSignatureValue signs on the first request.
   */
  private byte[] signatureValue = null;


  // Lazy encoding info.
  private DistinguishedName issuer;
  /**
   * Defaults to the time the list is constructed.
   */
  private Date thisUpdate = new Date();
  private Date nextUpdate = null;
  /**
   * Maps each serial number to its RevokedCertificate; serialOrder holds the same keys in the
   * order buildTbsCertList and toString walk them.
   */
  private Hashtable revokedBySerial = null;
  private Vector serialOrder = null;
  
  private ExtensionSet extensions = null;
  
  
  /**
   * Key used to sign the list; it must be set before the list is output.
   */
  private PrivateKey signingKey;
  
  
  // Cached or derived values again.
  private ASN1Sequence encoded = null;

  public RevocationList () { }

  /** Constructs the list from its DER encoding. */
  public RevocationList (InputStream in) throws IOException { input(in); }

  /**
   * Reads a DER-encoded CRL. The to-be-signed sequence and the signature are kept as read, so the
   * list is written back unchanged; the optional fields are told apart by their tags.
   */
  public void input (InputStream in) throws IOException {
    clearCache();
    DERReader r = new DERReader(in);
    tbsCertList = new ASN1Sequence(r);
    signatureAlgorithm = new AlgorithmIdentifier(r);
    signatureValue = BitString.decodeBytes(r);
    r.finish();
    r = new DERReader(ByteUtils.asInputStream(tbsCertList));
    if (r.getTagNumber() == 2) // version
      IntegerValue.readBigInteger(r);
    if (!new AlgorithmIdentifier(r).equals(signatureAlgorithm))
      throw new IOException("Inconsistent signature algorithm IDs");
    issuer = new DistinguishedName(r);
    thisUpdate = TimeValue.readTime(r);
    int tag = r.getTagNumber();
    nextUpdate = (tag == 23 || tag == 24) ? TimeValue.readTime(r) : null;
    revokedBySerial = new Hashtable();
    serialOrder = new Vector();
    if (r.getTagNumber() == 16) {
      DERReader entries = new DERReader(r);
      while (entries.hasNext()) {
        RevokedCertificate entry = new RevokedCertificate(entries);
        revokedBySerial.put(entry.getSerialNumber(), entry);
        serialOrder.addElement(entry.getSerialNumber());
      }
      entries.finish();
    }
    extensions = null;
    if (r.hasNext()) { // [0] crlExtensions
      DERReader extensionReader = new DERReader(r, 0);
      extensions = new ExtensionSet(extensionReader);
      extensionReader.finish();
    }
    r.finish();
    clearCache();
  }

  /**
   * Get the issuer distinguished name.
   */
  public DistinguishedName getIssuer () { return issuer; }



  
  public RevokedCertificate findRevoked (BigInteger serialNumber) {
    // Returns null when there are no entries or none matches; BigInteger keys compare by value, so
    // any instance with the same number finds the entry.
    return (revokedBySerial!=null)
      ? (RevokedCertificate)revokedBySerial.get(serialNumber)
      : null;
  }
  
  public boolean isRevoked (BigInteger serialNumber) {
    return (findRevoked(serialNumber) != null);
  }
  
  
  
  
  /**
   * Sign and get the signature value.
   */
  public void sign () throws PKCS5Exception {
    sign(RandomSource2.getDefault());  
  }
  
  /**
   * Sign and get the signature value using another random source.
   */
  public void sign (RandomSource2 random) throws PKCS5Exception {
    // buildTbsCertList returns the cached sequence once it is built, and may first set
    // signatureAlgorithm from signingKey, so the engine below uses the algorithm the list
    // declares.
    ASN1Sequence theSignableBits = buildTbsCertList();
    try {
      SignatureEngine signature = 
        SignatureEngine.createSignature(signatureAlgorithm);
      signature.initSign(signingKey);
      signature.setRandom(random);
      // The engine is given the DER bytes of the TBS sequence, which is the data the signature
      // covers.
      signature.setSignature(ByteUtils.encodeToBytes(theSignableBits));
      // Whether signing succeeds or fails, the finally block drops encoded, so the next output
      // rebuilds the outer sequence with the current signatureValue.
      signatureValue = signature.sign();
    } catch (AlgorithmException ex) { throw new PKCS5Exception(ex.toString());
    } catch (CryptoException ex) { throw new PKCS5Exception(ex.toString());
    } finally { clearCache(); }
  }
  
  /**
   * Get the signature value, signing the list first if it is not yet signed.
   */
  public byte[] getSignatureValue () throws PKCS5Exception {
    // Signs with the default random source only when no signature has been computed yet.
    if (signatureValue==null)
      sign();
    return signatureValue;
  }
  
  
  private ASN1Sequence buildTbsCertList () {
    if (this.tbsCertList==null) {
      ASN1Sequence crl = new ASN1Sequence();
      // The version is written only when there are extensions.
      crl:{
        // The labeled block crl (a label, which lives apart from the variable crl) lets break add
        // the version at most once. It is added when the list has extensions, or at the first
        // revoked entry that has its own extensions. Value 1 denotes v2.
        if (extensions != null && extensions.size()>0) {
          crl.add(new IntegerValue(1L));
          break crl;
        } else if (revokedBySerial != null && revokedBySerial.size()>0) {
          // if any extension at all 
          Enumeration en = serialOrder.elements();
          while (en.hasMoreElements()) {
            RevokedCertificate t = (RevokedCertificate)revokedBySerial.get(en.nextElement());
            if (t.getExtensions()!=null && t.getExtensions().size()>0) {
              crl.add(new IntegerValue(1L));
              break crl;
            }
          }
        }
      }
      // Derived from signingKey when unset; the NullPointerException catch maps a missing key to
      // IllegalStateException.
      if (signatureAlgorithm==null) {
        try {
        signatureAlgorithm =
          SignatureEngine.createSignature(signingKey).getAlgID();
        } catch (PKCS5Exception ex) {
          throw new IllegalStateException(ex.toString());
        } catch (NullPointerException ex) {
          throw new IllegalStateException("Issuer signing key must be set befor output");
        }
      }
      crl.add(signatureAlgorithm);
      crl.add(issuer);
      Calendar time = Calendar.getInstance();
      time.setTime(thisUpdate);
      // TimeValue's second argument is true only for years after 2049, so 2049 gives false and
      // 2050 gives true; X.509 encodes dates from 2050 on as GeneralizedTime and earlier ones as
      // UTCTime.
      crl.add(new TimeValue(
        thisUpdate, time.get(Calendar.YEAR)>2049));
      if (nextUpdate!=null) {
        time = Calendar.getInstance();
        time.setTime(nextUpdate);
        crl.add(new TimeValue(
          nextUpdate, time.get(Calendar.YEAR)>2049));
      }
      
      // Entries are written in serialOrder order, and the whole sequence is omitted when there are
      // none, as the optional field allows.
      if (revokedBySerial!=null && revokedBySerial.size()>0) {
        ASN1Sequence revoked = new ASN1Sequence();
        Enumeration en = serialOrder.elements();
        while (en.hasMoreElements()) {
          revoked.add((RevokedCertificate)revokedBySerial.get(en.nextElement()));
        }
        crl.add(revoked);
      }
      if (extensions!=null && extensions.size()>0) {
        // Extensions go inside explicit tag 0, and only when there is at least one.
        crl.add(new Asn1ConstructedTagged(extensions, 0));
      }
      this.tbsCertList = crl;
    }
    return this.tbsCertList;
  }
  
  private ASN1Sequence buildEncoded () throws PKCS5Exception {
    if (this.encoded==null) {
      ASN1Sequence crl = new ASN1Sequence();
      // buildTbsCertList must run first because it may fill in signatureAlgorithm, which the next
      // add needs.
      crl.add(buildTbsCertList());
      crl.add(signatureAlgorithm);
      // getSignatureValue signs the list at this point if it has not been signed yet.
      crl.add(new BitString(getSignatureValue()));
      this.encoded = crl;
    }
    return this.encoded;
  }
  
	/**
	 * Write the ASN.1 DER encoding of this value to the given data sink.
	 */
	public void output (OutputStream out) throws IOException {
    try {
      buildEncoded().output(out);
    } catch (PKCS5Exception ex) {
      // A signing failure is rethrown as ByteStreamException.
      throw new ByteStreamException(ex.toString());
    }
	}

  
  private void clearCache () {
    this.encoded = null;
  }
  
	/**
	 * @return the number of bytes in its encoding.
	 */
	public int length() {
    try {
      // Signing may happen here too; since length declares no exceptions, a failure is wrapped in
      // an unchecked exception.
      return buildEncoded().length();
    } catch (PKCS5Exception ex) {
      throw new WrappedRuntimeException(ex.toString());
    }
	}
	
  public boolean equals (Object o) {
    if (o == null || !(o instanceof RevocationList)) return false;
    // Two lists are equal when their full DER encodings match byte for byte; encoding either one
    // may sign it first.
    return sameEncoding((RevocationList)o);
  }
  
  private boolean sameEncoding (RevocationList c) {
    return ByteUtils.arraysEqual(
      ByteUtils.encodeToBytes(this), ByteUtils.encodeToBytes(c));
  }
  
  public String toString () {
    String result = "issuer = " + this.issuer + ", thisUpdate = " + thisUpdate;
    if (this.nextUpdate!=null)
      result+= ", nextUpdate = " + nextUpdate;
    result += ", revokedCertificates = {";
    if (serialOrder != null) {
      Enumeration en = serialOrder.elements();
      while (en.hasMoreElements()) {
        // Entries are looked up through serialOrder, so the text follows the output order.
        RevokedCertificate t = (RevokedCertificate)revokedBySerial.get(en.nextElement());
        result += ("(" + t + ")");
        if (en.hasMoreElements())
          result += ", ";
      }
    }
    result += "}";
    if (extensions!=null && extensions.size()>0)
      result += ", extensions = " + extensions;
    return result;
  }
  

}
