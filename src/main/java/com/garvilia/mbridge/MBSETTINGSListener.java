package com.garvilia.mbridge;

/**
 * Told each time an MBSETTINGS tries to save its settings.
 */
public interface MBSETTINGSListener {

    /**
     * @param saved whether the save succeeded.
     */
    void SettingsSaveAttempted(MBSETTINGS settings, boolean saved);
}
