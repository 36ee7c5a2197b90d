package com.garvilia.util;

import java.awt.Component;
import java.awt.Image;

/**
 * Interface containing:
 *    - Access to common System info like ini file contents and images in the Jar file.
 *    - Methods for access to the Web Browser, playing sounds and other common functions
 */

public interface SYSACCESS extends PARAMSTORAGE {
    String JAR_IMAGES_DIR = "/images/";
    /**
    * Sound playback
    *
    * @param waveFileName File name of .wav file with full path.
    **/
    void PlaySound(String waveFileName);

    /**
    * Shows an URL, using the default web browser
    *
    * @param url URL to show
    * @param windowName name of the browser window
    * @return true=success; false=failed
    **/
    boolean ShowURL(String url, String windowName);

    /**
    * Checks to see if this sys implementation can show an URL.
    *
    * @return true=this method can show an URL; false=canot show an UR
    **/
    boolean CanShowURL();

    /**
    * Returns true if we run as a application instead of an applet/web presentation */
    boolean IsApplication();

    /**
    * Gets an image, using a file path to the image
    *
    * @param filename file path name to the image
    * @param c AWT component
    * @return Image obj
    **/
    Image GetImage(String filename, Component c);

    /**
    * Gets an Image obj, stored in the Jar file */
    Image GetImageFromJar(String name, Component c);

    /**
    * Returns a reference to the ini file info. You can us this to read and write to the ini file */
    INIFILE GetIniFile();

    /**
    * Returns the current default IP, if applicable (else it returns null).
    **/
    String GetDefIP();

    /**
    * Gives access to the program directory.
    * @return DIRCMDSII the program directory */
    DIRCMDSII GetProgDir();

    /**
    * Exits the applet/application */
    void Exit();

    /**
    * Exits the applet/application */
    void Exit(int exitCode);

    /**
    * Makes it possible for a caller to set other parameters that isn't general parameters needed only in SYSACCESS.
    *
    * @param ref the secondary settings
    **/
    void SetSecondarySettings(PARAMACCESS ref);

    void SetNightMode(boolean newMode);

    boolean IsNightMode();

    }
