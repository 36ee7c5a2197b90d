/*
 * Callback contract receiving two strings, with no return value.
 */
package com.garvilia.util.callback;

public interface            CALLSTRx2I
{
   public void                Callback(String P1, String P2);
}
