package com.ixvetro.utils;

import java.io.IOException;

/**
 * A variant of <code>IOException</code> which doesn't keep a chained cause.
 * An exception wrapped by this class is recorded only in terms of its
 * <code>toString</code> representation.
 **/
public class WrappedIOException extends IOException
  {
  /**
   * Default constructor with no message.
   */
  public WrappedIOException()
    {
    super();
    }

  /**
   * Constructs a new instance with the given message.
   *
   * @param  message the detailed message
   */
  public WrappedIOException(final String message)
    {
    super(message);
    }

  /**
   * Constructs a new instance from the given exception. The new
   * instance's message is the given exception's <code>toString</code>.
   *
   * @param   ex      the exception to wrap
   */
  public WrappedIOException(final Exception ex)
    {
    // Only the string form is kept; the stack trace of ex is lost, and a null ex throws
    // NullPointerException here.
    this(ex.toString());
    }
  }
