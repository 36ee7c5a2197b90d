/*
 * Defines bit values for two separate permission words read by PRIVILEGES: MBP_ bits for the
 * MultiBridge word and P_ bits for an application word. Bits combine by addition or OR, as in the
 * mask 1 + 2 = 3 that MayRunClient passes to BITFLAGS.
 */
package com.garvilia.mbridge;

public class UDBPRIVILEGES {
    //Bit Definitions for MB_Priviliges
public static final int MBP_InternalUseOnly = 1;      // 000000000000000001
/**
 * Each MBP_ value is a distinct power of two from 1 to 32, so sums such as 4 + 8 = 12 cannot be
 * confused.
 */
public static final int MBP_MayRead = 2;  //000000000000000010   : MultiBridge Read access
public static final int MBP_MayWrite_Self = 4;   //000000000000000100 : Write access to own account
public static final int MBP_MayWrite_Account = 8;   //000000000000001000 : MultiBridge Write access to User accounts
public static final int MBP_MayWrite_Group = 16;   //000000000000010000: MultiBridge Write access to Group accounts
public static final int MBP_MayWrite_Global = 32;  //000000000000100000: MultiBridge Write access to global data

/**
 * The empty private methods here and below hold no code and are not called within this class. They
 * only divide the constants into sections.
 */
private void _MultiBridge_Internal_Permissions(){}
//Bit Defintions for Authenticated Applications  (use bitflags string for pirivileges)
public static final int P_MayRunApplication = 1;        //0000000000000001
public static final int P_MayAdministerClient = 2;      //0000000000000010
/**
 * PRIVILEGES tests this bit to set SuperAdmin when it builds its flags from a server response or
 * from int words.
 */
public static final int P_IsSuperAdmin = 256;           //0000000100000000

public static final int P_MayAddAccounts = 512;         //1000000000
public static final int P_MayAddWithOutGroup = 1024;    //10000000000
public static final int P_MayControlMB = 2048;          //100000000000
public static final int P_MayViewMBActivity = 4096;     //1000000000000
public static final int P_MayConfigureServer = 8192;    //10000000000000
public static final int P_MayEditCUG = 16384;           //100000000000000
public static final int P_MaySetCustomAuthData = 32768; //1000000000000000
public static final int P_MayViewLogs = 65536;          //10000000000000000
public static final int P_MaySetGroupLimits = 131072;   //100000000000000000
private void _Common_Application_Bits(){}

//Common Application bits
public static final int P_MayForwardToMAP = 256;            //0000000000000000000100000000
/**
 * Shifting 256 gives 512 here, 32768 for P_MayForwardToTP and 65536 for P_PreventTransmitToHost.
 */
public static final int P_PreventSendToHost = P_MayForwardToMAP << 1;
public static final int P_MayForwardToTP = P_MayForwardToMAP << 7;
public static final int P_PreventTransmitToHost = P_MayForwardToMAP << 8;
private void _MultiBridge_Application(){}
private void _LEIN_Application(){}
/**
 * These bits run from 131072 (1 << 17) to 2097152 (1 << 21), one bit each.
 */
public static final int P_MaySendToSOS = 131072;
public static final int P_MayViewSSNinLocatePlus = 262144;
public static final int P_MaySendToLocatePlus = 524288;
public static final int P_MaySendToCrimeAnalysis = 1048576;
public static final int P_MayViewBulletins = 2097152;
public static final int P_MayViewWWLogs = 256;
public static final int P_MayChangeAddresses = 256;
private void _Talon_Application(){}
private void _WW_Application(){}
private void _CrimeAnalysis_Application(){}

}
