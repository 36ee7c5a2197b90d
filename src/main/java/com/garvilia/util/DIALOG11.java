/*
 * Wraps an AWT window in the AWTWINDOW framework as a modal dialog. CreateDialog builds a Dialog
 * owned by the given Frame, or a standalone non-resizable Frame when there is no parent, before
 * the superclass constructor receives it. AddButtons places the OK and Cancel buttons in the top
 * container and stores them in the inherited BtnOK and BtnCancel. Display shows the window and,
 * while AllowWait is true, blocks by polling the inherited BtnPressed until it holds something
 * other than UNKNOWN.
 */
package com.garvilia.util;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

/**
  A dialog consisting of a container inside a window (which may be a Frame or
  Dialog).  If the user clicks on the OK or Cancel button, this class will
  assist in handling the event.

  <p>To use the DIALOG, create a DIALOG object, add controls using GetTop(),
  use AddButtons() to add the button or buttons, and then use Display() to 
  display the dialog.  The dialog may then handle events directly or use 
  WaitForClose() to stop program execution until an action is performed.
 */
public class DIALOG11 extends AWTWINDOW
   {
   // This boolean runs the dialog synchronously
   private static final boolean WaitDialog = true;

   /**
    * Result codes held in BtnPressed. UNKNOWN means no choice has been made yet, and WaitForClose
    * keeps looping while it holds.
    */
   public static final int OK = 1;
   public static final int CANCEL = 2;
   public static final int NONE = 0;
   public static final int UNKNOWN = -1;

   /**
    * The owning frame, or the window itself when no parent was given.
    */
   private Frame Parent; 
   private boolean TrueDialog = true;
   /**
    * Protected so that subclasses can clear it and make Display return at once instead of
    * blocking.
    */
   protected boolean AllowWait = WaitDialog;

   // Methods:

   /** Constructor */
   public DIALOG11(Frame parent, String title, MCTRACE mc)
      {
      this(parent, title, true, mc);
      }

   /** Constructor */
   public DIALOG11(FRAME parent, String title, MCTRACE mc)
      {
      this(parent.GetFrame(), title, mc);
      }

   /** Constructor */
   public DIALOG11(Frame parent, String title, boolean allowClose, MCTRACE mc)
      {
      // CreateDialog is static because the window must exist before the superclass constructor
      // runs.
      super(CreateDialog(parent, title), allowClose, mc);
      
      MC.Trace("DIALOG11");

      SetCloseOnOK(true);

      if (parent == null) 
         {
         // Without a parent the window is a Frame, which becomes its own parent.
         Parent = (Frame)GetWin();
         TrueDialog = false;
         }
      else
         {
         Parent = parent;
         SetCenterInWindow(parent);
         }
      }
      
   /** Constructor */
   public DIALOG11(FRAME parent, String title, boolean allowClose, MCTRACE mc)
      {
      this(parent.GetFrame(), title, allowClose, mc);
      }
   
   /** Add the OK and Cancel buttons.  Pass "null" for the text parameter if button is not desired. */
   public void AddButtons(String ok, String cancel)
      {
      CONTAINER top = GetTop();
      top.Format(8);
      
      if (ok != null)
         {
         BtnOK = top.AddButton(ok);
         }
      if (cancel != null)
         {
         BtnCancel = top.AddButton(cancel);
         }
      }

   /** Add a new line; add the OK and Cancel buttons. */
   public void AddButtonsLine(String ok, String cancel)
      {
      GetTop().NextLine(10);
      AddButtons(ok, cancel);
      }
      
   /**
   This method calls CloseWindow() to close the dialog.
    */
   protected final void CloseDialog()
      {
      CloseWindow();
      }
      
   /** Create a Window. */
   private static Window CreateDialog
      (
      Frame parent,
      String title
      )
      {
      if (parent == null)
         {
         Frame win = new Frame(title);
         win.setResizable(false);
         return win;   
         };
         
      // A modal dialog, with any trailing ellipsis removed from the title and surrounding spaces
      // trimmed.
      Dialog dlg = new Dialog(parent, BASUTIL.RemoveSuffix(title, "...").trim(), true);
      // Resizing is left enabled on Linux.
      if (!BASUTIL.IsOSLinux()) 
         {
         dlg.setResizable(false);
         }
      return dlg;
      }

   /** Display the actual form. */
   @Override
   public int Display()
      {
      super.Display();
      MC.Trace("DIALOG11.Display");

      if (AllowWait)
         {
         // Instead of returning right away, wait for a button to be pressed.
         WaitForClose();
         }
      return BtnPressed;
      }

   /** Get the parent Frame for a non-frame. */
   public Frame GetParent()
      {
      return Parent;
      }
   
   /** Wait for a button to be clicked. */
   public int WaitForClose()
     {
     // Polls every 100 ms on the calling thread; if BtnPressed never leaves UNKNOWN, this loop
     // never returns.
     while (BtnPressed == UNKNOWN)
        {
        BASUTIL.SleepFor(100);
        }
     return BtnPressed;
     }
   }
