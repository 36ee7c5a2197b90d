/*
 * Adapts the generic window manager base to Swing. It lazily builds a JCONTAINER as the top
 * container and sizes it to the window's interior below the content pane's offset. Colors, layout,
 * focus, context menus and list selection events go through the content pane that each subclass
 * supplies via GetContentPane. Button presses that arrive as Object are narrowed to JButton and
 * passed to an overridable hook. Callers must use GetJTop, because GetTop and GetScrollTop only
 * log an error and return null.
 */
package com.garvilia.util.swing;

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

public abstract class SWINGWIN extends SMARTWINMGR implements ListSelectionListener
{
    //========================================================
    //== Protected Members
    //========================================================

    protected JButton BtnHelp;

    //========================================================
    //== Protected Methods
    //========================================================

    protected abstract Container GetContentPane();

    //========================================================
    //== Public Methods
    //========================================================

    public SWINGWIN(boolean AllowClose,
                    MCTRACE AMC)
    {
        // Passes null as the first base argument, then applies the look and feel to the frame
        // returned by GetFrame.
        super(null, AllowClose, AMC);
        SWINGUTIL.SetLookAndFeel(AMC, GetFrame());
    }

    public void AddHelpButton(JCONTAINER cont,
                              String caption,
                              String HelpPage)
    {
        // Uses one page for both the applet and the application case.
        AddHelpButton(cont, caption, HelpPage, HelpPage);
    }

    public void AddHelpButton(JCONTAINER cont,
                              String caption,
                              String AppletHelpPage,
                              String ApplicationHelpPage)
    {
        // The button is created only when SetHelp accepts the pages; otherwise BtnHelp stays null
        // and GetBtnHelp returns null.
        if (SetHelp(AppletHelpPage, ApplicationHelpPage)) {
            BtnHelp = cont.AddButton(caption);
        }
    }

    @Override
    protected void BoundTop()
    {
        Dimension size = getSize();
        JCONTAINER top = GetJTop();

        Insets in = GetWin().getInsets();
        int shift = GetContentPaneY();
        // The top container fills the window minus its insets and the content pane's y offset. For
        // example, a 400x300 window with insets top 30, left 4, bottom 4 and right 4, plus a shift
        // of 20, gives 392 by 246.
        top.BoundTop(0,
                     0,
                     size.width - in.left - in.right,
                     size.height - in.top - in.bottom - shift);
    }

    public int GetContentPaneY()
    {
        return GetContentPane().getBounds().y;
    }

    protected void BtnPressed(JButton btn)
    {
    }

    @Override
    protected void BtnPressed(Object Obj)
    {
        // The cast assumes a JButton, so any other object raises ClassCastException; IsButton
        // gives the matching test.
        BtnPressed((JButton) Obj);
    }

    @Override
    protected Component GetBtnHelp()
    {
        return BtnHelp;
    }

    public synchronized JCONTAINER GetJTop()
    {
        MC.TraceCall("SWINGWIN.GetJTop Top:" + Top);
        // Synchronized so that concurrent first calls create only one JCONTAINER; later calls
        // reuse the stored Top.
        if (Top == null) {
            MC.Trace("Creating Top.");

            Top = new JCONTAINER(GetWin(), this, MC);
        }

        return (JCONTAINER) Top;
    }

    public JCONTAINER GetScrollTop()
    {
        MC.TraceProgError("Swing window.  Don't Call GetScrollTop().");
        return null;
    }

    public JCONTAINER GetTop()
    {
        MC.TraceProgError("Swing window.  Call GetJTop().");
        MC.TraceStack("GetTop() Called");
        return null;
    }

    @Override
    protected Container GetTopCont()
    {
        return GetJTop();
    }

    @Override
    protected boolean IsButton(Object Obj)
    {
        return Obj instanceof JButton;
    }

    protected void ListDblClick(JList lst)
    {
    }

    @Override
    protected void NullLayout()
    {
        GetContentPane().setLayout(null);
    }

    @Override
    public void setBackground(Color c)
    {
        super.setBackground(c);
        // Colors both the window and its content pane so that the two match.
        GetContentPane().setBackground(c);
    }

    public void SetCancelButton(JButton cancel)
    {
        BtnCancel = cancel;
    }

    @Override
    public void setForeground(Color fg)
    {
        super.setForeground(fg);
        GetContentPane().setForeground(fg);
    }

    @Override
    protected void SetInitFocus()
    {
        GetJTop().SetInitFocus();
    }

    public void SetOKButton(JButton ok)
    {
        BtnOK = ok;
    }

    @Override
    protected void ShowContextMenu(Component comp, MouseEvent mouseevent)
    {
        // The component argument is ignored; the menu is placed from the mouse event and uses
        // DefaultContextMenuHandler.
        JCONTEXTMENU.ShowMenu(mouseevent, DefaultContextMenuHandler, MC);
    }

    //================================================
    //== ListSelectionListener Implementation
    //================================================

    @Override
    public void valueChanged(ListSelectionEvent evt)
    {
        // Forward this event as a swing event
        FireSwingEvent((Component) evt.getSource(), evt);
    }
}
