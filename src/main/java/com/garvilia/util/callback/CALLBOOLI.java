/*
 * Callback contract receiving one boolean value and returning nothing.
 */
package com.garvilia.util.callback;

public interface            CALLBOOLI
{
   public void                Callback(boolean P);
}
