package com.garvilia.util.swing;

import com.garvilia.util.BASECONTEXTMENU;
import com.garvilia.util.CONTEXTMENUI;
import com.garvilia.util.MCTRACE;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
Context menu using Java Swing.
*/
public class JCONTEXTMENU extends BASECONTEXTMENU {

	private static final String CLASS = "JCONTEXTMENU";

	/**
	A JCONTEXTMENU is backed by a JPopupMenu.
	*/
	private JCONTEXTMENU(MouseEvent evt, CONTEXTMENUI defaultListener,
	MCTRACE mc) {

		super(evt, defaultListener, mc);

	}

	/**
	Factory method to create the generic context menu holder for the Swing
	version of the CONTEXTMENU.
	*/
	protected Object CreatePopupMenu() {

		return new JPopupMenu();

	}

	/**
	Static method to display a JCONTEXTMENU using Swing.
	*/
	public static void ShowMenu(MouseEvent evt, CONTEXTMENUI defaultHandler,
	MCTRACE mc) {

		new JCONTEXTMENU(evt, defaultHandler, mc).DisplayPopup();

	}

	/**
	Swing code to show the popup menu.
	*/
	protected void ShowPopup(Object menuObj, Component comp, int x, int y) {

		JPopupMenu popup = (JPopupMenu) menuObj;
		popup.setVisible(true);
		popup.show(comp, x, y);

	}

}
