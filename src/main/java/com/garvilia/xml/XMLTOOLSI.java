package com.garvilia.xml;

/*************************************************************************
	Interface for XMLTOOLS callbacks.
 *************************************************************************/
public interface XMLTOOLSI
{

	/*************************************************************************
		Event signaled by XMLTOOLS when an XMLELEMENT is created.
			This allows a subclass of XMLTOOLS to do something with the new element,
			such as add listeners.
		Parameters:
			newElement:	The new element created.
	 *************************************************************************/
	public void ElementCreated(XMLELEMENT newElement);


	/*************************************************************************
		Event signaled by XMLTOOLS when an XMLELEMENT has a new listener added.
			This allows a subclass of XMLTOOLS to do something with the new element,
			such as remove listeners.
		Parameters:
			newListener:	The new listener added to elementWithListener.
			elementWithListener:	The element to which the listener was added.
	 *************************************************************************/
	public void ListenerAddedToElement(XMLLISTENER newListener,
		XMLELEMENT elementWithListener);


}// end of XMLTOOLSI interface
