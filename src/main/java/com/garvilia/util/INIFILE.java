package com.garvilia.util;

import com.garvilia.util.trace.TRACEI;

import java.util.Vector;

/**
 * Class for storing the information contained in a .ini file.
 */

public class INIFILE implements SectionedParamAccessI
{

	public static final boolean TRIM_VALUES = true;
	public static final boolean NO_TRIM = false;
	
	public static final boolean AS_TEXT = true;
	public static final boolean AS_INI = false;
	
	public static final String STANDARD_SEC_NAME = "General";
	private boolean TrimValues;
	private boolean AsText;
	
    private Vector Sections;
    protected TRACEI MC;

	/**
	 * Create from the contents of an .ini file.
	 */
	public INIFILE(String aFileContents, MCTRACE aMC)
	{
		this(aFileContents, (TRACEI)aMC);
	}
	/**
	 * Create from the contents of an .ini file.
	 */
	public INIFILE(String aFileContents, TRACEI aMC)
	{
		this(aFileContents, NO_TRIM, AS_INI, aMC);
	}
	/**
	 * Create from the contents of an .ini file.
	 */
	public INIFILE(String aFileContents, boolean aTrimValues, MCTRACE aMC)
	{
		this(aFileContents, aTrimValues, (TRACEI)aMC);
	}
	/**
	 * Create from the contents of an .ini file.
	 */
	public INIFILE(String aFileContents, boolean aTrimValues, TRACEI aMC)
	{
		this(aFileContents, aTrimValues, AS_INI, aMC);
	}
	
	public INIFILE(String aFileContents, boolean aTrimValues, boolean aAsTxt, MCTRACE aMC)
	{
		this(aFileContents, aTrimValues, aAsTxt, (TRACEI)aMC);
	}
	
	public INIFILE(String aFileContents, boolean aTrimValues, boolean aAsTxt, TRACEI aMC)
	{
		TrimValues = aTrimValues;
		AsText = aAsTxt;
		MC = aMC;		
		Sections = new Vector();
		ReadSections(aFileContents, aTrimValues, aAsTxt);
	}
	
    public void AddSection(String aSecName)
    {
    	INISECTN sec = new INISECTN(aSecName, TrimValues, AsText, MC);
		AddSection(sec);
    }
    public void AddSection(INISECTN aSec)
    {
    	Sections.addElement(aSec);
    }

	public void DuplicateSection(String aNewName, INISECTN aOldSec)
	{
    	INISECTN dup = new INISECTN(aNewName, aOldSec);
		
		//	Add 
		AddSection(dup);
	}    
    public int GetNumSections() 
    {
		return Sections.size();
	}
    public String getParameter(String aSectionName, String aParamName)
    {
    	return GetValue(aSectionName, aParamName);
    }

    public boolean getParameter(String aSectionName, String aParamName, boolean aDefault)
    {
    	return GetValue(aSectionName, aParamName, aDefault);
    }

    public char getParameter(String aSectionName, String aParamName, char aDefault)
    {
    	return GetValue(aSectionName, aParamName, aDefault);
    }

    public int getParameter(String aSectionName, String aParamName, int aDefault)
    {
    	return GetValue(aSectionName, aParamName, aDefault);
    }

    public String getParameter(String aSectionName, String aParamName, String aDefault)
    {
    	return GetValue(aSectionName, aParamName, aDefault);
    }

    public PARAMSTORAGE getSection(String aName)
    {
    	return GetSection(aName);
    }
    
	/**
	 * Return the section with the specified index.
	 */
	public INISECTN GetSection(int aSecNum)
	{
		INISECTN result = null;

		//  Check if the section number is valid.
		if ((aSecNum >= 0) && (aSecNum < Sections.size()))
		{
			result = (INISECTN) Sections.elementAt(aSecNum);
		}

		return result;
	}
	/*
	 *  Return the section with the specified name.  If not found, return null.
	 */
	public INISECTN GetSection(String aName)
	{
		INISECTN	curSection, result = null;
		int			i, numSections;
		
		for (i = 0, numSections = Sections.size(); i < numSections; i++)
		{
			curSection = GetSection(i);
			if (curSection.GetName().equalsIgnoreCase(aName))
			{
				result = curSection;
				break;
			}
		}
		
		return result;
	}
	/**
	 * Return the section with the specified name or create it if it's not found.
	 */
	public INISECTN GetSectionCreated(String aSecName)
	{
		INISECTN result = GetSection(aSecName);
		if(result == null)
		{
			result = new INISECTN(aSecName, TrimValues, AsText, MC);
			AddSection(result);
		}
		return result;
	}

    public String[] getSectionNames()
    {
    	return GetSectionNames();
    }
    
	/**
	 * Return the names of the sections in this file.
	 */
	public String[] GetSectionNames()
	{
		int			i, numSections;
		String[]	names;
		INISECTN	curSection;
		
		numSections = Sections.size();
		names = new String[numSections];
		for (i = 0; i < numSections; i++)
		{
			curSection = GetSection(i);
			names[i] = curSection.GetName();
		}
		
		return names;
	}
	/*
		Get the section that stores standard values.
	*/
	public INISECTN GetStandardSection()
	{
		return GetSectionCreated(STANDARD_SEC_NAME);
	}
	/**
	 * This method searches for the value associated with the specified section name and
	 * key name.  If it is not found, null is returned.
	 */
	public String GetValue(String aSecName, String aKey)
	{
		String retStr = null;

		INISECTN section = GetSection(aSecName);
		if (section != null)
		{
			retStr = section.GetValue(aKey);
		}

		return retStr;
	}
	/**
	 * This method searches for the value associated with the specified section name and
	 * key name.  If it is not found, the default value is returned.
	 */
	public boolean GetValue(String aSecName,  String aKey, boolean aDefValue)
	{
		INISECTN section = GetSection(aSecName);

		if (section == null)
		{
			return aDefValue;
		}
		else
		{
			return section.GetValue(aKey, aDefValue);
		}
	}
	/**
	 * This method searches for the value associated with the specified section name and
	 * key name.  If it is not found, the default value is returned.
	 */
	public char GetValue(String aSecName,  String aKey, char aDefValue)
	{
		INISECTN section = GetSection(aSecName);

		if (section == null)
		{
			return aDefValue;
		}
		else
		{
			return section.GetValue(aKey, aDefValue);
		}
	}
	/**
	 * This method searches for the value associated with the specified section name and
	 * key name.  If it is not found, the default value is returned.
	 */
	public int GetValue(String aSecName,  String aKey, int aDefValue)
	{
		INISECTN section = GetSection(aSecName);

		if (section == null)
		{
			return aDefValue;
		}
		else
		{
			return section.GetValue(aKey, aDefValue);
		}
	}
	/**
	 * This method searches for the value associated with the specified section name and
	 * key name.  If it is not found, the default value is returned.
	 */
	public String GetValue(String aSecName, String aKey, String aDefValue)
	{
		INISECTN section = GetSection(aSecName);

		if (section == null)
		{
			return aDefValue;
		}
		else
		{
			return section.GetValue(aKey, aDefValue);
		}
	}
	/**
	 * This static method will load an INI file, breaking its contents
	 * up into sections.
	 * 
	 * @param aDir		Directory access used to read the file.
	 * @param aFileName	Name of the INI file to load.
	 * @return Returns a reference to the newly created INIFILE object, or null
	 *         if the file could not be read.
	 */
	public static INIFILE LoadINI(DIRCMDSI aDir, String aFileName, MCTRACE aMC)
	{	
		return LoadINI(aDir, aFileName, (TRACEI)aMC);
	}
	public static INIFILE LoadINI(DIRCMDSI aDir, String aFileName, TRACEI aMC)
	{				
		String contents = aDir.ReadFile(aFileName, "Load .ini");
		if(contents != null)
		{
			return new INIFILE(contents, aMC);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Parse the contents of an .ini file into the various {@link INISECTN}
	 * objects that make up this ini file.
	 * 
	 * @param aFileContents	The contents of the file to parse.
	 * @param aTrimValues	Flag indicating whether the values to the right of the
	 *						equal sign should be trimmed of white space.
	 */
	protected void ReadSections(String aFileContents, boolean aTrimValues, boolean aAsTxt)
	{
		INISECTN curSec;
        
		INIPARSE parser = new INIPARSE(aFileContents, aTrimValues, aAsTxt, MC);
		
		do
		{
			curSec = parser.ReadSection();
            if (curSec != null)
            {
	            AddSection(curSec);
            }
		} while(curSec != null);
		
	}

	/*
	 * Remove a section at a particular index.  Does nothing if the index specified is invalid.
	 * 
	 * Parameters: 	aSecNum - index of the section to be removed.
	 * 
	 * Returns:		True if the section was removed, false otherwise.
	 */
	public boolean RemoveSection(int aSecNum)
	{
		//  Check if the section number is valid.
		if ((aSecNum >= 0) && (aSecNum < Sections.size()))
		{
			Sections.removeElementAt(aSecNum);
			return true;
		}

		return false;
	}
	/*
	 * Remove a section with the specified name.
	 * 
	 * Parameters: 	aName  - The name of the section to be removed.
	 * 
	 * Returns:		True if the section was removed, false otherwise.
	 */
	public boolean RemoveSection(String aName)
	{
		INISECTN	curSection;
		int			i, numSections;
		
		for (i = 0, numSections = Sections.size(); i < numSections; i++)
		{
			curSection = GetSection(i);
			if (curSection.GetName().equalsIgnoreCase(aName))
			{
				Sections.removeElementAt(i);
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Replace a section at a particular index with a new one.
	 * 
	 * @param aSecNum	Index of the section that will be replaced.
	 * @param aSec		All new section to put in the same place.
	 * 
	 * @return	Returns true if the section was successfully replaced, false otherwise.
	 */
	public boolean ReplaceSection(int aSecNum, INISECTN aSec)
	{
		//  Check if the section number is valid.
		if ((aSecNum >= 0) && (aSecNum < Sections.size()))
		{
			Sections.setElementAt(aSec, aSecNum);
			return true;
		}

		return false;
	}
	/**
	 * Directly search for a string constant in a file and return the value associated with it.
	 * 
	 * @param aKey				Key to search for.
	 * @param aStopAtFirstMatch	Return the first matching value instead of the last value in the file.
	 * 
	 * @return Returns the value of the key found in the file.
	 */
	public String SearchForValue(String aKey, boolean aStopAtFirstMatch)
	{
		String result = null;
		String sectionName;
		String[] sectionNames = GetSectionNames();		
		int numGroups = sectionNames.length;		
		for(int i = 0; i < numGroups; i++)
		{			
			if(aStopAtFirstMatch && (result != null))
			{
				break;
			}
			else
			{
				sectionName = sectionNames[i];
				result = GetValue(sectionName, aKey, result);
			}
		}		
		return result;
	}
	/**
	 * Create a new .ini contents that will match the format of an .ini file.
	 * 
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		
		if(Sections != null)
		{
			int numSections = Sections.size();
			INISECTN curSection;
			String sectionContents;
			for (int i = 0; i < numSections; i++)
			{			
				curSection = GetSection(i);
				if(curSection != null)
				{
					sectionContents = curSection.toString();
					buf.append(sectionContents);
					if(i < (numSections - 1))
					{
						buf.append("\n");
					}
				}
			}
		}
		return buf.toString();
	}
	/**
	 * Write the contents of this .ini file to disk.
	 * 
	 * @return	Returns true if the operation succeeded, otherwise false.
	 */
	public boolean WriteINI(DIRCMDSI aDir, String aFileName, MCTRACE aMC)
	{
		return aDir.WriteFile(aFileName, toString(), "Write .ini");
	}
	
}
