/*
 * Stores the text of a CDATA section as a leaf element with the tag "contents" and renders it
 * between the CDATA start and end markers. Text changes report the new and old values through
 * ElementTextSet. The constructor that takes a string runs it through
 * XMLTOOLS.TranslateToDisplayable before storing it.
 */
package com.garvilia.xml;

import com.garvilia.util.MCTRACE;

public class XMLCDATA   
	extends XMLMODELEMENT
{
	public static final String CLASS = "XMLCDATA";
	public static final boolean DEBUG = false;
    public static final String CDATA_INDICATOR = "![CDATA[";
    public static final String CDATA_START = "<" +CDATA_INDICATOR;
    public static final String CDATA_END = "]]>";
	public static final String CONTENTS = "contents";
	
	private String Text;

    //---- Constructors 
    public XMLCDATA( XMLCDATA toCopy )
    {
    	super( toCopy );
    	
    	SetText( toCopy.Text, false );
    }

    public XMLCDATA(String text, MCTRACE mc )
    {
        super( CONTENTS, mc );
        
        text = XMLTOOLS.TranslateToDisplayable(text);        
        SetText( text, false );
        
        // The text was stored without an event, so this one signal, with null as the old value,
        // reports the initial text.
        SignalTextSet( Text, null );
    }
	//---- End Constructors 	

    @Override
    public String GetText()
    {
        return Text;
    }
    
    @Override
    public void SetText( String newText )
    {
        SetText( newText, true );
    }
    
    /**
     * Passing false lets constructors store text without a signal. The old value is read before
     * the assignment so the signal can carry both values.
     */
    public void SetText( String newText, boolean fireEvt )
    {
        String oldText = Text;
        Text = newText;
        if( fireEvt )
            SignalTextSet( newText, oldText );
    }
    
	@Override
	public String ShowElement( String indent, boolean showAll )
	{
		// Neither indent nor showAll is used here.
		return CDATA_START + Text + CDATA_END;
	}
    
    private void SignalTextSet( String newText, String oldText )
    {
        // Exceptions thrown by ElementTextSet are traced and swallowed, so the text change stands
        // even if handling it fails.
        try { ElementTextSet( newText, oldText, this ); }
        catch( Exception e ) { MC.Trace( "Exception not handled during outside call.", e ); }
    }

	@Override
	public String toString()
	{
		return Text;
	}
}
