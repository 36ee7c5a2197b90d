/*
 * Represents an XML comment as an XMLPROPERTY with the tag "Comment". Its text is kept in its own
 * field, separate from any inherited text, and rendered between the comment start and end markers.
 * IsComment returns true so callers can tell comments apart from other properties.
 */
package com.garvilia.xml;

import com.garvilia.util.MCTRACE;

public class XMLCOMMENT 
	extends XMLPROPERTY
{
    public static final String COMMENT_INDICATOR = "!--";
    public static final String COMMENT_START = "<" + COMMENT_INDICATOR;
    public static final String COMMENT_END = "-->";

	public static final boolean DEBUG = false;
    public static final String COMMENT = "Comment";
    
    private String Comment;
    
    //---- Constructors 
    public XMLCOMMENT( XMLCOMMENT toCopy )
    {
    	super( toCopy );
    	
    	this.Comment = toCopy.Comment;
    }
    
    public XMLCOMMENT( String comment, MCTRACE mc )
    {
        super( COMMENT, mc );
        
        Comment = comment;
		// Sets the inherited NoIndent flag for every comment built from a string.
		NoIndent = true;
    }
    //---- End Constructors
    
    public String GetCommentedText()
    {
        return Comment;
    }
    
    @Override
    public boolean IsComment()
    {
    	return true;
    }
    
    public void SetCommentedText( String comment )
    {
        Comment = comment;
    }
    
	@Override
	public String ShowElement( String ignored, boolean ignored2 )
	{
	    // Both parameters are ignored, so the output is the same at any depth.
	    return COMMENT_START + Comment + COMMENT_END;
	}
}
