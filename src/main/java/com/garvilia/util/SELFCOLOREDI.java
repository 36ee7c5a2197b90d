package com.garvilia.util;

import java.awt.Color;

/** An interface implemented by classes that know their own colors.
 */
public interface SELFCOLOREDI
{
	/** Return an array of colors that covers all possible colors present in the
	 * object.
	 * @param args	Additional arguments
	 * @return  An array of all colors in the object.  If no colors are present, null
	 * 			is returned.
	 */
	Color[] GetColors(Object args);
}
