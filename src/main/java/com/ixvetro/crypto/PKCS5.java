package com.ixvetro.crypto;

import asn1.ASN1Encodable;
import asn1.ASN1Exception;
import asn1.ASN1ObjectIdentifier;
import asn1.ASN1OctetString;
import asn1.ASN1Sequence;
import asn1.Asn1Codec;
import asn1.IntegerValue;
import com.ixvetro.utils.ByteUtils;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigInteger;

/**
 * Class for encrypting data with a password according to the password-based
 * encryption schemes of PKCS #5 (MD2_DES, MD5_DES) and PKCS #12 (SHA-1 based
 * RC4, Triple DES and RC2 modes).
 */
public class PKCS5 implements ASN1Encodable, Serializable {

    /**
     * Constant for an unencrypted object.
     */
    public static final int NONE = -2;

    /**
     * Constant for a PBE key and encryption format. The encryption algorithm is
     * DES with MD2 digests.
     */
    public static final int MD2_DES = -1;

    /**
     * Constant for a PBE key and encryption format. The encryption algorithm is
     * DES with MD5 digests.
     */
    public static final int MD5_DES = 0;

    /**
     * Constant for a PBE key and encryption format. The encryption algorithm is
     * RC4-128 with SHA-1 digests.
     */
    public static final int SHA_128RC4 = 1;

    /**
     * Constant for a PBE key and encryption format. The encryption algorithm is
     * RC4-40bit with SHA-1 digests.
     */
    public static final int SHA_40RC4 = 2;

    /**
     * Constant for a PBE key and encryption format. The encryption algorithm is
     * 3-Key Triple DES with SHA-1 digests.
     */
    public static final int SHA_3DES = 3;

    /**
     * Constant for a PBE key and encryption format. The encryption algorithm is
     * 2-Key Triple DES with SHA-1 digests.
     */
    public static final int SHA_2DES = 4;

    /**
     * Constant for a PBE key and encryption format. The encryption algorithm is
     * RC2-128 with SHA-1 digests.
     */
    public static final int SHA_128RC2 = 5;

    /**
     * Constant for a PBE key and encryption format. The encryption algorithm is
     * RC2-40bit with SHA-1 digests.
     */
    public static final int SHA_40RC2 = 6;

    /**
     * Default size of salt
     */
    public static final int DEFAULT_SALT_LEN = 8;

    /**
     * Default number of iterations
     */
    public static final int DEFAULT_ITER_COUNT = 1024;

    private transient String password;

    private byte[] salt;

    private int count;

    private int mode;

    private transient ASN1Sequence cachedParams;

    /**
     * Construct PKCS5 object with the default mode SHA_3DES.
     */
    public PKCS5() {
        this(SHA_3DES);
    }

    /**
     * Initialize PKCS5 object with mode but no password or salt.
     * 
     * @param mode
     *            encryption mode
     */
    public PKCS5(int mode) {
        this((String) null, (byte[]) null, DEFAULT_ITER_COUNT, mode);
    }

    /**
     * Construct PKCS5 object for encryption.
     * 
     * @param mode
     *            encryption mode
     * @param count
     *            number of iterations
     * @param random
     *            random source to set salt with
     */
    public PKCS5(int mode, int count, RandomSource2 random) {
        setMode(mode);
        setCount(count);
        setSalt(generateSalt(random));
    }

    /**
     * Generates a new salt according to length required for current mode.
     * 
     * @param random
     *            a <CODE>RandomSource2</CODE> to use for salt generation
     * @return salt of appropriate length for current mode
     */
    private byte[] generateSalt(RandomSource2 random) {
        int len = 0;
        switch (mode) {
        case NONE:
            /* unencrypted, don't bother */
            break;
        case MD2_DES:
        case MD5_DES:
        case SHA_128RC4:
        case SHA_40RC4:
        case SHA_3DES:
        case SHA_2DES:
        case SHA_128RC2:
        case SHA_40RC2:
            len = 8;
            break;
        default:
            /* bogus mode */
            break;

        }

        return random.nextBytes(new byte[len]);
    }

    /**
     * Construct PKCS5 object for encryption with default iteration count.
     * 
     * @param mode
     *            encryption mode
     * @param random
     *            random source to set salt with
     */
    public PKCS5(int mode, RandomSource2 random) {
        this(mode, DEFAULT_ITER_COUNT, random);
    }

    /**
     * Construct PKCS5 object for encryption with default mode and default
     * iteration count.
     * 
     * @param random
     *            random source to set salt with
     */
    public PKCS5(RandomSource2 random) {
        this(SHA_3DES, random);
    }

    /**
     * Construct PKCS5 object.
     * 
     * @param password
     *            used to generate key
     * @param salt
     *            salt mixed into the key derivation
     * @param count
     *            number of iterations
     * @param mode
     *            either MD2_DES, MD5_DES, SHA_128RC4, SHA_40RC4, SHA_3DES,
     *            SHA_2DES, SHA_128RC2, or SHA_40RC2
     * @exception IllegalArgumentException
     *                if the mode is unsupported
     */
    public PKCS5(String password, byte[] salt, int count, int mode) {
        this.password = password;
        this.salt = salt;
        this.count = count;
        setMode(mode);
    }

    /**
     * Construct PKCS5 object with default iteration count.
     * 
     * @param password
     *            used to generate key
     * @param salt
     *            salt mixed into the key derivation
     * @param mode
     *            either MD2_DES, MD5_DES, SHA_128RC4, SHA_40RC4, SHA_3DES,
     *            SHA_2DES, SHA_128RC2, or SHA_40RC2
     * @exception IllegalArgumentException
     *                if the mode is unsupported
     */
    public PKCS5(String password, byte[] salt, int mode) {
        this(password, salt, DEFAULT_ITER_COUNT, mode);
    }

    /**
     * Construct PKCS5 object with a generated 8-byte salt.
     * 
     * @param password
     *            used to generate key
     * @param mode
     *            either MD2_DES, MD5_DES, SHA_128RC4, SHA_40RC4, SHA_3DES,
     *            SHA_2DES, SHA_128RC2, or SHA_40RC2
     * @param count
     *            number of iterations
     * @param random
     *            random source
     * 
     */
    public PKCS5(String password, int mode, int count, RandomSource2 random) {
        this(mode, count, random);
        this.password = password;
    }

    /**
     * Construct PKCS5 object with a generated 8-byte salt and default iteration
     * count.
     * 
     * @param password
     *            used to generate key
     * @param mode
     *            either MD2_DES, MD5_DES, SHA_128RC4, SHA_40RC4, SHA_3DES,
     *            SHA_2DES, SHA_128RC2, or SHA_40RC2
     * @param random
     *            random source
     * 
     */
    public PKCS5(String password, int mode, RandomSource2 random) {
        this(mode, random);
        this.password = password;
    }

    /**
     * Construct PKCS5 object with generated salt, default iteration count and
     * default encryption mode.
     * 
     * @param password
     *            used to generate key
     * @param random
     *            random source
     * 
     */
    public PKCS5(String password, RandomSource2 random) {
        this(random);
        this.password = password;
    }

    /**
     * New PKCS5 engine with new password, salt, and iteration count.
     * 
     * 
     * @param password
     *            of any length
     * @param salt
     *            salt mixed into the key derivation
     * @param count
     *            number of iterations
     * @param mode
     *            encryption mode
     * 
     */
    public PKCS5(byte[] password, byte[] salt, int count, int mode) {

        setPassword(password);

        setSalt(salt);

        setCount(count);
        setMode(mode);
    }

    /**
     * New PKCS5 engine with new password, salt, and iteration count. The
     * encryption algorithm set to MD5 with DES/CBC.
     * 
     * 
     * @param password
     *            of any length
     * @param salt
     *            salt mixed into the key derivation
     * @param count
     *            number of iterations
     * 
     */
    public PKCS5(byte[] password, byte[] salt, int count) {
        this(password, salt, count, MD5_DES);
    }

    /**
     * Pad out a block according to the PKCS #5 block padding specifications.
     * 
     * @param data
     *            of any length
     * @param blocksize
     *            number of boundaries
     * @return data padded
     * @exception CipherException
     *                if the block size is out of range
     * 
     */
    public byte[] pad(byte[] data, int blocksize) throws CipherException {
        if (blocksize < 0 || blocksize > 255) {
            throw new CipherException("Block size has to be between 0 and 255");
        }

        byte[] padding = new byte[blocksize - data.length % blocksize];
        ByteUtils.fill(padding, (byte) padding.length);

        byte[] padded = new byte[data.length + padding.length];
        System.arraycopy(data, 0, padded, 0, data.length);
        System.arraycopy(padding, 0, padded, data.length, padding.length);
        return padded;
    }

    /**
     * Unpad according to the PKCS #5 block padding specifications.
     * 
     * @param data
     *            of any length
     * @return data unpadded
     * @exception CipherException
     *                if the padding string is invalid
     * 
     */
    public byte[] unpad(byte[] data) throws CipherException {
        int len = data[data.length - 1] & 0xff;
        if (len == 0 || len > data.length)
            throw new CipherException("Invalid padding string (or incorrect password)");

        for (int i = data.length - len; i < data.length; i++) {
            if ((data[i] & 0xff) != len)
                throw new CipherException("Invalid padding string (or incorrect password)");
        }

        byte[] unpadded = new byte[data.length - len];
        System.arraycopy(data, 0, unpadded, 0, unpadded.length);

        return unpadded;
    }

    /**
     * Encrypt data with the password, salt and iteration count.
     * 
     * @param data
     *            of any length
     * @return data encrypted and padded
     * @exception CipherException
     *                if there is a problem with the cipher
     * 
     */
    public byte[] encrypt(byte[] data) throws CipherException {
        if (mode == MD2_DES || mode == MD5_DES)
            return encryptLegacy(data);

        return encryptPkcs12(data);

    }

    private byte[] encryptLegacy(byte[] data) throws CipherException {

        MessageDigest digester;
        try {
            digester = mode == MD5_DES ? MessageDigest.getInstance(Algorithms.PKCS_2_5) : MessageDigest
                    .getInstance(Algorithms.PKCS_2_2);
        } catch (AlgorithmException aex) {
            throw new CipherException(aex.toString());
        }

        byte[] tmp = new byte[16];

        if (password == null)
            throw new CipherException("Encryption password not set");
        digester.update(password);
        if (salt == null) {
            salt = generateSalt(RandomSource2.getDefault());
        }
        digester.update(salt);
        digester.finish();
        System.arraycopy(digester.digest, 0, tmp, 0, tmp.length);
        for (int i = 0; i < count - 1; i++) {
            digester.reset();
            digester.update(tmp);
            digester.finish();
            System.arraycopy(digester.digest, 0, tmp, 0, tmp.length);
        }

        byte[] keybytes = new byte[8];
        byte[] iv = new byte[8];

        System.arraycopy(tmp, 0, keybytes, 0, keybytes.length);
        System.arraycopy(tmp, 8, iv, 0, iv.length);

        try {
            Cipher des = Cipher.getInstance(new EncodedAlgorithmId(Algorithms.OIW_SECURITY_7.getOid(), new ASN1OctetString(iv)));
            des.setSecretKey(new SecretData(keybytes));
            return des.encrypt(data, true);
        } catch (AlgorithmException aex) {
            throw new CipherException(aex.toString());
        } catch (CryptoException aex) {
            throw new CipherException(aex.toString());
        }

    }

    private byte[] encryptPkcs12(byte[] data) throws CipherException {

        int ivLen = 0;
        int keyLen = 0;
        AlgorithmIdentifier alg = null;

        switch (mode) {
        case PKCS5.SHA_128RC4:
            keyLen = 16;
            ivLen = 0;
            alg = Algorithms.OIW_SECURITY_26;
            break;
        case PKCS5.SHA_40RC4:
            keyLen = 5;
            ivLen = 0;
            alg = Algorithms.OIW_SECURITY_26;
            break;
        case PKCS5.SHA_3DES:
            keyLen = 24;
            ivLen = 8;
            alg = Algorithms.OIW_SECURITY_26;
            break;
        case PKCS5.SHA_2DES:
            keyLen = 16;
            ivLen = 8;
            alg = Algorithms.OIW_SECURITY_26;
            break;
        case PKCS5.SHA_128RC2:
            keyLen = 16;
            ivLen = 8;
            alg = Algorithms.OIW_SECURITY_26;
            break;
        case PKCS5.SHA_40RC2:
            keyLen = 5;
            ivLen = 8;
            alg = Algorithms.OIW_SECURITY_26;
            break;
        }

        if (password == null)
            throw new CipherException("Encryption password not set");
        if (salt == null) {
            salt = generateSalt(RandomSource2.getDefault());
        }

        byte[] key = pkcs12PseudoRandomBytes((byte) 1, keyLen, alg, password, salt, count);
        byte[] iv = null;
        if (ivLen != 0) {
            iv = pkcs12PseudoRandomBytes((byte) 2, ivLen, alg, password, salt, count);
        }

        Cipher cipher = null;
        try {
            switch (mode) {
            case PKCS5.SHA_128RC4:
            case PKCS5.SHA_40RC4:
                cipher = Cipher.getInstance(Algorithms.PKCS_3_4);
                break;
            case PKCS5.SHA_2DES:
                byte[] temp = new byte[24];
                System.arraycopy(key, 0, temp, 0, 16);
                System.arraycopy(key, 0, temp, 16, 8);
                key = temp;
            case PKCS5.SHA_3DES:
                cipher = Cipher.getInstance(new EncodedAlgorithmId(Algorithms.PKCS_3_7.getOid(), new ASN1OctetString(iv)));
                break;
            case PKCS5.SHA_128RC2:
            case PKCS5.SHA_40RC2:
                cipher = Cipher.getInstance(new RC2Params(iv, 8 * key.length));
                break;
            default:
            }

            cipher.setSecretKey(new SecretData(key));

        } catch (AlgorithmException aex) {
            throw new CipherException(aex.toString());
        } catch (CryptoException aex) {
            throw new CipherException(aex.toString());
        }

        return cipher.encrypt(data, true);

    }

    /**
     * Derives key material (mode 1) or IV material (mode 2) from the password
     * and salt with the PKCS #12 key derivation.
     */
    public static byte[] pkcs12PseudoRandomBytes(byte mode, int num, AlgorithmIdentifier algI, String password,
            byte[] salt, int iterations) throws CipherException {

        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(algI);
        } catch (AlgorithmException aex) {
            throw new CipherException(aex.toString());
        }

        int digLen = digest.getDigestLength();
        int blockLength = 64;
        byte[] Ai = new byte[digLen];

        if (password == null)
            throw new CipherException("Encryption password not set");

        byte[] bytes = ByteUtils.toUtf16Bytes(password);
        byte[] pw = new byte[bytes.length + 2];
        System.arraycopy(bytes, 0, pw, 0, bytes.length);
        pw[pw.length - 2] = pw[pw.length - 1] = 0; // safety NULL on end

        int v = blockLength;
        int u = digLen;

        int pLen = pw.length; // already includes trailing NULL;
        int sLen = salt.length;

        byte[] D = new byte[blockLength];
        ByteUtils.fill(D, mode);

        int S_len = sLen != 0 ? v * (int) Math.ceil((double) sLen / v) : 0;
        int P_len = pLen != 0 ? v * (int) Math.ceil((double) pLen / v) : 0;

        byte[] I = new byte[S_len + P_len];
        for (int i = 0; i < S_len; i += sLen) {
            System.arraycopy(salt, 0, I, i, Math.min(S_len - i, sLen));
        }

        for (int i = S_len; i < I.length; i += pLen) {
            System.arraycopy(pw, 0, I, i, Math.min(I.length - i, pLen));
        }

        byte[] b = new byte[v];

        byte[] result = new byte[num]; // output

        for (int i = 0; i < num; i += u) {
            digest.reset();
            digest.update(D);
            digest.update(I);
            digest.finish();
            System.arraycopy(digest.digest, 0, Ai, 0, u);
            for (int j = 0; j < iterations - 1; j++) {
                digest.reset();
                digest.update(Ai);
                digest.finish();
                System.arraycopy(digest.digest, 0, Ai, 0, u);
            }

            for (int j = 0; j < v; j += u) {
                System.arraycopy(digest.digest, 0, b, j, Math.min(v - j, u));
            }

            BigInteger one = BigInteger.valueOf(1);
            BigInteger bint = new BigInteger(1, b).add(one);
            BigInteger mask = one.shiftLeft(blockLength * 8).subtract(one); // for carries

            for (int j = 0; j < I.length; j += blockLength) {
                byte[] tmp = new byte[blockLength];
                System.arraycopy(I, j, tmp, 0, blockLength);
                BigInteger itmp = new BigInteger(1, tmp).add(bint).and(mask);
                ByteUtils.writeUnsigned(itmp, I, j, blockLength);
            }

            System.arraycopy(digest.digest, 0, result, i, Math.min(num - i, u));
        }

        return result;
    }

    /**
     * Decrypt data with a user password, user salt, and iteration count.
     * 
     * @param data
     *            encrypted and padded
     * @return data decrypted and unpadded
     * @exception CipherException
     *                if there is a problem with the cipher
     * 
     */
    public byte[] decrypt(byte[] data) throws CipherException {
        if (mode == MD2_DES || mode == MD5_DES)
            return decryptLegacy(data);

        return decryptPkcs12(data);

    }

    private byte[] decryptLegacy(byte[] data) throws CipherException {

        MessageDigest digester;
        try {
            digester = mode == MD5_DES ? MessageDigest.getInstance(Algorithms.PKCS_2_5) : MessageDigest
                    .getInstance(Algorithms.PKCS_2_2);
        } catch (AlgorithmException aex) {
            throw new CipherException(aex.toString());
        }

        byte[] tmp = null;
        if (password == null)
            throw new CipherException("Decryption password not set");
        digester.update(password);
        digester.update(salt);
        digester.finish();
        tmp = digester.digest;
        for (int i = 0; i < count - 1; i++) {
            digester.reset();
            digester.update(tmp);
            digester.finish();
            tmp = digester.digest;
        }

        byte[] keybytes = new byte[8];
        byte[] iv = new byte[8];

        System.arraycopy(tmp, 0, keybytes, 0, keybytes.length);
        System.arraycopy(tmp, 8, iv, 0, iv.length);

        Cipher des = null;
        try {
            des = Cipher.getInstance(new EncodedAlgorithmId(Algorithms.OIW_SECURITY_7.getOid(), new ASN1OctetString(iv)));
            des.setSecretKey(new SecretData(keybytes));
        } catch (AlgorithmException aex) {
            throw new CipherException(aex.toString());
        } catch (CryptoException aex) {
            throw new CipherException(aex.toString());
        }

        return des.doFinal(data, true);

    }

    private byte[] decryptPkcs12(byte[] data) throws CipherException {

        int ivLen = 0;
        int keyLen = 0;
        AlgorithmIdentifier alg = null;

        switch (mode) {
        case PKCS5.SHA_128RC4:
            keyLen = 16;
            ivLen = 0;
            alg = Algorithms.OIW_SECURITY_26;
            break;
        case PKCS5.SHA_40RC4:
            keyLen = 5;
            ivLen = 0;
            alg = Algorithms.OIW_SECURITY_26;
            break;
        case PKCS5.SHA_3DES:
            keyLen = 24;
            ivLen = 8;
            alg = Algorithms.OIW_SECURITY_26;
            break;
        case PKCS5.SHA_2DES:
            keyLen = 16;
            ivLen = 8;
            alg = Algorithms.OIW_SECURITY_26;
            break;
        case PKCS5.SHA_128RC2:
            keyLen = 16;
            ivLen = 8;
            alg = Algorithms.OIW_SECURITY_26;
            break;
        case PKCS5.SHA_40RC2:
            keyLen = 5;
            ivLen = 8;
            alg = Algorithms.OIW_SECURITY_26;
            break;
        }

        if (password == null)
            throw new CipherException("Decryption password not set");

        byte[] key = pkcs12PseudoRandomBytes((byte) 1, keyLen, alg, password, salt, count);
        byte[] iv = null;
        if (ivLen != 0) {
            iv = pkcs12PseudoRandomBytes((byte) 2, ivLen, alg, password, salt, count);
        }

        Cipher cipher = null;
        try {
            switch (mode) {
            case PKCS5.SHA_128RC4:
            case PKCS5.SHA_40RC4:
                cipher = Cipher.getInstance(Algorithms.PKCS_3_4);
                break;
            case PKCS5.SHA_2DES:
                byte[] temp = new byte[24];
                System.arraycopy(key, 0, temp, 0, 16);
                System.arraycopy(key, 0, temp, 16, 8);
                key = temp;
            case PKCS5.SHA_3DES:
                cipher = Cipher.getInstance(new EncodedAlgorithmId(Algorithms.PKCS_3_7.getOid(), new ASN1OctetString(iv)));
                break;
            case PKCS5.SHA_128RC2:
            case PKCS5.SHA_40RC2:
                cipher = Cipher.getInstance(new RC2Params(iv, 8 * key.length));
                break;
            default:
            }

            cipher.setSecretKey(new SecretData(key));

        } catch (AlgorithmException aex) {
            throw new CipherException(aex.toString());
        } catch (CryptoException aex) {
            throw new CipherException(aex.toString());
        }

        return cipher.doFinal(data, true);
    }

    /**
     * Return the encrypted length for the given input length. Block modes pad
     * to a multiple of 8 bytes, the RC4 modes keep the input length.
     * 
     * @param inputLength
     *            length of the plain data
     * @return total output length
     */
    public int encryptedLength(int inputLength) {
        int blockSize = 0;
        switch (mode) {
        case PKCS5.MD2_DES:
        case PKCS5.MD5_DES:
        case PKCS5.SHA_3DES:
        case PKCS5.SHA_2DES:
        case PKCS5.SHA_128RC2:
        case PKCS5.SHA_40RC2:
            blockSize = 8;
            break;
        case PKCS5.SHA_128RC4:
        case PKCS5.SHA_40RC4:
            blockSize = 1;
            break;
        default:
        }

        if (blockSize == 1)
            return inputLength;

        return inputLength + blockSize - inputLength % blockSize;
    }

    /**
     * Set the encryption mode, one of MD2_DES to SHA_40RC2.
     * 
     * @param mode
     *            encryption mode
     * @exception IllegalArgumentException
     *                if the mode is unsupported
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (this.mode < MD2_DES || this.mode > SHA_40RC2)
            throw new IllegalArgumentException("Unsupported mode " + mode);

        cachedParams = null;
    }

    /**
     * Returns the encryption mode.
     * 
     */
    public int getMode() {
        return mode;
    }

    /**
     * Set password (a <CODE>String</CODE>).
     * 
     * @param password
     *            used to generate key
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Set password (an array of <CODE>byte</CODE>s).
     * 
     * @param password
     *            used to generate key
     */
    public void setPassword(byte[] password) {
        StringBuffer passwd = new StringBuffer(password.length);
        for (byte aPassword1 : password) {
            passwd.append((char) (aPassword1 & 0xff));
        }

        this.password = passwd.toString();
    }

    /**
     * Get password.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Set salt. Clears the cached encoded parameters.
     * 
     * @param salt
     *            any length
     */
    public void setSalt(byte[] salt) {
        this.salt = salt;
        cachedParams = null;
    }

    /**
     * Returns salt.
     */
    public byte[] getSalt() {
        return salt;
    }

    /**
     * Set number of iterations. Clears the cached encoded parameters.
     * 
     * @param count
     *            number of iterations
     */
    public void setCount(int count) {
        this.count = count;
        cachedParams = null;
    }

    /**
     * Returns the count.
     */
    public int getCount() {
        return count;
    }

    /**
     * 
     * Set the encryption mode from an algorithm identifier.
     * 
     */
    public void setMode(ASN1ObjectIdentifier algOID) throws IOException {

        if (algOID.matches(Asn1Codec.pkcs1Arc, 5, 1))
            setMode(PKCS5.MD2_DES);
        else if (algOID.matches(Asn1Codec.pkcs1Arc, 5, 3)) // pbeWithMD5AndDES-CBC
            setMode(PKCS5.MD5_DES);
        else if (algOID.matches(Asn1Codec.pkcs1Arc, 12, 1, 1))
            setMode(PKCS5.SHA_128RC4);
        else if (algOID.matches(Asn1Codec.pkcs1Arc, 12, 1, 2))
            setMode(PKCS5.SHA_40RC4);
        else if (algOID.matches(Asn1Codec.pkcs1Arc, 12, 1, 3))
            setMode(PKCS5.SHA_3DES);
        else if (algOID.matches(Asn1Codec.pkcs1Arc, 12, 1, 4))
            setMode(PKCS5.SHA_2DES);
        else if (algOID.matches(Asn1Codec.pkcs1Arc, 12, 1, 5))
            setMode(PKCS5.SHA_128RC2);
        else if (algOID.matches(Asn1Codec.pkcs1Arc, 12, 1, 6))
            setMode(PKCS5.SHA_40RC2);
        else
            throw new IOException("Unknown PKCS5/12 algorithm");
    }

    /**
     * 
     * This routine returns the appropriate OID for the encryption mode.
     * 
     */
    public ASN1ObjectIdentifier getModeID() {
        switch (mode) {
        case NONE:
            return null;
        case MD2_DES:
            return new ASN1ObjectIdentifier(Asn1Codec.pkcs1Arc, 5, 1);
        case MD5_DES:
            return new ASN1ObjectIdentifier(Asn1Codec.pkcs1Arc, 5, 3);
        case SHA_128RC4:
            return new ASN1ObjectIdentifier(Asn1Codec.pkcs1Arc, 12, 1, 1);
        case SHA_40RC4:
            return new ASN1ObjectIdentifier(Asn1Codec.pkcs1Arc, 12, 1, 2);
        case SHA_3DES:
            return new ASN1ObjectIdentifier(Asn1Codec.pkcs1Arc, 12, 1, 3);
        case SHA_2DES:
            return new ASN1ObjectIdentifier(Asn1Codec.pkcs1Arc, 12, 1, 4);
        case SHA_128RC2:
            return new ASN1ObjectIdentifier(Asn1Codec.pkcs1Arc, 12, 1, 5);
        case SHA_40RC2:
            return new ASN1ObjectIdentifier(Asn1Codec.pkcs1Arc, 12, 1, 6);
        }
        return null;
    }

    /**
     * 
     * Outputs the algorithm identifer in DER format.
     * 
     */
    public void outputAlgID(OutputStream output) throws IOException {
        outputAlgIDASN1().output(output);
    }
    
    /**
     * Puts the algorithm identifer in an ASN1 sequence.
     * 
     */

    public ASN1Sequence outputAlgIDASN1() {
        ASN1Sequence p = new ASN1Sequence();
        p.add(getModeID());
        p.add(encodeParams());
        return p;
    }

    /**
     * Writes the encoded salt and iteration count.
     */
    public void output(OutputStream output) throws IOException {
        encodeParams().output(output);
    }

    private ASN1Sequence encodeParams() {
        if (cachedParams != null)
            return cachedParams;

        if (salt == null)
            salt = generateSalt(RandomSource2.getDefault());

        ASN1Sequence p = new ASN1Sequence();
        p.add(new ASN1OctetString(salt));
        p.add(new IntegerValue(count));
        cachedParams = p;
        return cachedParams;
    }

    /**
     * 
     * Inputs the algorithm identifer in DER/BER format.
     * 
     */
    public void inputAlgID(InputStream input) throws IOException {
        inputAlgID(new ASN1Sequence(input));
    }

    /**
     * 
     * Inputs the algorithm identifer in DER/BER format.
     * 
     */
    public void inputAlgID(ASN1Sequence params) throws IOException {
        try {
            setMode((ASN1ObjectIdentifier) params.get(0));
            decodeParams((ASN1Sequence) params.get(1));
        } catch (ClassCastException ex) {
            throw new ASN1Exception(ex.toString());
        } catch (IndexOutOfBoundsException ex) {
            throw new ASN1Exception(ex.toString());
        }
    }

    /**
     * Reads the encoded salt and iteration count.
     */
    public void input(InputStream input) throws IOException {
        decodeParams(new ASN1Sequence(input));
    }

    private void decodeParams(ASN1Sequence params) throws IOException {
        cachedParams = params;
        try {
            salt = ((ASN1OctetString) params.get(0)).getOctets();
            count = ((IntegerValue) params.get(1)).getValue().intValue();
        } catch (ClassCastException ex) {
            throw new ASN1Exception(ex.toString());
        } catch (IndexOutOfBoundsException ex) {
            throw new ASN1Exception(ex.toString());
        }
    }

    /**
     * Return length of the encoded salt and iteration count.
     */
    public int length() {
        return encodeParams().length();
    }

    /**
     * Return name for pbe
     */
    public String algName() {
        return "PKCS5";
    }

    /**
     * Return a mode name.
     * 
     * @param mode
     *            PKCS5 mode
     * @return a String for the mode
     */
    public static String modeString(int mode) {
        String[] names = {
         "NONE",
         "MD2_DES",
         "MD5_DES",
         "SHA_128RC4",
         "SHA_40RC4",
         "SHA_3DES",
         "SHA_2DES",
         "SHA_128RC2",
         "SHA_40RC2" };

        return names[mode + 2];
    }

    /**
     * Return a basic <CODE>String</CODE> representation of the this object.
     * 
     * Does NOT return password which should never be printed anyway.
     * 
     */
    public String toString() {
        return "mode = " + modeString(mode) + ", salt = " + ByteUtils.toHex(salt) + ", count = " + count;
    }

}
