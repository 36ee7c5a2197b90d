/*
 * Shows a splash window with the product name, a splash image, a status label, a progress bar and
 * an Exit button, colored from the TalonMainFGColor and TalonMainBGColor parameters. The
 * constructor builds everything and displays the window, so the window is already visible when it
 * returns. Progress arrives through the listener from GetUpdateListener, which forwards each
 * status text to MC.ShowStatus and each percentage to the bar. Exit is stored as the OK button,
 * and the BtnOK override finishes by calling Sys.Exit.
 */
package com.garvilia.util.swing;

import com.garvilia.mbridge.client.MBUpdateI;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.CONVERT;
import com.garvilia.util.MCLANG;
import com.garvilia.util.SCSTATDISP;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.SYSACCESS;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;

import javax.swing.JProgressBar;

public class SplashWin extends JWINDOW
{
    //========================================================
    //== Members
    //========================================================

    private SYSACCESS Sys;
    private MCLANG MC;
    private JProgressBar StatBar;
    public Color MainFGColor;
    public Color MainBGColor;
    public Color DisabledFGColor;
    public Color DisabledBGColor;

    //========================================================
    //== Private Methods
    //========================================================

    private void AddControls(JCONTAINER cont,
                             String ProdName,
                             SYSACCESS Sys,
                             MCLANG MC)
    {
        Font font = new Font("Times New Roman", Font.BOLD, 14);
        cont.setFont(font);

        MC.Trace("SplashWin.AddControls productName:" + ProdName);
        cont.Format(8);
        cont.AddLabel(ProdName);
        cont.NextLine();

        JCONTAINER imgCont = cont.AddContainer();
        cont.NextLine();

        String imgName = "";
        // The prefix test is case-insensitive, so "Talon Core" and "talon" both choose the core
        // image. The Splash parameter overrides either default name.
        if (ProdName.toUpperCase().startsWith("TALON")) {
            imgName = MC.GetSys().GetParameter("Splash", "coresplash.png");
        } else {
            imgName = MC.GetSys().GetParameter("Splash", "splash.gif");
        }

        MC.Trace("SplashWin.AddControls imgName:" + imgName);
        Image img = Sys.GetImage(imgName, imgCont);
        MC.Trace("SplashWin.AddControls img:" + img);

        // Falls back to the jar when the regular lookup gives null; if both lookups fail, the
        // image container stays empty.
        if (img == null) {
            img = Sys.GetImageFromJar(imgName, imgCont);
            MC.Trace("SplashWin.AddControls img from jar:" + img);
        }

        if (img != null) {
            imgCont.AddImage(img);
        }

        SCJLABEL stat = new SCJLABEL(null, "", MC);
        cont.Format(16);
        cont.Add(stat);
        cont.NextLine();

        // The display object is given the status label and MC, and its reference is not kept here.
        new SCSTATDISP(stat, MC);

        // Add Progress Bar
        cont.Format(16);
        StatBar = new JProgressBar();
        cont.Add(StatBar);
        cont.NextLine();

        // Starts at a maximum of 100; SetProgressBar replaces the maximum on each call.
        StatBar.setMaximum(100);

        cont.Format(8);
        SetOKButton(cont.AddButton("Exit"));
    }

    //========================================================
    //== Public Methods
    //========================================================

    public SplashWin(String ProdName, SYSACCESS Sys, MCLANG MC)
    {
        super(MC);
        this.MC = MC;

        this.Sys = Sys;
        GetWin().setName(ProdName + " Splash");

        // Apply skin colors to the splash screen
        String fore = Sys.GetParameter("TalonMainFGColor", "");
        String back = Sys.GetParameter("TalonMainBGColor", "");

        MC.Trace("SplashWin.ShowDialog" + " fore:" + fore + " back:" + back);

        // The skin is used only when both colors are set; if only one is set, both fall back to
        // the light blue and black defaults.
        if (STRUTIL.IsStringSet(fore) && STRUTIL.IsStringSet(back)) {
            MainBGColor = CONVERT.HexStringToColor(back);
            MainFGColor = CONVERT.HexStringToColor(fore);
            MC.Trace("SplashWin.ShowDialog" + " MainFGColor:" + MainFGColor
                     + " MainBGColor:" + MainBGColor);
        } else {
            // Default colors
            MainBGColor = new Color(209, 228, 255);
            MainFGColor = Color.BLACK;
        }

        // Colors are set on the window before any controls exist; ColorComponents below then
        // recolors the components once they have been added.
        setForeground(MainFGColor);
        setBackground(MainBGColor);

        JCONTAINER top = GetJTop();
        top.SetBordered(2);
        AddControls(top, ProdName, Sys, MC);

        // Color all components once they have been added
        if (MainFGColor != null && MainBGColor != null) {
            BASUTIL.ColorComponents(top, MainFGColor, MainBGColor, MC);
        }

        // Displayed last, after every field and control is ready.
        Display();
    }

    @Override
    protected void BtnOK()
    {
        super.BtnOK();
        Sys.Exit();
    }

    public MBUpdateI GetUpdateListener()
    {
        return new MBUpdateListener();
    }

    public void SetProgressBar(int num, int of)
    {
        // The maximum is set before the value because JProgressBar clamps the value to the current
        // maximum. For example, with a maximum of 100, the call (150, 200) would otherwise leave
        // the bar at 100 instead of 150 of 200.
        StatBar.setMaximum(of);
        StatBar.setValue(num);
    }

    //========================================================
    //== Helper Class
    //========================================================

    public class MBUpdateListener implements MBUpdateI
    {
        @Override
        public void UpdateStatus(String str, int num)
        {
            MC.ShowStatus(str);
            // Status numbers are treated as percentages, so 40 shows as 40 of 100.
            SetProgressBar(num, 100);
        }
    }
}
