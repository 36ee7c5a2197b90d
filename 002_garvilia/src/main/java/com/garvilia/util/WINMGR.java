/*
 * Wraps an AWT Window, either a Frame or a Dialog, as the base for the program's dialogs and
 * frames. Subclasses supply the top container, its bounding, focus and context-menu behaviour
 * through abstract hooks. Action, item, key and the focus, mouse and text handlers route OK,
 * Cancel, Next, Save and Help to overridable handlers, and send other events through FireEvent to
 * EventFired and revalidation. A static registry, AllWindows, is filled by Display and emptied by
 * CloseWindow; it is used for lookup by class, closing all windows, toggling visibility, and
 * switching always-on-top off while a dialog shows. Placement centres on the screen or a chosen
 * window, then can be overridden by default bounds or a rectangle kept in PARAMSTORAGE, which is
 * written back on close.
 */
package com.garvilia.util;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.TextEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JTextArea;
import javax.swing.JTextPane;

/** Window Manager for creating stand alone windows and dialog boxes. */
public abstract class WINMGR implements CONTAINERLAYOUTI, ActionListener, ItemListener, KeyListener,
    MCTRACE.MCTRACEACCEPTORI {

  private static final String CLASS = "WINMGR";
  private static final boolean DEBUG = false;

  public static final boolean ALLOW_CLOSE = true;
  public static final boolean DISALLOW_CLOSE = false;
  /**
   * Result codes stored in BtnPressed and returned by Display; NONE marks a close with no button
   * recorded, UNKNOWN marks nothing handled yet.
   */
  public static final int OK = 1, CANCEL = 2;
  public static final int NONE = 0;
  public static final int UNKNOWN = -1;
  private static final int MAXIMIZED_BOTH = Frame.MAXIMIZED_BOTH;
  private static final int NORMAL = Frame.NORMAL;
  private static final String WIN_LOC = "WinLoc";

  protected MCTRACE MC;
  public Component BtnOK;
  public Component BtnCancel;
  public Component BtnNext; // Next is different that OK, CANCEL
  public Component BtnSave; // optional, different than OK, Cancel, Next

  /**
   * Starts at UNKNOWN; OK and CANCEL are set by the button handlers and by windowClosing, and
   * CloseWindow turns a remaining UNKNOWN into NONE.
   */
  protected int BtnPressed = UNKNOWN;
  protected String AppletHelp;
  protected String ApplicationHelp;

  /**
   * When false, BtnOK and BtnNext only record OK and leave the window open for the caller to
   * close.
   */
  private boolean CloseOnOK = false; // default does NOT close window, user or code must call

  /**
   * True once a location has been applied; PositionWindow then skips centring unless the window
   * size has changed since PosSize was recorded.
   */
  protected boolean Positioned = false; // for latest setLocation call!!!!
  /**
   * Used by PositionWindow only while that window is visible; otherwise the window is centred on
   * the screen.
   */
  private Window CenterOnFrame; // give a frame to center on, not whole screen
  private PARAMSTORAGE WinLocStorage;
  private boolean SaveSize;
  private String WinPrefix = null;
  /**
   * Set through SetDefWinLoc; AdjustWinPos prefers it over anything read from WinLocStorage.
   */
  private Rectangle DefBounds = null;

  protected Container Top;
  private Window Win;

  /**
   * Kept current by WINLSTNR on iconify and deiconify events.
   */
  private boolean Minimized = false;

  private WINLSTNR WinListener;
  private boolean AllowClose;
  private boolean MaxWinWhenDisplayed;
  private boolean InvisibleFrame = false;
  /**
   * Size at the last centring by PositionWindow; it stays null if a default or stored location was
   * applied instead.
   */
  private Dimension PosSize;

  private boolean ContextMenusEnabled = false;
  protected CONTEXTMENUI DefaultContextMenuHandler = null;

  /**
   * Holds every manager between Display and CloseWindow; code that reads or changes it
   * synchronizes on the vector itself.
   */
  private static Vector AllWindows = new Vector(); // static means ALL windows!!
  /**
   * Windows whose always-on-top flag was switched off for a dialog, or whose on-top request was
   * deferred; CloseWindow turns the flag on again for all of them and then clears the list.
   */
  private static Vector RestoreOnTopWindows; // Windows BEFORE a Dialog MUST NOT BE AlwaysOnTop

  /**
   * Called by SetTop and on every resize of the window to lay out the top container.
   */
  protected abstract void BoundTop();

  /**
   * Receives action events from components that IsButton accepts, after the fixed OK, Cancel,
   * Next, Save and Help buttons have been checked.
   */
  protected abstract void BtnPressed(Object lastbtn_actual); // for specific dialogs

  /**
   * Container used by Display for EnableLayout, by HideUI, and by ChangeColors on another manager.
   */
  protected abstract Container GetTopCont();

  protected abstract boolean IsButton(Object btn_actual); // for specific frames

  /**
   * Invoked on every window activation, before the WindowActivated hook.
   */
  protected abstract void SetInitFocus();

  /**
   * Called from mouseReleased only on a popup trigger while context menus are enabled; the event
   * is consumed afterwards.
   */
  protected abstract void ShowContextMenu(Component src, MouseEvent evt);

  /**
   * A null window is accepted; SetWin then skips layout, colours and listener setup.
   */
  public WINMGR(Window win, boolean allowClose, MCTRACE mc) {
    MC = mc;
    SetWin(win, allowClose);
  }

  /**
   * Tries SYSACCESS.GetImage first and falls back to the jar lookup only when that yields no
   * image.
   */
  public void AddIcon(String iconFileName, SYSACCESS sys) {
    if (!AddIconImage(iconFileName, sys))
      AddIconImageFromJar(iconFileName, sys);
  }

  private boolean AddIconImage(String iconFileName, SYSACCESS sys) {
    Frame win = GetFrame();
    Image iconImage = sys.GetImage(iconFileName, win);
    if (iconImage != null) {
      win.setIconImage(iconImage);
      return true;
    }
    return false;
  }

  private boolean AddIconImageFromJar(String iconFileName, SYSACCESS sys) {
    Frame win = GetFrame();
    Image iconImage = sys.GetImageFromJar(iconFileName, win);
    if (iconImage != null) {
      win.setIconImage(iconImage);
      return true;
    }
    return false;
  }

  /**
   * Dispatches in a fixed order: the fixed buttons by identity, then IsButton, then AWT List
   * double-clicks, and finally any other component, which also goes through FireEvent. A Throwable
   * is caught and traced so a failing handler never propagates into the AWT event thread.
   */
  public void actionPerformed(ActionEvent evt) {
    Object obj = evt.getSource();
    try {
      if (obj == BtnOK)
        BtnOK();
      else if (obj == BtnCancel)
        BtnCancel();
      else if (obj == BtnNext)
        BtnNext();
      else if (obj == BtnSave)
        BtnSave();
      else if (obj == GetBtnHelp())
        BtnHelp();
      else if (IsButton(obj)) // for user components
        BtnPressed(obj);
      else if (obj instanceof List) { // double click for Lists
        // For a Dialog, waits 150 ms through BASUTIL.SleepFor before handing the list to
        // ListDblClick.
        if (Win instanceof Dialog)
          BASUTIL.SleepFor(150);
        ListDblClick((List)obj);
      } else if (obj instanceof Component) {
        BtnBarPressed((Component)obj);
        FireEvent((Component)obj, evt);
      } else {
        MC.TraceProgError(CLASS + ".actionPerformed() called on non Component: " + obj);
      }

      // Whatever branch ran, an action from a SMARTCONTROL re-evaluates the OK and Next enabled
      // state.
      if (obj instanceof SMARTCONTROL)
        CheckIfValid();
    } catch (Throwable e) {
      MC.TraceProgError("Error during Window event processing.", e);
    }
  }

  /**
   * Returns false and changes nothing when there are no DefBounds and no WinPrefix. Otherwise it
   * applies the chosen bounds and then maximizes if the stored WinMax flag is set.
   */
  private boolean AdjustWinPos() {
    boolean maxWin = false;
    Rectangle cur = getBounds();
    int x,y,width,height;
    if (DefBounds != null) {
      x = DefBounds.x;
      y = DefBounds.y;
      width = DefBounds.width;
      height = DefBounds.height;
    }
    else if (WinPrefix != null) {
      // A stored "x,y" string gives width and height of 0, which the checks below raise to the
      // current size.
      String recStr = WinLocStorage.GetParameter(WinPrefix+WIN_LOC, null); // full rectangle
      if (recStr != null) {
        Rectangle r = StrToRectangle(recStr);
        x = r.x;
        y = r.y;
        width = r.width;
        height = r.height;
      }
      else { // otherwise read the separate pieces
        // Fallback to older separate keys: a missing X or Y keeps the current position, and a
        // missing width or height becomes 0, so the current size is kept.
        x = WinLocStorage.GetParameter(WinPrefix+"WinX", cur.x);
        y = WinLocStorage.GetParameter(WinPrefix+"WinY", cur.y);
        width = WinLocStorage.GetParameter(WinPrefix+"WinWidth", (int)0);
        height = WinLocStorage.GetParameter(WinPrefix+"WinHeight", (int)0);
      }
      maxWin = WinLocStorage.GetParameter(WinPrefix+"WinMax", false);
    }
    else
      return false;
    // Stored sizes only grow the window. With a current size of 300x200 and a stored
    // "40,60,250,500", the bounds become (40,60,300,500).
    if (width < cur.width) // never shrink below the current size
      width = cur.width;
    if (height < cur.height)
      height = cur.height;
    MC.Trace(CLASS+": Restore Window Location: ("+x+", "+y+") "+width+"x"+height);
    setBounds(x, y, width, height); // reload last location and size
    if (maxWin)
      SetMaximized(maxWin);
    return true;
  }

  public void AfterLayout() {
  }

  public void BeforeLayout() {
  }

  protected void BtnBarPressed(Component btn) {
  }

  /**
   * Records CANCEL before closing, so a modal Display returns CANCEL.
   */
  protected void BtnCancel() {
    BtnPressed = CANCEL;
    CloseWindow();
  }

  /**
   * Shows help only when MC reports help as available and SetHelp has left a non-null AppletHelp.
   */
  protected void BtnHelp() {
    MC.TraceCall("BtnHelp() applet="+this.AppletHelp+" app="+ApplicationHelp);
    if (MC.IsHelpAvailable() && AppletHelp != null)
      MC.ShowHelp(AppletHelp, ApplicationHelp);
  }

  protected void BtnNext() {
    BtnPressed = OK;
    if (CloseOnOK)
      CloseWindow();
  }

  protected void BtnOK() {
    BtnPressed = OK;
    if (CloseOnOK)
      CloseWindow();
  }

  protected void BtnSave() {
  }

  public void CenterInWindow(WINMGR parent) {
    CenterInWindow(parent.GetWin());
  }

  // Move this window to the center of another (relative to screen)
  public void CenterInWindow(Window parent) {
    CenterInWindow(parent.getBounds());
  }

  // Move this window to the center of another (relative to Component or Frame bounds)
  public void CenterInWindow(Rectangle parentPos) {
    // Places the window horizontally centred and one third of the way down the given rectangle.
    // For a parent (100,100,800,600) and a 400x300 window: x=(800-400)/2+100=300 and
    // y=(600-300)/3+100=200.
    Dimension dialogSize = getSize();
    Dimension screenSize = BASUTIL.GetTrueScreenSize();
    int x = (parentPos.width - dialogSize.width) / 2 + parentPos.x;
    int y = (parentPos.height - dialogSize.height) / 3 + parentPos.y;

    // Clamping applies only when this window is wider than the parent and the parent starts at
    // x>=0. It pulls x back to 0, or to the screen's right edge when the parent lies fully left of
    // that edge.
    if (dialogSize.width > parentPos.width && parentPos.x >= 0) { // keep on screen
      if (x < 0)
        x = 0;
      else if (x + dialogSize.width > screenSize.width && parentPos.x < screenSize.width
        && parentPos.x + parentPos.width < screenSize.width)
        x = screenSize.width - dialogSize.width;
    }
    // The same vertical rule: it applies only when taller than the parent with the parent at y>=0,
    // and pins y to 0 or to the bottom of the screen.
    if (dialogSize.height > parentPos.height && parentPos.y >= 0) {
      if (y < 0)
        y = 0;
      else if (y + dialogSize.height > screenSize.height && parentPos.y < screenSize.height
        && parentPos.y + parentPos.height < screenSize.height)
        y = screenSize.height - dialogSize.height;
    }

    Win.setLocation(x, y);
  }

  public void CenterWindow() {
    Dimension screen = BASUTIL.GetScreenSize();
    Dimension winSize = Win.getSize();
    // Screen-centred horizontally and one third down, never negative. On a 1920x1080 screen a
    // 600x400 window lands at (660,226).
    int x = (screen.width - winSize.width) / 2;
    int y = (screen.height - winSize.height) / 3;
    if (x < 0)
      x = 0;
    if (y < 0)
      y = 0;
    Win.setLocation(x, y);
  }

  public void ChangeColors(WINMGR win) {
    Container cont = win.GetTopCont();
    if (cont instanceof CONTAINERI)
      ChangeColors((CONTAINERI)cont);
    else
      MC.TraceProgError("Given window's top container does not implement CONTAINERI: " + win);
  }

  public void ChangeColors(CONTAINERI cont) {
  }

  /**
   * Only OK and Next follow IsDlgValid; Cancel is never disabled here.
   */
  public void CheckIfValid() {
    if (BtnOK != null)
      BtnOK.setEnabled(IsDlgValid());
    if (BtnNext != null)
      BtnNext.setEnabled(IsDlgValid());
  }

  public static void CloseAllWindows() {
    synchronized (AllWindows) {
      // Walks backwards because each CloseWindow removes its own entry from AllWindows. Calling it
      // while holding the lock works because Java monitors are reentrant on the same thread.
      for (int i = AllWindows.size() - 1; i >= 0; i--) {
        WINMGR win = (WINMGR) AllWindows.elementAt(i);
        win.CloseWindow();
      }
    }
  }

  /**
   * Steps run in order: unregister and restore deferred on-top windows, save the position while
   * the bounds are still valid, close registered owned windows recursively, settle BtnPressed,
   * then hide and dispose.
   */
  public void CloseWindow() {
    MC.TraceCall(CLASS+".CloseWindow() " + getTitle());
    synchronized (AllWindows) {
      AllWindows.removeElement(this);
      if (RestoreOnTopWindows != null) {
        // Restores every window in RestoreOnTopWindows whenever any registered window closes, not
        // only a dialog.
        SetAllWindowsAlwaysOnTop(true, RestoreOnTopWindows);
        RestoreOnTopWindows = null;
      }
    }
    SaveWindowPosition();
    // Only owned windows that are themselves in AllWindows are closed through their manager here.
    Window[] childWindows = Win.getOwnedWindows();
    for (int i = 0; i < childWindows.length; i++) {
      WINMGR child = GetWINMGR(childWindows[i]);
      if (child != null) {
        child.CloseWindow();
      }
    }
    if (BtnPressed == UNKNOWN)
      BtnPressed = NONE;
    // Hiding a modal Dialog is what lets its Display call return.
    Win.setVisible(false);
    Win.dispose();
  }

  /**
  Call to turn off TAB key traversal in JDK 1.4 and above.
  */
  public static boolean DisableFocusTraversalKeys(Component comp, MCTRACE mc) {
    // Uses reflection so the call still runs on JVMs without setFocusTraversalKeysEnabled. It
    // returns true only when the method was found and invoked; a missing method returns false
    // silently, and other failures are traced if mc is given.
    boolean success = false;
      String METHOD_NAME = "setFocusTraversalKeysEnabled";
      try {
        Class thisClass = comp.getClass();
        Method setFocusTraversalKeysEnabled = thisClass.getMethod(METHOD_NAME,
          new Class[] { boolean.class });
        setFocusTraversalKeysEnabled.invoke(comp, new Boolean[] { new Boolean(false) });
        success = true;
      } catch (NoSuchMethodException e) {
        // non-breaking!
      } catch (Exception e) {
        if (mc != null)
          mc.Trace("DisableFocusTraversalKeys failed",e);
      }
      return success;
  }

  /**
   * Registers first so lookups and dialog on-top handling see this window. It then prepares
   * layout, fires a synthetic activation, shows the window, lets subclasses finish layout, and
   * applies a deferred maximize.
   */
  public int Display() {
    MC.TraceCall(CLASS+".Display() " + getTitle());
    synchronized (AllWindows) {
      AllWindows.addElement(this);
    }
    if (Win instanceof Dialog) {
      // For a dialog, every registered window that is currently on top is switched off and
      // remembered. They are merged into any list already pending, so nested dialogs keep earlier
      // entries until a close restores them.
      Vector offTop = SetAllWindowsAlwaysOnTop(false, AllWindows); // all MUST be off for dialog BEFORE show() call
      if (RestoreOnTopWindows == null)
        RestoreOnTopWindows = offTop;
      else if (offTop != null)
        RestoreOnTopWindows.addAll(offTop);
    }
    Container top = GetTopCont();
    if (top != null && top instanceof CONTAINERI)
      ((CONTAINERI) top).EnableLayout();
    // A WINDOW_ACTIVATED event is not a focus or mouse event, so FireEvent also runs CheckIfValid
    // before the window becomes visible.
    FireWindowStart();
    // Win.show blocks for a modal Dialog until it is hidden. For a non-modal window, Display
    // returns the current BtnPressed at once, UNKNOWN if nothing was handled.
    if (!InvisibleFrame)
      Win.show();
    FinalLayoutAttempt(Win, top);
    if (MaxWinWhenDisplayed) {
      MaxWinWhenDisplayed = false; // to prevent loops
      SetMaximized(true);
    }
    return BtnPressed;
  }

  /**
   * Enables or disables every top-level menu of a Frame's menu bar; a Dialog or a frame with no
   * menu bar is left unchanged.
   */
  public void EnableMenuBar(boolean visable) {
    Frame win = GetFrame();
    if (win != null) {
      MenuBar menus = win.getMenuBar();
      if (menus != null) {
        int num = menus.getMenuCount();
        for (int i = 0; i < num; i++) {
          Menu m = menus.getMenu(i);
          m.setEnabled(visable);
        }
      }
    }
  }

  protected void EventFired(Component comp, AWTEvent evt) {
  }

  // called after surrounding Window call is made
  protected void FinalLayoutAttempt(Window win, Container top) {
  }

  /**
   * Maps the source to a composite parent where needed, then calls EventFired. Focus and mouse
   * events skip CheckIfValid, while all other events, including a null event, trigger
   * revalidation. Exceptions are traced and never thrown out.
   */
  private void FireEvent(Component comp, AWTEvent evt) {
    try {
      comp = GetEventSource(evt, comp);
      EventFired(comp, evt);

      if (!(evt instanceof FocusEvent || evt instanceof MouseEvent))
        CheckIfValid();
    } catch (Exception e) {
      MC.TraceProgError("Error during Window event processing. ", e);
    }
  }

  /**
   * Passes a null event, so EventFired overrides must accept a null AWTEvent.
   */
  protected void FireSwingEvent(Component comp, EventObject evt) {
    FireEvent(comp, null);
  }

  // event for display of dialog/frame
  protected final void FireWindowStart() {
    FireEvent(Win, new WindowEvent(Win,WindowEvent.WINDOW_ACTIVATED));
  }

  // upstream events for user entered Java controls
  public void focusGained(FocusEvent e) {
    FireEvent(e.getComponent(), e);
  }

  public void focusLost(FocusEvent e) {
    FireEvent(e.getComponent(), e);
  }

  /**
   * Returns the first registered manager whose window is a Dialog in registration order, whether
   * or not it is showing.
   */
  private WINMGR GetActiveDialog() {
    WINMGR win = null;
    synchronized (AllWindows) {
      for (int i=0; i < AllWindows.size(); i++) {
        win = (WINMGR)AllWindows.elementAt(i);
        if (win.GetWin() instanceof Dialog)
          return win;
      }
    }
    return null;
  }

  public Rectangle getBounds() {
    return Win.getBounds();
  }

  protected Component GetBtnHelp() {
    return null;
  }

  /** determines if Source component is part of another component and given source should be ignored */
  private Component GetEventSource(AWTEvent evt, Component src) {
    // When the parent is a CONTAINERI that treats itself as one control, the parent is reported as
    // the source. A null source is returned unchanged.
    if (src != null) {
      Container parent = src.getParent();
      if (parent instanceof CONTAINERI) {
        CONTAINERI cont = (CONTAINERI)parent;
        if (cont.IsTreatContainerAsControl())
          return parent;
      }
    }
    return src;
  }

  public Frame GetFrame() {
    Window win = GetWin();
    if (win instanceof Frame)
      return (Frame)win;
    return null;
  }

  // STATIC method to get Frame from WINMGR
  public static Frame GetFrame(WINMGR win) {
    if (win != null)
      return win.GetFrame();
    return null;
  }

  public MCTRACE GetMC() {
    return MC;
  }

  public Dimension getSize() {
    return Win.getSize();
  }

  public String getTitle() {
    if (Win instanceof Frame)
      return ((Frame)Win).getTitle();
    else if (Win instanceof Dialog)
      return ((Dialog)Win).getTitle();
    return Win.getName();
  }

  public Window GetWin() {
    return Win;
  }

  public String GetWinLocStr() {
    return RectangleToStr(getBounds());
  }

  /**
   * Identity search in the registry; returns null for windows never shown through Display or
   * already closed.
   */
  private WINMGR GetWINMGR(Window win) {
    synchronized (AllWindows) {
      for (int i=0; i < AllWindows.size(); i++) {
        WINMGR temp = (WINMGR)AllWindows.elementAt(i);
        if (temp.GetWin() == win)
          return temp;
      }
    }
    return null;
  }

  /**
   * Returns the first registered manager that is an instance of winClass or a subclass of it, in
   * registration order.
   */
  public static WINMGR GetWINMGR(Class winClass) {
    MCTRACE.DebugTrace(CLASS+".WindowToFront("+winClass+")");
    synchronized (AllWindows) {
      for (int i=0; i < AllWindows.size(); i++) {
        WINMGR win = (WINMGR)AllWindows.elementAt(i);
        if (winClass.isInstance(win)) {
          MCTRACE.DebugTrace(" found win: "+win);
          return win;
        }
      }
    }
    return null;
  }

  /**
   * Hides only the top container and disables the menus; the window itself stays visible.
   */
  public void HideUI(boolean hide) {
    MC.TraceCall(CLASS+".HideUI(" + hide + ")");
    GetTopCont().setVisible(!hide);
    EnableMenuBar(!hide);
  }

  public boolean IsAllowClose() {
    return AllowClose;
  }

  /**
  Returns true if this window is a "Top" most window.
  Only works if using JDK 1.5 or higher
  */
  public boolean IsAlwaysOnTop() {
    // Reflective call; any failure, including an older JVM without isAlwaysOnTop, gives false.
    try {
        Window frame = Win;
        Class c = frame.getClass();
        Method setState = c.getMethod("isAlwaysOnTop");
        Boolean isOnTop = (Boolean)setState.invoke(frame);
        return isOnTop.booleanValue();
    } catch (Exception e) {
    }
    return false;
  }

  /**
  Returns true if any set windows ARE set AlwaysOnTop.
  Only works if using JDK 1.5 or higher
  */
  private boolean IsAnyAlwaysOnTopWindow() {
    synchronized (AllWindows) {
      for (int i=0; i < AllWindows.size(); i++) {
        WINMGR win = (WINMGR)AllWindows.elementAt(i);
        if (win.IsAlwaysOnTop())
        return true;
      }
    }
    return false;
  }

  public boolean isCloseOnOK() {
    return CloseOnOK;
  }

  public boolean IsContextMenusEnabled() {
    return ContextMenusEnabled;
  }

  protected boolean IsDlgValid() {
    return true;
  }

  public boolean IsMaximized() {
    return IsMaximized(GetFrame(),MC);
  }

  /**
   * Requires both maximized bits: extended state 6 or 7 gives true, while 2 (horizontal only)
   * gives false. A null frame, as for a Dialog, throws inside the try and lands in the catch, so
   * the result is false.
   */
  public static boolean IsMaximized(Frame frame, MCTRACE mc) {
    try
    {
        Class c = frame.getClass();
        Method getState = c.getMethod("getExtendedState");
        Integer stateInt = (Integer)getState.invoke(frame);
        int state = stateInt.intValue();
        mc.Trace("  Maximized state: " + state);
        if ((state & MAXIMIZED_BOTH) != MAXIMIZED_BOTH) {
          return false;
        }
        return true;
    } catch (Exception e) {
      mc.Trace("WINMGR.IsMaximized() failed: must be using JDK 1.4 or higher.");
    }
    return false;
  }

  public boolean IsMinimized() {
    return Minimized;
  }

  public boolean isShowing() {
    return Win.isShowing();
  }

  public boolean isVisible() {
    return Win.isVisible();
  }

  public void itemStateChanged(ItemEvent evt) {
    FireEvent((Component)evt.getSource(), evt);
  }

  public final boolean IsTopSet() {
    if (Top != null)
      return true;
    return false;
  }

  /** override if you need special key handling in subclasses */
  public void KeyPressed(int keyCode, Component comp, KeyEvent evt) {
  }

  /**
   * Enter triggers OK when BtnOK exists, the dialog is valid and the source is not a multi-line
   * text component. Esc without Shift cancels only if closing is allowed. F1 opens help when a
   * help button exists. The KeyPressed hook then runs for every key, even after OK or Cancel may
   * have closed the window.
   */
  public void keyPressed(KeyEvent evt) {
    try {
      int key = evt.getKeyCode();
      if (key == KeyEvent.VK_ENTER && BtnOK != null) {
        Object src = evt.getSource();
        if (!(src instanceof TextArea || src instanceof JTextArea || src instanceof JTextPane)) { // Don't want keypress at all if Text Component
          if (IsDlgValid()) {     // ignore ENTER if not valid
            BtnOK();
          }
        }
      } else if (key == KeyEvent.VK_ESCAPE && BtnCancel != null) {
        // ESC with Shift is ignored
        if (!evt.isShiftDown()) {
          if (AllowClose)
            BtnCancel();
        }
      } else if (key == KeyEvent.VK_F1 && GetBtnHelp() != null)
        BtnHelp();

      // complete upstream on key presses
      KeyPressed(key,(Component)evt.getSource(),evt);
    } catch (Exception e) {
      MC.TraceProgError("Error during keyPressed event processing. ", e);
    }
  }

  // complete upstream on key releases
  public void keyReleased(KeyEvent evt) {
    // Key releases go through FireEvent, so the OK and Next enabled state is refreshed after each
    // typed key.
    FireEvent((Component)evt.getSource(), evt);
  }

  public void keyTyped(KeyEvent evt) {
  }

  protected void ListDblClick(List lst) {
  }

  public void mouseClicked(MouseEvent e) {
    FireEvent(e.getComponent(), e);
  }

  public void mouseDragged(MouseEvent e) {
    FireEvent(e.getComponent(), e);
  }

  public void mouseEntered(MouseEvent e) {
    FireEvent(e.getComponent(), e);
  }

  public void mouseExited(MouseEvent e) {
    FireEvent(e.getComponent(), e);
  }

  public void mouseMoved(MouseEvent e) {
    FireEvent(e.getComponent(), e);
  }

  public void mousePressed(MouseEvent e) {
    FireEvent(e.getComponent(), e);
  }

  public void mouseReleased(MouseEvent evt) {
    FireEvent(evt.getComponent(), evt);

    try
    {
        // The popup trigger is checked on release only; presses are merely forwarded through
        // FireEvent.
        if (evt.isPopupTrigger() && IsContextMenusEnabled()) {
          ShowContextMenu(evt.getComponent(), evt);
          evt.consume();
        }
    } catch (Exception e) {
      MC.TraceProgError("Error during mouseReleased event processing. ", e);
    }
  }

  protected void NullLayout() {
    Win.setLayout(null);
  }

  // derived should call AFTER W/H are known and calcs AUTO CALLED
  public void PositionWindow() {
    Dimension curSize = getSize();
    // A size change since the last centring clears Positioned, so the window is centred again for
    // its new size.
    if (Positioned && PosSize != null && !curSize.equals(PosSize)) // do not force repositioning if already done
      Positioned = false;

    if (!Positioned) {
      // Centres on CenterOnFrame only while it is visible, and on the screen otherwise.
      if (CenterOnFrame != null && CenterOnFrame.isVisible()) {
        CenterInWindow(CenterOnFrame);
      }
      else {
        CenterWindow();
      }
      Positioned = true;

      // Default or stored bounds override the centred spot. PosSize is recorded only when no
      // override applied, so after a restore with PosSize still null, later calls leave the
      // position untouched.
      if (!AdjustWinPos())
        PosSize = getSize();
    }
  }

  public static String RectangleToStr(Rectangle r) {
    // Omits the size when both width and height are 0: (10,20,0,0) gives "10,20", while
    // (10,20,300,200) gives "10,20,300,200". StrToRectangle reads both forms.
    String str = r.x+","+r.y;
    if (r.width != 0 || r.height != 0)
      str += ","+r.width+","+r.height;
    return str;
  }

  public void requestFocus() {
    Win.requestFocus();
  }

  public void RequestWinToFront() {
    SetMinimized(false);
    Win.toFront();
    Win.requestFocus();
  }

  /**
   * Static method to look in system registration list for WINMGR class
   * and call RequestWinToFront() method.
   * @return true if found and called. False, otherwise
   */
  public static boolean RequestWinToFront(Class winClass) {
    // Returns true only when a registered manager of that class was found and brought forward.
    WINMGR win = GetWINMGR(winClass);
    if (win != null)
      win.RequestWinToFront();
    if (win != null)
      return true;
    return false;
  }

  /** override in dervied classes, if needed */
  protected void SaveAdditionalParameters(PARAMSTORAGE SysAccess) {
  }

  /** saves location to the parameter storage */
  private void SaveWindowPosition() {
    // Does nothing while saving is off. It reloads the storage, writes the WIN_LOC string, and
    // updates WinMax only when sizes are saved, so with SaveSize off a stored WinMax is left as it
    // was. It then deletes the separate keys that AdjustWinPos still reads as a fallback, lets
    // subclasses add values, and saves.
    if (WinPrefix != null) {
      WinLocStorage.ReloadParameters();
      Rectangle rec = getBounds();
      // Zeroing the size makes RectangleToStr write only "x,y": bounds (50,40,800,600) become
      // "50,40".
      if (!SaveSize) {
        rec.height = 0;
        rec.width = 0;
      }
      WinLocStorage.SetParameter(WinPrefix+WIN_LOC, RectangleToStr(rec));

      if (SaveSize) {
        if (IsMaximized()) {
          WinLocStorage.SetParameter(WinPrefix+"WinMax", "True");
        }
        else {
          WinLocStorage.RemoveParameter(WinPrefix+"WinMax");
        }
      }
      // deprecated
      WinLocStorage.RemoveParameter(WinPrefix+"WinX");
      WinLocStorage.RemoveParameter(WinPrefix+"WinY");
      WinLocStorage.RemoveParameter(WinPrefix+"WinWidth");
      WinLocStorage.RemoveParameter(WinPrefix+"WinHeight");
      SaveAdditionalParameters(WinLocStorage);
      WinLocStorage.SaveParameters(); // save new location
    }
  }

  // dynamic change to have close allowed or close not allowed BEFORE display called, or any time
  public void SetAllowClose(boolean allowClose) {
    AllowClose = allowClose;
  }

  /** set all windows in given OnTop list Always on top or not. Returns the windows that were set */
  private Vector SetAllWindowsAlwaysOnTop(boolean setOnTop, Vector allWindows) {
    // Turning on affects every listed window and returns null. Turning off touches only windows
    // that are currently on top and returns exactly those, or null when there are none.
    Vector windows = null;
    synchronized (allWindows) {
      for (int i=0; i < allWindows.size(); i++) {
        WINMGR win = (WINMGR)allWindows.elementAt(i);
        if (setOnTop) {
          SetAlwaysOnTop(true, win.GetWin());
        }
        else if (win.IsAlwaysOnTop()) {
          SetAlwaysOnTop(false, win.GetWin());
          if (windows == null) // create array only if needed
            windows = new Vector();
          windows.addElement(win);
        }
      }
    }
    return windows;
  }

  /** called BEFORE Dialog Display, so a POP UP will not cover it. Setting back to true removes from list */
  public void SetAlwaysOnTop(boolean alwaysOnTop) {
    // While any registered Dialog exists, a request to go on top is queued in RestoreOnTopWindows
    // and takes effect at the next CloseWindow. Requests to go off apply at once.
    synchronized (AllWindows) {
      if (alwaysOnTop) {
        WINMGR dlg = GetActiveDialog();
        if (dlg != null) { // dialog cannot be OnTop, so push OnTop for later
          if (RestoreOnTopWindows == null) // create array only if needed
            RestoreOnTopWindows = new Vector();
          RestoreOnTopWindows.addElement(this);
          return; // do not set ontop right now!
        }
      }
      SetAlwaysOnTop(alwaysOnTop, Win);
    }
  }

  /** does actually call setAlwaysOnTop if using JDK 1.5 or high. Returns if successfull */
  private boolean SetAlwaysOnTop(boolean alwaysOnTop, Window win) {
    // Reflective call for JVMs that may lack setAlwaysOnTop. It returns the requested flag after
    // success and false on any failure, so a false result does not tell a failure from a
    // successful switch-off.
    MC.TraceCall("SetAlwaysOnTop("+alwaysOnTop+")");
    try
    {
        Class c = win.getClass();
        Method setState = c.getMethod("setAlwaysOnTop",
                                      new Class[] { boolean.class });
        setState.invoke(win, new Object[] { new Boolean(alwaysOnTop) });
        return alwaysOnTop;
    } catch (Throwable e) {
      MC.Trace("WINMGR.SetAlwaysOnTop( "+alwaysOnTop+" ) failed: must be using JDK 1.5 or higher.");
    }
    return false;
  }

  public void setBackground(Color c) {
    Win.setBackground(c);
  }

  public void setBounds(int x, int y, int width, int height) {
    Win.setBounds(x, y, width, height);
  }

  /** used to force centering on a frame, not window */
  public void SetCenterInWindow(WINMGR centerOn) {
    SetCenterInWindow(centerOn.GetWin());
  }

  public void SetCenterInWindow(Window centerOn) {
    CenterOnFrame = centerOn;
  }

  /** this window will be closed when OK is pressed.
      default is KEEP OPEN on OK button */
  public void SetCloseOnOK(boolean closeOnOK) {
    CloseOnOK = closeOnOK;
  }

  public void SetColor(Component comp, String fg, String bg) {
    SetColor(comp,CONVERT.HexStringToColor(fg), CONVERT.HexStringToColor(bg));
  }

  public void SetColor(Component comp, Color fg, Color bg) {
    comp.setForeground(fg);
    comp.setBackground(bg);
  }

  public void SetContextMenusEnabled(boolean state) {
    // Allowed only when the concrete class implements MouseListener. Otherwise the problem is
    // traced and the message is handed to BASUTIL.Throw.
    if (this instanceof MouseListener) {
      ContextMenusEnabled = state;
    }
    else {
      String msg = "Extending class must declare that it implements the MouseListener interface.";
      MC.TraceProgError(msg);
      BASUTIL.Throw(msg);
    }
  }

  public void SetDefaultContextMenuHandler(CONTEXTMENUI handler) {
    DefaultContextMenuHandler = handler;
  }

  public void SetDefaultCursor() {
    Win.setCursor(Cursor.getDefaultCursor());
  }

  /** Sets the Default Window Location (String Form)
  */
  public void SetDefWinLoc(String str) {
    SetDefWinLoc(StrToRectangle(str));
  }

  /** Sets the Default Window Location, used instead of saved settings when positioning.
  */
  public void SetDefWinLoc(Rectangle rec) {
    // Null clears the default, so AdjustWinPos falls back to stored values.
    DefBounds = rec;
  }

  public void setForeground(Color c) {
    Win.setForeground(c);
  }

  public boolean SetHelp(String appletHelp, String applicationHelp) {
    // Help is enabled only when MC reports it as available and the trimmed applet help is
    // non-empty. Every other path resets both strings to null and returns false.
    if (MC.IsHelpAvailable()) {
      AppletHelp = BASUTIL.Trim(appletHelp);
      ApplicationHelp = BASUTIL.Trim(applicationHelp);
      if (AppletHelp.length() > 0)
        return true;
    }
    else {
      MC.Trace(CLASS+".SetHelp() called but Help not Available.");
    }
    AppletHelp = null;
    ApplicationHelp = null;
    return false;
  }

  public void SetIcon(String fileName) {
    SYSACCESS sys = MC.GetSys();
    if (sys != null) {
      Image image = sys.GetImage(fileName, GetWin());
      if (image != null)
        SetIcon(image);
    }
  }

  public void SetIcon(Image image) {
    Frame frame = GetFrame();
    if (frame != null)
      frame.setIconImage(image);
  }

  public void SetInvisibleFrame() {
    InvisibleFrame = true;
  }

  public void setLocation(int x, int y) {
    // Marks the window as placed, so PositionWindow does not recentre over an explicit location
    // unless the size later differs from PosSize.
    Positioned = true; // so our unpause does not use last positioned setting!!
    Win.setLocation(x, y);
  }

  /**
  Call to position the given window just "under" the component passed.
  Use to align drop down menus, etc
  */
  public void SetLocationBelowComponent(Component comp) {
    // Uses screen coordinates, so the component must be showing when this is called.
    Point loc = comp.getLocationOnScreen();
    Dimension size = comp.getSize();
    setLocation(loc.x, loc.y + size.height);
  }

  public void SetMaximized(boolean toMaximize) {
    MC.TraceCall("SetMaximized(" + toMaximize + ")");
    // Before the window shows, the request is remembered and Display applies it after show. A
    // false request also cancels an earlier pending maximize.
    if (!isShowing()) { // apply again once displayed
      MaxWinWhenDisplayed = toMaximize;
    }
    // The frame state is changed reflectively only when it differs from the current one; for a
    // Dialog the failure is caught and traced.
    if (toMaximize != IsMaximized()) {
      try
      {
          Frame frame = GetFrame();
          Class c = frame.getClass();
          Method setState = c.getMethod("setExtendedState", new Class[] { int.class });
          if (toMaximize) {
            setState.invoke(frame, new Object[] { new Integer(MAXIMIZED_BOTH) });
          }
          else {
            setState.invoke(frame, new Object[] { new Integer(NORMAL) });
          }
      } catch (Exception e) {
        MC.Trace("JFRAME.SetMaximized( "+toMaximize+" ) failed: must be using JDK 1.4 or higher.");
      }
    }
  }

  public void SetMC(MCTRACE mc) {
    MC = mc;
  }

  // does nothing
  public void SetMinimized(boolean isMinimized) {
  }

  public void setResizable(boolean resizable) {
    if (Win instanceof Frame)
      ((Frame)Win).setResizable(resizable);
    else if (Win instanceof Dialog)
      ((Dialog)Win).setResizable(resizable);
  }

  /** save location to given storage, with given prefix */
  private boolean SetSavePosition(PARAMSTORAGE sys, String paramPrefix, boolean saveSize) {
    // Null storage is traced and leaves earlier settings in place. Otherwise it returns whether a
    // WIN_LOC entry already exists under the prefix.
    boolean winLocSaved = false;
    if (sys == null)
      MC.TraceProgError("null SYSACCESS passed to FRAME.SetSavePosition()");
    else {
      WinPrefix = paramPrefix;
      WinLocStorage = sys;
      SaveSize = saveSize;
      winLocSaved = (WinLocStorage.GetParameter(WinPrefix+WIN_LOC, null) != null);
    }
    return winLocSaved;
  }

  public boolean SetSavePositionAndSize(PARAMSTORAGE sys, String paramPrefix) {
    return SetSavePosition(sys, paramPrefix, true);
  }

  public void SetSavePositionOff() {
    // With WinPrefix null, SaveWindowPosition skips all storage work, and AdjustWinPos uses only
    // DefBounds.
    WinPrefix = null;      // will cause blanks on next save operation
    WinLocStorage = null;
  }

  public boolean SetSavePositionOnly(PARAMSTORAGE sys, String paramPrefix) {
    return SetSavePosition(sys, paramPrefix, false);
  }

  public void setSize(Dimension d) {
    Win.setSize(d);
  }

  public void setSize(int width, int height) {
    Win.setSize(width, height);
  }

  public void setTitle(String title) {
    if (Win instanceof Frame)
      ((Frame)Win).setTitle(title);
    else if (Win instanceof Dialog)
      ((Dialog)Win).setTitle(title);
  }

  /** principle top container (like panel); a previous one is removed from the window */
  public void SetTop(Container top) {
    // The previous Top is removed from Win before BoundTop runs for the new container.
    if (Top != null) { // repeated called!!
      MC.Trace("Replacing existing Top.");
      Win.remove(Top);
    }
    Top = top;
    BoundTop();
  }

  public void setVisible(boolean visible) {
    Win.setVisible(visible);
  }

  public void SetWaitCursor() {
    Win.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }

  protected void SetWin(Window win, boolean allowClose) {
    // Sets a null layout and default colours, then attaches the close, activation and iconify
    // listener and a resize listener that rebounds Top. AllowClose is read at event time, so later
    // SetAllowClose calls take effect.
    Win = win;
    if (Win != null) {
      NullLayout();
      Win.setForeground(Color.black);
      Win.setBackground(Color.lightGray);
      WinListener = new WINLSTNR();
      SetAllowClose(allowClose);
      Win.addWindowListener(WinListener);
      Win.addComponentListener(new SIZELSTNR());
    }
  }

  /** sets all windows to given visible state, returns a list of those that CHANGED */
  public static Collection SetWindowsVisibility(Collection windows, boolean state) {
	// A null collection means every registered window. Only windows whose visibility actually
	// changed are returned, so passing that result back with the opposite state undoes the change.
	Collection changedWins = new ArrayList();
    if (windows == null)
      windows = AllWindows;
    synchronized (windows) {
      for (Iterator iterator = windows.iterator(); iterator.hasNext();) {
		WINMGR win = (WINMGR) iterator.next();

		if (win.isVisible() != state) {
		  win.setVisible(state);
		  changedWins.add(win);
		}
      }
    }
    return changedWins;
  }

  // parses "x,y" or "x,y,width,height"
  public static Rectangle StrToRectangle(String str) {
    // Needs at least two items, otherwise null. Width and height are read only when there are
    // exactly four items, with 100 as the fallback passed to StrToInt; any other count leaves them
    // at 0.
    String items[] = CONVERT.CommaListToArray(str);
    if (items.length >= 2) {
      Rectangle r = new Rectangle();
      r.x = CONVERT.StrToInt(items[0], 0);
      r.y = CONVERT.StrToInt(items[1], 0);
      if (items.length == 4) {
        r.width = CONVERT.StrToInt(items[2], 100);
        r.height = CONVERT.StrToInt(items[3], 100);
      }
      return r;
    }
    else
      return null;
  }

  public void textValueChanged(TextEvent evt) {
    FireEvent((Component)evt.getSource(), evt);
  }

  // Do NOT CONFUSE WITH DefaultCompnent!! This is just focus!
  public Component WhoHasFocus() {
    return Win.getFocusOwner();
  }

  protected void WindowActivated() {
  }

  protected void WindowMinimized(boolean minimized) {
  }

  private class SIZELSTNR extends ComponentAdapter {
    private boolean Shown = false;

    /**
     * Every resize recomputes the top container's bounds through BoundTop; failures are traced,
     * not thrown.
     */
    public void componentResized(ComponentEvent evt) {
      try {
        BoundTop(); // recalculate bounding
      } catch (Exception e) {
        MC.TraceProgError("Error during componentResized event processing. ", e);
      }
    }

    public void componentShown(ComponentEvent e) {
      Shown = true;
    }
  }

  private class WINLSTNR extends WindowAdapter {
    /**
     * Runs on every activation, so SetInitFocus must tolerate being called repeatedly.
     */
    public void windowActivated(WindowEvent evt) {
      try {
        SetInitFocus();
        WindowActivated();
      } catch (Exception e) {
        MC.TraceProgError("Error during windowActivated event processing. ", e);
      }
    }

    public void windowClosed(WindowEvent evt) {
    }

    public void windowClosing(WindowEvent evt) {
      // Records CANCEL and closes only when closing is allowed; otherwise the close request is
      // ignored here.
      if (AllowClose) {
        try {
          BtnPressed = CANCEL;
          CloseWindow();
        } catch (Exception e) {
          MC.TraceProgError("Error closing window", e);
        }
      }
    }

    public void windowDeiconified(WindowEvent evt) {
      try {
        // Minimized is updated before the WindowMinimized hook runs, so IsMinimized already
        // reports the new state inside it.
        Minimized = false;
        WindowMinimized(Minimized);
      } catch (Exception e) {
        MC.TraceProgError("Error during windowDeiconified event processing. ", e);
      }
    }

    public void windowIconified(WindowEvent evt) {
      try {
        Minimized = true;
        WindowMinimized(Minimized);
      } catch (Exception e) {
        MC.TraceProgError("Error during windowIconified event processing. ", e);
      }
    }
  }
}
