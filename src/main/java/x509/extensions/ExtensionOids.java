/*
 * Collects object identifier constants used by the certificate and PKCS code. As fields of an
 * interface, every one is implicitly public, static and final, whether or not the modifiers are
 * written. Most constants are derived from a parent identifier plus one arc number; the rest come
 * from dotted strings or from arc arrays in Asn1Codec.
 */
package x509.extensions;

import asn1.ASN1ObjectIdentifier;
import asn1.Asn1Codec;

/**
 *  Repository of well-known OIDs: PKCS identifiers, PKIX arcs and
 *  X.509 v3 extension identifiers.
 */
public interface ExtensionOids
{
	/**
	 * Shared arc array from Asn1Codec. The PKCS_ constants below each extend it by one number, for
	 * example 3, 7 or 12.
	 */
	int[] PKCS_ARC = Asn1Codec.x500AttributeArc;
	
      /**
       * All are built from the same arc array, so these constants differ only in their last
       * number.
       */
      public static final ASN1ObjectIdentifier PKCS3_OID = new ASN1ObjectIdentifier(PKCS_ARC, 3);
     public static final ASN1ObjectIdentifier PKCS7_OID = new ASN1ObjectIdentifier(PKCS_ARC, 7);
      public static final ASN1ObjectIdentifier PKCS8_OID = new ASN1ObjectIdentifier(PKCS_ARC, 8);
      public static final ASN1ObjectIdentifier PKCS10_OID = new ASN1ObjectIdentifier(PKCS_ARC, 10);
      public static final ASN1ObjectIdentifier PKCS11_OID = new ASN1ObjectIdentifier(PKCS_ARC, 11);
      public static final ASN1ObjectIdentifier PKCS6_OID = new ASN1ObjectIdentifier(PKCS_ARC, 6);
       /**
        * These two are built from pkcs1Arc with two more arcs, 9 and then 1 or 14, rather than
        * from PKCS_ARC.
        */
       public static final ASN1ObjectIdentifier EMAIL_ADDRESS_OID = new ASN1ObjectIdentifier(Asn1Codec.pkcs1Arc, 9, 1);
       public static final ASN1ObjectIdentifier EXTENSION_REQUEST_OID = new ASN1ObjectIdentifier(Asn1Codec.pkcs1Arc, 9, 14);
       public static final ASN1ObjectIdentifier PKCS_41_OID = new ASN1ObjectIdentifier(PKCS_ARC, 41);
       public static final ASN1ObjectIdentifier PKCS_4_OID = new ASN1ObjectIdentifier(PKCS_ARC, 4);
       public static final ASN1ObjectIdentifier PKCS_42_OID = new ASN1ObjectIdentifier(PKCS_ARC, 42);
       public static final ASN1ObjectIdentifier PKCS_43_OID = new ASN1ObjectIdentifier(PKCS_ARC, 43);
       public static final ASN1ObjectIdentifier PKCS_44_OID = new ASN1ObjectIdentifier(PKCS_ARC, 44);
       public static final ASN1ObjectIdentifier PKCS_12_OID = new ASN1ObjectIdentifier(PKCS_ARC, 12);
       public static final ASN1ObjectIdentifier PKCS_46_OID = new ASN1ObjectIdentifier(PKCS_ARC, 46);
       public static final ASN1ObjectIdentifier PKCS_5_OID = new ASN1ObjectIdentifier(PKCS_ARC, 5);

	/**
	 *  Domain component (<code>dc</code>) attribute for X.500 distinguished names.
	 */
	ASN1ObjectIdentifier DOMAIN_COMPONENT_OID = new ASN1ObjectIdentifier("0.9.2342.19200300.100.1.25");

	///////////////////////////////////////////////////////////////////////////////
	//
	// PKIX NAMESPACES
	//
	///////////////////////////////////////////////////////////////////////////////

	ASN1ObjectIdentifier PKIX_OID = new ASN1ObjectIdentifier("1.3.6.1.5.5.7");
	/**
	 * Interface fields initialise in textual order, and an initialiser may not name a later field,
	 * so each parent must stay declared above the constants derived from it. Example: adding 2 to
	 * PKIX_OID gives PKIX_2_OID, and CPS_QUALIFIER_OID below then adds 1 to that.
	 */
	ASN1ObjectIdentifier PKIX_1_OID = new ASN1ObjectIdentifier(PKIX_OID, 1);
	ASN1ObjectIdentifier PKIX_2_OID = new ASN1ObjectIdentifier(PKIX_OID, 2);
	ASN1ObjectIdentifier PKIX_3_OID = new ASN1ObjectIdentifier(PKIX_OID, 3);
	ASN1ObjectIdentifier PKIX_48_OID = new ASN1ObjectIdentifier(PKIX_OID, 48);

	/**
	 * The two policy qualifier identifiers are children 1 and 2 of PKIX_2_OID.
	 */
	ASN1ObjectIdentifier CPS_QUALIFIER_OID = new ASN1ObjectIdentifier(PKIX_2_OID, 1);

	ASN1ObjectIdentifier USER_NOTICE_QUALIFIER_OID = new ASN1ObjectIdentifier(PKIX_2_OID, 2);

	///////////////////////////////////////////////////////////////////////////////
	//
	// X509v3 EXTENSIONS
	//
	///////////////////////////////////////////////////////////////////////////////

	ASN1ObjectIdentifier X509_EXTENSION_OID = new ASN1ObjectIdentifier("2.5.29");

	ASN1ObjectIdentifier SUBJECT_KEY_ID_OID = new ASN1ObjectIdentifier(X509_EXTENSION_OID, 14);
	ASN1ObjectIdentifier KEY_USAGE_OID = new ASN1ObjectIdentifier(X509_EXTENSION_OID, 15);
	ASN1ObjectIdentifier SUBJECT_ALT_NAME_OID = new ASN1ObjectIdentifier(X509_EXTENSION_OID, 17); 
	ASN1ObjectIdentifier ISSUER_ALT_NAME_OID = new ASN1ObjectIdentifier(X509_EXTENSION_OID, 18); 
	ASN1ObjectIdentifier BASIC_CONSTRAINTS_OID = new ASN1ObjectIdentifier(X509_EXTENSION_OID, 19);
	ASN1ObjectIdentifier CRL_NUMBER_OID = new ASN1ObjectIdentifier(X509_EXTENSION_OID, 20); 
	ASN1ObjectIdentifier REASON_CODE_OID = new ASN1ObjectIdentifier(X509_EXTENSION_OID, 21); 
	ASN1ObjectIdentifier HOLD_INSTRUCTION_OID = new ASN1ObjectIdentifier(X509_EXTENSION_OID, 23);
	ASN1ObjectIdentifier INVALIDITY_DATE_OID = new ASN1ObjectIdentifier(X509_EXTENSION_OID, 24);
	ASN1ObjectIdentifier DELTA_CRL_INDICATOR_OID = new ASN1ObjectIdentifier(X509_EXTENSION_OID, 27); 
	ASN1ObjectIdentifier ISSUING_DISTRIBUTION_POINT_OID = new ASN1ObjectIdentifier(X509_EXTENSION_OID, 28);
	ASN1ObjectIdentifier CERTIFICATE_ISSUER_OID = new ASN1ObjectIdentifier(X509_EXTENSION_OID, 29);
	ASN1ObjectIdentifier NAME_CONSTRAINTS_OID = new ASN1ObjectIdentifier(X509_EXTENSION_OID, 30);
	ASN1ObjectIdentifier CRL_DISTRIBUTION_POINTS_OID = new ASN1ObjectIdentifier(X509_EXTENSION_OID, 31);
	ASN1ObjectIdentifier CERTIFICATE_POLICIES_OID = new ASN1ObjectIdentifier(X509_EXTENSION_OID,32);
	ASN1ObjectIdentifier AUTHORITY_KEY_ID_OID = new ASN1ObjectIdentifier(X509_EXTENSION_OID, 35);
	ASN1ObjectIdentifier POLICY_CONSTRAINTS_OID = new ASN1ObjectIdentifier(X509_EXTENSION_OID, 36); 
	ASN1ObjectIdentifier EXTENDED_KEY_USAGE_OID = new ASN1ObjectIdentifier(X509_EXTENSION_OID, 37); 

	///////////////////////////////////////////////////////////////////////////////
	//
	// PKIX 1
	//
	///////////////////////////////////////////////////////////////////////////////

	ASN1ObjectIdentifier PKIX_1_1_OID = new ASN1ObjectIdentifier(PKIX_1_OID, 1);

	/**
	 * Rooted at a dotted string; the three constants after it add arcs 1, 2 and 3.
	 */
	ASN1ObjectIdentifier X957_OID = new ASN1ObjectIdentifier("1.2.840.10040.2"); 
	ASN1ObjectIdentifier X957_2_1_OID = new ASN1ObjectIdentifier(X957_OID,  1);
	ASN1ObjectIdentifier X957_2_2_OID = new ASN1ObjectIdentifier(X957_OID,  2);
	ASN1ObjectIdentifier X957_2_3_OID = new ASN1ObjectIdentifier(X957_OID,  3);

	/**
	 * Declared apart from its parent; adding arc 0 to CERTIFICATE_POLICIES_OID, it relies on that
	 * field being initialised earlier.
	 */
	ASN1ObjectIdentifier CERTIFICATE_POLICIES_ANY_OID =  new ASN1ObjectIdentifier(CERTIFICATE_POLICIES_OID, 0);

	///////////////////////////////////////////////////////////////////////////////
	//
	// PKIX 2
	//
	///////////////////////////////////////////////////////////////////////////////
		
	ASN1ObjectIdentifier PKIX_2_1_OID = new ASN1ObjectIdentifier(PKIX_2_OID,  1);
	ASN1ObjectIdentifier PKIX_2_2_OID = new ASN1ObjectIdentifier(PKIX_2_OID,  2);

	///////////////////////////////////////////////////////////////////////////////
	//
	// PKIX 3
	//
	///////////////////////////////////////////////////////////////////////////////

	ASN1ObjectIdentifier PKIX_3_1_OID =new ASN1ObjectIdentifier(PKIX_3_OID,  1);
	ASN1ObjectIdentifier PKIX_3_2_OID = new ASN1ObjectIdentifier(PKIX_3_OID,  2);
	ASN1ObjectIdentifier PKIX_3_3_OID = new ASN1ObjectIdentifier(PKIX_3_OID,  3);
	ASN1ObjectIdentifier PKIX_3_4_OID = new ASN1ObjectIdentifier(PKIX_3_OID,  4);
	/**
	 * Arc 8 follows 4 directly; arcs 5 to 7 have no constant here.
	 */
	ASN1ObjectIdentifier PKIX_3_8_OID = new ASN1ObjectIdentifier(PKIX_3_OID,  8);

	/**
	 * Built from an arc array in Asn1Codec rather than from a dotted string; the next constant
	 * extends it by 1.
	 */
	ASN1ObjectIdentifier ALT_ROOT_1_OID = new ASN1ObjectIdentifier(Asn1Codec.netscapeArc, 1);
	ASN1ObjectIdentifier ALT_ROOT_1_1_OID = new ASN1ObjectIdentifier(ALT_ROOT_1_OID, 1);

	////////////////////////////////////////////////////////////////////////////
	//
	// SET
	//
	////////////////////////////////////////////////////////////////////////////

	ASN1ObjectIdentifier SET_OID = new ASN1ObjectIdentifier("2.23.42.7");
	/**
	 * The only child defined under SET_OID.
	 */
	ASN1ObjectIdentifier SET_1_OID = new ASN1ObjectIdentifier(SET_OID,  1);
}
