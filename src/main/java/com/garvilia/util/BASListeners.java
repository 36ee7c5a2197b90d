package com.garvilia.util;

import java.util.Vector;

/**
 *  Abstract class to manage a collection of listeners and broadcast messages to
 * them. Subclasses must implement method fireEvent to allow for calling the appropriate
 * XListener for the given evt type.
 * 
 */
public abstract class BASListeners 
{
	private Vector Listeners = null;
	protected MCTRACE LocMC = null;
	
	// ========================================================================
	public BASListeners (MCTRACE mc)
	{
	LocMC = mc;
	Listeners = new Vector();
	}

	// ========================================================================
	public void add (Object listener) 
	{
	if ((listener != null) && !Listeners.contains (listener)) 
		{
		Listeners.addElement (listener);
		}
	}

	// ========================================================================
	/** Fire the event to all listeners
	@param evt Event object generated when state changes.
	*/
	public void fire (Object evt)
	{
	fire (-1, evt);
	}
	// ========================================================================
	public void fire (int eventType, Object evt)
	{
	int numListeners = Listeners.size();
	for (int i = numListeners - 1; i >= 0; i--) 
		{
			
		Object listener = Listeners.elementAt(i);
		// Catch any errors we get for any of the drivers 
		// to ensure that the rest of the processing proceeds
		try
			{
			fireEvent (eventType, listener, evt);
			}
		catch (Throwable t)
			{
			LocMC.Error ("BASListeners: Error in fireEvent for BASListener: " + this + "\n" +
				"for Listener(" + i + "):\n" +
				listener + "\n" +
				"\n" +
				"Evt:\n" +
				evt, t);
			LocMC.Error (t.getMessage(), t);
			BASUTIL.HandleRethrows (t);
			}
		}
	}

	// ========================================================================
	/**
	Gets the number of listeners
	@return Listener count
	*/
	public int getListenerCount()
	{
	return Listeners.size();
	}
	
	//=========================================================================
	/**
	Gets the specified listener
	@param i Index of listener
	@return Listener
	*/
	public Object getListener(int i)
	{
	return Listeners.get(i);
	}
	
	// ========================================================================
	public void remove (Object listener) 
	{
	Listeners.removeElement (listener);
	}
	// ========================================================================
	public void removeAll () 
	{
	Listeners.setSize(0);
	}

  //=========================================================================
  /** Override method to fire an event of the event for the given evtType 
	@param evtType
	@param listener
	@param evt
	*/
  protected abstract void fireEvent (int evtType, Object listener, Object evt);
  
 
  // ========================================================================
 protected void TraceProgError (String str, Throwable e)
   {
   LocMC.TraceProgError (str, e);
   }

  // ========================================================================

}
