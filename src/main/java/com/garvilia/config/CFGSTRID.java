/*
 * Describes a string configuration item. Unlike the boolean and integer kinds, its default can be
 * replaced after construction through SetDefValue.
 */
package com.garvilia.config;

public class CFGSTRID extends CFGID
{

    private String DefValue;

    public CFGSTRID(String itemName, String defValue)
    {
        this(itemName, defValue, -1);
    }

    public CFGSTRID(String itemName, String defValue, int index)
    {
        super(itemName, index);
        this.DefValue = defValue;
    }

    public String GetDefValue()
    {
        return this.DefValue;
    }

    @Override
    public String GetDefValueStr()
    {
        // Returns the stored default unchanged, so a null default comes back as null.
        return this.DefValue;
    }

    public void SetDefValue(String newDefault)
    {
        this.DefValue = newDefault;
    }

}
