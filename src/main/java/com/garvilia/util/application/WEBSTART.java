package com.garvilia.util.application;

import com.garvilia.util.HELPHAND;
import com.garvilia.util.MCTRACE;

import java.net.URL;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;

/** Class WEBSTART is used by webstart enabled application programs.
	To use the class, the compiled class must be within a jar file accessed by jnlp file. 	
	************************************************************************************/
public abstract class WEBSTART extends LICLOADERAPP implements HELPHAND {
	private static BasicService BS;

	static {
		try {
			BS =(BasicService)  ServiceManager.lookup("javax.jnlp.BasicService");
		} catch (UnavailableServiceException e) {
			MCTRACE.DebugTrace("Error loading basic webstart service:",e);
		}
	}
	/** Help file prefix prepended to help page names. **/
	private String HelpPrefix = "LNK";
	/** Creates an instance of webstart.
			@param name Product name
			@param args Command line arguments
		**/
	public WEBSTART (String name, String[] args) {
		super(name, args, ALLOW_GUI | USE_USERS_HOME);  
	}
	/** Can this webstart application handle URLs.  The webstart implementation
		asks the basic service whether a web browser is supported.
		
		@return true if url is supported  OR  false if not**/
	@Override
	public boolean CanShowURL()	{
		return BS != null && BS.isWebBrowserSupported();
	}

	/** Return the default IP address.
		WebStart implements this as returning address of the Web server.
			@return Default IP address **/
	@Override
	public String GetDefIP() {
		// Use the host of the codebase url
		if (BS == null)
			return null;
		URL codeBase =BS.getCodeBase();
		String ip = codeBase.getHost();
		return ip;
	}

	/** Webstart help is not application help.
			@return boolean Always false. **/
	@Override
	public boolean IsApplicationHelp() {
		return false;
	}	
	/** Called from html page to display help page. 
			@param helpPage Name of page to store help. */
	@Override
	public void ShowHelp (String helpPage) {
		String defUrl = (BS != null ? BS.getCodeBase().toString() : "") + "help/";
		String helpURL = GetParameter("HELPURL", defUrl);
		ShowURL(helpURL + HelpPrefix + helpPage + ".htm", "");
	}	
	/** Called from html page to display help page. WebStart <i>ignores</i> the applicationHelp
		and uses the appletHelp as the object help for this web start.
		@param appletHelp HTML page.
			@param applicationHelp Application jar file stored help page. 
	**/
	@Override
	public void ShowHelp (String appletHelp, String applicationHelp) {
		ShowHelp(appletHelp);
	}
	/** Show the supplied url using the webstart basic service.
			@param url URL to target
			@param msgUnsupported Ignored by webstart
			@return boolean Success in showing url. **/
	@Override
	public boolean ShowURL(String url, String msgUnsupported) {
		boolean success = false;
	    try	    {
			success = BS.showDocument( new URL(url));
	    } catch (Exception mfue) {
	        MC.TraceError("Error showing url: ( " + url + " )", mfue);
	    }
		return success;
	}
}
