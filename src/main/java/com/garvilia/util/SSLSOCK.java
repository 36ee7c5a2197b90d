package com.garvilia.util;

import com.ixvetro.SSL.SSLCertificate;
import com.ixvetro.SSL.SSLConfig;
import com.ixvetro.SSL.SSLv2Plugin;
import com.ixvetro.SSL.SessionParams;
import com.ixvetro.SSL.TrustStore;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * Client socket with optional SSL. Call MakeConnection() to get a connection.<br><br>
 */

public class SSLSOCK extends SOCK {
    private static final String JSSE_CLASS_NAME = "com.garvilia.util.net.ssl.JsseSslSock";

    /**************************** Private vars ******************************************************************/
    private static final String CLASS = "SSLSOCK";

    private SOCK myWrappedSock;

    /** Master control */
    private MCONTROL MC;
    private boolean UseSSL;
    private boolean TraceSSL = false;

    // Cipher Suites Definitions
    //    CBC - Cipher block chaining
    public static final short SSL_RSA_EXPORT_WITH_RC4_40_MD5 = 3;
    public static final short SSL_RSA_WITH_RC4_128_MD5 = 4;
    public static final short SSL_RSA_WITH_RC4_128_SHA = 5;
    public static final short SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5 = 6;
    public static final short SSL_RSA_EXPORT_WITH_DES_40_CBC_SHA = 8;
    public static final short SSL_RSA_WITH_DES_CBC_SHA = 9;
    public static final short SSL_RSA_WITH_3DES_EDE_CBC_SHA = 10;
    public static final short SSL_DHE_DSS_WITH_DES_CBC_SHA = 18;
    public static final short SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA = 19;
    public static final short SSL_DH_anon_EXPORT_WITH_DES_40_CBC_SHA = 25;
    public static final short SSL_DH_anon_WITH_DES_CBC_SHA = 26;
    public static final short SSL_DH_anon_WITH_3DES_EDE_CBC_SHA = 27;
    public static final short TLS_RSA_WITH_AES_128_CBC_SHA = 47;
    public static final short TLS_DHE_DSS_WITH_AES_128_CBC_SHA = 50;
    public static final short TLS_DHE_RSA_WITH_AES_128_CBC_SHA = 51;
    public static final short TLS_DH_anon_WITH_AES_128_CBC_SHA = 52;
    public static final short TLS_RSA_WITH_AES_256_CBC_SHA = 53;
    public static final short TLS_DHE_DSS_WITH_AES_256_CBC_SHA = 56;
    public static final short TLS_DHE_RSA_WITH_AES_256_CBC_SHA = 57;
    public static final short TLS_DH_anon_WITH_AES_256_CBC_SHA = 58;

    /**
    * Creates a SSLSOCK obj
    *
    * @param ip IP address to connect to
    * @param port Port to connect to
    * @param ssl If true, initiate the SSL version of the sock else it initiates a standard socket
    * @param isTraceSSL If true, traces all SSL messages
    * @param mc Reference to MCONTROL
    * @param dbgID Debug ID used for tracing
    **/
    public SSLSOCK(String ip, int port, MSGRCVRI dest, boolean ssl, boolean isTraceSSL, MCONTROL mc, String dbgID) {
        super(ip, port, dest, mc, dbgID);
        mc.Debug("Constuctor 1  ip:" + ip + " port: " + port + " ssl? " + ssl + " dbgID: " + dbgID);
        UseSSL = ssl;
        TraceSSL = isTraceSSL;
        MC = mc;
        }

    /**
    * Creates a SSLSOCK obj
    *
    * @param sock java.net.Socket obj
    * @param ssl If true, initiate the SSL version of the sock else it initiates a standard socket
    * @param mc Reference to MCONTROL
    * @param dbgID Debug ID used for tracing
    **/
    public SSLSOCK(Socket sock, MSGRCVRI dest, boolean ssl, MCONTROL mc, String dbgID) {
        super(sock, dest, mc, dbgID);
        mc.Debug("Constuctor 2  sock:" + sock + " ssl? " + ssl + " dbgID: " + dbgID);
        UseSSL = ssl;
        MC = mc;
        }

    /**
    * Creates a socket obj.
    *
    * With SSL, the socket is created by a wrapped SSL sock.
    *
    * @param ip IP address to connect to
    * @param port Port to connect to
    * @param dbgID Debug ID used for tracing
    * @return Socket java.net.Socket obj
    **/
    @Override
    protected Socket CreateSocket(String ip, int port, String dbgID) throws IOException {
        if (!UseSSL) return super.CreateSocket(ip, port, dbgID);
        // try to instantiate JsseSslSock and have it create the socket; if it is not available, fall back to SSLSOCK_Ixvetro
        MC.Info("Trying to create sock class={}.", JSSE_CLASS_NAME);
        try {
            Class clazz = Class.forName(JSSE_CLASS_NAME);
            myWrappedSock = (SOCK)clazz.newInstance(); // invoke the public default constructor
        } catch (ClassNotFoundException cnfe) {
            MC.Info("Could not create sock class=" + JSSE_CLASS_NAME + "; falling back to default: " + cnfe);
        } catch (Exception e) {
            MC.Error("Failed to instantiate class=" + JSSE_CLASS_NAME + ": ", e);
        }
        // default to SSLSOCK_Ixvetro sock if could not instantiate JsseSslSock
        if (myWrappedSock == null)  {
            MC.Info("Trying to create Ixvetro SSLSOCK");
            SSLSOCK_Ixvetro newSock = new SSLSOCK_Ixvetro();
            newSock.UseSSL = this.UseSSL;
            myWrappedSock = newSock;
        }
        // set fields accessible by who ever uses this SSLSOCK
        if (myWrappedSock != null) {
            myWrappedSock.setRemoteHostAddress(ip);
            myWrappedSock.setRemoteHostPort(port);
            myWrappedSock.setMsgRcvr(this.GetMsgRcvr());
            myWrappedSock.setMC(this.MC);
            myWrappedSock.setDbgID(dbgID);
            // invoke actual object creation
            this.Sock = myWrappedSock.CreateSocket(ip,port,dbgID);
            myWrappedSock.Sock = this.Sock;
            return myWrappedSock.Sock;
            }
        return null;
        }

    private class SSLSOCK_Ixvetro extends SOCK {
        private static final String  CLASS            = "SSLSOCK_Ixvetro";
        private static final String  ALLOW_TLS1     = "AllowTLS1";
        private static final String  ALLOW_SSL2     = "AllowSSL2";
        private static final String  ALLOW_SSL3     = "AllowSSL3";
        private static final String  USE_V2HELLO = "UseV2Hello";
        private static final String  ALT_CIPHERS = "UseAltCipherSuites";

        protected boolean UseSSL;
        private boolean   AllowTLS1        = true; // default to true (ini could override)
        private boolean   AllowSSL2        = true;
        private boolean   AllowSSL3        = true;
        private boolean   UseV2Hello = true;
        private boolean   UseAltCipherSuites = false;


        @Override
        protected Socket CreateSocket(String ip, int port, String dbgID) throws IOException  {
            if (!UseSSL) return (super.CreateSocket(ip, port, dbgID));

            SYSACCESS sys = MC.GetSys();
            if (sys != null) {
                AllowTLS1 = sys.GetParameter(ALLOW_TLS1, AllowTLS1);
                AllowSSL2 = sys.GetParameter(ALLOW_SSL2, AllowSSL2);
                AllowSSL3 = sys.GetParameter(ALLOW_SSL3, AllowSSL3);
                UseV2Hello = sys.GetParameter(USE_V2HELLO, UseV2Hello);
                UseAltCipherSuites = sys.GetParameter(ALT_CIPHERS, UseAltCipherSuites);
            }

            MC.Trace(dbgID + ' ' + CLASS + " Attempting to open SSL connection to " + ip + ":" + port);
            SSLConfig params = new SSLConfig();
            if (SSLSOCK.this.TraceSSL) {
                params.setTraceEnabled(SSLSOCK.this.TraceSSL);
                MC.Trace(dbgID + ' ' + CLASS + ": SSL tracing enabled.");
            }

            params.setAllowTls1(AllowTLS1);
            params.setAllowSsl2(AllowSSL2);
            params.setAllowSsl3(AllowSSL3);
            params.setV2Hello(UseV2Hello);

            MC.Trace("AllowTLS1:" + AllowTLS1);
            MC.Trace("AllowSSL2:" + AllowSSL2);
            MC.Trace("AllowSSL3:" + AllowSSL3);
            MC.Trace("UseV2Hello:" + UseV2Hello);
            MC.Trace("UseAltCipherSuites:" + UseAltCipherSuites);

            short[] desiredCipherSuites = {
                /*AES*/ TLS_DH_anon_WITH_AES_256_CBC_SHA, TLS_DH_anon_WITH_AES_128_CBC_SHA, SSL_DH_anon_WITH_3DES_EDE_CBC_SHA, TLS_RSA_WITH_AES_256_CBC_SHA, TLS_RSA_WITH_AES_128_CBC_SHA,
                /*RSA*/ SSL_RSA_WITH_3DES_EDE_CBC_SHA, SSL_RSA_WITH_DES_CBC_SHA, SSL_RSA_EXPORT_WITH_RC4_40_MD5, SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5,
                SSL_RSA_EXPORT_WITH_DES_40_CBC_SHA, /*DSS*/ TLS_DHE_DSS_WITH_AES_256_CBC_SHA, TLS_DHE_DSS_WITH_AES_128_CBC_SHA, SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA,
                SSL_DHE_DSS_WITH_DES_CBC_SHA};
            if (!UseAltCipherSuites)
                desiredCipherSuites = params.getCipherSuites();
            params.setCipherSuites(desiredCipherSuites);

            TrustStore verifier = params.getTrustStore();
            MC.Debug("Using default TrustStore");
            params.setTrustStore(verifier);
            boolean ignoreUnexpectedEOF = params.isIgnoreMissingCloseNotify();
            params.setIgnoreMissingCloseNotify(ignoreUnexpectedEOF);

            SSLv2Plugin sock = new SSLv2Plugin(ip, port, params, false);

            final int HANDSHAKE_TIMEOUT_SECS = 60;
            MC.Trace(dbgID + ' ' + CLASS + ": connected; performing ssl handshake (" + HANDSHAKE_TIMEOUT_SECS + " second inactivity timeout)...");
            boolean handshakeOk = false;
            try {
                sock.setSoTimeout(HANDSHAKE_TIMEOUT_SECS * 1000);
                try {
                    sock.performAcceptHandshakeUninitialized();
                    } catch (InterruptedIOException iioe) {
                    MC.TraceError(dbgID + " SSL handshake timed out after " + HANDSHAKE_TIMEOUT_SECS + " seconds.");
                    throw iioe; // rethrow
                    }

                sock.setSoTimeout(0);
                handshakeOk = true;
                } finally {
                if (!handshakeOk) {
                    try { sock.close(); } catch (IOException ignored) { }
                    }
                }
            return (sock);
            }
        } // SSLSOCK_Ixvetro

    private class AnyHostVerifier extends TrustStore {
        private boolean isVerify;

        @Override
        public int verify(SSLCertificate servercert) {
            if (isVerify == true)
                return super.verify(servercert); // standard verification
            else
                return 0; // return without error for ignoring a BAD certificate
            }

        public AnyHostVerifier() {
            super();
            isVerify = false;
            }

        public AnyHostVerifier(boolean verify) {
            super();
            isVerify = verify;
            }
        }

    /**
    * Returns the used cipher suite.
    *
    * @param socket The socket used to find info about the used cipher suite
    * @param mc A MCTRACE reference used for debugging
    * @param dbgID A debug ID used in the log
    * @return A short containing the cipher suite in the format of  SSLSOCK.SSL_RSA... etc., or -1 if not known.
    **/
    public static short GetCipherSuite(Socket socket, MCTRACE mc, String dbgID) {
        short cipherSuite = -1;

        try {
            if (socket instanceof SSLv2Plugin) {
                SessionParams sessionParams = ((SSLv2Plugin) socket).getSessionParams();
                if (sessionParams != null)
                    cipherSuite = sessionParams.getCipherSuite();
                else
                    mc.Trace(dbgID + ' ' + CLASS + ": Failed to get SSL session params from sock.");
                }
            } catch (Exception e) {
            mc.Trace("GetCipherSuite exception: " + e.getMessage());
            }
        return (cipherSuite);
        }

    /**
    * Returns the used cipher suite, as a string.
    *
    * Calls GetCipherSuite(Socket s) to get the cipher suite
    *
    * @return cipher suite as String
    **/
    @Override
    public String GetCipherSuiteStr() {
        return (GetCipherSuiteStr(this.Sock, this.MC, this.GetDbgID()));
        }

    /** Returns the used cipher suite, as a string.
    *
    * Calls GetCipherSuite(Socket s) to get the cipher suite
    *
    * @param socket The socket used to find info about the used cipher suite
    * @param mc A MCTRACE reference used for debugging
    * @param dbgID A debug ID used in the log
    * @return cipher suite as String
    **/
    public static String GetCipherSuiteStr(Socket socket, MCTRACE mc, String dbgID) {
        String strReturn = "non-SSL";
        short cipherSuite = GetCipherSuite(socket, mc, dbgID);

        if (cipherSuite == -1) {
            try {
                if (socket instanceof SSLSocket) {
                    SSLSession ss = ((SSLSocket)socket).getSession();
                    return (ss.getCipherSuite());
                    }
                } catch (Exception e)
                {mc.Debug("Can't get cipherSuite from jsse socket", e);}
            return (strReturn);
            }

        switch (cipherSuite) {
            // RSA
            case SSL_RSA_EXPORT_WITH_RC4_40_MD5: strReturn = "SSL RSA with RC4 40-bit (MD5)"; break;
            case SSL_RSA_WITH_RC4_128_MD5: strReturn = "SSL RSA with RC4 128-bit (MD5)"; break;
            case SSL_RSA_WITH_RC4_128_SHA: strReturn = "SSL RSA with RC4 128-bit"; break;
            case SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5: strReturn = "SSL RSA with RC2 40-bit (MD5)"; break;
            case SSL_RSA_EXPORT_WITH_DES_40_CBC_SHA: strReturn = "SSL RSA with DES 40-bit"; break;
            case SSL_RSA_WITH_DES_CBC_SHA: strReturn = "SSL RSA with DES 56-bit"; break;
            case SSL_RSA_WITH_3DES_EDE_CBC_SHA: strReturn = "SSL RSA with 3DES 168-bit"; break;
            // DHE
            case SSL_DHE_DSS_WITH_DES_CBC_SHA: strReturn = "SSL DHE with DES 56-bit"; break;
            case SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA: strReturn = "SSL DHE with 3DES 168-bit"; break;
            case SSL_DH_anon_EXPORT_WITH_DES_40_CBC_SHA: strReturn = "SSL DH(anon) with single DES 40-bit"; break;
            case SSL_DH_anon_WITH_DES_CBC_SHA: strReturn = "SSL DH(anon) with DES 56-bit"; break;
            case SSL_DH_anon_WITH_3DES_EDE_CBC_SHA: strReturn = "SSL DH(anon) with 3DES 128(168)-bit"; break;
            // AES
            case TLS_RSA_WITH_AES_128_CBC_SHA: strReturn = "TLS RSA with AES 128-bit"; break;
            case TLS_DHE_DSS_WITH_AES_128_CBC_SHA: strReturn = "TLS DHE_DSS with AES 128-bit"; break;
            case TLS_DHE_RSA_WITH_AES_128_CBC_SHA: strReturn = "TLS DHE_RSA with AES 128-bit"; break;
            case TLS_DH_anon_WITH_AES_128_CBC_SHA: strReturn = "TLS DH(anon) with AES 128-bit"; break;
            case TLS_RSA_WITH_AES_256_CBC_SHA: strReturn = "TLS RSA with AES 256-bit"; break;
            case TLS_DHE_DSS_WITH_AES_256_CBC_SHA: strReturn = "TLS DHE_DSS with AES 256-bit"; break;
            case TLS_DHE_RSA_WITH_AES_256_CBC_SHA: strReturn = "TLS DHE_RSA with AES 256-bit"; break;
            case TLS_DH_anon_WITH_AES_256_CBC_SHA: strReturn = "TLS DH(anon) with AES 256-bit"; break;

            // Else
            default: strReturn = "unknown ciphersuite 0x" + BASUTIL.ToHex(cipherSuite); break;
            }
        return (strReturn);
        }

    /**
    * Makes a SSLSOCK connection and returns a reference to socket object.
    *
    * @param ip IP address to connect to
    * @param port Port to connect to
    * @param ssl If true, initiate the SSL version of the sock else it initiates a standard socket
    * @param isTraceSSL If true, traces all SSL messages
    * @param mc Reference to MCONTROL
    * @param dbgID Debug ID used for tracing
    * @return the connection
    **/
    public static SOCK MakeConnection(String ip, int port, MSGRCVRI dest, boolean ssl, boolean isTraceSSL, MCONTROL mc, String dbgID) {
        return MakeConnection(ip, port, dest, ssl, isTraceSSL, true, mc, dbgID);
        }

    /**
    * Makes a SSLSOCK connection and returns a reference to socket object.
    *
    * @param ip IP address to connect to
    * @param port Port to connect to
    * @param ssl If true, initiate the SSL version of the sock else it initiates a standard socket
    * @param isTraceSSL If true, traces all SSL messages
    * @param reportStatus If true, shows the connect status and reports the connect error to the user
    * @param mc Reference to MCONTROL
    * @param dbgID Debug ID used for tracing
    * @return the connection
    **/

    public static SOCK MakeConnection(String ip, int port, MSGRCVRI dest, boolean ssl, boolean isTraceSSL, boolean reportStatus, MCONTROL mc, String dbgID) {
        SOCK conn;

        if (ssl) {
            if (reportStatus)
                mc.ShowStatus(1046);
            conn = new SSLSOCK(ip, port, dest, ssl, isTraceSSL, mc, dbgID) ;
            }
        else {
            if (reportStatus)
                mc.ShowStatus(1001);
            conn = new SOCK(ip, port, dest, mc, dbgID);
            }

        conn.SetReportConnErrorToUser(reportStatus);
        conn.Open();

        if (conn.GetState() == 1)
            mc.ShowStatus(1002);
        return (conn);
        } // end of MakeConnection
    }
