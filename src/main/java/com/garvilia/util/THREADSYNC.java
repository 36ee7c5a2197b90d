/*
 * A trigger that one thread sets and one or more other threads wait on, optionally carrying a data
 * object. DoTrigger records the trigger and data under this object's lock and notifies one or all
 * waiters. WaitForTrigger waits under the same lock only while no trigger is pending, so a trigger
 * sent before the wait is not lost. A received trigger is cleared unless TriggerAll has run, and
 * WaitForData also hands over and clears the data.
 */
package com.garvilia.util;

/**
 * Used to synchronize one or more threads so they can continue on their merry way.
 * Set it up with a debug ID so you can trace it when other threads aren't waking
 * up.
 */
public class THREADSYNC
{
	/** debug ? */
	static final boolean DEBUG = false;
	/** output messages */
	static final boolean DEBUG_WAIT = false;

	/** Whether the condition object has been triggered once */
	private volatile boolean GotTrigger = false;
	/** Whether the trigger should be cleared as the wait is being woken up */
	private boolean ClearTrigger = true;
	/** Data that can be sent along with the trigger */
	private Object Data;

	/** Debugging object, if you provide one */
	private MCTRACE MC = null;

	/**
	 * Prefix for trace messages; SetDebug makes it the debug name plus a space, so "Reader" gives
	 * messages starting "Reader THREADSYNC".
	 */
	private String DbgID = "";

	/**
	 * Set when a wait for the trigger was interrupted.
	 * Stays set until ResetInterrupted() is called.
	 */
	private volatile boolean Interrupted = false;

	/** Default Constructor */
	public THREADSYNC()
	{
	}

	/**
	 * Constructor for trace, no prefix
	 * <br><br>
	 * @param	in_MC					handle to trace object
	 */
	public THREADSYNC(MCTRACE in_MC)
	{
		SetDebug(in_MC, "");
	}

	/**
	 * Constructor for debugging use - always on.
	 * <br><br>
	 * @param	in_MC					handle to trace object
	 * @param	in_sDebugName	any string you want to identify this object with
	 */
	public THREADSYNC(MCTRACE in_MC, String in_sDebugName)
	{
		SetDebug(in_MC, in_sDebugName);
	}

	/**
	 * Set the tracing object, no debug name
	 * <br><br>
	 * @param	in_MC					handle to trace object
	 */
	public void SetDebug(MCTRACE in_MC)
	{
		SetDebug(in_MC, "");
	} //

	/**
	 * Set the tracing object and the debug name
	 * <br><br>
	 * @param	in_MC					handle to trace object
	 * @param	in_sDebugName	any string you want to identify this object with
	 */
	public void SetDebug(MCTRACE in_MC, String in_sDebugName)
	{
		MC = in_MC;

		// An unset name leaves the previous prefix in place.
		if (STRUTIL.IsStringSet(in_sDebugName)) DbgID = in_sDebugName + " ";

	} // SetDebug()

	/**
	 * Real Trigger (shared by the choice of trigger methods)
	 */
	private synchronized void DoTrigger(boolean in_bAll, Object in_Data)
	{
		// A second trigger before a waiter has cleared the first is only traced; the flag simply
		// stays set.
		if ((GotTrigger) && (MC != null))
		{
			MC.Trace(DbgID + "THREADSYNC Trigger() called when trigger already received.");
		}

		GotTrigger = true;

		// Data is nulled only by WaitForData, so triggering again after a plain WaitForTrigger
		// also reports the earlier data as replaced.
		if ((Data != null) && (MC != null))
		{
			MC.TraceProgError(DbgID + "THREADSYNC Trigger() data being replaced.  Original data being lost.");
		}

		Data = in_Data;
		// notify wakes one waiter chosen by the JVM; notifyAll wakes every thread waiting on this
		// object.
		if (in_bAll)
			notifyAll();
		else
			notify();
	} // DoTrigger()

	/**
	 * See if a wait on this object has been interrupted; the flag stays
	 * set until it is reset
	 */
	public boolean IsInterrupted()
	{
		return (Interrupted);
	} // IsInterrupted

	/**
	 * Whether a trigger has been received and not yet cleared
	 */
	public boolean IsTriggered()
	{
		return (GotTrigger);
	} // IsTriggered

	/**
	 * Clears the interrupted flag
	 */
	public void ResetInterrupted()
	{
		Interrupted = false;
	}

	/**
	 * Trigger trigger - triggers the one thread waiting for it
	 * Actually starts waiting thread
	 */
	public void Trigger()
	{
		Trigger(null);
	} // Trigger()

	/**
	 * Trigger with data - sends data to the waiting thread
	 * Actually starts waiting thread
	 */
	public void Trigger(Object in_Data)
	{
		// Thread.yield is only a hint, so the woken thread is not guaranteed to run before this
		// returns.
		DoTrigger(false, in_Data);

		// give the woken thread a chance to run
		Thread.yield();
	} // Trigger()

	/** When all waiters should be awoken */
	public void TriggerAll()
	{
		// keep the trigger set so every waiter sees it
		ClearTrigger = false;

		// make sure they get woken
		DoTrigger(true, null);

		// ClearTrigger was set to false above and nothing in this class sets it back, so from here
		// on every WaitForTrigger returns true at once.
		Thread.yield();
	} // TriggerAll()

	/**
	 * Waits for the specified amount of time (or until triggered) and return the data;
	 * the data is cleared once it has been returned
	 * <br><br>
	 * @param	in_lTimeOutMs	how long to try waiting for or 0 for infinity
	 * @return	The data, or null if timeout is reached
	 */
	public synchronized Object WaitForData(long in_lTimeOutMs)
	{
		// The nested synchronized call reuses the lock this method already holds, so no new
		// trigger can replace the data between receipt and pickup; a timeout returns null, as does
		// a trigger sent without data.
		if (WaitForTrigger(in_lTimeOutMs))
		{
			Object ToRet = Data;
			Data = null;
			return (ToRet);
		}
		else
		{
			return (null);
		}
	}

	/**
	 * Waits indefinately until triggered / notified
	 */
	public void WaitForTrigger()
	{
		WaitForTrigger(0);
	}

	/**
	 * Waits for the specified amount of time (or until triggered);
	 * the trigger is cleared when received unless TriggerAll() was used
	 * <br><br>
	 * @param	in_lTimeOutMs	how long to try waiting for or 0 for infinity
	 * @return	whether the notify was received
	 */
	public synchronized boolean WaitForTrigger(long in_lTimeOutMs)
	{
		// The wait happens once, not in a loop: timeout, interruption or a spurious wakeup all
		// fall through to the check below and give false if no trigger was set.
		if (!GotTrigger)
		{
			long MissingDate = BASUTIL.GetCurTimeMS();

			try
			{
				// wait releases the lock so DoTrigger can run; wait(0) has no time limit.
				wait(in_lTimeOutMs);
			}
			catch (InterruptedException e)
			{
				// The thread's own interrupted status is cleared when wait throws, so this flag
				// keeps the fact until ResetInterrupted.
				Interrupted = true;
				if (MC != null)
				{
					MC.TraceCall(DbgID + "THREADSYNC.WaitForTrigger() Interrupted.  Thread: " + Thread.currentThread().getName() + "  waiting since: " + BASUTIL.DisplayTime(MissingDate, 30));
				}
			}

		} // if not triggered yet

		if (GotTrigger)
		{
			if (ClearTrigger)
				GotTrigger = false;
			return (true);
		}
		else
		{
			return (false);
		}
	} // WaitForTrigger()

} // THREADSYNC() class
