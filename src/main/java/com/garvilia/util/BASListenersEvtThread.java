package com.garvilia.util;

import com.garvilia.util.swing.SWINGUTIL;

import javax.swing.SwingUtilities;

/**
  *  Abstract listener class that fires the events on the EventDispatch thread 
 *
 */ 
public abstract class BASListenersEvtThread extends BASListeners
	{
	private boolean SynchronousFiring = true;
	
	// ========================================================================
	/** Construct object with synchronous mode. */
	public BASListenersEvtThread (MCTRACE mc)
		{
		this (true, mc);
		}
	
	// ========================================================================
	/** Construct object with given firing mode. 
	@param synchronousFiring If true, use SwingUtilities.invokeAndWait, else use invokeLater.
	@param mc MCTRACE instance 
	*/
	public BASListenersEvtThread (boolean synchronousFiring, MCTRACE mc)
		{
		super(mc);
		SynchronousFiring = synchronousFiring;
		}
		
	// ========================================================================
	/** Fire the event on the event dispatch thread.
	@param eventType Event type.
	@param evt Event object generated when state changes.
	 */
	public void fire (int eventType, final Object evt)
		{
		// Run the event in the event dispatch thread if we're not there already
		if (SWINGUTIL.IsEventDispatchThread())
			{
			super.fire (eventType, evt);
			} 
		else
			{
			Runnable runnable = new Runnable()
				{
				public void run()
					{
					// Call fire again (on the event dispatch thread) to fire the event
					BASListenersEvtThread.this.fire (eventType, evt);
					}
				}; 

					
			if (SynchronousFiring)
				{
				try
					{
					SwingUtilities.invokeAndWait (runnable);
					}
				catch (Exception e)
					{
					LocMC.TraceError ("Exception while invoking runnable:", e);
					}
				}
			else
				{
				SwingUtilities.invokeLater (runnable);
				}
				
				
			}
		}
	
	// ========================================================================
	}
