/*
 * A toolbar button built from a TBXBUTTON definition. It takes its icons from the definition's
 * image name and size through UITOOLS, shows the label unless hidden, and removes its border and
 * side margins. The toggled flag, the blink flag and an optional image prefix all feed ResetImage,
 * which reloads the icons when one of them changes. Either flag makes the button show its pressed
 * image.
 */
package com.garvilia.util.toolbar;

import com.garvilia.util.BASUTIL;
import com.garvilia.util.DIRCMDS;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.swing.UITOOLS;

import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.LookAndFeel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class TBBUTTON extends JButton
{
    //========================================================
    //== Private Members
    //========================================================

    private DIRCMDS ImageDir;
    private TBXBUTTON   ButtonDef;
    private String ImagePrefix;
    private boolean BlinkState = false;
    private boolean ToggledDown = false;
    private boolean HideLabel= false;

    //========================================================
    //== Public Constructor
    //========================================================

    public TBBUTTON(TBXBUTTON buttonDef, 
                    DIRCMDS imgDir)
    {
        this(buttonDef, imgDir, false);
    }

    public TBBUTTON(TBXBUTTON buttonDef, 
            		DIRCMDS imgDir,
            		boolean hideLabel)
    {
    	// The definition is required; the image directory may be null, in which case no icons are
    	// ever loaded.
    	BASUTIL.AssertReq(buttonDef, "buttonDef");
    	
        // Store member variables
        ButtonDef       = buttonDef;
        ImageDir        = imgDir;
        // The icons are loaded next, before any prefix exists, so they use no prefix until
        // SetImagePrefix is called.
        HideLabel       = hideLabel;
        
        // Add Button Image Icons
        ResetImage();
        
        // Store Label and Label Alignment
        
        String label = buttonDef.GetLabel();

        // Text positions are applied only when a label is shown.
        if (STRUTIL.IsStringSet(label) && !HideLabel) {
        	setText(label);
        	setVerticalTextPosition(buttonDef.GetVTextPosition());
        	setHorizontalTextPosition(buttonDef.GetHTextPosition());
        }

        setContentAreaFilled(buttonDef.ContentAreaFilled());
        setBorder(null);
        
        // Only the left and right margins are zeroed; top and bottom keep the look-and-feel
        // values.
        Insets insets = getMargin();
        insets.left = 0;
        insets.right = 0;
        setMargin(insets);
        
        // For Nimbus LAF, the content margins are overridden per button
        LookAndFeel laf = UIManager.getLookAndFeel();
        String lafName = laf.getName();
        // Nimbus takes content margins from its Button.contentMargins default, so the zeroed
        // insets are given to this button alone through the Nimbus.Overrides client property.
        if (lafName.equals("Nimbus"))
        {
            System.out.println("TBBUTTON lafName:" + lafName);
            UIDefaults  def  = new UIDefaults();
            def.put("Button.contentMargins", insets);
            putClientProperty("Nimbus.Overrides", def);             
        }
    }

    public TBXBUTTON GetButtonDef()
    {
        return ButtonDef;
    }

    public String GetImageFilename()
    {
        return ButtonDef.GetImageFilename();
    }
    
    public String GetLabel()
    {
    	return ButtonDef.GetLabel();
    }
    
    public boolean IsImageDefined()
    {
       	String imageName = ButtonDef.GetImageFilename();
    	return STRUTIL.IsStringSet(imageName);
    }
    
    public void ResetImage()
    {
        String imageName = ButtonDef.GetImageFilename();
        String buttonSize = ButtonDef.GetImageSize();
        
    	// Without an image name or a directory, the current icons are left unchanged.
    	if (STRUTIL.IsStringSet(imageName) && ImageDir != null) {
        	UITOOLS.InitButtonIcons(this, ImagePrefix, imageName, ImageDir, buttonSize, ToggledDown || BlinkState);
    	}
    }

    public void SetBlinkState(boolean state)
	{
    	BlinkState = state;
    	// Reloads even when the state has not changed.
    	ResetImage();
	}
    
    @Override
    public void setEnabled(boolean state)
	{
		super.setEnabled(state);
	}

    public void SetImageFilename(String filename)
	{
		// Only updates the definition; call ResetImage to show the new image.
		ButtonDef.SetImageFilename(filename);
	}

    public void SetImagePrefix(String prefix)
    {
        ImagePrefix = prefix;
        ResetImage();
    }

    public void SetToggledDown(boolean state)
    {
        // Skips the reload when the state has not changed.
        if (state != ToggledDown)
        {
            ToggledDown = state;
            ResetImage();
        }
    }
}
