/*
 * Describes an integer configuration item. CFGID holds its name and index, and this class holds an
 * int default that GetDefValueStr renders with String.valueOf.
 */
package com.garvilia.config;

public class CFGINTID extends CFGID 
{
    private int DefValue;

    public CFGINTID(String itemName, int defValue)
    {
        // When no index is given, -1 is passed as the index.
        this(itemName, defValue, -1);
    }

    public CFGINTID(String itemName, int defValue, int index)
    {
        super(itemName, index);
        this.DefValue = defValue;
    }

    public int GetDefValue ()
    {
        return this.DefValue;
    }

    @Override
    public String GetDefValueStr()
    {
        return String.valueOf(this.DefValue);
    }

}
