package com.garvilia.util;

import com.garvilia.util.trace.TRACEI;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Vector;

public class STRINGCOLLECTION implements List
{
    private static final boolean DEBUG = false; 
	private static final String CLASS = "STRINGCOLLECTION";
	
    // Public members
    public static final boolean REMOVE_DOUBLES = true;


    // Private members
    /**
     * Flag to indicate whether or not doubles are allowed. 
     *      true - Collection will contain only one copy of each String added
     *      false - NO doubles checking is done.
     */
    private boolean DisallowDoubles = false;
    /**
     * Trace logger to use for debugging.
     */
    private TRACEI MC;
    /**
     * The internal table used if disallowing doubles
     */
    private Hashtable DoublesTable; 
    /**
     * Vector of allowed string objects.
     */
    private Vector StringCollection;
    /**
     * Maximum string item length
     */
    private int MaxItemLength = 0;
    

    // public methods
    //
    /**
     * Default Constructor.  This constructor will NOT disallow doubles.
     * 
     */
    public STRINGCOLLECTION( TRACEI mc )
    {
        MC = mc;
        Reset();
    }
    /**
     * Allows caller to set flag as to whether or not doubles should
     * be disallowed.
     * 
     * @param disallowDoubles 
     *         If true, does not allow multiples of any items added.
     *         If false, allows and saves ALL items added.
     */
    public STRINGCOLLECTION( boolean disallowDoubles, TRACEI mc )
    {
        this( (String)null, disallowDoubles, mc );
    }
    /**
     * This constructor will convert the given comma separated list
     * and add the items to the collection.  This constructor will
     * NOT disallow doubles.
     * 
     * @param commaSepList
     *         Comma separated list of items.
     */
    public STRINGCOLLECTION( String commaSepList, TRACEI mc )
    {
        this( commaSepList, false, mc );
    }
    /**
     * This constructor will convert the string array argument
     * and add the items to the collection.  This constructor 
     * will NOT disallow doubles.
     * 
     * @param items
     *         Array of items.
     */
    public STRINGCOLLECTION( String[] items, TRACEI mc )
    {
        this( items, false, mc );
    }
    /**
     * This constructor will convert the given int[] into a STRINGCOLLECTION
     * where each element will be the String representation of the int value.
     * 
     * @param numbers
     *             Array of numbers to be put into the STRINGCOLLECTION.
     */
    public STRINGCOLLECTION( int[] numbers, TRACEI mc )
    {
        this( mc );
        for( int i =0; i < numbers.length; i++ )AddItem( ""+numbers[ i ] );
    }
    /**
     * This constructor will convert the given Vector into a STRINGCOLLECTION
     * where each element is expected to be a String.  Elements that are not
     * Strings are logged and skipped.
     * 
     * @param list
     *             List of elements to be put into the STRINGCOLLECTION.
     */
    public STRINGCOLLECTION( Vector list, TRACEI mc )
    {
        this( mc );
        Add( list );
    }
    /**
     * This constructor will convert the given comma separated list
     * and add the items to the collection.
     * 
     * @param disallowDoubles 
     *         If true, does not allow multiples of any items added.
     *         If false, allows and saves ALL items added.
     * @param commaSepList
     *         Comma separated list of items.
     */
    public STRINGCOLLECTION( String commaSepList, boolean disallowDoubles, TRACEI mc )
    {
        this( mc );
        
        DisallowDoubles = disallowDoubles;
        if( commaSepList != null )AddList( commaSepList );
    }
    /**
     * This constructor will convert the string array argument
     * and add the items to the collection.
     * 
     * @param disallowDoubles 
     *         If true, does not allow multiples of any items added.
     *         If false, allows and saves ALL items added.
     * @param items
     *         Array of items.
     */
    public STRINGCOLLECTION( String[] items, boolean disallowDoubles, 
                             TRACEI mc )
    {
        this( mc );
        DisallowDoubles = disallowDoubles;
        Add( items );
    }

    // List Interface methods
    public boolean add( Object e )
    {
        if( AddItem( ObjectToString( e ) ) >= 0 )return true;
        return false;
    }
    public void add( int index, Object element )
    {
        InsertItem( ObjectToString( element ), index );
    }
    /**
     * This method takes the given enumeration and adds it to the collection.
     * Note that only Strings will be added to the collection.
     * If other objects are found in the enumeration they will be ignored and
     * an error is logged.
     * 
     * @param stringEnum
     */
    public void Add( Enumeration stringEnum )
    {
        String fName = "STRINGCOLLECTION.Add";
        if( stringEnum != null )
        {
            // Walk through given enumeration checking for String objects
            while( stringEnum.hasMoreElements() )
            {
                Object obj = stringEnum.nextElement();
                if( obj == null || !( obj instanceof String ) )
                {
                    MC.Error( "STRINGCOLLECTION.Add: Tried to add object that was not a String.  Stop it. "+ obj );
                }
                else AddItem( (String)obj );
            }
        }
    }
    public void Add( String newItems )
    {
        AddList( newItems );
    }
    /**
     * This method adds the given string array items to the StringCollection.
     * 
     * @param newItems
     *             Array of items that will be added.
     */
    public void Add( String[] newItems )
    {
        Add( newItems, false );
    }
    /**
     * This method adds the given string array items to the StringCollection.
     * If the ignoreNulls is true then attempts to add null will be quitely 
     * ignored.
     * 
     * @param newItems
     *             Array of items that will be added.
     * @param ignoreNulls
     *             If true then attempts to add null items are ignored.
     *             If false then attempts to add null items will result in the 
     *             null being added to the collection.
     */
    public void Add( String[] newItems, boolean ignoreNulls )
    {
        String fName = "STRINGCOLLECTION.Add";
        if( newItems != null )
        {
            // Add items from array
            for( int i = 0; i < newItems.length; i++ )
            {
                String item = newItems[ i ];
                
                // Check whether to ignore nulls or not
                if( !ignoreNulls || item != null )AddItem( item );
            }
        }
    }
    /**
     * This method adds all of the items from the given vector to the
     * StringCollection.  If one of the elements in the vector is NOT
     * a String, it will be logged and ignored.
     * 
     * @param items
     *         Vector of String objects to be added to the string
     *         collection.
     */
    public void Add( Vector items )
    {
        int size = items.size();
        for( int i = 0; i < size; i++ )
        {
            Object obj = items.elementAt( i );
            if( !( obj instanceof String ) && obj != null )
            {
                MC.Info( CLASS+".Add (Vector): Item at idx ("
                      + i + ") was not a String: ( "+obj+" )",
                      new Exception() );
            }
            else AddItem( (String)obj );
        }
    }
    public boolean addAll( Collection c )
    {
        return addAll( size(), c );
    }
    public boolean addAll( int index, Collection c )
    {
        boolean changed = false;
        Iterator iterator = c.iterator();
        while( iterator.hasNext() )
        {
            Object obj = iterator.next();
            add( index++, obj );
            changed = true;
        }
        return changed;
    }
    /**
     * Public method that will add the given item to the collection
     * if doubles checking is false OR the item does not already exist
     * in the collection.  If doubles checking is on then this method
     * will check for the item.  If already in collection, ignore.  
     * Otherwise, add to collection and index table.
     * 
     * @param item
     *         String item to be added to collection
     * @return int 
     *             idx of item or -1 if there was a problem.
     */
    public int AddItem( String item )
    {
        return AddItem( item, -1 );
    }
    /**
     * This method adds the given item to this collection.  The boolean
     * arguments trim and notNull allow for processing of null items and
     * the triming of non-null items.
     * 
     * @param item
     *         Item that will be added to this collection
     * @param trim
     *         If true then item will be trimmed before checking/adding/etc
     * @param notNull
     *         If true then item will be set to empty string if item is null
     */
    public void AddItem( String item, boolean trim, boolean notNull )
    {
        if( item == null )
        {
            if( notNull )
            {
                item = "";
            }
        }
        else if( trim )
        {
            item = item.trim();
        }
        
        AddItem( item );
    }
    /**
     * Tries to place the given item at the given idx.  If doubles
     * are not allowed then the item won't be inserted in the given
     * location.  If it is already in the collection then it doesn't
     * matter.
     * 
     * @param item
     *         Item to add to collection
     * @param idx
     *         idx to insert item.  If idx is -1 or beyond the end, item is
     *         ADDED to collection.
     * @return int
     *         -1 - means fail or no insertion
     *         >=0 - means success
     */
    private int AddItem( String item, int idx )
    {
        int rtnIdx = idx;
        boolean insertMode = idx != -1;
        
        // Check status of doubles
        // If we're not allowing doubles then check for previous entries
        // Also note that using the table as an indicator of something existing in the
        // list prevents us from using our own "Contains".
        if( !DisallowDoubles || item == null || !DoublesTable.containsKey( item ) )
        {
            int size = StringCollection.size();
            if( insertMode )
            {
                if( idx >= size )StringCollection.add( item );
                else StringCollection.insertElementAt( item, idx );
            }
            else
            {
                StringCollection.addElement( item );
                rtnIdx = StringCollection.size()-1;
            }
            
            // track max size
            if( item != null )
            {
                MaxItemLength = Math.max( item.length(), MaxItemLength );
            }

            if( DisallowDoubles )
            {
                // added this item so put it into the table for future checks
                if( item != null && !DoublesTable.containsKey( item ) )
                {
                    DoublesTable.put( item, new Integer( rtnIdx ) );
                }
            }
        }
        else
        {
            rtnIdx = -1;
        }

        return rtnIdx;
    }
    /**
     * Adds a STRINGCOLLECTION to this collection.
     * 
     * @param collection
     *         Another StringCollection that you want to add to 
     *         this collection.
     */
    public void AddList( STRINGCOLLECTION collection )
    {
        int size = collection.GetSize();
        for( int i = 0; i < size; i++ )
        {
            AddItem( collection.ElementAt( i ) );
        }
    }
    /**
     * Converts given string into an array using the CONVERT.CommaListToArray
     * method and adds the items, using AddItem.
     * 
     * @see CONVERT.CommaListToArray
     * 
     * @param newItems
     */
    public void AddList( String newItems )
    {
        String fName = "STRINGCOLLECTION.AddList";
        if( newItems != null && newItems.length() > 0 )
        {
            String items[] = CONVERT.CommaListToArray( newItems );
            Add( items );
        }
    }
    /**
     * Converts the items in the object array by calling 
     * <code>toString()</code> on the objects then adds them 
     * to the collection using AddItem.
     * 
     * @param objs
     *             objects to be added.  A String version of the toString()
     *             result is added.
     * 
     * @see com.garvilia.util.STRINGCOLLECTION#AddItem
     */
    public void AddObjectArray( Object[] objs )
    {
        if( objs != null )
        {
            for( int i =0; i < objs.length; i++ )
            {
                AddItem( objs[ i ].toString() );
            }
        }
    }
    /**
     * Converts the string array items, given as an array, into 
     * a single formatted string.
     * 
     * @param strs
     *             Array of Strings to convert into a listing.
     * @param itemPrefix
     *             If not null, will be put before each item when building the
     *             listing.
     * @param nextLine
     *             If set to TRUE, then each item will be separated by a new 
     *             line character "\n".  If given FALSE there will be no item
     *             separator.
     */
    public static String ArrayToString( String[] strs, String itemPrefix, boolean nextLine )
    {
        String sep = "";
        if( nextLine )sep = "\n";
        
        return ArrayToString( strs, itemPrefix, sep );
    }
    /**
     * Converts the items, in the string array format, into a single
     * formatted string.
     * 
     * @param itemPrefix
     *             If not null, will be put before each item when building the
     *             listing.
     * @param itemSep
     *             If set, will be put in between each item to provide a
     *             delimiter for retrieval later.  If null or blank, no
     *             separator is used.
     */
    public static String ArrayToString( String[] strs, String itemPrefix, String itemSep )
    {
        return ArrayToString( strs, 0, itemPrefix, itemSep );
    }
    /**
     * Same as other public method but takes startingIdx to indicate which
     * array item to start from.
     * 
     * @param startingIdx
     *             Index of the first array item to include.
     * 
     * @see com.garvilia.util.STRINGCOLLECTION#ArrayToString( String[],String, String)
     */
    public static String ArrayToString( String[] strs, int startingIdx, String itemPrefix, String itemSep )
    {
        StringBuffer s = new StringBuffer();
        boolean useItemSep = BASUTIL.IsStringSet( itemSep );
        for( int i = startingIdx; i < strs.length; i++ )
        {
            if( itemPrefix != null )s.append( itemPrefix );
            s.append( strs[ i ] );
            if( useItemSep && i+1 < strs.length )s.append( itemSep );
        }
        return s.toString();
    }
    public void clear()
    {
        StringCollection.clear();
        if( DoublesTable != null ) DoublesTable.clear();
        MaxItemLength = 0;
    }
    /**
     * Compares two STRINGCOLLECTION objects to determine if their
     * String items are the same by position and are of the same size.  
     * If sizes are different then they are NOT the same.
     * 
     * @return boolean
     *         If true then they are identical.  If false then they are not.
     */
    public boolean Compare( STRINGCOLLECTION col )
    {
        boolean match = false;
        
        // Compare sizes
        int size = GetSize();
        if( size == col.GetSize() ) 
        {
            match = true;
            
            // Walk through items - and it all together
            for( int i =0; i < size && match; i++ ) 
            {
                match = ElementAt( i ).equals( col.ElementAt( i ) );
            }
        }
        
        return match;
    }
    /**
     * Allows for an easy copy of the given STRINGCOLLECTION but by adding each
     * item one by one.  This prevents synchronicity of separate collections.
     * 
     * @return STRINGCOLLECTION
     *             Copy of current collection
     */
    public STRINGCOLLECTION Copy()
    {
        STRINGCOLLECTION col = new STRINGCOLLECTION( MC );
        if( GetSize() > 0 ) col.Add( StringCollection );
        return col;
    }
    /**
     * Returns true is the collection has the given object in it.
     */
    public boolean contains( Object o )
    {
        return Contains( ObjectToString( o ) );
    }
    /**
     * Returns true if the given string is in the collection.  Note that this takes
     * into account the "DisallowDoubles" functionality and isn't inefficient.  If
     * allowing doubles in the collection then it will have to walk through and do
     * a string by string comparisson needed by the underlying collection (i.e. Vector).
     * 
     * @param str
     * @return Boolean
     *         True is string is in collection, false otherwise.
     */
    public boolean Contains( String str )
    {
        boolean contains = false;
        
        if( str != null )
        {
            if( DisallowDoubles )
            {
                contains = DoublesTable.containsKey( str );
            }
            else
            {
                contains = StringCollection.contains( str );
            }
        }
        
        return contains;
    }
    public static boolean Contains( String str, String[] collection, MCTRACE mc )
    {
        STRINGCOLLECTION col = new STRINGCOLLECTION( collection, mc );
        return col.Contains( str );
    }
    public boolean containsAll( Collection c )
    {
        boolean contains = true;
        Iterator iterator = c.iterator();
        while( iterator.hasNext() )
        {
            Object obj = iterator.next();
            contains &= contains( obj );
            if( !contains ) break;
        }
        return contains;
    }
    /**
     * Searches for matches in the current STRINGCOLLECTION.
     * Returns the first item matching the given string ignoring case,
     * or null if there is none.
     * This will not be very efficient.
     */
    public String ContainsCaseIgnore( String str )
    {
        String foundItem = null;
        
        Iterator iterator = iterator();
        while( iterator.hasNext() )
        {
            String toTest = (String)iterator.next();
            if( str.equalsIgnoreCase( toTest ) )
            {
                foundItem = toTest;
                break;
            }
        }
        
        return foundItem;
    }
    /**
     * Determines if any string items in the collections are substrings
     * of the given string.  The result is the first match.
     * 
     * @param longerString
     *         LongerString, we're looking for if any string items are
     *         IN this string.
     * 
     * @return String
     *         The collection element that is in the longerString or null
     *         if no match is found
     */
    public String ContainsPartial( String longerString )
    {
        String foundItem = null;
        
        // protect against bad argument
        if( STRUTIL.IsStringSet( longerString ) )
            {
            Iterator iterator = iterator();
            while( iterator.hasNext() )
            {
                // advance once (protect against loop)
                String toTest = (String)iterator.next();
                
                // protect against bad return from iterator
                // look for toTest in longerString
                if( STRUTIL.IsStringSet( toTest ) && 0 <= 
                        STRUTIL.IndexOfIgnoreCase( longerString, toTest, 0 ) )
                {
                    foundItem = toTest;
                    break;
                }
            }
        }
        
        return foundItem;
    }
    /**
     * Returns the String item at the given index.
     * 
     * @param idx
     *         Index to use.
     * @return String
     *             String item at the given idx.
     */
    public String ElementAt( int idx )
    {
        return (String)StringCollection.elementAt( idx );
    }
    /**
     * This method inserts the fillWithString into the current collection
     * <code>numberToAdd</code> times, at the indexes 0 to numberToAdd-1.
     * 
     * @param fillWithString
     *         String that you want to add n times.
     * @param numberToAdd
     *         Number of times to add the item
     */
    public void Fill( String fillWithString, int numberToAdd )
    {
        for( int i=0; i < numberToAdd; i++ )AddItem( fillWithString, i );
    }
    /**
     * Gets the element at the given integer index.  This is done to
     * satisfy the List interface.  It is simply an alias to ElementAt.
     */
    public Object get( int index )
    {
        return ElementAt( index );
    }
    /**
     * Returns the StringCollection as an array of Strings
     * 
     * @return String[]
     *         Collection as array
     */
    public String[] GetArray()
    {
        return GetArray( false );
    }
    /**
     * Returns the StringCollection in the reference order desired, i.e. sorted
     * or not.
     * 
     * @param sort Whether or not the sort the array before returning
     */
    public String[] GetArray( boolean sort )
    {
        return GetArray( 0, StringCollection.size(), sort );
    }
    /**
     * This method returns an array with only those items starting from start.
     * The count is implied by the size of the collection minus the startingIdx.
     * If you need to limit the count then use GetArray( start, len, sort ).
     * 
     * @param start
     *             starting index
     */
    public String[] GetArray( int start, boolean sort )
    {
        return GetArray( start, GetSize()-start, sort );
    }
    /**
     * This method returns an array of Strings starting from idx, <code>start</code>
     * and pulling out <code>len</code> elements.  This allows the user to
     * only get a subset of the collection without having to build the array
     * by hand.
     * 
     * @param start
     *             starting index
     * @param len
     *             Length of array to return. Starts at start and continues for len
     *             elements in collection.  If this exceeds the collection size
     *             an exception is thrown.
     * @param sort
     *             Whether or not the sort the array before returning
     */
    public String[] GetArray( int start, int len, boolean sort )
    {
        String fName = "STRINGCOLLECTION.GetArray";
        int collectionSize = StringCollection.size();
        if( start + len > collectionSize )
        {
            throw new RuntimeException( "Requested array exceeds collection size.  Start ("
                                        + start + ") + len (" + len + ") exceeds size (" + collectionSize + ")" );
        }
        
        String stringArray[] = new String[ len ];
        for( int i=0, j = start; i < len; i++, j++ )
        {
                stringArray[ i ] = (String)StringCollection.elementAt( j );
        }

        if( sort )SORTSTR.Sort( stringArray );
        
        return stringArray;
    }
    /**
     * Returns the StringCollection as an unsorted comma separated list.
     */
    public String GetCommaList()
    {
        return GetCommaList( false );
    }
    /**
     * This method will return the StringCollection in a comma separated
     * list.  If sorted is TRUE then the list will be sorted.
     * 
     * @param sorted
     *         TRUE if you want to have the list sorted before being
     *         converted to a comma list.
     *         FALSE if you wish the  the list to just be displayed
     *         in the order things were put into the collection.
     */
    public String GetCommaList( boolean sorted )
    {
        return GetListing( ",", sorted );
    }
    /**
     * @see com.garvilia.util.STRINGCOLLECTION#GetListing( int, int, String, boolean )
     */
    public String GetListing( String itemSep, boolean sorted )
    {
        return GetListing( 0, GetSize(), itemSep, sorted );
    }
    /**
     * This method will return the StringCollection as a list separated
     * by itemSep.  If sorted is TRUE then the list will be sorted.
     * 
     * @param start
     *             starting index
     * @param len
     *             Length of array to return. Starts at start and continues for len
     *             elements in collection.  If this exceeds the collection size
     *             an exception is thrown.
     * @param itemSep
     *             Separator to use to separate each item.
     * @param sorted
     *             TRUE if you want to have the list sorted before being
     *             converted to a list.
     *             FALSE if you wish the  the list to just be displayed
     *             in the order things were put into the collection.
     */
    public String GetListing( int start, int len, String itemSep, boolean sorted )
    {
        String fName = "STRINGCOLLECTION.GetListing";
        
        String collection[] = GetArray( start, len, sorted );
        
        String list = CONVERT.ArrayToList( collection, itemSep );
        
        return list;
    }
    /**
     * This method returns the max string length for the items in
     * this collection.
     * 
     *  @return int
     *         max length of an item in the collection. 
     */
    public int GetMaxItemLength()
    {
        return MaxItemLength;
    }
    /**
     * Returns number of items in collection
     * 
     * @return int 
     *             size of collection
     */
    public int GetSize()
    {
        return StringCollection.size();
    }    
    /**
     * Returns the index of the given object or -1.  This method 
     * allows the user to pass a non-string; the object's
     * <code>toString()</code> value is looked up.
     * <br><br>
     * This method was added to implement the List interface.
     */
    public int indexOf( Object o )
    {
        return IndexOf( ObjectToString( o ) );
    }
    /**
     * This method finds the string matching the given string and
     * returns its index.  If not found, returns -1.
     * 
     * @see Vector.indexOf
     * 
     * @param item
     *         String item to be found
     * @return int
     *         -1 indicates no match was found.
     */
    public int IndexOf( String item )
    {
        int idx;
        if( item != null )
        {
            idx = StringCollection.indexOf( item );
        }
        else
        {
            idx = -1;
        }
        return idx;
    }
    /**
     * This method inserts the given item into the given idx, 
     * pushing all other from and to the right as we go (< idx).  
     * If we try to insert at an idx where nothing exists then we 
     * simply insert at the end.  
     * If the idx given equals an existing idx then we will push 
     * the old inhabitant over one and replace.                  
     * 
     * @return boolean
     *             True is item was inserted into collection, false
     *             if previous matching item disallowed insert or
     *             was equal.  I.E. it may not have been inserted.
     */
    public boolean InsertItem( String item, int idx )
    {
        if( AddItem( item, idx ) != -1 ) return true;
        return false;
    }
    /**
     * This method will return true if there is nothing in the collection.
     * 
     * @return Boolean
     *         true - size of collection is 0.
     *         false - size of collection is > 0
     */
    public boolean isEmpty()
    {
        if( GetSize() == 0 ) return true;
        return false;
    }
    /**
     * This method determines and returns the index of the first item that
     * contains the given string.  The search begins at the given idx and
     * increments until end of array.
     * 
     * @param str
     *         String to look for.
     * @param startingIdx
     *         Index to start looking at.
     * @param ignoreCase
     *         If TRUE then case of item string is ignored.
     *         If FALSE then item string case is exact.
     * 
     * @return int 
     *         Position of item in list or -1 if not found.
     */
    public int ItemContains( String str, int startingIdx, boolean ignoreCase )
    {
        // Need positive index
        // check that str is not blank/null also
        int foundAt = -1;
        String item;
        int size = GetSize();
        BASUTIL.Assert( BASUTIL.IsStringSet( str ), "Given string cannot be null or blank" );
        BASUTIL.Assert( startingIdx >= 0 && (startingIdx == 0 || startingIdx < size),
                        "Starting index ("+startingIdx+") is out of bounds size ("+size+")" );
        
        if( ignoreCase )str = str.toUpperCase();
        
        // Walk through array until we find an idx that CONTAINS str
        for( int i = startingIdx; i < size; i++ )
        {
            item = ElementAt( i );
            if( ignoreCase && item != null )item = item.toUpperCase();
            
            if( item != null && item.indexOf( str ) != -1 )
            {
                foundAt = i;
                break;
            }
        }
        
        return foundAt;
    }
    /**
     * This method determines and returns the index of the first item that
     * starts with the given string.  The search begins at the given idx and
     * increments until end of array.
     * 
     * @param str
     *         String to look for.
     * @param startingIdx
     *         Index to start looking at.
     * @param ignoreCase
     *         If TRUE then case of item string is ignored.
     *         If FALSE then item string case is exact.
     * 
     * @return int 
     *         Position of item in list or -1 if not found.
     */
    public int ItemStartsWith( String str, int startingIdx, boolean ignoreCase )
    {
        // Need positive index
        // check that str is not blank/null also
        int foundAt = -1;
        String item;
        int size = GetSize();
        BASUTIL.Assert( BASUTIL.IsStringSet( str ), "Given string cannot be null or blank" );
        BASUTIL.Assert( startingIdx >= 0 && (startingIdx == 0 || startingIdx < size),
                        "Starting index ("+startingIdx+") is out of bounds size ("+size+")" );
        
        if( ignoreCase )str = str.toUpperCase();
        
        // Walk through array until we find an idx that STARTS WITH str
        for( int i = startingIdx; i < size; i++ )
        {
            item = ElementAt( i );
            if( ignoreCase && item != null )item = item.toUpperCase();
            
            if( item != null && item.startsWith( str ) )
            {
                foundAt = i;
                break;
            }
        }
        
        return foundAt;
    }
    /**
     * Returns an iterator for walking through collection.
     * 
     * @returns Iterator
     */
    public Iterator iterator()
    {
        return listIterator( 0 );
    }
    /**
     * Returns the last index of the given object or -1.  This method 
     * allows the user to pass a non-string and have something
     * returned whether the underlying object was a String or not.
     * <br>
     * This method was added to implement the List interface.
     */
    public int lastIndexOf( Object o )
    {
        int lastIdx = -1;
        if( o != null )
        {
            lastIdx = StringCollection.lastIndexOf( o );
        }
        return lastIdx;
    }
    /**
     * Returns a ListIterator for this collection
     * 
     * @return ListIterator
     */
    public ListIterator listIterator()
    {
        return listIterator( 0 );
    }
    /**
     * Returns a ListIterator for this collection starting
     * from the given index.
     * 
     * @param index
     *             Index to start at.
     * 
     * @return ListIterator
     */
    public ListIterator listIterator( int index )
    {
        return new LstIter( index );
    }
    /**
     * Converts the object to string or returns null.
     * 
     * @param obj
     *         Object to convert.
     * 
     * @return String
     *         A simple <code>toString()</code> alias
     */
    private String ObjectToString( Object obj )
    {
        return ( obj != null ) ? obj.toString() : null;
    }
    /**
     * This method provides access to the remove method for List
     * interface.
     * 
     * @param index
     *             Index to remove.
     * 
     * @see com.garvilia.util.STRINGCOLLECTION#Remove( int )
     */
    public Object remove( int index )
    {
        return Remove( index );
    }
    /**
     * This method provides access to the remove method for List
     * interface.
     * 
     * @param o Object of the String object.
     * 
     * @see com.garvilia.util.STRINGCOLLECTION#Remove( String )
     */

    public boolean remove( Object o )
    {
        return this.Remove( ObjectToString( o ) );
    }
    /**
     * Remove String object at given line idx.  Objects to right
     * are slid to the left.
     * 
     * @param idx
     *         Position in array for removal.
     * @return String
     *             String that was removed.
     */
    public String Remove( int idx )
    {
        String removed = (String)StringCollection.remove( idx );
        if( DisallowDoubles && removed != null && !StringCollection.contains( removed ) )
        {
            DoublesTable.remove( removed );
        }
        return removed;
    }
    /**
     * This method removes the given String item from the contained
     * collection.
     * 
     * @param item
     *         String item to be removed.
     * @return Boolean
     *         True if found and removed.  False if not in collection.
     */
    public boolean Remove( String item )
    {
        boolean found = StringCollection.removeElement( item );
        if( !found )
        {
            // walk the collection
            int size = StringCollection.size();
            for( int i = 0; i < size; i++ )
            {
                // use our version of equals
                String cur = ElementAt( i );
                if( item != null && cur != null && item.equals( cur ) )
                {
                    // use exact object in collection for table removal efficiency
                    item = cur;
                    StringCollection.removeElementAt( i );
                    found = true;
                }
            }
        }
        
        // remove from table
        if( found && DisallowDoubles && item != null )
        {
            DoublesTable.remove( item );
        }

        return found;
    }
    /**
     * This method removes the given String items from the contained
     * collection.
     * 
     * @param items
     *         Array of String items to be removed.  If the item exists
     *         once it will be removed.
     * @return Boolean
     *         True if any items were removed.  False if no items were removed.
     */
    public boolean Remove( String[] items )
    {
        boolean changed = false;
        for( int i = 0; i < items.length; i++ ) changed |= Remove( items[ i ] );
        return changed;
    } 
    /**
     * Remove the Strings in the given STRINGCOLLECTION from the
     * contained collection.  
     * 
     * @param col
     *             STRINGCOLLECTION with items to be removed.
     * @return Boolean
     *             True is anything was removed.
     */
    public boolean Remove( STRINGCOLLECTION col )
    {
        return Remove( col.GetArray() );
    }
    /**
     * This method removes the items in the given collection from this
     * collection.
     * 
     * @return boolean
     *         True if changed (i.e. items removed) otherwise it didn't chage anything.
     * 
     * @see java.util.List#removeAll(java.util.Collection)
     */
    public boolean removeAll( Collection c )
    {
        boolean changed = false;
        Iterator iterator = c.iterator();
        while( iterator.hasNext() )
        {
            String str = ObjectToString( iterator.next() );
            while( Remove( str ) ) changed = true;
        }
        return changed;
    }
    /**
     * This method removes ALL items (all or none) with an idx GREATER
     * than the given idx.
     * 
     * @param idx
     *         Index that is used as a division.  All items with a greater
     *         idx are removed.
     */
    public void RemoveItemsAfter( int idx )
    {
        int size = GetSize();
        int nextIdx = idx+1;
        int numberToRemove = size-nextIdx;
        for( int i = 0; i < numberToRemove; i++ ) Remove( nextIdx );
    }
    /**
     * This method removes ALL items (all or none) with an idx LESS
     * than the given idx.
     * 
     * @param idx
     *         Index that is used as a division.  All items with a less-than
     *         idx are removed.
     */
    public void RemoveItemsBefore( int idx )
    {
        for( int i = 0; i < idx; i++ )
        {
            // later items slide left, so always remove the first one
            Remove( 0 );
        }
    }
    /**
     * This method removes all items in the collection that have a length
     * less than the given <code>minSize</code>.
     * 
     * @param minSize
     *         Minimum size to check for.  If an item has a string length less
     *         than minSize then it is removed.
     */
    public void RemoveItemsSmallerThan( int minSize )
    {
        int count = GetSize();
        for( int i = count -1; i >= 0; i-- )
        {
            String item = ElementAt( i );
            if( item == null || item.length() < minSize )Remove( i );
        }
    }
    /**
     * This method will ensure there is nothing in the collection or
     * index.
     */
    public void Reset()
    {
        StringCollection = new Vector();
        DoublesTable = new Hashtable();
    }
    /**
     * This method removes items not in the intersection list
     * 
     * @param c
     *          intersection collection
     *          
     * @return boolean
     *          True if the collection was changed
     * 
     * @see java.util.List#retainAll(java.util.Collection)
     */
    public boolean retainAll( Collection c )
    {
        boolean changed = false;

        String[] currentStrings = GetArray();
        for( int i=0; i < currentStrings.length; i++ )
        {
            String str = currentStrings[ i ];
            if( !c.contains( str ) )
            {
                Remove( str );
                changed = true;
            }
        }
        
        return changed;
    }
    public Object set( int index, Object element )
    {
        return SetElementAt( index, ObjectToString( element ) );
    }
    /**
     * Allows caller to change flag as to whether or not doubles should
     * be disallowed.
     * 
     * @param state
     *         true - disallow doubles
     *         false - allow doubles. Does not remove items.
     */
    public void SetDisallowDoubles( boolean state )
    {
        if( state && !DisallowDoubles )
        {
            DoublesTable.clear();
            int size = StringCollection.size();
            for( int i = 0; i < size; i++ )
            {
                String item = ElementAt( i );
                if( item != null && !DoublesTable.containsKey( item ) )
                {
                    DoublesTable.put( item, new Integer( i ) );
                }
            }
        }
        DisallowDoubles = state;
    }
    /**
     * This method replaces the element at the given index with the given item.
     * This is an alias to setElementAt
     * 
     * @param index
     * @param item
     * 
     * @return prevItem
     *         Item in given idx before we overwritten it
     */
    public String SetElementAt( int index, String item )
    {
        String prev = (String)StringCollection.elementAt( index );
        StringCollection.setElementAt( item, index );
        if( DisallowDoubles )
        {
            if( prev != null && !StringCollection.contains( prev ) ) DoublesTable.remove( prev );
            if( item != null && !DoublesTable.containsKey( item ) ) DoublesTable.put( item, new Integer( index ) );
        }
        return prev;
    }
    public int size()
    {
        return StringCollection.size();
    }
    /**
     * @see Vector#subList
     */
    public List subList( int fromIndex, int toIndex )
    {
        return StringCollection.subList( fromIndex, toIndex );
    }
    /**
     * Returns an object array version of current collection.
     */
    public Object[] toArray()
    {
        return StringCollection.toArray();
    }
    /**
     * Returns an object array version of current collection.
     * 
     * @see Vector.toArray( Object[] a )
     */
    public Object[] toArray( Object[] a )
    {
        return StringCollection.toArray( a );
    }
    /**
     * @see com.garvilia.util.STRINGCOLLECTION#GetCommaList()
     */
    public String toString()
    {
        return GetCommaList();
    }
    /**
     * Converts a vector into an array
     */
    public static String[] VectorToArray( Vector list, MCTRACE mc )
    {
        STRINGCOLLECTION col = new STRINGCOLLECTION( list, mc );
        return col.GetArray();
    }
    /**
     * This method takes the given vector and builds a STRINGCOLLECTION
     * out of it.  It then returns the comma separated list.
     */
    public static String VectorToCommaList( Vector list, MCTRACE mc )
    {
        STRINGCOLLECTION col = new STRINGCOLLECTION( list, mc );
        return col.GetCommaList();
    }

    // Private iterator classes
    private class LstIter implements ListIterator,Iterator
    {
        private int NextIndex = 0;
        boolean IteratorMoved = false;
        private int LastIndex = -1;
        
        public LstIter( int nextIndex )
        {
            NextIndex = nextIndex;
        }
        public void add( Object e )
        {
            STRINGCOLLECTION.this.AddItem( ObjectToString( e ), NextIndex++ );
        }
        public boolean hasNext( )
        {
            if( NextIndex < STRINGCOLLECTION.this.GetSize() )return true;
            return false;
        }
        public boolean hasPrevious()
        {
            if( NextIndex > 0 )return true;
            return false;
        }
        public Object next()
        {
            if( hasNext() )
            {
                IteratorMoved = true;
                LastIndex = NextIndex;
                return STRINGCOLLECTION.this.get( NextIndex++ );
            }
            throw new NoSuchElementException();
        }
        public int nextIndex()
        {
            return NextIndex;
        }
        public Object previous()
        {
            if( hasPrevious() )
            {
                IteratorMoved = true;
                LastIndex = --NextIndex;
                return STRINGCOLLECTION.this.get( LastIndex );
            }
            throw new NoSuchElementException();
        }
        public int previousIndex()
        {
            return NextIndex-1;
        }
        public void remove()
        {
            if( !IteratorMoved )throw new IllegalStateException();
            STRINGCOLLECTION.this.Remove( LastIndex );
            if( LastIndex < NextIndex ) --NextIndex;
            IteratorMoved = false;
        }
        public void set( Object e )
        {
            STRINGCOLLECTION.this.SetElementAt( previousIndex(), ObjectToString( e ) );
        }
    }
}
