package com.garvilia.util;

/**
* Base Object for all CTC utility classes
*/
public abstract class BASEOBJ implements MCTRACE.MCTRACEACCEPTORI, TRACERI
  {
  /** Signifies trace is for debugging */
  public static final int TRACE_LEVEL_DEBUG = 50;
  /** Signifies trace is not for debugging and is standard trace */
  public static final int TRACE_LEVEL_STANDARD = 100;
  /** Signifies trace is for error level trace */
  public static final int TRACE_LEVEL_ERROR = 150;
  
  protected static final int PRE_NONE = 0;
  protected static final int PRE_CALL = 1;
  protected static final int PRE_EXIT = 2;

  protected String ClassName        = null;
  protected String DbgID            = null;

  protected MCTRACE MC                        = null;
  private boolean Debugging                   = false;
  protected boolean IncludeClassIDInStandardTrace = false;

  ////////////////////////////////////////////////////////////////////////////
  protected BASEOBJ ()
    {
    this ((String)null, (MCTRACE)null); 
    }
  ////////////////////////////////////////////////////////////////////////////
  protected BASEOBJ (String className /*NULL*/)
    {
    this (className, null); 
    }
  ////////////////////////////////////////////////////////////////////////////
  protected BASEOBJ (MCTRACE mc)
    {
    this ((String)null, mc);
    }
  ////////////////////////////////////////////////////////////////////////////
  protected BASEOBJ (String className /*NULL*/, MCTRACE mc /*NULL*/)
    {
    if (!IsStringSet (className))
      {
      className = this.getClass().getName();
  
      // subtract package name from beginning of this class string
      String packageName = this.getClass().getPackage().getName();
      if (IsStringSet (packageName))
        {
        className = className.substring (packageName.length() + 1);
        }      
      }
    SetClassName (className);
    if (mc != null)
      SetMC(mc);
    }

  ////////////////////////////////////////////////////////////////////////////    
  /**------------------Assertion Routines -------------------
  */
  ////////////////////////////////////////////////////////////////////////////    
  /** Assert the test and print a message if it fails.
  *
  * @param test Boolean value to test
  * @param errMessage Appropriate message if test fails.  
  */
  public void Assert (boolean test, String errMessage)
    {
    if (!test)
      {
      BASUTIL.Assert (test, ClassID() + " " + errMessage);
      }
    }    
  public static void AssertInSet (int val, int[] validValues, String errMessage)
    {
    BASUTIL.AssertInSet (val, validValues, errMessage);
    }
  
  public static void AssertInSet (String val, String[] validValues, boolean caseSensitive, String errMessage)
    {
    BASUTIL.AssertInSet (val, validValues, caseSensitive, errMessage);
    }

  public void AssertRange (int val, int min, int max, String errMessage)
    {
    BASUTIL.AssertRange (val, min, max, errMessage);
    }

  /** Assert that a required object is set
  *
  * @param requiredObject Object to test
  * @param objectName Name of the object for the error message.  
  */
  public void AssertReq (Object requiredObject, String objectName)
    {
    BASUTIL.AssertReq (requiredObject, objectName);
    }

  public void AssertString (String test, String errMessage)
    {
    BASUTIL.AssertString (test, ClassID() + " " + errMessage);
    }

    
  ////////////////////////////////////////////////////////////////////////////
  public DATACODER CreateDataCoder ()
    {
    return new DATACODER ('A', MC);
    }
    
    
  /**------------------Debugging and Tracing Routines -------------------
  */
  ////////////////////////////////////////////////////////////////////////////
  public String ClassID (boolean endWithPeriod)
    {
    StringBuffer classID = new StringBuffer (ClassName);
    if (DbgID != null)
      {
      classID.append("(");    
      classID.append(DbgID);
      classID.append(")");    
      }
    if (endWithPeriod)
      classID.append(".");
    return classID.toString();
    }

  /**
  Class ID ending with a period. */
  public String ClassID ()
    {
    return ClassID(true);
    }

    
  ////////////////////////////////////////////////////////////////////////////
  /** Truncate string to default length and make byte Dbg version of data
  */ 
  public String Dbg (String dataString)
    {
    return Dbg (dataString, 192);
    }
  
  ////////////////////////////////////////////////////////////////////////////
  /** Truncate string and make byte Dbg version of data
  */ 
  public String Dbg (String dataString, int truncLength)
    {
    if (dataString == null)
      return "null";
    String dbgString = dataString;
    if (truncLength > 0)  
      {
      dbgString = STRUTIL.TruncString (dataString, truncLength);
      }
    return "[" + dataString.length() + "] bytes\n" + BASUTIL.DbgData (dbgString, false);
    }    
  //////////////////////////////////////////////////////////////////////////// 
  /** Not dumped unless debugging is enabled 
  */ 
  public void DebugCall (String msg)
    {
    if (IsDebugging())
      {
      msg = ClassID() + msg;
      DoTrace (msg, null, null, -1, null, PRE_CALL, TRACE_LEVEL_DEBUG);
      }
    }

  ////////////////////////////////////////////////////////////////////////////
  public static void DebugCall (String msg, TRACERI tracer)
    {
    if (tracer instanceof BASEOBJ)
      ((BASEOBJ)tracer).DebugCall (msg);
    else
      { 
      tracer.TraceCall (msg);
      }
    }

  ////////////////////////////////////////////////////////////////////////////
  /** Not dumped unless debugging is enabled 
  */ 
  public void DebugExit (String msg)
    {
    if (IsDebugging())
      {
      msg = ClassID() + msg;
      DoTrace (msg, null, null, -1, null, PRE_EXIT, TRACE_LEVEL_DEBUG);
      }
    }

  ////////////////////////////////////////////////////////////////////////////
  /** Debug trace if the tracer is a BASEOBJ, otherwise a standard trace
  on the tracer.
  */ 
  public static void DebugTrace (String msg, TRACERI tracer)
    {
    if (tracer instanceof BASEOBJ)
      ((BASEOBJ)tracer).DebugTrace (msg);
    else
      tracer.Trace (msg);
    }
  
  ////////////////////////////////////////////////////////////////////////////
  /** Not dumped unless debugging is enabled 
  */ 
  public void DebugTrace (String msg)
    {
    DoTrace (msg, null, null, -1, null, TRACE_LEVEL_DEBUG); 
    }
  
  ////////////////////////////////////////////////////////////////////////////
  /** Not dumped unless debugging is enabled 
  */ 
  public void DebugTrace (String msg, Throwable th)
    {
    DoTrace (msg, null, null, -1, th, TRACE_LEVEL_DEBUG);
    }
  
  ////////////////////////////////////////////////////////////////////////////
  /** Not dumped unless debugging is enabled 
  */ 
  public void DebugTrace (String msg, String data)
    {
    DoTrace (msg, data, null, -1, null, TRACE_LEVEL_DEBUG);
    }

  ////////////////////////////////////////////////////////////////////////////
  /** Not dumped unless debugging is enabled
  */
  public void DebugTrace (String msg, byte[] data, int len)
    {
    DoTrace (msg, null, data, len, null, TRACE_LEVEL_DEBUG);
    }

  ////////////////////////////////////////////////////////////////////////////
  protected void DoIndent ()
    {
    MC.Indent();
    }
  
  ////////////////////////////////////////////////////////////////////////////
  protected void DoTrace (String msg, String data, byte[] dataBytes, int dataLen, Throwable th, int level)
    {
    DoTrace (msg, data, dataBytes, dataLen, th, PRE_NONE, level);
    }
  
  ////////////////////////////////////////////////////////////////////////////
  protected void DoTrace (
    String msg,
    String data,
    byte[] dataBytes,
    int dataLen,
    Throwable th,
    int preOp,
    int level)
    {
    boolean traceThisLevel = true;
    if (level == TRACE_LEVEL_DEBUG)
      traceThisLevel = IsDebugging();
    if (traceThisLevel)
      {
      boolean isCall = (preOp == PRE_CALL);
      
      if (IncludeClassIDInStandardTrace && msg != null && !isCall)
        {
        msg = ClassID (false) + ": " + msg;    
        }
      if (isCall)
        MC.TraceCall (ClassID() + ": " + msg);
      else
        {
        if (preOp == PRE_EXIT)
          msg = "Exit: " + msg;
        boolean isError = (level == TRACE_LEVEL_ERROR);
        if (isError)
          {
          if (data != null)
            MC.TraceError (msg, data, th);
          else 
            MC.TraceError (msg, th);
          }
        else if (data != null)
          MC.Trace (msg, data);
        else if (dataBytes != null)
          {
          int len = dataLen;
          if (len < 0)
            len = dataBytes.length;
            
          MC.Trace (msg, dataBytes, len);
          }
        else
          MC.Trace (msg);  
        }
      }
    }
  ////////////////////////////////////////////////////////////////////////////
  protected void DoUnIndent ()
    {
    MC.UnIndent();
    }     
  
  ////////////////////////////////////////////////////////////////////////////
  public String GetDbgID ()
    {
    return DbgID;
    }

  ////////////////////////////////////////////////////////////////////////////
  public MCTRACE GetMC ()
    {
    return MC;
    }


  ////////////////////////////////////////////////////////////////////////////
   /** Return an MCTRACE instance from a TRACERI implementation
  */ 
  public static MCTRACE GetMC (TRACERI mcOrBaseObj)
    {
    MCTRACE mc = null;

    if (mcOrBaseObj instanceof MCTRACE)
      mc = (MCTRACE)mcOrBaseObj;
    else if (mcOrBaseObj instanceof BASEOBJ)
      mc = ((BASEOBJ)mcOrBaseObj).GetMC();
    else
      BASUTIL.Throw ("Invalid object type: " + mcOrBaseObj);
      
    return mc;
    }

  ////////////////////////////////////////////////////////////////////////////
  public String Hex (char c)
    {
    return Hex ((byte)c);
    }
  
  ////////////////////////////////////////////////////////////////////////////
  public String Hex (int i)
    {
    return Hex ((byte)i);
    }
  
  ////////////////////////////////////////////////////////////////////////////
  public String Hex (byte b)
    {
    return "0x" + BASUTIL.ToHex (b);
    }

  ////////////////////////////////////////////////////////////////////////////
  public String Hex (String str)
    {
    return (str == null)
      ? str
      : BASUTIL.ToHex (str);
    }
    
  ////////////////////////////////////////////////////////////////////////////
  public void Indent ()
    {
    DoIndent();
    }
    
  ////////////////////////////////////////////////////////////////////////////
  public boolean IsDebugging ()
    {
    return Debugging;
    }

  ////////////////////////////////////////////////////////////////////////////
  protected boolean IsStringSet (String str)
    {
    return STRUTIL.IsStringSet (str);
    }
    
  ////////////////////////////////////////////////////////////////////////////
  protected boolean IsStringSet (String str, boolean trim)
    {
    return STRUTIL.IsStringSet (str, trim);
    }

  ////////////////////////////////////////////////////////////////////////////
  public static void ObjDebugTrace (TRACERI baseObjOrMC, String msg)
    {
    ObjTrace (baseObjOrMC, msg, true);
    }
  
  ////////////////////////////////////////////////////////////////////////////
  /** Take a base object that implements TRACERI or an MC.   Deal with trace according to 
  implementation. 
  @param tracer Object that implements TRACERI or an MCTRACE instance.
  @param msg Message
  */
  public static void ObjTrace (TRACERI tracer, String msg)
    {
    ObjTrace (tracer, msg, false);
    }
  
  ////////////////////////////////////////////////////////////////////////////
  /** Take a base object that implements TRACERI or an MC.  Deal with according to 
  implementation. 
  @param tracer Object that implements TRACERI or an MCTRACE instance.
  @param msg Message
  @param isDebug If true, method is for debug tracing
  */
  private static void ObjTrace (TRACERI tracer, String msg, boolean isDebug)
    {
    BASEOBJ tracerObj = (tracer instanceof BASEOBJ)
      ? ((BASEOBJ)tracer)
      : null;
    if (tracerObj != null)
      {
      if (isDebug)
        tracerObj.DebugTrace (msg);
      else
        tracerObj.Trace (msg);
      }
    else
      tracer.Trace (msg);
    }
  
  ////////////////////////////////////////////////////////////////////////////
  public void SetClassName (String className /*NULL*/)
    {
    ClassName = className;
    }
  ////////////////////////////////////////////////////////////////////////////
  public void SetDbgID (String dbgID)
    {
    DbgID = dbgID;
    }
 ////////////////////////////////////////////////////////////////////////////
  public void SetDebugging (boolean state)
    {
    Debugging = state;
    }
     ////////////////////////////////////////////////////////////////////////////
  public void SetIncludeClassIDInStandardTrace (boolean state)
    {
    IncludeClassIDInStandardTrace = state;
    }
  ////////////////////////////////////////////////////////////////////////////
  public void SetMC (MCTRACE mc)
    {
    MC = mc;
    }
 
  ////////////////////////////////////////////////////////////////////////////
  public void Throw (String msg)
    {
    BASUTIL.Throw (msg);
    }
 
  ////////////////////////////////////////////////////////////////////////////
  public void Todo (String msg)
    {
    Trace ("TODO: " + msg);
    }
   
  ////////////////////////////////////////////////////////////////////////////
  public String toString ()
    {
    String classID = ClassID (false);
    if (classID != null)
      return classID;
    return toStringFromObject();  
    }
  ////////////////////////////////////////////////////////////////////////////
  public String toStringFromObject ()
    {
    return super.toString();
    }
   
  ////////////////////////////////////////////////////////////////////////////
  /** Dump trace dump on the given tracer.
  */ 
  public static void Trace (String msg, TRACERI tracer)
    {
    tracer.Trace (msg);
    }

  ////////////////////////////////////////////////////////////////////////////
  /** Dump trace dump
  @param msg Text message.
  */
  public void Trace (String msg)
    {
    Trace (msg, (String)null);
    }
    
  ////////////////////////////////////////////////////////////////////////////
  /** Dump trace dump
  @param msg Text message.
  @param data Data to dump
  */
  public void Trace (String msg, String data)
    {
    DoTrace (msg, data, null, -1, null, TRACE_LEVEL_STANDARD);
    }
  ////////////////////////////////////////////////////////////////////////////
  /** Dump a trace; an error trace if an exception is given
  @param msg Text message.
  @param th Exception (may be null)
  */
  public void Trace (String msg, Throwable th)
    {
    int level = TRACE_LEVEL_STANDARD;
    if (th != null)
      level = TRACE_LEVEL_ERROR;
    DoTrace (msg, null, null, -1, th, level);
    }

  ////////////////////////////////////////////////////////////////////////////
  public void Trace (String msg, byte[] data, int len)
    {
    DoTrace (msg, null, data, len, null, TRACE_LEVEL_STANDARD);
    }
  
  ////////////////////////////////////////////////////////////////////////////
  /** Write a trace for a call.  Includes classID and increases indent. 
  */  
  public void TraceCall (String msg)
    {
    DoTrace (msg, null, null, -1, null, PRE_CALL, TRACE_LEVEL_STANDARD);
    }

  ////////////////////////////////////////////////////////////////////////////
  /** Write a trace for a call.  Includes classID and increases indent
  @param mcOrBaseObj MCTRACE or BASEOBJ instance.
  */  
  public static void TraceCall (String msg, Object mcOrBaseObj)
    {
    if (mcOrBaseObj instanceof MCTRACE)
      ((MCTRACE)mcOrBaseObj).TraceCall (msg);  
    else  
      ((BASEOBJ)mcOrBaseObj).TraceCall (msg);  
    }

  ////////////////////////////////////////////////////////////////////////////
  /** Use with Else clause of a conditional block.
  @param elseCondition Should always be true.  If false this is executed.
  @param msg Message to post
  @return elseCondition
  */
  public boolean TraceElse (boolean elseCondition, String msg)
    {
    return TraceElse (elseCondition, msg, false);
    }
  
  ////////////////////////////////////////////////////////////////////////////
  /** Use with an "Else" clause of a conditional block.
  @param expectedCondition Should always be true.  If false this is executed.
  @param msg Message to post
  @param isError If true, writes an error trace instead of a standard trace.
  @return expectedCondition
  */ 
  public boolean TraceElse (boolean expectedCondition, String msg, boolean isError)
    {
    // if included in standard trace, add classID
    if (IncludeClassIDInStandardTrace)
      {
      msg = ClassID() + ": " + msg; 
      }
    if (!expectedCondition)
      {
      if (isError)
        TraceError (msg);
      else
        Trace (msg);
      }
    return expectedCondition;
    }
 
  ////////////////////////////////////////////////////////////////////////////
  /** Dump error trace on the given tracer.
  */ 
  public static void TraceError (String msg, TRACERI tracer)
    {
    TraceError (msg, (Throwable)null, tracer);
    }
 
  ////////////////////////////////////////////////////////////////////////////
  /** Dump error trace on the given tracer.
  */ 
  public static void TraceError (String msg, Throwable th, TRACERI tracer)
    {
    tracer.TraceError (msg, th);
    }
  
  ////////////////////////////////////////////////////////////////////////////
  /** Dump error trace with data on the given tracer.
  */ 
  public static void TraceError (String msg, String data, TRACERI tracer)
    {
    tracer.TraceError (msg, data, null);
    }
 
  ////////////////////////////////////////////////////////////////////////////
  public void TraceError (String msg)
    {
    TraceError (msg, (Throwable)null);
    }

  ////////////////////////////////////////////////////////////////////////////
  public void TraceError (String msg, byte[] data, int len)
    {
    TraceError (msg, CONVERT.BytesToStr (data, len));
    }

  ////////////////////////////////////////////////////////////////////////////
  public void TraceError (String msg, String data)
    {
    if (data != null)
      {
      StringBuffer buf = new StringBuffer (msg);
      buf.append (BASUTIL.DbgData (data, true));
      msg = buf.toString();
      }
    TraceError (msg, (Throwable)null);
    }

  ////////////////////////////////////////////////////////////////////////////
  /* (non-Javadoc)
* @see com.garvilia.util.TRACERI#TraceError(java.lang.String, java.lang.String, java.lang.Throwable)
*/
  public void TraceError (String str, String data, Throwable e)
    {
    DoTrace (str, data, null, -1, e, TRACE_LEVEL_ERROR);
    }

  ////////////////////////////////////////////////////////////////////////////
  /** Dump trace error trace.
  @param msg Text message.
  @param th Throwable
  */
  public void TraceError (String msg, Throwable th)
    {
    msg = ClassID() + ": " + msg;
    DoTrace (msg, null, null, -1, th, TRACE_LEVEL_ERROR);
    }

  ////////////////////////////////////////////////////////////////////////////
  public void TraceExit (String msg)
    {
    msg = ClassID() + msg;
    DoTrace (msg, null, null, -1, null, PRE_EXIT, TRACE_LEVEL_STANDARD);
    }

  ////////////////////////////////////////////////////////////////////////////
  public void TraceStack (String msg)
    {
    this.Trace (msg, new Exception ("Requested Stack Trace"));
    }
  ////////////////////////////////////////////////////////////////////////////
  public void UnIndent ()
    {
    DoUnIndent();
    } 
  }
