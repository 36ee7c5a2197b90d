/*
 * Builds, parses, signs and verifies the server's key-exchange parameters, chosen by the cipher
 * spec's key-exchange code: either Diffie-Hellman prime, generator and server public value, or an
 * RSA modulus and exponent. Every constructor first stores the cipher spec, randoms, certificate
 * and factory, then fills the parameter fields. encodeParams turns those fields into
 * encodedParams, the exact bytes that are both hashed for the signature and written out. The
 * server-side constructors then sign with the certificate's private key, while the stream
 * constructor parses and verifies with its public key. The getters hand the parsed values to the
 * client handshake, and clear wipes them afterwards.
 */
package com.ixvetro.SSL;

import com.ixvetro.crypto.AlgorithmException;
import com.ixvetro.crypto.AlgorithmIdentifier;
import com.ixvetro.crypto.Algorithms;
import com.ixvetro.crypto.AlgorithmKey;
import com.ixvetro.crypto.DiffieHellman;
import com.ixvetro.crypto.MessageDigest;
import com.ixvetro.crypto.RandomSource2;
import com.ixvetro.crypto.RsaPublicKeyData;
import com.ixvetro.crypto.SignatureEngine;
import com.ixvetro.crypto.SignatureVerificationException;
import com.ixvetro.utils.ByteUtils;
import com.ixvetro.utils.GrowableByteOutput;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

class ServerKeyExchange extends HandshakeMessage2 {
  /**
   * Supplies the private key when signing, and the public key or bottom certificate when
   * verifying.
   */
  private SSLCertificate certificate;
  private CipherSpec cipherSpec;
  /**
   * Factory for the hashes, signers and key agreement used here.
   */
  private CertificateList cryptoFactory;
  private DiffieHellman dhKey;
  /**
   * Serialized parameter values. They are both the signed data and the body written by output, so
   * any change to the parameter fields must be followed by encodeParams.
   */
  private byte[] encodedParams;
  /**
   * Only the Diffie-Hellman constructor sets this; the RSA and parsing constructors leave it null.
   */
  private RandomSource2 randomSource;
  private DHPublicValue exponent, modulus, prime, generator, serverPublicValue;
  /**
   * Stays null when the certificate type is 0, which makes output and length skip the signature
   * entirely.
   */
  private byte[] signature = null;
  private HelloRandom clientRandom, serverRandom;

  /**
   * The fields are assigned before input because input reads cipherSpec to choose the parameter
   * layout, and verifySignature needs the randoms, certificate and factory.
   */
  public ServerKeyExchange(CipherSpec cipherSpec,
                           HelloRandom clientRandom,
                           HelloRandom serverRandom,
                           SSLCertificate certificate,
                           CertificateList cryptoFactory,
                           InputStream is) throws IOException {
    this.cipherSpec = cipherSpec;
    this.clientRandom = clientRandom;
    this.serverRandom = serverRandom;
    this.certificate = certificate;
    this.cryptoFactory = cryptoFactory;
    input(is);
  }

  /**
   * Wraps the RSA key's modulus and exponent in DHPublicValue holders so they encode like the DH
   * values. cipherSpec must be assigned before encodeParams, which branches on its key-exchange
   * code. That code must not be 2 here, since that branch reads the unset DH fields.
   */
  public ServerKeyExchange(RsaPublicKeyData key, CipherSpec cipherSpec, SSLCertificate certificate, 
      HelloRandom serverRandom, HelloRandom clientRandom, CertificateList cryptoFactory) throws IOException {
    this.cryptoFactory = cryptoFactory;
    modulus = new DHPublicValue(key.getModulus());
    exponent = new DHPublicValue(key.getExponent());
    this.cipherSpec = cipherSpec;
    this.certificate = certificate;
    this.serverRandom = serverRandom;
    this.clientRandom = clientRandom;
    encodeParams();
    signParams();
  }

  /**
   * Creates a fresh key agreement from p, g and randomSource and keeps it in dhKey, so
   * getKeyAgreement can hand it on. A failed key agreement becomes a fatal alert carrying
   * INTERNAL_ERROR for TLS1 and HANDSHAKE_FAILURE for SSL_TLS.
   */
  public ServerKeyExchange(RandomSource2 randomSource, BigInteger p, BigInteger g, CipherSpec cipherSpec, 
      SSLCertificate certificate, 
      HelloRandom serverRandom, HelloRandom clientRandom, CertificateList cryptoFactory) throws IOException {
    this.randomSource = randomSource;
    this.cryptoFactory = cryptoFactory;
    prime = new DHPublicValue(p);
    generator = new DHPublicValue(g);
    try {
      dhKey = cryptoFactory.createKeyAgreement(prime.getInput(), generator.getInput(),
                       randomSource);
    } catch (AlgorithmException b) {
      SSLAlertException b1 = new SSLAlertException(b.toString(), "TLS1",
                                                   new Alert(Alert.Level.FATAL,
                                                             Alert.Error.INTERNAL_ERROR));
      b1.setAlert("SSL_TLS",
                  new Alert(Alert.Level.FATAL,
                            Alert.Error.HANDSHAKE_FAILURE));
      throw b1;
    }
    // The public value can only be read once the key agreement exists; encodeParams writes it as
    // the last DH parameter.
    serverPublicValue = new DHPublicValue(dhKey.getPublicValue());
    this.cipherSpec = cipherSpec;
    this.certificate = certificate;
    this.serverRandom = serverRandom;
    this.clientRandom = clientRandom;
    encodeParams();
    signParams();
  }

  /**
   * Writes each parameter through its own output method in a fixed order. With key-exchange code 2
   * the order is prime, generator, public value; otherwise it is modulus, then exponent. An
   * IOException becomes a fatal alert.
   */
  private void encodeParams() throws IOException {
    try {
      GrowableByteOutput gbo = new GrowableByteOutput();
      if (cipherSpec.getKeyExchange() == 2) {
        prime.output(gbo);
        generator.output(gbo);
        serverPublicValue.output(gbo);
      } else {
        modulus.output(gbo);
        exponent.output(gbo);
      }
      encodedParams = gbo.toByteArray();
    } catch (IOException a) {
      SSLAlertException b = new SSLAlertException(a.toString(),
          "TLS1", 
          new Alert(Alert.Level.FATAL,
            Alert.Error.INTERNAL_ERROR),
          2);
      b.setAlert("SSL3",
          new Alert(Alert.Level.FATAL,
            Alert.Error.HANDSHAKE_FAILURE));
      throw b;
    }
  }

  /**
   * For certificate type 1, the signed input is the MD5 digest followed by the SHA-1 digest, 16
   * plus 20 bytes. Each digest covers client random, server random and encodedParams, in that
   * order. For type 3, the raw concatenation of those three values goes to a signer set up with
   * RSA_RAW. Other types leave signature unchanged. Any failure becomes a fatal alert.
   */
  private void signParams() throws SSLException {
    try {
      if (cipherSpec.getServerCertType() == 1) {
        /* Setup hashes */
        SignatureEngine signature = cryptoFactory.createSignerFromKey(certificate.getPrivateKey());
        MessageDigest md5_hash = cryptoFactory.createHash(Algorithms.PKCS_2_5);
        md5_hash.reset();
        md5_hash.update(ByteUtils.encodeToBytes(clientRandom));
        md5_hash.update(ByteUtils.encodeToBytes(serverRandom));
        md5_hash.update(encodedParams);
        md5_hash.finish();
        MessageDigest sha1_hash = cryptoFactory.createHash(Algorithms.OIW_SECURITY_26);
        sha1_hash.reset();
        sha1_hash.update(ByteUtils.encodeToBytes(clientRandom));
        sha1_hash.update(ByteUtils.encodeToBytes(serverRandom));
        sha1_hash.update(encodedParams);
        sha1_hash.finish();

        GrowableByteOutput gbo = new GrowableByteOutput();
        gbo.write(md5_hash.digest);
        gbo.write(sha1_hash.digest);

        signature.update(gbo.toByteArray());
        this.signature = signature.sign();
      } else if (cipherSpec.getServerCertType() == 3) {
        GrowableByteOutput gbo = new GrowableByteOutput();
        clientRandom.output(gbo);
        serverRandom.output(gbo);
        gbo.write(encodedParams);

        SignatureEngine sig = cryptoFactory.createSignerFromKey(certificate.getPrivateKey());
        sig.initAlgorithm(Algorithms.X957_3);
        sig.setRandom(randomSource);
        sig.setSignature(gbo.toByteArray());
        signature = sig.sign();
      }
    } catch (Exception e) {
      SSLAlertException b = new SSLAlertException(e.toString(), "TLS1",
          new Alert(Alert.Level.FATAL,
            Alert.Error.INTERNAL_ERROR));
      b.setAlert("SSL3",
          new Alert(Alert.Level.FATAL,
            Alert.Error.HANDSHAKE_FAILURE));
      throw b;
    }
  }

  /**
   * Rebuilds the same signed input that signParams builds and checks the received signature
   * against it. Type 3 verifies through the bottom certificate using that certificate's own
   * signature algorithm; type 1 uses a signer built from the public key. A mismatch or a
   * SignatureVerificationException becomes a fatal DECRYPT_ERROR alert. Any other certificate type
   * performs no check.
   */
  private void verifySignature() throws IOException {
    try {
      AlgorithmKey key = certificate.getPublicKey();

      if (cipherSpec.getServerCertType() == 3) {
        GrowableByteOutput gbo = new GrowableByteOutput();
        clientRandom.output(gbo);
        serverRandom.output(gbo);
        gbo.write(encodedParams);

        if (! certificate.getBottomCert().verifySignature(gbo.toByteArray(), signature,
            new AlgorithmIdentifier(certificate.getBottomCert().getSignatureOid()))) {
          SSLAlertException b = new SSLAlertException("Invalid signature", "TLS1",
              new Alert(Alert.Level.FATAL,
                Alert.Error.DECRYPT_ERROR));
          b.setAlert("SSL_TLS",
              new Alert(Alert.Level.FATAL, 
                Alert.Error.HANDSHAKE_FAILURE));
          throw b;
        }
      } else if (cipherSpec.getServerCertType() == 1) {
        SignatureEngine signer = cryptoFactory.createVerifier(key);
        try {
          MessageDigest md5_hash = cryptoFactory.createHash(Algorithms.PKCS_2_5);
          md5_hash.reset();
          md5_hash.update(ByteUtils.encodeToBytes(clientRandom));
          md5_hash.update(ByteUtils.encodeToBytes(serverRandom));
          md5_hash.update(encodedParams);
          md5_hash.finish();
          MessageDigest sha1_hash = cryptoFactory.createHash(Algorithms.OIW_SECURITY_26);
          sha1_hash.reset();
          sha1_hash.update(ByteUtils.encodeToBytes(clientRandom));
          sha1_hash.update(ByteUtils.encodeToBytes(serverRandom));
          sha1_hash.update(encodedParams);
          sha1_hash.finish();

          GrowableByteOutput gbo = new GrowableByteOutput();
          gbo.write(md5_hash.digest);
          gbo.write(sha1_hash.digest);
          signer.update(gbo.toByteArray());
        } catch (AlgorithmException a) {
          throw new RuntimeException(a.toString());
        }
        // The received signature is handed to the signer only after the digest data, and then
        // verify compares the two.
        signer.setData(signature);
        if (! signer.verify()) {
          SSLAlertException b = new SSLAlertException("Invalid signature", "TLS1",
              new Alert(Alert.Level.FATAL,
                Alert.Error.DECRYPT_ERROR));
          b.setAlert("SSL_TLS",
              new Alert(Alert.Level.FATAL, 
                Alert.Error.HANDSHAKE_FAILURE));
          throw b;
        }
      }
    } catch (SignatureVerificationException f) {
      SSLAlertException b = new SSLAlertException(f.toString(), "TLS1",
          new Alert(Alert.Level.FATAL,
            Alert.Error.DECRYPT_ERROR));
      b.setAlert("SSL_TLS",
          new Alert(Alert.Level.FATAL, 
            Alert.Error.HANDSHAKE_FAILURE));
      throw b;
    }
  }

  /**
   * Wipes the parameter values, zeroes encodedParams in place and clears both randoms. Afterwards
   * the getters and toString hit null fields, so call this only once the values have been
   * consumed.
   */
  public void clear() {
    serverPublicValue = null;
    generator = null;
    prime = null;
    dhKey = null;
    exponent = null;
    modulus = null;
    ByteUtils.fill(encodedParams, (byte) 0);
    if (clientRandom != null) {
      clientRandom.clear();
    }
    if (serverRandom != null) {
      serverRandom.clear();
    }
  }

  /**
   * Null unless this object came from the Diffie-Hellman constructor.
   */
  public DiffieHellman getKeyAgreement() {
    return dhKey;
  }

  /**
   * These DH getters work only for key-exchange code 2; with the RSA layout, prime, generator and
   * serverPublicValue are null.
   */
  public BigInteger getG() {
    return generator.getInput();
  }

  public BigInteger getServerPublicValue() {
    return serverPublicValue.getInput();
  }

  public int getHandshakeType() {
    return 12;
  }

  public BigInteger getP() {
    return prime.getInput();
  }

  /**
   * Builds a new key object from the modulus and exponent on each call, so it works only for the
   * non-DH layout.
   */
  public RsaPublicKeyData getPublicParams() {
    return new RsaPublicKeyData(modulus.getInput(), exponent.getInput());
  }

  /**
   * Reads the parameter values in the same order encodeParams writes them, then re-encodes them so
   * encodedParams holds what verification hashes. Unless the certificate type is 0, a 16-bit
   * length and that many signature bytes follow. They are verified at once, so a bad signature
   * aborts parsing.
   */
  public void input(InputStream is) throws IOException {
    if (cipherSpec.getKeyExchange() == 2) {
      prime = new DHPublicValue(is);
      generator = new DHPublicValue(is);
      serverPublicValue = new DHPublicValue(is);
    } else {
      modulus = new DHPublicValue(is);
      exponent = new DHPublicValue(is);
    }
    encodeParams();
    if (cipherSpec.getServerCertType() != 0) {
      int length = ByteUtils.readUint16(is);
      signature = new byte[length];
      ByteUtils.readFully(signature, is);
      verifySignature();
    } else {
      this.signature = null;
    }
  }

  /**
   * The 2-byte length prefix is counted only when a non-empty signature exists. For example, 200
   * parameter bytes and a 128-byte signature give 200 + 128 + 2 = 330.
   */
  public int length() {
    int sig;
    if (signature == null || signature.length == 0) {
      sig = 0;
    } else {
      sig = signature.length + 2;
    }
    return encodedParams.length + sig;
  }

  public void output(OutputStream os) throws IOException {
    os.write(encodedParams);
    if (signature != null) {
      // The signature length goes out as a 16-bit value ahead of the signature bytes, matching
      // what input reads.
      ByteUtils.writeUint16((short)signature.length, os);
      os.write(signature);
    }
  }

  public String toString() {
    if (cipherSpec.getKeyExchange() == 2) {
      return "p = " + prime + ", g = " + generator +
	", gx = " + serverPublicValue + ", dh = " + dhKey;
    } else {
      return "modulus = " + modulus + ", exponent = " + exponent;
    }
  }
}
