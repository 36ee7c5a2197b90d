/*
 * Contract for a store of configuration values keyed by CFGID objects, with typed setters and
 * getters and a SaveParameters call. SetStr accepts any CFGID, but GetStr takes only a CFGSTRID.
 */
package com.garvilia.config;

public interface CFGIDSTORAGEI 
{
    public void SetStr(CFGID ID, String value);
    public void SetInt(CFGINTID ID, int value);
    public void SetBool(CFGBOOLID ID, boolean value);

    public String GetStr(CFGSTRID ID);
    public int GetInt(CFGINTID ID);
    public boolean GetBool(CFGBOOLID ID);

    public void SaveParameters();

}
