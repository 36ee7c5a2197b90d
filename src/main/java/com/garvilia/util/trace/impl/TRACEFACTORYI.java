package com.garvilia.util.trace.impl;

import com.garvilia.util.trace.TRACEI;

/**
 *
 *  ConvertPlus trace factory that produces an TRACEI for a specified
 *  name.
 *
 *
 */
public interface TRACEFACTORYI {

    /**
     * Get an TRACEI with the specified name.  Names are generally fully
     * qualified class names to allow control of logging on a package boundary.
     *
     * @param name name of Logger.
     *
     * @return  Trace logger for the specified name.
     */
    public TRACEI GetLogger(String name);
}
