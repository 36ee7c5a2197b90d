package com.ixvetro.crypto;

/**
 * Key material that can be copied and cleared.
 */
public interface Wipeable extends CipherAlgorithm {
}
