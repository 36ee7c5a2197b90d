package com.ixvetro.crypto;

import com.ixvetro.utils.ByteUtils;
import com.ixvetro.utils.KeyCodec;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * AES (Rijndael) block cipher for 128-bit blocks and 128, 192 or 256-bit keys.
 */
public final class AesEngine extends BlockCipherMode {

    private int rounds;
    private int nk; // key bitsize in 32-bit words.  default 4.
    private int nb; // block size in 32-bit words.

    private AlgorithmIdentifier algorithmId = null;

    // basic key and sbox tables

    private int[] roundKeys;
    private int[] decKeys;
    private byte[] encLastKey;
    private byte[] decFirstKey;
    private int s0, s1, s2, s3;
    private int ivWord3, ivWord2, ivWord1, ivWord0;
    private int t0, t1, t2, t3;
    private int tmp0, tmp1, tmp2, tmp3;

    // internal tables

    private static int gfMultTable[][] = new int[256][8];
    private static final int[] rcon = new int[30];
    private static final int[] sbox = new int[256];
    private static final int[] invSbox = new int[256];
    private static final int[] te0 = new int[256];
    private static final int[] te1 = new int[256];
    private static final int[] te2 = new int[256];
    private static final int[] te3 = new int[256];
    private static final int[] td0 = new int[256];
    private static final int[] td1 = new int[256];
    private static final int[] td2 = new int[256];
    private static final int[] td3 = new int[256];
    private static final int[] kd0 = new int[256];
    private static final int[] kd1 = new int[256];
    private static final int[] kd2 = new int[256];
    private static final int[] kd3 = new int[256];

    /** receives the round state after each round when not null. **/
    private ObjectOutputStream traceStream = null;

    static {
        buildTables();
    }

    /**
     * generate tables from mathematically derived algorithms.
     */
    private static void buildTables() {
        buildMulTable();
        buildRcon();
        buildSboxes();
        buildEncTables();
        buildDecTables();
        buildKeyTables();
    }

    /**
     * fills matrix of precomputed products of each byte value with x^k
     * in GF(2^8). the maxtrix is indexed as
     * {@code gfMultTable[myCellValue][k]}
     */
    private static void buildMulTable() {
        for (int cellVal = 0; cellVal < 256; cellVal++) {
            gfMultTable[cellVal][0] = cellVal;
            for (int multCoeff = 1; multCoeff < 8; multCoeff++) {
                int lastResult = gfMultTable[cellVal][multCoeff - 1];
                if (((lastResult >> 7) & 0x01) == 0)
                    gfMultTable[cellVal][multCoeff] = lastResult << 1;
                else
                    gfMultTable[cellVal][multCoeff] = ((lastResult << 1) ^ 0x1B) & 0xFF;
            }
        }
    }

    /**
     * rcon[] is the Round Constant, which will be used in the Round Key
     * Computation.
     * X^(i-1),  where X is the polynomial x, or 0000 0010 in GF
     */
    private static void buildRcon() {
        int gfAcc = 0x01;
        for (int rconIndex = 2; rconIndex <= 30; rconIndex++) {
            rcon[rconIndex - 1] = ByteUtils.packInt((byte)gfAcc, 0, 0, 0);
            gfAcc = gfMultiply(0x02, gfAcc & 0xFF);
        }
    }

    /**
     * building of sbox coresponds to the following steps:
     * <ul>
     * <li> take inverse coefficient in the Rijndael finite field.
     * <li> apply the affine transformation
     *      b'i = bi + b(i+4) + b(i+5) + b(i+6) + b(i+7) + ci,
     *      indices taken mod 8, all operations done over GF(2),
     *      c is the byte 0x63.
     * </ul>
     */
    private static void buildSboxes() {
        for (int i = 0; i < 256; i++) {
            int pInverse = gfInverse(i);
            sbox[i] = (((pInverse >> 0) & 0x01) * 0x1F)
                      ^ (((pInverse >> 1) & 0x01) * 0x3E)
                      ^ (((pInverse >> 2) & 0x01) * 0x7C)
                      ^ (((pInverse >> 3) & 0x01) * 0xF8)
                      ^ (((pInverse >> 4) & 0x01) * 0xF1)
                      ^ (((pInverse >> 5) & 0x01) * 0xE3)
                      ^ (((pInverse >> 6) & 0x01) * 0xC7)
                      ^ (((pInverse >> 7) & 0x01) * 0x8F)
                      ^ 0x63;
            invSbox[sbox[i]] = i;
        }
    }

    /**
     * te represents 32-bit columns of generator polynomial {03}x^3 +
     * {01}x^2 + {01}x + {02} modulo x^4 + 1.
     */
    private static void buildEncTables() {
        for (int i = 0; i < 256; i++) {
            byte s, s2, s3;
            s = (byte)sbox[i];
            s2 = (byte)gfMultiply(sbox[i], 2);
            s3 = (byte)gfMultiply(sbox[i], 3);

            te0[i] = ByteUtils.packInt(s2, s, s, s3);
            te1[i] = ByteUtils.packInt(s3, s2, s, s);
            te2[i] = ByteUtils.packInt(s, s3, s2, s);
            te3[i] = ByteUtils.packInt(s, s, s3, s2);
        }
    }

    /**
     * td represents 32-bit columns of generator polynomial {0E}x^3 +
     * {09}x^2 + {0D}x + {0B} modulo x^4 + 1.
     */
    private static void buildDecTables() {
        for (int i = 0; i < 256; i++) {
            byte a, b, c, d;
            a = (byte) gfMultiply(invSbox[i], 0x0E);
            b = (byte) gfMultiply(invSbox[i], 0x09);
            c = (byte) gfMultiply(invSbox[i], 0x0D);
            d = (byte) gfMultiply(invSbox[i], 11);
            td0[i] = ByteUtils.packInt(a, b, c, d);
            td1[i] = ByteUtils.packInt(d, a, b, c);
            td2[i] = ByteUtils.packInt(c, d, a, b);
            td3[i] = ByteUtils.packInt(b, c, d, a);
        }
    }

    /**
     * inverse mix column tables without the sbox, used to transform
     * the round keys for decryption.
     */
    private static void buildKeyTables() {
        for (int i = 0; i < 256; i++) {
            byte a, b, c, d;
            a = (byte) gfMultiply(i, 0x0E);
            b = (byte) gfMultiply(i, 0x09);
            c = (byte) gfMultiply(i, 0x0D);
            d = (byte) gfMultiply(i, 11);
            kd0[i] = ByteUtils.packInt(a, b, c, d);
            kd1[i] = ByteUtils.packInt(d, a, b, c);
            kd2[i] = ByteUtils.packInt(c, d, a, b);
            kd3[i] = ByteUtils.packInt(b, c, d, a);
        }
    }


    // lifecycle methods

    public AesEngine() {
        setNbNkMode(4, 4, 0);
        // default is 16 bytes i.e. 128 bits
        // default is also 128 bits key
        // default is also mode 0 i.e. without an IV
    }

    /**
     * {@inheritDoc}
     */
    public void init(AlgorithmIdentifier algId, CipherAlgorithm key)
    throws AlgorithmException, CryptoException {
        if (!(key instanceof SecretData)) {
            throw new CryptoException("The key is not an instance of SymmetricKey");
        }
        if (key == null) {
            throw new CryptoException("Key cannot be null");
        }

        checkAlgorithmId(algId);
        checkKeySize(algId, (SecretData)key);

        random = null;
        try { 
            setIV((byte[])null); 
        }
        catch(CipherException h) { 
            throw new AlgorithmException(h.getMessage()); 
        }

        setParamsFromAlgId(algId);
        super.setSecretKey((SecretData)key);
        expandKey((SecretData) currentKey);
        clearOperation();
        // ECB runs unpadded; CBC keeps the PKCS5 padding that its IV set, as with setAlgorithm
        if (blockSize == 0) padding = PaddingModes.NONE;
    }

    private void checkAlgorithmId(AlgorithmIdentifier algId)
    throws AlgorithmException {
        if( !algId.getOid().equals(Algorithms.NIST_ALGORITHM_1_1.getOid()) &&
            !algId.getOid().equals(Algorithms.NIST_ALGORITHM_1_2.getOid()) &&
            !algId.getOid().equals(Algorithms.NIST_ALGORITHM_1_21.getOid()) &&
            !algId.getOid().equals(Algorithms.NIST_ALGORITHM_1_22.getOid()) &&
            !algId.getOid().equals(Algorithms.NIST_ALGORITHM_1_41.getOid()) &&
            !algId.getOid().equals(Algorithms.NIST_ALGORITHM_1_42.getOid()) )
               throw new AlgorithmException
                   ("Unknown (or unsupported) AES algorithm identifier " + algId);
    }

    private void checkKeySize(AlgorithmIdentifier algId, SecretData key)
    throws CryptoException {
        byte[] keyBits = key.getData();
        if( ( algId.getOid().equals(Algorithms.NIST_ALGORITHM_1_1.getOid()) && keyBits.length == 16 ) ||
            ( algId.getOid().equals(Algorithms.NIST_ALGORITHM_1_2.getOid()) && keyBits.length == 16 ) ||
            ( algId.getOid().equals(Algorithms.NIST_ALGORITHM_1_21.getOid()) && keyBits.length == 24 ) ||
            ( algId.getOid().equals(Algorithms.NIST_ALGORITHM_1_22.getOid()) && keyBits.length == 24 ) ||
            ( algId.getOid().equals(Algorithms.NIST_ALGORITHM_1_41.getOid()) && keyBits.length == 32 ) ||
            ( algId.getOid().equals(Algorithms.NIST_ALGORITHM_1_42.getOid()) && keyBits.length == 32 )) {
                return;
        }

          throw new CryptoException
              ("Key size did not match size specified in the AlgorithmIdentifier");
    }

    // common setters

    private void setNbNk(int blockSizeWords, int keySizeWords) {
        if (blockSizeWords != 4 && blockSizeWords != 6 && blockSizeWords != 8) throw new IllegalArgumentException
            ("invalid Nb value " + blockSizeWords);
        if (keySizeWords != 4 && keySizeWords != 6 && keySizeWords != 8) throw new IllegalArgumentException
            ("invalid Nk value " + keySizeWords);

        nb = blockSizeWords;
		blockSize2 = 4 * nb;
        nk = keySizeWords;
        rounds = (nb == 8 || nk == 8) ? 14 :
                 (nb == 4 && nk == 4)? 10 : 12;

        // in case we're calling this twice over the life of this engine,
        // blank out memory from last round, and allocate for this one.

        if (roundKeys != null) ByteUtils.fill(roundKeys, 0);
        if (decKeys != null) ByteUtils.fill(decKeys, 0);
        if (encLastKey != null) ByteUtils.fill(encLastKey, (byte)0);
        if (decFirstKey != null) ByteUtils.fill(decFirstKey, (byte)0);

		roundKeys = new int[(rounds + 1) * nb];
		decKeys = new int[(rounds + 1) * nb];
		encLastKey = new byte[4 * nb];
		decFirstKey = new byte[4 * nb];
    }

    // mode 0 runs without an IV, mode 1 chains with an IV.
    private void setMode(int mode) {
    	if (mode == 0) {
            blockSize = 0;
    	}
    	else if (mode == 1) {
            blockSize = 1;
            initIv(null);
		}
		else {
		    throw new IllegalArgumentException
                ("invalid cipher mode " + mode + " for AES");
        }
	}

    private void setNbNkMode(int blockWords, int keyWords, int mode) {
		setNbNk(blockWords, keyWords);
		setMode(mode);
	}

    private void setParamsFromAlgId(AlgorithmIdentifier algId) throws AlgorithmException {
            if( algId.getOid().equals(Algorithms.NIST_ALGORITHM_1_1.getOid()) ) {
                setNbNkMode(4, 4, 0);
            } else if( algId.getOid().equals(Algorithms.NIST_ALGORITHM_1_21.getOid()) ) {
                setNbNkMode(4, 6, 0);
            } else if( algId.getOid().equals(Algorithms.NIST_ALGORITHM_1_41.getOid()) ) {
                setNbNkMode(4, 8, 0);
            } else if( algId.getOid().equals(Algorithms.NIST_ALGORITHM_1_2.getOid()) ) {
                    setNbNk(4, 4);
                    initIv(KeyCodec.toBytes(algId));
            } else if( algId.getOid().equals(Algorithms.NIST_ALGORITHM_1_22.getOid()) ) {
                    setNbNk(4, 6);
                    initIv(KeyCodec.toBytes(algId));
            } else if( algId.getOid().equals(Algorithms.NIST_ALGORITHM_1_42.getOid()) ) {
                    setNbNk(4, 8);
                    initIv(KeyCodec.toBytes(algId));
            } else {
                 throw new AlgorithmException
                     ("Unknown (or unsupported) AES algorithm identifier " + algId);
            }
    }

    private void initIv(byte[] v) {
        byte[] vStored = getIV();
        blockSize = 1;
        String msgStem = "couldn't reset cipher IV";
        if (v != null) {
            msgStem = "couldn't set IV provided with algID";
        } else if (vStored != null) {
            v = vStored;
            msgStem = "couldn't reset cipher IV";
        } else if (vStored == null) {
            v = getRandom().nextBytes(new byte[blockSize2]);
            msgStem = "couldn't randomize cipher IV";
        }
        try { 
            setIV(v); 
        } catch(CipherException h) {
            throw new IllegalStateException(msgStem + ":  " + h.toString());
        }
        padding = PaddingModes.PKCS5;
    }


    // key expansion and round functions

    private void expandKey(SecretData key) throws CryptoException {
        byte[] k = key.getData();

        // first, figure out the correct Nk, and setup keyexp for that.
        int keyWords = -1;
        int keyBits = k.length * 8;

        if (keyBits == 128) keyWords = 4;
        else if (keyBits == 192) keyWords = 6;
        else if (keyBits == 256) keyWords = 8;

        if (keyWords < 0) throw new CryptoException
            ("invalid keysize " + keyBits);

        if (keyWords != nk) setNbNk(nb, keyWords);

        // word-divided roundkeys, including encryption and decryption.

        for (int i = 0; i < nb * (rounds + 1); i++ ) {

            // keysched must be initialized from cipher key

            if (i < nk)
                roundKeys[i] = ByteUtils.packInt(
                    k[4 * i], k[4 * i + 1], k[4 * i + 2], k[4 * i + 3]);

            // else keysched corresponds to substitution and round computation

            else {
                int t = roundKeys[i - 1];
                int p, o;
                if (i % nk == 0) {
                    int verbatimWord = t;
                    o = i / nk;
                    p = verbatimWord;
                    int rearrangedWord = (p >> 24) & 0xFF;
                    rearrangedWord = (rearrangedWord & 0xFF);
                    rearrangedWord = rearrangedWord | (((p >> 16) & 0xFF) << 24);
                    rearrangedWord = rearrangedWord | (((p >> 8) & 0xFF) << 16);
                    rearrangedWord = rearrangedWord | (((p >> 0) & 0xFF) << 8);
                    t = subWord(rearrangedWord) ^ rcon[o];
                }
                else if (nk > 6 && i % nk == 4) t = subWord(t);
                roundKeys[i] = roundKeys[i - nk] ^ t;
            }

            // fill decryption simultaneously

            if (i >= nb && i < nb * rounds) {
                byte[] u = ByteUtils.toBytes(roundKeys[i]);
                decKeys[i] = kd0[u[0] & 0xFF] ^
                             kd1[u[1] & 0xFF] ^
                             kd2[u[2] & 0xFF] ^
                             kd3[u[3] & 0xFF];
            }
            else decKeys[i] = roundKeys[i];
        }

        // byte forms of the final encryption and final decryption round keys

        ByteUtils.packInts(roundKeys, rounds * nb, encLastKey, 0, nb);
        ByteUtils.packInts(decKeys, 0, decFirstKey, 0, nb);
    }

    protected void encryptBlock
    (byte[] in, int inOff, byte[] out, int outOff) throws CipherException {
        if (nb == 4) decryptRounds(in, inOff, out, outOff);
        else if (nb == 6) throw new CipherException("not implemented for blocksize 192");
        else if (nb == 8) throw new CipherException("not implemented for blocksize 256");
        else throw new CipherException
        	("invalid blocksize " + nb);
    }

    protected void decryptBlock
    (byte[] in, int inOff, byte[] out, int outOff) throws CipherException {
        if (nb == 4) encryptRounds(in, inOff, out, outOff);
        else if (nb == 6) throw new CipherException("not implemented for blocksize 192");
        else if (nb == 8) throw new CipherException("not implemented for blocksize 256");
        else throw new CipherException
            ("invalid blocking parameter " + nb);
    }

    public String getAlgorithmName() {
        return "AES-" + (nk * 32);
    }

    public AlgorithmIdentifier getAlgorithmIdentifier() {

        if( nb == 4 ) {
            if( blockSize == 0 ) {
                switch( nk ) {
                    case 4:
                        return Algorithms.NIST_ALGORITHM_1_1;
                    case 6:
                        return Algorithms.NIST_ALGORITHM_1_21;
                    case 8:
                        return Algorithms.NIST_ALGORITHM_1_41;
                    default:
                        return null;
                }
            } else if (blockSize == 1) {
                switch( nk ) {
                    case 4:
                        return new EncodedAlgorithmId(Algorithms.NIST_ALGORITHM_1_2, getIV());
                    case 6:
                        return new EncodedAlgorithmId(Algorithms.NIST_ALGORITHM_1_22, getIV());
                    case 8:
                        return new EncodedAlgorithmId(Algorithms.NIST_ALGORITHM_1_42, getIV());
                    default:
                        return null;
                }
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * resets the cipher, wiping the key schedule and the round state.
     */
    public void reset() {
        super.reset();
        rounds = 0;
        nk = 0;
        nb = 0;
        blockSize2 = 0;
        ByteUtils.fill(roundKeys, 0);
        ByteUtils.fill(decKeys, 0);
        ByteUtils.fill(encLastKey, (byte)0);
        ByteUtils.fill(decFirstKey, (byte)0);

        ivWord0 = 0;
        ivWord1 = 0;
        ivWord2 = 0;
        ivWord3 = 0;
        s3 = 0;
        s2 = 0;
        s1 = 0;
        s0 = 0;
        tmp3 = 0;
        tmp2 = 0;
        tmp1 = 0;
        tmp0 = 0;
        t3 = 0;
        t2 = 0;
        t1 = 0;
        t0 = 0;

        if (traceStream != null) traceStream = null;
    }

    public String toString() {
        return getAlgorithmName();
    }

    /**
     * reinitializes the cipher to the given algorithmId. when the
     * algorithm is unchanged and neither identifier carries an IV, only
     * the IV is reset; when both carry the same IV nothing is reapplied;
     * otherwise the parameters are taken from the given algorithmId.
     */
    public void setAlgorithm(AlgorithmIdentifier algId) throws AlgorithmException {
        AlgorithmIdentifier currentAltId = getAlgorithmIdentifier();
        if (currentAltId.getOid().equals(algId.getOid())) {
            byte[] oldIv = KeyCodec.toBytes(currentAltId);
            byte[] iv = KeyCodec.toBytes(algId);
            if (oldIv == null && iv == null) {
               if(algId.getOid().equals(Algorithms.NIST_ALGORITHM_1_2.getOid()) ||
                  algId.getOid().equals(Algorithms.NIST_ALGORITHM_1_22.getOid()) ||
                  algId.getOid().equals(Algorithms.NIST_ALGORITHM_1_42.getOid())    ) {
                       initIv(null);  // only setting the IV, no matter what.
               }
            } else if (oldIv != null && iv != null) {
                if (!ByteUtils.arraysEqual(oldIv, iv)) setParamsFromAlgId(algId);
            } else {
                setParamsFromAlgId(algId);
            }
        } else {
            setParamsFromAlgId(algId); 
        }
        // new parameters clear the key schedule, so a key already set is expanded into it again
        if (currentKey != null && nb != 0) {
            try {
                expandKey((SecretData) currentKey);
            } catch (CryptoException e) {
                throw new AlgorithmException(e.getMessage());
            }
        }
        clearOperation();
        resetVector();
    }

    /**
     * sets a new key and expands the key schedule for it.
     */
    public void setSecretKey(SecretData key) throws CryptoException {
        super.setSecretKey(key);
        expandKey((SecretData) currentKey);
        clearOperation();
        resetVector();
    }


    // round implementations

    /**
     * encrypts one 16-byte block. each full round combines the sbox
     * substitution, row shift and column mix through the te tables;
     * the final round, lacking a Mix Column step, is done with the sBox alone.
     */
    private void encryptRounds(byte[] in, int inOff, byte[] out, int outOff) {
        s0 = ByteUtils.packInt(in[inOff + 0], in[inOff + 1], in[inOff + 2], in[inOff + 3])
             ^ roundKeys[0];
        s1 = ByteUtils.packInt(in[inOff + 4], in[inOff + 5], in[inOff + 6], in[inOff + 7])
             ^ roundKeys[1];
        s2 = ByteUtils.packInt(in[inOff + 8], in[inOff + 9], in[inOff + 10], in[inOff + 11])
             ^ roundKeys[2];
        s3 = ByteUtils.packInt(in[inOff + 12], in[inOff + 13], in[inOff + 14], in[inOff + 15])
             ^ roundKeys[3];

        for (int r = 1; r < rounds; r++) {
            // store wordwise in temporaries, to take a coherent snapshot
            // of source words.

            int tw0, tw1, tw2, tw3;
            tw0 = s0; tw1 = s1; tw2 = s2; tw3 = s3;

            s0 = te0[tw0 >>> 24 & 0xff] ^
                te1[tw1 >>> 16 & 0xff] ^
                te2[tw2 >>> 8 & 0xff] ^
                te3[tw3 & 0xff] ^
                roundKeys[r * 4 + 0];
            s1 = te0[tw1 >>> 24 & 0xff] ^
                te1[tw2 >>> 16 & 0xff] ^
                te2[tw3 >>> 8 & 0xff] ^
                te3[tw0 & 0xff] ^
                roundKeys[r * 4 + 1];
            s2 = te0[tw2 >>> 24 & 0xff] ^
                te1[tw3 >>> 16 & 0xff] ^
                te2[tw0 >>> 8 & 0xff] ^
                te3[tw1 & 0xff] ^
                roundKeys[r * 4 + 2];
            s3 = te0[tw3 >>> 24 & 0xff] ^
                te1[tw0 >>> 16 & 0xff] ^
                te2[tw1 >>> 8 & 0xff] ^
                te3[tw2 & 0xff] ^
                roundKeys[r * 4 + 3];

            if (traceStream != null) {
                try {
                    traceStream.writeObject(new int[]{s0, s1, s2, s3});
                } catch (IOException e) {
                    throw new RuntimeException
                        ("iv trace mode broken:  " + e);
                }
            }
		}

        // last round; no mix column - sbox substitution and row shift only.

        out[outOff + 0]  = (byte) (sbox[s0 >>> 24 & 0xFF] ^ encLastKey[0]);
        out[outOff + 1]  = (byte) (sbox[s1 >>> 16 & 0xFF] ^ encLastKey[1]);
        out[outOff + 2]  = (byte) (sbox[s2 >>>  8 & 0xFF] ^ encLastKey[2]);
        out[outOff + 3]  = (byte) (sbox[s3 & 0xFF] ^ encLastKey[3]);
        out[outOff + 4]  = (byte) (sbox[s1 >>> 24 & 0xFF] ^ encLastKey[4]);
        out[outOff + 5]  = (byte) (sbox[s2 >>> 16 & 0xFF] ^ encLastKey[5]);
        out[outOff + 6]  = (byte) (sbox[s3 >>>  8 & 0xFF] ^ encLastKey[6]);
        out[outOff + 7]  = (byte) (sbox[s0 & 0xFF] ^ encLastKey[7]);
        out[outOff + 8]  = (byte) (sbox[s2 >>> 24 & 0xFF] ^ encLastKey[8]);
        out[outOff + 9]  = (byte) (sbox[s3 >>> 16 & 0xFF] ^ encLastKey[9]);
        out[outOff + 10] = (byte) (sbox[s0 >>>  8 & 0xFF] ^ encLastKey[10]);
        out[outOff + 11] = (byte) (sbox[s1 & 0xFF] ^ encLastKey[11]);
        out[outOff + 12] = (byte) (sbox[s3 >>> 24 & 0xFF] ^ encLastKey[12]);
        out[outOff + 13] = (byte) (sbox[s0 >>> 16 & 0xFF] ^ encLastKey[13]);
        out[outOff + 14] = (byte) (sbox[s1 >>>  8 & 0xFF] ^ encLastKey[14]);
        out[outOff + 15] = (byte) (sbox[s2 & 0xFF] ^ encLastKey[15]);
    }

    /**
     * decryptRounds is the inverse operation of above, using the
     * {@code td} tables and the transformed decryption round keys.
     */
    private void decryptRounds(byte[] in, int inOff, byte[] out, int outOff) {
        s0 = ByteUtils.packInt(in[inOff + 0], in[inOff + 1], in[inOff + 2], in[inOff + 3])
             ^ decKeys[4 * rounds];
        s1 = ByteUtils.packInt(in[inOff + 4], in[inOff + 5], in[inOff + 6], in[inOff + 7])
             ^ decKeys[4 * rounds + 1];
        s2 = ByteUtils.packInt(in[inOff + 8], in[inOff + 9], in[inOff + 10], in[inOff + 11])
             ^ decKeys[4 * rounds + 2];
        s3 = ByteUtils.packInt(in[inOff + 12], in[inOff + 13], in[inOff + 14], in[inOff + 15])
             ^ decKeys[4 * rounds + 3];

        for (int r = rounds - 1; r > 0; r--) {
            t0 = s0 & 0xFFFFFFFF; t1 = s1 & 0xFFFFFFFF; t2 = s2 & 0xFFFFFFFF; t3 = s3 & 0xFFFFFFFF;

            s0 = td0[t0 >>> 24 & 0xff] ^
                td1[t3 >>> 16 & 0xff] ^
                td2[t2 >>> 8 & 0xff] ^
                td3[t1 & 0xff] ^
                decKeys[r * 4 + 0];
            s1 = td0[t1 >>> 24 & 0xff] ^
                td1[t0 >>> 16 & 0xff] ^
                td2[t3 >>> 8 & 0xff] ^
                td3[t2 & 0xff] ^
                decKeys[r * 4 + 1];
            s2 = td0[t2 >>> 24 & 0xff] ^
                td1[t1 >>> 16 & 0xff] ^
                td2[t0 >>> 8 & 0xff] ^
                td3[t3 & 0xff] ^
                decKeys[r * 4 + 2];
            s3 = td0[t3 >>> 24 & 0xff] ^
                td1[t2 >>> 16 & 0xff] ^
                td2[t1 >>> 8 & 0xff] ^
                td3[t0 & 0xff] ^
                decKeys[r * 4 + 3];

            if (traceStream != null) {
                try {
                    traceStream.writeObject(new int[] {s0, s1, s2, s3});
                } catch (IOException e) {
                    throw new RuntimeException("iv trace mode broken:  " + e);
                }
            }
        }

        // last round; inverse sbox and inverse row shift only

        out[outOff + 0] = (byte) (invSbox[s0 >>> 24 & 0xFF] ^ decFirstKey[0]);
        out[outOff + 1] = (byte) (invSbox[s3 >>> 16 & 0xFF] ^ decFirstKey[1]);
        out[outOff + 2] = (byte) (invSbox[s2 >>> 8 & 0xFF] ^ decFirstKey[2]);
        out[outOff + 3] = (byte) (invSbox[s1 & 0xFF] ^ decFirstKey[3]);
        out[outOff + 4] = (byte) (invSbox[s1 >>> 24 & 0xFF] ^ decFirstKey[4]);
        out[outOff + 5] = (byte) (invSbox[s0 >>> 16 & 0xFF] ^ decFirstKey[5]);
        out[outOff + 6] = (byte) (invSbox[s3 >>> 8 & 0xFF] ^ decFirstKey[6]);
        out[outOff + 7] = (byte) (invSbox[s2 & 0xFF] ^ decFirstKey[7]);
        out[outOff + 8] = (byte) (invSbox[s2 >>> 24 & 0xFF] ^ decFirstKey[8]);
        out[outOff + 9] = (byte) (invSbox[s1 >>> 16 & 0xFF] ^ decFirstKey[9]);
        out[outOff + 10] = (byte) (invSbox[s0 >>> 8 & 0xFF] ^ decFirstKey[10]);
        out[outOff + 11] = (byte) (invSbox[s3 & 0xFF] ^ decFirstKey[11]);
        out[outOff + 12] = (byte) (invSbox[s3 >>> 24 & 0xFF] ^ decFirstKey[12]);
        out[outOff + 13] = (byte) (invSbox[s2 >>> 16 & 0xFF] ^ decFirstKey[13]);
        out[outOff + 14] = (byte) (invSbox[s1 >>> 8 & 0xFF] ^ decFirstKey[14]);
        out[outOff + 15] = (byte) (invSbox[s0 & 0xFF] ^ decFirstKey[15]);
    }

    /**
     * multiplies a and b in GF(2^8) modulo x^8 + x^4 + x^3 + x + 1,
     * using the precomputed multiplication table.
     */
    private static int gfMultiply(int a, int b) {
        int acc = 0;
        for (int i = 0; i < 8; i++)
            if( ((b >> i) & 0x01) != 0) acc = acc ^ gfMultTable[a][i];
        return acc;
    }

    /**
     * find the degree of polynomial p over GF(2).
     * bit 0 corresponds to degree 0, bit 7 degree 7,
     * and so on; returns -1 for 0.
     */
    private static int degree(int p) {
        int k = 0;
        while ( (p >> k) != 0) k++;
        return k-1;
    }

    /**
     * divides polynomial a by b over GF(2), returning the quotient.
     */
    private static int polyDivide(int a, int b) {
        int k;
        int q = 0;
        while ( (k = degree(a) - degree(b)) >= 0) {
            a = a ^ (b << k);
            q = q ^ (1 << k);
        }
        return q;
    }

    /**
     * multiply polynomial a with b over GF(2), without reduction.
     */
    private static int polyMultiply(int a, int b) {
        int acc = 0;
        for (int i = 0; i <= degree(b); i++)
            if (((b >> i) &0x01) != 0) acc = acc ^ (a << i);
        return acc;
    }

    /**
     * find multiplicative inverse of polynomial h in GF(2^8) modulo
     * 0x011b (283 decimal) with the extended euclidean algorithm, as
     * used in the Rijndael S box substitution.
     */
    private static int gfInverse(int h) {
        if (h == 0) return 0;
        int alpha2 = 283; // 0x011b; shift modulo as first alpha2.
        int gamma1 = 1;
        int gamma2 = 0;
        int alpha, gamma, q;

        while (h != 0) {
            q = polyDivide(alpha2, h);
            alpha = alpha2 ^ polyMultiply(h, q);
            gamma = gamma2 ^ polyMultiply(gamma1, q);

                alpha2 = h; h = alpha;
                gamma2 = gamma1;
                gamma1 = gamma;
        }
        return gamma2;
    }

    private static int subWord(int rotatedWord) {
        byte a = (byte)((rotatedWord) >> 24);
        byte b = (byte)((rotatedWord) >> 16);
        byte c = (byte)((rotatedWord) >> 8);
        byte d = (byte)rotatedWord;
        a = (byte) sbox[a & 0xFF];
        b = (byte) sbox[b & 0xFF];
        c = (byte) sbox[c & 0xFF];
        d = (byte) sbox[d & 0xFF];
        rotatedWord = a;
        rotatedWord = (rotatedWord << 8) | (b & 0xFF);
        rotatedWord = (rotatedWord << 8) | (c & 0xFF);
        rotatedWord = (rotatedWord << 8) | (d & 0xFF);
        return rotatedWord;
    }
}
