/*
 * Makes a container behave as a button. EVENTS listens to the container and to every child added
 * through Add. Each mouse event is re-sent, with its position in container coordinates, to the
 * listeners registered through this class's mouse listener methods. A press on an enabled button
 * sets border style 4. The release sets border style 3 and fires an ActionEvent to the registered
 * ActionListeners, but only if the style was still 4, so leaving the button before release cancels
 * the click.
 */
package com.garvilia.util.swing;

import com.garvilia.util.BASListeners;
import com.garvilia.util.CONTAINERLAYOUTI;
import com.garvilia.util.MCTRACE;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

public class JBTNCONT extends JCONTAINER
{	
	/**
	 * Codes passed to IsMouseEvtConsumed to choose whether MsListener or MMListener gets the
	 * copied event.
	 */
	private static final int MOUSE_EVENT = 0;
	private static final int MOUSE_MOTION_EVENT = 1;

	private static final int BORDER_WIDTH = 2;

	private MCTRACE MC;

	/**
	 * Receives the raw AWT mouse events of this container and of each child added through Add.
	 */
	private EVENTS EventHandler;
	/**
	 * Lists of outside listeners; the overridden addMouseListener, addMouseMotionListener and
	 * addActionListener fill these instead of registering with AWT.
	 */
	private BTNCONTMouseListener MsListener;
	private BTNCONTMouseMotionListener MMListener;
	private BTNCONTActionListener ActListener;

	private boolean Enabled = true;
	private Vector CompsOnBtn;
	
	public JBTNCONT(CONTAINERLAYOUTI listener, MCTRACE mc)
	{
		super(listener,mc);

		setName("JBTNCONT");

		MC = mc;

		CompsOnBtn = new Vector();

		// Extra properties for a button container:
		SetBordered(3);
		SetBorderWidth(BORDER_WIDTH);
		SetMargins(BORDER_WIDTH,BORDER_WIDTH);
		setBackground(Color.lightGray);

		// Create event listeners from inner classes
		EventHandler = new EVENTS();

		// Register ourselves to listen on mouse
		super.addMouseListener(EventHandler);
		// The overridden add methods only feed MsListener and MMListener, which are still null
		// here, so super is called to register the handler with AWT itself.
		super.addMouseMotionListener(EventHandler);

		// Created after the AWT registration; the null checks in the add methods cover any call
		// made before this point.
		MsListener = new BTNCONTMouseListener(mc);
		MMListener = new BTNCONTMouseMotionListener(mc);
		ActListener = new BTNCONTActionListener(mc);
	}

	//-------------------------------------------------------------
	// PRIVATES
	//-------------------------------------------------------------

	// This routine takes the button in question to the correct state.
	private void ActionOnBtn(int BorderSyle)
	{
		// Changes the border style and repaints so the pressed or released look shows at once.
		SetBorderSyle(BorderSyle);
		repaint();
	}

	//-------------------------------------------------------------
	// PROTECTED and PUBLICS
	//-------------------------------------------------------------


	/** Add a component to the button panel
	 * @param comp  component being added
	 */
	public Component Add(Component comp, String LayRowsColsExtra)
	{
		// Children report to EventHandler too, so a press on a child inside the button still
		// presses the button.
		comp.addMouseListener(EventHandler);
		comp.addMouseMotionListener(EventHandler);

		CompsOnBtn.addElement(comp);

		Format(132);

		return super.Add(comp, LayRowsColsExtra);
	}


	public void addActionListener(ActionListener listener)
	{
		ActListener.add(listener);
	}

	public void addMouseListener(MouseListener listener)
	{
		if (MsListener != null)
		{
			MsListener.add(listener);
		}
	}

	public void addMouseMotionListener(MouseMotionListener listener)
	{
		if (MMListener != null)
		{
			MMListener.add(listener);
		}
	}

	public boolean getEnabled()
	{
		return Enabled;
	}

	public void ForwardButtonClick()
	{
		ActionEvent actEvent = new ActionEvent(this,
											ActionEvent.ACTION_PERFORMED,
											"BTNCONT");
		// The command string is always "BTNCONT"; an exception from a listener is caught and
		// traced in BTNCONTActionListener.fireEvent.
		ActListener.fire(ActionEvent.ACTION_PERFORMED, actEvent);
	}

	protected boolean IsButton()
	{
		return true;
	}


	public boolean isFocusTraversable()
	{
		return super.isFocusTraversable();
	}

	/**
	 * Copies evt as an event whose source is this container and fires it to the outside listeners,
	 * then reports whether any of them consumed it. Coordinates from a child are shifted by the
	 * child's location: a point (5,3) in a child at (10,20) becomes (15,23). When the copy is
	 * consumed, the original is consumed as well. A mouseEvent code other than MOUSE_EVENT or
	 * MOUSE_MOTION_EVENT is only traced and returns false.
	 */
	public boolean IsMouseEvtConsumed(int id,MouseEvent evt, int mouseEvent)
	{
		boolean evtConsumed = false;

		if (mouseEvent==MOUSE_EVENT||mouseEvent==MOUSE_MOTION_EVENT)
		{
			int newX = evt.getX();
			int newY = evt.getY();

			Component source = (Component)evt.getSource();
			if (source != this)
			{
				Point loc = source.getLocation();
				newX += loc.x;
				newY += loc.y;
			}
			MouseEvent mouseEvt = new MouseEvent(this,
												evt.getID(),
												evt.getWhen(),
												evt.getModifiers(),
												newX,
												newY,
												evt.getClickCount(),
												evt.isPopupTrigger());
			if (mouseEvent==MOUSE_EVENT)
			{
				MsListener.fire(evt.getID(),mouseEvt);
			} else
			{
				MMListener.fire(evt.getID(),mouseEvt);
			}

			if (mouseEvt.isConsumed())
			{
				evtConsumed = true;
				evt.consume();
			}

		} else
		{
			MC.Trace("COMDROPDOWN.IsEventConsumed() Invalid mouseEvent!");
		}

		return evtConsumed;
	}

	/**
	 * The mouse handlers read Enabled to decide whether presses and releases change the border or
	 * fire an action.
	 */
	public void setEnabled(boolean enable)
	{
		Enabled = enable;
		super.setEnabled(enable);
	}

	//-------------------------------------------------------------
	// MOUSELISTENER HANDLER INNER CLASSES
	//-------------------------------------------------------------
	private class EVENTS implements MouseListener, MouseMotionListener
	{
		/**
		 * True from a press on an enabled button until the next release.
		 */
		private boolean ButtonPressed = false;

		/**
		 * Clicks are only passed on; the action itself fires from mouseReleased.
		 */
		public void mouseClicked(MouseEvent evt)
		{
			if (!IsMouseEvtConsumed(evt.getID(),evt,MOUSE_EVENT))
			{
				if (!evt.isMetaDown())
				{
				}
			}
		}

		public void mouseDragged(MouseEvent evt)
		{
			IsMouseEvtConsumed(evt.getID(),evt,MOUSE_MOTION_EVENT);
		}

		public void mouseEntered(MouseEvent evt)
		{
			IsMouseEvtConsumed(evt.getID(),evt,MOUSE_EVENT);
		}

		public void mouseExited(MouseEvent evt)
		{
			IsMouseEvtConsumed(evt.getID(),evt,MOUSE_EVENT);

			// Leaving while pressed resets the border to style 3, so the later release finds style
			// 3 and fires no action.
			if (ButtonPressed)
			{
				ActionOnBtn(3);
			}
		}

		public void mouseMoved(MouseEvent evt)
		{
			IsMouseEvtConsumed(evt.getID(),evt,MOUSE_MOTION_EVENT);
		}

		public void mousePressed(MouseEvent evt)
		{
			if (!IsMouseEvtConsumed(evt.getID(),evt,MOUSE_EVENT))
			{
				// Presses with the meta flag set, as for the right mouse button, leave the button
				// unchanged.
				if (!evt.isMetaDown())
				{
					if (Enabled)
					{
						ActionOnBtn(4);
						ButtonPressed = true;
					}
				}
			}
		}

		public void mouseReleased(MouseEvent evt)
		{
			if (!IsMouseEvtConsumed(evt.getID(),evt,MOUSE_EVENT))
			{
				// Read before ActionOnBtn(3) overwrites it; it is 4 only when a press on this
				// button was not cancelled by an exit.
				int curBorderSyle = GetBorderSyle();
				if (Enabled)
				{
					ActionOnBtn(3);
				}
				if (!evt.isMetaDown())
				{
					if (Enabled)
					{
						// Only a press that started on this button counts as a click
						if (curBorderSyle==4)
						{
							MC.Trace("  ForwardButtonReleased");
							ForwardButtonClick();
						}
					}
				}
			}

			// Cleared even when an outside listener consumed the release.
			ButtonPressed = false;
		}

	}

	private class BTNCONTMouseListener extends BASListeners
	{
		private BTNCONTMouseListener(MCTRACE mc)
		{
			super(mc);
		}

		/**
		 * Maps each event id to the matching MouseListener method; any other id is traced and not
		 * delivered.
		 */
		protected void fireEvent(int id,Object listener,Object evt)
		{
			MouseListener mouseListener = (MouseListener)listener;
			MouseEvent mouseEvt = (MouseEvent)evt;

			switch (id)
			{
				case MouseEvent.MOUSE_CLICKED:
					mouseListener.mouseClicked(mouseEvt);
					break;
				case MouseEvent.MOUSE_PRESSED:
					mouseListener.mousePressed(mouseEvt);
					break;
				case MouseEvent.MOUSE_RELEASED:
					mouseListener.mouseReleased(mouseEvt);
					break;
				case MouseEvent.MOUSE_ENTERED:
					mouseListener.mouseEntered(mouseEvt);
					break;
				case MouseEvent.MOUSE_EXITED:
					mouseListener.mouseExited(mouseEvt);
					break;
				default: MC.Trace("Invalid eventType: " + id);
			}
		}
	}

	private class BTNCONTMouseMotionListener extends BASListeners
	{
		private BTNCONTMouseMotionListener(MCTRACE mc)
		{
			super(mc);
		}

		/**
		 * Ids other than moved and dragged are dropped without a trace.
		 */
		protected void fireEvent(int id,Object listener,Object evt)
		{
			MouseMotionListener mouseListener = (MouseMotionListener)listener;
			MouseEvent mouseEvt = (MouseEvent)evt;

			switch (id)
			{
				case MouseEvent.MOUSE_MOVED:
					mouseListener.mouseMoved(mouseEvt);
					break;
				case MouseEvent.MOUSE_DRAGGED:
					mouseListener.mouseDragged(mouseEvt);
					break;
			}
		}
	}

	private class BTNCONTActionListener extends BASListeners
	{
		private BTNCONTActionListener(MCTRACE mc)
		{
			super(mc);
		}

		/**
		 * An exception from a listener is traced here and does not reach the caller of
		 * ForwardButtonClick.
		 */
		protected void fireEvent(int id,Object listener,Object evt)
		{
			try
			{
				ActionListener actionListener = (ActionListener)listener;
				ActionEvent actionEvt = (ActionEvent)evt;

				actionListener.actionPerformed(actionEvt);
			}
			catch (Exception e)
			{
				MC.TraceError("BTNCONT.BTNCONTActionListener.fireEvent()...actionEvent firing error!",e);
			}
		}
	}

}
