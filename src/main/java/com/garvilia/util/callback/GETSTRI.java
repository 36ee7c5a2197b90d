/*
 * Contract for any object that supplies a string on request.
 */
package com.garvilia.util.callback;

public interface GETSTRI
{
   public String GetString();
}
