package com.garvilia.util;

import java.awt.Component;
import java.awt.Image;

public interface SYSACCESS extends PARAMSTORAGE {
	//
	// Constants

	// Base directory for stored images.
	static final String JAR_IMAGES_DIR = "/images/";


	//
	// Public API

	// Return TRUE if URLs can be shown.
	boolean CanShowURL();

	void Exit();

	void Exit(int termCode);

	// Return the IP address of the current machine.
	String GetDefIP();

	// Given the name of an image file and a GUI component instance, return an image.
	Image GetImage(String name, Component gui);

	Image GetImageFromJar(String name, Component gui);

	INIFILE GetIniFile();

	DIRCMDSII GetProgDir();

	void PlaySound(String soundName);
	
	// Return TRUE if the implementing class can act as a standalone application, and FALSE
	// if it is/can be used as an applet.
	boolean IsApplication();

	void SetSecondarySettings(PARAMACCESS newSecondarySettings);

	boolean ShowURL(String url, String frame);

	} // End class SYSACCESS
