/*
 * Parse-event callbacks: element start and end with namespace, local and qualified names, plus
 * CDATA, comment, text, DOCTYPE and processing-instruction content.
 */
package com.garvilia.xml;

public interface XMLHNDLR
{
    void startElement (String nameSpaceURI, String localName, String qName, ATTS attributes);

    void endElement (String nameSpaceURI, String localName, String qName);

    void AppendCDATA (String data);

    void AppendComment (String data);

    void AppendText (String data);

    void DocType (String docData);

    void ProcessingInstruction (String type, ATTS atts);
}
