/*
 * Loads a set of scaled state icons for a JButton from an image directory: normal, plus rollover,
 * pressed and disabled images named with the suffixes _1, _2 and _3 on a base name. Each lookup
 * tries an optionally prefixed name in the directory and falls back to a given default path, so a
 * missing state image reuses the main image. When the button is toggled down, the pressed image
 * also serves as the normal and rollover image.
 */
package com.garvilia.util.swing;

import com.garvilia.util.BASUTIL;
import com.garvilia.util.CONVERT;
import com.garvilia.util.DIRCMDS;
import com.garvilia.util.STRUTIL;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public abstract class UITOOLS 
{
	//========================================================
	//== Private Helpers
	//========================================================
	
    private static String GetImageName(String desiredPrefix, 
    								   String desiredName, 
    								   String defaultFullPath,
    								   DIRCMDS dir)
    {
        // First, check to see if the desired name exists
        String name = null;
        
        // The prefix is joined directly to the name, with no separator.
        if (STRUTIL.IsStringSet(desiredPrefix))
        	desiredName = desiredPrefix + desiredName;
             
        // A name found in the directory is turned into a full path with GetFilePath. The default
        // path is returned as given and may be null.
        if (dir.FileExists(desiredName, "GetImage")) {
        	
        	// Specified image name is found in the search path
        	
            name = desiredName;
        }
        else {

        	// Use defaultName as specified

        	name = defaultFullPath;
        }

        // If the name is not the default full path, convert the name
        // into a full path

        if (BASUTIL.IsStringSet(name) && !name.equals(defaultFullPath))
        	name = dir.GetFilePath(name);
        
        return name;
    }
	
	//========================================================
	//== Public Methods
	//========================================================

	public static void InitButtonIcons(JButton btn, 
									   String imgName, 
									   String buttonSize, 
									   DIRCMDS imgDir)
	{
		UITOOLS.InitButtonIcons(btn, null, imgName, buttonSize, imgDir);
	}
    
	public static void InitButtonIcons(JButton btn, 
									   String imgPrefix,
									   String imgName, 
									   String buttonSize, 
									   DIRCMDS imgDir)
	{
		UITOOLS.InitButtonIcons(btn, imgPrefix, imgName, imgDir, buttonSize, false);
	}
    
    public static void InitButtonIcons(JButton btn, 
									   String imgPrefix,
    								   String imgName, 
    								   DIRCMDS imgDir, 
    								   String buttonSize,
    								   boolean toggledDown)
    {
        // Init image extension 
        
        String ext = ".gif";
        String extMain;
        String extRoll;
        String extPress;
        String exDisabled;
        
		// First check to see if we were passed a name with an extension
		
		int existingExtIdx = imgName.indexOf(".");
		
		// Splits at the first dot, so "save.png" gives base "save" and extension ".png", while
		// "a.b.gif" gives base "a" and extension ".b.gif". With no dot, the extension stays .gif.
		if ( existingExtIdx != -1 ) {
			ext = imgName.substring(existingExtIdx);
			imgName = imgName.substring(0, existingExtIdx);
		}    
		
		extMain = ext;
		// For base "save" and extension ".png", the state files are save_1.png for rollover,
		// save_2.png for pressed and save_3.png for disabled.
		extRoll = "_1" + ext;
		extPress = "_2" + ext;
		exDisabled = "_3" + ext;
        
        // Looked up before the toggle swap and with a null default, so this is the plain main
        // image path, or null when that file is missing.
        String rootImagePath = GetImageName(imgPrefix, imgName + extMain, null, imgDir);
		
		// A toggled button shows its pressed image in the normal and rollover states; if no
		// pressed image exists, the plain main image is used instead.
		if (toggledDown) {
			extMain = extPress;
			extRoll = extPress;
		}

		String mainImagePath = GetImageName(imgPrefix, imgName + extMain, rootImagePath, imgDir);
		
		// Nothing is set on the button when neither the chosen main image nor the plain one is
		// found.
		if (mainImagePath != null) {

            // 30 is the default passed to CONVERT.StrToInt for the size string.
            int btnSize = CONVERT.StrToInt(buttonSize, 30);

            ImageIcon btnIcon = new ImageIcon(mainImagePath);
            Image image = btnIcon.getImage();
            // A negative width makes getScaledInstance keep the aspect ratio, so every icon is
            // btnSize pixels high.
            Image newimg = image.getScaledInstance(-btnSize, btnSize, java.awt.Image.SCALE_SMOOTH);
            btnIcon = new ImageIcon(newimg);
            btn.setIcon(btnIcon);

            // Rollover, pressed and disabled images each fall back to the main image path when
            // their own file is missing.
            ImageIcon rolloverIcon = new ImageIcon(GetImageName(imgPrefix, imgName + extRoll, mainImagePath, imgDir));
            Image rolloverImage = rolloverIcon.getImage();
            Image newRolloverImg = rolloverImage.getScaledInstance(-btnSize, btnSize, java.awt.Image.SCALE_SMOOTH);
            rolloverIcon = new ImageIcon(newRolloverImg);
            btn.setRolloverIcon(rolloverIcon);

            ImageIcon pressedIcon = new ImageIcon(GetImageName(imgPrefix, imgName + extPress, mainImagePath, imgDir));
            Image pressedImage = pressedIcon.getImage();
            Image newPressedImg = pressedImage.getScaledInstance(-btnSize, btnSize, java.awt.Image.SCALE_SMOOTH);
            pressedIcon = new ImageIcon(newPressedImg);
            btn.setPressedIcon(pressedIcon);

            ImageIcon disabledIcon = new ImageIcon(GetImageName(imgPrefix, imgName + exDisabled, mainImagePath, imgDir));
            Image disabledImage = disabledIcon.getImage();
            Image newDisabledImg = disabledImage.getScaledInstance(-btnSize, btnSize, java.awt.Image.SCALE_SMOOTH);
            disabledIcon = new ImageIcon(newDisabledImg);
            btn.setDisabledIcon(disabledIcon);
		}
    }

}
