/*
 * Contract for cipher key objects: a name, reset, and copying through clone.
 */
package com.ixvetro.crypto;

/**
 * Cloneable algorithm object used by ciphers.
 */
public interface CipherAlgorithm extends Cloneable {
  String getName();

  void reset();

  Object clone();
}
