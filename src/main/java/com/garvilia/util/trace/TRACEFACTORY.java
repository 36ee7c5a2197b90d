package com.garvilia.util.trace;

import com.garvilia.util.trace.impl.MasterTraceDecorator;
import com.garvilia.util.trace.impl.TRACEFACTORYI;
import com.garvilia.util.trace.impl.log4j.LOG4JTRACEFACTORYIMPL;
import com.garvilia.util.trace.impl.slf4j.SLF4JTRACEFACTORYIMPL;

/**
 * ConvertPlus Trace Factory. Returns a TRACEI.  Delegates to a backing
 * implementation TRACEFACTORYI.  Attempts to find a suitable implementation as
 * follows.
 *
 *<pre>
 *   1) If SLF4J is available, use it.
 *   2) If LOG4J is available, use it.
 *</pre>
 *
 *
 */
public class TRACEFACTORY {

    private static TRACEFACTORYI TraceFactoryImpl;

    static {

        if (SLF4JTRACEFACTORYIMPL.IsAvailable()) {
            TraceFactoryImpl = SLF4JTRACEFACTORYIMPL.GetInstance();
        } else if (LOG4JTRACEFACTORYIMPL.IsAvailable()) {
            TraceFactoryImpl = LOG4JTRACEFACTORYIMPL.GetInstance();
        } else {

            String err = "Could not find a backing implementation "
                    + "for TRACEFACTORY.";

            System.err.println(err);

            throw new RuntimeException(err);
        }
    }
    
    private TRACEFACTORY() {
    }

    /**
     * Get an TRACEI with the specified name.  Names are generally fully
     * qualified class names to allow control of logging on a package boundary.
     *
     * @param  clazz  class to use as name for the logger.
     *
     * @return  Trace logger for the speciifed name.
     */
    public static TRACEI GetLogger(Class clazz) {
        String name = clazz.getName();
        return GetLogger(name);
    }

    /**
     * Get an TRACEI with the specified name.   Names are generally fully
     * qualified class names to allow control of logging on a package boundary.
     *
     * @param name name of Logger to return
     */
    public static TRACEI GetLogger(final String name) {
        TRACEI trace = TraceFactoryImpl.GetLogger(name);
        trace = new MasterTraceDecorator(trace);
        return trace;
    }
}
