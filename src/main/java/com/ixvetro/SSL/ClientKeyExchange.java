/*
 * Base for client key exchange handshake messages, with create choosing the subclass by protocol
 * version. Subclasses supply key setup through initDhParams, initExchange and initState. The
 * receiving side calls readWithPrivateKey or readWithoutKey, which store context in the protected
 * fields before parsing; the sending side calls initWithCipher or initWithDh. length and output
 * send exchangeValue when it is set, and encodedKey otherwise.
 */
package com.ixvetro.SSL;

import com.ixvetro.crypto.AlgorithmKey;
import com.ixvetro.crypto.DiffieHellman;
import com.ixvetro.crypto.PrivateKey;
import com.ixvetro.crypto.RandomSource2;
import com.ixvetro.crypto.SecretData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
   Represents a Client Key Exchange message (per SSL spec version 3).
   The interpretation of this protocol message varies depending
   on the type of public key exchange algorithm chosen at
   ConnectionState initialization time.
   <p>
*/
public abstract class ClientKeyExchange extends HandshakeMessage2 {
  /**
   * Nothing in this class assigns it, so create returns DefaultClientKeyExchange for every version
   * other than TLS_V1.
   */
  private static Class customClass = null;
  
  protected byte[] encodedKey;
  protected PrivateKey privateKey;
  protected CipherSpec cipherSpec;
  protected CertificateList certificateList;
  protected RandomSource2 randomSource;
  protected AlgorithmKey keyParams;
  protected ProtocolVersion version;
  protected DHPublicValue exchangeValue;
  protected DiffieHellman keyAgreement;
  protected BigInteger sharedValue;
  protected SecretData preMasterSecret;

  protected boolean clientAuth;

  protected int keySize;

  protected abstract void initDhParams(BigInteger generator,
				       BigInteger dh_G,
				       BigInteger dh_P,
				       RandomSource2 randomSource) throws IOException;

  protected abstract void initExchange(RandomSource2 randomSource) throws IOException;
  
  // Note: doesn't set preMasterSecret.
  protected SecretData encodePublicKey() {
    // Encodes exchangeValue; both fields must be set, otherwise the result is
    // null.
    if (exchangeValue != null && keyAgreement != null) {
      return new SecretData(exchangeValue.getBytes());
    }
    // Some other class must have been used for initialization
    return null;
  }
  
  protected SecretData computeSecret(DiffieHellman keyAgreement) {
    if (exchangeValue != null) {
      // Also stores the secret in sharedValue.
      sharedValue = keyAgreement.computeSecret(exchangeValue.getInput());
      return new SecretData((new DHPublicValue(sharedValue)).getBytes());
    }
    return null;
  }
  
  protected void reset() {
    keyParams = null;
    // Set to a zero value rather than null, so that after a reset length and output keep using
    // exchangeValue instead of encodedKey.
    exchangeValue = new DHPublicValue(0);

    keyAgreement = null;
    // The subclass hook runs before privateKey is cleared.
    initState();
    privateKey = null;
  }
  protected abstract void initState();

  public static ClientKeyExchange create(ProtocolVersion version)
     throws IOException
  {

    // TLS_V1 always gets TLSClientKeyExchange, whatever customClass holds.
    if (version.equals(ProtocolVersion.TLS_V1))
      return new TLSClientKeyExchange();

    if (customClass == null)
      return new DefaultClientKeyExchange();
   
    try {
      // Each reflection failure becomes a fatal alert: internal_error for TLS1 and
      // handshake_failure for SSL3.
      return (ClientKeyExchange)customClass.newInstance();
    } catch (IllegalAccessException e) {

    SSLAlertException x = new SSLAlertException("Unable to instantiate " + 
						customClass.getName() +  
						":" +
						e.toString(),
						"TLS1",
						new Alert(Alert.Level.FATAL, 
							  Alert.Error.INTERNAL_ERROR),
						2);
    x.setAlert("SSL3",
	       new Alert(Alert.Level.FATAL,
			 Alert.Error.HANDSHAKE_FAILURE));
    throw x;
    }
    catch (InstantiationException e) {
 
      SSLAlertException x = new SSLAlertException("Unable to instantiate " +
						    customClass.getName() +
						    ":" +
						    e.toString(),
						    "TLS1",
						    new Alert(Alert.Level.FATAL,
							      Alert.Error.INTERNAL_ERROR),
						    2);
	 x.setAlert("SSL3",
		   new Alert(Alert.Level.FATAL,
			     Alert.Error.HANDSHAKE_FAILURE));
      throw x;
    }
    catch (ClassCastException e) {


      SSLAlertException x = new SSLAlertException("Class does not " +
				       "implement CkiClientKeyExchangeV3.",
						  "TLS1",
						  new Alert(Alert.Level.FATAL,
							    Alert.Error.INTERNAL_ERROR),
						  2);
	 x.setAlert("SSL3",
		   new Alert(Alert.Level.FATAL,
			     Alert.Error.HANDSHAKE_FAILURE));
				throw x;
    }
  }
  
  public int getHandshakeType()
  {
    // 16 is the client_key_exchange handshake type.
    return 16;
  }
  
  protected void readWithPrivateKey(CipherSpec cipherSpec,
				    ProtocolVersion version,
				    PrivateKey key,
				    int keySize,
				    RandomSource2 randomSource,
				    CertificateList certificateList,
				    boolean isClientAuth,
				    InputStream stream) throws IOException {
    this.clientAuth = isClientAuth;
    this.cipherSpec = cipherSpec;
    this.version = version;
    this.privateKey = key;
    this.keySize = keySize;
    this.randomSource = randomSource;
    this.certificateList = certificateList;
    // The fields are assigned first so they are already in place when input parses the message.
    input(stream);
  }
  protected void readWithoutKey(CipherSpec cipherSpec,
				ProtocolVersion version,
				RandomSource2 randomSource,
				CertificateList certificateList,
				boolean isClientAuth,
				InputStream stream) throws IOException {
    this.clientAuth = isClientAuth;
    this.cipherSpec = cipherSpec;
    this.version = version;
    this.randomSource = randomSource;
    this.certificateList = certificateList;
    // Like readWithPrivateKey but without a key, so privateKey and keySize keep their earlier
    // values.
    input(stream);
  }
  
  protected void initWithCipher(AlgorithmKey key,
				ProtocolVersion version,
				RandomSource2 randomSource,
				CertificateList certificateList) throws IOException {
    this.keyParams = key;
    this.version = version;
    this.certificateList = certificateList;
    // initExchange runs only after keyParams, version and certificateList are stored.
    initExchange(randomSource);
  }
  
  protected void initWithDh(BigInteger generator,
			    BigInteger dh_G,
			    BigInteger dh_P,
			    RandomSource2 randomSource,
			    CertificateList certificateList) throws IOException {
    this.certificateList = certificateList;
    initDhParams(generator, dh_G, dh_P, randomSource);
  }
  
  /**
     Returns length of this message, in bytes.
     @return length of this message, in bytes.
  */
  public int length()
  {
    // One of exchangeValue or encodedKey must be non-null, otherwise this throws
    // NullPointerException.
    return exchangeValue != null?
    exchangeValue.length() : encodedKey.length;
  }

  public void output(OutputStream stream)
  throws IOException {
    if (exchangeValue != null)
      exchangeValue.output(stream);
    else
      stream.write(encodedKey);
  }

  protected SecretData getPreMasterSecret() {
    return preMasterSecret;
  }
}
