package com.garvilia.util.application;

import com.garvilia.util.INISECTN;
import com.garvilia.util.MCTRACE;

/** Class LICENSEDAPP is used by application programs that require a
	license file. 	
	************************************************************************************/
public abstract class LICENSEDAPP extends LICLOADERAPP {
	
	/** Since CreateApp is final, use this method for applications. **/
	protected abstract void CreateApp(MCTRACE mc, INISECTN lic);
	
	/**	Creates a LICENSEDAPP instance.
			@param name Name of application, used for lic and trace files.
			@param args     Command line arguments. **/
	public LICENSEDAPP(String name, String[] args) {
		this(name, args, ALLOW_GUI);
	}
	
	/**	Creates a LICENSEDAPP instance.
			@param name Name of application, used for lic and trace files.
			@param args Command line arguments.
			@param GUIOption GUI option bit flags. **/
	public LICENSEDAPP(String name, String[] args, int GUIOption) {
		super(name, args, GUIOption | USE_CURRENT_DIR);
	}
	
	/** This application instantiation is final.
	 * implementing applications should implement CreateApp(MCTRACE, INISECTN) above to
	 * start the application.
			@param mc MCTRACE **/
	@Override
	protected final void CreateApp(MCTRACE mc){
		INISECTN licFile = CheckLicense(ProductName, IsGUIAllowed, true);
		if (licFile == null) {
			Exit(102);
		} else {
			CreateApp(mc, licFile);
		}
	}
}
