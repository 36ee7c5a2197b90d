package com.ixvetro.utils;

/**
 * A holder for an <code>int</code> value, which can be passed by reference.
 **/
public class IntValue
  {
  protected final int value;

  /**
   * Creates a new instance of IntValue to hold the given value.
   *
   * @param   value   the int to hold
   */
  public IntValue(final int value)
    {
    // The field is final, so one instance always holds the same int; a changed value needs a new
    // holder.
    this.value = value;
    }

  /**
   * Returns the int wrapped in this instance.
   *
   * @return the int wrapped in this instance
   */
  public int getValue()
    {
    return value;
    }
  }
