package com.garvilia.util;

/**
* Quick sort over an indexed set of items.
* <p>
* Subclasses say how to compare, read and write the items; {@link SORTARRAY} and {@link SORTVECT} are examples.
*/
public abstract class QUICKSORT {

   protected abstract int Compare(Object obj1, Object obj2);

   protected abstract Object GetItem(int index);

   protected abstract void PutItem(int idx, Object item);

   public abstract int GetSetSize();

   /**
   * Sort the whole set.
   */
   public void Sort() {
      Sort(0, GetSetSize()-1);
   } //Sort

   /**
   * Indices are inclusive.
   */
   public void Sort(int lo, int hi) {

      while (lo < hi) {

         Object pivot = GetItem((lo + hi) >>> 1);
         int i = lo;
         int j = hi;

         while (i <= j) {
            while (Compare(GetItem(i), pivot) < 0)
               i++;
            while (Compare(GetItem(j), pivot) > 0)
               j--;
            if (i <= j) {
               Object tmp = GetItem(i);
               PutItem(i, GetItem(j));
               PutItem(j, tmp);
               i++;
               j--;
            }
         }

         // Recurse into the smaller part, loop on the larger one.
         if (j - lo < hi - i) {
            Sort(lo, j);
            lo = i;
         }
         else {
            Sort(i, hi);
            hi = j;
         }
      }

   } //Sort

} //QUICKSORT
