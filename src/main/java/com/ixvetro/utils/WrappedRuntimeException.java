package com.ixvetro.utils;

/**
 * A variant of <code>RuntimeException</code> which doesn't keep a chained cause.
 * An exception wrapped by this class is recorded only in terms of its
 * <code>toString</code> representation.
 **/
public class WrappedRuntimeException extends RuntimeException
  {
  /**
   * Default constructor with no message.
   */
  public WrappedRuntimeException()
    {
    super();
    }

  /**
   * Constructs a new instance with the given message.
   *
   * @param  message the detailed message
   */
  public WrappedRuntimeException(final String message)
    {
    super(message);
    }

  /**
   * Constructs a new instance from the given exception. The new
   * instance's message is the given exception's <code>toString</code>.
   *
   * @param   ex      the exception to wrap
   */
  public WrappedRuntimeException(final Exception ex)
    {
    // Only ex.toString() survives, with no chained cause; a null ex throws NullPointerException
    // here.
    this(ex.toString());
    }
  }
