package com.garvilia.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.WeakHashMap;

/*************************************************************************************************************** 
 * A simple performance tracker used to find bottlenecks in a multi-threaded server app. 
 * Usage:
 * 
 * // start the server as usual 
 * PERFTRACK.InitializeTracker (settings, dir, mc); // required; nothing is tracked until the tracker is initialized. 
 * // the rest of the methods can be called anywhere in the server code 
 * PERFTRACK.IncrementCounter ("connections"); 
 * PERFTRACK.StartTimer ("connections");
 * // do connection stuff 
 * PERFTRACK.StopTimer ("connections"); 
 * // at the end of the day, shutting down the server
 * PERFTRACK.SaveToDisk ();
 */
@SuppressWarnings({"serial", "rawtypes", "unused", "unchecked"})
public class PERFTRACK {
   private static final String CLASS = "PERFTRACK";
   private static final boolean DEBUG = false;
   private static final boolean DEBUG_EVT_CREATION = false;
   
   public static final String INI_PERFTRACK_ENABLED = "PerfTrackEnabled";
   private static final boolean DEFAULT_INI_PERFTRACK_ENABLED = true;
   
   private static final String FILENAME_LOG = "perftimer.log";
   
   private static final int DATA_TYPE_DURATION = 0;
   private static final int DATA_TYPE_COUNT = 1;
   
   private static final int FORMAT_STRING = 0;
   private static final int FORMAT_TABLE = 1;
   
   public static final int TIMER_TYPE_GET_ONLY_IF_EXISTS = Integer.MIN_VALUE;
   public static final int TIMER_TYPE_SIMPLE = 0;
   public static final int TIMER_TYPE_HISTORY = TIMER_TYPE_SIMPLE + 1;
   public static final int TIMER_TYPE_THREADED = TIMER_TYPE_HISTORY + 1;
   public static final int TIMER_TYPE_THREADED_NO_HISTORY = TIMER_TYPE_THREADED + 1;
   public static final int TIMER_TYPE_DATAID = TIMER_TYPE_THREADED_NO_HISTORY + 1;
   public static final int TIMER_TYPE_DATAID_NO_HISTORY = TIMER_TYPE_DATAID + 1;
   
   public static final String INI_MAX_HISTORY_SIZE = "PerfMaxHistorySize";
   public static final String INI_MAX_PEAK_LIST_SIZE = "PerfMaxPeakListSize";
   
   
   private static PERFTRACK PerfTracker;
   
   private Toolbox Tools;
   private MCTRACE MC;
   private PARAMACCESS Settings;
   private DIRCMDSI Dir;
   
      private STRINGHASH CounterTable = new STRINGHASH();
   private STRINGHASH TimerTable = new STRINGHASH();
   
   private int MaxHistorySize = 10;
   private int MaxPeakListSize = 10;
   

   private static boolean TrackerEnabled = true;
   
   private static final int COUNTER_VALUE_CURRENT_COUNT = 0;
   private static final int COUNTER_VALUE_PEAK = 1;
   private static final int COUNTER_VALUE_TOTAL = 2;
   private static final int COUNTER_VALUE_PEAK_THREADS = 3;

   private static final int CMD_SHOW_REPORT = 0;
   private static final int CMD_TEST = CMD_SHOW_REPORT + 1;
   private static final int CMD_SAVE_REPORT = CMD_TEST + 1;
   private static final int CMD_READ_SETTINGS = CMD_SAVE_REPORT + 1;
   private static final int CMD_RESET_TRACKER = CMD_READ_SETTINGS + 1;
   private static final int CMD_SET_ENABLED = CMD_RESET_TRACKER + 1;
   private static final int CMD_VIEW = CMD_SET_ENABLED + 1;   
   
   private static final String ARG_FILENAME = "filename";
   private static final String ARG_FORMAT = "format";
   
   private PERFTRACK (MCTRACE mc) {
      BASUTIL.Assert (mc != null, "MC is required.");
      MC = mc;
      Tools = new Toolbox ();
   }
   
   
   public static void AddShellCommands (CMDSHELL mainShell) {
      if (AssureInit ())
         (PerfTracker).new ShellProc (mainShell);
   }
   
   private static boolean AssureInit () {
      if (PerfTracker != null)
         return true;
      return false;
   }
   
   public static void ClearTimer (String timerName) {
      if (TrackerEnabled)
         if (AssureInit ()) {
            BaseTimer timer = PerfTracker.Tools.GetTimer (timerName, TIMER_TYPE_GET_ONLY_IF_EXISTS);
            if (timer != null)
               timer.ClearTimer ();
         }
   }
   
   /***
    * Indicates if a counter with specified name exists.
    * @param counterName
    * @return true if exists.
    */
   public static boolean CounterExists (String counterName) {
      boolean exists = false;
      if (AssureInit ()) {
         Counter counter = PerfTracker.Tools.GetCounter (counterName, TIMER_TYPE_GET_ONLY_IF_EXISTS, false);
         exists = counter != null;
      }
   
      return exists;
   }
   
   public static int DecrementCounter (String counterName) {
      return PERFTRACK.DecrementCounter (counterName, null);
   }
   
   public static int DecrementCounter (String counterName, String dbgID) {
      if (TrackerEnabled)
         if (AssureInit ()) {
            Counter counter = PerfTracker.Tools.GetCounter (counterName, -1, false);
            return counter.Decrement (dbgID);
         }
   
      return -1;
   }
   
   /**
    * Gets the names all the current counters.
    * @return A new array with the names of the all the counters. 
    *         No guarantee or assumption can be made regarding which 
    *         name is first, next, etc.
    */
   public static String[] GetCounterNames () {
      if (!AssureInit ())
         return new String[] {};
      // iterating directly through the collection is not thread safe
      Set names = new HashSet (PerfTracker.CounterTable.keySet ());
      return (String[]) names.toArray (new String[] {});
   }
   
   /***
    * Gets the contents of a report for a specific counter.
    * @param counterName
    * @param table Optional. If supplied, the data will be appended to the table specified
    * @param includeObjLists Flag. When true, the object lists will be included (if TrackHistory is enabled
    * @return A text report of the counter's current contents, or null when a table is supplied.
    */
   public static String GetCounterReport (String counterName, STRINGTABLE table, boolean includeObjLists) {
      String toString = null;
      if (AssureInit ())
         toString = PerfTracker.Tools.GetCounterReport (counterName, table, includeObjLists);
   
   
      return toString;
   }
   
   /**
    * Returns the peak value of a counter.
    * @param counterName Name of the counter to get the value of.
    * @return The peak value of the counter, or -1.
    */
   public static int GetCounterPeakValue (String counterName) {
      int val = -1;
      if (AssureInit ())
         val = PerfTracker.Tools.GetCounterValue (counterName, COUNTER_VALUE_PEAK);
      return val;
   }
   
   public static int GetCounterPeakThreadsValue (String counterName) {
      int val = -1;
      if (AssureInit ())
         val = PerfTracker.Tools.GetCounterValue (counterName, COUNTER_VALUE_PEAK_THREADS);
      return val;
   }
   
   public static int GetCounterTotalValue (String counterName) {
      int val = -1;
      if (AssureInit ())
         val = PerfTracker.Tools.GetCounterValue (counterName, COUNTER_VALUE_TOTAL);
      return val;
   }
   
   public static int GetCounterValue (String counterName) {
      int val = -1;
      if (AssureInit ())
         val = PerfTracker.Tools.GetCounterValue (counterName, COUNTER_VALUE_CURRENT_COUNT);
      return val;
   }
   
   
   
   /**
    * Get a text report of the current performance statistics.
    * @param includeObjLists When true, the object lists will be included.
    * @return A text report of the current data.
    */
   public static String GetReportString (boolean includeObjLists) {
      if (AssureInit ())
         return (String) PerfTracker.Tools.GetReport (FORMAT_STRING, includeObjLists);
      else
         return null;
   }
   
   /**
    * Get a table report of the current performance statistics.
    * @param includeObjLists When true, the object lists will be included.
    * @return A table report of the current data.
    */
   public static STRINGTABLE GetReportTable (boolean includeObjLists) {
      if (AssureInit ())
         return (STRINGTABLE) PerfTracker.Tools.GetReport (FORMAT_TABLE, includeObjLists);
      else
         return null;
   }
   
   
   
   /**
    * Gets the names all the current timers.
    * @return A new array with the names of the all the timers. 
    *         No guarantee or assumption can be made regarding which 
    *         name is first, next, etc.
    */
   public static String[] GetTimerNames () {
      if (!AssureInit ())
         return new String[] {};
      Set names = PerfTracker.TimerTable.keySet ();
      return (String[]) names.toArray (new String[] {});
   }
   
   /***
    * Gets the contents of a report for a specific timer.
    * @param timerName
    * @param table Optional. If supplied, the data will be appended to the table specified
    * @param includeObjLists Flag. When true, the object lists will be included (if TrackHistory enabled)
    * @return A text report of the timer's current contents, or null when a table is supplied.
    */
   public static String GetTimerReport (String timerName, STRINGTABLE table, boolean includeObjLists) {
      String toString = null;
      if (AssureInit ())
         toString = PerfTracker.Tools.GetTimerReport (timerName, table, includeObjLists);
   
   
      return toString;
   }
   
   public static int IncrementCounter (String counterName) {
      if (TrackerEnabled)
         return IncrementCounter (counterName, -1, null, null, true);
      return -1;
   }
   
   public static int IncrementCounter (String counterName, boolean trackHistory) {
      if (TrackerEnabled)
         return IncrementCounter (counterName, -1, null, null, trackHistory);
      return -1;
   }
   
   public static int IncrementCounter (String counterName, String dbgID) {
      if (TrackerEnabled)
         return IncrementCounter (counterName, -1, null, dbgID, true);
      return -1;
   }
   
   public static int IncrementCounter (String counterName, int warnAtCount) {
      if (TrackerEnabled)
         return IncrementCounter (counterName, warnAtCount, null, null, true);
      return -1;
   }
   
   /**
    * Increments a counter.
    * @param counterName
    * @param warnAtCount Optional.  When >= 0, a stack trace is logged once the current count exceeds it.
    * @param objToTrack Optional. An object added to the counter's object list.
    * @param dbgID Optional. An identifier to uniquely identify this counter.
    * @return The current count of the counter.
    */
   public static int IncrementCounter (String counterName, int warnAtCount, Object objToTrack, String dbgID) {
      return IncrementCounter (counterName, warnAtCount, objToTrack, dbgID, true);
   }
      
   /**
    * Increments a counter.
    * @param counterName
    * @param warnAtCount Optional.  When >= 0, a stack trace is logged once the current count exceeds it.
    * @param objToTrack Optional. An object added to the counter's object list.
    * @param dbgID Optional. An identifier to uniquely identify this counter.
    * @param trackHistory When true, history and peaks are tracked for a newly created counter.
    * @return The current count of the counter.
    */
   public static int IncrementCounter (String counterName, int warnAtCount, Object objToTrack, String dbgID, boolean trackHistory) {
      if (TrackerEnabled)
         if (AssureInit ()) {
            Counter counter = PerfTracker.Tools.GetCounter (counterName, warnAtCount, trackHistory);
            return counter.Increment (objToTrack, dbgID);
         }
   
      return -1;
   }
   
   
   /**
    * Initialize the tracker.  
    * Note: The tracker records nothing until this has been called.
    * @param settings A parameter read
    * @param dir A directory that the tracker should use read/write to/from disk
    *         when getting/saving reports directly using the API. No assumption is made.
    * @param mc An object that will be used for tracing information directly from the tracker.
    */
   public static void InitializeTracker (PARAMACCESS settings, DIRCMDSI dir, MCTRACE mc) {
      if (settings.GetParameter (INI_PERFTRACK_ENABLED, DEFAULT_INI_PERFTRACK_ENABLED)) {
         if (BASUTIL.IsMinimumJavaVersion (1, 2)) {
            PerfTracker = new PERFTRACK (mc);
            try {
               PerfTracker.Tools.InitializeTracker (settings, dir);
               TrackerEnabled = true;
               mc.Trace (CLASS + " initialized");
            }
            catch (Exception e) {
               mc.Trace ("Exception while initializing performance tracker.", e);
            }
         }
         else
            mc.TraceError ("Perftrack is not supported under this JVM.  Java 1.2+ required.  Initialize ignored.");
      }
      else
         TrackerEnabled = false;
   }
   
   public static boolean IsTrackerEnabled () {
      return TrackerEnabled;
   }
   
   public static boolean RemoveCounter (String counterName) {
      Counter counter = null;
      if (TrackerEnabled)
         if (AssureInit ())
            counter = PerfTracker.Tools.RemoveCounter (counterName);
   
      if (counter != null)
         return true;
      else
         return false;
   }
   
   /***
    * Removes a timer.
    * @param timerName
    * @return True if the timer existed; else false
    */
   public static boolean RemoveTimer (String timerName) {
      BaseTimer timer = null;
      if (TrackerEnabled)
         if (AssureInit ())
            timer = PerfTracker.Tools.RemoveTimer (timerName);
   
      if (timer != null)
         return true;
      else
         return false;
   }
   
   public static void ResetCounter (String counterName) {
      if (TrackerEnabled)
         if (AssureInit ()) {
            Counter counter = PerfTracker.Tools.GetCounter (counterName, -1, false);
            if (counter != null)
               counter.Reset ();
      }            
   }
   
   public static void ResetTimer (String timerName) {
      if (TrackerEnabled)
         if (AssureInit ()) {
            BaseTimer timer = PerfTracker.Tools.GetTimer (timerName, TIMER_TYPE_GET_ONLY_IF_EXISTS);
            if (timer != null)
               timer.Reset ();
      }            
   }
   
   /**
    * Saves all tracker information to disk
    */
   public static void SaveToDisk () {
      PERFTRACK.SaveToDisk (PERFTRACK.FILENAME_LOG);
   }
   
   
   /**
    * Saves all tracker information to disk
    * @param filename
    */
   public static void SaveToDisk (String filename) {
      if (TrackerEnabled)
         if (AssureInit ()) {
            if (PerfTracker.Dir != null) {
               PerfTracker.Dir.WriteFile (filename, PERFTRACK.GetReportTable (true).GetTableContents (), "PERFTRACK.SaveToDisk");
            }
      }      
   }
   
   /**
    * Starts a perfomance timer that tracks its history.
    * @param timerName The label that may be used by the Get report method.
    */
   public static void StartHistoryTimer (String timerName) {
      PERFTRACK.StartHistoryTimer (timerName, null);
   }
   
   /**
    * Starts a perfomance timer that tracks its history.
    * @param timerName The label that may be used by the Get report method.
    * @param dbgID An optional identifier
    */
   
   public static void StartHistoryTimer (String timerName, String dbgID) {
      StartTimer (timerName, null, dbgID, TIMER_TYPE_HISTORY);
      
   }
   
   
   /**
    * Starts a simple performance timer that uses an object for it's ID.
    * Use this method when maintaining individual durations and  using the data instance as the event ID is desired. 
    * Example: "hour glass" popups.
    * @param timerName The label that may be used by the Get report method to print different contexts.
    * @param trackHistory When true, nearly every transaction is tracked an stored for every timer.
    *        Only applies when the timer is newly created.
    */
   public static void StartIDTimer (String timerName, Object dataID, String dbgID, boolean trackHistory) {
      BASUTIL.AssertReq (dataID, "data");
      
      StartTimer (timerName, dataID, dbgID, (trackHistory) ? TIMER_TYPE_DATAID :TIMER_TYPE_DATAID_NO_HISTORY);
      
   }
   
   /**
    * Starts a simple perfomance timer.
    * @param timerName The label that may be used by the Get report method.
    */
   public static void StartSimpleTimer (String timerName) {
      StartTimer (timerName, null, null, TIMER_TYPE_SIMPLE);
      
   }
   
   /***
    * Helper method that starts a timer using the threaded version & history is tracked.
    * @param timerName
    */
   public static void StartTimer (String timerName) {
      StartThreadedTimer (timerName, true);
   }
   
   /***
    * Helper method that starts a timer using the threaded version & history is tracked.
    * @param timerName The label that may be used by the Get report method.
    * @param dbgID An optional identifier
    */
   public static void StartTimer (String timerName, String dbgID) {
      StartThreadedTimer (timerName, dbgID, true);
      
   }
   private static void StartTimer (String timerName, Object data, String dbgID, int timerType) {
      if (TrackerEnabled)
         if (AssureInit ()) {
            BaseTimer timer = PerfTracker.Tools.GetTimer (timerName, timerType);
            timer.Start (data, dbgID);
         }
      
   }
   
   /**
    * Starts a threaded perfomance timer; one timer can be used to monitor multiple threads.
    * @param timerName The label that may be used by the Get report method.
    * @param trackHistory When true, nearly every transaction is tracked an stored for every timer.
    */
   public static void StartThreadedTimer (String timerName, boolean trackHistory) {
      StartThreadedTimer (timerName, null, trackHistory);
   }
   
   /**
    * Starts a threaded perfomance timer; one timer can be used to monitor multiple threads.
    * @param timerName The label that may be used by the Get report method.
    * @param dbgID An optional identifier
    * @param trackHistory When true, nearly every transaction is tracked an stored for every timer.
    */
   public static void StartThreadedTimer (String timerName, String dbgID, boolean trackHistory) {
      int timerType = (trackHistory) ? TIMER_TYPE_THREADED:TIMER_TYPE_THREADED_NO_HISTORY;
   
      StartTimer (timerName, null, dbgID, timerType);
   }
   
   
   public static long StopTimer (String timerName) {
      return StopTimer (timerName, null, -1);
   }
   
   /**
    * Stops a timer
    * @param timerName
    * @param warnAtDurationMS
    * @return the duration of the event, or -1 when no matching started event exists.
    */
   public static long StopTimer (String timerName, int warnAtDurationMS) {
      return StopTimer (timerName, null, warnAtDurationMS);
   }
   
   public static long StopTimer (String timerName, Object data) {
      return StopTimer (timerName, data, -1);
   }
   
   /**
    * Stops a timer
    * @param timerName
    * @param warnAtDurationMS Optional. When > 0, a warning trace is logged when the duration exceeds the number specified.
    * @return the duration of the event, or -1 when no matching started event exists.
    */
   public static long StopTimer (String timerName, Object data, int warnAtDurationMS) {
      long stopTime = -1;
      long duration = -1;
      
      if (TrackerEnabled)
         stopTime = BASUTIL.GetCurTimeMS ();
      
      if (TrackerEnabled)
         if (AssureInit ()) {
            BaseTimer timer = PerfTracker.Tools.GetTimer (timerName, TIMER_TYPE_GET_ONLY_IF_EXISTS);
            if (timer != null)
               duration = timer.Stop (stopTime, data, warnAtDurationMS);
         }
   
   
      return duration;
   }
   
   
   public static boolean TryToLaunchForm (MCTRACE mc) {
      boolean launched = false;
      try {
         Class formClass = Class.forName ("com.garvilia.util.swing.FRMPERFTRACK");
         if (formClass != null) {
            Constructor constructor = formClass.getConstructor (new Class [] {Class.forName ("com.garvilia.util.MCTRACE")});
            if (constructor != null) {
               Object frm = constructor.newInstance (new Object [] {mc});
               if (frm != null) {
                  Method displayMethod = frm.getClass ().getMethod ("Display", null);
                  displayMethod.invoke (frm, null);
                  launched = true;
               }
            }
         }
      }
      catch (ClassNotFoundException cnfe) {
         mc.Trace ("Failed to launch " + CLASS + " form because class was not found");
      }
      catch (Exception e) {
         mc.TraceError ("Failed to launch form:", e);
      }
   
      return launched;
   }
   
   /***
    * Base class for a performance timer.
    */
   private abstract class BaseTimer extends ListHolder {
      private final String SUBCLASS = CLASS + ".BaseTimer";
      
      protected String TimerName;
      private int TotalEventsProcessed = 0;
      private long TotalTimeProcessed = 0;
      private long AverageEventTime = 0;
      private long PeakEventTime = 0;
   
      
      protected abstract void DoClearTimer();
      protected abstract void DoStart (Object data, String dbgID);
      protected abstract long DoStop (long stopTime, Object data);
      
      
      /***
       * @param timerName
       * @param trackHistory
       */
      public BaseTimer (String timerName, boolean trackHistory) {
         super (trackHistory);
         TimerName = timerName;
      }
      
      public void ClearTimer () {
         DoClearTimer ();         
      }
      
      protected synchronized long ProcessStopEvent (PerfEvent evt, long stopTime) {
         long duration = evt.StopEvent (stopTime);
         
         TotalEventsProcessed++;
         TotalTimeProcessed += duration;
         AverageEventTime = TotalTimeProcessed / TotalEventsProcessed;
         if (duration > PeakEventTime)
            PeakEventTime = duration;
         
         return duration;
      }
      
      public synchronized void Reset () {
         TotalEventsProcessed = 0;
         TotalTimeProcessed = 0;
         AverageEventTime = 0;
         PeakEventTime = 0;
         
         ResetLists ();
      }
      public void Start (Object data, String dbgID) {
         final String fName = "PERFTRACK.Start";
         
         DoStart (data, dbgID);
      }
      
      public long Stop (long stopTime, Object data, int warnAtDurationMS) {
         long duration = DoStop (stopTime, data);
         
         if (warnAtDurationMS > 0)
            if (duration > warnAtDurationMS) {
               MC.TraceError (
                  "Warning: Timer ( " + TimerName + 
                  " ) exceeded warning time (" + warnAtDurationMS + ")ms " +
                  "duration: (" + duration + ")");
            }
         
      
         return duration;
      }
      
      public String toString () {
         return toString (false);
      }
      
      public String toString (boolean includeObjLists) {
         StringBuffer buf = new StringBuffer ();
         String totalTime =
            (TotalTimeProcessed > 10000) ? 
            TotalTimeProcessed / 1000 + " Seconds" : 
            TotalTimeProcessed + " ms";
            
         buf.append ("Timer: ( " + TimerName + " ) ");
         buf.append ("Total Events: (" + TotalEventsProcessed + ") ");
         buf.append ("Total Time: (" + totalTime + ")");
         buf.append ("Ave. Time: (" + AverageEventTime + ") ms ");
         buf.append ("Peak Time: (" + PeakEventTime + ") ms ");
      
         return buf.toString ();
      }
      
      public void ToTable (STRINGTABLE table, boolean includeObjLists) {
         String totalTime = TotalTimeProcessed + " ms";
         
         table.AddRow ("Timer", TimerName);
         table.AddRow ("Total Events", ""+TotalEventsProcessed);
         table.AddRow ("Total Time", totalTime);
         table.AddRow ("Ave. Time", AverageEventTime + " ms");
         table.AddRow ("Peak Time", PeakEventTime + " ms");
         table.AddRow ("");
      }
   }
   
   /***
    * Counter class used to track the counts of various objects.
    */
   private class Counter extends ListHolder {
      private String CounterName;
      private WeakHashMap ThreadTable;
      private WEAKLIST ObjectList;
      private int PeakCount = 0;
      private int TotalCount = 0;
      private int PeakThreads = 0;
      
      private int WarnAtCount = -1;
      
      private int CurrentCount = 0;   
      
      /***
       * @param name
       * @param trackHistory
       */
      public Counter (String name, boolean trackHistory) {
         super (trackHistory);
         CounterName = name;
         ThreadTable = new WeakHashMap ();
         ObjectList = new WEAKLIST ();
      }
      
      
      public synchronized int Decrement (String dbgID) {
         ModCurrentCount (false, dbgID);
         ModThreadTable (false);
         
         return CurrentCount;
      }
      
      /***
       * Increments a counter while adding this object to a list and keeping track of the 
       * number of threads that increment it.
       * @param obj Optional. The object being tracked by this counter; particularly useful when a counter is being used to the track current number of open connections
       *    and the connections should be tracked as they are incremented.
       * @param dbgID Optional. An identifier stored with the recorded events.
       * @return The current count.
       */
      public synchronized int Increment (Object obj, String dbgID) {
         if (obj != null)
            ObjectList.AddElement (obj);
         
         TotalCount++;
         ModCurrentCount (true, dbgID);
         ModThreadTable (true);
         
         // track the current count when it's at least as great as any of the previous peaks
         if (CurrentCount >= PeakCount) {
            PeakCount = CurrentCount;
            ProcessPeakList (new PerfEvent (PeakCount, dbgID));
         }
         
         // track the total number of thread using this counter
         int threadCount = ThreadTable.size ();
         if (threadCount > PeakThreads)
            PeakThreads = threadCount;
         
         if (WarnAtCount > 0)
            if (CurrentCount == WarnAtCount)
               BASUTIL.StartGC ();               
         
         if (WarnAtCount >= 0) {
            if (CurrentCount > WarnAtCount) {
               int newWarnAtCount = Math.max (WarnAtCount + 1, (int) (WarnAtCount * 1.1));
               MC.TraceStack (
                  "Warning: Counter ( " + CounterName + " ) (" + CurrentCount + 
                  ") has exceeded its set limit (" + WarnAtCount + 
                  ").  Increasing limit 10% to: (" + newWarnAtCount + ")");
               
               // increase the warning count by 10% (at least by one)
               WarnAtCount = newWarnAtCount;
            }
         }         
         
         
         
         return CurrentCount;
      }
      
      private void ModCurrentCount (boolean increment, String dbgID) {
         if (increment) {
            CurrentCount++;
         }
         else
            CurrentCount--;
            
         ProcessHistoryList (new PerfEvent (CurrentCount, dbgID));
      }
      
      private void ModThreadTable (boolean increment) {
         Thread curThread = Thread.currentThread ();
         Integer existingCount = (Integer) ThreadTable.get (curThread);
         int count = 0;
         if (existingCount != null) 
            count = existingCount.intValue ();
         
         if (increment)
            count++;
         else
            count--;
            
         if (count > 0)
            ThreadTable.put (curThread, new Integer (count));
         else if (existingCount != null)
            ThreadTable.remove (curThread);
      }
      
      public synchronized void Reset () {
         CurrentCount = 0;
         PeakCount = 0;
         TotalCount = 0;
         PeakThreads = 0;
         ObjectList = new WEAKLIST ();
         ThreadTable = new WeakHashMap ();
         
         ResetLists ();
      }
      
      public String toString () {
         return toString (false);
      }
      
      public String toString (boolean includeObjLists) {
         StringBuffer buf = new StringBuffer ();
         buf.append ("Counter ( " + CounterName + " )");
         buf.append (" Count (" + CurrentCount + ")");
         buf.append (" Peak (" + PeakCount + ")");
         if (WarnAtCount >= 0)
            buf.append (" Warn At (" + WarnAtCount + ")");
         buf.append (" Total (" + TotalCount + " )");
         buf.append (" Threads (" + ThreadTable.size () + ")");
         buf.append (" Peak Threads (" + PeakThreads + ")");
      
         AddSubLists (buf);
         
         Object [] objects = ObjectList.GetArray ();
         if (includeObjLists && objects.length > 0) {
            buf.append ("\n\nObject List:\n");
            for (int i = 0; i < objects.length; i++) {
               buf.append ("\n");
               buf.append (i);
               buf.append (":\t");
               buf.append (objects [i]);
            }
         }
         
         return buf.toString ();
      }
      
      public void ToTable (STRINGTABLE table, boolean includeObjLists) {
         table.AddRow ("Counter", CounterName);
         table.AddRow ("Current", ""+CurrentCount);
         table.AddRow ("Peak", ""+PeakCount);
         if (WarnAtCount >= 0) {
            table.AddRow ("Warn At", ""+WarnAtCount);
         }
         table.AddRow ("Total", ""+TotalCount);
         table.AddRow ("Cur Threads", ""+ThreadTable.size ());
         table.AddRow ("Peak Threads", ""+PeakThreads);
         table.AddRow ("");
         
         AddSubLists (table);
         
         Object [] objects = ObjectList.GetArray ();
         if (includeObjLists && objects.length > 0) {
            table.AddRow ("");
            table.AddRow ("Object List");
            for (int i = 0; i < objects.length; i++) {
               String objStr = ""+objects [i];
               table.AddRow (new String [] {""+i, "", objStr.trim ()});
            }
         }
      }
   }
   
   /***
    * A timer in which multiple events can be started by a consumer. 
    * Multiple events can be monitored by a single "timer object" by supplying a unique data object for each event.
    */
   private class DataIDTimer extends HistoryTimer {
      private final String SUBCLASS = CLASS + ".DualIDTimer";
      
      private Map EventTable;
      
      /***
       * @param timerName
       * @param trackHistory
       */
      public DataIDTimer (String timerName, boolean trackHistory) {
         super (timerName, trackHistory);
         EventTable = Collections.synchronizedMap (new WeakHashMap ());
      }
   
      public void DoClearTimer () {
         EventTable.clear ();       
      }
      
      protected void DoStart (Object data, String dbgID) {
         final String fName = SUBCLASS + ".DoStart";
         
         if (EventTable.containsKey (data))
            MC.Trace (
               fName + "( " + TimerName + " ) ( " + dbgID + " ): " +
               "Timer is being started before existing timer was stopped.  " +
               "Replacing existing timer for data: " + data);
            
         EventTable.put (data, new PerfEvent (dbgID));
      }
   
      protected long DoStop (long stopTime, Object data) {
         long duration = -1;
         PerfEvent evt = (PerfEvent) EventTable.remove (data);
         if (evt != null) {
            duration = ProcessStopEvent (evt, stopTime);
         }
         
         return duration;
      }
   }
   
   /**
    * A timer that records recent events and the highest peaks when TrackHistory is enabled.
    */
   private class HistoryTimer extends SimpleTimer {
      
      /***
       * @param timerName
       * @param trackHistory
       */
      public HistoryTimer (String timerName, boolean trackHistory) {
         super (timerName, trackHistory);
      }
   
      protected long ProcessStopEvent (PerfEvent evt, long stopTime) {
         long duration = super.ProcessStopEvent (evt, stopTime);
         
         if (TrackHistory) {
            ProcessHistoryList (evt);
            ProcessPeakList (evt);  
         }
         return duration;
      }
      
      public String toString (boolean includeObjLists) {
         StringBuffer buf = new StringBuffer (super.toString (includeObjLists));
         if (TrackHistory)
            AddSubLists (buf);
         
         return buf.toString ();
      }      
      
      public void ToTable (STRINGTABLE table, boolean includeObjLists) {
         
         super.ToTable (table, includeObjLists);
         if (TrackHistory)
            AddSubLists (table);
      }      
   }
   
   /***
    * Holds a list and provides helper methods for dealing with performance events.
    */
   private abstract class ListHolder {
      protected Vector PeakList = new Vector ();
      
      private Vector HistoryList = new Vector ();
      
      protected boolean TrackHistory;
      public abstract String toString (boolean includeObjLists);
      public abstract void ToTable (STRINGTABLE table, boolean includeObjLists);
      
      protected ListHolder (boolean trackHistory) {
         TrackHistory = trackHistory;
      }
      
      protected void AddSubLists (Object obj) {
         if (TrackHistory) {
            StringBuffer buf = null;
            STRINGTABLE table = null;
            if (obj instanceof StringBuffer)
                 buf = (StringBuffer) obj;
            else if (obj instanceof STRINGTABLE)
               table = (STRINGTABLE) obj;
            
            String history = "Recent History";
            String peak = "Highest Peaks";
            
            if (buf != null) {
               buf.append ("\n");
               GetSubList (HistoryList, history, buf);
               buf.append ("\n\n");
   
               GetSubList (PeakList, peak, buf);
            }
            else if (table != null) {
               GetSubList (HistoryList, history, table);
               GetSubList (PeakList, peak, table);
            }
         }
      }
      
      protected void ResetLists () {
         PeakList = new Vector ();
         HistoryList = new Vector ();
      }
      
      private long GetLowestPeak () {
         long low = 0;
         if (TrackHistory)  
            if (PeakList.size () > 0)
            {
               PerfEvent lowest = GetPeakEvent (0);
               low = lowest.GetComparableDatum ();
            }
            
         return low;
      }
      
      private PerfEvent GetPeakEvent (int idx) {
         return (PerfEvent) PeakList.elementAt (idx);
      }
   
      /***
       * Appends a list of one of the event lists to the buffer or table.
       * Responsible for the synchronization of the iteration of the list.
       * @param list
       * @param listName
       * @param obj A StringBuffer or STRINGTABLE
       */
      private void GetSubList (Vector list, String listName, Object obj) {
         if (TrackHistory) {
            StringBuffer buf = null;
            STRINGTABLE table = null;
            if (obj instanceof StringBuffer)
                 buf = (StringBuffer) obj;
            else if (obj instanceof STRINGTABLE)
               table = (STRINGTABLE) obj;
            
            if (buf != null) {
               buf.append ("  ");
               buf.append (listName);
               buf.append ("\n  ==================================================");
            }
            else if (table != null)
               table.AddRow ("[" + listName + "]");
            
            boolean headingAdded = false;
            synchronized (list) {
               for (int i = 0; i < list.size (); i++) {
                  PerfEvent evt = (PerfEvent) list.elementAt (i);
                  if (buf != null) {
                     buf.append ("\n    ");
                     buf.append (evt.toString ());
                  }
                  else if (table != null) {
                     if (!headingAdded) {
                        table.AddRow (new String [] {evt.GetTableHeading (), "Start Time", "Debug ID"});
                        table.AddRow (new String [] {"=============", "=================", "========"});
                        headingAdded = true;
                     }
                     evt.ToTable (table);
                  }
               }
            }
         }
      }
      
      /***
       * Inserts a PerfEvent into the PeakList while maintaining the proper sort order.
       * Must be synchronized as iteration over the list is a protected operation as well.
       */
      private synchronized void InsertIntoPeakList (PerfEvent newEvt) {
         if (TrackHistory) {
            boolean added = false;
            long newEvtDatum = newEvt.GetComparableDatum ();
            for (int i = 0; i < PeakList.size (); i++) {
               long curDatum = GetPeakEvent (i).GetComparableDatum ();
               if (curDatum > newEvtDatum) {
                  PeakList.insertElementAt (newEvt, i);
                  added = true;
                  break;
               }
            }
            if (!added)
               PeakList.addElement (newEvt);
            
            while (PeakList.size () > MaxPeakListSize)
               PeakList.remove (0);
         }
      }
      
      protected void ProcessHistoryList (PerfEvent evt) {
         if (TrackHistory) {
            // not synchronized
            HistoryList.insertElementAt (evt, 0);
            if (HistoryList.size () > MaxHistorySize)
                  HistoryList.setSize (MaxHistorySize);
         }
      }
               
      protected void ProcessPeakList (PerfEvent evt) {
         if (TrackHistory) {
            int size = PeakList.size ();
            
            if (size == 0) 
               PeakList.addElement (evt);
            else {
               long evtDatum = evt.GetComparableDatum (); 
               long lowestDatum = GetLowestPeak ();
               if (size < MaxPeakListSize)
                  InsertIntoPeakList (evt);
               else {
                  if (evtDatum > lowestDatum)
                     InsertIntoPeakList (evt);
                  }
            }
         }
      }
   }
   
   /***
    * Holds the information of one event: duration, counter, etc.
    */
   private class PerfEvent {
      private long DataType;
      public long StartTime;
      private String StartTimeStr;
      public long Duration = -1;
      public int Counter = -1;
      public String DbgID;
      public Exception DEBUG_WhenCreated;
      
      public PerfEvent (String dbgID) {
         this (-1, DATA_TYPE_DURATION, dbgID);
      }
      
      public PerfEvent (int counter, String dbgID) {
         this (counter, DATA_TYPE_COUNT, dbgID);
      }
      
      public PerfEvent (int counter, int dataType, String dbgID) {
         StartTime = BASUTIL.GetCurTimeMS ();
         DataType = dataType;
         Counter = counter;
         
         DbgID = dbgID;
      }
      
      public long GetComparableDatum () {
         long datum;
         if (DataType == DATA_TYPE_DURATION)
            datum = Duration;
         else 
            datum = Counter;
         
         return datum;
      }
      
      public String GetStartTimeStr () {
         String time = StartTimeStr;
         if (time == null)
            synchronized (this) {
               if (StartTimeStr == null) {
                  StartTimeStr = BASUTIL.DisplayTime (StartTime, 79);
               }
               time = StartTimeStr;
            }
            
         return time;         
      }
      
      public String GetTableHeading () {
         String heading;
         if (DataType == DATA_TYPE_DURATION)
            heading = "Duration (ms)";
         else 
            heading = "Count";
         
         return heading;
      }
      
      public long StopEvent (long stopTime) {
         Duration = stopTime - StartTime;
         return Duration;
      }
      
      public String toString () {
         StringBuffer buf = new StringBuffer ();
         buf.append ("Event - Start: ( ");
         buf.append (GetStartTimeStr ());
         buf.append (" )");
         if (Duration != -1) {
            buf.append (" Duration: (");
            buf.append (Duration);
            buf.append (") ms");
         }
         if (Counter >= 0) {
            buf.append (" Counter: (");
            buf.append (Counter);
            buf.append (")");
         }
         if (DbgID != null) {
            buf.append (" DbgID: ( ");
            buf.append (DbgID);
            buf.append (" )");            
         }
            
         return buf.toString ();
      }
      
      public void ToTable (STRINGTABLE table) {
         String item0 = "";
         if (Duration != -1)
            item0 = ""+Duration;
         else if (Counter >= 0)
            item0 = ""+Counter;
         
         String [] items;
         if (DbgID != null)
            items = new String [] {item0, GetStartTimeStr (), DbgID};
         else
            items = new String [] {item0, GetStartTimeStr ()};
         
         table.AddRow (items);
      }
   }
   
   private class ShellProc implements CMDSHELLI, THREADI {
   
      private ShellProc (CMDSHELL mainShell) {
         CMDSHELL shell = mainShell.AddSubShell ("PerfTracker", this, "perf");
         shell.SetDefaultCommand (CMD_SHOW_REPORT, null, "List the statistics of the perf. timer."); 
         shell.AddCommand ("View", CMD_VIEW, 
            "Tries to save & display a report in an external viewer.  Windows only.");
            
         if (PerfTracker != null) {
             shell.AddCommand ("ReadSettings", CMD_READ_SETTINGS, "Re-read the settings.");
             shell.AddCommand ("SaveReport", CMD_SAVE_REPORT, 
                  "Save a report. [" + ARG_FILENAME + "=<filename>(default:" + FILENAME_LOG + ")] " +
                  "[" + ARG_FORMAT + "=(table)/string]",
                  "save");
            shell.AddCommand ("test", CMD_TEST, "Generate test data.  [timers=#] [events=#]");
            shell.AddCommand ("ResetTracker", CMD_RESET_TRACKER, "Reset the tracker by calling the initialize method.", "reset");
            shell.AddCommand ("Enabled", CMD_SET_ENABLED, "Indicate if the tracker is enabled (T/F).");
         }
      }
      
      public CMDRESULT ProcessCommand (
         String command, String data, int function, 
         Object tagData, CMDSHELL shell) {
         String result = null;
         String error = null;
         shell.GetArgs (data, "");
         boolean yes = STRUTIL.IsStringSet (data) && data.toUpperCase ().startsWith ("T");
         
         switch (function) {
            case CMD_SHOW_REPORT:
               result = PERFTRACK.GetReportTable (yes).GetTableContents ();
               PERFTRACK.TryToLaunchForm (MC);
               break;
            case CMD_TEST:
               Test (shell.GetArgsIni (data, true));
               result = "Test run";
               break;
            case CMD_SAVE_REPORT:
               result = SaveReport (shell.GetArgsIni (data, true));
               break;
            case CMD_READ_SETTINGS:
               PerfTracker.Tools.ReadSettings ();
               result = "Settings read";
               break;
            case CMD_RESET_TRACKER:
               InitializeTracker (Settings, Dir, MC);
               result = "Tracker re-initialized";
               break;
            case CMD_SET_ENABLED:
               TrackerEnabled = yes;
               result = "Performance tracking enabled? " + yes;
               break;
            case CMD_VIEW:
               result = ViewReport (shell.GetArgsIni (data, true));
               break;
         }      
         
         CMDRESULT rslt = new CMDRESULT (result, error);
         return rslt;
      }
      
      /***
       * Shared routine for save and view
       * @param settings
       */
      private boolean DoSaveReport (PARAMACCESS settings) {
         String filename = settings.GetParameter (ARG_FILENAME, FILENAME_LOG);
         String format = settings.GetParameter (ARG_FORMAT, "table");
         
         String report = null;
         if (format.equalsIgnoreCase ("string"))
            report = PERFTRACK.GetReportString (true);
         else {
            report = PERFTRACK.GetReportTable (true).GetTableContents ();
            format = "table";
         }
         
         boolean ok = false;
         if (STRUTIL.IsStringSet (report))
            if (Dir != null)
               ok = Dir.WriteFile (filename, report, "SaveReport");
               
         return ok;
      }
      
      private String SaveReport (PARAMACCESS settings) {
         String filename = settings.GetParameter (ARG_FILENAME, FILENAME_LOG);
         String format = settings.GetParameter (ARG_FORMAT, "table");
         
         boolean ok = DoSaveReport (settings);
         
         String msg = "file (" + " " + filename + " ) format ( " + format + " ) in ( " + Dir + " )";
         if (ok)
            msg = "Wrote " + msg;
         else
            msg = "Failed to write " + msg;
            
         return msg;
      }
   
      public void RunInThread (int function, Object data) {
         int eventCount = function;
         String timerName = (String) data;
      
         for (int i = 0; i < eventCount; i++) {
            PERFTRACK.StartTimer (timerName, "" + i);
            BASUTIL.SleepFor (20);
            PERFTRACK.StopTimer (timerName);
         }   
      }       
   
      private void Test (PARAMACCESS data) {
         int numTimers = data.GetParameter ("timers", 1);
         for (int i = 0; i < numTimers; i++)
            TestTimer ("TestTimer_" + i, data
            );
      }
   
      private void TestTimer (String name, PARAMACCESS data) {
         int eventCount = data.GetParameter ("events", 10);
         THREAD.StartThread (this, eventCount, name, "TestTimer", MC);
      }
      
      private String ViewReport (INISECTN args) {
         String str = "";
         if (DoSaveReport (args)) {
            String filename = args.GetParameter (ARG_FILENAME, FILENAME_LOG);
            String dirPath = Dir.GetDirDescription ();
            
            if (BASUTIL.StartFile (filename, dirPath, MC) >= 0)
               str = "Report saved.  Viewer launched";
            else
               str = "Failed to launch viewer.  Report saved.";
         }
         else
            str = "Failed to save report.";
         
         return str;
      }
   }
   
   
   /***
    * A simple perfomance timer.
    * Only the current event is tracked, however the peak duration is tracked as well.
    */
   private class SimpleTimer extends BaseTimer {      
      
      protected PerfEvent CurrentEvent;
      
      /***
       * @param timerName
       * @param trackHistory
       */
      public SimpleTimer (String timerName, boolean trackHistory) {
         super (timerName, trackHistory);
      }
      
      protected void DoClearTimer () {
         CurrentEvent = null;
      }
      
      protected void DoStart (Object data, String dbgID) {
         CurrentEvent = new PerfEvent (dbgID);
      }
      
      protected long DoStop (long stopTime, Object data) {
         long duration = -1;         
         if (CurrentEvent != null) {
            duration = ProcessStopEvent (CurrentEvent, stopTime);
            
            CurrentEvent = null;
         }
         return duration;
      }
   }
   
   
   /***
    * A timer that uses the current thread as the ID of its events.
    */
   private class ThreadedTimer extends DataIDTimer {
      private final String SUBCLASS = CLASS + ".ThreadedTimer";
      
      private ThreadedTimer (String timerName, boolean trackHistory) {
         super (timerName, trackHistory);
      }
   
      public void DoClearTimer () {
         super.EventTable.remove (Thread.currentThread ());
      }
      protected void DoStart (Object data, String dbgID) {
         super.DoStart (Thread.currentThread (), dbgID);
      }
   
      protected long DoStop (long stopTime, Object data) {
         long duration = super.DoStop (stopTime, Thread.currentThread ());
         
         return duration;
      }
   }
   
   private class Toolbox {
      private synchronized Counter CreateCounter (String counterName, boolean trackHistory) {
         Counter counter = (Counter) CounterTable.get (counterName);
         if (counter == null) {
            counter = new Counter (counterName, trackHistory);
            CounterTable.put (counterName, counter);
         }
         return counter;
      }
   
      private synchronized BaseTimer CreateTimer (String timerName, int timerType) {
         BaseTimer timer = (BaseTimer) TimerTable.get (timerName);
         if (timer == null) {
            switch (timerType) {
               case TIMER_TYPE_GET_ONLY_IF_EXISTS: timer = null; break;
               case TIMER_TYPE_SIMPLE: timer = new SimpleTimer (timerName, false); break;
               case TIMER_TYPE_HISTORY: timer = new HistoryTimer (timerName, true); break;
               case TIMER_TYPE_THREADED: 
               case TIMER_TYPE_THREADED_NO_HISTORY: 
                  timer = new ThreadedTimer (timerName, timerType != TIMER_TYPE_THREADED_NO_HISTORY); 
                  break;
               case TIMER_TYPE_DATAID:
               case TIMER_TYPE_DATAID_NO_HISTORY:
                  timer = new DataIDTimer (timerName, timerType != TIMER_TYPE_DATAID_NO_HISTORY); 
                  break;
               default: BASUTIL.Throw ("Invalid typer type: " + timerType);
            }
            if (STRUTIL.IsStringSet (timerName) && timer != null)
               TimerTable.put (timerName, timer);
         }
         
         return timer;
      }
   
      private Counter GetCounter (String counterName, int warnAtCount, boolean trackHistory) {
         Counter counter = (Counter) CounterTable.get (counterName);
         if (counter == null)
            if (warnAtCount != TIMER_TYPE_GET_ONLY_IF_EXISTS)
               counter = CreateCounter (counterName, trackHistory);
               
         if (counter != null)
            if (warnAtCount > counter.WarnAtCount)
               counter.WarnAtCount = warnAtCount;
               
         
         return counter;
      }
      
      private void AppendToReport (StringBuffer buf, STRINGTABLE table, int format, STRINGHASH source, boolean includeObjLists) {
         List values = new ArrayList (source.values ());
         for (Iterator iterator = values.iterator(); iterator.hasNext(); ) {
            ListHolder tracker = (ListHolder) iterator.next();
            
            if (format == FORMAT_TABLE) {
               table.AddRow ("");
               table.AddRow ("");
               table.AddRow ("____________", "_________________");
               tracker.ToTable (table, includeObjLists);
            }
            else {
               buf.append ("\n");
               buf.append (tracker.toString (includeObjLists));
            }
         }      
      }
      
      private String GetCounterReport (String counterName, STRINGTABLE table, boolean includeObjLists) {
         String toStringResult = null;
         Counter counter = GetCounter (counterName, TIMER_TYPE_GET_ONLY_IF_EXISTS, false);
         if (counter != null) {
            if (table != null) 
               counter.ToTable (table, includeObjLists);
            else
               toStringResult = counter.toString (includeObjLists);
         }
         
         return toStringResult;
      }
   
      private int GetCounterValue (String counterName, int counterValue) {
         int val = -1;
         Counter counter = GetCounter (counterName, TIMER_TYPE_GET_ONLY_IF_EXISTS, false);
         if (counter != null) {
            switch (counterValue) {
               case COUNTER_VALUE_CURRENT_COUNT: val = counter.CurrentCount; break;
               case COUNTER_VALUE_PEAK: val = counter.PeakCount; break;
               case COUNTER_VALUE_TOTAL: val = counter.TotalCount; break;
               case COUNTER_VALUE_PEAK_THREADS: val = counter.PeakThreads; break;
            }
         }
         
         return val;
      }
   
      /***
       * Constructs a report of every counter & timer & asks them to append their data.
       * @param format FORMAT_STRING or FORMAT_TABLE
       * @param includeObjLists When true, the object lists are included.
       * @return String of the current statistics OR a Table of the statistics when format is FORMAT_TABLE
       */
      private Object GetReport (int format, boolean includeObjLists) {
         BASUTIL.StartGC ();
      
         TimerTable.size ();
         
         StringBuffer buf = null;
         STRINGTABLE table = null;
         if (format == FORMAT_TABLE) { 
            // create the table
            table = new STRINGTABLE (MC);
            table.AddRow ("PerfTracker:");
            if (!TrackerEnabled)
               table.AddRow ("Tracking: ", "" + TrackerEnabled);
         }
         else {
            // create the buffer
            buf = new StringBuffer ("PerfTracker:");
            if (!TrackerEnabled)
               buf.append ("(Disabled) ");
         }            
         
         AppendToReport (buf, table, format, CounterTable, includeObjLists);
         AppendToReport (buf, table, format, TimerTable, includeObjLists);      
      
         if (format == FORMAT_TABLE)
            return table;
         else
            return buf.toString ();
      }
      
      private BaseTimer GetTimer (String timerName, int timerType) {
         BaseTimer timer = (BaseTimer) TimerTable.get (timerName);      
         if (timer == null)
            timer = CreateTimer (timerName, timerType);   
            
         
         return timer;
      }
      
      private String GetTimerReport (String timerName, STRINGTABLE table, boolean includeObjLists) {
         String toStringResult = null;
         BaseTimer timer = GetTimer (timerName, TIMER_TYPE_GET_ONLY_IF_EXISTS);
         if (timer != null) {
            if (table != null) 
               timer.ToTable (table, includeObjLists);
            else
               toStringResult = timer.toString (includeObjLists);
         }
         
         return toStringResult;
      }
   
      /**
       * Stores the settings & directory and reads the settings.
       * @param settings
       * @param dir
       */
      private void InitializeTracker (PARAMACCESS settings, DIRCMDSI dir) {
         BASUTIL.Assert (settings != null, "Settings are required.");
         
         Settings = settings;
         Dir = dir;
   
         ReadSettings ();
      }
   
      private void ReadSettings () {
         MaxHistorySize = Settings.GetParameter (INI_MAX_HISTORY_SIZE, MaxHistorySize);
         MaxPeakListSize = Settings.GetParameter (INI_MAX_PEAK_LIST_SIZE, MaxPeakListSize);
      }
   
      /***
       * Removes a counter.
       * @param counterName
       * @return The counter
       */
      private synchronized Counter RemoveCounter (String counterName) {
         Counter counter = (Counter) CounterTable.remove (counterName);
         return counter;
      }
   
      /***
       * Removes a timer.
       * @param timerName
       * @return The timer
       */
      private synchronized BaseTimer RemoveTimer (String timerName) {
         BaseTimer timer = (BaseTimer) TimerTable.remove (timerName);
         return timer;
      }   
   }
}
