/*
 * Holds two fixed char code constants, valued 1 and 16, for other code to share.
 */
package com.garvilia.mbridge;

public class AMCODES {
	public static final char TRIGGER_LEIN_CONNECT_TO_MAP = 1;
	
	public static final char GET_MAP_ALLOWED_DESTS = 16;

} // end AMCODES
