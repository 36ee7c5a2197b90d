package com.garvilia.xml;

import com.garvilia.util.CONVERT;
import com.garvilia.util.DEFATTRIBUTE;
import com.garvilia.util.LBDE;
import com.garvilia.util.LBEN;

import java.util.Comparator;

/**
 * This class provides the specific details about <b><i>one</i> </b> attribute and its' value.
 * 
 */
public class XMLATTRIBUTE extends DEFATTRIBUTE {

  private static final boolean DEBUG = false;

  public static final int NoRecurse = 0;
  public static final int RecurseToParent = 1;
  public static final int Encrypt = 2;
  public static final int PackInt = 4;

  public static final int ALL_BITS = 1;
  public static final int ALL_BUT_RECURSE = 0;

  /**
   * Bit flags of the attribute: RecurseToParent, Encrypt and PackInt.
   */
  private byte Flags;

  private boolean IndexKey = false;

  private boolean InternalUseOnly = false;

  /**
   * For debugging:, the number of active XMLATTRIBUTE objects.
   */
  public static int InstanceCount = 0;

  /*
   * ==========================================================================================
   * === CONSTRUCTORS ====
   * ==========================================================================================
   */

  public XMLATTRIBUTE( XMLATTRIBUTE toCopy ) {
    super( toCopy.Name, toCopy.DoGetValue(), toCopy.DataType, toCopy.DefaultValue, toCopy.GetValidItems(), toCopy.Flags );
    this.Flags = toCopy.Flags;
    this.InternalUseOnly = toCopy.InternalUseOnly;
    InstanceCount++;
  }

  /**
   * Base constructor for string type attributes with no validity checking.
   * 
   * @param name
   *          The name of the attribute.
   * @param strValue
   *          The string value of the attribute.
   */
  public XMLATTRIBUTE( String name, String strValue ) {
    this( name, strValue, 0, 0, null, false, null );
  }

  /**
   * Base constructor for string-valued attributes of an unspecified type having no validity checking.
   * 
   * @param name
   *          The name of the attribute.
   * @param strValue
   *          The string value of the attribute.
   * @param dataType
   *          The type of data that is contained in the data value: 0 for string, 1 for integer, 2 for boolean.
   */
  public XMLATTRIBUTE( String name, String strValue, int dataType ) {
    this( name, strValue, dataType, 0, null, false, null );
  }

  /**
   * Base constructor for string-valued attributes of an unspecified type and possibly having validity checking.
   * 
   * @param name
   *          The name of the attribute.
   * @param strValue
   *          The string value of the attribute.
   * @param dataType
   *          The type of data that is contained in the data value: 0 for string, 1 for integer, 2 for boolean.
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
   */
  public XMLATTRIBUTE( String name, String strValue, int dataType, int flags, String defaultValue, String[] validItems ) {
    this( name, strValue, dataType, flags, defaultValue, false, validItems );
  }

  /**
   * Constructor with an internal-use-only marker and no list of valid items.
   */
  public XMLATTRIBUTE( String name, String strValue, int dataType, int flags, String defaultValue, boolean internalUseOnly ) {
    this( name, strValue, dataType, flags, defaultValue, internalUseOnly, null );
  }

  /**
   * Full constructor to which the other value constructors delegate.
   */
  public XMLATTRIBUTE( String name, String strValue, int dataType, int flags, String defaultValue, boolean internalUseOnly, String[] validItems ) {

    super( name, strValue, dataType, defaultValue, validItems, flags );

    Flags = (byte) flags;

    InternalUseOnly = internalUseOnly;

    InstanceCount++;
  }

  protected void finalize() {
    InstanceCount--;
  }

  /**
   * This method is a factory for attribute name comparators.
   *
   * @return An instance of a comparator that compares this attribute with other attributes on the basis of attribute name.
   */
  public static Comparator GetNameComparator() {

    Comparator comp = new Comparator() {
      public int compare( Object o1, Object o2 ) {
        XMLATTRIBUTE attr1 = (XMLATTRIBUTE) o1;
        XMLATTRIBUTE attr2 = (XMLATTRIBUTE) o2;

        String name1 = attr1.GetName();
        String name2 = attr2.GetName();

        return ( name1.compareTo( name2 ) );
      }
    };

    return ( comp );
  }

  /*
   * ==========================================================================================
   * === PUBLIC VALUE ACCESSORS ====
   * ==========================================================================================
   */

  /**
   * This property accessor returns the flags associated with the item.
   * 
   * @return The bit flags (RecurseToParent, Encrypt, PackInt) of this attribute.
   */
  public byte GetFlags() {
    return ( Flags );
  }

  /**
   * Returns the value in the form in which it is written to the XML document: strings are made storable, packed integers are packed and encrypted values are encrypted.
   *
   * @return The value in its storable form.
   */
  public String GetTranslatedValue() {
    String value = GetValue();

    if ( GetDataType() == 0 ) {
      value = XMLTOOLS.TranslateToStorable( value );
    } else if ( IsPackInt() ) {
      int rslt = CONVERT.StrToInt( value, -9999 );
      if ( rslt != -9999 ) {
        value = CONVERT.IntTo32( rslt );
      }
    }

    if ( IsEncrypted() ) {
      value = LBEN.En( value );
    }

    return ( value );
  }

  /**
   * Checks to see if this attribute has a value. Internal use flags and values for which default entity has not been replace by a real value fail this test.
   * 
   * @return <b>true</b> if this attribute has a value, <b>false</b> if this attribute not have a value.
   */
  public boolean HasValue() {
    boolean has = false;

    if ( ( DoGetValue() != null ) && !InternalUseOnly ) {
      if ( IsRecurseToParent() ) {
        has = true;
      } else {
        has = super.HasValue();
      }
    }

    return has;
  }

  /**
   * This property accessor queries whether this attribute should be encrypted.
   * 
   * @return <b>true</b> if this attribute is set for encryption, <b>false</b> if this attribute is not set for encryption.
   */
  public boolean IsEncrypted() {
    boolean encrypted = false;

    if ( ( Flags & Encrypt ) > 0 ) {
      encrypted = true;
    }

    return ( encrypted );
  }

  /**
   * This property accessor queries whether this attribute a key for an index.
   * 
   * @return <b>true</b> if this attribute is used as part of a key index. <b>false</b> if this attribute is not involved in key indexing.
   */
  public boolean IsIndexKey() {
    return IndexKey;
  }

  /**
   * This property acceessor is for internal framework use only.
   */
  public boolean IsInternalUseOnly() {
    return InternalUseOnly;
  }

  /**
   * This property accessor queries whether this attribute should have a packed integer form.
   * 
   * @return <b>true</b> if this attribute is set for integer packing. <b>false</b> if this attribute is not set for integer packing.
   */
  public boolean IsPackInt() {
    boolean packInt = false;

    if ( ( Flags & PackInt ) > 0 ) {
      packInt = true;
    }

    return ( packInt );
  }

  /**
   * This property accessor queries whether this attribute should read through it's parent.
   * 
   * @return <b>true</b> if this attribute is set to recurse to it's parent. <b>false</b> if this attribute is not set to recurse to it's parent.
   */
  public boolean IsRecurseToParent() {
    boolean recurse = false;

    if ( ( Flags & RecurseToParent ) == RecurseToParent ) {
      recurse = true;
    }

    return ( recurse );
  }

  public void SetBoolValue( boolean value ) {
    String val;

    if ( ( CONVERT.BoolToString( value ).equalsIgnoreCase( DefaultValue ) ) && !IsRecurseToParent() ) {
      val = null;
    } else {
      val = CONVERT.BoolToString( value );
    }

    DoSetValue( val );
  }

  protected void SetFlags( int flags ) {

    Flags = (byte) flags;

    super.SetFlags( flags );
  }

  /**
   * This property accessor allows using this attribute for index keys.
   *
   */
  public void SetIndexKey( boolean state ) {
    IndexKey = state;
  }

  /**
   * This method sets the integer value of the attribute to the passed in value.
   * 
   * @param value
   *          The new integer value to be assigned to the attribute.
   */
  public void SetIntValue( int value ) {
    String val;

    if ( ( Integer.toString( value ).equalsIgnoreCase( DefaultValue ) ) && !IsRecurseToParent() ) {
      val = null;
    } else {
      val = Integer.toString( value );
    }

    DoSetValue( val );
  }

  /**
   * Sets the RecurseToParent property of the item. This tells a framework interpreter whether to recurse up an inheritance hierarchy until it finds a value. This is int place of using the
   * flags.
   * 
   * @param recurse
   *          <b><i>true</i> </b> tells the framework to recurse to this parent, <b><i>false</i> </b> tells the framework to not recurse.
   */
  public void SetRecurseToParent( boolean recurse ) {
    if ( recurse ) {
      Flags |= RecurseToParent;
    } else {
      Flags &= ~RecurseToParent;
    }
  }

  /**
   * This method sets the string value of the attribute to the passed in value.
   * 
   * @param value
   *          The new string value to be assigned to the attribute.
   */
  public void SetStrValue( String value ) {
    String val;

    if ( value.equalsIgnoreCase( DefaultValue ) && !IsRecurseToParent() ) {
      val = null;
    } else {
      val = value;
    }

    DoSetValue( val );
  }

  /**
   * This method sets the set value of the attribute to the passed in value.
   * 
   * @param value
   *          The new string value to be assigned to the attribute.
   */
  public void SetValue( String value ) {
    String val;

    if ( ( value != null ) && value.equalsIgnoreCase( DefaultValue ) && !IsRecurseToParent() ) {
      val = null;
    } else {
      val = value;
    }

    DoSetValue( val );
  }

  /**
   * This method is meant to remove artifacts of the XML persistence process: encrypted values are decrypted, packed integers are unpacked and the result is made displayable.
   * 
   * @param value
   *          The value as retrieved from disk file.
   * @return The displayable value.
   */
  protected String TranslateToDisplayable( String value ) {
    if ( value != null ) {

      if ( IsEncrypted() ) {
        String de = LBDE.De( value );
        if ( de != null ) {
          value = de;
        }
      }

      if ( IsPackInt() ) {
        int rslt = CONVERT.StrToInt( value, -9999 );

        if ( rslt == -9999 ) {
          rslt = CONVERT.StrFrom32( value );
        }

        value = rslt + ""; // Reset the value for other processing.
      }

      value = XMLTOOLS.TranslateToDisplayable( value );
    }

    return ( value );
  }
}
