/*
 * Opens TCP connections that may be wrapped in SSL/TLS, and reports which cipher suite a connected
 * socket negotiated. When SSL is on, CreateSocket hands socket creation to a delegate SOCK. The
 * delegate is a JSSE-based class loaded by name if it can be built, or else the inner
 * SSLSOCK_Ixvetro, which builds an SSLv2Plugin socket from system parameters and runs its
 * handshake. The delegate is given this object's host, port, receiver, MCONTROL and debug ID, and
 * the socket it creates is stored in both objects. MakeConnection picks a plain or SSL socket and
 * opens it, and GetCipherSuiteStr turns a socket's suite into a readable label.
 */
package com.garvilia.util;

import com.ixvetro.SSL.SSLCertificate;
import com.ixvetro.SSL.SessionParams;
import com.ixvetro.SSL.TrustStore;
import com.ixvetro.SSL.SSLConfig;
import com.ixvetro.SSL.SSLv2Plugin;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/** Secure sockets layer interface
 */

public class SSLSOCK extends SOCK
{
	/**
	 * Fully qualified name loaded by reflection in CreateSocket; if the class cannot be loaded or
	 * built, the inner SSLSOCK_Ixvetro is used instead.
	 */
	private static final String JSSE_CLASS_NAME="com.garvilia.util.net.ssl.JsseSslSock";
	private static final String CLASS="SSLSOCK";
	/**
	 * Delegate that actually creates the SSL socket; it is filled in only by CreateSocket when
	 * UseSSL is true, and is kept between calls.
	 */
	private SOCK myWrappedSock;
	private MCONTROL MC;
	private boolean UseSSL;
	/**
	 * Only the first constructor sets this; the inner SSLSOCK_Ixvetro reads it from the enclosing
	 * instance to turn on library tracing.
	 */
	private boolean TraceSSL = false;

/****************************************************************************
 * SSL Constants...
 ****************************************************************************/
	public final static short SSL_RSA_EXPORT_WITH_RC4_40_MD5 = 3;
	public final static short SSL_RSA_WITH_RC4_128_MD5 = 4;
	public final static short SSL_RSA_WITH_RC4_128_SHA = 5;
	public final static short SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5 = 6;
	public final static short SSL_RSA_EXPORT_WITH_DES_40_CBC_SHA = 8;
	public final static short SSL_RSA_WITH_DES_CBC_SHA = 9;
	public final static short SSL_RSA_WITH_3DES_EDE_CBC_SHA = 10;

	public final static short SSL_DHE_DSS_WITH_DES_CBC_SHA = 18;
	public final static short SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA = 19;

	public final static short SSL_DH_anon_EXPORT_WITH_DES_40_CBC_SHA = 25;
	public final static short SSL_DH_anon_WITH_DES_CBC_SHA = 26;
	public final static short SSL_DH_anon_WITH_3DES_EDE_CBC_SHA = 27;

	/**
	 * The TLS AES suites use their standard two-byte codes, written in hex; every constant above
	 * and here has a matching case in GetCipherSuiteStr.
	 */
	public final static short TLS_RSA_WITH_AES_128_CBC_SHA = 0x002F;
	public final static short TLS_DHE_DSS_WITH_AES_128_CBC_SHA = 0x0032;
	public final static short TLS_DHE_RSA_WITH_AES_128_CBC_SHA = 0x0033;
	public final static short TLS_DH_anon_WITH_AES_128_CBC_SHA = 0x0034;
	public final static short TLS_RSA_WITH_AES_256_CBC_SHA = 0x0035;
	public final static short TLS_DHE_DSS_WITH_AES_256_CBC_SHA = 0x0038;
	public final static short TLS_DHE_RSA_WITH_AES_256_CBC_SHA = 0x0039;
	public final static short TLS_DH_anon_WITH_AES_256_CBC_SHA = 0x003A;

/****************************************************************************
 * Constructor
 ***************************************************************************/
	public SSLSOCK(String hostIPAddress, // IP address
				  int hostPort,         // TCP port address
				  MSGRCVRI msgRcvr,
				  boolean UseSSL,
				  boolean TraceSSL,
				  MCONTROL MC, String dbgID)
	{
		super(hostIPAddress, hostPort, msgRcvr, MC, dbgID);
		// Uses the MC parameter, because the field is not assigned until a few lines later.
		MC.Debug("Constuctor 1  ip:"+hostIPAddress+" port: "+hostPort+" ssl? "+UseSSL+" dbgID: "+dbgID );
		this.UseSSL = UseSSL;
		this.TraceSSL = TraceSSL;
		this.MC=MC;
	}

/****************************************************************************
 * Constructor - accepts an established connection
 ***************************************************************************/
	public SSLSOCK (Socket sock, 
					MSGRCVRI mr, boolean UseSSL, 
					MCONTROL MC, String dbgID)
	{
		// Wraps a socket that is already connected; TraceSSL keeps its default of false and no
		// delegate is created here.
		super(sock, mr, MC, dbgID);
		MC.Debug("Constuctor 2  sock:"+sock+" ssl? "+UseSSL+" dbgID: "+dbgID );
		this.UseSSL = UseSSL;
		this.MC=MC;
	}

/****************************************************************************
 * CreateSocket - Create a network socket
 ***************************************************************************/
	protected Socket CreateSocket(String remoteHost, int remotePort, String dbgID)
		throws IOException
	{
		// With SSL off, this behaves exactly like a plain SOCK.
		if (!UseSSL) {
			return super.CreateSocket(remoteHost, remotePort, dbgID);
		}
		MC.Info("Trying to create sock class={}.",JSSE_CLASS_NAME);

		// First, try to load the JsseSslSock instance via reflection.
		try {
			Class KLAZZ=Class.forName(JSSE_CLASS_NAME);
			// newInstance needs a public no-arg constructor, and the cast throws
			// ClassCastException if the class is not a SOCK; both failures reach the generic catch
			// below and lead to the fallback.
			myWrappedSock=(SOCK)KLAZZ.newInstance();
		} catch (ClassNotFoundException e) {
			// A missing class is logged only as info, since the fallback handles it; any other
			// failure to build the class is logged as an error.
			MC.Info("Could not create sock class="+JSSE_CLASS_NAME+"; falling back to default: "+e);
		} catch (Exception e) {
			MC.Error("Failed to instantiate class="+JSSE_CLASS_NAME+": ",e);
		}

		// Fallback to Ixvetro if the JsseSslSock instance can't be loaded.
		if( null == myWrappedSock) {
			MC.Info("Trying to create Ixvetro SSLSOCK");
			SSLSOCK_Ixvetro SP=new SSLSOCK_Ixvetro();
			// The inner class has its own UseSSL field, separate from this one, so it must be
			// copied or the delegate would open a plain socket.
			SP.UseSSL=UseSSL;
			myWrappedSock=(SOCK)SP;
		}
		// If we still don't have a sock, return null
		if (myWrappedSock != null) {
			// The delegate was built with no arguments, so it gets this object's connection
			// settings before it creates the socket.
			myWrappedSock.setRemoteHostAddress(remoteHost);
			myWrappedSock.setRemoteHostPort(remotePort);
			myWrappedSock.setMsgRcvr(GetMsgRcvr());
			myWrappedSock.setMC(MC);
			myWrappedSock.setDbgID(dbgID);
			Sock=myWrappedSock.CreateSocket(remoteHost, remotePort, dbgID);
			// The socket is stored both here and in the delegate, so that GetCipherSuiteStr() and
			// this object's other methods work on the same socket the delegate opened.
			myWrappedSock.Sock=Sock;
		} else {
			return null;
		}
		return myWrappedSock.Sock;
	}

/****************************************************************************
 * GetCipherSuite - Get SSL ciphersuite value.
 ****************************************************************************/
	public static short GetCipherSuite(Socket Sock, MCTRACE MC, String dbgID)
	{
		// -1 is the "no SSLv2Plugin data" marker that GetCipherSuiteStr checks for, because no
		// constant above equals -1.
		short cipherSuite=(short)-1;
		if (Sock instanceof SSLv2Plugin) {
			SessionParams SP=((SSLv2Plugin)Sock).getSessionParams();
			if (SP!=null) 
				cipherSuite=SP.getCipherSuite();
			else 
				MC.Trace( dbgID + " " +CLASS+": Failed to get SSL session params from sock.");
		}
		return cipherSuite;
	}

	public String GetCipherSuiteStr()
	{
		// Uses the Sock and debug ID this object holds, so the answer depends on CreateSocket or
		// the socket constructor having set Sock.
		return GetCipherSuiteStr(Sock,MC,GetDbgID());
	}

	public static String GetCipherSuiteStr(Socket socket, MCTRACE MC, String dbgID)
	{
		String cipherSuite="non-SSL";
		short Tmp=GetCipherSuite(socket,MC,dbgID);
		// -1 means the socket is not an SSLv2Plugin or has no session params. In that case a JSSE
		// SSLSocket reports its suite through its session as the standard name string, and
		// anything else gives "non-SSL".
		if(-1==Tmp) {
			try {
				if (!(socket instanceof javax.net.ssl.SSLSocket)) return cipherSuite;
				SSLSocket sslSock=(SSLSocket)socket;
				SSLSession session=sslSock.getSession();
				cipherSuite=session.getCipherSuite();
			} catch (Exception e) {
				MC.Debug("Can't get cipherSuite from jsse socket",e);
				return cipherSuite;
			}
			return cipherSuite;
		}
		// Example: a code of 0x0035 matches TLS_RSA_WITH_AES_256_CBC_SHA and returns "TLS RSA with
		// AES 256-bit"; a code with no constant falls to the default and is shown in hex.
		switch(Tmp)
		{
		case SSL_RSA_EXPORT_WITH_RC4_40_MD5:
			cipherSuite = "SSL RSA with RC4 40-bit (MD5)";
			break;
		
		case SSL_RSA_WITH_RC4_128_MD5:
			cipherSuite = "SSL RSA with RC4 128-bit (MD5)";
			break;
		
		case SSL_RSA_WITH_RC4_128_SHA:
			cipherSuite = "SSL RSA with RC4 128-bit";
			break;
	
		case SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5:
			cipherSuite = "SSL RSA with RC2 40-bit (MD5)";
			break;
	
		case SSL_RSA_EXPORT_WITH_DES_40_CBC_SHA:
			cipherSuite = "SSL RSA with DES 40-bit";
			break;	
		
		case SSL_RSA_WITH_DES_CBC_SHA:
			cipherSuite = "SSL RSA with DES 56-bit";
			break;	
			
		case SSL_RSA_WITH_3DES_EDE_CBC_SHA:
			cipherSuite = "SSL RSA with 3DES 168-bit";
			break;	
			
		case SSL_DHE_DSS_WITH_DES_CBC_SHA:
			cipherSuite = "SSL DHE with DES 56-bit";
			break;
			
		case SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA:
			cipherSuite = "SSL DHE with 3DES 168-bit";
			break;

		case SSL_DH_anon_EXPORT_WITH_DES_40_CBC_SHA:
			cipherSuite = "SSL DH(anon) with single DES 40-bit";
			break;

		case SSL_DH_anon_WITH_DES_CBC_SHA:
			cipherSuite = "SSL DH(anon) with DES 56-bit";
			break;

		case SSL_DH_anon_WITH_3DES_EDE_CBC_SHA:
			cipherSuite = "SSL DH(anon) with 3DES 128(168)-bit";
			break;
	
		case TLS_RSA_WITH_AES_128_CBC_SHA:
			cipherSuite="TLS RSA with AES 128-bit";
			break;

		case TLS_DHE_DSS_WITH_AES_128_CBC_SHA:
			cipherSuite="TLS DHE_DSS with AES 128-bit";
			break;

		case TLS_DHE_RSA_WITH_AES_128_CBC_SHA:
			cipherSuite="TLS DHE_RSA with AES 128-bit";
			break;

		case TLS_DH_anon_WITH_AES_128_CBC_SHA:
			cipherSuite="TLS DH(anon) with AES 128-bit";
			break;

		case TLS_RSA_WITH_AES_256_CBC_SHA:
			cipherSuite="TLS RSA with AES 256-bit";
			break;

		case TLS_DHE_DSS_WITH_AES_256_CBC_SHA:
			cipherSuite="TLS DHE_DSS with AES 256-bit";
			break;

		case TLS_DHE_RSA_WITH_AES_256_CBC_SHA:
			cipherSuite="TLS DHE_RSA with AES 256-bit";
			break;

		case TLS_DH_anon_WITH_AES_256_CBC_SHA:
			cipherSuite="TLS DH(anon) with AES 256-bit";
			break;

		default:
			cipherSuite = "unknown ciphersuite 0x"
						+ BASUTIL.ToHex(Tmp);
		}
		return cipherSuite;
	}

/** Establish SSL TCP/IP Connection
 * @param ServerIPAddress
 * @param ServerPort
 * @param msgReceiver	 receiver for message delivery
 */
	public static SOCK MakeConnection(String ServerIPAddress, int ServerPort, MSGRCVRI msgReceiver, 
							boolean UseSSL, boolean bTraceSSL, MCONTROL MC, String dbgID)
	{
		// Delegates with reportStatus set to true, so the status messages are shown.
		return SSLSOCK.MakeConnection(ServerIPAddress,ServerPort,msgReceiver,
					UseSSL,bTraceSSL,true,MC,dbgID);
	}

	public static SOCK MakeConnection(String ServerIPAddress, int ServerPort, MSGRCVRI msgReceiver, 
							boolean UseSSL, boolean bTraceSSL, boolean reportStatus, MCONTROL MC, String dbgID)
	{
		SOCK newSock;
		if (UseSSL)
		{
			// The status IDs are looked up and shown through MCONTROL, and are skipped when
			// reportStatus is false.
			if (reportStatus) MC.ShowStatus(1046);
			newSock=new SSLSOCK(ServerIPAddress, ServerPort, msgReceiver,
									UseSSL,bTraceSSL,MC,dbgID);
		}
		else
		{
			if (reportStatus) MC.ShowStatus(1001);
			newSock=new SOCK(ServerIPAddress,ServerPort,msgReceiver, MC,dbgID);
		}
		// The newly built socket gets the same reportStatus flag, to decide whether connection
		// errors go to the user.
		newSock.SetReportConnErrorToUser(reportStatus);
		newSock.Open();

		// report success if the socket is connected
		if (newSock.GetState() == 1){
			MC.ShowStatus(1002);
		}
		// The socket is returned whether or not Open connected it, so the caller must check its
		// state.
		return newSock;
	}

/****************************************************************************
 * Inner Class that does the work for Ixvetro
 ***************************************************************************/
	private class SSLSOCK_Ixvetro extends SOCK
	{
		private static final String CLASS="SSLSOCK_Ixvetro";
		private static final String ALLOW_TLS1="AllowTLS1";
		private static final String ALLOW_SSL2="AllowSSL2";
		private static final String ALLOW_SSL3="AllowSSL3";
		private static final String USE_V2HELLO="UseV2Hello";
		private static final String ALT_CIPHERS="UseAltCipherSuites";
		protected boolean UseSSL;

		// defaults, overridable by system parameters
		private boolean AllowTLS1=true;
		private boolean AllowSSL2=true;  
		private boolean AllowSSL3=true;
		private boolean UseV2Hello=true; // send SSL2 style hello
		private boolean UseAltCipherSuites=false;

		/**
		 * Reads the SSL settings, builds an SSLConfig, creates an SSLv2Plugin socket and runs the
		 * handshake. If the handshake fails, the socket is closed and the exception is passed on.
		 */
		protected Socket CreateSocket(String remoteHost, int remotePort, String dbgID)
			throws IOException
		{
			if (!UseSSL) {
				return super.CreateSocket(remoteHost, remotePort, dbgID);
			}
			// The parameters are reread on every call, with the current field values as defaults;
			// if MC.GetSys() returns null, the values from earlier calls or the initial defaults
			// stay in force.
			SYSACCESS sys=MC.GetSys();
			if( null != sys ) { 
				AllowTLS1=sys.GetParameter(ALLOW_TLS1,AllowTLS1);
				AllowSSL2=sys.GetParameter(ALLOW_SSL2,AllowSSL2);
				AllowSSL3=sys.GetParameter(ALLOW_SSL3,AllowSSL3);
				UseV2Hello=sys.GetParameter(USE_V2HELLO,UseV2Hello);
				UseAltCipherSuites=sys.GetParameter(ALT_CIPHERS,UseAltCipherSuites);
			}
			MC.Trace( dbgID + " " +CLASS+" Attempting to open SSL connection to " + 
				remoteHost + ":" + remotePort );
			SSLConfig EssaySessionParams=new SSLConfig();
			
			// TraceSSL belongs to the enclosing SSLSOCK, since this is a non-static inner class.
			if(TraceSSL) {
				EssaySessionParams.setTraceEnabled(TraceSSL);
				MC.Trace( dbgID + " " +CLASS+": SSL tracing enabled." );
			}

			EssaySessionParams.setAllowTls1(AllowTLS1);
			EssaySessionParams.setAllowSsl2(AllowSSL2);
			EssaySessionParams.setAllowSsl3(AllowSSL3);

			EssaySessionParams.setV2Hello(UseV2Hello);

			MC.Trace("AllowTLS1:"+AllowTLS1);
			MC.Trace("AllowSSL2:"+AllowSSL2);
			MC.Trace("AllowSSL3:"+AllowSSL3);
			MC.Trace("UseV2Hello:"+UseV2Hello);
			MC.Trace("UseAltCipherSuites:"+UseAltCipherSuites);
			short[] Suites=new short[] {
				TLS_DH_anon_WITH_AES_256_CBC_SHA,	// 0x003A
				TLS_DH_anon_WITH_AES_128_CBC_SHA,	// 0x0034
				SSL_DH_anon_WITH_3DES_EDE_CBC_SHA,	// 0x001B
				TLS_RSA_WITH_AES_256_CBC_SHA,		// 0x0035
				TLS_RSA_WITH_AES_128_CBC_SHA,		// 0x002F
				SSL_RSA_WITH_3DES_EDE_CBC_SHA,		// 0x000A
				SSL_RSA_WITH_DES_CBC_SHA,			// 0x0009
				SSL_RSA_EXPORT_WITH_RC4_40_MD5,		//0x0003
				SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5,		//0x0006
				SSL_RSA_EXPORT_WITH_DES_40_CBC_SHA,	// 0x0008
				TLS_DHE_DSS_WITH_AES_256_CBC_SHA,	// 0x0038
				TLS_DHE_DSS_WITH_AES_128_CBC_SHA,	// 0x0032
				SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA,	// 0x0013 
				SSL_DHE_DSS_WITH_DES_CBC_SHA	// 0x0012
				};
			
			// The hard-coded list is used only when UseAltCipherSuites is true; otherwise the
			// library's default list is read back and set again unchanged.
			if( !UseAltCipherSuites) 
			{
				/* use the library's default ciphersuites */
				Suites=EssaySessionParams.getCipherSuites();
			}
			EssaySessionParams.setCipherSuites(Suites);

			// Set up the certificate verifier (uses the library's standard verification).
			TrustStore verifier=EssaySessionParams.getTrustStore();
			MC.Debug("New TrustStore(true)");
			// Built with true, so verify hands off to the base TrustStore check instead of
			// accepting every certificate.
			verifier=new AnyHostVerifier(true);
			EssaySessionParams.setTrustStore(verifier);
			boolean ignoreUnexpectedEOF=EssaySessionParams.isIgnoreMissingCloseNotify();
			EssaySessionParams.setIgnoreMissingCloseNotify(ignoreUnexpectedEOF);

			SSLv2Plugin ssock=new SSLv2Plugin(remoteHost, remotePort, EssaySessionParams,false);

			// Time out handshake after 60 seconds with no input.
			final int HANDSHAKE_TIMEOUT_SECS=60;

			// Perform handshake
			MC.Trace( dbgID + " " +CLASS+": connected; performing ssl handshake (" 
					  +HANDSHAKE_TIMEOUT_SECS+" second inactivity timeout)..." );
			boolean handshakeDone=false;
			try {
				// 60 * 1000 = 60000 ms read timeout, so a peer that sends nothing for a minute
				// during the handshake raises InterruptedIOException.
				ssock.setSoTimeout(HANDSHAKE_TIMEOUT_SECS*1000);
				ssock.performAcceptHandshakeUninitialized();
				handshakeDone=true;
			} catch (InterruptedIOException e) {
				MC.TraceError( dbgID + " SSL handshake timed out after "+HANDSHAKE_TIMEOUT_SECS+" seconds.");
				throw e;
			} finally {
				// handshakeDone stays false on any exception, not only a timeout, so the socket is
				// closed before the exception leaves the method.
				if (!handshakeDone) {
					try { ssock.close(); } catch (IOException ignored) { }
				}
			}
			// On a java.net.Socket, a timeout of 0 means reads wait without limit, so later reads
			// are not cut off after 60 seconds.
			ssock.setSoTimeout(0); // no read timeout after the handshake
			return ssock;
		}
	}

/****************************************************************************
 * Inner class. A verifier that doesn't check hostname-cert mismatch
 * unless verification is requested.
 ***************************************************************************/
	private class AnyHostVerifier extends TrustStore
	{
		private boolean isVerify;

		public int verify(SSLCertificate servercert) {
			// When verification is off, 0 is returned without examining the certificate; otherwise
			// the base TrustStore decides.
			if (isVerify){
				return super.verify(servercert);
			} 
			else{
				return 0;
			}
		}
		/**
		 * The no-arg form turns verification off; CreateSocket uses the boolean form with true.
		 */
		public AnyHostVerifier(){
			isVerify = false;
		}	
		public AnyHostVerifier(boolean verify){
			isVerify = verify;
		}
	};
}
