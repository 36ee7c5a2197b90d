/*
 * Holds a parameter spec constant, fetched once from AlgorithmIds.DefaultParamSource when the
 * class initialises.
 */
package com.ixvetro.crypto;

public class DiffieHellmanParams extends AbstractCryptoBase {

 private final static CryptoInterfaces.ParamSpecConstant PARAM_SPEC =
      AlgorithmIds.DefaultParamSource.getParamSpec();

}
