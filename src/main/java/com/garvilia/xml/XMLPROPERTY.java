package com.garvilia.xml;

import com.garvilia.util.BASUTIL;
import com.garvilia.util.CONVERT;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRINGCOLLECTION;
import com.garvilia.util.STRUTIL;

import java.util.ArrayList;
import java.util.List;

/***********************************************************************************
	XMLPROPERTY is an XML sub element designed to represent a variable of some type.
	XMLPROPERTY makes it easy to access properties for the different element types.
 ***********************************************************************************/
public class XMLPROPERTY extends XMLMODELEMENT
{
	private static final String CLASS = "XMLPROPERTY";
	private static final boolean DEBUG = false;

	protected boolean DefaultIgnoreBlankValues = false;

	/***********************
	  Constructs the object.
	 ***********************/

	public XMLPROPERTY(XMLPROPERTY toCopy)
	{
		super(toCopy);
	}
	public XMLPROPERTY(String localName, MCTRACE mc)
	{
		super(localName, mc);
	}

	/****************************************
		Adds a property for each non-null value.
	 ****************************************/
	public void AddMultiplePropertyValues(String propName, STRINGCOLLECTION values)
	{
		for (int i=0; i < values.size(); i++)
		{
			String value = values.ElementAt(i);
			if (value != null)
				AddProperty(propName, value);
		}

	}

	/*********************
	  Convenience version.
	 *********************/
	public XMLPROPERTY AddProperty(String name)
	{
		return AddProperty(name, null);
	}
	/************************
	  Add the given property.
	 *		name:  Name of the property to add.
	 *		value: String value representing the property value.
	 * Returns: the property added.
	 ************************/
	public XMLPROPERTY AddProperty(String name, String value)
	{
		XMLPROPERTY prop = new XMLPROPERTY(name, MC);
		if (BASUTIL.IsStringSet(value))
			prop.SetText(value);

		AddSubElement(prop);
		return prop;
	}
	public void AddSubElement(XMLELEMENT element)
	{
		BASUTIL.Assert(element != null, "May not add null subelements.");

		boolean prop = element instanceof XMLPROPERTY;
		BASUTIL.Assert(prop || (element instanceof XMLCDATA) || (element instanceof XMLCOMMENT) ||
			(element instanceof XMLTEXT), "Only xml properties may be added to a property element.");
		super.AddSubElement(element);
	}


	/**********************************************************************************
		Gets all of the values for the given property.
	 **********************************************************************************/
	public STRINGCOLLECTION GetMultiplePropertyValues(String propName) { return GetMultiplePropertyValues(propName, false); }
	public STRINGCOLLECTION GetMultiplePropertyValues(String propName,
		boolean includeEmptyValues)
	{
		return XMLTOOLS.GetEnumeratedPropertyValues(this, propName, null,
			includeEmptyValues, null);
	}

	/**************************************************************************
		Retrieves the value string.
			First looks for a property by that name.  If not found then calls
			the default behavior of XMLMODELEMENT.
	 **************************************************************************/
	public String GetParameter(String paramName, String defStr) 
	{
		// Try and get local prop.
		String val = GetPropertyValue(paramName);
		if (val == null)
			// Try and get from parent.
			val = super.GetParameter(paramName, defStr);

		return val;
	}
	public XMLPROPERTY GetProperty(String propName) { return GetProperty(propName, false); }


	/***********************************************************************
		Get reference to a property.
			Parameters:
				propName:			String name of the property to be retrieved.
				createIfNotFound:	Boolean indicating whether or not the property should
									be created if it is not found.
			Returns:
				Retrieved property, or null if not found or created.
	 ***********************************************************************/
	public XMLPROPERTY GetProperty(String propName, boolean createIfNotFound)
	{
		return GetProperty(propName, 0, createIfNotFound);
	}
	public XMLPROPERTY GetProperty(String propName, int startingIdx,
		boolean createIfNotFound)
	{
		String value = null;
		XMLELEMENT sub = GetSubElement(propName, startingIdx);
		if ((sub == null) && createIfNotFound)
		{
			sub = new XMLPROPERTY(propName, MC);
			AddSubElement(sub);
		}
		return (XMLPROPERTY)sub;
	}


	public String GetPropertyValue(String propName) { return GetPropertyValue(propName, 0); }


	/***********************************************************************
		Get the string value of a property.
			Parameters:
				propName:	String name of the property to be retrieved.
			Returns:
				String value of the property's text, or null if the element
				was not found.
	 ***********************************************************************/
	public String GetPropertyValue(String propName, int startingIdx)
	{
		String value = null;

		XMLELEMENT sub = GetSubElement(propName, startingIdx);
		if (sub != null)
			value = sub.GetText();

		return value;
	}

	public String[] GetPropertyValueArray(String propName)
	{
		// Get the primary property.
		String prop = GetPropertyValue(propName);
		return STRUTIL.IsStringSet(prop) ? CONVERT.CommaListToArray(prop) : new String[0];
	}
	public boolean GetPropertyValueBool(String propName) { return GetPropertyValueBool(propName, false); }
	public boolean GetPropertyValueBool(String propName, boolean defValue)
	{
		// Get the primary property.
		String propValue = GetPropertyValue(propName);
		return BASUTIL.IsStringSet(propValue) ? CONVERT.StrToBool(propValue) : defValue;
	}

	public STRINGCOLLECTION GetPropertyValueCollection(String propName)
	{
		return GetPropertyValueCollection(propName, true);
	}

	public STRINGCOLLECTION GetPropertyValueCollection(String propName,
		boolean disallowDoubles)
	{
		// Get the primary property.
		String prop = GetPropertyValue(propName);

		STRINGCOLLECTION col;

		if (BASUTIL.IsStringSet(prop))
		{
			col = new STRINGCOLLECTION(prop, disallowDoubles, MC);
		}
		else
		{
			col = new STRINGCOLLECTION(MC);
			col.SetDisallowDoubles(disallowDoubles);
		}

		return col;
	}

	public double GetPropertyValueDouble(String propName)
	{
		// Get the primary property.
		String prop = GetPropertyValue(propName);

		double val = -1;
		if (BASUTIL.IsStringSet(prop))
			val = CONVERT.StrToDouble(prop, -1);
		return val;
	}

	public int GetPropertyValueInt(String propName) { return GetPropertyValueInt(propName, -1); }
	public int GetPropertyValueInt(String propName, int defValue)
	{
		// Get the primary property.
		String propValue = GetPropertyValue(propName);
		return BASUTIL.IsStringSet(propValue) ? CONVERT.StrToInt(propValue, defValue) : defValue;
	}

	public String GetPropertyValueStr(String propName, String defValue)
	{
		String propValue = GetPropertyValue(propName);
		return BASUTIL.IsStringSet(propValue) ? propValue : defValue;
	}

	public XMLPROPERTY[] GetSubProperties(boolean includeThoseWithoutValues)
	{
		List l = new ArrayList();

		int count = GetSubElementCount();
		for (int i=0; i < count; i++)
		{
			XMLELEMENT sub = GetSubElement(i);
			if (sub instanceof XMLPROPERTY)
			{
				int subCount = sub.GetSubElementCount();
				if (((subCount == 1) && (sub.GetText() != null)) ||
					(includeThoseWithoutValues && (subCount == 0)))
					l.add(sub);
			}
		}

		return (XMLPROPERTY[])l.toArray(new XMLPROPERTY[l.size()]);
	}

	public XMLPROPERTY[] GetSubPropertyArray(String localName)
	{
		XMLELEMENT[] subElements = GetSubElementArray(localName);
		XMLPROPERTY[] properties = new XMLPROPERTY[subElements.length];
		if (properties.length > 0)
			System.arraycopy(subElements, 0, properties, 0, subElements.length);
		return properties;
	}


	public void SetPropertyValue(String propName, String value)
	{
		SetPropertyValue(propName, value, DefaultIgnoreBlankValues);
	}

	/***********************************************************************
		Set the value of a property.
			Parameters:
				propName:	String name of the property to be set.
	 ***********************************************************************/
	public void SetPropertyValue(String propName, String value, boolean ignoreBlank)
	{
		if ((value != null) && (value.length() == 0) && ignoreBlank)
			value = null;

		// Try to get the sub property.
		XMLELEMENT sub = GetSubElement(propName, 0);
		if ((sub == null) && (value != null))
		{
			// It doesn't exist, need to add it.  Only do this if this
			// has a value.
			sub = new XMLPROPERTY(propName, MC);
			AddSubElement(sub);
		}

		if (value != null)
		{
			if ((value.length() > 0) || (!ignoreBlank))
				sub.SetText(value);
		}
		else
		{
			// Need to remove it.
			if (sub != null)
				RemoveSubElement(sub);
		}
	}



	public void SetPropertyValue(String propName, STRINGCOLLECTION commaList)
	{
		if ((commaList != null) && (commaList.GetSize() > 0))
			SetPropertyValue(propName, commaList.GetCommaList());
		else
			SetPropertyValue(propName, (String)null);
	}

	public void SetPropertyValue(String propName, String[] strs)
	{
		if ((strs != null) && (strs.length > 0))
			SetPropertyValue(propName, CONVERT.ArrayToCommaList(strs));
		else
			SetPropertyValue(propName, (String)null);
	}


	/***********************************************************************
		Set the value string in the element.
			This sets the string parameter in this object or creates a
			sub property depending on whether or not the value contains a CR
			or LF.
	 ***********************************************************************/
	public void SetParameter(String paramName, String paramValue) 
	{
		boolean paramSet = false;

		// If the string has a value, does it contain a CR or LF?
		if (paramValue != null)
		{
			if ((paramValue.indexOf('\n') != -1) || (paramValue.indexOf('\r') != -1))
			{
				SetPropertyValue(paramName, paramValue);
				paramSet = true;
			}
		}
		if (!paramSet)
		{
			SetPropertyValue(paramName, (String)null, false);
			super.SetParameter(paramName, paramValue);
		}
	}

	public void SetPropertyValue(String propName, double value)
	{
		SetPropertyValue(propName, Double.toString(value));
	}
	public void SetPropertyValue(String propName, int value)
	{
		SetPropertyValue(propName, value + "");
	}


	/***********************************************************************
		Sets the default value if one is not set.
	 ***********************************************************************/
	public boolean SetPropertyValueIfUnset(String propName, String value)
	{
		boolean valueSet = false;
		if (GetProperty(propName) == null)
		{
			SetPropertyValue(propName, value);
			valueSet = true;
		}

		return valueSet;
	}


}// end of XMLPROPERTY class
