/*
 * Callback contract that tests one string and returns a boolean.
 */
package com.garvilia.util.callback;

public interface            CALLSTRGETBOOLI
{
   public boolean             Callback(String S);
}
