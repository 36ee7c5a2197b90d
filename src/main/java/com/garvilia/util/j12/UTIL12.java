package com.garvilia.util.j12;

import com.garvilia.util.BASUTIL;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRINGCOLLECTION;
import com.garvilia.util.STRINGTABLE;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.callback.CALLOBJGETSTRI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Java 1.2 capable Utilities
 */

public class UTIL12
	{
	/**
	 * Adds contents of array to a collection
	 * 
	 * @param array
	 * @param collection
	 */
	public static Collection AddArrayToCollection( Object[] array, Collection collection )
		{
		for ( int i = 0; i < array.length; i++ )
			{
			Object obj = array[ i ];
			collection.add( obj );
			}
		return collection;
		}

	/**
	 * Adds the contents of the toAdd collection to the colReceiver... This is just a wrapper for Java 1.2's addAll, so that it is clear how the items get added to the colReceiver.
	 * 
	 * @param toAdd
	 * @param colReceiver
	 */
	public static void AddCollectionToCollection( Collection toAdd, Collection colReceiver )
		{
		colReceiver.addAll( toAdd );
		// All Done
		return;
		}

	/**
	 * Adds an item to the collection.
	 * 
	 * @param item
	 *            Probably a String
	 * @param col
	 */
	public static void AddItemToCollection( Object item, Collection col )
		{
		col.add( item );
		}

	/**
	 * This worker method adds the items from a given map either from the KEYSET or the VALSET-- specified by useKeys. ... this is in no way a thread safe kinda operation ... Be Careful, my friend.
	 * 
	 * @param map
	 * @param collection
	 *            This thing can be a Collection or a STRINGCOLLECTION
	 * @param useKeys
	 */
	private static void AddMapItemsToCollection( Map map, Object collection, boolean useKeys )
		{
		Collection items = useKeys ? map.keySet() : map.values();
		Collection holder = collection instanceof Collection ? (Collection)collection : null;
		STRINGCOLLECTION stringCol = collection instanceof STRINGCOLLECTION ? (STRINGCOLLECTION)collection : null;
		BASUTIL.Assert( holder != null || stringCol != null, "Given collection must be either a Collection or a STRINGCOLLECTION" );
		for ( Iterator iter = items.iterator(); iter.hasNext(); )
			{
			Object item = iter.next();
			if ( holder != null )
				{
				holder.add( item );
				}
			else
				{
				stringCol.AddItem( (String)item );
				}
			}
		}

	/**
	 * Adds keys of the given map to the collection ( obviously thread UNsafe )
	 * 
	 * @param map
	 * @param collection
	 *            (will have its "add" method called for each item in collection)
	 */
	public static void AddMapKeysToCollection( Map map, Object collection )
		{
		AddMapItemsToCollection( map, collection, true );
		}

	/**
	 * Adds values of the given map to the collection ( obviously thread UNsafe )
	 * 
	 * @param map
	 * @param collection
	 *            (will have its "add" method called for each item in collection)
	 */
	public static void AddMapValuesToCollection( Map map, Object collection )
		{
		AddMapItemsToCollection( map, collection, false );
		}

	/**
	 * Return the contents of the given collection as a string
	 * 
	 * @param list
	 * @param itemSep
	 * @param heading
	 */
	public static String GetCollectionContents( Collection list, String itemSep, String heading )
		{
		return GetCollectionContents( list, itemSep, heading, null );
		}

	/**
	 * Return the contents of the given collection as a string
	 * 
	 * @param list
	 * @param itemSep
	 * @param heading
	 * @param valueDisplayCallback
	 *            If non-NULL, will be called to get string value to display for contents... official ToString() is called normally
	 */
	public static String GetCollectionContents( Collection list, String itemSep, String heading,
			CALLOBJGETSTRI valueDisplayCallback )
		{
		StringBuffer buf = new StringBuffer();
		if ( !STRUTIL.IsStringSet( itemSep ) )
			{
			itemSep = "\n";
			}

		if ( STRUTIL.IsStringSet( heading ) )
			{
			buf.append( heading );
			}

		final int size = list.size();

		int count = 0;
		for ( Iterator iter = list.iterator(); iter.hasNext(); )
			{
			if ( count > 0 )
				{
				buf.append( itemSep );
				}

			Object obj = iter.next();
			String item;
			if ( valueDisplayCallback != null )
				{
				item = valueDisplayCallback.Callback( obj );
				}
			else
				{
				item = obj + "";
				}
			buf.append( item );

			count++;
			}

		return buf.toString();
		}

	/**
	 * Return the contents of the given list as a string
	 * 
	 * @param list
	 * @param itemSep
	 * @param heading
	 */
	public static String GetListContents( List list, String itemSep, String heading )
		{
		return GetListContents( list, itemSep, heading, -1 );
		}

	/**
	 * Return the contents of the given list as a string
	 * 
	 * @param list
	 * @param itemSep
	 * @param heading
	 * @param maxListItemLength
	 *            < 1 means unrestricted... otherwise, will truncate items to no more than the given length
	 */
	public static String GetListContents( List list, String itemSep, String heading, int maxListItemLength )
		{
		return GetListContents( list, itemSep, heading, maxListItemLength, null );
		}

	/**
	 * Return the contents of the given list as a string
	 * 
	 * @param list
	 * @param itemSep
	 * @param heading
	 * @param maxListItemLength
	 *            < 1 means unrestricted... otherwise, will truncate items to no more than the given length
	 * @param valueDisplayCallback
	 *            If non-NULL, will be called to get string value to display for contents and no truncation is applied... otherwise the item's string form is used and truncated to maxListItemLength.
	 */
	public static String GetListContents( List list, String itemSep, String heading, int maxListItemLength,
			CALLOBJGETSTRI valueDisplayCallback )
		{
		StringBuffer buf = new StringBuffer();
		if ( !STRUTIL.IsStringSet( itemSep ) )
			{
			itemSep = "\n";
			}

		if ( STRUTIL.IsStringSet( heading ) )
			{
			buf.append( "List contents: " + "( " + heading + " ): " );
			}

		final int size = list.size();
		for ( int i = 0; i < size; i++ )
			{
			if ( i > 0 || buf.length() > 0 )
				{
				buf.append( itemSep );
				}

			Object val = list.get( i );
			String item;
			if ( valueDisplayCallback != null )
				{
				item = valueDisplayCallback.Callback( val );
				}
			else
				{
				item = val + "";
				if ( maxListItemLength > 0 )
					{
					item = STRUTIL.TruncString( item, maxListItemLength );
					}
				}

			buf.append( item );
			}

		return buf.toString();
		}

	/**
	 * Returns the contents of the given map in string form
	 * 
	 * @param map
	 * @param dbgID
	 * @param mc
	 * @return
	 */
	public static String GetMapContents( Map map, String dbgID, MCTRACE mc )
		{
		StringBuffer buf = new StringBuffer();
		String intro = STRUTIL.IsStringSet( dbgID ) ? dbgID : "Map contents:";
		buf.append( intro + '\n' );
		if ( map != null )
			{
			// Create string table so that we can lay out the items
			STRINGTABLE table = new STRINGTABLE( mc );
			Set entries = map.entrySet();
			GetSetContents( entries, table );
			buf.append( table.GetTableContents() );
			}
		else
			{
			buf.append( "Error: Null map" );
			}

		return buf.toString();
		}

	/**
	 * Returns the contents of the given set in string form
	 * 
	 * @param set
	 *            If set is a set of Map.Entry objects, then the Key->Value pairs will be displayed as such
	 * @param dbgID
	 * @param mc
	 * @return
	 */
	public static String GetSetContents( Set set, String dbgID, MCTRACE mc )
		{
		StringBuffer buf = new StringBuffer();
		String intro = STRUTIL.IsStringSet( dbgID ) ? dbgID : "Set contents:";
		buf.append( intro + '\n' );
		// Create string table so that we can lay out the items
		STRINGTABLE table = new STRINGTABLE( mc );
		GetSetContents( set, table );
		buf.append( table.GetTableContents() );
		return buf.toString();
		}

	/**
	 * Populate string table with contents of given set.
	 * 
	 * @param set
	 *            If set is a set of Map.Entry objects, then the Key->Value pairs will be displayed as such
	 * @param table
	 */
	private static void GetSetContents( Set set, STRINGTABLE table )
		{
		for ( Iterator iter = set.iterator(); iter.hasNext(); )
			{
			Object obj = iter.next();
			if ( obj instanceof Map.Entry )
				{
				Map.Entry entry = (Map.Entry)obj;
				String key = STRUTIL.TruncString( entry.getKey() + "", 20 );
				String val = STRUTIL.TruncString( entry.getValue() + "", 100 );
				table.AddRow( key, val );
				}
			else
				{
				// Not a map entry, so just show the item itself
				table.AddRow( obj + "" );
				}
			}
		}

	/**
	 * Get the intersection of two collections
	 * 
	 * @param col1
	 * @param col2
	 * @return
	 */
	public static Collection GetUnion( Collection col1, Collection col2 )
		{
		Collection union = new ArrayList();
		for ( Iterator iterator = col1.iterator(); iterator.hasNext(); )
			{
			Object object = iterator.next();
			if ( col2.contains( object ) )
				{
				union.add( object );
				}
			}
		return union;
		}

	/**
	 * Removes contents of array from a collection
	 * 
	 * @param array
	 * @param collection
	 */
	public static Collection RemoveArrayFromCollection( Object[] array, Collection collection )
		{
		for ( int i = 0; i < array.length; i++ )
			{
			Object obj = array[ i ];
			collection.remove( obj );
			}
		return collection;
		}

	/**
	 * Converts the contents of the given STRINGCOLLECTION to a List
	 * 
	 * @param col
	 * @param sort
	 *            if true, the strings are taken from the collection in sorted order.
	 * @return
	 */
	public static List STRINGCOLLECTIONToList( STRINGCOLLECTION col, boolean sort )
		{
		List l = new ArrayList( col.GetSize() );
		String[] strs = col.GetArray( sort );
		for ( int i = 0; i < strs.length; i++ )
			{
			l.add( strs[ i ] );
			}
		return l;
		}

	}
