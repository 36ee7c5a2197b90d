package com.garvilia.util;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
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

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

/**
 * Abstract base that manages one AWT Window (a Frame or a Dialog) and its buttons, events and
 * saved position. It extends JComponent, but size, bounds, visibility, colors, cursor and focus
 * calls are passed to the managed window Win, not to this component.
 */
abstract public class WINMGR extends JComponent implements   CONTAINERLAYOUTI,
                                                             ActionListener,
                                                             ItemListener,
                                                             KeyListener,
                                                             MCTRACE.MCTRACEACCEPTORI
{
   private final static String   CLASS          = "WINMGR";

   private final static boolean  DEBUG          = false;

   public final static boolean   ALLOW_CLOSE    = true;   //used to disable X close
   public final static boolean   DISALLOW_CLOSE = false;  //used to disable X close
   public final static int       OK             = 1;
   public final static int       CANCEL         = 2;
   public final static int       NONE           = 0;
   public final static int       UNKNOWN        = -1;

   //Maximized Extended State: both directions (horizontally and vertically)
   private final static int      MAXIMIZED_BOTH = 6;
   /**
    * Matches Frame.NORMAL. SetMaximized uses it to restore the frame.
    */
   private final static int      NORMAL         = 0;

   private final static String   WIN_LOC        = "WinLoc";

   protected MCTRACE      MC;                     // Trace object
   public    Component    BtnOK;                  // button OK
   public    Component    BtnCancel;              // button Cancel
   public    Component    BtnNext;                // button Next
   public    Component    BtnSave;                // button Save
   /**
    * Display returns this value. CloseWindow turns UNKNOWN into NONE, so a window closed by code
    * reports NONE, while the close box and Escape report CANCEL.
    */
   protected int          BtnPressed   = UNKNOWN; // button pressed upon exiting window  (UNKNOWN, OK, CANCEL)
   protected String       AppletHelp;             //url to applet help file (doesn't include path)
   protected String       ApplicationHelp;        //url to application help file (doesn't include path)
   private   boolean      CloseOnOK    = false;   //if true then window will close when the OK button is pressed
   protected boolean      Positioned   = false;   // true once the window has been positioned
   private Window CenterOnFrame;                  // window this window will be centered in
   private PARAMSTORAGE   WinLocStorage;
   private boolean        SaveSize;
   private String         WinPrefix   = null;
   /**
    * Takes priority over any saved location. When it is set, AdjustWinPos never reads
    * WinLocStorage, including the saved maximized flag.
    */
   private Rectangle      DefBounds   = null;     //If not null then use this for position and size unless saved values exists

   protected Container    Top;                    // container of all non-close-box window items (constrained to width/height of the frame)

   private   Window       Win;                    // the dialog box or frame
   private   boolean      Minimized   = false;    // true if the dialog box is minimized

   private   WINLSTNR     WinListener;            // WINDOW event listener for the frame

   private   boolean      AllowClose;
   private   boolean      MaxWinWhenDisplayed;
   private   boolean      InvisibleFrame  = false;

   /**
    * The size the window had when it was last positioned with no saved or default bounds. If the
    * size differs on a later PositionWindow call, the window is centered again.
    */
   private   Dimension    PosSize;                            //The frame size originally positioned for
   private   boolean      ContextMenusEnabled = false;        //Context (aka Pop-up) menus are enabled
   protected CONTEXTMENUI DefaultContextMenuHandler = null;   //null means use default handler for this class

   /**
    * Registry of every manager that is currently displayed. Display adds to it and CloseWindow
    * removes from it. Every pass over it holds its monitor, so lookups and closes from other
    * threads see a consistent list.
    */
   private static Vector           AllWindows          = new Vector();
   /**
    * Windows whose always-on-top flag was cleared so a dialog could show above them. The next
    * CloseWindow sets the flag on them again and clears this list. It is null when nothing is
    * waiting to be restored.
    */
   private static Vector           RestoreOnTopWindows;

   //-------------------------------------------------------------
   //  Abstract Methods
   //-------------------------------------------------------------
   protected abstract void      BoundTop();                   // stretch the Top component to fill the window
   protected abstract void      BtnPressed(Object obj);       // If any additional buttons have been defined this routine will be called with the Button source.
   protected abstract Container GetTopCont();                 // Called by the WINMGR to get the Top container.
   protected abstract boolean   IsButton(Object obj);         // If any additional buttons have been defined then this routine will returns true for them.
   protected abstract void      SetInitFocus();               // set the focus to the first component
   protected abstract void      ShowContextMenu(Component comp, MouseEvent evt);

   //-------------------------------------------------------------
   //  Constructors
   //-------------------------------------------------------------
   public WINMGR(Window win, boolean allowClose, MCTRACE mc)
   {
      MC = mc;
      MC.Trace("WINMGR win:" + win);
      if ( win != null)
      {
         MC.Trace("WINMGR win initial bounds:" + win.getBounds() );
      }
      SetWin(win, allowClose);
      if ( win != null)
      {
         MC.Trace("WINMGR win after SetWin bounds:" + win.getBounds() );
      }
   }
   public void AddIcon(String iconFileName, SYSACCESS sys)
   {
      if (!AddIconImage(iconFileName, sys) )
      {
         AddIconImageFromJar(iconFileName, sys);  // Try to get the icon from a jar
      }
   }
   private boolean AddIconImage(String iconFileName, SYSACCESS sys)
   {
     Frame win       = GetFrame();
     Image iconImage = sys.GetImage(iconFileName, win);
     if (iconImage == null) return false;
     else                   win.setIconImage(iconImage);
     return true;
   }
   private boolean AddIconImageFromJar(String iconFileName, SYSACCESS sys)
   {
      Frame win       = GetFrame();
      Image iconImage = sys.GetImageFromJar(iconFileName, win);
      if (iconImage == null) return false;
      else                   win.setIconImage(iconImage);
      return true;
    }

   /**
    * Handle all actions given to this component.
    * These actions include button clicks within the dialog or frame (OK, Next, Cancel, Help), and
    * JCheckBox / JRadioButton selections.
    */
   public void actionPerformed(ActionEvent evt)
   {
      // Sources are checked in order, so a component that is both BtnOK and a button reported by
      // IsButton is handled only as OK.
      Object obj = evt.getSource();
      try
      {
         if          ( obj == BtnOK)
         {
            BtnOK();
         }
         else if     ( obj == BtnCancel)
         {
            BtnCancel();
         }
         else if     ( obj == BtnNext)
         {
            BtnNext();
         }
         else if     ( obj == BtnSave)
         {
            BtnSave();
         }
         else if     ( obj == GetBtnHelp() )
         {
            BtnHelp();
         }
         else if     ( IsButton(obj) )
         {
            BtnPressed(obj);
         }
         else if     ( obj instanceof List)
         {
            // Pause briefly in dialogs before handling the double-click.
            if ( Win instanceof Dialog) BASUTIL.SleepFor(150);
            // java.awt.List fires an ActionEvent on a double-click or on Enter, so this hook
            // serves both.
            ListDblClick( (List) obj);
         }
         else if ( obj instanceof Component )
         {
            // Check buttons for additional processing.
            //   ie Dialog specific button pressed as displayed.
            BtnBarPressed( (Component)obj);
            FireEvent((Component)obj, evt);
         }
         else
         {
            MC.TraceProgError("WINMGR.actionPerformed() called on non Component: " + obj);
         }
         // This runs even after one of the button branches above, so a SMARTCONTROL source always
         // triggers a new validity check.
         if ( obj instanceof SMARTCONTROL)
         {
            CheckIfValid();
         }
      }
      catch (Throwable e)
      {
         MC.TraceProgError("Error during Window event processing.", e);
      }
   }//end actionPerformed
   /**
    * Applies the default or saved bounds over the centering that PositionWindow has just done. It
    * returns false only when there is no default rectangle and no save prefix, and then nothing is
    * moved.
    */
   private boolean AdjustWinPos()
   {
      boolean  maxWin = false;
      Rectangle   cur = getBounds();

      MC.Trace("WINMGR.AdjustWinPos DefBounds:" + DefBounds + " WinPrefix:" + WinPrefix);
      int       x, y, width, height;
      if (DefBounds != null)   // Then use this for position and size (assuming it hasn't been saved)
      {
         x      = DefBounds.x;
         y      = DefBounds.y;
         width  = DefBounds.width;
         height = DefBounds.height;
      }
      else
      {
         // No prefix means position saving is off, so there is nothing to restore.
         if (WinPrefix == null)  return false;
         String recStr = WinLocStorage.GetParameter(WinPrefix+WIN_LOC, null);

         // Use the WinLoc setting if saved, otherwise the older separate settings.
         if (recStr != null)
         {
            MC.Trace("WINMGR.AdjustWinPos. Use WinLoc " + WinPrefix+WIN_LOC + " setting: " + recStr );
            // A stored value with fewer than two comma items makes StrToRectangle return null. A
            // stored "x,y" gives a width and height of 0, which the clamp below turns into the
            // current size.
            Rectangle r = StrToRectangle(recStr);
            x      = r.x;
            y      = r.y;
            width  = r.width;
            height = r.height;
         }
         else
         {
            // Older separate keys. A missing width or height reads as 0 and becomes the current
            // size below.
            x      = WinLocStorage.GetParameter(WinPrefix+"WinX",      cur.x);
            y      = WinLocStorage.GetParameter(WinPrefix+"WinY",      cur.y);
            width  = WinLocStorage.GetParameter(WinPrefix+"WinWidth",  0);
            height = WinLocStorage.GetParameter(WinPrefix+"WinHeight", 0);
         }
         maxWin    = WinLocStorage.GetParameter(WinPrefix+"WinMax",    false);
      }

      MC.Trace("WINMGR.AdjustWinPos cur:" + cur);
      MC.Trace("WINMGR.AdjustWinPos width:" + width + " height:" + height);
      // Never position at less than the current width and height
      if (width        < cur.width)            width  = cur.width;
      if (height       < cur.height)           height = cur.height;
      MC.Trace("WINMGR.AdjustWinPos. Restore Window Location: (" + x + ", " + y + ") " + width + "x" + height );

      //If the saved coordinates are offscreen then set the location to the upper left corner.
      GraphicsEnvironment ge;
      ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
      GraphicsDevice screens[] = ge.getScreenDevices();   // for getting screens
      boolean monitorFound = false;
      // Only x is checked against each monitor, so a saved y that is off screen is kept. For
      // example, with a monitor at x=-1920 of width 1920, a saved x of -500 matches the first
      // test.
      for (int i=0 ; i < screens.length && !monitorFound ; i++)
      {
         GraphicsConfiguration gc = screens[i].getDefaultConfiguration();
         Rectangle bounds = gc.getBounds();
         MC.Trace("WINMGR.AdjustWinPos. Monitor:" + (i+1) + ": " + bounds );
         if ( (bounds.x <  0 && x <  0  && x >= bounds.x)                    ||
              (bounds.x == 0 && x >= 0  && x <  bounds.width  )              ||
              (bounds.x >  0 && x >= bounds.x        && x < bounds.x + bounds.width)
            )
         {
            monitorFound = true;
         }
         MC.Trace("WINMGR.AdjustWinPos.   monitorFound:" + monitorFound );
      }
      // No monitor contains the saved x, so the window falls back to (10,10) but keeps the
      // computed width and height.
      if (!monitorFound)
      {
         // If no matching monitor was found then just position it near the upper left corner.
         x = 10;
         y = 10;
      }
      MC.Trace("WINMGR.AdjustWinPos. setting bounds x:" + x + " y:" + y + " width:" + width + " height:" + height);
      // When called off the event thread, this is queued with invokeLater, so getBounds in the
      // trace line after it may still show the old bounds.
      setBounds(x,y,width,height);
      MC.Trace("WINMGR.AdjustWinPos new bounds:" + getBounds());

      // Maximizing is applied after the bounds, so the restored normal size is what the frame
      // returns to when it is un-maximized.
      if (maxWin)
      {
         SetMaximized(maxWin);
      }
      return true;
   }

   /**
    * AfterLayout - Called by PositionAndSizeComp when after each container layout is finished.
    * This should be overridden by the Client containers that want to know when the component
    * positioning is completed.
    */
   public void AfterLayout()
   {
      return;
   }
   /**
    * BeforeLayout - Called by PositionAndSizeComp when each container layout is about to begin.
    * This should be overridden by the Client containers that want to know when the component
    * positioning is about to begin.
    */
   public void   BeforeLayout()
   {
      return;
   }

   /**
    * BtnBarPressed(Component) - Process any ButtonBar buttons that have been defined.
    * This routine will be called for all button bar buttons that have been pressed.
    * It should be overridden to act according to the button presessed.
    */
   protected void BtnBarPressed(Component btn)
   {
      return;
   }
   protected void BtnCancel()
   {
      MC.Trace("WINMGR.BtnCancel");
      BtnPressed = CANCEL;
      CloseWindow();
   }
   protected void BtnHelp()
   {
      MC.TraceCall("BtnHelp() applet=" + AppletHelp + " app=" + ApplicationHelp );
      if (MC.IsHelpAvailable() && AppletHelp != null )
      {
         MC.ShowHelp(AppletHelp, ApplicationHelp);
      }
   }

   /**
    * BtnNext - Called when the Next button is pressed.
    * This should be overridden to act according to the button presessed.
    */
   protected void BtnNext()
   {
      BtnPressed = OK;
      if (CloseOnOK) CloseWindow();
   }

   /**
    * BtnOK - Called when the OK button is pressed.
    * This should be overridden to act according to the button presessed.
    */
   protected void BtnOK()
   {
      BtnPressed = OK;
      if (CloseOnOK) CloseWindow();
   }

   /**
    * BtnSave- Called when the Save button is pressed.
    * This should be overridden to act according to the button presessed.
    */
   protected void BtnSave()
   {
      return;
   }

   /**
    * Centers on the parent's underlying Window. The parent manager must not be null.
    */
   public  void CenterInWindow(WINMGR parent)
   {
      CenterInWindow(parent.GetWin());
   }
   
   /**
    * setLocationRelativeTo must run on the event dispatch thread. From any other thread the move
    * is queued and happens after this method returns.
    */
   public  void CenterInWindow(Window parent)
   {
      if (!SwingUtilities.isEventDispatchThread()) 
      {
          Runnable doHideWork = new Runnable() {
              public void run() {
                  MC.Trace("WINMGR.CenterInWindow using setLocationRelativeTo bounds:" + parent.getBounds());
                  Win.setLocationRelativeTo(parent);
                  MC.Trace("WINMGR.CenterInWindow after bounds:" + Win.getBounds() );
              }
          };
          SwingUtilities.invokeLater(doHideWork);
      }
      else 
      {
          MC.Trace("WINMGR.CenterInWindow eventdispatch using setLocationRelativeTo bounds:" + parent.getBounds());
          Win.setLocationRelativeTo(parent);
          MC.Trace("WINMGR.CenterInWindow eventdispatch after bounds:" + Win.getBounds() );
      }   
   }

   /**
    * Position the window in the center of the given rectangle.
    */
   public  void CenterInWindow(Rectangle parentPos)
   {
      MC.Trace("WINMGR.CenterInWindow parentPos:" + parentPos);
      int x, y;
      Dimension dialogSize = getSize();
      Dimension screenSize = BASUTIL.GetTrueScreenSize();
      MC.Trace("WINMGR.CenterInWindow dialogSize:" + dialogSize + " screenSize:" + screenSize);
      x = (parentPos.width -dialogSize.width) /2 + parentPos.x;
      y = (parentPos.height-dialogSize.height)/3 + parentPos.y;
      MC.Trace("WINMGR.CenterInWindow x:" + x + " y:" + y);
      // If the dialog is wider than the parent window then either
      // left justify it or right justify it on the screen.
      if (dialogSize.width > parentPos.width)
      {
         MC.Trace("WINMGR.CenterInWindow dialogWidth is wider than parent width");
         if (parentPos.x >= 0) //The parent position is onscreen
         {
            if (x < 0)
            {
               x = 0;   //Left justify
            }
            else if( x+dialogSize.width > screenSize.width &&
                     parentPos.x         <  screenSize.width &&
                     parentPos.x+parentPos.width < screenSize.width
                   )
            {
               // Right-justifies to the screen edge only when the parent itself lies fully inside
               // the screen width.
               x = screenSize.width - dialogSize.width;
            }
         }
         MC.Trace("WINMGR.CenterInWindow   new x:" + x + " y:" + y);
      }
      // If the dialog is taller than the parent window then either
      // top justify it or bottom justify it on the screen.
      if (dialogSize.height > parentPos.height)
      {
         MC.Trace("WINMGR.CenterInWindow dialog height is wider than parent height");
         if (parentPos.y >= 0) //The parent position is onscreen
         {
            if (y < 0)
            {
               y = 0;   //Top justify
            }
            else if( y+dialogSize.height >  screenSize.height &&
                     parentPos.y         <  screenSize.height &&
                     parentPos.y+parentPos.height < screenSize.height
                   )
            {
               // Bottom-justifies only when the parent lies fully inside the screen height.
               y = screenSize.height - dialogSize.height;
            }
         }
         MC.Trace("WINMGR.CenterInWindow   new x:" + x + " y:" + y);
      }
      // Unlike the other placement methods, this moves the window directly on the calling thread.
      Win.setLocation(x, y);
      MC.Trace("WINMGR.CenterInWindow   new bounds:" +  getBounds() );
      MC.Trace("WINMGR.CenterInWindow: " + x + ", " + y);
   }

   /**
    * The actual placement is setLocationRelativeTo(null), which centers the window on the screen.
    * From a thread other than the event thread it is queued.
    */
   public  void CenterWindow()
   {
      Dimension  screen  = BASUTIL.GetScreenSize();       // get screen size
      Dimension  winSize = Win.getSize();                 // get size of window
      int x = (screen.width -winSize.width) /2;
      int y = (screen.height-winSize.height)/3;

      if (x < 0) x = 0;
      if (y < 0) y = 0;
      
      if (!SwingUtilities.isEventDispatchThread()) 
      {
          Runnable doHideWork = new Runnable() {
              public void run() {
                  MC.Trace("WINMGR.CenterWindow before bounds:" + Win.getBounds() );
                  Win.setLocationRelativeTo(null);              
                  MC.Trace("WINMGR.CenterWindow after bounds:" + Win.getBounds() );
              }
          };
          SwingUtilities.invokeLater(doHideWork);
      }
      else 
      {
          MC.Trace("WINMGR.CenterWindow eventdispatch before bounds:" + Win.getBounds());
          Win.setLocationRelativeTo(null);  // places the window in center of the screen 
          MC.Trace("WINMGR.CenterWindow eventdispatch after bounds:" + Win.getBounds() );
      }      
   }
   
   private void CenterWindow_Run(final int x, final int y)
   {
      SwingUtilities.invokeLater(new Runnable()
                                 {
                                    public void run()
                                    {
                                       MC.Trace("WINMGR.CenterWindow_Run before setLocation:" + Win.getBounds() );
                                       Win.setLocation(x, y);
                                       MC.Trace("WINMGR.CenterWindow_Run after setLocation:" + Win.getBounds() );
                                    }
                                 });
   }

   public void ChangeColors(WINMGR win)
   {
      MC.Trace("WINMGR.ChangeColors win:" + win);
      Container cont = win.GetTopCont();
      if (cont instanceof CONTAINERI)
      {
         ChangeColors( (CONTAINERI)cont);
      }
      else
      {
         MC.TraceProgError("Given window's top container does not implement CONTAINERI: " + win);
      }
   }

   public void ChangeColors(CONTAINERI cont)
   {
      MC.Trace("WINMGR.ChangeColors overridden cont:" + cont);
      return;
   }

   public void CheckIfValid()
   {
      // IsDlgValid is evaluated separately for each button, so a subclass override runs up to
      // twice per check.
      if (BtnOK   != null) BtnOK.setEnabled(IsDlgValid());
      if (BtnNext != null) BtnNext.setEnabled(IsDlgValid());
      return;
   }

   /**
    * Walks backwards because each CloseWindow removes its own entry from AllWindows. The monitor
    * is re-entrant, so the nested synchronized block in CloseWindow does not deadlock.
    */
   public static void CloseAllWindows()
   {
      synchronized (AllWindows)
      {
         for (int i=AllWindows.size()-1; i>=0; i--)
         {
            WINMGR win = (WINMGR)AllWindows.elementAt(i);
            win.CloseWindow();     //Will be taken out of AllWindows list as it closes.
         }
      }
   }

   /**
    * CloseWindow - Saves the window's position in the parameters, closes all
    *               owned windows and then hides and disposes of this window.
    */
   public void CloseWindow()
   {
      // Closing order: leave the registry, restore any on-top flags that were held back, save the
      // bounds while Win still exists, close owned windows, settle BtnPressed, then hide and
      // dispose.
      MC.TraceCall("WINMGR.CloseWindow() " + getTitle());
      synchronized (AllWindows)
      {
         AllWindows.removeElement(this);
         // If we just closed the last dialog with the always onTop
         // flag set the resore it and display the next always onTop dialog.
         if (RestoreOnTopWindows != null)
         {
            // Every window held in the list gets always-on-top again, regardless of which window
            // is closing.
            SetAllWindowsAlwaysOnTop(true, RestoreOnTopWindows);
            RestoreOnTopWindows = null;
         }
      }
      SaveWindowPosition();     // this saves the window's position in the parameters

      // Recursivly close all the owned windows.
      Window[] childWindows = Win.getOwnedWindows();
      for (int i=0; i<childWindows.length; i++)
      {
         WINMGR child = GetWINMGR( childWindows[i] );
         if (child != null) child.CloseWindow();
      }
      // If no button was pressed then flag that none was.
      if (BtnPressed == UNKNOWN)
      {
         BtnPressed = NONE;
      }
      // Make frame or dialog box disappear and dispose of it's allocated resources.
      Win.setVisible(false);
      // After dispose, Win is still referenced. Calling Display again would show it again.
      Win.dispose();
   }
   /**
    * Disable the Focus Traversal Keys for the specified object.
    *
    * @param comp - The object to disable the Traversal Keys for.
    * @param mc - The trace object used to display error messages
    * @return  true if the traverisl keys were able to be disabled or false if they were not.
    */
   public static boolean DisableFocusTraversalKeys(Component comp, MCTRACE mc)
   {
      boolean  success   = false;
      final String  METHOD_NAME = "setFocusTraversalKeysEnabled";
      try
      {
         Class    thisClass                     = comp.getClass();
         Method   setFocusTraversalKeysEnabled  = thisClass.getMethod(METHOD_NAME, new Class[] { boolean.class } );
         setFocusTraversalKeysEnabled.invoke(comp, new Boolean[] { new Boolean(false) } );
         success = true;
      }
      catch ( NoSuchMethodException e1)
      {
         // it is ok if the method doesn't exist
      }
      catch ( Exception e)
      {
         if (mc != null) mc.Trace("DisableFocusTraversalKeys failed", e);
      }
      return success;
   }

   /**
    * Registers the window, clears always-on-top on other windows when this is a dialog, enables
    * layout, fires the start event, then shows the window. For a modal Dialog, setVisible blocks
    * until the window closes, so the returned value is the final button. Otherwise it is usually
    * still UNKNOWN.
    */
   public int Display()
   {
      MC.TraceCall("WINMGR.Display() " + getTitle());

      synchronized (AllWindows)
      {
         AllWindows.addElement(this);
      }
      // If a new modal dialog opened temporarily set all existing dialogs to not
      // always on top so that it can be shown without being hidden behind other
      // dialogs that have the always on top flag set.
      if (Win instanceof Dialog)
      {
         // The list also contains this dialog itself. Only windows that actually had the flag are
         // remembered, and a result of null means none did. Windows already held back stay held.
         Vector offTop = SetAllWindowsAlwaysOnTop(false, AllWindows);
         if (RestoreOnTopWindows == null)
            RestoreOnTopWindows = offTop;
         else if (offTop != null)
            RestoreOnTopWindows.addAll(offTop);
      }
      Container top = GetTopCont();
      if ( top != null && top instanceof CONTAINERI)
      {
         ((CONTAINERI)top).EnableLayout();
      }

      // Fires a synthetic WINDOW_ACTIVATED to EventFired before the window is visible. This also
      // runs CheckIfValid, so the OK and Next buttons start out in the correct state.
      FireWindowStart();

      if ( !InvisibleFrame )
      {
         MC.Trace("WINMGR.Display before Win.setVisible top:" + top);
         Win.setVisible(true);
         MC.Trace("WINMGR.Display after Win.setVisible top:" + top);
      }
      else
      {
         MC.Trace("WINMGR.Display() InvisibleFrame");
      }
      // Called whether or not the frame was made visible.
      FinalLayoutAttempt(Win, top);

      //If the maximize flag was set before the window was shown then maximize window.
      if (MaxWinWhenDisplayed)
      {
         MaxWinWhenDisplayed = false;
         SetMaximized(true);
      }
      return BtnPressed;
   }

   public void EnableMenuBar(boolean visable)
   {
      Frame win = GetFrame();
      if (win == null) return;
      MenuBar menus = win.getMenuBar();
      if (menus == null) return;
      // Despite the parameter name, this toggles whether menus are enabled, not whether they are
      // visible. A Dialog or a frame without a menu bar is left alone.
      int num = menus.getMenuCount();
      for ( int i=0; i<num; i++)
      {
         Menu m = menus.getMenu(i);
         m.setEnabled(visable);
      }
   }
   protected void EventFired(Component comp, AWTEvent evt)
   {
   }
   protected void FinalLayoutAttempt(Window win, Container top)
   {
   }
   /**
    * Process component events and passed them along to the overridden version of EventFired.
    *
    * @param comp - The component to check the Default Event Source of.
    * @param evt - The event fired.
    */
   private void   FireEvent(Component comp, AWTEvent evt)
   {
      try
      {
         comp = GetEventSource(evt, comp);
         EventFired(comp, evt);
         // Enable or disable the OK and Next buttons for all but focus and mouse events.
         if (!(evt instanceof FocusEvent) && !(evt instanceof MouseEvent))
         {
            CheckIfValid();
         }
      }
      catch (Exception e)
      {
         MC.TraceProgError("Error during Window event processing. ", e);
      }
   }
   /**
    * The Swing event object is not forwarded. EventFired receives null for evt.
    */
   protected void FireSwingEvent(Component comp, EventObject evt)
   {
      FireEvent(comp, null);
   }
   protected final void FireWindowStart()
   {
      FireEvent(Win, new WindowEvent(Win, WindowEvent.WINDOW_ACTIVATED));
   }
   public void focusGained(FocusEvent e)
   {
      FireEvent( e.getComponent(), e);
   }
   public void focusLost(FocusEvent e)
   {
      FireEvent( e.getComponent(), e);
   }
   /**
    * Returns the first registered Dialog, in order of display, or null if there is none.
    */
   private WINMGR GetActiveDialog()
   {
      WINMGR win = null;
      synchronized (AllWindows)
      {
         for ( int i=0; i < AllWindows.size(); i++)
         {
            win = (WINMGR)AllWindows.elementAt(i);
            if ( win.GetWin() instanceof Dialog)
            {
               return win;
            }
         }
      }
      return null;
   }
   public Rectangle getBounds()
   {
      return Win.getBounds();
   }

   //Return the help button on the buttonbar if one exists else return null.
   protected Component GetBtnHelp()
   {
      return null;
   }

   /**
    * Get the source of an event taking into consideration that the extending class
    * may want to receive events for JComponent objects that are containers.
    * For containers that are as documents the event should be treated as being
    * directly from the container and not the contained document object.
    * @param evt - The event fired.
    *
    * @param src - The component that is the default event source.
    */
   private Component GetEventSource(AWTEvent evt, Component src)
   {
      // For a component whose parent container is treated as a control
      // the container should be treated as the actual event source.
      if ( src != null)
      {
         Container cont = src.getParent();
         if ( cont instanceof CONTAINERI)
         {
            CONTAINERI contI = (CONTAINERI)cont;
            if ( contI.IsTreatContainerAsControl() )
            {
               return cont;
            }
         }
      }
      // Normal event source
      return src;
   }
   /**
    * Return the window as a Frame, or null if it is not a Frame.
    */
   public Frame GetFrame()
   {
      Window win = GetWin();
      return (win instanceof Frame)
                  ?  (Frame)win
                  :  null;
   }
   public static Frame GetFrame(WINMGR win)
   {
      return (win != null)
                   ? win.GetFrame()
                   : null;
   }
   public MCTRACE GetMC()
   {
      return MC;
   }
   public Dimension getSize()
   {
      return Win.getSize();
   }
   public String getTitle()
   {
      if (Win instanceof Frame)       return ((Frame)Win).getTitle();
      else if (Win instanceof Dialog) return ((Dialog)Win).getTitle();
      else                            return Win.getName();
   }

   /**
    * GetWin - Return the Java dialog or frame.
    */
   public Window GetWin()
   {
      return Win;
   }

   /**
    *  Returns the current window location and size.
    *
    *  The location is displayed as: "x,y".
    *
    *  The window size is displayed as: "x,y,width,height"
    *  if the width and height are *not* zero.
    */
   public String GetWinLocStr()
   {
      return RectangleToStr( getBounds() );
   }
   /**
    * Matches by identity against registered managers only. It returns null for windows that were
    * never displayed through Display.
    */
   private WINMGR GetWINMGR(Window win)
   {
      synchronized (AllWindows)
      {
         for ( int i=0 ; i<AllWindows.size() ; i++ )
         {
            WINMGR temp = (WINMGR)AllWindows.elementAt(i);
            if ( temp.GetWin() == win)
            {
               return temp;
            }
         }
      }
      return null;
   }
   /**
    * Gets the WINMGR object the window with the specified class name (ie main).
    *
    * @param winClass - The class of the window to get.
    * @return  The WINMGR object containing the window with the specified class.
    */
   public static WINMGR GetWINMGR(Class winClass)
   {
      MCTRACE.DebugTrace("WINMGR.WindowToFront(" + winClass + ")");
      synchronized (AllWindows)
      {
         for (int i=0; i<AllWindows.size(); i++)
         {
            WINMGR win = (WINMGR)AllWindows.elementAt(i);
            if (winClass.isInstance(win))
            {
               MCTRACE.DebugTrace(" found win: " + win);
               return win;
            }
         }
         return null;
      }
   }
   /**
    * Hide or Show the dialog's user interface.
    *
    * @param hide - If true the UI is hidden else it is displayed.
    */
   public void HideUI(boolean hide)
   {
      MC.TraceCall("WINMGR.HideUI(" +hide+ ")" );
      // GetTopCont must not return null here.
      GetTopCont().setVisible(!hide);
      EnableMenuBar(!hide);
   }
   public boolean IsAllowClose()
   {
      return AllowClose;
   }
   /**
    * Found by reflection. Any failure, including a missing method, reports false.
    */
   public boolean IsAlwaysOnTop()
   {
      try
      {
         Window   frame = Win;
         Class    c      = frame.getClass();
         Method   setState  = c.getMethod("isAlwaysOnTop");
         Boolean  isOnTop  = (Boolean)setState.invoke(frame);
         return isOnTop.booleanValue();
      }
      catch (Exception e)
      {
         return false; // prior to 1.5 this was always false
      }
   }
   private boolean IsAnyAlwaysOnTopWindow()
   {
      synchronized (AllWindows)
      {
         for (int i=0; i<AllWindows.size(); i++)
         {
            WINMGR win = (WINMGR)AllWindows.elementAt(i);
            if (win.IsAlwaysOnTop()) return true;
         }
         return false;
      }
   }
   public boolean isCloseOnOK()
   {
      return CloseOnOK;
   }
   public boolean IsContextMenusEnabled()
   {
      return ContextMenusEnabled;
   }
   /**
    * IsDlgValid - Returns true if the dialog currently contains valid data and has been validated (ie required fields filled).
    * True  - means OK and Next buttons will be enabled.
    * False - means OK and Next buttons will be disabled.
    * This method should be overriden as needed.
    */
   protected boolean IsDlgValid()
   {
      return true;
   }
   public boolean IsMaximized()
   {
      return IsMaximized(GetFrame(), MC);
   }

   /**
    * Get whether or not the specified frame is currently maximized.
    * Note that the specified frame must be a JDK 1.4 frame.  If it is prior to
    * JDK 1.4 then no error is returned but this method returns false.
    *
    * @param frame - The frame to check if maximized or not.
    * @param mc    - The trace object used for writing out error messages.
    * @return true if the window is maximized or false if it is not or is a pre-JDK 1.4 window.
    */
   public static boolean IsMaximized(Frame frame, MCTRACE mc)
   {
      try
      {
         Class    c        = frame.getClass();
         Method   getState = c.getMethod("getExtendedState");
         Integer  stateInt = (Integer)getState.invoke(frame);
         int      state    = stateInt.intValue();
         mc.Trace("  Maximized state: " + state );
         if ( (state & MAXIMIZED_BOTH) != MAXIMIZED_BOTH)
         {
            return false;
         }
         return true;
      }
      catch (Exception e)
      {
         mc.Trace("WINMGR.IsMaximized() failed: must be using JDK 1.4 or higher.");
         return false;
      }
   }
   public boolean IsMinimized()
   {
      return Minimized;
   }
   public boolean isShowing()
   {
      return Win.isShowing();
   }
   public boolean isVisible()
   {
      return Win.isVisible();
   }
   public void itemStateChanged(ItemEvent evt)
   {
      FireEvent( (Component)evt.getSource(), evt);
   }
   /**
    * Returns true if the top container has completed it's instantitation and
    * false if it has not.
    */
   public final boolean IsTopSet()
   {
      if (Top != null) return true;
      else             return false;
   }
   /**
    * Processes Key Press events not processed by the Window.
    * The component source is passed in for derived classes to check if it is the
    * specific component type typically being checking for processing.
    */
   public void KeyPressed(int keyCode, Component comp, KeyEvent evt)
   {
      return;
   }

   /**
    * Enter presses OK only when the dialog is valid and the key did not come from a multi-line
    * text component, so those components keep Enter for new lines. Shift+Escape never cancels.
    * Escape cancels only when closing is allowed. The KeyPressed hook always runs afterward, even
    * when OK or Cancel has already closed the window.
    */
   public void keyPressed(KeyEvent evt)
   {
      try
      {
         int key = evt.getKeyCode();
         //If ENTER key was pressed
         if      ( key == KeyEvent.VK_ENTER && BtnOK != null)
         {
            //But the enter is not from one of these objects.
            //The parent method must control what is allowed for processing.
            Object src = evt.getSource();
            if (!(src instanceof TextArea) &&
                !(src instanceof JTextArea) &&
                !(src instanceof JTextPane)    )
            {
               if ( IsDlgValid() )
               {
                  BtnOK();
               }
            }
         }
         else if ( key == KeyEvent.VK_ESCAPE && BtnCancel != null && (!evt.isShiftDown()) )
         {
            if (AllowClose) BtnCancel();
         }
         else if ( key == KeyEvent.VK_F1      && GetBtnHelp() != null)
         {
            BtnHelp();
         }
         KeyPressed(key,  (Component)evt.getSource(), evt);
      }
      catch (Exception e)
      {
         MC.TraceProgError("Error during keyPressed event processing. ", e);
      }
   }
   public void keyReleased(KeyEvent evt)
   {
      FireEvent( (Component)evt.getSource(), evt);
   }
   public void keyTyped(KeyEvent evt)
   {
      // not processed
   }
   //User has double-clicked a line in a List box.
	protected void ListDblClick(List lst)
   {
      return;
   }
   public void mouseClicked(MouseEvent e)
   {
      FireEvent( e.getComponent(), e);
   }
   public void mouseDragged(MouseEvent e)
   {
      FireEvent( e.getComponent(), e);
   }
   public void mouseEntered(MouseEvent e)
   {
      FireEvent( e.getComponent(), e);
   }
   public void mouseExited(MouseEvent e)
   {
       FireEvent( e.getComponent(), e);
   }
   public void mouseMoved(MouseEvent e)
   {
       FireEvent( e.getComponent(), e);
   }
   public void mousePressed(MouseEvent e)
   {
       FireEvent( e.getComponent(), e);
   }

   /**
    * Handle mouse released events and in particular check for the context menu
    * request on the given platforn.
    *
    * @param evt - The event being processed.
    */
   public void mouseReleased(MouseEvent evt)
   {
      // EventFired sees the release before the context-menu check. The event is consumed only when
      // a menu is shown.
      FireEvent(evt.getComponent(), evt);
      try
      {
         if ( evt.isPopupTrigger() && IsContextMenusEnabled() )
         {
            ShowContextMenu(evt.getComponent(), evt);
            evt.consume();
         }
      }
      catch (Exception e)
      {
         MC.TraceProgError("Error during mouseReleased event processing. ", e);
      }
   }
   /**
    * NullLayout - Set a null layout to allow for on-the-fly size changes.
    */
   protected void NullLayout()
   {
      Win.setLayout(null);
   }

   /**
    * This is responsible for positioning the dialog box when it is first displayed.
    */
   public void PositionWindow()
   {
      MC.Trace("WINMGR.PositionWindow Positioned:" + Positioned + " title:" + getTitle() );
      MC.Trace("WINMGR.PositionWindow old bounds:" + getBounds() );
      //Change positions if window's size has changed
      Dimension curSize = getSize();
      MC.Trace("WINMGR.PositionWindow curSize:" + curSize);
      MC.Trace("WINMGR.PositionWindow PosSize:" + PosSize);
      if (Positioned && PosSize != null && !curSize.equals(PosSize))
      {
         Positioned = false;
      }
      // If the dialog is not positioned yet
      if (!Positioned)
      {
         MC.TraceCall("WINMGR.PositionWindow  Not positioned yet.");
         // Execution comes here if the dialog box has not yet been positioned.
         if (CenterOnFrame != null && CenterOnFrame.isVisible() )
         {
            MC.TraceCall("WINMGR.PositionWindow  CenterInWindow.");
            CenterInWindow(CenterOnFrame);
         }
         else
         {
            MC.TraceCall("WINMGR.PositionWindow  CenterWindow");
            CenterWindow();
         }
         // Set before AdjustWinPos, so a later setLocation or PositionWindow call does not
         // re-center unless the size changes.
         Positioned = true;
         if (!AdjustWinPos())
         {
            // Recorded only for centered windows, so windows restored from saved or default bounds
            // are never re-centered by a change in size.
            PosSize = getSize();
            MC.Trace("WINMGR.PositionWindow Position size set to:" + PosSize);
            MC.Trace("WINMGR.PositionWindow bounds:" + Win.getBounds());
         }
         MC.Trace("WINMGR.PositionWindow new bounds:" + getBounds());
      }
   }
   /**
    * The size is left out when both dimensions are 0. For example, 10,20,0,0 gives "10,20", and
    * 10,20,300,200 gives "10,20,300,200". StrToRectangle reads both forms.
    */
   public static String RectangleToStr(Rectangle r)
   {
      String str = r.x + "," + r.y;
      if ( r.width != 0 || r.height != 0)   // If non-zero sizes
      {
         str += "," + r.width + "," + r.height;
      }
      return str;
   }
   public void requestFocus()
   {
      Win.requestFocus();
   }
   public void RequestWinToFront()
   {
      // SetMinimized is an empty hook here, so a minimized frame is only raised if a subclass
      // restores it.
      SetMinimized(false);
      Win.toFront();
      Win.requestFocus();
   }
   public static boolean RequestWinToFront(Class winClass)
   {
      WINMGR  win = GetWINMGR(winClass);
      if ( win != null) win.RequestWinToFront();
      return (win != null) ? true : false;
   }

   protected void SaveAdditionalParameters(PARAMSTORAGE SysAccess)
   {

   }
   
   private void SaveWindowPosition()  // Save Window Locations as Parameters
   {
      if ( WinPrefix != null)
      {
         // Reloads first so that parameters saved elsewhere since this window was opened are kept
         // by the SaveParameters below.
         WinLocStorage.ReloadParameters();
         Rectangle rec = getBounds();
         if ( !SaveSize)
         {
            // In position-only mode the width and height are zeroed, so the string is stored as
            // "x,y". On restore, that keeps the window's current size.
            rec.height = 0;   //Clear settings so no values are saved.
            rec.width  = 0;
         }

         WinLocStorage.SetParameter    (WinPrefix+WIN_LOC,      RectangleToStr(rec) );
         // In position-only mode an existing WinMax entry is neither written nor removed.
         if ( SaveSize)
         {
            if ( IsMaximized() )
            {
               WinLocStorage.SetParameter    (WinPrefix+"WinMax", "True");
            }
            else
            {
               WinLocStorage.RemoveParameter (WinPrefix+"WinMax");
            }
         }
         // Remove older parameter values
         WinLocStorage.RemoveParameter (WinPrefix+"WinX");
         WinLocStorage.RemoveParameter (WinPrefix+"WinY");
         WinLocStorage.RemoveParameter (WinPrefix+"WinWidth");
         WinLocStorage.RemoveParameter (WinPrefix+"WinHeight");
         SaveAdditionalParameters(WinLocStorage);
         WinLocStorage.SaveParameters();
      }
   }
   public void SetAllowClose(boolean allowClose)
   {
      AllowClose = allowClose;
   }
   /**
    *  Set the alwaysOnTop attributes of the specified windows and return the all windows that
    *  where changed by this operation.
    *  <P>
    *  Note that for anything prior to Java 1.5 this method will have no affect.
    *
    * @param setOnTop - If true then setOnTop is set. If false it is cleared onTop cleared
    * @param allWindows - The windows to change.
    */
   private Vector SetAllWindowsAlwaysOnTop(boolean setOnTop, Vector allWindows)
   {
      Vector      windows = null;
      synchronized (allWindows)
      {
         for (int i=0; i<allWindows.size(); i++)
         {
            WINMGR win = (WINMGR)allWindows.elementAt(i);
            if (setOnTop) SetAlwaysOnTop(true, win.GetWin());
            else if (win.IsAlwaysOnTop() )
            {
               SetAlwaysOnTop(false, win.GetWin());
               if (windows == null) windows = new Vector();
               windows.addElement(win);
            }
         }
         return windows;
      }
   }

   /**
    * SetAlwaysOnTop - If the given frame is on top and there is an active dialog
    * then as long as the new dialog is active we will change the current
    * always on top window setting off temporarily.
    *
    * @param alwaysOnTop - If true set the always on top flag otherwise reset it.
    */
   public void SetAlwaysOnTop(boolean alwaysOnTop)
   {
      synchronized (AllWindows)
      {
         // If we have been asked to set the alwaysOnTop setting
         // and if there is currently an open dialog then
         // wait until the dialog is closed to re-set the alwaysOnTop flag.
         if (alwaysOnTop)
         {
            WINMGR dlg = GetActiveDialog();
            if (dlg != null)
            {
               if (RestoreOnTopWindows == null)
               {
                  RestoreOnTopWindows = new Vector();
               }
               RestoreOnTopWindows.addElement(this);
               return;
            }
         }
         SetAlwaysOnTop(alwaysOnTop, Win);
      }
   }

   /**
    * Set the alwaysOnTop attributes of the specified window if this is
    * JDK 1.5 or higher.  If the JDK is less then 1.5 then the request is ignored.
    *
    * @param alwaysOnTop  - If true then requested and if false not requested.
    * @param win - The frame or dialog to set the alwaysOnTop attribute for.
    *
    * @return - returns true if alwaysOnTop was set and false if it was cleared or could not be specified.
    */
   private boolean SetAlwaysOnTop(boolean alwaysOnTop, Window win)
   {
      MC.TraceCall("SetAlwaysOnTop(" +alwaysOnTop+ ")" );
      try
      {
         Class    c        = win.getClass();
         Method   setState = c.getMethod("setAlwaysOnTop", new Class[] { Boolean.TYPE } );
         setState.invoke(win, new Boolean(alwaysOnTop));
         return alwaysOnTop;
      }
      catch (Throwable e1)
      {
         MC.Trace("WINMGR.SetAlwaysOnTop( " + alwaysOnTop + " ) failed: must be using JDK 1.5 or higher.");
      }
      return false;
   }
   public void setBackground(Color c)
   {
      Win.setBackground(c);
   }
   /**
    * Off the event thread the bounds change is queued, so the window is not yet moved when this
    * returns.
    */
   public void setBounds(final int x, final int y, final int width, final int height)
   {
      MC.Trace("WINMGR.setBounds. setting bounds x:" + x + " y:" + y + " width:" + width + " height:" + height);
      if (!SwingUtilities.isEventDispatchThread()) 
      {
          Runnable doHideWork = new Runnable() {
              public void run() {
                  MC.Trace("WINMGR.setBounds invokeLater");
                  Win.setBounds(x, y, width, height);
                  MC.Trace("WINMGR.setBounds invokeLater after bounds:" + Win.getBounds() );
              }

          };
          SwingUtilities.invokeLater(doHideWork);
      }
      else 
      {
          MC.Trace("WINMGR.setBounds eventdispatch");
          Win.setBounds(x, y, width, height);
          MC.Trace("WINMGR.setBounds eventdispatch after bounds:" + Win.getBounds() );
      }
   }
   public void setBtnPressed(int button)
   {
      BtnPressed = button;
   }
   /**
    * Center this window in the given window when it is positioned,
    * if that window is visible.
    */
   public void SetCenterInWindow(WINMGR centerOn)
   {
      SetCenterInWindow(centerOn.GetWin());
   }

   public void SetCenterInWindow(Window centerOn)
   {
      CenterOnFrame = centerOn;
   }

   /**
    * SetCloseOnOK - Close the dialog when OK is clicked or Enter is pressed.
    * If this is not set then the dialog will not close when OK is clicked
    */
   public void SetCloseOnOK(boolean closeOnOK)
   {
      CloseOnOK = closeOnOK;
   }
   public void SetColor(Component comp, String fg, String bg)
   {
      SetColor(comp, CONVERT.HexStringToColor(fg), CONVERT.HexStringToColor(bg) );
   }
   public void SetColor(Component comp, Color fg, Color bg)
   {
      comp.setForeground(fg);
      comp.setBackground(bg);
   }
   public void SetColor(JComponent comp, String fg, String bg)
   {
      SetColor(comp, CONVERT.HexStringToColor(fg), CONVERT.HexStringToColor(bg) );
   }
   public void SetColor(JComponent comp, Color fg, Color bg)
   {
      comp.setForeground(fg);
      comp.setBackground(bg);
   }

   /**
    * Set whether or not the pop-up context menus should be allowed or not.
    * If they are allowed then the extending class must have registered
    * itself as a MouseListener.
    *
    * @param state - If true then allow context menus to be available.
    */
   public void SetContextMenusEnabled(boolean state)
   {
      // Enabling or disabling both require this class to be a MouseListener. Otherwise it traces
      // the error and calls BASUTIL.Throw.
      if ( this instanceof MouseListener )
      {
         ContextMenusEnabled = state;
      }
      else
      {
         String msg = "Extending class must declare that it implements the MouseListener interface.";
         MC.TraceProgError(msg);
         BASUTIL.Throw(msg);
      }
   }
   public void SetDefaultContextMenuHandler(CONTEXTMENUI handler)
   {
      DefaultContextMenuHandler = handler;
   }
   public void SetDefaultCursor()
   {
      Win.setCursor(Cursor.getDefaultCursor());
   }

   /**
    * This sets what the window default location should be IF the saved name has not been set.
    *
    * It is expressed in the same form that window location is displayed in as:
    *    "x,y" or "x,y,width,height"
    * @param str - Rectangle location to use as the default position of the window.
    */
   public void SetDefWinLoc(String str)
   {
      SetDefWinLoc( StrToRectangle(str) );
   }
   /**
    This sets what the window default location should be IF the saved name has not been set.
    @param rec - Rectangle location to use as the default position of the window.
    */
   public void SetDefWinLoc(Rectangle rec)
   {
      MC.TraceCall("WINMGR.SetDefWinLoc(" +rec+ ")");
      DefBounds = rec;
   }
   public void setForeground(Color c)
   {
      Win.setForeground(c);
   }
   /**
    * Returns true only when help is available and the trimmed applet help is not empty. In every
    * other case both help names are cleared. BtnHelp does nothing while AppletHelp is null.
    */
   public boolean SetHelp(String appletHelp, String applicationHelp)
   {
      if ( MC.IsHelpAvailable() )
      {
         AppletHelp       = BASUTIL.Trim(appletHelp);     //url to applet help file (doesn't include path)
         ApplicationHelp  = BASUTIL.Trim(applicationHelp);//url to application help file (doesn't include path)
         if (AppletHelp.length() > 0) return true;
         // Fall through if the appletHelp is blank.
      }
      else
      {
         MC.Trace("WINMGR.SetHelp() called but Help not Available.");
      }
      AppletHelp      = null;
      ApplicationHelp = null;
      return false;
   }
   /**
    * Set this frame's icon to be the icon indicated by the icon filename specified.
    *
    * @param fileName - The name of the file containing the image to set for the icon.
    */
   public void SetIcon(String fileName)
   {
      SYSACCESS sys = MC.GetSys();
      if (sys != null )
      {
         Image image = sys.GetImage(fileName, GetWin());
         if (image != null) SetIcon(image);
      }
   }
   public void SetIcon(Image image)
   {
      Frame frame = GetFrame();
      if (frame != null) frame.setIconImage(image);
   }
   public void SetInvisibleFrame()
   {
      InvisibleFrame = true;
   }
   public void setLocation(int x, int y)
   {
      // Marks the window as placed, so PositionWindow keeps this location unless the size changes
      // later.
      Positioned = true;
      Win.setLocation(x, y);
   }
   public void SetLocationBelowComponent(Component comp)
   {
      // getLocationOnScreen requires the component to be showing.
      Point  loc  = comp.getLocationOnScreen();
      Dimension size = comp.getSize();
      setLocation(loc.x, loc.y + size.height);
   }
   /**
    * Set whether the dialog should be maximized or not.
    * Note that if the requested window is prior to JDK 1.4 then this
    * setting may be set but no action will be taken to effect it.
    *
    * @param toMaximize - If true then maximize the dialog otherwise restore it to normal.
    */
   public void SetMaximized(boolean toMaximize)
   {
      MC.TraceCall("SetMaximized(" +toMaximize+ ")");
      // Before the window is shown, the request is also remembered so Display can maximize it.
      // Note that a request to stay normal clears the flag.
      if ( !isShowing() )
      {
         MaxWinWhenDisplayed = toMaximize; //The dialog is not displayed yet.  Flag to have it maximized when displayed.
      }
      if (toMaximize != IsMaximized() )
      {
         try
         {
            // A Dialog has no Frame here. The resulting exception is caught and only traced.
            Frame    frame = GetFrame();
            Class    c        = frame.getClass();
            Method   setState = c.getMethod("setExtendedState", new Class[] { Integer.TYPE } );
            if (toMaximize) setState.invoke(frame, new Integer[] { new Integer(MAXIMIZED_BOTH) } );
            else            setState.invoke(frame, new Integer[] { new Integer(NORMAL) } );
         }
         catch (Exception e)
         {
            MC.Trace("JFRAME.SetMaximized( " + toMaximize + " ) failed: must be using JDK 1.4 or higher.");
         }
      }
   }
   /**
    * SetMC - Set the MCTRACE object to use for displaying Trace messages.
    */
   public void SetMC(MCTRACE mc)
   {
      MC = mc;
   }
   public void SetMinimized(boolean isMinimized)
   {
   }
   public void setResizable(boolean resizable)
   {
      if ( Win instanceof Frame)
      {
         ((Frame)Win).setResizable(resizable);
      }
      else if ( Win instanceof Dialog)
      {
         ((Dialog)Win).setResizable(resizable);
      }
   }
   /**
    * Sets up saving and restoring under the given prefix. It returns whether a WinLoc value
    * already exists. A null storage is traced and leaves the earlier settings in place.
    */
   private boolean SetSavePosition(PARAMSTORAGE sys, String paramPrefix, boolean saveSize )
   {
      MC.Trace("WINMGR.SetSavePosition paramPrefix:" + paramPrefix + " saveSize:" + saveSize);
      boolean winLocSaved = false;
      if (sys == null)
      {
         MC.TraceProgError("A null SYSACCESS was passed to WINMGR.SetSavePosition()");
      }
      else
      {
         // Setup Window Location Saving and recalling based on the prefix.
         WinPrefix      = paramPrefix;
         WinLocStorage  = sys;
         SaveSize       = saveSize;
         winLocSaved    = (WinLocStorage.GetParameter(WinPrefix+WIN_LOC, null) != null)
                                 ? true
                                 : false;
         MC.Trace("WINMGR.SetSavePosition new location:" + WinLocStorage.GetParameter(WinPrefix+WIN_LOC, null) );
      }
      return winLocSaved;
   }
   /**
    * Save the window positon preserving the window size when the window is closed so it can be
    * redisplayed in the same position (along with its size) the next time it is displayed.
    *
    * @param sys - The PARAMSTORAGE used to save the size and position settings.
    * @param paramPrefix - The prefix used to save the settings under.
    *
    * @return - true if the window location previously existed and false if it did not.
    */
   public boolean SetSavePositionAndSize(PARAMSTORAGE sys, String paramPrefix)
   {
      return SetSavePosition(sys, paramPrefix, true);
   }
   public void SetSavePositionOff()
   {
      WinPrefix     = null;        // Flag not to do window location saving
      WinLocStorage = null;
   }
   /**
    * Save only the window positon (not its size) when the window is closed so it can be
    * redisplayed in the same position the next time it is displayed.
    *
    * @param sys - The PARAMSTORAGE used to save the position settings.
    * @param paramPrefix - The prefix used to save the settings under.
    *
    * @return - true if the window location previously existed and false if it did not.
    */
   public boolean SetSavePositionOnly(PARAMSTORAGE sys, String paramPrefix)
   {
      return SetSavePosition(sys, paramPrefix, false);
   }
   public void setSize(Dimension d)
   {
      Win.setSize(d);
   }
   public void setSize(int width, int height)
   {
      Win.setSize(width, height);
   }
   
   public void setTitle(String title)
   {
      if (Win instanceof Frame)       ( (Frame)Win  ).setTitle(title);
      else if(Win instanceof Dialog)  ( (Dialog)Win ).setTitle(title);
   }
   public void SetTop(Container top)
   {
      MC.Trace("WINMGR.SetTop top:" + top);
      if (Top != null)
      {
         MC.Trace("Replacing existing Top.");
         // The previous Top is removed from the window before the new one is bound, so the two are
         // never laid out together.
         Win.remove(Top);
      }
      Top = top;
      BoundTop();
      MC.Trace("WINMGR.SetTop end top:" + top);
   }
   public void setVisible(boolean visible)
   {
      Win.setVisible(visible);
   }
   public void SetWaitCursor()
   {
      Win.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
   }
   protected void SetWin(Window win, boolean allowClose)
   {
      Win = win;
      if (Win != null)
      {
         // A null layout lets BoundTop size the Top container by hand on every resize.
         NullLayout();

         Win.setForeground(Color.black);
         Win.setBackground(Color.lightGray);

         // set window listeners
         WinListener = new WINLSTNR();
         // This is hear prior to the addWindowListener so that close box can be adjusted before it is displayed.
         SetAllowClose(allowClose);
         Win.addWindowListener(WinListener);
         Win.addComponentListener( new SIZELSTNR() );
      }
   }

   /**
    * Set the visible property of all windows to the state given.
    * If no windows are passed in then the current global list is visibility changed.
    *
    *  @param windows - The list of windows to change the visibility for.
    *  @param state - The new visibility setting: visible or not visible.
    *
    *  @return A Collection of all the windows where the visible state was changed.
    */
   public static Collection SetWindowsVisibility(Collection windows, boolean state)
   {
      Collection changedWins = new ArrayList();
      // A null collection means all displayed windows. The loop holds the collection's monitor.
      // The result lists only the windows whose visibility changed, so the caller can reverse
      // exactly those.
      if (windows == null) windows = AllWindows;
      synchronized (windows)
      {
         Iterator iterator = windows.iterator();
         while ( iterator.hasNext() )
         {
            WINMGR win = (WINMGR)iterator.next();
            if ( win.isVisible() != state )
            {
               win.setVisible(state);
               changedWins.add(win);
            }
         }
         return changedWins;
      }
   }
   /**
    * Needs at least two comma items, or it returns null. The size is read only with exactly four
    * items. Three or five items leave width and height at 0. Unparsable numbers become 0 for the
    * position and 100 for the size.
    */
   public static Rectangle StrToRectangle(String str)
   {
      String[] items = CONVERT.CommaListToArray(str);
      if ( items.length >= 2)
      {
         Rectangle r = new Rectangle();
         r.x         = CONVERT.StrToInt(items[0], 0);
         r.y         = CONVERT.StrToInt(items[1], 0);
         if (items.length == 4)
         {
            r.width     = CONVERT.StrToInt(items[2], 100);
            r.height    = CONVERT.StrToInt(items[3], 100);
         }
         return r;
      }
      return null;
   }
   public void textValueChanged(TextEvent evt)
   {
      FireEvent( (Component)evt.getSource(), evt);
   }
   /**
    * Return the Component that currently has focus.
    */
   public Component WhoHasFocus()
   {
      return Win.getFocusOwner();
   }
   protected void WindowActivated()
   {
   }
   protected void WindowMinimized(boolean minimized)
   {
      return;
   }

//-------------------- Event Listener Classes -----------------------

   //------------------- Component Size Listener -------------------
   private class SIZELSTNR extends ComponentAdapter
   {
      private boolean Shown = false;
      //----------------------------------------------------------------
      public void componentResized(ComponentEvent evt)
      {
         try
         {
            MC.Trace("WINMGR.SIZELSTNR.componentResized " + evt);
            // Top is bound again on every resize because the window has no layout manager.
            BoundTop();
         }
         catch (Exception e)
         {
            MC.TraceProgError("Error during componentResized event processing. ", e);
         }
      }
      //----------------------------------------------------------------
      public void componentShown(ComponentEvent e)
      {
         MC.Trace("WINMGR.SIZELSTNR.componentShown " + e );
         Shown = true;
      }
   }
   //------------------- Window Event Listener -------------------
   private class WINLSTNR extends WindowAdapter
   {
      //----------------------------------------------------------------
      public void windowActivated(WindowEvent evt)
      {
         try
         {
            MC.TraceCall("WINMGR.windowActivated " + getTitle() + "   " + evt);
            // Runs on every activation, not only the first, so focus goes back to the initial
            // component each time the window is reactivated.
            SetInitFocus();
            WindowActivated();
         }
         catch (Exception e)
         {
            MC.TraceProgError("Error during windowActivated event processing. ", e);
         }
      }
      //----------------------------------------------------------------
      public void windowClosed(WindowEvent evt)
      {
      }
      //----------------------------------------------------------------
      public void windowClosing(WindowEvent evt)
      {
         // When closing is not allowed, the close box does nothing here, and BtnPressed and the
         // registry are left unchanged.
         if ( AllowClose )
         {
            try
            {
               BtnPressed = CANCEL;
               CloseWindow();
            }
            catch (Exception e)
            {
               MC.TraceProgError("Error closing window", e);
            }
         }
      }
      //----------------------------------------------------------------
      public void windowDeiconified(WindowEvent evt)
      {
         try
         {
            Minimized = false;
            WindowMinimized(Minimized);
         }
         catch (Exception e)
         {
            MC.TraceProgError("Error during windowDeiconified event processing. ", e);
         }
      }
      //----------------------------------------------------------------
      public void windowIconified(WindowEvent evt)
      {
         try
         {
            Minimized = true;
            WindowMinimized(Minimized);
         }
         catch (Exception e)
         {
            MC.TraceProgError("Error during windowIconified event processing. ", e);
         }
      }

   }//End WINLSTNR
}//end class WINMGR
