package com.garvilia.util.swing;

import com.garvilia.util.MCTRACE;

import java.awt.Container;

import javax.swing.JWindow;

/**
Window manager wrapper for a JWindow.
*/
public class JWINDOW extends SWINGWIN {

	/**
	Creates a new Jwindow.
	*/
	public JWINDOW(MCTRACE mc) {

		super(true, mc);
		SetWin(new JWindow(), true);
		SetCloseOnOK(true);

	}

	/**
	Returns the content pane of the underlying JWindow.
	*/
	protected Container GetContentPane() {

		return ((JWindow) GetWin()).getContentPane();

	}

}
