/*
 * Callback contract that maps an arbitrary object to a string result.
 */
package com.garvilia.util.callback;

public interface            CALLOBJGETSTRI
{
   public String              Callback(Object O);
}
