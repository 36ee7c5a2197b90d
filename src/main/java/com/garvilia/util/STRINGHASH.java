package com.garvilia.util;

import java.util.Hashtable;

/**
 * This is a specialized hashtable class thats only allows String keys.  Further
 * this class takes any given strings and makes everything upper case.
 */
public final class STRINGHASH extends Hashtable implements DATASTOREI
{
    private static final boolean DEBUG = false; 
    private static final String CLASS = "STRINGHASH"; 

    /**
     * Rejects non-String keys, otherwise delegates to containsKey( String ).
     */
    public boolean containsKey( Object key )
    {
        if( !(key instanceof String) && key != null )
        {
            BASUTIL.Throw( CLASS + ".containsKey: Key must be a string: " + key.getClass() );
            return false;
        }
        return containsKey( (String)key );
    }   
    
    /**
     * This method capitalizes the given string.
     */
    public boolean containsKey( String key )
    {
        if( key == null )return false;
        return super.containsKey( key.toUpperCase() );
    }
    
    /**
     * Rejects non-String keys, otherwise delegates to get( String ).
     */
    public Object get( Object key )
    {
        if( !(key instanceof String) && key != null )
        {
            BASUTIL.Throw( CLASS + ".get: Key must be a string: " + key.getClass() );
            return null;
        }
        return get( (String)key );
    }

    /**
     * This method capitalizes the given string.
     */
    public Object get( String key )
    {
        if( key == null )return null;
        return super.get( key.toUpperCase() );
    }

    /**
     * Alias to get( String ).
     *  @param key - key of the item to look up.
     *  @return The stored item, or null if not found.
     */
    public Object GetDataItem( String key )
    {
        return get( key );
    }
    
    /**
     * Rejects non-String keys, otherwise delegates to put( String, Object ).
     */
    public Object put( Object key, Object value )
    {
        if( !(key instanceof String) && key != null )
        {
            BASUTIL.Throw( CLASS + ".put: Key must be a string: " + key.getClass() );
            return null;
        }
        return put( (String)key, value );
    }    
    
    /**
     * This method capitalizes the given string.
     */
    public Object put( String key, Object value )
    {
        if( key == null )return null;
        return super.put( key.toUpperCase(), value );
    }
    
    /**
     * Rejects non-String keys, otherwise delegates to remove( String ).
     */
    public Object remove( Object key )
    {        
        if( !(key instanceof String) && key != null )
        {
            BASUTIL.Throw( CLASS + ".remove: Key must be a string: " + key.getClass() );
            return null;
        }
        return remove( (String)key );
    }

    /**
     * This method capitalizes the given string.
     */
    public Object remove( String key )
    {
        if( key == null )return null;
        return super.remove( key.toUpperCase() );
    }
    
    /**
     * Alias to put( String, Object ).
     */
    public void SetDataItem( String key, Object item )
    {
        this.put( key, item );
    }
}
