/*
 * Each typed accessor turns its default into text, calls the subclass's String GetParameter with
 * it, and converts the returned text back, so subclasses implement only the String lookup.
 */
package com.garvilia.util;

/**
 * Derives the char, int and boolean parameter accessors from the String one.
 * */
public abstract class PARAMACCESSADAPTER implements PARAMACCESS
{
	public char GetParameter (String name, char def)
	{
		String value = GetParameter(name, def+"");
		if(value == null || value.length() == 0) return def;
		
		// Only the first character counts, upper-cased, so "yes" yields 'Y'.
		return BASUTIL.UpCase(value.charAt(0));
	}
	
	public int GetParameter (String name, int def)
	{
		String value = GetParameter(name, def+"");
		return CONVERT.StrToInt(value, def);
	}
	
	public boolean GetParameter (String name, boolean def)
	{
		String value = GetParameter(name, (def ? "T" : "F") );
		return CONVERT.StrToBool(value);
	}
	
}
