/*
 * Random source built on a message digest: the state is the digest of all seed material, and each
 * output block is the digest of the state and a block counter.
 */
package com.ixvetro.crypto;

/**
 * Digest-based pseudo-random generator.
 */
public abstract class AbstractSeededPrng extends RandomSource2 {
    private MessageDigest digest;
    private byte[] state = new byte[0];
    private byte[] block = new byte[0];
    private int used;
    private long counter;

    /** Select the digest that drives the generator. */
    protected void initDigest(AlgorithmIdentifier algId) {
        try {
            digest = MessageDigest.getInstance(algId);
        } catch (AlgorithmException ex) {
            throw new IllegalStateException(ex.toString());
        }
    }

    /** Mix more seed material into the state. */
    public synchronized void seed(byte[] material) {
        digest.reset();
        digest.update(state);
        digest.update(material);
        digest.finish();
        state = digest.getDigest();
        used = block.length;
    }

    /** Seed from the platform's entropy source. */
    protected void seedDefault() {
        seed(new SecureRandomSeeder().nextBytes(new byte[32]));
    }

    public synchronized byte nextByte() {
        if (used >= block.length) {
            digest.reset();
            digest.update(state);
            digest.update(counter++);
            digest.finish();
            block = digest.getDigest();
            used = 0;
        }
        return block[used++];
    }
}
