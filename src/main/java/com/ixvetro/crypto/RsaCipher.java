/*
 * Encrypts and decrypts with RSA keys, using RsaCrtPrimitive for the raw operation and either
 * PKCS#1 v1.5 encoding (encodingMethod 1) or OAEP (encodingMethod 0). configure, called from init
 * and setAlgorithm, chooses the method from the algorithm identifier; for OAEP it also sets up the
 * digest, mask generator and label. encrypt encodes the message into k-1 octets, where k is the
 * modulus length in bytes, and applies the primitive. processBlock checks the ciphertext length
 * and range, applies the primitive and decodes. The mode checks inherited from Cipher keep an
 * instance in one direction until it is reinitialized, reset or reconfigured.
 */
package com.ixvetro.crypto;

import asn1.ASN1Encodable;
import asn1.ASN1OctetString;
import asn1.NullValue;
import com.ixvetro.utils.ByteUtils;
import java.math.BigInteger;

/**
 * A Cipher supporting RSA encryption and decryption, with RSAES-PKCS1-v1_5
 * or RSAES-OAEP encoding.
 */
public final class RsaCipher extends Cipher {
    /**
     * The mask generator, digest and label are used only by OAEP; the label's hash is placed at
     * the start of the encoded data block.
     */
    private KeyedTransform maskGenerator;
    private MessageDigest digest;
    /**
     * 1 selects PKCS#1 v1.5 and 0 selects OAEP; encrypt and processBlock reject any other value.
     */
    private int encodingMethod;
    private byte[] label;
    
    /**
     * Default constructor. The Cipher will be unspecified until it is
     * initialized or setAlgorithm() is called.
     *
     * @see Cipher#setAlgorithm(AlgorithmIdentifier)
     */
    public RsaCipher() {
        this.encodingMethod = 1;
    }

/**
 * The key type is checked before configure runs, so a rejected key changes nothing. super.reset
 * calls Cipher's reset, not this class's override, so the digest, mask generator and label that
 * configure has just set are kept. Encryption and decryption then share one cloned key. random is
 * cleared, so getRandom falls back to the default source.
 */
public void init(AlgorithmIdentifier algID, CipherAlgorithm key)
    throws AlgorithmException, CryptoException {

if(key == null)
	throw new CryptoException("Key cannot be null");

    if (!(key instanceof RsaPublicKeyData || key instanceof RsaPrivateKey)) {
        throw new CryptoException(
            "Key must be an instance of RSAPublicKey or RSAPrivateKey");
    }

    configure(algID);
    super.reset();
    this.currentKey = (CipherAlgorithm)key.clone();
    this.encryptKey = currentKey;
    this.decryptKey = currentKey;
    clearOperation();
    random = null;
    }
    
    private void configure(AlgorithmIdentifier algID)
        throws AlgorithmException {
        // The rsaEncryption identifier is accepted only with absent or NULL parameters.
        if (algID.getOid().equals(Algorithms.PKCS1_1_1.getOid())) {

            if (algID.getParameterValue() != null &&
                !(algID.getParameterValue() instanceof NullValue)) {
                throw new AlgorithmException("The rsaEncryption OID must be " +
                    "accompanied by NULL parameters");
            }

            this.encodingMethod = 1;
        } else if (algID.getOid().equals(OAEPParameters.rsaOID)) {
            OAEPParameters params;
            // Uses the identifier directly if it already carries parsed OAEP parameters; otherwise
            // it parses them from the parameter value.
            if (algID instanceof OAEPParameters) {
                params = (OAEPParameters)algID;
            } else {
                params = new OAEPParameters(algID.getParameterValue());
            }
            
            AlgorithmIdentifier pSourceID = params.getPSourceAlgID();

            if (!pSourceID.getOid().equals(OAEPParameters.paramsOID)) {
                throw new AlgorithmException("Only pSpecified AlgIDs are " +
                "supported for OAEP encoding");
            }
            
            ASN1Encodable sourceParams = pSourceID.getParameterValue();
            
            if (!(sourceParams instanceof ASN1OctetString)) {
                throw new AlgorithmException("pSourceFunc parameters must be " +
                "an instance of ASN1OctetString");
            }

            // The pSpecified octet string becomes the OAEP label; an empty string gives a
            // zero-length label.
            this.label = ((ASN1OctetString)sourceParams).getOctets();
            
            this.digest = MessageDigest.getInstance(params.getHashAlgID());
            this.maskGenerator = KeyedTransform.create(params.getMaskGenAlgID());
            this.encodingMethod = 0;
        } else {
            throw new AlgorithmException("Unsupported AlgorithmIdentifier: " +
            algID);
        }
    }
    
    /**
     * The input is the k-1 octet block: hashLength bytes of masked seed, then the masked data
     * block. With hashLength 20 and k 128, this gives a 20-byte seed and a 107-byte data block.
     * The seed is unmasked using the masked block, then the block is unmasked using the seed,
     * which is the reverse of encodeOaep.
     */
    private byte[] decodeOaep(byte[] message)
        throws CipherException {
        final int messageLength = message.length;
        if (this.digest == null) {
            throw new CipherException("The OAEP encoding method requires a " +
            "MessageDigest instance. The MessageDigest of this instance has " +
            "been explicitly set to null");
        }
        
        if (this.maskGenerator == null) {
            throw new CipherException("The OAEP encoding method requires a " +
            "MaskGenerator instance. The MaskGenerator of this instance has " +
            "been explicitly set to null");
        }
        
        final int hashLength = digest.getDigestLength();
        
        // Room is needed for the seed, the label hash and the 0x01 marker.
        if (messageLength < (2 * hashLength + 1)) {
            throw new CipherException("Decoding error");
        }
        
        byte[] maskedSeed = new byte[hashLength];
        System.arraycopy(message, 0, maskedSeed, 0, hashLength);
        
        int maskedDbLength = messageLength - hashLength;
        byte[] maskedDb = new byte[maskedDbLength];
        System.arraycopy(message, hashLength, maskedDb, 0, maskedDbLength);
        
        byte[] dataBlock = null, seed = null;
        try {
            seed = ByteUtils.xorBytes(maskedSeed, maskGenerator.process(maskedDb, hashLength));
            dataBlock = ByteUtils.xorBytes(maskedDb, maskGenerator.process(seed, maskedDbLength));
        } catch (CryptoInternalException e) {
            e.printStackTrace();
            throw new CipherException(e.getMessage());
        }

                
        byte[] labelHash = new byte[hashLength];
        System.arraycopy(dataBlock, 0, labelHash, 0, hashLength);
        
        digest.reset();
        if (label != null)
            digest.update(label);
        digest.finish();
        if (!ByteUtils.arraysEqual(labelHash, digest.getDigest())) {
            throw new CipherException("Decoding error");
        }

        // Skip the zero padding after the label hash; a 0x01 octet must follow.
        int offset = hashLength;
        // Finds the first nonzero byte after the label hash. For a data block of 20-byte label
        // hash, 00 00 01 and then the message, the scan stops at 22 and the message is 107-22-1 =
        // 84 bytes. If every byte is zero, offset stays at hashLength and the 0x01 check below
        // fails.
        for (int i = offset; i < maskedDbLength; i++) {
            if (dataBlock[i] != 0) {
                offset = i;
                break;
            }
        }
        
        if (offset == maskedDbLength || dataBlock[offset] != 1) {
            throw new CipherException("Decoding error");
        }
        
        byte[] result = new byte[maskedDbLength - offset - 1];
        System.arraycopy(dataBlock, offset + 1, result, 0, result.length);
        return result;
        
    }
    
    /**
     * Encode a byte string per the requirements of RSAES-OAEP.
     */
    private byte[] encodeOaep(byte[] in, int encodedLength)
    throws CipherException {
        if (digest == null) {
            throw new CipherException("The OAEP encoding method requires a " +
            "MessageDigest instance. The MessageDigest of this instance has " +
            "not been configured");
        }
        
        if (maskGenerator == null) {
            throw new CipherException("The OAEP encoding method requires a " +
            "MaskGenerator instance. The MaskGenerator of this instance has " +
            "not been configured");
        }
        
        int hashLength = digest.getDigestLength();
        int messageLength = in.length;
        
        // The largest message is encodedLength - 2*hashLength - 1. For 127 and 20 that is 86,
        // which leaves no zero bytes between the label hash and 0x01.
        if (messageLength > encodedLength - 2 * hashLength - 1) {
            throw new CipherException("Message too long");
        }

        digest.reset();
        if (label != null)
            digest.update(label);
        digest.finish();

        byte[] dataBlock =
            new byte[encodedLength - hashLength];
        System.arraycopy(digest.getDigest(), 0, dataBlock, 0, hashLength);
        dataBlock[dataBlock.length - messageLength - 1]  = 0x01;
        System.arraycopy(in, 0,
            dataBlock, dataBlock.length - messageLength, messageLength);

        byte[] seed = new byte[hashLength];
        RandomSource2 source = getRandom();
        source.nextBytes(seed);
        
        byte[] maskedDataBlock = null;
        byte[] maskedSeed = null;

        try {
            maskedDataBlock = ByteUtils.xorBytes(dataBlock,
                maskGenerator.process(seed, dataBlock.length));
            maskedSeed = ByteUtils.xorBytes(seed,
                maskGenerator.process(maskedDataBlock, hashLength));
        } catch (CryptoInternalException e) {
            throw new CipherException(e.getMessage());
        }
        
        byte[] result = new byte[encodedLength];
        System.arraycopy(maskedSeed, 0, result, 0, hashLength);
        System.arraycopy(maskedDataBlock, 0, result, hashLength, maskedDataBlock.length);

        return result;
    }
    
    /**
     * Implements RSAES-PKCS1-v1_5 message decoding.
     */

    private byte[] decodePkcs1(byte[] in)
        throws CipherException {
        int length = in.length;
        
        if (length < 10 || (in[0] != 2 && in[0] != 1)) {
            throw new CipherException("Decoding error");
        }

        if (in[0] == 1 && !((RSAKey)getDecryptKey()).isPrivate()) {
            throw new CipherException("Decoding error");
        }

        if (in[0] == 2 && ((RSAKey)getDecryptKey()).isPrivate()) {
            throw new CipherException("Decoding error");
        }

        int offset = 1;

        // Type 1 padding must be all 0xFF up to the zero separator; type 2 padding may be any
        // nonzero bytes.
        if (in[0] == 1) {
            while (offset < length && in[offset] != 0) {
                if ((in[offset] & 0xFF) != 0xFF) {
                    throw new CipherException("Decoding error");
                }
                offset++;
            }
        } else {
            while (offset < length && in[offset] != 0) {
                offset++;
            }
        }

        // offset is the index of the separator, so the padding covers indices 1 to offset-1. An
        // offset of 9 means exactly eight padding bytes.
        if (offset == length || offset < 9) {
            // No zero separator, or fewer than eight padding octets.
            throw new CipherException("Decoding error");
        }

        // This is our offset. Now let's slice and dice.

        byte[] decryptedMessage = new byte[length - offset - 1];
        System.arraycopy(in, offset + 1, decryptedMessage, 0, decryptedMessage.length);

        return decryptedMessage;
    }

    /**
     * Implements RSAES-PKCS1-v1_5 message encoding.
     */
    private byte[] encodePkcs1(byte[] in, int encodedLength)
        throws CipherException {

        int messageLength = in.length;
        int difference = encodedLength - messageLength;

        if(difference < 10) {
            // At least eight padding octets, plus the block type and the
            // zero separator.
            throw new CipherException("Message too long");
        }

        byte[] result = new byte[encodedLength];

        if (((RSAKey)getEncryptKey()).isPrivate()) {
            RandomSource2 source = getRandom();
            result[0] = 0x02;
            for(int i = 1; i < difference - 1; i++) {
                byte val = source.nextByte();
                // A zero byte is redrawn so that the only zero before the message is the separator
                // that the decoder searches for.
                while (val == 0) {
                    val = source.nextByte();
                }
                result[i] = val;
            }
        } else {
            result[0] = 0x01;
            for(int i = 1; i < difference - 1; i++) {
                result[i] = (byte) 0xFF;
            }
        }

        result[difference - 1] = 0x00;
        System.arraycopy(in, 0, result, difference, messageLength);
        return result;
    }
            
    /**
     * Decrypt the supplied bytes.
     */
    public byte[] processBlock(byte[] input, int offset, int length, boolean padding)
    throws CipherException {
        checkDecryptMode();
        RSAKey key = (RSAKey) getDecryptKey();
        BigInteger cipherText;
        BigInteger plainText;
        byte[] plainTextByteStr;
        byte[] result;

        // Reject any ciphertext whose byte length differs from that of the
        // modulus, including leading zeros.

        BigInteger modulus = key.getModulus();
        int keyBytes = ByteUtils.byteLength(modulus);
        byte[] cipherTextByteStr = null;

        // The caller's array is used directly when the slice covers all of it; otherwise the slice
        // is copied.
        if (offset == 0 && length == input.length) cipherTextByteStr = input;
        else {
            // Slice out the byte array
            cipherTextByteStr = new byte[length];
            System.arraycopy(input, offset, cipherTextByteStr, 0, length);
        }

        if (cipherTextByteStr.length != keyBytes) {
            throw new CipherException("Decryption error");
        }

        cipherText = new BigInteger(1, cipherTextByteStr);

        if (cipherText.compareTo(modulus) >= 0) {
            throw new CipherException("Decryption error");
        }

        // Apply the RSA primitive.
        RsaCrtPrimitive prim = new RsaCrtPrimitive();
        prim.setKey(key);
        plainText = prim.processCrt(cipherText);

        int pt_byte_len = keyBytes;
        BigInteger pt_maxval =
            BigInteger.valueOf(256).pow(pt_byte_len - 1);

        if (plainText.compareTo(pt_maxval) >= 0) {
            // the leading octet of the encoded message is not zero
            throw new CipherException("Decryption error");
        }

        // first get unsigned big endian repesentation
        byte[] t = ByteUtils.toUnsignedBytes(plainText);

        // left-pad with zeros to k - 1 octets
        plainTextByteStr = new byte[keyBytes - 1];
        // Left-pads the number with zeros. A value with 120 significant bytes for k 128 lands at
        // offset 7 of the 127-byte buffer.
        int ofs = plainTextByteStr.length - t.length;
        System.arraycopy(t, 0, plainTextByteStr, ofs, t.length);

        // Every decoding failure is reported with the same error.
        try {
            switch (encodingMethod) {
                case 1:
                    result = decodePkcs1(plainTextByteStr);
                    break;
                case 0:
                    result = decodeOaep(plainTextByteStr);
                    break;
                default:
                    throw new CipherException("Unknown encoding method");
            }
        } catch (CipherException e) {
            throw new CipherException("Decryption error");
        }

        return result;
    }

    public byte[] encrypt(byte[] in, int offset, int length, boolean padding)
        throws CipherException {
        checkEncryptMode();

        RSAKey key = (RSAKey) getEncryptKey();
        
        int keyBytes = ByteUtils.byteLength(key.getModulus());
        byte[] plainTextByteStr = new byte[keyBytes - 1];
        byte[] plainText = null;

        if (offset == 0 && length == in.length) {
            plainText = in;
        } else {
            plainText = new byte[length];
            System.arraycopy(in, offset, plainText, 0, length);
        }
        
        try {
            switch (encodingMethod) {
                case 1:
                    plainTextByteStr = encodePkcs1(plainText, keyBytes - 1);
                    break;
                case 0:
                    plainTextByteStr = encodeOaep(plainText, keyBytes - 1);
                    break;
                default:
                    throw new CipherException("Unknown encoding method: " +
                        encodingMethod);
            }
        } catch (CipherException e) {
            throw new CipherException("Message too long");
        }

        // encryption

        BigInteger cipherText;
        RsaCrtPrimitive prim = new RsaCrtPrimitive();
        prim.setKey(key);
        cipherText = prim.processCrt(new BigInteger(1, plainTextByteStr));

        byte[] t = ByteUtils.toUnsignedBytes(cipherText);

        // Left-pads the RSA result to exactly k bytes. For k 128 and a 127-byte result, one
        // leading zero is added.
        byte[] result = new byte[keyBytes];
        int ofs = result.length - t.length;
        System.arraycopy(t, 0, result, ofs, t.length);

        return result;
    }
    
    public int getBlockSize()
    {
	// Reports 0, so callers cannot size their input from this value.
	return 0;
    }

    /**
     * After this, the label bytes are zeroed and the OAEP helpers are discarded, and PKCS#1 v1.5
     * is selected. OAEP then needs setAlgorithm or init again.
     */
    public void reset() {
        super.reset();
        encodingMethod = 1;
        if (label != null) {
            ByteUtils.fill(label, (byte) 0);
        }
        
        if (digest != null) {
            digest.reset();
            digest = null;
        }
        
        if (maskGenerator != null) {
            maskGenerator.reset();
            maskGenerator = null;
        }
    }

    /**
     * Changes the encoding without touching the key and clears the operation, so either direction
     * may follow.
     */
    public void setAlgorithm(AlgorithmIdentifier algID)
        throws AlgorithmException {
        configure(algID);
        clearOperation();
    }
    
    /**
     * Rejects every call; keys reach this cipher only through init.
     */
    public void setSecretKey(SecretData key)
        throws CryptoException {
            
        throw new CryptoException("Key must be an instance of an RSAKey to be" +
        "used with the RSApkcs1 Cipher");
    }
}
