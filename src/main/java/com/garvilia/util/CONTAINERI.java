package com.garvilia.util;

import java.awt.Color;
import java.awt.Component;
import java.util.Map;

/**
 * Defines common container functionality so that AWT and non-AWT components can
 * be added easily.
 */
public interface CONTAINERI
{
	/**
	 * Whether or not to change the size of the container object during margin
	 * formatting. Other options are resize or expand only.
	 */
	public static final int DONT_RESIZE_CONT = 0x0000;
	/** See description for DONT_RESIZE_CONT */
	public static final int RESIZE_CONT = 0x0001;
	/** See description for DONT_RESIZE_CONT */
	public static final int EXPAND_ONLY_CONT = 0x0002;

	/**
	 * Whether or not to change the size of the window object during margin
	 * formatting.
	 */
	public static final int DONT_RESIZE_WIN = 0x0000;
	/** See description for DONT_RESIZE_WIN */
	public static final int RESIZE_WIN = 0x0004;
	/** See description for DONT_RESIZE_WIN */
	public static final int EXPAND_ONLY_WIN = 0x0008;

	/** If the dialog is too big to fit on screen, then try to shrink it */
	public static final int SHRINK_CONTROLS = 0x0010;

	/** Combined options for control sizing */
	public static final int RESIZE = RESIZE_CONT | RESIZE_WIN;
	/** See description for RESIZE */
	public static final int DONT_RESIZE = DONT_RESIZE_CONT | DONT_RESIZE_WIN;
	/** See description for RESIZE */
	public static final int EXPAND_ONLY = EXPAND_ONLY_CONT | EXPAND_ONLY_WIN;

	/** Border styles */
	public static final int NO_BORDERS = 0;
	/** See description for NO_BORDERS */
	public static final int LINE = 1;
	/** See description for NO_BORDERS */
	public static final int CHISELED = 2;
	/** See description for NO_BORDERS */
	public static final int RAISED = 3;
	/** See description for NO_BORDERS */
	public static final int DEPRESSED = 4;

	/** Options for Color Changes */
	public static final int CHANGE_BUTTONS = 0x00000001;
	/** See description for CHANGE_BUTTONS */
	public static final int CHANGE_TEXTCOMPONENTS = 0x00000002;
	/** See description for CHANGE_BUTTONS */
	public static final int CHANGE_CONTAINERS = 0x00000004;
	/** See description for CHANGE_BUTTONS */
	public static final int CHANGE_LABELS = 0x00000008;
	/** See description for CHANGE_BUTTONS */
	public static final int CHANGE_CHECKBOXES = 0x00000010;
	/** See description for CHANGE_BUTTONS */
	public static final int CHANGE_LINES = 0x00000020;
	/** See description for CHANGE_BUTTONS */
	public static final int CHANGE_TREES = 0x00000040;
	/** See description for CHANGE_BUTTONS */
	public static final int CHANGE_TABLES = 0x00000080;
	/** See description for CHANGE_BUTTONS */
	public static final int CHANGE_SCROLLS = 0x00000100;

	/** Set control flows and position */
	public static final int NEW_LINE = 1;
	/** See description for NEW_LINE */
	public static final int DONT_SIZE_BUTTON = 2;
	/** See description for NEW_LINE */
	public static final int CENTER_LINE = 4;
	/** See description for NEW_LINE */
	public static final int RIGHT_JUSTIFY_LINE = 8;
	/** See description for NEW_LINE */
	public static final int FULL_WIDTH = 16;
	/** See description for NEW_LINE */
	public static final int SHARE_WIDTH = 32;
	/** See description for NEW_LINE */
	public static final int FULL_HEIGHT = 64;
	/** See description for NEW_LINE */
	public static final int AUTO_SIZE = 80;
	/** See description for NEW_LINE */
	public static final int VALIGN_CENTER = 128;
	/** See description for NEW_LINE */
	public static final int VALIGN_BOTTOM = (256);
	/** See description for NEW_LINE */
	public static final int COLUMN_START = 512;
	/** See description for NEW_LINE */
	public static final int COLUMN_END = 1024;
	/** See description for NEW_LINE */
	public static final int COLUMN_PAUSE = 2048;
	/** See description for NEW_LINE */
	public static final int COLUMN_RESUME = 4096;
	/** See description for NEW_LINE */
	public static final int CENTER_IN_COLUMN = 8192;
	/** See description for NEW_LINE */
	public static final int PREV_COLUMN = 16384;
	/** See description for NEW_LINE */
	public static final int RIGHT_JUSTIFY_IN_COLUMN = 32768;
	/** See description for NEW_LINE */
	public static final int HEIGHT_150 = 65536;
	/** See description for NEW_LINE */
	public static final int HEIGHT_DOUBLE = 131072;
	/** See description for NEW_LINE */
	public static final int HEIGHT_TRIPLE = 262144;
	/** See description for NEW_LINE */
	public static final int CUSTOM_SIZE = 1048576;

	public abstract Component Add(Component comp);

	public abstract Component AddTextLabel(String text);

	public abstract void AddListenerToControl(Component control, Object listener);

	public abstract void AddListeners(Component comp);

	/**
	 * The components argument is a mask made from the CHANGE_ flags. The overloads take two, four
	 * or six colors.
	 */
	public abstract void ChangeComponentColors(int components, Color colorA, Color colorB);

	public abstract void ChangeComponentColors(int components, Color colorA, Color colorB, Color colorC, Color colorD);

	public abstract void ChangeComponentColors(int components, Color colorA, Color colorB, Color colorC, Color colorD, Color colorE, Color colorF);

	/**
	 * After the frame has been composed, give a chance to display negative space.
	 */
	public abstract void EnableLayout();

	/**
	 * The options argument is a mask made from the CONT, WIN, RESIZE and SHRINK_CONTROLS flags.
	 */
	public abstract void Format(int options);

	public abstract Map GetSmartControlMap();

	public abstract SMARTUPDATER GetUpdater();

	/**
	 * For components that have a single contained component added like a scroll
	 * pane. The default behavior for Format() is to treat all components added to
	 * the container as individuals and not a group. For scroll panes, format should
	 * treat them as one and handle any containers.
	 */
	public abstract boolean IsTreatContainerAsControl();

	/**
	 * Set this attribute if SMARTUPDATER has a source.
	 */
	public abstract void SetSmartControlMap(Map smart);

	public abstract void NextLine();

	/**
	 * The option argument takes the layout flags, such as CENTER_LINE or RIGHT_JUSTIFY_LINE.
	 */
	public abstract void NextLine(int option);
}
