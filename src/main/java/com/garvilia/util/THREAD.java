/*
 * Runs a caller's THREADI callback on a new thread that is already started. The StartThread
 * overloads fill in defaults and end in the private constructor. That constructor builds a
 * descriptive name, stores the receiver, function code, data and trace object, registers with
 * OBJTRACK, applies daemon and priority, and starts the thread. run() then passes the stored code
 * and data to RunInThread and logs anything it throws, while WaitToFinish lets another thread join
 * it with an optional timeout.
 */
package com.garvilia.util;

import com.garvilia.util.trace.TRACEI;

/**
 *	Utility class to put your runnable code onto a new, already started thread.
 *  The receiver's RunInThread() is called on the new thread with the function
 *  code and data given when the thread was started.
 */
public class THREAD
	extends Thread
{
	/**
	 * Constant to set this thread to a low priority level
	 */
	final public static int LOW_PRIORITY = Thread.NORM_PRIORITY - 1;
	/**
	 * Constant to set this thread to a high priority level
	 */
	final public static int HIGH_PRIORITY = Thread.NORM_PRIORITY + 1;

	////////////////
	// THREAD Related
	////////////////
	/** Runnable implements by caller */
	private THREADI Receiver;
	/** int passed in to the RunInThread method for use by the caller */
	private int Function;
	/** Object passed in to the RunInThread method for use by the caller */
	private Object Data;
	/** The id of this object */
	private String ObjID;
	/** the debug interface */
	private TRACEI MC;

	/////////////////
	// Debug stuff //
	/////////////////
	/** Name of this class (for trace / exception purposes) */
	private static final String CLASS = "THREAD";
	/** <b>Turn off debug</b> */
	private static final boolean DEBUG_COUNT = false;
	/** Number of running threads */
	private static int NumRunningThreads = 0;

	/** Creates a named thread in the current thread's thread group */
	protected THREAD( String in_threadName)
	{
		// Uses the current thread's group and takes only a name; Receiver, MC and the other fields
		// stay unset, since only the private constructor fills them.
		super (GetThreadGroup(), in_threadName);
	}

	/**
	 * Creates, names, configures and starts a thread that calls back the receiver.
	 * <br><br>
	 * @param	in_RunnableImpl		Class whose RunInThread() will be called
	 * @param	in_iFunctionCode	function code passed to RunInThread() (negative if none)
	 * @param	in_Data				data passed to RunInThread()
	 * @param	in_iPriority		thread priority
	 * @param	in_bDaemon			whether the thread is a daemon thread
	 * @param	in_sObjID			Description of what the thread is doing
	 * @param	in_MC				trace object
	 */
	private THREAD(
					THREADI		in_RunnableImpl,
					int 			in_iFunctionCode,
					Object		in_Data,
					int				in_iPriority,
					boolean		in_bDaemon,
					String		in_sObjID,
					TRACEI		in_MC)
	{
		// The name is the description, then " func=N" when the function code is not negative, then
		// the creating thread's name, passed through STRUTIL.TruncString with 1000; for example
		// "Reader", function 3, called from "main" gives "Reader func=3 (from main)".
		super ((STRUTIL.TruncString(in_sObjID
					+ (in_iFunctionCode >= 0 ? " func=" + in_iFunctionCode : "")
					// indicate what thread created this one (for debugging)
					+ " (from " + Thread.currentThread().getName()
					+ ")" 
				,1000)));
		// Every field is assigned before start() at the end of this constructor, because run() may
		// begin on the new thread before the constructor returns.
		Receiver = in_RunnableImpl;
		Function = in_iFunctionCode;
		Data = in_Data;
		MC = in_MC;

		OBJTRACK.ObjCreated( CLASS, in_sObjID, MC);
		ObjID = in_sObjID;

		//////////////////////////////
		// set any optional members //
		/////////////////////////////
		setDaemon (in_bDaemon);
		// Thread.setPriority throws IllegalArgumentException outside MIN_PRIORITY to MAX_PRIORITY,
		// and in that case start() is never reached.
		setPriority (in_iPriority);

		////////////////////////
		// now start the thread!//
		///////////////////////
		start();
	}

	/** Returns the thread group of the current thread */
	final public static ThreadGroup GetThreadGroup()
	{
		return Thread.currentThread().getThreadGroup();
	}

	/**
	 * Counts a thread as ended.
	 */
	private static void LogEnd( TRACEI in_MC, String in_sThreadName)
	{
		--NumRunningThreads;
	}

	/**
	 * Counts a thread as started.
	 */
	private static void LogStart( TRACEI in_MC, String in_sThreadName)
	{
		++NumRunningThreads;
	}

	/////////////////////////////////////////////////
	// OVERRIDDEN :  From class Thread :  run()
	/////////////////////////////////////////////////
	/**
	 * Simply calls the associated instance's/method's rtn.
	 * Don't call this!  If you need to run a thread, see method
	 *   StartThread
	 */
	public void run()
	{
		try
		{
			// Runs on the new thread; the function code is -1 when an overload without one was
			// used.
			Receiver.RunInThread( Function, Data);
		}
		// the threaddeath exception must be rethrown
		catch (ThreadDeath e)
		{
			// ThreadDeath is rethrown so a thread stopped through Thread.stop ends as the runtime
			// expects instead of being logged as an error.
			throw e;
		}
		catch (Throwable t)
		{
			// Any other throwable is logged with the thread's name through MC and then handed to
			// BASUTIL.HandleRethrows.
			MC.Error("Exception running thread: " + getName(),t);
			BASUTIL.HandleRethrows( t);
		}
	}

	//////////////////////////////////////////////
	// Call StartThread with no arguments /
	/////////////////////////////////////////////
	public static THREAD StartThread(
													THREADI			in_Obj,
													String			in_sObjID,
													TRACEI	in_MC)
	{
		// No function code (-1, so no " func=" in the name), no data, normal priority and, through
		// the next overload, not a daemon.
		return StartThread( in_Obj, -1, null, Thread.NORM_PRIORITY, in_sObjID, in_MC);
	}

	/**
	 * Call with data required for the thread; normal priority
	 */
	public static THREAD StartThread(
													THREADI			in_Obj,
													int									in_iFunctionCode,
													Object							in_Data,
													String			in_sObjID,
													TRACEI	in_MC)
	{
		return StartThread( in_Obj, in_iFunctionCode, in_Data, Thread.NORM_PRIORITY, in_sObjID, in_MC);
	}

	/**
	 * Call with priority too.
	 */
	public static THREAD StartThread(
													THREADI			in_Obj,
													int									in_iFunctionCode,
													Object							in_Data,
													int									in_iPriority,
													String			in_sObjID,
													TRACEI	in_MC)
	{
		return StartThread( in_Obj, in_iFunctionCode, in_Data, in_iPriority, false, in_sObjID, in_MC);
	}

	/** Starts a new thread that calls back the given object
	 * <br><br>
	 * @param	in_Obj			object to call your callback on
	 * @param	in_sObjID	string description to be able to describe this thread if ever asked
	 * @return	the started thread
	 */
	public static THREAD StartThread(
													THREADI			in_Obj,
													int									in_iFunctionCode,
													Object							in_Data,
													int									in_iPriority,
													boolean							in_bDaemon,
													String			in_sObjID,
													TRACEI	in_MC)
	{
    // The returned object is already running and may even have finished by the time the caller
    // sees it.
    return (new THREAD( in_Obj, in_iFunctionCode, in_Data, in_iPriority, in_bDaemon, in_sObjID, in_MC));
	}// StartThread()

	/**
	 * Reports this object as finalized to the object tracking class
	 */
	 protected void finalize()
	 {
	 	// Pairs with the ObjCreated call made in the private constructor.
	 	OBJTRACK.ObjFinalized( THREAD.CLASS, ObjID);
	 }

	/**
	 * Have current thread wait for this thread to finish.
	 * Will give up after a certain amount of time, or when interrupted
	 * <br><br>
	 * @param in_iWaitMS		number of milliseconds to wait before giving up (0 waits forever)
	 */
	public void WaitToFinish(int in_iWaitMS)
	{
		// A timeout of 0 makes join wait forever; if the caller is this very thread that wait can
		// only end by interruption, so an Info message with a new Exception records the calling
		// stack.
		if (in_iWaitMS == 0)
		{
			if (this == Thread.currentThread())
			{
				MC.Info("Called WaitToFinish(0) on self thread \"" + getName() + "\".  This will not return unless the thread is interrupted.", new Exception());
			}
		}

		try
		{
			// Interruption ends the wait silently and join clears the interrupted status when it
			// throws; a negative timeout makes join throw IllegalArgumentException.
			join(in_iWaitMS);
		}
		catch (InterruptedException e)
		{
		}
	} // WaitToFinish() 

}
