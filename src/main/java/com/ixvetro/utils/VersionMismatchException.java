package com.ixvetro.utils;

import java.math.BigInteger;

/**
 * A subclass of <code>WrappedIOException</code> to signal that the
 * version number in a byte sequence did not match the expected value.
 *
 * @see WrappedIOException
 *
 **/
public class VersionMismatchException extends WrappedIOException
  {
  /**
   * Default constructor with no message.
   */
  public VersionMismatchException()
    {
    super();
    }

  /**
   * Constructs a new instance with the given message.
   *
   * @param  message the detailed message
   */
  public VersionMismatchException(final String message)
    {
    super(message);
    }

  /**
   * Constructs a new instance whose message records that version num was
   * expected and version gotVers was encountered.
   *
   * @param   gotVers version discovered upon reading input
   * @param   num     the expected version number
   */
  public VersionMismatchException(final BigInteger gotVers, int num)
    {
    // BigInteger is concatenated through its toString, so the decimal value appears in the
    // message.
    this("Got version " + gotVers + " instead of " + num + ".");
    }
}
