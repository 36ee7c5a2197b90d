/*
 * Package-private, so only code in com.ixvetro.crypto throws or catches it; KeyedTransform.process
 * declares it.
 */
package com.ixvetro.crypto;

/*
 *  Checked exception raised by internal transformations.
 */

class CryptoInternalException extends Exception {
  CryptoInternalException() {
    super();
  }

  CryptoInternalException(String message) {
    super(message);
  }
}
