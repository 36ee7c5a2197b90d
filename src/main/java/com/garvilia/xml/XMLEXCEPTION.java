/*
 * Unchecked XML error whose second constructor appends the inner exception to the message and
 * keeps it.
 */
package com.garvilia.xml;

public class XMLEXCEPTION extends RuntimeException
{
    public Exception InnerException;

    public XMLEXCEPTION (String msg)
    {
    	super (msg);
    }

    public XMLEXCEPTION (String msg, Exception innerEx)
    {
    	super (msg + ": " + innerEx);
       	InnerException = innerEx;
	}
	
}
