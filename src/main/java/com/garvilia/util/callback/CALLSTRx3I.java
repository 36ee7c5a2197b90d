/*
 * Callback contract receiving three strings, with no return value.
 */
package com.garvilia.util.callback;

public interface            CALLSTRx3I
{
   public void                Callback(String P1, String P2, String P3);
}
