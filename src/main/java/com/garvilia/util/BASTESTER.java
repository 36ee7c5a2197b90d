/*
 * Gives test classes a base for running tests and recording their results. DoTests clears earlier
 * results and calls the subclass's RunTests. Inside RunTests, the Test overloads check values and
 * trace a stack dump on failure, while TestStart and TestEnd bracket each named test. TestEnd
 * sorts the test title into a pass or fail list and clears the shared Passed flag on failure.
 * Status lines are both traced and kept in a buffer, so GetReport can later join the header, both
 * lists and that buffer into one text.
 */
package com.garvilia.util;

import java.util.Random;
import java.util.Vector;

/**------------The Mother of All Testers.--------------------------
*/
public abstract class BASTESTER extends BASEOBJ
  {

  ////////////////////////////////////////////////////////////////////////////
  protected INISECTN TestParams = null;

  /**
   * Starts true and only TestEnd sets it false, so one failed test marks the whole run failed
   * until ResetTester runs again.
   */
  public boolean Passed = true;
  private boolean TestsRunning = false;
  /**
   * When true, the string Test lets a null actual value pass against an expected empty string.
   */
  private boolean TestNullsAsQuotes = false;
  private Vector PassList = new Vector();
  private Vector FailList = new Vector();
  private StringBuffer StatusBuffer = new StringBuffer();

  private Random Randy = new Random();
  
  ////////////////////////////////////////////////////////////////////////////
  protected BASTESTER (MCTRACE mc)
    {
    this (false, mc);
    }

  ////////////////////////////////////////////////////////////////////////////
  protected BASTESTER (boolean testNullsAsQuotes, MCTRACE mc)
    {
    // Passes the fixed name "BASTESTER", so BASEOBJ does not derive the name from the subclass,
    // and trace class IDs show "BASTESTER" unless the three-argument constructor is used.
    this ("BASTESTER", testNullsAsQuotes, mc);
    }

  protected BASTESTER (String className, boolean testNullsAsQuotes, MCTRACE mc)
    {
    super (className, mc);
    TestNullsAsQuotes = testNullsAsQuotes;
    }

    
    
  ////////////////////////////////////////////////////////////////////////////
  public boolean AreTestsRunning ()
    {
    return TestsRunning;
    }
  
  ////////////////////////////////////////////////////////////////////////////
  public void DoTests ()
    {
    // Resets first, so results from an earlier run never mix into this one's report.
    ResetTester();
    TestsRunning = true;
    RunTests();
    TestsRunning = false;  
    }

  ////////////////////////////////////////////////////////////////////////////
  private static int FindRowStart (int i, MCTRACE mc)
    {
    // Returns the largest multiple of 16 strictly below i, clamped at 0, so a failure dump begins
    // on a 16-character row boundary before the point of interest. For example, i=37 gives offset
    // 5 and start 32, i=32 gives offset 16 and start 16, and i=0 gives -16, which is clamped to 0.
    mc.TraceCall ("FindRowStart(" + i + ")");
    int rowOffset = i % 16;
    if (rowOffset == 0)
      {
      mc.Trace ("Backup whole row");
      rowOffset = 16;
      }
    mc.Trace ("RowOffset: (" + rowOffset + ")");
    int start = i - rowOffset;
    if (start < 0)
      start = 0;
    mc.Trace ("Returning start: (" + start + ")");  
    return start;
    }

  ////////////////////////////////////////////////////////////////////////////
  public String GetReport (boolean includeStatus)
    {

    StringBuffer buf = new StringBuffer();
    String line = "=========================================================\n";
    buf.append (line);
    buf.append ("Test Report  ");
    if (Passed)
      buf.append ("**Passed**");
    else
      buf.append ("##FAILED##");  
    buf.append ("\n");
    buf.append (line);
    buf.append ("\n");
    // Captures the header text before the lists are added; it is appended again after them, so the
    // report ends with the same pass or fail banner it starts with.
    String result = buf.toString();
    
    GetReportList (buf, PassList, "Passed");
    GetReportList (buf, FailList, "Failed");

    if (includeStatus)
      {
      buf.append("\nStatus from test\n");
      buf.append(line);
      buf.append(GetStatus());
      }

    buf.append (result);      
    return buf.toString();
    }
  
  ////////////////////////////////////////////////////////////////////////////
  private void GetReportList (StringBuffer buf, Vector list, String desc)
    {
    // Empty lists add nothing, not even their heading.
    int count = list.size();
    if (count > 0)
      {
      buf.append(desc);
      buf.append(" ");
      buf.append(count);
      buf.append(" test(s).");
      if (count > 0)
        {
        for (int i=0; i < count; i++)
          {
          buf.append("\n");
          buf.append(i);
          buf.append(": ");
          buf.append(list.elementAt (i));
          }
        }
      buf.append("\n\n");
      }
    }

  ////////////////////////////////////////////////////////////////////////////
  public String GetStatus ()
    {
    return StatusBuffer.toString();
    }


  ////////////////////////////////////////////////////////////////////////////
  protected boolean RandomBool()
    {
    if (RandomInt(2) == 1)
      return true;
    else
      return false;  
    }

  ////////////////////////////////////////////////////////////////////////////
  protected int RandomInt(int num)
    {
    // nextFloat is in [0, 1), so for a positive num this gives 0 to num-1; for num=2 that is 0 or
    // 1, which RandomBool relies on.
    return (int) (Randy.nextFloat() * num);
    }

  ////////////////////////////////////////////////////////////////////////////
  protected String RandomIP()
    {
    String ip = "";
    for (int i=0; i < 4; i++)
      {
      if (i > 0)
        ip += ".";
      // RandomInt(255) gives 0 to 254, so each of the four octets is 1 to 255.
      ip += RandomInt(255) + 1;  
      }
    return ip;  
    }

  ////////////////////////////////////////////////////////////////////////////
  protected String RandomItem(String[] items)
    {
    // Needs a non-empty array, because RandomInt(0) returns 0 and indexing an empty array throws.
    return items[RandomInt(items.length)];
    }

    
    
  ////////////////////////////////////////////////////////////////////////////
  public abstract void RunTests ();
  

  ////////////////////////////////////////////////////////////////////////////
  public void ResetTester ()
    {
    Passed = true;
    // Fresh containers replace the old ones, so the pass and fail lists and the status text start
    // empty for the next run.
    PassList = new Vector();
    FailList = new Vector();
    StatusBuffer = new StringBuffer();
    }

  ////////////////////////////////////////////////////////////////////////////
  public void SetTestParams (INISECTN testParams)
    { 
    TestParams = testParams;
    }


  ////////////////////////////////////////////////////////////////////////////
  public void Status (String msg)
    {
    Status (msg, null);
    }

  ////////////////////////////////////////////////////////////////////////////
  public void Status (String msg, Throwable th)
    {
    // Each status line goes both to the trace and into StatusBuffer, which GetReport includes when
    // asked.
    MC.Trace (msg, th);
    StatusBuffer.append (msg);
    if (th != null)
      {
      StatusBuffer.append (": " + th);
      }

    StatusBuffer.append ('\n');
    }

  ////////////////////////////////////////////////////////////////////////////
  public void StatusFail (boolean pass, String msg)
    {
    if (!pass)
      Status (msg);
    }

  ////////////////////////////////////////////////////////////////////////////
  public void StatusTrace (String msg)
    {
    Status (msg);
    }
  
  ////////////////////////////////////////////////////////////////////////////
  public void StatusTrace (String msg, Throwable th)
    {
    Status(msg + ": ", th);
    }

  ////////////////////////////////////////////////////////////////////////////
  public boolean Test (boolean pass)
    {
    return Test (pass, null); 
    }

  ////////////////////////////////////////////////////////////////////////////
  public boolean Test (boolean pass, String dbg)
    {
    // Only failures are traced, with a stack trace to show where the check was made; the result is
    // returned so callers can feed it to TestEnd.
    if (!pass)
      {
      String msg = "Failed test.";
      if (dbg != null)
        msg += "\n" + dbg;
      MC.TraceStack (msg);
      }
    return pass;
    }

  ////////////////////////////////////////////////////////////////////////////
  /** Test that toTest and expected strings match.
  @return True if match is successful, else false.
  @see #TestEnd
  */
  public boolean Test (String toTest, String expected)
    {
    // Uses this tester's null-as-empty setting and its trace instance.
    return Test (toTest, expected, TestNullsAsQuotes, MC);
    }

  ////////////////////////////////////////////////////////////////////////////
  /** Test that toTest and expected strings match.
  @return True if match is successful, else false.
  @see #TestEnd
  */
  public static boolean Test (String toTest, String expected, boolean testNullsAsQuotes, MCTRACE mc)
    {
    boolean pass = false;
      
    // Null handling comes before STRUTIL.Equals: null matches "" only when testNullsAsQuotes is
    // set, and two nulls always match.
    if (toTest == null && expected != null && expected.length() == 0 && testNullsAsQuotes)
      {
      pass = true;
      }
    else if (toTest == null && expected == null)
      {
      pass = true;
      }
    else if (STRUTIL.Equals (toTest, expected))
      {
      pass = true;
      }

    if (!pass)
      {
      int len1 = -1;
      int len2 = -1;
      StringBuffer msg = new StringBuffer();

      // A positional diff is made only when both strings exist; otherwise the message just reports
      // which side was null.
      if (toTest != null && expected != null)
        {  
        len1 = toTest.length();
        len2 = expected.length();

        if (len1 != len2)
          msg.append ("Lengths did not match: (" + len1 + ") != (" + len2 + ")\n");
      
        boolean foundMismatch = false;
        int start = -1;
        // Scans only the common prefix length and stops at the first differing character. For
        // example, "abcX" against "abcY" stops at i=3, and FindRowStart(3) gives 0, so no
        // substring is taken.
        for (int i=0; i < len1 && i < len2; i++)
          {
          if (toTest.charAt(i) != expected.charAt(i)) 
            { 
            msg.append ("Mismatch occurred at (" + i + ") (0x" + CONVERT.ToHex(i) + ")\n");

            start = FindRowStart (i, mc);
            foundMismatch = true;
            break;
            }
          }
  
        if (!foundMismatch)
          {
          // With no differing character, the strings differ only in length, so the dump is aligned
          // on the shorter length where the extra text begins.
          int min = Math.min (len1, len2);
          msg.append ("Strings match - other than their length difference.  Min length(" + min + ")\n");
          // use shorter of two as place to start sub-stringing
          start = FindRowStart(min, mc);
          }

        // Both strings are cut at the same offset so their dumps stay aligned; a start of 0 keeps
        // them whole.
        if (start > 0)
          {
          msg.append("Sub-stringing entries starting at (" + start + ") (0x" + CONVERT.ToHex(start) + ")\n");
          
          toTest = toTest.substring (start);
          expected = expected.substring (start);
          }
       } 
      else  
        {
        msg.append ("One but not both of the strings was null (true=null): (" + (toTest == null) + ") (" + (expected == null) + ")\n");  
        }

      // Each side is truncated to 256 characters after substringing, so the dump shows up to 256
      // characters from the aligned row.
      int maxLen = 256;  // max length of string to show

      msg.append ("Did not match:\n\n");
      msg.append ("ToTest:\n\n");
      msg.append (BASUTIL.DbgData (STRUTIL.TruncString (toTest, maxLen), false));
      msg.append ("\n\nExpected:\n");
      msg.append (BASUTIL.DbgData (STRUTIL.TruncString (expected, maxLen), false));
      mc.TraceStack (msg.toString());
      }
    return pass;
    }

  ////////////////////////////////////////////////////////////////////////////
  public boolean Test (int original, int expected)
    {
    // Converting to strings sends numeric mismatches through the string comparison and its diff
    // output.
    return Test (original + "", expected + "");
    }

  ////////////////////////////////////////////////////////////////////////////
  public boolean Test (boolean original, boolean expected)
    {
    return Test (original + "", expected + "");
    }
    
  ////////////////////////////////////////////////////////////////////////////
  public void TestEnd (String testTitle, boolean pass)
    {
    String stars =  "****";

    Vector list;  // list to tag this on
    if (pass)
      {
      MC.Trace ("<Passed:  " + testTitle + ">");
      list = PassList;
      }
    else
      {
      MC.Trace ("<**FAILED**:  " + testTitle + ">");
      // Failure is sticky for the run; a later pass does not set Passed back to true.
      Passed = false;
      list = FailList;
      }
    // The title is added without checking for duplicates, so a title reused across tests appears
    // once per TestEnd call.
    list.addElement (testTitle);

    Status(stars + "Test completed.  Pass?: " + pass + " " + stars);
    }
    
  ////////////////////////////////////////////////////////////////////////////
  public void TestStart (String testTitle)
    {
    String stars =  "****";
    Status ("\n" + stars + "Start of Test: " + testTitle + " " + stars);
    }
   
  } // end of class
