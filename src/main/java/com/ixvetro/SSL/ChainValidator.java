/*
 * Certificate chain check that an application can put in place of the trust store. validate
 * returns the certificates it accepted, which must include the peer's own certificate.
 */
package com.ixvetro.SSL;

import com.ixvetro.crypto.ValidationException;

import x509.extensions.IssuerAndSerial;
import x509.extensions.X509Certificate;

import java.util.Vector;

public interface ChainValidator {

  Result validate(Vector chain, Object parameters) throws ValidationException;

  interface Result {
    /** The accepted certificate with this issuer and serial number, or null. */
    X509Certificate find(IssuerAndSerial certificate);
  }
}
