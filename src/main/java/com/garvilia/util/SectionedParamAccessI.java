package com.garvilia.util;

//
// Add support for parameters grouped by named sections in an otherwise-flat file format.
//
public interface SectionedParamAccessI {
	//
	// Public API

	PARAMSTORAGE getSection(String sectName);

	String[] getSectionNames();

	String getParameter(String sectName, String group);

	boolean getParameter(String sectName, String group, boolean defVal);

	char getParameter(String sectName, String group, char defVal);

	int getParameter(String sectName, String group, int defVal);

	String getParameter(String sectName, String group, String defVal);

	}
