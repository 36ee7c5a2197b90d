/*
 * Builds the reply to a server's comma-separated list of authentication item codes by encoding one
 * value per item into a DATACODER string. Values come from an optional overload table, from the
 * abstract prompt methods a subclass implements, or from AUTHCLIENTI plug-ins that are loaded by
 * reflection and cached per code. The prompts fill the shared Username, Password, CompPW and
 * ResetPassword fields, and plug-ins can read them back through the getters. Any step can set
 * Canceled, which stops the item loop and makes GetAuthData return null.
 */
package com.garvilia.auth;

import com.garvilia.ctcbridge.MBCLIENT;
import com.garvilia.mbridge.DSCLIENT;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.CONVERT;
import com.garvilia.util.DATACODER;
import com.garvilia.util.INISECTN;
import com.garvilia.util.MCLANG;
import com.garvilia.util.PARAMACCESS;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.SYSACCESS;

import java.lang.reflect.Constructor;
import java.util.Hashtable;

public abstract class AUTHENTICATE {

    protected MCLANG MC;
    protected SYSACCESS Sys;

    protected String CompPW = "";

    protected String Password = "";

    private String Username = "";
    private String LocalIP;
    /**
     * True when the request contains "P", so a "U" item prompts for username and password
     * together; AllowChgPassword reports this flag.
     */
    private boolean UsedMBUserPassword;

    /**
     * Plug-ins keyed by item code; only successful loads are stored, so a code that failed to load
     * is retried on the next lookup.
     */
    private Hashtable ClassTable;

    private boolean Canceled = false;

    /**
     * Values looked up by item code that replace prompting when present.
     */
    private PARAMACCESS Overloads;

    /**
     * Cleared after the first GetAuthData call that is not canceled; subclasses can read it to
     * tell the first prompt from a retry.
     */
    protected boolean FirstPass = true;
    private MBCLIENT MB;

    private static final String AUTH_DOWNLOAD_LOCATION = "AuthDownloadLocation";
    /**
     * Used as the search path list when Sys is null or lacks the AuthDownloadLocation parameter.
     */
    private static final String AUTH_DOWNLOAD_LOCATION_DEFAULT = "c:\\ctccore\\lib\\auth;c:\\ctccore";
    protected boolean ResetPassword = false;

    /**
     * Constructor for the AUTHENTICATE object
     *
     * @param lang MCLANGUAGE to use
     */
    public AUTHENTICATE(SYSACCESS sys, MCLANG lang) {
        Sys = sys;
        MC = lang;
        ClassTable = new Hashtable();
    }

    public boolean AllowChgPassword() {
        return UsedMBUserPassword;
    }

    public void dispose() {
        CompPW = null;
        Password = null;
        Username = null;
        LocalIP = null;

        // Keys of an INISECTN overload table are emptied before the reference is dropped.
        if (Overloads instanceof INISECTN) {
            ((INISECTN) Overloads).RemoveAllKeys();

        }

        Overloads = null;

        Sys = null;
        ClassTable = null;
    }

    public String GetAdditionalData(String dataStr) {
        DATACODER data = new DATACODER(dataStr, MC);
        DATACODER resp = new DATACODER(MC);
        // Items are read as code/request pairs; for example "X","req" adds "X" and the plug-in's
        // answer to resp, and a trailing unpaired item is ignored.
        while (data.GetRemainingItemCount() >= 2) {
            String code = data.GetString();
            AUTHCLIENTI clAuth = GetClientClass(code, true);
            if (clAuth == null) {
                // One unloadable code or one null answer discards the whole response.
                return (null);
            }
            String addDataReq = data.GetString();

            String addData = clAuth.GetAdditionalData(addDataReq, MC);
            if (addData == null) {
                return (null);
            }
            resp.AddString(code);
            resp.AddString(addData);
        }

        return (resp.GetDataString());
    }

    public String GetAuthData(String authReq, String localIP, MBCLIENT client) {
        MB = client;
        // For example "U,P,C" gives three items handled in order.
        String[] items = CONVERT.CommaListToArray(authReq);

        // An empty request yields "" rather than null, so it is not treated as a cancel.
        if (items.length == 0) {
            return ("");
        }
        if (localIP != null) {
            LocalIP = localIP;
        }
        // Per-call state is reset, but Username is kept from earlier calls.
        Password = "";
        UsedMBUserPassword = false;
        Canceled = false;

        // a requested password means username and password are prompted together
        for (int index = 0; index < items.length; index++) {
            if (items[index].equals("P")) {
                UsedMBUserPassword = true;
                break;
            }
        }

        String value;
        DATACODER data = new DATACODER(MC);
        for (int i = 0; i < items.length && !Canceled; i++) {
            // An overload value takes priority; value is only assigned when Overloads is non-null,
            // and it is only read in the else branch.
            if (Overloads == null || (value = Overloads.GetParameter(items[i], null)) == null) {
                if (items[i].equals("U")) {
                    try {
                        // When "U" is the last item, items[i + 1] throws before UsedMBUserPassword
                        // is checked, and control falls through to the username-only prompt.
                        if (items[i + 1].equals("P") || UsedMBUserPassword) {
                            String[] strs = PromptUserPassAndSave();
                            if (strs == null || strs.length < 2) {
                                Canceled = true;
                            } else {
                                MC.Trace("Adding auth string: " + Username);
                                data.AddString(Username);
                            }
                            // Only the username is added here; when the "P" item comes later,
                            // GetDataItem finds Password already set and adds it without prompting
                            // again.
                            continue;
                        }
                    } catch (Exception e) {
                        // no following item: prompt for the username alone
                    }

                    Username = PromptUsername();
                    if (Username == null) {
                        Canceled = true;
                    } else {
                        data.AddString(Username);
                    }
                } else {
                    data.AddString(GetDataItem(items[i], client));
                }
            } else {
                MC.Trace("Adding auth string for " + items[i]);
                data.AddString(value);
            }
        }
        // The reset flag is appended after all items as a boolean, so the receiver sees it as an
        // extra trailing value.
        if (ResetPassword) {
            MC.Trace("Adding resetPassword value: " + ResetPassword);
            data.AddBool(ResetPassword);
        }
        if (Canceled) {
            return (null);
        }
        if (FirstPass) {
            FirstPass = false;
        }
        return (data.GetDataString());
    }

    public AUTHCLIENTI GetClientClass(String code, boolean loadClassIfNotFound) {
        AUTHCLIENTI client = (AUTHCLIENTI) ClassTable.get(code);
        if (client == null && loadClassIfNotFound) {
            client = LoadClientClass(code, MC);
            if (client != null) {
                ClassTable.put(code, client);
            }
        }
        return (client);
    }

    /**
     * Gets the compPW attribute of the AUTHENTICATE object
     *
     * @return The compPW value
     */
    public String GetCompPW() {
        return (CompPW);
    }

    /**
     * Gets the data for one requested auth item
     *
     * @param code auth item code
     * @return The dataItem value
     */
    private String GetDataItem(String code, MBCLIENT client) {
        // Each code's value goes through the empty check at the end, so a null LocalIP for "I"
        // also cancels.
        String ret = "";
        if (code.equals("P")) {
            // The password is reused if the combined prompt or an earlier item already set it, and
            // the prompt is skipped while a reset is requested.
            if (!STRUTIL.IsStringSet(Password) && !ResetPassword) {
                Password = PromptPassword();
            }
            ret = Password;
        } else if (code.equals("C")) {
            ret = CompPW = PromptCompPW();
        } else if (code.equals("I")) {
            ret = LocalIP;
        } else if (code.equals("L")) {
            // "L" packs username, password and the COMPUTERID parameter into one nested DATACODER
            // string; compID stays "" when Sys is null.
            String[] strs = PromptUserPassAndSave();
            if (strs != null && strs.length >= 2) {
                DATACODER ldapData = new DATACODER(MC);
                String compID = "";
                if (Sys != null) {
                    compID = Sys.GetParameter("COMPUTERID", compID);
                }

                ldapData.AddString(Username);
                ldapData.AddString(Password);
                ldapData.AddString(compID);
                ret = ldapData.GetDataString();
            } else {
                ret = null;
                Canceled = true;
            }
        } else {
            AUTHCLIENTI clAuth = GetClientClass(code, true);
            if (clAuth == null) {
                MC.Trace("Couldn't retrieve client class for item: ( " + code + " )");
                Canceled = true;
            } else {
                // A Throwable from the plug-in is traced and leaves ret as "", which the check
                // below turns into a cancel.
                try {
                    CheckForNeededDownloads(clAuth, client);
                    ret = clAuth.GetAuthData(this, MC);
                } catch (Throwable e) {
                    MC.TraceError("Calling external class.", e);
                }
                if (ret != null && ret.length() == 0) {
                    MC.Trace("External authenticator ( " + code + " ) returned no data.  This will fail authentication");
                }
            }
        }
        if (!BASUTIL.IsStringSet(ret)) {
            MC.Trace("User cancelled on auth item: ( " + code + " )");
            Canceled = true;
        }
        return (ret);
    }

    /**
     * Files are fetched only with a live client and a non-empty file list, and the path they
     * landed in is passed back to the plug-in.
     */
    protected void CheckForNeededDownloads(AUTHCLIENTI clAuth, MBCLIENT client) {
        if (client != null) {
            String[] filenames = clAuth.GetMBFilesToDownload();
            if (filenames != null && filenames.length > 0) {
                String pathUsed = CheckForNeededDownloads(client, filenames);
                if (pathUsed != null) {
                    MC.Trace("  Path Used: " + pathUsed);
                    clAuth.SetMBFileDownloadPath(pathUsed);
                }
            }
        }
    }

    private String CheckForNeededDownloads(MBCLIENT client, String[] filenames) {
        String pathList = AUTH_DOWNLOAD_LOCATION_DEFAULT;
        if (Sys != null) {
            pathList = Sys.GetParameter(AUTH_DOWNLOAD_LOCATION, pathList);
        }
        // The path list comes from the AuthDownloadLocation parameter when Sys has one.
        return DSCLIENT.CheckForNeededDownloads(client, "Auth", pathList, filenames, MC);
    }

    /**
     * Static, so it builds a fresh plug-in each call and bypasses ClassTable.
     */
    public static String GetNewAuthData(String code, MCLANG mc) {
        String ret = null;

        AUTHCLIENTI clAuth = LoadClientClass(code, mc);
        if (clAuth != null) {
            ret = clAuth.GetNewUserData(mc);
        }

        return (ret);
    }

    public MBCLIENT GetMB() {
        return MB;
    }

    /**
     * Gets the password attribute of the AUTHENTICATE object
     *
     * @return The password value
     */
    public String GetPassword() {
        return (Password);
    }

    public boolean GetResetPassword() {
        return ResetPassword;
    }

    /**
     * Gets the username attribute of the AUTHENTICATE object
     *
     * @return The username value
     */
    public String GetUsername() {
        return (Username);
    }

    public static boolean IsAvailable(String code, MCLANG mc) {
        AUTHCLIENTI clAuth = LoadClientClass(code, mc);
        if (clAuth != null) {
            return (clAuth.IsAvailable(mc));
        }
        mc.Trace("Unable to load class: " + code);
        return (false);
    }

    // loads the client class com.garvilia.auth.C_<code> by reflection
    private static AUTHCLIENTI LoadClientClass(String code, MCLANG mc) {
        // Code "X" maps to com.garvilia.auth.C_X, which needs a public no-argument constructor; a
        // loaded class that does not implement AUTHCLIENTI gives null without an error message.
        String className = "com.garvilia.auth.C_" + code;
        try {
            Class clAuth = Class.forName(className);
            Class[] parameterTypes = new Class[]{};
            Constructor con = clAuth.getConstructor(parameterTypes);
            Object[] obj = new Object[]{};
            Object clObj = con.newInstance(obj);
            if (!(clObj instanceof AUTHCLIENTI)) {
                return (null);
            }
            return ((AUTHCLIENTI) clObj);
        } catch (Throwable th) {
            mc.Err("Unsupported Authentication Code: " + code);
            mc.Trace("Unable to load class: " + className + " Err: " + th);
        }
        return (null);
    }

    public abstract String PromptUsername();

    public abstract String PromptPassword();

    public abstract String PromptCompPW();

    public abstract String[] PromptUserPass();

    public abstract String UserPWExpired();

    public abstract String ComputerPWExpired();

    public boolean PromptChangePW(String pwCode, MBCLIENT mb, String username, String oldUserpw, String oldComppw) {
        String pw = null;
        // Up to three attempts; a null from the expired-password prompt stops at once, and a
        // change result other than the fixed status character clears pw so the prompt repeats.
        for (int i = 0; i < 3 && pw == null; i++) {
            if (pwCode.equals("P")) {
                pw = UserPWExpired();
                if (pw == null) {
                    break;
                }
                if (mb.ChangeUserPassword(username, oldUserpw, pw) != '\u00cb') {
                    pw = null;
                }
            } else if (pwCode.equals("C")) {
                pw = ComputerPWExpired();
                if (pw == null) {
                    break;
                }
                if (mb.ChangeComputerPassword(oldComppw, pw) != '\u00cb') {
                    pw = null;
                }
            } else {
                // With an unknown code pw stays null, so this trace repeats on all three passes
                // and the method returns false.
                MC.TraceProgError("Unknown PW code from MB.");
                pw = null;
            }
        }
        if (pw == null) {
            return (false);
        }
        return (true);
    }

    public String PromptUsernameAndSave() {
        String userName = PromptUsername();
        // Empty input is returned but does not overwrite the stored username.
        if (STRUTIL.IsStringSet(userName)) {
            Username = userName;
        }
        return userName;
    }

    public String[] PromptUserPassAndSave() {
        String[] info = PromptUserPass();
        // At least two entries are needed; a third is parsed as boolean text, so only "true" in
        // any letter case sets the reset flag.
        if (info != null && info.length > 1) {
            Username = info[0];
            Password = info[1];
            if (info.length > 2) {
                ResetPassword = Boolean.valueOf(info[2]).booleanValue();
            }
        }
        return info;
    }

    public void SetFirstPass(boolean firstPass) {
        FirstPass = firstPass;
    }

    public void SetResetPassword(boolean resetPassword) {
        ResetPassword = resetPassword;
    }

    public void SetUsername(String username) {
        Username = username;
    }

    public void SetOverload(PARAMACCESS overloads) {
        Overloads = overloads;
    }

    /**
     * GetAuthData clears Canceled at its start, so this only has an effect while a call is
     * running, for example from a prompt or plug-in that was handed this object.
     */
    public void UserCanceled() {
        Canceled = true;
    }
}
