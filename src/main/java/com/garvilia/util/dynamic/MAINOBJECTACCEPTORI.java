package com.garvilia.util.dynamic;

/**
 * Defines the methods necessary for an object to accept a main callback object upon its load.
 */
public interface MAINOBJECTACCEPTORI
	{
	/**
	 * Pass in a callback object for the main. When the object has more than one parent, this may get called repeatedly to tell the object all its parents.
	 * 
	 * @param mainObject
	 */
	public void SetMainObject( Object mainObject );
	}
