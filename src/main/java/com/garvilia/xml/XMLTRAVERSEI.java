package com.garvilia.xml;

public interface XMLTRAVERSEI
{
	/**********************************************************************************************
	  Responds to a signal from an XML element the tree is traversing.
	 **********************************************************************************************/
	public void SignalFromElement(Object signal);

	/**********************************************************************************************
	  Responds to an XML element on the tree traversal.
		Parameters:
			element: Object representing the XML element being traversed.
	 **********************************************************************************************/
	public void ElementTraversed(XMLELEMENT element);


}// end of XMLTRAVERSEI interface
