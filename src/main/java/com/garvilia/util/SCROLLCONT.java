package com.garvilia.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.ScrollPane;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**SCROLLCONT is a wrapper class that adds scrolling capability to the CONTAINER class.
 * The CONTAINER class combines elements of the AWT Container and LayoutManager classes
 * to simplify the creation of containers.
 * @see CONTAINER
 */
public class SCROLLCONT extends CONTAINER
{
	private static final boolean DEBUG = false;
	private SCROLL Scroll;
	private Insets ScrollInsets;
	private boolean Sizing = false;

	/**Constructs a SCROLLCONT object.  The Container cont containing this object will
	 * be taken over by the SCROLLCONT object.  The Container should already have been initialized.
	 * @param topCont  The Container containing this object.
	 * @param listener  The layout listener for this object.
	 * @param mc	The resource object
	 */
	public SCROLLCONT(Container topCont, CONTAINERLAYOUTI listener, MCTRACE mc)
	{
		super(topCont, listener, mc);
		topCont.remove(this); // Remove it
		Init(topCont);
	}

	private SCROLLCONT(CONTAINER cont, CONTAINERLAYOUTI listener, MCTRACE mc)
	{
		super(listener, mc);
		Init(cont);
	}

	private void Init(Container cont)
	{
		Scroll = new SCROLL();
		Scroll.add(this);
		cont.add(Scroll);
		addControlListener(Scroll);
	}

	/**Add a scrolling region to the CONTAINER cont.
	 * @param cont The parent container.
	 * @param listener The layout listener for the scrolling region.
	 * @param mc	The resource object
	 * @return The SCROLLCONT object added.
	 */
	public static SCROLLCONT AddScrollCont(CONTAINER cont, CONTAINERLAYOUTI listener, MCTRACE mc)
	{
		cont.Format(80);
		return new SCROLLCONT(cont, listener, mc);
	}

	//*********************
	//** Overrides
	//*********************
	public void BoundTop(int x, int y, int width, int height)
	{
		Insets in = Scroll.getInsets();
		Scroll.setBounds(x, y, width, height);
		setBounds(in.left, in.top, width - in.left - in.right, height - in.top - in.bottom);
		Scroll.doLayout();
	}

	protected Dimension GetTopWindowSize(Container topCont)
	{
		InitInsets();
		Dimension d = topCont.getSize();
		d.width -= ScrollInsets.left + ScrollInsets.right;
		d.height -= ScrollInsets.top + ScrollInsets.bottom;
		return d;
	}

	private void InitInsets()
	{
		if (ScrollInsets == null)
		{
			ScrollInsets = Scroll.getInsets();
			if (ScrollInsets.left == 0) ScrollInsets = new Insets(2, 2, 2, 2);
		}
	}

	protected boolean ResizeTopWindow(Container topWin, int width, int height)
	{
		if (!Sizing)
		{
			Sizing = true;

			InitInsets();
			width += ScrollInsets.left + ScrollInsets.right;
			height += ScrollInsets.top + ScrollInsets.bottom;
			Dimension screen = BASUTIL.GetScreenSize();
			if (height > screen.height) // Sub-control is too high.  Adjust its width to allow for vertical scrollbar
			{
				height = screen.height;
				width += Scroll.getVScrollbarWidth();
			}
			if (width > screen.width) width = screen.width;
			Insets wi = topWin.getInsets();
			Scroll.setSize(width - wi.right - wi.left, height - wi.top - wi.bottom);
			topWin.setSize(width, height);
			Sizing = false;
		}
		return false;
	}

	public void setBackground(Color c)
	{
		Scroll.setBackground(c);
		super.setBackground(c);
	}

	public void setEnabled(boolean enable)
	{
		super.setEnabled(enable);
		Scroll.setEnabled(enable);
	}

	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		Scroll.setVisible(visible);
	}

	//*****************************
	//** Sizing of sub-panel
	//*****************************
	private Dimension SizeSubCont()
	{
		validate();
		if (DoLayout(1))
			return getSize();
		else
			return new Dimension(0, 0);
	}

	//**********************************************************
	//** Sub-class that performs scrolling of component area
	//**********************************************************
	private class SCROLL extends ScrollPane implements FocusListener
	{
		public SCROLL()
		{
			setSize(0, 0);
		}

		private void AutoScroll(Component comp)
		{
			Point ctrlLoc = GetComponentLocation(comp);
			Dimension ctrlSize = comp.getSize();
			Point scrollLoc = getScrollPosition();
			Dimension scrollSize = getViewportSize();
			Point scrollEnd = new Point(scrollLoc.x + scrollSize.width, scrollLoc.y + scrollSize.height);

			boolean doScroll = false;
			if (!IsVisable(scrollLoc.x, scrollEnd.x, ctrlLoc.x, ctrlLoc.x + ctrlSize.width))
			{
				MC.Trace("  Need to Scroll the Horizontal Scroll bar.");
				scrollLoc.x = CalcPoint(scrollLoc.x, scrollEnd.x, ctrlLoc.x, ctrlLoc.x + ctrlSize.width);
				doScroll = true;
			}
			if (!IsVisable(scrollLoc.y, scrollEnd.y, ctrlLoc.y, ctrlLoc.y + ctrlSize.height))
			{
				MC.Trace("  Need to Scroll the Vertical Scroll bar.");
				scrollLoc.y = CalcPoint(scrollLoc.y, scrollEnd.y, ctrlLoc.y, ctrlLoc.y + ctrlSize.height);
				doScroll = true;
			}
			if (doScroll) setScrollPosition(scrollLoc.x, scrollLoc.y);
		}

		private int CalcPoint(int viewStart, int viewEnd, int ctrlStart, int ctrlEnd)
		{
			int ret = viewStart;
			if (ctrlStart < viewStart)
				ret = ctrlStart;
			else if (ctrlEnd > viewEnd)
			{
				ret = viewStart + (ctrlEnd - viewEnd);
				if (ret > ctrlStart) ret = ctrlStart;
			} else
				MC.TraceProgError("CalcPoint() -- No Scroll.");
			return ret;
		}

		//**** FocusListener implementation
		public void focusGained(FocusEvent e)
		{
			Component comp = e.getComponent();
			AutoScroll(comp);
		}

		public void focusLost(FocusEvent e)
		{}

		//*** Overrides
		public Dimension getMinimumSize()
		{
			return new Dimension(50, 50);
		}

		public Dimension getPreferredSize()
		{
			Dimension d = SizeSubCont();
			doLayout();  // Scroll Area seems to always be one layout cycle behind the subpanel sometimes...
			if (d.height == 0)
			{
				MC.Trace("Not sized yet.  SCROLLCONT.getPreferredSize() ret=" + d);
				return d;
			}

			Insets i = getInsets();
			if (i.left == 0) // In some environments, insets are not set.  In others they are.
			{
				i.left = 4;
				i.bottom = 4;
			}
			Dimension screen = BASUTIL.GetScreenSize();
			if (d.width >= screen.width) i.bottom += getHScrollbarHeight();
			if (d.height >= screen.height)
			{
				MC.Trace("SCROLLCONT.getPreferredSize() Too tall.");
				i.right += getVScrollbarWidth();
			}

			MC.Trace("SCROLLCONT.getPreferredSize() ret=" + d);

			d = new Dimension(d.width + i.left + i.right, d.height + i.top + i.bottom);
			return d;
		}

		private boolean IsVisable(int low, int high, int ctrlStart, int ctrlEnd)
		{
			if ((low <= ctrlStart) && (ctrlEnd <= high))
				return true;
			else
				return false;
		}

		public void reshape(int x, int y, int width, int height)
		{
			super.reshape(x, y, width, height);
			doLayout();
		}
	}
}
