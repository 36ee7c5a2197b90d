/*
 * Gives an AWT window managed by SMARTWINMGR a top CONTAINER that is created on first use, can be
 * swapped for a SCROLLCONT, and is sized to the window minus its insets. It also attaches a help
 * button, records the OK and cancel buttons, turns generic button presses into BtnPressed(Button)
 * calls for subclasses, and shows the context menu.
 */
package com.garvilia.util;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.MouseEvent;

//
//	Functionality for AWT windows.
//	Has a top container that is sized to fill the window's client area.
//
abstract public class AWTWINDOW extends SMARTWINMGR
{
	/**
	 * Assigned only when SetHelp succeeds in AddHelpButton, so GetBtnHelp may return null.
	 */
	protected Button		BtnHelp;

	/**
	 * Makes GetTop's check-then-create of the top container atomic, so concurrent callers get one
	 * CONTAINER.
	 */
	private Object			TopLock	= new Object();

//	------------------------
//	CONSTRUCTOR
//	------------------------

	public AWTWINDOW(Window win, boolean allowClose, MCTRACE mc)
	{
		super(win, allowClose, mc);
		
		MC.Trace("AWTWINDOW");
	}

	public void AddHelpButton(CONTAINER cont, String label, String helpPage)
	{
		AddHelpButton(cont, label, helpPage, helpPage);
	}

	public void AddHelpButton(CONTAINER cont, String label, String appletHelp, String applicationHelp)
	{

		// The button is added to cont only when SetHelp returns true; otherwise nothing is added
		// and BtnHelp keeps its old value.
		if (SetHelp(appletHelp, applicationHelp))
			BtnHelp = cont.AddButton(label);
	}

	//
	//	Sizes the top container to fill the window's client area.
	//
	protected void BoundTop()
	{
		MC.TraceCall("AWTWINDOW.BoundTop()");
		
		//	The client area is the size of the window minus its insets
		Dimension Size = this.getSize();
		
		MC.TraceCall("AWTWINDOW.BoundTop() size:" + Size);
		
		CONTAINER cont = GetTop();
		
		Insets in = GetWin().getInsets();
		
		MC.Trace("AWTWINDOW.BoundTop() win bounds:" + GetWin().getBounds());
		MC.Trace("AWTWINDOW.BoundTop() Insets:" + in);
		
		// Example: a 400x300 window with insets left 4, right 4, top 30 and bottom 4 puts the top
		// at (4,30) with size 392x266.
		cont.BoundTop(	in.left, in.top, 
						Size.width - in.left - in.right, 
						Size.height - in.top - in.bottom);
		
		MC.Trace("AWTWINDOW.BoundTop size Top to " + cont.getBounds());
	}

	protected void BtnPressed(Button btn)
	{
		//NB  BtnPressed() can be overridden in the derived class to handle extra buttons etc.		
	}

	protected void BtnPressed(Object btn)
	{
		// A non-Button argument throws ClassCastException here.
		BtnPressed((Button)btn);		
	}

	protected void FinalLayoutAttempt(Window win, Container cont)
	{
		MC.Trace("AWTWINDOW.FinalLayoutAttempt() frame? " + (win instanceof Frame)
				+ " container:" + (cont instanceof CONTAINER));
		
		// Only a Frame whose container is a CONTAINER gets LayoutAttempt; any other pairing does
		// nothing.
		if (win instanceof Frame)
			if (cont instanceof CONTAINER)
				((CONTAINER) cont).LayoutAttempt();
	}

	protected Component GetBtnHelp()
	{
		return BtnHelp;
	}
	
	public CONTAINER GetScrollTop()
	{
		if (!IsTopSet())
		{
			Top = new SCROLLCONT(GetWin(), this, MC);
		}
		else if (!(Top instanceof SCROLLCONT))
		{
			MC.Trace("AWTWINDOW.GetScrollTop() Replacing existing Top.");

			// An existing non-scroll top is replaced through SetTop, whereas a missing one is
			// assigned to Top directly.
			SetTop(new SCROLLCONT(GetWin(), this, MC));
		}

		return (SCROLLCONT) Top;
	}

	public CONTAINER GetTop()
	{
		synchronized (TopLock)
		{
			// If GetScrollTop already set a SCROLLCONT, that is returned here, since SCROLLCONT is
			// a CONTAINER.
			if (!IsTopSet())
				Top = new CONTAINER(GetWin(), this, MC);

			return (CONTAINER) Top;
		}
	}

	protected Container GetTopCont()
	{
		return GetTop();
	}
	
	protected boolean IsButton(Object obj)
	{
		return (obj instanceof Button);
	}
	
	//
	//	Disables focus traversal keys on every control, recursing into nested containers
	//
	public void SetAllDisableFocus(CONTAINER cont)
	{
		int NumControls = cont.getComponentCount();

		for (int i = 0; i < NumControls; i++)
		{
			Component Comp = cont.getComponent(i);

			// Nested CONTAINERs are recursed into rather than passed to DisableFocusTraversalKeys
			// themselves.
			if (Comp instanceof CONTAINER)
				SetAllDisableFocus((CONTAINER) Comp);
			else
				DisableFocusTraversalKeys(Comp, MC);
		}
	}

	public void SetCancelButton(Button btnCancel)
	{
		BtnCancel = btnCancel;
	}
	
	protected void SetInitFocus()
	{
		GetTop().SetInitFocus();
	}

	public void SetOKButton(Button btnOK)
	{
		BtnOK = btnOK;
	}

	
	protected void ShowContextMenu(Component comp, MouseEvent evt)
	{
		CONTEXTMENU.ShowMenu(evt, DefaultContextMenuHandler, MC);
	}

}
