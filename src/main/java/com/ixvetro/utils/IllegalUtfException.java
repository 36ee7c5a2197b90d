package com.ixvetro.utils;

/**
 * An exception signalling incorrectly encoded UTF.
 **/
public class IllegalUtfException extends IllegalArgumentException
  {
  /**
   * Default constructor with no message.
   */
  public IllegalUtfException()
    {
    // Unchecked, since it extends IllegalArgumentException, so callers of the decoder need not
    // declare it.
    super();
    }

  /**
   * Constructs a new instance with the given message.
   *
   * @param  message the detailed message
   */
  public IllegalUtfException(final String message)
    {
    super(message);
    }
  }
