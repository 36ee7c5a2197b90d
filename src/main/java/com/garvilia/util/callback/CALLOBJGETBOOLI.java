/*
 * Callback contract that takes any object and returns a boolean.
 */
package com.garvilia.util.callback;

public interface            CALLOBJGETBOOLI
{
   public boolean             Callback(Object O);
}
