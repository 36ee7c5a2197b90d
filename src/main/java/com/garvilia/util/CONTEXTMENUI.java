package com.garvilia.util;

import java.awt.Component;

public interface CONTEXTMENUI {
    int DONT_SHOW_MENU = -1;
    int SHOW_ONLY_THIS_MENU = 1;

    // If you don't want to display the menu (for example, if you switch to another menu
    // or you trigger a menu whose default action is to do nothing), return DONT_SHOW_MENU
    int CMCreateContextMenuItems(Object menu, Component relComp);
}
