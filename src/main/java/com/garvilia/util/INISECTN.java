package com.garvilia.util;

import com.garvilia.util.trace.TRACEI;

import java.util.Vector;

/**
 * This class will store one .ini file section.
 */
public class INISECTN implements PARAMSTORAGE, SecondarySettingsHolderI
{
	/** Flag indicating if the values to the right of the equal sign should be trimmed */
	public static final boolean  TRIM_VALUES = true,
										 DONT_TRIM_VALUES = false;

	/** The name of this section */
	private String 	SectionName;
	/** Vector of keys and values which make up this section */
	private Vector 	Keys;
	/** The number of keys in this section */
	private int 	NumKeys;
	
	private TRACEI MC;

	/** Flag indicating if the values to the right of the equal sign should be trimmed */
	private boolean TrimValues, AsText;
	
	private boolean Modifed = false;
    private PARAMACCESS	SecondarySetting;

	public INISECTN(String aSectionName, boolean aTrimValues)
	{
		this(aSectionName, aTrimValues, (TRACEI)null);
	}
	public INISECTN(String aSectionName, boolean aTrimValues, MCTRACE aMC)
	{
		this(aSectionName, aTrimValues, INIFILE.AS_INI, (TRACEI)aMC);
	}
	public INISECTN(String aSectionName, boolean aTrimValues, TRACEI aMC)
	{
		this(aSectionName, aTrimValues, INIFILE.AS_INI, aMC);
	}

	/**
	 *  Create an empty section with the specified name.
	 */
	public INISECTN(String aSectionName, boolean aTrimValues, boolean aAsTxt, MCTRACE aMC)
	{
		this(aSectionName, aTrimValues, aAsTxt, (TRACEI)aMC);
	}
	public INISECTN(String aSectionName, boolean aTrimValues, boolean aAsTxt, TRACEI aMC)
	{
		SectionName = aSectionName;
		TrimValues = aTrimValues;
		AsText = aAsTxt;
		MC = aMC;
		Keys = new Vector();
		NumKeys = 0;
	}
	
	/**
	 *  Copy constructor.
	 */
	public INISECTN(String aSectionName, INISECTN aOldSection)
	{
		SectionName = aSectionName;
		TrimValues = aOldSection.TrimValues;
		AsText = aOldSection.AsText;
		SecondarySetting = aOldSection.SecondarySetting;
		MC = aOldSection.MC;
    	KEYANDVAL item;
		int curKeyNum, numKeys = aOldSection.Keys.size();
		Keys = new Vector(numKeys);
		NumKeys = 0;
		for (curKeyNum = 0; curKeyNum < numKeys; curKeyNum++)
		{
			item = aOldSection.GetKeyAndVal(curKeyNum);
			Keys.addElement(new KEYANDVAL(item));
			if (!item.IsComment())
			{
				NumKeys++;
			}
		}
	}
	
	/*
	 * Create a section and add new keys and values to it.  Each key and value is separated by a newline.
	 * 
	 * Parameters:	SectionName - The name of the new section.
	 * 				Contents    - String containing the keys and values.  Each key and value is separated by a newline.
	 *				TrimValues  - Flag indicating if the values to the right of the equal sign should be trimmed.
	 */
	public INISECTN(String aSectionName, String aContents, boolean aTrimValues, boolean aAsTxt, MCTRACE aMC)
	{
		this(aSectionName, aContents, aTrimValues, aAsTxt, (TRACEI)aMC);
	}
	public INISECTN(String aSectionName, String aContents, boolean aTrimValues, boolean aAsTxt, TRACEI aMC)
	{
		this(aSectionName, aTrimValues, aAsTxt, aMC);
		
		if(aContents != null)
		{
			String[] lines = BASUTIL.GetLines(aContents);
						
			for(int i = 0; i < lines.length; i++)
			{
				AddLine(lines[i]);
			}
		}
	}

	/**
	 * Add a comment to this section.
	 * 
	 * @param aComment	The comment to add.
	 */
	public void AddComment(String aComment)
	{
		Keys.addElement(new KEYANDVAL(aComment));
	}
	
	/*
	 * Add a new key and value to the section.
	 * 
	 * Parameters:	aKey   - Name of the key.
	 * 				aValue - Value of the key.
	 */
	private void AddKey(String aKey, String aValue)
	{
		Keys.addElement(new KEYANDVAL(aKey, aValue));
		NumKeys++;
	}

	/**
	 * This method adds a line of text to the .ini file section.
	 * 
	 * @param aLine The line to add.  It must be of the form "Key=Value" to be interpreted
	 * 				as a key and a value.  Otherwise this line is treated as a comment.
	 * 				In text mode every line is treated as a comment.
	 */
	public void AddLine(String aLine)
	{
		/* If we didn't receive a line to parse, get out now. */
		if(aLine == null)
		{
			return;
		}

		if(!IsAsText())
		{
			/* Blank lines and lines starting with a comment character are comments. */
			String tempLine = aLine.trim();
			if((tempLine.length() > 0)
				&& !tempLine.startsWith(";")
				&& !tempLine.startsWith("=")
				&& !tempLine.startsWith("#"))
			{
				String procLine = aLine;
				String val = "";
				String key;
				int index = procLine.indexOf('=');
				if(index > 0)
				{
					key = procLine.substring(0, index);
					key = key.trim();
					
					val = procLine.substring(index + 1);
					if(IsTrimValues())
					{
						val = val.trim();
					}
				}
				else
				{
					key = procLine.trim();
				}
				if(key.length() > 0)
				{
					SetValue(key, val);
					return;
				}
			}
		}
			
		AddComment(aLine);
	}
	public static INISECTN CreateSection(String aSectionName, String aSectionContents,
		boolean aTrimValues, MCTRACE aMC)
	{
		return CreateSection(aSectionName, aSectionContents, aTrimValues, (TRACEI)aMC);
	}
	public static INISECTN CreateSection(String aSectionName, String aSectionContents,
		boolean aTrimValues, TRACEI aMC)
	{
		return CreateSection(aSectionName, aSectionContents, aTrimValues, false, aMC);
	}

	public static INISECTN CreateSection(String aSectionName, String aSectionContents,
		boolean aTrimValues, boolean aAsTxt, MCTRACE aMC)
	{			
		return CreateSection(aSectionName, aSectionContents, aTrimValues, aAsTxt, (TRACEI)aMC);
	}
	public static INISECTN CreateSection(String aSectionName, String aSectionContents,
		boolean aTrimValues, boolean aAsTxt, TRACEI aMC)
	{			
		INISECTN sec = new INISECTN(aSectionName, aSectionContents, aTrimValues, aAsTxt, aMC);
		return sec;
	}
	
	/**
	 * Make an INISECTN object out of a parameter list.
	 * 
	 * @return	The INISECTN object corresponding to the parameter list.
	 */
	public static INISECTN CreateSection(String aSectionName, String aSectionContents,
		String aRowSep, String aKeyValSep, MCTRACE aMC)
	{
		return CreateSection(aSectionName, aSectionContents, aRowSep, aKeyValSep, (TRACEI)aMC);
	}
	public static INISECTN CreateSection(String aSectionName, String aSectionContents,
		String aRowSep, String aKeyValSep, TRACEI aMC)
	{
		//	Create the section
		INISECTN table = new INISECTN(aSectionName, false, aMC);

		//	Break into rows
		String[] rows = BASUTIL.Split(aSectionContents, aRowSep);

		//	Go through the rows
		String row;
		for(int rowIndex = 0; rowIndex < rows.length; rowIndex++)
		{
			//	Check this row
			row = rows[rowIndex];
			if(STRUTIL.IsStringSet(row) == true)
			{
				String[] keyVal = BASUTIL.SplitIn2(row, aKeyValSep);
				table.SetValue(keyVal[0], keyVal[1]);
			}
		}

		//	Done
		return table;
	}
	
	public boolean equals(Object aObj)
	{
		boolean result = false;
		if(aObj instanceof INISECTN)
		{
			INISECTN section = (INISECTN)aObj;
			if(SectionName.equals(section.GetName()) == false)
			{
				result = false;
			}
			else
			{
				result = true;
				/* Go through the keys to ensure that they both have the same set */
				String[] keys = section.GetKeys();
				String key;
				if(NumKeys != keys.length)
				{
					result = false;
				}
				else
				{
					for(int i = 0; i < keys.length; i++)
					{
						key = keys[i];
						KEYANDVAL item =
							new KEYANDVAL(key, section.GetValue(key));
						/*
							This method will use KEYANDVAL.equals to see if the items
							match or not.
						*/
						if(Keys.contains(item) == false)
						{
							result = false;
							break;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Find the index of a key in our vector.
	 * 
	 * @param aKey	The name of the key to search for.
	 * 
	 * @return The index of the key in the vector, or -1 if the key wasn't found.
	 */
	private int FindKeyIndex(String aKey)
	{
		KEYANDVAL	curKey;
		int			i, curIndex = -1;
		int			vectorLen = Keys.size();

		for (i = 0; i < vectorLen; i++)
		{
			curKey = GetKeyAndVal(i);
			
			if (curKey != null && curKey.GetKey().equalsIgnoreCase(aKey))
			{
				curIndex = i;
				break;
			}
		}

		return curIndex;
	}
	/**
	 * Get a list of the comments that were read into this section.
	 *
	 * @return The list of comments from this section.  An empty array is returned if no comments were found.
	 */
	public String[] GetComments()
	{
		int			numFoundComments, i;
		int			vectorLen = Keys.size(), numTotalComments = vectorLen - NumKeys; 
		KEYANDVAL 	keyAndVal;
		String[] 	comments = new String[numTotalComments];
		
		for (i = numFoundComments = 0; i < vectorLen; i++)
		{ 
			keyAndVal = GetKeyAndVal(i);

			if (keyAndVal.IsComment())
			{
				comments[numFoundComments] = keyAndVal.GetComment();
				numFoundComments++;
			}
		}

		return comments;
	}
	/**
	 * Create a new .ini contents that will match the format of an .ini file.
	 * 
	 */
	public String GetContents()
	{
		return GetContents(false);
	}
	/**
	 * Create a new .ini contents that will match the format of an .ini file.
	 */
	public String GetContents(boolean aIncludeHeader)
	{
		return GetContents(aIncludeHeader, "[", "]\n", "", "=", "\n", "\n");
	}
	/**
	 * Create a new .ini contents that will match the format of an .ini file.
	 */
	public String GetContents(boolean aIncludeHeader, String aNamePrefix,
		String aNameSuffix, String aKeyPrefix, String aKeySeparater,
		String aKeySuffix, String aSectionSuffix)
	{		
		StringBuffer buf = new StringBuffer();
		
		if(aIncludeHeader)
		{
			if(SectionName.length() > 0)
			{
				if(SectionName.equals(INIPARSE.DEFAULT_SECTION_NAME) == false)
				{
					buf.append(aNamePrefix);
					buf.append(SectionName);
					buf.append(aNameSuffix);
				}
			}
		}
		
		int numKeys = Keys.size();
		KEYANDVAL curKey;
		String key;
		String value;
		String comment;
		for(int i = 0; i < numKeys; i++)
		{
			curKey = GetKeyAndVal(i);
			if(curKey.IsComment())
			{
				comment = curKey.GetComment();
				buf.append(comment);
				buf.append('\n');
			}
			else
			{
				buf.append(aKeyPrefix);
				key = curKey.GetKey();
				buf.append(key);
				buf.append(aKeySeparater);
				value = curKey.GetValue();
				buf.append(value);
				buf.append(aKeySuffix);
			}
		}
		
		if(aIncludeHeader)
		{
			buf.append(aSectionSuffix);
		}
		
		return buf.toString();	
	}	
	/*
	 * Search through our list of keys until a key matching aKey is found.
	 * 
	 * Parameters: 	aKey - Name of the key to return value of.
	 * 
	 * Return:  KeyAndVal - Key and value to which the specified key maps to, or null if it can't
	 * 						be found.
	 */
	private KEYANDVAL GetKeyAndVal(String aKey)
	{
		KEYANDVAL result = null, curKey;
		int i, numKeys = Keys.size();

		for (i = 0; i < numKeys; i++)
		{
			curKey = GetKeyAndVal(i);
			if(curKey != null)
			{
				String curKeyVal = curKey.GetKey();
				if(curKeyVal != null)
				{
					if(curKeyVal.equalsIgnoreCase(aKey))
					{
						result = curKey;
						break;
					}
				}
			}
		}

		return result;
	}
	/*
	 * Return the KEYANDVAL object at the specified vector index.
	 * 
	 * Parameters: 	aKeyIndex - Index of the vector entry to be returned.
	 * 
	 * Return:  KeyAndVal - The KeyAndVal object stored at the specified vector index.
	 */
	private KEYANDVAL GetKeyAndVal(int aKeyIndex)
	{
		KEYANDVAL result = null;
		if((aKeyIndex >= 0) && (aKeyIndex < Keys.size()))
		{
			result = ((KEYANDVAL) Keys.elementAt(aKeyIndex));
		}
		return result;
	}
	/*
	 * Return the names of all the keys in this section.
	 * 
	 * Returns: A list of all the keys in this section.
	 */
	public String[] GetKeys()
	{
		int i;
		int vectorLen, foundKeys;
		KEYANDVAL keyAndVal;
		String key;
		String[] keyNames = new String[NumKeys];
		
		if(NumKeys > 0)
		{
			for(i = foundKeys = 0, vectorLen = Keys.size(); i < vectorLen; i++)
			{
				keyAndVal = GetKeyAndVal(i);
				key = keyAndVal.GetKey();
				if(!keyAndVal.IsComment() && STRUTIL.IsStringSet(key))
				{
					keyNames[foundKeys] = key;
					foundKeys++;
				}
			}
		}
		
		return keyNames;
	}

	/*
	 * Return name of this .ini section.
	 * 
	 * Returns: Name of this .ini section.
	 */
	public String GetName()
	{
		return SectionName;
	}

    /**
     * Method implemented from interface in order to access recorded parameters (getters).
     * 
     * @param aName	The name of the parameter to return.
     * @param aDefValue	Default value of the parameter.
     * 
     * @return	The value of the parameter.
     */
    public char GetParameter(String aName, char aDefValue)
    {
    	return GetValue(aName, aDefValue);
    }
    /**
     * Method implemented from interface in order to access recorded parameters (getters).
     * 
     * @param aName	The name of the parameter to return.
     * @param aDefValue	Default value of the parameter.
     * 
     * @return	The value of the parameter.
     */
    public String GetParameter(String aName, String aDefValue)
    {
    	return GetValue(aName, aDefValue);
    }
    /**
     * Method implemented from interface in order to access recorded parameters (getters).
     * 
     * @param aName	The name of the parameter to return.
     * @param aDefValue	Default value of the parameter.
     * 
     * @return	The value of the parameter.
     */
    public int GetParameter(String aName, int aDefValue)
    {
    	return GetValue(aName, aDefValue);
    }
    /**
     * Method implemented from interface in order to access recorded parameters (getters).
     * 
     * @param aName	The name of the parameter to return.
     * @param aDefault	Default value of the parameter.
     * 
     * @return	The value of the parameter.
     */
    public boolean GetParameter(String aName, boolean aDefault)
    {
    	return GetValue(aName, aDefault);
    }
    /*
     *  Method implemented from interface in order to access recorded parameters (getters).
     */
    public String[] GetParameterList()
    {
    	return GetKeys();
    }
	public PARAMACCESS GetSecondarySettings()
	{
		return SecondarySetting;
	}
	/**
	 * Return value for the specified key.  If it is not found here, the secondary
	 * settings are asked; otherwise null is returned.
	 */
	public String GetValue(String aKey)
	{
		String result = null;
		KEYANDVAL curKey = GetKeyAndVal(aKey);
		if(curKey != null)
		{
			result = curKey.GetValue();
		}
		else if(SecondarySetting != null)
		{
			result = SecondarySetting.GetParameter(aKey, null);
		}
		return result;
	}
	/**
	 * This method finds the specified key and converts the value
	 * to a boolean value.
	 * 
	 * @param aKey	Key name to search for.
	 * @param aDefaultValue	Default value to return if the key isn't found.
	 * 
	 * @return The value of aKey as a boolean.
	 */
	public boolean GetValue(String aKey, boolean aDefaultValue)
	{
		String defStr = aDefaultValue ? "T" : "F";
		String valStr = GetValue(aKey, defStr);
		return CONVERT.StrToBool(valStr);
	}
	/**
	 * This method finds the specified key and returns the first character of it.
	 * 
	 * @param aKey	Key name to search for.
	 * @param aDefaultValue	Default value to return if the key isn't found.
	 * 
	 * @return The first character of the value of the specified key.
	 */
	public char GetValue(String aKey, char aDefaultValue)
	{
		char result;
		String str = GetValue(aKey);
		if((str != null) && (str.length() != 0))
		{
			result = BASUTIL.UpCase(str.charAt(0));			
		}
		else
		{
			result = aDefaultValue;
		}
		return result;
	}
	/**
	 * This method finds the specified key and converts the value
	 * to an integer.
	 * 
	 * @param aKey	Key name to search for.
	 * @param aDefaultValue	Default value to return if the key isn't found.
	 * 
	 * @return The value of the specified key as an integer.
	 */
	public int GetValue(String aKey, int aDefaultValue)
	{
		int result;
		String str = GetValue(aKey);
		if(str == null)
		{
			result = aDefaultValue;
		}
		else
		{
			result = CONVERT.StrToInt(str, aDefaultValue);
		}
		return result;		
	}
   /**
	* This method finds the specified key and returns the value
	* of it.
	* 
	* @param aKey	Key name to search for.
	* @param aDefaultValue	Default value to return if the key isn't found.
	* 
	* @return The value of the specified key.
	*/
	public String GetValue(String aKey, String aDefaultValue)
	{
		String result;
		String str = GetValue(aKey);
		if(str == null)
		{
			result = aDefaultValue;
		}
		else
		{
			result = str;
		}
		return result;
	}
	/*
	 * Import items from another section.
	 * 
	 * Parameters: aSrcSec - section to import from
	 */
	public void Import(INISECTN aSrcSec)
	{
		String[] keys;
		String		value;
		int			i;
		
		keys = aSrcSec.GetKeys();
		for (i = 0; i < keys.length; i++)
		{
			value = aSrcSec.GetValue(keys[i]);
			SetValue(keys[i], value);
		}
	}
	/**
	 * Loads any settings that the class might need to hold in memory instead
	 * of needing to reload them each time during the program execution. They
	 * are simply pulled out of the INI file again each time they need to be
	 * accessed. Therefore this is a do nothing methods by default.
	 */

    public void ReloadParameters()
    {

    }

	public boolean IsAsText()
	{
		return AsText; 
	}
	public boolean IsTrimValues()
	{
		return TrimValues; 
	}
	
	/**
	 * Read the information from an .ini file and use this information to load
	 * this section of the .ini file.
	 * 
	 * @param aLine	The line to parse.
	 */
	public void ParseKey(String aLine)
	{
		//  Extract key name from beginning of this line.
		AddLine(aLine);
	}

	/*
	 * Remove a key/value pair.  Does nothing if the key cannot be found.
	 * 
	 * Parameters: aKey - Name of the key of the key/value pair to be removed.
	 */
	public synchronized void RemoveKey(String aKey)
	{
		int curIndex = FindKeyIndex(aKey);

		if(curIndex >= 0)
		{
			Keys.removeElementAt(curIndex);
			NumKeys--;
			SetModified(true);
		}
	}
	/**
	 * Remove all the keys that were read into this section.
	 */
	public synchronized void RemoveAllKeys()
	{
		Keys.removeAllElements();
		NumKeys = 0;
		SetModified(true);
	}
	public void RemoveParameter(String aName)
	{
		RemoveKey(aName);
	}
	/**
	 * Change the name of the specified key.
	 * 
	 * @param aOldKey	The name of the old key.
	 * @param aNewKey	The new key to assign to this value.
	 */
	public synchronized void RenameKey(String aOldKey, String aNewKey)
	{
		KEYANDVAL item;
		item = GetKeyAndVal(aOldKey);
		if (item != null)
		{
			item.SetKey(aNewKey);
		}
		SetModified(true);
	}
	/**
	 * Saves any settings that the class might need to hold in memory instead
	 * of needing to reload them each time during the program execution. They
	 * are simply pulled out of the INI file again each time they need to be
	 * accessed. Therefore this is a do nothing methods by default.
	 */
    public void SaveParameters()
    {

    }

	/**
	 * Set if this ini section has been modified or not.
	 * 
	 * @param aFlag	Flag indicating is this section has been modified.
	 */
	public void SetModified(boolean aFlag)
	{
		Modifed = aFlag;
	}

	/**
	 * Method implemented from interface in order to update parameter values at runtime (setters).
	 * 
	 * @param aName	The name of the parameter to set.
	 * @param aValue	The value to set the parameter to.
	 */
    public void SetParameter(String aName, String aValue)
    {
	 	SetValue(aName, aValue);
    }
	public void SetParameter(String aName, int aValue)
	{
		SetValue(aName, aValue);
	}
	public void SetParameter(String aName, boolean aValue)
	{
		SetValue(aName, aValue);
	}
	/**
	 * Set the MC object that this INI section can use for status and error output.
	 * 
	 * @param aMC	The MC to use.
	 */
	public void SetMC(MCTRACE aMC)
	{
		SetMC((TRACEI)aMC);
	}
	/**
	 * Set the MC object that this INI section can use for status and error output.
	 */
	public void SetMC(TRACEI aMC)
	{
		MC = aMC;
	}
	/**
	 * Rename the .ini section that is encapsulated by this object.
	 * 
	 * @param aNewName	The new name of the .ini section.
	 */
	public void SetName(String aNewName)
	{
		SectionName = aNewName;
	}
	public void SetSecondarySettings(PARAMACCESS aAccess)
	{
		SecondarySetting = aAccess;
	}
	
	/*
	 * Search through our list of keys until a key matching aKey is found and set its value.
	 * If the key is not found, a new key/value pair is added.
	 * 
	 * Parameters: 	aKey		- Name of the key to set the value of.
	 * 				aNewValue	- New value to assign to the specified key.
	 */
	public synchronized void SetValue(String aKey, String aNewValue)
	{
		/* Trim the value if necessary */
		if(IsTrimValues() && (aNewValue != null))
		{
			aNewValue = aNewValue.trim();
		}
		
		KEYANDVAL curKey = GetKeyAndVal(aKey);
		if(curKey != null)
		{
			curKey.SetValue(aNewValue);
		}
		else
		{
			AddKey(aKey, aNewValue);
		}
		
		SetModified(true);
	}

	public void SetValue(String aKey, boolean aValue)
	{
		SetValue(aKey, "" + aValue);
	}

	public void SetValue(String aKey, int aValue)
	{
		SetValue(aKey, "" + aValue);
	}	

	/*
	 * Returns all the keys and values contained in this section.
	 * 
	 * Returns: String containing all the keys and values contained in this section.
	 */
	public String toString()
	{
		// Include the header
		return GetContents(true);
	}


	/*
	 *  Container class for a .ini file key name and its corresponding value, or a comment.
	 */
	private class KEYANDVAL
	{
		private String Key;
		private String Value;
		private String Comment;


		/*
		 *  Constructor.  Create a comment entry.
		 */
		public KEYANDVAL(String aComment)
		{
			this("", "", aComment);
		}
		/*
		 *  Constructor.  Set the object's key and value to the parameters' values.
		 */
		public KEYANDVAL(String aKey, String aValue)
		{
			this(aKey, aValue, null);
		}
		private KEYANDVAL(String aKey, String aValue, String aComment)
		{
			Key = aKey;
			Value = aValue;
			Comment = aComment;
		}

		public KEYANDVAL(KEYANDVAL aKey)
		{
			this(aKey.Key, aKey.Value, aKey.Comment);
		}

		/**
		 * Compare two KEYANDVAL objects by checking that the same keys are in
		 * here and that they have the same values as well as comments if set.
		 * 
		 * @return	Returns true if the 2 objects match, false otherwise.
		 */
		public boolean equals(Object aObj)
		{
			KEYANDVAL keyVal;
			boolean areSame = false;
			if(aObj instanceof KEYANDVAL)
			{
				keyVal = (KEYANDVAL)aObj;
				if(this.IsComment() && keyVal.IsComment())
				{
					areSame =
						this.GetComment().equals(keyVal.GetComment());
				}
				else
				{
					if(this.GetKey().equals(keyVal.GetKey())
						&& this.GetValue().equals(keyVal.GetValue()))
					{
						areSame = true;
					}
				}
			}
			return areSame;
		}
		
		public String GetComment()
		{
			return Comment;
		}
		/*
		 *  Return the key of this key/value pair.
		 */
		public String GetKey()
		{
			return Key;
		}

		/*
		 *  Return the value of this key/value pair.
		 */
		public String GetValue()
		{
			return Value;
		}

		public boolean IsComment()
		{
			if(Comment != null)
			{
				return true;
			}
			return false;
		}
		/*
		 *  Set the key of this key/value pair to the specified value.
		 */
		public String SetKey(String aNewKey)
		{
			return Key = aNewKey;
		}

		/*
		 *  Set the value to the specified value.
		 */
		public void SetValue(String aNewValue)
		{
			Value = aNewValue;
		}

		/*
		 *  Return a string containing this object's key and value in the format:  KEYANDVAL: key=value
		 */
		public String toString()
		{
			return new StringBuilder("KEYANDVAL: ").append(Key)
				.append("=").append(Value).toString();
		}
	};
}
