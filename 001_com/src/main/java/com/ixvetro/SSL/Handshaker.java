package com.ixvetro.SSL;

import com.ixvetro.crypto.AlgorithmIdentifier;
import com.ixvetro.crypto.RSAPrivateKey;
import com.ixvetro.crypto.RSAPublicKey;
import com.ixvetro.crypto.SymmetricKey;
import com.ixvetro.crypto.ValidationException;
import com.ixvetro.utils.ByteUtils;

import java.io.IOException;
import java.util.Vector;

/*
 * Runs the client or the server side of the SSL handshake protocol
 */

class Handshaker {

    protected HandshakeCallback state;
    protected Connection connection;
    protected CertificateList random;
    private boolean resumed;

    protected HelloMessage helloMessage;
    protected ServerHello serverHello;
    protected ClientKeyExchange clientKeyExchange;
    protected ServerKeyExchange serverKeyExchange;
    protected CertificateRequest certificateRequest;
    protected CertificateVerifyMessage certificateVerify;
    protected ServerHelloDone serverHelloDone;
    protected Finished finished;
    protected KeyGenerator keyGenerator;
    private String serverHost;
    private int serverPort;

    public Handshaker(Connection connection, HandshakeCallback state,
                      HelloMessage helloMessage, ServerHello serverHello,
		      boolean resumed, CertificateList random)
        throws IOException {
        this.connection = connection;
        this.state = state;
        this.helloMessage = helloMessage;
        this.serverHello = serverHello;
        this.resumed = resumed;
        this.random = random;

        initKeyGenerator();
    }
    public void addSession() {
	ClientSessionCache sessionCache;
	
	SSLConfig sslContext = state.getConfig();
	if (!sslContext.isSessionCacheEnabled()) {
	    return;
	}


	sessionCache = sslContext.getClientSessionCache();
	if (sessionCache == null) {
	    sessionCache = SSLConfig.getGlobalClientSessionCache();
	    if (sessionCache ==  null) {
		if (connection.getSession().isDebug()) {
		    connection.getSession().debug("Creating a new global client session cache");
		}
		sessionCache = new HashtableSessionCache();
		SSLConfig.setGlobalClientSessionCache(sessionCache);
	    }
	}

	SessionParams sessionParams = connection.getSessionParams();
	if (connection.getSession().isDebug()) {
	    connection.getSession().debug("Client Session Params added to cache: Server Name: "
			   + serverHost + " Port: " 
			   + serverPort 
			   + " SessionID: " + sessionParams.getSessionID());
	}

	sessionCache.addSession(serverHost,  serverPort, sessionParams);

    }

    public void addServerSession() {
	ServerSessionCache sessionCache;
	
	SSLConfig sslContext = state.getConfig();
	if (!sslContext.isSessionCacheEnabled()) {
	    return;
	}

	sessionCache = sslContext.getServerSessionCache();
	if (sessionCache == null) {
	    if (connection.getSession().isDebug()) {
		connection.getSession().debug("Creating a new ServerSessionCache instance");
	    }
	    sessionCache = new HashtableSessionCache();
	    sslContext.setServerSessionCache(sessionCache);
	}
	
	SessionParams sessionParams = connection.getSessionParams();
	if (connection.getSession().isDebug()) {
	    connection.getSession().debug("Server session params added to cache: "
			   + "SessionID: " + sessionParams.getSessionID());
	}

	sessionCache.addSession(sessionParams);
	
    }

    private void clientHandshake ()
	throws IOException {
	
        if (!resumed) {

            readServerFlight();

            if (state.isCertificateRequested()) {
                sendCertificate();
            }

	    sendClientKeyExchange();
            computePreMasterSecret();

            // send certificate verify message only
            // if a certificate was requested and we have
            // a certificate of our own to send

            if (state.isCertificateRequested() && connection.getSession().getLocalCertificate() != null) {
                sendCertificateVerify();
            }
            connection.flushBuffer();

            generateKeyMaterial();

            // now change alert/protocol messages so they're encrypted...

            sendChangeCipherSpec();
            switchWriteState(false);

            sendFinished();
            readChangeCipherSpec();
            switchReadState(true);
            readFinished();
	    if(state.getConfig().isSessionCacheEnabled()) {
		addSession();
	    }
        } else {
            generateKeyMaterial();
            readChangeCipherSpec();
            switchReadState(false);
            readFinished();
            sendChangeCipherSpec();
            switchWriteState(true);
            sendFinished();
        }
    }

    void computePreMasterSecret ()
	throws IOException  {
        
	if(connection.getSession().getPendingCipherSpec().getKeyExchangeAlgorithm() != 0) {
	    if ((connection.getSession().getPendingCipherSpec().getKeyExchangeAlgorithm() ==
		 2)) {
		if(state.isClient()) {
		    keyGenerator.setPreMasterSecret(clientKeyExchange.computeClientDHSecret());
		} else {
		    keyGenerator.setPreMasterSecret(
			clientKeyExchange.computeServerDHSecret(serverKeyExchange.getDHPrivateKey()));
		}
	    } else {
		keyGenerator.setPreMasterSecret(clientKeyExchange.getPreMasterSecret());
	    }

	    // client random first, server random second
	    connection.getSession().setMasterSecret(keyGenerator.generateMasterSecret(
                      state.isClient() ?
                          connection.getSecurityParameters().getLocalRandom() :
                          connection.getSecurityParameters().getPeerRandom(),
                      state.isClient() ?
                          connection.getSecurityParameters().getPeerRandom() :
                          connection.getSecurityParameters().getLocalRandom()));
	    clientKeyExchange.clearPreMasterSecret();
	} else {
	    // no key exchange: use an empty secret
	    connection.getSession().setMasterSecret(new SymmetricKey(new byte[0]));
	}
    }

    
    void generateKeyMaterial ()
	throws IOException {

        keyGenerator.init(
                  connection.getSession().getMasterSecret(),
                  connection.getSession().getPendingCipherSpec(),
                  state.isClient(),
                  connection.getSecurityParameters().getLocalRandom(),
                  connection.getSecurityParameters().getPeerRandom());

        connection.getSecurityParameters().setKeyGenerator(keyGenerator);
	keyGenerator.generateKeys();
    }

    void initKeyGenerator()
	throws IOException  {

        keyGenerator =
            KeyGenerator.create(ProtocolVersion.SSL_V3, random,
                                              connection.getSession());
    }

    void close() 
	throws IOException {

	if (helloMessage != null)
	    helloMessage.reset();
	if (serverHello != null)
	    serverHello.clear();
	if (clientKeyExchange != null)
	    clientKeyExchange.clear();
	if (serverKeyExchange != null)
	    serverKeyExchange.clear();
	if (certificateVerify != null)
	    certificateVerify.clear();
    }

    public void doHandshake() throws IOException {

        if (state.isClient()) {
            clientHandshake();
        } else {
            serverHandshake();
        }
    }
    
    CertificateRequest getCertificateRequest() {

	return certificateRequest;
    }
    
    int readClientMessage(int expectedCodes[], Message msg)
         throws IOException {

	if (connection.getSession().isDebug())
	    connection.getSession().debug("Message type: " + msg.getContentType());

        boolean matchingCode = false;
        HandshakeMessage hm = null;

        // 22 = handshake, 21 = alert
        if (msg.getContentType() == 22) {
            hm = (HandshakeMessage) msg;
            if (connection.getSession().isDebug())
                connection.getSession().debug("Handshake Message type: " +
                                    hm.getBody().getHandshakeType());
            for (int i = 0; i < expectedCodes.length && !matchingCode; ++i) {
                if (hm.getBody().getHandshakeType() == expectedCodes[i]) {
                    matchingCode = true;
                }
            }
        } else if ( (msg.getContentType() == 21) &&
		   (((Alert)msg).getError() == Alert.Error.NO_CERTIFICATE)) {
                connection.getSession().setPeerCertificate((SSLCertificate)null);
            return 11;
        }
        
        if (!matchingCode)
            throw new SSLAlertException ("Unexpected message", "SSL_TLS",
             new Alert(Alert.Level.FATAL, Alert.Error.UNEXPECTED_MESSAGE));
        
        switch(hm.getBody().getHandshakeType()) {
            case 16: // client key exchange
                clientKeyExchange = (ClientKeyExchange) hm.getBody();
                checkClientCertificate();
                break;
            case 15: // certificate verify
                certificateVerify = (CertificateVerifyMessage) hm.getBody();
                break;
            case 11: // certificate
                connection.getSession().setPeerCertificate((SSLCertificate) (hm.getBody()));
                verifyClientCertificate();
                break;
            default:
                break;
        }
        
        return hm.getBody().getHandshakeType();
    }

    int readServerMessage(int expectedCodes[], Message msg)
         throws IOException {
	
	if (connection.getSession().isDebug())
	    connection.getSession().debug("Message type: " + msg.getContentType());

        boolean matchingCode = false;
        HandshakeMessage hm = null;
        
        if (msg.getContentType() == 22) {
            hm = (HandshakeMessage) msg;
            if (connection.getSession().isDebug()) 
                connection.getSession().debug("Handshake Message type: " +
                                    hm.getBody().getHandshakeType());
            for (int i = 0; i < expectedCodes.length && !matchingCode; ++i) {
                if (hm.getBody().getHandshakeType() == expectedCodes[i])
                    matchingCode = true;
            }
        }

        if (!matchingCode)
            throw new SSLAlertException ("Unexpected message", "SSL_TLS",
             new Alert(Alert.Level.FATAL, Alert.Error.UNEXPECTED_MESSAGE));
        
        switch(hm.getBody().getHandshakeType()) {
            case 13: // certificate request
                certificateRequest = (CertificateRequest) hm.getBody();
                requireClientCertificate();
                break;
            case 14: // server hello done
                serverHelloDone = (ServerHelloDone) hm.getBody();
                onServerHelloDone();  
                break;
            case 11: // certificate
                connection.getSession().setPeerCertificate((SSLCertificate) (hm.getBody()));
                verifyServerCertificate();
                break;
            case 12: // server key exchange
                serverKeyExchange = (ServerKeyExchange) hm.getBody();
                checkServerKeyExchange();
                break;
            default:
                break;
        }
        
        return hm.getBody().getHandshakeType();
    }

    void requireClientCertificate() throws IOException {
	
        if (connection.getSession().getPendingCipherSpec().getAuthenticationAlgorithm() ==
               0) {
            throw new SSLAlertException (
             "An anonymous server is requesting a client certificate",
             "SSL_TLS", new Alert(Alert.Level.FATAL, Alert.Error.UNEXPECTED_MESSAGE));
        }
        this.state.setCertificateRequested(true);
    }

    void readCertificateVerifyIfPresent() throws IOException  {

        if (connection.getSession().getPeerCertificate() == null) {
            return;
        }
        ASN1.OID oid = connection.getSession().getPeerCertificate()
            .getPublicKey().getAlgorithmIdentifier().getOID();
        if (oid.equals(AlgorithmIdentifier.rsaEncryption.getOID()) ||
            oid.equals(AlgorithmIdentifier.dsa.getOID()) ||
            oid.equals(AlgorithmIdentifier.dsaWithSHA1.getOID())
            ) {
            readClientMessage(
                              new int[] { 15 },
                              connection.readMessage(state));
            }
    }
    void readChangeCipherSpec() throws IOException  {
	
        // 20 = change cipher spec
        if (connection.readRecord().getContentType() !=
               20) {
            throw new SSLAlertException ("Unexpected message", "SSL_TLS",
             new Alert(Alert.Level.FATAL, Alert.Error.UNEXPECTED_MESSAGE));
        }
        connection.getSecurityParameters().receivedChangeCipherSpec();
        if (connection.getSession().isDebug()) 
            connection.getSession().debug("ChangeCipherSpec received");
    }
    void verifyClientCertificate () throws IOException {
        
        if ( (!state.getConfig().isClientAuthRequested()) ||
                (connection.getSession().getPendingCipherSpec().getAuthenticationAlgorithm() == 0)
                ) {
            throw new SSLAlertException ("Unexpected message", "SSL_TLS",
              new Alert(Alert.Level.FATAL, Alert.Error.UNEXPECTED_MESSAGE));
        }
       
        ASN1.OID oid = connection.getSession().getPeerCertificate()
            .getPublicKey().getAlgorithmIdentifier().getOID();
        if (oid.equals(AlgorithmIdentifier.rsaEncryption.getOID())) 
            ;
        else if (oid.equals(AlgorithmIdentifier.dsa.getOID())) 
            ;
        else if (oid.equals(AlgorithmIdentifier.dsaWithSHA1.getOID())) 
            ;
        else 
            throw new SSLAlertException (
                "Certificate of type " + connection.getSession().getPeerCertificate()
                .getPublicKey().getAlgorithmIdentifier() +
                " was received instead of RSA or DSA", "SSL_TLS",
                new Alert(Alert.Level.FATAL, Alert.Error.UNSUPPORTED_CERTIFICATE));

	if (connection.getSession().isDebug())
	    connection.getSession().debug(
            "Client certificate received: " + connection.getSession().getPeerCertificate());

        verifyCertificateChain(connection.getSession().getPeerCertificate());

    }
    
    void checkClientCertificate() throws IOException {
        
        if ((connection.getSession().getPeerCertificate() ==
               null) && state.getConfig().isClientAuthRequired()) {
            throw new SSLAlertException (
             "No client certificate received", "SSL_TLS",
             new Alert(Alert.Level.FATAL, Alert.Error.HANDSHAKE_FAILURE));
        }
    }

    void readClientKeyFlight() throws IOException {
	
        if (connection.getSession().getPendingCipherSpec().getKeyExchangeAlgorithm() != 0) {
            connection.getSession().setPeerCertificate((SSLCertificate)null);
            clientKeyExchange = null;
            int certCode = readClientMessage(
                              new int [] { 11, 16 },
                              connection.readMessage(state));
            if (certCode == 11) {
                readClientMessage(
                              new int [] { 16 },
                              connection.readMessage(state));
            }
        }
    }
    
    void readFinished() throws IOException {
	
        Message msg = connection.readMessage(state);

        // handshake message of type finished (20)
        if ( (msg.getContentType() == 22) &&
           (((HandshakeMessage)msg).getBody().getHandshakeType() ==
            20)
            ) {
	    if (connection.getSession().isDebug()) 
		connection.getSession().debug("Received " + msg);
	} else {
            throw new SSLAlertException ("Unexpected message", "SSL_TLS",
             new Alert(Alert.Level.FATAL, Alert.Error.UNEXPECTED_MESSAGE));
        }
    }

    void verifyServerCertificate() throws IOException {
	
        switch(connection.getSession().getPendingCipherSpec().getAuthenticationAlgorithm()) {
        case
        0 :
            throw new SSLAlertException (
		     "An anonymous server sent a certificate", "SSL_TLS", 
                    new Alert(Alert.Level.FATAL,
                              Alert.Error.UNEXPECTED_MESSAGE));
        case 1:
            if (!connection.getSession().getPeerCertificate().getPublicKey()
		.getAlgorithmIdentifier().getOID().equals(AlgorithmIdentifier.rsaEncryption.getOID())) {
                throw new SSLAlertException ("Certificate of type " + 
                                 connection.getSession().getPeerCertificate().getPublicKey().getAlgorithm() +
                                 " was received instead of RSA", "SSL_TLS",
                                 new Alert(Alert.Level.FATAL, Alert.Error.UNSUPPORTED_CERTIFICATE));
            }
            break;
        case
        3:
            if (!
                ((connection.getSession().getPeerCertificate().getPublicKey()
		  .getAlgorithmIdentifier().getOID()).equals(AlgorithmIdentifier.dsaWithSHA1.getOID())) &&
                !((connection.getSession().getPeerCertificate().getPublicKey()
		  .getAlgorithmIdentifier().getOID()).equals(AlgorithmIdentifier.dsa.getOID()))
                ) {
                throw new SSLAlertException ("Certificate of type " + 
                                 connection.getSession().getPeerCertificate().getPublicKey().getAlgorithm() +
                                 " was received instead of DSA", "SSL_TLS",
                                 new Alert(Alert.Level.FATAL, Alert.Error.UNSUPPORTED_CERTIFICATE));
            }
            break;
        default:
            break;
        }
                    
        verifyCertificateChain(connection.getSession().getPeerCertificate());
    }
    
    void onServerHelloDone() throws IOException {}

    void checkServerKeyExchange() throws IOException {

        if ( (connection.getSession().getPendingCipherSpec().getAuthenticationAlgorithm() != 0)
	     && (connection.getSession().getPeerCertificate() == null) ) {
            throw new SSLAlertException (
               "ServerKeyExchange received before certificate", "SSL_TLS",
               new Alert(Alert.Level.FATAL, Alert.Error.UNEXPECTED_MESSAGE));
        }
    }
    
    void readServerFlight() throws IOException {
	
	connection.getSession().setPeerCertificate((SSLCertificate)null);
	serverKeyExchange = null;
	certificateRequest = null;
	this.state.setCertificateRequested(false);
	serverHelloDone = null;
        
        // Each step reads one message; type 0 (hello request) is
        // accepted and skipped. 14 = server hello done.
        int expectedMessages[] = 
            new int []  { 11, 12, 14, 0 };
        int mType = 0;
        while (mType == 0) {
            mType = readServerMessage(expectedMessages, connection.readMessage(state));
        }

        if (connection.getSession().getPendingCipherSpec().getAuthenticationAlgorithm() != 0) {
            if (connection.getSession().getPeerCertificate() == null) {
                throw new SSLAlertException ("No certificate was received", "SSL_TLS",
                 new Alert(Alert.Level.FATAL, Alert.Error.HANDSHAKE_FAILURE));
            }
        }

        if(mType != 14) {
	    expectedMessages = 
                new int [] { 12, 13, 14, 0 };

	    mType = 0;
	    while (mType == 0) {
		mType = readServerMessage(expectedMessages, connection.readMessage(state));
	    }
	}

        if(connection.getSession().getPendingCipherSpec().getKeyExchangeAlgorithm() == 2) {
            if(serverKeyExchange == null) {
                throw new SSLAlertException ("No serverKeyExchange was received for DH", "SSL_TLS",
		       new Alert(Alert.Level.FATAL, Alert.Error.HANDSHAKE_FAILURE));
            }
        }

	if(mType != 14) {
	    expectedMessages = 
                new int [] { 13, 14, 0 };

	    mType = 0;
	    while (mType == 0) {
		mType = readServerMessage(expectedMessages, connection.readMessage(state));
	    }
	}
	
	if(mType != 14) {
	    expectedMessages = 
                new int [] { 14, 0 };

	    mType = 0;
	    while (mType == 0) {
		mType = readServerMessage(expectedMessages, connection.readMessage(state));
	    }
	}
    }

    void sendCertificateRequest () throws IOException  {
        
        if (!state.getConfig().isClientAuthRequested() ||
                (connection.getSession().getPendingCipherSpec().getAuthenticationAlgorithm() ==
               0)) {
            return;
        }
        
        certificateRequest =
            new CertificateRequest 
	    (state.getConfig().getCertificateTypes(),
	     state.getConfig().getCertificateAuthorities());
        
        connection.bufferMessage(new HandshakeMessage(certificateRequest),
                                 state);
        if (connection.getSession().isDebug()) 
            connection.getSession().debug(
               "Certificate request sent: " + certificateRequest);
    }

    void sendCertificateVerify ()
	throws IOException  {

        certificateVerify =
            CertificateVerifyMessage.create(ProtocolVersion.SSL_V3);
        
        certificateVerify.initSigning(state.getHandshakeHashes(), connection.getSession().getMasterSecret(),
                                      connection.getSession()
				      .getLocalCertificate().getPrivateKey(),
                                      state.getRandomSource(), random, connection.getSession());
        
        connection.bufferMessage(new HandshakeMessage(certificateVerify),
                                 state);

	if (connection.getSession().isDebug()) 
	    connection.getSession().debug(
            "CertificateVerify sent: " + certificateVerify);
    }

    void sendChangeCipherSpec() throws IOException {

        if (connection.hasBufferedInput() && connection.hasUnexpectedInput()) {
            connection.readRecord();

            throw new SSLAlertException ("Unexpected message", "SSL_TLS",
                                         new Alert (Alert.Level.FATAL,
                                                    Alert.Error.UNEXPECTED_MESSAGE));
        }
        connection.writeMessage(new ChangeCipherSpec());
        connection.getSecurityParameters().sentChangeCipherSpec();

	if (connection.getSession().isDebug())
	    connection.getSession().debug("ChangeCipherSpec sent");

    }

    void sendCertificate() throws IOException {
	
        Vector certs = state.getConfig().getCertificates();
        PKI.Name cas[] = certificateRequest.getCertificateAuthorities();

	if (certs == null || certs.size() == 0) {
	    connection.getSession().setLocalCertificate((SSLCertificate) null);
	}
	else if (cas.length == 0) {

            if (state.getConfig().isStrictCertificateSelection()) {
                connection.getSession().setLocalCertificate((SSLCertificate)
                                                        null);
            } else {
	    connection.getSession().setLocalCertificate((SSLCertificate)
		certs.elementAt(0));
            }
	}
	else {
	    boolean found = false;
	    for (int i = 0; i < certs.size() && !found; i++) {
		SSLCertificate cert = (SSLCertificate) certs.elementAt(i);
		for (int j = 0; j < cas.length && !found; j++) {
		    if (cas[j].equals(cert.rootCA().getSubjectName())) {
			connection.getSession().setLocalCertificate(
			      cert);
			found = true;
		    }
		}
	    }
	    if (!found) {
                if (state.getConfig().isStrictCertificateSelection()) {
                    connection.getSession().setLocalCertificate((SSLCertificate)
                                                            null);
                } else {
                    connection.getSession().setLocalCertificate((SSLCertificate)
                                    certs.elementAt(0));
                }
	    }
	}
	
        if (connection.getSession().getLocalCertificate()
            == null ) {
            connection.writeMessage
                (new Alert(Alert.Level.WARNING,
                           Alert.Error.NO_CERTIFICATE));
        } else {
            connection.bufferMessage(
				 new HandshakeMessage(
                             connection.getSession().getLocalCertificate()),
                                     state);
            if (connection.getSession().isDebug())
                connection.getSession().debug(
               "Certificate sent: " + connection.getSession().getLocalCertificate());
        }
    }
     
    void sendClientKeyExchange ()
	throws IOException  {
       
	clientKeyExchange = ClientKeyExchange.create(ProtocolVersion.SSL_V3);
	if (connection.getSession().getPendingCipherSpec().getKeyExchangeAlgorithm() !=0) {

	    if( connection
		.getSession().getPendingCipherSpec().getKeyExchangeAlgorithm() ==
		2 ) {
		clientKeyExchange.init(
		    serverKeyExchange.getDHPrime(),
		    serverKeyExchange.getDHGenerator(),
		    serverKeyExchange.getDHPublicValue(),
		    state.getRandomSource(),
		    random);
	    } else {
		clientKeyExchange.init(

		    serverKeyExchange == null ? 
                        connection.getSession().getPeerCertificate().getPublicKey() :
                        serverKeyExchange.getRSAPublicKey(),
		    state.getClientVersion(),
		    state.getRandomSource(),
		    random);
	    }
	    
	    connection
		.bufferMessage(
			       new HandshakeMessage(clientKeyExchange),
			       state);
	    if (connection.getSession().isDebug())
		connection.getSession().debug(
		    "ClientKeyExchange sent: " + clientKeyExchange);
	}
    }

    void sendFinished() throws IOException {

        finished =
	    new SSL3Finished(
				     state.isClient(),
				     state.getHandshakeHashes(),
				     connection.getSession().getMasterSecret(),
				     random);

	if (connection.hasBufferedInput() && connection.hasUnexpectedInput()) {
	    connection.readRecord();
	    throw new SSLAlertException ("Unexpected message", "SSL_TLS",
	       new Alert (Alert.Level.FATAL, Alert.Error.UNEXPECTED_MESSAGE));
	}

	connection.writeMessageAndNotify(
	    new HandshakeMessage(finished), state);
	if (connection.getSession().isDebug())
	    connection.getSession().debug(
                                 "Finished sent: " + finished);
    }

    void sendServerCertificate() throws IOException {

        if (connection.getSession().getPendingCipherSpec().getAuthenticationAlgorithm() != 0) {
	    
	    if (connection.getSession()
		    .getLocalCertificate() ==
		null)
		throw new SSLAlertException (
                    "No server certificate set", "SSL_TLS", 
		    new Alert(Alert.Level.FATAL,
			      Alert.Error.HANDSHAKE_FAILURE));
	    
	    if ( (connection.getSession().getPendingCipherSpec().getAuthenticationAlgorithm() ==
               1) &&
		!connection.getSession()
               .getLocalCertificate().getPublicKey()
               .getAlgorithmIdentifier().getOID().equals(AlgorithmIdentifier.rsaEncryption.getOID())) {
		throw new SSLAlertException (
                     "RSA server certificate expected, " +
		     connection.getSession()
               .getLocalCertificate().getPublicKey().getAlgorithmIdentifier() + " present", 
                     "SSL_TLS", 
                     new Alert(Alert.Level.FATAL,
				Alert.Error.HANDSHAKE_FAILURE));
	    }
            
	    if ( (connection.getSession().getPendingCipherSpec().getAuthenticationAlgorithm() ==
               3) &&
		!connection.getSession()
               .getLocalCertificate().getPublicKey()
               .getAlgorithmIdentifier().getOID().equals(AlgorithmIdentifier.dsa.getOID())
		&& !connection.getSession()
               .getLocalCertificate().getPublicKey()
               .getAlgorithmIdentifier().getOID().equals(AlgorithmIdentifier.dsaWithSHA1.getOID())
		) {
		throw new SSLAlertException (
                    "DSA server certificate expected, " +
		    connection.getSession()
              .getLocalCertificate().getPublicKey().getAlgorithmIdentifier() + " present", "SSL_TLS", 
              new Alert(Alert.Level.FATAL,
                          Alert.Error.HANDSHAKE_FAILURE));
	    }
	    
	    connection.bufferMessage(
				 new HandshakeMessage(
		     connection.getSession().getLocalCertificate()),
				 state);
	    if (connection.getSession().isDebug())
	    connection.getSession().debug(
		"Server certificate sent: " + connection.getSession().getLocalCertificate());
	}
    }

    void sendServerHelloDone() throws IOException {

        connection.bufferMessage(new HandshakeMessage(new ServerHelloDone()),
                                 state);
	if (connection.getSession().isDebug())
	    connection.getSession().debug("ServerHelloDone sent");
    }

    void sendServerKeyExchange() 
	throws IOException {
        
	if (connection.getSession().getPendingCipherSpec().getKeyExchangeAlgorithm()  ==           
               2) {
	    serverKeyExchange =  new ServerKeyExchange
		(state.getRandomSource(),
		 state.getConfig().getDHParams(),
		 state.getConfig().getDHKeySize(),
		 connection.getSession().getPendingCipherSpec(),
		 connection.getSession().getLocalCertificate(),
		 connection.getSecurityParameters().getLocalRandom(),
		 connection.getSecurityParameters().getPeerRandom(),
		 random);
	    
	    connection.bufferMessage(new HandshakeMessage(
				      serverKeyExchange),
				     state);

	    if (connection.getSession().isDebug())
	    connection.getSession().debug(
			"Server key exchange sent: " + serverKeyExchange);
	} else if ((connection.getSession().getPendingCipherSpec().getKeyExchangeAlgorithm() ==
                    1) &&
		   connection.getSession()
		   .getPendingCipherSpec().getWriteCipher().isExportable()
		   && 
		   (ByteUtils.bitLength(((RSAPublicKey)
		     connection.getSession().getLocalCertificate()
		     .getBottomCert().getPublicKey()).getModulus())
		    > connection.getSession()
		    .getPendingCipherSpec().getWriteCipher().getExportKeyLimit())
		   &&
		   (state.getConfig().getEphemeralRSAKey() != null)
		   ) {
            // export cipher with a certificate key that is too long:
            // send a temporary RSA key instead
            RSAPrivateKey efKey = state.getConfig().getEphemeralRSAKey();
	    
	    RSAPublicKey tmpKey =
		new RSAPublicKey(
			      efKey.getModulus(), efKey.getPublicExponent());
	    serverKeyExchange = new ServerKeyExchange
		(tmpKey,
		 connection.getSession().getPendingCipherSpec(),
		 connection.getSession().getLocalCertificate(),
		 connection.getSecurityParameters().getLocalRandom(),
		 connection.getSecurityParameters().getPeerRandom(),
		 random);
	    
	    connection.bufferMessage(new HandshakeMessage(
				      serverKeyExchange),
				     state);

       	    if (connection.getSession().isDebug())
	    connection.getSession().debug(
			"Server key exchange sent: " + serverKeyExchange);
	}
    }
    
    private void serverHandshake() 
	throws IOException {
        
        if (!resumed) {
            sendServerCertificate();
	    sendServerKeyExchange();
            sendCertificateRequest();
            sendServerHelloDone();
            connection.flushBuffer();
            readClientKeyFlight();
            computePreMasterSecret();
            readCertificateVerifyIfPresent ();
            generateKeyMaterial();
            readChangeCipherSpec();
            switchReadState(false);
            readFinished();
            sendChangeCipherSpec();
            switchWriteState(true);
            sendFinished();
	    if(state.getConfig().isSessionCacheEnabled()) {
		addServerSession();
	    }
        } else {
            generateKeyMaterial();
            sendChangeCipherSpec();
            switchWriteState(false);
            sendFinished();
            readChangeCipherSpec();
            switchReadState(true);
            readFinished();
        }
    }

    void switchReadState(boolean full) throws IOException {
	
        CipherState oldReadState =
            connection.getSession().getPendingCipherSpec()
          .getReadCipher();

        oldReadState.initRead(connection.getSecurityParameters());

        if (full) {
	    connection.getSession().getCurrentCipherSpec().getReadCipher().clear();
            connection.getSession().setCurrentCipherSpec(
                           connection.getSession().getPendingCipherSpec());
            connection.getSession().setPendingCipherSpec((CipherSpec)null);
	    if (connection.getSession().isDebug()) 
                connection.getSession().debug(
                   "cipherSpec = " + connection.getSession()
               .getCurrentCipherSpec());
        } else {
            connection.getSession().getCurrentCipherSpec().getReadCipher().clear();
	    connection.getSession().getCurrentCipherSpec().setReadCipher(oldReadState);
        }
    }

    void switchWriteState(boolean full) throws IOException  {
	
        CipherState oldSendState =
            connection.getSession().getPendingCipherSpec()
            .getWriteCipher();
        oldSendState.initWrite(connection.getSecurityParameters());

	if (full) {
	    connection.getSession().getCurrentCipherSpec().getWriteCipher().clear();
            connection.getSession().setCurrentCipherSpec(
                           connection.getSession().getPendingCipherSpec());
            connection.getSession().setPendingCipherSpec((CipherSpec)null);
	    if (connection.getSession().isDebug()) 
                connection.getSession().debug(
                   "cipherSpec = " + connection.getSession()
               .getCurrentCipherSpec());
        } else {
            connection.getSession().getCurrentCipherSpec().getWriteCipher().clear();
	    connection.getSession().getCurrentCipherSpec().setWriteCipher(oldSendState);
        }
    }

    public void setServerAddress(String sHost, int sPort) {
        serverHost = sHost;
        serverPort = sPort;
    }

    void verifyCertificateChain(SSLCertificate cert) throws IOException {

	if (cert.getCertificateList().size() == 0) {
	    // a certificate message must carry at least one certificate
	    throw new SSLAlertException("Certificate chain is empty",
					"SSL_TLS",
					new Alert (Alert.Level.FATAL,
						   Alert.Error.BAD_CERTIFICATE));
	}

	if (connection.getSession().isDebug()) {
	    connection.getSession().debug("Verifying certificate chain: \n");
	    for (int i = 0; i < cert.getCertificateList().size(); i++) {
		connection.getSession().debug (
		    cert.getCertificateList().elementAt(i) + "\n");
	    }
	}

	PKI.X509Cert bottomCert = cert.getBottomCert();
	if (state.getConfig().isHostNameVerificationEnabled() &&
	    state.isClient()) {
	    String serverName = cert.getHostName();
	    String certName = ((PKI.Name) bottomCert.getSubject()).getCommonName();
	    if (certName == null || !serverName.equals(certName)) {
		throw new SSLAlertException ("Certificate contains invalid host name",
					     "SSL_TLS", 
					     new Alert (Alert.Level.FATAL, 
							Alert.Error.BAD_CERTIFICATE));
	    }
	}

	PKI.ChainValidator tm = state.getConfig().getChainValidator();
	if (tm != null) {

	    try {
		if (tm.validate(cert.getCertificateList(), null)
		    .find(new PKI.IssuerSerial(bottomCert.getIssuer(),
					       bottomCert.getSerialNumber())) == null) {
		throw new SSLAlertException("Certificate is missing",
					    "SSL_TLS", 
					    new Alert (Alert.Level.FATAL, 
						       Alert.Error.CERTIFICATE_UNKNOWN));
		} 
	    } catch (ValidationException e) {
		throw new SSLAlertException(e.toString(),
					    "SSL_TLS", 
					    new Alert (Alert.Level.FATAL, 
						       Alert.Error.BAD_CERTIFICATE));
	    }

	} else {
	
	    TrustStore trustStore = state.getConfig().getTrustStore();
	
	    trustStore.add(state.getConfig().getTrustedCertificates());
	    trustStore.add(state.getConfig().getCRLs());
	    
	
	    int verifyResult = trustStore.verify(cert);
	    switch(verifyResult) {
	    case 0: // valid
		if (connection.getSession().isDebug())
		    connection.getSession().debug("Certificate is valid");
		break;
	    case 1: // invalid
		throw new SSLAlertException("Certificate is invalid", "SSL_TLS",
					    new Alert(Alert.Level.FATAL, Alert.Error.BAD_CERTIFICATE));
        
	    case 
	    2: // unsupported type
		throw new SSLAlertException("Certificate is unsupported", "SSL_TLS",
					    new Alert(Alert.Level.FATAL, Alert.Error.UNSUPPORTED_CERTIFICATE));
	    case 
	    3: // revoked
		throw new SSLAlertException("Certificate has been revoked", "SSL_TLS",
					    new Alert(Alert.Level.FATAL, Alert.Error.CERTIFICATE_REVOKED));
	    case 4: // expired
		throw new SSLAlertException("Certificate has expired", "SSL_TLS",
					    new Alert(Alert.Level.FATAL, Alert.Error.CERTIFICATE_EXPIRED));
	    default:
		throw new SSLAlertException("Unknown error processing certificate",
					    "SSL_TLS", 
					    new Alert(Alert.Level.FATAL, Alert.Error.CERTIFICATE_UNKNOWN));
	    }
	}    
    }
}
