package com.garvilia.util.net.ssl;

import com.garvilia.util.trace.TRACEI;

import java.security.Security;

/**
 * Lets the JCE use keys of any length (the "unlimited" crypto policy) before SSL contexts are made.
 */
public class EnableUnlimitedCipherStrength {

	private static final String CRYPTO_POLICY = "crypto.policy";

	private EnableUnlimitedCipherStrength() {}

	public static void enable(TRACEI log) {
		String policy = Security.getProperty(CRYPTO_POLICY);
		if (!"unlimited".equals(policy)) {
			Security.setProperty(CRYPTO_POLICY, "unlimited");
			log.Info("Crypto policy was {}; set to unlimited.", policy);
		}
	}
}
