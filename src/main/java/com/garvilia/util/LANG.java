package com.garvilia.util;

/**
 * Manages application localization through the use of a collection of NLS
 * objects.
 * <p/>
 * <i>LANG</i> creates <i>NLS</i> objects by loading classes which have names
 * in the form of <i>PKG</i>.LANG<i>CODE</i> where <i>PKG</i> is the package
 * name passed to the <i>LANG</i> constructor and <i>CODE</i> is one of the
 * language codes (e.g., "AMENGL"). Without a package name, classes named
 * com.garvilia.ctcbridge.CC<i>CODE</i> are loaded.
 * <p/>
 * <i>LANG</i> currently supports four default languages: English, German,
 * Spanish, and French.
 * 
 * @see NLS
 */
public class LANG {
	public static final int NUM_LANGS = 4;

	private NLS curText; // current language text definitions
	private NLS defText; // default language text definitions
	private int defLangNum = -1; // default language number - -1 = undefined
	private String curLang = "$none"; // current language symbol string
	private String initLang; // initial language
	private boolean haveLang; // true = package is ok
	private int langX = -1; // current language index -1 = undefined
	private int numLang = NUM_LANGS; // number of languages
	private int langNdx = 0; // for use with GetNextLang -1 = undefined
	private String[] langName; // array of language description
	// strings
	public String[] langJava; // array of language code strings
	private String PackageName;

	private MCTRACE MC;

	/**
	 * LANG class constructor
	 * <p/>
	 * 
	 * @param PackageName
	 *            - the package holding the language classes, may be null
	 * @param firstLang
	 *            - the language you want instantiated first
	 * @param num
	 *            - the number of possible languages between 1 and 4 implemented
	 *            by this class, currently 4 are supported.
	 * @param mc
	 *            - the message capture/output object used for logging errors
	 *            etc.
	 */
	public LANG(String PackageName, String firstLang, int num, MCTRACE mc) {
		// Arrays are sized by NUM_LANGS, not num, so num above 4 would make FindLang index past
		// the end.
		langName = new String[numLang];
		langJava = new String[numLang];
		this.PackageName = PackageName;
		MC = mc;
		MC.Trace("LANG PackageName:" + PackageName);
		// AddLang uses langX as its insertion cursor; it is reset to -1 afterwards so TryLang does
		// not take index 0 as already loaded.
		langX = 0;
		if (num >= 1)
			AddLang("AMENGL", "American English"); // Add language details.
		if (num >= 2)
			AddLang("GERMAN", "Deutsch");
		if (num >= 3)
			AddLang("SPANSH", "Espa\u00f1ol");
		if (num >= 4)
			AddLang("FRENCH", "Fran\u00e7aise");
		numLang = num;
		langX = -1; // beginning of list
		// Language 0 is tried as the fallback text source; if it fails, the current language
		// becomes the default below.
		defText = TryLang(0); // try first as default
		if (defText != null)
			defLangNum = 0;
		// TryLang(0) may have set langX to 0, which would make the next TryLang(0) return curText
		// (still null) instead of loading.
		langX = -1;
		if (firstLang == null)
			initLang = langName[0];
		else
			initLang = firstLang;
		curText = TryLang(initLang); // try desired language
		// An unknown or unloadable firstLang falls back to the first language.
		if (!haveLang) { // it didn't work, so
			initLang = langName[0]; // first language
			curText = TryLang(initLang); // try first language
		}
		if (haveLang) { // if a language was loaded
			curLang = langName[langX];
			if (defText == null) {
				defText = curText; // default = current language
				MC.Trace("LANG: defText was null.");
			}
		}
	}

	/**
	 * Adds a definition for a language.
	 * <p/>
	 * 
	 * @param ljava
	 *            - the name of the code to be used in conjunction with standard
	 *            NLS subclass naming.
	 * @param lname
	 *            - the description string uniquely describing the language
	 *            represented.
	 */
	private void AddLang(String ljava, String lname) {
		langJava[langX] = ljava;
		langName[langX] = lname;
		langX++;
	}

	/**
	 * Creates a default text string used in the event an element of the array
	 * string for a language isn't found.
	 * <p/>
	 * 
	 * @param tn
	 *            - the document name of the element for which text is being
	 *            returned.
	 */
	private String DefaultText(int tn) {
		return "?" + tn + ""; // default text
	}

	private int FindLang(String lang) {
		for (int i = 0; i < numLang; i++) { // try each possible language
			// Matches either the description or the code, ignoring case; a null lang throws
			// NullPointerException.
			if (lang.equalsIgnoreCase(langName[i])) { // if this
				return i; // this is it
			}
			if (lang.equalsIgnoreCase(langJava[i])) { // or this
				return i; // this is it
			}
		}
		return -1; // not found in langName
	}

	/**
	 * Retrieves the index of the current language.
	 * <p/>
	 * 
	 * @return - index of the current language.
	 */
	public int GetLangNdx() {
		return langX;
	}

	/**
	 * Retrieves the name of the current language.
	 * <p/>
	 * 
	 * @return - A string which describes the current lanaguage.
	 */
	public String GetLang() {
		return curLang;
	}

	/**
	 * Retrieves the name of the next language supported by this class. If the
	 * last language supported was returned, the members initialization is
	 * reset and an empty string is returned.
	 * <p/>
	 * 
	 * @return - A string which describes the next lanaguage.
	 */
	public String GetNextLang() {
		// Returns names in order, then "" once past the end and wraps to the start; with 4
		// languages the fifth call returns "".
		if (langNdx < 0) // if undefined
			langNdx = 0; // start at beginning
		if (langNdx >= numLang) { // if at end already
			langNdx = 0; // start over
			return "";
		}
		langNdx++;
		return langName[langNdx - 1];
	}

	/**
	 * Returns the number of languages supported and restarts the iteration of
	 * GetNextLang.
	 * 
	 */
	public int GetNumLang() {
		langNdx = 0;
		return numLang;
	}

	/**
	 * Retrieves language sensitive text for the option key passed. If the value
	 * is not found in the language currently in place, a defult is attempt. If
	 * that is not found either, a default text string is returned which is of
	 * the form "?<i>n</i>" where <i>n</i> is the passed parameter.
	 * <p/>
	 * 
	 * @param tn
	 *            - The option key to retrieve text for.
	 */
	public String GetText(int tn) {
		String str = null;
		// Falls back from the current language to the default, then to "?n"; for tn 12 the last
		// resort is "?12".
		if (haveLang) { // if language installed, sure hope so
			str = curText.GetText(tn); // get current text
			if (str == null) // if text not found, go to default
				str = defText.GetText(tn);
		}
		if (str == null) // if text still not found
			str = DefaultText(tn); // get default text
		return str;
	}

	/**
	 * Retrieves language sensitive text representing the menu symbol for the
	 * option key passed. This method behaves identical to GetText(tn) except
	 * that it attempts to locate a menu option symbol from a special field for
	 * each language. If the value is not found in the language currently in
	 * place, a defult is attempt. If that is not found either, a default text
	 * string is returned which is of the form "?<i>n</i>" where <i>n</i> is the
	 * passed parameter.
	 * <p/>
	 * 
	 * @param tn
	 *            - The option key to retrieve text for.
	 * @see NLS
	 */
	public String GetTextSign(int tn) {
		String str = null;
		if (haveLang) { // if language installed, sure hope so
			str = curText.GetTextSign(tn); // get current text
			if (str == null) // if text not found, go to default
				str = defText.GetTextSign(tn);
		}
		if (str == null) // if text still not found
			str = DefaultText(tn); // get default text
		return str;
	}

	public String GetTextSign(int tn, boolean alwaysReturnAmpersand) {
		String str = null;
		if (haveLang) { // if language installed, sure hope so
			str = curText.GetTextSign(tn, alwaysReturnAmpersand); // get
			// current
			// text
			if (str == null) // if text not found, go to default
				str = defText.GetTextSign(tn, alwaysReturnAmpersand);
		}
		if (str == null) // if text still not found
			str = DefaultText(tn); // get default text
		return str;
	}

	/**
	 * Returns true if a language installation is in place, false otherwise.
	 * <p/>
	 */
	public boolean IsLangOK() {
		return haveLang;
	}

	/**
	 * Sets the language to be used by the <i>LANG</i> instance. The new
	 * language is specified by its index into the list of available languages.
	 * <p/>
	 * 
	 * @param x
	 *            - the index of the language to be instantiated
	 */
	public void SetLang(int x) {
		// If the new language fails, the initial language is reloaded so curText is not left null
		// while haveLang is false.
		curText = TryLang(x);
		if (!haveLang)
			curText = TryLang(initLang);
	}

	/**
	 * Sets the language to be used by the <i>LANG</i> instance. The new
	 * language is specified by its name or its language code.
	 * <p/>
	 * 
	 * @param lang
	 *            - the string defining the language
	 */
	public void SetLang(String lang) {
		curText = TryLang(lang);
		if (!haveLang)
			curText = TryLang(initLang);
	}

	/**
	 * This method attempts to instantiate the language corresponding to the
	 * index passed and return the newly allocated and initialized <i>NLS</i>
	 * object.
	 * <p/>
	 * 
	 * @param x
	 *            - the index of the language to be instantiated
	 */
	private NLS TryLang(int x) {
		NLS text = null;
		// Returns the loaded text without reloading, which also keeps curLang and haveLang as they
		// were.
		if (x == langX) // if we are there, keep the current text
			return curText;
		if (x >= 0) { // if within range
			try {
				// Reuses the default NLS instead of loading a second instance of the same class.
				if (x == defLangNum)
					text = defText;
				else {
					Class c;
					if (this.PackageName == null) {
						c = Class.forName("com.garvilia.ctcbridge.CC"
								+ langJava[x]);
					} else {
						MC.Trace("LANG.TryLang PackageName:" + PackageName
								+ " langJava[" + x + "]:" + langJava[x]);
						MC.Trace("LANG.TryLang classname to use:" + PackageName
								+ ".LANG" + langJava[x]);
						c = Class.forName(PackageName + ".LANG" + langJava[x]);
					}
					text = (NLS) c.newInstance(); // new instances of class
				}
				curLang = langName[x];
				langX = x; // we are now here
				haveLang = true;
			} catch (Exception e) {
				// On failure langX becomes -1, so a later TryLang on any index, including the
				// previous one, loads again.
				curLang = "$fail";
				langX = -1;
				haveLang = false;
				MC.Trace("LANG.TryLang()", e);
			}
		} else {
			langX = -1;
			haveLang = false;
		}
		return text;
	}

	private NLS TryLang(String lang) {
		return TryLang(FindLang(lang));
	}
}
