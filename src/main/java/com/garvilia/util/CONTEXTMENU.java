package com.garvilia.util;

import java.awt.Component;
import java.awt.PopupMenu;
import java.awt.event.MouseEvent;

/**
 * Simple class for displaying a popup menu.  To display a menu,
 * when a Mouse event is detected.<br />
 *<br />
 * e.x. of MouseReleased Code:<br />
 *   CONTEXTMENUI menuCreator = this;  <br />
 *   if (evt.isPopupTrigger())<br />
 *      { CONTEXTMENU.ShowMenu(evt,menuCreator,mc); } <br />
 *<br />
 * e.x. of CMCreateContextMenuItems Code:<br />
 *                                        <br />
 *    Menu menu = (Menu) obj;              <br />
 *                                          <br />
 *    MenuItem item = new MenuItem("item name"); <br />
 *    item.addActionListener(this); // Listen for clicks. <br />
 *                                          <br />
 *    menu.add(item);                       <br />
 *
 */
public class CONTEXTMENU extends BASECONTEXTMENU {
    private static final String CLASS = "CONTEXTMENU";

    private CONTEXTMENU(MouseEvent evt, CONTEXTMENUI defaultListener, MCTRACE mc) {
        super(evt, defaultListener, mc);
    }

    @Override
    protected Object CreatePopupMenu() {
        return new PopupMenu();
    }

    /**
     * Creates a context menu for the specified defaultHandler
     * and displays it.
     * @param evt
     * @param defaultHandler
     * @param mc
     */
    public static void ShowMenu(MouseEvent evt, CONTEXTMENUI defaultHandler, MCTRACE mc) {
        CONTEXTMENU c = new CONTEXTMENU(evt, defaultHandler, mc);
        c.DisplayPopup();
    }

    /**
     * Displays the popup menu.
     * @param menuObj
     * @param comp
     * @param x
     * @param y
     */
    @Override
    protected void ShowPopup(Object menuObj, Component comp, int x, int y) {
        PopupMenu popup = (PopupMenu)menuObj;
        comp.add(popup);
        popup.show(comp, x, y);
    }
}
