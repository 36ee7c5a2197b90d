package com.garvilia.util.swing;

import com.garvilia.util.BASUTIL;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.SMARTCONTROL;

import java.awt.Dimension;

/**
Smart JLABEL control.
*/
public class SCJLABEL extends JLABEL implements SMARTCONTROL {

	/**
	An id for this control in a set of smart controls.
	*/
	private String ControlID;

	/**
	The default value for this control.
	*/
	private String DefaultValue;

	/**
	Trace context of the application.
	*/
	private MCTRACE MC;

	/**
	Indicates that an initial value has been set.
	*/
	private boolean InitialValueSet = false;

	/**
	The current value for the control.
	*/
	private String ControlValue;

	/**
	We can track changes in the value via tracking the initial value of the
	control.
	*/
	private String InitialValue;

	/**
	Flag indicating required field.
	*/
	private boolean Required;

	/**
	Creates the label with a blank text.
	@param controlID An id for this control in a set of smart controls.
	@param defValue The default value for this control.
	@param mc Trace context of the application.
	*/
	public SCJLABEL(String controlID, String defValue, MCTRACE mc) {

		super(" ");
		ControlID = controlID;
		DefaultValue = defValue;
		MC = mc;

	}

	/**
	Returns an id for this control in a set of smart controls.
	@return id for this control in a set of smart controls.
	*/
	public String GetControlID() {

		return ControlID;

	}

	/**
	Returns the default value for this control.
	@return the default value for this control.
	*/
	public String GetDefault() {

		return DefaultValue;

	}

	/**
	Returns the the initial value for this control.
	@return the initial value for this control.
	*/
	public String GetInitialValue() {

		if (InitialValueSet)
			return InitialValue;

		return null;

	}

	/**
	Returns the the current value for this control.
	@return the current value for this control.
	*/
	public String GetValue() {

		return ControlValue;

	}

	public Dimension getPreferredSize() {

		Dimension d = super.getPreferredSize();
		return d;

	}

	/**
	Sets the the current value for this control.
	@param newValue String value to set.
	*/
	public void SetValue(String newValue) {

		ControlValue = newValue;
		if (!InitialValueSet) {

			InitialValue = newValue;
			InitialValueSet = true;

		}
		if (BASUTIL.IsStringSet(newValue)) {

			setText(newValue);

		}
		else
			setText(" ");

	}

	/**
	Lets caller mark input required.
	*/
	public void SetRequired(boolean required) {

		Required = required;

	}

	/**
	If input is required for this control, we will need to check if a user
	has entered a value.
	@return true is valid.
	*/
	public boolean IsValid() {

		if (Required)
			return BASUTIL.IsStringSet(GetValue());

		return true;

	}

}
