/*
 * Single-method contract for changing a password of a given type through a client.
 */
package com.garvilia.auth;

import com.garvilia.ctcbridge.MBCLIENT;
import com.garvilia.util.MCLANG;

public interface C_PWCHANGERI {

    boolean ChangePassword(String type, Object parent, AUTHENTICATE auth, MBCLIENT client, MCLANG mc);
}
