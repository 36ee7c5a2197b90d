package com.garvilia.util.swing;

import com.garvilia.mbridge.client.MBUpdateI;
import com.garvilia.util.MCLANG;
import com.garvilia.util.SCSTATDISP;
import com.garvilia.util.SYSACCESS;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;

import javax.swing.JProgressBar;

/**
Splash window implementation.
*/
public class SplashWin extends JWINDOW {

	/**
	Members.
	*/
	private SYSACCESS Sys;
	private MCLANG MC;
	private JProgressBar StatBar;

	/**
	Construct for a Splash Window.
	@param sys Minimal necessary to implement a JWINDOW window.
  @param productName the product.
	@param mc Minimal necessary to implement a JWINDOW window.
	*/
	public SplashWin(String productName, SYSACCESS sys, MCLANG mc) {

		super(mc);

		// Keep references
		MC = mc;
		Sys = sys;

		// Configure window format
		GetWin().setName(productName + " Splash");
		setBackground(new Color(0xD1, 0xE4, 0xFF));

		// Border it for start
		JCONTAINER top = GetJTop();
		top.SetBordered(2);

		// Add the controls
		AddControls(top, productName, sys, mc);

		// And show it
		Display();

	}

	/**
	Add the controls.
  @param productName the product.
	@param sys Minimal necessary to implement a JWINDOW window.
	@param mc Minimal necessary to implement a JWINDOW window.
	*/
	private void AddControls(JCONTAINER cont, String productName,
	SYSACCESS sys, MCLANG mc) {

		// Biggify font
		Font font = new Font("Times New Roman", Font.BOLD, 14);
		cont.setFont(font);

		// Title
		cont.Format(8);
    cont.AddLabel(productName);
		cont.NextLine();

		// Add the image in another container, so we know the default margins
		// for the lower contianer are preserved
		JCONTAINER imgCont = cont.AddContainer();
		cont.NextLine();

		// Try to get the logo image if the config specifies a logo
		String imgName = MC.GetSys().GetParameter("Splash", "splash.gif");
		Image img = sys.GetImage(imgName, imgCont);

		// Try jar file
		if (img == null)
			img = sys.GetImageFromJar(imgName, imgCont);

		// Add the image, if we find it
		if (img != null)
			imgCont.AddImage(img);

		SCJLABEL stat = new SCJLABEL(null, "", mc);
		cont.Format(16);
		cont.Add(stat);
		cont.NextLine();
		new SCSTATDISP(stat, mc);
		cont.Format(16);
		StatBar = new JProgressBar();
		cont.Add(StatBar);
		cont.NextLine();
		StatBar.setMaximum(100);
		cont.Format(8);
		SetOKButton(cont.AddButton("Exit"));

	}

	/**
	Exits the application when the Exit button is pressed.
	*/
	protected void BtnOK() {

		super.BtnOK();
		Sys.Exit();

	}

	/**
	Returns an update listener for this window.
	@return An update listener for this window.
	*/
	public MBUpdateI GetUpdateListener() {

		return new MBUpdateListener();

	}

	/**
	Sets the progress bar for provided values.
	*/
	public void SetProgressBar(int cur, int total) {

		StatBar.setMaximum(total);
		StatBar.setValue(cur);

	}

	/**
	Our local splash listener implementation for application updates.
	*/
	public class MBUpdateListener implements MBUpdateI {

		/**
		Update the status.
		@param status The status to report.
		@param percentComplete Percent complete.
		*/
		public void UpdateStatus(String status, int percentComplete) {

			MC.ShowStatus(status);
			SetProgressBar(percentComplete, 100);

		}

	}

}
