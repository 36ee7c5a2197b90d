/*
 * Extends PARAMACCESS with a getter and setter for a secondary PARAMACCESS object.
 */
package com.garvilia.util;

public interface SecondarySettingsHolderI extends PARAMACCESS {

	PARAMACCESS GetSecondarySettings();

	void SetSecondarySettings(PARAMACCESS secondarySettings);

	} // End interface SecondarySettingsHolderI
