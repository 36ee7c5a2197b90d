/*
 * Wraps SIMPLECRYPT's rolling mask in repeating-key XOR passes: Encrypt applies the mask, then the
 * code, then the lowercased file name, and Decrypt removes them in reverse order. A null code
 * falls back to the static one set by SetDefaultEncryptCode; with neither, only the mask is
 * applied.
 */
package com.garvilia.util;

/**SIMPLECRYPT2 is extremely primitive password protector.
 */
public class SIMPLECRYPT2
{
	private static String SavedEncryptCode = null;

	public static String Decrypt(String str)
	{
		return Decrypt(str, null, null);
	}

	public static String Decrypt(String str, String decryptCode, String fileName)
	{
		StringBuffer buf = new StringBuffer(str);
		if (decryptCode == null) decryptCode = SavedEncryptCode;
		if (decryptCode != null)
		{
			if (fileName != null)
			{
				// Lowercased here and in Encrypt so that names differing only in case decode
				// alike.
				fileName = STRUTIL.LowerCase(fileName);
				Encode(buf, fileName);
			}
			Encode(buf, decryptCode);
		}
		str = SIMPLECRYPT.SimpleDecrypt(buf.toString());
		return str;
	}

	public static String Encrypt(String str)
	{
		return Encrypt(str, null, null);
	}

	public static String Encrypt(String str, String encryptCode, String filename)
	{
		if (encryptCode == null) encryptCode = SavedEncryptCode;
		StringBuffer buf = new StringBuffer(SIMPLECRYPT.SimpleEncrypt(str));
		if (encryptCode != null)
		{
			Encode(buf, encryptCode);
			if (filename != null)
			{
				filename = STRUTIL.LowerCase(filename);
				Encode(buf, filename);
			}
		}
		return buf.toString();
	}

	/**
	 * XORs each character with the key, cycling through it; key "ab" over 5 characters uses a, b,
	 * a, b, a.
	 */
	private static void Encode(StringBuffer buf, String encryptCode)
	{
		int len = buf.length();
		int eLen = encryptCode.length();
		char c;
		for (int i = 0, j = 0; i < len; i++, j++)
		{
			if (j >= eLen) j = 0;  // Cycle through the encryption code
			c = (char)(buf.charAt(i) ^ encryptCode.charAt(j));
			buf.setCharAt(i, c);
		}
	}

	/**Set the default encryption code used when none is given.*/
	public static void SetDefaultEncryptCode(String encryptCode)
	{
		SavedEncryptCode = encryptCode;
	}
}
