package com.ixvetro.utils;

/**
 * A runtime exception signalling that something unexpected happened
 * for which the signalling code has no recourse.
 **/
public class UncheckedFailure extends RuntimeException
  {
  /**
   * Default constructor with no message.
   */
  public UncheckedFailure()
    {
    // Unchecked, so it may be thrown from methods that declare no exceptions.
    super();
    }

  /**
   * Constructs a new instance with the given message.
   *
   * @param   message   the detail message
   */
  public UncheckedFailure(final String message)
    {
    super(message);
    }
  }
