package com.garvilia.util;

/** SIMPLECRYPTIO provides file save/load services that read and write files using the
 * SIMPLECRYPT functions.
 *
 * SIMPLECRYPTIO implements a primitive password protector.
 */
public class SIMPLECRYPTIO
{
	static final String ENCRYPT_HEADER = "";

	//************************************
	//** ENCRYPT header Support
	//************************************

	public static String ReadFile(DIRCMDSI dir, String fileName, String dbgID)
	{
		String contents = dir.ReadFile(fileName, dbgID);
		if (contents != null)
		{
			if (contents.startsWith(ENCRYPT_HEADER))
				contents = SIMPLECRYPT.SimpleDecrypt(contents.substring(ENCRYPT_HEADER.length()));
		}
		return contents;
	}

	public static boolean WriteFile(DIRCMDSI dir, String fileName, String contents, String dbgID)
	{
		contents = ENCRYPT_HEADER + SIMPLECRYPT.SimpleEncrypt(contents); // Always write out encrypted file
		return dir.WriteFile(fileName, contents, dbgID);
	}
}
