/*
 * Runs queued commands for an owner on a dedicated processor thread. AddItem appends an item under
 * the queue lock, bumps an optional performance counter and wakes the Processor. The Processor's
 * thread loop drains the queue through ExecuteItem, which removes one item (the front, or the back
 * in LIFO mode) and passes it to Owner.ExecuteCommand. In synchronous mode with a timeout, AddItem
 * then waits until the processor posts its own item through the shared SyncItem and SyncResult
 * fields. An optional TimeoutWatcher thread reports items that run too long, and StopQueue clears
 * QueueActive, which ends both thread loops.
 */
package com.garvilia.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class COMMANDQUEUE
{
	private static final String CLASS = "COMMANDQUEUE";
	private static final boolean DEBUG = false;
	private static final boolean DEBUG_TIMEOUT = false;
	/**
	 * Gates whether AddItem adopts a higher warning threshold returned by PERFTRACK.
	 */
	private static final boolean USE_WARN_AT_COUNT = true;
	/**
	 * Chooses TriggerAll over Trigger when Stop wakes the processor.
	 */
	private static final boolean TRIGGER_ALL_ON_PROC_STOP = false;

	private COMMANDQUEUEOWNERI Owner;
	private MCTRACE MC;
	private boolean LIFOProcessing = false;
	private boolean QueueActive = true;
	/**
	 * Wrapped as a synchronized list only in synchronous mode; every structural change is also
	 * made inside synchronized (Queue).
	 */
	private List Queue;
	private int WarnAtCount = 5000;
	private String QueueCounterName;
	private boolean RemoveCounterWhenQueueIsFinished = false;
	private Processor Proc;
	private int ProcessorPriority = 5;
	private THREADSYNC StartupTrigger;
	/**
	 * In milliseconds; zero means no TimeoutWatcher is created and AddItem does not wait for a
	 * result.
	 */
	private long TimeoutLimit;
	private TimeoutWatcher Timeout;
	private int ProcessorCount = 0;
	private String DbgID;
	private boolean SynchronousMode = false;
	private THREADSYNC SynchronousModeTrigger = new THREADSYNC();
	/**
	 * SyncResult and SyncItem are written by the processor or watcher thread and read by the
	 * caller waiting in AddItem.
	 */
	private Object SyncResult = null;
	private QueueItem SyncItem = null;

	public COMMANDQUEUE(COMMANDQUEUEOWNERI owner, String dbgID, MCTRACE mc)
	{
		this(owner, 5, dbgID, mc);
	}

	public COMMANDQUEUE(COMMANDQUEUEOWNERI owner, int processorPriority, String dbgID, MCTRACE mc)
	{
		this(owner, processorPriority, false, dbgID, mc);
	}

	public COMMANDQUEUE(COMMANDQUEUEOWNERI owner, int processorPriority, boolean synchronousMode, String dbgID, MCTRACE mc)
	{
		this(owner, processorPriority, synchronousMode, 0, dbgID, mc);
	}

	/**
	 * A timeoutSeconds of 30 gives a TimeoutLimit of 30000 ms and a watcher that checks every
	 * 15000 ms.
	 */
	public COMMANDQUEUE(COMMANDQUEUEOWNERI owner, int processorPriority, boolean synchronousMode, int timeoutSeconds, String dbgID, MCTRACE mc)
	{
		// Initialize data.
		BASUTIL.Assert(BASUTIL.IsStringSet(dbgID) && mc != null, "Required parameters are missing.");
		DbgID = dbgID;
		ProcessorPriority = processorPriority;
		MC = mc;
		SetSynchronousMode(synchronousMode);
		TimeoutLimit = timeoutSeconds * 1000;
		// The owner may still be null here, but AddItem asserts that it is set before queuing.
		SetOwner(owner);
		if (synchronousMode)
		{
			Queue = Collections.synchronizedList(new ArrayList());
		} else
		{
			Queue = new ArrayList();
		}
		StartupTrigger = new THREADSYNC();

		// Startup
		if (TimeoutLimit > 0)
		{
			// Created before the processor starts, so ExecuteItem sees the watcher from the first
			// item on.
			Timeout = new TimeoutWatcher();
		}
		// Constructing the Processor starts its thread, whose RunInThread fires StartupTrigger.
		StartProcessor();
		// Wait up to 60 seconds for the processor thread to start.
		if (!StartupTrigger.WaitForTrigger(60000))
		{
			// Construction still completes if the thread never signals.
			MC.TraceError("COMMANDQUEUE.init: Startup Trigger never called.");
		}

		// Cleanup
		StartupTrigger = null;
	}

	/**
	 * Holds this object's lock for the whole call, including any synchronous wait, so other
	 * synchronized methods such as ClearQueue and StopQueue block until it returns. Returns null
	 * unless synchronous mode yields a matching result.
	 */
	public synchronized Object AddItem(int function, Object data)
	{
		BASUTIL.Assert(Owner != null, "Queue owner not set.");

		Object result = null;
		QueueItem item = new QueueItem(function, data);
		synchronized (Queue)
		{
			Queue.add(item);
		}
		if (QueueCounterName != null)
		{
			// If the counter returns a threshold above WarnAtCount, that value is passed on later
			// calls.
			int newWarnAtCount = PERFTRACK.IncrementCounter(QueueCounterName, WarnAtCount);
			if (newWarnAtCount > WarnAtCount)
			{
				if (USE_WARN_AT_COUNT)
				{
					WarnAtCount = newWarnAtCount;
				}
			}
		}
		// Proc is null after a stop, so the item stays queued until a processor runs again.
		if (Proc != null)
		{
			Proc.TriggerProcessor(false);
		}
		if (SynchronousMode)
		{
			boolean setResult = true;
			if (TimeoutLimit > 0)
			{
				// Wait for a trigger (processor trigger) to get the result. Triggers that belong to
				// other items are passed over until the time is used up.
				long waitUntil = BASUTIL.GetCurTimeMS() + TimeoutLimit;
				long remaining = TimeoutLimit;
				// With a 5000 ms limit, a trigger for another item at 2000 ms leaves 3000 ms, and
				// the loop waits again for that remainder.
				do
				{
					setResult = SynchronousModeTrigger.WaitForTrigger(remaining);
					remaining = waitUntil - BASUTIL.GetCurTimeMS();
				} while (setResult && (SyncItem != item) && (remaining > 0));
				// A result is taken only when the last posted item is this caller's own item.
				setResult = setResult && (SyncItem == item);
			}
			if (setResult)
			{
				result = SyncResult;
			}
		}
		return (result);
	}

	public synchronized void ClearQueue()
	{
		MC.TraceCall("COMMANDQUEUE.ClearQueue( " + DbgID + " )");
		synchronized (Queue)
		{
			// Remove queued items without processing them.
			Queue.clear();
			// Reset inside the Queue lock so the counter matches the emptied list.
			if (QueueCounterName != null)
			{
				PERFTRACK.ResetCounter(QueueCounterName);
			}
		}
	}

	protected void finalize() throws Throwable
	{
		if (QueueCounterName != null)
		{
			if (RemoveCounterWhenQueueIsFinished)
			{
				PERFTRACK.RemoveCounter(QueueCounterName);
			}
		}
		super.finalize();
	}

	/**
	 * Runs one item per call, either on the processor thread or on the thread that called Stop
	 * with flushing.
	 */
	private void ExecuteItem()
	{
		QueueItem item = null;

		try
		{
			Object rslt = null;
			// The size is read before the lock is taken and is used to compute the LIFO index.
			int queueSize = Queue.size();
			if (MC.TraceElse(queueSize > 0, "Unable to execute next item.  Queue empty.", true))
			{
				synchronized (Queue)
				{
					int idx;
					if (LIFOProcessing)
					{
						idx = queueSize - 1;
					} else
					{
						idx = 0;
					}
					item = (QueueItem) Queue.get(idx);
					Queue.remove(idx);
				}
				if (item != null)
				{
					if (QueueCounterName != null)
					{
						PERFTRACK.DecrementCounter(QueueCounterName);
					}
					if (Timeout != null)
					{
						Timeout.StartingExecute(item);
					}

					// Execute the command for the queue's owner.
					try
					{
						// The finally block clears the watcher even if the owner throws, so a
						// failed item is not reported as timed out.
						rslt = Owner.ExecuteCommand(item.Function, item.Data, this);
					} finally
					{
						if (Timeout != null)
						{
							Timeout.FinishedExecute();
						}
					}
				}
			}
			// Posts even when no item ran, and the waiting caller compares SyncItem against its
			// own item.
			if (SynchronousMode)
			{
				SyncResult = rslt;
				SyncItem = item;
				SynchronousModeTrigger.Trigger();
			}
		} catch (Exception e)
		{
			MC.Trace("Exception executing current item.", e);
			// On failure the waiter still receives its item, with a null result.
			if (SynchronousMode)
			{
				SyncResult = null;
				SyncItem = item;
				SynchronousModeTrigger.Trigger();
			}
		}
	}

	public String GetQueueCounterName()
	{
		return (QueueCounterName);
	}

	public int GetQueuedItemCount()
	{
		return (Queue.size());
	}

	public boolean IsPaused()
	{
		return (Proc.IsPaused());
	}

	/**
	 * Builds a new Processor, which gets the next ProcID number, and leaves queued items in place.
	 */
	public void RestartQueue()
	{
		// Stop the processor without waiting or flushing.  Any queued items will remain queued.
		StopProcessor(false, 0, false);
		StartProcessor();
	}

	public void SetLIFOProcessing(boolean state)
	{
		LIFOProcessing = state;
	}

	public void SetPaused(boolean state)
	{
		Proc.SetPaused(state);
	}

	/**
	 * For example, "Jobs" becomes "CMDQueue[Jobs]". Counting happens in AddItem and ExecuteItem
	 * only while a name is set, so setting the name before items are queued keeps increments and
	 * decrements balanced.
	 */
	public void SetQueueCounterName(String counterName, boolean removeCounterWhenQueueIsFinished)
	{
		QueueCounterName = counterName;
		RemoveCounterWhenQueueIsFinished = removeCounterWhenQueueIsFinished;
		if (QueueCounterName != null)
		{
			// Make the counter name distinguishable from others.
			QueueCounterName = "CMDQueue[" + QueueCounterName + "]";
		}
	}

	public void SetOwner(COMMANDQUEUEOWNERI owner)
	{
		Owner = owner;
	}

	public void SetSynchronousMode(boolean state)
	{
		SynchronousMode = state;
	}

	private synchronized void StartProcessor()
	{
		// Create and start the processor.
		Proc = new Processor(ProcessorPriority);
	}

	/**
	 * Proc is cleared, so later AddItem calls no longer wake a processor. Returns whether
	 * remaining items were flushed.
	 */
	private synchronized boolean StopProcessor(boolean waitForStop, int waitSeconds, boolean flushWhenStopped)
	{
		// Kill the processor and optionally wait for it to stop.
		boolean flushed = false;
		if (Proc != null)
		{
			flushed = Proc.Stop(waitForStop, waitSeconds, flushWhenStopped);
		}
		Proc = null;
		return (flushed);
	}

	/**
	 * With true, waits up to 60 seconds for the thread to end and then flushes. With false, it
	 * neither waits nor flushes.
	 */
	public void StopQueue(boolean flush)
	{
		MC.TraceCall("COMMANDQUEUE.StopQueue: Flush? (" + flush + ")");
		StopQueue(flush, 60, flush);
	}

	public synchronized void StopQueue(boolean waitForStop, int waitSeconds, boolean flushWhenStopped)
	{
		StopProcessor(waitForStop, waitSeconds, flushWhenStopped);
		QueueActive = false;
	}

	/**
	 * Called on the watcher thread, and it posts the item so that a synchronous caller stops
	 * waiting.
	 */
	private void TimeoutExpired(QueueItem item)
	{
		Owner.TimeoutExpired(item.Function, item.Data, this);
		if (SynchronousMode)
		{
			SyncItem = item;
			SynchronousModeTrigger.Trigger();
		}
	}

	private class Processor implements THREADI
	{
		private final String SUBCLASS = CLASS + ".Processor";
		private THREADSYNC PauseTrigger = new THREADSYNC();
		private THREADSYNC ProcessorTrigger;
		private boolean ProcessorActive;
		private boolean Paused;
		private boolean Stopped;
		private THREADSYNC StopTrigger;
		private String ProcID;
		private Thread RunThread;

		private Processor(int processorPriority)
		{
			ProcessorTrigger = new THREADSYNC(MC);
			ProcessorActive = true;
			Paused = false;
			Stopped = false;
			StopTrigger = new THREADSYNC();
			// A dbgID of "Main" gives "Main-0", then "Main-1" after a restart.
			ProcID = DbgID + "-" + ProcessorCount++;
			OBJTRACK.ObjCreated(SUBCLASS, 100, ProcID, MC);
			THREAD.StartThread(this, -1, null, processorPriority, true, SUBCLASS + "-" + ProcID, MC);
		}

		protected void finalize() throws Throwable
		{
			OBJTRACK.ObjFinalized(SUBCLASS, ProcID);
			super.finalize();
		}

		private void Flush()
		{
			// The loop also ends when QueueActive goes false, and in the processor thread when the
			// processor is stopped. While paused it checks again at least every 30 seconds.
			while ((Queue.size() > 0) && QueueActive && (ProcessorActive || (Thread.currentThread() != RunThread)))
			{
				// While paused, it waits on PauseTrigger, which SetPaused(false) fires.
				if (!Paused)
				{
					ExecuteItem();
				} else
				{
					PauseTrigger.WaitForTrigger(30000);
				}
			}
		}

		public boolean IsPaused()
		{
			return (Paused);
		}

		private boolean ProcessorActive()
		{
			if (ProcessorActive && QueueActive)
			{
				return (true);
			} else
			{
				return (false);
			}
		}

		public void RunInThread(int function, Object data)
		{
			// Recorded so Flush can tell the processor thread from a thread calling Stop.
			RunThread = Thread.currentThread();
			if (StartupTrigger != null)
			{
				StartupTrigger.Trigger();
			}
			while (ProcessorActive())
			{
				Flush();
				// Checked again so a stop that happens during Flush does not leave the thread
				// waiting.
				if ((Queue.size() == 0) && ProcessorActive())
				{
					ProcessorTrigger.WaitForTrigger();
				}
			}
			// Lets a Stop call that is waiting on StopTrigger return true and go on to flush.
			Stopped = true;
			if (StopTrigger != null)
			{
				StopTrigger.Trigger();
			}
		}

		public void SetPaused(boolean state)
		{
			// The XOR is true only on a change, so PauseTrigger fires only when going from paused
			// to unpaused.
			boolean changed = Paused ^ state;
			Paused = state;
			if (changed)
			{
				if (!Paused)
				{
					PauseTrigger.Trigger();
				}
			}
		}

		/**
		 * Without waitForStop, doFlush stays true and Flush runs on the calling thread at once.
		 * With waitSeconds 60, the wait is 60000 ms, and a timeout skips the flush.
		 */
		private boolean Stop(boolean waitForStop, int waitSeconds, boolean flushWhenStopped)
		{
			String fName = SUBCLASS + ".Stop " + DbgID;
			MC.TraceCall(fName + ": Wait? (" + waitForStop + ") Seconds: (" + waitSeconds + ") Flush? (" + flushWhenStopped + ")");
			ProcessorActive = false;
			boolean doFlush = true;
			boolean flushed = false;

			if (waitForStop)
			{
				TriggerProcessor(TRIGGER_ALL_ON_PROC_STOP);
				doFlush = StopTrigger.WaitForTrigger(waitSeconds * 1000);
			}
			if (flushWhenStopped)
			{
				if (doFlush)
				{
					// Execute any remaining items in the queue.
					MC.Trace("Processor stopped.  Flushing remaining items.");
					Flush();
					flushed = true;
				} else
				{
					MC.TraceError(fName + ": Stop expired.  Will not flush remaining items.");
				}
			}

			// In case the processor is currently waiting...
			TriggerProcessor(TRIGGER_ALL_ON_PROC_STOP);
			MC.Trace(fName + ": Stopped.");

			return (flushed);
		}

		private void TriggerProcessor(boolean triggerAll)
		{
			// Skips the call if a trigger is already pending, so repeated AddItem calls do not
			// stack signals.
			if (!ProcessorTrigger.IsTriggered())
			{
				if (triggerAll)
				{
					ProcessorTrigger.TriggerAll();
				} else
				{
					ProcessorTrigger.Trigger();
				}
			}
		}
	}

	/**
	 * Matched by identity in AddItem, so two items with equal function and data are still
	 * distinct.
	 */
	private class QueueItem
	{
		private int Function;
		private Object Data;

		private QueueItem(int function, Object data)
		{
			Function = function;
			Data = data;
		}
	}

	private class TimeoutWatcher implements THREADI
	{
		private String SUBCLASS = CLASS + ".TimeoutWatcher";
		private long LastStart = 0;
		private QueueItem Item;

		private TimeoutWatcher()
		{
			// Start watching for timeouts.
			THREAD.StartThread(this, -1, null, 4, true, SUBCLASS + "-" + DbgID, MC);
		}

		/**
		 * A LastStart of zero means no item is running.
		 */
		private synchronized void FinishedExecute()
		{
			Item = null;
			LastStart = 0;
		}

		public void RunInThread(int function, Object data)
		{
			long sleepFor = 0;

			// Checks every TimeoutLimit / 2. With 10000 ms, an overrun is noticed between 10000
			// and 15000 ms after the start, and it is reported again on each later check until
			// FinishedExecute clears LastStart.
			while (QueueActive && (TimeoutLimit > 0))
			{
				synchronized (this)
				{
					if (LastStart != 0)
					{
						if (TimeoutLimit <= 0)
						{
							MC.Trace("Stopping timeout loop; Limit was set to 0.");
							return;
						}
						long dif = BASUTIL.GetTimeDiff(LastStart);
						if (dif > TimeoutLimit)
						{
							MC.Trace("Expiring timer: dif: (" + dif + ") from limit (" + TimeoutLimit + ")");
							TimeoutExpired(Item);
						}
					}
					// Check twice per timeout period.
					sleepFor = TimeoutLimit / 2;
				}
				BASUTIL.SleepFor(sleepFor);
			}
		}

		private synchronized void StartingExecute(QueueItem item)
		{
			LastStart = BASUTIL.GetCurTimeMS();
			Item = item;
		}
	}
}
