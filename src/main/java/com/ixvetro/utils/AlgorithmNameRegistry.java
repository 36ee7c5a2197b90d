/*
 * Maps ASN.1 object identifiers to tables of implementation classes and to short names, with an
 * optional parent registry that handles lookups missing locally. Attribute tables are built
 * lazily: with no parent, the first getAttributes call for an OID stores an empty Hashtable, and
 * populateAttributes fills it through an if-else chain on the OID, using Class objects loaded by
 * name and cached in static fields shared by every instance. getAttribute and getAttributeClass
 * read one key from that table, re-run population on a miss, and return either a class name or a
 * Class. registerName keeps names in two tables, one from OID to name and one from upper-cased
 * name to OID. getInstance builds one shared registry that holds the standard distinguished-name
 * entries.
 */
package com.ixvetro.utils;

import asn1.ASN1ObjectIdentifier;
import asn1.Asn1Codec;
import com.ixvetro.crypto.Algorithms;
import x509.extensions.ExtensionOids;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * A registry made with the public constructor starts empty and has no parent; only the getInstance
 * path calls registerStandardNames.
 */
public class AlgorithmNameRegistry {
    /**
     * Null until the first getInstance call sets it under lock; no code reassigns it afterwards.
     */
    private static AlgorithmNameRegistry instance = null;
    
    /**
     * Maps an OID to a Hashtable from attribute key (such as "cipher" or "extension") to a value,
     * which the read methods accept as either a Class or a class-name String. Tables are created
     * on first lookup, including empty tables for OIDs that populateAttributes does not recognise.
     */
    private Hashtable attributesByOid;
    
    /**
     * Keys are names upper-cased by registerName, so names that differ only by case share one
     * entry; values are OIDs.
     */
    private Hashtable oidByName;
    
    /**
     * Maps an OID to the name exactly as it was passed to registerName, with its case kept;
     * registering the same OID again replaces the name.
     */
    private Hashtable nameByOid;
    
    /**
     * Null from the constructor. When it is set, getAttributes, getAttribute, getAttributeClass
     * and getOidName pass local misses to it instead of populating this registry.
     */
    protected AlgorithmNameRegistry parent;
    
    /**
     * Dedicated monitor, so the null check and the creation of the shared instance happen at most
     * once across threads.
     */
    private static final Object lock = new Object();
    
    public static AlgorithmNameRegistry getInstance()
    {
        // Every caller passes through this block, so the first thread to see null creates the
        // registry and later threads see the stored reference.
        synchronized (AlgorithmNameRegistry.lock)
        {
            if (AlgorithmNameRegistry.instance == null)
            {
                AlgorithmNameRegistry.instance = AlgorithmNameRegistry.createInstance();
            }
        }

        return AlgorithmNameRegistry.instance;
    }
   
   /**
    * Fills the name tables before getInstance stores the object, so no caller receives a registry
    * without the standard names.
    */
   private static AlgorithmNameRegistry createInstance() {
        AlgorithmNameRegistry instance = new AlgorithmNameRegistry();
        instance.registerStandardNames();
        return instance;
    }

    /**
     * Attribute tables still fill lazily on lookup, but no names are registered here.
     */
    public AlgorithmNameRegistry() {
        attributesByOid = new Hashtable();
        oidByName = new Hashtable();
        nameByOid = new Hashtable();
        parent = null;
    }

    /**
     * Returns the attribute table for an OID. Example with no parent and an AES OID not seen
     * before: the local lookup misses, an empty table is stored, populateAttributes adds "cipher"
     * and "symmetricKeyGenerator", and that same table object is returned. With a parent set, a
     * local miss returns whatever the parent returns and stores nothing here. With no parent the
     * result is never null, and an unknown OID gets a stored empty table.
     */
    public Hashtable getAttributes(ASN1ObjectIdentifier id) {
        Hashtable result = (Hashtable) attributesByOid.get(id);
        if (result == null && parent != null)
            result = parent.getAttributes(id);
        else
        if (result == null && parent == null) {
            Hashtable attrs = new Hashtable();
            // The table is stored before it is populated, so a class that fails to load still
            // leaves a cached table that later calls reuse and fill further.
            attributesByOid.put(id, attrs);
            populateAttributes(id, attrs);
            result = (Hashtable) attributesByOid.get(id);
        }
        return result;
    }

    /**
     * Returns one attribute as a string: String values as they are, Class values as their fully
     * qualified name. On a miss it asks the parent if there is one. Otherwise it runs
     * populateAttributes again, which adds only keys that are still absent, so a class that failed
     * to load earlier is tried again here.
     */
    public String getAttribute(ASN1ObjectIdentifier id, String key) {
        // This key is read only from this registry's own table, without creating a table,
        // populating it or asking the parent. It returns null unless something has already stored
        // the key for this OID, and populateAttributes never stores it.
        if (key.equals("attributeTypeName")) {
            Hashtable attrs = (Hashtable) attributesByOid.get(id);
            if (attrs == null)
                return null;
            return (String) attrs.get(key);
        }
        // Goes through getAttributes, so with no parent the OID's table is created and populated
        // on first use.
        Hashtable attrs = getAttributes(id);
        if (attrs == null)
            return null;
        Object result = attrs.get(key);
        // Covers both a table borrowed from the parent and a local table that lacks the key; in
        // either case the parent answers.
        if (result == null && parent != null) {
            String r = parent.getAttribute(id, key);
            return r;
        }
        if (result == null && parent == null) {
            // Each put helper checks containsKey first, so this pass leaves existing entries alone
            // and only retries missing ones. If loading still fails, the key stays absent and null
            // is returned.
            populateAttributes(id, attrs);
            result = attrs.get(key);
        }
        if (result == null)
            return null;
        // Any value that is not a String is cast to Class, and any other value type would make
        // that cast throw ClassCastException.
        if (result instanceof String)
            return (String) result;
        else
            return ((Class) result).getName();
    }

    /**
     * Same order of steps as getAttribute (local table, then parent, then a repeat of population),
     * but it has no "attributeTypeName" special case and it returns a Class.
     */
    public Class getAttributeClass(ASN1ObjectIdentifier id, String key) {
        Hashtable attrs = getAttributes(id);
        if (attrs == null)
            return null;
        Object result = attrs.get(key);
        if (result == null && parent != null)
            return parent.getAttributeClass(id, key);
        if (result == null && parent == null) {
            populateAttributes(id, attrs);
            result = attrs.get(key);
        }
        if (result == null)
            return null;
        if (result instanceof String)
            try {
                // Class.forName uses this class's loader and initialises the class. A missing
                // class is rethrown as an unchecked RuntimeException that carries only the
                // exception text.
                return Class.forName((String) result);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e.toString());
            }
        else
            return (Class) result;
    }

    /**
     * Records the pair in both directions and returns the OID previously mapped to the same
     * upper-cased name, or null. Example: registerName("Email", oid) stores oid to "Email" in
     * nameByOid and "EMAIL" to oid in oidByName. A later registerName("cn", other) replaces the
     * "CN" entry and returns the earlier OID, which still maps to "CN" in nameByOid.
     */
    public ASN1ObjectIdentifier registerName(String s, ASN1ObjectIdentifier id) {
        nameByOid.put(id, s);
        return (ASN1ObjectIdentifier) oidByName.put(s.toUpperCase(), id);
    }

    /**
     * Reads only nameByOid and then the parent chain, returning null when no registry in the chain
     * has a name. The name keeps the case it was registered with.
     */
    public String getOidName(ASN1ObjectIdentifier id) {
        String result = (String) nameByOid.get(id);
        if (result == null && parent != null)
            result = parent.getOidName(id);
        return result;
    }

    /**
     * Both identifiers sit under Asn1Codec.enterpriseArc2518; the last arcs are 2.1 and 2.2. populateAttributes
     * gives both the same key defaults.
     */
    public static final com.ixvetro.crypto.AlgorithmIdentifier messageIdentifier
            = new com.ixvetro.crypto.AlgorithmIdentifier(
            new ASN1ObjectIdentifier(Asn1Codec.enterpriseArc2518, 2, 1));
    public static final com.ixvetro.crypto.AlgorithmIdentifier nameIdentifier
            = new com.ixvetro.crypto.AlgorithmIdentifier(
            new ASN1ObjectIdentifier(Asn1Codec.enterpriseArc2518, 2, 2));

    /**
     * Registers the short distinguished-name labels, each against an OID constant from
     * ExtensionOids. "Email" is stored as "EMAIL" in oidByName but unchanged in nameByOid.
     */
    private void registerStandardNames() {
        registerName("CN", ExtensionOids.PKCS3_OID);
        registerName("L", ExtensionOids.PKCS7_OID);
        registerName("ST", ExtensionOids.PKCS8_OID);
        registerName("O", ExtensionOids.PKCS10_OID);
        registerName("OU", ExtensionOids.PKCS11_OID);
        registerName("C", ExtensionOids.PKCS6_OID);
        registerName("Email", ExtensionOids.EMAIL_ADDRESS_OID);

    }

    /**
     * These fields cache classes and are filled the first time the matching put helper loads a
     * class. They are static, so every registry instance shares them. A field stays null if its
     * load throws, because the assignment sits inside the same expression as the load, so the next
     * populate pass retries it. Several fields end up holding the same Class; for example
     * blowfishClass, rc2Class and arcfourClass each load com.ixvetro.crypto.JdkCipher separately.
     */
    static Class rsaPrivateKeyClass;
    static Class rsaPublicKeyClass;
    static Class rsaPkcs1Class;
    static Class rsaMdSignatureClass;
    static Class rsaKeyPairGeneratorClass;
    static Class dsaPrivateKeyClass;
    static Class dsaPublicKeyClass;
    static Class dsaClass;
    static Class dsaKeyPairGeneratorClass;
    static Class dhPrivateKeyClass;
    static Class dhPublicKeyClass;
    static Class dhKeyAgreementClass;
    static Class dhKeyPairGeneratorClass;
    static Class diffieHellmanClass;
    static Class symmetricKeyGeneratorClass;
    static Class blowfishClass;
    static Class rc2Class;
    static Class arcfourClass;
    static Class desEdeClass;
    static Class desClass;
    static Class aesClass;
    static Class md2Class;
    static Class md5Class;
    static Class shaClass;
    static Class hmacClass;
    static Class passwordBasedMacClass;
    static Class ckiPrivateKeyClass;
    static Class ckiPublicKeyClass;
    static Class ckiSignatureClass;
    static Class ckiRsaPkcs1Class;
    static Class subjectKeyIdExtensionClass;
    static Class keyUsageExtensionClass;
    static Class subjectAltNameExtensionClass;
    static Class issuerAltNameExtensionClass;
    static Class basicConstraintsExtensionClass;
    static Class crlNumberExtensionClass;
    static Class crlReasonExtensionClass;
    static Class crlHoldInstructionExtensionClass;
    static Class crlInvalidityDateExtensionClass;
    static Class deltaCrlIndicatorExtensionClass;
    static Class issuingDistPointExtensionClass;
    static Class crlCertificateIssuerExtensionClass;
    static Class nameConstraintsExtensionClass;
    static Class certificatePoliciesExtensionClass;
    static Class authorityKeyIdExtensionClass;
    static Class policyConstraintsExtensionClass;
    static Class extKeyUsageExtensionClass;
    static Class crlDistPointExtensionClass;
    static Class authorityInfoAccessExtensionClass;
    static Class netscapeCertTypeExtensionClass;

    /**
     * Picks one helper by comparing the OID against the constants in order, and the first matching
     * branch wins. An OID that matches none leaves attrs untouched, and getAttributes then keeps
     * it as an empty table. Most branches group alias OIDs; for example X957_1 and OIW_SECURITY_12
     * both receive the same four DSA key entries. The certificate extension branches at the end
     * each add a single "extension" entry.
     */
    private void populateAttributes(ASN1ObjectIdentifier id, Hashtable attrs) {
        if (id.equals(Algorithms.PKCS1_1_1.getOid()) || id.equals(Algorithms.PKCS1_1_1_ALT.getOid()))
            putRsaKeyDefaults(attrs);
        else if (id.equals(Algorithms.PKCS1_1_2.getOid()) || id.equals(Algorithms.PKCS1_1_4.getOid()) || id.equals(Algorithms.PKCS1_1_5.getOid()))
            putRsaSignatureDefault(attrs);
        else if (id.equals(Algorithms.X957_1.getOid()) || id.equals(Algorithms.OIW_SECURITY_12.getOid()))
            putDsaKeyDefaults(attrs);
        else if (id.equals(Algorithms.X957_3.getOid()) || id.equals(Algorithms.OIW_SECURITY_13.getOid()) || id.equals(Algorithms.OIW_SECURITY_27.getOid()))
            putDsaSignatureDefault(attrs);
        else if (id.equals(Algorithms.ANSI_X962_2_1.getOid()))
            putDhKeyDefaults(attrs);
        else if (id.equals(Algorithms.PKCS1_3_1.getOid()))
            putDiffieHellmanCipherDefault(attrs);
        else if (id.equals(Algorithms.ENTERPRISE_3029_1_1.getOid()) || id.equals(Algorithms.ENTERPRISE_3029_1_2.getOid()))
            putBlowfishCipherDefault(attrs);
        else if (id.equals(Algorithms.PKCS_3_2.getOid()))
            putRc2CipherDefault(attrs);
        else if (id.equals(Algorithms.PKCS_3_4.getOid()))
            putArcfourCipherDefault(attrs);
        else if (id.equals(Algorithms.OIW_SECURITY_17.getOid()) || id.equals(Algorithms.PKCS_3_7.getOid()))
            putDesEdeCipherDefault(attrs);
        else if (id.equals(Algorithms.OIW_SECURITY_6.getOid()) || id.equals(Algorithms.OIW_SECURITY_7.getOid()))
            putDesCipherDefault(attrs);
        else if (id.equals(Algorithms.NIST_ALGORITHM_1_1.getOid()) || id.equals(Algorithms.NIST_ALGORITHM_1_2.getOid()) || id.equals(Algorithms.NIST_ALGORITHM_1_21.getOid())
                    || id.equals(Algorithms.NIST_ALGORITHM_1_22.getOid()) || id.equals(Algorithms.NIST_ALGORITHM_1_41.getOid()) || id.equals(Algorithms.NIST_ALGORITHM_1_42.getOid()))
            putAesCipherDefault(attrs);
        else if (id.equals(Algorithms.PKCS_2_2.getOid()))
            putMd2DigestDefault(attrs);
        else if (id.equals(Algorithms.PKCS_2_5.getOid()))
            putMd5DigestDefault(attrs);
        else if (id.equals(Algorithms.OIW_SECURITY_26.getOid()) || id.equals(Algorithms.NIST_ALGORITHM_2_4.getOid()) || id.equals(Algorithms.NIST_ALGORITHM_2_1.getOid()) || id.equals(Algorithms.NIST_ALGORITHM_2_2.getOid())
                    || id.equals(Algorithms.NIST_ALGORITHM_2_3.getOid()) || id.equals(Algorithms.OIW_SECURITY_18.getOid()))
            putShaDigestDefault(attrs);
        else if (id.equals(Algorithms.PKIX_MODULES_1_2.getOid()) || id.equals(Algorithms.PKIX_MODULES_1_1.getOid()))
            putHmacDigestDefault(attrs);
        else if (id.equals(Algorithms.NORTEL_66_13.getOid()))
            putPasswordBasedMacDigestDefault(attrs);
        else if (id.equals(messageIdentifier.getOid()) || id.equals(nameIdentifier.getOid()))
            putCkiKeyDefaults(attrs);
        else if (id.equals(ExtensionOids.SUBJECT_KEY_ID_OID))
            putDesExtensionDefault(attrs);
        else if (id.equals(ExtensionOids.KEY_USAGE_OID))
            putDesEdeExtensionDefault(attrs);
        else if (id.equals(ExtensionOids.SUBJECT_ALT_NAME_OID))
            putDhKeyAgreementExtensionDefault(attrs);
        else if (id.equals(ExtensionOids.ISSUER_ALT_NAME_OID))
            putDhKeyPairGeneratorExtensionDefault(attrs);
        else if (id.equals(ExtensionOids.BASIC_CONSTRAINTS_OID))
            putDhPrivateKeyExtensionDefault(attrs);
        else if (id.equals(ExtensionOids.CRL_NUMBER_OID))
            putDhPublicKeyExtensionDefault(attrs);
        else if (id.equals(ExtensionOids.REASON_CODE_OID))
            putDsaExtensionDefault(attrs);
        else if (id.equals(ExtensionOids.HOLD_INSTRUCTION_OID))
            putDsaKeyPairGeneratorExtensionDefault(attrs);
        else if (id.equals(ExtensionOids.INVALIDITY_DATE_OID))
            putDsaPrivateKeyExtensionDefault(attrs);
        else if (id.equals(ExtensionOids.DELTA_CRL_INDICATOR_OID))
            putDsaPublicKeyExtensionDefault(attrs);
        else if (id.equals(ExtensionOids.ISSUING_DISTRIBUTION_POINT_OID))
            putDiffieHellmanExtensionDefault(attrs);
        else if (id.equals(ExtensionOids.CERTIFICATE_ISSUER_OID))
            putHmacExtensionDefault(attrs);
        else if (id.equals(ExtensionOids.NAME_CONSTRAINTS_OID))
            putMd2ExtensionDefault(attrs);
        else if (id.equals(ExtensionOids.CERTIFICATE_POLICIES_OID))
            putMd5ExtensionDefault(attrs);
        else if (id.equals(ExtensionOids.AUTHORITY_KEY_ID_OID))
            putPasswordBasedMacExtensionDefault(attrs);
        else if (id.equals(ExtensionOids.POLICY_CONSTRAINTS_OID))
            putRc2ExtensionDefault(attrs);
        else if (id.equals(ExtensionOids.EXTENDED_KEY_USAGE_OID))
            putRsaKeyPairGeneratorExtensionDefault(attrs);
        else if (id.equals(ExtensionOids.CRL_DISTRIBUTION_POINTS_OID))
            putRsaSignatureExtensionDefault(attrs);
        else if (id.equals(ExtensionOids.PKIX_1_1_OID))
            putRsaPrivateKeyExtensionDefault(attrs);
        else if (id.equals(ExtensionOids.ALT_ROOT_1_1_OID))
            putRsaPublicKeyExtensionDefault(attrs);
    }

    /**
     * Adds RSA key entries under five key names, each only if absent. Separate try blocks mean one
     * failed load leaves the other entries in place; the Throwable is dropped and that key stays
     * missing.
     */
    private void putRsaKeyDefaults(Hashtable h) {
        try {
            if (!h.containsKey("privateKey"))
                h.put("privateKey", rsaPrivateKeyClass == null ? rsaPrivateKeyClass = loadClass("com.ixvetro.crypto.RsaPrivateKey") : rsaPrivateKeyClass);
        } catch (Throwable t) {
        }
        try {
            if (!h.containsKey("publicKey"))
                h.put("publicKey", rsaPublicKeyClass == null ? rsaPublicKeyClass = loadClass("com.ixvetro.crypto.RsaPublicKeyData") : rsaPublicKeyClass);
        } catch (Throwable t) {
        }
        try {
            // cipher and useCipher share one try block and one cache field. A failed load
            // therefore adds neither key in this pass, and once the class is loaded the second put
            // reuses the cache.
            if (!h.containsKey("cipher"))
                h.put("cipher", rsaPkcs1Class == null ? rsaPkcs1Class = loadClass("com.ixvetro.crypto.RsaCipher") : rsaPkcs1Class);
            if (!h.containsKey("useCipher"))
                h.put("useCipher", rsaPkcs1Class == null ? rsaPkcs1Class = loadClass("com.ixvetro.crypto.RsaCipher") : rsaPkcs1Class);
        } catch (Throwable t) {
        }
        try {
            if (!h.containsKey("useSignature"))
                h.put("useSignature", rsaMdSignatureClass == null ? rsaMdSignatureClass = loadClass("com.ixvetro.crypto.RsaSignature") : rsaMdSignatureClass);
        } catch (Throwable t) {
        }
        try {
            if (!h.containsKey("keyPairGenerator"))
                h.put("keyPairGenerator", rsaKeyPairGeneratorClass == null ? rsaKeyPairGeneratorClass = loadClass("com.ixvetro.crypto.SZ") : rsaKeyPairGeneratorClass);
        } catch (Throwable t) {
        }

    }

    /**
     * Signature OIDs get only a "signature" key. It shares rsaMdSignatureClass with the
     * "useSignature" entry above, so whichever helper runs first does the load.
     */
    private void putRsaSignatureDefault(Hashtable h) {
        try {
            if (!h.containsKey("signature"))
                h.put("signature", rsaMdSignatureClass == null ? rsaMdSignatureClass = loadClass("com.ixvetro.crypto.RsaSignature") : rsaMdSignatureClass);
        } catch (Throwable t) {
        }
    }

    /**
     * Same pattern as the RSA key defaults but without cipher entries: four keys, each in its own
     * try block.
     */
    private void putDsaKeyDefaults(Hashtable h) {
        try {
            if (!h.containsKey("privateKey"))
                h.put("privateKey", dsaPrivateKeyClass == null ? dsaPrivateKeyClass = loadClass("com.ixvetro.crypto.DSAPrivateKey") : dsaPrivateKeyClass);
        } catch (Throwable t) {
        }
        try {
            if (!h.containsKey("publicKey"))
                h.put("publicKey", dsaPublicKeyClass == null ? dsaPublicKeyClass = loadClass("com.ixvetro.crypto.DSAPublicKey") : dsaPublicKeyClass);
        } catch (Throwable t) {
        }
        try {
            if (!h.containsKey("useSignature"))
                h.put("useSignature", dsaClass == null ? dsaClass = loadClass("com.ixvetro.crypto.DSASignature") : dsaClass);
        } catch (Throwable t) {
        }
        try {
            if (!h.containsKey("keyPairGenerator"))
                h.put("keyPairGenerator", dsaKeyPairGeneratorClass == null ? dsaKeyPairGeneratorClass = loadClass("com.ixvetro.crypto.W") : dsaKeyPairGeneratorClass);
        } catch (Throwable t) {
        }
    }

    /**
     * Shares dsaClass with the "useSignature" entry of putDsaKeyDefaults.
     */
    private void putDsaSignatureDefault(Hashtable h) {
        try {
            if (!h.containsKey("signature"))
                h.put("signature", dsaClass == null ? dsaClass = loadClass("com.ixvetro.crypto.DSASignature") : dsaClass);
        } catch (Throwable t) {
        }
    }

    /**
     * Adds five keys for the Diffie-Hellman key OID. useKeyAgreement and keyAgreement both take
     * the DiffieHellman class through dhKeyAgreementClass, in separate try blocks, so each retries
     * the load if the field is still null.
     */
    private void putDhKeyDefaults(Hashtable h) {
        try {
            if (!h.containsKey("privateKey"))
                h.put("privateKey", dhPrivateKeyClass == null ? dhPrivateKeyClass = loadClass("com.ixvetro.crypto.DHPrivateKey") : dhPrivateKeyClass);
        } catch (Throwable t) {
        }
        try {
            if (!h.containsKey("publicKey"))
                h.put("publicKey", dhPublicKeyClass == null ? dhPublicKeyClass = loadClass("com.ixvetro.crypto.DHPublicKey") : dhPublicKeyClass);
        } catch (Throwable t) {
        }
        try {
            if (!h.containsKey("useKeyAgreement"))
                h.put("useKeyAgreement", dhKeyAgreementClass == null ? dhKeyAgreementClass = loadClass("com.ixvetro.crypto.DiffieHellman") : dhKeyAgreementClass);
        } catch (Throwable t) {
        }
        try {
            if (!h.containsKey("keyPairGenerator"))
                h.put("keyPairGenerator", dhKeyPairGeneratorClass == null ? dhKeyPairGeneratorClass = loadClass("com.ixvetro.crypto.Q") : dhKeyPairGeneratorClass);
        } catch (Throwable t) {
        }
        try {
            if (!h.containsKey("keyAgreement"))
                h.put("keyAgreement", dhKeyAgreementClass == null ? dhKeyAgreementClass = loadClass("com.ixvetro.crypto.DiffieHellman") : dhKeyAgreementClass);
        } catch (Throwable t) {
        }
    }

    /**
     * Loads the same class name as dhKeyAgreementClass but caches it in its own field, so each
     * field triggers its own Class.forName call the first time it is needed.
     */
    private void putDiffieHellmanCipherDefault(Hashtable h) {
        try {
            if (!h.containsKey("cipher"))
                h.put("cipher", diffieHellmanClass == null ? diffieHellmanClass = loadClass("com.ixvetro.crypto.DiffieHellman") : diffieHellmanClass);
        } catch (Throwable t) {
        }
    }

    /**
     * Shared by all six symmetric cipher helpers, which all get one class cached once under
     * "symmetricKeyGenerator".
     */
    private void putSymmetricKeyGeneratorDefault(Hashtable h) {
        try {
            if (!h.containsKey("symmetricKeyGenerator"))
                h.put("symmetricKeyGenerator", symmetricKeyGeneratorClass == null ? symmetricKeyGeneratorClass = loadClass("com.ixvetro.crypto.RZ") : symmetricKeyGeneratorClass);
        } catch (Throwable t) {
        }
    }

    /**
     * Called for two OIDs; the cipher is the generic JdkCipher, which RC2 and ARCFOUR also use,
     * each through its own static field.
     */
    private void putBlowfishCipherDefault(Hashtable h) {
        try {
            if (!h.containsKey("cipher"))
                h.put("cipher", blowfishClass == null ? blowfishClass = loadClass("com.ixvetro.crypto.JdkCipher") : blowfishClass);
        } catch (Throwable t) {
        }
        // Called outside the cipher try block, so the key generator entry is still added when the
        // cipher class fails to load.
        putSymmetricKeyGeneratorDefault(h);
    }

    private void putRc2CipherDefault(Hashtable h) {
        try {
            if (!h.containsKey("cipher"))
                h.put("cipher", rc2Class == null ? rc2Class = loadClass("com.ixvetro.crypto.JdkCipher") : rc2Class);
        } catch (Throwable t) {
        }
        putSymmetricKeyGeneratorDefault(h);
    }

    private void putArcfourCipherDefault(Hashtable h) {
        try {
            if (!h.containsKey("cipher"))
                h.put("cipher", arcfourClass == null ? arcfourClass = loadClass("com.ixvetro.crypto.JdkCipher") : arcfourClass);
        } catch (Throwable t) {
        }
        putSymmetricKeyGeneratorDefault(h);
    }

    private void putDesEdeCipherDefault(Hashtable h) {
        try {
            if (!h.containsKey("cipher"))
                h.put("cipher", desEdeClass == null ? desEdeClass = loadClass("com.ixvetro.crypto.DesEdeCipher") : desEdeClass);
        } catch (Throwable t) {
        }
        putSymmetricKeyGeneratorDefault(h);
    }

    private void putDesCipherDefault(Hashtable h) {
        try {
            if (!h.containsKey("cipher"))
                h.put("cipher", desClass == null ? desClass = loadClass("com.ixvetro.crypto.DesCipher") : desClass);
        } catch (Throwable t) {
        }
        putSymmetricKeyGeneratorDefault(h);
    }

    /**
     * Six AES OIDs share this branch in populateAttributes, and all of them get AesEngine as
     * "cipher".
     */
    private void putAesCipherDefault(Hashtable h) {
        try {
            if (!h.containsKey("cipher"))
                h.put("cipher", aesClass == null ? aesClass = loadClass("com.ixvetro.crypto.AesEngine") : aesClass);
        } catch (Throwable t) {
        }
        putSymmetricKeyGeneratorDefault(h);
    }

    /**
     * MD2 and the SHA OIDs load the same JdkDigest class, but into separate fields.
     */
    private void putMd2DigestDefault(Hashtable h) {
        try {
            if (!h.containsKey("messageDigest"))
                h.put("messageDigest", md2Class == null ? md2Class = loadClass("com.ixvetro.crypto.JdkDigest") : md2Class);
        } catch (Throwable t) {
        }
    }

    private void putMd5DigestDefault(Hashtable h) {
        try {
            if (!h.containsKey("messageDigest"))
                h.put("messageDigest", md5Class == null ? md5Class = loadClass("com.ixvetro.crypto.MD5Digest") : md5Class);
        } catch (Throwable t) {
        }
    }

    private void putShaDigestDefault(Hashtable h) {
        try {
            if (!h.containsKey("messageDigest"))
                h.put("messageDigest", shaClass == null ? shaClass = loadClass("com.ixvetro.crypto.JdkDigest") : shaClass);
        } catch (Throwable t) {
        }
    }

    /**
     * Two HMAC OIDs store their class under "messageDigest", the same key the digests use, so a
     * read of that key returns HMac for these OIDs.
     */
    private void putHmacDigestDefault(Hashtable h) {
        try {
            if (!h.containsKey("messageDigest"))
                h.put("messageDigest", hmacClass == null ? hmacClass = loadClass("com.ixvetro.crypto.HMac") : hmacClass);
        } catch (Throwable t) {
        }
    }

    /**
     * The password-based MAC OID likewise uses the "messageDigest" key.
     */
    private void putPasswordBasedMacDigestDefault(Hashtable h) {
        try {
            if (!h.containsKey("messageDigest"))
                h.put("messageDigest", passwordBasedMacClass == null ? passwordBasedMacClass = loadClass("com.ixvetro.crypto.PasswordBasedMac") : passwordBasedMacClass);
        } catch (Throwable t) {
        }
    }

    /**
     * Used for messageIdentifier and nameIdentifier. Adds five keys whose classes come from the
     * cryptoki subpackage; useCipher and cipher share ckiRsaPkcs1Class but sit in separate try
     * blocks.
     */
    private void putCkiKeyDefaults(Hashtable h) {
        try {
            if (!h.containsKey("privateKey"))
                h.put("privateKey", ckiPrivateKeyClass == null ? ckiPrivateKeyClass = loadClass("com.ixvetro.crypto.cryptoki.CkiPrivateKey") : ckiPrivateKeyClass);
        } catch (Throwable t) {
        }
        try {
            if (!h.containsKey("publicKey"))
                h.put("publicKey", ckiPublicKeyClass == null ? ckiPublicKeyClass = loadClass("com.ixvetro.crypto.cryptoki.CkiPublicKey") : ckiPublicKeyClass);
        } catch (Throwable t) {
        }
        try {
            if (!h.containsKey("useSignature"))
                h.put("useSignature", ckiSignatureClass == null ? ckiSignatureClass = loadClass("com.ixvetro.crypto.cryptoki.CkiSignature") : ckiSignatureClass);
        } catch (Throwable t) {
        }
        try {
            if (!h.containsKey("useCipher"))
                h.put("useCipher", ckiRsaPkcs1Class == null ? ckiRsaPkcs1Class = loadClass("com.ixvetro.crypto.cryptoki.CkiRSApkcs1") : ckiRsaPkcs1Class);
        } catch (Throwable t) {
        }
        try {
            if (!h.containsKey("cipher"))
                h.put("cipher", ckiRsaPkcs1Class == null ? ckiRsaPkcs1Class = loadClass("com.ixvetro.crypto.cryptoki.CkiRSApkcs1") : ckiRsaPkcs1Class);
        } catch (Throwable t) {
        }
    }

    /**
     * Serves SUBJECT_KEY_ID_OID and stores SubjectKeyIdExtension under "extension". Each extension
     * helper below adds one such entry, and the class depends on the OID branch that calls the
     * helper, not on the helper's name.
     */
    private void putDesExtensionDefault(Hashtable h) {
        try {
            if (!h.containsKey("extension"))
                h.put("extension", subjectKeyIdExtensionClass == null ? subjectKeyIdExtensionClass = loadClass("cert.extension.SubjectKeyIdExtension") : subjectKeyIdExtensionClass);
        } catch (Throwable t) {
        }
    }

    /**
     * Serves KEY_USAGE_OID and stores KeyUsageExtension.
     */
    private void putDesEdeExtensionDefault(Hashtable h) {
        try {
            if (!h.containsKey("extension"))
                h.put("extension", keyUsageExtensionClass == null ? keyUsageExtensionClass = loadClass("cert.extension.KeyUsageExtension") : keyUsageExtensionClass);
        } catch (Throwable t) {
        }
    }

    /**
     * Serves SUBJECT_ALT_NAME_OID and stores SubjectAltNameExtension.
     */
    private void putDhKeyAgreementExtensionDefault(Hashtable h) {
        try {
            if (!h.containsKey("extension"))
                h.put("extension", subjectAltNameExtensionClass == null ? subjectAltNameExtensionClass = loadClass("cert.extension.SubjectAltNameExtension") : subjectAltNameExtensionClass);
        } catch (Throwable t) {
        }
    }

    /**
     * Serves ISSUER_ALT_NAME_OID and stores IssuerAltNameExtension.
     */
    private void putDhKeyPairGeneratorExtensionDefault(Hashtable h) {
        try {
            if (!h.containsKey("extension"))
                h.put("extension", issuerAltNameExtensionClass == null ? issuerAltNameExtensionClass = loadClass("cert.extension.IssuerAltNameExtension") : issuerAltNameExtensionClass);
        } catch (Throwable t) {
        }
    }

    /**
     * Serves BASIC_CONSTRAINTS_OID and stores BasicConstraintsExtension.
     */
    private void putDhPrivateKeyExtensionDefault(Hashtable h) {
        try {
            if (!h.containsKey("extension"))
                h.put("extension", basicConstraintsExtensionClass == null ? basicConstraintsExtensionClass = loadClass("cert.extension.BasicConstraintsExtension") : basicConstraintsExtensionClass);
        } catch (Throwable t) {
        }
    }

    /**
     * Serves CRL_NUMBER_OID and stores CrlNumberExtension.
     */
    private void putDhPublicKeyExtensionDefault(Hashtable h) {
        try {
            if (!h.containsKey("extension"))
                h.put("extension", crlNumberExtensionClass == null ? crlNumberExtensionClass = loadClass("cert.extension.CrlNumberExtension") : crlNumberExtensionClass);
        } catch (Throwable t) {
        }
    }

    /**
     * Serves REASON_CODE_OID and stores CRLReasonExtension.
     */
    private void putDsaExtensionDefault(Hashtable h) {
        try {
            if (!h.containsKey("extension"))
                h.put("extension", crlReasonExtensionClass == null ? crlReasonExtensionClass = loadClass("cert.extension.CRLReasonExtension") : crlReasonExtensionClass);
        } catch (Throwable t) {
        }
    }

    /**
     * Serves HOLD_INSTRUCTION_OID and stores CRLHoldInstructionExtension.
     */
    private void putDsaKeyPairGeneratorExtensionDefault(Hashtable h) {
        try {
            if (!h.containsKey("extension"))
                h.put("extension", crlHoldInstructionExtensionClass == null ? crlHoldInstructionExtensionClass = loadClass("cert.extension.CRLHoldInstructionExtension") : crlHoldInstructionExtensionClass);
        } catch (Throwable t) {
        }
    }

    /**
     * Serves INVALIDITY_DATE_OID and stores CRLInvalidityDateExtension.
     */
    private void putDsaPrivateKeyExtensionDefault(Hashtable h) {
        try {
            if (!h.containsKey("extension"))
                h.put("extension", crlInvalidityDateExtensionClass == null ? crlInvalidityDateExtensionClass = loadClass("cert.extension.CRLInvalidityDateExtension") : crlInvalidityDateExtensionClass);
        } catch (Throwable t) {
        }
    }

    /**
     * Serves DELTA_CRL_INDICATOR_OID and stores DeltaCRLIndicatorExtension.
     */
    private void putDsaPublicKeyExtensionDefault(Hashtable h) {
        try {
            if (!h.containsKey("extension"))
                h.put("extension", deltaCrlIndicatorExtensionClass == null ? deltaCrlIndicatorExtensionClass = loadClass("cert.extension.DeltaCRLIndicatorExtension") : deltaCrlIndicatorExtensionClass);
        } catch (Throwable t) {
        }
    }

    /**
     * Serves ISSUING_DISTRIBUTION_POINT_OID and stores IssuingDistributionPointExtension.
     */
    private void putDiffieHellmanExtensionDefault(Hashtable h) {
        try {
            if (!h.containsKey("extension"))
                h.put("extension", issuingDistPointExtensionClass == null ? issuingDistPointExtensionClass = loadClass("cert.extension.IssuingDistributionPointExtension") : issuingDistPointExtensionClass);
        } catch (Throwable t) {
        }
    }

    /**
     * Serves CERTIFICATE_ISSUER_OID and stores CRLCertificateIssuerExtension.
     */
    private void putHmacExtensionDefault(Hashtable h) {
        try {
            if (!h.containsKey("extension"))
                h.put("extension", crlCertificateIssuerExtensionClass == null ? crlCertificateIssuerExtensionClass = loadClass("cert.extension.CRLCertificateIssuerExtension") : crlCertificateIssuerExtensionClass);
        } catch (Throwable t) {
        }
    }

    /**
     * Serves NAME_CONSTRAINTS_OID and stores NameConstraintsExtension.
     */
    private void putMd2ExtensionDefault(Hashtable h) {
        try {
            if (!h.containsKey("extension"))
                h.put("extension", nameConstraintsExtensionClass == null ? nameConstraintsExtensionClass = loadClass("cert.extension.NameConstraintsExtension") : nameConstraintsExtensionClass);
        } catch (Throwable t) {
        }
    }

    /**
     * Serves CERTIFICATE_POLICIES_OID and stores CertificatePoliciesExtension.
     */
    private void putMd5ExtensionDefault(Hashtable h) {
        try {
            if (!h.containsKey("extension"))
                h.put("extension", certificatePoliciesExtensionClass == null ? certificatePoliciesExtensionClass = loadClass("cert.extension.CertificatePoliciesExtension") : certificatePoliciesExtensionClass);
        } catch (Throwable t) {
        }
    }

    /**
     * Serves AUTHORITY_KEY_ID_OID and stores AuthorityKeyIdExtension.
     */
    private void putPasswordBasedMacExtensionDefault(Hashtable h) {
        try {
            if (!h.containsKey("extension"))
                h.put("extension", authorityKeyIdExtensionClass == null ? authorityKeyIdExtensionClass = loadClass("cert.extension.AuthorityKeyIdExtension") : authorityKeyIdExtensionClass);
        } catch (Throwable t) {
        }
    }

    /**
     * Serves POLICY_CONSTRAINTS_OID and stores PolicyConstraintsExtension.
     */
    private void putRc2ExtensionDefault(Hashtable h) {
        try {
            if (!h.containsKey("extension"))
                h.put("extension", policyConstraintsExtensionClass == null ? policyConstraintsExtensionClass = loadClass("cert.extension.PolicyConstraintsExtension") : policyConstraintsExtensionClass);
        } catch (Throwable t) {
        }
    }

    /**
     * Serves EXTENDED_KEY_USAGE_OID and stores ExtKeyUsageExtension.
     */
    private void putRsaKeyPairGeneratorExtensionDefault(Hashtable h) {
        try {
            if (!h.containsKey("extension"))
                h.put("extension", extKeyUsageExtensionClass == null ? extKeyUsageExtensionClass = loadClass("cert.extension.ExtKeyUsageExtension") : extKeyUsageExtensionClass);
        } catch (Throwable t) {
        }
    }

    /**
     * Serves CRL_DISTRIBUTION_POINTS_OID and stores CRLDistributionPointsExtension.
     */
    private void putRsaSignatureExtensionDefault(Hashtable h) {
        try {
            if (!h.containsKey("extension"))
                h.put("extension", crlDistPointExtensionClass == null ? crlDistPointExtensionClass = loadClass("cert.extension.CRLDistributionPointsExtension") : crlDistPointExtensionClass);
        } catch (Throwable t) {
        }
    }

    /**
     * Serves PKIX_1_1_OID and stores AuthorityInfoAccessExtension.
     */
    private void putRsaPrivateKeyExtensionDefault(Hashtable h) {
        try {
            if (!h.containsKey("extension"))
                h.put("extension", authorityInfoAccessExtensionClass == null ? authorityInfoAccessExtensionClass = loadClass("cert.extension.AuthorityInfoAccessExtension") : authorityInfoAccessExtensionClass);
        } catch (Throwable t) {
        }
    }

    /**
     * Serves ALT_ROOT_1_1_OID and stores the cert type extension class loaded by name.
     */
    private void putRsaPublicKeyExtensionDefault(Hashtable h) {
        try {
            if (!h.containsKey("extension"))
                h.put("extension", netscapeCertTypeExtensionClass == null ? netscapeCertTypeExtensionClass = loadClass("cert.extension.NetscapeCertTypeExtension") : netscapeCertTypeExtensionClass);
        } catch (Throwable t) {
        }
    }


    /**
     * Class.forName initialises the class with this class's loader. A missing class becomes a
     * NoClassDefFoundError with the same message; the put helpers catch Throwable, so they swallow
     * it, while any other caller in the package receives it unchecked.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Ends the stream at the first '&' outside a comment; comments start with '#' or '!' and run to the line end.
    private class OIDManagerInputStream extends FilterInputStream {
        /**
         * Set by '#' or '!' outside a comment and cleared by '\r' or '\n'. Both the marker and the
         * line end are still returned to the reader.
         */
        private boolean inComment;
        /**
         * Once true, read returns -1 without touching the wrapped stream, so any data after the
         * '&' stays unread there.
         */
        private boolean stopped;

        OIDManagerInputStream(InputStream in) {
            super(in);
        }

        /**
         * Example with input "a#x&\nb&c": returns a, #, x, &, \n, b and then -1. The '&' inside
         * the comment passes through, the second '&' is consumed from the wrapped stream but never
         * returned, and 'c' stays unread.
         */
        public int read() throws IOException {
            int c;
            if (!stopped && (c = in.read()) != -1) {
                if (inComment) {
                    if (c == '\r' || c == '\n')
                        inComment = false;
                } else if (c != '#' && c != '!') {
                    if (c == '&')
                        stopped = true;
                } else
                    inComment = true;
                // The '&' that sets stopped is replaced by -1 on this same call.
                return stopped ? -1 : c;
            }
            return -1;
        }

        /**
         * Fills the array one byte at a time through read(), so the comment and '&' rules apply
         * here too. FilterInputStream.read(byte[]) calls this method, so it is filtered as well.
         * Example: len 10 over "ab&cd" stores 'a' and 'b' and returns 2, and the next call returns
         * -1.
         */
        public int read(byte b[], int off, int len) throws IOException {
            int c = -1;
            int count;
            for (count = 0; count < len && (c = read()) != -1; count++)
                b[off++] = (byte) c;

            // A positive count is returned even when the end came during this call; -1 comes back
            // only when the end arrives before any byte is stored.
            return count != 0 || c != -1 ? count : -1;
        }

    }

}
