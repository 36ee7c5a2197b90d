/*
 * Computes and checks DSA signatures using SHA-1, and encodes each signature as a DER sequence of
 * the two integers r and s. A caller picks keys with initSign or initVerify, may supply a random
 * source, and may pass an already computed hash through update(byte[]). When no hash is given, the
 * hash is taken over getSignature() with a SHA-1 engine created on first use and then reused. sign
 * stores its encoding through setData and returns a copy, and verify reads the stored data back
 * through getDataCopy.
 */
package com.ixvetro.crypto;

import asn1.ASN1ObjectIdentifier;
import asn1.ASN1Sequence;
import asn1.IntegerValue;
import com.ixvetro.utils.ByteArrayInput;
import com.ixvetro.utils.ByteUtils;
import java.io.IOException;
import java.math.BigInteger;

/**
 * DSA signature engine. Signatures are DER sequences of r and s.
 */
public final class DSASignature extends SignatureEngine {
    public static final ASN1ObjectIdentifier signatureOID = Algorithms.X957_3
            .getOid();

    public static final ASN1ObjectIdentifier keyOID = Algorithms.X957_1.getOid();

    public static final ASN1ObjectIdentifier defaultOID = Algorithms.OIW_SECURITY_27
            .getOid();

    public static final ASN1ObjectIdentifier hashOID = Algorithms.OIW_SECURITY_26.getOid();

    public static final ASN1ObjectIdentifier dsaOID = Algorithms.OIW_SECURITY_12.getOid();

    /**
     * Starts as the OID of the no-parameters identifier; initAlgorithm replaces it with whatever
     * OID it is given.
     */
    private ASN1ObjectIdentifier algorithmOID = defaultOID;

    /**
     * Set the algorithm of this signature engine.
     * 
     * @param algID
     *            the algorithm id of the signature
     * @throws AlgorithmException
     */
    public void initAlgorithm(AlgorithmIdentifier algID)
            throws AlgorithmException {
        algorithmOID = algID.getOid();
    }

    public AlgorithmIdentifier getAlgID() {
        return new AlgorithmIdentifier(algorithmOID, false);
    }

    public AlgorithmIdentifier getSignatureParams() {
        return Algorithms.OIW_SECURITY_27;
    }

    private DSAPublicKey publicKey;

    private DSAPrivateKey privateKey;

    private RandomSource2 random;

    private MessageDigest hash;

    private byte[] precomputedHash;

    /**
     * Stores the caller's array by reference as the hash itself, not as data to hash, and clears
     * the inherited signature field.
     */
    public void update(byte[] b) {
        precomputedHash = b;
        signature = null;
    }

    /**
     * Only a DSAPublicKey is accepted; any other key raises CryptoException and leaves the
     * previous key in place.
     */
    public void initVerify(AlgorithmKey k) throws CryptoException {
        if (k instanceof DSAPublicKey)
            publicKey = (DSAPublicKey) k;
        else
            throw new CryptoException();
    }

    public void initSign(PrivateKey k) throws CryptoException {
        if (k instanceof DSAPrivateKey)
            privateKey = (DSAPrivateKey) k;
        else
            throw new CryptoException();
    }

    /**
     * Random source for choosing k in sign; when it is unset, sign falls back to
     * RandomSource2.getDefault().
     */
    public void setRandom(RandomSource2 random) {
        this.random = random;
    }

    /**
     * Parses r and s, rejects values outside 1..q-1, then checks the DSA equation. With w = s^-1
     * mod q, u1 = H·w mod q and u2 = r·w mod q, the signature holds when (g^u1 · y^u2 mod p) mod q
     * equals r. Decoding failures of the stored data become SignatureVerificationException.
     */
    public boolean verify() throws SignatureVerificationException {
        try {
            DSAParameters params = publicKey.getParams();
            BigInteger p = params.getP();
            BigInteger q = params.getQ();
            BigInteger g = params.getG();
            BigInteger y = publicKey.getY();
            // r and s from signature
            ASN1Sequence sig = new ASN1Sequence(new ByteArrayInput(
                    getDataCopy()));
            if (sig.size() != 2)
                throw new SignatureVerificationException(
                        "Invalid signature format");
            BigInteger r;
            BigInteger s;
            try {
                r = ((IntegerValue) sig.get(0)).getValue();
                s = ((IntegerValue) sig.get(1)).getValue();
            } catch (ClassCastException b) {
                throw new SignatureVerificationException(
                        "Invalid signature format");
            }
            // Bounding s to 1..q-1 keeps s non-zero mod q, so the modInverse below succeeds when q
            // is prime.
            if (r.signum() <= 0 || r.compareTo(q) >= 0 || s.signum() <= 0
                    || s.compareTo(q) >= 0)
                throw new SignatureVerificationException(
                        "Invalid signature format");

            byte[] h;
            if (precomputedHash != null)
                h = precomputedHash;
            else {
                if (hash == null)
                    try {
                        hash = MessageDigest.getInstance(Algorithms.OIW_SECURITY_26);
                    } catch (AlgorithmException b2) {
                        throw new RuntimeException(
                                "SHA1 class not found. " + b2.toString());
                    }
                if (getSignature() != null) {
                    hash.reset();
                    hash.update(getSignature());
                }
                hash.finish();
                // Reads the digest field that finish filled, not getDigest, so no copy is made.
                h = hash.digest;
            }
            // Sign-magnitude 1 treats the hash bytes as a non-negative integer, so a leading 0xFF
            // byte still gives a positive value.
            BigInteger hc = new BigInteger(1, h);

            BigInteger si = s.modInverse(q);
            BigInteger u1 = si.multiply(hc).mod(q);
            BigInteger u2 = si.multiply(r).mod(q);
            return g.modPow(u1, p).multiply(y.modPow(u2, p)).mod(p).mod(q)
                    .equals(r);
        } catch (IOException b) {
            throw new SignatureVerificationException(b.toString());
        }
    }

    public byte[] sign() throws PKCS5Exception {
        if (random == null)
            random = RandomSource2.getDefault();
        DSAParameters params = privateKey.getParams();
        BigInteger p = params.getP();
        BigInteger q = params.getQ();
        BigInteger g = params.getG();
        BigInteger x = privateKey.getX();
        byte[] h;
        if (precomputedHash != null)
            h = precomputedHash;
        else {
            if (hash == null)
                try {
                    hash = MessageDigest.getInstance(Algorithms.OIW_SECURITY_26);
                } catch (AlgorithmException b2) {
                    throw new RuntimeException(
                            "SHA1 class not found. " + b2.toString());
                }
            if (getSignature() != null) {
                hash.reset();
                hash.update(getSignature());
            }
            hash.finish();
            h = hash.digest;
        }
        BigInteger hc = new BigInteger(1, h);
        BigInteger k;
        BigInteger one = BigInteger.valueOf(1);
        // Candidates are drawn with q's bit length, and 0, 1 or any value not below q is discarded
        // and redrawn.
        int n = q.bitLength();
        // pick k with 1 < k < q
        do {
            k = random.nextBigInteger(n);
        } while (k.compareTo(one) <= 0 || k.compareTo(q) >= 0);
        BigInteger ki = k.modInverse(q);
        // Computes r = (g^k mod p) mod q and s = k^-1·(H + x·r) mod q; reducing mod q before the
        // multiplication by k^-1 keeps the intermediate product small.
        BigInteger r = g.modPow(k, p).mod(q);
        BigInteger s = hc.add(x.multiply(r)).mod(q).multiply(ki).mod(q);
        ASN1Sequence resultBuf = new ASN1Sequence();
        resultBuf.add(new IntegerValue(r));
        resultBuf.add(new IntegerValue(s));
        // Keeps the encoding as the engine's data so that verify on the same object can read it
        // back, and hands the caller a copy.
        setData(ByteUtils.encodeToBytes(resultBuf));
        return getDataCopy();
    }
}
