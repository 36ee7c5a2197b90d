package com.garvilia.util;

/**
 * This interface allows applications to persist parameters.
 * */

public interface PARAMSTORAGE extends PARAMACCESS
{
    void ReloadParameters();
    
    /** Forces any buffered parameters to get written to storage */
    void SaveParameters(); 
    
	void RemoveParameter( String name );
    
    void SetParameter( String name, String value );
    
    void SetParameter( String name, int value );

    void SetParameter( String name, boolean value );
    
}
