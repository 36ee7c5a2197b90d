package com.garvilia.util;

/**
* Sort a String array.
* <p>
* There are many ways you can sort an array of Strings in Java.  However, before using these don't forget to convert an Object[] to a String[] if necessary!
* <p>
* <ul>
*   <li>java.util.Arrays</li>
*   <li>java.util.Collections</li>
*   <li>SORTSTR</li>
* </ul>
*/
public class SORTSTR extends SORTARRAY {

   private boolean Reverse = false;

   private SORTSTR() {
      super(new String[0]);
      //do nothing.
   } //constructor

   private SORTSTR(Object[] toSort, int lower, int upper, boolean sortNow) {

      super(toSort, lower, upper, sortNow);

   } //constructor

   protected int Compare(Object obj1, Object obj2) {
      int result = ((String)obj1).compareTo((String)obj2);

      if (Reverse)
         result *= -1;

      return result;
   } //Compare

   public static void ReverseSort(String[] toSort) {
      SORTSTR sort = new SORTSTR(toSort, 0, toSort.length-1, false);

      sort.Reverse = true;

      sort.Sort();
   } //ReverseSort

   public static void Sort(String[] toSort) {
      new SORTSTR(toSort, 0, toSort.length-1, true);
   } //Sort

   public static void Sort(String[] toSort, int lower, int upper) {
      new SORTSTR(toSort, lower, upper, true);
   } //Sort

   public static void Sort(VECTOR vect) {

      SORTSTR sort = new SORTSTR();

      sort.new SortStringVECTOR(vect);
   } //Sort

   /**
   * Sort a Vector of Objects in natural order by the Objects' toString() values.
   */
   private class SortStringVECTOR extends SORTVECT {

      private SortStringVECTOR(VECTOR vect) {

         super(vect);

      } //constructor

      protected int Compare(Object obj1, Object obj2) {

         String s1 = obj1.toString();
         String s2 = obj2.toString();

         return s1.compareTo(s2);
      } //Compare

   } //SortStringVECTOR

} //SORTSTR
