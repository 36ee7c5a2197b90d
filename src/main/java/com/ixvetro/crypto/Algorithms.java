/*
 * Collects named algorithm identifiers, each built from an OID arc constant in Asn1Codec plus one
 * or two sub-identifiers. DSAPrivateKey compares key OIDs against OIW_SECURITY_12 and X957_3.
 * DiffieHellman finds its implementation class through the OID of PKCS1_3_1. As interface fields,
 * all of these are implicitly public, static and final whether or not the modifiers are written.
 * They are created once, in textual order, when the interface is initialized.
 */
package com.ixvetro.crypto;

import asn1.ASN1ObjectIdentifier;
import asn1.Asn1Codec;

/**
 * Algorithm identifiers built from standard OID arcs.
 */

public interface Algorithms {

      /**
       * Most constants use the one-argument AlgorithmIdentifier constructor, which takes only the
       * OID.
       */
      AlgorithmIdentifier  OIW_SECURITY_6  = new AlgorithmIdentifier(
	new ASN1ObjectIdentifier(Asn1Codec.oiwSecurityArc, 6));

      AlgorithmIdentifier  OIW_SECURITY_7  = new AlgorithmIdentifier(
	new ASN1ObjectIdentifier(Asn1Codec.oiwSecurityArc, 7));

      AlgorithmIdentifier  OIW_SECURITY_17  = new AlgorithmIdentifier(
	new ASN1ObjectIdentifier(Asn1Codec.oiwSecurityArc, 17));

      AlgorithmIdentifier  PKCS_3_7  = new AlgorithmIdentifier(
	new ASN1ObjectIdentifier(Asn1Codec.pkcsArc, 3, 7));

      AlgorithmIdentifier  PKCS1_1_1  = new AlgorithmIdentifier(
	new ASN1ObjectIdentifier(Asn1Codec.pkcs1Arc, 1, 1));

    /**
     * Builds the same OID as PKCS1_1_1, but as a separate AlgorithmIdentifier object, so a
     * reference comparison will not treat the two constants as equal. The ENTERPRISE_3029_1_1 and
     * OIW_SECURITY_26 pairs follow the same pattern.
     */
    public AlgorithmIdentifier  PKCS1_1_1_ALT = new AlgorithmIdentifier(
	new ASN1ObjectIdentifier(Asn1Codec.pkcs1Arc, 1, 1));

      AlgorithmIdentifier  PKCS_3_2  = new AlgorithmIdentifier(
	new ASN1ObjectIdentifier(Asn1Codec.pkcsArc, 3, 2));

      AlgorithmIdentifier  PKCS_3_4  = new AlgorithmIdentifier(
	new ASN1ObjectIdentifier(Asn1Codec.pkcsArc, 3, 4));

      AlgorithmIdentifier  ENTERPRISE_3029_1_1  = new AlgorithmIdentifier(
	new ASN1ObjectIdentifier(Asn1Codec.enterpriseArc3029, 1, 1));

      AlgorithmIdentifier  ENTERPRISE_3029_1_1_ALT  = new AlgorithmIdentifier(
	new ASN1ObjectIdentifier(Asn1Codec.enterpriseArc3029, 1, 1));

      AlgorithmIdentifier  ENTERPRISE_3029_1_2  = new AlgorithmIdentifier(
	new ASN1ObjectIdentifier(Asn1Codec.enterpriseArc3029, 1, 2));

      AlgorithmIdentifier  NIST_ALGORITHM_1_1 = new AlgorithmIdentifier(
	new ASN1ObjectIdentifier(Asn1Codec.nistAlgorithmArc, 1, 1));

      AlgorithmIdentifier  NIST_ALGORITHM_1_2 = new AlgorithmIdentifier(
	new ASN1ObjectIdentifier(Asn1Codec.nistAlgorithmArc, 1, 2));

      AlgorithmIdentifier  NIST_ALGORITHM_1_21 = new AlgorithmIdentifier(
	new ASN1ObjectIdentifier(Asn1Codec.nistAlgorithmArc, 1, 21));

      AlgorithmIdentifier  NIST_ALGORITHM_1_22 = new AlgorithmIdentifier(
	new ASN1ObjectIdentifier(Asn1Codec.nistAlgorithmArc, 1, 22));

      AlgorithmIdentifier  NIST_ALGORITHM_1_41 = new AlgorithmIdentifier(
	new ASN1ObjectIdentifier(Asn1Codec.nistAlgorithmArc, 1, 41));

      AlgorithmIdentifier  NIST_ALGORITHM_1_42 = new AlgorithmIdentifier(
	new ASN1ObjectIdentifier(Asn1Codec.nistAlgorithmArc, 1, 42));

      AlgorithmIdentifier  PKCS1_3_1 = new AlgorithmIdentifier(
	new ASN1ObjectIdentifier(Asn1Codec.pkcs1Arc, 3, 1));

      AlgorithmIdentifier  ANSI_X962_2_1 = new AlgorithmIdentifier(
	new ASN1ObjectIdentifier(Asn1Codec.ansiX962Arc, 2, 1));

      AlgorithmIdentifier  X957_1 = new AlgorithmIdentifier(
	new ASN1ObjectIdentifier(Asn1Codec.x957Arc, 1));

      AlgorithmIdentifier  OIW_SECURITY_12  = new AlgorithmIdentifier(
	new ASN1ObjectIdentifier(Asn1Codec.oiwSecurityArc, 12));

      AlgorithmIdentifier  PKCS1_1_2 = new AlgorithmIdentifier(
	new ASN1ObjectIdentifier(Asn1Codec.pkcs1Arc, 1, 2));

      AlgorithmIdentifier  PKCS1_1_4 = new AlgorithmIdentifier(
	new ASN1ObjectIdentifier(Asn1Codec.pkcs1Arc, 1, 4));

      AlgorithmIdentifier  PKCS1_1_5 = new AlgorithmIdentifier(
	new ASN1ObjectIdentifier(Asn1Codec.pkcs1Arc, 1, 5));

      AlgorithmIdentifier  X957_3 = new AlgorithmIdentifier(
	new ASN1ObjectIdentifier(Asn1Codec.x957Arc, 3));

      AlgorithmIdentifier  OIW_SECURITY_13 = new AlgorithmIdentifier(
	new ASN1ObjectIdentifier(Asn1Codec.oiwSecurityArc, 13));

      AlgorithmIdentifier  OIW_SECURITY_27 = new AlgorithmIdentifier(
	new ASN1ObjectIdentifier(Asn1Codec.oiwSecurityArc, 27));

      AlgorithmIdentifier  PKCS_2_5 = new AlgorithmIdentifier(
	new ASN1ObjectIdentifier(Asn1Codec.pkcsArc, 2, 5));

      AlgorithmIdentifier  PKCS_2_2 = new AlgorithmIdentifier(
	new ASN1ObjectIdentifier(Asn1Codec.pkcsArc, 2, 2));

      AlgorithmIdentifier  OIW_SECURITY_26 = new AlgorithmIdentifier(
	new ASN1ObjectIdentifier(Asn1Codec.oiwSecurityArc, 26));

    public AlgorithmIdentifier  OIW_SECURITY_18 = new AlgorithmIdentifier(
	new ASN1ObjectIdentifier(Asn1Codec.oiwSecurityArc, 18));

    public AlgorithmIdentifier  OIW_SECURITY_26_ALT = new AlgorithmIdentifier(
	new ASN1ObjectIdentifier(Asn1Codec.oiwSecurityArc, 26));

      AlgorithmIdentifier  NIST_ALGORITHM_2_1 = new AlgorithmIdentifier(
	new ASN1ObjectIdentifier(Asn1Codec.nistAlgorithmArc, 2, 1));

      AlgorithmIdentifier  NIST_ALGORITHM_2_2 = new AlgorithmIdentifier(
	new ASN1ObjectIdentifier(Asn1Codec.nistAlgorithmArc, 2, 2));

      AlgorithmIdentifier  NIST_ALGORITHM_2_3 = new AlgorithmIdentifier(
	new ASN1ObjectIdentifier(Asn1Codec.nistAlgorithmArc, 2, 3));

      AlgorithmIdentifier  NIST_ALGORITHM_2_4 = new AlgorithmIdentifier(
	new ASN1ObjectIdentifier(Asn1Codec.nistAlgorithmArc, 2, 4));

    public AlgorithmIdentifier PKIX_MODULES_1_1 = new AlgorithmIdentifier(
	new ASN1ObjectIdentifier(Asn1Codec.pkixModulesArc, 1, 1));

    public AlgorithmIdentifier PKIX_MODULES_1_2 = new AlgorithmIdentifier(
	new ASN1ObjectIdentifier(Asn1Codec.pkixModulesArc, 1, 2));

    /**
     * These two constants pass null explicitly as the second constructor argument instead of using
     * the one-argument form.
     */
    public final static AlgorithmIdentifier NORTEL_66_13 = 
      new AlgorithmIdentifier(
	new ASN1ObjectIdentifier(Asn1Codec.nortelArc, 66, 13), null);

    public final static AlgorithmIdentifier NORTEL_66_30 = 
      new AlgorithmIdentifier(
	new ASN1ObjectIdentifier(Asn1Codec.nortelArc, 66, 30), null);

    /**
     * The second argument is the OIW_SECURITY_26_ALT identifier itself. It sits in the same
     * position where DSAPrivateKey passes its DSAParameters, so one identifier is nested inside
     * another. OIW_SECURITY_26_ALT is declared earlier, so textual-order initialization guarantees
     * it is already non-null here.
     */
    public final static AlgorithmIdentifier PKCS1_1_8 =  
       	     new AlgorithmIdentifier(
               new ASN1ObjectIdentifier(Asn1Codec.pkcs1Arc, 1, 8),
                Algorithms.OIW_SECURITY_26_ALT);

    /**
     * OAEP is an OAEPParameters instance used through its AlgorithmIdentifier type; its OID and
     * parameter values come from that class.
     */
    public final static AlgorithmIdentifier OAEP = new OAEPParameters();
}
