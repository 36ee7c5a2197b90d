package com.garvilia.xml;

import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRUTIL;

/**
 * An XMLDATAELEMENT is an XMLMODELEMENT that holds its data as a text
 * sub element, optionally with an id attribute.
*/
public class XMLDATAELEMENT 
	extends XMLMODELEMENT  
{
	private static final String CLASS = "XMLDATAELEMENT";
	private static final boolean DEBUG = false;
    public static final String TAG = "$";
    
	public static final String ID = "I";

    /**
     * Holds data temporarily... i.e. not part of the original XML.
     */
    private String TempData = null;
    
    protected XMLTEXT Contents;
    
    //---- Constructors 
    /**
     * Copies the given element, including its text contents.
     */
    public XMLDATAELEMENT( XMLDATAELEMENT toCopy )
    {
    	super( toCopy );
    	
    	if( toCopy.Contents != null )
    		AddSubElement( new XMLTEXT( toCopy.Contents ) );
    }

    public XMLDATAELEMENT( ATTS atts, MCTRACE mc )
    {
        this(TAG, atts, mc);
	}
    
    public XMLDATAELEMENT( String tag, ATTS atts, MCTRACE mc )
    {
        super( tag, mc );
		
		SetAndDefAttrStr(atts, ID, null);
    }
    //---- End Constructors 

	/**
	 *  Add the given <code>String</code> to the temp data, with a line
	 *  separator inserted before it.
	 *
	 *@param  data  The text to be added to the current temp data.
	 */
	public void AppendToTempData( String data )
	{
        if(data != null && data.length() > 0)
        {
    		if( TempData == null )
    			TempData = "";
    		TempData += '\n' + data;
        }
	}

	/**
	 * Add the given <code>String</code> to the <code>XMLTEXT</code> within
     * this data element; if a text element is not found, one is created.
	 *
	 * @param txt  The text to be added to the current text element.
	 */
	public void AppendToText( String txt )
	{
        if(txt != null && txt.length() > 0)
        {
            String cur = GetText();
            if(cur.length() > 0) cur += '\n';
            cur += txt;
            SetText(cur);
        }
	}
    
    private boolean AssureContentsExist( String textToAdd )
    {
        boolean set = false;
        if( Contents == null )
        {
            SearchForContents();
            if( Contents == null )
            {
                AddSubElement( new XMLTEXT( textToAdd, MC ) );
                
                set = true;
            }
        }
        
        return set;
    }
    
    /**
     * See the documentation description in the associated base method for additional
     * details.  This is an overriden method with extended behavior for the associated
     * base method.
     */
    @Override
    protected void ElementAdded( XMLELEMENT newElement )
    {
        super.ElementAdded( newElement );
        
        // Check to see if this is text, and if we have text yet
        if( newElement instanceof XMLTEXT )
        {
            if( Contents == null )
            {
                Contents = (XMLTEXT)newElement;
            }
            else MC.Trace( CLASS + ".ElementAdded: Warning: New element is of type XMLText, but contents reference is already set." );
        }
    }
    
	/**
	 * Get the id.
	 *
	 * @return    The id value
	 */
	public String GetID()
	{
		return GetAttrStr( ID );
	}
    
	/**
	 * Get the tempData.
	 *
	 * @return    The tempData value
	 */
	public String GetTempData()
	{
		return TempData;
	}
    
	/**
	 * Gets the text in this data element.  Contents only.
     * 
	 * @return    The text value
	 */
	@Override
	public String GetText()
	{
		return GetText( false );
	}
    
	/**
	 * Gets the text in this data element.
     * 
     * @param includeTemp If true, any temp data is included with the text output
	 * @return    The text value
	 */
    @Override
    public String GetText( boolean includeTemp )
	{
        String txt = "";
		SearchForContents();
        if( Contents != null )
            txt = Contents.GetText( );
        
        if( includeTemp && STRUTIL.IsStringSet(TempData) )
            txt += '\n' +TempData;
        
        return txt;
	}
    
    private void SearchForContents()
    {
        XMLELEMENT sub = GetSubElement( "contents" );
        if( sub instanceof XMLTEXT )
            Contents = (XMLTEXT)sub;
    }
	
	/**
	 * Sets the id attribute which is used for storing an id which may
	 * be required in data elements.
	 *
	 * @param  id  The value to set the id attribute to.
	 */
	public void SetID( String id )
	{
		SetAttrStr( ID, id );
	}
	
	/**
	 * Set the tempData.
	 *
	 * @param  tempData The value to which to set the temp data.
	 */
	public void SetTempData( String tempData )
	{
		this.TempData = tempData;
	}
    
	/**
	 * Sets the text element of this <code>XMLDATAELEMENT</code>.  If there is
     * already a text element, the text is set for THAT text element; if not,
     * one is created.
	 *
	 * @param txt  The text to be set.
	 */
    @Override
	public void SetText( String txt )
	{
        SetTextDirect(txt);
	}
    
    /**
	 * Sets the contents element, creating it if needed.  If the text element is
     * already present, then the old text is blown away.  Empty text removes the
     * contents element.
     *
	 * @param  txt  The text to set the text value to.
	 */
    public void SetTextDirect( String txt )
    {
        if( txt != null && txt.length() > 0 )
        {
            if( AssureContentsExist(txt) )
                ; // Do nothing
            else
                Contents.SetText(txt);
        }
        else if( Contents != null )
        {
            Contents.RemoveSelfFromParent();
            
            Contents = null;
        }
    }
}
