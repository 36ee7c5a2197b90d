package com.garvilia.util.swing;

import com.garvilia.util.CONTAINER;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.SMARTWINMGR;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
Swing window manager.	Abstracts out some of the basic window functions
for Swing windows.
*/
public abstract class SWINGWIN extends SMARTWINMGR
implements ListSelectionListener {

	/**	The Help button.	*/
	protected JButton BtnHelp;

	/**	Returns the content pane of the underlying Swing window.	*/
	protected abstract Container GetContentPane();

	/**
	Creates a new SWINGWIN class with Swing mode.
	@param allowClose indicates the window can be closed via the Close button.
	*/
	public SWINGWIN(boolean allowClose, MCTRACE mc) {

		super(null, allowClose, mc);
		SWINGUTIL.SetLookAndFeel();

	}

	/**
	Adds a Help button to window if the help page can be displayed.
	If not, nothing happens.
	@param cont The JCONTAINER to add the button to.
	@param label String that will appear on button face.
	@param helpPage The HTML page to display.
	*/
	public void AddHelpButton(JCONTAINER cont, String label,
	String helpPage) {

		AddHelpButton(cont, label, helpPage, helpPage);

	}

	/**
	Adds a Help button to window if the help page can be displayed.
	If not, nothing happens.
	@param cont The JCONTAINER to add the button to.
	@param label String that will appear on button face.
	@param appletHelp The online HTML page to display.
	@param applicationHelp The client-side HTML page to display.
	*/
	public void AddHelpButton(JCONTAINER cont, String label,
	String appletHelp, String applicationHelp) {

		// If we have access to the help file, add the button
		if (SetHelp(appletHelp, applicationHelp))
			BtnHelp = cont.AddButton(label);

	}

	/**
	Bounds the Top Cont for automatic row layout.	The real boundary
	in a window is based on the client area and not what we think of
	as the window in Windows.	This function bounds the client area.
	*/
	protected void BoundTop() {

		Dimension size = getSize();
		JCONTAINER top = GetJTop();
		Insets in = GetWin().getInsets();
		int shift = GetContentPaneY();
		top.BoundTop(0, 0, size.width - in.left - in.right, size.height -
		in.top - in.bottom - shift);

	}

	/**
	We subtract the bounds() of the content pane Y from the height of the
	window so we get the true client area height.
	@return Y of content pane.
	*/
	public int GetContentPaneY() {

		return GetContentPane().getBounds().y;

	}

	/**
	This will get called when a button is pressed in a JWindow or JDialog.
	When applications needs a button event, they'll override BtnOK() or
	explicitly track the ActionListener in the AddButton() method.
	@param btn The button that was pressed.
	*/
	protected void BtnPressed(JButton btn) { }

	/**
	Abstract super implementation.
	@param obj An object that is a button type.
	*/
	protected void BtnPressed(Object obj) {

		BtnPressed((JButton) obj);

	}

	/**
	Returns the Help button so we can use sibling type versions of the
	classes with different button types.
	*/
	protected Component GetBtnHelp() {

		return BtnHelp;

	}

	/**
	Lazy instantiation method to return a top container.  The top container
	is where all components go.
	*/
	public synchronized JCONTAINER GetJTop() {

		if (Top == null)
			Top = new JCONTAINER(GetWin(), this, MC);

		return (JCONTAINER) Top;

	}

	/**
	Not supported for Swing windows; reports a programming error.
	*/
	public CONTAINER GetScrollTop() {

		MC.TraceProgError("Swing window.  Don't Call GetScrollTop().");
		return null;

	}

	/**
	Not supported for Swing windows; reports a programming error.
	*/
	public CONTAINER GetTop() {

		MC.TraceProgError("Swing window.  Call GetJTop().");
		MC.TraceStack("GetTop() Called");
		return null;

	}

	/**
	Returns the top JCONTAINER.
	*/
	protected Container GetTopCont() {

		return GetJTop();

	}

	/**
	Returns true if the component is a button type.	We need this so we
	can do a generic button press.
	@param obj A component that could be a button.
	@return True if the component is a button.
	*/
	protected boolean IsButton(Object obj) {

		return (obj instanceof JButton);

	}

	/**
	Handles a list double click.  Subclasses override this to handle it.
	*/
	protected void ListDblClick(JList lst) { }

	/**
	Forces us to do our own layout for the JCOntainer Top.
	*/
	protected void NullLayout() {

		GetContentPane().setLayout(null);

	}

	/**
	Sets the background color of the content pane too.
	*/
	public void setBackground(Color c) {

		super.setBackground(c);
		GetContentPane().setBackground(c);

	}

	/**
	For swing subclasses only.
	@param cancel The cancel button.
	*/
	public void SetCancelButton(JButton cancel) {

		BtnCancel = cancel;

	}

	/**
	Sets the foreground color of the content pane too.
	*/
	public void setForeground(Color c) {

		super.setForeground(c);
		GetContentPane().setForeground(c);

	}

	/**
	Sets the initial focus in the top container.
	*/
	protected void SetInitFocus() {

		GetJTop().SetInitFocus();

	}

	/**
	For swing subclasses only.
	@param ok The OK button.
	*/
	public void SetOKButton(JButton ok) {

		BtnOK = ok;

	}

	/**
	Shows the Swing popup context menu.
	@param comp The component that is capturing the event.
	@param e MouseEvent that we need to handle.
	*/
	protected void ShowContextMenu(Component comp, MouseEvent e) {

		JCONTEXTMENU.ShowMenu(e, DefaultContextMenuHandler, MC);

	}

	/**
	Standard Swing ListListener implementation that forwards the event.
	*/
	public void valueChanged(ListSelectionEvent evt) {

		FireSwingEvent((Component) evt.getSource(), evt);

	}

}
