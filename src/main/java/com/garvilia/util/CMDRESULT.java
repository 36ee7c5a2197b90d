package com.garvilia.util;

public class CMDRESULT
{
	//
	// Data memebers.
	//

	public boolean ResultSuccess = true;
	public String ResultString;	        // Result string if operation succeeded.
	public Object ResultObject;	        // Result object.
	public String ErrorString;	        // Error if operation failed.
	public String DebuggingString;	    // Debugging string if display in debug mode.
	
	public long         DurationMS;         // If not negative, command duration to display.  
	public boolean      DisplayDurationMS;  // If true and DurationMS not negative, display command duration.

	//
	// Constructor.
	//

	public CMDRESULT()
	{
		this(null, null);
	}

	public CMDRESULT(String successString, String errorString)
	{
		// Save the error if one is set, otherwise the success string.

		if (BASUTIL.IsStringSet(errorString))
		{
			SetError(errorString);
		}
		else
		{
			ResultString = successString;
		}
	}

	public static CMDRESULT FormError(String fErrorString)
	{
		CMDRESULT cmdCmdResult = new CMDRESULT();
		cmdCmdResult.SetError(fErrorString);
		return cmdCmdResult;
	}

	//
	// Public methods.
	//

	public String GetDisplayString()
	{
		StringBuffer strResult = new StringBuffer();

		if (BASUTIL.IsStringSet(ResultString))
		{
			strResult.append(ResultString);
		}

		if (BASUTIL.IsStringSet(ErrorString))
		{
			if (strResult.length() > 0)
			{
				strResult.append("\n");
			}
			strResult.append("Error: ");
			strResult.append(ErrorString);
		}

		if (BASUTIL.IsStringSet(DebuggingString))
		{
			if (strResult.length() > 0)
			{
				strResult.append("\n");
			}
			strResult.append("Debug: ");
			strResult.append(DebuggingString);
		}

		if (DisplayDurationMS && DurationMS >= 0)
		{
			strResult.append("\n");
			strResult.append("Command duration: ");
			strResult.append(DurationMS);
			strResult.append(" ms");
		}

		return strResult.toString();
	}	// GetDisplayString

	public void SetError(String sError)
	{
		ErrorString = sError;
		ResultSuccess = false;
	}

	public void SetResultString(String sResultString)
	{
		ResultString = sResultString;
	}

	//
	// Public methods overriding Object.
	//

	public String toString()
	{
		return GetDisplayString();
	}
}	// CMDRESULT
