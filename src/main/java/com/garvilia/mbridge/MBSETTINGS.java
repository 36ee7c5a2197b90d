/*
 * Holds one application's settings as INI sections and saves edits back through an MBCLIENT.
 * Settings come either as INI text (LoadAppData, given directly or read from the client) or as
 * nested DATACODERs (LoadDCAppData). Each loaded section gets the section before it as secondary
 * settings, and the last one becomes CurrentINISection. All reads try CurrentINISection first,
 * then the optional SecondarySetting, then the caller's default. All writes go to
 * CurrentINISection only. Saving needs a non-null MB and write privilege, and it parses the
 * section name's "Type_name" form to choose the target. Each save attempt is reported to
 * registered MBSETTINGSListener objects.
 */
package com.garvilia.mbridge;

import com.garvilia.config.CFGBOOLID;
import com.garvilia.config.CFGCONTROL;
import com.garvilia.config.CFGID;
import com.garvilia.config.CFGIDSTORAGEI;
import com.garvilia.config.CFGINTID;
import com.garvilia.config.CFGSTRID;
import com.garvilia.ctcbridge.MBCLIENT;
import com.garvilia.util.BASListeners;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.CONVERT;
import com.garvilia.util.DATACODER;
import com.garvilia.util.INIFILE;
import com.garvilia.util.INISECTN;
import com.garvilia.util.MCONTROL;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.PARAMACCESS;
import com.garvilia.util.PARAMACCESSADAPTER;
import com.garvilia.util.PARAMSTORAGE;
import com.garvilia.util.SMARTCONTROL;
import com.garvilia.util.SMARTUPDATER;
import com.garvilia.util.STRINGCOLLECTION;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.SecondarySettingsHolderI;

public class MBSETTINGS extends PARAMACCESSADAPTER implements PARAMSTORAGE, CFGIDSTORAGEI, SecondarySettingsHolderI {
    private static final String CLASS = "MBSETTINGS";
    private static final boolean DEBUG = false;
    /**
     * Set to this in Init, so the inner listener class can hand the outer instance to listeners.
     */
    private MBSETTINGS This;
    /**
     * Null in the MCONTROL-only constructor, and also set to null when no data could be loaded, so
     * OKToSave refuses every save.
     */
    protected MBCLIENT MB;
    private String AppName;
    protected MCONTROL MC;
    /**
     * Target of every Set/Remove call and the first place GetParameter looks; replaced each time a
     * section is added.
     */
    protected INISECTN CurrentINISection;
    /**
     * Set by every Set/Remove call and cleared only after a successful write in SaveAppData.
     */
    protected boolean Changed = false;
    private INIFILE Settings;
    private PARAMACCESS SecondarySetting;
    /**
     * Built lazily by OKToSave on the first save attempt, unless SetAppPrivs supplied one first.
     */
    private PRIVILEGES Privs = null;
    private EventListeners Listeners;

    private class EventListeners extends BASListeners {
        public EventListeners(MCTRACE MC) {
            super(MC);
        }

        /**
         * Event type 0 is the only one handled; its payload must be a Boolean (see
         * SettingsSaveAttempted), and any other type is only traced as an error.
         */
        protected void fireEvent(int eventType, Object listenerObj, Object evt) {
            MBSETTINGSListener listener = (MBSETTINGSListener) listenerObj;
            switch (eventType) {
                case 0:
                    listener.SettingsSaveAttempted(MBSETTINGS.this.This, ((Boolean) evt).booleanValue());
                    return;
                default:
                    MBSETTINGS.this.MC.TraceError("Unknown event type: " + eventType);
                    return;
            }
        }
    }

    private class MBCSUpdater implements SMARTUPDATER {
        private MBCSUpdater() {
        }

        /**
         * CFGCONTROL values are looked up by their config id, which brings in that id's default;
         * other controls use their control id with the control's own default.
         */
        public String GetValue(SMARTCONTROL cont) {
            if (cont instanceof CFGCONTROL) {
                return MBSETTINGS.this.GetVariable(((CFGCONTROL) cont).GetID());
            }
            return MBSETTINGS.this.GetParameter(cont.GetControlID(), cont.GetDefault());
        }

        public void SetValue(SMARTCONTROL cont, String newValue) {
            if (cont instanceof CFGCONTROL) {
                MBSETTINGS.this.SetStr(((CFGCONTROL) cont).GetID(), newValue);
            } else {
                MBSETTINGS.this.SetParameter(cont.GetControlID(), newValue);
            }
        }

        /**
         * Persists only when asked to, so edits made through the updater stay in memory until a
         * save is requested.
         */
        public void SaveChanges(boolean requiredToSave) {
            if (requiredToSave) {
                MBSETTINGS.this.SaveParameters();
            }
        }
    }

    /**
     * No client is set, so this instance serves as an in-memory store and any save is refused.
     */
    public MBSETTINGS(MCONTROL MC) {
        Init(MC);
        CreateEmpty();
    }

    public MBSETTINGS(MBCLIENT cMB, String appName, MCONTROL MC) {
        this(cMB, appName, null, MC);
    }

    /**
     * With a null appData, LoadAppData reads the contents from the client for appName.
     */
    public MBSETTINGS(MBCLIENT cMB, String appName, String appData, MCONTROL MC) {
        Init(MC);
        this.MB = cMB;
        this.AppName = appName;
        MC.Trace("MBSETTINGS appName:" + appName + " contents:" + appData);
        LoadAppData(appName, appData);
    }

    private void Init(MCONTROL MC) {
        This = this;
        this.MC = MC;
        Listeners = new EventListeners(MC);
    }

    /**
     * The privs and sectionType arguments are only traced here; the section name is built from
     * sectionTypeDesc and name.
     */
    protected void AddDCDataNode(String name, String privs, String data, char sectionType, String sectionTypeDesc) {
        this.MC.Trace("MBSETTINGS.AddDCDataNode(" + name + "," + privs + " ," + sectionTypeDesc + ")");
        data = HACK_CorrectMSPSingleLineCorruption(data);
        INISECTN prevSection = this.CurrentINISection;
        // A name such as "User_Desk1" is what SaveAppData later splits at the first underscore
        // into type "User" and name "Desk1".
        this.CurrentINISection = INISECTN.CreateSection(sectionTypeDesc + "_" + name, data, true, this.MC);
        if (this.Settings != null) {
            this.Settings.AddSection(this.CurrentINISection);
        }
        // Chains the new section onto the one added before it, so the newest section falls back to
        // the previous one.
        if (prevSection != null) {
            this.CurrentINISection.SetSecondarySettings(prevSection);
        }
    }

    public void AddListener(MBSETTINGSListener listener) {
        this.Listeners.add(listener);
    }

    private void CreateEmpty() {
        this.Settings = new INIFILE("", true, this.MC);
        this.CurrentINISection = this.Settings.GetStandardSection();
    }

    public String GetApplicationName() {
        return this.AppName;
    }

    /**
     * A null result only occurs when the id's default string is also null, because
     * GetVariable(CFGID) passes that default into GetParameter.
     */
    public boolean GetBool(CFGBOOLID id) {
        String ret = GetVariable(id);
        if (ret == null) {
            return id.GetDefValue();
        }
        return CONVERT.StrToBool(ret);
    }

    public String GetContents() {
        return this.Settings.toString();
    }

    public int GetInt(CFGINTID id) {
        String ret = GetVariable(id);
        if (ret == null) {
            return id.GetDefValue();
        }
        return CONVERT.StrToInt(ret, -1);
    }

    /**
     * The current section is queried with a null default so that a missing key can be told apart
     * from a stored value before the fallbacks are tried.
     */
    public String GetParameter(String id, String def) {
        String ret = this.CurrentINISection.GetParameter(id, null);
        if (ret != null) {
            return ret;
        }
        if (this.SecondarySetting != null) {
            return this.SecondarySetting.GetParameter(id, def);
        }
        return def;
    }

    /**
     * Merges key names from the current section, the secondary settings and the whole file
     * re-parsed as one section, with duplicates disallowed.
     */
    public String[] GetParameterList() {
        STRINGCOLLECTION coll = new STRINGCOLLECTION(this.MC);
        coll.SetDisallowDoubles(true);
        coll.Add(this.CurrentINISection.GetParameterList());
        if (this.SecondarySetting != null) {
            coll.Add(this.SecondarySetting.GetParameterList());
        }
        coll.Add(INISECTN.CreateSection("paramSection", GetContents(), true, this.MC).GetParameterList());
        coll.GetArray();
        return coll.GetArray();
    }

    public PARAMACCESS GetSecondarySettings() {
        return this.SecondarySetting;
    }

    public String GetStr(CFGSTRID id) {
        String ret = GetVariable(id);
        if (ret == null) {
            return id.GetDefValue();
        }
        return ret;
    }

    public SMARTUPDATER GetUpdater() {
        return new MBCSUpdater();
    }

    protected String GetVariable(CFGID id) {
        return GetParameter(id.GetName(), id.GetDefValueStr());
    }

    protected String GetVariable(String id) {
        return GetParameter(id, null);
    }

    // Single-line data is re-parsed as arguments and replaced by the resulting section contents.
    private String HACK_CorrectMSPSingleLineCorruption(String data) {
        // Data that already has a newline is returned untouched, and unchanged output from the
        // argument parse also keeps the original.
        if (STRUTIL.IsStringSet(data, true)) {
            if (data.indexOf("\n") != -1) {
                return data;
            }
            INISECTN section = STRUTIL.GetArgsIni(data, true, null, this.MC);
            String newData = section.GetContents();
            if (!STRUTIL.Equals(data, newData)) {
                this.MC.Trace("HACK_CorrectMSPSingleLineCorruption: Replaced original data:\nOriginal:\n" + data + "\n\n\nWith new:\n" + newData);
                return newData;
            }
        }
        return data;
    }

    // Unwraps a single coder that itself holds the four expected section coders.
    private DATACODER HACK_HandleWrappedCoderHack(DATACODER data) {
        // The inner coder is used only when the outer one holds exactly one entry and that entry
        // holds four strings that each parse as a DATACODER; otherwise the input is returned as
        // is.
        if (data.GetSize() != 1) {
            return data;
        }
        DATACODER embeddedCoder = data.GetDataCoder();
        if (embeddedCoder == null || embeddedCoder.GetSize() != 4) {
            return data;
        }
        String[] vals = embeddedCoder.GetRemainingStrings();
        boolean itIsLikelyTheAppDataAfterAll = true;
        for (String potentialCoder : vals) {
            if (DATACODER.GetDataCoder(potentialCoder, false, this.MC) == null) {
                itIsLikelyTheAppDataAfterAll = false;
                break;
            }
        }
        if (itIsLikelyTheAppDataAfterAll) {
            this.MC.TraceProgError("Session data was a datacoder that holds 4 internal data coders.  Trying that level...   ");
            data = embeddedCoder;
        }
        return data;
    }

    /**
     * If neither the argument nor the client gives contents, an empty file is created and MB is
     * cleared, which blocks later saves.
     */
    protected void LoadAppData(String appName, String contents) {
        if (contents == null) {
            contents = this.MB.ReadSessionData(appName);
        }
        if (contents != null) {
            this.MC.Trace(">>>> Application Data for " + appName + ".\n" + contents);
            this.Settings = new INIFILE(contents, true, this.MC);
            int num = this.Settings.GetNumSections();
            // The last section becomes current. For three sections, index 2 is current, with
            // section 1 as its secondary and section 0 as secondary of section 1.
            this.CurrentINISection = this.Settings.GetSection(num - 1);
            INISECTN prevSection = null;
            for (int i = 0; i < num; i++) {
                INISECTN section = this.Settings.GetSection(i);
                if (prevSection != null) {
                    section.SetSecondarySettings(prevSection);
                }
                prevSection = section;
            }
        } else {
            CreateEmpty();
            this.MB = null;
        }
        ConvertDeprecated();
    }

    /**
     * Expects four coders in order: a base section, a coder of group nodes, computer, then user.
     * The user node, added last, ends up as CurrentINISection.
     */
    public void LoadDCAppData(DATACODER appData) {
        if (appData.GetSize() != 4) {
            this.MC.TraceProgError("ReadSessionData() Format changed.  Expected size 4 (Global,Groups,Computer,User).  Size was (" + appData.GetSize() + "):\n" + appData.GetDebugContents());
            appData = HACK_HandleWrappedCoderHack(appData);
        }
        // Resets to an empty file first, so Settings is non-null and AddDCDataNode attaches each
        // new section to it.
        CreateEmpty();
        LoadDCAppDataNode((char) 6, "Section", appData.GetDataCoder());
        DATACODER groupData = appData.GetDataCoder();
        while (groupData.HasMoreData()) {
            LoadDCAppDataNode((char) 3, "Group", groupData.GetDataCoder());
        }
        LoadDCAppDataNode((char) 2, "Computer", appData.GetDataCoder());
        LoadDCAppDataNode((char) 1, "User", appData.GetDataCoder());
        ConvertDeprecated();
    }

    protected void LoadDCAppDataNode(char sectionType, String sectionTypeDesc, DATACODER appData) {
        // An empty node is skipped. A node of any other size than 3 is traced but still read as
        // name, privileges and data strings.
        if (appData.GetSize() == 0) {
            return;
        }
        if (appData.GetSize() != 3) {
            this.MC.TraceProgError("MBSETTINGS.LoadAddDataNode() Format changed. should be 3 items but was (" + appData.GetSize() + ")\n" + appData.GetDebugContents());
        }
        String name = appData.GetString();
        String privs = appData.GetString();
        String data = appData.GetString();
        AddDCDataNode(name, privs, data, sectionType, sectionTypeDesc);
    }

    protected void ConvertDeprecated() {
    }

    protected boolean OKToSave() {
        if (this.MB == null) {
            this.MC.TraceProgError("MBSETTINGS.SaveParameters() calling with null MB.");
            return false;
        }
        // Privileges are worked out once and cached, so later saves reuse them.
        if (this.Privs == null) {
            MBPRIV MBPrivs = new MBPRIV(this.MB);
            this.MC.Trace("MultiBridge " + MBPrivs.GetPrivDebugString());
            this.Privs = new PRIVILEGES(this.MB, this.AppName, MBPrivs.IsSuperAdmin());
            this.MC.Trace("Application " + this.Privs.GetPrivDebugString());
        }
        return this.Privs.MayWriteSelf();
    }

    public void ReloadParameters() {
    }

    /**
     * Changed is set even when nothing was removed or the id is blank.
     */
    public void RemoveParameter(String id) {
        if (this.CurrentINISection != null && BASUTIL.IsStringSet(id)) {
            this.CurrentINISection.RemoveKey(id);
        }
        this.Changed = true;
    }

    /**
     * The old value may come from the secondary settings. It is then copied into the current
     * section, while the removal only affects the current section.
     */
    public void RenameParameter(String oldID, String newID) {
        String data = GetParameter(oldID, null);
        if (data != null) {
            this.MC.Trace("Rename Parameter " + oldID + " to " + newID);
            SetParameter(newID, data);
            RemoveParameter(oldID);
        }
    }

    /**
     * The prefix before the first underscore picks the code: "User" is 1, "Computer" is 2, "Group"
     * is 3. Any other prefix, including the "Section" nodes from LoadDCAppData, is not written.
     */
    private boolean SaveAppData(INISECTN settings) {
        boolean okToSave = false;
        boolean success;
        char sectionType;
        String name;
        if (OKToSave()) {
            String sectionName = settings.GetName();
            int typeEndIndex = sectionName.indexOf(95);
            if (typeEndIndex >= 0) {
                success = true;
                String type = sectionName.substring(0, typeEndIndex);
                if (type.equals("User")) {
                    sectionType = 1;
                } else if (type.equals("Computer")) {
                    sectionType = 2;
                } else if (type.equals("Group")) {
                    this.MC.TraceError("MBSETTINGS.SaveParameters() Saving group: " + type);
                    sectionType = 3;
                } else {
                    this.MC.TraceError("MBSETTINGS.SaveParameters() Not a valid Account");
                    sectionType = 33;
                    success = false;
                }
                if (success) {
                    // Everything after the first underscore is the name, so "User_a_b" is saved
                    // under name "a_b".
                    name = sectionName.substring(typeEndIndex + 1);
                    okToSave = this.MB.WriteAppDataUsingCodes(sectionType, name, this.AppName, settings.GetContents());
                    if (okToSave) {
                        this.Changed = false;
                    } else {
                        this.MC.TraceStack("Failed to save settings to MB ( " + this.AppName + " )");
                        this.MC.Err(1065);
                    }
                }
            } else {
                this.MC.Trace("Could not split section name: " + sectionName);
            }
        } else {
            this.MC.Trace("Options not saved.  User does not have permission to save their own settings in MB for " + this.AppName);
        }
        // Listeners are told on every path, with false for a refused permission, an unsplittable
        // or invalid section name, or a failed write.
        SettingsSaveAttempted(okToSave);
        return okToSave;
    }

    public void SaveParameters() {
        SaveAppData(this.CurrentINISection);
    }

    /**
     * Same save as SaveParameters, but the result is returned.
     */
    public boolean SaveParametersAndTellMeIfItWorked() {
        return SaveAppData(this.CurrentINISection);
    }

    public void SetAppPrivs(PRIVILEGES newPrivs) {
        this.Privs = newPrivs;
    }

    public void SetBool(CFGBOOLID id, boolean val) {
        SetParameter(id.GetName(), val);
    }

    public void SetInt(CFGINTID id, int val) {
        SetParameter(id.GetName(), val);
    }

    public void SetParameter(String id, boolean val) {
        this.CurrentINISection.SetValue(id, val);
        this.Changed = true;
    }

    public void SetParameter(String id, String val) {
        this.CurrentINISection.SetValue(id, val);
        this.Changed = true;
    }

    public void SetParameter(String id, int val) {
        this.CurrentINISection.SetValue(id, val);
        this.Changed = true;
    }

    public void SetSecondarySettings(PARAMACCESS secondarySettings) {
        this.SecondarySetting = secondarySettings;
    }

    public void SetStr(CFGID id, String val) {
        SetParameter(id.GetName(), val);
    }

    /**
     * Payload is a Boolean, which EventListeners.fireEvent unboxes for event type 0.
     */
    protected void SettingsSaveAttempted(boolean outcome) {
        Object listenerMsg = new Boolean(outcome);
        this.Listeners.fire(0, listenerMsg);
    }
}
