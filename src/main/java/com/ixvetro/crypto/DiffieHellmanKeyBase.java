/*
 * Base for Diffie-Hellman keys that serializes through its own encoded byte form. writeExternal
 * writes the array from getEncoded as a single object. readExternal reads that array back and
 * passes it to the subclass's input method to rebuild the key.
 */
package com.ixvetro.crypto;

import asn1.ASN1Encodable;
import com.ixvetro.utils.ByteArrayInput;
import com.ixvetro.utils.ByteUtils;
import com.ixvetro.utils.WrappedIOException;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;

/**
 *  An abstract base class for Diffie-Hellman keys.
 */

public abstract class DiffieHellmanKeyBase
    implements CipherAlgorithm,
               ASN1Encodable,
	       Externalizable
{

    /**
     * Parameters shared by the key subclasses; this class neither sets nor reads them.
     */
    protected DomainParameters keyParams;

    protected DiffieHellmanKeyBase() {}

    public String getName()
    {
        return "Diffie-Hellman";
    }

    public byte[] getEncoded()
    {
        return ByteUtils.encodeToBytes(this);
    }

    public abstract Object clone();

    /** 
     *  Saves this key to a stream as its encoded form.
     */

    public void writeExternal(ObjectOutput out)
	throws IOException
    {
        out.writeObject(getEncoded());
    }

    public void readExternal(ObjectInput in)
	throws IOException, ClassNotFoundException
    {
	byte[] bytes;
        try {
            // A stored object that is not a byte array is reported as an IOException wrapping the
            // ClassCastException.
            bytes = (byte[]) in.readObject();
        } catch (ClassCastException ex) {
            throw new WrappedIOException(ex);
        }
        input(new ByteArrayInput(bytes));
    }

    public abstract void reset();

    public abstract int length();

    public abstract void input(InputStream in) throws IOException;

    public abstract void output(OutputStream out) throws IOException;
}
