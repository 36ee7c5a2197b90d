package com.garvilia.xml;

import com.garvilia.util.MCTRACE;
import com.garvilia.util.TOGGLESTACK;
import com.garvilia.util.UNDOCHANGE;
import com.garvilia.util.UNDOOWNERI;

import java.util.Stack;

/*************************************************************************
 * Undo implementation.
 * This class aggregates the changes made to XMLELEMENTS.
 * Instances of XMLChange will be stored here, and the methods in XMLChange
 *  will be the targets for actual undo.
 *
 * Multiple changes that occur at the same time are stored as individual
 *  XMLChanges.  These changes can all be undone together when an undo is
 *  requested.
 *
 * Tracked changes are:  1)  A new element is added to a parent, 2)  An
 *  attribute of an existing element is altered, and 3)  An element is
 *  removed.  Each change is stored as an XMLChange with a time stamp.
 *************************************************************************/
public class XMLUNDOERATOR implements XMLUNDOERATORI
{
	private static final String CLASS = "XMLUNDOERATOR";
	private static final boolean DEBUG = false;
	private static final boolean DEBUG_CHANGE_STACK = false;
	private static final boolean DEBUG_ELEMENT_DETAILS = false;

	private UNDOOWNERI Owner;
	private MCTRACE MC;
	// Stack of XMLChange objects, each representing a change.
	private Stack Changes;
	private TOGGLESTACK UndosEnabled = new TOGGLESTACK(true);

	// The element currently undergoing an undo.
	// Set when undo begins, null when done.
	// The reason this is saved is to avoid adding changes caused by the
	//  undo itself to the undo stack.
	private XMLELEMENT UndergoingUndo;
	// A flag indicating that the undo is currently executing.
	private boolean UndoUnderway;

	// A flag to signal whether or not to undo multiple changes with the
	//  same timestamp.
	private boolean UndoAllChangesOfSimilarTime = true;


	public XMLUNDOERATOR(UNDOOWNERI owner, MCTRACE mc)
	{
		this(owner, true, mc);
	}

	/*************************************************************************
	 * creator method
	 * initailize the vector ( Stack )
	 *************************************************************************/
	public XMLUNDOERATOR(UNDOOWNERI owner, boolean undoAllChangesOfSimilarTime, 
		MCTRACE mc)
	{
		Owner = owner;

		UndoAllChangesOfSimilarTime = undoAllChangesOfSimilarTime;

		MC = mc;
		ClearChanges();
	}

	/************************************************************
	 * this add a change to the appropreate stack of UNDO's
	 * No changes made on the element being undone during an
	 *  UNDO operation will be added as changes.
	 ************************************************************/
	private synchronized void AddChange( XMLUNDOERATOR.XMLChange change )
	{
		String fName = "XMLUNDOERATOR.AddChange";
		if ( UndosEnabled.GetState() )
		{
			// Builds the change description (calls change.toString()).
			new StringBuilder(fName).append(": ( ").append(change).append(" )").toString();

			// Don't save change if it is the same state.
			//  This is to handle elements changing as the result of an
			//  undo.
			if ((!UndoUnderway || (change.Element != UndergoingUndo)) &&
				(change != null))
			{
				Changes.push(change);

				if (Owner != null)
					Owner.UndoChangeAdded(change);
			}
		}
	}


	public void ClearChanges()
	{
		Changes = new Stack();
	}


	/*************************************************************************
	 * Responds to an element being added to the model.
	 * @param newElement:  element added to the model.
	 *************************************************************************/
	public void ElementAdded(XMLELEMENT newElement)
	{
		if ( UndosEnabled.GetState() )
		{
			// Add Change with type flag set (0 = element added).
			XMLUNDOERATOR.XMLChange change = new XMLChange(newElement,
				0, Owner, MC, false);

			AddChange(change);
		}

	}

	/*************************************************************************************
	 * Responds to an element being changed in the model.
	 * Builds a new XMLUNDOERATOR.XMLChange entity to reflect change of attribute attrName.
	 * @param attrName:  Str attribute name for the value changed in modifiedElement.
	 * @param oldValue:  Str value of the attribute in the element BEFORE alteration.
	 * @param modifiedElement:  A reference to the modified XMLElement.
	 *************************************************************************************/
	public void ElementAttributeChanged(String attrName, String oldValue, XMLELEMENT modifiedElement)
	{
		if ( UndosEnabled.GetState() )
		{
			// Add Change with type flag set.
			XMLUNDOERATOR.XMLChange change = new XMLChange(modifiedElement, attrName, oldValue, Owner, MC, false);

			AddChange(change);

		}
	}

	/*************************************************************************
	 * An element is removed from the model.
	 * Builds a new XMLUNDOERATOR.XMLChange entity to undo the removal.
	 * @param removedElement:  removed XMLElement.
	 *************************************************************************/
	public void ElementRemoved(XMLELEMENT removedElement)
	{
		if ( UndosEnabled.GetState() )
		{
			// Add Change  with type flag set (2 = element removed).
			XMLUNDOERATOR.XMLChange change = new XMLChange( removedElement, 2, 
				Owner, MC, false );

			AddChange(change);
		}
	}

	/*******************************************************************************************
	  Responds to the sub elements of an element being reordered.
	  The change is built and added to the undo stack.
	 *******************************************************************************************/
	public void ElementReordered( XMLELEMENT reorderedParent, int[] newOrder )
	{
		if ( UndosEnabled.GetState() )
		{
			XMLUNDOERATOR.XMLChange change = new XMLChange( reorderedParent, newOrder, Owner, MC, false );

			AddChange(change);
		}
	}

	/****************************************************************************
	 * Gets the number of changes in this undoerator.
	 ****************************************************************************/
	public int GetNumberOfChanges()
	{
		return Changes.size();
	}


	/****************************************************************************
	  Toggles off undo add events until the next toggle is popped.
	 ****************************************************************************/
	public void ToggleOff()
	{
		UndosEnabled.PushState(false);
	}


	/****************************************************************************
	  Turns the ToggleOff operation off.
	 ****************************************************************************/
	public void ToggleRestore()
	{
		UndosEnabled.Restore();
	}


	/********************************************************
	 * Shows the number of changes that can be UNDOne
	 * @return: str - describing the number of XMLChanges
	 ********************************************************/
	public String toString()
	{
		return "Undoerator is tracking "+Changes.size()+" changes.";
	}

	/********************************************************
	 * Tell the MCTRACE to trace out ALL of the current changes
	 * in the list.
	 ********************************************************/
	public void TraceChanges()
	{
		String fName = "XMLUNDOERATOR.TraceChanges";

		String msg = "";
		for( int i  = 0; i < Changes.size(); i ++ )
		{
			msg = msg + "\n" + Changes.elementAt(i);
		}

		MC.Trace(fName +msg );
	}

	/*************************************************************************************
	 * this is the undo action.  Undoes the last change and, if enabled, all
	 *  changes made at about the same time.
	 *************************************************************************************/
	public void Undo()
	{
		String fName = "XMLUNDOERATOR.Undo";

		if ( UndosEnabled.GetState() && ( Changes.size() > 0 ) )
		{
			// Get first change for undo.
			XMLUNDOERATOR.XMLChange change =  ( XMLUNDOERATOR.XMLChange )Changes.pop();

			// Contains the value of the number of changes in the undo.
			int numUndone = 0;

			if ( change != null )
			{
				// Undo initial change.
				numUndone += Undo(change);

				if ( UndoAllChangesOfSimilarTime )
				{
					// Undo all other changes made at the same time.
					numUndone += UndoAtSameTime(change.GetTime());
				}
			}
		}
	}

	/**********************************************************************************
	 * Undoes a single change, flagging the undo as underway while it runs.
	 * @param change:  the change to undo.
	 * @return:  int - number of undone entities.
	 **********************************************************************************/
	private int Undo(XMLUNDOERATOR.XMLChange change)
	{
		String fName = "XMLUNDOERATOR.Undo";

		// Contains the value of the number of changes in the undo.
		int numUndone = 0;

		if ( change != null )
		{
			// Undo initial change.
			UndoUnderway = true;

			// Save the element being undone to avoid recording changes made
			//  by the undo itself.
			UndergoingUndo = ( XMLELEMENT )change.GetElement();

			boolean status = change.Undo();

			UndoUnderway = false;

			UndergoingUndo = null;

			if ( status )
				numUndone ++;
			else
				MC.Trace(fName + ": Undo failed." );
		}

		return numUndone;
	}

	/***************************************************************************************
	 * Pops and undoes every change at the top of the stack whose time is close to the
	 * passed time.
	 * @param time:  time stamp to compare against.
	 * @return: int - count of the number of undo's performed
	 ***************************************************************************************/
	private int UndoAtSameTime( long time )
	{
		int numUndone = 0;

		boolean done = false;
		while( !done &&
			( Changes.size() > 0 ) )
		{
			// Peek at XML change in stack.
			XMLUNDOERATOR.XMLChange change = 
				( XMLUNDOERATOR.XMLChange )Changes.peek();

			if ( change.IsTimeClose( time ) )
				// Pop of the stack and Undo.
				numUndone += Undo((XMLUNDOERATOR.XMLChange)Changes.pop());
			else
				// Stop the undo:  Times have separated.
				done = true;
		}

		return numUndone;
	}




	/*************************************************************************
	 * Inner class to keep track of changes - 
	 * holds on to all of the methods to undo a change to an XMLELEMENT instance.
	 *************************************************************************/
	private class XMLChange extends UNDOCHANGE
	{
		private final String SUBCLASS = "XMLUNDOERATOR.XMLChange";

		private boolean DEBUG;

		////////////////////////////////////////////////////
		// Change information
		////////////////////////////////////////////////////
		// Element undergoing the change.
		public XMLELEMENT Element;
		// Attribute name that was altered in this change.
		private String AttrName;
		////////////////////////////////////////////////////

		private XMLChange(XMLELEMENT element, int changeType, UNDOOWNERI owner, MCTRACE mc, boolean debug)
		{
			// Handles time.
			super(element, changeType, owner, mc);
			Element = element;
			DEBUG = debug;
		}
		private XMLChange(XMLELEMENT element, int[] newOrder, UNDOOWNERI owner, MCTRACE mc, boolean debug)
		{
			// Handles time.
			super(element, newOrder, owner, mc);
			Element = element;
			DEBUG = debug;
		}

		private XMLChange(XMLELEMENT element, String attrName, String oldValue,
				UNDOOWNERI owner, MCTRACE mc, boolean debug)
		{
			// Handles time.
			super(element, oldValue, owner, mc);

			Element = element;
			AttrName = attrName;
			DEBUG = debug;
		}

		/**********************************************************************************
		 * Gets called during a changes undo.  this XMLChange entity needs to handle itself.
		 **********************************************************************************/
		protected void UndoAdd()
		{
			if (DEBUG)
			{
				String element = Element.GetLocalName();

				MC.TraceCall(SUBCLASS + ".UndoAdd: Removing element ( " + element + " )");
			}

			Element.RemoveSelfFromParent();
		}


		protected void UndoMod()
		{
			if (DEBUG)
			{
				String element = Element.GetLocalName();

				MC.TraceCall(SUBCLASS + ".UndoMod: Returning attribute: ( " + AttrName + " ) to value: ( " + OldValue +
					" ) for element ( " + element + " )");
			}

			Element.SetAttr(AttrName, (String)OldValue);
		}


		protected void UndoOrder()
		{
			if (DEBUG)
			{
				String element = Element.GetLocalName();

				MC.TraceCall(SUBCLASS + ".UndoOrder: Reording element ( " + 
					element + " )");
			}

			// Make the inverse of the new order.
			int[] lastOrder = new int[NewOrder.length];
			for (int i=0; i < lastOrder.length; i++)
			{
				int idx = NewOrder[i];
				lastOrder[idx] = i;
			}

			Element.ReorderSubElements(lastOrder);
		}


		protected void UndoDel()
		{
			if (DEBUG)
			{
				String element = Element.GetLocalName();
				MC.TraceCall(SUBCLASS +
					".UndoDel: Re-Adding element ( " + element + " ) to parent: ( " +
					Element.GetParent().GetLocalName() + " )");
			}
			XMLELEMENT parent = Element.GetParent();

			// Re-add element.
			parent.AddSubElement(Element);
		}

		/*************************************************************
		 * override the toString method to allow for array listings of XMLChanges
		 * @return:  Str - desciption of the XMLChange
		 *************************************************************/
		public String toString()
		{
			String element = Element.GetLocalName();

			int mask = 10000;
			// Keep only the last digits of the time.
			long rounder = ((GetTime() / (mask)) * mask);

			long time = GetTime() - rounder;
			String timeStr = "..." + time;

			String changeDesc;
			if (ChangeType == 1)
			{
				// XMLChange being made is an attribute modification.
				changeDesc = " AttrName: ( " + AttrName + " ) OldValue: ( " + OldValue + " )";
			}
			else
			{
				// XMLChange being made is a simple change of element.
				changeDesc = " Type: ( " +CHANGE_TYPES[ChangeType]+ " )";
			}

			return "Change: When: " + timeStr + changeDesc +
				" for element: ( " + element + " )";
		}

	} // end of XMLChange inner class


}// END OF XMLUNDOERATOR CLASS
