package com.garvilia.util.net.ssl;

import com.garvilia.util.PARAMACCESS;
import com.garvilia.util.SOCK;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

/**
 * The JSSE client socket that SSLSOCK creates by name when SSL is on.
 * <p>
 * Its SSL context comes from {@link Util#InitSSLContext}, with the settings of the program's ini file:
 * SSLKeystore, SSLKeystorePassword, SSLTruststore, SSLTruststorePassword, SSLContextProtocol and
 * EnabledCipherSuites, the names under which the launcher passes them on.
 */
public class JsseSslSock extends SOCK {

	public JsseSslSock() {
		super();
	}

	@Override
	protected Socket CreateSocket(String ip, int port, String dbgID) throws IOException {
		PARAMACCESS params = (MC != null) ? MC.GetSys() : null;
		if (MC != null && MC.IsTrace())
			MC.Trace(dbgID + " JsseSslSock: Attempting to open SSL connection to " + ip + ':' + port + '.');

		InitRetObj ctx = Util.InitSSLContext(params, dbgID);
		SSLSocket sock = (SSLSocket) ctx.GetSSLContext().getSocketFactory().createSocket(ip, port);
		sock.setEnabledCipherSuites(Util.getEnabledCipherSuites(sock.getEnabledCipherSuites(),
				sock.getSupportedCipherSuites(), params, dbgID));
		try {
			sock.startHandshake();
		}
		catch (IOException e) {
			sock.close();
			throw e;
		}
		if (MC != null && MC.IsTrace())
			MC.Trace(dbgID + " JsseSslSock: " + sock.getSession().getProtocol() + " " + sock.getSession().getCipherSuite());
		return sock;
	}
}
