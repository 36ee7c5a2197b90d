/*
 * Holds one application's permission bits and the MultiBridge permission bits, plus a super-admin
 * flag, and answers access checks from them. Constructors take the bits either as two ints or as a
 * DATACODER response, which is fetched from the MBCLIENT when none is passed, and route them
 * through Init. Each check grants access to a super admin and otherwise tests specific bits.
 */
package com.garvilia.mbridge;

import com.garvilia.ctcbridge.MBCLIENT;
import com.garvilia.util.BITFLAGS;
import com.garvilia.util.DATACODER;

public class PRIVILEGES {
protected BITFLAGS P_Privs;
private BITFLAGS MBP_Privs;
protected boolean SuperAdmin;

private String AppName;

/**
 * Without privData, the MultiBridge permissions are read from the client; a given privData is
 * stored into the client instead. SuperAdmin is then derived from bit 256 of the application word.
 */
protected PRIVILEGES(MBCLIENT mb, DATACODER privData){

	if(privData == null){
		privData = mb.GetMBPermissions();
	}else{
		mb.SetMBPermissions(privData);
	}

	Init("$MBridge", privData);

	SuperAdmin = P_Privs.IsSet(UDBPRIVILEGES.P_IsSuperAdmin);

}

/**
 * The delegated constructor sets SuperAdmin to false, so it is recomputed here from the bits.
 */
protected PRIVILEGES(int app_perms, int mb_perms){
	this("$MBridge", false, app_perms, mb_perms);
	SuperAdmin = P_Privs.IsSet(UDBPRIVILEGES.P_IsSuperAdmin);
}

public PRIVILEGES(MBCLIENT mb, String appName, boolean superAdmin){
	this(mb, null, appName, superAdmin);
}
/**
 * Here SuperAdmin is taken as passed, not read from the bits.
 */
public PRIVILEGES(MBCLIENT mb, DATACODER privData, String appName, boolean superAdmin){
	SuperAdmin = superAdmin;
	if(privData == null){
		privData = mb.GetPermissions(appName);

	}
	Init(appName, privData);
}

public PRIVILEGES(String appName, boolean superAdmin, int app_perms, int mb_perms){
	Init(appName, null);
	SuperAdmin = superAdmin;

	P_Privs = new BITFLAGS(app_perms);
	MBP_Privs = new BITFLAGS(mb_perms);

}

/**
 * A response with fewer than two entries leaves any earlier flags in place, so a reused object
 * keeps its previous bits. Only flags still null become zero.
 */
public void Init(String appName, DATACODER mbResponse){
	AppName = appName;
	if(mbResponse != null){
		int num = mbResponse.GetSize();
		if(num >= 2){
		    P_Privs = new BITFLAGS(mbResponse.GetNumberAt(0));
		    MBP_Privs = new BITFLAGS(mbResponse.GetNumberAt(1));
		}
	}
	if(P_Privs == null){
		P_Privs = new BITFLAGS(0);
	}
	if(MBP_Privs == null){
		MBP_Privs = new BITFLAGS(0);
	}
}

public String GetPrivDebugString() {

	String adminStr = "";
	if(SuperAdmin){
		adminStr = " Super Admin";
	}
	return "Privs set: App ( " +  AppName + " ): ( " + P_Privs.toString() + " ) MB: ( " + MBP_Privs + " )" + adminStr;

}

public BITFLAGS GetPrivMBP(){
	return MBP_Privs;
}

public BITFLAGS GetPrivP(){
	return P_Privs;
}

public boolean IsClientAdmin(){
    if(SuperAdmin || P_Privs.IsSet(UDBPRIVILEGES.P_MayAdministerClient)){
        return true;
    }else{
        return false;
    }
}
public boolean IsSuperAdmin(){
    return SuperAdmin;
}

public boolean MayRunClient(){
    // Adding 1 and 2 gives the mask 3, covering both the run bit and the administer bit.
    if(SuperAdmin || P_Privs.IsAnySet(UDBPRIVILEGES.P_MayRunApplication + UDBPRIVILEGES.P_MayAdministerClient)){
        return true;
    }else{
        return false;
    }
}

public boolean MayWriteGroup(){
	if(SuperAdmin ||MBP_Privs.IsSet(UDBPRIVILEGES.MBP_MayWrite_Group)){
		return true;
	} else {
		return false;
	}
}

public boolean MayWriteSelf(){
	//the self-write bit is enough; otherwise fall back to account write access
	if(MBP_Privs.IsSet(UDBPRIVILEGES.MBP_MayWrite_Self)){
		return true;
	}
	 return MayWriteUser();
}
public boolean MayWriteUser(){
	if(SuperAdmin ||MBP_Privs.IsSet(UDBPRIVILEGES.MBP_MayWrite_Account)){
		return true;
	} else {
		return false;
	}
}

}
