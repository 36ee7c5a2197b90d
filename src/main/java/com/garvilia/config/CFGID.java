/*
 * Abstract base for configuration item keys. It holds a name and an index and uses the name as its
 * string form, and each subclass supplies its own default value as text.
 */
package com.garvilia.config;

// Global config file constants

public abstract class CFGID 
{
    // data elements
    private String ItemName;
    private int Index;

    // constructors
    public CFGID(String itemName, int index)
    {
        this.ItemName = itemName;
        this.Index = index;
    }
    // methods
    public abstract String GetDefValueStr();

    public int GetIndex()
    {
        return this.Index;
    }

    public String GetName()
    {
        return this.ItemName;
    }

    @Override
    public String toString()
    {
        return this.ItemName;
    }

}
