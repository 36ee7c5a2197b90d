/*
 * Checks the library's digests, MACs, symmetric ciphers, RSA encryption and signatures, DSA
 * signatures and Diffie-Hellman against the JDK's own providers on the same inputs. Where output
 * is fixed by the input, bytes are compared directly; where padding or signing draws random
 * values, each side instead decrypts or verifies what the other produced. JDK-made keys reach the
 * library through KeyCodec reading their encoded forms, and checkCbc runs one routine for every
 * CBC cipher.
 */
package com.ixvetro.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvetro.utils.ByteArrayInput;
import com.ixvetro.utils.ByteUtils;
import com.ixvetro.utils.KeyCodec;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;

public class CryptoAgainstJdkTest {
    /**
     * 43 bytes, not a multiple of any block size, so the padded CBC cases always pad: 43 becomes
     * 48 bytes for both 16- and 8-byte blocks.
     */
    private static final byte[] DATA = "The quick brown fox jumps over the lazy dog".getBytes();

    /**
     * Reference result from the JDK for a padded CBC transformation, used for the original IV and
     * for the replaced one.
     */
    private static byte[] jdkCipher(String transformation, String alg, byte[] key, byte[] iv, int mode, byte[] in)
            throws Exception {
        javax.crypto.Cipher c = javax.crypto.Cipher.getInstance(transformation);
        c.init(mode, new SecretKeySpec(key, alg), new IvParameterSpec(iv));
        return c.doFinal(in);
    }

    /** Encrypts with the library's CBC cipher, compares with the JDK, and decrypts back; the key stays out of toString. */
    private static void checkCbc(AlgorithmIdentifier cbc, String transformation, String alg, int keyLength)
            throws Exception {
        byte[] key = new byte[keyLength];
        // The IV is one block: 16 bytes for the identifier that aesCbcMatchesJdk pairs with AES, 8
        // for the DES-based ones.
        byte[] iv = new byte[cbc.getOid().equals(Algorithms.NIST_ALGORITHM_1_2.getOid()) ? 16 : 8];
        // Fixed byte patterns so both sides get the same input, e.g. key 1, 8, 15, ... and IV 0,
        // 3, 6, ....
        for (int i = 0; i < key.length; i++) key[i] = (byte) (7 * i + 1);
        for (int i = 0; i < iv.length; i++) iv[i] = (byte) (3 * i);
        // The IV is bound into the identifier given to getInstance, while the JDK gets the same iv
        // array directly.
        AlgorithmIdentifier id = new EncodedAlgorithmId(cbc, iv);

        Cipher cipher = Cipher.getInstance(id);
        cipher.setSecretKey(new SecretData(key));
        assertFalse(cipher.toString().contains(ByteUtils.toHex(key)));
        byte[] encrypted = cipher.encrypt(DATA, true);
        assertArrayEquals(jdkCipher(transformation, alg, key, iv, javax.crypto.Cipher.ENCRYPT_MODE, DATA), encrypted);
        // A new cipher decrypts, so the result does not depend on state left by encrypt.
        cipher = Cipher.getInstance(id);
        cipher.setSecretKey(new SecretData(key));
        assertArrayEquals(DATA, cipher.doFinal(encrypted, true));

        // init with a CBC identifier pads as setAlgorithm does; a keyed cipher given a new IV keeps its key
        cipher = Cipher.getInstance(id, new SecretData(key));
        // Same bytes as the first encryption, so keying through getInstance gives the same padding
        // and IV as setSecretKey did.
        assertArrayEquals(encrypted, cipher.encrypt(DATA, true));
        byte[] otherIv = new byte[iv.length];
        // Replacing the identifier with another IV must keep the key already set; the JDK result
        // with that IV is the reference.
        cipher.setAlgorithm(new EncodedAlgorithmId(cbc, otherIv));
        assertArrayEquals(jdkCipher(transformation, alg, key, otherIv, javax.crypto.Cipher.ENCRYPT_MODE, DATA),
                cipher.encrypt(DATA, true));
    }

    @Test
    public void md5DigestMatchesJdk() throws Exception {
        assertArrayEquals(java.security.MessageDigest.getInstance("MD5").digest(DATA),
                MessageDigest.getInstance(Algorithms.PKCS_2_5).digest(DATA));
    }

    @Test
    public void sha1DigestIsHandedToJdk() throws Exception {
        assertArrayEquals(java.security.MessageDigest.getInstance("SHA-1").digest(DATA),
                MessageDigest.getInstance(Algorithms.OIW_SECURITY_26).digest(DATA));
    }

    @Test
    public void hmacSha1AndMd5MatchJdk() throws Exception {
        // JDK names and identifiers are paired by index: HmacSHA1 with PKIX_MODULES_1_2, HmacMD5
        // with PKIX_MODULES_1_1.
        byte[] key = "key".getBytes();
        String[] jdk = {"HmacSHA1", "HmacMD5"};
        AlgorithmIdentifier[] ids = {Algorithms.PKIX_MODULES_1_2, Algorithms.PKIX_MODULES_1_1};
        for (int i = 0; i < ids.length; i++) {
            HMac mac = (HMac) MessageDigest.getInstance(ids[i]);
            mac.setKeyBytes(key);
            mac.update(DATA);
            mac.finish();
            Mac expected = Mac.getInstance(jdk[i]);
            expected.init(new SecretKeySpec(key, jdk[i]));
            assertArrayEquals(expected.doFinal(DATA), mac.getDigest());
        }
    }

    @Test
    public void aesCbcMatchesJdk() throws Exception {
        checkCbc(Algorithms.NIST_ALGORITHM_1_2, "AES/CBC/PKCS5Padding", "AES", 16);
    }

    @Test
    public void unpaddedEncryptAndDecryptMatchJdk() throws Exception {
        // Both strings are exactly 16 bytes, one AES block and a 128-bit key, so no padding is
        // needed and unpadded ECB is the reference.
        byte[] key = "Sixteen byte key".getBytes();
        byte[] block = "exactly 16 bytes".getBytes();
        javax.crypto.Cipher jdk = javax.crypto.Cipher.getInstance("AES/ECB/NoPadding");
        jdk.init(javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        byte[] expected = jdk.doFinal(block);
        assertArrayEquals(expected, Cipher.getInstance(Algorithms.NIST_ALGORITHM_1_1, new SecretData(key)).encrypt(block));
        assertArrayEquals(block, Cipher.getInstance(Algorithms.NIST_ALGORITHM_1_1, new SecretData(key)).decrypt(expected));
    }

    @Test
    public void desCbcMatchesJdk() throws Exception {
        checkCbc(Algorithms.OIW_SECURITY_7, "DES/CBC/PKCS5Padding", "DES", 8);
    }

    @Test
    public void tripleDesCbcMatchesJdk() throws Exception {
        // Triple DES takes three 8-byte keys, 24 bytes in all.
        checkCbc(Algorithms.PKCS_3_7, "DESede/CBC/PKCS5Padding", "DESede", 24);
    }

    @Test
    public void rc4IsHandedToJdk() throws Exception {
        byte[] key = "Sixteen byte key".getBytes();
        javax.crypto.Cipher jdk = javax.crypto.Cipher.getInstance("ARCFOUR");
        jdk.init(javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
        // RC4 is a stream cipher, so no IV is set and the output is as long as DATA.
        assertArrayEquals(jdk.doFinal(DATA), Cipher.getInstance(Algorithms.PKCS_3_4, new SecretData(key)).encrypt(DATA, true));
    }

    @Test
    public void rsaPkcs1AndOaepInteroperateWithJdk() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair kp = gen.generateKeyPair();
        // getEncoded gives the standard X.509 public and PKCS#8 private encodings, which KeyCodec
        // parses into the library's key types.
        AlgorithmKey pub = KeyCodec.readPublicKey(new ByteArrayInput(kp.getPublic().getEncoded()));
        PrivateKey priv = KeyCodec.readPrivateKey(new ByteArrayInput(kp.getPrivate().getEncoded()));

        String[] jdk = {"RSA/ECB/PKCS1Padding", "RSA/ECB/OAEPWithSHA-1AndMGF1Padding"};
        AlgorithmIdentifier[] ids = {Algorithms.PKCS1_1_1, Algorithms.OAEP};
        for (int i = 0; i < ids.length; i++) {
            Cipher rsa = new RsaCipher();
            rsa.init(ids[i], pub);
            byte[] encrypted = rsa.encrypt(DATA, true);
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance(jdk[i]);
            c.init(javax.crypto.Cipher.DECRYPT_MODE, kp.getPrivate());
            // Both paddings add random bytes, so ciphertexts differ from run to run; each side
            // decrypts the other's output instead.
            assertArrayEquals(DATA, c.doFinal(encrypted));

            c.init(javax.crypto.Cipher.ENCRYPT_MODE, kp.getPublic());
            rsa.init(ids[i], priv);
            // Other direction: the JDK encrypts with the public key and the library,
            // re-initialized with the private key, decrypts.
            assertArrayEquals(DATA, rsa.doFinal(c.doFinal(DATA), true));
        }
    }

    @Test
    public void rsaSignatureMatchesJdk() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair kp = gen.generateKeyPair();
        PrivateKey priv = KeyCodec.readPrivateKey(new ByteArrayInput(kp.getPrivate().getEncoded()));

        SignatureEngine signer = SignatureEngine.createSignature(priv);
        signer.initAlgorithm(Algorithms.PKCS1_1_5);
        // Here setSignature takes the message and setData the signature, as the verifier below
        // uses them too.
        signer.setSignature(DATA);
        Signature jdk = Signature.getInstance("SHA1withRSA");
        jdk.initSign(kp.getPrivate());
        jdk.update(DATA);
        byte[] expected = jdk.sign();
        // PKCS#1 v1.5 signing draws no random input, so with one key and message both signatures
        // must match byte for byte.
        assertArrayEquals(expected, signer.sign());

        SignatureEngine verifier = SignatureEngine.createSignature(
                KeyCodec.readPublicKey(new ByteArrayInput(kp.getPublic().getEncoded())));
        verifier.initAlgorithm(Algorithms.PKCS1_1_5);
        verifier.setSignature(DATA);
        verifier.setData(expected);
        assertTrue(verifier.verify());
        verifier.setSignature("other".getBytes());
        // With "other" as the message the same signature must fail.
        assertFalse(verifier.verify());
    }

    @Test
    public void dsaSignaturesInteroperateWithJdk() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("DSA");
        gen.initialize(1024);
        KeyPair kp = gen.generateKeyPair();
        SignatureEngine signer = SignatureEngine.createSignature(
                KeyCodec.readPrivateKey(new ByteArrayInput(kp.getPrivate().getEncoded())));
        signer.setSignature(DATA);
        Signature jdk = Signature.getInstance("SHA1withDSA");
        jdk.initVerify(kp.getPublic());
        jdk.update(DATA);
        // DSA signing uses a random value, so bytes can't be compared; each side verifies the
        // other's signature instead.
        assertTrue(jdk.verify(signer.sign()));

        jdk.initSign(kp.getPrivate());
        jdk.update(DATA);
        SignatureEngine verifier = SignatureEngine.createSignature(
                KeyCodec.readPublicKey(new ByteArrayInput(kp.getPublic().getEncoded())));
        verifier.setSignature(DATA);
        verifier.setData(jdk.sign());
        assertTrue(verifier.verify());
    }

    @Test
    public void diffieHellmanAgreesWithJdk() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("DH");
        gen.initialize(1024);
        KeyPair kp = gen.generateKeyPair();
        DHParameterSpec spec = ((javax.crypto.interfaces.DHPublicKey) kp.getPublic()).getParams();

        // The library side uses the JDK pair's p and g, so the two public values belong to one
        // group.
        DiffieHellman dh = DiffieHellman.create(spec.getP(), spec.getG(), RandomSource2.getDefault());
        BigInteger jdkPublic = ((javax.crypto.interfaces.DHPublicKey) kp.getPublic()).getY();

        KeyAgreement ka = KeyAgreement.getInstance("DH");
        ka.init(kp.getPrivate());
        ka.doPhase(java.security.KeyFactory.getInstance("DH").generatePublic(
                new javax.crypto.spec.DHPublicKeySpec(dh.getPublicValue(), spec.getP(), spec.getG())), true);
        // generateSecret returns unsigned big-endian bytes; reading them as positive makes leading
        // zeros irrelevant when comparing with the secret the library computes from the JDK public
        // value.
        assertEquals(new BigInteger(1, ka.generateSecret()), dh.computeSecret(jdkPublic));
    }
}
