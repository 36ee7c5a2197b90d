package com.garvilia.util;

/**
* A set of option bits held in one int.
*/
public class BITFLAGS {

   private int Flags;

   public BITFLAGS(int flags) {
      Flags = flags;
   } //constructor

   /**
   * @return true when every bit of <code>bits</code> is set.
   */
   public boolean IsSet(int bits) {
      return (Flags & bits) == bits;
   } //IsSet

   /**
   * @return true when at least one bit of <code>bits</code> is set.
   */
   public boolean IsAnySet(int bits) {
      return (Flags & bits) != 0;
   } //IsAnySet

   public void Set(int bits) {
      Flags |= bits;
   } //Set

   public void Clear(int bits) {
      Flags &= ~bits;
   } //Clear

   public String toString() {
      return "0x" + Integer.toHexString(Flags);
   } //toString

} //BITFLAGS
