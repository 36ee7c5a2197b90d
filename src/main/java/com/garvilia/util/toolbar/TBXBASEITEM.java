/*
 * Declares the attributes shared by toolbar items, each with a default, and typed getters that
 * read them.
 */
package com.garvilia.util.toolbar;

import com.garvilia.util.MCTRACE;
import com.garvilia.xml.ATTS;

public abstract class TBXBASEITEM extends TBXPROPERTY
{
    //========================================================
    //== Public Class Constants
    //========================================================

    public static final String X_InitiallyEnabled = "InitiallyEnabled";
    public static final String X_ProgID = "ProgID";
    public static final String X_ProgAttrs = "ProgAttrs";
    public static final String X_ToolTip = "ToolTip";
    public static final String X_ValidState = "ValidState";

    //========================================================
    //== Public Constructor
    //========================================================

    public TBXBASEITEM(String LocalName,
                       ATTS Attrs,
                       MCTRACE MC)
    {
        super(LocalName, Attrs, MC);

        // Define local attributes
        SetAndDefAttrInt(Attrs, X_ValidState, 0);
        SetAndDefAttrStr(Attrs, X_ToolTip, null);
        SetAndDefAttrStr(Attrs, X_ProgID, null);
        SetAndDefAttrStr(Attrs, X_ProgAttrs, null);
        SetAndDefAttrBool(Attrs, X_InitiallyEnabled, true);
    }

    //========================================================
    //== Public Methods
    //========================================================

    public String[] GetProgAttrs()
    {
        return GetAttrListArray(X_ProgAttrs, true);
    }

    public String GetProgID()
    {
        return GetAttrStr(X_ProgID);
    }

    public String GetToolTip()
    {
        return GetAttrStr(X_ToolTip);
    }

    public boolean IsInitiallyEnabled()
    {
        return GetAttrBool(X_InitiallyEnabled);
    }

    public boolean IsStateValid(int state)
    {
        // ValidState is a bit mask, and an item is valid when any bit in state is also set in it.
        // For example, mask 5 (binary 101) accepts state 4 but not state 2. With the default of 0,
        // no state is valid.
        int x = GetAttrInt(X_ValidState);

        if ((x & state) > 0) {
            return true;
        }

        return false;
    }
}
