/*
 * Extends ATTRIBUTE with a default value, an optional set of allowed strings, an integer ceiling
 * and a format code. Getters return the stored value when super.DoGetValue() is non-null, and the
 * default otherwise. Setters store null when the new value equals the default, ignoring case, so a
 * value matching the default is kept as unset; HasValue, IsDefaultValue and toString all depend on
 * that. The format code comes from the data type code: types 0 string, 1 int and 2 boolean map to
 * formats 0, 2 and 1.
 */
package com.garvilia.util;

import java.util.Enumeration;

public class DEFATTRIBUTE extends ATTRIBUTE {
	/**
	 *  Bool value to indicate to display all info when calling
	 *  ShowAttribute() method.
	 *
	 */
	public final static boolean SHOW_ALL = true;

	/**
	 *  Bool value to indicate to display partial info when calling
	 *  ShowAttribute() method.
	 *
	 */
	public final static boolean DONT_SHOW_ALL = false;
	/**
	 * May be null; then no value equals it, so the setters store any non-null value as given.
	 */
	protected String DefaultValue;
	private boolean Uppercase;
	private int Format;
	/**
	 * Null means every value is allowed; otherwise each allowed string maps to itself.
	 */
	private STRINGHASH ValidItemsTable;
	/**
	 * Integer.MAX_VALUE means there is no ceiling, which also skips the string clamping in
	 * GetValue and SetStrValue.
	 */
	private int MaxIntValue = Integer.MAX_VALUE;


	/**
	 * The copy gets its own valid-items table and the same default. Uppercase and MaxIntValue are
	 * not copied, so the copy starts with false and no ceiling.
	 */
	public DEFATTRIBUTE(DEFATTRIBUTE toCopy) {
		super(toCopy);
		CloneValidItemsTable(toCopy);
		this.DefaultValue = toCopy.DefaultValue;
		
		// data types: 0 string, 1 int, 2 boolean
		if (toCopy.DataType == 1) {
			this.Format = 2;
		}
		else if (toCopy.DataType == 0) {
			this.Format = 0;
		}
		else if (toCopy.DataType == 2) {
			this.Format = 1;
		}
	}


	public DEFATTRIBUTE(String name, String value, String defaultValue,
			String[] validItems,
			int flags) {
		this(name, value, 0, defaultValue, validItems, flags);
	}


	public DEFATTRIBUTE(String name, int value, String defaultValue,
			String[] validItems,
			int flags) {
		this(name, Integer.toString(value), 1,
				defaultValue, validItems, flags);
	}


	public DEFATTRIBUTE(String name, boolean value, String defaultValue,
			String[] validItems,
			int flags) {
		this(name, CONVERT.BoolToString(value), 2,
				defaultValue, validItems, flags);
	}


	public DEFATTRIBUTE(String name, String strValue, int dataType,
			String defaultValue, String[] validItems,
			int flags) {
		super(name, strValue, dataType, flags);
		this.DefaultValue = defaultValue;
		
		// data types: 0 string, 1 int, 2 boolean
		if (dataType == 1) {
			this.Format = 2;
		}
		else if (dataType == 0) {
			this.Format = 0;
		}
		else if (dataType == 2) {
			this.Format = 1;
		}
		SetValidItems(validItems);
	}

	private void CloneValidItemsTable(DEFATTRIBUTE toCopy){
		// no valid items list means any value is allowed
		if (toCopy.ValidItemsTable == null){
			this.ValidItemsTable = null;
			return;
		}
		// A fresh table, so later changes to one attribute's allowed items do not reach the other.
		this.ValidItemsTable = new STRINGHASH();
		Enumeration keys = toCopy.ValidItemsTable.keys();
		while (keys.hasMoreElements()){
			String key = (String) keys.nextElement();
			this.ValidItemsTable.put(key, toCopy.ValidItemsTable.get(key));
		}
	}


	/**
	 *  If a value is set then it returns the value set, otherwise returns
	 *  default value.
	 *
	 * @return    bool value
	 */
	public boolean GetBoolValue() {
		if (super.DoGetValue() != null) {
			return super.GetBoolValue();
		}
		else {
			return GetDefaultBoolValue();
		}
	}


	/**
	 *  returns the default value as a bool type. Converts if necessary
	 *
	 * @return    The defaultBoolValue value
	 */
	public boolean GetDefaultBoolValue() {
		return BASUTIL.StrToBool(DefaultValue);
	}


	/**
	 *  returns the default value as an integer type. Converts if necessary
	 *
	 * @return    The defaultIntValue value
	 */
	public int GetDefaultIntValue() {
		// -1 is the fallback handed to BASUTIL.StrToInt when DefaultValue is not a usable number.
		return BASUTIL.StrToInt(DefaultValue, -1);
	}


	/**
	 *  returns the default value as an string type.
	 *
	 * @return    string value of the default.
	 */
	public String GetDefaultStrValue() {
		return DefaultValue;
	}


	/**
	 *  Returns the default value.
	 *
	 * @return    the default value.
	 */
	public String GetDefaultValue() {
		return DefaultValue;
	}


	/**
	 *  Gets the current value, or the default if no data is set.<p>
	 *
	 *
	 * @return    integer value.
	 */
	public int GetIntValue() {
		int retValue = 0;
		if (super.DoGetValue() != null) {
			retValue = super.GetIntValue();
		}
		else {
			retValue = GetDefaultIntValue();
		}
		
		// The ceiling applies on read as well as on write, so a default of "25" with a ceiling of
		// 10 reads as 10.
		if (retValue > MaxIntValue){
			retValue = MaxIntValue;
		}
		return retValue;
	}


	/**
	 *  Gets the format
	 *
	 * @return    int value indicating format of dataitem
	 */
	public int GetFormat() {
		return Format;
	}


	/**
	 *  If a value is set then it returns the value set,  otherwise returns
	 *  default value
	 *
	 * @return    string value.
	 */
	public String GetStrValue() {
		if (super.DoGetValue() != null) {
			return super.GetStrValue();
		}
		else {
			return GetDefaultStrValue();
		}
	}


	/**
	 *  If a value is set then it returns the value set,  otherwise returns
	 *  default value.
	 *
	 * @return    the value.
	 */
	public String GetValue() {
		String val;
		
		if (super.DoGetValue() != null) {
			val = super.GetValue();
		}
		else {
			val = GetDefaultValue();
		}
		
		// Only int attributes with a ceiling are clamped. -1 is the parse-failure marker, so
		// strings that parse to -1 pass through unchanged.
		if ((MaxIntValue < Integer.MAX_VALUE) && (DataType == 1)){
			int intVal = CONVERT.StrToInt(val, -1);
			if ((intVal != -1) && (intVal > MaxIntValue)){
				val = ""+MaxIntValue;
			}
		}

		return val;
	}


	/**
	 *  Gets the valid Items array.
	 *
	 * @return    list of valid item strings
	 */
	public String[] GetValidItems() {

		String[] validItems = null;
		Enumeration items;
		int size;

		if (ValidItemsTable != null) {

			// Boolean attributes report true and false whenever a table exists, whatever the table
			// holds.
			if (DataType == 2) {
				validItems = new String[]{"true", "false"};
			}
			else {
				// The order follows the table's key enumeration, not the order passed to
				// SetValidItems.
				items = ValidItemsTable.keys();
				size = ValidItemsTable.size();
				validItems = new String[size];
				for (int i = 0; i < validItems.length; i++) {
					validItems[i] = (String) items.nextElement();
				}
			}
		}

		return validItems;
	}


	/**
	 *  returns true if a default value has been set
	 *
	 * @return    The defaultSet value
	 */
	public boolean HasDefaultValue() {
		if (this.DefaultValue != null) {
			return true;
		}
		return false;
	}


	/**
	 *  returns true if there is an explicitly specified value in this
	 *  attribute Will return false if value is explicitly set to the default
	 *  value, as this gets removed upon setting...
	 *
	 * @return    The valueSet value
	 */
	public boolean HasValue() {
		// Because the setters store null for a value equal to the default, this is false after the
		// default has been set explicitly.
		if ((super.DoGetValue() != null) && !IsDefaultValue()) {
			return true;
		}
		else {
			return false;
		}
	}


	/**
	 *  returns true if no value has been explicitly set and default value has
	 *  been set
	 *
	 * @return    The defaultValue value
	 */
	public boolean IsDefaultValue() {
		// Without a default this is false, even when nothing is stored.
		if (DefaultValue != null) {
			if (super.DoGetValue() == null) {
				return true;
			}
		}
		return false;
	}


	/**
	 *  Returns the uppercase bool status of the DEFATTRIBUTE object
	 *
	 * @return    The uppercase bool value
	 */
	public boolean IsUppercase() {
		return this.Uppercase;
	}


	/**
	 *  Indicates if the value passed is valid or not based upon the valid
	 *  items set.
	 *
	 * @param  value  value to be checked against valid items list.
	 * @return        status indicating validity of specified value
	 */
	public boolean IsValueValid(String value) {
		boolean valid = true;
		if (ValidItemsTable != null) {
			// The setters in this class do not consult this check, so validation is up to the
			// caller.
			valid = ValidItemsTable.containsKey(value);
		}
		return valid;
	}


	/**
	 *  sets a bool value, if that bool value equals the default value then
	 *  attribute is simply set to undefined. If no default value is set
	 *  then it is set like normal
	 *
	 * @param  value  bool value
	 */
	public void SetBoolValue(boolean value) {
		// Compares the converted string with DefaultValue, ignoring case; a match stores null, so
		// the default shows through.
		if (CONVERT.BoolToString(value).equalsIgnoreCase(DefaultValue)) {
			super.SetValue(null);
		}
		else {
			super.SetBoolValue(value);
		}
	}


	/**
	 *  Sets the defaultValue attribute of the DEFATTRIBUTE object
	 *
	 * @param  defValue  The new defaultValue value
	 */
	public void SetDefaultValue(String defValue) {
		DefaultValue = defValue;
	}


	/**
	 *  Sets the format
	 *
	 * @param  format  format of DataItem value
	 */
	public void SetFormat(int format) {
		Format = format;
	}


	/**
	 *  sets the int value, if int is same as default value then will just set
	 *  it to undefined. If no default value is set then it is set like
	 *  normal
	 *
	 * @param  value  int value
	 */
	public void SetIntValue(int value) {
		// Clamping happens before the default comparison, so with a ceiling of 10 and a default of
		// "10", SetIntValue(50) stores null.
		if (value > MaxIntValue){
			value = MaxIntValue;
		}
		
		if (Integer.toString(value).equalsIgnoreCase(DefaultValue)) {
			super.SetValue(null);
		}
		else {
			super.SetIntValue(value);
		}
	}
	
	public void SetMaxIntValue(int value) {
		// Does not change a stored value; the getters clamp on read.
		this.MaxIntValue = value;
	}


	/**
	 *  Sets the string value, if passed string is same as default value then
	 *  will just set it to undefined. If no default value is set then it
	 *  is set like normal
	 *
	 * @param  value  string value
	 */
	public void SetStrValue(String value) {
		// value must be non-null, because equalsIgnoreCase is called on it below. For int
		// attributes, a number above the ceiling is first replaced by the ceiling.
		if ((MaxIntValue < Integer.MAX_VALUE) && (DataType == 1)){
			int val = CONVERT.StrToInt(value, -1);
			if ((val != -1) && (val > MaxIntValue)){
				value = ""+MaxIntValue;
			}
		}
		if (value.equalsIgnoreCase(DefaultValue)) {
			super.SetValue(null);
		}
		else {
			super.SetStrValue(value);
		}
	}


	/**
	 *  Sets the uppercase attribute of the DEFATTRIBUTE object
	 *
	 * @param  upcase  The new uppercase value
	 */
	public void SetUppercase(boolean upcase) {
		Uppercase = upcase;
	}


	/**
	 *  Sets the list of items that are valid to be set.
	 *
	 * @param  items      list of valid items
	 */
	public void SetValidItems(String[] items) {
		// save the items in a hashtable
		if (items != null && items.length > 0) {
			// Each item is both key and value; a null or empty array instead clears the table, so
			// any value is allowed.
			ValidItemsTable = new STRINGHASH();
			for (int i = 0; i < items.length; i++) {
				ValidItemsTable.put(items[i], items[i]);
			}
			return;
		}

		ValidItemsTable = null;
	}


	/**
	 *  Sets a string value. If value set to the default value then it is just
	 *  set to NULL. If no default value is set then it is set like
	 *  normal
	 *
	 * @param  value  The new value value
	 */
	public void SetValue(String value) {
		// Unlike SetStrValue, no ceiling is applied here, and value must be non-null.
		if (value.equalsIgnoreCase(DefaultValue)) {
			super.SetValue(null);
		}
		else {
			super.SetValue(value);
		}
	}


	/**
	 *  this returns the attribute in the format that should be saved to a data
	 *  file. if showAll is set then it uses the ATTRIBUTE representation even
	 *  if no value is set, otherwise the same as toString()
	 *
	 * @param  showAll  set to true to show the attribute even without a value
	 * @return    String representation of the attribute
	 */
	public String ShowAttribute(boolean showAll) {
		// With showAll the ATTRIBUTE form is returned even when only the default exists; otherwise
		// an unset attribute gives an empty string.
		if (showAll) {
			return super.toString();
		}
		return this.toString();
	}


	/**
	 *  this returns the attribute in the format that should be saved to a data
	 *  file. Returns an empty string if no value is set.
	 *
	 *@return    String representation of the attribute
	 */
	public String toString() {
		
		// An attribute holding only its default produces nothing, so defaults are not written out.
		if (super.DoGetValue() == null) {
			return "";
		}

		return super.toString(); 
	}
}
