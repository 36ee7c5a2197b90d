/*
 * Callback contract that is handed a RESULTOBJ and returns nothing.
 */
package com.garvilia.util.callback;

import com.garvilia.util.RESULTOBJ;

public interface            CALLRESULTOBJI 
{
   public void                Callback(RESULTOBJ R);
}
