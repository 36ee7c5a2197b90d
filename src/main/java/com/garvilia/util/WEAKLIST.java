package com.garvilia.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * This list is based on a weak hash map, so it prevents strong lock
 * to its objects.
 * 
 * It also allows "set" type manipulation of its members, since
 * it is based on a hash map.
 */
public class WEAKLIST implements Collection
{
   //====================================================================
   //===================================== DEBUG
   
   //====================================================================
   //===================================== Default / Constants
   
   //====================================================================
   //===================================== Members
   
   private WeakHashMap ListMap = new WeakHashMap();

   
   //====================================================================
   //===================================== Constructors
   
   
   //====================================================================
   //===================================== Methods
   

   /**
    * AddElement - 
    * @param element
    */
   //TODO: Write test...
   public boolean AddElement(Object element)
   {
      // Add the element
      boolean contained = ListMap.containsKey(element);
      ListMap.put(element, null);
      
      return !contained;
   }  //AddElement
   
   
   /**
    * Contains - 
    * @param element
    * @return True if the given element is contained in this list.
    */
   //TODO: Write test...
   public boolean Contains(Object element)
   {
      return ListMap.containsKey(element);
   }  //Contains
   
   
   /**
    * GetArray - 
    * @return Array containing all items in this list.
    */
   //TODO: What about templated lists???
   public Object[] GetArray()
   {
      Set keys = this.GetSet();
      return keys.toArray();
   }  //GetArray
   
   
   /**
    * GetArray - 
    * @return Array containing all items in this list.
    */
   //TODO: Handle templates...
   public Object[] GetArray(Object[] template)
   {
      Set keys = this.GetSet();
      return keys.toArray(template);
   }  //GetArray
   
   
   /**
    * GetSet - Returns a set containing all items in this list.
    * @return Set containing all items in this list.
    */
   //TODO: Write test...
   public Set GetSet()
   {
      return ListMap.keySet();
   }  //GetSet
   
   
   /**
    * RemoveElement - 
    * @param element
    */
   //TODO: Write test...
   public boolean RemoveElement(Object element)
   {
      // Stored values are always null, so check membership before removing
      boolean contained = ListMap.containsKey(element);
      ListMap.remove(element);
      if (contained)
      {
         // Element was removed...
         return true;
      }
      return false;
   }  //RemoveElement
   
   
   //====================================================================
   //===================================== Implementation

   
   public int size()
   {
      return ListMap.size();
   }  //size

   
   public void clear()
   {
      ListMap.clear();
   }  //clear

   
   public boolean isEmpty()
   {
      return ListMap.isEmpty();
   }

   
   public Object[] toArray()
   {
      return ListMap.keySet().toArray();
   }  //toArray

   
   public boolean add(Object o)
   {
      return AddElement(o);
   }  //add

   
   public boolean contains(Object o)
   {
      return Contains(o);
   }  //contains

   
   public boolean remove(Object o)
   {
      return RemoveElement(o);
   }  //remove

   
   public boolean addAll(Collection c)
   {
      boolean added = false;
      Iterator iter = c.iterator();
      Object o;
      while (iter.hasNext())
      {
         o = iter.next();
         added = this.add(o) | added;
      }
      return added;
   }  //addAll

   
   public boolean containsAll(Collection c)
   {
      // True if there are elements to check specifically
      boolean colHasItems = (c.size() > 0);
      boolean containsAll = true;
      if (colHasItems)
      {
         containsAll = true;
         Iterator iter = c.iterator();
         Object o;
         while (iter.hasNext() && containsAll)
         {
            o = iter.next();
            containsAll = containsAll & this.contains(o);
         }
         
      }
      return containsAll;
   }  //containsAll

   
   public boolean removeAll(Collection c)
   {
      boolean someRemoved = false;
      Iterator iter = c.iterator();
      Object o;
      while (iter.hasNext())
      {
         o = iter.next();
         someRemoved = this.remove(o) | someRemoved;
      }
      return someRemoved;
   }  //removeAll

   
   public boolean retainAll(Collection c)
   {
      return ListMap.keySet().retainAll(c);
   }  //retainAll

   
   public Iterator iterator()
   {
      return ListMap.keySet().iterator();  
   }  //iterator

   
   public Object[] toArray(Object[] a)
   {
      return ListMap.keySet().toArray(a);
   }  //toArray

}  //endclass WEAKLIST
