package com.garvilia.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JComponent;

/*******************************************************************************
A WINMGR that can automatically populate all information in the window's controls
 from a SMARTUPDATER.
 The controls on the window must implement the SMARTCONTROL
 interface and they should be nested into CONTAINERI if they are not directly
 on the "win".

 <p>
 Helper Functions: <br>
      <b>IsActive()</b>    tests if the component is visible and enabled<br>
*******************************************************************************/
public abstract class SMARTWINMGR
  extends WINMGR
  {
  //Will make the background of any invalid control this color
  public static Color INVALID_BG_COLOR = Color.red;
  public static Color VALID_BG_COLOR = Color.white;

  private static final String WP_APOSTOPHE = "";

  private static final String WP_QUOTE_OPEN = "";

  private static final String WP_QUOTE_CLOSE = "";
  private static final String QUOTE = "\"";

  private static final String CLASS = "SMARTWINMGR";
  private static final boolean DEBUG = false;
  private static final boolean TRACE_CHANGED = false;

  private static final int SAVING = 1;
  private static final int LOADING = 2;
  private static final int VALIDATE = 3;
  private static final int ANY_CHANGES = 4;
  private static final int INDEX_CONTROLS = 5;
  private static final int FLAG_INVALID = 6;

  private static final boolean INCLUDE_DISABLED = true;
  private static final boolean IGNORE_DISABLED = false;

  private boolean Displayed = false;
  private SMARTUPDATER Updater = null;

  private boolean SaveDefaultsToUpdater;
  private boolean SaveAllValuesToUpdater;

  //===========================================================================
  public SMARTWINMGR(Window win, boolean allowClose, SMARTUPDATER updater,
      MCTRACE mc)
    {
    super(win,allowClose,mc);

    MC.Trace(CLASS);

    SetUpdater(updater);
    }/*SMARTWINMGR*/

  //===========================================================================
  public SMARTWINMGR(Window win, boolean allowClose, MCTRACE mc)
    {
    this(win, allowClose, null, mc);
    }/*SMARTWINMGR*/

  //===========================================================================
  /***
  Calls UpdateUpdater() and then will call super.BtnNext()
  ***/
  @Override
  protected void BtnNext()
    {
    UpdateUpdater();
    super.BtnNext();
    }/*BtnNext*/

  //===========================================================================
  /***
  Calls UpdateUpdater() and then will call super.BtnOK()
  ***/
  @Override
  protected void BtnOK()
    {
    UpdateUpdater();
    super.BtnOK();
    }/*BtnOK*/

  //===========================================================================
  /***
  Calls LoadControls() and then will super.Display()

  @return   the result of super.Display()
  ***/
  @Override
  public int Display()
    {
    MC.Trace("SMARTWINMGR.Display");
    MC.Trace("SMARTWINMGR.Display bounds:"
        + GetWin().getBounds());

    LoadControls();
    MC.Trace("SMARTWINMGR.Display after LoadControls bounds:"
        + GetWin().getBounds());

    Displayed = true;
    MC.Trace("SMARTWINMGR.Display  Displayed = true");
    return(super.Display());
    }/*Display*/

  //===========================================================================
  /***
  This function tests the "sc" and if it has Invalid data then it flags it
  using FlagControlInvalid() and returns true.

  @param  sc  the control to test for validity and flag.  Null not allowed.
  @param  toolTipErrorMsg  an error message to set the controls ToolTipText to
                           when this marks the control invalid.
                           Null OK but then no tip will be displayed.

  @return  true if the control is invalid
  @see  INVALID_BG_COLOR
  @see  FlagControlInvalid()
  ***/
  public boolean FlagControlIfInvalid(SMARTCONTROL sc, String toolTipErrorMsg)
    {

    if(!sc.IsValid())
      {
      MC.Trace("Control is Invalid: " + sc.GetControlID());
      FlagControlInvalid(sc,toolTipErrorMsg);
      return(true);
      }/*if*/

    return(false);
    }/*FlagControlIfInvalid*/

  //===========================================================================
  /***
  This function makes the sc colored INVALID_BG_COLOR.

  <p>
  If the sc implements InvalidColorI then DisplayControlAsInvalid()
  is called instead.

  @param  sc  the control to flag for invalid data.  Null not allowed.
  @param  toolTipErrorMsg  an error message to set the controls ToolTipText
                           to.  null OK but then no tip will be displayed.

  @see  FlagControlIfInvalid()
  @see  INVALID_BG_COLOR
  ***/
  public void FlagControlInvalid(SMARTCONTROL sc, String toolTipErrorMsg)
    {

    if(sc instanceof InvalidColorI)
      {

      ((InvalidColorI)sc).DisplayControlAsInvalid();
      }
    else
      {

      ((Component)sc).setBackground(INVALID_BG_COLOR);
      if(sc instanceof JComponent &&
          BASUTIL.IsStringSet(toolTipErrorMsg))
        {
        ((JComponent)sc).setToolTipText(toolTipErrorMsg);
        }/*if*/
      }/*if*/
    }/*FlagControlInvalid*/

  //===========================================================================
  /***
  This function flags all invalid active SMARTCONTROLs in the provided "cont"
  as invalid.

  <p>
  To only ask "are there invalid controls" consider calling
  IsContValid() instead.

  @param  cont  the CONTAINERI that contains the controls to flag.
  @return  true if any controls were flagged invalid

  @see  FlagControlIfInvalid()
  @see  FlagControlInvalid()
  @see  INVALID_BG_COLOR
  ***/
  public boolean FlagInvalidControls(CONTAINERI cont)
    {

    return(ScanAllControls((Container)cont, IGNORE_DISABLED, FLAG_INVALID,
      GetUpdater(cont)));
    }/*FlagInvalidControls*/

  //===========================================================================
  /***
  This function returns all of the cont's SMARTCONTROLs that have a control
  id in a Map that is unmodifiable.

  @param cont  the CONTAINERI to scan
  @return   an unmodifiable Map of controlIDs to SMARTCONTROLs
  ***/
  public Map GetAllSmartControls(CONTAINERI cont)
    {
    //Recreate SMARTCON Index if needed
    Map allSmartControls = GetSmartControlMap(cont);

    return(Collections.unmodifiableMap(allSmartControls));
    }/*GetAllSmartControls*/



  //===========================================================================
  /***
  This function returns the SMARTCONTROL that matches the controlID in the
  top container of the window.

  <p>
  If you have sub containers then
  consider calling GetControl(String, CONTAINERI) instead.

  @param  controlID  the control id to get.
  @return  the SMARTCONTROL that matches the controlID or null if no match
           was found.
  @see  GetControl(String, CONTAINERI)
  ***/
  public SMARTCONTROL GetControl(String controlID)
    {
    return(GetControl(controlID, (CONTAINERI)GetTopCont()));
    }/*GetControl*/


  //===========================================================================
  /***
  This function returns the SMARTCONTROL that matches the controlID in the
  specified container.

  @param  controlID  the control id to get.
  @param cont  the CONTAINERI to scan
  @return  the SMARTCONTROL that matches the controlID or null if no match
           was found.
  @see  GetControl(String)
  ***/
  public SMARTCONTROL GetControl(String controlID, CONTAINERI cont)
    {
    //Recreate SMARTCON Index if needed
    Map allSmartControls = GetSmartControlMap(cont);

    SMARTCONTROL sc = (SMARTCONTROL)allSmartControls.get(controlID);
    return(sc);
    }/*GetControl*/


  //===========================================================================
  /***
  This function returns the cont's Map of controlIDs to SMARTCONTROLs.

  <p>
  If the Map has not been created yet then it will be created (lazily)
  and stored on the cont.

  @return  a Map of controlIDs to SMARTCONTROL instances
  @param cont  the CONTAINERI to scan
  @see GetAllSmartControls
  @see GetControl(String)
  ***/
  private Map GetSmartControlMap(CONTAINERI cont)
    {
    //Recreate SMARTCON Index if needed
    Map map = cont.GetSmartControlMap();
    if(map == null)
      {
      map = new Hashtable();
      ScanAllControls((Container)cont, INCLUDE_DISABLED, INDEX_CONTROLS,
        Updater, map);

      //Save map for later
      cont.SetSmartControlMap(map);
      }/*if*/
    return(map);
    }/*GetSmartControlMap*/

  //===========================================================================
  /***
  @return  if all values will be set to the SMARTUPDATER on the next save.
  @see #UpdateUpdater()
  ***/
  public boolean GetSaveAllValuesToUpdater()
    {
      return SaveAllValuesToUpdater;
    }/*GetSaveAllValuesToUpdater*/

  //===========================================================================
  /***
  @return  if default values will be set to the SMARTUPDATER on the next save.
  @see #UpdateUpdater()
  ***/
  public boolean GetSaveDefaultsToUpdater()
    {
      return SaveDefaultsToUpdater;
    }/*GetSaveDefaultsToUpdater*/

  //===========================================================================
  /**
  @return  the displaying SMARTUPDATER
  ***/
  public SMARTUPDATER GetUpdater()
    {
    return(Updater);
    }/*GetUpdater*/

  //===========================================================================
  /**
  Returns the updater set on the cont, or this SMARTWINMGR's Updater if none
  is set on the cont.

  @param cont The CONTAINERI whose updater to get
  @return The updater set on the cont or the "global" updater
  ***/
  public SMARTUPDATER GetUpdater(CONTAINERI cont)
    {
    SMARTUPDATER updater = cont.GetUpdater();

    if(updater != null)
      return(updater);
    else return(Updater);
    }/*GetUpdater*/

  //===========================================================================
  /**
  This function gets a value from the provided SMARTUPDATER or
  returns the SMARTCONTROL's default value if the SMARTUPDATER has no
  value yet.

  @param  updater  the SMARTUPDATER for the SMARTCONTROL
  @return  the value for updater.GetValue(sc) or the SMARTCONTROL's default
           value if the updater has no value set for this SMARTCONTROL.
  **/
  private String GetValueFromUpdater(SMARTUPDATER updater, SMARTCONTROL sc)
    {
    String value = updater.GetValue(sc);
    if(value == null)
      {

      value = sc.GetDefault();
      }/*if*/
    return(value);
    }/*GetValueFromUpdater*/

  //===========================================================================
  /***
  This function returns true only if the component is "active".  An Active
  component is one that is visible and NOT disabled.

  @return true if the component is "active"
  ***/
  protected boolean IsActive(Component c)
    {
    if(c.isVisible() && c.isEnabled())
      return(true);
    else return(false);
    }/*IsActive*/

  //===========================================================================
  /***
  This function returns true if any active control in the window has changed
  from the value in the Updater.

  @see  IsContValid()
  @see #IsControlChanged(SMARTCONTROL)
  ***/
  public boolean IsChanged()
    {
    return(ScanAllControls(GetTopCont(), IGNORE_DISABLED, ANY_CHANGES,
      Updater));
    }/*IsChanged*/

  //===========================================================================
  /**
  This function returns true if the sc is enabled and that control has "changed"
  from the SMARTUPDATER.GetValue(sc), or its default SMARTCONTROL value if that
  is not set.

  @param sc  the SMARTCONTROL to check for changes.  Null OK but then returning
             false
  @return  true if the sc has changed from the current SMARTUPDATER
           value or SMARTCONTROL default value if that is not set.
  @see #IsChanged()
  ***/
  public boolean IsControlChanged(SMARTCONTROL sc)
    {
    //Cannot be changed if it is disabled
    if(sc != null && sc.isEnabled())
      {
      return(SaveControl(Updater, sc, false /*saveChange*/));
      }/*if*/
    return(false);
    }/*IsControlChanged*/

  //===========================================================================
  /***
  This function returns true only if all active controls in the cont are in a
  Valid state.

  <p>
  This function will loop through each SMARTCONTROL looking for values
  that are not valid by calling its IsValid().

  @param  cont  the CONTAINERI to scan for invalid controls
  @return  true if all controls are in a valid state.

  @see  IsChanged()
  @see  IsDlgValid()
  @see  SMARTCONTROL.IsValid()
  ***/
  public boolean IsContValid(CONTAINERI cont)
    {
    boolean valid = ScanAllControls((Container)cont,
      IGNORE_DISABLED, VALIDATE,
      GetUpdater(cont));
    return(valid);
    }/*IsContValid*/

  //===========================================================================
  /***
  @see #IsContValid(CONTAINERI)
  @see #IsChanged()
  ***/
  @Override
  protected boolean IsDlgValid()
    {

    boolean valid = ScanAllControls(GetTopCont(), IGNORE_DISABLED, VALIDATE,
      Updater);

    return(valid);
    }/*IsDlgValid*/

  //===========================================================================
  /***
  This function is called as a hook after the controls' values were passed
  to the updater and before the updater saves its changes.  Returning false
  cancels the save.

  @see #UpdateUpdater()
  ***/
  public boolean IsOKtoSave()
    {
    return(true);
    }/*IsOKtoSave*/

  //===========================================================================
  /***
  This function sets the sc's value from the updater (or its default) if the
  sc has a control id.

  @param  updater  the SMARTUPDATER to load from
  @param  sc  the control to load
  ***/
  protected void LoadControl(SMARTUPDATER updater, SMARTCONTROL sc)
    {
    if(sc.GetControlID() != null)
      {
      String value = GetValueFromUpdater(updater, sc);
      MC.Trace("LoadControl " + sc.GetControlID() + " with: " + value);
      sc.SetValue(value);
      }/*if*/
    }/*LoadControl*/

  //===========================================================================
  /***
  Loads all controls of the window from the Updater.
  ***/
  public void LoadControls()
    {
    LoadControls(Updater, GetTopCont());

    if(Displayed)
      FireWindowStart();
    }/*LoadControls*/

  //===========================================================================
  /***
  Loads all controls of the cont from the updater.  Nothing is done if the
  updater is null.
  ***/
  public void LoadControls(SMARTUPDATER updater, Container cont)
    {
    if(updater != null)
      {
      ScanAllControls(cont, INCLUDE_DISABLED, LOADING, updater);
      }/*if*/
    }/*LoadControls*/

  //===========================================================================
  /***
  Clears the index of SMARTCONTROLs of the top container so that it is
  rebuilt on next use.
  ***/
  public void ResetSmartControlIndex()
    {
    CONTAINERI top = (CONTAINERI)GetTopCont();
    top.SetSmartControlMap(null);
    }/*ResetSmartControlIndex*/

  //===========================================================================
  /***
  This function instructs the SMARTUPDATER to "save" the control's value if it
  has changed from the SMARTUPDATER current value.

  @param  updater  the SMARTUPDATER to use, cannot be null
  @param  sc  the control that is being saved
  ***/
  private boolean SaveControl(SMARTUPDATER updater, SMARTCONTROL sc)
    {

    return(SaveControl(updater, sc, true /*saveChange*/));
    }/*SaveControl*/

  //===========================================================================
  /***
  This function verifies if a control's value
  in this container has changed from the
  SMARTUPDATER current value.  If it has changed and the
  saveChange flag is true then it instructs the SMARTUPDATER to "save"
  this value.

  @param  sc  the component that was changed and is being saved
  @param  updater  the SMARTUPDATER to use, cannot be null
  @param  saveChange  marks if the control should be saved if a change was
                      detected
  ***/
  private boolean SaveControl(SMARTUPDATER updater, SMARTCONTROL sc,
      boolean saveChange)
    {
    String controlID = sc.GetControlID();

    String newValue = sc.GetValue();

    //Is this control linked to the Updater?
    boolean useUpdater = (controlID != null && updater != null);
    String oldValue;
    if(useUpdater)
      {
      if(SaveDefaultsToUpdater)
        oldValue = updater.GetValue(sc);
      else  oldValue = GetValueFromUpdater(updater, sc);
      }
    else
      {
      //Compare ourselves
      oldValue = sc.GetInitialValue();
      }/*if*/
    MC.Trace("  " + sc.GetControlID() + " old=" + oldValue
        + " new=" + newValue + "  " + sc);

    //Is new data to save?
    if(newValue != null)
      {

      if(newValue.equals(oldValue) && !SaveAllValuesToUpdater)
        {
        return(false); //nothing to save
        }/*if*/
      }
    else  return(false);

    if(saveChange && useUpdater)
      {
      //Replace special quote characters with plain quotes
      MC.Trace("  Save new value:" + newValue);
      newValue = STRUTIL.ReplaceAll(newValue, WP_APOSTOPHE,"'");
      newValue = STRUTIL.ReplaceAll(newValue, WP_QUOTE_OPEN,QUOTE);
      newValue = STRUTIL.ReplaceAll(newValue, WP_QUOTE_CLOSE,QUOTE);

      //Strip out non-printable characters
      newValue = STRUTIL.RemoveNonPrintableCharacters(newValue,
        true);

      //SAVE This value
      updater.SetValue(sc, newValue);

      MC.Trace("  New value:" + updater.GetValue(sc));
      }/*if*/

    return(true);
    }/*SaveControl*/

  //===========================================================================
  /**
  This function scans the SMARTCONTROLs on the cont and does the work of the
  given mode on each of them.

  @param  cont  the Container to scan
  @param includeDisabled  flags if disabled controls should be scanned too
  @param mode  flag used to determine what work "loop" should do.
                 ANY_CHANGES:  this is used by IsChanged() to tell if anything
                               has changed
                 VALIDATE:  this is used by IsDlgValid() to tell when the
                            checking of data is valid.
                 SAVING:  this is used by UpdateUpdater() to save the
                          changes found.
  @param updater  the SMARTUPDATER to use
  ***/
  private boolean ScanAllControls(Container cont, boolean includeDisabled,
      int mode, SMARTUPDATER updater)
    {
    return(ScanAllControls(cont, includeDisabled, mode, updater, null));
    }/*ScanAllControls*/

  //===========================================================================
  /**
  This function scans the SMARTCONTROLs on the cont (and nested containers)
  and does the work of the given mode on each of them.

  @param  cont  the Container to scan
  @param includeDisabled  flags if disabled controls should be scanned too
  @param mode  flag used to determine what work "loop" should do.
                 ANY_CHANGES:  this is used by IsChanged() to tell if anything
                               has changed
                 VALIDATE:  this is used by IsDlgValid() to tell when the
                            checking of data is valid.
                 SAVING:  this is used by UpdateUpdater() to save the
                          changes found.
  @param updater  the SMARTUPDATER to use
  @param data  any additional data needed for the loop function
  ***/
  private boolean ScanAllControls(Container cont, boolean includeDisabled,
      int mode, SMARTUPDATER updater, Object data)
    {

    boolean changed = false;

    int numControls = cont.getComponentCount();

    //Loop through each control looking for SMARTCONTROLs
    for(int i = 0; i < numControls; i++)
      {
      Component c = cont.getComponent(i);

      if(c instanceof SMARTCONTROL)
        {
        if(includeDisabled || IsActive(c) || c instanceof HIDDENCONTROL)
          {

          SMARTCONTROL sc = (SMARTCONTROL)c;

          switch(mode)
            {
            case SAVING:
              {

              boolean saved = SaveControl(updater, sc);

              if(saved)
                changed = true;
              break;
              }/*SAVING*/
            case LOADING:
              {

              LoadControl(updater, sc);
              changed = true;
              break;
              }/*LOADING*/
            case VALIDATE:
              {
              if(!sc.IsValid())
                {

                return(false);
                }/*if*/
              break;
              }/*VALIDATE*/
            case ANY_CHANGES:
              {
              if(sc.isEnabled() && SaveControl(updater, sc, false))
                {

                return true;
                }/*if*/
              break;
              }/*ANY_CHANGES*/
            case INDEX_CONTROLS:
              {
              //Make sure we don't add a "null" controlID to the index.
              if(sc.GetControlID() != null)
                {
                //data is controlID to SMARTCONTROL Map in this mode
                ((Map)data).put(sc.GetControlID(), sc);
                }/*if*/
              changed = true;
              break;
              }/*INDEX_CONTROLS*/
            case FLAG_INVALID:
              {
              if(FlagControlIfInvalid(sc, null))
                {
                changed = true;
                }/*if*/
              break;
              }/*FLAG_INVALID*/
            }/*switch*/
          }/*if*/
        }
      else if(c instanceof Container)
        {
        if(includeDisabled || IsActive(c))
          {
          //Nested scan for other controls
          //Need to get a new updater for this container if it has one
          SMARTUPDATER subContUpdater = updater;
          if(c instanceof CONTAINERI)
            {
            subContUpdater = ((CONTAINERI)c).GetUpdater();
            if(subContUpdater == null)
              subContUpdater = updater;
            }/*if*/
          if(ScanAllControls((Container)c, includeDisabled, mode,
                subContUpdater, data))
            {
            changed = true;
            //If Verifying then having any change means its ok so far
            //but if we are looking for ANY changes then having a change
            //means we are done!
            if(mode == ANY_CHANGES)
              {
              return(true);
              }/*if*/
            }/*if*/
          else if(mode == VALIDATE)
            {
            return(false);
            }/*if*/
          }/*if*/
        }/*if*/
      }/*for*/

    //If reached the end then we were valid
    if(mode == VALIDATE)
      return(true);

    //Otherwise return if we found any changes - depends on the mode!
    return(changed);
    }/*ScanAllControls*/

  //===========================================================================
  /**
  @param saveAll  true to save all values listed at the time UpdateUpdater()
                  is called to the Updater.  Remember to setTo false after
                  the save happens.
  ***/
  public void SetSaveAllValuesToUpdater(boolean saveAll)
    {
      SaveAllValuesToUpdater = saveAll;
    }/*SetSaveAllValuesToUpdater*/

  //===========================================================================
  /**
  @param saveDefaults  true to save all Default values listed at the time
                       UpdateUpdater() is called to the Updater.  Remember to
                       setTo false after the save happens.
  ***/
  public void SetSaveDefaultsToUpdater(boolean saveDefaults)
    {
      SaveDefaultsToUpdater = saveDefaults;
    }/*SetSaveDefaultsToUpdater*/

  //===========================================================================
  /**
  This function sets the updater that this SMARTWINMGR will use to "control"
  what data is shown on the display and reloads the controls if the window
  is displayed.

  @param  updater  the SMARTUPDATER that is used to get/save field
                   information.
  ***/
  public void SetUpdater(SMARTUPDATER updater)
    {

    SetUpdater(updater, true); //reloadFields
    }/*SetUpdater*/

  //===========================================================================
  /**
  This function sets the updater that this SMARTWINMGR will use to "control"
  what data is shown on the display

  @param  updater  the SMARTUPDATER that is used to get/save field information
  @param reloadFields  true to call LoadControls() if the window is already
                       displayed
  ***/
  public void SetUpdater(SMARTUPDATER updater, boolean reloadFields)
    {
    Updater = updater;

    if(reloadFields && Displayed)
      LoadControls();
    }/*SetUpdater*/

  //===========================================================================
  /**
  This function updates the SMARTUPDATER with information on the dialog
  that is different from the current item.

  @return  true if something was updated and saved.
  ***/
  public boolean UpdateUpdater()
    {
    return(UpdateUpdater(Updater, GetTopCont()));
    }/*UpdateUpdater*/


  //===========================================================================
  /**
  Update the specified SMARTUPDATER with information on the cont
  (not including disabled controls) that is different from the current item.

  @return  true if something was updated and saved.
  ***/
  public boolean UpdateUpdater(final SMARTUPDATER updater, Container cont)
    {
    return(UpdateUpdater(updater, cont, false)); //!includeDisabled
    }/*UpdateUpdater*/

  //===========================================================================
  /**
  Update the specified SMARTUPDATER with information on the cont that is
  different from the current item.

  @param includeDisabled  true if disabled controls should be scanned and saved
  @return  true if something was updated and saved.
  ***/
  public boolean UpdateUpdater(final SMARTUPDATER updater, Container cont,
      boolean includeDisabled)
    {
    MC.Trace("SMARTWINMGR.UpdateUpdater");

    boolean changed = false;

    if(updater != null)
      {

      //Prepare the updater with all current values
      changed = ScanAllControls(cont, includeDisabled, SAVING, updater);

      if(!IsOKtoSave())
        return false; //action canceled

      //Perform the actual save on another thread
      final boolean wasChanged = changed;
      THREADI runner = new THREADI()
        {
        @Override
        public void RunInThread(int function, Object data)
          {
          updater.SaveChanges(wasChanged);
          }/*RunInThread*/
        };

      THREAD.StartThread(runner, "SMARTWINMGR saver", GetMC());
      }/*if*/

    return(changed);
    }/*UpdateUpdater*/

  //===========================================================================
  /***
  This interface is implemented by SMARTCONTROLS that can be displayed to the
  user in an invalid state.
  ***/
  public interface InvalidColorI
    {
    public void DisplayControlAsInvalid();
    }/*InvalidColorI*/

  //===========================================================================
  /***
  This interface is implemented by SMARTCONTROLS that can be displayed to the
  user in a valid state.
  ***/
  public interface ValidColorI
    {
    public void DisplayControlAsValid();
    }/*ValidColorI*/

  }/*SMARTWINMGR*/
