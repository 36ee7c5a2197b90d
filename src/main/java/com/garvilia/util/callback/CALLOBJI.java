/*
 * Callback contract receiving one object, with no return value.
 */
package com.garvilia.util.callback;

public interface            CALLOBJI
{   
   public void                Callback(Object O);
}
