/*
 * Adds nothing to AbstractKeyBase and only introduces a distinct type.
 */
package com.ixvetro.crypto;

public class BlockCipherBase extends AbstractKeyBase {
}
