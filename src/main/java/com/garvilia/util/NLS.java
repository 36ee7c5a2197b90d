package com.garvilia.util;

/**
 * NLS is the base class for national language support.
 * 
 *
 */
public abstract class NLS {

    /**
     * Start of text numbers for when a string is missing.
     */
    final static public int UNIMPLEMENTED = 9000;

    /**
     * End of text numbers for when a string is missing.
     */
	final static public int UNIMPLEMENTED_MAX = 9999;

	/**
	 * Start of text numbers for when a character is not implemented. Ie, for
	 * chars over 256 when ToChar() is called for the PARSEENTITIES class.
	 */
	final static public int INVALID_CHAR = 10000;

	/**
	 * End of text numbers for when a character is not implemented. Ie, for
	 * chars over 256 when ToChar() is called for the PARSEENTITIES class.
	 */
	final static public int INVALID_CHAR_MAX = 10999;

	/**
	 * browserSupportsAmps indicates whether the language implements some type 
	 * of shortcut key marker ala the '&' before the f in '&file' on a menu
	 */
	private boolean browserSupportsAmps = System.getProperty("java.vendor")
			.startsWith("Microsoft")
			&& System.getProperty("os.arch").startsWith("x86")
			&& System.getProperty("java.version").startsWith("1.0");

	/**
	 * Return a default text value based on the passed in TextNo. This base
	 * implementation has none and returns null.
	 * 
	 * @param textNo
	 *            The text number to get a default value for.
	 * @return null.
	 */
	public final String GetDefaultText(int textNo) {
		return (null);
	}

	/**
	 * Return text associated with textNo or its default if there is no text.
	 * Text numbers in the missing string and invalid char ranges are returned
	 * as texts 1051 and 1052 followed by the number.
	 * 
	 * @param textNo
	 *            The text number to get the text of.
	 */
	public String GetText(int textNo) {
        if (textNo < UNIMPLEMENTED) {
            return (GetDefaultText(textNo));
        }

        if( textNo <= UNIMPLEMENTED_MAX ) {
			return(GetText(1051)+": "+textNo);
		}
		else if( textNo < INVALID_CHAR ) {
			return(GetDefaultText(textNo));
		}
		else if(textNo <= INVALID_CHAR_MAX ) {
			return(GetText(1052)+": "+(textNo-INVALID_CHAR));
		}
		else {
			return(GetDefaultText(textNo));
		}
	}

	/**
	 * Return a String object that has taken the unformatted text and used
	 * browserSupportsAmps to tell whether or not to replace the & in a menu
	 * item call to indicate the menu short cut.
	 * 
	 * @param textNo
	 *            The text number to get the text of.
	 */
	public String GetTextSign(int textNo) {
		return (GetTextSign(textNo, browserSupportsAmps));
	}

	/**
	 * Return a String object that has conditionally replaces menu item call
	 * amps based on the value of returnAmps.
	 * 
	 * @param textNo
	 *            The text number to get the text of.
	 * @param returnAmps
	 *            True to keep &'s or false to get rid of them.
	 */
	public String GetTextSign(int textNo, boolean returnAmps) {
		String s = GetText(textNo);
		if (!returnAmps && (s != null)) {
			int i = s.indexOf('&');
			if (i != -1 && i + 1 < s.length() && s.charAt(i + 1) != ' ') {
				StringBuffer sb = new StringBuffer(s.substring(0, i));
				sb.append(s.substring(i + 1));
				return new String(sb);
			} else
				return s;
		} else
			return s;
	}

}
