package com.garvilia.util.net.ssl;

import com.garvilia.util.PARAMACCESS;
import com.garvilia.util.trace.TRACEFACTORY;
import com.garvilia.util.trace.TRACEI;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Internal package utilities to help configure and use SSL.
 */
public class Util {

	private static final TRACEI Log = TRACEFACTORY.GetLogger( Util.class );

	static final String SunJSSEProviderName = "SunJSSE";

	/*
	 * Java keystores generally have variable keystore types, depending on the JCE
	 * and JDK/JRE.  We want to force a certain type.
	 */
	static final String BC_FIPS_KEYSTORE_TYPE = "BCFKS";

	static final String NON_FIPS_KEYSTORE_TYPE = "JKS";

	
	/**
	 * Embedded keystores, shipped on the classpath, and their shared password.
	 */
	static final String BC_FIPS_LOCAL_KEYSTORE	= "classpath:/localhost_unsigned.keystore.bcfks"; 

	static final String NON_FIPS_LOCAL_KEYSTORE	= "classpath:/localhost_unsigned.keystore.jks";

	static final String LOCAL_KEYSTORE_PW = "garvilia123";

	
	
	/**
	 * Prevent instantiation.
	 */
	private Util() {} // do nothing


	public static void ConfigureSslServer(int serverPort, String dbgID, PARAMACCESS sys, int numKeysLoaded,
			ServerSocket serverSocket, SslConfigurerI cfg) throws RuntimeException {
		
		if (sys != null) {
			// Configure the server to require client certificates.
			// Per-server parameters take precedence over all-server parameters.
			boolean requireClientAuthentication = sys.GetParameter("ServerNeedClientAuth", false);
			requireClientAuthentication = sys.GetParameter("ServerNeedClientAuth" + serverPort,
					requireClientAuthentication);
			Log.Info("{} Need client auth={}.", dbgID, requireClientAuthentication);
			cfg.setNeedClientAuth(requireClientAuthentication); // for SSL or TLS
		}

		String[] desiredCipherSuites = getDesiredCipherSuites(cfg.getSupportedCipherSuites(), sys, dbgID);
		cfg.setEnabledCipherSuites(desiredCipherSuites); // for SSL or TLS
		String[] enabledCipherSuites = cfg.getEnabledCipherSuites();
		String suites = Arrays.toString(enabledCipherSuites);
		Log.Info(dbgID + " EnabledCipherSuites=" + suites + ".");
		boolean isAnonSuiteEnabled = warnIfAnonSuiteEnabled(enabledCipherSuites, dbgID);
		
		if ((numKeysLoaded == 0) && ! isAnonSuiteEnabled) {
			if (serverSocket != null) {
				try {
					serverSocket.close();
				}
				catch (IOException e) {
					Log.Error("Trouble closing server socket while already aborting: ", e);
				}
			}
			
			String err = dbgID + " The enabled ciphersuites require that a server "
					+ "certificate be used, but none was found.  Check keystore "
					+ "configuration.  Enabled suites=" + suites + ".";

			throw new RuntimeException(err);
		}

		// Restrict the server socket's protocols if configured.
		if( serverSocket != null )
		{
			String allowedProtos = (sys != null) ? sys.GetParameter( "SSLAllowedProtocols", null ) : null;
			if (allowedProtos == null)
				Log.Info( "No SSLAllowedProtocols configured. ");
			else
				setServerSocketProtocols( serverSocket, allowedProtos );
		
		}
	}

	private static String[] getConfiguredCipherSuites(String[] desiredCipherSuites, PARAMACCESS sys) {
		if (sys != null) {
			String configuredCipherSuites = sys.GetParameter("EnabledCipherSuites", null);
			if (configuredCipherSuites != null) {
				Log.Info("Attempting to use custom ciphersuites=" + configuredCipherSuites + ".");
				desiredCipherSuites = configuredCipherSuites.split("\\s*,\\s*");
			}
		}
		return desiredCipherSuites;
	}

	/**
	 * Get the enabled cipher suites.  Although this is about the server, the implementation
	 * is just generic server/client SSL.
	 * @param supportedCipherSuites  the suites supported by the SslServer/'SslContext'
	 * @param sys  this is where we'll get configuration
	 * @return the configured suites
	 */
	private static String[] getDesiredCipherSuites(String[] supportedCipherSuites, PARAMACCESS sys, String dbgID) {
		// Default ciphersuites, used when no EnabledCipherSuites parameter is configured.
		CipherSuite[] suites = new CipherSuite[] {
				CipherSuite.TLS_RSA_WITH_AES_256_CBC_SHA,
				CipherSuite.TLS_DHE_RSA_WITH_AES_256_CBC_SHA,
				CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA,
				CipherSuite.TLS_DHE_RSA_WITH_AES_128_CBC_SHA
		};

		String[] desiredCipherSuites = new String[suites.length];
		for (int i = 0; i < suites.length; i++) {
			desiredCipherSuites[i] = suites[i].toString();
		}

		desiredCipherSuites = getEnabledCipherSuites(desiredCipherSuites, supportedCipherSuites, sys, dbgID);

		return desiredCipherSuites;
	}

	public static String[] getEnabledCipherSuites(String[] desiredCipherSuites, String[] supportedCipherSuites,
			PARAMACCESS sys, String dbgID) {
		/*
		 * We expect some of the configurable ciphersuites may not be usable, in which
		 * case we just log an error and still use the ciphersuites that can be used.
		 */
		desiredCipherSuites = getConfiguredCipherSuites(desiredCipherSuites, sys);
		List<String> supportedCipherSuitesList = Arrays.asList(supportedCipherSuites);
		List<String> desiredCipherSuitesList = new ArrayList<String>(Arrays.asList(desiredCipherSuites));
		List<String> unsupportedCipherSuitesList = new ArrayList<String>(desiredCipherSuitesList);
		boolean isListChanged = desiredCipherSuitesList.retainAll(supportedCipherSuitesList);
		if (isListChanged) {
			unsupportedCipherSuitesList.removeAll(supportedCipherSuitesList);
			desiredCipherSuites = desiredCipherSuitesList.toArray(new String[0]);
			Log.Error(dbgID + " Unsupported ciphersuites=" + unsupportedCipherSuitesList
					+ "; using supported=" + Arrays.toString(desiredCipherSuites) + ".");
		}
		return desiredCipherSuites;
	}

	
	private static String getParam( String keyNew, String keyOld, String defValue, PARAMACCESS params )
	{
		String old = params.GetParameter( keyOld, defValue );
		String ret = params.GetParameter( keyNew, old );
		
		return ret;
		
	}
	
	
	public static InitRetObj InitSSLContext( PARAMACCESS params, String dbgID )
	{
		Class<?> relativeToClass = null; // when trusting contextual resources
		
		EnableUnlimitedCipherStrength.enable( Log );
		
		// configure keystore and trust stores
		
		
		// defaults come from the JVM's javax.net.ssl properties
		String configuredKeystore 			= System.getProperty( "javax.net.ssl.keyStore" );
		String configuredKeystorePassword 	= System.getProperty( "javax.net.ssl.keyStorePassword" );
		String configuredTruststore 		= System.getProperty( "javax.net.ssl.trustStore" );
		String configuredTruststorePassword = System.getProperty( "javax.net.ssl.trustStorePassword" );
		String sslContextProtocol = "TLS";
		
		// configured parameters override those; new keys take precedence over old ones
		if( params != null )
		{
			configuredKeystore 			= getParam( "SSLKeystore", "ServerKeystore", configuredKeystore, params );
			configuredKeystorePassword 	= getParam( "SSLKeystorePassword", "ServerKeystorePassword", configuredKeystorePassword, params );
			configuredTruststore 		= getParam( "SSLTruststore", "ServerTruststore", configuredTruststore, params );
			configuredTruststorePassword = getParam( "SSLTruststorePassword", "ServerTruststorePassword", configuredTruststorePassword, params );
			
			sslContextProtocol = getParam( "SSLContextProtocol", "ServerContextProtocol", sslContextProtocol, params );
			
		}
        
		
		
		
		if (Log.IsInfoEnabled()) {
			CharSequence traceConfiguredKeystorePassword = maskString(configuredKeystorePassword);
			CharSequence traceConfiguredTruststorePassword = maskString(configuredTruststorePassword);
			Log.Info(dbgID + " -- Using keystore=" + configuredKeystore + ", password=" + traceConfiguredKeystorePassword + ". "
					+ " Using truststore=" + configuredTruststore + ", password=" + traceConfiguredTruststorePassword + ".");
		}

		
		KeyManager[] keyManagers = null;
		int numServerCerts = 0;
		if (configuredKeystore != null) {
			char[] pw = null;
			if (configuredKeystorePassword != null)
				pw = configuredKeystorePassword.toCharArray();
			
			KeyStore keystore = LoadKeystore(configuredKeystore, pw, dbgID + " keystore");
			KeyManagerFactory kmf;
			try {
				kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(keystore, pw); // possible RuntimeException (?)
				numServerCerts = keystore.size();
			}
			catch (Exception e) {
				throw new RuntimeException("Trouble initializing keystore:", e);
			}
			keyManagers = kmf.getKeyManagers(); // possible RuntimeException (?)
		}

		// trust managers
		
		TrustManager[] trustManagers = null;
		if ((configuredTruststore == null ) 
				&& weAreUsingBCFips() ) {
			Log.Info(dbgID + " -- Using embedded trust store for FIPS because none is specified.");
			relativeToClass = Util.class;
			
			configuredTruststore 		= BC_FIPS_LOCAL_KEYSTORE  ;
			configuredTruststorePassword 	= LOCAL_KEYSTORE_PW ;
		}
			
		if (configuredTruststore != null) {    
			char[] pw = null;
			if (configuredTruststorePassword != null)
				pw = configuredTruststorePassword.toCharArray();
			
			KeyStore truststore = LoadKeystore(
					configuredTruststore, pw, dbgID + " truststore", relativeToClass);
			TrustManagerFactory tmf;
			try {
				tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init(truststore);
			}
			catch (Exception e) {
				throw new RuntimeException("Trouble initializing truststore:", e);
			}
			trustManagers = tmf.getTrustManagers();
		}
		else {
			// No truststore configured: leave trustManagers null so that
			// the platform's default trust managers are used.
			Log.Info(dbgID + " -- No truststore configured; using the platform's default trust managers.");
		}
		
		// last, create the SSL context
		SSLContext sslc ;
		try {
			Log.Info( "{} -- Using SSL context protocol=\"{}\".", dbgID, sslContextProtocol);
			sslc = SSLContext.getInstance( sslContextProtocol );   
			
			Log.Debug(dbgID + " -- Got SSL context. Provider " + sslc.getProvider().getName() + " Protocol " + sslc.getProtocol());

			sslc.init(keyManagers, trustManagers, null); // possible RuntimeException
            // Restrict the parameters to TLSv1.1 and TLSv1.2.
            String []  protos = {"TLSv1.1","TLSv1.2"}; 
            sslc.getDefaultSSLParameters().setProtocols(protos);
            sslc.getSupportedSSLParameters().setProtocols(protos);
		}
		catch (Exception e) {
			throw new RuntimeException("SSLContext trouble: " + e.getMessage(), e);
		}

		return new InitRetObj( sslc, numServerCerts );
	}
	
	
	
	public static InitRetObj InitSSLContext( String dbgID )
	{
	    return InitSSLContext( null, dbgID );
	   
	}
	

	private static boolean isAnonSuiteEnabled(String[] enabledCipherSuites) {
		boolean isAnyAnon = false;
		final String ANON_INDICATOR = "_anon_";
		for (int i = 0; (! isAnyAnon) && (i < enabledCipherSuites.length); i++) {
			String suite = enabledCipherSuites[i];
			isAnyAnon = suite.contains(ANON_INDICATOR);
		}
		return isAnyAnon;
	}

	private static boolean weAreUsingBCFips() {
		Provider p = Security.getProvider(SunJSSEProviderName);
		if (p != null) {
			String pInfo = p.getInfo();
			// FIPS environments report BCFIPS in the provider info
			if (pInfo.contains("BCFIPS")) {
				return true;
			}
		}
		return false;
	}

	
	private static KeyStore LoadKeystore(InputStream storeStream, char[] storePassword, String purpose)
	{
		String keystoreType = NON_FIPS_KEYSTORE_TYPE; //  the default
		if( weAreUsingBCFips() )
			keystoreType = BC_FIPS_KEYSTORE_TYPE;
		
		Log.Debug(purpose + " -- Using type \"" + keystoreType + "\".");
		try {
			KeyStore keystore = KeyStore.getInstance( keystoreType );
			keystore.load(storeStream, storePassword);
			List<String> aliases = Collections.list( keystore.aliases() );
			Log.Info("{} Loaded aliases: {}", purpose, aliases);
			return keystore;
		}
		catch (Exception e) {
			throw new RuntimeException(purpose + " -- Failed to init:", e);
		}
	}





	/**
	 * Loads and returns a java keystore returned as a KeyStore object.
	 * <p>
	 * Exceptions generated are propagated via the RuntimeException. Specific to
	 * FIPS: The returned keystore might be of the BC-FIPS type if BC-FIPS 
	 * crypto is in use.  Otherwise the type of keystore is JKS.
	 * <p>
	 * @param storeLocation the filepath protocol string for the keystore
	 * @param storePassword the password needed to read the resource
	 * @param purpose what the keystore is for (keystore or truststore); and
	 *                this is not the type of java keystore!
	 * 
	 * @return The loaded keystore appropriate for FIPS or not.
	 * 
	 * @throws RuntimeException per description
	 */
	public static KeyStore LoadKeystore(String storeLocation, char[] storePassword, String purpose) {
		
		return LoadKeystore( storeLocation, storePassword, purpose, null );
	}

	public static KeyStore LoadKeystore(
			String storeLocation, char[] storePassword, String purpose, 
			Class relativeToThisClass ) {

		InputStream stream;
		try {		
			// based on protocol, loads from file or JAR or whatever
				stream = ResourceLoader.readResource( storeLocation, relativeToThisClass );
			
		}
		catch (IOException e) {
			throw new RuntimeException(
					"Could not load resource for " + purpose + "=\"" + storeLocation + "\":", e);
		}
		try {
			return LoadKeystore(stream, storePassword, purpose);
		}
		finally {
			if (stream != null) {
				try {
					stream.close();
				}
				catch (IOException e) {
					Log.Error("Trouble closing resource for " + purpose + ": ", e);
				}
			}
		}
	}



	/*
	 * Return a string of asterisks with the same length as the provided string
	 * 
	 * @param str string to be "masked"
	 * 
	 * @return string of asterisks that has the same length as provided string
	 */
	public static String maskString(String str) {
		if (str == null) {
			return String.valueOf(str);
		}

		StringBuilder buf = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			buf.append('*');
		}

		return buf.toString();
	}



	/*
	 * Logs a warning if anonymous ciphersuites are enabled.
	 * 
	 * @param enabledCipherSuites the ciphersuites to check
	 * 
	 * @param dbgID the server's identify, used for any message generated.
	 * 
	 * @return whether or not any of the concerning ciphersuites are enabled
	 */
	public static boolean warnIfAnonSuiteEnabled(String[] enabledCipherSuites, String dbgID) {
		boolean isAnonSuiteEnabled = isAnonSuiteEnabled(enabledCipherSuites);
		if (isAnonSuiteEnabled) {
			Log.Warn(dbgID +
					" WARNING - Anonymous ciphersuites are enabled, which are vulnerable to man-in-the-middle attacks.");
		}
		return isAnonSuiteEnabled;
	}
	
	
	/**
	 * Sets the protocols that the server will allow.
	 * @param sock the server socket
	 * @param protocols a set of space, comma or semicolon separated protocols,
	 *                  e.g., TLSv1.1 TLSv1.2.
	 */
	public static void setServerSocketProtocols( ServerSocket sock, String protocols )
	{
		String[] protoList = null;
		
		try
		{
			protoList = stringToList( protocols );
			((SSLServerSocket) sock).setEnabledProtocols( protoList );
			
			Log.Info( "Set enabled protocols to " + protocols );
		}
		catch (Exception e)
		{
			Log.Error( 
					"Exception " + e.getMessage() 
						+ " Trying to set SSL Protocols to " + protocols,
					e
					);
			throw new RuntimeException( "Could not set SSL Protocols to " + protocols, e );
		}
	}
	

	
	public static String[] stringToList( String str )
	{
		List<String> rc = compressNulls( str.split( "[ ,;]" ) );
	
		if( rc == null )
			rc = new ArrayList<String>();
		
		return rc.toArray( new String[0] );
	}
	
	private static List<String> compressNulls( String [] strs )
	{
		List<String> rc = null;
		
		// Sanity
		if( strs == null || strs.length <= 0 )
			return rc;
		
		rc = new ArrayList<String>();
		for ( String str : strs )
		{
			if ( str == null || str.isEmpty() )                        
				continue;
			
			rc.add( str );                                    
		}
		
		return rc;
	}
	
}
