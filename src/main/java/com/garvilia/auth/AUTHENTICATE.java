/*
 * Collects the credential string a server asks for: GetAuthData takes a comma list of item codes
 * and fills a DATACODER with one value per item, in request order. Values come from an overload
 * parameter set, from the subclass's prompt methods, from a token check against a verify URL, or
 * from a plug-in class named C_<code> that is loaded by reflection and cached per instance.
 * Username, Password, CompPW and the reset flag persist between calls and are read back by
 * plug-ins through the getters. Canceled is shared state: any step may set it, the item loop stops
 * on it, and a canceled pass returns null.
 */
package com.garvilia.auth;

import com.garvilia.ctcbridge.MBCLIENT;
import com.garvilia.mbridge.DSCLIENT;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.CONVERT;
import com.garvilia.util.DATACODER;
import com.garvilia.util.INISECTN;
import com.garvilia.util.MCLANG;
import com.garvilia.util.PARAMACCESS;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.SYSACCESS;

public abstract class AUTHENTICATE
	{

	private static final String AUTH_DOWNLOAD_LOCATION = "AuthDownloadLocation";
	/**
	 * Semicolon-separated directory list, used when Sys is null or has no AuthDownloadLocation
	 * parameter.
	 */
	private static final String AUTH_DOWNLOAD_LOCATION_DEFAULT = "c:\\ctccore\\lib\\auth;c:\\ctccore";

	protected MCLANG MC;
	/**
	 * Cleared at the start of each GetAuthData pass; set by a failed or empty item, by a refused
	 * token, or by UserCanceled, and it ends the item loop early.
	 */
	private boolean Canceled = false;
	protected String CompPW = "";
	protected String Password = "";
	private String Username = "";
	private String LocalIP;

	/**
	 * True when the request lists a P item anywhere, so a U item prompts for user and password
	 * together; AllowChgPassword reports it.
	 */
	private boolean UsedMBUserPassword;
	private boolean UseOAuth;
	/**
	 * Maps an item code to its loaded plug-in so that later lookups on this instance reuse the
	 * same object.
	 */
	private java.util.Hashtable ClassTable;
	protected SYSACCESS Sys;
	private PARAMACCESS Overloads;
	protected boolean FirstPass = true;
	private MBCLIENT MB;
	/**
	 * Not cleared per pass: while true, a P item returns the stored password without prompting,
	 * and the flag is appended to the auth data.
	 */
	protected boolean ResetPassword = false;

	public AUTHENTICATE(SYSACCESS sys, MCLANG mc)
		{
		Sys = sys;
		MC = mc;
		ClassTable = new java.util.Hashtable();
		}

	public boolean AllowChgPassword()
		{
		return UsedMBUserPassword;
		}

	public void dispose()
		{
		CompPW = null;
		Password = null;
		Username = null;
		LocalIP = null;

		// An INISECTN overload has its keys removed before the reference is dropped.
		if (Overloads instanceof INISECTN)
			{
			INISECTN isc = (INISECTN)Overloads;
			isc.RemoveAllKeys();
			}
		Overloads = null;

		Sys = null;
		ClassTable = null;
		}

	/**
	 * The input is read as (code, request) pairs. Each code's plug-in answers its request, and the
	 * output holds matching (code, answer) pairs. A missing plug-in or a null answer makes the
	 * whole result null, and a trailing unpaired item is ignored.
	 */
	public String GetAdditionalData(String dataStr)
		{
		DATACODER data, resp;
		AUTHCLIENTI clAuth;
		String code, addDataReq, addData;

		data = new DATACODER(dataStr, MC);

		resp = new DATACODER(MC);
		while (data.GetRemainingItemCount() >= 2)
			{
			code = data.GetString();
			clAuth = GetClientClass(code, true);
			if (clAuth == null)
				return null;

			addDataReq = data.GetString();
			addData = clAuth.GetAdditionalData(addDataReq, MC);
			if (addData == null)
				return null;

			resp.AddString(code);
			resp.AddString(addData);
			}

		return resp.GetDataString();
		}

	/**
	 * Example: "U,P" gives items U and P. U prompts for both and adds the username, then P returns
	 * the saved password, so the result holds username then password. If the list contains OAUTH,
	 * every item other than OAUTH adds nothing.
	 */
	public String GetAuthData(String authReq, String localIP, MBCLIENT client)
		{

		int i;
		DATACODER data = null;
		String value;
		String[] items;

		MB = client;
		MC.Trace("AUTHENTICATE.GetAuthData authReq:" + authReq);
		items = CONVERT.CommaListToArray(authReq);
		if (items.length == 0)
			return "";

		if (localIP != null)
			LocalIP = localIP;

		// Username is kept from earlier passes; only the password and flags start fresh.
		Password = "";
		UsedMBUserPassword = false;
		UseOAuth = false;
		Canceled = false;

		for (i = 0; i < items.length; i++)
			{
			if (items[i].equals("P"))
				{
				UsedMBUserPassword = true;
				break;
				}
			}
        for (i = 0; i < items.length; i++)
            {
            if (items[i].equals("OAUTH"))
                {
            		UseOAuth = true;
            		break;
                }
            }
        MC.Trace("AUTHENTICATE.GetAuthData Using oAuth authentication: " + UseOAuth);

		data = new DATACODER(MC);

		for (i = 0; i < items.length && !Canceled; i++)
			{
			// A non-empty overload value for the item code is sent as is and no prompt is shown;
			// overloads are skipped in token mode.
			if ((Overloads != null) && !UseOAuth &&
			STRUTIL.IsStringSet(value = Overloads.GetParameter(items[i], null)))
				{

				MC.Trace("AUTHENTICATE.GetAuthData Adding auth string for item " + items[i]);
				data.AddString(value);
				continue;
				}

			if (items[i].equals("U") && !UseOAuth)
				{
				MC.Trace("AUTHENTICATE.GetAuthData Need usercode");
				try
					{
					if (items[i + 1].equals("P") || UsedMBUserPassword)
						{
						MC.Trace("AUTHENTICATE.GetAuthData Need usercode and password");
						String[] info = PromptUserPassAndSave();
						if (info != null && info.length >= 2)
							{
							MC.Trace("AUTHENTICATE.GetAuthData Adding auth string: " + Username);
							data.AddString(Username);
							continue;
							}
						Canceled = true;
						continue;
						}
					}
				catch (Exception ex)
					{
					// no following item; prompt for the usercode only
					}
				Username = PromptUsername();
				if (Username == null)
					Canceled = true;
				else
					data.AddString(Username);
				}
			else if(UseOAuth){
				if(items[i].equals("OAUTH")){
					String sToken = GetDataItem(items[i], client);
					
					if(STRUTIL.IsStringSet(sToken)){
						  
						// Now let's call the API to validate the token..
						String url = MC.GetSys().GetParameter("OAUTHVERIFYURL", "");
                        if (STRUTIL.IsStringSet(url)){
                        	
                        ValidateOauthToken validator = new ValidateOauthToken(MC);
						if (validator.validateMSPToken(sToken, url))
							{
							// The call was successful, we will retrieve the user name & roles in order to determine how to
							// set certain app. parameters.
							String sUsername = validator.getUserName();
							java.util.ArrayList<String> userRoles = validator.getUserRoles();
							
							// Access needs a user name and either role. Holding LEINSG turns on
							// forwarding and both permissions; LEIN alone turns them off.
							if(STRUTIL.IsStringSet(sUsername) && ((userRoles.contains("LEIN")) || (userRoles.contains("LEINSG")))) 
							    {
								// Settings depend on whether the user has the 'LEINSG' role
								if (userRoles.contains("LEINSG"))
									{
									MC.GetSys().SetParameter("NoForwardToMAP", false);
									MB.SetIsAllowTalonpoints(true);
									MC.GetSys().SetParameter("Allow_ViewCrimeLabTP", true);
									} else{
										MC.GetSys().SetParameter("NoForwardToMAP", true);
										MB.SetIsAllowTalonpoints(false);
										MC.GetSys().SetParameter("Allow_ViewCrimeLabTP", false);
									}
								
								// Create the new data coder for the oAuth credentials...
								DATACODER oauthData = new DATACODER(MC);
								
								// Retrieve the client IP
								String compID = "";
	
	                            // The computer ID falls back in order: the address echoed by the
	                            // server (when OAUTHUSENATIP, default true), then the COMPUTERID
	                            // parameter, then the connection's local IP.
	                            if (MC.GetSys().GetParameter("OAUTHUSENATIP", true))
	                            	{
	                            	// Retrieve client's IP (NAT IP via calling JSP on MSP).
	                                compID = RetrieveNATIPAddress(url);
	                                }
												
								if (Sys != null && !STRUTIL.IsStringSet(compID))
									compID = Sys.GetParameter("COMPUTERID", compID);
								
								if (!STRUTIL.IsStringSet(compID))
									compID = MB.GetConn().GetLocalIP();

								MC.Trace("OAUTH parameters going into datacoder");
								MC.Trace("Computer ID = " + compID);
								oauthData.AddString(sToken);
								oauthData.AddString(compID);
								oauthData.AddString(sUsername);
								data.AddString(oauthData.GetDataString());
								// The oauth data is added a second time
								data.AddString(oauthData.GetDataString());
								}else{
								// Halt authentication
								com.garvilia.util.BASUTIL.AlertMessage("You are NOT authorized to use the Talon application");
								Canceled = true;
								}
							}else{
							com.garvilia.util.MCTRACE.DebugTrace("validateMSPToken failed. URL:: "+url+" Reason:: "+validator.getErrorStr());
							Canceled = true;
							}
                        }
					}
				}
			}else
				{
				data.AddString(GetDataItem(items[i], client));
				}
			}

			// The reset flag is appended after all items, so the receiver finds it last.
			if(ResetPassword){
				MC.Trace("Adding resetPassword value: " + ResetPassword);
				data.AddBool(ResetPassword);
			}
		if (Canceled)
			return null;

		// FirstPass becomes false only after a pass that was not canceled.
		if (FirstPass)
			FirstPass = false;

		return data.GetDataString();
		}

	public AUTHCLIENTI GetClientClass(String code, boolean loadClassIfNotFound)
		{
		AUTHCLIENTI client = (AUTHCLIENTI)ClassTable.get(code);
		if (client == null && loadClassIfNotFound)
			{
			client = LoadClientClass(code, MC);
			if (client != null)
				ClassTable.put(code, client);
			}
		return client;
		}

	public String GetCompPW()
		{
		return CompPW;
		}

	/**
	 * Returns the value for one item code. Any null or empty result also sets Canceled.
	 */
	private String GetDataItem(String code, MBCLIENT client)
		{
		String ret = "";

		if (code.equals("P"))
			{
			// Prompts only when no password is stored and no reset is pending; otherwise it reuses
			// Password, which may have been filled by a combined user and password prompt.
			if (!STRUTIL.IsStringSet(Password) && !ResetPassword)
				{
				Password = PromptPassword();
				ret = Password;
				}
			else
				ret = Password;

			}
		else if (code.equals("C"))
			{
			CompPW = PromptCompPW();
			ret = CompPW;
			}
		else if (code.equals("I"))
			{
			ret = LocalIP;
			}
		else if (code.equals("L"))
			{
			// Packs username, password and the COMPUTERID parameter (empty when unset) into one
			// nested DATACODER string.
			String[] info = PromptUserPassAndSave();
			if (info != null && info.length >= 2)
				{
				DATACODER ldapData = new DATACODER(MC);
				String compID = "";
				if (Sys != null)
					compID = Sys.GetParameter("COMPUTERID", compID);
				ldapData.AddString(Username);
				ldapData.AddString(Password);
				ldapData.AddString(compID);
				ret = ldapData.GetDataString();
				}
			else
				{
				ret = null;
				Canceled = true;
				}
			}
		else
			{
			AUTHCLIENTI clAuth = GetClientClass(code, true);
			if (clAuth == null)
				{
				MC.Trace("Couldn't retrieve client class for item: ( " + code + " )");
				Canceled = true; //For loop back in GetAuthData will exit.
				}
			else
				{
				// Files the plug-in lists are fetched before GetAuthData runs. A Throwable is only
				// traced and leaves ret empty, which the check below turns into a cancel.
				try
					{
					CheckForNeededDownloads(clAuth, client);
					ret = clAuth.GetAuthData(this, MC);
					}
				catch (Throwable th)
					{
					MC.TraceError("Calling external class.", th);
					}
				if (ret != null && ret.length() == 0)
					MC.Trace("External authenticator ( " + code + " ) returned no data.  This will fail authentication");
				}
			}

		if (!BASUTIL.IsStringSet(ret))
			{
			MC.Trace("User cancelled on auth item: ( " + code + " )");
			Canceled = true;
			}
		return ret;
		}
	
	
	protected void CheckForNeededDownloads(AUTHCLIENTI clAuth,  MBCLIENT client)
		{
    	if (client != null)
    		{
            String[] filenames = clAuth.GetMBFilesToDownload();
            if (filenames != null && filenames.length > 0)
            	{
                String pathUsed = CheckForNeededDownloads(client, filenames);
                if (pathUsed != null)
                	{
                	MC.Trace("  Path Used: " + pathUsed);
                	clAuth.SetMBFileDownloadPath(pathUsed);
                	}
            	}
    		}
		
		}
	
	/**
	 * The configured path list is handed to DSCLIENT under the "Auth" category, which returns the
	 * directory it used or null.
	 */
	private String CheckForNeededDownloads(MBCLIENT client,String[] filenames)
		{
        String pathList = AUTH_DOWNLOAD_LOCATION_DEFAULT;
        
		if (Sys != null)
			pathList = Sys.GetParameter(AUTH_DOWNLOAD_LOCATION, pathList);
		
		return DSCLIENT.CheckForNeededDownloads(client,"Auth",pathList,filenames,MC);
		}

	public static String GetNewAuthData(String code, MCLANG mc)
		{
		String ret = null;
		AUTHCLIENTI clAuth = LoadClientClass(code, mc);
		if (clAuth != null)
			ret = clAuth.GetNewUserData(mc);
		return ret;
		}

	public MBCLIENT GetMB()
		{
		return MB;
		}

	public String GetPassword()
		{
		return Password;
		}

	public boolean GetResetPassword(){
		return ResetPassword;
	}
	
	public String GetUsername()
		{
		return Username;
		}

	public static boolean IsAvailable(String code, MCLANG mc)
		{
		AUTHCLIENTI clAuth = LoadClientClass(code, mc);
		if (clAuth != null)
			return clAuth.IsAvailable(mc);
		mc.Trace("Unable to load class: " + code);
		return false;
		}

	/**
	 * Builds the class name "com.garvilia.auth.C_" + code and calls its public no-argument
	 * constructor. Any failure, or an object that is not an AUTHCLIENTI, yields null. Nothing is
	 * cached here, so the static callers load a new instance each time.
	 */
	private static AUTHCLIENTI LoadClientClass(String code, MCLANG mc)
		{
		Object clObj;
		Class clAuth;
		java.lang.reflect.Constructor con;
		Class[] parameterTypes;
		Object[] params;
		String className = "com.garvilia.auth.C_" + code;

		try
			{
			clAuth = Class.forName(className);
			parameterTypes = new Class[0];
			con = clAuth.getConstructor(parameterTypes);
			params = new Object[0];
			clObj = con.newInstance(params);
			if (!(clObj instanceof AUTHCLIENTI))
				return null;
			return (AUTHCLIENTI)clObj;
			}
		catch (Throwable th)
			{
			mc.Err("Unsupported Authentication Code: " + code);
			mc.Trace("Unable to load class: " + className + " Err: " + th);
			return null;
			}
		}

	public boolean PromptChangePW(String pwCode, MBCLIENT mb, String username, String oldUserpw, String oldComppw)
		{
		int i;
		String pw = null;

		for (i = 0; i < 3 && pw == null; i++)
			{
			if (pwCode.equals("P"))
				{
				pw = UserPWExpired();
				if (pw == null)
					break;
				if (mb.ChangeUserPassword(username, oldUserpw, pw) != '\u00CB')
					pw = null;
				}
			else if (pwCode.equals("C"))
				{
				pw = ComputerPWExpired();
				if (pw == null)
					break;
				if (mb.ChangeComputerPassword(oldComppw, pw) != '\u00CB')
					pw = null;
				}
			else
				{
				MC.TraceProgError("Unknown PW code from MB.");
				pw = null;
				}
			}
		if (pw == null)
			return false;
		return true;
		}

	public abstract String ComputerPWExpired();

	public abstract String PromptCompPW();

	public String PromptUsernameAndSave()
		{
		String userName = PromptUsername();
		if (STRUTIL.IsStringSet(userName))
			Username = userName;
		return userName;
		}

	/**
	 * A third element is parsed by Boolean.valueOf, so any text other than "true" in any letter
	 * case clears the reset flag.
	 */
	public String[] PromptUserPassAndSave()
		{
		String[] info = PromptUserPass();
		if (info != null && info.length > 1)
			{
			Username = info[0];
			Password = info[1];
			if (info.length > 2)
				ResetPassword = Boolean.valueOf(info[2]);
			}
		return info;
		}

	public abstract String PromptUsername();

	public abstract String PromptPassword();

	public abstract String[] PromptUserPass();

	public abstract String UserPWExpired();

	/**
	 * Keeps the URL up to and including the slash before "/oauth" and appends the JSP name. For
	 * example, ".../app/oauth/verify" becomes ".../app/micjin-remote-ip.jsp". The page body's text
	 * is taken as the address; an empty body or any exception gives "".
	 */
	private String RetrieveNATIPAddress(String url) {
				
		String retIPAddr = "";
		
		if(!(STRUTIL.IsStringSet(url)))
			{
			return retIPAddr;
			}
		
		// drop off what's past the /oauth
		String realURL = url.substring(0, url.indexOf("/oauth") + 1);
		 
		// Add the Jsp call to get the real IP address.
		realURL += "micjin-remote-ip.jsp";
			
			try {
				 org.jsoup.nodes.Document doc = org.jsoup.Jsoup.connect(realURL).get();
				 
				// The body holds the IP address
				org.jsoup.nodes.Element bodyElement = doc.select("body").first();
				
				if(bodyElement != null && bodyElement.hasText())
					{
					retIPAddr = bodyElement.text();
					}
			}catch (Exception e){
				MC.Trace("AUTHENTICATE.RetrieveNATIPAddress, error: " + e.getMessage());
			}
			
		return retIPAddr;
	}
				
	public void SetFirstPass(boolean firstPass)
		{
		FirstPass = firstPass;
		}

	public void SetResetPassword(boolean resetPassword){ ResetPassword = resetPassword; }

	public void SetUsername(String username)
		{
		Username = username;
		}

	public void SetOverload(PARAMACCESS overloads)
		{
		Overloads = overloads;
		MC.Trace("AUTHENTICATE.SetOverload Overloads:" + Overloads);

		}

	/**
	 * Makes the running GetAuthData pass stop after the current item and return null.
	 */
	public void UserCanceled()
		{
		Canceled = true;
		}

	}
