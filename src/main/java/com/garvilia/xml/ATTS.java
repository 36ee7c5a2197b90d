package com.garvilia.xml;

import com.garvilia.util.VECTABLE;

/**
 * This class keeps track of a collection of attritbutes.
 * 
 *  
 * @see XMLELEMENT
 */
public class ATTS {

  //
  // Implementation Notes:
  //
  // (1) Attribute strings as passed in may not be in the same case.  They may be stored/retreived based on that case but attributes
  //     are stored/retreived internally in a dictionary indexed by the all lower case of the original string.

  public static final boolean COUNT_INSTANCES = false;

  public static int InstanceCount = 0;

  private static final boolean DEBUG_TAKE = false;

  private VECTABLE Attrs = null;

  /**
   * Base constructor for ATTS.
   */
  public ATTS() {
    InitAttrs();
  }

  /**
   * Adds an attribute to the collection.
   * 
   * @param attr
   *          The attribute to add to the collection.
   */
  public void Add( XMLATTRIBUTE attr ) {
    String name = attr.GetName();
    if ( ( name == null ) || ( name.length() <= 0 ) ) {
      throw new RuntimeException( "Given attributes must have a name." );
    }

    Attrs.AddItem( name.toLowerCase(), attr );
  }

  private XMLATTRIBUTE Attrs( int i ) {
    return (XMLATTRIBUTE) Attrs.elementAt( i );
  }

  protected void finalize() {
  }

  /**
   * This is an indexed accessor to the attribute collection.
   * 
   * @param i
   *          The index of the attribute to return.
   */
  public XMLATTRIBUTE GetAttribute( int i ) {
    return Attrs( i );
  }

  /**
   * This is an keyword accessor to the attribute collection.
   * 
   * @param attrName
   *          The name of the attribute to return.
   */
  public XMLATTRIBUTE GetAttribute( String attrName ) {
    XMLATTRIBUTE retValue = null;

    try {
      retValue = (XMLATTRIBUTE) Attrs.GetItem( attrName.toLowerCase() );
    } catch ( ClassCastException cce ) {
      throw new RuntimeException( "Invalid cast for attribute named ( " + attrName + " ): ( " + Attrs.GetItem( attrName.toLowerCase() ) + " )" );
    }

    return ( retValue );
  }

  /**
   * This is a pass-through method to get the name of the attribute as a String.
   * 
   * @param i
   *          The index of the attribut whose name is desired.
   * @return The name of the specified attribute.
   */
  public String GetAttrName( int i ) {
    XMLATTRIBUTE a = Attrs( i );
    return a.GetName();
  }

  /**
   * Get the count of attributes in the collection.
   * 
   * @return The number of attributes in the collection.
   */
  public int GetSize() {
    return Attrs.size();
  }

  /**
   * This is a pass through method to retrieve the value of an attribute as a boolean.
   * 
   * @param i
   *          The index of the attribute to return.
   */
  public boolean GetBoolValue( int i ) {
    return Attrs( i ).GetBoolValue();
  }

  /**
   * This is a pass through method to retrieve the value of an attribute as an integer.
   * 
   * @param i
   *          The index of the attribute to return.
   */
  public int GetIntValue( int i ) {
    return Attrs( i ).GetIntValue();
  }

  /**
   * This is a pass through method to retrieve the value of an attribute as a string.
   * 
   * @param i
   *          The index of the attribute to return.
   */
  public String GetStrValue( int i ) {
    return Attrs( i ).GetStrValue();
  }

  /**
   * This is a pass through method to retrieve the value of an attribute as a string.
   * 
   * @param i
   *          The index of the attribute to return.
   */
  public String GetValue( int i ) {
    return Attrs( i ).GetValue();
  }

  /**
   * Replaces the attribute collection with a new, empty one.
   */
  private void InitAttrs() {
    Attrs = new VECTABLE( false, true );
  }

  /**
   * Removes all elements from the current attribute collection.
   */
  public void RemoveAllElements() {
    InitAttrs();
  }

  /**
   * This method removes an attribute with the given name.
   * 
   * @param attrName
   *          The name of the attribute to be removed.
   * 
   * @return <b><i>true </i> </b> if there was an attribute of the given name, <b><i>false </i> </b> otherwise.
   */
  public boolean RemoveAttribute( String attrName ) {
    boolean removed = false;

    removed = Attrs.remove( attrName.toLowerCase() ) != null;

    return removed;
  }

  private XMLATTRIBUTE Take( String name, int dataType, int flags, String defaultValue, String[] validItems ) {
    XMLATTRIBUTE found = GetAttribute( name );

    String attrValue = null;
    if ( found != null ) {
      name = found.GetName();
      attrValue = found.GetValue();
      RemoveAttribute( name );
    }

    return ( new XMLATTRIBUTE( name, attrValue, dataType, flags, defaultValue, validItems ) );
  }

  /**
   * Given an attribute name, the method removes that attribute from the collection and returns a new boolean attribute carrying its value, or no value if it was absent.
   * 
   * @param name
   *          The name of the attribute.
   * @param flags
   *          Set to zero for the common case. Use XMLATTRIBUTE.Encrypt to make the attribute value encrypted when it is persisted back to an XML document.
   * @param defaultValue
   *          If no value is provided for this attribute, this default value is used. This can be an empty string indicating that <b><i>no attribute</i> </b> is persisted back to disk under
   *          the case that a value is not provided. A value of <b><i>null</i> </b> is treated as if <b><i>never given</i> </b>.
   * 
   * @return An XMLATTRIBUTE with a value.
   */
  public XMLATTRIBUTE TakeBool( String name, int flags, String defaultValue ) {
    return Take( name, 2, flags, defaultValue, null );
  }

  /**
   * Given an attribute name, the method removes that attribute from the collection and returns a new integer attribute carrying its value, or no value if it was absent.
   * 
   * @param name
   *          The name of the attribute.
   * @param flags
   *          Set to zero for the common case. Use XMLATTRIBUTE.Encrypt to make the attribute value encrypted when it is persisted back to an XML document.<br/>
   *          <table>
   *          <tr>
   *          <td width="23%">XMLATTRIBUTE.PackInt</td>
   *          <td width="77%">Whether the integer is to be packed into less space on disk (and less readible by a human).</td>
   *          </tr>
   *          <tr>
   *          <td width="23%">XMLATTRIBUTE.RecurseToParent</td>
   *          <td width="77%">Whether this attribute should climb up the inheritance hierarchy if the attribute is not found locally.</td>
   *          </tr>
   *          </table>
   * 
   * @return An XMLATTRIBUTE with an integer value.
   */
  public XMLATTRIBUTE TakeInt( String name, int flags ) {
    return Take( name, 1, flags, null, null );
  }

  /**
   * Given an attribute name, the method removes that attribute from the collection and returns a new integer attribute carrying its value, or no value if it was absent.
   * 
   * @param name
   *          The name of the attribute.
   * @param flags
   *          Set to zero for the common case. Use XMLATTRIBUTE.Encrypt to make the attribute value encrypted when it is persisted back to an XML document.<br/>
   *          <table>
   *          <tr>
   *          <td width="23%">XMLATTRIBUTE.PackInt</td>
   *          <td width="77%">Whether the integer is to be packed into less space on disk (and less readible by a human).</td>
   *          </tr>
   *          <tr>
   *          <td width="23%">XMLATTRIBUTE.RecurseToParent</td>
   *          <td width="77%">Whether this attribute should climb up the inheritance hierarchy if the attribute is not found locally.</td>
   *          </tr>
   *          </table>
   * @param defaultValue
   *          If no value is provided for this attribute, this default value is used. This can be an empty string indicating that <b><i>no attribute</i> </b> is persisted back to disk under
   *          the case that a value is not provided. A value of <b><i>null</i> </b> is treated as if <b><i>never given</i> </b>.
   * 
   * @return An XMLATTRIBUTE with an integer value.
   */
  public XMLATTRIBUTE TakeInt( String name, int flags, String defaultValue ) {
    return Take( name, 1, flags, defaultValue, null );
  }

  /**
   * Given an attribute name, the method removes that attribute from the collection and returns a new integer attribute carrying its value, or no value if it was absent.
   * 
   * @param name
   *          The name of the attribute.
   * @param flags
   *          Set to zero for the common case. Use XMLATTRIBUTE.Encrypt to make the attribute value encrypted when it is persisted back to an XML document.<br/>
   *          <table>
   *          <tr>
   *          <td width="23%">XMLATTRIBUTE.PackInt</td>
   *          <td width="77%">Whether the integer is to be packed into less space on disk (and less readible by a human).</td>
   *          </tr>
   *          <tr>
   *          <td width="23%">XMLATTRIBUTE.RecurseToParent</td>
   *          <td width="77%">Whether this attribute should climb up the inheritance hierarchy if the attribute is not found locally.</td>
   *          </tr>
   *          </table>
   * @param defaultValue
   *          If no value is provided for this attribute, this default value is used. This can be an empty string indicating that <b><i>no attribute</i> </b> is persisted back to disk under
   *          the case that a value is not provided. A value of <b><i>null</i> </b> is treated as if <b><i>never given</i> </b>.
   * @param validItems
   *          An array of string which expresses a list of those values that are valid for the resulting attribute. A <i><b>null</b> </i> value for this parameter means "any value
   *          is valid".
   * @return An XMLATTRIBUTE with a value.
   */
  public XMLATTRIBUTE TakeInt( String name, int flags, String defaultValue, String[] validItems ) {
    return Take( name, 1, flags, defaultValue, validItems );
  }

  /**
   * Given an attribute name, the method removes that attribute from the collection and returns a new string attribute carrying its value, or no value if it was absent.
   * 
   * @param name
   *          The name of the attribute.
   * @param flags
   *          Set to zero for the common case. Use XMLATTRIBUTE.Encrypt to make the attribute value encrypted when it is persisted back to an XML document.<br/>
   *          <table>
   *          <tr>
   *          <td width="23%">XMLATTRIBUTE.RecurseToParent</td>
   *          <td width="77%">Whether this attribute should climb up the inheritance hierarchy if the attribute is not found locally.</td>
   *          </tr>
   *          </table>
   * @param defaultValue
   *          If no value is provided for this attribute, this default value is used. This can be an empty string indicating that <b><i>no attribute</i> </b> is persisted back to disk under
   *          the case that a value is not provided. A value of <b><i>null</i> </b> is treated as if <b><i>never given</i> </b>.
   * 
   * @return An XMLATTRIBUTE with a value.
   */
  public XMLATTRIBUTE TakeStr( String name, int flags, String defaultValue ) {
    return Take( name, 0, flags, defaultValue, null );
  }

  /**
   * Given an attribute name, the method removes that attribute from the collection and returns a new string attribute carrying its value, or no value if it was absent.
   * 
   * @param name
   *          The name of the attribute.
   * @param flags
   *          Set to zero for the common case. Use XMLATTRIBUTE.Encrypt to make the attribute value encrypted when it is persisted back to an XML document.<br/>
   *          <table>
   *          <tr>
   *          <td width="23%">XMLATTRIBUTE.RecurseToParent</td>
   *          <td width="77%">Whether this attribute should climb up the inheritance hierarchy if the attribute is not found locally.</td>
   *          </tr>
   *          </table>
   * @param defaultValue
   *          If no value is provided for this attribute, this default value is used. This can be an empty string indicating that <b><i>no attribute</i> </b> is persisted back to disk under
   *          the case that a value is not provided. A value of <b><i>null</i> </b> is treated as if <b><i>never given</i> </b>.
   * @param validItems
   *          An array of string which expresses a list of those values that are valid for the resulting attribute. A <i><b>null</b> </i> value for this parameter means "any value
   *          is valid".
   * 
   * @return An XMLATTRIBUTE with a value.
   */
  public XMLATTRIBUTE TakeStr( String name, int flags, String defaultValue, String[] validItems ) {
    return Take( name, 0, flags, defaultValue, validItems );
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    for ( int i = 0; i < Attrs.size(); i++ ) {
      buf.append( " " + GetAttrName( i ) + "=\"" + GetValue( i ) + "\"" );
    }
    return buf.toString();
  }
}
