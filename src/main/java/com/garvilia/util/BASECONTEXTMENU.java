package com.garvilia.util;

import java.awt.Component;
import java.awt.event.MouseEvent;

/**
* This is the base class of the context menu manager class.
*/
/*****************************************************************************
* Implements helper methods to create popup menus based upon the platform.
*/
public abstract class BASECONTEXTMENU
{
private static final String CLASS = "BASECONTEXTMENU";
protected static final boolean DEBUG = false;
protected MouseEvent Evt;
protected CONTEXTMENUI DefaultListener;
protected MCTRACE MC;
protected CONTEXTMENUI MenuListener;

/*****************************************************************************
* Foundation implementation for building a popup menu.
*/
protected abstract Object CreatePopupMenu();

/*****************************************************************************
* Implementation for displaying a popup menu.
*/
protected abstract void ShowPopup (Object Menu, Component MouseAwareComp,
		int X, int Y);

/*****************************************************************************
* Stores the mouse event, the default listener and the trace object.
*/
protected BASECONTEXTMENU (MouseEvent Evt, CONTEXTMENUI DefaultListener,
		MCTRACE MC)
	{
	this.Evt = Evt;
	this.DefaultListener = DefaultListener;
	this.MC = MC;
	}

/*****************************************************************************
* Create a popup menu for the event specified.  You may change the menu
* as desired.
*/
protected void DisplayPopup()
	{
	// This should walk up until it finds target listener or use
	// the App listener.
	Component MouseAwareComp = Evt.getComponent();

	Object Menu = CreatePopupMenu();
	if (Menu != null)
		{
		FindSpecificListener (MouseAwareComp, DefaultListener);
		if (MenuListener != null)
			{
			int MenuResult = MenuListener.CMCreateContextMenuItems (Menu,
						MouseAwareComp);
			if (MenuResult != -1)
				ShowPopup (Menu, MouseAwareComp, Evt.getX(), Evt.getY());
			}
		}
	}

/*****************************************************************************
* Walk up the hierarchy to see if we find a custom listener.  Specific
* definitions override inherited definitions.
*/
private void FindSpecificListener (Component MouseAwareComp,
						CONTEXTMENUI DefaultHandler)
	{
	CONTEXTMENUI Listener = DefaultHandler;
	while (MouseAwareComp != null)
		{
		if (MouseAwareComp instanceof CONTEXTMENUI)
			{
			Listener = (CONTEXTMENUI)MouseAwareComp;
			break;
			}

		MouseAwareComp = MouseAwareComp.getParent();
		}

	MenuListener = Listener;
	}
}
