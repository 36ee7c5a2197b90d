/*
 * Abstract base for SSL/TLS key derivation. Subclasses turn the two hello randoms into a master
 * secret, derive a key block from it, and expose the client and server write keys, IVs and MAC
 * keys. create chooses the implementation. TLS_V1 gets TlsKeyGenerator. Any other version gets
 * KeyBlockDeriver, unless customClass is set, in which case that class is built reflectively and
 * given its state through setContext and setKeys.
 */
package com.ixvetro.SSL;

import com.ixvetro.crypto.SecretData;

import java.io.IOException;

/**
 * Base class for key exchange calculations. It holds the CertificateList and connection state used across
 * the different types of key exchange methods.
 */
public abstract class KeyExchange {

  protected ConnectionState connectionState;

  /**
   * When non-null, non-TLS versions use this class instead of KeyBlockDeriver. It needs an
   * accessible no-argument constructor and must extend KeyExchange.
   */
  private static Class customClass;

  protected CertificateList certificateList;

  /**
   * Used by the reflective path in create, which leaves both fields null until setContext and
   * setKeys run.
   */
  protected KeyExchange() {
  };

  protected KeyExchange(CertificateList certificateList, ConnectionState s) {
    this.certificateList = certificateList;
    connectionState = s;
  };

  protected abstract SecretData computeMasterSecret(HelloRandom clientRandomData,
                                              HelloRandom serverRandomData)
      throws IOException;

  protected abstract void deriveKeyBlock(SecretData ms,
                                      CipherSpec cs,
                                      boolean forServer,
                                      HelloRandom clientRandomData,
                                      HelloRandom serverRandomData)
      throws IOException;

  protected abstract void clear();


  protected abstract byte[] getClientIv();

  protected abstract SecretData getClientWriteKey();

  protected abstract SecretData getClientMacKey();

  protected abstract byte[] getServerIv();

  protected abstract SecretData getServerWriteKey();

  protected abstract SecretData getServerMacKey();

  protected abstract boolean isClientSide();

   protected abstract void setPreMasterSecret(SecretData preMasterSecret)
      throws IOException;
  
  static KeyExchange create(ProtocolVersion version,
                            CertificateList certificateList,
                            ConnectionState s)
      throws IOException {
    KeyExchange result = null;

    // Only an exact TLS_V1 match selects the TLS generator. SSL3 and any other version fall
    // through to the SSL-style choices.
    if (version.equals(ProtocolVersion.TLS_V1))
      result = new TlsKeyGenerator(certificateList, s);
    else if (customClass == null)
      result =  new KeyBlockDeriver(certificateList, s);
    else {
      try {
        // A class that cannot be instantiated or accessed lands in the catches below, and a class
        // that does not extend KeyExchange fails the cast.
        result = (KeyExchange) customClass.newInstance();
        // These two calls supply what the two-argument constructor would otherwise have set.
        result.setContext(certificateList);
        result.setKeys(s);
      } catch (IllegalAccessException e) {
        // Every failure is reported the same way: INTERNAL_ERROR for TLS1, HANDSHAKE_FAILURE for
        // SSL3, and error code 2.
        SSLAlertException ae = new SSLAlertException("Unable to instantiate " + customClass.getName() + ":" + e.toString(), "TLS1", new Alert(Alert.Level.FATAL, Alert.Error.INTERNAL_ERROR), 2);
        ae.setAlert("SSL3", new Alert(Alert.Level.FATAL, Alert.Error.HANDSHAKE_FAILURE));
        throw ae;
      } catch (InstantiationException e) {
        SSLAlertException ae = new SSLAlertException("Unable to instantiate " + customClass.getName() + ":" + e.toString(), "TLS1", new Alert(Alert.Level.FATAL, Alert.Error.INTERNAL_ERROR), 2);
        ae.setAlert("SSL3", new Alert(Alert.Level.FATAL, Alert.Error.HANDSHAKE_FAILURE));
        throw ae;
      } catch (ClassCastException e) {
        SSLAlertException ae = new SSLAlertException("Class does not implement CkiSecretsV3.", "TLS1", new Alert(Alert.Level.FATAL, Alert.Error.INTERNAL_ERROR), 2);
        ae.setAlert("SSL3", new Alert(Alert.Level.FATAL, Alert.Error.HANDSHAKE_FAILURE));
        throw ae;
      }
    }
    return result;
  }

  /**
   * For subclasses only. Do not call directly.
   */
  protected void setContext(CertificateList certificateList) {
    this.certificateList = certificateList;
  }

  /**
   * For subclasses only. Do not call directly.
   */
  protected void setKeys(ConnectionState s) {
    connectionState = s;
  }

}
