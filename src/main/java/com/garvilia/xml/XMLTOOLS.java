package com.garvilia.xml;

import com.garvilia.util.BASUTIL;
import com.garvilia.util.CONVERT;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRINGCOLLECTION;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.VECTOR;
import com.garvilia.util.dynamic.INITABLEOBJECTI;
import com.garvilia.util.j12.REFLECTOOLS;
import com.garvilia.util.trace.TRACEI;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A utility class used as a general purpose library for XML operations.  It
 * can handle XML represented as an XMLELEMENT instance or in
 * text form.
 */
public class XMLTOOLS
{
	private static final String CLASS = "XMLTOOLS";
	private static final boolean DEBUG = false;
	
	/** Ini entries understood by this class */
	public static final String INI_INIT_XMLTOOLS="InitXMLTools";

	// XML Entities
	public static final char   AMP   ='&';
	public static final char   LT    ='<';
	public static final char   GT    ='>';
	public static final char   APOS  ='\'';
	public static final char   QUOTE ='"';

	private static final String[] INVALID_CHARACTERS={
		"&",
		"<",
		">",
		"'",
		"\""
	};

	public static final String SLT    ="&lt;";
	public static final String SGT    ="&gt;";
	public static final String SAPOS  ="&apos;";
	public static final String SQUOTE ="&quot;";
	public static final String SAMP   ="&amp;";

	private static final String[] VALID_REPLACEMENT_STRINGS={
		SAMP,
		SLT,
		SGT,
		SAPOS,
		SQUOTE
	};
	
	/** Boolean attribute used to mark an element when it has changed. */
	public static final String ATTR_CHANGE_DETECTED = "isElementChangeDetected";

	/** Used with IsSubSet, this constant indicates that it should use plain equals to test Strings */
	public static final int MATCH_MODE_MATCHES=0;
	/** Used with IsSubSet, this constant indicates that it should use startWith to test Strings */
	public static final int MATCH_MODE_STARTSWITH=1;
	/** Used with IsSubSet, this constant indicates that it should use endWith to test Strings */
	public static final int MATCH_MODE_ENDSWITH=2;

	/** Used with IsSubSet, this constant indicate that local name doesn't matter */
	public static final String MATCH_LocalNameDoesntMatter = "ThisIsAnXMLTOOLSInternalUseTag";

	private static MCTRACE StaticMC;
		
	private MCTRACE MC;
	
	public XMLTOOLS(MCTRACE mc)
	{
		BASUTIL.Assert(mc!=null, "MC is required");
		MC = mc;
		if (StaticMC == null) StaticMC = MC;
	}

	/**
	 * Creates a new XMLELEMENT or XMLPROPERTY with the given children as subelements.
	 */
	public static XMLELEMENT AddElementsToParent(
		XMLELEMENT[] children,
		String parentLocalName,
		MCTRACE mc)
	{
		BASUTIL.Assert(
			children!=null && children.length > 0,
			"Children array must be set and have items"
		);
		XMLELEMENT parent = null;
		if (children[0] instanceof XMLPROPERTY) {
			parent = new XMLPROPERTY(parentLocalName, mc);
		}	else {
			parent = new XMLELEMENT(parentLocalName, mc);
		}
		return AddElementsToParent(children, parent);
	}

	/**
	 * Add a list of elements to the given parent.  If the parent is set to be an
	 * XMLPROPERTY, be sure to have all children be properties.  If the parent is an
	 * XMLPROPERTY, be sure to construct it as such.
	 */
	public static XMLELEMENT AddElementsToParent(XMLELEMENT[] children, XMLELEMENT parent)
	{
		BASUTIL.AssertReq(parent, "parent");
		BASUTIL.Assert(
			children!=null && (children.length > 0),
			"Children array must be set and have items"
		);
		for (int i=0; i<children.length; i++)
		{
			XMLELEMENT child = children[i];
			parent.AddSubElement(child);
		}
		return parent;
	}

	/**
	 * Ensure that params exist either as attributes or properties inside
	 * the given element.  Only those that don't already exist are created, thus
	 * this method will not blow away data.
	 */
	public static void AssureParamsExist(
		XMLELEMENT element,
		String paramList,
		boolean createAsAttributes
	){
		if (!createAsAttributes) {
			BASUTIL.Assert(
				(element instanceof XMLPROPERTY),
				"Given element must be a property when not using attributes."
			);
		}
		String[] paramNames = CONVERT.CommaListToArray(paramList);
		for (int i=0; i<paramNames.length; i++)
		{
			String paramName = paramNames[i];
			if (createAsAttributes) {
				if (element.GetAttribute(paramName) == null) {
					element.SetAttrStr(paramName, "");
				}
			}
			else {
				XMLPROPERTY prop = (XMLPROPERTY)element;
				prop.SetPropertyValueIfUnset(paramName, "");
			}
		}
	}

	/**
	 * Copies all attributes of one XML element to another.
	 * @param source The source object from which to copy attributes. Must not be null.
	 * @param destination The destination object to which attributes should be copied.
	 *   Must not be null.
	 * @param copyAllAttributes If true, then all attributes are copied, even if the
	 *   destination class does not already define them.  If false, then only attributes
	 *   which are initially defined by the destination object will be copied.
	 */
	public static void CopyAttributes( XMLELEMENT source, XMLELEMENT destination, boolean copyAllAttributes )
	{
		if( copyAllAttributes ) {
			destination.CopyAllAttributes(source);
		} else {
			XMLATTRIBUTE[] definedAttrs = destination.GetAttributes();
			if(definedAttrs == null) return;
			for(int i = 0; i < definedAttrs.length; i++) {
				XMLATTRIBUTE definedAttr = definedAttrs[i];
				XMLATTRIBUTE sourceAttr = source.GetAttribute( definedAttr.GetName());
				if(sourceAttr != null) {
					definedAttr.SetValue(sourceAttr.GetValue());
				}
			}
		}
	}

	/**
	 * Makes a copy of the given tree by first stringifying it and then rebuilding.
	 * If the expected tree is an XMLPROPERTY, them you *must* set generateProperties
	 * to true.  To prevent the rebuilder from returning properties that should have
	 * been elements.
	 */
	public static XMLELEMENT CopyTree( XMLELEMENT treeTop, boolean generateProperties )
	{
		BASUTIL.Assert(treeTop!=null, "Given tree top may not be null");
		return CopyTree(ShowTree(treeTop), generateProperties, treeTop.GetMC());
	}

	/**
	 * Constructs a tree from the given tree string and returns the top element.
	 * @param tree A string that represents the tree.
	 * @param generateProperties True if you would like a property returned from the
	 *   top level of the tree.
	 * @return The top item in the tree.
	 *
	 */
	public static XMLELEMENT CopyTree( String tree, boolean generateProperties, MCTRACE mc )
	{
		BASUTIL.AssertString(tree, "Given tree top may not be null");
		XMLBLDR bldr = new XMLBLDR(mc);
		bldr.SetGenerateProperties(generateProperties);
		XMLELEMENT copy = bldr.DoParse(tree);
		return copy;
}

	/**
	 * Creates a new XMLPROPERTY instance.
	 * Warning: this method uses StaticMC so may only be used if a properly
	 * constructed instance of XMLTOOLS has been created earlier.  It is preferred
	 * to use "new XMLPROPERTY(...)" directly if at all possible.
	 * @param elementName The local name for the element.
	 *
	 */
	public static XMLPROPERTY CreateProperty(String elementName)
	{
		return new XMLPROPERTY(elementName, StaticMC);
	}

	/**
	 * This method creates an object with the given class name using a constructor
	 * that takes MCTRACE as an argument and then passes the given element to the object
	 * using SetXMLELEMENT.
	 * @param fullClassName The full class name inclusive of package.
	 * @param element The XML element that provides config data for the object.
	 * @param initObjectIfDesired If true then, if the created object implements
	 *   INITABLEOBJECTI, the init method will be call once fully configured.
	 */
	public static Object CreateSimpleObject(
		String fullClassName,
		XMLELEMENT element,
		boolean initObjectIfDesired,
		MCTRACE mc
	) {
		Object obj = REFLECTOOLS.CreateObject(
			null, fullClassName,
			new Class[] { MCTRACE.class },
			new Object[] { mc },
			false,
			true,
			mc
		);
		if (obj instanceof XMLELEMENTACCEPTORI) {
			((XMLELEMENTACCEPTORI)obj).SetXMLELEMENT(element);
		}	
		if (initObjectIfDesired && obj instanceof INITABLEOBJECTI) {
			((INITABLEOBJECTI)obj).Init();
		}
		return obj;
	}

	/**
	 * This method searches the tree associated with toSearch looking for all elements
	 * which match toFind.
	 * @return A java.util.List containing XMLELEMENT instances that matched toFind.
	 *   Never null.  May be zero length.  If items exist the list is in the order
	 *   they were found.
	 */
	public static List FindAllSubElements(XMLELEMENT toSearch, String toFindLocalName)
	{
		XMLELEMENT toFind = new XMLELEMENT(toFindLocalName, toSearch.GetMC());
		return FindAllSubElements(toSearch, toFind);
	}

	/**
	 * @doc This method performs a simple matchin using IsSubSet starting
	 *      at toSearch and traversing the entire tree.
	 */
	public static List FindAllSubElements(XMLELEMENT toSearch, XMLELEMENT toFind)
	{
		return FindAllSubElements(toSearch, toFind, false, MATCH_MODE_MATCHES);
	}
	
	/**
	 * This method searches the tree associated with toSearch looking for all elements
	 * which match toFind.
	 * @return A java.util.List containing XMLELEMENT instances that matched toFind.
	 *   Never null.  May be zero length.  If items exist the list is in the order
	 *   they were found.
	 */
	public static List FindAllSubElements(
		final XMLELEMENT toSearch,
		final XMLELEMENT toFind,
		final boolean caseSensitive,
		final int matchMode
	) {
		final List foundSubElements = new ArrayList();
		toSearch.TraverseSubTree(
			new XMLTRAVERSEI() {
				
				public void SignalFromElement(Object data)
				{
					
				}
				
				/**
				 * @doc Collects each traversed element that matches toFind.
				 */
				public void ElementTraversed(XMLELEMENT travesedElement)
				{
					if( XMLTOOLS.IsSubSet(travesedElement, toFind, caseSensitive, matchMode)) {
						foundSubElements.add(travesedElement);
					}
				}
			}
		);
		return foundSubElements;
	}

	/**
	 * Descends through levels that have exactly one sub element and returns the
	 * first property with more than one sub element, or null if a level without
	 * sub elements is reached.
	 */
	public static XMLPROPERTY FindFirstMultiElementLevel(XMLPROPERTY element)
	{
		XMLPROPERTY parent = element;
		int subCount;
		while (true)
		{
			subCount = parent.GetSubElementCount();
			if (subCount == 0) {
				parent = null;
				break;
			}
			if (subCount != 1) break;
			parent = (XMLPROPERTY)parent.GetSubElement(0);
		}
		return parent;
	}

	/**
	 * This method searches the tree associated with toSearch looking for the nearest
	 * parent up the tree for the first element which matches toFind.  The search
	 * starts at toSearch and progesses by traversing GetParent() until an
	 * element is found.
	 * @param toSearch The element from which the upward recursive search will occur.
	 * @param toFind An element that contains the same local name and any attributes that
	 *   must match when searching.
	 * @return An instance of XMLELEMENT which matches toFind or null in none is found.
	 */
	public static XMLELEMENT FindParent(XMLELEMENT toSearch, String toFindLocalName)
	{
		BASUTIL.Assert(
			!"ThisIsAnXMLTOOLSInternalUseTag".equals(toFindLocalName),
			"Programmer error: can't ignore local name when that's the only thing you are searching for."  
		);
		XMLELEMENT toFind = new XMLELEMENT(toFindLocalName, toSearch.GetMC());
		return FindParent(toSearch, toFind);
	}
	public static XMLELEMENT FindParent(XMLELEMENT toSearch, XMLELEMENT toFind)
	{
		XMLELEMENT found = null;
		if (IsSubSet(toSearch, toFind, false)) {
			found = toSearch;
		} else {
			XMLELEMENT parent = toSearch.GetParent();
			if (parent != null) found = FindParent(parent, toFind);
		}
		return (found);
	}

	/**
	 * This method searches the tree associated with toSearch looking for the first
	 * element which matches toFind.
	 * @param toFindLocalName An element with this local name will only be returned
	 *   if IsSubSet returns true for toSearch and toFind.
	 * @return An instance of XMLELEMENT which matches toFind or null in none is found.
	 *   If the root tag matches then that's what is returned.
	 */
	public static XMLELEMENT FindSubElement(XMLELEMENT toSearch, String toFindLocalName)
	{
		BASUTIL.Assert(
			!"ThisIsAnXMLTOOLSInternalUseTag".equals(toFindLocalName),
			"Programmer error: can't ignore local name when that's the only thing you are searching for."  
		);
		XMLELEMENT toFind = new XMLELEMENT(toFindLocalName, toSearch.GetMC());
		return FindSubElement(toSearch, toFind);
	}
	
	/**
	 * @doc This method searches the tree associated with toSearch looking for the first
	 *      element of the same type.  See IsSubSet for determination of match.  This
	 *      method is purposely recursive.  This method *must* check the current
	 *      element.
	 */
	public static XMLELEMENT FindSubElement(XMLELEMENT toSearch, XMLELEMENT toFind)
	{
		XMLELEMENT found = null;
		if (IsSubSet(toSearch, toFind, false)) {
			found = toSearch;
		}	else {
			int count = toSearch.GetSubElementCount();
			for (int i=0; found==null && i<count; i++)
			{
				XMLELEMENT subItem = toSearch.GetSubElement(i);
				found = FindSubElement(subItem, toFind);
			}
		}
		return (found);
	}

	/**
	 * Creates a single string with the shown xml contents of all the given elements
	 * separated by spacers.
	 * @param elements The elements that are to be displayed.  Must not be null.  Each
	 *   of the elements in the array are displayed in zero-based order, separated by
	 *   a string of equals characters.  Each tree is displayed with its index before
	 *   the tree that the index belongs to.
	 * @return A string describing all the given elements.
	 */
	public static String GetDebugXML(XMLELEMENT[] elements)
	{
		StringBuffer buf = new StringBuffer();
		for (int i=0; i<elements.length; i++)
		{
			XMLELEMENT xmlelement = elements[i];
			if (i > 0) {
				buf.append("\n\n==================================================\n");
			}
			buf.append(i);
			buf.append(":\n");
			buf.append(ShowTree(xmlelement));
		}
		return buf.toString();
	}

	/**
	 * Searches for the requested property and returns the first element found with
	 * an actual value.  It seems to happen that data exists in multiple element
	 * levels.  So, this is a shortcut method to allow returning the first one
	 * that has data as the value.
	 */
	public static String GetDeepPropertyValue(XMLPROPERTY prop, String propName)
	{
		String val = null;
		val = prop.GetPropertyValue(propName);
	   int subElementCount = prop.GetSubElementCount();
	   for (int i=0; (i<subElementCount) && !STRUTIL.IsStringSet(val); i++)
	   {
	   	XMLELEMENT sub = prop.GetSubElement(i);
	   	if (sub instanceof XMLPROPERTY) {
	   		val =  GetDeepPropertyValue((XMLPROPERTY)sub, propName);
	   	}
	   }
		return (val);
	}

	/**
	 * Convert the given index path to an actual element in the tree starting at
	 * topElement. This method effectively navigates all the way down the tree.
	 * @param path A Vector containing Integer instances.  These index the
	 *   sub elements as the path is found starting with topElement.
	 * @return An element that corresponds with the last item in the path
	 *   or null if the path could not be navigated.
	 */
	public static XMLELEMENT GetElementFromIndexPath(XMLELEMENT topElement, Vector path)
	{
		final String fName = CLASS + ".GetElementFromIndexPath";
		
		XMLELEMENT foundSubElement = null;
		XMLELEMENT curElement = topElement;
		int pathSize = path.size();
		for (int i=0; i<pathSize; i++)
		{
			Integer idx = (Integer)path.elementAt(i);
			int subIdx = idx.intValue();
			XMLELEMENT subElement = curElement.GetSubElement(subIdx);
			if (subElement == null) {
				MCTRACE mc = topElement.GetMC();
				STRINGCOLLECTION pathElements = new STRINGCOLLECTION (
					VECTOR.ToStringArray(path), mc
				);
				mc.TraceError(
					fName +
		      ": Failed to get sub element at idx (" +
		      subIdx +
		      ") on path item (" +
		      i +
		      ") in path ( " +
		      pathElements.GetCommaList() +
		      ")\nCurrent Element:\n" +
		      curElement.ShowTree()
		   );
		   curElement = null;
		   break;
			}
			curElement = subElement;
		}
		foundSubElement = curElement;
		return foundSubElement;
	}

	/**
	 * Given a parent, get all the values of its subproperties.  For example,
	 * if we had
	 * <parent>
	 *   <item>abc</item>
	 *   <item>def</item>
	 *   <item>ghi</item>
	 * </parent>
	 * This will return a STRINGCOLLECTION with abc,def,ghi in it.
	 * @param parentProperty The parent property.
	 * @param subPropertyTagName If this is set, then only matching property
	 *   value are extracted.
	 * @param attrName If set, then the desired value is taken as the value of
	 *   the identified attribute.  Otherwise the value of the property is returned.
	 * @param includeEmptyValues If false, only sub properties that have at least
	 *   one character of value are added to the collection.  If true, empty
	 *   values are added as well.
	 * @param valueCollection The collection into which values are added.  If this
	 *   is null then a new instance is created.  This collection is always
	 *   returned by this method.
	 */
	public static STRINGCOLLECTION GetEnumeratedPropertyValues(
		XMLPROPERTY parentProperty,
		String subPropertyTagName,
		String attrName,
		boolean includeEmptyValues,
		STRINGCOLLECTION valueCollection
	) {
		if (valueCollection == null) valueCollection = new STRINGCOLLECTION(parentProperty.GetMC());
		Enumeration supportedQueriesEnum = null;
		supportedQueriesEnum = (
			STRUTIL.IsStringSet(subPropertyTagName) ?
			parentProperty.GetSubElements(subPropertyTagName) :
			parentProperty.GetSubElements()
		);
		boolean useAttrValue = STRUTIL.IsStringSet(attrName);
		while (supportedQueriesEnum.hasMoreElements())
		{
			Object element = supportedQueriesEnum.nextElement();
			if (element instanceof XMLPROPERTY) {
				XMLPROPERTY subProperty = (XMLPROPERTY)element;
				String value = (
					useAttrValue ?
					subProperty.GetAttrStr(attrName) :
					subProperty.GetText()
				);
				if (includeEmptyValues || STRUTIL.IsStringSet(value)) {
					valueCollection.AddItem(value);
				}
			}
		}
		return valueCollection;
	}
		
	/**
	 * Constructs a Vector filled with indexes to subelements required to reach
	 * bottomElement.
	 * @param bottomElement The element whos path is desired.
	 * @return A Vector of Integers which correpond with zero-based index
	 *   positions for each level getting to bottomElement.  Note: if the
	 *   return vector is empty then that means that the given element was
	 *   the top node.  The idea here is that this Vector can be later used
	 *   with GetElementFromIndexPath to reacquire bottomElement.
	 *   If an error is detected then the return value is always null.
	 */
	public static Vector GetIndexPath(XMLELEMENT bottomElement)
	{
		Vector path = new Vector();
		XMLELEMENT parent = null;
		XMLELEMENT curElement = bottomElement;
		do
		{
			parent = curElement.GetParent();
			if (parent != null) {
				int index = parent.IndexOfSubElement(curElement);
				if (index == -1) {
					bottomElement.GetMC().TraceError(
						"Parent not downward-linked to child:\n" +
						"Parent:\n" +
						parent.ShowTree() +
						"\n\n" +
						"Child:\n" +
						curElement.ShowTree()
					);
					path = null;
					break;
				}
				path.insertElementAt(new Integer(index), 0);
				curElement = parent;
			}
		}
		while (parent != null);
		return path;
	}

	/**
	 * This method operates like GetOuterXML (which is not implemented in this
	 * class).  It generates the representation for the element without its
	 * tag's opening and ending tags.
	 * @param element The element whose inner XML value will be returned.
	 * @return The inner XML.
	 */
	public static String GetInnerXML(XMLELEMENT element)
	{
		return (GetInnerXML(element, "\n", true));
	}
	
	/**
	 * This method operates like GetOuterXML (which is not implemented in this
	 * class).  It generates the representation for the element without its
	 * tag's opening and ending tags.
	 * @param element The element whose inner XML value will be returned.  For
	 *   each sub element in element, element will be shown with ShowTree().
	 * @param elementSep Text to place between each element.
	 * @param indent Whether or not to indent when generating the xml
	 **/
	public static String GetInnerXML(XMLELEMENT element, String elementSep, boolean indent)
	{
		StringBuffer innerXML = new StringBuffer();
		Enumeration subElements = element.GetSubElements();
		while (subElements.hasMoreElements())
		{
			XMLELEMENT subElement = (XMLELEMENT)subElements.nextElement();
			if (innerXML.length() > 0) innerXML.append(elementSep);
			if (indent) {
				innerXML.append(ShowTree(subElement));
			} else {
				innerXML.append(ShowTreeNoIndent(subElement));
			}
		}
		return (innerXML.toString());
	}

	/**
	 * Navigate to the property indentified by path and return its text value.
	 * @param prop The property at the top of the tree in which the sub property
	 *   indentified by the given path is found.
	 * @param path The path identifying the property: local names separated by
	 *   forward-slashes, relative to prop.
	 * @return The value of property identified by path or null if not found.
	 */
	public static String GetPropertyValue(XMLPROPERTY prop, String path)
	{
		String value = null;
		XMLPROPERTY curElement = GetSubPropertyUsingPath(prop, path);
		if (curElement != null) {
			value = curElement.GetText();
		}
		return value;
	}

	public static XMLPROPERTY GetSubPropertyUsingPath(XMLPROPERTY prop, String path)
	{
		return GetSubPropertyUsingPath(prop, path, false);
	}

	/**
	 * Navigate to the property indentified by path and return it.
	 * @param prop The property at the top of the tree in which the sub property
	 *   indentified by the given path is found.  The path may or may not start
	 *   with the local name of prop.  If it does, then prop is considered to represent
	 *   that first item in path.
	 * @param path The path identifying the property: local names separated by
	 *   forward-slashes, relative to prop.
	 * @param createPathIfNotFound Whether previously unset properties should be created
	 *   to fill out the requested path.
	 * @return The property or null if not found.
	 */
	public static XMLPROPERTY GetSubPropertyUsingPath
	(
		XMLPROPERTY prop,
		String path,
		boolean createPathIfNotFound
	) {
		String value = null;
		XMLPROPERTY curElement = prop;
		String[] pathItems = CONVERT.ListToArray(path, "/");
		for (int i=0; i<pathItems.length && curElement != null; i++)
		{
			String pathItem = pathItems[i];
			if (
				(i != 0) ||
				!pathItem.equals(curElement.GetLocalName())
			) {
				curElement = curElement.GetProperty(pathItem, createPathIfNotFound);
			}
		}
		return curElement;
	}
	
	/**
	 * Determines if the given element is a subset from a matching perspective
	 * to the given toMatch element.  It simply uses an exact string matching
	 * comparison to see if the match occurs.
	 * @param element The element which is evaluated for potential match.
	 * @param toMatch If the local names and attrbutes match, then it's a subset.
	 *   If all items in toMatch are compared and match, then true is returned.
	 */
	public static boolean IsSubSet(XMLELEMENT element, XMLELEMENT toMatch, boolean caseSensitive)
	{
		return IsSubSet(element, toMatch, caseSensitive, MATCH_MODE_MATCHES);
	}
	
	/**
	 * Determines if the given element is a subset from a matching perspective
	 * to the given toMatch element.
	 * Local names must match exactly.  There is
	 * a special local name MATCH_LocalNameDoesntMatter that can be used in place of
	 * the local name in order to allow all elements to be searched for return.
	 * @param element The element which is evaluated for potential match.
	 * @param toMatch If the local names and attributes match, then it's a subset.
	 *   If all items in toMatch are compared and match, then true is returned.
	 * @param caseSensitive If true then a case sensitive compare is made.
	 * @param matchMode Identifies how string values are used comparing.  Default
	 *   is to compare the entirety of the values. You can only specify one matchMode
	 *   MATCH_MODE value for all string attribute comparisons.  Valid values are:
	 *   MATCH_MODE_MATCHES, MATCH_MODE_ENDSWITH, and MATCH_MODE_STARTSWITH.
	 */
	public static boolean IsSubSet
	(
		XMLELEMENT element,
		XMLELEMENT toMatch,
		boolean caseSensitive,
		int matchMode
	){
		boolean subSet = false;
		String toMatchLocalName = toMatch.GetLocalName();
		boolean localNameMatch = (
			MATCH_LocalNameDoesntMatter.equals(toMatchLocalName) ?
				true :
				element.GetLocalName().equals(toMatchLocalName)
		);
		if (localNameMatch)
		{
			subSet = true;
			XMLATTRIBUTE[] attrs = toMatch.GetAttributes();
			if (attrs != null) {
				for (int i=0; subSet && i<attrs.length; i++)
				{
					XMLATTRIBUTE attr = attrs[i];
					String toMatchAttrName = attr.GetName();
					String toMatchValue = attr.GetStrValue();
					if (STRUTIL.IsStringSet(toMatchAttrName)) {
						String elementValue = element.GetAttrStr(toMatchAttrName);
						if (toMatchValue == null) {
							subSet = (elementValue == null);
						}
						else if (elementValue != null) {
							if (!caseSensitive) {
								toMatchValue  = toMatchValue.toUpperCase();
								elementValue = elementValue.toUpperCase();
							}
							switch (matchMode)
							{
								case MATCH_MODE_STARTSWITH:
									subSet = elementValue.startsWith(toMatchValue);
									break;
								case MATCH_MODE_ENDSWITH:
									subSet = elementValue.endsWith(toMatchValue);
									break;
								case MATCH_MODE_MATCHES:
								default:
									subSet = elementValue.equals(toMatchValue);
									break;
							}
						}
						else { // toMatchValue != null && elementValue == null
							subSet = false;
						}
					}
				}
			}
		}
		return subSet;
	}

	/**
	 * Removes all instances of sub elements with the given local name from
	 * the given parent.  This method does not recurse the tree.
	 * @param parent The parent to search.
	 * @param localNameToRemove The name that must match in order for an element
	 *   to be removed.
	 * @return The number of elements removed.
	 */
	public static int RemoveAllSubElements(XMLELEMENT parent, String localNameToRemove)
	{
		XMLELEMENT[] toRemove = parent.GetSubElementArray(localNameToRemove);
		for (int i=0; i<toRemove.length; i++) {
			toRemove[i].RemoveSelfFromParent();
		}
		return toRemove.length;
	}
	
	/**
	 * Similar to XPATH, only much simpler.
	 * The first item of path is searched for upward, starting at x and moving
	 * through its parents.  The upward search stops at any element whose local
	 * name is in ignoreList.  The remaining path items are then searched for
	 * downward from the element found, each item naming a direct sub element of
	 * the previous one.
	 * @param x The element at which the upward search starts.
	 * @param path The element names (local names) separated by forward slashes.
	 * @param ignoreList Local names at which to stop searching when looking upward.
	 *   May be null.
	 * @param findAll If false, only the first sub element at each level is followed.
	 * @return A Vector of XMLELEMENT instances in the order they were found.
	 *   Never null; empty if nothing was found.
	 */
	public static Vector Search
	(
		XMLELEMENT x,
		String path,
		String[] ignoreList,
		boolean findAll
	) {
		Vector hits = new Vector();
		String[] pathItems = CONVERT.ListToArray(path, "/");
		Hashtable ignoreTable = new Hashtable();
		if (ignoreList != null) {
			for (int i=0; i<ignoreList.length; i++)
			{
				String ignoreItem = ignoreList[i];
				ignoreTable.put(ignoreItem, ignoreItem);
			}
		}
		if (pathItems.length > 0) {
			String firstItemName = pathItems[0];
			XMLELEMENT top = null;
			while (top == null && x != null) {
				String localName = x.GetLocalName();
				if (localName.equals(firstItemName)) {
					top = x;
					break;
				}
				if (ignoreTable.containsKey(localName)) break;
				x = x.GetParent();
			}
			if (top != null) {
				if (pathItems.length > 1) {
					Search(top, pathItems, 1, findAll, hits);
				}	else {
					hits.addElement(top);
				}
			}
		}
		return hits;
	}

	/**
	 * Supporting method for Search(,,,).  This recurses through the path checking
	 * the item at pathIdx for each level of recursion.
	 */
	private static void Search(
		XMLELEMENT x,
		String[] path,
		int pathIdx,
		boolean findAll,
		Vector hits
	) {
		String curPathItem = path[pathIdx];
		boolean finalLevel = ((pathIdx+1)==path.length);
		Enumeration subElements = x.GetSubElements(curPathItem);
		while (subElements.hasMoreElements())
		{
			XMLELEMENT subElement = (XMLELEMENT)subElements.nextElement();
			if (finalLevel) {
				hits.addElement(subElement);
			}	else {
				Search(subElement, path, pathIdx+1, findAll, hits);
			}
			if (!findAll) break;
		}
	}

 /**
	 * This method sets each attribute of the donor on the receiver.  Attributes
	 * of the receiver that the donor doesn't have are left as they are.
	 *
	 * @param donor The object from which attributes are copied into the receiver.
	 * @param receiver The object to which attributes are copied.
	 */
 public static void SetAllAttributes(XMLELEMENT donor, XMLELEMENT receiver)
 {
 	XMLATTRIBUTE[] attrs = donor.GetAttributes();
 	for (int i=0; attrs != null && i<attrs.length; i++)
 	{
 		XMLATTRIBUTE attr = attrs[i];
 		receiver.SetAttr(attr.GetName(), attr.GetValue());
 	}
 }
 
 /**
  * Creates a dumped version of an XML element's end tag created w/o using
  * the standard writing form.
  * @see ShowElement
  *
  */
 public static String ShowEndTag(XMLELEMENT x, String indent)
 {
 	String endStr = null;
 	if (x != null) {
 		if (indent == null) indent ="";
 		endStr = x.GetLocalName();
 		String nameSpace = x.GetNamespaceURI();
 		if (BASUTIL.IsStringSet(nameSpace)) {
 			endStr = nameSpace + ":" + endStr;
 		}
 		endStr = indent + "</" + endStr + ">";
 	}	else {
 		endStr = "</ERRORTAG>";
 	}
 	return endStr;
 }

 /**
  * Creates the opening tag of the given element, prefixed with the given indent.
  * @see ShowEndTag
  *
  */
 public static String ShowOpenTag(XMLELEMENT x, String indent)
 {
 	if (indent == null) indent = "";
 	return indent + x.ShowElement(false, true);
 }

	/**
	 * Writes the tree to a a string.
	 * @return The tree as a string, or null if xml is null.
	 *
	 */
	public static String ShowTree(XMLELEMENT xml)
	{
		return ShowTree(xml, null);
	}

	/**
	 * Writes the tree to a a string.
	 * @param indentSpacing What to use for the indent spacing for each level of child recursion.
	 * @return The tree as a string, or null if xml is null.
	 *
	 */
	public static String ShowTree(XMLELEMENT xml, String indentSpacing)
	{
		String tree = null;
		if (xml != null) {
			XMLWRITER writer = new XMLWRITER(xml.GetMC());
			if (indentSpacing != null) {
				writer.SetIndentSpacing(indentSpacing);
			}
    	tree = writer.ShowTree(xml);
    }
    else {
    	MCTRACE.DebugTrace("ERROR: " + CLASS + ".ShowTree: Given XML was null");
    }
		return tree;
	}

	/**
	 * Same as ShowTree, but the written data is not indented for written structure.
	 */
	public static String ShowTreeNoIndent(XMLELEMENT xml)
	{
		XMLWRITER writer = new XMLWRITER(xml.GetMC());
		writer.SetForceNoIndent(true);
		return writer.ShowTree(xml);
	}

	/**
	 * @doc This method writes the xml tree out to the given stream.
	 *      Different to ShowTree in that this uses the writer's streaming
	 *      interface rather than building a string first.
	 * @param xml Required.
	 * @param os Required.
	 * @return False if writing failed.
	 **/
  public static boolean StreamTree(XMLELEMENT xml, OutputStream os)
  {
		try
		{
			XMLWRITER xWriter = new XMLWRITER(xml.GetMC());
			xWriter.StreamTree(xml, os);
	  }
	  catch (Exception e)
	  {
	    xml.MC.Error(
	      "Failed to stream xml: " + e.getLocalizedMessage()
	    );
	    return false;
	  }
	  return true;
  }

  /**
   * Make sure that all xml entities are properly translated in
   * that value that they are meant to be seen in value.
   * Esentially undoes the storage translation
   */
  public static String TranslateToDisplayable(String value)
  {
  	StringBuffer buf = new StringBuffer();
  	value.startsWith(SAMP);
  	String[] parts = STRUTIL.Split(value, SAMP);
  	for (int j=0; j<parts.length; j++)
  	{
  		String part = parts[j];
	  	for (int i=1; i<INVALID_CHARACTERS.length; i++)
	  	{
	  		String VALID_STRING = VALID_REPLACEMENT_STRINGS[i];
	  		String INVALID_STRING = INVALID_CHARACTERS[i];
	  		part = BASUTIL.ReplaceAll(part, VALID_STRING, INVALID_STRING);
	  	}
	  	if (j>0) buf.append(AMP);
	  	buf.append(part);
	  }
  	return (buf.toString());
	}
  
  /**
   * Make sure that all xml entities are properly translated in
   * that value that they are meant to be stored in value.
   * Esentially undoes the display translation
   */
  public static String TranslateToStorable(String value)
  {
  	StringBuffer buf = new StringBuffer();
  	value.startsWith("&");
  	String[] parts = STRUTIL.Split(value, AMP);
  	for (int j=0; j<parts.length; j++)
  	{
  		String part = parts[j];
	  	for (int i=1; i<INVALID_CHARACTERS.length; i++)
	  	{
	  		String INVALID_STRING = INVALID_CHARACTERS[i];
	  		String VALID_STRING = VALID_REPLACEMENT_STRINGS[i];
	  		part = BASUTIL.ReplaceAll(part, INVALID_STRING, VALID_STRING);
	  	}
	  	if (j>0) buf.append(SAMP);
	  	buf.append(part);
	  }
  	return (buf.toString());
  }
  
	/**
	 * This method updates the attributes or sub property values
	 * of updateThis with those same attributes or sub property values copied
	 * from withThis.
	 *
	 * @param updateThis The object that is to be updated.
	 * @param withThis The property from which values are updated.
	 * @param removeMissingValuesFromElement If true, then if updateThis
	 *   contain values that aren't identified in withThis then they
	 *   are deleted.
	 * @param propertyMode If true, then sub property values are copied,
	 *   otherwise attributes are copied.
	 * @param alsoUpdateAttributes If true and propertyMode is also true
	 *   then sub elements are have their attributes updated.
	 * @param mc Required.
	 *
	 */
	public static void UpdateProperty
	(
		XMLPROPERTY updateThis,
		final XMLPROPERTY withThis,
		boolean removeMissingValuesFromElement,
		boolean propertyMode,
		boolean alsoUpdateAttributes,
		MCTRACE mc
	) {
		UpdateProperty
		(
			updateThis,
			withThis,
			removeMissingValuesFromElement,
			propertyMode,
			alsoUpdateAttributes,
			(TRACEI)mc
		); 
	}
	public static void UpdateProperty
	(
		XMLPROPERTY updateThis,
		final XMLPROPERTY withThis,
		boolean removeMissingValuesFromElement,
		boolean propertyMode,
		boolean alsoUpdateAttributes,
		final TRACEI mc
	){
		STRINGCOLLECTION unUpdatedValues = new STRINGCOLLECTION(true, mc);
		if (removeMissingValuesFromElement)
		{
			if (propertyMode) {
				XMLPROPERTY[] existingElements = updateThis.GetSubPropertyArray(null);
				for (int i=0; i<existingElements.length; i++)
				{
					unUpdatedValues.AddItem(existingElements[i].GetLocalName());
				}
			}	else {
				XMLATTRIBUTE[] existingAttrs = updateThis.GetAttributes();
				for (int i=0; existingAttrs != null && i<existingAttrs.length; i++)
				{
					unUpdatedValues.AddItem(existingAttrs[i].GetName());
				}
			}
		}
 		Object[] updateItems = (
 			propertyMode ?
 			withThis.GetSubPropertyArray(null) :
 			withThis.GetAttributes()
 		);
 		if (updateItems != null)
 		{
 			for (int i=0; i<updateItems.length; i++)
 			{
 				String name;
 				if (propertyMode)
 				{
 					XMLPROPERTY updateProperty = (XMLPROPERTY)updateItems[i];
 					name = updateProperty.GetLocalName();
 					String value = updateProperty.GetText();
 					String oldVal = updateThis.GetPropertyValue(name);
 					updateThis.SetPropertyValue(name, value);

					// Mark the property when its value changed
					XMLPROPERTY updatedProp = updateThis.GetProperty(name);
					if (value != null) {
						updatedProp.RemoveAttribute(ATTR_CHANGE_DETECTED);
						if (oldVal == null || !oldVal.equals(value)) {
							updatedProp.SetAttrBool(ATTR_CHANGE_DETECTED, true);
						}
					}

 					if (alsoUpdateAttributes) {
 						 UpdateProperty(
 						 	 updatedProp, updateProperty,
 						 	 false, false, false, mc
 						 );
 					}
 				}
 				else {
 					XMLATTRIBUTE updateAttr = (XMLATTRIBUTE)updateItems[i];
	 				name = updateAttr.GetName();
	 				String value = updateAttr.GetValue();
	 				updateThis.SetAttr(name, value);
 				}
				unUpdatedValues.Remove(name);
 			}
 		}
 		if (removeMissingValuesFromElement)
 		{
 			for (Iterator iterator = unUpdatedValues.iterator(); iterator.hasNext();)
 			{
 				String valueToRemove = (String)iterator.next();
 				if (propertyMode) {
 					RemoveAllSubElements(updateThis, valueToRemove);
 				}	else {
 					updateThis.RemoveAttribute(valueToRemove);
 				}
 			}
		}
	}

 /**
	 * Updates attributes and values.  This method updates the given updateThis
	 * with attributes and sub property values (not sub elements).
	 *
	 * @param updateThis This is used in UpdateProperty calls.
	 * @param withThis This is used in UpdateProperty calls.
	 * @param removeMissingValuesFromElement See UpdateProperty method in this class.
	 * @param mc See UpdateProperty method in this class.
	 *
	 */
	public static void UpdatePropertyAttributesAndValues
	(
		XMLPROPERTY updateThis,
		XMLPROPERTY withThis,
		boolean removeMissingValuesFromElement,
		MCTRACE mc
	) {
		UpdatePropertyAttributesAndValues(
			updateThis,
			withThis,
			removeMissingValuesFromElement,
			(TRACEI)mc
		);
	}
	public static void UpdatePropertyAttributesAndValues
	(
		XMLPROPERTY updateThis,
		XMLPROPERTY withThis,
		boolean removeMissingValuesFromElement,
		TRACEI mc
	) {
		UpdateProperty(
			updateThis,
			withThis,
			removeMissingValuesFromElement,
			false,
			false,
			mc
		);
		UpdateProperty(
			updateThis,
			withThis,
			removeMissingValuesFromElement,
			true,
			true,
			mc
		);
	}

	/**
	 * @doc The purpose of this method is to be a general purpose ability to
	 *      determine if required values exist.  The basis
	 *      of the validation is to make sure the minimim number of text
	 *      elements exists under the parent.
	 * @param parent Required
	 * @param minNumberOfProps Required
	 **/
   public static boolean ValidateMinimumNumberOfSubProperties(XMLELEMENT parent, final int minNumberOfProps)
   {
   	boolean meetsMinimum = false;
   	final List foundSubElementsWithText = new ArrayList();

   	parent.TraverseSubTree(
			new XMLTRAVERSEI()
			{

				public void SignalFromElement(Object data)
				{

				}

				/**
				 * @doc Collects text elements until the minimum is reached.
				 */
				public void ElementTraversed(XMLELEMENT travesedElement)
				{
					if (
						foundSubElementsWithText.size() < minNumberOfProps &&
						travesedElement instanceof XMLTEXT
					) {
						foundSubElementsWithText.add(travesedElement);
					}
				}
			}
		);
		meetsMinimum = (foundSubElementsWithText.size() >= minNumberOfProps);
    return meetsMinimum;
   }

}
