/*
 * Wraps a single mutable string value and compares instances by that value.
 */
package x509.extensions;

import java.util.Objects;

/**
 * An object that contains just a single string value.
 */
public class NamedString {
  private String value;
  
  public String getValue () { return value; }
  
  public void setValue (String value) { this.value = value; }
  
  public int hashCode () { return Objects.hashCode(value); }
  
  
  public boolean equals (Object o) {
    // Equality needs the exact same runtime class, so a subclass instance never equals a plain
    // NamedString.
    return (o != null
      && this.getClass()==o.getClass()
      && Objects.equals(value, ((NamedString)o).getValue()));
    
  }
  
}
