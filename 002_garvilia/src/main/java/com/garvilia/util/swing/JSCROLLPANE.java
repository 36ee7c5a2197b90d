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

/**
Scroll pane that passes focus and enabling along to its view and can
resize its scroll bars.
*/
public class JSCROLLPANE extends JScrollPane {

  /**
  This is the default scrollbar size.
  */
  public static final int SCROLLBAR_NORMAL = 100;

  /**
  This is a 1.5 times bigger scrollbar size.
  */
  public static final int SCROLLBAR_150 = 150;

  /**
  This is a 2 times bigger scrollbar size.
  */
  public static final int SCROLLBAR_200 = 200;

  /**
  This is a 3 times bigger scrollbar size.
  */
  public static final int SCROLLBAR_300 = 300;


	/**
	For elegant handling when focus is requested, we are going to pass along to
	the "control" contained in this scrollpane.
	*/
	private Component Control;

	/**
	This is the container that has addListeners done on it.
	*/
	private CONTAINERI ParentCont;

	/**
	Creates a new JSCROLLPANE.
	*/
	public JSCROLLPANE(CONTAINERI parentCont) {

		this(null, parentCont);

	}

	/**
	Creates a new JSCROLLPANE with a view.
	@param view The component being scrolled around in.
	@param parentCont This is the container that has addListeners done on it.
	*/
	public JSCROLLPANE(Component view, CONTAINERI parentCont) {

		super(view);
		Control = view;
		ParentCont = parentCont;

		// Add necessary listeners
		if (view != null)
			AddListenersToView(view);

	}

	/**
	Debug helper that traces a scroll bar's preferred size and doubles the
	width of a vertical bar.
	*/
	private void CheckScrollBar(JScrollBar bar, boolean vert) {

		String name = "H bar: ";

		if (vert)
			name = "V bar: ";

		if (bar != null) {

			Dimension pref = bar.getPreferredSize();
			MCTRACE.DebugTrace(name + bar);
			MCTRACE.DebugTrace(name + bar.getPreferredSize());

			if (vert) {

				pref.width *= 2;
				bar.setPreferredSize(pref);

			}

		}

	}

  /**
  Sets the Scroll Bar sizes.
  @param code Valid codes are 1 or 150 = 1.5 times, 2 or 200 = twice as big,
  3 or 300 = three times as big.
  */
  public void SetScrollBarSize(int code) {

    SetScrollBarSize(getHorizontalScrollBar(), false, code);
    SetScrollBarSize(getVerticalScrollBar(), true, code);

  }

  /**
  Sets the Scroll Bar size.
  @param bar The bar object.
  @param vert True for vertical scroll bar.
	@return size set
  */
  public static int SetScrollBarSize(JScrollBar bar, boolean vert, int code) {

		int ret = 0;

    if (bar != null) {

      Dimension pref = bar.getPreferredSize();

      if (vert) {

        pref.width = AdjustSize(code, pref.width);
				ret = pref.width;

			} else {

        pref.height = AdjustSize(code, pref.height);
				ret = pref.height;

			}

      bar.setPreferredSize(pref);

    }

		return ret;

  }

	/**
	Converts an original dimension to our sizes.
	*/
	private static int AdjustSize(int code, int origSize) {

		switch (code) {

			// One and a half times as big
			case 1:
      case SCROLLBAR_150:

				origSize *= 1.5;
				break;

			// Twice as big
			case 2:
      case SCROLLBAR_200:

				origSize *= 2;
				break;

			// Three times as big
			case 3:
      case SCROLLBAR_300:

				origSize *= 3;
				break;

		}

		return origSize;

	}

	/**
	Has the parent container add its listeners to the view.
	@param view The component being scrolled around in.
	*/
	private void AddListenersToView(Component view) {

		if (ParentCont != null)
			ParentCont.AddListeners(view);

	}

	/**
	Adds room for the vertical scroll bar when the preferred height exceeds
	the screen height.
	*/
	public Dimension getPreferredSize() {

		Dimension sup = super.getPreferredSize();
		Dimension screen = BASUTIL.GetScreenSize();

		// Add the vertical bar width to the preferred width when a vertical
		// scroll bar is required
		if (sup.height > screen.height)
			sup.width += getVerticalScrollBar().getPreferredSize().width;

		return sup;

	}

	/**
	Set background color.
	*/
	public void setBackground(Color bg) {

		super.setBackground(bg);

		// Set viewport color that is under the lower right square too
		JViewport viewPort = getViewport();

		if (viewPort != null)
			viewPort.setBackground(bg);

	}

	/**
	Pass along any disabling that happens to the control inside the
	scroll pane.
	*/
	public void setEnabled(boolean state) {

		if (isEnabled() != state) {

			// Set control state
			if (Control != null)
				Control.setEnabled(state);

			// Set base state
			super.setEnabled(state);

		}

	}

	/**
	Set foreground color.
	*/
	public void setForeground(Color fg) {

		super.setForeground(fg);

		// Set viewport color that is under the lower right square too
		JViewport viewPort = getViewport();

		if (viewPort != null)
			viewPort.setForeground(fg);

	}

	/**
	Sets a new view.
	@param view The component being scrolled around in.
	*/
	public void setViewportView(Component view) {

		if (Control != view) {

			// In case someone does an external set of the view...
			Control = view;
			AddListenersToView(view);
			super.setViewportView(view);

		}

	}

	/**
	Sets focus on the control we are scrolling.
	*/
	public void requestFocus() {

		if (Control != null)
			Control.requestFocus();

	}

}
