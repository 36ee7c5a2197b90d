/*
 * Button codes are single-bit flags, so a set of buttons is their bitwise OR and a bitwise AND
 * tests membership; for example OkCancel is 1|2 = 3 and RetryWaitCancel is 16|64|2 = 82.
 */
package com.garvilia.util;

public class BTNCODES
{
	public static final int None      =  0;
	public static final int OK        =  1;
	public static final int Cancel    =  2;
	public static final int Yes       =  4;
	public static final int No        =  8;
	public static final int Retry     = 16;
	public static final int Exit      = 32;
	public static final int Wait      = 64;
	
	/**
	 * Fail has the same value as Cancel (2), so the two cannot be told apart.
	 */
	public static final int Fail        = Cancel;
	public static final int OkCancel    = OK|Cancel;
	public static final int RetryCancel = Retry|Cancel;
	public static final int RetryWaitCancel = Retry|Wait|Cancel;
	public static final int YesNo       = Yes|No;
	
	// these string values must correspond to the codes above
	public static final int BUTTON_CODES_VALUE[]   = {  None,   OK,   Cancel,   Yes,  No,  Retry,  Exit, Wait  };
	/**
	 * Each name sits at the same index as its code, so a code is looked up by index.
	 */
	public static final String BUTTON_CODES_DISPLAY[] = { "None", "OK", "Cancel", "Yes", "No", "Retry", "Exit", "Wait" };
}	// BTNCODES
