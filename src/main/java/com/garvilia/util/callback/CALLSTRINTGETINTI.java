/*
 * Callback contract taking a string and an int and returning an int.
 */
package com.garvilia.util.callback;

public interface            CALLSTRINTGETINTI
{
   public int                 Callback(String S, int I);   
}
