/*
 * Models a certificate that is either read from DER or assembled from fields, then signed with the
 * issuer private key and written out. input splits the outer sequence into the to-be-signed part,
 * the algorithm and the signature, then reparses the to-be-signed part into its fields; the inner
 * and outer algorithm IDs must match. The to-be-signed sequence, the signature and the full
 * encoding are built lazily and cached. setIssuer clears all three, while sign and input clear
 * only the outer encoding. isValid runs the issuer and revocation checks only when an issuer
 * certificate or a CRL is set.
 */
package x509.extensions;

import asn1.ASN1Encodable;
import asn1.ASN1ObjectIdentifier;
import asn1.ASN1Sequence;
import asn1.Asn1ConstructedTagged;
import asn1.BitString;
import asn1.DERReader;
import asn1.IntegerValue;
import asn1.TimeValue;

import com.ixvetro.crypto.AlgorithmKey;
import com.ixvetro.crypto.CryptoException;
import com.ixvetro.crypto.RandomSource2;
import com.ixvetro.crypto.SignatureEngine;
import com.ixvetro.crypto.PKCS5Exception;
import com.ixvetro.crypto.PrivateKey;
import com.ixvetro.crypto.MessageDigest;

import cert.extension.BasicConstraintsExtension;
import cert.extension.KeyUsageExtension;

import java.io.Externalizable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

/**
 * X.509 certificate.
 */
public class X509Certificate extends BagBase 
    implements ASN1Encodable, Externalizable {
    /** To-be-signed portion of certificate, or null */
    private ASN1Sequence tbsSequence;

    /** Signature algorithm, or null */
    private com.ixvetro.crypto.AlgorithmIdentifier sigAlgId;

    /** Signature bits, or null */
    private byte[] signature;

    /** Serial number of certificate */
    private BigInteger serialNumber;

    /** Name of issuer */
    private DistinguishedName issuer;

    /** Validity dates */
    private Date notBefore, notAfter;

    /** X.509v3 extensions, or null */
    private ExtensionSet extensions = null;

    /** Private key to sign certificate with */
    private PrivateKey issuerPrivateKey;
    
    /** CRL to check for revocation, or null */
    private RevocationList issuerCrl;
    
    /** Issuer certificate, or null */
    private X509Certificate issuerCertificate;

    protected boolean initialized = false;
    
    /** Cached ASN.1 encoding of certificate, or null if not known */
    private ASN1Sequence encodedCert = null;

    /** Digest used for fingerprints, or null */
    private transient MessageDigest digest = null;

    /** Constructs an empty certificate. */
    public X509Certificate() {
    }

    /** Constructs certificate from input. */
    public X509Certificate(InputStream in) throws IOException {
	input(in);
    }

    /** Constructs certificate from DER file. */
    public X509Certificate(File file) throws IOException {
	InputStream in = new FileInputStream(file);
	try {
	    input(in);
	} finally {
	    in.close();
	}
    }

    /**
     * Only sets the flag. Every accessor calls this first, so a subclass override runs before the
     * first field access.
     */
    protected void initialize() {
	initialized = true;
    }
    
    /**
     * Signs certificate with signature algorithm in algorithm identifier,
     * and generates signature bits.
     */
    public void sign() throws PKCS5Exception {
	sign(RandomSource2.getDefault());
    }

    /** 
     * Signs certificate with randomness from randomSource.
     */
    public void sign(RandomSource2 randomSource) throws PKCS5Exception {
	if (!initialized) { initialize(); }
	// A private key is required before anything is built; without one, signing fails with PKCS5Exception.
	if (issuerPrivateKey == null) {
	    throw new PKCS5Exception("Cannot sign certificate, no issuer private key set");
	}
	// A cached to-be-signed sequence is reused, so a certificate read by input is signed over the
	// sequence that was parsed. When the sequence has to be built, the build may derive sigAlgId
	// from the private key.
	ASN1Sequence tbs = tbsCertificate();
	try {
	    SignatureEngine sigAlg = SignatureEngine.createSignature(issuerPrivateKey);
	    if (sigAlgId == null) {
	        throw new PKCS5Exception("Cannot sign certificate, no signature algorithm set");
	    }
	    sigAlg.initAlgorithm(sigAlgId);
	    sigAlg.setRandom(randomSource);
	    sigAlg.setSignature(com.ixvetro.utils.ByteUtils.encodeToBytes(tbs));
	    // The result replaces any previously stored signature.
	    signature = sigAlg.sign();
	} catch (com.ixvetro.crypto.AlgorithmException ae) {
	    throw new PKCS5Exception(ae.toString());
	}
	// Only the outer encoding is dropped; the signed to-be-signed sequence stays cached.
	clearEncoding();
    }

    /** 
     * Returns signature, generates signature bits if necessary.
     */
    public byte[] getSignature() throws PKCS5Exception {
	if (!initialized) { initialize(); }
	// A missing signature is created on demand. Reading the signature of an unsigned certificate
	// therefore needs an issuer private key, or PKCS5Exception is thrown.
	if (signature == null) {
	    sign();
	}
	return signature;
    }

    /** Reads certificate from DER stream. */
    public void input(InputStream in) throws IOException {
	DERReader r = new DERReader(in);
	// The outer sequence is read as three parts in a fixed order: the to-be-signed sequence, the
	// algorithm identifier, then the signature bits.
	tbsSequence = new ASN1Sequence(r);
	sigAlgId = new com.ixvetro.crypto.AlgorithmIdentifier(r);
	signature = BitString.decodeBytes(r);
	r.finish();

	// Parse what we received in tbsSequence
	r = new DERReader(com.ixvetro.utils.ByteUtils.asInputStream(tbsSequence));
	// The version field is optional and carries tag 0. Any other first tag number goes straight on
	// to the serial number.
	switch (r.getTagNumber()) {
	    case 0: {
	    	// Version number is read and discarded.
	        DERReader versionReader = new DERReader(r);
	        IntegerValue.readBigInteger(versionReader);
	        versionReader.finish();
	        break;
	    }
	}
	serialNumber = IntegerValue.readBigInteger(r);
	com.ixvetro.crypto.AlgorithmIdentifier tbsAlgID = new com.ixvetro.crypto.AlgorithmIdentifier(r);
	// The algorithm inside the to-be-signed part must equal the outer one, or the input is
	// rejected.
	if (!tbsAlgID.equals(sigAlgId)) {
	    throw new IOException("Inconsistent signature algorithm IDs");
	}
	DistinguishedName tbsIssuer = new DistinguishedName(r);
	// An issuer already set acts as an expectation, and a previous input also sets it. Reading a
	// second certificate with a different issuer into the same object therefore throws
	// IOException.
	if (issuer == null) {
	    issuer = tbsIssuer;
	} else if (!issuer.equals(tbsIssuer)) {
	    throw new IOException("Expected issuer {" + issuer + "}, got issuer {" + tbsIssuer + "}");
	}
	DERReader validityReader = new DERReader(r);
	// Validity holds exactly two times: not-before, then not-after.
	notBefore = TimeValue.readTime(validityReader);
	notAfter = TimeValue.readTime(validityReader);
	validityReader.finish();
	// The subject is stored in the inherited bagValue, and the next field goes into the inherited
	// encryption.
	bagValue = new DistinguishedName(r);
	encryption = com.ixvetro.utils.KeyCodec.readPublicKey(r);
	// Fields tagged 1 and 2 are optional. Each is read as a bit string after the tag number is set
	// to 3, and its content is dropped, so a rebuilt encoding does not contain it.
	if (r.getTagNumber() == 1) {
	    // Field is read and skipped
	    r.setTagNumber(3);
	    BitString.decodeBytes(r);
	}
	if (r.getTagNumber() == 2) {
	    r.setTagNumber(3);
	    BitString.decodeBytes(r);
	}
	// Without tag 3 the extensions stay null, so tbsCertificate omits the version field if it
	// rebuilds the sequence.
	if (r.getTagNumber() == 3) {
	    // Extensions
	    DERReader extensionReader = new DERReader(r);
	    this.extensions = new ExtensionSet(extensionReader);
	    extensionReader.finish();
	} else {
	    this.extensions = null;
	}
	r.finish();
	clearEncoding();
    }

    /** Returns cached tbs certificate or creates one. */
    private ASN1Sequence tbsCertificate() throws PKCS5Exception {
	if (!initialized) { initialize(); }
	// A certificate read by input keeps its parsed sequence, so this build path runs only after
	// clearCache, or for a certificate assembled from fields.
	if (tbsSequence == null) {
	    ASN1Sequence tbs = new ASN1Sequence();

	    // Version
	    if (extensions != null && extensions.size() > 0) {
		tbs.add(new Asn1ConstructedTagged(new IntegerValue(2L), 0));
	    }

	    // Serial number
	    tbs.add(new IntegerValue(serialNumber));

	    // Signature algorithm
	    if (sigAlgId == null && issuerPrivateKey != null) {
		sigAlgId = SignatureEngine.createSignature(issuerPrivateKey).getAlgID();
	    }
	    if (sigAlgId == null) {
	        throw new PKCS5Exception("Cannot build to-be-signed certificate, no signature algorithm set");
	    }
	    tbs.add(sigAlgId);

	    // Issuer
	    tbs.add(issuer);

	    // Validity
	    ASN1Sequence validity = new ASN1Sequence();
	    // notBefore and notAfter must both be set, because setTime fails on a null date.
	    Calendar notBeforeCal = Calendar.getInstance();
	    notBeforeCal.setTime(notBefore);
	    Calendar notAfterCal = Calendar.getInstance();
	    notAfterCal.setTime(notAfter);
	    // The flag is true only when the year is after 2049: a year of 2050 gives true and 2049
	    // gives false. The year is taken in the default time zone used by Calendar.getInstance.
	    validity.add(new TimeValue(notBefore, notBeforeCal.get(Calendar.YEAR) > 2049));
	    validity.add(new TimeValue(notAfter, notAfterCal.get(Calendar.YEAR) > 2049));
	    tbs.add(validity);

	    // Subject
	    tbs.add((DistinguishedName)bagValue);

	    // Subject public key
	    tbs.add(com.ixvetro.utils.KeyCodec.encodePublicKey(encryption));

	    // Extensions
	    if (extensions != null && extensions.size() > 0) {
		// Extensions are wrapped under tag 3, the same tag input reads them from.
		tbs.add(new Asn1ConstructedTagged(extensions, 3));
	    }

	    // Once this is cached, later field changes are not reflected until clearCache runs; in
	    // this class only setIssuer calls clearCache.
	    tbsSequence = tbs;

	}
	return tbsSequence;
    }

    /** Returns cached ASN.1 encoding of cert or creates one. */
    private ASN1Sequence buildCertificate() throws PKCS5Exception {
	// The outer encoding needs both the to-be-signed part and the signature, so building it can
	// sign the certificate through getSignature.
	if (encodedCert == null) {
	    ASN1Sequence cert = new ASN1Sequence();
	    cert.add(tbsCertificate());
	    cert.add(sigAlgId);
	    cert.add(new BitString(getSignature()));
	    encodedCert = cert;
	}
	return encodedCert;
    }

    /** Clears cached encodings. */
    private void clearEncoding() {
	encodedCert = null;
    }

    /** Clears cached values. */
    private void clearCache() {
	clearEncoding();
	// Dropping the signature together with the to-be-signed part makes the next output sign again
	// over the rebuilt content.
	tbsSequence = null;
	signature = null;
    }

    public void output(OutputStream out) throws IOException {
	try {
	    // A PKCS5Exception from building or signing is rethrown as WrappedIOException, carrying its text.
	    buildCertificate().output(out);
	} catch (PKCS5Exception pe) {
	    throw new com.ixvetro.utils.WrappedIOException(pe.toString());
	}
    }

    public int length() {
	try {
	    return buildCertificate().length();
	} catch (PKCS5Exception pe) {
	    // A PKCS5Exception from building or signing is rethrown as WrappedRuntimeException, carrying its text.
	    throw new com.ixvetro.utils.WrappedRuntimeException(pe.toString());
	}
    }

    /**
     * Returns true if certificate has no unsupported critical extension
     * and the current date is within its validity period. If the issuer
     * certificate is known, the issuer's right to certify, the issuer name
     * and the signature are checked. If the issuer CRL is known, the
     * revocation status is checked.
     *
     * @throws com.ixvetro.crypto.SignatureVerificationException Failed to check signature
     */
    public boolean isValid() throws com.ixvetro.crypto.SignatureVerificationException {
	if (!initialized) { initialize(); }
	// An unsupported critical extension ends the check before any date or signature work is done.
	if (hasUnsupportedCritical()) {
	    /* Don't analyze further */
	    return false;
	}
	if (!isDateValid()) {
	    return false;
	}
	// Issuer capability, the name match and the signature are checked, in that order, only when an
	// issuer certificate is set.
	if (issuerCertificate != null) {
	    if (!issuerMayCertify()) {
		return false;
	    }
	    if (!issuer.equals(issuerCertificate.getSubjectName())) {
		return false;
	    }
	    if (!verifySignature()) {
		return false;
	    }
	}
	// Revocation is checked only when a CRL is set.
	if (issuerCrl != null) {
	    if (!isNotRevoked()) {
		return false;
	    }
	}
	return true;
    }

    /** Returns true if issuer certificate is allowed to certify other 
     * certificates. */
    private boolean issuerMayCertify() {
	if (!initialized) { initialize(); }
	// A BasicConstraints extension must mark the issuer as a CA. When that extension is absent, an
	// issuer with any extensions is refused, and one with none moves on to the key usage check.
	BasicConstraintsExtension bc = (BasicConstraintsExtension)
	    issuerCertificate.getExtension(ExtensionOids.BASIC_CONSTRAINTS_OID);
	if (bc != null) {
	    if (!bc.isCa()) {
		return false;
	    }
	} else if (issuerCertificate.extensions != null
		   && issuerCertificate.extensions.size() > 0) {
	    // A v3 certificate without basic constraints is not a CA
	    return false;
	}
	KeyUsageExtension ku = (KeyUsageExtension)
	    issuerCertificate.getExtension(ExtensionOids.KEY_USAGE_OID);
	// Without key usage the issuer may certify; with it, the result depends on bit 5 alone.
	if (ku == null) {
	    return true;
	}
	// Certificate signing bit
	return ku.isSet(5);
    }

    /**
     * Returns true if current date is between notBefore and notAfter fields.
     */
    public boolean isDateValid() {
	if (!initialized) { initialize(); }
	Date now = new Date();
	// Both ends are inclusive: a current time equal to notBefore or notAfter counts as valid.
	return !now.before(notBefore) && !now.after(notAfter);
    }

    /**
     * Returns true if issuer signature is valid for certificate.
     *
     * @throws com.ixvetro.crypto.SignatureVerificationException Failed to verify signature
     */
    public boolean verifySignature() throws com.ixvetro.crypto.SignatureVerificationException {
	if (!initialized) { initialize(); }
	// The issuer certificate's public key is required, so calling this without an issuer
	// certificate throws IllegalStateException.
	if (issuerCertificate == null) {
	    throw new IllegalStateException("Issuer certificate not set");
	}
	try {
	    // The engine is chosen from getSignatureOid, which also makes sure the to-be-signed part
	    // exists.
	    SignatureEngine engine = SignatureEngine.createSignature
		(new com.ixvetro.crypto.AlgorithmIdentifier(getSignatureOid()));
	    engine.initVerify(issuerCertificate.getPublicKey());
	    engine.setSignature(com.ixvetro.utils.ByteUtils.encodeToBytes(tbsCertificate()));
	    // getSignature signs first if no signature is held, which requires an issuer private key.
	    engine.setData(getSignature());
	    return engine.verify();
	} catch (com.ixvetro.crypto.SignatureVerificationException fe) {
	    return false;
	} catch (com.ixvetro.crypto.AlgorithmException ae) {
	    throw new com.ixvetro.crypto.SignatureVerificationException(ae.toString());
	} catch (CryptoException pe) {
	    throw new com.ixvetro.crypto.SignatureVerificationException(pe.toString());
	} catch (com.ixvetro.utils.WrappedRuntimeException we) {
	    throw new com.ixvetro.crypto.SignatureVerificationException(we.toString());
	} catch (PKCS5Exception pe) {
	    throw new com.ixvetro.crypto.SignatureVerificationException(pe.toString());
	}
    }
    
    /**
     * Returns true if certificate has not been revoked.
     */
    public boolean isNotRevoked() {
	if (!initialized) { initialize(); }
	if (issuerCrl == null) {
	    throw new IllegalStateException("Issuer CRL not set");
	}
	// Revocation is looked up by this certificate's serial number alone.
	return !issuerCrl.isRevoked(serialNumber);
    }

    /**
     * Returns the subject.
     */
    public NamedString getSubject() {
	if (!initialized) { initialize(); }
	return bagValue;
    }

    /**
     * Returns public key.
     */
    public AlgorithmKey getPublicKey() {
	if (!initialized) { initialize(); }
	return encryption;
    }

    /**
     * Returns notAfter date.
     */
    public Date getNotAfter() {
	if (!initialized) { initialize(); }
	return notAfter;
    }

    /**
     * Returns the subject as a distinguished name.
     */
    public DistinguishedName getSubjectName() {
	if (!initialized) { initialize(); }
	return (DistinguishedName)bagValue;
    }

    /**
     * Returns issuer DN.
     */
    public DistinguishedName getIssuer() {
	if (!initialized) { initialize(); }
	return issuer;
    }

    /**
     * Sets DN of issuer and clears cached encodings.
     */
    public void setIssuer(DistinguishedName dn) {
	this.issuer = dn;
	// The issuer is assigned before the CRL comparison. On a mismatch the new issuer stays set and
	// the caches are not cleared when the exception is thrown.
	if (issuerCrl != null && !dn.equals(issuerCrl.getIssuer())) {
	    throw new IllegalStateException("Certificate issuer does not match CRL issuer");
	}
	// The issuer is part of the signed content, so both the to-be-signed part and the signature
	// must be rebuilt.
	clearCache();
    }

    /**
     * Sets issuer certificate that certifies this certificate.
     */
    public void setIssuerCertificate(X509Certificate certificate) {
	this.issuerCertificate = certificate;
	// The issuer certificate's subject is used only when no issuer is set; an existing issuer is
	// kept even if it differs.
	if (issuer == null) 
	    setIssuer(certificate.getSubjectName());
    }

    /**
     * Returns serial number.
     */
    public BigInteger getSerialNumber() {
	if (!initialized) { initialize(); }
	return serialNumber;
    }

    /**
     * Returns true if certificate has any unsupported critical extension.
     */ 
    public boolean hasUnsupportedCritical() {
	if (!initialized) { initialize(); }
	if (extensions != null && extensions.hasUnsupportedCritical()) {
	    return true;
	}
	return false;
    }

    /**
     * Returns extension of given type, or null if no such extension.
     */ 
    public Extension getExtension(ASN1ObjectIdentifier oid) {
	if (!initialized) { initialize(); }
	return (extensions == null) ? null : extensions.getExtension(oid);
    }

    /**
     * Returns fingerprint of the certificate encoding. The digest
     * instance is created on first use and reused afterwards.
     *
     * @throws IllegalStateException Cannot create digest instance
     */
    public byte[] getFingerprint() {
	if (!initialized) { initialize(); }
	try {
	    if (digest == null) {
		// Created on first use and kept. The field is transient, so a deserialized certificate
		// creates it again.
		digest = MessageDigest.getInstance(com.ixvetro.crypto.Algorithms.PKCS_2_5);
	    } 
	    // The fingerprint covers the full outer encoding, so it can trigger signing when no
	    // signature is held.
	    return digest.digest(com.ixvetro.utils.ByteUtils.encodeToBytes(buildCertificate()));
	} catch (com.ixvetro.crypto.AlgorithmException ae) {
	    throw new IllegalStateException("MD5 class not found. "
		+ ae.toString());
	} catch (PKCS5Exception pe) {
	    throw new IllegalStateException(pe.toString());
	}
    }

    /**
     * Returns OID specifying signature algorithm.
     */
    public ASN1ObjectIdentifier getSignatureOid() {
	try {
	    // Called for its side effect only: building the to-be-signed part can set sigAlgId from
	    // the issuer private key.
	    tbsCertificate();
	} catch (PKCS5Exception pe) {
	    throw new IllegalStateException(pe.toString());
	}
	if (sigAlgId != null) {
	    return sigAlgId.getOid();
	}
	throw new IllegalStateException("Signature algorithm not defined");
    }

    /**
     * Returns OID as dotted string specifying signature algorithm.
     */
    public String getSignatureOidString() {
	return getSignatureOid().asString();
    }

    /**
     * Convenience method for verifying a signature on given data with
     * the public key of this certificate.
     * @param data - the bytes of the signed data
     * @param signature - the bytes of the signature
     * @param sigAlg - the signature algorithm
     * @return true if signature matches
     */
    public boolean verifySignature(byte[] data, byte[] signature, 
				   com.ixvetro.crypto.AlgorithmIdentifier sigAlg) 
	throws com.ixvetro.crypto.SignatureVerificationException {
	if (!initialized) { initialize(); }
	try {
	    SignatureEngine engine = 
		SignatureEngine.createSignature(sigAlg);
	    // Uses this certificate's own public key, whereas the no-argument verifySignature uses the
	    // issuer's.
	    engine.initVerify(encryption);
	    engine.setSignature(data);
	    engine.setData(signature);
	    return engine.verify();
	} catch (com.ixvetro.crypto.AlgorithmException ae) {
	    throw new com.ixvetro.crypto.SignatureVerificationException(ae.toString());
	} catch (CryptoException pe) {
	    throw new com.ixvetro.crypto.SignatureVerificationException(pe.toString());
	}
    }

    /**
     * Returns true if given object is a certificate with the same encoding.
     */
    public boolean equals(Object object) {
	if (!initialized) { initialize(); }
	// Instances of subclasses are accepted, since only the encodings are compared.
	if (object == null || (object instanceof X509Certificate) == false) {
	    return false;
	}
	final X509Certificate cert = (X509Certificate)object;
	return encodingEquals(cert);
    }

    /**
     * Returns true if equal encoding.
     */
    private boolean encodingEquals(X509Certificate cert) {
	if (!initialized) { initialize(); }
	return com.ixvetro.utils.ByteUtils.arraysEqual(com.ixvetro.utils.ByteUtils.encodeToBytes(this),
	    com.ixvetro.utils.ByteUtils.encodeToBytes(cert));
    }

    /**
     * Returns hashCode for certificate.
     */
    public int hashCode() {
	if (!initialized) { initialize(); }
	return new String(com.ixvetro.utils.ByteUtils.encodeToBytes(this)).hashCode();
    }

    public String toString() {
	if (!initialized) { initialize(); }
	String result = "";
	// Building the string computes the fingerprint and the signature OID. It can therefore sign
	// the certificate, or throw IllegalStateException when no algorithm or key is available.
	result += "{ fingerprint = " + com.ixvetro.utils.ByteUtils.toHex(getFingerprint());
	result += ", notBefore = " + notBefore;
	result += ", notAfter = " + notAfter;
	result += ", holder = " + bagValue;
	result += ", issuer = " + issuer;
	result += ", serialNo = " + serialNumber;
	result += ", sigAlgOID = " + getSignatureOidString();
	result += ", key = " + encryption;
	if (extensions != null && extensions.size() > 0) {
	    result += ", extensions = {";
	    // The flag stays false until the first extension is written, so separators appear only
	    // between extensions.
	    boolean first = false;
	    Enumeration elements = extensions.getExtensions().elements();
	    while (elements.hasMoreElements()) {
		if (first == true) {
		    result += ", ";
		}
		result += (Extension)elements.nextElement();
		first = true;
	    }
	    result += " }";
	}
	result += " }";
	return result;
    }

    // ==========================================================================
    // Externalizable implementation
    // ==========================================================================

    /**
     * Writes the DER encoding of the certificate.
     */
    public void writeExternal(ObjectOutput objectOutput) 
	throws IOException {
	objectOutput.writeObject(com.ixvetro.utils.ByteUtils.encodeToBytes(this));
    }

    /**
     * Reads the DER encoding of the certificate.
     */
    public void readExternal(ObjectInput objectInput)
	throws IOException, ClassNotFoundException {
	byte[] value;
	try {
	    value = (byte[])objectInput.readObject();
	} catch (ClassCastException e) {
	    // An object that is not a byte array is reported as WrappedIOException wrapping the ClassCastException.
	    throw new com.ixvetro.utils.WrappedIOException(e);
	}
	// input keeps any issuer already set on this object, so reading a certificate with a different
	// issuer into it throws IOException.
	input(new com.ixvetro.utils.ByteArrayInput(value));
    }

}
