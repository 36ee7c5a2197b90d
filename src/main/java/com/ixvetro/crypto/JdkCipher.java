/*
 * Cipher of the library's own type that hands the work to the JDK's javax.crypto provider, for the
 * algorithms the library has no implementation of: RC4 (arcfour), RC2-CBC and Blowfish (ECB and
 * CBC). The JDK cipher is set up on first use in the direction the call asks for. RC4 is a stream
 * cipher whose key stream runs on across calls; the block ciphers finish each call, with PKCS#5
 * padding when padding is requested.
 */
package com.ixvetro.crypto;

import asn1.ASN1ObjectIdentifier;
import com.ixvetro.utils.KeyCodec;

import java.security.GeneralSecurityException;
import java.security.spec.AlgorithmParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cipher delegating to javax.crypto.Cipher.
 */
public class JdkCipher extends Cipher {
    /**
     * The identifier the JDK cipher is built from; its OID must be one that transformation knows.
     */
    private AlgorithmIdentifier algID;
    /**
     * The JDK cipher from the last call, reused until the algorithm, key, direction or padding
     * changes.
     */
    private javax.crypto.Cipher jdk;
    private int jdkMode;
    private boolean jdkPadded;

    public JdkCipher() {
    }

    public void init(AlgorithmIdentifier algID, CipherAlgorithm key)
        throws AlgorithmException, CryptoException, CipherException {
        if (!(key instanceof SecretData))
            throw new CryptoException("The key is not an instance of SymmetricKey");
        setAlgorithm(algID);
        setSecretKey((SecretData) key);
    }

    public void setAlgorithm(AlgorithmIdentifier algID) throws AlgorithmException {
        // An unknown OID is rejected before any state changes, so the previous algorithm stays in
        // force.
        if (transformation(algID.getOid()) == null)
            throw new AlgorithmException("Unknown AlgorithmIdentifier " + algID);
        this.algID = algID;
        // Dropping the cached cipher makes the next call build one for the new algorithm.
        jdk = null;
        clearOperation();
    }

    public void setSecretKey(SecretData key) throws CryptoException {
        super.setSecretKey(key);
        // A new key also makes the next call rebuild the JDK cipher.
        jdk = null;
    }

    private static String transformation(ASN1ObjectIdentifier oid) {
        if (oid.equals(Algorithms.PKCS_3_4.getOid())) return "ARCFOUR";
        // The block ciphers end in a slash so that cipher can append the padding name; RC4 has no
        // mode or padding.
        if (oid.equals(Algorithms.PKCS_3_2.getOid())) return "RC2/CBC/";
        if (oid.equals(Algorithms.ENTERPRISE_3029_1_1.getOid())) return "Blowfish/ECB/";
        if (oid.equals(Algorithms.ENTERPRISE_3029_1_2.getOid())) return "Blowfish/CBC/";
        return null;
    }

    private boolean isStream() {
        return algID.getOid().equals(Algorithms.PKCS_3_4.getOid());
    }

    private javax.crypto.Cipher cipher(int mode, boolean padded) throws CipherException {
        // For RC4 the padding flag is ignored, so switching it does not restart the key stream;
        // for a block cipher, encrypting first padded and then unpadded builds a new JDK cipher
        // with NoPadding.
        if (jdk != null && jdkMode == mode && (isStream() || jdkPadded == padded))
            return jdk;
        String t = transformation(algID.getOid());
        // The key algorithm name is the text before the first slash: "Blowfish/CBC/" gives
        // "Blowfish", and "ARCFOUR" stays whole.
        String name = t.substring(0, t.indexOf('/') < 0 ? t.length() : t.indexOf('/'));
        AlgorithmParameterSpec spec = null;
        // RC2 parameters are tested before the general CBC case, so RC2 gets both its effective
        // key bits and its IV.
        if (algID instanceof RC2Params) {
            RC2Params p = (RC2Params) algID;
            spec = new RC2ParameterSpec(p.getEffectiveBits(), p.getIV());
        } else if (t.contains("CBC")) {
            // Other CBC modes take the IV from the identifier and fail if it has none; ECB and RC4
            // pass no parameter spec.
            byte[] iv = KeyCodec.toBytes(algID);
            if (iv == null)
                throw new CipherException("No IV given for " + name);
            spec = new IvParameterSpec(iv);
        }
        try {
            // For example, padded Blowfish CBC asks the JDK for "Blowfish/CBC/PKCS5Padding".
            jdk = javax.crypto.Cipher.getInstance(isStream() ? t : t + (padded ? "PKCS5Padding" : "NoPadding"));
            jdk.init(mode, new SecretKeySpec(((SecretData) currentKey).getData(), name), spec);
        } catch (GeneralSecurityException ex) {
            throw new CipherException(ex.toString());
        }
        jdkMode = mode;
        jdkPadded = padded;
        return jdk;
    }

    private byte[] run(javax.crypto.Cipher c, byte[] in, int offset, int length) throws CipherException {
        try {
            if (isStream()) {
                // RC4 uses update so the key stream carries on to the next call; an empty output
                // from update comes back as an empty array.
                byte[] out = c.update(in, offset, length);
                return out == null ? new byte[0] : out;
            }
            // doFinal completes the data and returns the JDK cipher to its initialised state, so
            // each block-cipher call starts again from the same IV.
            return c.doFinal(in, offset, length);
        } catch (GeneralSecurityException ex) {
            throw new CipherException(ex.toString());
        }
    }

    /** Decrypts. */
    public byte[] processBlock(byte[] in, int offset, int length, boolean padded)
        throws CipherException {
        checkDecryptMode();
        return run(cipher(javax.crypto.Cipher.DECRYPT_MODE, padded), in, offset, length);
    }

    /** Encrypts. */
    public byte[] encrypt(byte[] in, int offset, int length, boolean padded)
        throws CipherException {
        checkEncryptMode();
        return run(cipher(javax.crypto.Cipher.ENCRYPT_MODE, padded), in, offset, length);
    }

    public int getBlockSize() {
        // RC2 and Blowfish use 8-byte blocks; RC4, being a stream cipher, reports 0.
        return isStream() ? 0 : 8;
    }
}
