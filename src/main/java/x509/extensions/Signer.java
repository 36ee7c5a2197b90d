package x509.extensions;

import com.ixvetro.crypto.SignatureVerificationException;

/**
 * Interface supported by an object that can sign a value.
 */
public interface Signer {

   /**
    * Do the signing.
    */
  SignedValue sign (SignableValue value) 
    throws SignatureVerificationException; 
  
}
