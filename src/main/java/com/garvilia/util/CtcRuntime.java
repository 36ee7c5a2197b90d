package com.garvilia.util;

/**
* The state that the whole program shares: the SYSACCESS of the running application or applet
* and whether the master trace is on.
*/
public class CtcRuntime {

   private static final CtcRuntime Runtime = new CtcRuntime();

   private volatile SYSACCESS SysAccess;
   private volatile boolean MasterTraceEnabled;

   private CtcRuntime() {
   } //constructor

   public static CtcRuntime getRuntime() {
      return Runtime;
   } //getRuntime

   public SYSACCESS getSysAccess() {
      return SysAccess;
   } //getSysAccess

   public void setSysAccess(SYSACCESS sysAccess) {
      SysAccess = sysAccess;
   } //setSysAccess

   public boolean isMasterTraceEnabled() {
      return MasterTraceEnabled;
   } //isMasterTraceEnabled

   public void setMasterTraceEnabled(boolean enabled) {
      MasterTraceEnabled = enabled;
   } //setMasterTraceEnabled

} //CtcRuntime
