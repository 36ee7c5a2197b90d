/*
 * Callback contract receiving a single string, with no return value.
 */
package com.garvilia.util.callback;

public interface              CALLSTRI
{
   public void                Callback(String P);
}
