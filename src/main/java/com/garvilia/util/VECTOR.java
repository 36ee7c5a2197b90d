package com.garvilia.util;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class wraps the basic Vector class.  Commonly used methods, 
 * such as addVector(Vector), are or will be made available from this 
 * class.
 */
public class VECTOR
{
   //====================================================================
   //===================================== DEBUG
      
   //====================================================================
   //===================================== Default/Constants
   
   //====================================================================
   //===================================== Members

   private Vector Vect;
   
   private int Size = 0;
   
   //====================================================================
   //===================================== Construction/init
   
   /**
    * VECTOR Constructor method. 
    */
   public VECTOR()
   {
      Vect = new Vector();
   }  //VECTOR

   
   /**
    * VECTOR Constructor method. 
    * @param initialCapacity 
    */
   public VECTOR(int initialCapacity)
   {
      Vect = new Vector(initialCapacity );
   }  //VECTOR
   
   
   /**
    * VECTOR - Copy constructor.
    * 
    */
   public VECTOR(VECTOR toCopy)
   {
      int numElements = toCopy.size();
      Vect = new Vector(numElements );
      
      // Add all elements to this vector
      for (int i=0; i<numElements; i++)
      {
         Vect.addElement(toCopy.elementAt(i) );
      }
      Size = Vect.size();
   }  //VECTOR
   
   
   //====================================================================
   //===================================== Operations
   
   
   /**
    * addElement - 
    * @param obj 
    */
   public void addElement(Object obj)
   {
      Vect.addElement(obj);
      Size = Vect.size();
   }  //addElement

   
   /**
    * addVector - 
    * @param v 
    */
   public void addVector(Vector v)
   {
      if (v != null)
      {
         int size = v.size();
         for (int i=0; i<size; i++)
         {
            this.addElement(v.elementAt(i) );
         }
      }
   }  //addVector
   
   
   /**
    * contains - Searches for the first occurence Object obj, using the 
    *  .equals() method to test for equality.
    * @param obj 
    */
   public boolean contains(Object obj)
   {
      return Vect.contains(obj);
   }  //contains
   
   
   /**
    * elementAt - Retrieves element at the given index.  Returns null if
    *  no element exists at the given index.
    * @param index 
    */
   public Object elementAt(int index)
   {
      // No element at this idx
      if (index >= Size)
      {
         return null;
      }
            
      // Return the element at the given index
      return Vect.elementAt(index);
      
   }  //elementAt
   
   
   /**
    * elements - 
    * @do NOT override or change, DONE
    */
   public Enumeration elements()
   {
      // do NOT override or change, DONE  
      return Vect.elements();
   }  //elements
   
   
   /**
    * indexOf - Searches for the first occurence Object obj, using the 
    *  .equals() method to test for equality.
    * @param obj 
    */
   public int indexOf(Object obj)
   {
      return Vect.indexOf(obj);
   }  //indexOf
   
   
   /**
    * indexOf - Searches for the first occurence Object obj, using the 
    *  .equals() method to test for equality.
    * @param obj 
    * @param startingIdx 
    */
   public int indexOf(Object obj, int startingIdx)
   {
         return Vect.indexOf(obj, startingIdx);
   }  //indexOf
   
   
   /**
    *  insertElementAt
    */
   public void insertElementAt(Object obj, int index)
   {
      // No element at this idx
      if (index > Size)
      {
         // Add new elements to ensure the vector is large enough
         //for inserting the size-1 entry
         Vect.setSize(index );
      }
            
      // Insert the element
      Vect.insertElementAt(obj, index);
      
      Size = Vect.size();
   }  //insertElementAt
   
   
   /**
    * removeAllElements 
    * @do NOT override or change, DONE 
    */
   public void removeAllElements()
   {
      Vect.removeAllElements();
      Size = Vect.size();
   }  //removeAllElements
   
   
   /**
    * removeElement 
    * @do NOT override or change, DONE 
    */
   public void removeElement(Object obj)
   {
      Vect.removeElement(obj);
      Size = Vect.size();
   }  //removeElement
   
   
   /**
    * removeElementAt
    * @do NOT override or change, DONE 
    */
   public void removeElementAt(int index)
   {
      Vect.removeElementAt(index);
      Size = Vect.size();
   }  //removeElementAt
   
   
   /**
    * setElementAt -
    */
   //- Note:  For reference notes on Vector.setElementAt:
   // - The vector is not large enough to store the given element.
   //   Therefore, check for size.  If the given index is larger, resize
   //   the vector.
   public void setElementAt(Object obj, int index)
   {
      if (index < 0)
      {
         throw new IllegalArgumentException(
            "VECTOR:  Negative index value: "+index);
      }
      
      // Make sure the Vector is large enough for this value
      if (index >= Size)
      {
         // Expand the length so this value will fit!
         Vect.setSize(index + 1); // +1, idx 0 vs size 1
         Size = Vect.size();
      }


      // Set the element
      Vect.setElementAt(obj, index);
   }  //setElementAt
   
   
   /**
    * setSize - 
    * @do NOT override or change, DONE
    */
   public void setSize(int newSize)
   {
      Vect.setSize(newSize);
      Size = Vect.size();
   }  //setSize
   
   
   /**
    * size - 
    * @do NOT override or change
    */
   public int size()
   {
      // do NOT override or change
      return Size;
   }  //size
   
   
   //====================================================================
   //===================================== Static Operations

   /**
    * ToCommaList - 
    * @param vect Vector of objects to traverse and convert to comma lists
    * @return comma list representing objects within the given vector
    */
   public static String ToCommaList(Vector vect)
   {
      return CONVERT.ArrayToCommaList(VECTOR.ToStringArray(vect) );
   }  //ToCommaList
   
   
   /**
    * ToStringArray - 
    * @return String array (even if empty) of objects in this vector
    */
   public String[] ToStringArray()
   {
      return VECTOR.ToStringArray(this.Vect);
   }  //ToStringArray
   
   
   /**
    * ToStringArray - 
    * @param vect vector to enumerate and convert to array
    * @return String array (even if empty) of objects in the given vector
    */
   public static String[] ToStringArray(Vector vect)
   {
      int len = vect.size();
      String[] strs = new String[len];
      
      Object item;
      for (int i = 0; i < len; i++)
      {
         item = vect.elementAt(i);
         if (item instanceof String)
         {
            strs[i] = (String)item;
         }
         else
         {
            strs[i] = String.valueOf(item);
         }
      }
      
      
      return strs;
   }  //ToStringArray
   
   
   /* (non-Javadoc)
    * @see java.lang.Object#toString()
    */
   public String toString()
   {
      StringBuffer buf = new StringBuffer();
      buf.append('[');
      Object obj;
      for (int i = 0; i < size(); i++)
      {
         if (i > 0)
         {
            buf.append(", ");
         }
         obj = elementAt(i);
         buf.append(obj);
      }
      buf.append("] ");
      buf.append(super.toString());
      return buf.toString();
   }  //toString
   
   
}  //endclass VECTOR
