/*
 * Holds a parameter spec constant, fetched once from Algorithms.ANSI_X962_2_1 when the
 * class initialises.
 */
package com.ixvetro.crypto;

public class DiffieHellmanParams extends AbstractCryptoBase {

 private final static AlgorithmIdentifier PARAM_SPEC =
      Algorithms.ANSI_X962_2_1;

}
