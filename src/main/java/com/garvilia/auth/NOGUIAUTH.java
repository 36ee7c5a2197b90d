package com.garvilia.auth;

import com.garvilia.util.MCLANG;

/** NOGUIAUTH is an implementation of AUTHENTICATE that assumes that the user id, password, and computer password
 * are already known, so no prompt dialogs are shown. The prompt methods return the values given at construction
 * and the password expired handlers return null.
 */
public final class NOGUIAUTH extends AUTHENTICATE
{
  private String UserName;
  private String UserPassword;
  private String ComputerPassword;
  private boolean ForgotPassword;

  /** Create with user id, password, and computer multibridge password already known */
  public NOGUIAUTH(String UserName, String UserPassword, String ComputerPassword, MCLANG MC)
  {
    super(null, MC);
    this.UserName = UserName;
    this.UserPassword = UserPassword;
    this.ComputerPassword = ComputerPassword;
  }
  /** Create with user id, password, and computer multibridge password already known,
   * optionally flagging "forgot password". */
  public NOGUIAUTH(String UserName, String UserPassword, String ComputerPassword, boolean ForgotPassword, MCLANG MC)
  {
    super(null, MC);
    this.UserName = UserName;
    this.UserPassword = UserPassword;
    this.ComputerPassword = ComputerPassword;
    this.ForgotPassword = ForgotPassword;
  }

  @Override
  public String ComputerPWExpired()
  {
    return null;
  }
  @Override
  public String PromptCompPW()
  {
    return ComputerPassword;
  }
  @Override
  public String PromptPassword()
  {
    return UserPassword;
  }
  @Override
  public String PromptUsername()
  {
    return UserName;
  }
  @Override
  public String [] PromptUserPass()
  {
    String[] strs = null;
    if (ForgotPassword)
    {
      strs = new String[3];
      strs[2] = "true";   // third entry flags "forgot password"
    }
    else strs = new String[2];
    strs[0] = UserName;
    strs[1] = UserPassword;
    return strs;
  }
  @Override
  public String UserPWExpired()
  {
    return null;
  }

}
