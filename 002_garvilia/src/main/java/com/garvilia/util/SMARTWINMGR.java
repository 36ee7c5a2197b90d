package com.garvilia.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JComponent;

/**
* Manages a window whose {@link SMARTCONTROL}s are loaded from and saved to a {@link SMARTUPDATER}.  The dialog is only considered valid when all active controls are valid.  When the <b>OK</b> or <b>Next</b> button is pressed all values of the controls will be saved to the {@link SMARTUPDATER} instance if one has been installed via {@link #SetUpdater(SMARTUPDATER)}.
*/
public abstract class SMARTWINMGR extends WINMGR {

  public static Color INVALID_BG_COLOR = Color.red;
  public static Color VALID_BG_COLOR   = Color.white;

   private static final String CLASS = "SMARTWINMGR";
   private static final boolean DEBUG = false;

   private static final boolean TRACE_CHANGED = false;

   // Scan modes for ScanAllControls.
   private static final int SAVING        = 1;
   private static final int LOADING       = 2;
   private static final int VALIDATE      = 3;
   private static final int ANY_CHANGES   = 4;
   private static final int INDEX_CONTROLS= 5;
   private static final int FLAG_INVALID  = 6;

   private static final boolean INCLUDE_DISABLED = true;
   private static final boolean IGNORE_DISABLED = false;

/**
* Interface for an object that can highlight itself when it is invalid.
*/
public interface InvalidColorI {
/**
* Display the control as invalid.
*/
public void DisplayControlAsInvalid();

} //InvalidColorI

/**
* Interface for an object that can highlight itself when it is valid.
*/
public interface ValidColorI {
/**
* Display the control as valid.
*/
public void DisplayControlAsValid();

} //ValidColorI

   private boolean Displayed = false;

   private SMARTUPDATER Updater = null;

   private boolean SaveDefaultsToUpdater;
   private boolean SaveAllValuesToUpdater;

/**
* Create a smart window manager.
*
* @param win Reference to the window that should be managed.
* @param allowClose true if the user is allowed to close the window without first using the OK button to save any changes.
* @param updater Reference to SMARTUPDATER that will be given all new changes via {@link #UpdateUpdater} when the {@link #BtnNext Next} or {@link #BtnOK OK} buttons are pressed.
* @param mc context for tracing.
*
* @see WINMGR
*/
public SMARTWINMGR(Window win, boolean allowClose, SMARTUPDATER updater, MCTRACE mc) {
   super(win, allowClose, mc);
   SetUpdater(updater);
} //SMARTWINMGR

/**
* Create a smart window manager.  No initial {@link SMARTUPDATER} is provided; one may be set later via {@link #SetUpdater}.
*
* @param win Reference to the window that should be managed.
* @param allowClose true if the user is allowed to close the window without first using the OK button to save any changes.
* @param mc context for tracing.
*
* @see WINMGR
*/
public SMARTWINMGR(Window win, boolean allowClose, MCTRACE mc) {
   this(win, allowClose, null, mc);
} //SMARTWINMGR

/**
* Override the super.  Save all changes to our updater.
*/
protected void BtnNext() {
   UpdateUpdater();
   super.BtnNext();
} //BtnNext

/**
* Override the super.  Save all changes to our updater.
*/
protected void BtnOK() {
   UpdateUpdater();
   super.BtnOK();
} //BtnOK

/**
* Override the super.  By default this will call our {@link #LoadControls}.
*
* @see STUP
*/
public int Display() {
   LoadControls();
   Displayed = true;
   return super.Display();
} //Display

/**
* Flag the control as invalid if it is currently invalid.  See {@link #FlagControlInvalid}.
*
* @param sc control to modify.
* @param toolTipErrorMsg tool tip to describe error.  If null/blank nothing will be set.
*
* @return true iff the control is invalid.
*/
public boolean FlagControlIfInvalid(SMARTCONTROL sc, String toolTipErrorMsg) {
   if (!sc.IsValid()) {
      FlagControlInvalid(sc, toolTipErrorMsg);
      return true;
   }

   return false;
} //FlagControlIfInvalid

/**
* Display a ToolTip showing msg and the control as invalid.  If the control type is InvalidColorI its DisplayControlAsInvalid will be called.  Otherwise the background color of the control will be changed to INVALID_BG_COLOR and the ToolTip will be set.
*
* @param sc control to modify.
* @param toolTipErrorMsg tool tip to describe error.
*/
public void FlagControlInvalid(SMARTCONTROL sc, String toolTipErrorMsg) {

   if (sc instanceof InvalidColorI) {
      ((InvalidColorI)sc).DisplayControlAsInvalid();
   } else {

      ((Component)sc).setBackground(INVALID_BG_COLOR);

      if (sc instanceof JComponent && BASUTIL.IsStringSet(toolTipErrorMsg)) {
         ((JComponent)sc).setToolTipText(toolTipErrorMsg);
      }
   }

} //FlagControlInvalid

/**
* Flag invalid the background color of any invalid controls.  If the control type is InvalidColorI its DisplayControlAsInvalid will be called.  Otherwise the background color of the control will be changed to INVALID_BG_COLOR.
*
* @param cont {@link CONTAINERI Container} from which to start the flag check.
* @return true iff any controls are invalid.
*/
public boolean FlagInvalidControls(CONTAINERI cont) {
   return ScanAllControls((Container)cont, IGNORE_DISABLED, FLAG_INVALID, GetUpdater(cont));
} //FlagInvalidControls

/**
* Get an unmodifiable map of SMARTCONTROLs by their controlID.  Indexes all SMARTCONTROL components on the passed container the first time it is called for that container; later calls reuse the index.
*
* @see #GetControl
* @see #ResetSmartControlIndex
*/
public Map GetAllSmartControls(CONTAINERI cont) {

   Map allSmartControls = GetSmartControlMap(cont);

   return Collections.unmodifiableMap(allSmartControls);
} //GetAllSmartControls

/**
* Get a SMARTCONTROL by it's controlID, or null if the control is not found.  Uses the indexed map of all SMARTCONTROLs on the top container.  If the top container has changed call {@link #ResetSmartControlIndex} to recache the changes.
*
* @see #GetAllSmartControls
*/
public SMARTCONTROL GetControl(String controlID) {
   return GetControl(controlID, (CONTAINERI)GetTopCont());
} //GetControl

/**
* Like {@link #GetControl(String)} for a starting container other than the top win container.
*/
public SMARTCONTROL GetControl(String controlID, CONTAINERI cont) {
   Map allSmartControls = GetSmartControlMap(cont);

   return (SMARTCONTROL)allSmartControls.get(controlID);
} //GetControl

private Map GetSmartControlMap(CONTAINERI cont) {

   Map map = cont.GetSmartControlMap();
   if (map == null) {
      map = new Hashtable();
      ScanAllControls((Container)cont, INCLUDE_DISABLED, INDEX_CONTROLS,
                       Updater,
                       map);

      cont.SetSmartControlMap(map);

   }

   return map;
} //GetSmartControlMap

/**
* Get the the current state of the SaveAllValuesToUpdater flag.
*
* @return SaveAllValuesToUpdater
* @see #SetSaveAllValuesToUpdater
* @see #SaveControl(SMARTUPDATER, SMARTCONTROL)
* @see #SaveControl(SMARTUPDATER, SMARTCONTROL, boolean)
*/
public boolean GetSaveAllValuesToUpdater() {
   return SaveAllValuesToUpdater;
} //GetSaveAllValuesToUpdater

/**
* Get the the current state of the SaveDefaultsToUpdater flag.
*
* @return SaveDefaultsToUpdater
* @see #SetSaveDefaultsToUpdater
* @see #SaveControl(SMARTUPDATER, SMARTCONTROL)
* @see #SaveControl(SMARTUPDATER, SMARTCONTROL, boolean)
*/
public boolean GetSaveDefaultsToUpdater() {
   return SaveDefaultsToUpdater;
} //GetSaveDefaultsToUpdater

/**
* Get the {@link SMARTUPDATER} that will be given all new changes via {@link #UpdateUpdater} when the {@link #BtnNext Next} or {@link #BtnOK OK} buttons are pressed.
*/
public SMARTUPDATER GetUpdater() {
   return Updater;
} //GetUpdater

/**
* Return the updater of the specified container.  If the passed cont is assigned a different updater then that updater will be returned.  Otherwise the smart updater of this manager will be returned.
*
* @see CONTAINERI#GetUpdater
* @see #GetUpdater()
*/
public SMARTUPDATER GetUpdater(CONTAINERI cont) {

   SMARTUPDATER updater = cont.GetUpdater();
   if (updater != null)
      return updater;
   else return Updater;

} //GetUpdater

private String GetValueFromUpdater(SMARTUPDATER updater, SMARTCONTROL sc) {

   String str = updater.GetValue(sc);

   if (str == null)
      str = sc.GetDefault();

   return str;
} //GetValueFromUpdater

/**
* Is the control currently active?  An active control is one that is both enabled and is visible.
*/
protected boolean IsActive(Component comp) {

   if (comp.isVisible() && comp.isEnabled())
      return true;
   else return false;

} //IsActive

/**
* Have any changes been made?  I.e. has anything changed that would require a save if the user closes the window?
* @see #SaveAllValuesToUpdater
* @see #SaveDefaultsToUpdater
*/
public boolean IsChanged() {
   return ScanAllControls(GetTopCont(), IGNORE_DISABLED, ANY_CHANGES, Updater);
} //IsChanged

/**
* Has changes been made to the specified control?  I.e. does the control's value differ from the value held by the updater (or its initial value if it has no controlID)?
*
* @param sc control to check.  Null or disabled controls return false.
*
* @see #SaveAllValuesToUpdater
* @see #SaveDefaultsToUpdater
*/
public boolean IsControlChanged(SMARTCONTROL sc) {
   if (sc != null && sc.isEnabled())
      return SaveControl(Updater, sc, false);
   else return false;
} //IsControlChanged

/**
* Are all the specified controls valid?  Checks all active controls.  If any control is not valid this will return false.  Does not flag invalids on the screen.
*
* @param cont first container to check.
*
* @return true iff the all controls in the container agree.
*/
public boolean IsContValid(CONTAINERI cont) {
   return ScanAllControls((Container)cont, IGNORE_DISABLED, VALIDATE, GetUpdater(cont));
} //IsContValid

/**
* Override the super.  Checks whether all active controls of the {@link #GetTopCont top container} are valid.
*
* @see #FlagInvalidControls
*
* @return whether the dialog is valid.
*/
protected boolean IsDlgValid() {
   return ScanAllControls(GetTopCont(), IGNORE_DISABLED, VALIDATE, Updater);
} //IsDlgValid

/**
* Is it ok to save the changes?  Always returns true.  You should override this to get any additional information from the user and/or run specialized validation checks. Extensions can also set flags/etc in the manager class re information and/or behaviors to use.
*
* @see WINMGR#IsDlgValid
*/
public boolean IsOKtoSave() {
   return true;
} //IsOKtoSave

/**
* Get the value of the specified control from the passed updater and set the control to that.
*
* @see SMARTUPDATER#GetValue
* @see #GetValueFromUpdater
* @see #GetUpdater()
* @see #GetUpdater(CONTAINERI)
*/
protected void LoadControl(SMARTUPDATER updater, SMARTCONTROL sc) {
   if (sc.GetControlID() != null) {
      String str = GetValueFromUpdater(updater, sc);
      sc.SetValue(str);
   }
} //LoadControl

/**
* Clear and reinitialize all fields.
* @see SMARTUPDATER#GetValue
* @see #LoadControls(SMARTUPDATER, Container)
*/
public void LoadControls() {
   LoadControls(Updater, GetTopCont());

   if (Displayed)
      FireWindowStart();

} //LoadControls

/**
* Load all fields using the passed updater.  To load from the default {@link #GetUpdater} updater call {@link #LoadControls()}.
* @see #LoadControl
*/
public void LoadControls(SMARTUPDATER updater, Container cont) {

   if (updater != null)
      ScanAllControls(cont, INCLUDE_DISABLED, LOADING, updater);

} //LoadControls

/**
* Reset (or clear) the smart control index of the top container so that it is recreated during the {@link #GetAllSmartControls(CONTAINERI) next get all controls call}.  Use this if the top container has changed recently.
*
* @see #GetAllSmartControls(CONTAINERI)
*/
public void ResetSmartControlIndex() {

   CONTAINERI top = (CONTAINERI)GetTopCont();
   top.SetSmartControlMap(null);
} //ResetSmartControlIndex

/**
* Save the control value to the updater.  Equivalent to calling {@link #SaveControl(SMARTUPDATER, SMARTCONTROL, boolean) SaveControl(updater, sc, true)}.
*
* @param updater {@link SMARTUPDATER}
* @param sc control to save.
*
* @return true iff the control is new and was or would have been saved.
*/
private boolean SaveControl(SMARTUPDATER updater, SMARTCONTROL sc) {
   return SaveControl(updater, sc, true);
} //SaveControl

/**
* Populate the updater with the state of the control.
*
* @param updater {@link SMARTUPDATER}
* @param sc control to save.
* @param changeUpdater save flag
*
* @return true iff, if {@link SMARTUPDATER} based, the control is new and was or would have been saved.
*/
private boolean SaveControl(SMARTUPDATER updater, SMARTCONTROL sc, boolean changeUpdater) {

   String controlID = sc.GetControlID();

   String newValue = sc.GetValue();
   String oldValue;
   boolean useUpdater = controlID != null && updater != null;

   if (useUpdater) {
      if (SaveDefaultsToUpdater)
         oldValue = updater.GetValue(sc);
      else oldValue = GetValueFromUpdater(updater, sc);
   } else {
      oldValue = sc.GetInitialValue();
   }

   MC.Trace("  "+ sc.GetControlID() +" old="+ oldValue +" new="+ newValue +"  "+ sc);

   if (newValue == null ||
       (newValue.equals(oldValue) && !SaveAllValuesToUpdater) )
      return false;

   if (changeUpdater && useUpdater) {

      MC.Trace("  Save new value:"+ newValue);

      updater.SetValue(sc, STRUTIL.RemoveNonPrintableCharacters(newValue,
                                                                true));

      MC.Trace("  New value:"+ updater.GetValue(sc));
   }

   return true;
} //SaveControl

private boolean ScanAllControls(Container cont, boolean includeDisabled,
                                int mode, SMARTUPDATER updater) {
   return ScanAllControls(cont, includeDisabled, mode, updater, null);
} //ScanAllControls

private boolean ScanAllControls(Container cont, boolean includeDisabled,
                                int mode, SMARTUPDATER updater, Object data) {

   boolean changed = false;

   int numControls = cont.getComponentCount();

   for (int i=0; i<numControls; i++) {

      Component comp = cont.getComponent(i);

      if (comp instanceof SMARTCONTROL) {

         if (includeDisabled || IsActive(comp) ||
             comp instanceof HIDDENCONTROL ) {

            SMARTCONTROL sc = (SMARTCONTROL)comp;

            switch (mode) {
               case SAVING:
                  if (SaveControl(updater, sc))
                     changed = true;
                  break;
               case LOADING:
                  LoadControl(updater, sc);
                  changed = true;
                  break;
               case VALIDATE:
                  if (!sc.IsValid())
                     return false;
                  break;
               case ANY_CHANGES:
                  if (sc.isEnabled() && SaveControl(updater, sc, false))
                     return true;
                  break;
               case INDEX_CONTROLS:

                  if (sc.GetControlID() != null)
                     ((Map)data).put(sc.GetControlID(), sc);

                  changed = true;
                  break;
               case FLAG_INVALID:
                  if (FlagControlIfInvalid(sc, null))
                     changed = true;
                  break;
            } //switch

         }

      } else if (comp instanceof Container &&
                 (includeDisabled || IsActive(comp)) ) {

         SMARTUPDATER subContUpdater = updater;
         if (comp instanceof CONTAINERI) {
            subContUpdater = ((CONTAINERI)comp).GetUpdater();
            if (subContUpdater == null)
               subContUpdater = updater;
         }
         if (ScanAllControls((Container)comp, includeDisabled, mode,
                             subContUpdater, data)) {
            changed = true;
            if (mode == ANY_CHANGES)
               return true;
         } else {
            if (mode == VALIDATE)
               return false;
         }

      }

   } //for

   if (mode == VALIDATE)
      return true; // No invalid control was found.
   else return changed;

} //ScanAllControls

/**
* Set the behavior for the SaveAllValuesToUpdater flag.  When true every control value is saved to the updater (and counted as changed), even if it equals the old value.
*
* @see #SaveControl(SMARTUPDATER, SMARTCONTROL)
* @see #SaveControl(SMARTUPDATER, SMARTCONTROL, boolean)
*/

public void SetSaveAllValuesToUpdater(boolean saveAll) {
   SaveAllValuesToUpdater = saveAll;
} //SetSaveAllValuesToUpdater

/**
* Set the behavior for the SaveDefaultsToUpdater flag.  When true the current value in the control is compared to the value held by the updater without falling back to the control's default, so default values are saved to the updater as well.
*
* @see #IsControlChanged
*/
public void SetSaveDefaultsToUpdater(boolean saveDefaults) {
   SaveDefaultsToUpdater = saveDefaults;
} //SetSaveDefaultsToUpdater

/**
* Set the {@link SMARTUPDATER} that will be given all new changes via {@link #UpdateUpdater} when the {@link #BtnNext Next} or {@link #BtnOK OK} buttons are pressed.  If the window has already been displayed the controls are reloaded from the new updater.
* <p>
* @see #UpdateUpdater
*/
public void SetUpdater(SMARTUPDATER updater) {
   SetUpdater(updater, true);
} //SetUpdater

/**
* Like {@link #SetUpdater(SMARTUPDATER)}.  Use reloadFields false to insure that the controls are *not* reloaded if the window has already been displayed.
*
* @param reloadFields if true and the window has already been displayed the controls are reloaded from the new updater.
*/
public void SetUpdater(SMARTUPDATER updater, boolean reloadFields) {
   Updater = updater;

   if (reloadFields && Displayed)
      LoadControls();
} //SetUpdater

/**
* Ask the top container to update its {@link SMARTUPDATER}.
* @return whether the panel changed anything and the manager will save those changes to the updater.  This will be false if saving is not allowed.
* @see #UpdateUpdater()
* @see #GetUpdater(CONTAINERI)
*/
public boolean UpdateUpdater() {
   return UpdateUpdater(Updater, GetTopCont());
} //UpdateUpdater

/**
* Save the new updater values of the active controls.  The changes are saved, via updater.SaveChanges(), on a separate thread.
*
* @param updater SMARTUPDATER to save
* @param cont first container to scan for controls.
*/
public boolean UpdateUpdater(SMARTUPDATER updater, Container cont) {
   return UpdateUpdater(updater, cont, IGNORE_DISABLED);
} //UpdateUpdater

/**
* Save the new updater values.  You need to override this if you have multiple panels managed by this window manager.
*
* @param updater SMARTUPDATER to save
* @param cont first container to scan for controls.
* @param includeDisabled if true then disabled controls are saved.
*
* @return whether the panel changed anything and the manager will save those changes to the updater.  This will be false if saving is not allowed.
*/
public boolean UpdateUpdater(final SMARTUPDATER updater,
                             Container cont,
                             boolean includeDisabled) {
   boolean changed = false;

   if (updater == null)
      return changed;

   changed = ScanAllControls(cont, includeDisabled, SAVING, updater);

   if (!IsOKtoSave())
      return false;

   // The back end save runs on its own thread.

   final boolean wasChanged = changed;

   THREADI runner = new THREADI() {

      public void RunInThread(int function, Object data) {

         updater.SaveChanges(wasChanged);
      }


   }; //THREADI

   THREAD.StartThread(runner, "SMARTWINMGR saver", GetMC());

   return changed;

} //UpdateUpdater

} //SMARTWINMGR
