/*
 * Represents an XML processing instruction as a child element. The local name is the target and
 * the ATTS are its pseudo-attributes, printed inline without indentation.
 */
package com.garvilia.xml;

import com.garvilia.util.MCTRACE;

/**
* A processing instruction, <code>&lt;?target name="value" ...?&gt;</code>, kept as a child element.
*/
public class XMLPROCESSINSTRUCTION extends XMLELEMENT
{
    public static final String PI_START = "<?";
    public static final String PI_END = "?>";

    private ATTS PIAtts;

    public XMLPROCESSINSTRUCTION( String localName, ATTS atts, MCTRACE mc )
    {
        super( localName, mc );

        // A null ATTS becomes an empty one, so ShowElement can loop over it without a null check.
        this.PIAtts = (atts == null) ? new ATTS() : atts;
        this.NoIndent = true;
    }

    @Override
    public String ShowElement( String ignored, boolean ignored2 )
    {
        // Both parameters are ignored, and each value is appended exactly as stored, for example
        // <?target a="1"?>.
        StringBuffer pi = new StringBuffer( PI_START ).append( GetLocalName() );
        for( int i = 0; i < PIAtts.GetSize(); i++ )
            pi.append( ' ' ).append( PIAtts.GetAttrName(i) ).append( "=\"" ).append( PIAtts.GetValue(i) ).append( '"' );
        return pi.append( PI_END ).toString();
    }
}
