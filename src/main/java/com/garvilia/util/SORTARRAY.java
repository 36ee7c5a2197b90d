package com.garvilia.util;

/**
* Sort an array of Objects in place.
* <p>
* This is extensible: you can subclass this for any Object type by implementing {@link #Compare}.  The {@link SORTSTR} class is an example of this.
*/
public abstract class SORTARRAY extends QUICKSORT {

   private Object[] Items;

   protected SORTARRAY(Object[] items) {
      this(items, 0, items.length-1);
   } //constructor

   protected SORTARRAY(Object[] items, boolean sortNow) {
      this(items, 0, items.length-1, sortNow);
   } //constructor

   protected SORTARRAY(Object[] items, int lower, int upper) {
      this(items, lower, upper, true);
   } //constructor

   /**
   * Indices are inclusive.
   *
   * @param items array of objects to sort.
   * @param lower lower index [inclusive, starting at 0].
   * @param upper upper index [inclusive, starting at 0].
   */
   protected SORTARRAY(Object[] items, int lower, int upper, boolean sortNow) {

      if (items == null)
         throw new RuntimeException("Items array may not be null.");

      Items = items;

      if (sortNow)
         Sort(lower, upper);

   } //constructor

   protected abstract int Compare(Object obj1, Object obj2);

   protected Object GetItem(int index) {
      return Items[index];
   } //GetItem

   public int GetSetSize() {
      return Items.length;
   } //GetSetSize

   protected void PutItem(int idx, Object item) {
      Items[idx] = item;
   } //PutItem

} //SORTARRAY
