package com.garvilia.util;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.MouseEvent;

/**
 * Adds enhanced awt window management.
 */
public abstract class AWTWINDOW extends SMARTWINMGR
{
protected Button BtnHelp;
private Object TopLock = new Object();

/******************************************************************************
* Constructor for use by subclass.  Provides common functionality.
*
* CAUTION!!!  Don't create any components yet.  This derived class may not
* yet be initialized.
*/
public AWTWINDOW (Window win, boolean AllowClose, MCTRACE mc)
	{
	super (win, AllowClose, mc);
	}

/******************************************************************************
* Adds a help button to the given container.  Use in conjunction with SetHelp.
*/
public void AddHelpButton (CONTAINER Cont, String BtnText, String HelpID)
	{
	AddHelpButton (Cont, BtnText, HelpID, HelpID);
	}

/******************************************************************************
* Adds a help button to the given container if the help could be set.
*/
public void AddHelpButton (CONTAINER Cont, String BtnText,
			String AppletHelpID, String AppletOrAppHelpID)
	{
	if (SetHelp (AppletHelpID, AppletOrAppHelpID))
		BtnHelp = Cont.AddButton (BtnText);
	}

/******************************************************************************
* Sets bounds on the top level window.  Shrinks the window based
* upon inset values.
*/
protected void BoundTop()
	{
	Dimension Size = this.getSize();
	CONTAINER Top = GetTop();
	Insets in = GetWin().getInsets();
	Top.BoundTop (in.left, in.top, (Size.width - in.left - in.right),
				(Size.height - in.top - in.bottom));
	}

/******************************************************************************
* Handles the Button Press Event.
*/
protected void BtnPressed (Button Btn)
	{
	}

/******************************************************************************
* Handles the Button Press Event.
*/
protected void BtnPressed (Object Obj)
	{
	BtnPressed ((Button)Obj);
	}

/******************************************************************************
* Perform any final layout changes.
*/
protected void FinalLayoutAttempt (Window Win, Container Top)
	{
	if (Win instanceof Frame)
		if (Top instanceof CONTAINER)
			((CONTAINER)Top).LayoutAttempt();
	}

/******************************************************************************
* Returns the Component representation of the help button.
*/
protected Component GetBtnHelp()
	{
	return BtnHelp;
	}

/******************************************************************************
* Get top container as a scrolled container.
*/
public CONTAINER GetScrollTop()
	{
	if (!IsTopSet())
		Top = new SCROLLCONT (GetWin(), this, MC);
	else if (!(Top instanceof SCROLLCONT))
		{
		MC.Trace ("AWTWINDOW.GetScrollTop() Replacing existing Top.");
		SetTop (new SCROLLCONT (GetWin(), this, MC));
		}

	return (SCROLLCONT)Top;
	}

/******************************************************************************
* This function returns the "top level" container. The
* application can use his container however he likes, such as
* by invoking AddControl().  Use it as a container if you want
* to add other container components.
*/
public CONTAINER GetTop()
	{
	synchronized (TopLock)
		{
		if (!IsTopSet())
			Top = new CONTAINER (GetWin(), this, MC);

		return (CONTAINER)Top;
		}
	}

/******************************************************************************
* This function returns the "top level" container. The
* application can use his container however he likes, such as
* by invoking AddControl().  Use it as a container if you want
* to add other container components.
*/
protected Container GetTopCont()
	{
	return GetTop();
	}

/******************************************************************************
* Returns true if the object is a button.
*/
protected boolean IsButton (Object Obj)
	{
	return (Obj instanceof Button);
	}

/******************************************************************************
* Recursive function used to disable focus traversal keys for every component.
*/
public void SetAllDisableFocus (CONTAINER Con)
	{
	int NumControls = Con.getComponentCount();
	for (int i = 0; i < NumControls; i++)
		{
		Component Comp = Con.getComponent(i);
		if (Comp instanceof CONTAINER)
			SetAllDisableFocus ((CONTAINER)Comp);
		else
			DisableFocusTraversalKeys (Comp, MC);
		}
	}

/******************************************************************************
* Sets the cancel button.
*/
public void SetCancelButton (Button Value)
	{
	BtnCancel = Value;
	}

/******************************************************************************
* Sets the initial focus.
*/
protected void SetInitFocus()
	{
	GetTop().SetInitFocus();
	}

/******************************************************************************
* Sets the OK button.
*/
public void SetOKButton (Button Value)
	{
	BtnOK = Value;
	}

/******************************************************************************
* Shows the context menu using the DefaultContextMenuHandler.
*/
protected void ShowContextMenu (Component MouseAwareComp, MouseEvent e)
	{
	CONTEXTMENU.ShowMenu (e, DefaultContextMenuHandler, MC);
	}
}
