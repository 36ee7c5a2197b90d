package com.garvilia.util;

/** SMARTUPDATER defines an interface that describes a GUI component updater.  The
 * SMARTUPDATER and  SMARTCONTROL interfaces manage and render GUI components for
 * CONTAINER objects.
 * @see CONTAINER
 * @see SMARTCONTROL
 */
public interface SMARTUPDATER
{
	/** Get the value held for the SMARTCONTROL ctrl.
	 * @param ctrl  The control to get from.
	 * @return The value set, null if the control is invalid.
	 */
	String GetValue(SMARTCONTROL ctrl);

	/** Set the control with the value given.
	 * @param ctrl  The control to set.
	 * @param value	The value to set the control to.
	 */
	void SetValue(SMARTCONTROL ctrl, String value);

	/** Save all the updates stored by the object.
	 * @param saveTheChanges  true if changes are to be saved, false if not.
	 */
	void SaveChanges(boolean saveTheChanges);
}
