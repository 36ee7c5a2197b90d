package com.garvilia.util;

/**
 * Priority based timer.  Items registered with this timer get queued based on
 * assigned priority and requested delay time (time in MS before an object 
 * should be executed).  A single queue thread runs each item once its delay
 * has passed; when several items are ready, lower priority numbers are run
 * first.
 * <br><br>
 * Items queued with {@link #PRI_IMMEDIATE} are executed immediately via the
 * invoking thread.
 *
 * <p>To use this class you should implement one the following interfaces:
 * <br>{@link #TimerI} - Timer expiration callback.
 * <br>{@link THREADI} - Callback executes in thread. 
 * <br>{@link THREADSYNC} - Trigger sync object with an alternate object reference passed.
 */
public class PRIORITYTIMER
{
   static final boolean DEBUG = false;
   
   // Priority numbers.  Lower numbered priorities will be executed before
   // higher numbered priorities if their timer expiration times are the
   // same or overlap.  Use these numbers when registering timers.

   /** Used to "short circuit" the queue.  Items with this priority are run
    * at once on the calling thread, regardless of the requested delay
    * (generally these should be highly optimized to run quickly).
    */
   public static final int PRI_IMMEDIATE =  0; 

   public static final int PRI_HIGH      =  5;
   public static final int PRI_STANDARD  = 10;
   public static final int PRI_LOW       = 15;
   public static final int PRI_LOWEST    = 20;
   
   public static final int PRI_HIGHER    = -2;
   public static final int PRI_LOWER     = 2;

   private MCTRACE MC;
   private String DbgID;
   private VECTOR Queues;  // Collection of VECTORs containing QueueItems.
   private THREADSYNC QueueSync;  // Signaled whenever item is added or removed.
   private long TimeUntilItemReady;

   private static final int FIND = 1;
   private static final int REMOVE = 2;
   private static final int DEBUG_MODE = 3;

   //========================================================================

   /**
    * Constructor, starts the queue thread.
    * @param dbgID
    *    Name used for the queue thread and in trace messages.
    * @param mc
    *    TRACE channel for reporting traces.
    */
   public PRIORITYTIMER(String dbgID, MCTRACE mc)
   {
      DbgID = dbgID;
      MC = mc;
      Queues = new VECTOR(21); // PRI_IMMEDIATE queue storage is calced in. 
      THREAD.StartThread(new QueueThread(),dbgID,MC);
   }

   //========================================================================

   /**
    * Adds item to timer queue that implements the {@link TimerI}
    * interface. The expired method will be called at expiration specified by
    * the given <code>minWaitMS</code>.
    *
    * @param item
    *    Item to queue.  When necessary, it's TimerExpired() method is called
    *    with the given function code and data.
    *
    * @param function
    *    Function code passed to <code>TimerExpired()</code>,.
    *
    * @param data
    *    Data object passed to <code>TimerExpired()</code>.
    *
    * @param priority
    *    Priority used to order timeout handling.  See
    *    {@link #PRI_IMMEDIATE},{@link #PRI_HIGH},{@link #PRI_STANDARD},
    *    {@link #PRI_LOW},{@link #PRI_LOWEST}.
    *
    * @param minWaitMS
    *    Minimun time to wait before executing the request--in milliseconds.
    */
   public void AddItem(int priority, long minWaitMS, TimerI item, int function, Object data)
   {
      AddItemImp(priority, minWaitMS, item, function, data);
   }

   /**
    * Adds item to queue that implements the {@link THREADI} 
    * interface.
    *
    * <p>When the timer expires the <em>RunInThread()</em> is called. 
    * 
    * @see #AddItem(int, long, TimerI, int, Object) for parameter information.
    */
   public void AddItem(int priority, long minWaitMS, THREADI item, int function, Object data)
   {
      AddItemImp(priority, minWaitMS, item, function, data);
   }

   /**
    * Adds item to queue that implements the {@link THREADSYNC} 
    * interface. The trigger() method will be called with the given data object.
    *
    * <p>When the timer expires the <em>trigger()</em> is called. 
    *
    * @see #AddItem(int, long, TimerI, int, Object) for parameter information.
    */
   public void AddItem(int priority, long minWaitMS, THREADSYNC item, Object data)
   {
      AddItemImp(priority, minWaitMS, item, -1, data); // -1 refers to a non-valid
      // function! That's OK in this case because THREADSYNC items are
      // simply triggered.
   }

   /**
    * ITem should be a THREADSYNC, TimerI instance that the corresponding event
    * method will be dispatched to
    */
   private synchronized void AddItemImp(int priority, long minWaitMS, Object item, int function, Object data)
	{
		QueueItem qItem = new QueueItem(minWaitMS,item,function,data);
		
		// If the priority is IMMEDIATE then execute the item immediately.
		
		if (priority == PRI_IMMEDIATE)
		{
			RunItem(qItem);
		}
		else
		{
         VECTOR q = GetQueue(priority, true);
         
         q.addElement(qItem);
         
         RecomputeNextItem();
		}
	}
   
   /**
    * Writes to the TRACE channel supplied to the contructor listing each
    * QueueItem within the timer.
    */
   public synchronized void TraceQueueContents()
   {
	   ScanQueue(DEBUG_MODE, 0, null);
   }

	/** 
	 * Assumes caller is already synchronized--this method is private.
	 */
	private VECTOR GetQueue( int priority, boolean createIfMissing )
	{
		// Look up the appopriate queue.  If it dosen't exist
		// create it.

      VECTOR queue = (VECTOR)Queues.elementAt( priority );
      if( queue == null && createIfMissing )
      {
         queue = new VECTOR();
         Queues.setElementAt( queue, priority );
      }

      return queue;
	}

   /**
    * Finds the highest priority item that can be run.  Also calculates
    * a {@link #TimeUntilItemReady} value.  This value is the amount of time
    * we must wait before running the found QueueItem.  If the value is zero,
    * then we have to wait for an event, such as:
    * <ol>
    * <li>The item is added to the queue.
    * <li>The item is removed from the queue.
    * <li>The TimeToRun value is modified.
    * @return
    *    Queue item to run or null if none must be run at the current time.
    */
   private synchronized QueueItem GetHighestPriorityItem()
   {
      QueueItem qItem;

      TimeUntilItemReady = 0;

      long curTime = BASUTIL.GetCurTimeMS();

      // This is set to a very large number indicating that no item qualifies
      // to be chosen as the "next item".
      long lowestStartTime = Long.MAX_VALUE;

      // Go through each queue, starting with the higest priority queue.
      int numPri = Queues.size();
      for( int priority=0; priority<numPri; priority++ )
      {
         // If this item of the queue adhere's to the given priority, and the
         // time to execute is past then return this item as the next item to
         // execute.

         VECTOR q = GetQueue( priority, false );
         if( q != null && q.size() > 0 )
         {
            int num = q.size();
            for( int i=0; i<num; i++ )
            {
               qItem = (QueueItem)q.elementAt( i );

               // Item adehers to this priority, see if it qualifies.
               // If it qualifies, then resturn this item since it's priority
               // is higher than any other item which we may find in the future.

               if( curTime >= qItem.TimeToRun )
               {
                  q.removeElementAt( i );
                  return qItem;
               }

               // Make sure this item's TimeToRun value is lowest one encountered
               // to the current time.  It may not be one, but it at least
               // will tell us how long we must wait before we can give
               // this event.

               if( qItem.TimeToRun < lowestStartTime )
                  lowestStartTime = qItem.TimeToRun;
            }
         }
      }

      // If any item is waiting, then we will set the TimeUntilItemReady value
      // accordingly.

      if( lowestStartTime < Long.MAX_VALUE )
      {
         TimeUntilItemReady = lowestStartTime - curTime;
      }

      return null;
   }

   /**
    * Returns number of items in queues. 
    */
   public int GetNumberItemsInQueue()
   {
      int numPri = Queues.size();
      int count = 0;
      for (int priority=0;priority<numPri;priority++)
      {
         VECTOR q = GetQueue( priority, false );
         if(q != null)
         {
            count += q.size();
         }
      }
      return count;
   }

   //========================================================================

   /**
    * Removes the item from the queue with the given function code and object reference.
    * @return boolean indicating whether we found one to remove.
    */
   public synchronized boolean Remove(int function, Object item)
   {
      boolean found = false;

      QueueItem qItem = ScanQueue(REMOVE, function, item );
      if( qItem != null )
      {
         found = true;
         RecomputeNextItem();
      }

      return found;
   }

   //========================================================================

   /**
    * Resets the delay of an item in the queue assigned with the given function code
    * and object reference.  The time to run is recalculated from the current
    * time and the item's minimum delay.
    *
    * @return
    *    boolean indicating whether we found any to reset.
    */
   public synchronized boolean Reset(int function, Object item)
   {
      boolean found = false;

      QueueItem qItem = ScanQueue(FIND, function, item );
      if( qItem != null )
      {
			// Rather than removing and re-adding the item we will recalc the
         // time to run.  This will allow the item to remain in a sorted
         // priority order that is independent of the TimeToRun values.
         // NOTE TimeToRun is calculated by (Cur Timemillis + Min Wait Millis) time.

         qItem.CalcTimeToRun();

         found = true;
         RecomputeNextItem();
      }

      return found;
   }

   //===========================================================================

	/**
	 * Called whenever a new item is added to the given queue.  We have to
	 * set the passed in trigger so that the thread which was waiting for the
	 * next item can recalculate the highest priority item for us.
	 *
	 */
	private void RecomputeNextItem()
	{
		// Sets recomputation flag.
		if (QueueSync != null)
		{
			QueueSync.Trigger();
		}
	}

   //========================================================================

   /**
    * Runs the given QueueItem according to the type of its queued object.
    */
	private void RunItem( QueueItem qItem )
   {
      // Now that the thread knows which item is the highest priority
      // and has a time that is ready to be expired -- expire it.

      if (qItem.QueuedObject instanceof TimerI )
      {
        TimerI item = (TimerI)qItem.QueuedObject;
        item.TimerExpired(qItem.FuntionCode, qItem.Data );  // ITEM GETTING CALLED
      }
      else if (qItem.QueuedObject instanceof THREADI )
      {
        THREADI item = (THREADI)qItem.QueuedObject;
        item.RunInThread(qItem.FuntionCode,qItem.Data);
      }
		else if (qItem.QueuedObject instanceof THREADSYNC )
		{
			THREADSYNC sync = (THREADSYNC)qItem.QueuedObject;
			sync.Trigger(qItem.Data);
		}    
   }

	/**
	 * Scans the Queue for a QueueItem that match the given function code and object.
	 * Always assuming it is being called with a synchonized block
	 */
	private QueueItem ScanQueue( int mode, int function, Object queuedObject )
   {
		QueueItem qItem;

      // Check each queue for a match.

      int numPri = Queues.size();
      for(int priority=0; priority<numPri; priority++ )
      {
         VECTOR q = GetQueue( priority, false );
         if( q != null && q.size() > 0 )
         {
            int num = q.size();
            for( int i=0; i<num; i++ )
            {
               qItem = (QueueItem)q.elementAt( i );

               if( mode == DEBUG_MODE )
               {
                  MC.Trace("PRIORITYTIMER.ScanQueue(): Item in Queue. pri="+priority+" func="+qItem.FuntionCode +" Item: " + qItem.QueuedObject);
               }
               else
               {
                  if( qItem.QueuedObject == queuedObject &&
                      qItem.FuntionCode == function )
                  {
                     if( mode == REMOVE )
                     {
                        q.removeElementAt( i );
                     }

                     return qItem;
                  }
               }
            }
         }
      }

		return null;
   }

	/**
	 * Continually polls for an item to be queued.  If one is
	 * queued, we block until the highest priority item is ready to
	 * be run.
	 */
	private QueueItem WaitForQueuedItem()
	{
      QueueItem qItem = null;
      QueueSync = new THREADSYNC();

      // Keep trying to find the next queued item.

      while( qItem == null )
      {
			qItem = GetHighestPriorityItem();
			if( qItem == null )
			{
				// Wait until the next ready item, or until some there is a new
				// item queued.  Once the new item is queued we can determine the
				// priority.

				if( TimeUntilItemReady > 0 )
					QueueSync.WaitForTrigger( TimeUntilItemReady );
				else
					QueueSync.WaitForTrigger();
			}
      }

      // Invalidate the THREADSYNC, since it is now invalid and we don't need anymore.
      QueueSync = null;

      return qItem;
	}

	//===========================================================================

   /**
    * A thread continually polls for the next timer expiration.  After
    * the next expiration is fonud, it goes into a timed wait for the expiration
    * time.  The wait is optionally canceled whenever the queue is changed by
    * another thread.
    */
   public class QueueThread implements THREADI
   {
      public void RunInThread(int function, Object data)
      {
         QueueItem qItem;

         while(true)
         {
            try
            {
               // Get the next item to run.  Wait to run the item here.  At the
               // same time we will be registering a calback for any changes to
               // the queue.  We will only enter the handler for the queue
               // changes in a non-running state (between calls to wait).

               qItem = WaitForQueuedItem();

               RunItem(qItem);
            }
            catch( Throwable e )
            {
               MC.TraceProgError("PRIORITYTIMER " + DbgID + ": Problem executing item.",e);
            }
         }
      }
   }

   //===========================================================================

	/**
	 * Contains information to time an item.  Includes minimum time to wait
	 * and the absolute time in ms when the event expires.  Items may be
	 * rescheduled by calling {@link #CalcTimeToRun}.
	 *
	 */
	public class QueueItem 
	{
      private long MinDelayMS;
		private Object QueuedObject;
		private int FuntionCode;
		private Object Data;
		private long TimeToRun;

		/**
		 * Construct using passed parameters and calc absolute time to run the
		 * item based on the current time and the wait time.
		 *
		 * {@link #CalcTimeToRun}.
		 */
		public QueueItem( long minWaitMS, Object itemToQueue, int function, Object data )
		{
			MinDelayMS = minWaitMS;
			QueuedObject = itemToQueue;
			FuntionCode = function;
			Data = data;

			CalcTimeToRun();
		}
		
		public void CalcTimeToRun()
		{
		   	TimeToRun = (MinDelayMS + BASUTIL.GetCurTimeMS() );
		}
		
	} // QueueItem
  
   //===========================================================================

	/**
	 * Handler interface when timers expire. Implement this 
	 * if items are not {@link THREADI}s.
	 */
   public interface TimerI 
   {
      void TimerExpired( int function, Object data );

   }

}
// PRIORITYTIMER
