package com.ixvetro.crypto;

import com.ixvetro.utils.ByteUtils;
import com.ixvetro.utils.KeyCodec;

/**
 * Triple-DES algorithm in ECB (mode 0) and CBC (mode 1) modes.
 * Supports 8, 16 and 24 byte keys,
 * inferring the key type from the key data.
 */
public final class DesEdeCipher extends BlockCipherMode
{
    ///////////////////////////////////////////////////////////////////////
    //                               Constructors.                       //
    ///////////////////////////////////////////////////////////////////////

    /**
     * Default Triple DES, ECB mode.
     */
    public DesEdeCipher () {
        this (0);
    }


    
    /**
     * A DesEde cipher in the given mode.
     *
     * @param mode 0 (ECB) or 1 (CBC).
     * @exception IllegalArgumentException A user-specified mode argument
     *  other than ECB or CBC.
     */
    public DesEdeCipher (int mode)
    {
        super (8);
        setMode (mode);

        ivWords = new int[2];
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
        if (algId.getOid ().equals (Algorithms.OIW_SECURITY_17.getOid ()))
            setMode (0);
        else if (algId.getOid ().equals (Algorithms.PKCS_3_7.getOid ())) {
            setMode (1);
            initIv(KeyCodec.toBytes(algId));
        }
        else
            throw new AlgorithmException 
            ("Unknown AlgorithmIdentifier " + algId + " for DES_EDE");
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
     * Expand the raw key data into three subkey schedules (key1,key2,key3).
     * Subkeys 2 and 3 are taken from the key data when it is long enough,
     * otherwise they are copies of subkey 1.  (8 byte key is functionally
     * the same as the DesCipher class.)
     * 
     * @param key The key.
     **/    
    private void expandKey (SecretData key)
    throws CryptoException {
        if ((key.getData().length != 24) && (key.getData().length != 16) && (key.getData().length != 8)) {
            throw new IllegalArgumentException
            ("DES-EDE key must be 8, 16 or 24 bytes long.");
        }
        
        //Get subkeys 1, 2 and 3.
        byte[] bytes, bytes2, bytes3;
        bytes = new byte[8];
        bytes2 = new byte[8];
        bytes3 = new byte[8];
        System.arraycopy(key.getData(), 0, bytes, 0, 8);
        if (key.getData().length > 8) {
            System.arraycopy(key.getData(), 8, bytes2, 0, 8);
        }
        else {
            //K1 and K2 are the same (8 byte key).
            System.arraycopy(bytes, 0, bytes2, 0, 8);
        }
        if (key.getData().length > 16) {
            System.arraycopy(key.getData(), 16, bytes3, 0, 8);
        }
        else {
            //K1 and K3 are the same (8 or 16 byte key).
            System.arraycopy(bytes, 0, bytes3, 0, 8);
        }
           
        key1EncSchedule = new int[32];
        key1DecSchedule = new int[32];
        key2EncSchedule = new int[32];
        key2DecSchedule = new int[32];
        key3EncSchedule = new int[32];
        key3DecSchedule = new int[32];
        DesCipher.computeSubkeys (bytes, key1EncSchedule, true);
        DesCipher.computeSubkeys (bytes, key1DecSchedule, false);
        DesCipher.computeSubkeys (bytes2, key2EncSchedule, true);
        DesCipher.computeSubkeys (bytes2, key2DecSchedule, false);
        DesCipher.computeSubkeys (bytes3, key3EncSchedule, true);
        DesCipher.computeSubkeys (bytes3, key3DecSchedule, false);

        if (tempBlock1 == null) {
            tempBlock1 = new byte[8];
            tempBlock2 = new byte[8];
        }
        
        ByteUtils.fill (bytes, (byte)0);
        ByteUtils.fill (bytes2, (byte)0);
        ByteUtils.fill (bytes3, (byte)0);
    }



    ///////////////////////////////////////////////////////////////////////
    //                        Protected Methods.                         //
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
        //Three DES passes through two intermediate block buffers (key 3, key 2, key 1).
        DesCipher.desCrypt (cipherInput, cipherInputOffset, tempBlock1, 0, key3DecSchedule, ivWords);
        DesCipher.desCrypt (tempBlock1,  0, tempBlock2, 0, key2EncSchedule, ivWords);
        DesCipher.desCrypt (tempBlock2, 0, cipherOutput, cipherOutputOffset, key1DecSchedule, ivWords);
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
        //Three DES passes through two intermediate block buffers (key 1, key 2, key 3).
        DesCipher.desCrypt (cipherInput, cipherInputOffset, tempBlock1, 0, key1EncSchedule, ivWords);
        DesCipher.desCrypt (tempBlock1,  0, tempBlock2, 0, key2DecSchedule, ivWords);
        DesCipher.desCrypt (tempBlock2, 0, cipherOutput, cipherOutputOffset, key3EncSchedule, ivWords);
        }



    /**
     * Resets the cipher and clears the key schedules and temporary blocks.
     */
    @Override
    public void reset ()
    {
        super.reset ();

        ByteUtils.fill (key1EncSchedule, 0);
        ByteUtils.fill (key2EncSchedule, 0);
        ByteUtils.fill (key3EncSchedule, 0);
        ByteUtils.fill (key1DecSchedule, 0);
        ByteUtils.fill (key2DecSchedule, 0);
        ByteUtils.fill (key3DecSchedule, 0);
        ByteUtils.fill (tempBlock1, (byte)0);
        ByteUtils.fill (tempBlock2, (byte)0);
    }
    


    ///////////////////////////////////////////////////////////////////////
    //                            Public Methods.                        //
    ///////////////////////////////////////////////////////////////////////


     public String toString() {
        return "DES-EDE" 
            + (blockSize == 1 ? "-CBC" : "")
            + "; iv = " + ByteUtils.toHex (getIV())
            ;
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
        if (!(key instanceof SecretData)) {
            throw new CryptoException("Key must be an instance of a SymmetricKey to be used with the DES_EDE cipher");
        }
        super.setSecretKey (key);
        expandKey((SecretData)currentKey);
        clearOperation();
        resetVector();
    }
    ///////////////////////////////////////////////////////////////////////
    //                             Data Members.                         //
    ///////////////////////////////////////////////////////////////////////

    // Subkeys schedules.
    private int[] key1EncSchedule;
    private int[] key2EncSchedule;
    private int[] key3EncSchedule;
    
    private int[] key1DecSchedule;
    private int[] key2DecSchedule;
    private int[] key3DecSchedule;

    // Block words and temporary storage for wrapped calls to common DES-type subroutine.
    private int[] ivWords;
    private byte[] tempBlock1;
    private byte[] tempBlock2;
};
