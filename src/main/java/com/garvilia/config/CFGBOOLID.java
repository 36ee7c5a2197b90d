/*
 * Describes a boolean configuration item. CFGID holds its name and index, and this class holds a
 * boolean default that GetDefValueStr turns into text through CONVERT.BoolToString.
 */
package com.garvilia.config;

import com.garvilia.util.CONVERT;

//global config file constants


public class CFGBOOLID extends CFGID 
{

    private boolean DefValue;

    public CFGBOOLID(String itemName, boolean defValue)
    {
        // When no index is given, -1 is passed as the index.
        this(itemName, defValue, -1);
    }

    public CFGBOOLID(String itemName, boolean defValue, int index)
    {
        super(itemName, index);
        this.DefValue = defValue;
    }

    public boolean GetDefValue ()
    {
        return this.DefValue;
    }

    @Override
    public String GetDefValueStr()
    {
        return CONVERT.BoolToString(this.DefValue);
    }


}
