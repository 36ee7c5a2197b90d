/*
 * Computes record MACs and the TLS v1 pseudo-random function from two keyed HMAC instances. The
 * constructor's algorithm number picks the hash for both: 1 and 2 select different hashes, 0
 * leaves both null, and any other value throws. setPrimarySecret keys the first instance, which
 * computeMac uses, and setSecondarySecret keys the second, which verifyMac uses. Both MACs cover
 * the sequence number, content type, fixed TLS_V1 version, length and content. prf builds one
 * algorithm-1 and one algorithm-2 object and XORs their pHash outputs.
 */
package com.ixvetro.SSL;

import com.ixvetro.crypto.Algorithms;
import com.ixvetro.crypto.SecretData;
import com.ixvetro.utils.ByteUtils;

import java.io.IOException;
import java.security.MessageDigest;

/**
 * DualHashFunction computes TLS v1 record MACs and the TLS v1
 * pseudo-random function used for key material generation.
 */

class DualHashFunction extends MacFunction {

    /**
     * Keyed by setPrimarySecret and used by computeMac; pHash also keys it with one half of the
     * secret it is given.
     */
    private com.ixvetro.crypto.HMac hmacMD5;
    /**
     * Keyed by setSecondarySecret and used by computeSecondaryMac, on which verifyMac relies.
     */
    private com.ixvetro.crypto.HMac hmacSHA;
    /**
     * Copy of the last key given to hmacMD5; it lets setPrimarySecret skip rekeying for identical
     * bytes, and clear zeroes it.
     */
    private byte[] secretMD5;
    private byte[] secretSHA;

    public DualHashFunction(int algorithm, CertificateList certificateList)
            throws com.ixvetro.crypto.AlgorithmException {

        super(algorithm, certificateList);
        // With algorithm 0 both instances stay null, so computeMac, computeSecondaryMac and pHash
        // all return null.
        if (algorithm == 1) {
            hmacMD5 = (com.ixvetro.crypto.HMac)
                    certificateList.createHash(Algorithms.PKIX_MODULES_1_1);
            hmacSHA = (com.ixvetro.crypto.HMac)
                    certificateList.createHash(Algorithms.PKIX_MODULES_1_1);
        } else if (algorithm == 2) {
            hmacMD5 = (com.ixvetro.crypto.HMac)
                    certificateList.createHash(Algorithms.PKIX_MODULES_1_2);
            hmacSHA = (com.ixvetro.crypto.HMac)
                    certificateList.createHash(Algorithms.PKIX_MODULES_1_2);
        } else if (algorithm != 0) {
            throw new com.ixvetro.crypto.AlgorithmException("Unrecognized hashing algorithm");
        }
    }


    // PRF: P_hash of algorithm 1 XOR P_hash of algorithm 2
    public static byte[] prf(SecretData secret,
                             byte[] label,
                             byte[] seed,
                             int size,
                             CertificateList certificateList)
            throws com.ixvetro.crypto.AlgorithmException {
        // Both calls receive the same size, so md5 and sha are equally long and the XOR covers
        // every byte; each call keys with a different half of the secret.
        byte[] md5 = (new DualHashFunction(1,
                certificateList)).pHash(secret, label, seed, size);
        byte[] sha = (new DualHashFunction(2,
                certificateList)).pHash(secret, label, seed, size);
        int curLen;

        for (curLen = 0; curLen < md5.length; curLen++)
            md5[curLen] ^= sha[curLen];
        return md5;
    }


    /**
     * Zeroes the stored secret copies in place and drops both HMAC instances, so the MAC methods
     * return null afterwards.
     */
    public void clear() {
        hmacMD5 = null;
        hmacSHA = null;
        if (secretMD5 != null)
            ByteUtils.fill(secretMD5, (byte) 0);
        if (secretSHA != null)
            ByteUtils.fill(secretSHA, (byte) 0);
    }


    private byte[] computeSecondaryMac(long sequence_number,
                                       int content_type,
                                       int length,
                                       byte[] content) {

        // Null when the object was built with algorithm 0; verifyMac then treats a non-null
        // expected MAC as a mismatch.
        if (hmacSHA == null)
            return null;

        hmacSHA.reset();
        hmacSHA.update(sequence_number);
        hmacSHA.update((byte) content_type);

        hmacSHA.update(ByteUtils.encodeToBytes(version));
        hmacSHA.update((short) length);
        hmacSHA.update(content);
        hmacSHA.finish();

        return hmacSHA.digest;
    }


    public byte[] computeMac(long sequence_number,
                             int content_type,
                             int length,
                             byte[] content) {
        if (hmacMD5 == null)
            return null;

        hmacMD5.reset();
        hmacMD5.update(sequence_number);
        hmacMD5.update((byte) content_type);

        hmacMD5.update(ByteUtils.encodeToBytes(version));
        hmacMD5.update((short) length);
        hmacMD5.update(content);
        hmacMD5.finish();

        return hmacMD5.digest;
    }


    // P_hash over the first (algorithm 1) or last (algorithm 2) half of the secret
    private byte[] pHash(SecretData secret,
                         byte[] label,
                         byte[] seed,
                         int size) {

        if (hmacMD5 == null)
            return null;

        // workingSize rounds up. A 48-byte secret gives 24, with algorithm 1 taking bytes 0–23 and
        // algorithm 2 bytes 24–47; a 47-byte secret also gives 24, and the two halves share byte
        // 23.
        byte[] secretData = secret.getData();
        byte[] startingA;
        int workingSize = (secretData.length + 1) / 2;
        int curPos;
        byte[] workingSecret = new byte[workingSize];

        if (getAlgorithm() == 1) {
            System.arraycopy(secretData, 0,
                    workingSecret, 0, workingSize);
        } else if (getAlgorithm() == 2) {
            System.arraycopy(secretData, secretData.length - workingSize,
                    workingSecret, 0, workingSize);
        }
        // Keys the instance with the selected half, then computes A(1) as the HMAC of label
        // followed by seed.
        hmacMD5.setKeyBytes(workingSecret);
        hmacMD5.reset();
        hmacMD5.update(label);
        hmacMD5.update(seed);
        hmacMD5.finish();

        startingA = hmacMD5.getDigest();

        curPos = 0;
        int remaining = size;
        byte[] output = new byte[remaining];

        int blockLength = remaining;

        // Each round appends the HMAC of A(i), label and seed until size bytes are filled; with a
        // 16-byte digest and size 40, the rounds copy 16, 16 and 8 bytes.
        while (remaining > 0) {
            hmacMD5.reset();
            hmacMD5.update(startingA);
            hmacMD5.update(label);
            hmacMD5.update(seed);
            hmacMD5.finish();

            if (hmacMD5.digest.length > remaining) {
                blockLength = remaining;
            } else {
                blockLength = hmacMD5.digest.length;
            }
            System.arraycopy(hmacMD5.digest, 0,
                    output, curPos, blockLength);

            curPos += blockLength;
            remaining -= blockLength;
            // A is advanced only when more output is needed, and is overwritten in place in
            // startingA, whose length equals the digest length.
            if (remaining > 0) {
                hmacMD5.reset();
                hmacMD5.update(startingA);
                hmacMD5.finish();

                //A = HMAC_hash(secret, A(i))
                System.arraycopy(hmacMD5.digest, 0, startingA, 0, hmacMD5.digest.length);
            }
        }
        return output;
    }


    public void setSecondarySecret(SecretData secret) throws IOException {
        byte[] sec;

        // The secret's bytes are copied before use; a null secret yields a null copy.
        if (secret != null) {
            sec = new byte[secret.getData().length];
            System.arraycopy(secret.getData(), 0, sec, 0, sec.length);
        } else {
            sec = null;
        }
        // Algorithm 0 or a null secret only forgets the stored copy. Otherwise hmacSHA is rekeyed,
        // and the copy replaced, only when the bytes differ from the stored copy or none is
        // stored.
        if (getAlgorithm() == 0 ||
                sec == null) {
            secretSHA = null;
        } else if ((secretSHA == null && sec != null) ||
                (secretSHA != null && sec != null &&
                        !ByteUtils.arraysEqual(sec, secretSHA))) {
            hmacSHA.setKeyBytes(sec);
            secretSHA = (byte[]) sec.clone();
        }
    }


    public void setPrimarySecret(SecretData secret) throws IOException {
        byte[] sec;

        if (secret != null) {
            sec = new byte[secret.getData().length];
            System.arraycopy(secret.getData(), 0, sec, 0, sec.length);
        } else {
            sec = null;
        }
        // Same rule as setSecondarySecret, applied to hmacMD5 and secretMD5.
        if (getAlgorithm() == 0 ||
                sec == null) {
            secretMD5 = null;
        } else if ((secretMD5 == null && sec != null) ||
                (secretMD5 != null && sec != null &&
                        !ByteUtils.arraysEqual(sec, secretMD5))) {
            hmacMD5.setKeyBytes(sec);
            secretMD5 = (byte[]) sec.clone();
        }
    }


    public boolean verifyMac(byte[] testMac,
                             long sequence_number,
                             int content_type,
                             int length,
                             byte[] fragment) {

        byte[] mac = computeSecondaryMac(sequence_number,
                content_type,
                length, fragment);
        // A missing secondary MAC fails when an expected MAC was given; otherwise
        // MessageDigest.isEqual compares the computed and expected bytes.
        if (mac == null && testMac != null)
            return false;
        if (!MessageDigest.isEqual(mac, testMac)) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Fixed version encoded into every MAC computed by this class.
     */
    private static final ProtocolVersion version = ProtocolVersion.TLS_V1;
}
