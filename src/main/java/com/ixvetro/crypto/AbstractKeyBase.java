package com.ixvetro.crypto;

/**
 * Common base of the key and parameter holder classes.
 */
public abstract class AbstractKeyBase extends AlgorithmBase {
}
