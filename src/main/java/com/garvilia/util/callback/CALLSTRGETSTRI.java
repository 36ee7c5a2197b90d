/*
 * Callback contract that turns one string into another string.
 */
package com.garvilia.util.callback;

public interface CALLSTRGETSTRI
{
   public String Callback(String P);

}
