/*
 * Keeps a nesting level, clamped between 0 and MaxIndentLevel, and a cached prefix of two spaces
 * per level. Indent and UnIndent change the level and rebuild the prefix; FormIndentedString
 * prepends it only while indenting is enabled. Both settings come from the "MaxIndentLevel" and
 * "AllowIndent" parameters, defaulting to 10 and false.
 */
package com.garvilia.util;

import java.util.Stack;

/**
Maintains message indenting, for use in trace files.
*/
public class INDENTCONTROLLER {
  private static final String CLASS= "INDENTCONTROLLER";

  private static final boolean DEBUG= false;

  private static final boolean DEBUG_ADD_LEVEL_TO_INDENT_STRING= false;
  private static final int DEFAULT_MAX_INDENT_LEVEL= 10;

  public static final String INI_ALLOW_INDENT= "AllowIndent";
  public static final String INI_MAX_INDENT_LEVEL= "MaxIndentLevel";

  private Stack Debug_IndentStack; //indent stack used for debug tracing only
  private boolean DebuggingIndentStack;
  private int MaxIndentLevel= DEFAULT_MAX_INDENT_LEVEL;
  private int IndentLevel= 0;
  private String Indentation= "";
  private boolean IndentEnabled;

  public INDENTCONTROLLER(PARAMACCESS args) {
    if(args != null){
      MaxIndentLevel= args.GetParameter(INI_MAX_INDENT_LEVEL, MaxIndentLevel);
      IndentEnabled= args.GetParameter(INI_ALLOW_INDENT, IndentEnabled);
    }
  }

  public void ClearIndentation() {
    if (!DebuggingIndentStack) {
      Indent(0); //zero out
      Debug_IndentStack= new Stack();
    }
  }

  /**
   * For example, level 3 gives six spaces; level 0 or disabled indenting gives the empty string.
   */
  protected synchronized void FormIndentation() {
    if(IndentEnabled && IndentLevel > 0)
      Indentation= BASUTIL.RepeatChar(' ', IndentLevel * 2); //two spaces per indent level
    else
      Indentation= "";
  }

  public String FormIndentedString(String msg) {
    if (IndentEnabled)
      msg= new StringBuilder().append(Indentation).append(msg).toString();

    return msg;
  }

  protected synchronized int GetCurrentLevel() {
    return IndentLevel;
  }

  public void GetDebugIndent(MCTRACE mc) { //traces the debug indent stack
    BASUTIL.Assert(false, "DEBUG must be set at compile time");
    DebuggingIndentStack= true;
    mc.TraceCall("Debug_TraceIndent - Level: (" + IndentLevel + ") Stack size: (" + Debug_IndentStack.size() + ")");
    for (int i= 0; i < Debug_IndentStack.size(); i++) {
      mc.Trace("Indentation (" + i + "):", (Exception) Debug_IndentStack.elementAt(i));
    }
    DebuggingIndentStack= false;
  }

  public synchronized void Indent() {
    Indent(GetCurrentLevel() + 1);
  }

  private synchronized void Indent(int level) {

    // A request past the maximum is ignored: at level 10 with the default maximum, Indent leaves
    // the level and prefix unchanged.
    if (level <= MaxIndentLevel) { //disallow indenting beyond MaxIndentLevel
      SetLevel(level);
      FormIndentation();
    }
  }

  public synchronized void SetEnabled(boolean enabled) {
    IndentEnabled= enabled;
    FormIndentation();  //clear or rebuild current indentation
  }

  /**
   * Negative levels are clamped, so UnIndent at level 0 stays at 0.
   */
  protected synchronized void SetLevel(int level) {
    IndentLevel= level;
    if (IndentLevel < 0) {
      IndentLevel= 0;
    }
  }

  public synchronized void UnIndent() { //remove one level of indentation
    SetLevel(GetCurrentLevel() - 1);
    FormIndentation();
  }
}
