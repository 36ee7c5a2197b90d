/*
 * Drives one SSL 3.0 handshake for a Connection, as the client or the server depending on whether
 * the callback state is outbound. Each side runs a fixed sequence of send and read steps. Outgoing
 * handshake messages are buffered until a flush, and each incoming message is checked against the
 * handshake types allowed at that point, then stored in the message fields or on the connection
 * state. The key exchange object built in the constructor turns the key exchange messages into a
 * master secret and derives the key block. The pending cipher spec is then switched in one
 * direction at a time around the ChangeCipherSpec and Finished messages. A full handshake may end
 * by storing the session parameters in a client or server session cache; a resumed one goes
 * straight to key derivation.
 */
package com.ixvetro.SSL;

import com.ixvetro.crypto.Algorithms;
import com.ixvetro.crypto.RsaPrivateKey;
import com.ixvetro.crypto.RsaPublicKeyData;
import com.ixvetro.crypto.SecretData;
import com.ixvetro.crypto.ValidationException;
import com.ixvetro.utils.ByteUtils;

import asn1.ASN1ObjectIdentifier;
import x509.extensions.DistinguishedName;
import x509.extensions.IssuerAndSerial;
import x509.extensions.X509Certificate;

import java.io.IOException;
import java.util.Vector;

/*
 * Runs the client or the server side of the SSL handshake protocol
 */

class Handshaker {

    /**
     * Callback state shared with the connection: it tells which side this is (isOutbound), carries
     * the config, random source and running handshake bytes, and holds the active flag that
     * readServerFlight clears and requireClientCertificate sets.
     */
    protected HandshakeCallback state;
    protected Connection connection;
    protected CertificateList certificateList;
    /**
     * When true, both sides skip the certificate and key exchange messages and go directly to key
     * derivation and the ChangeCipherSpec/Finished exchange.
     */
    private boolean resumed;

    protected HelloMessage helloMessage;
    protected ServerHello serverHello;
    protected ClientKeyExchange clientKeyExchange;
    protected ServerKeyExchange serverKeyExchange;
    protected CertificateRequest certificateRequest;
    protected CertificateVerifyMessage certificateVerify;
    protected ServerHelloDone serverHelloDone;
    protected Finished finished;
    /**
     * Built once in the constructor; it receives the premaster secret in computePreMasterSecret,
     * derives the key block in generateKeyMaterial and is then handed to the protocol context.
     */
    protected KeyExchange keyGenerator;
    /**
     * Key for the client session cache, set only through setServerAddress; without that call the
     * fields keep their defaults, a null host and port 0.
     */
    private String serverHost;
    private int serverPort;

    public Handshaker(Connection connection, HandshakeCallback state,
                      HelloMessage helloMessage, ServerHello serverHello,
		      boolean resumed, CertificateList certificateList)
        throws IOException {
        this.connection = connection;
        this.state = state;
        this.helloMessage = helloMessage;
        this.serverHello = serverHello;
        this.resumed = resumed;
        this.certificateList = certificateList;

        // The key exchange object must exist before any handshake step, since
        // computePreMasterSecret and generateKeyMaterial use it without a null check.
        initKeyGenerator();
    }
    /**
     * Stores the client's session parameters under the server host and port. The cache is chosen
     * in order: the config's own client cache, then the global one on SSLConfig, and if neither
     * exists a new HashtableSessionCache is created and installed as the global cache so later
     * lookups find it.
     */
    public void addSession() {
	SessionCache2 sessionCache;
	
	SSLConfig config = state.getConfig();
	if (!config.isSessionCacheEnabled()) {
	    return;
	}


	sessionCache = config.getClientSessionCache();
	if (sessionCache == null) {
	    sessionCache = SSLConfig.getGlobalClientSessionCache();
	    if (sessionCache ==  null) {
		if (connection.getConnectionState().isTraceEnabled()) {
		    connection.getConnectionState().writeLine("Creating a new global client session cache");
		}
		sessionCache = new HashtableSessionCache();
		SSLConfig.setGlobalClientSessionCache(sessionCache);
	    }
	}

	SessionParams sessionParams = connection.getSessionParams();
	if (connection.getConnectionState().isTraceEnabled()) {
	    connection.getConnectionState().writeLine("Client Session Params added to cache: Server Name: "
			   + serverHost + " Port: " 
			   + serverPort 
			   + " SessionID: " + sessionParams.getSessionID());
	}

	sessionCache.addSession(serverHost,  serverPort, sessionParams);

    }

    /**
     * Server counterpart of addSession: entries are keyed by the session parameters alone, and a
     * missing server cache is created and stored on this config rather than globally.
     */
    public void addServerSession() {
	SessionCache sessionCache;
	
	SSLConfig config = state.getConfig();
	if (!config.isSessionCacheEnabled()) {
	    return;
	}

	sessionCache = config.getServerSessionCache();
	if (sessionCache == null) {
	    if (connection.getConnectionState().isTraceEnabled()) {
		connection.getConnectionState().writeLine("Creating a new ServerSessionCache instance");
	    }
	    sessionCache = new HashtableSessionCache();
	    config.setServerSessionCache(sessionCache);
	}
	
	SessionParams sessionParams = connection.getSessionParams();
	if (connection.getConnectionState().isTraceEnabled()) {
	    connection.getConnectionState().writeLine("Server session params added to cache: "
			   + "SessionID: " + sessionParams.getSessionID());
	}

	sessionCache.addSession(sessionParams);
	
    }

    /**
     * Full handshake: read the server's flight, answer a certificate request, send the key
     * exchange, derive the master secret, optionally sign the handshake, then flush. The client
     * switches its write direction first and sends Finished before reading the server's
     * ChangeCipherSpec and Finished. On resumption the server's ChangeCipherSpec and Finished come
     * first, so the read side is switched partially and the write side last and fully.
     */
    private void clientHandshake ()
	throws IOException {
	
        if (!resumed) {

            readServerFlight();

            if (state.isActive()) {
                // isActive is true only after readServerFlight saw a CertificateRequest, which
                // also stored certificateRequest, so sendCertificate can read its authority list.
                sendCertificate();
            }

	    sendClientKeyExchange();
            // Must run before sendCertificateVerify, which signs using the master secret set here.
            computePreMasterSecret();

            // send certificate verify message only
            // if a certificate was requested and we have
            // a certificate of our own to send

            if (state.isActive() && connection.getConnectionState().getLocalCert() != null) {
                sendCertificateVerify();
            }
            // Certificate, ClientKeyExchange and CertificateVerify were only buffered; they go out
            // here, before the ChangeCipherSpec is written.
            connection.flushBuffer();

            generateKeyMaterial();

            // now change alert/protocol messages so they're encrypted...

            sendChangeCipherSpec();
            // Partial switch: only the pending spec's write cipher is put into use, and the
            // pending spec is kept for switchReadState(true), which promotes it and empties the
            // pending slot.
            switchWriteState(false);

            sendFinished();
            readChangeCipherSpec();
            switchReadState(true);
            readFinished();
	    // Only the full branch reaches this call, so a resumed session is not stored again.
	    if(state.getConfig().isSessionCacheEnabled()) {
		addSession();
	    }
        } else {
            // No key exchange takes place, so key derivation uses the master secret already on the
            // connection state.
            generateKeyMaterial();
            readChangeCipherSpec();
            switchReadState(false);
            readFinished();
            sendChangeCipherSpec();
            switchWriteState(true);
            sendFinished();
        }
    }

    /**
     * Turns the key exchange into the connection's master secret. For key exchange kind 2 the
     * client reads back the premaster it generated in sendClientKeyExchange, while the server
     * computes it from the received ClientKeyExchange and the key agreement in its own
     * serverKeyExchange. Any other nonzero kind takes the premaster from the ClientKeyExchange.
     * Kind 0 means no key exchange and sets an empty master secret.
     */
    void computePreMasterSecret ()
	throws IOException  {
        
	if(connection.getConnectionState().getReadSpec().getKeyExchange() != 0) {
	    if ((connection.getConnectionState().getReadSpec().getKeyExchange() ==
		 2)) {
		if(state.isOutbound()) {
		    keyGenerator.setPreMasterSecret(clientKeyExchange.getPreMasterSecret());
		} else {
		    keyGenerator.setPreMasterSecret(
			clientKeyExchange.computeSecret(serverKeyExchange.getKeyAgreement()));
		}
	    } else {
		// On the server this is the ClientKeyExchange read in readClientKeyFlight; on the client
		// it is the one built in sendClientKeyExchange.
		keyGenerator.setPreMasterSecret(clientKeyExchange.getPreMasterSecret());
	    }

	    // client random first, server random second
	    connection.getConnectionState().setMasterSecret(keyGenerator.computeMasterSecret(
                      state.isOutbound() ?
                          connection.getProtocolContext().getLocalRandom() :
                          connection.getProtocolContext().getPeerRandom(),
                      state.isOutbound() ?
                          connection.getProtocolContext().getPeerRandom() :
                          connection.getProtocolContext().getLocalRandom()));
	    // Both sides pass the client random first: a client its local random, a server its peer
	    // random, so they derive the same master secret. The ClientKeyExchange is reset once its
	    // secret has been used.
	    clientKeyExchange.reset();
	} else {
	    // no key exchange: use an empty secret
	    connection.getConnectionState().setMasterSecret(new SecretData(new byte[0]));
	}
    }

    
    /**
     * Derives the key block into the pending spec (getReadSpec) from the master secret, which side
     * this is and both randoms. It then registers the key exchange on the protocol context, which
     * switchReadState and switchWriteState pass to initRead and initWrite.
     */
    void generateKeyMaterial ()
	throws IOException {

        keyGenerator.deriveKeyBlock(
                  connection.getConnectionState().getMasterSecret(),
                  connection.getConnectionState().getReadSpec(),
                  state.isOutbound(),
                  connection.getProtocolContext().getLocalRandom(),
                  connection.getProtocolContext().getPeerRandom());

        connection.getProtocolContext().setKeyGenerator(keyGenerator);
    }

    void initKeyGenerator()
	throws IOException  {

        keyGenerator =
            KeyExchange.create(ProtocolVersion.SSL_V3, certificateList,
                                              connection.getConnectionState());
    }

    /**
     * Resets the hello, key exchange and certificate verify messages that were set; null fields
     * are skipped. certificateRequest, serverHelloDone and finished are left untouched.
     */
    void close() 
	throws IOException {

	if (helloMessage != null)
	    helloMessage.reset();
	if (serverHello != null)
	    serverHello.clear();
	if (clientKeyExchange != null)
	    clientKeyExchange.reset();
	if (serverKeyExchange != null)
	    serverKeyExchange.clear();
	if (certificateVerify != null)
	    certificateVerify.clear();
    }

    /**
     * Runs the side matching isOutbound to completion; protocol errors found along the way are
     * thrown as SSLAlertException carrying the fatal alert.
     */
    public void doHandshake() throws IOException {

        if (state.isOutbound()) {
            clientHandshake();
        } else {
            serverHandshake();
        }
    }
    
    /**
     * Returns the request built by sendCertificateRequest on a server or read in readServerFlight
     * on a client; null when none was exchanged.
     */
    CertificateRequest getCertificateRequest() {

	return certificateRequest;
    }
    
    /**
     * Checks one message read on the server against the allowed handshake types and records its
     * body. A NO_CERTIFICATE alert is accepted whatever the expected codes; it clears the peer
     * certificate and returns 11, so callers treat it as the certificate step. Any other message
     * that is not a handshake message of an expected type ends with a fatal UNEXPECTED_MESSAGE.
     * Returns the handshake type read.
     */
    int readClientMessage(int expectedCodes[], Message msg)
         throws IOException {

	if (connection.getConnectionState().isTraceEnabled())
	    connection.getConnectionState().writeLine("Message type: " + msg.getType());

        boolean matchingCode = false;
        HandshakeMessage hm = null;

        // 22 = handshake, 21 = alert
        if (msg.getType() == 22) {
            hm = (HandshakeMessage) msg;
            if (connection.getConnectionState().isTraceEnabled())
                connection.getConnectionState().writeLine("Handshake Message type: " +
                                    hm.getBody().getHandshakeType());
            // Stops at the first match, so the order of expectedCodes does not matter.
            for (int i = 0; i < expectedCodes.length && !matchingCode; ++i) {
                if (hm.getBody().getHandshakeType() == expectedCodes[i]) {
                    matchingCode = true;
                }
            }
        } else if ( (msg.getType() == 21) &&
		   (((Alert)msg).getError() == Alert.Error.NO_CERTIFICATE)) {
                connection.getConnectionState().setPeerCert((SSLCertificate)null);
            return 11;
        }
        
        // hm is null only for non-handshake messages, which never set matchingCode, so the switch
        // below always has a handshake body.
        if (!matchingCode)
            throw new SSLAlertException ("Unexpected message", "SSL_TLS",
             new Alert(Alert.Level.FATAL, Alert.Error.UNEXPECTED_MESSAGE));
        
        switch(hm.getBody().getHandshakeType()) {
            case 16: // client key exchange
                clientKeyExchange = (ClientKeyExchange) hm.getBody();
                // Once the key exchange arrives no certificate can follow, so a missing
                // certificate is judged here.
                checkClientCertificate();
                break;
            case 15: // certificate verify
                certificateVerify = (CertificateVerifyMessage) hm.getBody();
                break;
            case 11: // certificate
                connection.getConnectionState().setPeerCert((SSLCertificate) (hm.getBody()));
                // verifyClientCertificate rejects the certificate outright when client
                // authentication was not requested.
                verifyClientCertificate();
                break;
            default:
                break;
        }
        
        return hm.getBody().getHandshakeType();
    }

    /**
     * Client counterpart of readClientMessage: here any non-handshake message, alerts included,
     * ends the handshake. Each accepted body is stored and checked immediately, and type 0 is
     * returned unchanged so readServerFlight can loop past it.
     */
    int readServerMessage(int expectedCodes[], Message msg)
         throws IOException {
	
	if (connection.getConnectionState().isTraceEnabled())
	    connection.getConnectionState().writeLine("Message type: " + msg.getType());

        boolean matchingCode = false;
        HandshakeMessage hm = null;
        
        if (msg.getType() == 22) {
            hm = (HandshakeMessage) msg;
            if (connection.getConnectionState().isTraceEnabled()) 
                connection.getConnectionState().writeLine("Handshake Message type: " +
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
                // Stored before requireClientCertificate so sendCertificate can later read the
                // requested authorities.
                requireClientCertificate();
                break;
            case 14: // server hello done
                serverHelloDone = (ServerHelloDone) hm.getBody();
                onServerHelloDone();  
                break;
            case 11: // certificate
                connection.getConnectionState().setPeerCert((SSLCertificate) (hm.getBody()));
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

    /**
     * A server with certificate type 0 may not ask the client for a certificate; otherwise the
     * active flag is set, which makes clientHandshake send a certificate and, if one was chosen, a
     * CertificateVerify.
     */
    void requireClientCertificate() throws IOException {
	
        if (connection.getConnectionState().getReadSpec().getServerCertType() ==
               0) {
            throw new SSLAlertException (
             "An anonymous server is requesting a client certificate",
             "SSL_TLS", new Alert(Alert.Level.FATAL, Alert.Error.UNEXPECTED_MESSAGE));
        }
        this.state.setActive(true);
    }

    /**
     * A CertificateVerify is read only when the client sent a certificate whose key OID is one of
     * the three accepted by verifyClientCertificate; then exactly one message of type 15 must
     * follow. After a NO_CERTIFICATE alert the peer certificate is null and nothing is read.
     */
    void readCertificateVerifyIfPresent() throws IOException  {

        if (connection.getConnectionState().getPeerCert() == null) {
            return;
        }
        ASN1ObjectIdentifier oid = connection.getConnectionState().getPeerCert()
            .getPublicKey().getAlgId().getOid();
        if (oid.equals(Algorithms.PKCS1_1_1.getOid()) ||
            oid.equals(Algorithms.X957_1.getOid()) ||
            oid.equals(Algorithms.X957_3.getOid())
            ) {
            readClientMessage(
                              new int[] { 15 },
                              connection.readMessage(state));
            }
    }
    /**
     * Reads the record in plain form and requires type 20; the protocol context is notified before
     * the caller switches the read cipher.
     */
    void readChangeCipherSpec() throws IOException  {
	
        // 20 = change cipher spec
        if (connection.readPlainMessage().getType() !=
               20) {
            throw new SSLAlertException ("Unexpected message", "SSL_TLS",
             new Alert(Alert.Level.FATAL, Alert.Error.UNEXPECTED_MESSAGE));
        }
        connection.getProtocolContext().receivedChangeCipherSpec();
        if (connection.getConnectionState().isTraceEnabled()) 
            connection.getConnectionState().writeLine("ChangeCipherSpec received");
    }
    /**
     * A certificate from the client is allowed only when the config requests client authentication
     * and the server certificate type is not 0. The empty branches accept the RSA OID and the two
     * DSA OIDs; any other key algorithm is rejected as unsupported before the chain is checked.
     */
    void verifyClientCertificate () throws IOException {
        
        if ( (!state.getConfig().isClientAuthRequested()) ||
                (connection.getConnectionState().getReadSpec().getServerCertType() == 0)
                ) {
            throw new SSLAlertException ("Unexpected message", "SSL_TLS",
              new Alert(Alert.Level.FATAL, Alert.Error.UNEXPECTED_MESSAGE));
        }
       
        ASN1ObjectIdentifier oid = connection.getConnectionState().getPeerCert()
            .getPublicKey().getAlgId().getOid();
        if (oid.equals(Algorithms.PKCS1_1_1.getOid())) 
            ;
        else if (oid.equals(Algorithms.X957_1.getOid())) 
            ;
        else if (oid.equals(Algorithms.X957_3.getOid())) 
            ;
        else 
            throw new SSLAlertException (
                "Certificate of type " + connection.getConnectionState().getPeerCert()
                .getPublicKey().getAlgId() +
                " was received instead of RSA or DSA", "SSL_TLS",
                new Alert(Alert.Level.FATAL, Alert.Error.UNSUPPORTED_CERTIFICATE));

	if (connection.getConnectionState().isTraceEnabled())
	    connection.getConnectionState().writeLine(
            "Client certificate received: " + connection.getConnectionState().getPeerCert());

        verifyCertificateChain(connection.getConnectionState().getPeerCert());

    }
    
    /**
     * Runs when the ClientKeyExchange arrives. A null peer certificate then fails with
     * HANDSHAKE_FAILURE if client authentication is required; if it is only requested, the
     * certificate may be absent.
     */
    void checkClientCertificate() throws IOException {
        
        if ((connection.getConnectionState().getPeerCert() ==
               null) && state.getConfig().isClientAuthRequired()) {
            throw new SSLAlertException (
             "No client certificate received", "SSL_TLS",
             new Alert(Alert.Level.FATAL, Alert.Error.HANDSHAKE_FAILURE));
        }
    }

    /**
     * Reads the client's certificate step and key exchange. Example: Certificate then
     * ClientKeyExchange returns 11 and then reads 16. A NO_CERTIFICATE alert also returns 11, so
     * the key exchange is read next. A ClientKeyExchange sent first returns 16 and ends the
     * flight. With key exchange kind 0 nothing is read.
     */
    void readClientKeyFlight() throws IOException {
	
        if (connection.getConnectionState().getReadSpec().getKeyExchange() != 0) {
            // Cleared first so a certificate left over from earlier cannot count as received in
            // checkClientCertificate.
            connection.getConnectionState().setPeerCert((SSLCertificate)null);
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
    
    /**
     * Accepts the next message when it is a handshake message of type 20 and logs it; any other
     * record ends the handshake with UNEXPECTED_MESSAGE. The cast runs only after the record type
     * is known to be 22.
     */
    void readFinished() throws IOException {
	
        Message msg = connection.readMessage(state);

        // handshake message of type finished (20)
        if ( (msg.getType() == 22) &&
           (((HandshakeMessage)msg).getBody().getHandshakeType() ==
            20)
            ) {
	    if (connection.getConnectionState().isTraceEnabled()) 
		connection.getConnectionState().writeLine("Received " + msg);
	} else {
            throw new SSLAlertException ("Unexpected message", "SSL_TLS",
             new Alert(Alert.Level.FATAL, Alert.Error.UNEXPECTED_MESSAGE));
        }
    }

    /**
     * Matches the certificate's key algorithm to the pending spec's server certificate type. Type
     * 0 may not send a certificate at all, type 1 needs the RSA OID, type 3 either DSA OID, and
     * other types pass without a key check. The chain is then verified in every case that does not
     * throw.
     */
    void verifyServerCertificate() throws IOException {
	
        switch(connection.getConnectionState().getReadSpec().getServerCertType()) {
        case
        0 :
            throw new SSLAlertException (
		     "An anonymous server sent a certificate", "SSL_TLS", 
                    new Alert(Alert.Level.FATAL,
                              Alert.Error.UNEXPECTED_MESSAGE));
        case 1:
            if (!connection.getConnectionState().getPeerCert().getPublicKey()
		.getAlgId().getOid().equals(Algorithms.PKCS1_1_1.getOid())) {
                throw new SSLAlertException ("Certificate of type " + 
                                 connection.getConnectionState().getPeerCert().getPublicKey().getAlgId() +
                                 " was received instead of RSA", "SSL_TLS",
                                 new Alert(Alert.Level.FATAL, Alert.Error.UNSUPPORTED_CERTIFICATE));
            }
            break;
        case
        3:
            if (!
                ((connection.getConnectionState().getPeerCert().getPublicKey()
		  .getAlgId().getOid()).equals(Algorithms.X957_3.getOid())) &&
                !((connection.getConnectionState().getPeerCert().getPublicKey()
		  .getAlgId().getOid()).equals(Algorithms.X957_1.getOid()))
                ) {
                throw new SSLAlertException ("Certificate of type " + 
                                 connection.getConnectionState().getPeerCert().getPublicKey().getAlgId() +
                                 " was received instead of DSA", "SSL_TLS",
                                 new Alert(Alert.Level.FATAL, Alert.Error.UNSUPPORTED_CERTIFICATE));
            }
            break;
        default:
            break;
        }
                    
        verifyCertificateChain(connection.getConnectionState().getPeerCert());
    }
    
    /**
     * Hook called when ServerHelloDone is read; it does nothing here.
     */
    void onServerHelloDone() throws IOException {}

    /**
     * Unless the server certificate type is 0, a ServerKeyExchange is accepted only when a
     * certificate is already on the connection state.
     */
    void checkServerKeyExchange() throws IOException {

        if ( (connection.getConnectionState().getReadSpec().getServerCertType() != 0)
	     && (connection.getConnectionState().getPeerCert() == null) ) {
            throw new SSLAlertException (
               "ServerKeyExchange received before certificate", "SSL_TLS",
               new Alert(Alert.Level.FATAL, Alert.Error.UNEXPECTED_MESSAGE));
        }
    }
    
    /**
     * Reads the server's messages in up to four stages, each allowing only the types that may
     * still follow, which enforces the order certificate, key exchange, certificate request, hello
     * done. Each stage loops while type 0 comes back. Example: Certificate, CertificateRequest,
     * ServerHelloDone: stage one returns 11, stage two 13, stage three 14, and stage four is
     * skipped.
     */
    void readServerFlight() throws IOException {
	
	// Everything the stages fill in is cleared first, so the checks below see only this flight.
	connection.getConnectionState().setPeerCert((SSLCertificate)null);
	serverKeyExchange = null;
	certificateRequest = null;
	this.state.setActive(false);
	serverHelloDone = null;
        
        // Each step reads one message; type 0 (hello request) is
        // accepted and skipped. 14 = server hello done.
        int expectedMessages[] = 
            new int []  { 11, 12, 14, 0 };
        int mType = 0;
        while (mType == 0) {
            mType = readServerMessage(expectedMessages, connection.readMessage(state));
        }

        // Only stage one accepts type 11, so a server with a certificate type other than 0 must
        // have sent it by now.
        if (connection.getConnectionState().getReadSpec().getServerCertType() != 0) {
            if (connection.getConnectionState().getPeerCert() == null) {
                throw new SSLAlertException ("No certificate was received", "SSL_TLS",
                 new Alert(Alert.Level.FATAL, Alert.Error.HANDSHAKE_FAILURE));
            }
        }

        // Stage two runs only if stage one did not already end the flight; from here on a
        // certificate is no longer accepted.
        if(mType != 14) {
	    expectedMessages = 
                new int [] { 12, 13, 14, 0 };

	    mType = 0;
	    while (mType == 0) {
		mType = readServerMessage(expectedMessages, connection.readMessage(state));
	    }
	}

        // Kind 2 cannot continue without the server's key exchange, whose parameters
        // sendClientKeyExchange reads.
        if(connection.getConnectionState().getReadSpec().getKeyExchange() == 2) {
            if(serverKeyExchange == null) {
                throw new SSLAlertException ("No serverKeyExchange was received for DH", "SSL_TLS",
		       new Alert(Alert.Level.FATAL, Alert.Error.HANDSHAKE_FAILURE));
            }
        }

	// Stage three accepts only a certificate request or the end of the flight.
	if(mType != 14) {
	    expectedMessages = 
                new int [] { 13, 14, 0 };

	    mType = 0;
	    while (mType == 0) {
		mType = readServerMessage(expectedMessages, connection.readMessage(state));
	    }
	}
	
	// Stage four requires the flight to end with ServerHelloDone, whatever came before.
	if(mType != 14) {
	    expectedMessages = 
                new int [] { 14, 0 };

	    mType = 0;
	    while (mType == 0) {
		mType = readServerMessage(expectedMessages, connection.readMessage(state));
	    }
	}
    }

    /**
     * Buffers a CertificateRequest built from the config's certificate types and authorities when
     * client authentication is requested and the server certificate type is not 0; otherwise
     * certificateRequest stays null.
     */
    void sendCertificateRequest () throws IOException  {
        
        if (!state.getConfig().isClientAuthRequested() ||
                (connection.getConnectionState().getReadSpec().getServerCertType() ==
               0)) {
            return;
        }
        
        certificateRequest =
            new CertificateRequest 
	    (state.getConfig().getCertificateTypes(),
	     state.getConfig().getCertificateAuthorities());
        
        connection.bufferMessage(new HandshakeMessage(certificateRequest),
                                 state);
        if (connection.getConnectionState().isTraceEnabled()) 
            connection.getConnectionState().writeLine(
               "Certificate request sent: " + certificateRequest);
    }

    /**
     * Signs the handshake bytes so far with the chosen local certificate's private key, using the
     * master secret. It must therefore run after computePreMasterSecret, and after sendCertificate
     * has set a non-null local certificate.
     */
    void sendCertificateVerify ()
	throws IOException  {

        certificateVerify =
            CertificateVerifyMessage.create(ProtocolVersion.SSL_V3);
        
        certificateVerify.initSigning(state.getHandshakeBytes(), connection.getConnectionState().getMasterSecret(),
                                      connection.getConnectionState()
				      .getLocalCert().getPrivateKey(),
                                      state.getRandomSource(), certificateList, connection.getConnectionState());
        
        connection.bufferMessage(new HandshakeMessage(certificateVerify),
                                 state);

	if (connection.getConnectionState().isTraceEnabled()) 
	    connection.getConnectionState().writeLine(
            "CertificateVerify sent: " + certificateVerify);
    }

    /**
     * If the peer has data waiting and the next record is an alert, that alert is read off and the
     * handshake fails with UNEXPECTED_MESSAGE instead of switching ciphers. The ChangeCipherSpec
     * goes out through writeMessage rather than bufferMessage, and the protocol context is told
     * before the caller switches the write cipher.
     */
    void sendChangeCipherSpec() throws IOException {

        if (connection.hasPendingData() && connection.isAlertNext()) {
            connection.readPlainMessage();

            throw new SSLAlertException ("Unexpected message", "SSL_TLS",
                                         new Alert (Alert.Level.FATAL,
                                                    Alert.Error.UNEXPECTED_MESSAGE));
        }
        connection.writeMessage(new ChangeCipherSpec());
        connection.getProtocolContext().sentChangeCipherSpec();

	if (connection.getConnectionState().isTraceEnabled())
	    connection.getConnectionState().writeLine("ChangeCipherSpec sent");

    }

    /**
     * Picks the local certificate to answer a CertificateRequest. With no configured certificates
     * none is sent. With an empty authority list the first certificate is used unless strict
     * selection is on. Otherwise the first certificate whose root CA subject equals a listed
     * authority wins. Example: certificates A and B, authorities [X], and only B's root subject is
     * X, so B is chosen; if neither matched, strict selection sends none and lenient selection
     * sends A.
     */
    void sendCertificate() throws IOException {
	
        Vector certs = state.getConfig().getCertificates();
        // cas is read before certs is checked, so certificateRequest must be set even when no
        // certificates are configured.
        DistinguishedName cas[] = certificateRequest.getCertificateAuthorities();

	if (certs == null || certs.size() == 0) {
	    connection.getConnectionState().setLocalCert((SSLCertificate) null);
	}
	else if (cas.length == 0) {

            if (state.getConfig().isStrictCertificateSelection()) {
                connection.getConnectionState().setLocalCert((SSLCertificate)
                                                        null);
            } else {
	    connection.getConnectionState().setLocalCert((SSLCertificate)
		certs.elementAt(0));
            }
	}
	else {
	    boolean found = false;
	    // Certificates are tried in configured order and authorities in request order; the first
	    // match stops both loops.
	    for (int i = 0; i < certs.size() && !found; i++) {
		SSLCertificate cert = (SSLCertificate) certs.elementAt(i);
		for (int j = 0; j < cas.length && !found; j++) {
		    if (cas[j].equals(cert.rootCA().getSubjectName())) {
			connection.getConnectionState().setLocalCert(
			      cert);
			found = true;
		    }
		}
	    }
	    if (!found) {
                if (state.getConfig().isStrictCertificateSelection()) {
                    connection.getConnectionState().setLocalCert((SSLCertificate)
                                                            null);
                } else {
                    connection.getConnectionState().setLocalCert((SSLCertificate)
                                    certs.elementAt(0));
                }
	    }
	}
	
        // Without a certificate the client answers with a NO_CERTIFICATE warning alert, which the
        // server's readClientMessage treats as the certificate step; the alert goes through
        // writeMessage rather than the handshake buffer.
        if (connection.getConnectionState().getLocalCert()
            == null ) {
            connection.writeMessage
                (new Alert(Alert.Level.WARNING,
                           Alert.Error.NO_CERTIFICATE));
        } else {
            connection.bufferMessage(
				 new HandshakeMessage(
                             connection.getConnectionState().getLocalCert()),
                                     state);
            if (connection.getConnectionState().isTraceEnabled())
                connection.getConnectionState().writeLine(
               "Certificate sent: " + connection.getConnectionState().getLocalCert());
        }
    }
     
    /**
     * A ClientKeyExchange is always created, but it is initialized and buffered only when the key
     * exchange kind is nonzero. Kind 2 uses the server's prime, generator and public value, so
     * serverKeyExchange must be set. Other kinds use the public parameters of a received
     * ServerKeyExchange, or the peer certificate's public key when none was received.
     */
    void sendClientKeyExchange ()
	throws IOException  {
       
	clientKeyExchange = ClientKeyExchange.create(ProtocolVersion.SSL_V3);
	if (connection.getConnectionState().getReadSpec().getKeyExchange() !=0) {

	    if( connection
		.getConnectionState().getReadSpec().getKeyExchange() ==
		2 ) {
		clientKeyExchange.initWithDh(
		    serverKeyExchange.getP(),
		    serverKeyExchange.getG(),
		    serverKeyExchange.getServerPublicValue(),
		    state.getRandomSource(),
		    certificateList);
	    } else {
		clientKeyExchange.initWithCipher(

		    serverKeyExchange == null ? 
                        connection.getConnectionState().getPeerCert().getPublicKey() :
                        serverKeyExchange.getPublicParams(),
		    state.getVersion(),
		    state.getRandomSource(),
		    certificateList);
	    }
	    
	    connection
		.bufferMessage(
			       new HandshakeMessage(clientKeyExchange),
			       state);
	    if (connection.getConnectionState().isTraceEnabled())
		connection.getConnectionState().writeLine(
		    "ClientKeyExchange sent: " + clientKeyExchange);
	}
    }

    /**
     * Built from which side this is, the running handshake bytes and the master secret; both
     * handshake paths call it right after switching the write cipher. As in sendChangeCipherSpec,
     * a waiting incoming alert is consumed and fails the handshake. It is sent with
     * writeMessageAndNotify instead of being buffered.
     */
    void sendFinished() throws IOException {

        finished =
	    new SSL3Finished(
				     state.isOutbound(),
				     state.getHandshakeBytes(),
				     connection.getConnectionState().getMasterSecret(),
				     certificateList);

	if (connection.hasPendingData() && connection.isAlertNext()) {
	    connection.readPlainMessage();
	    throw new SSLAlertException ("Unexpected message", "SSL_TLS",
	       new Alert (Alert.Level.FATAL, Alert.Error.UNEXPECTED_MESSAGE));
	}

	connection.writeMessageAndNotify(
	    new HandshakeMessage(finished), state);
	if (connection.getConnectionState().isTraceEnabled())
	    connection.getConnectionState().writeLine(
                                 "Finished sent: " + finished);
    }

    /**
     * A server whose certificate type is not 0 must have a local certificate whose key matches
     * that type: the RSA OID for type 1, either DSA OID for type 3. Mismatches fail with
     * HANDSHAKE_FAILURE before anything is buffered. With type 0 nothing is sent.
     */
    void sendServerCertificate() throws IOException {

        if (connection.getConnectionState().getReadSpec().getServerCertType() != 0) {
	    
	    if (connection.getConnectionState()
		    .getLocalCert() ==
		null)
		throw new SSLAlertException (
                    "No server certificate set", "SSL_TLS", 
		    new Alert(Alert.Level.FATAL,
			      Alert.Error.HANDSHAKE_FAILURE));
	    
	    if ( (connection.getConnectionState().getReadSpec().getServerCertType() ==
               1) &&
		!connection.getConnectionState()
               .getLocalCert().getPublicKey()
               .getAlgId().getOid().equals(Algorithms.PKCS1_1_1.getOid())) {
		throw new SSLAlertException (
                     "RSA server certificate expected, " +
		     connection.getConnectionState()
               .getLocalCert().getPublicKey().getAlgId() + " present", 
                     "SSL_TLS", 
                     new Alert(Alert.Level.FATAL,
				Alert.Error.HANDSHAKE_FAILURE));
	    }
            
	    if ( (connection.getConnectionState().getReadSpec().getServerCertType() ==
               3) &&
		!connection.getConnectionState()
               .getLocalCert().getPublicKey()
               .getAlgId().getOid().equals(Algorithms.X957_1.getOid())
		&& !connection.getConnectionState()
               .getLocalCert().getPublicKey()
               .getAlgId().getOid().equals(Algorithms.X957_3.getOid())
		) {
		throw new SSLAlertException (
                    "DSA server certificate expected, " +
		    connection.getConnectionState()
              .getLocalCert().getPublicKey().getAlgId() + " present", "SSL_TLS", 
              new Alert(Alert.Level.FATAL,
                          Alert.Error.HANDSHAKE_FAILURE));
	    }
	    
	    connection.bufferMessage(
				 new HandshakeMessage(
		     connection.getConnectionState().getLocalCert()),
				 state);
	    if (connection.getConnectionState().isTraceEnabled())
	    connection.getConnectionState().writeLine(
		"Server certificate sent: " + connection.getConnectionState().getLocalCert());
	}
    }

    /**
     * Only buffered; serverHandshake flushes it together with the earlier server messages.
     */
    void sendServerHelloDone() throws IOException {

        connection.bufferMessage(new HandshakeMessage(new ServerHelloDone()),
                                 state);
	if (connection.getConnectionState().isTraceEnabled())
	    connection.getConnectionState().writeLine("ServerHelloDone sent");
    }

    /**
     * Sends a ServerKeyExchange in two cases. Kind 2 always sends one, built from the config's
     * prime and generator, the local certificate and both randoms. Kind 1 sends one only when the
     * write cipher is exportable, the certificate's RSA modulus is longer than its export key
     * limit, and an ephemeral RSA key is configured. Example: a limit of 512 and a 1024-bit
     * modulus give 1024 > 512, so the temporary key is sent; otherwise the client falls back to
     * the certificate's public key.
     */
    void sendServerKeyExchange() 
	throws IOException {
        
	if (connection.getConnectionState().getReadSpec().getKeyExchange()  ==           
               2) {
	    serverKeyExchange =  new ServerKeyExchange
		(state.getRandomSource(),
		 state.getConfig().getDHPrime(),
		 state.getConfig().getDHGenerator(),
		 connection.getConnectionState().getReadSpec(),
		 connection.getConnectionState().getLocalCert(),
		 connection.getProtocolContext().getLocalRandom(),
		 connection.getProtocolContext().getPeerRandom(),
		 certificateList);
	    
	    connection.bufferMessage(new HandshakeMessage(
				      serverKeyExchange),
				     state);

	    if (connection.getConnectionState().isTraceEnabled())
	    connection.getConnectionState().writeLine(
			"Server key exchange sent: " + serverKeyExchange);
	} else if ((connection.getConnectionState().getReadSpec().getKeyExchange() ==
                    1) &&
		   connection.getConnectionState()
		   .getReadSpec().getWriteCipher().isExportable()
		   && 
		   ((((RsaPublicKeyData)
		     connection.getConnectionState().getLocalCert()
		     .getBottomCert().getPublicKey()).getModulus()).bitLength()
		    > connection.getConnectionState()
		    .getReadSpec().getWriteCipher().getExportKeyLimit())
		   &&
		   (state.getConfig().getEphemeralRSAKey() != null)
		   ) {
            // export cipher with a certificate key that is too long:
            // send a temporary RSA key instead
            RsaPrivateKey efKey = state.getConfig().getEphemeralRSAKey();
	    
	    // Only the modulus and public exponent of the configured ephemeral key are placed in the
	    // message.
	    RsaPublicKeyData tmpKey =
		new RsaPublicKeyData(
			      efKey.getModulus(), efKey.getPublicExponent());
	    serverKeyExchange = new ServerKeyExchange
		(tmpKey,
		 connection.getConnectionState().getReadSpec(),
		 connection.getConnectionState().getLocalCert(),
		 connection.getProtocolContext().getLocalRandom(),
		 connection.getProtocolContext().getPeerRandom(),
		 certificateList);
	    
	    connection.bufferMessage(new HandshakeMessage(
				      serverKeyExchange),
				     state);

       	    if (connection.getConnectionState().isTraceEnabled())
	    connection.getConnectionState().writeLine(
			"Server key exchange sent: " + serverKeyExchange);
	}
    }
    
    /**
     * Full handshake: buffer the certificate, an optional key exchange, an optional certificate
     * request and the hello done, then flush them together and read the client's certificate step
     * and key exchange. computePreMasterSecret runs before the CertificateVerify is read. The
     * server reads the client's ChangeCipherSpec and Finished first, so its read side switches
     * partially and its write side last and fully. On resumption the server speaks first and the
     * order is reversed.
     */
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

    /**
     * The pending spec (getReadSpec) holds the keys from generateKeyMaterial, and its read cipher
     * is initialized from the protocol context. A partial switch clears the current spec's
     * (getWriteSpec) read cipher and puts this one in its place. A full switch makes the whole
     * pending spec current and sets the pending slot to null. It must therefore be the second of
     * the two switches, after the other direction was switched partially.
     */
    void switchReadState(boolean full) throws IOException {
	
        CipherState oldReadState =
            connection.getConnectionState().getReadSpec()
          .getReadCipher();

        oldReadState.initRead(connection.getProtocolContext());

        if (full) {
	    connection.getConnectionState().getWriteSpec().getReadCipher().clear();
            connection.getConnectionState().setWriteSpec(
                           connection.getConnectionState().getReadSpec());
            connection.getConnectionState().setReadSpec((CipherSpec)null);
	    if (connection.getConnectionState().isTraceEnabled()) 
                connection.getConnectionState().writeLine(
                   "cipherSpec = " + connection.getConnectionState()
               .getWriteSpec());
        } else {
            connection.getConnectionState().getWriteSpec().getReadCipher().clear();
	    connection.getConnectionState().getWriteSpec().setReadCipher(oldReadState);
        }
    }

    /**
     * Mirror of switchReadState for the write direction: the pending spec's write cipher is
     * initialized, then either placed alone into the current spec or, on a full switch, the whole
     * pending spec becomes current and the pending slot is emptied.
     */
    void switchWriteState(boolean full) throws IOException  {
	
        CipherState oldSendState =
            connection.getConnectionState().getReadSpec()
            .getWriteCipher();
        oldSendState.initWrite(connection.getProtocolContext());

	if (full) {
	    connection.getConnectionState().getWriteSpec().getWriteCipher().clear();
            connection.getConnectionState().setWriteSpec(
                           connection.getConnectionState().getReadSpec());
            connection.getConnectionState().setReadSpec((CipherSpec)null);
	    if (connection.getConnectionState().isTraceEnabled()) 
                connection.getConnectionState().writeLine(
                   "cipherSpec = " + connection.getConnectionState()
               .getWriteSpec());
        } else {
            connection.getConnectionState().getWriteSpec().getWriteCipher().clear();
	    connection.getConnectionState().getWriteSpec().setWriteCipher(oldSendState);
        }
    }

    /**
     * Must be called before a client handshake finishes for addSession to key the cache by the
     * server's address.
     */
    public void setServerAddress(String sHost, int sPort) {
        serverHost = sHost;
        serverPort = sPort;
    }

    /**
     * Checks a received certificate chain, failing with a fatal alert. An empty chain is rejected
     * first. On the client with host name checking enabled, the certificate's host name must equal
     * the bottom certificate's subject name. A configured ChainValidator replaces the trust store
     * check. Without one, the config's trusted certificates and CRLs are added to its trust store
     * and the numeric result of verify is mapped to an alert.
     */
    void verifyCertificateChain(SSLCertificate cert) throws IOException {

	if (cert.getCertificateList().size() == 0) {
	    // a certificate message must carry at least one certificate
	    throw new SSLAlertException("Certificate chain is empty",
					"SSL_TLS",
					new Alert (Alert.Level.FATAL,
						   Alert.Error.BAD_CERTIFICATE));
	}

	if (connection.getConnectionState().isTraceEnabled()) {
	    connection.getConnectionState().writeLine("Verifying certificate chain: \n");
	    for (int i = 0; i < cert.getCertificateList().size(); i++) {
		connection.getConnectionState().writeLine (
		    cert.getCertificateList().elementAt(i) + "\n");
	    }
	}

	X509Certificate bottomCert = cert.getBottomCert();
	if (state.getConfig().isHostNameVerificationEnabled() &&
	    state.isOutbound()) {
	    String serverName = cert.getHostName();
	    String certName = ((DistinguishedName) bottomCert.getSubject()).getName();
	    if (certName == null || !serverName.equals(certName)) {
		throw new SSLAlertException ("Certificate contains invalid host name",
					     "SSL_TLS", 
					     new Alert (Alert.Level.FATAL, 
							Alert.Error.BAD_CERTIFICATE));
	    }
	}

	ChainValidator tm = state.getConfig().getChainValidator();
	if (tm != null) {

	    try {
		// The validator's result must contain the bottom certificate, looked up by issuer and
		// serial number; a ValidationException becomes BAD_CERTIFICATE.
		if (tm.validate(cert.getCertificateList(), null)
		    .find(new IssuerAndSerial(bottomCert.getIssuer(),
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
	
	    // The trusted certificates and CRLs are added on every call, before verify runs.
	    trustStore.add(state.getConfig().getTrustedCertificates());
	    trustStore.add(state.getConfig().getCRLs());
	    
	
	    int verifyResult = trustStore.verify(cert);
	    // Each nonzero result has its own fatal alert; any code outside 0 to 4 reports
	    // CERTIFICATE_UNKNOWN.
	    switch(verifyResult) {
	    case 0: // valid
		if (connection.getConnectionState().isTraceEnabled())
		    connection.getConnectionState().writeLine("Certificate is valid");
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
