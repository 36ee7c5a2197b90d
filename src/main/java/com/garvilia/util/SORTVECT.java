package com.garvilia.util;

import java.util.Vector;

/**
* Sort a Vector of Objects.
* <p>
* This is extensible: you can subclass this for any Object type by implementing {@link #Compare}.  The {@link SORTSTR} class is an example of this.
* <p>
* This and its subclasses reorder the objects of the vector in place.
*/
public abstract class SORTVECT extends QUICKSORT {

   private static final int UPPER_BOUND_IS_SIZE = -1;

   private Object Items;
   private Vector ItemVector;
   private VECTOR ItemVECTOR;
   private VECTABLE ItemVECTABLE;

   // Positions of the key and value in the pairs compared for a VECTABLE.
   public static final int VECTABLE_IDX_KEY = 0;
   public static final int VECTABLE_IDX_VAL = 1;

   /**
   * Sort all items in the Vector.
   */
   protected SORTVECT(Object items) {
      this(items, 0, UPPER_BOUND_IS_SIZE);
   } //constructor

   /**
   * Sort all items in the Vector.
   */
   protected SORTVECT(Object items, boolean sortNow) {
      this(items, 0, UPPER_BOUND_IS_SIZE, sortNow);
   } //constructor

   /**
   * Indices are inclusive.
   *
   * @param items Vector, VECTOR or VECTABLE.  For a VECTABLE each item passed to
   * Compare is an Object[] holding the key at VECTABLE_IDX_KEY and the value at
   * VECTABLE_IDX_VAL.
   * @param lower lower index [inclusive, starting at 0].
   * @param upper upper index [inclusive, starting at 0].
   * Pass -1 to sort the whole vector.
   */
   protected SORTVECT(Object items, int lower, int upper) {

      this(items, lower, upper, true);

   } //constructor

   private SORTVECT(Object items, int lower, int upper, boolean sortNow) {

      BASUTIL.Assert(items != null, "Items may not be null.");

      Items = items;

      if (items instanceof Vector)
         ItemVector = (Vector)items;
      else
         if (items instanceof VECTOR)
            ItemVECTOR = (VECTOR)items;
         else
            if (items instanceof VECTABLE)
               ItemVECTABLE = (VECTABLE)items;
            else
               BASUTIL.Throw("Unsupported 'Vect' type: "+ items);

      if (sortNow) {

         if (upper == UPPER_BOUND_IS_SIZE)
            Sort();
         else Sort(lower, upper);

      }

   } //constructor

   protected abstract int Compare(Object obj1, Object obj2);

   protected Object GetItem(int index) {

      Object item = null;

      if (ItemVector != null)
         item = ItemVector.elementAt(index);
      else if (ItemVECTOR != null)
         item = ItemVECTOR.elementAt(index);
      else if (ItemVECTABLE != null) {
         Object[] keyVal = new Object[2];

         keyVal[VECTABLE_IDX_KEY] = ItemVECTABLE.GetKey(index);
         keyVal[VECTABLE_IDX_VAL] = ItemVECTABLE.elementAt(index);

         item = keyVal;
      }

      return item;
   } //GetItem

   public Object GetItemVect() {
      return Items;
   } //GetItemVect

   public int GetSetSize() {

      int size = 0;

      if (ItemVector != null)
         size = ItemVector.size();
      else if (ItemVECTOR != null)
         size = ItemVECTOR.size();
      else if (ItemVECTABLE != null)
         size = ItemVECTABLE.size();

      return size;
   } //GetSetSize

   protected void PutItem(int idx, Object item) {

      if (ItemVector != null)
         ItemVector.setElementAt(item, idx);
      else if (ItemVECTOR != null)
         ItemVECTOR.setElementAt(item, idx);
      else if (ItemVECTABLE != null) {
         Object[] keyVal = (Object[])item;
         ItemVECTABLE.SetElementAt(keyVal[VECTABLE_IDX_KEY],
                                   keyVal[VECTABLE_IDX_VAL], idx);
      }

   } //PutItem

} //SORTVECT
