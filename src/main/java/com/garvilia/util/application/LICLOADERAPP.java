package com.garvilia.util.application;

import com.garvilia.util.CONTAINER;
import com.garvilia.util.DATE;
import com.garvilia.util.DIALOG11;
import com.garvilia.util.DIRCMDS;
import com.garvilia.util.INIFILE;
import com.garvilia.util.INISECTN;
import com.garvilia.util.LBDE;
import com.garvilia.util.LBEN;
import com.garvilia.util.MCTRACE;

import java.awt.Button;
import java.awt.Frame;
import java.awt.Label;

/** Class LICLOADERAPP is used by the simplistic field service type task
	that only load a license.  
	<BR>
	************************************************************************************/
public abstract class LICLOADERAPP extends APPLICATION {
	/** Creates a LICLOADERAPP instance.
			@param name Name of application, used for lic and trace files.
			@param args Command line arguments.
			@param options Various bit option settings. **/
	public LICLOADERAPP(String name, String[] args, int options) {
		super(name, args, options);
	}
	/** Returns INISECTN for license file or <code>null</code>.
	 * A license file is expected to be a INI file labelled
	 * <applicationName>.lf format.  The license holds meta data such as
	 * 	<ul><li>Type - The type in License file is compared with ok
	 * regist-id <li>Max dates for use as required.
	 * </ul>
			@param applicationName Name of application program
			@param showErrorGUI Show GUI error message on failures
			@param traceSysOut Trace the failure to the standard output.
			@return License section, or <code>null</code> if the license is missing, invalid or expired**/
	protected INISECTN CheckLicense(String applicationName, boolean showErrorGUI, boolean traceSysOut) {
		String fname = applicationName + ".lf";
		String contents = null;
		if(Dir.FileExists(fname.toLowerCase(), "")) {
			contents = Dir.ReadFile(fname.toLowerCase(), "");
		}
		if (contents == null) {
			MC.Trace("Missing License File: ( " + applicationName + " )");
			ErrBox(applicationName + " is not licensed.", applicationName, showErrorGUI, traceSysOut);
			return null;
		}
		if(contents.startsWith("ctc")) {
			final String tmp = "ctc";
			contents = contents.substring(tmp.length());
			contents = LBDE.De(contents);
			if (contents == null) {
				MC.Trace("License File Corrupt.");
				ErrBox("Invalid License File.", applicationName, showErrorGUI, traceSysOut);
				return null;
			}
			return InitLf(contents, Dir, fname, applicationName, showErrorGUI, traceSysOut); 
		} else {
			MC.Trace("Corrupt License File.");
			ErrBox("Invalid License File.", applicationName, showErrorGUI, traceSysOut);
			return null;
		}
	}
	/** Reports a problem to the user, in a window or on the standard output. **/
	private void ErrBox(String msg, String approvedType, boolean showErrorGUI, boolean traceSysOut)
	{
		if (showErrorGUI) { 
			 new LFMsgBox(msg, approvedType + " Error",MC);
		} else
		if (traceSysOut) {
			System.out.println(approvedType + " Error: "+msg);
		}
	}
	/** Initializes the license file instance and date.
			@param contents Contents of file as unencoded string.
			@param dir DIRCMDS
			@param fname filename for writing out
			@param approvedType Approved type like "chkrcm".
			@param showErrorGUI Show GUI error message on failures
			@param traceSysOut Trace the failure to the standard output.
			@return INISECTN or <code>null</code> if error. **/
	private INISECTN InitLf(String contents, DIRCMDS dir, String fname, String approvedType, boolean showErrorGUI, boolean traceSysOut)
	{
		INIFILE lfini = new INIFILE(contents, true, MC);
	
		INISECTN lfSec = lfini.GetSection("A");
		if (lfSec== null) {
			MC.Trace("Invalid License File.");
			ErrBox("Invalid License File.", approvedType, showErrorGUI, traceSysOut);
			return null;
		}
		String str = lfSec.GetValue("Type");
		if (str != null && !str.equalsIgnoreCase(approvedType)) {
			MC.Trace("Invalid License File type.");
			ErrBox("Invalid License File.", approvedType, showErrorGUI, traceSysOut);
			return null;
		}
	
		DATE date = new DATE();
		str = lfSec.GetValue("ExDate");
		if (str != null) {
			DATE exDate = new DATE(str);
			if (date.After(exDate)) {
				MC.Trace("Current Date: " + date.toString() + " Expiration Date: " + exDate.toString());
				MC.Trace("License File has Expired.");
				ErrBox("Your evaluation of " + approvedType + " has expired.", approvedType, showErrorGUI, traceSysOut);
				return null;
			}
		}
	
		int numDays = lfSec.GetValue("ExDays", 0);
		if ( numDays > 0 ) {
			lfSec.RemoveKey("ExDays");
			for(int i=1;i<=numDays;i++) {
				date.IncDay();
			}
			lfSec.SetValue("ExDate", date.toString());
			str = "ctc" + LBEN.En(lfini.toString());
			dir.WriteFile(fname, str, "LF");
		}
	
		str = lfSec.GetValue("ExDate");
		if (str != null) {
			MC.Trace("Eval will expire after " + str);
		}
	
		return lfSec;	
		
	}
	/** Loads the license file for the application without reporting errors.
			@param name name of application
			@return License section, or <code>null</code> if not valid **/
	public INISECTN LoadLicense(String name) {
		return CheckLicense(name, false, false);
	}
	// Message box used by CheckLicense to report license problems.
	private class LFMsgBox extends DIALOG11 
	{
		/** Alerts user to a license problem.
			@param msg Message describing problem
			@param title Title of message box
			@param mc MCTRACE **/
		public LFMsgBox(String msg, String title, MCTRACE mc)
		{		
			super(new Frame(), title, mc);		
			mc.Trace("Using hidden parent window for LICLOADERAPP.LFMsgBox.");
			
			CONTAINER top = GetTop();
			top.Add(new Label(msg));
			top.NextLine(10);
			top.Format(4);
			
			BtnOK = new Button("OK");
			top.Add(BtnOK);
			Display();
		}
	}

}
