package com.garvilia.util;

/**
 * This interface allows OSUB classes access to parameters stored in the higher 
 * laying application runtime or stored internally by the implementing class.
 * */

public interface PARAMACCESS 
{
	char GetParameter (String name, char def);

	String GetParameter(String name, String def);
	
	int GetParameter (String name, int def);
	
	boolean GetParameter (String name, boolean def);
	
	/** @return null if no parameters are available or an array of parameter names */
	String[] GetParameterList();
	

}
