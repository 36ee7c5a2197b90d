package com.garvilia.util.dynamic;

import com.garvilia.xml.XMLPROPERTY;

/**
 * Defines objects that can accept an object's settings.
 */
public interface SETTINGSACCEPTORI
	{
	/**
	 * For plugin loading, we will provide a mechanism so that a class may accept the related XML settings so that they can be propagated to the desired class should they be needed or expected.
	 * 
	 * @param settings
	 */
	public void SetSettings( XMLPROPERTY settings );
	}
