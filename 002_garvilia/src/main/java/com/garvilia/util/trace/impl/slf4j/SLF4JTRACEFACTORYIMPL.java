/*
 * Supplies SLF4J-backed TRACEI objects through one shared factory instance. GetLogger asks SLF4J's
 * LoggerFactory for a logger by name and wraps it in the adapter from this package. IsAvailable is
 * a separate probe that reports whether SLF4J's logger factory can be obtained at all.
 */
package com.garvilia.util.trace.impl.slf4j;

import com.garvilia.util.trace.TRACEI;
import com.garvilia.util.trace.impl.TRACEFACTORYI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SLF4JTRACEFACTORYIMPL implements TRACEFACTORYI {

    /*
    |-------------------------------------------------------------------------------------------------
    | CONSTANTS
    |-------------------------------------------------------------------------------------------------
    */
    private static final SLF4JTRACEFACTORYIMPL INSTANCE = new SLF4JTRACEFACTORYIMPL();

    /*
    |-------------------------------------------------------------------------------------------------
    | CONSTRUCTORS
    |-------------------------------------------------------------------------------------------------
    */
    private SLF4JTRACEFACTORYIMPL() {
        //Singelton.
    }

    /*
    |-------------------------------------------------------------------------------------------------
    | PUBLIC STATIC METHODS
    |-------------------------------------------------------------------------------------------------
    */
    public static TRACEFACTORYI GetInstance() {

        // Returns the one instance created when the class is initialized; the private constructor
        // means no other instance can be made.
        return INSTANCE;
    }

    /*
    |-------------------------------------------------------------------------------------------------
    | PUBLIC METHODS (TRACEFACTORYI)
    |-------------------------------------------------------------------------------------------------
    */
    @Override
    public TRACEI GetLogger( String name ) {

        final Logger logger = LoggerFactory.getLogger( name );

        // A new wrapper is made on each call, so two calls with the same name return distinct
        // TRACEI objects.
        return new SLF4JTOTRACEI( logger );
    }

    /*
    |-------------------------------------------------------------------------------------------------
    | STATIC METHODS
    |-------------------------------------------------------------------------------------------------
    */
    public static boolean IsAvailable() {

        boolean isAvailable = false;

        try {
            // Throwable is caught rather than Exception because a missing or broken SLF4J setup
            // can surface as a linkage Error. Any such failure leaves the result false.
            isAvailable = LoggerFactory.getILoggerFactory() != null;
        } catch ( Throwable t ) {
            //Not available.
        }

        return isAvailable;
    }
}
