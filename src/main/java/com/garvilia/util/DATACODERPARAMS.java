/*
 * Keeps string parameters in memory, keyed by name, and converts them to and from a DATACODER
 * whose entries alternate key and value. Typed getters read the stored string and fall back to the
 * caller's default when it is missing or unusable. Typed setters turn their value into a string
 * and pass it to the String setter, which drops nulls. ReloadParameters and SaveParameters are
 * empty, so nothing lasts beyond this object.
 */
package com.garvilia.util;

import com.garvilia.util.j12.UTIL12;

import java.util.Enumeration;
import java.util.Hashtable;

public class DATACODERPARAMS implements PARAMSTORAGE, BINARYSAFEPARAMSTORAGE{

	private MCTRACE MC;
	/**
	 * Never holds a null value, because SetParameter skips nulls; this is what lets GetDataCoder
	 * write a non-null value after every key.
	 */
	private Hashtable DataTable;


	public DATACODERPARAMS(MCTRACE mc){
		this (null, mc);
	}


	public DATACODERPARAMS(String dataCoderString, MCTRACE mc){
		DataTable = new Hashtable();
		MC = mc;

		if (STRUTIL.IsStringSet(dataCoderString)){
			DecodeDataCoder(dataCoderString);
		}

	}


	private void DecodeDataCoder(String dataCoderString){
		com.garvilia.util.DATACODER coder = com.garvilia.util.DATACODER.GetDataCoder(dataCoderString, MC);
		BASUTIL.Assert(coder != null, "Invalid parameter.  Could not form datacoder.");

		int size = coder.GetSize();
		// Entries are read in pairs, so an odd count would leave the last key without a value.
		BASUTIL.Assert((size%2) == 0, "Invalid datacoder: Odd number of parameters, must be key,value,key,value... format.");

		for (int i=0; i<size; i += 2){
			String key = coder.GetStringAt(i);
			String val = coder.GetStringAt(i+1);

			BASUTIL.AssertString(key, "Invalid datacoder: Key was not set");
			// A null value is skipped by SetParameter, so its key is simply absent afterwards.
			SetParameter(key, val);
		}
	}
	

	public DATACODER GetDataCoder(){
		DATACODER coder = new DATACODER(MC);

		// Pairs come out in Hashtable order, which need not match the order in which they were
		// decoded.
		Enumeration keys = DataTable.keys();
		while (keys.hasMoreElements()){
			String key = (String) keys.nextElement();
			String val = GetParameter(key, null);
			coder.AddString(key);
			coder.AddString(val);
		}

		return coder;
	}



	public char GetParameter(String paramName, char defChar){
		char val = defChar;
		String str = GetParameter(paramName, null);
		// Only a value of exactly one character counts; an empty or longer string returns defChar.
		if ((str != null) && (str.length() == 1)){ val = str.charAt(0); }
		return val;
	}

	public String GetParameter(String paramName, String defStr){
		String str = (String) DataTable.get(paramName);
		if (str == null){ str = defStr; }
		return str;
	}

	public int GetParameter(String paramName, int defNum){
		int val = defNum;
		String str = GetParameter(paramName, null);
		if (STRUTIL.IsStringSet(str)){ val = CONVERT.StrToInt(str, defNum); }
		return val;
	}

	public boolean GetParameter(String paramName, boolean def){
		boolean val = def;
		String str = GetParameter(paramName, null);
		if (STRUTIL.IsStringSet(str)){ val = CONVERT.StrToBool(str); }
		return val;
	}


	public String [] GetParameterList() {
		STRINGCOLLECTION params = new STRINGCOLLECTION(MC);
		params.Add(DataTable.keys());
		return params.GetArray();
	}


	public void ReloadParameters(){
	}


	public void RemoveParameter(String paramName) {
		DataTable.remove(paramName);
	}


	public void SaveParameters(){
	}


	public void SetParameter(String paramName, String value) {
		// Passing null leaves any existing entry in place; RemoveParameter is the way to clear a
		// key.
		if (value != null){ DataTable.put(paramName, value); }
	}


	public void SetParameter(String paramName, int value) {
		SetParameter(paramName, ""+value);
	}


	public void SetParameter(String paramName, boolean value) {
		SetParameter(paramName, CONVERT.BoolToString(value));
	}


	public String toString() {
		return "DATACODERPARAMS:\n"+UTIL12.GetMapContents(DataTable, "Params", MC);
	}
}
