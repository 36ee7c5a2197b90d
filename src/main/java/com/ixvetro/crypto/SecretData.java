package com.ixvetro.crypto;

import com.ixvetro.utils.ByteUtils;
import com.ixvetro.utils.WrappedRuntimeException;
import java.io.IOException;
import java.util.Arrays;

/**
 * Class for holding generic secret-key data. No algorithm identifier needs to
 * be attached to the instance, so instances of this class can be passed into
 * encryption/digest engines as secret-key data.
 */
public class SecretData implements CipherAlgorithm {

    /**
     * Construct a generic secret data instance based on a key and an algorithm
     * identifier. The algorithm identifier is saved.
     * 
     * @param key
     *            from which the secret data is based
     */
    public SecretData(byte[] key, AlgorithmIdentifier algID) {
        setData(key);
        algorithmId = algID;
    }

    /**
     * Construct a generic secret data instance based on a key. The algorithm
     * identifier is not saved.
     * 
     * @param key
     *            from which the secret data is based
     */
    public SecretData(byte[] key) {
        this(key, null);
    }

    /**
     * Construct an empty secret data instance.
     */
    public SecretData() {
        this(new byte[0]);
    }

    /**
     * Returns the string name for this secret data instance.
     */
    public String getName() {
        return label;
    }

    /**
     * Sets the secret data to a copy of the given key.
     */
    public void setData(byte[] key) {
        data = new byte[key.length];
        System.arraycopy(key, 0, data, 0, key.length);
    }

    /**
     * Returns the secret data.
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Checks if two secret datas are equal.
     */
    public boolean equals(Object so) {
        if (this == so)
            return true;
        if (so == null || !(so instanceof SecretData))
            return false;
        if (!ByteUtils.arraysEqual(((SecretData) so).getData(), this.getData()))
            return false;
        return true;
    }

    /**
     * Returns a hash code consistent with equals.
     */
    public int hashCode() {
        return Arrays.hashCode(getData());
    }

    /**
     * Overwrites secret data with zeros.
     */
    public void reset() {
        ByteUtils.fill(data, (byte) 0x00);
    }

    /**
     * Finalizes the secret data, and resets it. Doesn't guarantee that stray
     * copies of the secret data elsewhere have been destroyed.
     */
    public void finalize() {
        reset();
    }

    /**
     * Represent a secret key without showing its contents.
     */
    public String toString() {
        return "SecretData[" + (data == null ? 0 : data.length) + " bytes]";
    }

    /**
     * Creates a clone of a CipherAlgorithm with the same parameters.
     */
    public Object clone() {
        SecretData clone = new SecretData();
        try {
            if (algorithmId != null)
                clone.algorithmId = new AlgorithmIdentifier(ByteUtils.asInputStream(algorithmId));
        } catch (IOException ex) {
            throw new WrappedRuntimeException("Error writing algorithm identifier to stream");
        }
        if (data != null)
            clone.data = (byte[]) data.clone();
        if (label != null)
            clone.label = new String(label);

        return clone;
    }

    byte[] data;

    private AlgorithmIdentifier algorithmId;

    private String label;
}
