/*
 * SSL 3.0 client key exchange: as TLS 1.0, but the RSA-encrypted pre-master secret is sent
 * without a length.
 */
package com.ixvetro.SSL;

final class DefaultClientKeyExchange extends TLSClientKeyExchange {

  DefaultClientKeyExchange() {
  }

  protected boolean hasLengthPrefix() {
    return false;
  }
}
