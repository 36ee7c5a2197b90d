package com.garvilia.util;

import java.awt.Frame;
import java.awt.MenuBar;
import java.lang.reflect.Method;

/**
 * An implementation of AWTWINDOW that uses the AWT Frame class to provide a
 * window which initially has no parent.
 * 
 * @see AWTWINDOW
 * @see Frame
 */
public class FRAME extends AWTWINDOW {
	public static final int NORMAL = Frame.NORMAL;
	public static final int ICONIFIED = Frame.ICONIFIED;

	//
	//
	// Constructor.
	public FRAME(String title, boolean allowClose, MCTRACE mc) {
		super(CreateFrame(title), allowClose, mc);
		mc.Trace("FRAME");
	}

	/**
	 * Adds a <i>Menu</i> to the <i>Component</i>.
	 * 
	 * @param menus
	 *            The <i>Menus</i> to add to the <i>Component</i>.
	 */
	public void AddMenuBar(MenuBar menus) {
		Frame win = GetFrame();
		// Fixed size of 638 by 470 pixels is applied each time a menu bar is added, overriding any
		// earlier size.
		win.setSize(638, 470);
		win.setMenuBar(menus);
	}

	/**
	 * Creates a generic AWT Frame with the given title. A trailing "..." is
	 * removed from the title if it is present.
	 * 
	 * @param title
	 *            The title of the AWT Frame.
	 * @return The newly created AWT Frame.
	 */
	private static Frame CreateFrame(String title) {
		//
		// Strip off any trailing "...".
		//
		return new Frame(BASUTIL.RemoveSuffix(title, "...").trim());
	}

	/**
	 * Set the minimized state of the Frame.
	 * <p/>
	 * 
	 * @param isMinimized
	 *            The new state of the Frame. Set to <b>TRUE</b> to minimized the
	 *            window.
	 */
	public void SetMinimized(boolean isMinimized) {
		// Skips the call when the frame is already in the requested state.
		if (isMinimized == IsMinimized())
			return;
		try {
			Frame frame = GetFrame();
			Class c = frame.getClass();
			// Looked up by reflection so the class still loads where Frame has no setState; any
			// failure is only traced.
			Method setState = c.getMethod("setState", new Class[] { int.class });
			if (isMinimized)
				setState.invoke(frame, new Object[] { new Integer(ICONIFIED) });
			else
				setState.invoke(frame, new Object[] { new Integer(NORMAL) });
		} catch (Exception e) {
			MC
					.Trace("FRAME.SetMinimized( " + isMinimized + " ) failed: "
							+ "must be using JDK 1.2 or higher.");
		}
	}
}
