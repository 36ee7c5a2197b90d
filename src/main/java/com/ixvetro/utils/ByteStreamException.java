package com.ixvetro.utils;

import java.io.IOException;

/**
 * An exception signalling that input bytes failed a sanity check.
 */
public class ByteStreamException extends IOException
  {
  /**
   * Default constructor with no message.
   */
  public ByteStreamException()
    {
    // Carries no message, so getMessage returns null for instances built this way.
    super();
    }

  /**
   * Constructs a new instance with the given message.
   *
   * @param  message   the detailed message
   */
  public ByteStreamException(final String message)
    {
    // The message is kept as given, with no prefix added.
    super(message);
    }
  }
