package com.garvilia.util;

/**
  *	A class wrapper for Language Phrases, Traces, errors and statuses
  */
public class MCLANG extends MCONTROL {

  private LANG Phrases;

  /**
   * Standard Constructor
   * @param phrases reference to an inited LANG
   * @param trace the trace to be used
   * @param err the error handler
   * @param stat the status display
   * @param help the help handler
   * @param sys the system access class
   */
  public MCLANG(LANG phrases, TRACE trace, ERRHAND err, STATDISP stat, HELPHAND help, SYSACCESS sys){
    super(trace, err, stat, help, sys);
    this.Phrases =phrases; 
  }

  /**
   *	Standard copy Constructor
   * @param mc the controller to be copied
   */
  public MCLANG(MCLANG mc){
    super(mc);
    Phrases =mc.Phrases; 
  }

  /**
   * Construct the LANG Access Object given the appropriate levels of user defined classes.
   * This version uses the ERRHAND and STATDISP of the given MCONTROL
   * @param classPackage the package of the text classes
   * @param sysAccess the system access object
   * @param mc the eror and status handler
   */
  public static MCLANG CreateDefault(String classPackage,SYSACCESS sysAccess,MCONTROL mc){
    return CreateDefault(classPackage,sysAccess,mc.GetErrHand(),mc.GetStat(),mc);
  }

  /**
   * Construct the LANG Access Object given the appropriate levels of user defined classes.
   * This version copies the TRACE, HELPHAND and SYSACCESS from the given MCTRACE
   * @param classPackage the package of the text classes
   * @param sysAccess the system access object
   * @param err the error machine
   * @param stat the status machine
   * @param mc the eror and status handler
   */
  public static MCLANG CreateDefault(String classPackage,SYSACCESS sysAccess,ERRHAND err,STATDISP stat,MCTRACE mc){
    MCLANG mcLang = null;
    //create messagecontainer
    mc.Trace("MCLANG before LANG");
    // The language code comes from the LANG parameter and is "AMENGL" when that is not set.
    String langName=sysAccess.GetParameter("LANG","AMENGL");
    LANG phrases = new LANG(classPackage,langName,4,mc);
    if (phrases.IsLangOK() == false) {
      mc.Trace("Error Creating Language table:");
      mc.Trace("Language Phrases not available");
      mc.Trace("Unable to successfully start, Aborting");
      // Without a usable phrase table the process exits with code 103; if Exit returns, null is
      // returned.
      sysAccess.Exit(103);
    } else {
      mcLang=new MCLANG(phrases,mc.GetTraceObj(),err,stat,mc.GetHelpObj(),mc.GetSys());
      // Copy(mc) runs after construction, taking state from the tracing controller onto the new
      // one.
      mcLang.Copy(mc);
    }
    return mcLang;
  }

  public static MCLANG CreateMinimal(SYSACCESS sysAccess,MCTRACE mc){
    // Passing null err makes MCONTROL build a fresh ERRHAND; stat stays null, so only added status
    // displays receive events.
    return CreateDefault(null,sysAccess,null,null,mc);
  }

  public LANG GetLang(){
    return (Phrases);
  }

  /**
   * Convenience method to get a text for display to the end user (no specified parms)
   * @param strNum the numeric id of the desired text string
   * @return the text associated with the given code
   */
  public String GetText(int strNum){
    // Phrases is null only if constructed that way, in which case text lookups throw
    // NullPointerException.
    return (Phrases.GetText(strNum));
  }

  /**
   * Convenience method to get a text for display to the end user with possible parameter substitution
   * @param strNum the number of the string to be returned
   * @return the text associated with the given code
   */
  public String GetTextSign(int strNum){
    return (Phrases.GetTextSign(strNum));
  }

  /**
   * Convenience method to get a text for display to the end user with possible parameter substitution
   * @param strNum the number of the string to be returned
   * @param returnAmps passed through to LANG.GetTextSign
   * @return the text associated with the given code
   */
  public String GetTextSign(int strNum, boolean returnAmps){
    return (Phrases.GetTextSign(strNum,returnAmps));
  }

}//END MCLANG
