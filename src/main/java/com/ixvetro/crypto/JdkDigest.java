/*
 * Message digest of the library's own type that hands the hashing to the JDK's provider, for the
 * digests the library has no implementation of (SHA-1, SHA-2, MD2). The algorithm is chosen by the
 * OID of the identifier given to setAlgID, as MessageDigest.getInstance does. Like MD5Digest,
 * finish leaves the running state untouched, so more input can follow.
 */
package com.ixvetro.crypto;

import asn1.ASN1ObjectIdentifier;
import java.security.NoSuchAlgorithmException;

/**
 * Digest delegating to java.security.MessageDigest.
 */
public class JdkDigest extends MessageDigest {
    /**
     * The live JDK digest. It is null until setAlgID succeeds, so calling getName, getBlockLength,
     * getDigestLength, reset, update, finish, getState, setState or clone first throws
     * NullPointerException.
     */
    private java.security.MessageDigest md;

    /**
     * Snapshot used by getState and setState. Each instance holds its own copy of a JDK digest, so
     * restoring or cloning a snapshot never shares running state with the live digest.
     */
    private final class JdkState extends MDState {
        private java.security.MessageDigest state;

        JdkState(java.security.MessageDigest state) {
            this.state = state;
        }

        /**
         * Assumes dst is a JdkState. Any other MDState makes the cast throw ClassCastException.
         */
        public void copyTo(MDState dst) {
            ((JdkState) dst).state = copy(state);
        }

        public Object clone() {
            return new JdkState(copy(state));
        }
    }

    public JdkDigest() {
    }

    /**
     * Relies on the provider's digest supporting clone. When it doesn't, the checked exception
     * becomes an IllegalStateException carrying its text.
     */
    private static java.security.MessageDigest copy(java.security.MessageDigest md) {
        try {
            return (java.security.MessageDigest) md.clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex.toString());
        }
    }

    /**
     * Maps a digest OID to the JDK's standard algorithm name, or to null when the OID is none of
     * the seven compared.
     */
    private static String jdkName(ASN1ObjectIdentifier oid) {
        if (oid.equals(Algorithms.OIW_SECURITY_26.getOid())) return "SHA-1";
        if (oid.equals(Algorithms.NIST_ALGORITHM_2_4.getOid())) return "SHA-224";
        if (oid.equals(Algorithms.NIST_ALGORITHM_2_1.getOid())) return "SHA-256";
        if (oid.equals(Algorithms.NIST_ALGORITHM_2_2.getOid())) return "SHA-384";
        if (oid.equals(Algorithms.NIST_ALGORITHM_2_3.getOid())) return "SHA-512";
        if (oid.equals(Algorithms.PKCS_2_2.getOid())) return "MD2";
        if (oid.equals(Algorithms.PKCS_2_5.getOid())) return "MD5";
        return null;
    }

    /**
     * The OID is resolved before anything changes. An unknown OID, or a name the JDK can't supply,
     * ends in AlgorithmException with "Unsupported digest " plus the OID text or the JDK message,
     * and md and the stored identifier stay as they were.
     */
    public void setAlgID(AlgorithmIdentifier algID) throws AlgorithmException {
        String name = jdkName(algID.getOid());
        try {
            if (name == null)
                throw new NoSuchAlgorithmException(algID.getOid().asString());
            md = java.security.MessageDigest.getInstance(name);
        } catch (NoSuchAlgorithmException ex) {
            throw new AlgorithmException("Unsupported digest " + ex.getMessage());
        }
        super.setAlgID(algID);
    }

    public String getName() {
        return md.getAlgorithm();
    }

    /**
     * Block size in bytes, chosen by JDK name: 16 for MD2, 128 for SHA-384 and SHA-512, and 64 for
     * every other name this class maps (SHA-1, SHA-224, SHA-256, MD5).
     */
    public int getBlockLength() {
        String name = md.getAlgorithm();
        if (name.equals("MD2")) return 16;
        if (name.equals("SHA-384") || name.equals("SHA-512")) return 128;
        return 64;
    }

    public AlgorithmIdentifier getAlgID() {
        return algID;
    }

    public void reset() {
        md.reset();
    }

    public void update(byte b) {
        md.update(b);
    }

    public void update(byte[] b, int start, int len) {
        md.update(b, start, len);
    }

    /**
     * digest() resets a JDK MessageDigest, so it runs on a copy and md keeps every byte fed so
     * far.
     */
    public void finish() {
        digest = copy(md).digest();
    }

    /**
     * Both getState and setState copy, so a saved state stays fixed while md goes on being
     * updated, and md never aliases a snapshot.
     */
    protected MDState getState() {
        return new JdkState(copy(md));
    }

    /**
     * Assumes the state came from getState of a JdkDigest. Any other MDState throws
     * ClassCastException.
     */
    protected void setState(MDState state) {
        md = copy(((JdkState) state).state);
    }

    public int getDigestLength() {
        return md.getDigestLength();
    }

    /**
     * The copy gets its own JDK digest and its own result array, but shares the algID reference.
     */
    public Object clone() {
        JdkDigest d = new JdkDigest();
        d.md = copy(md);
        d.algID = algID;
        d.digest = digest == null ? null : digest.clone();
        return d;
    }
}
