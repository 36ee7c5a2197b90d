package com.ixvetro.utils;

/**
 * An extensible array of objects, meant to be filled and then copied
 * into an actual array.
 * <p>
 * This object is <b>not</b> thread-safe.
 **/
public class ObjectList
  {

  /**
   * The current elements in the list, including the portion beyond
   * count which hasn't been populated.
   */
  protected Object[] elements;

  /**
   * The number of meaningful elements in the buffer.
   */
  protected int count;

  /**
   * Creates a new <code>ObjectList</code> with some default starting size.
   */
  public ObjectList()
    {
    this(32);
    }

  /**
   * Creates a new <code>ObjectList</code> with the given initial capacity.
   *
   * @param   initialSize   the initial number of elements that may be added
   *                        before a resize is necessary
   * @exception IllegalArgumentException if initialSize is not positive
   */
  public ObjectList(final int initialSize)
    {
    // Zero is refused as well as negatives, so the array always has at least one slot.
    if (initialSize <= 0)
      {
      throw new IllegalArgumentException("Invalid value for initialSize: " +
                                         initialSize);
      }
    this.count = 0;
    this.elements = new Object[initialSize];
    }

  /**
   * Adds an Object to the buffer, doubling its capacity when full.
   *
   * @param   o   the object to add.
   */
  public void add(final Object o)
    {
    // Capacity doubles, for example 32 to 64 to 128, which keeps the cost of adding n items linear
    // overall.
    if (count >= elements.length)
      {
      // The zero-length branch cannot be reached through the constructors, since they demand a
      // positive size; it covers a subclass that swaps in an empty array.
      Object[] newElems = new Object[elements.length == 0 ? 32 :
                                                            elements.length * 2];
      System.arraycopy(elements, 0, newElems, 0, elements.length);
      elements = newElems;
      }
    elements[count++] = o;
    }

  /**
   * Copies the contents of the current buffer into the given array
   * starting at position 0 in that array.
   *
   * @param   arr the array to fill
   * @exception ArrayStoreException if any element populated in the internal
   *                                array is not compatible with the type of
   *                                arr
   */
  public void copyInto(final Object[] arr)
    {
    // Only count elements are copied; arr must hold at least size() slots or System.arraycopy
    // throws.
    System.arraycopy(elements, 0, arr, 0, count);
    }

  /**
   * Returns the number of elements in this buffer.
   *
   * @return    the number of elements in this buffer
   */
  public int size()
    {
    return count;
    }
  }
