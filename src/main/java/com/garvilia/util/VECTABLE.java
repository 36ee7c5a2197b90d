package com.garvilia.util;

import com.garvilia.util.trace.TRACEI;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * VECTABLE is a hybrid of a vector and a hash table.  It can maintain the
 * following features:
 * <ol>
 * <li>Performance: It implements a Hashtable internally, so the complexity
 *  for <c>containsKey</c>, <c>get</c>, <c>put</c>, and <c>remove</c> is
 * O(1) instead of O(n) (where n is the number of unique items in the table).
 * (These operations perform with the speed of <c>Hashtable</c>.)
 * <li>Element Order:  While it cannot implement <c>addElement</c>, it will
 *  maintain the order in which the unique elements were added to the
 *  table (although the order will change upon remove operations).  Also,
 *  elements can be inserted at an arbitrary location, but it will cost O(n).
 * <li>Index-based access:  Items can be accessed by index.  This feature is
 * optional since it does incur the additional costs of sync'ing a 'Key List'
 * with the internal table.
 * <li>Quick addition:  Items can be added in O(1) without being added to
 * the key list, if the content represents items that will be accessed using
 *  the key (as a Hashtable would be used).
 * </ol>
 * 
 * Benefits:
 * Very fast searches (lookups) based on keys, combined with a maintained order of
 * elements in the table (sometimes called linear lists or vectors).
 * 
 * 
 * --> Decide on special operations for:
 *   numbers
 *   full keys that contain an character or string pattern
 *   partial String Matching to keys or values?
 */

public class VECTABLE
{
   //====================================================================
   //===================================== DEBUG
   
   private static final String CLASS = "VECTABLE";
   private static final boolean DEBUG = false;
   private MCTRACE MC;
   
   
   //====================================================================
   //===================================== Members
   
   private final NullObject Null = new NullObject();

   private boolean UseKeyList; 
   private List KeyList = null;
   private Map ItemTable = new Hashtable();
   
   // MaxSize value <= 0 means no maximum size
   private int MaxSize = -1;
   
   // Translate direction for Null translation
   private static final int DIR_IN = 0;
   private static final int DIR_OUT = 1;
   
   
   //====================================================================
   //===================================== Construction/init
   
   /**
    * VECTABLE Constructor method. 
    */
   public VECTABLE()
   {
      this(true);
   }  //VECTABLE

   
   /**
    * VECTABLE Constructor method. 
    * @param useKeyList
    * @param useItemList
    */
   public VECTABLE(boolean useKeyList, boolean useItemList)
   {
      this(useKeyList || useItemList);
   }  //VECTABLE
   
   
   /**
    * VECTABLE Constructor method. 
    * @param enableIndexLookups
    */
   public VECTABLE(boolean enableIndexLookups)
   {
      UseKeyList = enableIndexLookups;
      if (UseKeyList)
      {
         KeyList = new Vector(2);
      }
      
   }  //VECTABLE
   
   //====================================================================
   //===================================== Methods
   
   /**
    * AddItem - 
    * 
    * @param key
    * @param val
    */
   public Object AddItem(Object key, Object val)
   {
      Object ret = null;
      if (this.containsKey(key))
      {
         ret = this.remove(key);
      }
      this.AddItem(key, val, -1, false);
      
      return ret;
   }  //AddItem
   
   
   /**
    * AddItem
    * 
    * @param key
    * @param val
    * @param insertIdx
    * @param isInsert
    * @return Previous value stored in the table for the key
    */
   private Object AddItem(Object key, Object val, int insertIdx, boolean isInsert)
   {
      // If debugging, dump current table contents before operation...
      if (this.DEBUG())
      {
         MC.TraceCall("VECTABLE.AddItem at ("+insertIdx+")"+
            "\nKey: "+key+
            "\nVal: "+val);
      }
      
      // Translate to null placeholder, if null is supplied
      key = TranslateNull(key, DIR_IN);
      val = TranslateNull(val, DIR_IN);
      
      // An existing (non-null) key supplied to an insert, or with an index
      //   outside the key list, is not added to the key list again;
      //   otherwise the key list is updated.
      boolean inExistingRange = insertIdx >= 0 && insertIdx < ItemTable.size();
      if (key != Null  && (!inExistingRange || isInsert) && ItemTable.containsKey(key))
      {
         if (this.DEBUG())
         {
            MC.Trace("  Add to list ignored.  Will still perform 'put' in table.");
         }
      }
      else
      {
         // Add the item to this table's key list...
         if (this.UseKeyList)
         {
            this.AddToList(KeyList, key, insertIdx, isInsert);
         }
         if (this.DEBUG())
         {
            MC.Trace("VECTABLE"+
            "After Add:\n"+GetTableContentsList());
         }
      }
      
      
      
      // Add the item to the hashtable...
      Object retObj = ItemTable.put(key, val);
      this.CheckMaxSize();
      
      return TranslateNull(retObj, DIR_OUT);
   }  //AddItem

   
   /**
    * AddToList - Add the given item to a list (vector).
    * 
    * @param list
    * @param obj
    * @param insertIdx 
    * @param isInsert
    */
   private void AddToList(List list, Object obj, int insertIdx, boolean isInsert)
   {
      if (insertIdx < 0 || insertIdx >= list.size())
      {
         list.add(obj);
      }
      else
      {
         if (isInsert)
         {
            list.add(insertIdx, obj);
         }
         else
         {
            int oldIdx = list.indexOf(obj);
            if (oldIdx >= 0)
            {
               list.remove(oldIdx);
               list.add(insertIdx, obj);
            }
            else
            {
               list.set(insertIdx, obj);
            }
         }
      }
   }  //AddToList


   /**
    * CheckMaxSize - Removes the oldest items while the table exceeds its
    *  maximum size.
    */
   private void CheckMaxSize()
   {
      if (MaxSize > 0)
      {
         int curSize = this.size();
         if (curSize > MaxSize)
         {
            // Remove older items...
            RemoveBefore(curSize - MaxSize);
         }
      }
   } //CheckMaxSize
   
   
   /**
    * clear - Remove all items from this table. 
    */
   public void clear()
   {
      ItemTable.clear();
      if (UseKeyList)
      {
         KeyList.clear();
      }
   }  //clear

   
   /**
    * contains - Verifies whether this table contains the given value. 
    * @param obj Value to look for. 
    * @return True if the table has the given value.  False otherwise.
    */
   public boolean contains(Object obj)
   {
      return ItemTable.containsValue(TranslateNull(obj, DIR_IN) );
   }  //contains

   
   /**
    * containsKey - Verifies whether this table contains the given key. 
    * @param key Key for the element to be retrieved. 
    * @return True if the table has the given key.  False otherwise.
    */
   public boolean containsKey(Object key)
   {
      return ItemTable.containsKey(TranslateNull(key, DIR_IN) );
   }  //containsKey

   
   /**
    * DEBUG - Flag to instruct class to write debug statements.   
    * @return True if debug statements should be written.
    */
   private boolean DEBUG()
   {
      return DEBUG;
   }  //DEBUG

   
   /**
    * elementAt - Retrieves an element stored in the table at the given
    *  index position.
    * 
    * @param idx
    * @return Element at the given table index or null if the table or list is empty.
    */
   public Object elementAt(int idx)
   {
      return this.GetItem(idx);
   }  //elementAt
   
   
   /**
    * elements - Retrieves an enumeration of the table values.
    * @return Enumeration of the table values.
    */
   public Enumeration elements()
   {
      return new IteratorEnumeration(ItemTable.values().iterator());
   }  //elements
   
   
   /**
    * GetDebugInfo - 
    * @param byKey 
    * @param byOrder 
    * @param mc 
    * @return String containing formatted listing of table contents.
    */
   public String GetDebugInfo(boolean byKey, boolean byOrder, MCTRACE mc)
   {
      return this.GetDebugInfo(byKey, byOrder, (TRACEI)mc);
   }  //GetDebugInfo

   
   /**
    * GetDebugInfo - 
    * @param byKey 
    * @param byOrder 
    * @param mc 
    * @return String containing formatted listing of table contents.
    */
   public String GetDebugInfo(boolean byKey, boolean byOrder, TRACEI mc)
   {
      STRINGTABLE table = new STRINGTABLE(mc);
      // Get values by hash order/null index
      if (byKey)
      {
         try
         {
            Object key;
            Object obj;
            // by key
            table.AddRow("Listing by key ("+this.size()+")");
            table.AddRow("Key", "Value");
            // .. get keys/values by order
            for (Enumeration keys = keys(); keys.hasMoreElements();)
            {
               key = keys.nextElement();
               obj = this.GetItem(key);
               table.AddRow(key+"", STRUTIL.TruncString(obj+"", 20));
            }
         }
         catch (RuntimeException e)
         {
            mc.Info("Exception encountered:", e);
            // exception processed...
         }
      }
         
      if (byOrder)
      {
         try
         {
            // by order
            Object key;
            Object obj;
            // Determine the list size.
            String keySize = UseKeyList ? KeyList.size()+"" : "NA";
            table.AddRow("");
            table.AddRow("Listing by order ("+keySize+")");
            table.AddRow("Key", "Value");
            // .. get keys/values by order
            for (int i=0, size=this.size(); i<size; i++)
            {
               key = UseKeyList ? this.GetKey(i) : "NA";
               obj = UseKeyList ? this.GetItem(i) : "NA";
               table.AddRow(key+"", STRUTIL.TruncString(obj+"", 20));
            }
         }
         catch (RuntimeException e)
         {
            mc.Info("Exception encountered:", e);
            // exception processed...
         }
      }
   
      return table.GetTableContents();
   }  //GetDebugInfo
   
   
   /**
    *  get - 
    * @param key
    * @return Value stored for the given key
    */
   public Object get(Object key)
   {
      return this.GetItem(key);
   }  //get

   
   /**
    * GetItem - Retrieves an element stored in the table at the given
    *  index position.
    * 
    * @param idx
    * @return Element at the given index, or null if the index is beyond the key list.
    */
   public Object GetItem(int idx)
   {
      Object item = null;
      this.ValidateUseKeyList();
      if (idx < KeyList.size() )
      {
         Object key = KeyList.get(idx);
         item = ItemTable.get(key);
      }
      
      return TranslateNull(item, DIR_OUT);
   }  //GetItem
   
   
   /**
    * GetItem - Retrieves an element stored in the table for the given key.
    * 
    * @param key
    * @return Element stored for the given key
    */
   public Object GetItem(Object key)
   {
      return TranslateNull(ItemTable.get(TranslateNull(key, DIR_IN) ), DIR_OUT);
   }  //GetItem

   
   /**
    * GetKey - 
    * @param idx 
    * @return Object Key at the given index.
    * @throws ArrayIndexOutOfBoundsException 
    */
   public Object GetKey(int idx)
   {
      this.ValidateUseKeyList();
      return TranslateNull(KeyList.get(idx), DIR_OUT);
   }  //GetKey

   
   /**
    * GetTableContentsList - 
    * @return Formatted listing of the table's keys and values in order.
    */
   public String GetTableContentsList()
   {
      StringBuffer buf = new StringBuffer();
      String nt = "<not tracked>";
      // First, determine sizes of lists and string length of
      //   longest items...
      int size = this.size();
      int maxKeyLength = 0;
      int maxValLength = 0;
      int len;
      char delimiter = '\t';
      String item;
      for (int i=0; i<size; i++)
      {
         // Check the lengths of the two tracked lists.
         // First: Key list...
         item = nt;
         if (UseKeyList)
         {
            item = GetKey(i)+"";
         }
         len = item.length();
         if (len > maxKeyLength)
         {
            maxKeyLength = len;
         }
         
         // Add the index and key to the string buffer.
         buf.append('\n');
         buf.append(i);
         buf.append(":\t");
         buf.append(item);
         
         buf.append(delimiter);
         
         // Next: Items list...
         item = nt;
         if (UseKeyList)
         {
            item = GetItem(i)+"";
         }
         len = item.length();
         if (len > maxValLength)
         {
            maxValLength = len;
         }
         
         // Add the item to the string buffer. (No delimiter - they start
         // new lines with each item addition...
         buf.append(item);
      }
      
      // Create the header (text, border)
      int barLen = maxKeyLength + maxValLength + 8;
      String header = "";
      String space;
      int half = (maxKeyLength/2) + 1;
      space = BASUTIL.RepeatChar(' ', half);
      header += space + "Key" + space;
      half = (maxValLength/2) + 1;
      space = BASUTIL.RepeatChar(' ', half);
      header += "\t" + space + "Value" + space;
      
      header += "\n" + BASUTIL.RepeatChar('=', barLen);
      
         
      return header + buf.toString();
   }  //GetTableContentsList
   
   
   /**
    * GetVectableContents -  
    * @param dbgID 
    * @return String containing all of the supplied table's items with keys
    */
   public String GetVectableContents(String dbgID)
   {
      StringBuffer buf = new StringBuffer();
      
      if (dbgID != null && dbgID.length() > 0)
      {
         buf.append(dbgID);
      }
      else
      {
         buf.append("Table contents:");
      }
      buf.append('\n');
      Enumeration enumeration = this.keys();
      Object key = null;
      
      // For each object in the vector table
      while (enumeration.hasMoreElements() )
      {
         key = enumeration.nextElement();
         // Add the vector key, item's toString, and a delimiter
         buf.append(key);
         buf.append(":");
         buf.append(get(key) );
         buf.append('\n');
      }
      return buf.toString();
   }  //GetVectableContents

   
   /**
    * IndexOfItem - Searches the key list (using equals as the comparator)
    *  for the given item.  It returns the lowest index value for a list
    *  entry that matches this item.
    *  
    * @param item
    * @return Lowest matching index, or -1 if there is no match.
    */
   public int IndexOfItem(Object item)
   {
      item = TranslateNull(item, DIR_IN);
      this.ValidateUseKeyList();
      Collection entries = ItemTable.entrySet();
      Iterator iterator  = entries.iterator();
      Map.Entry entry;
      Object v;
      int index = -1;
      // Check each entry in the table
      while (iterator.hasNext())
      {
         entry = (Map.Entry)iterator.next();
         v = entry.getValue();
         // And its value
         if (v.equals(item) )
         {
            // Then, look for the key in the vectable key list...remembering
            // to allow for no maches...
            int temp = KeyList.indexOf(entry.getKey());
            if (temp >= 0 &&
               (index == -1 || temp < index))
            {
               index = temp;
            }
         }
      }
      
      return index;
   }  //IndexOfItem
   
   
   /**
    * IndexOfKey - Searches the index list for the first match of the
    *  given Element.  It returns an int index that can be used to
    *  retrieve the Element.
    * 
    * @param key
    * @return int index of the first matching key.  Returns -1 if the key
    *   does not exist in the table.
    * @throws RuntimeException if index-based ordering is not implemented for this table.
    */
   public int IndexOfKey(Object key)
   {
      this.ValidateUseKeyList();
      return KeyList.indexOf(TranslateNull(key, DIR_IN) );
   }  //IndexOfKey
   
   
   /**
    * Insert - Inserts an element into this table at the given position.
    *  This operation is expensive (see VECTOR).  Inverting the usage
    *  of this class (implementing as a VECTOR) will offer better performance.
    *  
    * @param key
    * @param val
    * @param idx
    * @return Previous value stored in the table for the key
    */
   public Object Insert(Object key, Object val, int idx)
   {
      Object obj = AddItem(key, val, idx, true);
      
      if (this.DEBUG() )
      {
         MC.Trace("Table after insert:"+
            this.GetTableContentsList() );
      }
      return obj;
   }  //Insert
   
   
   /**
    * keys - Retrieves an enumeration of the order in which the keys were added
    *  to the table, if this table's index-based lookup is active.  This is
    *  established in the table's constructor.
    * 
    * If this table does not support index-based access, the elements will
    *  be returned in whatever order the internal table provides.
    * 
    * @return Enumeration of the order in which the keys were added to the table.
    */
   public Enumeration keys()
   {
      if (UseKeyList)
      {
         return new KeyEnumerator();
      }
      else
      {
         return new IteratorEnumeration(ItemTable.keySet().iterator() );
      }
   }  //keys
   
   
   /**
    * put - Stores the given value in this table.  If this table's index-based
    *  lookup is active, the key used for this object is moved to (or added at)
    *  the end of the key list.
    * Criteria: Table-based table regardless of characteristics (type of table,
    *  if order is maintained, performance)
    * 
    * Element:  Element to be stored for later access by the given key.
    * Key:  Key value (object) for the item.  Used as a parameter in 
    *  other methods in this collection when performing lookups.     
    * @param key
    * @param val
    * @return The old value of the key
    */
   public Object put(Object key, Object val)
   {
      return AddItem(key, val);
   }  //put

   
   /**
    * remove - Removes the item specified by key key.
    * @param key
    */
   public Object remove(Object key)
   {
      if (this.DEBUG())
      {
         MC.TraceCall("VECTABLE.remove: ( "+key+" )");
      }
      
      Object val = ItemTable.remove(TranslateNull(key, DIR_IN) );
      if (UseKeyList)
      {
         KeyList.remove(TranslateNull(key, DIR_IN) );
      }
      val = TranslateNull(val, DIR_OUT);
      return val;
      
   }  //remove
   
   
   /**
    * RemoveAfter - Remove the items that occur after the given index,
    *  not including the given item, based on the local index order.
    * 
    * @param idx
    * @return The number of items removed 
    * @throws ArrayIndexOutOfBoundsException
    */
   public int RemoveAfter(int idx)
   {
      int toRemove = -1;
      int size = this.size();

      if ((idx >= 0) && (size <= idx))
      {
         throw new ArrayIndexOutOfBoundsException("Given index ("+idx+
            ") is out of bounds.  Size: ("+size+")");
      }
      // Remove all items after the target index...
      toRemove = size - idx - 1;
      int killIdx = idx + 1;
      for (int i = 0; i < toRemove; i++)
      {
         this.RemoveAt(killIdx);
      }
      
      return toRemove;
   } //RemoveAfter
   
   
   /**
    * RemoveBefore - Remove the items that occur before the given index,
    *  not including the given item.
    * 
    * @param idx
    * @return The number of items removed.
    * @throws ArrayIndexOutOfBoundsException
    */
   public int RemoveBefore(int idx)
   {
      int toRemove = -1;
      int size = this.size();
      
      if ((idx >= 0) && (size <= idx))
      {
         throw new ArrayIndexOutOfBoundsException("Given index ("+idx+
            ") is out of bounds.  Size: ("+size+")");
      }
      // Remove all items before the target index...
      toRemove = idx;
      // Remove the first numToRemove items.
      //  -> After each removal, what was the next item becomes 
      //    the first.
      for (int i = 0; i < toRemove; i++)
      {
         RemoveAt(0);
      }
      
      return toRemove;
   } //RemoveBefore
   
   
   /**
    * RemoveAt - Removes the item specified by key index idx.
    * @param idx
    */
   public Object RemoveAt(int idx)
   {
      // Retrieve the key for this item...
      return this.remove(this.GetKey(idx));
      
   }  //RemoveAt
   
   
   /**
    * SetElementAt - Stores the given key and value, placing the key at the
    *  given index in the key list (replacing the key there, or moving an
    *  existing key there).  An index outside the key list appends a new key.
    *  
    * @param key
    * @param val
    * @param insertIdx
    * @return Previous value stored in the table for the key
    */
   public Object SetElementAt(Object key, Object val, int insertIdx)
   {
      return AddItem(key, val, insertIdx, false);
   }  //SetElementAt

   
   /**
    * setMaxSize - 
    * @param maxSize 0 for no max.
    */
   public void SetMaxSize(int maxSize)
   {
      MaxSize = maxSize;
      if (MaxSize > 0)
      {
         this.CheckMaxSize();
      }
   }  //setMaxSize
   
   
   /**
    * size - 
    * @return Number of items in the table.
    */
   public int size()
   {
      int size = ItemTable.size();
      return size;
   }  //size

   
   /**
    * TranslateNull - 
    * @param obj 
    * @param direction 
    * @return Translated object
    */
   private Object TranslateNull(Object obj, int direction)
   {
      // Fix the input parameter to the table...
      //  - Translate null values to a place holder object
      //  - From table, if the object is place holder, send null...
      if (direction == DIR_IN && obj == null)
      {
         obj = Null;
      }
      else if (direction == DIR_OUT && obj == Null)
      {
         obj = null;
      }
      return obj;
   }  //TranslateNull
   
   
   /**
    * ValidateUseKeyList - Determines if the key list is being used.  If it's
    *  not active and this method is called, it informs the programmer that
    *  any index-based access method will never work.
    * 
    * @throws RuntimeException if the key list is not enabled.
    */
   private void ValidateUseKeyList()
   {
      BASUTIL.Assert(UseKeyList, "Key list was not enabled." +
         "  Index-based access is not available.");
   }  //ValidateUseKeyList

   
   
   //====================================================================
   //===================================== Sub Classes

   /**
    * Placeholder stored in the table in place of null keys and values.
    */
   private class NullObject {}

   
   /**
    * KeyEnumerator - 
    */
   private class KeyEnumerator implements Enumeration
   {
      private int CurIdx = 0;
      
      public synchronized boolean hasMoreElements()
      {
         if (CurIdx < size() )
         {
            return true;
         }
         return false;
      }

      public synchronized Object nextElement()
      {
         Object cur = GetKey(CurIdx++);
         return cur;
      }
   } //KeyEnumerator

   
   /**
    * IteratorEnumeration - 
    */
   private class IteratorEnumeration implements Enumeration
   {
      private Iterator Iter;
      
      /**
       * IteratorEnumeration - 
       */
      public IteratorEnumeration(Iterator iter)
      {
         Iter = iter;
      }  //IteratorEnumeration
      
      public boolean hasMoreElements()
      {
         return Iter.hasNext();
      }

      public Object nextElement()
      {
         return TranslateNull(Iter.next(), DIR_OUT);
      }
   } //IteratorEnumeration


}  //endclass VECTABLE
