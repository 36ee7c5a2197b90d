package com.garvilia.util.net.ssl;

/**
 * The cipher suites a server enables when none are configured; each name is the JSSE name.
 */
public enum CipherSuite {
	TLS_RSA_WITH_AES_256_CBC_SHA,
	TLS_DHE_RSA_WITH_AES_256_CBC_SHA,
	TLS_RSA_WITH_AES_128_CBC_SHA,
	TLS_DHE_RSA_WITH_AES_128_CBC_SHA
}
