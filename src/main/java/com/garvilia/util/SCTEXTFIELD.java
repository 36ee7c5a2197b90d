package com.garvilia.util;

/**
 * Extends the basic TEXTFIELD class to add additional data
 * manipulation capabilities.
 */
public class SCTEXTFIELD extends TEXTFIELD implements SMARTCONTROL
{
	/** Unique ID to identify this control. */
	private String ControlID;
	/** Default value */
	private String DefaultValue;
	/** True if min/max values should be validated */
	private boolean TestRange = false;
	/** Min value of this field */
	private int MinValue;
	/** Max value of this field */
	private int MaxValue;
	/** Minimum length of this field's data */
	private int MinLength = 0;
	/** Initial value of this control */
	private String InitialValue = null;
	
	public SCTEXTFIELD (String controlID, String defValue, int cols, int maxLen, int format)
	{
		super (cols, maxLen, format);
		
		ControlID    = controlID;
		DefaultValue = defValue;
	}
	
	/**
	 * Returns the ID or name of this text field.
	 */
	@Override
	public String GetControlID()
	{
		return ControlID;
	}
	
	/**
	 * Returns the default value for this text field.
	 */
	@Override
	public String GetDefault()
	{
		return DefaultValue;
	}
	
	/**
	 * Returns the initial value for this text field.
	 * 
	 * @see com.garvilia.util.SMARTCONTROL#GetInitialValue()
	 */
	@Override
	public String GetInitialValue()
	{
		return InitialValue;
	}
	
	/**
	 * Returns the current value of this text field.
	 */
	@Override
	public String GetValue()
	{
		return getText();
	}
	
	/**
	 * Sets the ID/name for this text field.
	 * 
	 * @param id The new ID/name for this text field.
	 */
	public void SetControlID (String id)
	{
		ControlID = id;
	}
	
	/**
	 * Sets the initial value for this text field.
	 */
	public void SetInitialValue (String value)
	{
		// The text is shown first, then recorded. A non-null InitialValue makes later SetValue
		// calls do nothing.
		this.setText (value);
		InitialValue = value;
	}
	
	/**
	 * Sets the minimum length of the value
	 * of this text field.
	 * 
	 * @param len The min length for this text field's contents.
	 */
	public void SetMinLength (int len)
	{
		MinLength = len;
	}
	
	/**
	 * Sets the min/max values for this control.
	 * 
	 * @param min
	 * @param max
	 */
	public void SetRange (int min, int max)
	{
		// Range checking stays on once enabled. There is no call that turns it off.
		TestRange = true;
		MinValue = min;
		MaxValue = max;
	}
	
	/**
	 * Sets the value of this text field, unless an initial value was set.
	 * 
	 * @param newValue The new value for this text field.
	 */
	@Override
	public void SetValue (String newValue)
	{
		// Once an initial value is set, it takes precedence, and SetValue leaves the text
		// unchanged.
		if (InitialValue == null)
		{
			this.setText (newValue);
		}
	}
	
	/**
	 * Determines if the value of this text field is valid.
	 */
	@Override
	public boolean IsValid ()
	{
		// The length check runs first, so a too-short value fails before any range test.
		if (this.getText().length() < MinLength)
		{
			return false;
		}
		
		if (TestRange)
		{
			// Text that is not a number becomes -1, so it fails whenever MinValue is above -1.
			int value = CONVERT.StrToInt (this.getText(), -1);
			
			if (value < MinValue  ||  value > MaxValue)
				return false;
		}
		
		// When format flag 32 is set, an empty field is invalid even if MinLength is 0.
		if (this.IsFormatSet(32)  &&  this.IsEmpty())
		{
			return false;
		}
		
		return true;
	}
}
