package com.garvilia.fipsnss;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * SSL socket factories restricted to the FIPS-approved protocol, TLS 1.2, with the JVM's default
 * keys and trust (javax.net.ssl.* properties).
 */
public class FipsUtil {

	static final String FIPS_PROTOCOL = "TLSv1.2";

	private FipsUtil() {}

	public static SSLSocketFactory getSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
		SSLContext ctx = SSLContext.getInstance(FIPS_PROTOCOL);
		ctx.init(null, null, null);
		return ctx.getSocketFactory();
	}
}
