/*
 * Scroll pane that tracks its view component, lets the parent container attach listeners to each
 * new view, and passes enable, focus and colors on to the view or viewport. Scrollbar thickness
 * can be scaled by a size code. The preferred width grows by the vertical bar's width when the
 * content is taller than the screen.
 */
package com.garvilia.util.swing;

import com.garvilia.util.BASUTIL;
import com.garvilia.util.CONTAINERI;
import com.garvilia.util.MCTRACE;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

public class JSCROLLPANE extends JScrollPane
{
	/**
	 * Size codes for AdjustSize; 1, 2 and 3 are also accepted for 150, 200 and 300, while
	 * SCROLLBAR_NORMAL and any other code keep the size unchanged.
	 */
	public static final int SCROLLBAR_NORMAL = 100;
	public static final int SCROLLBAR_150 = 150;
	public static final int SCROLLBAR_200 = 200;
	public static final int SCROLLBAR_300 = 300;

	private Component Control;
	private CONTAINERI ParentCont;

	public JSCROLLPANE(CONTAINERI parentCont)
	{
		this(null, parentCont);
	}

	public JSCROLLPANE(Component view, CONTAINERI parentCont)
	{
		super(view);

		Control = view;

		ParentCont = parentCont;

		if (view != null)
		{
			AddListenersToView(view);
		}
	}

	/**
	 * Traces the bar and its preferred size; only a vertical bar has its preferred width doubled.
	 */
	private void CheckScrollBar(JScrollBar bar, boolean vert)
	{
		String name = "H bar: ";
		if (vert)
		{
			name = "V bar: ";
		}
		if (bar != null)
		{
			Dimension pref = bar.getPreferredSize();

			MCTRACE.DebugTrace(name + bar);
			MCTRACE.DebugTrace(name + bar.getPreferredSize());
			if (vert)
			{
				pref.width *= 2;
				bar.setPreferredSize(pref);
			}
		}
	}

	public void SetScrollBarSize(int code)
	{
		SetScrollBarSize(this.getHorizontalScrollBar(), false, code);
		SetScrollBarSize(this.getVerticalScrollBar(), true, code);
	}

	/**
	 * Scales thickness only: the width of a vertical bar or the height of a horizontal one.
	 * Returns the new thickness, or 0 for a null bar; a vertical bar 16 wide with SCROLLBAR_150
	 * becomes 24.
	 */
	public static int SetScrollBarSize(JScrollBar bar, boolean vert, int code)
	{
		int ret = 0;
		if (bar != null)
		{
			Dimension pref = bar.getPreferredSize();
			if (vert)
			{
				pref.width = AdjustSize(code, pref.width);
				ret = pref.width;
			}else
			{
				pref.height = AdjustSize(code, pref.height);
				ret = pref.height;
			}
			bar.setPreferredSize(pref);
		}
		return ret;
	}

	private static int AdjustSize(int code, int curSize)
	{
		switch (code)
		{
			case 1:
			case SCROLLBAR_150:
				// The cast truncates, so 15 * 1.5 = 22.5 becomes 22.
				curSize = (int)(curSize*1.5);
			break;

			case 2:
			case SCROLLBAR_200:
				curSize *= 2;
			break;

			case 3:
			case SCROLLBAR_300:
				curSize *= 3;
			break;
		}
		return curSize;
	}

	private void AddListenersToView(Component view)
	{
		if (ParentCont != null)
		{
			ParentCont.AddListeners(view);
		}
	}

	public Dimension getPreferredSize()
	{
		Dimension sup = super.getPreferredSize();

		MCTRACE.DebugTrace("JSCROLLPANE getPreferredSize: " + sup);		

		Dimension screen = BASUTIL.GetScreenSize();
		// When the content's preferred height is more than the screen height, the width gains room
		// for the vertical bar.
		if (sup.height > screen.height)
		{
			sup.width += this.getVerticalScrollBar().getPreferredSize().width;
		}
		return sup;
	}

	public void setBackground(Color bg)
	{
		super.setBackground(bg);
		JViewport viewPort = this.getViewport();
		if (viewPort != null)
		{
			viewPort.setBackground(bg);
		}
	}

	public void setEnabled(boolean state)
	{
		// Does nothing when the state is already the requested one, so the view is not touched
		// then.
		if(isEnabled() != state)
		{
			if (Control != null)
			{
				Control.setEnabled(state);
			}
			super.setEnabled(state);
		}
	}

	public void setForeground(Color fg)
	{
		super.setForeground(fg);
		JViewport viewPort = this.getViewport();
		if (viewPort != null)
		{
			viewPort.setForeground(fg);
		}
	}

	public void setViewportView(Component view)
	{
		// Passing the current view again is ignored, so the parent does not attach listeners to it
		// twice.
		if (Control != view)
		{
			Control = view;
			AddListenersToView(view);
			super.setViewportView(view);
		}
	}

	/**
	 * Focus goes to the view; with no view the request is dropped instead of going to the pane.
	 */
	public void requestFocus()
	{
		if (Control != null )
		{
			Control.requestFocus();
		}
	}

}
