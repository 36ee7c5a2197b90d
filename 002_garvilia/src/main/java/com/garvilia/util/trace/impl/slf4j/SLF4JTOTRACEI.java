/*
 * Adapts an SLF4J Logger to the TRACEI interface by forwarding every TRACEI call unchanged to the
 * matching method of the one wrapped logger, and returning each query result as is. The five
 * levels map by name, except Finest, which goes to SLF4J trace. Each level has five overloads: a
 * plain message, one or two format arguments, an argument array, or a message with a Throwable.
 * The factory in this package creates instances and passes in the logger, and the class holds no
 * other state.
 */
package com.garvilia.util.trace.impl.slf4j;

import com.garvilia.util.trace.TRACEI;

import org.slf4j.Logger;

class SLF4JTOTRACEI implements TRACEI {

    /*
    |-------------------------------------------------------------------------------------------------
    | DATA
    |-------------------------------------------------------------------------------------------------
    */
    private final Logger Logger;

    /*
    |-------------------------------------------------------------------------------------------------
    | CONSTRUCTORS
    |-------------------------------------------------------------------------------------------------
    */
    SLF4JTOTRACEI( Logger logger ) {

        // Kept for the object's whole life. The constructor does no check, so every call below
        // uses whatever logger the factory passed in.
        this.Logger = logger;
    }

    /*
    |-------------------------------------------------------------------------------------------------
    | PUBLIC METHODS (TRACEI)
    |-------------------------------------------------------------------------------------------------
    */
    @Override
    public void Debug( String msg ) {

        this.Logger.debug( msg );
    }

    @Override
    public void Debug( String formatStr,
                       Object arg ) {

        // SLF4J fills each {} in formatStr with the argument only when debug is enabled, so no
        // string is built for a disabled level; for example "id={}" with 7 logs "id=7".
        this.Logger.debug( formatStr, arg );
    }

    @Override
    public void Debug( String formatStr,
                       Object arg1,
                       Object arg2 ) {

        this.Logger.debug( formatStr, arg1, arg2 );
    }

    @Override
    public void Debug( String formatStr, Object[] argArray ) {

        // The array's elements fill the {} placeholders in order, so "{} of {}" with {3, 10} logs
        // "3 of 10"; this is the form to use for three or more values.
        this.Logger.debug( formatStr, argArray );
    }

    @Override
    public void Debug( String msg, Throwable t ) {

        this.Logger.debug( msg, t );
    }

    @Override
    public void Error( String msg ) {

        this.Logger.error( msg );
    }

    @Override
    public void Error( String formatStr,
                       Object arg ) {

        this.Logger.error( formatStr, arg );
    }

    @Override
    public void Error( String formatStr,
                       Object arg1,
                       Object arg2 ) {

        this.Logger.error( formatStr, arg1, arg2 );
    }

    @Override
    public void Error( String formatStr, Object[] argArray ) {

        this.Logger.error( formatStr, argArray );
    }

    @Override
    public void Error( String msg, Throwable t ) {

        this.Logger.error( msg, t );
    }

    @Override
    public void Finest( String msg ) {

        // Finest has no SLF4J level of the same name and is routed to trace, the lowest level, so
        // Finest output appears only when trace is enabled for this logger.
        this.Logger.trace( msg );
    }

    @Override
    public void Finest( String formatStr,
                        Object arg ) {

        this.Logger.trace( formatStr, arg );
    }

    @Override
    public void Finest( String formatStr,
                        Object arg1,
                        Object arg2 ) {

        this.Logger.trace( formatStr, arg1, arg2 );
    }

    @Override
    public void Finest( String formatStr, Object[] argArray ) {

        this.Logger.trace( formatStr, argArray );
    }

    @Override
    public void Finest( String msg, Throwable t ) {

        this.Logger.trace( msg, t );
    }

    @Override
    public String getName() {

        return this.Logger.getName();
    }

    @Override
    public void Info( String msg ) {

        this.Logger.info( msg );
    }

    @Override
    public void Info( String formatStr,
                      Object arg ) {

        this.Logger.info( formatStr, arg );
    }

    @Override
    public void Info( String formatStr,
                      Object arg1,
                      Object arg2 ) {

        this.Logger.info( formatStr, arg1, arg2 );
    }

    @Override
    public void Info( String formatStr, Object[] argArray ) {

        this.Logger.info( formatStr, argArray );
    }

    @Override
    public void Info( String msg, Throwable t ) {

        this.Logger.info( msg, t );
    }

    @Override
    public void Warn( String msg ) {

        this.Logger.warn( msg );
    }

    @Override
    public void Warn( String formatStr,
                      Object arg ) {

        this.Logger.warn( formatStr, arg );
    }

    @Override
    public void Warn( String formatStr,
                      Object arg1,
                      Object arg2 ) {

        this.Logger.warn( formatStr, arg1, arg2 );
    }

    @Override
    public void Warn( String formatStr, Object[] argArray ) {

        this.Logger.warn( formatStr, argArray );
    }

    @Override
    public void Warn( String msg, Throwable t ) {

        this.Logger.warn( msg, t );
    }

    @Override
    public boolean IsDebugEnabled() {

        // These checks let callers skip costly argument preparation when a level is off; each one
        // reads the wrapped logger's current state on every call.
        return this.Logger.isDebugEnabled();
    }

    @Override
    public boolean IsErrorEnabled() {

        return this.Logger.isErrorEnabled();
    }

    @Override
    public boolean IsFinestEnabled() {

        // Checks trace rather than a finest level, to match where the Finest methods send their
        // output.
        return this.Logger.isTraceEnabled();
    }

    @Override
    public boolean IsInfoEnabled() {

        return this.Logger.isInfoEnabled();
    }

    @Override
    public boolean IsWarnEnabled() {

        return this.Logger.isWarnEnabled();
    }
}
