/*
 * SSL 3.0 client key exchange. SSL 3.0 encodes a public-key-encrypted value as a vector with a
 * two-byte length, so the message has the same form as in TLS 1.0.
 */
package com.ixvetro.SSL;

final class DefaultClientKeyExchange extends TLSClientKeyExchange {

  DefaultClientKeyExchange() {
  }
}
