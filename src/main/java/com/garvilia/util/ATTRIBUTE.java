package com.garvilia.util;

public class ATTRIBUTE
{
protected String Name;		// Attribute name
private String Value;
protected int DataType;
public static final int DEFAULT_INT_VALUE = -1;
public static final int STRING = 0;
public static final int INT = 1;
public static final int BOOLEAN = 2;

/*****************************************************************************
* Clone constructor.
*/
public ATTRIBUTE (ATTRIBUTE Atr)
	{
	Name = Atr.Name;
	Value = Atr.Value;
	DataType = Atr.DataType;
	}

/*****************************************************************************
* Constructor for string attributes.
*/
public ATTRIBUTE (String Name, String Value, int Flags)
	{
	this (Name, Value, STRING, Flags);
	}

/*****************************************************************************
* Constructor for integer attributes.
*/
public ATTRIBUTE (String Name, int Value, int Flags)
	{
	this (Name, Integer.toString(Value), INT, Flags);
	}

/*****************************************************************************
* Constructor for boolean attributes.
*/
public ATTRIBUTE (String Name, boolean Value, int Flags)
	{
	this (Name, CONVERT.BoolToString (Value), BOOLEAN, Flags);
	}

/*****************************************************************************
* Constructor for common attributes.
*/
public ATTRIBUTE (String Name, String Value, int DataType, int Flags)
	{
	this.Name = Name;
	SetFlags (Flags);
	this.Value = TranslateToDisplayable (Value);
	this.DataType = DataType;
	}

/*****************************************************************************
* Returns current value as specified.
*/
protected String DoGetValue()
	{
	return Value;
	}

/*****************************************************************************
* Sets the value given.
*/
protected void DoSetValue (String Value)
	{
	this.Value = Value;
	}

/*****************************************************************************
* Returns the value for a boolean attribute.
*/
public boolean GetBoolValue()
	{
	return BASUTIL.StrToBool (GetValue());
	}

/*****************************************************************************
* Returns the data type for this attribute: STRING, INT, BOOLEAN.
*/
public int GetDataType()
	{
	return DataType;
	}

/*****************************************************************************
* Returns the attribute name.
*/
public String GetName()
	{
	return Name;
	}

/*****************************************************************************
* Returns the value for an integer attributes.  If the value is not an
* integer, the default integer value is returned.
*/
public int GetIntValue()
	{
	return CONVERT.StrToInt (GetValue(), DEFAULT_INT_VALUE);
	}

/*****************************************************************************
* Returns the value for a string attribute.
*/
public String GetStrValue()
	{
	return GetValue();
	}

/*****************************************************************************
* Returns the string value.  Translated to a displayable value.
*/
public String GetTranslatedValue()
	{
	return GetValue();		// Must already be translated
	}

/*****************************************************************************
* Returns the string value.
*/
public String GetValue()
	{
	return Value;
	}

/*****************************************************************************
* Returns true if the attribute has a value.
*/
public boolean HasValue()
	{
	if (Value != null)
		return true;
	return false;
	}

/*****************************************************************************
* Sets the boolean value.
*/
public void SetBoolValue (boolean Value)
	{
	if (Value == true)
		SetValue ("true");
	else
		SetValue ("false");
	DataType = BOOLEAN;
	}

/*****************************************************************************
* Sets the attribute flags.
*/
protected void SetFlags (int Flags)
	{
	}

/*****************************************************************************
* Sets the integer value and the data type.
*/
public void SetIntValue (int Value)
	{
	SetValue (Integer.toString(Value));
	DataType = INT;
	}

/*****************************************************************************
* Sets a string value.
*/
public void SetStrValue (String Value)
	{
	SetValue (Value);
	DataType = STRING;
	}

/*****************************************************************************
* Sets the value given.
*/
public void SetValue (String Value)
	{
	this.Value = Value;
	}

/*****************************************************************************
* Returns the string representation of the value.
*/
public String toString()
	{
	String Val = GetTranslatedValue();
	if (Val == null)
		Val = "";
	return Name + "=" + "\"" + Val + "\"";
	}

/*****************************************************************************
* Translates a normal keyboard string to a displayable value.
*/
protected String TranslateToDisplayable (String Value)
	{
	return Value;
	}
}
