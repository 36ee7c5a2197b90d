package com.garvilia.mbridge;

import com.garvilia.util.MCTRACE;

abstract public class DSINFO {
	
	private static final String CLASS = "DSINFO";
	private static final boolean DEBUG = false;
	
	protected MCTRACE MC;
	protected String Name;
	
	protected DSINFO(MCTRACE mc) {
		MC = mc;
	}


	/** Returns a String which describes the object in delimited form.
	 */
	abstract String GetDataString();
	
	/** Returns the name of this object. */
	public String GetName() {
		
		return Name;
	}

	/** Resets the MCTRACE object for this DSINFO object. */
	public void SetMC(MCTRACE mc) {
	
		MC = mc;
	}
	
	protected void Throw(String msg) {
		
		throw new RuntimeException(msg);
	}

}
