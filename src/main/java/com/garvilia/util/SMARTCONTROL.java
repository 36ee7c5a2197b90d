package com.garvilia.util;

/** SMARTCONTROL defines an interface that describes a GUI component.  The interface
 * is meant to be used by a CONTAINER object and a set of SMARTUPDATER objects in order
 * to automate much of the task of putting GUI components on a container, testing their results,
 * and retrieving them from the object.
 * @see CONTAINER
 * @see SMARTUPDATER
 */
public interface SMARTCONTROL
{
	/** Get the controls identifier for use when updating it.
	 * @return The control id
	 */
	String GetControlID();

	/** Get the default value for this control.  If the user does not enter information
	 * in this field it will be set to the default value, and the default value will be
	 * put in the text area when it is first displayed.  This is used during IsValid() checks.
	 * @return null means the customer must enter data
	 */
	String GetDefault();

	/** Get the initial value to display in the control.  The value can also be set in the language
	 * resources, which this method overrides.
	 * @return null means the initial value is blank.
	 */
	String GetInitialValue();

	/** Get the current value of this control.  It is a good idea to be able to pass this back into SetValue.
	 * @return The value of the control, null if no value present.
	 */
	String GetValue();

	/** Sets the value in the control.
	 * @param value The new value for the control.
	 */
	void SetValue(String value);

	/** Checks the control for a valid value.  The tests include: Is it mandatory? Is it unset? Is everything ok?
	 * @return True if the control has a valid value (including null), false if not.
	 */
	boolean IsValid();

	/**Check to see if the control is interactive.  If false, this control should be fixed at the
	 * value returned by GetValue() when this method was called.
	 */
	boolean isEnabled();
}
