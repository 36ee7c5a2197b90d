package com.garvilia.util;

import com.garvilia.util.trace.TRACEI;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Tracks the number of live instances registered per class ID, along with
 * the peak count, and logs a warning when a class exceeds its warning total.
 *
 * Can be used to monitor changes in the consumption of resources during
 * runtime.
 */
public class OBJTRACK
{
	private static final String CLASS = "OBJTRACK";
	private static final boolean DEBUG = false;

	private static final String TRACK_INDIVIDUAL_OBJECTS = "TrackObjects"; // true
																			// means
																			// track
																			// every
																			// object
																			// you
																			// could
																			// point
																			// to.
																			// this
																			// can
																			// be
																			// memory
																			// intensive.
	private static OBJTRACK ObjTrack;

	private SYSACCESS Sys;

	private TRACEI MC;
	private STRINGHASH Trackers = new STRINGHASH();
	
	private boolean TrackIndividualObjects = false;

	/*--------------------------------------------------------------------------*
	 |                 
	 |                                Initialization
	 |
	 *--------------------------------------------------------------------------*/

	private OBJTRACK()
	{
	}

	/*--------------------------------------------------------------------------*
	 |                 
	 |                                 Public methods
	 |
	 *--------------------------------------------------------------------------*/

	public static String GetDebugContents()
	{
		STRINGTABLE table = new STRINGTABLE(GetObject().MC);
		table.AddRow(new String[] { "ID", "At Peak", "Current", "Peak", "Limit" });

		Enumeration elements = GetObject().Trackers.elements();
		while (elements.hasMoreElements())
		{
			Tracker tracker = (Tracker) elements.nextElement();
			tracker.ToTable(table);
		}

		return table.GetTableContents();
	}

	public static synchronized OBJTRACK GetObject()
	{
		if (ObjTrack == null)
			ObjTrack = new OBJTRACK();
		return ObjTrack;
	}

	public static String GetObjectList(String classID)
	{
		String list = null;
		Tracker tracker = GetObject().GetTracker(classID);
		if (tracker != null)
			list = tracker.GetObjectList();
		return list;
	}

	public Tracker GetTracker(String classID)
	{
		Tracker tracker = (Tracker) Trackers.get(classID);
		return tracker;
	}

	public static boolean IsTrackIndividualObjects()
	{
		return GetObject().TrackIndividualObjects;
	}

	/** @see #ObjCreated(String,String,TRACEI) */
	public static void ObjCreated(String classID, String objID, MCTRACE mc)
	{
		ObjCreated(classID, 10000, objID, mc);
	}

	/**
	 * To register an instance with the resource tracking system, invoke
	 * this method, passing in the class identifier of the given object and
	 * a descriptive string representing the given instance.
	 * 
	 * @param classID
	 *                A class ID such as "ALARM", "SERVICE", "TCPLINK" etc.
	 *                <br><br><b>The same classID must be passed into
	 *                corresponding
	 *                {@link #ObjFinalized(String,String) ObjFinalized()} call,
	 *                or no tracking of resources will occur!</b>
	 * @param objID
	 *                String representing an object ID in your system.
	 * @param mc
	 *                Warnings will be made to this channel if necessary
	 * 
	 */
	public static void ObjCreated(String classID, String objID, TRACEI mc)
	{
		ObjCreated(classID, 10000, objID, mc);
	}

	/**
	 * See {@link #ObjCreated(String,String,TRACEI)}
	 * 
	 * @param warnTotal
	 *                Any exceeding this value a warning will be logged.
	 */
	public static void ObjCreated(String classID, int warnTotal, String objID,
      TRACEI mc)
	{
		GetObject();
		if (ObjTrack.MC != mc && mc != null)
			SetMC(mc);

		ObjTrack.TrackAdd(classID, warnTotal, objID);
	}

	/**
	 * To register that an instance with the resource tracking system has
	 * been finalized, invoke this method, passing in the class identifier
	 * of the given object and a descriptive string representing the given
	 * instance.
	 * 
	 * @param classID
	 *                A class ID such as "ALARM", "SERVICE", "TCPLINK" etc.
	 * @param objID
	 *                String representing an object ID in your system.
	 * 
	 */
	public static void ObjFinalized(String classID, String objID)
	{
		if (ObjTrack != null)
		{
			ObjTrack.TrackRemove(classID, objID);
		}
	}

	public static void SetMC(TRACEI mc)
	{
		if (ObjTrack == null)
			ObjTrack = new OBJTRACK();
		ObjTrack.MC = mc;

		SetSys(CtcRuntime.getRuntime().getSysAccess());
	}

	public static void SetSys(SYSACCESS sys)
	{
		if (sys != null)
		{
			ObjTrack.TrackIndividualObjects = sys.GetParameter(
					TRACK_INDIVIDUAL_OBJECTS, false);
			ObjTrack.Sys = sys;
		}
	}

	public String toString()
	{
		return GetDebugContents();
	}

	/*---------------------------------------------------------------------------*
	 | 
	 | 						Internal helper methods 
	 | 
	 *---------------------------------------------------------------------------*/

	private void Trace(String msg)
	{
		Trace(msg, false);
	}

	private void Trace(String msg, boolean traceStack)
	{
		if (MC != null)
		{
			if (traceStack)
				MC.Info(msg, new Exception());
			else
				MC.Info(msg);
		} else
			System.out.println(msg);
	}

	/**
	 * Adds given object to the tracking structures.
	 */
	private synchronized void TrackAdd(String classID, int warnTotal,
			String objectID)
	{
		if (classID != null)
		{
			Tracker tracker = GetTracker(classID);
			if (tracker == null)
			{
				tracker = new Tracker(classID, warnTotal);
				Trackers.put(classID, tracker);
			}

			tracker.Add(objectID);
		}
	}

	/**
	 * Removes object that was previously put in tracking structure (or has the
	 * same identity), from the tracking structure.
	 */
	private synchronized void TrackRemove(String classID, String objectID)
	{
		if (classID != null)
		{
			Tracker tracker = (Tracker) Trackers.get(classID);
			if (tracker != null)
			{
				tracker.Remove(objectID);
			}
		}
	}

	/*---------------------------------------------------------------------------*
	 | 
	 |						Nested classes  
	 | 
	 *---------------------------------------------------------------------------*/

	private class Tracker
	{
		private String ClassID;
		private int WarnTotal;
		private int Count = 0;
		private int Peak = 0;
		private Vector IndividualObjects = new Vector();

		private Tracker(String classID, int warnTotal)
		{
			ClassID = classID;
			WarnTotal = warnTotal;
		}

		public void Add(String objectID)
		{
			Count++;
			if (Count > Peak)
				Peak = Count;

			if (TrackIndividualObjects)
				IndividualObjects.addElement(objectID);

			if ((WarnTotal > 0) && (Count > (WarnTotal)))
			{
				int newWarnTotal = (int) (WarnTotal * 1.1);
				Trace("Warning: Class ( "
						+ ClassID
						+ " ) has exceeded ("+ Count
						+ ") warning total ("+ WarnTotal
						+ ") increasing to (" + newWarnTotal + ")\n"
						+ GetObjectList(), true);

				WarnTotal = newWarnTotal;
			}
		}

		public String GetObjectList()
		{
			StringBuffer buf = new StringBuffer();
			int size = IndividualObjects.size();
			if (size > 0)
			{
				buf.append((size) + " objects:\n");
				for (int i = 0; i < size; i++)
				{
					buf.append(IndividualObjects.elementAt(i));
					buf.append('\n');
				}
			}
			return buf.toString();
		}

		private boolean PeakAlert()
		{
			boolean alert = Count == Peak && Count > 10;
			if (alert && WarnTotal > 0)
				alert = Count > WarnTotal / 10;
			return alert;
		}

		/**
		 * @param objectID
		 *                An object ID passed to the ObjFinalized() method.
		 * @return TRUE if no more objects remain in the collection for this
		 *         class ID. FALSE if there are still instances to track.
		 */
		public boolean Remove(String objectID)
		{
			Count--;

			if (objectID != null)
			{
				if (TrackIndividualObjects)
					IndividualObjects.removeElement(objectID);
				else
					IndividualObjects = new Vector();
			}

			if (Count == 0)
				return true;

			else
				return false;
		}

		public String toString()
		{
			String peak = "";
			if (PeakAlert())
				peak = "***";

			return "\t" + peak + "\t Count: ("+ Count + ") Peak: ("
					+ Peak + ") Limit: (" + WarnTotal + ") ( "
					+ ClassID + " )";
		}

		private void ToTable(STRINGTABLE table)
		{
			STRINGCOLLECTION strs = new STRINGCOLLECTION(MC);

			String peakAlert = "";
			if (PeakAlert())
				peakAlert = "***";

			String warnStr = "";
			if (WarnTotal > 0)
				warnStr += WarnTotal;

			strs.AddItem(ClassID);
			strs.AddItem(peakAlert);
			strs.AddItem("" + Count);
			strs.AddItem("" + Peak);
			strs.AddItem("" + warnStr);

			table.AddRow(strs);
		}
	} // Tracker

} // OBJTRACK
