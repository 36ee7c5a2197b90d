package com.garvilia.xml;

/**
 * Listener events for an XMLBLDR object ( while creating the object tree ).
 */
public interface XMLBLDRLISTENER 
{    
	/**
	 * Called when an element is completed.  This is not called if the element is in standby
	 * mode waiting for sub elements.  It's only called if it's being popped off the stack.
	 */
	public void ElementCompleted( XMLELEMENT element );

	public void ElementGenerated( XMLELEMENT element );

	public void BuildStart();

	public void BuildStop();
}
