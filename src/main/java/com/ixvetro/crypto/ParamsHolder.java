/*
 * Declares an empty type with no fields or methods.
 */
package com.ixvetro.crypto;

public class ParamsHolder {
}
