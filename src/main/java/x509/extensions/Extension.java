package x509.extensions;

import asn1.ASN1Boolean;
import asn1.ASN1Encodable;
import asn1.ASN1ObjectIdentifier;
import asn1.ASN1OctetString;
import asn1.ASN1Sequence;
import asn1.DERReader;
import com.ixvetro.utils.AlgorithmNameRegistry;
import com.ixvetro.utils.ByteUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <pre>
 *
 * Extension  ::=  SEQUENCE  {
 *        extnId          OBJECT IDENTIFIER,
 *        critical        BOOLEAN DEFAULT FALSE,
 *        extnValue       OCTET STRING  }
 * </pre>
 * <p>The extnId is an OID identifying the specific extension and extnValue
 * holds the encoded bytes of the extension's data, wrapped in an
 * OCTET STRING.</p>
 *
 * @see ASN1OctetString
 * @see ASN1Sequence
 */

public class Extension
	implements ASN1Encodable
	{
	
	public final static ASN1ObjectIdentifier factoryOid = ExtensionOids.ALT_ROOT_1_OID;
	public final static ASN1ObjectIdentifier secondaryOid = ExtensionOids.ALT_ROOT_1_1_OID;
	public final static ASN1ObjectIdentifier serialNumberOid = ExtensionOids.SET_OID;
	public final static ASN1ObjectIdentifier registryOid = ExtensionOids.SET_1_OID;
	
	// Instance members
	
	private ASN1ObjectIdentifier oid; 												//The ASN1ObjectIdentifier for this Extension
	private boolean critical; 																//Whether the Extension is critical
	private byte[] value; 																		//The value for the Extension
	private ASN1Sequence encoded = null; 											//The ASN1Sequence encoded data
	protected boolean dirty = false; 													//Reset whenever a new value is set
	
	public Extension() {
	}
	
	protected Extension(ASN1ObjectIdentifier oid) {
		this(oid, false);
	}
	
	/**
	 * Protected constructor used by subclasses.
	 */
	protected Extension(ASN1ObjectIdentifier oid, boolean critical) {
		this.oid = oid;
		this.critical = critical;
	}
	
	/**
	 * Constructor with all fields set.
	 * @param oid - ASN1ObjectIdentifier, the ID of the extension
	 * @param critical - boolean, whether the extension is critical
	 * @param value - byte[], the data associated with the extension
	 */
	public Extension(ASN1ObjectIdentifier oid, boolean critical, byte[] value) {
		this.oid = oid;
		this.critical = critical;
		this.value = value;
	}
	
	
	/**
	 * Decodes an Extension from the stream.  If a handler class is
	 * registered for the OID, an instance of that class is created and
	 * filled in; otherwise a generic Extension is returned.
	 */
	public static Extension decode(InputStream in)
	throws IOException {
		DERReader der = new DERReader(in);
		ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier(der);
		boolean critical;
		// The BOOLEAN is read only when its tag comes next; since critical defaults to FALSE in
		// DER, an absent field means not critical.
		if (der.getTagNumber() == 1) // BOOLEAN tag
			critical = ASN1Boolean.readBoolean(der);
		else
			critical = false;
		byte[] content = ASN1OctetString.readOctetString(der);
		// Fails if anything follows extnValue inside this Extension's SEQUENCE.
		der.finish();
		// If there is a custom handler for this oid
		String className = AlgorithmNameRegistry.getInstance().getAttribute(oid, "extension");
		// With no handler registered, the OID, flag and raw bytes are kept as decoded.
		if (className == null) return new Extension(oid, critical, content);
		else {
			Extension ext = null;
			try {//Instantiate this Extension and return it's value
				// The handler class needs a public no-arg constructor and must extend Extension;
				// any failure here surfaces as an IOException instead of a generic Extension.
				ext = (Extension)Class.forName(className).newInstance();
				ext.setCritical(critical);
				// setValue runs last so the subclass sees critical already set, and both setters
				// drop any cached encoding.
				ext.setValue(content);
				return ext;
			} catch (IllegalAccessException e) {
				throw new IOException(e.toString());
			} catch (InstantiationException e) {
				throw new IOException(e.toString());
			} catch (ClassNotFoundException e) {
				throw new IOException(e.toString());
			} catch (ClassCastException e) {
				throw new IOException(e.toString());
			}
		}
	}
	/**
	 * Returns true if this is an Extension we know how to handle (ie.,
	 * there's a custom class to handle this Extension).
	 */
	public boolean hasCustomHandler() {
		// Looks up the same registry key as decode, so this is true exactly when decode would
		// build a subclass.
		return (AlgorithmNameRegistry.getInstance().getAttribute(getOid(), "extension") != null);
	}
	
	/**
	 * the ASN1ObjectIdentifies the format of the value
	 */
	public ASN1ObjectIdentifier getOid() {
		return oid;
	}
	/**
	 * boolean
	 */
	public boolean isCritical() {
		return critical;
	}
	/**
	 * Sets whether this extension is critical and clears the encoded
	 * values.
	 */
	protected void setCritical(boolean critical) {
		this.critical = critical;
		clearEncoded();
	}
	/**
	 * value is basically OCTET STRING (ie. a set of bytes - the byte encoding
	 * of an actual arbitrary datatype)
	 */
	public byte[] getValue() {
		return value;
	}
	/**
	 * Resets dirty to false and drops the cached SEQUENCE so the next output re-encodes from this
	 * value.
	 */
	protected void setValue(byte[] value) {
		this.value = value;
		clearEncoded();
		dirty = false;
	}
	
	/**
	 * Writes the DER-encoded object.
	 */
	public void output(OutputStream out)
			throws IOException {
		toSequence().output(out);
	}
	
	/**
	 * The SEQUENCE is built once and cached until a setter clears it; the constructors leave
	 * encoded null, so the first call always builds it.
	 */
	private ASN1Sequence toSequence() {
		if (encoded != null)
			return encoded;
		ASN1Sequence s = new ASN1Sequence();
		s.add(oid);
		// critical is written only when true, because DER omits a field equal to its DEFAULT;
		// writing FALSE would change the encoding.
		if (critical)
			s.add(new ASN1Boolean(critical));
		s.add(new ASN1OctetString(value));
		encoded = s;
		return encoded;
	}
	private void clearEncoded() {
		encoded = null;
	}
	public int length() {
		return toSequence().length();
	}
	
	/**
	 * Returns a human-readable summary of the fields in this object.
	 */
	public String toString() {
		return "oid = " + oid + ", " + "critical = " + critical + ", " + "value = " + ByteUtils.toHex(value);
	}
}
