package com.garvilia.util;

public interface LostConnectionI {
    /** Method executed when a lost connection is detected. */
    public void LostConnection();
}
