/*
 * Receives notifications about an element tree: generation and completion during building,
 * additions, removals, attribute and text changes, reorders, attribute copies and traversal.
 * TestElement and ValidateAttribute return a boolean, so the listener answers a check instead of
 * only observing it. ElementTextSet has one form for text nodes and one for CDATA nodes.
 */
package com.garvilia.xml;

public interface XMLLISTENER
{

    public void CopiedAllAttributes (XMLELEMENT source);

    public void CopyingAllAttributes (XMLELEMENT source, XMLELEMENT existingNode);

    public void ElementAdded (XMLELEMENT parentNode, XMLELEMENT newNode);

    public void ElementAttributeChanged (String attributeName, String oldValue, String newValue, XMLELEMENT modifiedElement, XMLELEMENT refNode);
    
    public void ElementCompleted (XMLELEMENT element);

    public void ElementGenerated (XMLELEMENT element);

    public void ElementRemoved (XMLELEMENT parentNode, XMLELEMENT affectedElement);

    public void ElementSubElementsReordered (XMLELEMENT parentNode, int[] positions, XMLELEMENT reorderRef);

    public void ElementTextSet (String oldText, String newText, XMLTEXT reference, XMLELEMENT refElement);

    public void ElementTextSet (String oldText, String newText, XMLCDATA reference, XMLELEMENT refElement);

    public void ElementTraversed (XMLTRAVERSEI traverser, XMLELEMENT element);

    public boolean TestElement (XMLELEMENT affectedElement, int testMode, Object data, XMLELEMENT parentElement);
    
    public boolean ValidateAttribute (String attributeName, String attributeValue, XMLELEMENT affectedElement);
    
}
