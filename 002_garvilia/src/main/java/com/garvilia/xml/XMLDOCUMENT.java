/*
 * Indexes the elements an XMLBLDR generates into one document object. The constructor registers an
 * inner listener with the builder. Each ElementGenerated callback counts the element, appends it
 * to a flat list and to a list for its local name, points the element back at this document, and
 * keeps the first one as the document element. On BuildStop the listener unregisters itself and
 * drops the builder. The lookup methods and the stats text then read these collections.
 */
package com.garvilia.xml;

import com.garvilia.util.BASEOBJ;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.PERFTRACK;
import com.garvilia.util.STRINGCOLLECTION;
import com.garvilia.util.STRINGTABLE;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class XMLDOCUMENT extends BASEOBJ
{
    private XMLBLDR             Builder;
    private boolean             ContainsProperties;
    private XMLELEMENT          DocumentElement;
    private int                 ElementCount = 0;
    private Vector              ElementList = new Vector();
    private Hashtable           ElementTable = new Hashtable();
    private XMLDOCUMENT         This = this;
    private String              TimeCreated = BASUTIL.DisplayTime (15);
    private Object              ElementTableLock = new Object();

    public XMLDOCUMENT (XMLBLDR builder, MCTRACE mctrace)
    {
        this (builder, "XMLDOCUMENT", mctrace);
    }
    
    protected XMLDOCUMENT (XMLBLDR builder, String className, MCTRACE mctrace)
    {
        super (className, mctrace);
        this.Builder = builder;
        // The listener is the only code that fills ElementCount, ElementList and ElementTable, so
        // if the builder never calls it the document stays empty.
        Builder.AddBuildListener (new XMLBLDRListener ());
        ContainsProperties = Builder.IsGenerateProperties ();

        // Paired with the decrement in finalize, so the counter kept under this class name follows
        // the number of live instances.
        PERFTRACK.IncrementCounter (ClassName, 1000, this, null);
    }
    
    protected void finalize() throws Throwable
    {
        PERFTRACK.DecrementCounter (ClassName);
        super.finalize();
    }
    
    /**
     * Returns the live Vector in generation order, so a caller that changes it changes the
     * document's own list.
     */
    public Vector GetElementList ()
    {
        return (ElementList);
    }
    
    /**
     * Returns null when no element with that local name was generated, because this lookup never
     * creates an entry.
     */
    public Vector GetElementList (String localName)
    {
        return (GetElementList (localName, false));
    }
    
    private Vector GetElementList (String localName, boolean createIfNotFound)
    {
        Vector list;
        // Lookup and insert run under one lock, so two callers creating the same name cannot each
        // put a separate list and lose elements.
        synchronized (ElementTableLock)
        {
            list = (Vector)ElementTable.get(localName);
            if  ( list == null  &&  createIfNotFound )
            {
                list = new Vector();
                ElementTable.put(localName, list);
            }
        }

        return (list);
    }
    
    public String GetStatsString (boolean detailed)
    {
        StringBuffer buf = new StringBuffer ();
        buf.append (ClassName);
        buf.append (" - Created: ");
        buf.append (TimeCreated);
        buf.append (" Contains ");
        buf.append (ElementCount);
        buf.append (" Elements.");
        if  ( DocumentElement != null )
        {
            buf.append (" ");
            buf.append (DocumentElement.ShowElement());
        }
        
        if  ( detailed )
        {
            Enumeration keyEnum = ElementTable.keys();
            STRINGCOLLECTION keyCollection = new STRINGCOLLECTION (MC);
            keyCollection.Add (keyEnum);
            String [] keys = keyCollection.GetArray (true);
            
            STRINGTABLE table = new STRINGTABLE (MC);
            table.AddRow ("Local Name", "Elements");
            
            for (int i = 0; i < keys.length; ++i)
            {
                String key = keys[i];
                // The keys come from the table itself, so the create flag never adds an entry
                // here; the count is the size of that name's list.
                table.AddRow (key, "" +GetElementList(key, true).size());
            }
            buf.append ("\n");
            buf.append (table.GetTableContents());
        }
        
        return (buf.toString());
    }
    
    public String toString ()
    {
        return (GetStatsString (false));
    }
    
    private class XMLBLDRListener implements XMLBLDRLISTENER
    {
        public void BuildStart ()
        {
        }

        public void BuildStop ()
        {
            // After unregistering, the document no longer holds the builder, so the builder can be
            // released once the build ends.
            Builder.RemoveBuildListener (this);
            Builder = null;
        }

        public void ElementCompleted (XMLELEMENT source)
        {
        }

        public void ElementGenerated (XMLELEMENT source)
        {
            ++ElementCount;
            ElementList.addElement (source);
            Vector list = GetElementList (source.GetLocalName(), true);
            list.addElement (source);
            source.SetXMLDocument (This);
            // Only the first generated element becomes DocumentElement; later elements leave it
            // unchanged.
            if  ( DocumentElement == null )
            {
                DocumentElement = source;
            }
        }
        
    }

}
