/*
 * MGF1 mask generation: init picks the digest named in an AlgorithmIdentifier's parameters,
 * process hashes the input with a running block counter to fill a mask of the requested length,
 * and reset clears and drops that digest. After reset, init must run again before process or
 * reset, since both dereference the digest.
 */
package com.ixvetro.crypto;

import asn1.ASN1Encodable;
import asn1.ASN1ObjectIdentifier;
import asn1.ASN1Sequence;
import java.util.Vector;

/**
* MGF1 mask generation function built on a message digest.
*/
final class Mgf1Generator extends KeyedTransform {

	
	/**
	 * Internal digest object.
	 */
	private MessageDigest digest;
	
    /**
     * Creates a generator with the default digest.
     */
    Mgf1Generator ()
    throws AlgorithmException {
        digest = MessageDigest.getInstance(Algorithms.OIW_SECURITY_26);
    }

    byte[] process (byte[] in, int out) throws CryptoInternalException {
        int i, hashLen;

        // Reject masks longer than 2^32 digest lengths.
        hashLen = digest.getDigestLength ();
        // The product is computed as a long, so a large hashLen cannot overflow int arithmetic
        // here.
        if (out > 0x100000000L * hashLen) {
            throw new CryptoInternalException ("Mask too long");
        }
        byte[] pad = new byte[out];

        int offset;
        // Full digest blocks are copied only while another full block would still fit. The final
        // block is always produced after the loop, possibly truncated. For hashLen 20 and out 50,
        // i=0 and i=1 fill bytes 0–39, then i=2 copies 10 bytes. For out 40, only i=0 loops and
        // i=1 copies a whole block.
        for (i = 0, offset = 0; 
        offset + hashLen < out;
        offset += hashLen, ++i) {
            digest.reset ();
            digest.update (in);
            // The block counter is hashed after the input, so each block differs.
            digest.update (i);
            digest.finish ();
            System.arraycopy
                (digest.getDigest (), 0, pad, offset, hashLen);
        }

        digest.reset ();
        digest.update (in);
        digest.update (i);
        digest.finish ();
        System.arraycopy
            (digest.getDigest (), 0, pad, offset, 
            out - offset);

        return pad;
    }


    void init (AlgorithmIdentifier algId)
    throws AlgorithmException {
        if (!algId.getOid ().equals (Algorithms.PKCS1_1_8.getOid ())) {
            throw new AlgorithmException
                ("Unknown AlgorithmIdentifier for MGF1");
        }
        AlgorithmIdentifier alg = null;
        // The parameter may be an AlgorithmIdentifier itself or a two-element OID/value sequence
        // rebuilt into one.
        if (algId.getParameterValue () instanceof AlgorithmIdentifier) {
            alg = (AlgorithmIdentifier)algId.getParameterValue ();
        }
        else if (algId.getParameterValue () instanceof ASN1Sequence) {
            Vector params = ((ASN1Sequence)algId.getParameterValue ()).getElements ();
            if (params.size () == 2) {
                if ((params.elementAt (0) instanceof ASN1ObjectIdentifier) &&
                (params.elementAt (1) instanceof ASN1Encodable)) {
                    alg =
                        new AlgorithmIdentifier
                        ((ASN1ObjectIdentifier)params.elementAt (0),
                        (ASN1Encodable)params.elementAt (1));
                }
                else {
                    throw new AlgorithmException
                        ("Incorrectly formatted AlgorithmIdentifer: "
                        + "did not have an AlgorithmIdentifier for its params");
                }
            }
            else {
                throw new AlgorithmException
                    ("Incorrectly formatted AlgorithmIdentifer: "
                    + "did not have an AlgorithmIdentifier for its params");
            }
        }
        digest = MessageDigest.getInstance (alg);
    }



    void reset ()
    {
        digest.reset ();
        // Nulling the digest makes any later process or reset call throw NullPointerException
        // until init supplies a new one.
        digest = null;
    }

}
