package com.ixvetro.utils;

import asn1.BitString;
import asn1.ASN1Encodable;
import asn1.IntegerValue;
import asn1.ASN1OctetString;
import asn1.Asn1Codec;
import asn1.ASN1Sequence;
import asn1.DERReader;

import com.ixvetro.crypto.AlgorithmIdentifier;
import com.ixvetro.crypto.CryptoException;
import com.ixvetro.crypto.EncodedAlgorithmId;
import com.ixvetro.crypto.Algorithms;
import com.ixvetro.crypto.PrivateKey;
import com.ixvetro.crypto.AlgorithmKey;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads and writes public and private keys in their DER structures, choosing the key
 * implementation class through AlgorithmNameRegistry.
 */
public class KeyCodec {

    // DES weak keys
    private static final byte[][] weakKeys = {
	ByteUtils.fromHex("0101010101010101"),
	ByteUtils.fromHex("1f1f1f1f0e0e0e0e"),
	ByteUtils.fromHex("e0e0e0e0f1f1f1f1"),
	ByteUtils.fromHex("fefefefefefefefe")
    };
    // DES semi-weak keys
    private static final byte[][] semiWeakKeys = {
	ByteUtils.fromHex("01fe01fe01fe01fe"),
	ByteUtils.fromHex("fe01fe01fe01fe01"),
	ByteUtils.fromHex("1fe01fe00ef10ef1"),
	ByteUtils.fromHex("e01fe01ff10ef10e"),
	ByteUtils.fromHex("01e001e001f101f1"),
	ByteUtils.fromHex("e001e001f101f101"),
	ByteUtils.fromHex("1ffe1ffe0efe0efe"),
	ByteUtils.fromHex("fe1ffe1ffe0efe0e"),
	ByteUtils.fromHex("011f011f010e010e"),
	ByteUtils.fromHex("1f011f010e010e01"),
	ByteUtils.fromHex("e0fee0fef1fef1fe"),
	ByteUtils.fromHex("fee0fee0fef1fef1")
    };
    // DES possibly weak keys
    private static final byte[][] possiblyWeakKeys = {
	ByteUtils.fromHex("1f1f01010e0e0101"),
	ByteUtils.fromHex("e00101e0f10101f1"),
	ByteUtils.fromHex("011f1f01010e0e01"),
	ByteUtils.fromHex("fe1f01e0fe0e01f1"),
	ByteUtils.fromHex("1f01011f0e01010e"),
	ByteUtils.fromHex("fe011fe0fe010ef1"),
	ByteUtils.fromHex("01011f1f01010e0e"),
	ByteUtils.fromHex("e01f1fe0f10e0ef1"),
	ByteUtils.fromHex("e0e00101f1f10101"),
	ByteUtils.fromHex("fe0101fefe0101fe"),
	ByteUtils.fromHex("fefe0101fefe0101"),
	ByteUtils.fromHex("e01f01fef10e01fe"),
	ByteUtils.fromHex("fee01f01fef10e01"),
	ByteUtils.fromHex("e0011ffef1010efe"),
	ByteUtils.fromHex("e0fe1f01f1fe0e01"),
	ByteUtils.fromHex("fe1f1ffefe0e0efe"),
	ByteUtils.fromHex("fee0011ffef1010e"),
	ByteUtils.fromHex("1ffe01e00efe01f1"),
	ByteUtils.fromHex("e0fe011ff1fe010e"),
	ByteUtils.fromHex("01fe1fe001fe0ef1"),
	ByteUtils.fromHex("e0e01f1ff1f10e0e"),
	ByteUtils.fromHex("1fe001fe0ef101fe"),
	ByteUtils.fromHex("fefe1f1ffefe0e0e"),
	ByteUtils.fromHex("01e01ffe01f10efe"),
	ByteUtils.fromHex("fe1fe001fe0ef101"),
	ByteUtils.fromHex("0101e0e00101f1f1"),
	ByteUtils.fromHex("e01ffe01f10efe01"),
	ByteUtils.fromHex("1f1fe0e00e0ef1f1"),
	ByteUtils.fromHex("fe01e01ffe01f10e"),
	ByteUtils.fromHex("1f0efee00e01fef1"),
	ByteUtils.fromHex("e001fe1ff101fe0e"),
	ByteUtils.fromHex("011ffee0010efef1"),
	ByteUtils.fromHex("01e0e00101f1f101"),
	ByteUtils.fromHex("1f01e0fe0e01f1fe"),
	ByteUtils.fromHex("1ffee0010efef001"),
	ByteUtils.fromHex("011fe0fe010ef1fe"),
	ByteUtils.fromHex("1fe0fe010ef1fe01"),
	ByteUtils.fromHex("0101fefe0101fefe"),
	ByteUtils.fromHex("01fefe0101fefe01"),
	ByteUtils.fromHex("1f1ffefe0e0efefe"),
	ByteUtils.fromHex("1fe0e01f0ef1f10e"),
	ByteUtils.fromHex("fefee0e0fefef1f1"),
	ByteUtils.fromHex("01fee01f01fef10e"),
	ByteUtils.fromHex("e0fefee0f1fefef1"),
	ByteUtils.fromHex("01e0fe1f01f1fe0e"),
	ByteUtils.fromHex("fee0e0fefef1f1fe"),
	ByteUtils.fromHex("1ffefe1f0efefe0e"),
	ByteUtils.fromHex("e0e0fefef1f1fefe"),
    };
    
    /**
     * Read a public key from a stream.
     *
     * @param stream An InputStream containing a DER-encoded
SubjectPublicKeyInfo object, as defined in PKIX Part 1
     *
     * @return A PublicKey object containing the data contained in
     * the SubjectPublicKeyInfo object.
     */
    static public AlgorithmKey readPublicKey(InputStream stream)
	throws IOException {
	
	// Field order matters: the AlgorithmIdentifier is read first, then the BIT STRING holding the
	// key, as SubjectPublicKeyInfo lays them out.
	DERReader dsr = new DERReader(stream);
	AlgorithmIdentifier alg = new AlgorithmIdentifier(dsr);
	AlgorithmNameRegistry anr =
	    AlgorithmNameRegistry.getInstance();
	// The key class is looked up by the algorithm OID under the "publicKey" attribute and must
	// have a public no-argument constructor.
	String className = anr.getAttribute(alg.getOid(),
					    "publicKey");
	if(className == null)
	    throw new IOException("Unrecognized algorithm identifier.");
	AlgorithmKey pk = null;
	// Every reflection failure is turned into an IOException so that callers handle a single
	// exception type.
	try {
	    pk = (AlgorithmKey)Class.forName(className).newInstance();
	} catch (IllegalAccessException iae) {
	    throw new IOException("Unable to instantiate " + className + ":" +
				  iae.toString());
	} catch (InstantiationException ie) {
	    throw new IOException("Unable to instantiate " + className + ":" +
				  ie.toString());
	} catch (ClassNotFoundException cnfe) {
	    throw new IOException("Class " + className + " not found.");
	} catch (ClassCastException cce) {
	    throw new IOException("Class does not implement PublicKey.");
	}
	// The bit string payload is itself DER, so it is parsed into an ASN.1 object before being
	// handed to the key.
	ASN1Encodable dk =
	    Asn1Codec.read(new ByteArrayInput(BitString.decodeBytes(dsr)));
	try {
	    pk.init(alg, dk);
	} catch (CryptoException exc) {
	    throw new IOException(exc.toString());
	}
	return pk;
    }


    /**
     * Read a private key from a stream.
     *
     * @param stream An InputStream containing a DER-encoded
     * PrivateKeyInfo object, as defined in PKIX Part 1.  Note that
     * if the encoding uses the simplified encoding here, only
     * those keys for which there is a public key algorithm
     * defined in the KeyAlgorithms class and which is registered with the
     * run-time may be read.
     *
     * @return A @code{PrivateKey} object containing the data
     * contained in the PrivateKeyInfo object.
     */
    static public PrivateKey readPrivateKey(InputStream stream)
	throws IOException {
	ASN1Sequence ds = new ASN1Sequence(stream);
	// The first element must be an INTEGER; any other type fails here with a ClassCastException
	// rather than an IOException.
	IntegerValue vi = (IntegerValue)ds.get(0);
	// Only version 0 is accepted, in every layout, so the version check runs before the layout is
	// chosen.
	if(!vi.equalsInt(0))
	    throw new VersionMismatchException(vi.getValue(), 0);
	AlgorithmIdentifier alg = null;
	ASN1Encodable dk = null;

	// A bare nine- or five-element sequence is taken as a raw key structure with no
	// AlgorithmIdentifier, so the whole sequence is the key data and the algorithm is fixed by its
	// size alone.
	if(ds.size() == 9) {
	    alg = Algorithms.PKCS1_1_1;
	    dk = ds;
	} else if(ds.size() == 5) {
	    alg = Algorithms.X957_1;
	    dk = ds;
	} else {

	    alg = new AlgorithmIdentifier((ASN1Sequence)ds.get(1));
	    ASN1Encodable ddk = ds.get(2);
	    // The contents may arrive wrapped in an OCTET STRING, which is parsed again as DER, or as
	    // an already-decoded SEQUENCE, which is used as is; any other type is rejected.
	    if(ddk instanceof ASN1OctetString) {
		ASN1OctetString dddk = (ASN1OctetString)ddk;
		dk = Asn1Codec.read(new ByteArrayInput(dddk.getOctets()));
	    } else if(ddk instanceof ASN1Sequence) {
		dk = ddk;
	    } else {
		throw new IOException("Invalid private key contents");
	    }
	}

	
	AlgorithmNameRegistry anr =
	    AlgorithmNameRegistry.getInstance();
	String className = anr.getAttribute(alg.getOid(),
					    "privateKey");
	if(className == null)
	    throw new IOException("Unrecognized algorithm identifier.");
	PrivateKey pk = null;
	// Initialization sits inside the same try block as instantiation, so a CryptoException from
	// the key is also reported as an IOException.
	try {
	    pk = (PrivateKey)Class.forName(className).newInstance();
	    pk.initialize(alg, dk);
	    return pk;
	} catch (IllegalAccessException iae) {
	    throw new IOException("Unable to instantiate " + className + ":" +
				  iae.toString());
	} catch (InstantiationException ie) {
	    throw new IOException("Unable to instantiate " + className + ":" +
				  ie.toString());
	} catch (ClassNotFoundException cnfe) {
	    throw new IOException("Class " + className + " not found.");
	} catch (ClassCastException cce) {
	    throw new IOException("Class does not implement PrivateKey.");
	} catch (CryptoException exc) {
	    throw new IOException(exc.toString());
	}
    }

    /**
     * Encode a @code{PublicKey} object as a DER object.
     *
     * @param publicKey The public key to encode.
     *
     * @return An @code{ASN1Sequence} encoding a SubjectPublicKeyInfo
     * object containing 
     * the data in @code{publicKey}.
     */
    static public ASN1Sequence encodePublicKey(AlgorithmKey publicKey) {

	// The layout is SEQUENCE { algorithm, BIT STRING of the DER-encoded key contents }, which is
	// the form readPublicKey expects.
	ASN1Sequence ds = new ASN1Sequence();

	ds.add(publicKey.getAlgId());
	ds.add(new BitString(ByteUtils.encodeToBytes(publicKey.getParameterObject())));
	return ds;
    }

    /**
     * Encode a @code{PrivateKey} object as a DER object.
     *
     * @param privateKey The private key to encode.
     *
     * @return An @code{ASN1Sequence} encoding a PrivateKeyInfo
     * object containing the data in @code{privateKey}.
     */
    static public ASN1Sequence encodePrivateKey(PrivateKey privateKey) {

	// This always writes the three-element PrivateKeyInfo form with version 0 and never the bare
	// nine- or five-element form, so readPrivateKey takes its OCTET STRING branch when reading it
	// back.
	ASN1Sequence ds = new ASN1Sequence();

	ds.add(new IntegerValue(0L));
	ds.add(privateKey.getAlgID());
	ds.add(new ASN1OctetString(
	    ByteUtils.encodeToBytes(privateKey.getContents())));
	return ds;
    }

    /**
     * Returns the DER bytes of an algorithm identifier, reusing the stored encoding when one is
     * already present and otherwise building it from the OID and parameters.
     */
    static public byte[] toBytes(AlgorithmIdentifier ci) {
	if(ci instanceof EncodedAlgorithmId) {
	    EncodedAlgorithmId cia = (EncodedAlgorithmId)ci;
	    return cia.getEncoded();
	} else
	    return new EncodedAlgorithmId(
		ci.getOid(),
		ci.getParameterValue()).getEncoded();
    }
}
