package com.garvilia.util.net.ssl;

/**
 * The settings of an SSL server socket that {@link Util#ConfigureSslServer} sets.
 */
public interface SslConfigurerI {

	void setNeedClientAuth(boolean need);

	String[] getSupportedCipherSuites();

	void setEnabledCipherSuites(String[] suites);

	String[] getEnabledCipherSuites();
}
