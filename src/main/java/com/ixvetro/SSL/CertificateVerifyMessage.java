/*
 * Builds and checks the CertificateVerify handshake message. On the sending side, initSigning
 * stores the private key, random source and certificate list. It then derives two handshake MACs
 * from the master secret with computeHashes and signs them with sign, and output writes the
 * signature with a two-byte length prefix. On the receiving side, initVerifying stores the
 * verifier key, derives the same two MACs and calls input, which reads the signature and checks it
 * against them. The signature type decides whether both MACs or only the second one are covered,
 * and each failure that is caught leaves as an SSLAlertException with a TLS1 alert and an SSL3
 * HANDSHAKE_FAILURE alert.
 */
package com.ixvetro.SSL;

import com.ixvetro.crypto.AlgorithmException;
import com.ixvetro.crypto.Algorithms;
import com.ixvetro.crypto.PrivateKey;
import com.ixvetro.crypto.SecretData;
import com.ixvetro.crypto.SignatureEngine;
import com.ixvetro.crypto.SignatureVerificationException;
import com.ixvetro.utils.ByteUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * CertificateVerifyMessage represents the SSL v3 CertificateVerify message.
 */
public class CertificateVerifyMessage extends HandshakeMessage2 {

    /**
     * Supplies the MAC functions in computeHashes, the signer in sign and the verifier in input,
     * so it must be set before any of them runs.
     */
    protected CertificateList certificateList;
    protected PrivateKey privateKey;
    protected com.ixvetro.crypto.AlgorithmKey verifierKey;
    protected com.ixvetro.crypto.RandomSource2 random;
    /**
     * input dereferences this for trace output, so it must be set before input is called;
     * initVerifying sets it.
     */
    private ConnectionState connectionState;
    /**
     * Either filled by sign on the sending side or read from the stream by input; length and
     * output both need it to be non-null.
     */
    protected byte[] signature;
    /**
     * Result of MAC algorithm 1 from computeHashes; it is set to null once a signature type that
     * covers only shaHash is used.
     */
    protected byte[] md5Hash;
    protected byte[] shaHash;
    /**
     * Scratch buffer holding md5Hash followed by shaHash. It is allocated on first use and then
     * reused, so its size comes from the hash lengths seen on that first use.
     */
    protected byte[] combinedHash;


    //
    // Generates the cryptographic hashes used in the signature process.
    //
    public void computeHashes(byte[] handshakeHashes,
                              SecretData masterSecret)
            throws SSLException {


        try {
            // MacFunction algorithms 1 and 2 each yield one hash over the same handshake hashes
            // and master secret. The cast requires getInstance to return an Ssl3Mac for SSL_V3,
            // and any exception in this block lands in the catch below.
            md5Hash = ((Ssl3Mac) MacFunction.getInstance(1,
                    ProtocolVersion.SSL_V3,  certificateList)).computeHandshakeMac(masterSecret,
                    handshakeHashes);
            shaHash = ((Ssl3Mac) MacFunction.getInstance(2,
                    ProtocolVersion.SSL_V3,  certificateList)).computeHandshakeMac(masterSecret,
                    handshakeHashes);
        } catch (Exception e) {
            // The exception carries two alerts: INTERNAL_ERROR for TLS1 and, added by setAlert,
            // HANDSHAKE_FAILURE for SSL3.
            SSLAlertException ae = new SSLAlertException(e.toString(), "TLS1",
                    new Alert(Alert.Level.FATAL, Alert.Error.INTERNAL_ERROR));
            ae.setAlert("SSL3",
                    new Alert(Alert.Level.FATAL, Alert.Error.HANDSHAKE_FAILURE));
            throw ae;
        }
    }


    //
    //Signs the handshake hashes.
    //
    protected void sign() throws SSLException {
        try {
            // The signer is built from the private key, and its algorithm ID picks the branch
            // below; random must already be set because it is handed to setRandom.
            SignatureEngine sig = certificateList.createSignerFromKey(privateKey);
            sig.setRandom(random);
            // For the Algorithms.PKCS1_1_1 signature type the signature covers md5Hash followed by
            // shaHash. For Algorithms.X957_1, X957_3 and OIW_SECURITY_12 it covers only shaHash. Any
            // other type fails with an error that becomes a fatal alert.
            if (sig.getAlgID().getOid().equals(Algorithms.PKCS1_1_1.getOid())) {
                // For example, a 16-byte md5Hash and a 20-byte shaHash give a 36-byte buffer, with
                // shaHash copied at offset 16.
                if (combinedHash == null)
                    combinedHash = new byte[md5Hash.length + shaHash.length];
                System.arraycopy(md5Hash, 0, combinedHash, 0, md5Hash.length);
                System.arraycopy(shaHash, 0, combinedHash, md5Hash.length, shaHash.length);
                sig.update(combinedHash);
            } else if (sig.getAlgID().getOid().equals(Algorithms.X957_1.getOid()) ||
                    sig.getAlgID().getOid().equals(Algorithms.X957_3.getOid()) ||
                    sig.getAlgID().getOid().equals(Algorithms.OIW_SECURITY_12.getOid())) {
                sig.update(shaHash);
                md5Hash = null;
            } else {
                throw new AlgorithmException("Unknown signature algorithm " + privateKey.getAlgID());
            }
            // The signature is kept in the field so that length and output can send it later.
            signature = sig.sign();
        } catch (Exception e) {
            SSLAlertException ae = new SSLAlertException(e.toString(), "TLS1",
                    new Alert(Alert.Level.FATAL, Alert.Error.INTERNAL_ERROR));
            ae.setAlert("SSL3",
                    new Alert(Alert.Level.FATAL, Alert.Error.HANDSHAKE_FAILURE));
            throw ae;
        }
    }


    /**
     * Drops only the key and connection references, so signature and hashes remain and length and
     * output still work; input dereferences connectionState, so it cannot run after this.
     */
    public void clear() {
        this.verifierKey = null;
        this.privateKey = null;
        this.connectionState = null;
    }


    /**
     * When null, create returns a plain CertificateVerifyMessage for versions other than TLS v1;
     * otherwise it instantiates this class reflectively.
     */
    private static Class implementationClass;


    //
    //Instantiates this object, either as an SSL v3 or TLS v1 message.
    //
    public static CertificateVerifyMessage create(ProtocolVersion version)
            throws IOException {
        // TLS v1 always gets a HandshakeHashes, which the return type requires to be a subclass;
        // implementationClass matters only for other versions.
        if (version.equals(ProtocolVersion.TLS_V1))
            return new HandshakeHashes();

        if (implementationClass == null)
            return new CertificateVerifyMessage();

        try {
            // newInstance needs an accessible no-argument constructor. Each reflective failure,
            // and a class that is not a CertificateVerifyMessage, maps to the same pair of fatal
            // alerts.
            return (CertificateVerifyMessage) implementationClass.newInstance();
        } catch (IllegalAccessException iae) {
            SSLAlertException ae = new SSLAlertException("Unable to instantiate " +
                    implementationClass.getName()
                    + ":" + iae.toString(),
                    "TLS1",
                    new Alert(Alert.Level.FATAL, Alert.Error.INTERNAL_ERROR),
                    2);
            ae.setAlert("SSL3",
                    new Alert(Alert.Level.FATAL, Alert.Error.HANDSHAKE_FAILURE));
            throw ae;
        } catch (InstantiationException ie) {
            SSLAlertException ae = new SSLAlertException("Unable to instantiate " +
                    implementationClass.getName()
                    + ":" + ie.toString(),
                    "TLS1",
                    new Alert(Alert.Level.FATAL, Alert.Error.INTERNAL_ERROR),
                    2);
            ae.setAlert("SSL3",
                    new Alert(Alert.Level.FATAL, Alert.Error.HANDSHAKE_FAILURE));
            throw ae;
        } catch (ClassCastException cce) {
            SSLAlertException ae = new SSLAlertException("Class does not implement certificatVerifyV3.",
                    "TLS1",
                    new Alert(Alert.Level.FATAL, Alert.Error.INTERNAL_ERROR),
                    2);
            ae.setAlert("SSL3",
                    new Alert(Alert.Level.FATAL, Alert.Error.HANDSHAKE_FAILURE));
            throw ae;
        }
    }

  /**
   * 15 is the CertificateVerify handshake type code in SSL v3 and TLS.
   */
  public int getHandshakeType(){
    return 15;
  }
    //
    //Creates a CertificateVerify message to be sent.
    //
    public void initSigning(byte[] handshakeHashes,
                            SecretData masterSecret,
                            PrivateKey privateKey,
                            com.ixvetro.crypto.RandomSource2 random,
                            CertificateList certificateList,
                            ConnectionState conn)
            throws SSLException {
        // Fields are stored first because computeHashes and sign read certificateList and sign
        // also reads privateKey and random. computeHashes must come before sign, since sign
        // consumes md5Hash and shaHash.
        this.privateKey = privateKey;
        this.certificateList = certificateList;
        this.random = random;
        this.connectionState = conn;
        computeHashes(handshakeHashes, masterSecret);
        sign();
    }


    //
    //Initialize this  CertifcateVerify message to receive an incoming
    //message.
    //
    public void initVerifying(byte[] handshakeHashes,
                              SecretData masterSecret,
                              com.ixvetro.crypto.AlgorithmKey verifierKey,
                              CertificateList certificateList,
                              InputStream in,
                              ConnectionState conn)
            throws IOException {
        // input reads verifierKey, certificateList and connectionState and compares against the
        // hashes computeHashes leaves, so both must happen before it.
        this.verifierKey = verifierKey;
        this.certificateList = certificateList;
        this.connectionState = conn;
        computeHashes(handshakeHashes, masterSecret);
        input(in);
    }


    public void input(InputStream in) throws IOException {
        // The signature arrives as a two-byte unsigned length followed by that many bytes; for
        // example, a length of 128 reads 128 signature bytes.
        int sigLen = ByteUtils.readUint16(in);
        signature = new byte[sigLen];
        ByteUtils.readFully(signature, in);
        if (connectionState.isTraceEnabled()) {
            // Tracing happens before verification, so the trace shows both hashes even when the
            // signature later fails.
            connectionState.writeLine("CertificateVerify received: " + toString());
        }
        try {
            SignatureEngine v = certificateList.createVerifier(verifierKey);
            v.setData(signature);
            // Uses the same choice as sign so that both sides feed identical bytes: both hashes
            // for PKCS1_1_1, only shaHash for the three listed types, and an AlgorithmException
            // otherwise.
            if (v.getAlgID().getOid().equals(Algorithms.PKCS1_1_1.getOid())) {
                if (combinedHash == null)
                    combinedHash = new byte[md5Hash.length + shaHash.length];
                System.arraycopy(md5Hash, 0, combinedHash, 0, md5Hash.length);
                System.arraycopy(shaHash, 0, combinedHash, md5Hash.length, shaHash.length);
                v.update(combinedHash);
            } else if (v.getAlgID().getOid().equals(Algorithms.X957_1.getOid()) ||
                    v.getAlgID().getOid().equals(Algorithms.X957_3.getOid()) ||
                    v.getAlgID().getOid().equals(Algorithms.OIW_SECURITY_12.getOid())) {
                v.update(shaHash);
                md5Hash = null;
            } else {
                throw new AlgorithmException("Unknown signature algorithm " + verifierKey.getAlgId());
            }
            // A false result is turned into an exception so that it reaches the DECRYPT_ERROR
            // alert mapping below.
            if (!v.verify()) {
                throw new SignatureVerificationException("Invalid signature");
            } else {
                if (connectionState.isTraceEnabled()) {
                    connectionState.writeLine("Valid client signature");
                }
            }
        } catch (SignatureVerificationException ivse) {
            // Only signature and algorithm exceptions are mapped here, to DECRYPT_ERROR for TLS1
            // and HANDSHAKE_FAILURE for SSL3; other exceptions from the block are not caught.
            SSLAlertException ae = new SSLAlertException(ivse.toString(), "TLS1",
                    new Alert(Alert.Level.FATAL, Alert.Error.DECRYPT_ERROR));
            ae.setAlert("SSL3",
                    new Alert(Alert.Level.FATAL, Alert.Error.HANDSHAKE_FAILURE));
            throw ae;
        } catch (AlgorithmException ansae) {
            SSLAlertException ae = new SSLAlertException(ansae.toString(), "TLS1",
                    new Alert(Alert.Level.FATAL, Alert.Error.DECRYPT_ERROR));
            ae.setAlert("SSL3",
                    new Alert(Alert.Level.FATAL, Alert.Error.HANDSHAKE_FAILURE));
            throw ae;
        }
    }


    public int length() {
        // Two length bytes plus the signature, so a 128-byte signature gives 130, matching what
        // output writes.
        return 2 + signature.length;
    }


    public void output(OutputStream out) throws IOException {
        ByteUtils.writeUint16((short) signature.length, out);
        out.write(signature);
    }


    public String toString() {
        return "MD5 = " + ByteUtils.toHex(md5Hash) + ", SHA = " + ByteUtils.toHex(shaHash);
    }
}
