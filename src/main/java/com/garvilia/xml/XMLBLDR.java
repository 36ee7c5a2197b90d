package com.garvilia.xml;

import com.garvilia.util.BASEOBJ;
import com.garvilia.util.BASListeners;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.PERFTRACK;
import com.garvilia.util.STRUTIL;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Vector;

public class XMLBLDR 
	extends BASEOBJ
	implements XMLHNDLR
{	
	private static final String CLASS = "XMLBLDR";
	private static final boolean DEBUG = false;  // Enable tracing
	
	private static final String TIMER_PREFIX = "XML Builder - ";
	private static final String TIMER_DO_PARSE = TIMER_PREFIX + "DoParse";
	
	private Vector Stack;
	private Vector LooseElementsBefore;
	private Vector LooseElementsAfter;
	private XMLELEMENT TreeTop;
	private EventCannon EventHandler;
	private int ElementsGenerated = 0;
	private boolean RetainTreeTopAfterParse = true;
	private boolean TrackParseTime = false;
	private boolean CreateXMLDocument = false;
	
	/*
	 * This is the XML that is currently being parsed.
	 * This variable is kept updated to the current parse contents simply so that it can be written to log files
	 * in the event of an xml parse error.
	 */
	private String CurrentParseXML = null;
	
	// Set false if the white space of text should be kept.
	// @see SetTrimText(boolean).
	private boolean IsTrimText = true;
	
	protected boolean ErrorOnUndefinedAttributes = false;
	
	protected boolean SuppressEvents = false;
        
        protected boolean GenerateProperties = false;
	
	/*
	 * If true, which is default value, elements with namespace will have namespace and localName
	 * merged together when creating elements.
	 */
	protected boolean CombineNameSpaceAndLocalName = true;
	
        private Object ConcurrentParseLock = new Object();
        
	private static final int EVT_GENERATED = 0;
	private static final int EVT_COMPLETED = 1;
	private static final int EVT_START = 2;
	private static final int EVT_STOP = 3;
                
	//---- Constructors 
	public XMLBLDR( MCTRACE mc  )
	{
		this( CLASS, mc );		
	}
	
	public XMLBLDR( String className, MCTRACE mc  )
	{
		super( className, mc );
		
		Stack = new Vector();
		EventHandler = new EventCannon( mc );
		
		Init();
	}
	//---- End Constructors 
        

	/**
	 * Adds the given element as the last child of the parent.  If there is no 
	 * parent, then "stray" elements are created at the same level as the top
	 * tree node.  One vector is used for "stray" elements that occur before the 
	 * top node, and the other vector for elements that occur after the top node.
	 */
	private void AddAsChild( XMLELEMENT element )
	{
		XMLELEMENT parent = Peek();
		if( parent != null )
			parent.AddSubElement( element );
		else if( TreeTop == null )  // If we've not yet found the top node
		{
		    if( LooseElementsBefore == null )
    			LooseElementsBefore = new Vector();
    		LooseElementsBefore.addElement( element );
		}
		else  // We've found the top node
		{
		    if( LooseElementsAfter == null )
		        LooseElementsAfter = new Vector();
		    LooseElementsAfter.addElement( element );
		}
	}

	public void AddBuildListener( XMLBLDRLISTENER listener )
	{
		EventHandler.add( listener );
	}

	/**
	 * The given string is ignored in regards to being part of xml structure.  
	 * The content is simply added as a String.
	 *
	 * @param  text  The String to be added.
	 */
        @Override
	public void AppendCDATA( String text )
	{
		String fName = CLASS + ".AppendCDATA";

		XMLCDATA cdataElement = CreateXMLCDATA(text);

		AddAsChild( cdataElement );
	}

	/**
	 * The given comment is ignored in regards to being part of xml structure.  
	 * The comment is simply added as a String.
	 * AddAsChild used to add element as a child to what ever XML node is currently on top of the building stack.
	 *
	 * @param  comment  The String to be added.
	 */
        @Override
	public void AppendComment( String comment )
	{
		String fName = CLASS + ".appendComment";

		AddAsChild( new XMLCOMMENT( comment, MC ) );
	}

	/**
	 * Adds the given text to the current parent in the XML structure.
	 *
	 * @param  text  The String to be added.
	 */
        @Override
	public void AppendText( String text )
	{
		String fName = CLASS + ".appendText";

		XMLTEXT txtElement = CreateXMLText( text );

		AddAsChild( txtElement );
	}
	
	protected XMLCDATA CreateXMLCDATA( String text )
	{
		return new XMLCDATA( text, MC );
	}

	public static XMLBLDR CreatePropertyParser( MCTRACE mc )
	{
	    XMLBLDR parser = new XMLBLDR( mc );
	    parser.SetGenerateProperties( true );
	    return parser;
	}
	
	protected XMLTEXT CreateXMLText( String text  )
	{
		return new XMLTEXT( text, true, IsTrimText, MC );
	}
	
	protected XMLDOCUMENT CreateXMLDocument()
	{
		return new XMLDOCUMENT( this, MC );
	}

	/*
	 * This method takes a namespace (could be null)
	 * Creates the element with the nameSpaceURI URI portion combined (if) with the localName; then
	 * if CombineNameSpaceAndLocalName is false, sets the nameSpaceURI into the element as a namespace URI. 
	 */ 
	private void CreateElement( String nameSpaceURI, String localName, ATTS atts  )
	{
	      boolean nameSpaceSet = STRUTIL.IsStringSet( nameSpaceURI );
            
		try
		{
			if( Stack == null )
				Stack = new Vector();

			int size = atts.GetSize();
			XMLELEMENT generatedElement = null;
			try
			{
				if( CombineNameSpaceAndLocalName && nameSpaceSet )
				{
					// Combine namespaceURI and localName
					localName = nameSpaceURI+ ":" + localName;
					nameSpaceURI = null;
					nameSpaceSet = false;
				}
				
				XMLELEMENT parent = Peek();
				
				if( parent != null )
					generatedElement = parent.GenerateElement(localName, atts);
                
                if( generatedElement == null )
                {
                    try { generatedElement = GenerateElement( localName, atts );  }
                    catch( Exception e ) 
	                { 
	                	MC.Trace( "Exception while generating element: ( " +localName+ " ). creating as raw XMLELEMENT", e);
	                	generatedElement = DoGenerateElement(localName, atts);
	                	MC.Trace( "Generated: " + generatedElement + "  Note: Attributes are not loaded yet." );
	                }
                }

				if( generatedElement == null )
				{
					MC.Trace( "  Element ( " + localName + " ) is obsolete and will be removed." );

					generatedElement = new XMLOBSOLETE( MC );
				}
				else
				{
					if( TreeTop == null )
					{
						TreeTop = generatedElement;
					}
				}

                if(nameSpaceSet)
                    generatedElement.SetNamespaceURI(nameSpaceURI);

				size = atts.GetSize();
				if( size > 0 )
				{	
					generatedElement.AddAttributes(atts, ErrorOnUndefinedAttributes);
				}

				try
				{
				    if( !SuppressEvents )
				        ElementGenerated( generatedElement );
				}
				catch( Exception e )
				{
					MC.Trace( "Exception not handled during outside call.", e );
				}

				if( parent != null  )
					generatedElement.SetParent( parent );

				Push( generatedElement );
			}
			catch( Exception e )
			{
				MC.Trace( "Error generating element: ( " +localName+ " ) atts: ( " +atts+ " )", e );
			}
		}
		catch( Exception e )
		{
			MC.Trace( "Error while creating element ( "+localName+" )", e);
		}
	}


        @Override
	public void DocType( String type )
	{
		XMLDOCTYPE doc = new XMLDOCTYPE( type, MC );

		AddAsChild( doc );
	}
        
        private XMLELEMENT DoGenerateElement( String localName, ATTS atts )
        {
            XMLELEMENT element = null;
            
            if( "$".equalsIgnoreCase( localName ) )
                element = new XMLDATAELEMENT(atts, MC);
            else if( GenerateProperties )
				element = new XMLPROPERTY(localName, MC);
            else
            	element = new XMLUNDEFINED(localName, MC); 
            
            return element;
        }
	
	/**
	 * Parses the given XML contents and returns the top element of the built tree.
	 */
	public XMLELEMENT DoParse( String xmlFileContents  )
	{
	    synchronized( ConcurrentParseLock )
	    {
		    CurrentParseXML = xmlFileContents;
		    
			String fName = CLASS + ".DoParse";
			
			try
			{
				Reset();
				
				if( CreateXMLDocument )
					CreateXMLDocument();
	
				EventHandler.FireBuildStart();
	
				if( !STRUTIL.IsStringSet( xmlFileContents, true ) )
				{
					// There is not data to parse.
					MC.Trace( fName + ": No file contents to parse; aborting parse." );
				}
				else
				{
                    
                    int len = xmlFileContents.length();
					if( TrackParseTime )
						PERFTRACK.StartThreadedTimer(
                            TIMER_DO_PARSE, "Size: " + len, true );
                    
                    xmlFileContents = HandleProcessingInstructions( xmlFileContents );
					XMLELEMENT.SetInitialParse( true );
					
					// Now, parse the xml
				    new XMLPARSER( xmlFileContents, this, MC );
				    
					long dur = -1;
					if( TrackParseTime )
						dur = PERFTRACK.StopTimer(TIMER_DO_PARSE);
				}
			}
			catch( Exception e )
			{
				MC.Trace( fName + ":", e );
			}
			finally
			{
				EventHandler.FireBuildStop();
				
				CurrentParseXML = null;
			}
			
			XMLELEMENT.SetInitialParse( false );
	        
	        XMLELEMENT toReturn = TreeTop;
	        if( !RetainTreeTopAfterParse )
	            TreeTop = null;
	        
	        if( Stack.size() != 0 )
	        {
	            BASUTIL.Throw( "XML Parse error.  Malformed XML.  Not all open tags were closed\n\n"+xmlFileContents );
	        }
	        
	        return toReturn;
	    }	
	}

	private void ElementCompleted( XMLELEMENT element )
	{
	   	element.ElementCompleted();
		EventHandler.FireCompleted( element );
	}
	
	private void ElementGenerated( XMLELEMENT element )
	{
        element.ElementGenerated();
	    EventHandler.FireGenerated( element );
	    ElementsGenerated++;
	}

        @Override
	public void endElement( String nameSpaceURI, String localName, String rawName )
	{
		try
		{
			FinishElement( localName );
		}
		catch( Exception e )
		{
			MC.Trace( "Error ending Element: " +localName, e );
		}
	}

	/**
	 * Pops the current element off the building stack and, unless it is obsolete,
	 * adds it to its parent and signals its completion.
	 */
	private void FinishElement( String localName )
	{
		XMLELEMENT child = Pop(localName);

		if( child != null )
		{
			if( !( child instanceof XMLOBSOLETE ) )
			{
				// Only add the element if it's not obsolete
				XMLELEMENT parent = Peek();

				try
				{
					if( parent != null )
						parent.AddSubElement( child );

					try
					{
						if( !SuppressEvents )
						    ElementCompleted( child );
					}
					catch( Exception e )
					{
						MC.Trace( "Exception not handled during outside call.", e );
					}
				}
				catch( Exception e )
				{
					MC.Trace( CLASS + ".FinishElement: ", e );
				}
			}
		}
		else
		{
		    MC.TraceError( "Could not retrieve child from 'pop' operation.  Likely fewer start tags than end.  Check start tag syntax.\nXML:\n" +CurrentParseXML );
		}
	}
        
    protected XMLELEMENT GenerateElement( String localName, ATTS atts )
    {
    	return DoGenerateElement(localName, atts);
    }
    
    public int GetElementsGenerated()
    {
        return ElementsGenerated;
    }
    
    public XMLELEMENT GetTreeTop()
    {
    	return TreeTop;
    }
    
    private String HandleProcessingInstructions( String xmlContents )
    {
        try
        {
            String fullClassName = "com.garvilia.xml.CTCPIPROC";
            Class cls = Class.forName( fullClassName );
            Class[] parameterTypes = new Class[1];            
            parameterTypes[0] = Class.forName( "com.garvilia.util.MCTRACE" );
            
            Object[] args = new Object[1];
            args[0] = MC;
                            
            Constructor constructor = cls.getConstructor( parameterTypes );
            Object proc = constructor.newInstance( args );
            
            // Execute the process
            Class clsProc = proc.getClass();
            Method processInstructions = clsProc.getMethod(
                "ProcessInstructions", new Class[]{xmlContents.getClass()});
            
            String[] params = new String[1];
            params[0] = xmlContents;
            Object obj = processInstructions.invoke(proc, params);
            String results = (String)obj;
            if( results != null )
                xmlContents = results;
        }
        catch( ClassNotFoundException cnfe )
        {
            // Means the CTCPIPROC class is not included in this build.
            Trace( "XMLBLDR.HandleProcessingInstructions: Warning: class 'com.garvilia.xml.CTCPIPROC' was not found.  XML will not support CTC Processing Instructions." );
        }
        catch( Throwable th )
        {
            MC.Trace( "XMLBLDR.HandleProcessingInstructions: Error while handling processing instructions; XML left unprocessed: " + th );
        }
        
        return xmlContents;
    }
        
    /**
	 * Override this method if the parser should do some initialization.
	 * This will be called during the constructor. 
	 */
	protected void Init()
	{
		// Do nothing for base version.
	}

    public boolean IsGenerateProperties()
    {
        return GenerateProperties;
    }        

	/**
	 * Parse given xml tree and return parsed element tree
	 * as a XMLPROPERTY.
	 */
	public static XMLPROPERTY ParseProperty( String xmlContent, MCTRACE mc )
	{
		XMLBLDR parser = CreatePropertyParser( mc );
		return (XMLPROPERTY)parser.DoParse(xmlContent);
	} 
	
	private XMLELEMENT Peek()
	{
		XMLELEMENT retValue = null;
		if( Stack.size() > 0 )
			retValue = (XMLELEMENT)Stack.elementAt( Stack.size()-1 );

		return retValue;
	}

	private XMLELEMENT Pop( String localName )
	{
		if( Stack.size() == 0 )
			BASUTIL.Throw( "XML Parse error.  Malformed XML.  There are more close tags than open.\nCurrent tag: ( " +localName+ " )\n\n"+CurrentParseXML );
		
		XMLELEMENT retValue = null;
		if( Stack.size() > 0 )
		{
			retValue = (XMLELEMENT)Stack.elementAt( Stack.size()-1 );
			Stack.removeElementAt( Stack.size()-1 );
		}

		return retValue;
	}
        
    @Override
	public void ProcessingInstruction( String localName, ATTS atts )
	{
    	if( IsGenerateProperties() )
		{
    		/*
    		 * Properties are assumed not to have processing instructions, so they are dropped.
    		 */
			MC.Trace( "Removing processing instruction from XML because of 'GenerateProperties' flag: Name ( " +localName+ " ) Atts ( " +atts+ " )" );
		}
    	else
    	{
			XMLPROCESSINSTRUCTION pi = new XMLPROCESSINSTRUCTION(localName, atts, MC );
			
			AddAsChild( pi );
    	}
	}
	
	private void Push( XMLELEMENT x  )
	{
		if( x != null )
			Stack.addElement(x);
	}

	public void RemoveBuildListener( XMLBLDRLISTENER listener )
	{
		EventHandler.remove( listener );
	}

	private void Reset()
	{
		TreeTop = null;
		Stack = new Vector();
		LooseElementsBefore = new Vector();
		LooseElementsAfter = new Vector();
		ElementsGenerated = 0;
	}
	
	public void SetCombineNameSpaceAndLocalName( boolean state )
    {
    	CombineNameSpaceAndLocalName = state;
    }
	
	public void SetCreateXMLDocument( boolean state  )
	{
		CreateXMLDocument = state;
	}

	public void SetGenerateProperties( boolean state )
	{
        GenerateProperties = state;
	}
	
	public void SetRetainTreeTopAfterParse( boolean state )
	{
		RetainTreeTopAfterParse = state;
	}
	
	public void SetTrackParseTime( boolean state )
	{
		TrackParseTime = state;
	}
	
	/**
	 * Set to true (default true) to trim white space of text elements.
	 */
	public void SetTrimText( boolean isTrimText  )
	{
		IsTrimText = isTrimText;
	}
	
	public void SuppressEvents( boolean state  )
	{
	    SuppressEvents = state;
	}
	
	private void ShowLooseVector( StringBuffer buf, Vector elements )
	{
	    if (elements != null) {
    	    for ( int i = 0, size = elements.size(); i < size; i++ )
    		{
    			XMLELEMENT element = (XMLELEMENT)elements.elementAt(i);
    			buf.append( element.ShowElement() );
    			buf.append( '\n' );
    		}
	    }
	}

	public String ShowTree()
	{
		return ShowTree( false );
	}

	public String ShowTree( boolean showAll )
	{
		try
		{
			StringBuffer ret = new StringBuffer();

			ShowLooseVector(ret, LooseElementsBefore);
			
			ret.append( TreeTop.ShowTree( showAll ) );
			
			ShowLooseVector(ret, LooseElementsAfter);

			return ret.toString();
		}
		catch( Exception e )
		{
			MC.Trace( "XMLBLDR.ShowTree: ", e );
			return "";
		}
	}

        @Override
	public void startElement( String nameSpaceURI, String localName, String rawName, ATTS atts  )
	{
		try
		{
			CreateElement( nameSpaceURI, localName, atts );
		}
		catch( Exception e )
		{
			MC.Trace( "EXMLBLDR.startElement:", e );
		}
	}

        @Override
	public String toString()
	{
		return ShowTree(false);
	}
	
	private class EventCannon 
		extends BASListeners
	{
		private EventCannon( MCTRACE mc  )
		{
			super( mc  );
		}

		private void FireBuildStart()
		{
			fire( EVT_START, null );
		}

		private void FireBuildStop()
		{
			fire( EVT_STOP, null );
		}

		private void FireCompleted( XMLELEMENT element )
		{
			fire( EVT_COMPLETED, element );
		}

		private void FireGenerated( XMLELEMENT element )
		{
			fire( EVT_GENERATED, element );
		}

		@Override
		protected void fireEvent( int eventType, Object listnr, Object obj )
		{
			XMLBLDRLISTENER listener = (XMLBLDRLISTENER)listnr;

			XMLELEMENT element = null;
			if( obj instanceof XMLELEMENT )
				element = (XMLELEMENT)obj;

			switch( eventType )
			{
				case EVT_GENERATED:
					listener.ElementGenerated( element );
					break;
				case EVT_COMPLETED:
					listener.ElementCompleted( element );
					break;
				case EVT_START:
					listener.BuildStart( );
					break;
				case EVT_STOP:
					listener.BuildStop( );
					break;
				default:
					XMLBLDR.this.MC.TraceProgError( "Unknown event type: (" +eventType+ "): " + obj );
					break;
			};
		}
	}
	
	private class XMLOBSOLETE
		extends XMLELEMENT
	{
		private XMLOBSOLETE( MCTRACE mc )
		{
			super( "Obsolete", mc );
		}
	}
		
}
