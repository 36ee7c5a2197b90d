package com.garvilia.util.net.ssl;

import javax.net.ssl.SSLContext;

/**
 * What {@link Util#InitSSLContext} made: the SSL context and how many entries its keystore held.
 */
public class InitRetObj {

	private final SSLContext Context;
	private final int NumServerCerts;

	public InitRetObj(SSLContext context, int numServerCerts) {
		Context = context;
		NumServerCerts = numServerCerts;
	}

	public SSLContext GetSSLContext() {
		return Context;
	}

	public int GetNumServerCerts() {
		return NumServerCerts;
	}
}
