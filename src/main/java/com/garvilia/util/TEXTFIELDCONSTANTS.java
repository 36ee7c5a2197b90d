package com.garvilia.util;

public class TEXTFIELDCONSTANTS {
	/***
		*** Constants
	 ***/

	// Valid input constants.
	public static final int AllowAll			  = 0;
	public static final int AllowAlpha    	  = 1;
	public static final int AllowNumbers  	  = 2;
	public static final int AllowAlphaNumeric = 3;
	public static final int UpperCase		  = 4;
	public static final int NoSpace 			  = 8;
	public static final int AllowNone		  = 16;    // Display only.
	public static final int EntryRequired	  = 32;    // Field required on edit.
	public static final int AutoAdvance 	  = 64;		// Auto advance when full.
	public static final int RightJustify	  = 128;	// Right justify.  NOTE: if returning
																// data for this type of field you'll need
																// to trim off the padding spaces.
	public static final int SpaceValidEntry  = 256;  // A single space is an entry.
	} // End class TEXTFIELDCONSTANTS
