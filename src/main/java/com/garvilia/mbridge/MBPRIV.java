package com.garvilia.mbridge;

import com.garvilia.ctcbridge.MBCLIENT;
import com.garvilia.util.DATACODER;

/**
 * Provides access to rights / privileges associated with ctcErecter
 * and MBridge and restricts or allows privileges within the GUI 
 * accordingly.
 */
public class MBPRIV extends PRIVILEGES {

	public MBPRIV(MBCLIENT mbcl) {

		this(mbcl, null);
	}
	
	public MBPRIV(MBCLIENT mbcl, DATACODER privData) {

		super(mbcl, privData);
	}
	
	public MBPRIV(int appPermissions, int mbPermissions) {
		
		super(appPermissions, mbPermissions);
	}

	// MBRIDGE PRIVS
	
	/** True if this object can add accounts to the database.
	 */
	public boolean MayAddAccounts() {
		
		if(!SuperAdmin && !P_Privs.IsSet(512)) 
			return false;
		return true;
	}

	/** True if this object can change server settings.
	 */
	public boolean MayCfgServer() {
		
		if(!SuperAdmin && !P_Privs.IsSet(8192)) 
			return false;
		return true;
	}
	
	/** True if this object can configure user groups and accounts.
	 */
	public boolean MayCfgUsers() {
		
		if(!SuperAdmin && !P_Privs.IsSet(16384)) 
			return false;
		return true;
	}
	
	/** True if this object can start / stop server.
	 */
	public boolean MayCtrlMB() {
		
		if(!SuperAdmin && !P_Privs.IsSet(2048)) 
			return false;
		return true;
	}



	/** True if current privileges indicate that the given user has access
	 * to open any configuration window; i.e. if MayCfgServer() or 
	 * MayCfgUsers() is true.
	 */
	public boolean MayOpenCfgWin() {
		
		if(!MayCfgServer() && !MayCfgUsers()) 
			return false;
		return true;
	}
	
	/** True if this object can set the limits for a group.
	 */
	public boolean MaySetGroupLimits() {
		
		if(!SuperAdmin && !P_Privs.IsAnySet(131072)) 
			return false;
		return true;
	}

	/** True if this object can lock / unlock table fields for authentication.
	 */
	public boolean MaySetCustomAuthData() {
		
		if(!SuperAdmin && !P_Privs.IsAnySet(32768)) 
			return false;
		return true;
	}
	
	/** True if this object can view live client activity.
	 */
	public boolean MayViewActivity() {
		
		if(!SuperAdmin && !P_Privs.IsAnySet(4096)) 
			return false;
		return true;
	}
	
	/** True if this object can view log data in MBridge. */
	public boolean MayViewLogs() {
		if(SuperAdmin || P_Privs.IsAnySet(65536))
			return true;
		else
			return false;
	}	
	
	/** True unless this object can add new accounts without a group.
	 */
	public boolean MustAddToGroup() {
		
		if(SuperAdmin || P_Privs.IsAnySet(1024)) 
			return false;
		return true;
	}
		
}
