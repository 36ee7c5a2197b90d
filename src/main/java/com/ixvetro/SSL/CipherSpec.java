/*
 * Turns a numeric cipher suite code into the settings the handshake needs: a key exchange kind,
 * the server certificate kind, two key material byte counts, and separate read and write
 * CipherState objects. The constructors store the certificate list and then run init, whose switch
 * on the code cut to a short either fills every field or throws. An unlisted code, or a
 * CryptoException from building a cipher state, becomes an SSLAlertException with a fatal
 * internal-error alert under TLS1 and a fatal handshake-failure alert under SSL3. A static check
 * maps a suite to the certificate kind it needs and tests a certificate's key algorithm against
 * that kind.
 */
package com.ixvetro.SSL;

import asn1.ASN1ObjectIdentifier;
import com.ixvetro.crypto.AlgorithmIdentifier;
import com.ixvetro.crypto.Algorithms;
import com.ixvetro.crypto.CryptoException;

import java.io.IOException;

public final class CipherSpec {

	/** IDEA in CBC mode, 1.3.6.1.4.1.188.7.1.1.2; no other class names it. */
	private static final AlgorithmIdentifier IDEA_CBC = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.3.6.1.4.1.188.7.1.1.2"));

	/**
	 * Init builds this as a second instance with the same arguments as writeCipher, so after init
	 * the two directions do not share one CipherState object.
	 */
	private CipherState				readCipher;
	private int						keyExchange;					//NULL,
																	// RSA, DH
	private int						serverCertType;					//ANON,
																	// RSA,
																	// DH,
																	// DSA
	private CipherState				writeCipher;

	/**
	 * Kept for the life of the spec and passed unchanged into each cipher state that init builds.
	 */
	private CertificateList			certificateList;
	/**
	 * Suite codes above 0x7FFF are stored as negative values: 0xFF01 becomes -255, which is why
	 * init has negative case labels and toString masks with 0xFFFF.
	 */
	private short			cipherSuite;
	/**
	 * Equal to keyMaterial in every suite whose cipher states get false as the second argument; it
	 * is larger only in some suites with true there, such as suite 3 with 5 and 16 or suite 8 with
	 * 5 and 8.
	 */
	private int						expKeyMaterial;
	private int						keyMaterial;					// total
																	// key
																	// material
																	// needed

	public CipherSpec(CertificateList certificateList) throws IOException {
		// Delegates with suite 0 and version 3.0, so a fresh spec gets case 0 of init: no
		// algorithm in either cipher state, key exchange 0, certificate kind 0 and no key
		// material.
		this(0, new ProtocolVersion(3, 0), certificateList);
	}

	/**
	 * Throws SSLAlertException from init when the code has no case, so a constructed object has
	 * both cipher states assigned.
	 */
	public CipherSpec(int cipherSuite, ProtocolVersion version, CertificateList certificateList) throws IOException {
		// Must come before init, which passes this list into every CipherState it creates;
		// swapping the two lines would hand null to each one.
		this.certificateList = certificateList;
		init(cipherSuite, version);
	}

	/**
	 * Resets only the suite code to 0 and clears both cipher states in place; keyExchange,
	 * serverCertType and the key material counts keep their old values, and the null checks cover
	 * states set to null through the setters.
	 */
	public void clear() {
		cipherSuite = 0;
		if (writeCipher != null) writeCipher.clear();
		if (readCipher != null) readCipher.clear();
	}

	/**
	 * Returns the raw short, so codes from 0x8000 upward come back negative; mask with 0xFFFF for
	 * the unsigned value.
	 */
	public final short getCipherSuite() {
		return cipherSuite;
	}

	public final int getExpKeyMaterial() {
		return expKeyMaterial;
	}

	public final int getKeyExchange() {
		return keyExchange;
	}

	public final int getKeyMaterial() {
		return keyMaterial;
	}

	public final CipherState getReadCipher() {
		return readCipher;
	}

	public final int getServerCertType() {
		return serverCertType;
	}

	public final CipherState getWriteCipher() {
		return writeCipher;
	}

	/**
	 * Each switch arm sets keyExchange, serverCertType, keyMaterial and expKeyMaterial and creates
	 * both cipher states with identical arguments, passing version and certificateList through
	 * unchanged.
	 */
	private void init(int cipher, ProtocolVersion version) throws IOException {
		// The cast keeps the low 16 bits, so an argument of 65281 (0xFF01) is matched by case
		// -255.
		cipherSuite = (short) cipher;
		try {
			switch (cipherSuite) {
			// Codes 0xFF01 to 0xFF08 all use IDEA_CBC with 16 bytes of key material and 8 as the
			// fourth getInstance argument; within each pair the odd code passes 1 and the even
			// code passes 2 as the fifth argument, while keyExchange and serverCertType change
			// from pair to pair.
			case -255:
				keyExchange = 1;
				serverCertType = 1;
				keyMaterial = 16;
				expKeyMaterial = 16;
				writeCipher = CipherState.getInstance(IDEA_CBC, false, 0, 8, 1, version, certificateList);
				readCipher = CipherState.getInstance(IDEA_CBC, false, 0, 8, 1, version, certificateList);
				break;
			case -254:
				keyExchange = 1;
				serverCertType = 1;
				keyMaterial = 16;
				expKeyMaterial = 16;
				writeCipher = CipherState.getInstance(IDEA_CBC, false, 0, 8, 2, version, certificateList);
				readCipher = CipherState.getInstance(IDEA_CBC, false, 0, 8, 2, version, certificateList);
				break;
			case -253:
				keyExchange = 2;
				serverCertType = 3;
				keyMaterial = 16;
				expKeyMaterial = 16;
				writeCipher = CipherState.getInstance(IDEA_CBC, false, 0, 8, 1, version, certificateList);
				readCipher = CipherState.getInstance(IDEA_CBC, false, 0, 8, 1, version, certificateList);
				break;
			case -252:
				keyExchange = 2;
				serverCertType = 3;
				keyMaterial = 16;
				expKeyMaterial = 16;
				writeCipher = CipherState.getInstance(IDEA_CBC, false, 0, 8, 2, version, certificateList);
				readCipher = CipherState.getInstance(IDEA_CBC, false, 0, 8, 2, version, certificateList);
				break;
			case -251:
				keyExchange = 2;
				serverCertType = 1;
				keyMaterial = 16;
				expKeyMaterial = 16;
				writeCipher = CipherState.getInstance(IDEA_CBC, false, 0, 8, 1, version, certificateList);
				readCipher = CipherState.getInstance(IDEA_CBC, false, 0, 8, 1, version, certificateList);
				break;
			case -250:
				keyExchange = 2;
				serverCertType = 1;
				keyMaterial = 16;
				expKeyMaterial = 16;
				writeCipher = CipherState.getInstance(IDEA_CBC, false, 0, 8, 2, version, certificateList);
				readCipher = CipherState.getInstance(IDEA_CBC, false, 0, 8, 2, version, certificateList);
				break;
			case -249:
				keyExchange = 2;
				serverCertType = 0;
				keyMaterial = 16;
				expKeyMaterial = 16;
				writeCipher = CipherState.getInstance(IDEA_CBC, false, 0, 8, 1, version, certificateList);
				readCipher = CipherState.getInstance(IDEA_CBC, false, 0, 8, 1, version, certificateList);
				break;
			case -248:
				keyExchange = 2;
				serverCertType = 0;
				keyMaterial = 16;
				expKeyMaterial = 16;
				writeCipher = CipherState.getInstance(IDEA_CBC, false, 0, 8, 2, version, certificateList);
				readCipher = CipherState.getInstance(IDEA_CBC, false, 0, 8, 2, version, certificateList);
				break;
			// The suite that the one-argument constructor selects.
			case 0:
				keyExchange = 0;
				serverCertType = 0;
				keyMaterial = 0;
				expKeyMaterial = 0;
				writeCipher = CipherState.getInstance(null, true, 64, 0, 0, version, certificateList);
				readCipher = CipherState.getInstance(null, true, 64, 0, 0, version, certificateList);
				break;
			case 1:
				keyExchange = 1;
				serverCertType = 1;
				keyMaterial = 0;
				expKeyMaterial = 0;
				writeCipher = CipherState.getInstance(null, true, 64, 0, 1, version, certificateList);
				readCipher = CipherState.getInstance(null, true, 64, 0, 1, version, certificateList);
				break;
			case 2:
				keyExchange = 1;
				serverCertType = 1;
				keyMaterial = 0;
				expKeyMaterial = 0;
				writeCipher = CipherState.getInstance(null, true, 64, 0, 2, version, certificateList);
				readCipher = CipherState.getInstance(null, true, 64, 0, 2, version, certificateList);
				break;
			// Here keyMaterial (5) is smaller than expKeyMaterial (16), a split shared by suites 6
			// and 23; suites 100 and 101 use 7 and 16 and pass 128 in place of 64.
			case 3:
				keyExchange = 1;
				serverCertType = 1;
				keyMaterial = 5;
				expKeyMaterial = 16;
				writeCipher = CipherState.getInstance(Algorithms.PKCS_3_4, true, 64, 0, 1, version, certificateList);
				readCipher = CipherState.getInstance(Algorithms.PKCS_3_4, true, 64, 0, 1, version, certificateList);
				break;
			case 4:
				keyExchange = 1;
				serverCertType = 1;
				keyMaterial = 16;
				expKeyMaterial = 16;
				writeCipher = CipherState.getInstance(Algorithms.PKCS_3_4, false, 0, 0, 1, version, certificateList);
				readCipher = CipherState.getInstance(Algorithms.PKCS_3_4, false, 0, 0, 1, version, certificateList);
				break;
			case 5:
				keyExchange = 1;
				serverCertType = 1;
				keyMaterial = 16;
				expKeyMaterial = 16;
				writeCipher = CipherState.getInstance(Algorithms.PKCS_3_4, false, 0, 0, 2, version, certificateList);
				readCipher = CipherState.getInstance(Algorithms.PKCS_3_4, false, 0, 0, 2, version, certificateList);
				break;
			case 6:
				keyExchange = 1;
				serverCertType = 1;
				keyMaterial = 5;
				expKeyMaterial = 16;
				writeCipher = CipherState.getInstance(Algorithms.PKCS_3_2, true, 64, 8, 1, version, certificateList);
				readCipher = CipherState.getInstance(Algorithms.PKCS_3_2, true, 64, 8, 1, version, certificateList);
				break;
			case 8:
				keyExchange = 1;
				serverCertType = 1;
				keyMaterial = 5;
				expKeyMaterial = 8;
				writeCipher = CipherState.getInstance(Algorithms.OIW_SECURITY_7, true, 64, 8, 2, version, certificateList);
				readCipher = CipherState.getInstance(Algorithms.OIW_SECURITY_7, true, 64, 8, 2, version, certificateList);
				break;
			case 9:
				keyExchange = 1;
				serverCertType = 1;
				keyMaterial = 8;
				expKeyMaterial = 8;
				writeCipher = CipherState.getInstance(Algorithms.OIW_SECURITY_7, false, 0, 8, 2, version, certificateList);
				readCipher = CipherState.getInstance(Algorithms.OIW_SECURITY_7, false, 0, 8, 2, version, certificateList);
				break;
			// Suites 10, 19, 22 and 27 use PKCS_3_7 and are the only ones with 24 bytes of key
			// material.
			case 10:
				keyExchange = 1;
				serverCertType = 1;
				keyMaterial = 24;
				expKeyMaterial = 24;
				writeCipher = CipherState.getInstance(Algorithms.PKCS_3_7, false, 0, 8, 2, version, certificateList);
				readCipher = CipherState.getInstance(Algorithms.PKCS_3_7, false, 0, 8, 2, version, certificateList);
				break;
			case 17:
				keyExchange = 2;
				serverCertType = 3;
				keyMaterial = 5;
				expKeyMaterial = 8;
				writeCipher = CipherState.getInstance(Algorithms.OIW_SECURITY_7, true, 64, 8, 2, version, certificateList);
				readCipher = CipherState.getInstance(Algorithms.OIW_SECURITY_7, true, 64, 8, 2, version, certificateList);
				break;
			case 18:
				keyExchange = 2;
				serverCertType = 3;
				keyMaterial = 8;
				expKeyMaterial = 8;
				writeCipher = CipherState.getInstance(Algorithms.OIW_SECURITY_7, false, 0, 8, 2, version, certificateList);
				readCipher = CipherState.getInstance(Algorithms.OIW_SECURITY_7, false, 0, 8, 2, version, certificateList);
				break;
			case 19:
				keyExchange = 2;
				serverCertType = 3;
				keyMaterial = 24;
				expKeyMaterial = 24;
				writeCipher = CipherState.getInstance(Algorithms.PKCS_3_7, false, 0, 8, 2, version, certificateList);
				readCipher = CipherState.getInstance(Algorithms.PKCS_3_7, false, 0, 8, 2, version, certificateList);
				break;
			case 20:
				keyExchange = 2;
				serverCertType = 1;
				keyMaterial = 5;
				expKeyMaterial = 8;
				writeCipher = CipherState.getInstance(Algorithms.OIW_SECURITY_7, true, 64, 8, 2, version, certificateList);
				readCipher = CipherState.getInstance(Algorithms.OIW_SECURITY_7, true, 64, 8, 2, version, certificateList);
				break;
			case 21:
				keyExchange = 2;
				serverCertType = 1;
				keyMaterial = 8;
				expKeyMaterial = 8;
				writeCipher = CipherState.getInstance(Algorithms.OIW_SECURITY_7, false, 0, 8, 2, version, certificateList);
				readCipher = CipherState.getInstance(Algorithms.OIW_SECURITY_7, false, 0, 8, 2, version, certificateList);
				break;
			case 22:
				keyExchange = 2;
				serverCertType = 1;
				keyMaterial = 24;
				expKeyMaterial = 24;
				writeCipher = CipherState.getInstance(Algorithms.PKCS_3_7, false, 0, 8, 2, version, certificateList);
				readCipher = CipherState.getInstance(Algorithms.PKCS_3_7, false, 0, 8, 2, version, certificateList);
				break;
			case 23:
				keyExchange = 2;
				serverCertType = 0;
				keyMaterial = 5;
				expKeyMaterial = 16;
				writeCipher = CipherState.getInstance(Algorithms.PKCS_3_4, true, 64, 0, 1, version, certificateList);
				readCipher = CipherState.getInstance(Algorithms.PKCS_3_4, true, 64, 0, 1, version, certificateList);
				break;
			case 24:
				keyExchange = 2;
				serverCertType = 0;
				keyMaterial = 16;
				expKeyMaterial = 16;
				writeCipher = CipherState.getInstance(Algorithms.PKCS_3_4, false, 0, 0, 1, version, certificateList);
				readCipher = CipherState.getInstance(Algorithms.PKCS_3_4, false, 0, 0, 1, version, certificateList);
				break;
			case 25:
				keyExchange = 2;
				serverCertType = 0;
				keyMaterial = 5;
				expKeyMaterial = 8;
				writeCipher = CipherState.getInstance(Algorithms.OIW_SECURITY_7, true, 64, 8, 2, version, certificateList);
				readCipher = CipherState.getInstance(Algorithms.OIW_SECURITY_7, true, 64, 8, 2, version, certificateList);
				break;
			case 26:
				keyExchange = 2;
				serverCertType = 0;
				keyMaterial = 8;
				expKeyMaterial = 8;
				writeCipher = CipherState.getInstance(Algorithms.OIW_SECURITY_7, false, 0, 8, 2, version, certificateList);
				readCipher = CipherState.getInstance(Algorithms.OIW_SECURITY_7, false, 0, 8, 2, version, certificateList);
				break;
			case 27:
				keyExchange = 2;
				serverCertType = 0;
				keyMaterial = 24;
				expKeyMaterial = 24;
				writeCipher = CipherState.getInstance(Algorithms.PKCS_3_7, false, 0, 8, 2, version, certificateList);
				readCipher = CipherState.getInstance(Algorithms.PKCS_3_7, false, 0, 8, 2, version, certificateList);
				break;
			// Suites 47 and 50 to 52 use NIST_ALGORITHM_1_2 with 16 key bytes, and suites 53 and
			// 56 to 58 use NIST_ALGORITHM_1_42 with 32; both groups pass 16 as the fourth
			// getInstance argument.
			case 47:
				keyExchange = 1;
				serverCertType = 1;
				keyMaterial = 16;
				expKeyMaterial = 16;
				writeCipher = CipherState.getInstance(Algorithms.NIST_ALGORITHM_1_2, false, 0, 16, 2, version, certificateList);
				readCipher = CipherState.getInstance(Algorithms.NIST_ALGORITHM_1_2, false, 0, 16, 2, version, certificateList);
				break;
			case 50:
				keyExchange = 2;
				serverCertType = 3;
				keyMaterial = 16;
				expKeyMaterial = 16;
				writeCipher = CipherState.getInstance(Algorithms.NIST_ALGORITHM_1_2, false, 0, 16, 2, version, certificateList);
				readCipher = CipherState.getInstance(Algorithms.NIST_ALGORITHM_1_2, false, 0, 16, 2, version, certificateList);
				break;
			case 51:
				keyExchange = 2;
				serverCertType = 1;
				keyMaterial = 16;
				expKeyMaterial = 16;
				writeCipher = CipherState.getInstance(Algorithms.NIST_ALGORITHM_1_2, false, 0, 16, 2, version, certificateList);
				readCipher = CipherState.getInstance(Algorithms.NIST_ALGORITHM_1_2, false, 0, 16, 2, version, certificateList);
				break;
			case 52:
				keyExchange = 2;
				serverCertType = 0;
				keyMaterial = 16;
				expKeyMaterial = 16;
				writeCipher = CipherState.getInstance(Algorithms.NIST_ALGORITHM_1_2, false, 0, 16, 2, version, certificateList);
				readCipher = CipherState.getInstance(Algorithms.NIST_ALGORITHM_1_2, false, 0, 16, 2, version, certificateList);
				break;
			case 53:
				keyExchange = 1;
				serverCertType = 1;
				keyMaterial = 32;
				expKeyMaterial = 32;
				writeCipher = CipherState.getInstance(Algorithms.NIST_ALGORITHM_1_42, false, 0, 16, 2, version, certificateList);
				readCipher = CipherState.getInstance(Algorithms.NIST_ALGORITHM_1_42, false, 0, 16, 2, version, certificateList);
				break;
			case 56:
				keyExchange = 2;
				serverCertType = 3;
				keyMaterial = 32;
				expKeyMaterial = 32;
				writeCipher = CipherState.getInstance(Algorithms.NIST_ALGORITHM_1_42, false, 0, 16, 2, version, certificateList);
				readCipher = CipherState.getInstance(Algorithms.NIST_ALGORITHM_1_42, false, 0, 16, 2, version, certificateList);
				break;
			case 57:
				keyExchange = 2;
				serverCertType = 1;
				keyMaterial = 32;
				expKeyMaterial = 32;
				writeCipher = CipherState.getInstance(Algorithms.NIST_ALGORITHM_1_42, false, 0, 16, 2, version, certificateList);
				readCipher = CipherState.getInstance(Algorithms.NIST_ALGORITHM_1_42, false, 0, 16, 2, version, certificateList);
				break;
			case 58:
				keyExchange = 2;
				serverCertType = 0;
				keyMaterial = 32;
				expKeyMaterial = 32;
				writeCipher = CipherState.getInstance(Algorithms.NIST_ALGORITHM_1_42, false, 0, 16, 2, version, certificateList);
				readCipher = CipherState.getInstance(Algorithms.NIST_ALGORITHM_1_42, false, 0, 16, 2, version, certificateList);
				break;
			// Suites 98 to 101 pass 128 as the third argument where the other suites with true as
			// the second argument pass 64; 98 and 99 keep both key counts at 8.
			case 98:
				keyExchange = 1;
				serverCertType = 1;
				keyMaterial = 8;
				expKeyMaterial = 8;
				writeCipher = CipherState.getInstance(Algorithms.OIW_SECURITY_7, true, 128, 8, 2, version, certificateList);
				readCipher = CipherState.getInstance(Algorithms.OIW_SECURITY_7, true, 128, 8, 2, version, certificateList);
				break;
			case 99:
				keyExchange = 2;
				serverCertType = 3;
				keyMaterial = 8;
				expKeyMaterial = 8;
				writeCipher = CipherState.getInstance(Algorithms.OIW_SECURITY_7, true, 128, 8, 2, version, certificateList);
				readCipher = CipherState.getInstance(Algorithms.OIW_SECURITY_7, true, 128, 8, 2, version, certificateList);
				break;
			case 100:
				keyExchange = 1;
				serverCertType = 1;
				keyMaterial = 7;
				expKeyMaterial = 16;
				writeCipher = CipherState.getInstance(Algorithms.PKCS_3_4, true, 128, 0, 2, version, certificateList);
				readCipher = CipherState.getInstance(Algorithms.PKCS_3_4, true, 128, 0, 2, version, certificateList);
				break;
			case 101:
				keyExchange = 2;
				serverCertType = 3;
				keyMaterial = 7;
				expKeyMaterial = 16;
				writeCipher = CipherState.getInstance(Algorithms.PKCS_3_4, true, 128, 0, 2, version, certificateList);
				readCipher = CipherState.getInstance(Algorithms.PKCS_3_4, true, 128, 0, 2, version, certificateList);
				break;
			case 102:
				keyExchange = 2;
				serverCertType = 3;
				keyMaterial = 16;
				expKeyMaterial = 16;
				writeCipher = CipherState.getInstance(Algorithms.PKCS_3_4, false, 0, 0, 2, version, certificateList);
				readCipher = CipherState.getInstance(Algorithms.PKCS_3_4, false, 0, 0, 2, version, certificateList);
				break;

			// Any code without a case, such as 7 or 11, lands here; the exception is built with a
			// TLS1 internal-error alert and setAlert then records a fatal handshake-failure alert
			// for SSL3.
			default:
				SSLAlertException error = new SSLAlertException("Ciphersuite unknown", "TLS1", new Alert(Alert.Level.FATAL, Alert.Error.INTERNAL_ERROR));
				error.setAlert("SSL3", new Alert(Alert.Level.FATAL, Alert.Error.HANDSHAKE_FAILURE));
				throw error;
			}
		} catch (CryptoException e) {
			// Turns a CryptoException from CipherState.getInstance into the same pair of alerts as
			// an unknown suite, keeping the exception text as the message.
			SSLAlertException error = new SSLAlertException(e.toString(), "TLS1", new Alert(Alert.Level.FATAL, Alert.Error.INTERNAL_ERROR));
			error.setAlert("SSL3", new Alert(Alert.Level.FATAL, Alert.Error.HANDSHAKE_FAILURE));
			throw error;
		}
	}

	/**
	 * Anonymous suites return true whatever cert is, even null; RSA suites need a non-empty
	 * certificate list whose public key algorithm OID equals that of PKCS1_1_1, DSA suites need
	 * X957_1 or X957_3, and unknown codes return false.
	 */
	public static boolean isCertificateCompatible(int cipherSuite, SSLCertificate cert) {
		// Same 16-bit cut as init, so 0xFF01 passed as an int matches case -255.
		short cs = (short) cipherSuite;
		// certificate type the suite needs: 0 anonymous, 1 RSA, 3 DSA, -1 unknown suite
		int type;
		// These groups match the serverCertType each suite gets in init; a suite added to init
		// also needs a case here, or it falls to -1 and no certificate fits it.
		switch (cs) {
		case 0:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case -249:
		case -248:
		case 52:
		case 58:
			type = 0;
			break;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 8:
		case 9:
		case 10:
		case 20:
		case 21:
		case 22:
		case -255:
		case -254:
		case -251:
		case -250:
		case 47:
		case 51:
		case 53:
		case 57:
		case 98:
		case 100:
			type = 1;
			break;
		case 17:
		case 18:
		case 19:
		case -253:
		case -252:
		case 50:
		case 56:
		case 99:
		case 101:
		case 102:
			type = 3;
			break;
		default:
			type = -1;
		}

		// The null and size checks come before getPublicKey, so a null cert or an empty
		// certificate list gives false without reading a key; for a type 1 suite with an empty
		// list the second clause fails and the third is skipped because type is not 3.
		return (type == 0) || (type == 1 && cert != null && cert.certificateList.size() > 0 && cert.getPublicKey().getAlgId().getOid().equals(
				Algorithms.PKCS1_1_1.getOid())) || (type == 3 && cert != null && cert.certificateList.size() > 0 && (cert.getPublicKey().getAlgId().getOid().equals(Algorithms.X957_1.getOid()) || cert.getPublicKey().getAlgId().getOid().equals(
				Algorithms.X957_3.getOid())));
	}

	public final void setReadCipher(CipherState readCipher) {
		this.readCipher = readCipher;
	}

	public final void setWriteCipher(CipherState writeCipher) {
		this.writeCipher = writeCipher;
	}

	/**
	 * Indexes the name arrays directly with keyExchange and serverCertType; init sets only 0 to 2
	 * and 0, 1 or 3, all inside the arrays, so certificate kind 2 has a name but init never
	 * produces it.
	 */
	public String toString() {
		String[] exchangeTypes = new String[]
		{ "NULL", "RSA", "DH" };
		String[] certTypes = new String[]
		{ "ANON", "RSA", "DH", "DSA" };
		// The 0xFFFF mask prints negative codes as unsigned hex: -255 shows as ff01, where
		// Integer.toString on the short alone would give -ff.
		return new StringBuffer("cipherSuite = 0x").append(Integer.toString(cipherSuite & 0xFFFF, 16)).append(", writeCipher = ").append(writeCipher).append(", readCipher = ").append(
				readCipher).append(", keyMaterial = ").append(keyMaterial).append(", expKeyMaterial = ").append(expKeyMaterial).append(", keyExchange = ").append(
				exchangeTypes[keyExchange]).append(", serverCertType = ").append(certTypes[serverCertType]).toString();
	}

}
