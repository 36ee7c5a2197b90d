/*
 * RSA signatures with PKCS#1 v1.5 block type 1 padding, made with RsaCipher. For md2WithRSA,
 * md5WithRSA and sha1WithRSA the padded value is the DER DigestInfo of the hash; for plain
 * rsaEncryption (the default, used by SSL for its MD5+SHA-1 hashes) it is the given bytes alone.
 * As in DSASignature, the data to sign is given with setSignature, an already computed hash with
 * update, and the signature value with setData.
 */
package com.ixvetro.crypto;

import asn1.ASN1ObjectIdentifier;
import asn1.ASN1OctetString;
import asn1.ASN1Sequence;
import com.ixvetro.utils.ByteUtils;

/**
 * RSA PKCS#1 v1.5 signature engine.
 */
public class RsaSignature extends SignatureEngine {
    private AlgorithmIdentifier algID = Algorithms.PKCS1_1_1;
    private RSAKey key;
    private RandomSource2 random;
    private byte[] precomputedHash;

    public void initAlgorithm(AlgorithmIdentifier alg) throws AlgorithmException {
        if (!alg.getOid().equals(Algorithms.PKCS1_1_1.getOid()) && hashFor(alg.getOid()) == null)
            throw new AlgorithmException("Unknown RSA signature algorithm " + alg);
        algID = alg;
    }

    private static AlgorithmIdentifier hashFor(ASN1ObjectIdentifier oid) {
        if (oid.equals(Algorithms.PKCS1_1_2.getOid())) return Algorithms.PKCS_2_2;
        if (oid.equals(Algorithms.PKCS1_1_4.getOid())) return Algorithms.PKCS_2_5;
        if (oid.equals(Algorithms.PKCS1_1_5.getOid())) return Algorithms.OIW_SECURITY_26;
        return null;
    }

    public AlgorithmIdentifier getAlgID() {
        return algID;
    }

    public void update(byte[] b) {
        precomputedHash = b;
        signature = null;
    }

    public void initVerify(AlgorithmKey k) throws CryptoException {
        if (!(k instanceof RsaPublicKeyData))
            throw new CryptoException("Not an RSA public key");
        key = (RSAKey) k;
    }

    public void initSign(PrivateKey k) throws CryptoException {
        if (!(k instanceof RsaPrivateKey))
            throw new CryptoException("Not an RSA private key");
        key = (RSAKey) k;
    }

    public void setRandom(RandomSource2 rand) {
        random = rand;
    }

    /** The value that is padded and signed. */
    private byte[] encoded() throws AlgorithmException {
        AlgorithmIdentifier hashAlg = hashFor(algID.getOid());
        byte[] h = precomputedHash;
        if (h == null)
            h = hashAlg == null ? getSignature() : MessageDigest.getInstance(hashAlg).digest(getSignature());
        if (hashAlg == null)
            return h;
        ASN1Sequence digestInfo = new ASN1Sequence();
        digestInfo.add(new AlgorithmIdentifier(hashAlg.getOid(), true));
        digestInfo.add(new ASN1OctetString(h));
        return ByteUtils.encodeToBytes(digestInfo);
    }

    private RsaCipher cipher() throws CryptoException {
        RsaCipher c = new RsaCipher();
        c.init(Algorithms.PKCS1_1_1, key);
        if (random != null)
            c.setRandom(random);
        return c;
    }

    public byte[] sign() throws PKCS5Exception {
        try {
            setData(cipher().encrypt(encoded(), true));
        } catch (CryptoException ex) {
            throw new PKCS5Exception(ex.toString());
        } catch (CipherException ex) {
            throw new PKCS5Exception(ex.toString());
        }
        return getDataCopy();
    }

    public boolean verify() throws SignatureVerificationException {
        try {
            byte[] sig = getDataCopy();
            return ByteUtils.arraysEqual(cipher().processBlock(sig, 0, sig.length, false), encoded());
        } catch (CipherException ex) {
            return false;
        } catch (CryptoException ex) {
            throw new SignatureVerificationException(ex.toString());
        }
    }
}
