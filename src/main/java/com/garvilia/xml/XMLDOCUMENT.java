/*
 * Collects the elements of an XML document while a builder generates them. The constructor
 * registers an inner listener on the builder, and each generated element is counted, appended to a
 * flat list and filed under its local name in a hashtable of lists. The first generated element
 * becomes the document element. When the build stops, the listener detaches itself and drops the
 * builder reference. Instance counts are tracked through PERFTRACK at construction and
 * finalization.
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

public
class XMLDOCUMENT
		extends BASEOBJ
		{
	private static final boolean USE_WARN_AT_COUNT = true;

private		XMLBLDR	Builder;
private 	boolean ContainsProperties;
private		XMLELEMENT	DocumentElement;
private 	int ElementCount = 0;
private 	Vector ElementList = new Vector();
private 	Hashtable 	ElementTable = new Hashtable();
private 	XMLDOCUMENT This = this;
private 	String TimeCreated = BASUTIL.DisplayTime(15);
/**
 * Passed to PERFTRACK at construction and raised to the value it returns if that value is larger.
 */
private 	int WarnAtCount = 1000;
private 	Object ElementTableLock = new Object();

public
XMLDOCUMENT	(XMLBLDR bldr,
			 MCTRACE mc)
	{
	this (bldr, "XMLDOCUMENT", mc);
	}

protected
XMLDOCUMENT	(XMLBLDR bldr,
			 String subclassName,
			 MCTRACE mc)
	{
	super (subclassName, mc);
	Builder = bldr;
	// Registered before reading the properties flag, so every element generated after this point
	// is collected.
	Builder.AddBuildListener(new XMLBLDRListener());
	ContainsProperties = Builder.IsGenerateProperties();
	int newWarnAtCount = PERFTRACK.IncrementCounter(ClassName, WarnAtCount, this, null);
	if (newWarnAtCount > WarnAtCount){
		WarnAtCount = newWarnAtCount;
		}
	}

protected void
finalize	()
	throws Throwable
	{
	if (USE_WARN_AT_COUNT){
		// Pairs with the IncrementCounter call in the constructor, so the tracked count falls when
		// an instance is collected.
		PERFTRACK.DecrementCounter(ClassName);
		}
	super.finalize();
	}


/**
* Method GetElementList to return list of all elements in document.
*
*/
public	Vector
GetElementList	()
	{
	return (ElementList);
	}

/**
* Method GetElementList to get list of elements
* in document that have specified local name.
*/
public	Vector
GetElementList	(String localName)
	{
	// Returns null when no element with this local name has been generated, because no list is
	// created here.
	return (GetElementList(localName, false));
	}

/**
* Method GetElementList to get list of elements
* in document that have specified local name.
*/
private	Vector
GetElementList	(String localName,
                 boolean createIfNotFound)
	{
	Vector	list;
	// The lookup and the insertion happen under one lock, so two callers cannot create separate
	// lists for the same name.
	synchronized (ElementTableLock)
		{
		list = (Vector)ElementTable.get(localName);
		if (list == null && createIfNotFound)
			{
			list = new Vector();
			ElementTable.put(localName, list);
			}
		}
	return (list);
	}

public	String
GetStatsString	(boolean detailed)
	{
	StringBuffer buf = new StringBuffer();

	buf.append(ClassName);
	buf.append(" - Created: ");
	buf.append(TimeCreated);
	buf.append(" Contains ");
	buf.append(ElementCount);
	buf.append(" Elements.");
	if (DocumentElement != null)
		{
		buf.append(" ");
		buf.append(DocumentElement.ShowElement());
		}
	if (detailed)
		{
		Enumeration keyEnum = ElementTable.keys();
		STRINGCOLLECTION keyCollection = new STRINGCOLLECTION(MC);
		keyCollection.Add(keyEnum);
		String keys[] = keyCollection.GetArray(true);
		STRINGTABLE table = new STRINGTABLE(MC);
		table.AddRow("Local Name", "Elements");
		for (int i=0;i<keys.length;i++)
			{
			String key = keys[i];
			// Each key is taken from the table, so an existing list is found and nothing new is
			// created.
			table.AddRow(key, (GetElementList(key, true).size())+"");
			}
		buf.append("\n");
		buf.append(table.GetTableContents());
		}
	return (buf.toString());
	}

public	String
toString	()
	{
	return (GetStatsString(false));
	}


private	class
XMLBLDRListener
		implements
		XMLBLDRLISTENER
	{

	public
	XMLBLDRListener	()
		{
		}

	/* implementation of XMLBLDRLISTENER interface */

	public	void
	BuildStart	()
		{
		}

	public	void
	BuildStop	()
		{
		Builder.RemoveBuildListener(this);
		// After the build stops, the document no longer refers to the builder.
		Builder = null;
		}

	public	void
	ElementCompleted	(XMLELEMENT source)
		{
		}

	public	void
	ElementGenerated	(XMLELEMENT source)
		{
		ElementCount++;
		ElementList.addElement(source);
		Vector list = GetElementList(source.GetLocalName(), true);
		list.addElement(source);
		// Gives each element a back-reference to the document that collected it.
		source.SetXMLDocument(This);
		if (DocumentElement == null)
			{
			DocumentElement = source;
			}
		}

	}

}
