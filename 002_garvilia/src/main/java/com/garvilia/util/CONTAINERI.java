package com.garvilia.util;

import java.awt.Color;
import java.awt.Component;
import java.util.Map;

/**
 * Different properties to use for the Add method of whatever container implements this interface
 */
public interface CONTAINERI {
    /** Container Properties **/
    int DONT_RESIZE_CONT = 0;
    int RESIZE_CONT = 1;
    int EXPAND_ONLY_CONT = 2;

    int DONT_RESIZE_WIN = 0;
    int RESIZE_WIN = 4;
    int EXPAND_ONLY_WIN = 8;

    int SHRINK_CONTROLS = 16; // applied to Format
    int RESIZE = RESIZE_CONT | RESIZE_WIN; // added to object
    int DONT_RESIZE = 0;
    int EXPAND_ONLY =  EXPAND_ONLY_CONT | EXPAND_ONLY_WIN; // added to object

    /** Border Flags to pass to the Format method **/
    int NO_BORDERS = 0;
    int LINE = 1;
    int CHISELED = 2;
    int RAISED = 3;
    int DEPRESSED = 4;

    /** Flags to pass into the ChangeComponentColors method **/
    int CHANGE_BUTTONS    = 1;
    int CHANGE_TEXTCOMPONENTS     = 2;
    int CHANGE_CONTAINERS = 4;
    int CHANGE_LABELS     = 8;
    int CHANGE_CHECKBOXES = 16;
    int CHANGE_LINES = 32;
    int CHANGE_TREES = 64;
    int CHANGE_TABLES = 128;
    int CHANGE_SCROLLS = 256;

    /**
     * Different properties to indicate what should happen when a component is added.
     */
    int NEW_LINE = 1;
    int DONT_SIZE_BUTTON = 2;
    int CENTER_LINE = 4;
    int RIGHT_JUSTIFY_LINE = 8;
    /** Applied to the left column when there are two columns */
    int FULL_WIDTH = 16;
    /** Applied to both columns when there are two columns */
    int SHARE_WIDTH = 32;
    /** Applied to the left column when there are two columns */
    int FULL_HEIGHT = 64;
    int AUTO_SIZE = FULL_WIDTH | FULL_HEIGHT;
    int VALIGN_CENTER = 128;
    int VALIGN_BOTTOM = 256;
    int COLUMN_START = 512;
    int COLUMN_END = 1024;
    /// Temporarily pauses two column layout, next object after this gets flows as a single column
    int COLUMN_PAUSE = 2048;
    // Resumes two column format after a COLUMN_PAUSE
    int COLUMN_RESUME = 4096;
    /** To be added to right hand object */
    int CENTER_IN_COLUMN = 8192;
    int PREV_COLUMN = 16384;
    int RIGHT_JUSTIFY_IN_COLUMN = 32768;

    int HEIGHT_150 = 65536;
    int HEIGHT_DOUBLE = 131072;
    int HEIGHT_TRIPLE = 262144;
    int CUSTOM_SIZE = 1048576;

    Component Add(Component ctl);

    Component AddTextLabel(String Text);

    void AddListeners(Component comp);

    void ChangeComponentColors(int flags, Color foreground, Color background);

    /**
     * Calls the default Layout.Format implementation for CONTAINERLAYOUT.
     *
     * This method will either automatically size the window to the size of the container, or
     * size the container to the size of the window.
     *
     * If the window is resized to the size of the container, the command Window.AutoSize(parent_frame)
     * will be called to set the size of the frame.
     *
     * If the container will be resize to fit the window, SetBorder(border_style) will be called
     * on the container to set the Container border style.
     *
     * Below is a list of flags you can pass in to customize the behavior of Format.
     * Specify those you want with | separators.
     *
     * RESIZE_CONT             <br />
     * RESIZE_WIN              <br />
     * EXPAND_ONLY_CONT        <br />
     * EXPAND_ONLY_WIN         <br />
     * LINE                    <br />
     * CHISELED                <br />
     * RAISED                  <br />
     * DEPRESSED               <br />
     * NO_BORDERS (default)    <br />
     * SHRINK_CONTROLS         <br />
     * RESIZE     = RESIZE_CONT | RESIZE_WIN <br />
     * DONT_RESIZE              <br />
     * EXPAND_ONLY = EXPAND_ONLY_CONT | EXPAND_ONLY_WIN <br />
     *
     * All Options
     *
     * EXPAND_ONLY_CONT resizes the Container if it's too small, but doesn't resize it if it's too big
     * DONT_RESIZE_CONT means resize the window to fit the container but don't change the container
     * If no RESIZE_CONT or DONT_RESIZE_CONT is specified, resize the container to match its preferred size
     *
     * Multiple options can be combined.
     *
     * @param flags indicates properties of the container resize behavior
     */
    void Format(int flags);

    SMARTUPDATER GetUpdater();
    Map GetSmartControlMap();
    boolean IsTreatContainerAsControl();
    void NextLine();
    void NextLine(int flags);
    void SetSmartControlMap(Map map);
    public void EnableLayout();
}
