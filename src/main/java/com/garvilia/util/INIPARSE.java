package com.garvilia.util;

import com.garvilia.util.trace.TRACEI;

/**
 * This class serves as a parser that takes a string which contains
 * .ini syntax and creates {@link INISECTN} objects based on the string.
 */

public final class INIPARSE
{

	private TRACEI	MC;

	/** Flag indicating if the values to the right of the equal sign should be trimmed */
	private boolean				TrimValues, AsText;
	/* The contents of the file to parse */
	private String[] 	FileContents;
	/** The current line of characters that is being read */
	private int 			CurLine = 0;
	/** Section name that is returned if a section with no name is read */
	public static final String 		DEFAULT_SECTION_NAME = "****UNNAMED****";

	/**
	 * Create a new INIPARSE object from the contents of a .ini file.
	 * 
	 * @param aTrimValues	Flag indicating whether the values to the right of the
	 *						equal sign should be trimmed of white space.
	 */
	public INIPARSE(String aFileContents, boolean aTrimValues, MCTRACE aMC)
	{
		this(aFileContents, aTrimValues, (TRACEI)aMC);
	}
	public INIPARSE(String aFileContents, boolean aTrimValues, TRACEI aMC)
	{
		this(aFileContents, aTrimValues, INIFILE.AS_INI, aMC);
	}
	public INIPARSE(String aFileContents, boolean aTrimValues, boolean aAsTxt, MCTRACE aMC)
	{
		this(aFileContents, aTrimValues, aAsTxt, (TRACEI)aMC);
	}
	public INIPARSE(String aFileContents, boolean aTrimValues, boolean aAsTxt, TRACEI aMC)
	{
		FileContents = CONVERT.GetLines(aFileContents, aTrimValues);
		TrimValues = aTrimValues;
		AsText = aAsTxt;
		MC = aMC;
	}

	/**
	 * Extract a section name from the title that occurs in between two braces "[]"
	 * 
	 * @return The name of the section found.
	 */
	private String FindSectionName()
	{
		String sectionName, possibleSectionName, sectionWithBrackets = null;
		
		sectionName = null;
		do
		{
			// find first line
			possibleSectionName = PeekNextLine();
			
			if(possibleSectionName == null)
			{
				/* If we have nothing to read, get out of this method. */
				break;
			}
			else
			{
				/* Have we found the start of a section? */
				if(possibleSectionName.trim().length() > 0)
				{
					if(IsValidSectionName(possibleSectionName))
					{
						sectionWithBrackets = GetNextLine().trim();
						int length = sectionWithBrackets.length();
						sectionName = sectionWithBrackets.substring(1, length - 1);
					}
					else
					{
						sectionName = DEFAULT_SECTION_NAME;
					}
					break;
				}
				else
				{
					/* Ignore this line and go to the next one. */
					GetNextLine();
				}
			}
		}
		while(true);
		
		return sectionName;
	}
	

	
	/**
	 * Remove the next available line from the top of the file.
	 * 
	 * @return	Return the next available line from the top of the file.
	 */
	private String GetNextLine()
	{		
		String result = PeekNextLine();
		CurLine++;
		return result;
	}

	/**
	 * Method checks whether the given string is a valid section name.
	 * 
	 * @param aName	The String to check.
	 * @return Returns true if the specified string is a valid INI section name, false otherwise.
	 */
	private boolean IsValidSectionName(String aName)
	{
		boolean result = false;
		aName = aName.trim();
		if(aName.length() > 2)
		{
			if(aName.startsWith("[")
				&& aName.endsWith("]"))
			{
				result = true;
			}
		}
		return result;
	}

	/**
	 * Method reads the next available line of text on the top of the file.
	 * This method does not modify any references to the next line of the file.
	 * 
	 * @return Returns the next line of the file or null if no lines are left.
	 */
	private String PeekNextLine()
	{
		String result = null;
		if((CurLine >= 0) && (CurLine < FileContents.length))
		{
			result = FileContents[CurLine];
		}
		return result;
	}
	/**
	 * Read the next natural section of the file sent in.  A natural section is
	 * defined as a section from one section header to the next section header.
	 * 
	 * @return The next natural section of the file.
	 */
	public INISECTN ReadSection()
	{
		String 		secName;
		INISECTN	result = null;
	
		secName = FindSectionName();			
		if(secName == null)
		{
			return result;
		}
		result = new INISECTN(secName, TrimValues, AsText, MC);
		/* Read all the lines until we hit the next section. */
		while(true)
		{
			String line = PeekNextLine();
			if((line == null) || IsValidSectionName(line))
			{
				break;
			}
			else
			{			
				line = GetNextLine();
				if(line.length() > 0)
				{
					result.AddLine(line);
				}
			}
		}
			
		return result;
	}
}
