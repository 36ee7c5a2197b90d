package com.garvilia.ctcbridge;

import com.garvilia.auth.AUTHCLIENTI;
import com.garvilia.auth.AUTHENTICATE;
import com.garvilia.auth.C_PWCHANGERI;
import com.garvilia.auth.NOGUIAUTH;
import com.garvilia.mbridge.MBSETTINGS;
import com.garvilia.mbridge.MBSIMCODES;
import com.garvilia.mbridge.UDBCODES;
import com.garvilia.mbridge.client.MBCLIENTDATACACHE;
import com.garvilia.mbridge.ww.WWCODES;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.CONVERT;
import com.garvilia.util.DATACODER;
import com.garvilia.util.DATE;
import com.garvilia.util.DIRCMDSI;
import com.garvilia.util.DIRCMDSII;
import com.garvilia.util.INIFILE;
import com.garvilia.util.INISECTN;
import com.garvilia.util.LENGTHBYTEPROTOCOL;
import com.garvilia.util.MCLANG;
import com.garvilia.util.MSGRCVRI;
import com.garvilia.util.SIMPLECRYPT2;
import com.garvilia.util.SOCK;
import com.garvilia.util.SSLSOCK;
import com.garvilia.util.STRINGCOLLECTION;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.SYSACCESS;
import com.garvilia.util.TELNETPROTOCOL;
import com.garvilia.util.THREADSYNC;
import com.garvilia.util.j12.REFLECTOOLS;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MBCLIENT extends SIMCODES implements DIRCMDSI, MSGRCVRI, MBCLIENTI {
	private final static String CLASS = "MBCLIENT";
	private final static boolean DEBUG = false; //Disable debugging for a Class - true/false
	private final static boolean DEBUG_TRACE_THREADS_ON_RECV_TIMEOUT = false;
	public static final boolean STANDARD = false;
	public static final boolean ALTERNATIVE = true;
	public static final String CHG_PW_PREFIX = "";

	private static final int NO_STATUS = 0;
	private static final int MaxWrite = 20000; //max write size
	
	/** 
	* Minimum MultiBridge version that supports requesting app data with a CRC.
	* If MBVERSION_APP_DATA_W_CRC is modified, check to see if 
	* we need to modify the MBVERSION_ADVANCED_AUTH Logic.
	*/
	private static final int MBVERSION_APP_DATA_W_CRC   = 21545;
	
	/**
	* Minimum MultiBridge Version To Support Advanced Authentication.
	* If this is modified, check MBVERSION_APP_DATA_W_CRC to see if
	* no modifications are required.
	*/
	private static final int MBVERSION_ADVANCED_AUTH    = 21547;
	
	/*
	 * Minimum MultiBridge Version to support socket compression
	 */
	private static final int MBVERSION_COMPRESSED_SOCKETS = MBVERSION_ADVANCED_AUTH;
	
	/** Minimum MultiBridge version whose env messages are not limited in length.
	*/
	private static final int MBVERSION_ENV_UNLIMITED_LEN = 23303;
	public static final char TELNET_PROTOCOL = (char)0xFF;
	private MBCLIENT This = this;
	private SOCK Conn;
	private SIMPROCI InternalSim;
	private boolean IgnoreLostConnection = false;
	protected SIMMSGHAND SimMsgHand;
	private Vector Dests;
	private String IP;
	private int Port;
	private boolean Ssl;
	private boolean IsTraceSSL;
	private char ServCode;
	private int TimeOutMS;
	protected MCLANG MC;
	private String DbgID;
	private boolean IsMobile;
	private int MBversion = -1;
	private String MBVersionStr = "";
	private THREADSYNC LogoutSync = null;
	private Object MBPermissionsLock = new Object();//lock
	private String SessionID = null;
	private int ReconnectAttemptMins = 0;
	private THREADSYNC ReconnectingSync;
	private int ReconnectAttempts;
	private char Protocol;
	private String ProgramName;
	private String ProgramVersion;
	private DATACODER MBPrivs;

	/**
	 * Flagged in Authenticate Connection when authentication succeeds.
	 * Used to know if we need to send LOG_OUT to MB, if MB is version 20043 or
	 * later.
	 */
	private boolean Authenticated = false;
	private boolean UseMBWTunnelPipeFactory = true;
	private Object MBWSocketFactory;
	private long MBConnectTimeMS;
	private String CurVerHash;
	private String TermMessage;
	private MBCLIENTDATACACHE MBClientDataCache;
	private String PrefetchedPrimaryAuthenticationReqs = null;
	private DATACODER SessionInfoCoder;

	/**
	 * Contains AdvancedAuthAppDataItem objects that describe what data to load and
	 * return at authentication time if this MBCLIENT is configured to use
	 * the advanced auth mode.
	 */
	private Hashtable AuthAdvancedApplications = new Hashtable();

	/**
	 * States whether this MBCLIENT uses the advanced authentication infrastructure.
	 */
	private boolean AdvancedAuthenticationMode = false;
	/**
	 * Flagged true if sockets should be compressed during advanced authentication.
	 */
	private boolean CompressSocketsWithAdvancedAuth = false;
	/**
	 * Flagged to true if Who's Where data should be requested when doing advanced authentication.
	 */
	private boolean IncludeWWInAdvancedAuthentication = false;
	/**
	 * Records which data format to request for Who's Where if advanced authentication is used.
	 */
	private int AdvancedAuthWWDataFormat = 0;

	/**
	 * Flagged to true if Who's Where licensing was reported at authentication time if this is the advanced
	 * auth version. 
	 */
	private boolean PrefetchedWWIsLicensed = false;
	/**
	 * Flagged to true if Who's Where was licensed if PrefetchedWWIsLicensed=true. Otherwise, ignore.
	 */
	private boolean PrefetchedWWLicensed = false;
	/**
	 * Flagged to true if the Who's Where license was automatically taken for you during authentication.
	 * Only meaningful if {@link PrefetchedWWLicensed} = true .
	 */
	private boolean PrefetchedWWLicenseTaken = false;
	private String MBEncryptCode;
	private boolean isAllowTalonpoints = false;

	////// Initialization and cleanup stuff //////
	private MBCLIENT(MCLANG mc, String dbgID) {
		MC = mc;
		DbgID = dbgID;
		this.MBClientDataCache = new MBCLIENTDATACACHE(MC);
	}

	public MBCLIENT(SYSACCESS sys, char servCode, String programName, String programVersion, MSGRCVRI dest, MCLANG mc, String dbgID) {
		this(sys, servCode, programName, programVersion, dest, false, false, mc, dbgID);;
	}

	public MBCLIENT(SYSACCESS sys, char servCode, String programName, String programVersion, MSGRCVRI dest, boolean isMobile, boolean delayUserMessage, MCLANG mc, String dbgID) {
		this(sys, servCode, programName, programVersion, dest, isMobile, delayUserMessage, /* reportConnErrorToUser */ true, mc, dbgID);
	}

	public MBCLIENT(SYSACCESS sys, char servCode, String programName, String programVersion, MSGRCVRI dest, boolean isMobile, boolean delayUserMessage, boolean reportConnErrorToUser, MCLANG mc, String dbgID) {
		this(mc, dbgID);
		int defPort = 2020;
		boolean ssl = sys.GetParameter("SSL", false);
		if (ssl){
			defPort += 10;
		}
		String ip = sys.GetParameter("MBIP", sys.GetDefIP());
		int port = sys.GetParameter("MBPORT", defPort);
		int timeOut = sys.GetParameter("TimeOut", 30);
		timeOut *= 1000; //convert to MS
		boolean isTraceSSL = sys.GetParameter("TraceSSL", false);
		Init(ip, port, timeOut, ssl, isTraceSSL, servCode, programName, programVersion, dest, isMobile, delayUserMessage, reportConnErrorToUser);
	}

	public MBCLIENT(String ip, int port, int timeOutMS, boolean ssl, boolean isTraceSSL, char servCode, String programName, String programVersion, MSGRCVRI dest, MCLANG mc, String dbgID) {
		this(ip, port, timeOutMS, ssl, isTraceSSL,  servCode, programName, programVersion, dest, /* Use TunnelPipeSock factory if available */ true, mc, dbgID);
	}

	/**
	 * Intended for special cases where a second connection to MB is needed.
	 */
	public MBCLIENT(String ip, int port, int timeOutMS, boolean ssl, boolean isTraceSSL, char servCode, String programName, String programVersion, MSGRCVRI dest, boolean useMBWTunnelPipeFactory, MCLANG mc, String dbgID) {
		this(mc, dbgID);
		UseMBWTunnelPipeFactory = useMBWTunnelPipeFactory;
		Init(ip, port, timeOutMS, ssl, isTraceSSL, servCode, programName, programVersion, dest, /* isMobile */ false, /* delayUserMessage */ false, /* reportConnErrorToUser */ true);
	}

	protected MBCLIENT(SIMPROCI internalSim, MCLANG mc, String dbgID) {
		this(mc, dbgID);
		TimeOutMS = 0;
		InternalSim = internalSim;
		Conn = null;
		SimMsgHand = new SIMMSGHAND(this, TimeOutMS, MC, DbgID);
	}

	private void Init(String ip, int port, int timeOutMS, boolean ssl, boolean isTraceSSL, char servCode, String programName, String programVersion, MSGRCVRI dest, boolean isMobile, boolean delayUserMessage, boolean reportConnErrorToUser) {
		IP = ip;
		Port = port;
		Ssl = ssl;
		IsTraceSSL = isTraceSSL;
		ServCode = servCode;
		ProgramName = programName;
		ProgramVersion = programVersion;
		TimeOutMS = timeOutMS;
		IsMobile = isMobile;
		Dests = new Vector();
		if (dest != null)
			AddAdditionalDest(dest);
		InitMBWTunnelPipeFactory();
		InternalSim = null;
		try {
			SimMsgHand = new SIMMSGHAND(this, TimeOutMS, MC, DbgID);
			if (delayUserMessage) {
				SimMsgHand.SetDelayUserMessage(delayUserMessage);
			}
			MC.Trace("LAWCUR Start Opening MB Connection.");
			Connect(reportConnErrorToUser);
			if (IsConnected()) {//Make sure connection was made.
				//Request Service Returns An Object Array: 0-Boolean: Success. 1-String: Error Message
				Object[] serviceResponse = RequestService(ServCode, ProgramName, ProgramVersion, isMobile);
				boolean serviceAccepted = ((Boolean)serviceResponse[0]).booleanValue();
				String errMessage = (String)serviceResponse[1];
				if (!serviceAccepted) {
					RemoveAdditionalDest(dest, /* logOut */ false);
					String trmMessage = SimMsgHand.GetTrmMsg();
					if (trmMessage != null) {
						errMessage = trmMessage;
					} else if (errMessage == null) {
						errMessage = MC.GetText(1059);
					}
					MC.ShowStatus(errMessage);
					if (reportConnErrorToUser) {
						MC.Alert(errMessage);
					}
				} else {
					MC.Trace("LAWCUR Done Opening MB Connection.");
				}
			}
		} catch (Exception e) {
			MC.TraceError("Exception connecting to MB.", e);
			CloseConnection();
		}
	}

	private void InitMBWTunnelPipeFactory() {
		if(UseMBWTunnelPipeFactory){
			if (MC.GetSys() != null) { //MBWTunnelBridgeFactory Allowed if we have a SysAccess
				Class classArgTypes[] = {MCLANG.class};//Use MC for initialization
				Object argValues[] = {MC};
				MBWSocketFactory = REFLECTOOLS.CreateObject(null,"com.garvilia.mbridge.mbworks.client.MBWTUNNELSOCKFACTORY", classArgTypes, argValues, /* logErrors */ true, /*trace*/ false, MC);
				if (MBWSocketFactory != null){
					MC.Trace("Created tunnel pipe factory: " + MBWSocketFactory);
				}else{
					MC.Trace("Failed to load TunnelPipeSock factory.  Most likely, MBWTUNNELSOCKFACTORY could not be loaded.");
					UseMBWTunnelPipeFactory = false;
				}//else 
			}
			else UseMBWTunnelPipeFactory = false;
		}//if -- MBW Tunnel Pipe Factory is being used
	}//InitMBWTunnelPipeFactory

	public void AbortReconnect() {
		if (ReconnectingSync != null) {
			ReconnectingSync.Trigger();
			if (MC.IsTrace()) {
				MC.Trace(DbgID + ": Abort reconnect.");
			}
		}//if
	}//AbortReconnect

	@Override
	public void AddAdditionalDest(MSGRCVRI dest) {
		Dests.addElement(dest);
	}

	public void AddAuthAdvancedApplication(String appCode, int dataFormat) {
		if (!AuthAdvancedApplications.containsKey(appCode)) {
			AuthAdvancedApplications.put(appCode, new AdvancedAuthAppDataItem(appCode, dataFormat));
		}
	}

	private char AskLicense(char licCode) {
		MC.Trace("Check if " + LicenseCodeNames[licCode] + " is licensed.");
		SIMMSG simMsg = SendRecv("" + licCode);
		if (simMsg != null) {
			return simMsg.GetCode();
		} else
			return '\u00ca';
	}//AskLicense


	/**
	 * Sends authentication request to multibridge.  Also sends the client
	 *  machine's local IP for security auditing purposes.
	 * 
	 * @param auth Abstract authentication method. Classes such as AUTHCLIENT and AUTHAPPLET extend it.
	 * @param appCode The code/name of the application to focus on that user wants to load into memory.
	 * @param altMode True if you want to authenticate using alternative credentials.
	 * @return The application data for appCode, if available; otherwise, the empty string if authentication
	 * succeeded; null for failed authentication; or a list of passwords that still need to be changed.
	 */
	public String AuthenticateConnection(AUTHENTICATE auth, String appCode, boolean altMode) {
		return AuthenticateConnection(false, auth, appCode, altMode);
	}//AuthenticateConnection

	/**
	 * Sends authentication request to multibridge.  Also sends the client
	 *  machine's local IP for security auditing purposes.
	 *   
	 * @param checkAuthOnly If true, do not load application data upon successful authentication. False otherwise.
	 * @param auth Abstract authentication method. Classes such as AUTHCLIENT and AUTHAPPLET extend it.
	 * @param appCode The code/name of the application to focus on that user wants to load into memory.
	 * @param altMode True if you want to authenticate using alternative credentials.
	 * @return The application data for appCode, if available; otherwise, the empty string if authentication
	 * succeeded; null for failed authentication; or a list of passwords that still need to be changed.
	 * @see AuthenticateConnection(AUTHENTICATE, String, boolean)
	 */
	public String AuthenticateConnection(boolean checkAuthOnly, AUTHENTICATE auth, String appCode, boolean altMode) {
		return AuthenticateConnection(checkAuthOnly, auth, appCode, /* use the socket's local IP */ null, altMode, /* single attempt */ false);
	}//AuthenticateConnection

	public String AuthenticateConnection(boolean checkAuthOnly, AUTHENTICATE auth, String appCode, String clientIP, boolean altMode, boolean singleAttempt) {
		String fName = "AuthenticateConnection";
		MC.TraceCall(fName + ": Check auth only? (" + checkAuthOnly + ") App ( " + appCode + " )nullOK.");
		AuthenticationHandler authHandler = new AuthenticationHandler(checkAuthOnly, altMode, clientIP);
		String retStr = authHandler.AuthenticateConnection(auth, appCode, singleAttempt);
		/*
		 * A null retStr means no authentication.
		 * We later send LOG_OUT if authentication succeeded.
		 */
		Authenticated = retStr != null;
		return retStr;
	}//AuthenticateConnection

	public String BrowserWrite(String ext, String fdata) {
		MC.ShowStatus(1010, ext);
		String fn = "";
		int sz, lgh = fdata.length(), i = 0, mw = MaxWrite - ext.length() - 5;
		sz = lgh;
		if (sz > mw)
			sz = mw;//Breaks up large data into chunks.
		SIMMSG simMsg = SendRecv("" + ext + dat + fdata.substring(i, i + sz));
		boolean result = simMsg != null && simMsg.GetCode() == yes;
		if (result) {
			fn = simMsg.GetMessage();
			mw -= fn.length() + 1;
		}
		while (result && lgh > sz) {
			lgh -= sz;
			i += sz;
			sz = lgh;
			if (sz > mw)
				sz = mw;
			simMsg = SendRecv("" + fn + "." + ext + dat + fdata.substring(i, i + sz));
			result = simMsg != null && simMsg.GetCode() == yes;
		}
		MC.ClearStatus();
		if (result)
			return fn;
		else
			return "";
	}//BrowswerWrite

	/**
	 * This method is called to change the computer password.
	 * 
	 * @param oldpw
	 * @param newpw
	 * @return
	 */
	public char ChangeComputerPassword(String oldpw, String newpw) {
		return ChangeUserPassword(null, oldpw, newpw);
	}//ChangeComputerPassword

	/**
	 * This method makes the given directory current.
	 * 
	 * @param dirName The new directory to switch to; null or empty for the default.
	 * @return true if successful; false otherwise.
	 */
	public boolean ChangeDir(String dirName) {
		if (dirName == null) {
			dirName = "";
		}	
		return IsResponseYes(SendRecv("" + dirName));
	}//ChangeDir

	/**
	 * Resets current directory to the default starting directory.
	 * @return See ChangeDir()
	 */
	public boolean ChangeToDefaultDir() {
		return ChangeDir("");
	}//ChangeToDefaultDir

	/**
	 * This method is called to change a user's email address.
	 * @param username The username we want to change the email address for.
	 * @param email The new email address.
	 * @return RAT_YES if successful; RAT_NO otherwise.
	 */
	public char ChangeUserEmailAddress(String username, String email) {
		SIMMSG simMsg;
		if (IsMB32()) {
			simMsg = SendRecv(Character.toString(chgEmail) + username + "," + email);
		} else {
			DATACODER dat = CreateDataCoder();
			dat.AddString(username);
			dat.AddString(email);
			simMsg = SendRecv(Character.toString(chgEmail) + dat.GetDataString());
		}
		if (simMsg != null) {
			if (simMsg.GetCode() == yes)
				return yes;
			String msg = simMsg.GetMessage();
			if (msg.length() > 0) {
				MC.Err(msg);
				return no;
			}
		}
		MC.Err(3114);
		return no;
	}//ChangeUserEmailAddress

	/**
	 * This method is called to change a user's password.
	 * @param username
	 * @param oldpw
	 * @param newpw
	 * @return
	 */
	public char ChangeUserPassword(String username, String oldpw, String newpw) {
		boolean summAll = IsSummAllTrace();
		//Do not trace the message; it contains passwords.
		SetSummAllTrace(true);			
		SIMMSG simMsg;
		if (IsMB32()) {
			simMsg = SendRecv("" + chgPW + username + "," + oldpw + "," + newpw);
		} else {
			DATACODER dat = CreateDataCoder();
			if (username == null) {
				dat.AddString("");
			} else {
				dat.AddString(CHG_PW_PREFIX);
				dat.AddString(username);
			}
			dat.AddString(oldpw);
			dat.AddString(newpw);
			simMsg = SendRecv(new StringBuilder(String.valueOf(chgPW)).append(dat.GetDataString()).toString());
		}
		SetSummAllTrace(summAll);
		if (simMsg != null) {
			if (simMsg.GetCode() == yes)
				return yes;
			String msg = simMsg.GetMessage();
			if (msg.length() > 0 && msg.charAt(0) == '\u0001') {
				MC.Err(3112); //Old password mismatch.
				return '\u0001';
			}
		}
		MC.Err(3111);
		return no;
	}//ChangeUserPassword

	/**
	 * This method asks MultiBridge to reset a user's password automatically.
	 * @param userName
	 * @return
	 */
	public char ChangeUserPasswordAuto(String userName) {
		SIMMSG simMsg;
		simMsg = SendRecv(Character.toString(chgPwdAuto) + userName);
		if (simMsg != null) {
			if (simMsg.GetCode() == yes)
				return yes;
			else
				MC.Err(simMsg.GetMessage());
			return no;
		}
		MC.Err("Unable to reset password.");
		return no;
	}//ChangeUserPasswordAuto

	public boolean CheckAdminPassword(String password) {
		return IsResponseYes(SendRecv(new StringBuilder(String.valueOf(pw)).append(password).toString()));
	}//CheckAdminPassword

	public void ClearAuthAdvancedApplications() {
		AuthAdvancedApplications = new Hashtable();
	}

	public void CloseConnection() {
		CloseConnection(/* sendLogOut */ true);
	}//CloseConnection

	/**
	 * Closes the connection, optionally sending LOG_OUT first and letting MB close the socket.
	 */
	private void CloseConnection(boolean sendLogOut) {
		if (Conn != null && Conn.IsOpen()) {
			boolean isClosed = false;
			if (sendLogOut) {
				isClosed = SendLogOutMessage();
			}
			if (!isClosed) {
				/* MB did not close socket or we did not authenticate so was expecting close */
				Conn.Close();
			}//if
		}//if
		Conn = null;
	}//CloseConnection

	/**
	 * VUN - This method closes the station from being accounted for in VUN licensing.
	 * There is no return value associated with this call.
	 */
	public void CloseStation(String stationHandle) {
		SendRecv("" + stationHandle);
	}//CloseStation

	/**
	 * Turns on socket compression.
	 * @return
	 */
	public boolean CompressSockets() {
		boolean compressed = false;
		int mbVersion = GetMBVersion();
		if (mbVersion < MBVERSION_COMPRESSED_SOCKETS) {
			MC.Trace("Compressed sockets not supported on MB (" + mbVersion + ") requires MB of (" +  MBVERSION_COMPRESSED_SOCKETS + ") or newer.");
		}
		else if (Conn.IsCompressed()) {
			compressed = true;//no need to do anything since we already have compressed sockets
		}
		else {
			Conn.PrepareInputForCompression();
			SIMMSG msg = SendRecv(CompressSock);
			if (SIMMSG.IsResponseYes(msg)) {
				Conn.SetCompressed();
				compressed = true;
			}
			else {
				Conn.AbortCompression();
			}
			
		}
		return compressed;
	}//CompressSockets

	/**
	 * This method opens a connection to Multi-Bridge.
	 * @param isReportConnErrorToUser If you encounter a connection error, do you want this
	 * object to display one to the client/end-user?
	 */
	private void Connect(boolean isReportConnErrorToUser) {
		boolean tryStandardSock = true;
		if (UseMBWTunnelPipeFactory) {
			tryStandardSock = false;
			SYSACCESS sys = MC.GetSys();
			if (sys != null) {
				try {
					Method createSock = MBWSocketFactory.getClass().getMethod("CreateSOCK", new Class[]{String.class, int.class, boolean.class, MSGRCVRI.class, String.class});
					Conn = (SOCK) createSock.invoke(MBWSocketFactory, new Object[]{IP, new Integer(Port), new Boolean(Ssl), MBCLIENT.this, DbgID});
				} catch (Exception e) {
					MC.TraceError("Exception encountered:", e);
					tryStandardSock = true;
				}
			} else {
				// No SYS access.
				tryStandardSock = true;
			}
		}
		if (tryStandardSock) {
			if (Ssl) {
				Conn = new SSLSOCK(IP, Port, this, Ssl, IsTraceSSL, MC, DbgID);
			} else {
				Conn = new SOCK(IP, Port, this, MC, DbgID);
			}
		}//if
		if (Conn != null) {
			//Default to telnet protocol.
			new TELNETPROTOCOL(/* MySock */true, SimMsgHand, Conn, MC, DbgID);
			Protocol = TELNET_PROTOCOL;

			Conn.SetReportConnErrorToUser(isReportConnErrorToUser);
			if (!Conn.IsOpen())
				Conn.Open();
			SetSummTrace(true);
			SimMsgHand.SetReplySock(Conn);
			TermMessage = null;
		}//if
	}//Connect
	
	public DATACODER CreateDataCoder() {
		DATACODER coder;
		if (Conn != null && Conn.IsCompressed()) {
			coder = new DATACODER(MC);
			coder.SetCompressionThreshold(0);
		}
		else {
			coder = new DATACODER(MC);
		}
		return coder;
	}//CreateDataCoder

	public String Echo(String toSend){
		String ret = null;
		SIMMSG simmsg = SendRecv("" + toSend);
		if (SIMMSG.IsResponseYes(simmsg)) {
			ret = simmsg.GetMessage();
		}//if
		return ret;
	}//Echo

	public boolean EndAMDeploy() {
		return IsResponseYes(SendRecv(""));
	}//EndAMDeploy

	/**
	 * This method ends the VUN deployment.
	 */
	public void EndVUNDeploy() {
		ExpandAndSend("");
	}//EndVUNDeploy

	public boolean EndWebDeploy() {
		if (IsMB32()) {
			return EndAMDeploy();
		}
		return IsResponseYes(SendRecv(""));
	}//EndWebDeploy

	private boolean ExpandAndSend(String msg) {
		boolean success = true;
		TraceCode(msg);
		if (InternalSim != null) {
			//We are processing a message ourselves without using MB.
			StringBuffer result = InternalSim.InternalSIM(msg);
			if (result.length() != 0) {
				//We have a result to send back
				SimMsgHand.IntSimMsg(result);
			}
		} else if (Conn != null) {
			if (Protocol == TELNET_PROTOCOL) {
				String toSend = "" + TELNET_PROTOCOL + SOCK.ExpandIACs(msg) + iac + eor;
				success = Conn.RawSend(toSend);
			} else {
				MC.Trace(CLASS + ".ExpandAndSend using LENGTHBYTEPROTOCOL SendLBP:");
				success = LENGTHBYTEPROTOCOL.SendLBP(/* TosEnvelope */LENGTHBYTEPROTOCOL.LB_PROTOCOL, /* Message */ msg, /* SOCK */Conn);
			}
		}
		else {
			MC.Trace(CLASS + ".ExpandAndSend: Conn was null.  Attempt to send on a Closed Connection.");
			success = false;
		}
		return success;
	}//ExpandAndSend

	/**
	 * This method copies a file.
	 * @param src
	 * @param dest
	 * @return true on success
	 */
	public boolean FileCopy(String src, String dest) {
		return IsResponseYes(SendRecv("" + src + "," + dest));
	}

	/**
	 * This method checks if a file exists.
	 * @param fileName
	 * @return true if it exists
	 */
	@Override
	public boolean FileExists(String fileName, String dbgID) {
		return IsResponseYes(SendRecv("" + fileName));
	}//FileExists

	/**
	 * Basically this does a dir. listing and returns the files matching a file extension passed
	 */
	public String[] FileList(String ext) {
		SIMMSG simMsg = SendRecv("" + ext);
		if (simMsg != null && simMsg.GetCode() == files) {
			return BASUTIL.CommaListToArray(simMsg.GetMessage());
		}
		return new String[0];
	}//FileList

	/**
	 * This method changes the name of a file.
	 * @param src
	 * @param dest
	 * @return true on success
	 */
	public boolean FileRename(String src, String dest) {
		MC.Trace("Rename File " + src + "" + dest);
		return IsResponseYes(SendRecv("" + src + "," + dest));
	}//FileRename

	//******************** Internal ************************

	protected void ForwardLostConnection() {
		MC.Trace("MBCLIENT forwarding Lost Connection.");
		Vector dests = (Vector)Dests.clone();
		int len = dests.size();
		for(int i = 0; i < len; i++){
			((MSGRCVRI)dests.elementAt(i)).LostConnection();
		}//for 
	}//ForwardLostConnection

	public boolean GetAdminMode() {
		String pReqs = GetAuthReqs(STANDARD);
		if (pReqs == null) {
			// authentication is disabled
			return true;
		}//if
		if (pReqs.length() == 0) {
			// authentication is enabled
			String aReqs = GetAuthReqs(ALTERNATIVE);
			if (aReqs == null) {
				return false;
			}//if
			if (aReqs.length() == 0) {
				return true;
			}//if
			return true;
		}//if
		return false;
	}//GetAdminMode

	/**
	 * @param altMode
	 * @param authCheckOnly
	 * @return
	 */
	private char GetAuthMode(boolean altMode, boolean authCheckOnly) {
		char authMode;
		/* determine what sub-code we'll request in */
		if (altMode) {
			//the alternate authentication/permissions are requested
			authMode = authCheckOnly ? UDBCODES.AUTH_ALTERNATE_CHK : UDBCODES.AUTH_ALTERNATE;
		} else {
			//normal authentication/permissions are requested
			authMode = authCheckOnly ? UDBCODES.AUTH_PRIMARY_CHK : UDBCODES.AUTH_PRIMARY;
		}
		return authMode;
	}

	/**
	 * This method retrieves the authentication requirements from the multibridge
	 * server thus determining what fields are required to authenticate the user.
	 * @param altMode Do you want to retrieve the alternate credential requirements?
	 * @return The requirements, or null if they could not be retrieved.
	 */
	public String GetAuthReqs(boolean altMode) {
		return GetAuthReqs(altMode, /* authCheckOnly */ false);
	}//GetAuthReqs

	/**
	 * This method retrieves the authentication requirements from the multibridge
	 * server thus determining what fields are required to authenticate the user.
	 * @param altMode Do you want to retrieve the alternate credential requirements?
	 * @param authCheckOnly True to request the auth-check-only mode.
	 * @return The requirements, or null if they could not be retrieved.
	 * @see GetAuthReqs(boolean)
	 */
	public String GetAuthReqs(boolean altMode, boolean authCheckOnly) {
		String authReqs = null;
		if (STRUTIL.IsStringSet(PrefetchedPrimaryAuthenticationReqs) && !altMode) {
			//already received while requesting service
			authReqs = PrefetchedPrimaryAuthenticationReqs;
			PrefetchedPrimaryAuthenticationReqs = null;
		}
		else {
			char authMode = GetAuthMode(altMode, authCheckOnly);
			SIMMSG simMsg = SendRecvUDB("" + authMode);
			if (simMsg != null && simMsg.GetCode() == yes)
				authReqs = simMsg.GetMessage();
		}
		return authReqs;
	}//GetAuthReqs

	/**
	 * Retrieve an authentication token.
	 * 
	 * @param userCode
	 * @return
	 */
	public String GetAuthToken(String userCode) {
		String token = null;
		DATACODER argsCoder = CreateDataCoder();
		argsCoder.AddBool(true); // nullOK
		argsCoder.AddString(userCode);
		SIMMSG msg = SendRecv("" + argsCoder.GetDataString());
		if (msg != null) {
			if (SIMMSG.IsResponseYes(msg)) {
				String msgStr = msg.GetMessage();
				//chop off yes.
				msgStr = msgStr.substring(1);
				DATACODER coder = new DATACODER(msgStr, MC);
				token = coder.GetString();
				int maxAge = coder.GetNumber();
				MC.Trace("Retrieved authentication token. Max age in minutes (" + maxAge + ")");
			}
			else {
				MC.Trace("MB said 'no': " + msg.GetMessage());
			}
		}
		return token;
	}//GetAuthtoken

	protected boolean GetCfgNUserGroupData(String userName, String password, StringBuffer dataOut, String reqSection, String bio) {
		String msg;
		if (reqSection == null) {
			if (bio == null) /*Not using biometrics.*/ {
				msg = "" + userName + "" + password;
			} else /*Using biometrics - so send biometric instead of password.*/ {
				msg = "" + userName + paramsep + bio;
			}//else/if
		} else /* Send special section */ {
			if (bio == null) /*Not using biometrics.*/ {
				msg = "" + userName + "" + password + paramsep + reqSection;
			} else /*Using biometrics - so send biometric instead of password.*/ {
				msg = "" + userName + paramsep + bio + paramsep + reqSection;
			}//else/if
		}//else
		SIMMSG simMsg = SendRecv(msg, 4802);
		if (simMsg != null) {
			dataOut.append(simMsg.GetMessage());
			if (simMsg.GetCode() == ugrpDat) {
				return true;
			}//if
		}//if
		return false;
	}//GetCfgNUserGroupData

	public String GetCJISLogMessage(String key) {
		SIMMSG response = SendRecvMgr("" + key);
		if (IsResponseYes(response)) {
			DATACODER dat = new DATACODER(response.GetMessage(), MC);
			return dat.GetString();
		} else {
			MC.Trace("MBCLIENT.GetCJISLogMessage() Unable to retrieve CJIS Log Message.  msg key=[" + key + "]");
			return null;
		}//else
	}//GetCJISLogMessage

	public DATACODER GetCJISLogs(INISECTN sect) {
		DATACODER dat = CreateDataCoder();
		dat.AddBool(false);
		dat.AddString(sect.toString());
		SIMMSG response = SendRecvMgr("" + dat.GetDataString());
		if (IsResponseYes(response)) {
			return new DATACODER(response.GetMessage(), MC);
		}
		return null;
	}//GetCJISLogs

	public DATACODER GetCJISLogsMore() {
		SIMMSG response = SendRecvMgr(MBSIMCODES.GET_CJIS_LOGS_MORE);
		if (IsResponseYes(response)) {
			return new DATACODER(response.GetMessage(), MC);
		}
		return null;
	}//GetCJISLogsMore

	public boolean GetIsAllowTalonpoints() {
		return isAllowTalonpoints;
	}


	public SOCK GetConn() {
		return Conn;
	}//GetConn

	public String GetCurVerHash() {
		return CurVerHash;
	}//GetCurVerHash

	@Override
	public String GetDirDescription() {
		return "MultiBridge at " + GetMBAddress();
	}//GetDirDescription

	/**
	 * Retrieves MB's encryption code once and makes it the default for SIMPLECRYPT2.
	 */
	@Override
	public String GetEncryptCode() {
		if (MBEncryptCode == null) {
			boolean summAll = IsSummAllTrace();
			//Do not trace the encryption code.
			SetSummAllTrace(true);
			SIMMSG simMsg = SendRecv(EncryptCode);
			SetSummAllTrace(summAll);
			if (simMsg != null && simMsg.GetCode() == yes) {
				MBEncryptCode = simMsg.GetMessage();
				SIMPLECRYPT2.SetDefaultEncryptCode(MBEncryptCode);
			}//if
		}//if
		return MBEncryptCode;
	}//GetEncryptCode

	public String GetLeinLogMessage(String key) {
		SIMMSG response = SendRecvMgr("" + key);
		if (IsResponseYes(response)) {
			DATACODER dat = new DATACODER(response.GetMessage(), MC);
			return dat.GetString();
		} else {
			MC.Trace("MBCLIENT.GetLeinLogMessage() Unable to retrieve LEIN Log Message.  msg key=[" + key + "]");
			return null;
		}//else
	}//GetLeinLogMessage

	public DATACODER GetLeinLogs(INISECTN sect, String path) {
		DATACODER dat = CreateDataCoder();
		dat.AddBool(false);
		dat.AddString(sect.toString());
		dat.AddString(path);
		SIMMSG response = SendRecvMgr("" + dat.GetDataString());
		if (IsResponseYes(response)) {
			return new DATACODER(response.GetMessage(), MC);
		}
		return null;
	}//GetLeinLogs

	public DATACODER GetLeinLogsMore() {
		SIMMSG response = SendRecvMgr(MBSIMCODES.GET_LEIN_LOGS_MORE);
		if (IsResponseYes(response)) {
			return new DATACODER(response.GetMessage(), MC);
		}
		return null;
	}//GetLeinLogsMore

	public DATACODER GetMailLogs(INISECTN sect) {
		DATACODER dat = CreateDataCoder();
		dat.AddBool(false);
		dat.AddString(sect.toString());
		SIMMSG response = SendRecvMgr("" + dat.GetDataString());
		if (IsResponseYes(response)) {
			return new DATACODER(response.GetMessage(), MC);
		}
		return null;
	}//GetMailLogs

	public DATACODER GetMailLogsMore() {
		SIMMSG response = SendRecvMgr(MBSIMCODES.GET_MAIL_LOGS_MORE);
		if (IsResponseYes(response)) {
			return new DATACODER(response.GetMessage(), MC);
		}
		return null;
	}//GetMailLogsMore

	/** 
	 * @return String
	 */
	public String GetMailLogMessage(String key) {
		SIMMSG response = SendRecvMgr("" + key);
		if (IsResponseYes(response)) {
			return response.GetMessage();
		} else {
			MC.Trace("MBCLIENT.GetLeinLogMessage() Unable to retrieve LEIN Log Message.  msg key=[" + key + "]");
			return null;
		}//else
	}//GetMailLogMessage

	public INISECTN GetMAPDests() {
		SIMMSG msg = SendRecvAlt(AppMiner, "");
		INISECTN section = null;
		if (msg != null && (msg.GetCode() == yes || msg.GetCode() == unrecognized)) {
			String dests = msg.GetMessage();
			INIFILE ini = new INIFILE(dests, MC);
			section = ini.GetSection("****UNNAMED****");
		}//if
		return section;
	}//GetMAPDests

	/**
	 * This method returns the MultiBridge address.
	 */
	public String GetMBAddress(){
		return IP;
	}//GetMBAdress
	
	public MBCLIENTDATACACHE GetMBClientDataCache() {
		return MBClientDataCache;
	}//GetMBClientDataCache
	

	/**
	 * @return
	 */
	public long GetMBConnectTime(){
		return MBConnectTimeMS;
	}//GetMBConnectTime

	/**
	 * This method retrieves the name as a string of the MB user from the user's
	 * session info.
	 * @return
	 */
	public String GetMBName() {
		String ret = null;
		DATACODER sessionInfo = GetSessionInfo();
		if (sessionInfo != null) {
			ret = sessionInfo.GetStringAt(4);
		}
		return ret;
	}//GetMBName

	public DATACODER GetMBPermissions() {
		synchronized (MBPermissionsLock) {
			if (MBPrivs == null) {
				MBPrivs = GetPermissions("$MBridge");
			}
		}
		return MBPrivs;
	}//GetMBPermissions


	/**
	 * This returns the MultiBridge Port
	 */
	public int GetMBPort() {
		return Port;
	}//GetMBPort


    /**
     * This method gets the resolved IP address of the connected multibridge
     * server.
     * 
     * @return The resolved numeric IP address of multibridge.
     */
    public String GetMBResolvedIP(){
    	return Conn.GetRemoteIP();
    }//GetMBResolvedIP
    	
	/**
	 * This method returns the release version of the MultiBridge server as
	 * a numeric value which can be compared to other versions.
	 * @return
	 */
	@Override
	public int GetMBVersion() {
		if (MBversion < 0) /* MB version has not been determined */ {
			GetSIMInfo();
		}
		return MBversion;
	}//GetMBVersion

	/**
	 * This method is used to retrieve a user's permissions for an application
	 * saved in MultiBridge, using the cache first.
	 * @param appCode The application code/name of the application you which to retrieve the
	 * permissions for.
	 * @return A datacoder with the permissions.
	 * Null is returned if nothing could be found.
	 */
	public DATACODER GetPermissions(String appCode) {
		MC.TraceCall(CLASS + ".GetPermissions( " + appCode + " )");
		DATACODER returnCoder = null;
		if (MBClientDataCache != null)
			returnCoder = MBClientDataCache.GetAppPermissions(appCode);
		if (returnCoder == null) {
			DATACODER inputCoder = CreateDataCoder();
			inputCoder.AddString(appCode);
			SIMMSG response = SendRecvUDB("" + UDBCODES.READ_PERMISSIONS + inputCoder.GetDataString());
			if (response != null && response.GetCode() == yes) {
				returnCoder = new DATACODER(response.GetMessage(), MC);
			}
		}//if
		return returnCoder;
	}//GetPermissions

	public DATACODER[] GetPermissions(String[] appCodes) {
		int requestedPermissionCount = appCodes.length;
		Vector msgs = new Vector();
		DATACODER[] results = new DATACODER[requestedPermissionCount];
		for (int i = 0; i < requestedPermissionCount; i++) {
			if (MBClientDataCache != null) {
				results[i] = MBClientDataCache.GetAppPermissions(appCodes[i]);
			}//if
			if (results[i] == null) {
				DATACODER dat = CreateDataCoder();
				dat.AddString(appCodes[i]);
				String msg = "" + dat.GetDataString();
				LENGTHBYTEPROTOCOL.BuildPackets(msgs, LENGTHBYTEPROTOCOL.LB_PROTOCOL, msg);
			}//if
		}//for
		SIMMSG[] simMsgs = SendRecv(msgs, NO_STATUS);
		int curResult = 0;
		for (int i = 0; i < simMsgs.length; i++) {
			//skip the results that were found in the cache
			while (curResult < requestedPermissionCount && results[curResult] != null) {
				curResult++;
			}
			SIMMSG response = simMsgs[i];
			if (response != null && SIMMSG.IsResponseYes(response)) {
				results[curResult] = new DATACODER(response.GetMessage(), MC);
			}//if
			curResult++;
		}//for
		return results;
	}//GetPermissions

	public int GetReconnectAttempts() {
		return ReconnectAttempts;
	}//GetReconnectAttempts
	
	/**
	 * @return
	 */
	public DATACODER GetSessionInfo() {
		DATACODER coder = null;
		if (SessionInfoCoder != null) {
			coder = SessionInfoCoder;
		}
		else {
			SIMMSG msg = SendRecv("");
			if (msg != null && msg.GetCode() == yes) {
				coder = new DATACODER(msg.GetMessage(), MC);
				SetSessionInfoCoder(coder);
			}
		}
		return coder;
	}//GetSessionInfo

	public String GetSessionToken() {
		String token = null;
		SIMMSG msg = SendRecv("");
		if (msg != null && SIMMSG.IsResponseYes(msg)) {
			String msgStr = msg.GetMessage();
			//chop off yes.
			msgStr = msgStr.substring(1);
			DATACODER coder = new DATACODER(msgStr, MC);
			token = coder.GetString();
			int maxAge = coder.GetNumber();
			MC.Trace("Retrieved session token. Max age in minutes (" + maxAge + ")");
		}
		return token;
	}//GetSessionToken

	private void GetSIMInfo() {
		SetMBVersionStr(GetVersion());
		MC.ClearStatus();
	}//GetSIMInfo

	/**
	 * This method returns a string of the simulator version info.
	 */
	public String GetSIMVersionStr() {
		if (MBversion < 0) { /* MB version has not been determined */
			GetSIMInfo();
		}
		return MBVersionStr;
	}//GetSIMVersionStr

	/**
	 * This method retrieves information about a particular MB station.
	 * @param stationName
	 * @param groupName Sent in [] after the station name for older MB versions.
	 * @return The station attributes, or null on error.
	 */
	public String GetStationAttrs(int stationType, String stationName, String groupName, String termTypeName, String dbgID) {
		if (stationName == null) {
			stationName = "";
		}//if
		if (groupName == null) {
			groupName = "";
		}//if
		StringBuffer request = new StringBuffer();
		request.append(stnAttr);
		if (GetMBVersion() >= 12006) {
			DATACODER coder = CreateDataCoder();

			coder.AddNumber(stationType);
			coder.AddString(stationName);
			coder.AddString(groupName);
			coder.AddString(termTypeName);

			request.append(coder.GetDataString());
		}
		else {
			if (stationName.length() > 0) {
				request.append(stationName);
			} //if
			if (groupName.length() > 0) {
				request.append('[');
				request.append(groupName);
				request.append(']');
			} //if
		}//else
		SIMMSG simMsg = SendRecv(request.toString());
		String errMsg = "";
		if (simMsg == null) {
			errMsg = MC.GetText(1058);
		} else {
			if (simMsg.GetCode() == stnAttr) {
				String response = simMsg.GetMessage();
				return response;
			}//if
			errMsg = simMsg.GetMessage();
			if (errMsg.length() == 0)
				errMsg = MC.GetText(1058);
		} //else
		if (IsConnected()){
			MC.Alert(1049, "\n" + errMsg, 1, "");
		}
		return null;
	}//GetStationAttrs

	public DATACODER GetStatusMulticastParameters() {
		DATACODER coder = null;
		SIMMSG response = SendRecv(StatusMulticast);
		if (IsResponseYes(response)) {
			coder = new DATACODER(response.GetMessage(), MC);
		}
		return coder;
	}//GetStatusMulticastParameters

	/**
	 * This method retrieves an array of Subscription Server TCP/IP addresses
	 * formatted like IP:PORT.
	 * @return A list of Subscription Server addresses. Null on error.
	 */
	public String[] GetSubscriptionServerList() {
		String[] list = null;
		SIMMSG simmsg = SendRecv(NOTSUB_AGENCIES);
		if (IsResponseYes(simmsg)) {
			list = STRUTIL.CommaListToArray(simmsg.GetMessage());
		}
		return list;
	}//GetSubScriptionServerList
	
	public String GetTermMessage() {
		return TermMessage;
	}//GetTermMessage

	public int GetTimeOutMS(){
		return TimeOutMS;
	}//GetTimeOutMS

	/**
	 * Builds a TPTracking query from the section's parameters and requests the matching logs.
	 */
	public DATACODER GetTPLogs(INISECTN sect) {
		String startDate = sect.GetParameter("StartDate", "");
		String endDate = sect.GetParameter("EndDate", "");
		String startTime = sect.GetParameter("StartTime", "");
		String endTime = sect.GetParameter("EndTime", "");
		String tpName = sect.GetParameter("TPName", "");
		String agency = sect.GetParameter("Agency", "");
		String requester = sect.GetParameter("Requester", "");
		String operator = sect.GetParameter("Operator", "");
		String requestType = sect.GetParameter("RequestType", "");
		String details = sect.GetParameter("Details", "");
		String includeResponse = sect.GetParameter("IncludeResponse", "");
		String from = "";
		String to = "";
		if (STRUTIL.IsStringSet(startDate) && STRUTIL.IsStringSet(endDate) && STRUTIL.IsStringSet(startTime)
				&& STRUTIL.IsStringSet(endTime)) {
			from = new DATE(startDate).ToStringYYYYMMDD("-") + " " + startTime;
			to = new DATE(endDate).ToStringYYYYMMDD("-") + " " + endTime;
		}//if
		StringBuffer queryBuf = new StringBuffer();
		queryBuf.append("<Query \n");
		queryBuf.append("    Type=\"TPTracking\" \n");
		queryBuf.append("    FROM=\"" + from + "\" \n");
		queryBuf.append("" + to + "\" \n");
		queryBuf.append("    OPERATOR= \"" + operator + "\" \n");
		queryBuf.append("    AGENCY=\"" + agency + "\" \n");
		queryBuf.append("    REQUESTER=\"" + requester + "\" \n");
		queryBuf.append("    REQUESTTYPE=\"" + requestType + "\" \n");
		queryBuf.append("    DETAILS=\"" + details + "\" \n");
		queryBuf.append("    INCLUDERESPONSE=\"" + includeResponse + "\"\n");
		queryBuf.append("/>\n");
		DATACODER dat = CreateDataCoder();
		dat.AddBool(false);
		dat.AddString(tpName + "~" + queryBuf.toString());
		SIMMSG response = SendRecvMgr("" + dat.GetDataString());
		if (IsResponseYes(response)) {
			return new DATACODER(response.GetMessage(), MC);
		}
		return null;
	}//GetTPLogs

	public DATACODER GetTPLogsMore() {
		SIMMSG response = SendRecvMgr(MBSIMCODES.GET_TP_LOGS_MORE);
		if (IsResponseYes(response)) {
			return new DATACODER(response.GetMessage(), MC);
		}
		return null;
	}//GetTPLogsMore

	public String GetUserWarnings(String udbString) {
		SIMMSG response = SendRecvUDB(udbString);
		if (response != null && response.GetCode() == yes)
			return response.GetMessage();
		else
			return "";
	}//GetUserWarnings

	private String GetVersion() {
		SIMMSG simMsg = SendRecv("" + ver, 1005); /* msg passed is the code alone */
		if (simMsg != null && simMsg.GetCode() == ver) {
			return simMsg.GetMessage();
		} else
			return "";
	}//GetVersion

	/**
	 * This method initializes the MBClient Data cache.
	 * @param cacheDir The directory in which to keep the cache.
	 */
	public void InitMBClientDataCache(DIRCMDSII cacheDir) {
		try {
			if (MBClientDataCache != null) {
				MBClientDataCache.SetCacheDirectory(cacheDir);
			}//if
		}//try
		catch (RuntimeException e) {
			MC.TraceError("Failed to init MBClient Data Cache:", e);
		}//catch
	}//InitMBClientDataCache


	public boolean IsCadApiLicensed() {
		if (AskLicense('\u000f') == '\u00cb')
			return true;
		return false;
	}

	/**
	 * This method returns true if the connection to mb is open; false otherwise.
	 * @return
	 */
	@Override
	public boolean IsConnected(){
		if (InternalSim != null){
			return true;
		} else {
			return Conn == null ? false : Conn.IsOpen();
		}//else
	}//IsConnected

	/**
	 * This method determines if Crime Analysis is Licensed.
	 * @return
	 */
	public boolean IsCrimeAnalysisLicensed() {
		if (AskLicense('\u000b') == '\u00cb') {
			return true;
		}
		return false;
	}//IsCrimeAnalysisLicensed

	/**
	 * This method determines if filesweep is Licensed.
	 * @return
	 */
	public boolean IsFileSWEEPLicensed() {
		if (!IsMB32()) {
			int licResponse = AskLicense('\u0006');
			if (licResponse == 203) {
				return true;
			}//if
		}//if
		return false;
	}//IsFileSWEEPLicensed
	
	/**
	 * This method determines if FTP is Licensed.
	 * @return
	 */
	public boolean IsFtpLicensed() {
		if (!IsMB32()) {
			int licResponse = AskLicense('\u0003');
			if (licResponse == 203)
				return true;
		}
		return false;
	}//IsFtpLicensed

	/**
	 * The version name determines whether or not this is an internal version of multibridge.
	 * @return
	 */
	public boolean IsInternalMB() {
		String versionStr = GetSIMVersionStr();
		boolean isInternalMB = versionStr.length() > 0 && versionStr.charAt(0) == 'I';
		return isInternalMB;
	}//IsInternalMB

	/**
	 * This method determines if LEADS is used instead of LEIN. This is the
	 * opposite of IsLEINLicensed().
	 * @return
	 */
	public boolean IsLEADSLicensed() {
		return !IsLEINLicensed();
	}//IsLEADSLicensed

	public boolean IsLEINLicensed() {
		int licResponse = AskLicense('\u0004');
		if (licResponse == 203)
			return true;
		return false;
	}//IsLEINLicensed

	public boolean IsMB32() {
		String versionStr = GetSIMVersionStr();
		boolean isMB32 = versionStr.length() > 0 && versionStr.charAt(0) == 'J';
		return isMB32;
	}//IsMB32

	public boolean IsMBJava() {
		boolean isMBJava = false;
		String versionStr = GetSIMVersionStr().trim().toUpperCase();
		int version = GetMBVersion();
		if ((versionStr.startsWith("MBSERVER")&&version >= 25503) ||
			versionStr.startsWith("MULTIBRIDGE")) {
			isMBJava = true;
		}//if
		return isMBJava;
	}//IsMBJava

	/**
	 * This method determines if MBRD Logging is licensed.
	 * @return
	 */
	public boolean IsMBRDLoggingLicensed() {
		int licResponse = AskLicense('\r');
		if (licResponse == 203) {
			return true;
		}
		return false;
	}//IsMBRDLoggingLicensed

	/**
	 * This method determines if new authentication is used.
	 * @return
	 */
	public boolean IsNewAuth() {
		if (IsMBJava() && GetMBVersion() >= 12400) {
			return true;
		} else {
			return false;
		}
	}//IsNewAuth

	/**
	 * This method determines if Next Generation LEIN is Licensed.
	 * @return
	 */
	public boolean IsNextGenerationLeinLicensed() {
		if (!IsMB32()) {
			int licResponse = AskLicense('\n');
			if (licResponse == 203)
				return true;
		}//if
		return false;
	}//IsNextGenerationLeinLicensed
	
	/**
	 * This method determines if Private Tunnel is Licensed.
	 * @return
	 */
	public boolean IsPrivateTunnelLicensed() {
		if (!IsMB32()) {
			int licResponse = AskLicense('\u0007');
			if (licResponse == 203)
				return true;
		}//if
		return false;
	}//IsPrivateTunnelLicensed

	/**
	 * This method determines if Query Server is Licensed.
	 * @return
	 */
	public boolean IsQueryServerLicensed() {
		int licResponse = AskLicense('\u0010');
		if (licResponse == 203) {
			return true;
		}
		return false;
	}//IsQueryServerLicensed

	public boolean IsReconnectAllowed() {
		boolean isAllowed = SessionID != null && ReconnectAttemptMins > 0;
		isAllowed &= !STRUTIL.IsStringSet(TermMessage);
		return isAllowed;
	}//IsReconnectAllowed
	
	public boolean IsReconnecting() {
		if (ReconnectingSync != null) {
			return true;
		}
		return false;
	}//IsReconnecting
	
	/**
	 * This method determines if the reponse received was 'yes'.
	 * @param msg
	 * @return
	 */
	public boolean IsResponseYes(SIMMSG msg) {
		return SIMMSG.IsResponseYes(msg);
	}//IsResponseYes

	public boolean IsSocketCompressed() {
		if (Conn == null) {
			return false;
		}
		else {
			return Conn.IsCompressed();
		}
	}
	
	/**
	 * This method determines if SSL is Allowed.
	 * @return true or false
	 */
	public boolean IsSSLAllowed() {
		return IsResponseYes(SendRecv(isssl));
	}//IsSSLAllowed
	
	/**
	 * @return
	 */
	public boolean IsSSLconnection() {
		return Ssl;
	}//IsSSLconnection
	
	/**
	 * Returns whether all traced messages on this connection are summarized.
	 * @return
	 */
	public boolean IsSummAllTrace() {
		if (Conn != null) {
			return Conn.IsSummAllTrace();
		}
		return false;
	}//IsSummaryAllTrace

	/**
	 * Returns whether traced messages on this connection are summarized.
	 * @return
	 */
	public boolean IsSummTrace() {
		if (Conn != null) {
			return Conn.IsSummTrace();
		}
		return false;
	}//IsSummTrace
	
	public boolean IsTalonLicensed() {
		boolean licResponse = AskLicense('\t') == '\u00cb';
		return licResponse;
	}//IsTalonLicensed

	public boolean IsTalonHooksLicensed() {
		boolean licResponse = AskLicense('\f') == '\u00cb';
		return licResponse;
	}//IsTalonHooksLicensed

	/**
	 * This method determines if TalonPoint is Licensed.
	 * @return
	 */
	public boolean IsTalonPointLicensed() {
		if (!IsMB32()) {
			int licResponse = AskLicense('\b');
			if (licResponse == 203) {
				return true;
			}//if
		}//if
		return false;
	}//IsTalonPointLicensed
	
	/**
	 * This method determines if Unique Id Mapper is Licensed.
	 * @return
	 */
	public boolean IsUniqueIDMapperLicensed() {
		int licResponse = AskLicense('\u000e');
		if (licResponse == 203) {
			return true;
		}
		return false;
	}//IsUniqueIDMapperLicensed

	public boolean IsUnlimitedLengthEnvMessageSupported() {
		if (GetMBVersion() >= MBVERSION_ENV_UNLIMITED_LEN) {
			return true;
		}//if
		return false;
	}//IsUnlimitedLengthEnmMessageSupported
	
	/**
	 * This method determines if Who's Where is licensed.
	 * @return
	 */
	public boolean IsWWLicensed() {
		/* determine WW license */
		boolean licensed = false;

		if (PrefetchedWWIsLicensed) {
			licensed = PrefetchedWWLicensed;
		}
		else {
			int licResponse = AskLicense('\u0005');
			licensed = licResponse == 203;
		}
		return licensed;
	}//IsWWLicensed

	/**
	 * Lists the files matching the pattern, using the one-time prefetched listing if available.
	 * @param pattern
	 * @return
	 */
	@Override
	public String[] ListFiles(String pattern, String dbgID) {
		String[] fileList = null;
		if (pattern.startsWith("*.")) {
			pattern = pattern.substring(2);
		}
		if (MBClientDataCache != null)
			fileList = MBClientDataCache.GetOneTimeFileList(pattern);
		if (fileList == null)
			fileList = FileList(pattern);
		return fileList;
	}//ListFiles

	/**
	 * Loads and sets the SessionID value by getting it from MultiBridge.
	 * 
	 * @return
	 */
	public boolean LoadSessionID() {
		SessionID = null;
		SIMMSG msg = SendRecv("");
		if (msg != null && msg.GetCode() == yes) {
			DATACODER dat = new DATACODER(msg.GetMessage(), MC);
			SessionID = dat.GetString();
			ReconnectAttemptMins = dat.GetNumber();
		}//if
		if (MC.IsTrace()) {
			if (IsReconnectAllowed()) {
				MC.Trace("Session ID set; ReconnectAttemptMins=" + ReconnectAttemptMins + ".");
			} else {
				MC.Trace("No session ID set.");
			}
		}
		return IsReconnectAllowed();
	}//LoadSessionID

	/**
	 * This method releases a read or write lock.
	 * 
	 * @param lockOpt The read lock off or write lock off option.
	 */
	private void LockOff(char lockOpt) {
		if (lockOpt == READ_LOCK_OFF || lockOpt == WRITE_LOCK_OFF) {
			ExpandAndSend("" + lockOpt);
		}//if
	}//LockOff

	private boolean LockOn(char lockOpt) {
		boolean success = false;
		if (lockOpt == READ_LOCK_ON || lockOpt == WRITE_LOCK_ON) {
			int NUM_TRIES = 5;
			int LAST_TRY = NUM_TRIES - 1;
			for (int i = 0; i < NUM_TRIES; i++) {
				SIMMSG simMsg = SendRecv("" + lockOpt);
				if (simMsg == null) {
					return false;
				}//if/else
				char code = simMsg.GetCode();
				success = code == yes;
				if (success || i == LAST_TRY || code == trm) /* Success, failure, or other system state prohibiting lock */ {
					return success;
				}//if
				/* Sleep for 2 seconds */
				BASUTIL.SleepFor(2000);
			}//for
			/*Should never happen (if statement above should return)*/
			return success;
		} else {
			return success;
		}//else
	}//LockOn

	@Override
	public void LostConnection() {
		MC.TraceCall("MBCLIENT.LostConnection()");
		String msg = SimMsgHand.GetTrmMsg();
		if (msg != null) {
			MC.ShowStatus(msg);
		}//if
		TermMessage = msg;
		if (LogoutSync != null) {
			LogoutSync.Trigger();
		}
		else if (!IgnoreLostConnection) {
			ForwardLostConnection();
			if (!IsReconnectAllowed()) {
				if (msg != null) {
					MC.Alert(1038, msg, 32, null);
				} else {
					MC.Alert(1062, null, 32, null);
				}
			}//if
		}//if
	}//LostConnection
	
	
	/**
	 * Takes the Who's Where license, unless it was already taken during authentication.
	 * @return
	 */
	public boolean TakeWWLicense() {
		boolean tookLicense;
		if(PrefetchedWWLicenseTaken){
			tookLicense = true;
			PrefetchedWWLicenseTaken = false;
		}else{
			tookLicense = SIMMSG.IsResponseYes(SendRecvIM(""));
		}
		return tookLicense;
	}//TakeWWLicense

	public boolean PPTLicensed() {
		int licResponse = AskLicense('\u0001');
		if (licResponse == 229 || licResponse == 203) {
			return true;
		}
		MC.Trace("MB License: PPT not licensed.");
		return false;
	}//PPTLicnesed

	/**
	 * Repeats the received data to all interested parties.
	 * @param nbytes
	 * @param data
	 */
	@Override
	public void ProcessRcvdData(int nbytes, byte[] data) {
		Vector dests = (Vector)Dests.clone();
		int len = dests.size();
		for(int i = 0; i < len; i++){
			MSGRCVRI dest = (MSGRCVRI)dests.elementAt(i);
			dest.ProcessRcvdData(nbytes, data);
		}//for
	}//ProcessRcvdData

	/**
	 * This method retrieves the contents of a config file from MB.
	 * @param filename
	 * @return Null if the file can't be retrieved; otherwise the config file contents.
	 */
	public String ReadConfig(String filename) {
		String cfgContents = null;
		/* check for backwards compatability */
		if (GetMBVersion() <= 21544) {
			SIMMSG simMsg = SendRecv("" + filename);
			if (simMsg != null && simMsg.GetCode() == cfg)
				cfgContents = simMsg.GetMessage();
		} else {
			DATACODER coder = CreateDataCoder();
			coder.AddBool(/* nullOK */ false);
			coder.AddString(filename);
			if (MBClientDataCache != null && MBClientDataCache.IsReady()){
				long crc = MBClientDataCache.GetConfigCRC(filename);
				if (crc != -1){
					coder.AddLong(crc);
				}//if
			}//if
			SIMMSG simMsg = SendRecv("" + coder.GetDataString());
			if (SIMMSG.IsResponseYes(simMsg)) {
				coder = DATACODER.GetDataCoder(simMsg.GetMessage(), /* isCompressed */ false, MC);
				if (coder != null){
					cfgContents = coder.GetString();
					if (MBClientDataCache != null && MBClientDataCache.IsReady()){
						MBClientDataCache.UpdateCachedConfig(filename, cfgContents);
					}//if
				}//if
				else{
					MC.Trace("Requested Config file matches CRC provided.  Did not download.");
					cfgContents = MBClientDataCache.GetConfig(filename);
				}//else
			}//if
		}//else
		if ( MC.IsTrace() )
		{
			MC.Trace( "\n" + ">>>>> Config file " + filename );
			MC.Trace( cfgContents );
			MC.Trace( "<<<<< Config file" + "\n" );
		}
		return cfgContents;
	}//ReadConfig

	public String ReadFile(String filename) {
		return ReadFile(filename, "");
	}//ReadFile

	@Override
	public synchronized String ReadFile(String fname, String dbgID) {
		MC.ShowStatus(1009, fname);
		StringBuffer sb = new StringBuffer();
		SIMMSG simMsg = SendRecv("" + fname);
		while (simMsg != null && simMsg.GetCode() == moredat) {
			sb.append(simMsg.GetMessage());
			simMsg = SendRecv(moredat);
		}
		MC.ClearStatus();
		if (simMsg != null && simMsg.GetCode() == dat) {
			return sb.toString() + simMsg.GetMessage();
		}//if/with
		return null;
	}//ReadFile

	public String ReadFileFromDir(String fileName, String dirName) {
		ChangeDir(dirName);
		String tempFile = ReadFile(fileName, "");
		ChangeToDefaultDir();
		return tempFile;
	}//ReadFileFromDir

	/**
	 * Releases the read lock in a filesystem that has file locking.
	 */
	public void ReadLockOff() {
		MC.Trace("Read Lock Off");
		LockOff(READ_LOCK_OFF);
	}//ReadLockOff

	/**
	 * Takes the read lock in a filesystem that has file locking.
	 * @return true if the lock was taken.
	 */
	public boolean ReadLockOn() {
		MC.Trace("Read Lock On");
		return LockOn(READ_LOCK_ON);
	}//ReadLockOn


	public String ReadSessionData(String appCode) {
		return ReadSessionData(appCode, 0);
	}//ReadSessionData

	/**
	 * This method reads application data from a user's MultiBridge session.
	 * 
	 * @param appCode The name or code of the application for which the data is stored.
	 * @param dataFormat The format in which to request the data.
	 * @return The application data stored or null if it could not be read.
	 */
	private String ReadSessionData(String appCode, int dataFormat){
		long cachedCRC = /* flag that nothing is cached */ -1;
		boolean useCRC = false;
		if (MBClientDataCache != null && MBClientDataCache.IsReady()){
			cachedCRC = MBClientDataCache.GetAppDataCRC(appCode, dataFormat);
			useCRC = true;
		}//if
		return ReadSessionData(appCode, dataFormat, cachedCRC, useCRC);
	}//ReadSessionData
	
	private String ReadSessionData(String appCode, int dataFormat, long clientsCachedCRC, boolean useCRC){
		String appData = null;
		//First, attempt to locate cached app data.
		if (MBClientDataCache != null){
			appData = MBClientDataCache.GetAppData(appCode, dataFormat);
		}
		if (appData == null) /*Data not cached.*/{
			DATACODER coder = CreateDataCoder();
			coder.AddString(appCode);
			coder.AddNumber(dataFormat);
			useCRC &= GetMBVersion() >= MBVERSION_APP_DATA_W_CRC;
			if (useCRC){
				coder.AddLong(clientsCachedCRC);
			}//if
			SIMMSG simMsg = SendRecvUDB(" " + coder.GetDataString());
			if (simMsg != null && simMsg.GetCode() == yes){
				String simMessage = simMsg.GetMessage();
				if (useCRC){
					if (STRUTIL.IsStringSet(simMessage)){
						coder = DATACODER.GetDataCoder(simMessage, MC);
						appData = coder.GetString();
						if (MBClientDataCache != null && MBClientDataCache.IsReady()){
							MBClientDataCache.UpdateCachedAppData(appCode, dataFormat, appData);
						}//if
						CONVERT.StrToChecksum(appData);
					}else{
						MC.Trace("Requested App data matches CRC provided.  Did not download.");
						MBClientDataCache.AppDataIsUpToDate(appCode);
						appData = MBClientDataCache.GetAppData(appCode, dataFormat);
					}//else
				}else{
					//No CRC protocol is used to request data.
					appData = simMessage;
				}//else
			}//if
		}//if
		return appData;
	}//ReadSessionData(3)
	
	/**
	 * Reads the application data in data format 1 as a DATACODER.
	 * 
	 * @param appCode
	 * @return
	 */
	public DATACODER ReadSessionDataAsDataCoder(String appCode){
		String str = ReadSessionData(appCode, /*data format*/ 0x01);
		if ( str == null )
			return null;
		else{
			return new DATACODER(str, MC);
		}//else
	}//ReadSessionDataAsDataCoder

	public boolean ReconnectAndReAuthenticate() {
		ReconnectingSync = new THREADSYNC();
		ReconnectAttempts = 0;
		if (IsReconnectAllowed()) //Attempt to reconnect.
		{
			long giveUpMS = BASUTIL.GetCurTimeMS() + ReconnectAttemptMins * 60 * 1000;
			do {
				ReconnectAttempts++;
				MC.Trace("Trying to reconnect to MB -- attempt " + ReconnectAttempts + ".");
				Connect(/* reportConnErrorToUser */ false);
				if (IsConnected()) {
					Object[] serviceResponse = RequestService(ServCode, ProgramName, ProgramVersion, IsMobile);
					boolean success = ((Boolean)serviceResponse[0]).booleanValue();
					if (success) {
						//Attempt to re-authenticate the user.
						if (IsResponseYes(SendRecvUDB("" + SessionID))) {
							//Successfully re-authenticated.
							ReconnectingSync = null;
							ReconnectAttempts = 0;
							return true;
						} else {
							MC.Trace("Failed to bypass authentication with the session ID.  MultiBridge may have been restarted.");
						}//else
					}//if
					Conn.Close();
					Conn = null;
					ReconnectingSync = null;
				} else {
					boolean gotTriggered = ReconnectingSync.WaitForTrigger(/* timeoutMS */ 10000);
					if (gotTriggered) {
						ReconnectingSync = null;
					}//if
				}//else
			} while (ReconnectingSync != null && BASUTIL.GetCurTimeMS() < giveUpMS);
		}//if
		ReconnectingSync = null;
		ReconnectAttempts = 0;
		return false;
	}//ReconnectAndReAuthenticate
	
	private SIMMSG Recv(Object recvKey, String msg) {
		SIMMSG response = null;
		int numWait = 0;
		while (response == null) {
			response = SimMsgHand.WaitForResponse(recvKey);
			if (response == null) {
				if (!IsConnected()) {
					break;
				}//if
				boolean showDlg = true;
				if(Conn.IsAssureDelivery()){
					numWait++;
					showDlg = false;
				}//if
				if (showDlg) {
					MC.Trace(DbgID + " MBCLIENT.Recv() Time out exceeded: " + MC.GetText(1007));
					MC.TraceStack("MBCLIENT.Recv() Time out exceeded:");
					int options = 66;
					int cmd = MC.Alert(1007, null, options, "");
					if (cmd == 2) {
						MC.Trace("User chose to cancel waiting for response.");
						SimMsgHand.RemoveFromRecvQueue(recvKey);
						break;//out of the loop.  No response again.
					}else{
						MC.Trace("User chose to keep waiting for response.");
					}//else
				}//if
			}//if
		}//while
		if (numWait > 0) {
			MC.Trace("MBCLIENT.Recv() - Received response to msg after " + numWait + " timeouts.  Thread " + Thread.currentThread().getName());
		}
		return response;
	}//Recv

	@Override
	public void RemoveAdditionalDest(MSGRCVRI dest) {
		RemoveAdditionalDest(dest, /* logOut */ true);
	}//RemoveAdditionalDest

	private void RemoveAdditionalDest(MSGRCVRI dest, boolean logOut) {
		Dests.removeElement(dest);
	}//RemoveAdditionalDest

	/**
	 * This method removes the file from the repository.
	 * @param filename
	 * @return
	 */
	@Override
	public boolean RemoveFile(String filename, String dbgId) {
		MC.Trace(dbgId + " Delete File: " + filename);
		return IsResponseYes(SendRecv("" + filename + '\u00ca', 1011));
	}//RemoveFile

	private Object[] RequestService(char servCode, String programName, String programVersion, boolean isMobile) {
		MC.TraceCall("RequestService" + " 0x" + BASUTIL.ToHex(servCode));
		boolean success = false;
		String errMessage = null;
		DATACODER dat = CreateDataCoder();
		dat.AddString(programName);
		dat.AddString(programVersion);
		dat.AddBool(true); //we want to see MB's version.
		dat.AddNumber(170);
		SYSACCESS sys = MC.GetSys();
		boolean isMicroBlocking = false;
		boolean isAssureDelivery = false;
		int blockSize = 150;
		int delayMS = 0;
		boolean ackBlocks = false;
		int timeout = TimeOutMS;
		//Assure defaults
		int maxBlocksBeforeACK = 5;
		int maxDelayBeforeACK = 2000;//2 seconds
		if (sys != null) {
			isMicroBlocking = sys.GetParameter("UseMicroBlocking", false);
			isAssureDelivery = sys.GetParameter("AssureDelivery", false);
			blockSize = sys.GetParameter("MicroBlockSize", blockSize);
			blockSize = sys.GetParameter("MaxBlockSize", blockSize);
			delayMS = sys.GetParameter("MicroBlockDelay", delayMS);
			delayMS = sys.GetParameter("MicroBlockDelayMS", delayMS);
			ackBlocks = sys.GetParameter("ACKMicroBlocks", ackBlocks);
			timeout = sys.GetParameter("MicroBlockTimeOut", timeout);
			timeout = sys.GetParameter("BlockTimeOutMS", timeout);
			maxBlocksBeforeACK = sys.GetParameter("MaxBlocksBeforeACK", maxBlocksBeforeACK);
			maxDelayBeforeACK = sys.GetParameter("MaxDelayBeforeACKms", maxDelayBeforeACK);
			if (isAssureDelivery) {
				isMicroBlocking = false;
			}//if
			if (isMicroBlocking) {
				//Micro-blocking is done through assured delivery with an ACK per block.
				isMicroBlocking = false;
				isAssureDelivery = true;
				maxBlocksBeforeACK = 1;
			}//
		}//if
		dat.AddBool(isMicroBlocking);
		if (isMicroBlocking) {
			//Sending Parameters
			MC.Trace("Sending MicroBlock parameters.");
			dat.AddNumber(blockSize); //Number of bytes in block
			dat.AddNumber(delayMS);
			dat.AddBool(ackBlocks);
			dat.AddNumber(timeout);
		}//if
		dat.AddBool(isMobile);
		dat.AddBool(isAssureDelivery);
		if ( isAssureDelivery ){
			MC.Trace( "Sending AssureDelivery parameters." );
			DATACODER adDat = new DATACODER( MC );
			adDat.AddNumber( blockSize );
			adDat.AddNumber( delayMS );
			adDat.AddNumber( timeout );
			adDat.AddNumber( maxBlocksBeforeACK );
			adDat.AddNumber( maxDelayBeforeACK );
			dat.AddDatacoder( adDat );
		}//if
		
		String toSend = "" + reqService + servCode + dat.GetDataString();
		Conn.SetDelayRecvBlockCheck( true );
		SIMMSG simMsg = SendRecv(toSend);
		if (simMsg != null) {
			success = simMsg.GetCode() == yes || simMsg.GetCode() == unrecognized;
			String simMessageStr = simMsg.GetMessage();
			if (success) /* check for compatibility */ {
				if (STRUTIL.IsStringSet(simMessageStr)){
					Protocol = simMessageStr.charAt(0);
					if (simMessageStr.length() > 0){
						DATACODER mbInfoCoder = DATACODER.GetDataCoder(simMessageStr.substring(1), /* isCompressed */ false, MC);
						if (mbInfoCoder != null){
							String mbVer = mbInfoCoder.GetString();
							if (STRUTIL.IsStringSet(mbVer)){
								SetMBVersionStr(mbVer);
							}//if
							if (GetMBVersion() >= 21709 ) //MB Version that supports MicroBlocking.
								{
								if ( isAssureDelivery && GetMBVersion() >= 22018 ){
									Conn.SetAssureDelivery( isAssureDelivery, blockSize, delayMS, timeout, maxBlocksBeforeACK, maxDelayBeforeACK );
								} else{
									if ( isAssureDelivery ){ MC.Trace( "AssureDelivery not allowed with this version of MultiBridge." ); }//if
									Conn.SetMicroBlocking( isMicroBlocking, blockSize, delayMS, ackBlocks, timeout);
								}//else
							}//if
							else {
								if ( isAssureDelivery ){
									MC.Trace( "AssureDelivery not allowed with this version of MultiBridge.");
								}else if ( isMicroBlocking ){
									MC.Trace( "MicroBlocking not allowed with this version of MultiBridge." );
								}//if
							}//else
							PrefetchedPrimaryAuthenticationReqs = mbInfoCoder.GetString();
							if (mbInfoCoder.HasMoreData()){
								MBConnectTimeMS = mbInfoCoder.GetLong();
								int options = 31;
								String mbTimeStr = BASUTIL.DisplayTime(MBConnectTimeMS, options);
								MC.Trace("MB Server Time is: " + mbTimeStr);
								MC.Trace("Time Diff is: " + (BASUTIL.GetCurTimeMS() - MBConnectTimeMS) + "" );
								CurVerHash = mbInfoCoder.GetString();
							}//if
						}//if
					}//if
					if (Protocol != TELNET_PROTOCOL) {
						if (Protocol != LENGTHBYTEPROTOCOL.LB_PROTOCOL && MC.IsTrace()) {
							MC.Trace("MBCLIENT " + DbgID + " Unexpected protocol 0x" + BASUTIL.ToHex(Protocol) + "; will treat as 0x" + BASUTIL.ToHex(1L) + ".");
						}//if
						
						if (MC.IsTrace()) {
							MC.Trace(DbgID + ": Converted to length byte protocol.");
						}//if
						new LENGTHBYTEPROTOCOL( 1, 2, true, SimMsgHand, Conn, MC, DbgID );
					}//if
				}//if
			} else {
				errMessage = simMessageStr;
			}
		}//if
		
		Conn.SetDelayRecvBlockCheck( false );
		return new Object[] {
			new Boolean(success), errMessage
		};
	}//RequestService


	/**
	 * This method is used to reset authentication after a successful call to authenticate.
	 * 
	 * @return
	 */
	public boolean ResetAuthentication() {
		return IsResponseYes(SendRecvUDB(""));
	}//ResetAuthentication

	private synchronized Object SendForRecv(String msg) {
		Object recvKey = SimMsgHand.AddToRecvQueue();
		if (ExpandAndSend(msg)) {
			return recvKey;
		} else {
			SimMsgHand.RemoveFromRecvQueue(recvKey);
			return null;
		}//if?
	}//SendForRecv

	public void SendLogMsg(String msg) {
		ExpandAndSend("" +  msg);
	}//SendLogMsg

	/**
	 * Sends the LOG_OUT message if authenticated and MB is version 20043 or later.
	 * 
	 * @return True if the MB closed the socket in response to the LOG_OUT.
	 */
	private boolean SendLogOutMessage() {
		boolean isClosed = false;
		if (Authenticated && IsMBJava() && GetMBVersion() >= 20043) {
			LogoutSync = new THREADSYNC();
			//send log_out message
			boolean sendSuccess = ExpandAndSend("");
			if (sendSuccess) {
				int LOGOUT_TIMEOUT_SECS = 15;
				/* wait for MB to close the socket. */
				isClosed = LogoutSync.WaitForTrigger(LOGOUT_TIMEOUT_SECS * 1000);
				LogoutSync = null;
				if (isClosed) {
					if (MC.IsTrace()) {
						MC.Trace(DbgID + ": MB closed socket in response to LOG_OUT.");
					}
				}
				else {
					MC.TraceError(DbgID + ": Sent LOG_OUT but MB did not close the socket within " + LOGOUT_TIMEOUT_SECS + " seconds.");
				}
			}//if
			else {
				LogoutSync = null;
				MC.TraceError(DbgID + ": Failed attempt to send LOG_OUT to MB.");
			}//else
		}//if
		return isClosed;
	}//SendLogOutMessage

	private SIMMSG SendRecv(char simCode) {
		return SendRecv("" + simCode);
	}//SendRecv

	/**
	 * Sends a message to MB and waits for the response.
	 * @param msg
	 * @return The response, or null if none was received.
	 */
	@Override
	public SIMMSG SendRecv(String msg) {
		return SendRecv(msg, NO_STATUS);
	}//SendRecv
	
	private SIMMSG SendRecv(String msg, int statCode) {
		if (statCode != NO_STATUS) {
			MC.ShowStatus(statCode);
		}//if
		SIMMSG simMsg = null;
		long startTime = BASUTIL.GetCurTimeMS();
		Object recvKey = SendForRecv(msg);
		if (recvKey != null) {
			simMsg = Recv(recvKey, msg);
			long endTime = BASUTIL.GetCurTimeMS();
			MC.Trace("  Time was " + (endTime - startTime) + "");
		}//if
		if (statCode != NO_STATUS) {
			MC.ClearStatus();
		}//if
		return simMsg;
	}//SendRecv

	private SIMMSG[] SendRecv(Vector msgs, int statCode) {
		if (statCode != NO_STATUS) {
			MC.ShowStatus(statCode);
		}//if
		int num = msgs.size();
		long startTime = BASUTIL.GetCurTimeMS();
		Object[] recvKeys = new Object[num];
		synchronized (this) {
			//We must have this all synchronized together in case multiple threads are calling SendRecv.
			for (int i = 0; i < num; i++) {
				recvKeys[i] = SimMsgHand.AddToRecvQueue();
			}//for
			Conn.RawSendPackets(msgs);
		}//synch
		SIMMSG[] simMsg = new SIMMSG[num];
		for (int i = 0; i < num; i++) {
			simMsg[i] = Recv(recvKeys[i], "Multi Packets");
		}//for
		long endTime = BASUTIL.GetCurTimeMS();
		MC.Trace("  Time was " + (endTime - startTime) + "");
		if (statCode != NO_STATUS) {
			MC.ClearStatus();
		}//if
		return simMsg;
	}//SendRecv

	/**
	 * This method is used to send and receive data with summary tracing
	 * turned off for the message.
	 * @param code
	 * @param msg
	 * @return
	 */
	protected SIMMSG SendRecvAlt(char code, String msg){
		boolean saveSumm = IsSummTrace();
		SetSummTrace(false);
		SIMMSG ret = SendRecv( code + msg);
		SetSummTrace(saveSumm);
		return ret;
	}//SendRecvAlt
	
	public SIMMSG SendRecvIM(String msg) {
		return SendRecvAlt(messaging, "" + msg);
	}//SendRecvIM

	/**
	 * Sends the MultiBridge Works subcode provided and data.
	 */
	public SIMMSG SendRecvMBW(String facility, char cmd, DATACODER params) {
		return SendRecvMBW(facility, cmd +(params != null ? params.GetDataString() : ""));
	}//SendRecvMBW

	/**
	 * Sends the facility identifier and then your message.
	 */
	public SIMMSG SendRecvMBW(String facility, String msg) {
		DATACODER coder = CreateDataCoder();
		coder.AddString(facility);
		coder.AddString(msg);
		return SendRecv(new StringBuilder("").append(coder.GetDataString()).toString());
	}//SendRecvMBW

	protected SIMMSG SendRecvMgr(char code) {
		return SendRecvMgr("" + code);
	}//SendRecvMgr

	/**
	 * This method sends a manager request.
	 * @param msg
	 * @return
	 */
	public SIMMSG SendRecvMgr(String msg) {
		return SendRecvAlt(mgr, msg);
	}//SendRecvMgr
	
	public SIMMSG SendRecvTransactionOp(char subcode, String param) {
		return SendRecv(subcode + param);
	}//SendRecvTransactionOp
	
	protected SIMMSG SendRecvUDB(char code) {
		return SendRecvUDB("" + code);
	}//SendRecvUDB

	/**
	 * This method sends a user database request.
	 * @param msg
	 * @return
	 */
	protected SIMMSG SendRecvUDB(String msg) {
		return SendRecvAlt(UDB, "" + msg);
	}//SendRecvUDB

	/**
	 * Sets the timeout used while waiting for responses.
	 */
	public void SetTimeOutMS(int timeOutMS){
		TimeOutMS = timeOutMS;
		SimMsgHand.SetTimeOutMS(timeOutMS);
	}//SetTimeOutMS

	public void SetAdvancedAuthenticationMode(boolean advancedMode, boolean includeWW, int wwDataFormat, boolean compressSockets){
		AdvancedAuthenticationMode = advancedMode;
		CompressSocketsWithAdvancedAuth = compressSockets;
		if (advancedMode){
			IncludeWWInAdvancedAuthentication = includeWW;
			AdvancedAuthWWDataFormat = wwDataFormat;
			//The MB version may not be known yet, but warn if it is known to be too old.
			if (MBversion > 0 && MBversion < MBVERSION_ADVANCED_AUTH){
				MC.Trace("Will not use advanced auth, because MB (" + MBversion + ") does not support it.");
			}//if
		}//if
	}//SetAdvancedAuthenticationMode
	
	/**
	 * This sets a flag that prevents the message handler from displaying
	 * user messages.
	 * 
	 * @param delay Set this to false if you want to display user messages again.
	 */
	public void SetDelayUserMessage(boolean delay) {
		SimMsgHand.SetDelayUserMessage(delay);
	}//SetDelayUserMessage

	/**
	 * This method is used to tell the client not to report a lost
	 * connection to MultiBridge.
	 * 
	 * @param state
	 */
	public void SetIgnoreMBLostConnection(boolean state) {
		IgnoreLostConnection = state;
	}//SetIgnoreMBLostConnection

	public void SetIMDest(MSGRCVRI imDest) {
		SimMsgHand.SetIMDest(imDest);
	}//SetIMDest
	
	public void SetIsAllowTalonpoints(boolean isAllowTalonpoints) {
		this.isAllowTalonpoints = isAllowTalonpoints;
	}//SetIsAllowTalonpoints
	
	/**
	 * This method sets the cached MB permissions.
	 * 
	 * @param mbPrivs
	 */
	public void SetMBPermissions(DATACODER mbPrivs) {
		this.MBPrivs = mbPrivs;
	}//SetMBPermissions

	private void SetMBVersionStr(String mbVersionStr){
		MBVersionStr = mbVersionStr;
		if (mbVersionStr.length() != 0){
			//pull out the numeric version that follows the last 'v'
			int startMajor = mbVersionStr.lastIndexOf('v') + 1;
			if (startMajor > 0){
				MBversion = CONVERT.VersionStrToNum(mbVersionStr.substring(startMajor));
			}//if
		}else {
			MBVersionStr = MC.GetText(1006);
			MBversion = 0;
		}
	}//SetMBVersionStr
	
	/**
	 * @param coder
	 */
	private void SetSessionInfoCoder(DATACODER coder){
		if (MBClientDataCache != null && coder != null){
			MBClientDataCache.SetUserInfo(coder.GetStringAt(/* Index starts at 0 */ 0), coder.GetStringAt(1));
		}//if
		SessionInfoCoder = coder;
	}//SetSessionInfoCoder

	/**
	 * This method specifies that a message summary should be sent to the trace file instead
	 * of the entire message.
	 * @param summ
	 */
	public void SetSummAllTrace(boolean summ) {
		if (Conn != null) {
			Conn.SetSummAllTrace(summ);
		}
	}//SetSummTrace	
	
	public void SetSummTrace(boolean summ) {
		if (Conn != null) {
			Conn.SetSummTrace(summ);
		}
	}//SetSummTrace

	/**
	 * This method starts the mobile deployment.
	 * @return True if we may put files up; false otherwise.
	 */
	public boolean StartAMDeploy() {
		return StartDeploy(START_AM);
	}//StartAMDeploy

	/**
	 * This method will start deployment of files to MB.
	 * @param deployOpt The opt code to send to mb
	 * @return True if we may put files up; false otherwise.
	 */
	private boolean StartDeploy(char deployOpt) {
		return IsResponseYes(SendRecv("" + deployOpt));
	}//StartDeploy

	/**
	 * This method starts VUN deployment of local files up to multibridge
	 */
	public boolean StartVUNDeploy() {
		return StartDeploy(START_VUN);
	}//StartVUNDeploy

	public boolean StartWebDeploy() {
		if (IsMB32()) {
			return StartAMDeploy();
		} //if
		return StartDeploy(START_WEB);
	}//StartWebDeploy

	/**
	 * Tests the MBCLIENT functionality.
	 */
	public void TestMBCLIENT() {
		MC.TraceCall("TestMBCLIENT()");
		MC.ShowStatus("Start MBCLIENT Test.");
		boolean passed = Test();
		if (passed) {
			MC.ShowStatus("TestMBCLIENT PASSED.");
		} else {
			MC.ShowStatus("TestMBCLIENT FAILED.");
		}//if/else
	}//TestMBCLIENT

	private boolean Test() {
		String str = null;
		String input;
		String fname = "LAWTEST.xyz";
		str = "";
		for (int i = 0; i <= 255; i++) {
			str += (char)i;
		}//for
		str += "";
		//***** WRITE FILE TEST *****//
		MC.ShowStatus("TestMBCLIENT WriteFile() by writing all characters String to " + fname);
		if (!WriteFile(fname, str)) {
			MC.Trace("TestMBCLIENT WriteFile Test FAILED.");
			return false;
		}//if
		//***** READ FILE TEST *****//
		MC.ShowStatus("TestMBCLIENT ReadFile() by reading the all characters String file " + fname);
		input = ReadFile(fname);
		if (str.equals(input)) {
			MC.Trace("TestMBCLIENT ReadFile Test Passed.");
		} else {
			MC.Trace("TestMBCLIENT ReadFile Test FAILED.");
			return false;
		}//if
		//***** FILE EXISTS TEST *****//
		MC.ShowStatus("TestMBCLIENT FileExists() by checking if the " + fname + " file exist.");
		if (!FileExists(fname, "TestMBCLIENT()")) {
			MC.Trace("TestMBCLIENT ReadExist Test FAILED.");
			return false;
		}//if
		//***** REMOVE FILE TEST *****//
		MC.ShowStatus("TestMBCLIENT RemoveFile() by deleting the " + fname + " file.");
		if (!RemoveFile(fname, "RemoveFile Test")) {
			MC.Trace("TestMBCLIENT RemoveFile Test FAILED.");
			return false;
		}//if

		MC.ShowStatus("TestMBCLIENT RemoveFile() by checking that the deleted file " + fname + " does not exist.");
		if (FileExists(fname, "TestMBCLIENT()")) {
			MC.Trace("TestMBCLIENT FileRemove Test FAILED.");
			return false;
		}//if
		fname = "large.txt";
		if (!FileExists(fname, "TestMBCLIENT()")) {
			MC.Trace("TestMBCLIENT Unable to test ReadFile().  Make sure large.txt exists.");
			return true;
		}//if
		MC.ShowStatus("TestMBCLIENT ReadFile() by reading large.txt");
		str = ReadFile(fname);
		if (str == null) {
			MC.Trace("TestMBCLIENT ReadFile() FAILED.  Returned null.  Make sure large.txt exists.");
			return false;
		}//if
		MC.Trace("Large file.  len=" + str.length());
		BASUTIL.SleepFor(250);
		MC.ShowStatus("TestMBCLIENT WriteFile() by writing large.txt as large2.txt");
		if (!WriteFile("large2.txt", str)) {
			MC.Trace("TestMBCLIENT WriteFile Test FAILED.");
			return false;
		}//if
		return true;
	}//Test

	/**
	 * This method stops the simulator from running.
	 */
	public void StopSim() {
		CloseConnection(/* sendLogOut */ true);
	}//StopSim

	/**
	 * This method stops the simulator from running without sending LOG_OUT.
	 */
	public void StopSimNoLogOut() {
		CloseConnection(/* sendLogOut */ false);
	}//StopSimNoLogOut

	protected SOCK StopSimNoDisconnect() {
		SOCK sock = Conn;
		Conn = null;
		return sock;
	}//StopSimNoDisconnect

	protected void TraceCode(String msg) {
		if (msg.length() > 0) {
			char code = msg.charAt(0);
			//there is some sort of message code, so trace it
			if (msg.length() > 1 && (code == UDB || code == messaging)) {
				char subcode = msg.charAt(1);
				String desc = "";
				if (code == UDB) {
					desc = UDBCODES.UdbCode(subcode);
				} else if (code == messaging) {
					desc = WWCODES.MsgCode(subcode);
				}//if/if
				MC.Trace("" + DbgID + ": " + BASUTIL.ToHex(subcode) + desc);
			} else {
				MC.Trace("" + DbgID + ": " + BASUTIL.ToHex(code) + SIMCODES.SIMCode(code));
			}//else
		}//if
	}//TraceCode

	/**
	 * This method continues a previously paused session.
	 * @return
	 */
	public boolean UnpauseSession() {
		return IsResponseYes(SendRecvUDB("%"));
	}//UnpauseSession

	/**
	 * @return
	 */
	private boolean UseAdvancedAuthenticationMode(){
		boolean useAA = AdvancedAuthenticationMode && MBversion >= MBVERSION_ADVANCED_AUTH;
		if (AdvancedAuthenticationMode && !useAA){
			MC.Trace("Advanced Authentication is not supported on this MB version (" + MBversion + ").  Requires (" + MBVERSION_ADVANCED_AUTH + ") or greater.");
			AdvancedAuthenticationMode = false;
		}//if
		return useAA;
	}//UseAdvancedAuthenticationMode
	
	/**
	 * Validates a session token and optionally returns the application settings keyed by app code.
	 * @param token
	 * @return
	 */
	public Hashtable ValidateSessionToken(String token, boolean getAppData ) {
		String fName = "ValidateSessionToken";
		MC.Trace( "MBCLIENT.ValidateSessionToken getAppData:" + getAppData );
		Hashtable appDataTable = null;
		DATACODER coder = CreateDataCoder();
		coder.AddString( token );
		coder.AddBool( getAppData );
		coder.AddNumber( 0 );         // format
		STRINGCOLLECTION appDatasToIgnore = new STRINGCOLLECTION( MC );
		appDatasToIgnore.AddItem( "LEADS" );
		appDatasToIgnore.AddItem( "Talon" );
		String msg = "" + coder.GetDataString();
		SIMMSG simMsg = SendRecv( msg );
		if ( simMsg != null ){
			if ( SIMMSG.IsResponseYes( simMsg ) ){
				appDataTable = new Hashtable();
				if (getAppData)
				{
					msg = simMsg.GetMessage().substring( 1 );
					coder = DATACODER.GetDataCoder( msg, MC );
					if (coder != null) {
						int entries = coder.GetNumber();
						for (int entryIndex = 0; entryIndex < entries; entryIndex++) {
							coder.GetString();
							String appCode = coder.GetString();
							String appData = coder.GetString();
							coder.GetNumber();
							coder.GetNumber();
							if (!appDatasToIgnore.Contains(appCode)) {
								MBSETTINGS settings = new MBSETTINGS(this, appCode, appData, MC);
								appDataTable.put(appCode, settings);
							}
						}//for
					}//if
					else
					{
						MC.TraceError( "ValidateSessionToken: Failed to decode data coder" );
					}
					
				}//if
			}else{
				MC.TraceError( "ValidateSessionTokenno: " + simMsg.GetMessage() );
			}}//if
		return appDataTable;
	}


   public String ValidateSessionTokenRawData( String token)
	{
		String fName = "ValidateSessionToken";
		Hashtable appDataTable = null;
		DATACODER coder = CreateDataCoder();
		coder.AddString( token );
		coder.AddBool( true );  //getAppData
		coder.AddNumber( 1 );   //format
		String msg = "" + coder.GetDataString();
		SIMMSG simMsg = SendRecv( msg );
		String rawData = null;
		if ( simMsg != null ){
			if ( SIMMSG.IsResponseYes( simMsg ) ){
				//The first char of the message is not part of the data.
				rawData = simMsg.GetMessage().substring( 1 );
			}else{
				MC.TraceError( "ValidateSessionToken no: " + simMsg.GetMessage() );
			}
		}//if
		return rawData;
	}
	

	
	/**
	 * This method determines if VUN is Licensed.
	 * @return
	 */
	public boolean VunLicensed() {
		int simResponse = AskLicense('\u0002');
		if (simResponse == 203) {
			return true;
		}
		return false;
	}//VunLicensed

	/**
	 * This method is used to write to the user application data.
	 */
	public boolean WriteAppDataUsingCodes(char table, String recordCode, String appCode, String text) {
		return WriteAppData(true, table, recordCode, appCode, text);
	}//WriteAppDataUsingCodes

	public boolean WriteAppDataUsingID(char table, String recordID, String appID, String text) {
		return WriteAppData(false, table, recordID, appID, text);
	}//WriteAppDataUsingID
	
	private boolean WriteAppData(boolean usingCodes, char table, String recordID, String appID, String text) {
		DATACODER dat = CreateDataCoder();
		dat.AddString(recordID);
		dat.AddString(appID);
		dat.AddString(text);
		dat.AddBool(usingCodes);
		return IsResponseYes(SendRecvUDB("" + table +  dat.GetDataString()));
	}//WriteAppData

	/**
	 * This method saves information to the MB repository in blocks.
	 * @param fname
	 * @param fdata
	 * @return
	 */
	public boolean WriteFile(String fname, String fdata) {
		MC.ShowStatus(1010, fname);
		int MAX_BLOCK = 5000;
		int offset = 0;
		int len = fdata.length();
		int end;
		if (len > MAX_BLOCK)
			end = MAX_BLOCK;
		else
			end = len;
		String dataBlock = fdata.substring(offset, end);
		SIMMSG simMsg = SendRecv("" + fname + dat + dataBlock);
		while (end < len && simMsg != null && simMsg.GetCode() == yes) {
			offset = end;
			end += MAX_BLOCK;
			if (end > len)
				end = len;
			dataBlock = fdata.substring(offset, end);
			simMsg = SendRecv("" + fname + dat + dataBlock);
		}//while
		MC.ClearStatus();
		boolean ret = IsResponseYes(simMsg);
		return ret;
	}//WriteFile

	@Override
	public boolean WriteFile(String filename, String contents, String dbgId) {
		return WriteFile(filename, contents);
	}//WriteFile

	/**
	 * Releases the write lock in a filesystem that has file locking.
	 */
	public void WriteLockOff() {
		LockOff(WRITE_LOCK_OFF);
	}//WriteLockOff

	/**
	 * Takes the write lock in a filesystem that has file locking.
	 * @return true if the lock was taken.
	 */
	public boolean WriteLockOn() {
		return LockOn(WRITE_LOCK_ON);
	}//WriteLockOn

	//----------------------------------------------------------------//
	// ----------------------- Inner Class -------------------------- //
	//----------------------------------------------------------------//	
	private class AuthenticationHandler {
		private boolean CheckAuthOnly;
		private boolean AltMode;
		private boolean CompressSocketsRequested;
		private boolean CompressSocketsGranted;
		private String ClientIP;
		//Password codes that MB reported as expired
		private STRINGCOLLECTION PWsToChange = null;
		//Determines if we may still try to authenticate
		private boolean AuthMayContinue = true;
		//Indicates whether we may tell MB to do/continue doing advanced authentication
		private boolean AdvancedAuthMayContinue = true;

		private AuthenticationHandler(boolean checkAuthOnly, boolean altMode, String clientIP){
			CheckAuthOnly = checkAuthOnly;
			AltMode = altMode;
			ClientIP = clientIP != null ? clientIP : Conn.GetLocalIP();
			PWsToChange = new STRINGCOLLECTION(MC);
		}//constructor
		
		private String AuthenticateConnection(AUTHENTICATE auth, String appCode, boolean singleAttempt){
			String ret = null;
			if (!CheckAuthOnly){
				//We are trying to fully authenticate, so clear cached data that was set by prior authentication tries.
				ResetCachedDataDueToNewAuthentication();
			}//if
			try{
				if ( IsMBJava() ){
					MC.ShowStatus( 1061 );
					SIMMSG simMsg = new SIMMSG( yes, "" );
					boolean authenticationSuccess = false;
					do{
						if (simMsg.GetCode() == moredat){
							simMsg = HandleMoreAuthDataRequest(auth, simMsg.GetMessage());
						}//if
						else{
							if (UseAdvancedAuthenticationMode())
							{
								MC.Trace("MBCLIENT.Handling Advanced Auth Request");
								simMsg = HandleAdvancedAuthDataRequest(auth);
							}else
							{
								MC.Trace("MBCLIENT.Handling Standard Auth Request");
								simMsg = HandleStandardAuthDataRequest(auth);
							}//else
						}//else
						if (simMsg != null){
							char code = simMsg.GetCode();
							if (code == no){
								ProcessAuthFailed(simMsg);
								if (singleAttempt || !AuthMayContinue){
									MC.Trace("Not trying auth again");
									break;
								}//if
							}//if
							else if (code == yes){
								authenticationSuccess = ProcessAuthSuccess(simMsg);
							}//if
							ProcessCompressedSockets();
						}//if
					}while (simMsg != null && !authenticationSuccess);
					if (authenticationSuccess){
						ret = ProcessExpiredPasswords(auth);
						if (ret == null){//no expired passwords that we couldn't change
							if (!CheckAuthOnly){
								ret = ReadSpecifiedApplicationData(appCode);
							}//if
							if (ret == null){
								ret = "";
							}else{
								MC.Trace( "Application data for ( " + appCode + " ):" + "\n" + ret );
							}//else
						}//if
					}//if
				}//if
				else{ //(IsMBJava())
					ret = "";
				}//else
			}
			catch (Exception e)	{
				MC.TraceError( CLASS + ".AuthenticateConnection()", e );
			}
			MC.ClearStatus();
			return ret;
		}//AuthenticateConnection
		
		private void DecodeAppDataFromAuthAdvanced(DATACODER appDataSection){
			if (appDataSection != null){
				while (appDataSection.HasMoreData()){
					String appCode = appDataSection.GetString();
					int dataFormat = appDataSection.GetNumber();
					boolean cacheHit = appDataSection.GetBool();
					DATACODER appDataCoder = appDataSection.GetDataCoder();
					int appPermissions = appDataSection.GetNumber();
					int mbPermissions = appDataSection.GetNumber();
					String appData = appDataCoder != null ? appDataCoder.GetString() : null;
					MBClientDataCache.UpdateCachedAppData(appCode, dataFormat, appData, cacheHit, appPermissions, mbPermissions);
				}//while
			}//if
		}//DecodeAppDataFromAuthAdvanced
		
		private void DecodeFileListings(DATACODER coder){
			if (coder != null){
				while (coder.HasMoreData()){
					String ext = coder.GetString();
					String listing = coder.GetString();
					MBClientDataCache.AddOneTimeFileList(ext, listing);
				}//while
			}//if
		}//DecodeFileListings
		
		private void DecodeWWDataFromAuthAdvanced(DATACODER wwCoder){
			if (wwCoder != null){
				int wwAppPermissions = wwCoder.GetNumber();
				int wwMBPermissions = wwCoder.GetNumber();
				boolean isLicensed = wwCoder.GetBool();
				PrefetchedWWIsLicensed = true;
				PrefetchedWWLicensed = isLicensed;
				String appData;
				boolean cacheHit = false;
				appData = null;
				if (isLicensed){
					cacheHit = wwCoder.GetBool();
					appData = wwCoder.GetString();
					PrefetchedWWLicenseTaken = wwCoder.GetBool();
				}//if
				MBClientDataCache.UpdateCachedAppData("Who's Where", AdvancedAuthWWDataFormat, appData, cacheHit, wwAppPermissions, wwMBPermissions);
			}//if
		}//DecodeWWDataFromAuthAdvanced
		
		private DATACODER EncodeAdvancedAuthRequest(AUTHENTICATE auth){
			DATACODER outerCoder = null;
			String authData = GetAuthData(auth);
			if (STRUTIL.IsStringSet(authData)){
				String username = auth.GetUsername();
				if (STRUTIL.IsStringSet(username) && MBClientDataCache != null){
					//assign the cached ID, if any
					String userID = MBClientDataCache.GetCachedUserIDForUserCode(username);
					if (STRUTIL.IsStringSet(userID)){
						MBClientDataCache.SetUserInfo(username, userID);
					}//if
				}//if
				outerCoder = CreateDataCoder();
				DATACODER appSection = EncodeApplicationsForAdvancedAuthRequest();
				DATACODER wwSection = EncodeWWInfoForAdvancedAuthRequest();
				outerCoder.AddNumber(/* Version number */ 1);
				outerCoder.AddString(authData);
				outerCoder.AddDatacoder(appSection);
				outerCoder.AddDatacoder(wwSection);
				outerCoder.AddBool(CompressSocketsWithAdvancedAuth);
				outerCoder.AddString(EncodePrefetchedFileLists());
				if (CompressSocketsWithAdvancedAuth){
					CompressSocketsRequested = true;
					CompressSocketsWithAdvancedAuth = false;
					Conn.PrepareInputForCompression();
				}//if
			}//if
			return outerCoder;
		}//EncodeAdvancedAuthRequest
		
		private DATACODER EncodeApplicationsForAdvancedAuthRequest(){
			final String fName = "EncodeApplicationsForAdvancedAuthRequest";
			DATACODER appCoder = null;
			if (MBClientDataCache != null && MBClientDataCache.IsReady()){
				int appItemCount = AuthAdvancedApplications.size();
					if (appItemCount > 0){
						//we have stuff to encode
						appCoder = CreateDataCoder();
						Enumeration items = AuthAdvancedApplications.elements();
						while (items.hasMoreElements()){
							AdvancedAuthAppDataItem appItem = (AdvancedAuthAppDataItem)items.nextElement();
							long crc = MBClientDataCache.GetAppDataCRC(appItem.AppCode, appItem.DataFormat);
							appCoder.AddString(appItem.AppCode);
							appCoder.AddNumber(appItem.DataFormat);
							appCoder.AddLong(crc);
						}//while
					}//if
			}//if
			else{
				MC.Trace(fName + ": App data cache is either not ready or not set.  Set? (" + (MBClientDataCache != null) + ")");
			}//else
			return appCoder;
		}//EncodeApplicationsForAdvancedAuthRequest
		
		/**
		 * Creates a comma list of extensions for which we should prefetch one-time-fetch file listings.
		 * Returns null if no listings to request.
		 * 
		 * @return
		 */
		private String EncodePrefetchedFileLists(){
			String extensionList = null;
			String [] exts = MBClientDataCache.GetOneTimeFileListExtensions();
			if (exts.length > 0 ){
				extensionList = STRUTIL.ArrayToCommaList(exts);
			}//if
			return extensionList;
		}//EncodePrefetchedFileLists
		
		private DATACODER EncodeWWInfoForAdvancedAuthRequest(){
			DATACODER wwCoder = null;
			if (MBClientDataCache != null){
				wwCoder = CreateDataCoder();
				wwCoder.AddBool(IncludeWWInAdvancedAuthentication);
				if (IncludeWWInAdvancedAuthentication){
					long crc = MBClientDataCache.GetAppDataCRC("Who's Where", AdvancedAuthWWDataFormat);
					wwCoder.AddNumber(AdvancedAuthWWDataFormat);
					wwCoder.AddLong(crc);
				}//if
			}//if
			return wwCoder;
		}//EncodeWWInfoForAdvancedAuthenticationRequest

		
		/**
		 * Builds the authentication data prefixed with the auth mode.
		 * @param auth
		 * @return
		 */
		private String GetAuthData(AUTHENTICATE auth){
			String authReq = GetAuthReqs( AltMode, CheckAuthOnly );
			if ( authReq == null ){ return null; }
			String data = auth.GetAuthData(authReq, ClientIP, This );
			if ( data != null ){
				char authMode = GetAuthMode(AltMode, CheckAuthOnly);
				data = authMode + data;
			}//if
			return data;
		}//GetAuthData
		
		private SIMMSG HandleAdvancedAuthDataRequest(AUTHENTICATE auth){
			SIMMSG simMsg = null;
			DATACODER authRequestCoder = EncodeAdvancedAuthRequest(auth);
			if (authRequestCoder != null){
				simMsg = SendAuthenticationToMB( UDBCODES.AUTH_ADVANCED, authRequestCoder.GetDataString() );
			}//if
			return simMsg;
		}//HandleAdvancedAuthDataRequest

		private SIMMSG HandleMoreAuthDataRequest( AUTHENTICATE auth, String dataStr ) {
			String data = auth.GetAdditionalData( dataStr );
			SIMMSG simMsg = null;
			if ( data != null ){
				simMsg = SendRecvUDB( "" + data );
			}//if
			return simMsg;
		}//HandleMoreAuthDataRequest
		
		private SIMMSG HandleStandardAuthDataRequest( AUTHENTICATE auth ) {
			SIMMSG simMsg = null;
			String data = GetAuthData( auth );
			if ( data != null ){
				simMsg = SendAuthenticationToMB( UDBCODES.AUTH_DATA, data );
			}//if
			return simMsg;
		}//HandleStandardAuthDataRequest
		
		/**
		 * Attempts to decode advanced authentication message.  If that fails, attempts to decode as old failed auth.
		 * Assumes UseAdvancedAuthenticationMode() is true.
		 * 
		 * @param message
		 * @return
		 */
		private boolean[] ProcessAuthAdvancedFailed(String message)
		{
			boolean mayTryAgain = false;
			boolean mayTryAdvancedAuthAgain = false;
			DATACODER coder = DATACODER.GetDataCoder(message, MC);
			if (coder != null){
				mayTryAgain = coder.GetBool();
				mayTryAdvancedAuthAgain = coder.GetBool();
				String err = coder.GetString();
				if (STRUTIL.IsStringSet(err)){
					MC.Err(err);
				}//if
			}//if
			else{
				//Not a DATACODER, so decode it as an old failed auth message.
				if (message != null && message.length() > 0 && message.charAt(0) == '\u0002'){
					if (message.length() >= 2){
						message = message.substring(1);
						MC.Err(message);
					}//if
					mayTryAgain = true;
					mayTryAdvancedAuthAgain = true;
				}//if
			}//else
			return new boolean[] { mayTryAgain, mayTryAdvancedAuthAgain };
		}//ProcessAuthAdvancedFailed
		
		private boolean ProcessAuthAdvancedSuccess ( SIMMSG simMsg ){
			boolean authenticationProcessComplete = true;
			String msgString = simMsg.GetMessage();
			DATACODER outerCoder = DATACODER.GetDataCoder( msgString, MC );
			if ( outerCoder != null ){
				int versionHandled = outerCoder.GetNumber();
				if (versionHandled < 1){
					MC.TraceError("Warning: The auth version we requested (1) was more recent than the version MB handled (" + versionHandled + ")");
				}//if
				String expiredPWList = outerCoder.GetString();
				if (expiredPWList.startsWith("MESSAGE:")){
					MC.Alert(expiredPWList.substring("MESSAGE:".length()));
				}else{
					SetExpiredPasswords(expiredPWList);
				}//
				int mbAppPermissions = outerCoder.GetNumber();
				int mbMBPermissions = outerCoder.GetNumber();
				MBClientDataCache.UpdateCachedAppData("$MBridge", /* there's no format here. */ -1, null, /* there's no cache hit here */ false, mbAppPermissions, mbMBPermissions);
				DATACODER sessionInfoCoder = outerCoder.GetDataCoder();
				DATACODER appDataSection = outerCoder.GetDataCoder();
				DATACODER wwSection = outerCoder.GetDataCoder();
				CompressSocketsGranted = outerCoder.GetBool();
				DATACODER fileListings = outerCoder.GetDataCoder();
				SetSessionInfoCoder(sessionInfoCoder);
				DecodeAppDataFromAuthAdvanced(appDataSection);
				DecodeWWDataFromAuthAdvanced(wwSection);
				DecodeFileListings(fileListings);
			}//if
			else{
				if (msgString != null && msgString.length() > 0){
					if (msgString.startsWith("MESSAGE:")){
						MC.Alert(msgString.substring("MESSAGE:".length()));
					}else{
						SetExpiredPasswords(msgString);
					}//if
				}else{
					MC.TraceError("Unable to decode MB's response to authentication.");
				}//else
			}//else
			return authenticationProcessComplete;
		}//ProcessAuthAdvancedSucces
		
		private void ProcessAuthFailed(SIMMSG simMsg){
			MC.Trace("Received 'no' for auth request.");
			char subCode;
			String message = simMsg.GetMessage();
			int len = message.length();
			if (UseAdvancedAuthenticationMode()){
				if (len > 1){
					boolean [] failResults = ProcessAuthAdvancedFailed(message);
					AuthMayContinue = failResults[0];
					AdvancedAuthMayContinue = failResults[1];
				}//if
				else{
					MC.Trace("Received simple 'no' for advanced auth.  Will disable advanced authentication.");
					AdvancedAuthMayContinue = false;
				}//else
				if (!AdvancedAuthMayContinue){
					MC.Trace("Flagging advanced auth as disabled");
					AdvancedAuthenticationMode = false;
				}//if
			}//if
			else{
				if (len >= 1){
					subCode = message.charAt(0);
					if (len >= 2){
						message = message.substring(1);
						MC.Alert(-1, message, 1, null);
					}//if
					if (subCode != '\u0002'){
						AuthMayContinue = false;
					}//if
				}//if
			}//else
		}//ProcessAuthFailed
		
		
		private boolean ProcessAuthSuccess(SIMMSG simMsg){
			boolean authenticationProcessComplete;
			if (UseAdvancedAuthenticationMode()){
				authenticationProcessComplete = ProcessAuthAdvancedSuccess(simMsg);
			}//if
			else{
				authenticationProcessComplete = ProcessAuthSuccess(simMsg.GetMessage());
			}//else
			return authenticationProcessComplete;
		}//ProcessAuthSuccess
		
		private boolean ProcessAuthSuccess(String stdMessage){
			final boolean authenticationProcessComplete = true;
			if (STRUTIL.IsStringSet(stdMessage)){
				if (stdMessage.startsWith("MESSAGE:")){
					MC.Alert(stdMessage.substring("MESSAGE:".length()));
				}else{
					SetExpiredPasswords(stdMessage);
				}//else
			}//if
			return authenticationProcessComplete;
		}//ProcessAuthSuccess
		
		private void ProcessCompressedSockets(){
			if (CompressSocketsRequested){
				if (CompressSocketsGranted){
					MC.Trace("Compressing sockets due to Advanced Auth");
					Conn.SetCompressed();
				}//if
				else{
					MC.Trace("Advanced Auth did not grant compressed sockets");
					Conn.AbortCompression();
				}//else
				CompressSocketsRequested = false;
			}//if
		}//ProcessCompressedSockets
		
		/**
		 * Processes any expired passwords.  Returns null if all expired passwords were changed.
		 * Otherwise, returns a comma list of the passwords that still need to be changed.
		 * 
		 * @param auth
		 * @return
		 */
		private String ProcessExpiredPasswords(AUTHENTICATE auth){
			String ret = null;
			if (PWsToChange.GetSize() > 0){
				if (!ProcessExpiredPasswords(PWsToChange.GetArray(), auth, auth.GetUsername(), auth.GetPassword(), auth.GetCompPW())){
					ret = CHG_PW_PREFIX + PWsToChange.GetCommaList();
				}//if
			}//if
			return ret;
		}//ProcessExpiredPasswords
		
		private boolean ProcessExpiredPasswords (String [] passwordsToChange, AUTHENTICATE auth, String username, String oldUserpw, String oldComppw){
			boolean allPWsChanged = true;
			if (passwordsToChange != null && passwordsToChange.length > 0){
				MC.Alert(2183);
				for(int passwordIndex = 0; passwordIndex < passwordsToChange.length; passwordIndex++){
					//here we'll check to see if any of these classifications correspond
					// to an external class.
					String pwCode = passwordsToChange[passwordIndex];
					boolean pwChanged = false;
					AUTHCLIENTI extAuth = auth.GetClientClass( pwCode, false );
					if ( extAuth != null ){
						//We'll need to change the pw for an external class
						MC.Trace( "External class' PW expired..." );
						if (extAuth instanceof C_PWCHANGERI && !(auth instanceof NOGUIAUTH)){
							pwChanged = ((C_PWCHANGERI) extAuth).ChangePassword( pwCode, /* currentPW */ null, auth, This, MC );
						}else{
							MC.TraceError("Required external class ( " + pwCode + " ) refers to an external class that is NOT a C_PWCHANGERI.");
						}//else
					}else{
						pwChanged = auth.PromptChangePW(pwCode, This, username, oldUserpw, oldComppw);
					}//else
					if (!pwChanged){
						//A password wasn't changed, so we'll return false.
						allPWsChanged = false;
						break;
					}//if
				}//for
			}//if
			return allPWsChanged;
		}//ProcessExpiredPasswords
		
		/**
		 * Reads the application data for a specified app code.
		 * 
		 * @param appCode
		 * @return
		 */
		private String ReadSpecifiedApplicationData(String appCode){
			String ret = null;
			if (STRUTIL.IsStringSet(appCode)){
				ret = ReadSessionData(appCode);
			}
			return ret;
		}//ReadSpecifiedApplicationData

		/**
		 * This method resets data that is set only in the event of good authentication.
		 */
		private void ResetCachedDataDueToNewAuthentication(){
			MBPrivs = null;
			if (MBClientDataCache != null){
				MBClientDataCache.SetUserInfo(null, null);
			}//if
			SessionInfoCoder = null;
		}//ResetCachedDataDueToNewAuthentication
		
		/**
		 * Sends the passed in authentication code and data to MB.
		 * 
		 * @param authCode
		 * @param data
		 * @return
		 */
		private SIMMSG SendAuthenticationToMB(char authCode, String data){
			boolean summAll = IsSummAllTrace();
			MC.Trace("Suppressing message tracing for authentication credentials.");
			SetSummAllTrace(true);
			SIMMSG simMsg = SendRecvUDB( "" + authCode + data );
			SetSummAllTrace(summAll);
			MC.Trace("Restored full message tracing after authentication credentials.");
			return simMsg;
		}//SendAuthenticationToMB
		
		/**
		 * Sets the expired password codes for which we should
		 * attempt to change passwords.
		 * 
		 * @param list
		 */
		private void SetExpiredPasswords(String list){
			if (list.startsWith( "," )){
				PWsToChange.AddList( list.substring( 1 ) );
			}//if
			else{
				if (list.length() <= 2){
					for (int i = 0; i < list.length(); i++){
						PWsToChange.AddItem(new String( new char [] { list.charAt( i ) } ));
					}//for
				}//if
				else{
					PWsToChange.AddList( list );
				}//else
			}//else
		}//SetExpiredPasswords
		
	}//class - AuthenticationHandler
	
	//---------------------------------------------------------------------//
	// ----------------------- Inner Class -------------------------------//
	//------------------------------------------------------------------//
	private class AdvancedAuthAppDataItem {
		public String AppCode;
		public int DataFormat = 0;
		public AdvancedAuthAppDataItem(String appCode, int dataFormat){
			AppCode = appCode;
			DataFormat = dataFormat;
		}//constructor
	}//class - AdvancedAuthAppDataItem

}// ep MBCLIENT class
