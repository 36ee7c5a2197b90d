/*
 * Holds string constants for authentication codes, bridge types, settings section names and
 * application names, plus one lookup from a built-in authentication code to a name. The section
 * names Global, Group, Computer and User are the same words MBSETTINGS uses as section-type
 * prefixes. AUTH_COMPUTER_CODE and AUTH_IP_ADDRESS share the value "I", so the code alone does not
 * tell them apart. Most EXT_AUTH_ names are private, and only four of them are exposed through
 * LIC_AUTH_TYPES.
 */
package com.garvilia.mbridge;

public abstract class MBUDBCODES {
    public static final String AUTHENTICATION = "Authentication";
    public static final String AUTH_COMPUTER_CODE = "I";
    public static final String AUTH_COMPUTER_PW = "C";
    public static final String AUTH_IP_ADDRESS = "I";
    public static final String AUTH_LDAP = "L";
    public static final String AUTH_PASSWORD = "P";
    public static final String AUTH_USER_CODE = "U";
    public static final String BRIDGE_2915 = "2915";
    public static final String BRIDGE_3270 = "3270";
    public static final String BRIDGE_5250 = "5250";
    public static final String BRIDGE_T27 = "T27";
    public static final String BRIDGE_UTS = "UTS";
    public static final String BRIDGE_VT = "VT";
    public static final String COMMSYS = "CommSys";
    public static final String COMPUTER_SECTION = "Computer";
    private static final String EXT_AUTH_BIOFPAT = "BIOFPAT";
    private static final String EXT_AUTH_BIOFPSG = "BIOFPSG";
    private static final String EXT_AUTH_CAM = "CAM";
    private static final String EXT_AUTH_LEINKEY = "LEINKEY";
    private static final String EXT_AUTH_MAC = "MAC";
    private static final String EXT_AUTH_MATRIX = "MATRIX";
    private static final String EXT_AUTH_MFA = "MFA";
    private static final String EXT_AUTH_PHONEFACTOR = "PHONEFACTOR";
    private static final String EXT_AUTH_SECURID = "SECURID";
    public static final String GLOBAL_SECTION = "Global";
    public static final String GROUP_SECTION = "Group";
    public static final String LDAP_COMPUTER_ID = "COMPUTERID";
    /**
     * Lists four of the nine private EXT_AUTH_ names; the CAM, LEINKEY, MAC, MATRIX and MFA names
     * are not included.
     */
    public static final String[] LIC_AUTH_TYPES = new String[]{EXT_AUTH_BIOFPSG, EXT_AUTH_BIOFPAT, EXT_AUTH_SECURID, EXT_AUTH_PHONEFACTOR};
    private static final String LF_LDAP = "LDAP";
    public static final String LEADS = "LEADS";
    public static final String LEADSIL = "LEADSIL";
    public static final String LEIN_CLIENT = "Lein";
    public static final String LEIN_SERVICE = "$LeinService";
    public static final String MB_ADMIN_PREFS = "$MBAdminPrefs";
    public static final String MB_APP_DATA = "$MBridge";
    public static final String MB_WHOS_WHERE = "Who's Where";
    public static final String NORIS = "NORIS";
    public static final String NO_UI_PREFIX = "$";
    public static final String TALON = "Talon";
    public static final String USER_SECTION = "User";
    public static final String CRIME_ANALYSIS = "Crime Analysis";

    /**
     * Only "L" in either case, the value of AUTH_LDAP, maps to "LDAP". Any other code, including
     * null, returns null, because equalsIgnoreCase is called on the literal.
     */
    public static String GetBuiltinLFName(String builtInAuthCode) {
        if ("L".equalsIgnoreCase(builtInAuthCode)) {
            return LF_LDAP;
        }
        return null;
    }
}
