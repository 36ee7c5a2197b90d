package com.garvilia.util.dynamic;

/**
 * For implementation by any object which allows for a detailed representation for debug.
 * 
 *
 */
public interface DEBUGINFOI {
	
	/**
	 * Get debug info on this object.
	 * @param isMultiLine is multi line, true gives more complete info.
	 * @return detailed debug info string.
	 */
	public String GetDebugInfo(boolean isMultiLine);

}
