/*
 * Represents a DOCTYPE declaration as an unindented element with local name DocType, always
 * rendered as <!DOCTYPE text> whatever arguments ShowElement receives.
 */
package com.garvilia.xml;

import com.garvilia.util.MCTRACE;

public class XMLDOCTYPE extends XMLELEMENT
{
    public static final String DOC_TYPE = "!DOCTYPE";

    private String DocType;
    
    public static final boolean DEBUG = false;
    public static final String LOCAL_NAME = "DocType";
    
    public XMLDOCTYPE (String docType, MCTRACE mc)
    {
        super ( LOCAL_NAME, mc);
        
        this.DocType = docType;
        this.NoIndent = true;
    }
    
    public String ShowElement (String showAllData, boolean debug)
    {
        return ("<" +DOC_TYPE +" " +DocType +'>');
    }
}
