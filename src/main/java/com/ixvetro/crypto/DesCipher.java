package com.ixvetro.crypto;

import com.ixvetro.utils.ByteUtils;
import com.ixvetro.utils.KeyCodec;

/**
 * An implementation of the DES block cipher for 56 bit keys
 * in ECB (mode 0) and CBC (mode 1) modes.
 * The key must be set before the cipher is used.
 */

public final class DesCipher extends BlockCipherMode
{
    ///////////////////////////////////////////////////////////////////////
    //                               Constructors.                       //
    ///////////////////////////////////////////////////////////////////////

    /**
     * A DES Cipher in ECB mode.
     * A {@link #setSecretKey(SecretData)} call is still needed.
     **/
    public DesCipher ()
    {
        this (0);
    }
    

    /**
     * A DES cipher.   A {@link #setSecretKey(SecretData)} call 
     * is still required.
     *
     * @param mode The cipher mode to use.  Legal values are
     * 0 (ECB) or 1 (CBC).
     * @exception IllegalArgumentException 
     *  A user-specified mode was not ECB or CBC.
     **/
    public DesCipher (int mode)
    {
        super (8);
        if (mode == 0) {
            setMode (mode);
            chainWords = new int[2];
        }
        else if (mode == 1) {
            setMode (mode);
            chainWords = new int[2];
        }
        else
            throw new IllegalArgumentException 
            ("invalid cipher mode " + mode);
    }
    


    ///////////////////////////////////////////////////////////////////////
    //                          Initialization.                          //
    ///////////////////////////////////////////////////////////////////////


    public void init (AlgorithmIdentifier algId, CipherAlgorithm key)
        throws AlgorithmException, CryptoException
    {
    	if (!(key instanceof SecretData)) {
    	    throw new CryptoException("The key is not an instance of SymmetricKey");
    	}
        if (key == null) {
            throw new CryptoException("Key cannot be null");
        }
    	super.setSecretKey ((SecretData)key);
    	expandKey((SecretData)currentKey);
    	clearOperation();
    	
        random = null;
        try {
            setIV ((byte[]) null);
        }
        catch (CipherException e) {
            throw new AlgorithmException (e.getMessage ());
        }
        applyAlgId (algId);
        // ECB runs unpadded; CBC keeps the PKCS5 padding that its IV set, as with setAlgorithm
        if (blockSize == 0) padding = PaddingModes.NONE;
    }
    
    

    ///////////////////////////////////////////////////////////////////////
    //                        Private Methods.                           //
    ///////////////////////////////////////////////////////////////////////

    /**
     * Set the mode we want the cipher to use.  The default mode
     * is ECB.
     *
     * @param value The cipher mode we want use: 0 (ECB) or 1 (CBC).
     * @exception IllegalArgumentException 
     *  A user-specified mode was not ECB or CBC.
     **/
    private void setMode (int value)
    {
        if (value == 0) {
            blockSize = value;
        }
        else if (value == 1) {
            blockSize = value;
            initIv(null);
        }
        else
            throw new IllegalArgumentException ("invalid cipher mode " + value);
    }
    


    /**
     * Set the cipher state using an AlgorithmIdentifier.
     *
     * @param algId The algorithm identifier.
     * @exception AlgorithmException An illegal algorithm identifier.
     **/
    private void applyAlgId (AlgorithmIdentifier algId)
        throws AlgorithmException
    {
        if (algId.getOid ().equals (Algorithms.OIW_SECURITY_6.getOid ()))
            setMode (0);
        else if (algId.getOid ().equals (Algorithms.OIW_SECURITY_7.getOid ())) {
            setMode (1);
            initIv(KeyCodec.toBytes(algId));
        }
        else
            throw new AlgorithmException 
            ("Unknown AlgorithmIdentifier " + algId + " for DES");
    }
    


    /**
     * Sets the initialization vector for CBC.
     * The IV may be an IV provided in the AlgorithmIdentifier, 
     * or an existing IV from the cipher, or
     * a random IV.
     *
     * @param iv The IV provided with the AlgorithmIdentifier, or null.
     * @throws IllegalStateException If the IV could not be set.
     */
    private void initIv(byte[] iv) {
        byte[] cipherIv = getIV();
        String errMsg = "couldn't reset cipher IV";

        //First priority option is to use the IV from the AlgorithmIdentifier.
        if (iv != null) {
            errMsg = "couldn't set IV provided with algID";
        }

        //Second priority use existing IV, regardless of nature.
        else if (cipherIv != null) {
            iv = cipherIv;
            errMsg = "couldn't reset cipher IV";
        }

        //Third priority use random IV.
        else if (cipherIv == null) {
            iv = getRandom().nextBytes(new byte[blockSize2]);
            errMsg = "couldn't randomize cipher IV";
        }

        try {
            setIV(iv);
        }
        catch (CipherException e) {
            throw new IllegalStateException (errMsg + ":  " + e.toString());
        }
        padding = PaddingModes.PKCS5;        
    }

    /**
     * Expand the raw key data into the two key schedules.
     * 
     * @param key The key.
     **/
    private void expandKey (SecretData key)
        throws CryptoException
    {
        encryptSchedule = new int[32];
        decryptSchedule = new int[32];

        computeSubkeys (key.getData(), encryptSchedule, true);
        computeSubkeys (key.getData(), decryptSchedule, false);
    }

    
    ///////////////////////////////////////////////////////////////////////
    //                           Protected Methods.                      //
    ///////////////////////////////////////////////////////////////////////

    /**
     * Encrypts one block of input into the output.
     *
     * @param cipherInput byte array of input.
     * @param cipherInputOffset Start of the block in <var>cipherInput</var>.
     * @param cipherOutput byte array storage for the result.
     * @param cipherOutputOffset Start of the block storage
     *                    within <var>cipherOutput</var>.
     **/
    protected void encryptBlock (byte cipherInput[], int cipherInputOffset, 
                                 byte cipherOutput[], int cipherOutputOffset)
        throws CipherException
    {
        desCrypt (cipherInput, cipherInputOffset, 
                  cipherOutput, cipherOutputOffset,
                  decryptSchedule, chainWords);
    }



    /**
     * Decrypts one block of input into the output.
     *
     * @param cipherInput byte array of input.
     * @param cipherInputOffset Start of the block in <var>cipherInput</var>.
     * @param cipherOutput byte array storage for the result.
     * @param cipherOutputOffset Start of the block storage
     *                 within <var>cipherOutput</var>.
     **/
    protected void decryptBlock (byte cipherInput[], int cipherInputOffset, 
                                 byte cipherOutput[], int cipherOutputOffset)
        throws CipherException
    {
        desCrypt (cipherInput, cipherInputOffset, 
                  cipherOutput, cipherOutputOffset,
                  encryptSchedule, chainWords);
    }



    /**
     * Resets the cipher and clears the key schedules and block words.
     */
    @Override
    public void reset ()
    {
        super.reset ();

        ByteUtils.fill (encryptSchedule, 0);
        ByteUtils.fill (decryptSchedule, 0);
        ByteUtils.fill (chainWords, 0);
    }
    


    ///////////////////////////////////////////////////////////////////////
    //                            Public Methods.                        //
    ///////////////////////////////////////////////////////////////////////


    public String toString() {
        return "DES"
        + (blockSize == 1 ? "-CBC" : "");
    }


    public void setAlgorithm (AlgorithmIdentifier algorithmIdentifier)
    throws AlgorithmException {
        applyAlgId(algorithmIdentifier);
        clearOperation();
    }


    /**
     * Sets the key to be used by the cipher. 
     * @param key The key.
     */
    public void setSecretKey (SecretData key)
        throws CryptoException
    {
        super.setSecretKey (key);
        expandKey((SecretData)currentKey);
        clearOperation();
        resetVector();
    }
    



    ///////////////////////////////////////////////////////////////////////
    //                       Key Schedule Stuff.                         //
    ///////////////////////////////////////////////////////////////////////

    static void computeSubkeys (byte[] rawKey, int keySchedule[], boolean encrypt)
    {
        int i;
        int j;
        int k;
        int shift;
        int c[] = new int[56];
        int d[] = new int[56];
        int temp[] = new int[8];

        for (i = 0; i < 56; ++i) {
            k = permutedChoice1[i] - 1;
            c[i] = (rawKey[k >> 3] & bitMasks[k & 7]) != 0 ? 1 : 0;
        }

        for (i = 0; i < 16; ++i) {
            ByteUtils.fill (temp, 0);
            
            for (j = 0; j < 56; ++j) {
                shift = j + keyShifts[i];
                d[j] = (shift < (j < 28 ? 28 : 56)) ?
                    c[shift] : c[shift - 28];
            }

            for (j = 0; j < 48; ++j)
                if (d[permutedChoice2[j] - 1] != 0) {
                    k = j % 6;
                    temp[j / 6] |= bitMasks[k] >> 2;
                }

            keySchedule[2*i] = 
                (temp[0] << 24) | (temp[2] << 16) | (temp[4] << 8) | temp[6];
            keySchedule[2*i + 1] = 
                (temp[1] << 24) | (temp[3] << 16) | (temp[5] << 8) | temp[7];
        }

        // Reverse the round order of the schedule.
        if (encrypt == false) {
            for (i = 0; i < 16; i += 2) {
                shift = keySchedule[i];
                keySchedule[i] = keySchedule[30 - i];
                keySchedule[30 - i] = shift;
                shift = keySchedule[i + 1];
                keySchedule[i + 1] = keySchedule[31 - i];
                keySchedule[31 - i] = shift;
            }
        }
        
        ByteUtils.fill (c, 0);
        ByteUtils.fill (d, 0);
        ByteUtils.fill (temp, 0);
    }



    ///////////////////////////////////////////////////////////////////////
    //                          Encrypt and Decrypt.                     //
    ///////////////////////////////////////////////////////////////////////

    private static void bytesToWords (byte buffer[], int offset, int words[]) {
        words[0] = ((buffer[offset++] & 0xff) << 24) |
            ((buffer[offset++] & 0xff) << 16) |
            ((buffer[offset++] & 0xff) << 8) |
            (buffer[offset++] & 0xff);
        words[1] = ((buffer[offset++] & 0xff) << 24) |
            ((buffer[offset++] & 0xff) << 16) |
            ((buffer[offset++] & 0xff) << 8) |
            (buffer[offset++] & 0xff);
    }



    private static void wordsToBytes (byte buffer[], int offset, int words[]) {
        buffer[offset++] = (byte)(words[0] >> 24);
        buffer[offset++] = (byte)(words[0] >> 16);
        buffer[offset++] = (byte)(words[0] >> 8);
        buffer[offset++] = (byte)words[0];
        buffer[offset++] = (byte)(words[1] >> 24);
        buffer[offset++] = (byte)(words[1] >> 16);
        buffer[offset++] = (byte)(words[1] >> 8);
        buffer[offset++] = (byte)words[1];
    }



    // Initial permutation of the two block words.
    private static void initialPermutation (int w[])
    {
        int temp;

        w[1] = rotateLeft(w[1],  4);
        temp = (w[0] ^ w[1]) & 0xF0F0F0F0;  w[0] ^= temp;   w[1] = rotateRight( w[1] ^ temp, 20);
        temp = (w[0] ^ w[1]) & 0xFFFF0000;  w[0] ^= temp;   w[1] = rotateRight( w[1] ^ temp, 18);
        temp = (w[0] ^ w[1]) & 0x33333333;  w[0] ^= temp;   w[1] = rotateRight( w[1] ^ temp,  6);
        temp = (w[0] ^ w[1]) & 0x00FF00FF;  w[0] ^= temp;   w[1] = rotateLeft( w[1] ^ temp,  9);
        temp = (w[0] ^ w[1]) & 0xAAAAAAAA;
        w[0] = rotateLeft(w[0] ^ temp, 1);  w[1] ^= temp;
    }

    
    
    static void desCrypt (byte[] in, int inOff, byte[] out, int outOff, int schedule[], int temp[])
    {
        int i;
        int x;
        int y;
        
        bytesToWords (in, inOff, temp);
        initialPermutation (temp);

        for (i = 0; i < 8; ++i) {
            x = rotateRight(temp[1],  4) ^ schedule[4*i+0];        temp[0] ^= spBoxes[6][   x          & 0x3F];
            temp[0] ^= spBoxes[4][   (x >> 8)      & 0x3F];        temp[0] ^= spBoxes[2][   (x >> 16)     & 0x3F];
            temp[0] ^= spBoxes[0][   (x >> 24)     & 0x3F];        y = temp[1] ^ schedule[4*i+1];
            temp[0] ^= spBoxes[7][   y          & 0x3F];            temp[0] ^= spBoxes[5][   (y >> 8)      & 0x3F];
            temp[0] ^= spBoxes[3][   (y >> 16)     & 0x3F];        temp[0] ^= spBoxes[1][   (y >> 24)     & 0x3F];
            x = rotateRight(temp[0],  4) ^ schedule[4*i+2];
            temp[1] ^= spBoxes[6][   x          & 0x3F];            temp[1] ^= spBoxes[4][   (x >> 8)      & 0x3F];
            temp[1] ^= spBoxes[2][   (x >> 16)     & 0x3F];        temp[1] ^= spBoxes[0][   (x >> 24)     & 0x3F];
            y = temp[0] ^ schedule[4*i+3];                       temp[1] ^= spBoxes[7][   y          & 0x3F];
            temp[1] ^= spBoxes[5][   (y >> 8)       & 0x3F];       temp[1] ^= spBoxes[3][   (y >> 16)     & 0x3F];
            temp[1] ^= spBoxes[1][   (y >> 24)      & 0x3F];
        }

        // Final permutation.
        temp[1] = rotateRight(temp[1],  1);
        y = (temp[0] ^ temp[1]) & 0xAAAAAAAA;   temp[1] ^= y; temp[0] = rotateRight(temp[0] ^ y,  9);
        y = (temp[0] ^ temp[1]) & 0x00FF00FF;   temp[1] ^= y; temp[0] = rotateLeft(temp[0] ^ y,  6);
        y = (temp[0] ^ temp[1]) & 0x33333333;   temp[1] ^= y; temp[0] = rotateLeft(temp[0] ^ y, 18);
        y = (temp[0] ^ temp[1]) & 0xFFFF0000;   temp[1] ^= y; temp[0] = rotateLeft(temp[0] ^ y, 20);
        y = (temp[0] ^ temp[1]) & 0xF0F0F0F0;   temp[1] ^= y; temp[0] = rotateRight(temp[0] ^ y,  4);

        x = temp[0];                        // Swap the halves.
        temp[0] = temp[1];
        temp[1] = x;

        wordsToBytes (out, outOff, temp);
    }

    
    
    //////////////////////////////////////////////////////////////
    ////////////////     Misc utilities.     /////////////////////
    //////////////////////////////////////////////////////////////


    private static int rotateLeft(int i, int shift) {
        return (i << shift) | (i >>> (32 - shift));
    }


    private static int rotateRight (int i, int shift) {
        return (i >>> shift) | (i << (32 - shift));
    }



    ///////////////////////////////////////////////////////////////////////
    //                             Data Members.                         //
    ///////////////////////////////////////////////////////////////////////

    // Encryption and decryption key schedules.
    private int[] encryptSchedule;
    private int[] decryptSchedule;

    private int[] chainWords;
    

    // Permuted Choice 1 (PC-1).
    private static final int[] permutedChoice1 = {
       57, 49, 41, 33, 25, 17,   9,  1, 58, 50, 42, 34, 26, 18,
       10,  2, 59, 51, 43, 35,  27, 19, 11,  3, 60, 52, 44, 36,
       63, 55, 47, 39, 31, 23,  15,  7, 62, 54, 46, 38, 30, 22,
       14,  6, 61, 53, 45, 37,  29, 21, 13,  5, 28, 20, 12,  4   };

    // Cumulative left shifts per round.
    private static final int[] keyShifts = {
        1,  2,  4,  6,  8, 10, 12, 14,
       15, 17, 19, 21, 23, 25, 27, 28   };

    // Permuted Choice 2 (PC-2).
    private static final int[] permutedChoice2 = {
       14, 17, 11, 24,  1,  5,
        3, 28, 15,  6, 21, 10,
       23, 19, 12,  4, 26,  8,
       16,  7, 27, 20, 13,  2,
       41, 52, 31, 37, 47, 55,
       30, 40, 51, 45, 33, 48,
       44, 49, 39, 56, 34, 53,
       46, 42, 50, 36, 29, 32    };
         
    private static final int[] bitMasks = {
      //Bits 8,7,6,5,4,3,2,1,    
        128,64,32,16, 8, 4, 2, 1    };
    

    // Combined S-box and P-permutation tables.
    private static final int [] [] spBoxes =
        {
            {16843776, 0, 65536, 16843780, 16842756, 66564, 4, 65536, 1024, 16843776,
            16843780, 1024, 16778244, 16842756, 16777216, 4, 1028, 16778240, 16778240, 66560, 66560, 16842752, 16842752,
            16778244, 65540, 16777220, 16777220, 65540, 0, 1028, 66564, 16777216, 65536, 16843780, 4, 16842752,
            16843776, 16777216, 16777216, 1024, 16842756, 65536, 66560, 16777220, 1024, 4, 16778244, 66564, 16843780,
            65540, 16842752, 16778244, 16777220, 1028, 66564, 16843776, 1028, 16778240, 16778240, 0, 65540, 66560, 0,
            16842756},
            {-2146402272, -2147450880, 32768, 1081376, 1048576, 32, -2146435040, -2147450848, -2147483616, -2146402272,
            -2146402304, Integer.MIN_VALUE, -2147450880, 1048576, 32, -2146435040, 1081344, 1048608, -2147450848, 0,
            Integer.MIN_VALUE, 32768, 1081376, -2146435072, 1048608, -2147483616, 0, 1081344, 32800, -2146402304,
            -2146435072, 32800, 0, 1081376, -2146435040, 1048576, -2147450848, -2146435072, -2146402304, 32768,
            -2146435072, -2147450880, 32, -2146402272, 1081376, 32, 32768, Integer.MIN_VALUE, 32800, -2146402304,
            1048576, -2147483616, 1048608, -2147450848, -2147483616, 1048608, 1081344, 0, -2147450880, 32800,
            Integer.MIN_VALUE, -2146435040, -2146402272, 1081344},
            {520, 134349312, 0, 134348808, 134218240, 0, 131592, 134218240, 131080, 134217736, 134217736, 131072,
            134349320, 131080, 134348800, 520, 134217728, 8, 134349312, 512, 131584, 134348800, 134348808, 131592,
            134218248, 131584, 131072, 134218248, 8, 134349320, 512, 134217728, 134349312, 134217728, 131080, 520,
            131072, 134349312, 134218240, 0, 512, 131080, 134349320, 134218240, 134217736, 512, 0, 134348808, 134218248,
            131072, 134217728, 134349320, 8, 131592, 131584, 134217736, 134348800, 134218248, 520, 134348800, 131592, 8,
            134348808, 131584},
            {8396801, 8321, 8321, 128, 8396928, 8388737, 8388609, 8193, 0, 8396800, 8396800, 8396929, 129, 0, 8388736,
            8388609, 1, 8192, 8388608, 8396801, 128, 8388608, 8193, 8320, 8388737, 1, 8320, 8388736, 8192, 8396928,
            8396929, 129, 8388736, 8388609, 8396800, 8396929, 129, 0, 0, 8396800, 8320, 8388736, 8388737, 1, 8396801,
            8321, 8321, 128, 8396929, 129, 1, 8192, 8388609, 8193, 8396928, 8388737, 8193, 8320, 8388608, 8396801, 128,
            8388608, 8192, 8396928},
            {256, 34078976, 34078720, 1107296512, 524288, 256, 1073741824, 34078720, 1074266368, 524288, 33554688,
            1074266368, 1107296512, 1107820544, 524544, 1073741824, 33554432, 1074266112, 1074266112, 0, 1073742080,
            1107820800, 1107820800, 33554688, 1107820544, 1073742080, 0, 1107296256, 34078976, 33554432, 1107296256,
            524544, 524288, 1107296512, 256, 33554432, 1073741824, 34078720, 1107296512, 1074266368, 33554688,
            1073741824, 1107820544, 34078976, 1074266368, 256, 33554432, 1107820544, 1107820800, 524544, 1107296256,
            1107820800, 34078720, 0, 1074266112, 1107296256, 524544, 33554688, 1073742080, 524288, 0, 1074266112,
            34078976, 1073742080},
            {536870928, 541065216, 16384, 541081616, 541065216, 16, 541081616, 4194304, 536887296, 4210704, 4194304,
            536870928, 4194320, 536887296, 536870912, 16400, 0, 4194320, 536887312, 16384, 4210688, 536887312, 16,
            541065232, 541065232, 0, 4210704, 541081600, 16400, 4210688, 541081600, 536870912, 536887296, 16, 541065232,
            4210688, 541081616, 4194304, 16400, 536870928, 4194304, 536887296, 536870912, 16400, 536870928, 541081616,
            4210688, 541065216, 4210704, 541081600, 0, 541065232, 16, 16384, 541065216, 4210704, 16384, 4194320,
            536887312, 0, 541081600, 536870912, 4194320, 536887312},
            {2097152, 69206018, 67110914, 0, 2048, 67110914, 2099202, 69208064, 69208066, 2097152, 0, 67108866, 2,
            67108864, 69206018, 2050, 67110912, 2099202, 2097154, 67110912, 67108866, 69206016, 69208064, 2097154,
            69206016, 2048, 2050, 69208066, 2099200, 2, 67108864, 2099200, 67108864, 2099200, 2097152, 67110914,
            67110914, 69206018, 69206018, 2, 2097154, 67108864, 67110912, 2097152, 69208064, 2050, 2099202, 69208064,
            2050, 67108866, 69208066, 69206016, 2099200, 0, 2, 69208066, 0, 2099202, 69206016, 2048, 67108866, 67110912,
            2048, 2097154},
            {268439616, 4096, 262144, 268701760, 268435456, 268439616, 64, 268435456, 262208, 268697600, 268701760,
            266240, 268701696, 266304, 4096, 64, 268697600, 268435520, 268439552, 4160, 266240, 262208, 268697664,
            268701696, 4160, 0, 0, 268697664, 268435520, 268439552, 266304, 262144, 266304, 262144, 268701696, 4096, 64,
            268697664, 4096, 266304, 268439552, 64, 268435520, 268697600, 268697664, 268435456, 262144, 268439616, 0,
            268701760, 262208, 268435520, 268697600, 268439552, 268439616, 0, 268701760, 266240, 266240, 4160, 4160,
            262208, 268435456, 268701696}
        };
}
