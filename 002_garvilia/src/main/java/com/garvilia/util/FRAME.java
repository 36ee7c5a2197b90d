/*
 * Creates the application's AWT frame with any trailing "..." stripped from the title. It sets a
 * fixed size when a menu bar is attached. It switches between minimized and normal state by
 * calling setState through reflection.
 */
package com.garvilia.util;

import java.awt.Frame;
import java.awt.MenuBar;
import java.lang.reflect.Method;

/*
Application frame window.
*/
public class FRAME extends AWTWINDOW {
  public static final int NORMAL= 0;
  public static final int ICONIFIED= 1;

  public FRAME(String title, boolean allowClose, MCTRACE mc) {
    super(CreateFrame(title), allowClose, mc);
  }

  public void AddMenuBar(MenuBar menus) {
    Frame win= GetFrame();
    // The fixed 638 by 470 size is applied before the menu bar is set.
    int width= 638;
    int height= 470;
    win.setSize(width, height);
    win.setMenuBar(menus);
  }

  private static Frame CreateFrame(String title) {
    return new Frame(BASUTIL.RemoveSuffix(title, "...").trim()); //remove trailing '...' from the title
  }

  public void SetMinimized(boolean isMinimized) {
    // Acts only when the requested state differs; 1 and 0 match AWT's Frame.ICONIFIED and
    // Frame.NORMAL. Any lookup or call failure is traced, leaving the state unchanged.
    if (isMinimized != IsMinimized()) {
      try {
        //setState is called by reflection; it fails on VMs older than JDK 1.2
        Frame frame= GetFrame();
        Class c= frame.getClass();
        Method setState= c.getMethod("setState", new Class[]{ int.class });

        if (isMinimized)
          setState.invoke(frame, new Object[]{new Integer(ICONIFIED)});
        else
          setState.invoke(frame, new Object[]{new Integer(NORMAL)});
      }
      catch (Exception e) {
        MC.Trace("FRAME.SetMinimized( " + isMinimized + " ) failed: must be using JDK 1.2 or higher.");
      }
    }
  }
}
