/*
 * Callback contract for objects that are handed an XMLELEMENT to hold.
 */
package com.garvilia.xml;

public interface XMLELEMENTACCEPTORI
{
    public void SetXMLELEMENT (XMLELEMENT element);
}
