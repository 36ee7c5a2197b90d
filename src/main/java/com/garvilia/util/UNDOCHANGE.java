package com.garvilia.util;

/**
The base class for managing changes that can be undone.
*/

public abstract class UNDOCHANGE 
{
	private final String CLASS = "UNDOCHANGE";
	private final boolean DEBUG = false;

	public static final int CHANGE_ADD							= 0;
	public static final int CHANGE_MOD							= 1;
	public static final int CHANGE_DEL							= 2;
	public static final int CHANGE_ORDER							= 3;
	public static final int INVALID								= -1;

	private static final int UNDO_WINDOW_MS					= 40;

	protected static final String[] CHANGE_TYPES = { "Add", "Mod",
		"Del", "Order" };

	public int ChangeType;

	public Object Element;
	public long Time;
	public Object OldValue;
	public int[] NewOrder;

	protected MCTRACE MC;

	private UNDOOWNERI Owner;

/**
The base constructor for add and del change types.
*/

protected UNDOCHANGE(Object element, int changeType, UNDOOWNERI owner,
MCTRACE mc)
{
	ChangeType = INVALID;

	Element = element;

	Owner = owner;

   MC = mc;

	BASUTIL.Assert(changeType != CHANGE_ORDER,
		"Invalid type for Add/Del constructor.  Use reorder constructor.");

	BASUTIL.Assert(((changeType == CHANGE_ADD) || (changeType == CHANGE_DEL)),
"Invalid type for Add/Del constructor: ( " + changeType + " )");

	ChangeType = changeType;

	MarkTime();
}

/**
The base constructor for mods.
*/

protected UNDOCHANGE(Object element, Object oldValue, UNDOOWNERI owner, 
MCTRACE mc)
{
	Element = element;

	OldValue = oldValue;

	Owner = owner;

   MC = mc;

	ChangeType = CHANGE_MOD;

	MarkTime();
}

/**
The base constructor for reorder.
*/

protected UNDOCHANGE(Object element, int[] newOrder, UNDOOWNERI owner,
MCTRACE mc)
{
	Element = element;

	NewOrder = newOrder;

	Owner = owner;

   MC = mc;

	ChangeType = CHANGE_ORDER;

	MarkTime();
}

/**
The element being managed (e.g., the list in a list panel).
*/

public Object GetElement()
{ return(Element); }

/**
@return the time the change was registered.
*/

public long GetTime()
{ return(Time); }

/**
@return true, if the given time is within UNDO_WINDOW_MS of the time of
this change.
*/

public boolean IsTimeClose(long testTime)
{
	long dif = Math.abs(testTime - Time);

	boolean closeEnough = false;

	if (dif < UNDO_WINDOW_MS) { closeEnough = true; }

	return(closeEnough);
}

/**
Gets and set the time for any change.
*/

private void MarkTime()
{ Time = BASUTIL.GetCurTimeMS(); }

/**
Method that is called to perform the undo based on all that we 
know about the change.
@return true, if the undo was completed.
*/

public boolean Undo()
{
	final String FName = "UNDOCHANGE.Undo";

	boolean success = false;

	if (Element != null)
	{
		try
		{
			switch(ChangeType)
			{
				case CHANGE_ADD:
				{
					UndoAdd();

					break;
				}

				case CHANGE_MOD:
				{
					UndoMod();

					break;
				}

				case CHANGE_DEL:
				{
					UndoDel();

					break;
				}

				case CHANGE_ORDER:
				{
					UndoOrder();

					break;
				}

				default:
				{
               MC.Trace(FName + ": Cannot undo an invalid change type.");

					break;
				}
			}

			if (Element instanceof UNDOABLEELEMENTI) 
			{
				(((UNDOABLEELEMENTI)Element)).Undone();
			}

			if (Owner != null) { Owner.UndoPerformed(this); }

			success = true;
		}
		catch (Exception ex) 
		{ MC.Trace("Error during undo for ( " + this + " )", ex); }
	}
	else
	{ MC.Trace(FName + ": Cannot undo: Element is null"); }

	return(success);
}

/**
Implmented by all subclasses.
*/

protected abstract void UndoAdd();

/**
Implmented by all subclasses.
*/

protected abstract void UndoMod();

/**
Implmented by all subclasses.
*/

protected abstract void UndoDel();

/**
Implmented by all subclasses.
*/

protected abstract void UndoOrder();

/**
@return usable generic version for DBG.
*/

@Override
public String toString()
{
	String element = Element.toString();

	final int mask = 10000; 
	long rounder = (Time / mask) * mask;
	long time = Time - rounder;
	String timeStr = "..." + time;

	String mod;

	if (ChangeType == CHANGE_MOD)
	{ mod = " OldValue: ( " + OldValue + " )"; }
	else
	{ mod = " Type: ( " + CHANGE_TYPES[ChangeType] + " )"; }

	return("Change: When: " + timeStr + mod + " for element: ( " +
element + " )");
}
}
