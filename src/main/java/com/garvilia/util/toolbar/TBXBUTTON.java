/*
 * Describes one toolbar button as a Button element. It declares the attribute names and defaults
 * for the image, label, fill, exec code and peer group. Its getters turn the label alignment
 * strings into Swing text position constants.
 */
package com.garvilia.util.toolbar;

import com.garvilia.util.MCTRACE;
import com.garvilia.xml.ATTS;

import javax.swing.AbstractButton;

public class TBXBUTTON extends TBXBASEITEM
{
    //========================================================
    //== Public Class Constants
    //========================================================

    public static final String X_LocalName = "Button";
    public static final String X_ContentAreaFilled = "ContentAreaFilled";
    public static final String X_ExecCode = "ExecCode";
    public static final String X_Image = "Image";
    public static final String X_Size = "Size";
    public static final String X_Label = "Label";
    public static final String X_Label_HTextPosition = "LabelHAlignment";
    public static final String X_Label_HTextPosition_Center = "Center";
    public static final String X_Label_HTextPosition_Leading = "Leading";
    public static final String X_Label_VTextPosition = "LabelVAlignment";
    public static final String X_Label_VTextPosition_Bottom = "Bottom";
    public static final String X_Label_VTextPosition_Top = "Top";
    public static final String X_PeerGroup = "PeerGroup";
    /**
     * Default ExecCode, marking a button whose code attribute was not given.
     */
    public static final int X_ExecCode_Undefined = -90705;

    //========================================================
    //== Public Constructor
    //========================================================

    public TBXBUTTON(ATTS Attrs, MCTRACE MC)
    {
        super(X_LocalName, Attrs, MC);
        SetAndDefAttrBool(Attrs, X_ContentAreaFilled, false);
        SetAndDefAttrInt(Attrs, X_ExecCode, X_ExecCode_Undefined);
        SetAndDefAttrStr(Attrs, X_Image, null);
        SetAndDefAttrStr(Attrs, X_Label, "");
        SetAndDefAttrStr(Attrs, X_PeerGroup, null);
    }

    //========================================================
    //== Public Methods
    //========================================================

    public boolean ContentAreaFilled()
    {
        return GetAttrBool(X_ContentAreaFilled);
    }
    
    public int GetExecCode()
    {
        return GetAttrInt(X_ExecCode);
    }

    public int GetHTextPosition()
    {
		// Matching is exact and case-sensitive: only "Center" and "Leading" are recognised, and
		// any other or missing value yields TRAILING.
		int hPosition = AbstractButton.TRAILING;
		String hAlignStr = GetAttrStr(X_Label_HTextPosition);
		if (X_Label_HTextPosition_Center.equals(hAlignStr))
			hPosition = AbstractButton.CENTER;
		else if (X_Label_HTextPosition_Leading.equals(hAlignStr))
			hPosition = AbstractButton.LEADING;

		return hPosition;
    }

    public String GetID()
    {
        // Always null for a button.
        return null;
    }

    public String GetImageFilename()
    {
        return GetAttrStr(X_Image);
    }

    public String GetLabel()
    {
        return GetAttrStr(X_Label);
    }

    public String GetPeerGroup()
    {
        return GetAttrStr(X_PeerGroup);
    }

    public String GetImageSize()
    {
        // Returned as the raw string; TBBUTTON passes it to UITOOLS, which converts it to a pixel
        // height.
        return GetAttrStr(X_Size);
    }

    public int GetVTextPosition()
    {
		// Only "Bottom" and "Top" are recognised, exactly as written; any other value, or none,
		// centers the text vertically.
		int vPosition = AbstractButton.CENTER;
		String vPositionStr = GetAttrStr(X_Label_VTextPosition);
		if (X_Label_VTextPosition_Bottom.equals(vPositionStr))
			vPosition = AbstractButton.BOTTOM;
		else if (X_Label_VTextPosition_Top.equals(vPositionStr))
			vPosition = AbstractButton.TOP;
		
		return vPosition;
    }

    public void SetImageFilename(String filename)
    {
        SetAttrStr(X_Image, filename);
    }

    public void SetImageSize(String size)
    {
        SetAttrStr(X_Size, size);
    }
}
