/*
 * Toolbar-level base for XML property items, which passes the element name and trace object to
 * XMLPROPERTY; subclasses declare their own attributes.
 */
package com.garvilia.util.toolbar;

import com.garvilia.util.MCTRACE;
import com.garvilia.xml.ATTS;
import com.garvilia.xml.XMLPROPERTY;

public abstract class TBXPROPERTY extends XMLPROPERTY
{
    //========================================================
    //== Public Constructor
    //========================================================

    public TBXPROPERTY(String LocalName,
                       ATTS Attrs,
                       MCTRACE MC)
    {
        super(LocalName, MC);
    }
}
