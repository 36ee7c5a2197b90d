/*
 * Callback contract taking no arguments and returning no value.
 */
package com.garvilia.util.callback;

public interface              CALLVOIDI
{
   public void                Callback();
}
