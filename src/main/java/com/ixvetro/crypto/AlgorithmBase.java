package com.ixvetro.crypto;

/**
 * The abstract base class for algorithm-providing classes.
 */

public abstract class AlgorithmBase {

   /**
    * A protected AlgorithmBase constructor.
    */

    protected AlgorithmBase() {
    }
}
