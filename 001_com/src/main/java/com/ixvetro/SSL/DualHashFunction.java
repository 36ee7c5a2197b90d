package com.ixvetro.SSL;

import com.ixvetro.crypto.QZ;
import com.ixvetro.crypto.Z;
import com.ixvetro.utils.ByteUtils;

import java.io.IOException;
import java.security.MessageDigest;

/**
 * DualHashFunction computes TLS v1 record MACs and the TLS v1
 * pseudo-random function used for key material generation.
 */

class DualHashFunction extends MacFunction {

    private com.ixvetro.crypto.FI hmacMD5;
    private com.ixvetro.crypto.FI hmacSHA;
    private byte[] secretMD5;
    private byte[] secretSHA;

    /**
     * Algorithm 1 and algorithm 2 each build both HMAC objects of one kind. Algorithm 0 builds
     * none, so computeMac and pHash return null for it.
     */
    public DualHashFunction(int algorithm, CertificateList protocolStuff)
            throws com.ixvetro.crypto.B {

        super(algorithm, protocolStuff);
        if (algorithm == 1) {
            hmacMD5 = (com.ixvetro.crypto.FI)
                    protocolStuff.createAlgorithm(Z.e);
            hmacSHA = (com.ixvetro.crypto.FI)
                    protocolStuff.createAlgorithm(Z.e);
        } else if (algorithm == 2) {
            hmacMD5 = (com.ixvetro.crypto.FI)
                    protocolStuff.createAlgorithm(Z.g);
            hmacSHA = (com.ixvetro.crypto.FI)
                    protocolStuff.createAlgorithm(Z.g);
        } else if (algorithm != 0) {
            throw new com.ixvetro.crypto.B("Unrecognized hashing algorithm");
        }
    }


    // PRF: P_hash of algorithm 1 XOR P_hash of algorithm 2
    public static byte[] prf(QZ secret,
                             byte[] label,
                             byte[] seed,
                             int size,
                             CertificateList protocolStuff)
            throws com.ixvetro.crypto.B {
        // Both outputs are exactly size bytes long, so the XOR covers the whole result.
        byte[] md5 = (new DualHashFunction(1,
                protocolStuff)).pHash(secret, label, seed, size);
        byte[] sha = (new DualHashFunction(2,
                protocolStuff)).pHash(secret, label, seed, size);
        int curLen;

        for (curLen = 0; curLen < md5.length; curLen++)
            md5[curLen] ^= sha[curLen];
        return md5;
    }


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

        // The secondary MAC is only used by verifyMac.
        if (hmacSHA == null)
            return null;

        hmacSHA.Z();
        hmacSHA.I(sequence_number);
        hmacSHA.I((byte) content_type);

        hmacSHA.Z(ByteUtils.encodeVersion(version));
        hmacSHA.I((short) length);
        hmacSHA.Z(content);
        hmacSHA.C();

        return hmacSHA.F;
    }


    public byte[] computeMac(long sequence_number,
                             int content_type,
                             int length,
                             byte[] content) {
        if (hmacMD5 == null)
            return null;

        hmacMD5.Z();
        hmacMD5.I(sequence_number);
        hmacMD5.I((byte) content_type);

        hmacMD5.Z(ByteUtils.encodeVersion(version));
        hmacMD5.I((short) length);
        hmacMD5.Z(content);
        hmacMD5.C();

        return hmacMD5.F;
    }


    // P_hash over the first (algorithm 1) or last (algorithm 2) half of the secret
    private byte[] pHash(QZ secret,
                         byte[] label,
                         byte[] seed,
                         int size) {

        if (hmacMD5 == null)
            return null;

        byte[] secretData = secret.Z();
        byte[] startingA;
        // Rounding up means an odd-length secret shares its middle byte between the two halves.
        // For example, 47 bytes gives two halves of 24 bytes each.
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
        // The HMAC key is set to the half-secret here. This replaces any primary secret set
        // earlier on this object.
        hmacMD5.I(workingSecret);
        hmacMD5.Z();
        hmacMD5.Z(label);
        hmacMD5.Z(seed);
        hmacMD5.C();

        // A(1) = HMAC(secret, label + seed). Each output block is HMAC(A(i) + label + seed).
        startingA = hmacMD5.A();

        curPos = 0;
        int remaining = size;
        byte[] output = new byte[remaining];

        int blockLength = remaining;

        while (remaining > 0) {
            hmacMD5.Z();
            hmacMD5.Z(startingA);
            hmacMD5.Z(label);
            hmacMD5.Z(seed);
            hmacMD5.C();

            // The last block is cut short, so the output is exactly size bytes.
            if (hmacMD5.F.length > remaining) {
                blockLength = remaining;
            } else {
                blockLength = hmacMD5.F.length;
            }
            System.arraycopy(hmacMD5.F, 0,
                    output, curPos, blockLength);

            curPos += blockLength;
            remaining -= blockLength;
            // A is only moved forward when another block is needed. This saves one HMAC on the
            // final round.
            if (remaining > 0) {
                hmacMD5.Z();
                hmacMD5.Z(startingA);
                hmacMD5.C();

                //A = HMAC_hash(secret, A(i))
                System.arraycopy(hmacMD5.F, 0, startingA, 0, hmacMD5.F.length);
            }
        }
        return output;
    }


    public void setSecondarySecret(QZ secret) throws IOException {
        byte[] sec;

        if (secret != null) {
            sec = new byte[secret.Z().length];
            System.arraycopy(secret.Z(), 0, sec, 0, sec.length);
        } else {
            sec = null;
        }
        // A null secret or algorithm 0 clears the stored copy. The HMAC key is reset only when the
        // secret actually changes.
        if (getAlgorithm() == 0 ||
                sec == null) {
            secretSHA = null;
        } else if ((secretSHA == null && sec != null) ||
                (secretSHA != null && sec != null &&
                        !ByteUtils.arraysEqual(sec, secretSHA))) {
            hmacSHA.I(sec);
            secretSHA = (byte[]) sec.clone();
        }
    }


    public void setPrimarySecret(QZ secret) throws IOException {
        byte[] sec;

        if (secret != null) {
            sec = new byte[secret.Z().length];
            System.arraycopy(secret.Z(), 0, sec, 0, sec.length);
        } else {
            sec = null;
        }
        if (getAlgorithm() == 0 ||
                sec == null) {
            secretMD5 = null;
        } else if ((secretMD5 == null && sec != null) ||
                (secretMD5 != null && sec != null &&
                        !ByteUtils.arraysEqual(sec, secretMD5))) {
            hmacMD5.I(sec);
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
        // A missing MAC with a present expected MAC fails at once. If both are null, the result
        // depends on MessageDigest.isEqual.
        if (mac == null && testMac != null)
            return false;
        // MessageDigest.isEqual compares the MACs without stopping early at the first byte that
        // differs.
        if (!MessageDigest.isEqual(mac, testMac)) {
            return false;
        } else {
            return true;
        }
    }


    private static final ProtocolVersion version = ProtocolVersion.TLS_V1;
}
