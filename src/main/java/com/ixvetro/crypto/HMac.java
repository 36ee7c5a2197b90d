/*
 * Computes a keyed hash (HMAC) with two underlying MessageDigest instances. The inner digest takes
 * the key-derived inner pad and then the message. The outer digest takes the outer pad and then
 * the inner result. computePads puts both digests into their keyed starting state and saves those
 * states, so reset and finish can return to that point without hashing the key again. The digests
 * have to exist before a key is set: use the keyed constructors, or call setAlgID before setKey.
 * finish writes the result into the inherited digest buffer.
 */
package com.ixvetro.crypto;

import com.ixvetro.utils.ByteUtils;

/**
 * HMAC - a keyed hash algorithm.
 */
public final class HMac extends MessageDigest {
    /**
     * The key is a slice of a caller-owned array, held by reference; computePads copies the slice
     * out, and clone passes the same array reference on.
     */
    private byte[] key;
    private int offset;
    private int length;
    /**
     * Set only by setAlgID; the keyed constructors create the digests directly and leave this
     * null.
     */
    private AlgorithmIdentifier digestAlgorithm;
    private MessageDigest innerDigest;
    private MessageDigest outerDigest;
    /**
     * Snapshots of each digest taken right after it has absorbed its pad; reset and finish restore
     * them.
     */
    private MDState innerState;
    private MDState outerState;
    private byte[] innerPad;
    private byte[] outerPad;

    /**
     * Nullary constructor.
     */
    public HMac() {}

    /**
     * Creates an HMAC over the given digest algorithm, keyed with a slice of
     * a buffer.
     */
    public HMac(AlgorithmIdentifier digestAlgorithm, byte[] key, int offset, int length) 
    throws AlgorithmException {
        this.key = key;
        this.offset = offset;
        this.length = length;
        this.innerDigest = MessageDigest.getInstance(digestAlgorithm);
        this.outerDigest = MessageDigest.getInstance(digestAlgorithm);
        computePads();
    }

    public HMac(AlgorithmIdentifier digestAlgorithm, byte[] key) 
    throws AlgorithmException {
        this(digestAlgorithm, key, 0, key.length);
    }

    /**
     * Private constructor, for use by clone().
     */
    private HMac(byte[] key, int offset, int length) {
        this.key = key;
        this.offset = offset;
        this.length = length;
    }

    /**
     * Accepts exactly two identifiers and maps each to the digest identifier used for both
     * digests. Any other identifier throws before any field changes, so algID and the digests stay
     * as they were. With no key yet, an empty slice is recorded and no pads are computed, so
     * setKey is still needed before hashing.
     */
    public void setAlgID(AlgorithmIdentifier alg) throws AlgorithmException {
        if (alg.getOid().equals(Algorithms.PKIX_MODULES_1_2.getOid())) {
            this.digestAlgorithm = Algorithms.OIW_SECURITY_26;
        } else if (alg.getOid().equals(Algorithms.PKIX_MODULES_1_1.getOid())) {
            this.digestAlgorithm = Algorithms.PKCS_2_5;
        } else {
            throw new AlgorithmException("Unrecognized algorithm identifier "
            + "for HMAC: " + alg.toString());
        }
        this.innerDigest = MessageDigest.getInstance(this.digestAlgorithm);
        this.outerDigest = MessageDigest.getInstance(this.digestAlgorithm);
        if (this.key == null) {
            this.key = new byte[0];
            offset = 0;
            length = 0;
        } else {
            computePads();
        }
        this.algID = alg;
    }

    public AlgorithmIdentifier getAlgID() {
        return this.algID;
    }

    public void setKey(byte[] dataBuffer, int offset, int length) {
        this.key = dataBuffer;
        this.offset = offset;
        this.length = length;
        computePads();
    }

    public void setKeyBytes(byte[] key) {
        setKey(key, 0, key.length);
    }

    /**
     * Drops any message data absorbed so far by restoring both digests to their keyed states.
     */
    public void reset() {
        this.innerDigest.setState(this.innerState);
        this.outerDigest.setState(this.outerState);
        this.printParams = false;
    }

    /**
     * Derives the effective key, builds both pads from it, and absorbs them. With a 64-byte block
     * length, a 100-byte key is replaced by its digest. A 20-byte key is used as is, and pad bytes
     * 20 to 63 keep their fill values 0x36 and 0x5c.
     */
    private void computePads() {
        int digestBlockLength = innerDigest.getBlockLength();
        int digestOutputLength = outerDigest.getDigestLength();
        byte[] effectiveKey;
        if (this.length  > digestBlockLength) {
            this.innerDigest.reset();
            this.innerDigest.update(key, offset, length);
            this.innerDigest.finish();
            effectiveKey = this.innerDigest.digest;
            this.innerDigest.reset();
        } else {
            effectiveKey = new byte[this.length];
            System.arraycopy(this.key, offset, effectiveKey, 0, this.length);
        }
        // Sized to the outer digest's output so finish can copy the whole outer result into it.
        this.digest = new byte[digestOutputLength];
        
        this.innerPad = new byte[digestBlockLength];
        this.outerPad = new byte[digestBlockLength];
        ByteUtils.fill(this.innerPad, (byte) 0x36);
        ByteUtils.fill(this.outerPad, (byte) 0x5c);

        // Only the first effectiveKey.length pad bytes are changed; i and k advance together.
        for (int i=0,k=0; i<effectiveKey.length; i++,k++) {
            this.innerPad[i] = (byte) (this.innerPad[i] ^ effectiveKey[k]);
            this.outerPad[i] = (byte) (this.outerPad[i] ^ effectiveKey[k]);
        }

        this.innerDigest.reset();
        this.innerDigest.update(this.innerPad);
        this.outerDigest.reset();
        this.outerDigest.update(this.outerPad);
        // Clones are stored so later updates to the live digests leave the saved keyed states
        // untouched.
        this.innerState = (MDState) this.innerDigest.getState().clone();
        this.outerState = (MDState) this.outerDigest.getState().clone();
        this.printParams = false;
    }

    public void update(byte plainbyte) {
        this.innerDigest.update(plainbyte);
        this.printParams = false;
    }

    public void update(byte[] dataBuffer, int offset, int length) {
        this.innerDigest.update(dataBuffer, offset, length);
        this.printParams = false;
    }

    /**
     * The inner digest is copied before it is finished, and the copy replaces it afterwards. The
     * message absorbed so far is kept, so a later finish covers earlier data plus anything added
     * in between. The outer digest is returned to its keyed state.
     */
    public void finish() {
        MessageDigest innerCopy = (MessageDigest) this.innerDigest.clone();

        this.innerDigest.finish();
        this.outerDigest.update(this.innerDigest.digest);
        this.outerDigest.finish();
        System.arraycopy(this.outerDigest.digest, 0, this.digest, 0, 
        this.digest.length);
        this.printParams = true;

        // Restore the inner digest to its state before finishing, and the
        // outer digest to its keyed state, so that more data can be added.
        this.innerDigest = innerCopy;
        this.outerDigest.setState(this.outerState);
    }

    public String getName() {
        return "HMAC-" + this.outerDigest.getName();
    }

    public int getBlockLength() {
        return this.innerDigest.getBlockLength();
    }

    public int getDigestLength() {
        return this.outerDigest.getDigestLength();
    }

    /**
     * Copies the digests, saved states, pads and output buffer, but shares the key array with the
     * original.
     */
    public Object clone() {
        HMac result = new HMac(this.key, this.offset, this.length);

        result.innerDigest = (MessageDigest) this.innerDigest.clone();
        result.outerDigest = (MessageDigest) this.outerDigest.clone();
        result.innerState = (MDState) this.innerState.clone();
        result.outerState = (MDState) this.outerState.clone();
        result.innerPad = (byte[]) this.innerPad.clone();
        result.outerPad = (byte[]) this.outerPad.clone();
        result.digest = (byte[]) this.digest.clone();
        result.printParams = this.printParams;
        return result;
    }

    /**
     * HMac offers no state snapshot of its own: getState returns null and setState throws.
     */
    protected MDState getState() {
        return null;
    }

    protected void setState(MDState s) {
        throw new RuntimeException("setState not valid for HMAC class");
    }
}
