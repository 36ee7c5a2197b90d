/*
 * Boolean setting whose value can be overridden for a while and later restored in last-in,
 * first-out order. PushState stacks the current Toggle and makes a new one current, and Restore
 * pops it back.
 */
package com.garvilia.util;

import java.util.Stack;

/**
 * A boolean setting that can be "pushed" to another value, so its existing
 * setting is saved and can be restored later on
 * <br><br>
 *
 */
public class TOGGLESTACK
{
	/** Overridden states, the most recently replaced one on top */
	private Stack OverridenStates = new Stack();

	/** When no overrides are in place */
	private Toggle GroundState;
	/** State that techincally is currently in effect */
	private Toggle CurrentState;

	/** Setup legal states with the ground (original) state */
	public TOGGLESTACK(boolean in_bOriginalState)
	{
		// state is ground state
		GroundState = new Toggle(in_bOriginalState);

		// state at start of app
		CurrentState = GroundState;
	}	// TOGGLESTACK()

	/** The state currently in effect */
	public boolean GetState()
	{
		return (CurrentState.GetState());
	}

	/** Add another new state, which now becomes your only active state,
	* 	preserving the "previous state" under the current state.   * The previous stated is returned
	*/
	public boolean PushState(boolean in_bNewState)
	{
		// technically, our old current state is moving to the stack
		Toggle ToStack = CurrentState;
		CurrentState = new Toggle(in_bNewState);
		OverridenStates.push(ToStack);
		// Example: ground true, PushState(false) returns true, GetState then gives false, and
		// Restore makes it true again.
		return (ToStack.GetState());
	} // PushState()

	/**
	 * Restores the state in effect before the state pushed with the last call to PushState().  This should be done no matter what in the finally{}, otherwise on Exceptions, an older state could get
	 * allowed
	 */
	public void Restore()
	{
		// With nothing pushed Restore does nothing, so extra calls leave the ground state in
		// effect.
		if (OverridenStates.size() > 0)
		{
			CurrentState = (Toggle) OverridenStates.pop();
		} // if none on the stack
	} // Restore()

	/** Changes the ground state, the state in effect when no overrides are in place
	 */
	public void SetGroundState(boolean in_bOriginalState)
	{
		// The ground Toggle is CurrentState at start and the bottom stack entry after pushes, so
		// the change shows at once with no overrides active, otherwise once the last one is
		// restored.
		GroundState.SetState(in_bOriginalState);
	}

	/** Simple state, usable for any purpose */
	private class Toggle
	{
		// state
		boolean State;

		public Toggle(boolean in_bState)
		{
			State = in_bState;
		}

		/** true/false */
		public boolean GetState()
		{
			return (State);
		}

		/** set the state */
		public void SetState(boolean in_bState)
		{
			State = in_bState;
		}

	} // Toggle()

}
