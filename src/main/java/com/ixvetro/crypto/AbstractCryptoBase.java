package com.ixvetro.crypto;

/**
 * Common base of the parameter constant holders.
 */
public abstract class AbstractCryptoBase extends AlgorithmBase {
}
