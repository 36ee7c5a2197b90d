/*
 * Cipher whose encrypt and decrypt each return a fresh copy of the requested slice. It uses one
 * cloned key object as both its encrypt and decrypt key and reports a block size of 1.
 */
package com.ixvetro.crypto;

/**
 * Cipher that passes data through unchanged.
 */
public final class NullCipher extends Cipher {
   /**
    * Clones the supplied key so that later changes to the caller's object do not reach this
    * cipher. A null key is allowed and leaves all key slots null. The algorithm identifier
    * argument is not used.
    */
   public void init(AlgorithmIdentifier algID, CipherAlgorithm key)
         throws AlgorithmException, CryptoException, CipherException {
      super.reset();
      if (key != null)
         currentKey = (CipherAlgorithm) key.clone();
      else
         currentKey = null;
      decryptKey = currentKey;
      encryptKey = currentKey;
      clearOperation();
      random = null;
   }

   /**
    * Always throws, because this cipher keeps no settable algorithm identifier.
    */
   public void setAlgorithm(AlgorithmIdentifier algID)
         throws AlgorithmException {
      throw new AlgorithmException(
            "Method 'setAlgID' not valid for NullCipher");
   }

   /**
    * Checks the mode first, then copies len bytes starting at offset into a new array.
    */
   public byte[] encrypt(byte b[], int offset, int len, boolean last)
         throws CipherException {
      checkEncryptMode();
      byte result[] = new byte[len];
      System.arraycopy(b, offset, result, 0, len);
      return result;
   }

   /**
    * Decrypt-side copy; the final boolean flag has no effect here.
    */
   public byte[] processBlock(byte b[], int offset, int len, boolean dummy)
         throws CipherException {
      checkDecryptMode();
      byte[] result = new byte[len];
      System.arraycopy(b, offset, result, 0, len);
      return result;
   }

   public void reset() {
      super.reset();
   }

   public int getBlockSize() {
      return 1;
   }
}
