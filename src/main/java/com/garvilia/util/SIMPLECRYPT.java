/*
 * Scrambles a string by XORing each character with a rolling mask that starts at the string's
 * length modulo 256 and counts up, wrapping from 255 back to 1. XOR undoes itself and the length
 * does not change, so encrypting an encrypted string restores it; that is why SimpleDecrypt and
 * SimpleEncrypt run the same loop.
 */
package com.garvilia.util;

/** SIMPLECRYPT does simple encryption/decryption for passwords.
 * Don't use this class or interface to save highly sensitive data.
 */
public abstract class SIMPLECRYPT
{
	public static final String EXT_HED2 = "";

	/**
	 * XORs c with mask, appends the result and returns the next mask; for a 3-character string the
	 * masks run 3, 4, 5.
	 */
	private static int Mask(StringBuffer output, char c, int mask)
	{
		c ^= mask++;
		output.append(c);
		if (mask > 255) mask = 1;
		return mask;
	}

	public static String SimpleDecrypt(String str)
	{
		String msg = null;
		if (str != null)
		{
			int len = str.length();
			int mask = (len % 256);
			msg = SimpleDecrypt(str, mask);
		}
		return msg;
	}

	private static String SimpleDecrypt(java.lang.String str, int mask)
	{
		String msg = null;
		if (STRUTIL.IsStringSet(str))
		{
			int i, strLen = (int)str.length();
			StringBuffer buf = new StringBuffer(strLen);

			for (i = 0; i < strLen; i++)
			{
				mask = SIMPLECRYPT.Mask(buf, str.charAt(i), mask);
			}
			msg = buf.toString();
		}
		return msg;
	}

	public static String SimpleEncrypt(String str)
	{
		String msg = null;
		if (str != null)
		{
			int len = str.length();
			int mask = (len % 256);
			msg = SimpleEncrypt(str, mask);
		}
		return msg;
	}

	public static String SimpleEncrypt(String str, int mask)
	{
		String msg = null;

		if (str != null)
		{
			int i, len = str.length();

			StringBuffer buf = new StringBuffer(len);
			for (i = 0; i < len; i++)
			{
				mask = SIMPLECRYPT.Mask(buf, str.charAt(i), mask);
			}

			msg = "" + buf.toString();
		}

		return msg;
	}
}
