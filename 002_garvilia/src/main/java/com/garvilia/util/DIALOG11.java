package com.garvilia.util;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

/*
Centered, modal dialog. OK and Cancel buttons can be added as a convenience.
*/
public class DIALOG11 extends AWTWINDOW {
  private static final boolean WaitDialog= true;

  public static final int OK= 1;
  public static final int CANCEL= 2;
  public static final int NONE= 0;
  public static final int UNKNOWN= -1;

  private Frame Parent;  //parent frame window, or this dialog's own frame if created without a parent
  private boolean TrueDialog= true; //false when no parent frame was given
  protected boolean AllowWait= WaitDialog; //when true, Display() waits for the dialog to close

  public DIALOG11(Frame parent, String title, MCTRACE mc) {
    this(parent, title, WaitDialog, mc);
  }

  public DIALOG11(FRAME parent, String title, MCTRACE mc) {
    this(parent.GetFrame(), title, mc);
  }

  public DIALOG11(Frame parent, String title, boolean allowClose, MCTRACE mc) {
    super(CreateDialog(parent, title), allowClose, mc);
    SetCloseOnOK(true);
    if (parent == null) { //dialog is itself the parent frame
      Parent= (Frame) GetWin();
      TrueDialog= false;
    }
    else {
      Parent= parent;
      SetCenterInWindow(parent);
    }
  }

  public DIALOG11(FRAME parent, String title, boolean allowClose, MCTRACE mc) {
    this(parent.GetFrame(), title, allowClose, mc);
  }

  public void AddButtons(String ok, String cancel) {
    CONTAINER top= GetTop();
    top.Format(8);
    if (ok != null)
      BtnOK= top.AddButton(ok);

    if (cancel != null)
      BtnCancel= top.AddButton(cancel);
  }

  public void AddButtonsLine(String ok, String cancel) {
    GetTop().NextLine(10);
    AddButtons(ok, cancel);
  }

  protected final void CloseDialog() {
    CloseWindow();
  }

  private static Window CreateDialog(Frame parent, String title) {
    if (parent == null) {  //no parent: use a frame instead of a dialog
      Frame win= new Frame(title);
      win.setResizable(false);
      return win;
    }
    else {
      Dialog dlg= new Dialog(parent, BASUTIL.RemoveSuffix(title, "...").trim(), true); //remove trailing '...' from the title
      if (!BASUTIL.IsOSLinux()) //dialogs stay resizable on Linux
        dlg.setResizable(false);
      return dlg;
    }
  }

  @Override
  public int Display() {
    super.Display();
    return AllowWait ? WaitForClose() : BtnPressed; //pressed button, or UNKNOWN if not waiting
  }

  public Frame GetParent() {
    return Parent;
  }

  //Waits until a button has been pressed, then returns it.
  public int WaitForClose() {
    while (BtnPressed == UNKNOWN) {
      BASUTIL.SleepFor(100); //100 ms
    }
    return BtnPressed;
  }

}
