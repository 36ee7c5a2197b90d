/*
 * Callback taking an account ID, a password and a demo flag, and returning a Map.
 */
package com.garvilia.util.callback;

import java.util.Map;

public interface            CALLSTRGETMAPI
{
   public Map                 Callback(String AccountID, String Password, boolean Demo);
}
