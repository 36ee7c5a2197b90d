package com.garvilia.util.j12;

import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRINGTABLE;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.callback.CALLOBJGETSTRI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Maintains a collection of lists.
 */

public class LISTTABLE
	{
	private Map DataTable;
	/** Lock to protect the List so that access is thread-safe. */
	private Object GetListLock = new Object();

	/**
	 * Default constructor for non-weak table..
	 */
	public LISTTABLE()
		{
		this( false );
		}

	/**
	 * @param bUseWeakTable
	 *            If true, tells the LISTTABLE to use a WeakHashMap underneath itself. Otherwise it uses a regular HashMap.
	 */
	public LISTTABLE( boolean bUseWeakTable )
		{
		if ( bUseWeakTable )
			{
			DataTable = new WeakHashMap();
			}
		else
			{
			DataTable = new HashMap();
			}

		return;
		}

	public LISTTABLE( LISTTABLE n_toCopy )
		{
		// Using copy constructor
		if ( n_toCopy.DataTable instanceof WeakHashMap )
			{
			this.DataTable = new WeakHashMap( n_toCopy.DataTable );
			}
		else
			{
			this.DataTable = new HashMap( n_toCopy.DataTable );
			}
		for ( Iterator iterator = this.DataTable.entrySet().iterator(); iterator.hasNext(); )
			{
			Map.Entry entry = (Map.Entry)iterator.next();
			entry.setValue( new ArrayList( (List)entry.getValue() ) );
			}

		return;
		}

	/**
	 * Add item to the inner-table under key. Inner-table will be created if it hasn't been created yet.
	 * 
	 * @param key
	 * @param value
	 * @return Number of items in list after the add.
	 */
	public int Add( Object key, Object value )
		{
		synchronized ( this.GetListLock )
			{
			List l = GetList( key, true );
			l.add( value );
			return l.size();
			}
		}

	/**
	 * Returns true if the given key value maps to an inner-list
	 * 
	 * @param key
	 * @return
	 */
	public boolean ContainsKey( Object key )
		{
		if ( GetList( key ) != null )
			{
			return true;
			}
		else
			{
			return false;
			}
		}

	/**
	 * Returns true if the given key value maps to an inner-list that contains value
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	public boolean ContainsValue( Object key, Object value )
		{
		boolean contains = false;
		List list = GetList( key );
		if ( list != null )
			{
			contains = list.contains( value );
			}
		return contains;
		}

	/**
	 * Returns an array of keys for this object.
	 * 
	 * @return
	 */
	public Object[] GetKeys()
		{
		Object[] keys = null;
		synchronized ( this.GetListLock )
			{
			keys = this.DataTable.keySet().toArray();
			}
		return keys;
		}

	/**
	 * Get the list associated with the given key. Null if none.
	 * 
	 * @param key
	 * @return
	 * @see Remove()
	 */
	public List GetList( Object key )
		{
		return GetList( key, false );
		}

	private List GetList( Object key, boolean createIfMissing )
		{
		List l = null;
		synchronized ( this.GetListLock )
			{
			l = (List)this.DataTable.get( key );
			if ( l == null && createIfMissing )
				{
				// Create and store a list
				l = new ArrayList();
				this.DataTable.put( key, l );
				}
			}
		return l;
		}

	/**
	 * Returns the contents of the given map in string form
	 * 
	 * @param dbgID
	 * @param valueDisplayCallback
	 * @param mc
	 * @return
	 */
	public String GetMapContents( String dbgID, CALLOBJGETSTRI valueDisplayCallback, MCTRACE mc )
		{
		StringBuffer buf = new StringBuffer();
		String intro = STRUTIL.IsStringSet( dbgID ) ? dbgID : "Map contents:";
		buf.append( intro + '\n' );
		// Create string table so that we can lay out the items
		STRINGTABLE table = new STRINGTABLE( mc );
		synchronized ( this.GetListLock )
			{
			Set entries = this.DataTable.entrySet();
			for ( Iterator iterator = entries.iterator(); iterator.hasNext(); )
				{
				Map.Entry entry = (Map.Entry)iterator.next();
				Object key = entry.getKey();
				List l = (List)entry.getValue();
				table.AddRow( key + "", UTIL12.GetListContents( l, ", ", null, 100, valueDisplayCallback ) );
				}
			}
		buf.append( table.GetTableContents() );
		return buf.toString();
		}

	/**
	 * Remove the list that is stored under associated with the given key.
	 * 
	 * @param key
	 * @return
	 */
	public List Remove( Object key )
		{
		List l = null;
		synchronized ( this.GetListLock )
			{
			l = (List)this.DataTable.remove( key );
			}
		return l;
		}

	/**
	 * Removes the given item from the list associated with the given key.
	 * 
	 * @param key
	 * @param item
	 * @return Number of items remaining in the list. Or, if the list for the given key cannot be found, then -1... or -2 if the item cannot be found within the list for the given key.
	 * @see GetList()
	 */
	public int RemoveItem( Object key, Object item )
		{
		int remainingCount;
		synchronized ( this.GetListLock )
			{
			List l = (List)this.DataTable.get( key );
			if ( l != null )
				{
				if ( l.remove( item ) )
					{
					remainingCount = l.size();
					if ( remainingCount == 0 )
						{
						// Remove object from hashmap also
						Remove( key );
						}
					}
				else
					{
					// Item was not in list
					remainingCount = -2;
					}
				}
			else
				{
				// No list for specified item
				remainingCount = -1;
				}
			}
		return remainingCount;
		}

	/**
	 * Removes the given item from any related lists
	 * 
	 * @param item
	 * @see RemoveItem()
	 */
	public void RemoveItemFromAnyList( Object item )
		{
		synchronized ( this.GetListLock )
			{
			Set entries = this.DataTable.entrySet();
			for ( Iterator iterator = entries.iterator(); iterator.hasNext(); )
				{
				Map.Entry entry = (Map.Entry)iterator.next();
				List l = (List)entry.getValue();
				l.remove( item );
				if ( l.size() == 0 )
					{
					iterator.remove();
					}
				}
			}
		return;
		}

	/**
	 * Returns the number of KEY-associated lists ( each key that was called with Add() increments this, and each distinct KEY that is Removed() from the list reduces this by one. )
	 * 
	 * @return
	 */
	public int Size()
		{
		return this.DataTable.size();
		}
	}
