/*
 * Names used when installing application updates: a virtual directory name, a version-info XML
 * file, an install-info INI file, and key names for version state and for each install step.
 */
package com.garvilia.mbridge.client;

/******
 * <p>Title: AppStartConstants </p>
 */
public class AppStartConstants {
    public static final String MB_VDIR_NAME = "CTCApps";
    public static final String FILE_VERSION_INFO    = "VersionInfo.xml";
    public static final String FILE_INSTALL_INI     = "InstallInfo.ini";

    public static final String IKEY_VersionDownloading  = "VersionDownloading";
    public static final String IKEY_VersionToInstall    = "VersionToInstall";
    public static final String IKEY_CurrentVersion      = "CurrentVersion";


    public static final String IKEY_INSTALL_START_DATE = "InstallStart" ;
    public static final String IKEY_BACKUP_COMPLETE = "BackupComplete" ;
    public static final String IKEY_UPDATE_COPIED = "UpdateCopied" ;
    public static final String IKEY_UPDATE_DELETED = "UpdateDeleted";
    public static final String IKEY_INSTALL_COMPLETE = "InstallComplete";
    /**
     * Section name and the two key names used for entries about saved old versions.
     */
    public static final String OLD_VERSIONS_SECTION_NAME = "OldVersion";
    public static final String OVKEY_SAVED_DATE = "Saved";
    public static final String OVKEY_DIR_NAME = "DirName";
}
