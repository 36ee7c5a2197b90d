/*
 * Drives one side of the handshake over a Connection. On the client it sends a ClientHello in
 * SSLv2 or V3 format, reads the reply, and then either resumes the earlier session or adopts the
 * server's choices. On the server it reads the client's hello, tries the server session cache,
 * picks a cipher suite and sends a ServerHello. performHandshake is the entry point for both
 * sides. After the hellos it builds a Handshaker from the shared helloMessage, serverHello and
 * resumed fields to finish the exchange, unless an SSLv2 peer was handed to the SSLv2Plugin
 * socket, which sets done. handshake() reruns this for renegotiation, and failures close the
 * connection and clear the stored messages.
 */
package com.ixvetro.SSL;

import com.ixvetro.crypto.RandomSource2;
import com.ixvetro.utils.ByteUtils;
import java.io.IOException;
import java.io.InterruptedIOException;

// Runs the client or the server side of the handshake on a connection.
class HandshakeEngine {

    /**
     * Supplies the random source for the SSLv2 challenge and is passed to every CipherSpec and
     * handshaker built here.
     */
    private CertificateList cryptoFactory;
    /**
     * Created by the constructor from the config, the direction and the factory. It answers
     * isOutbound, checks versions and cipher suites, supplies the random source, and receives the
     * bytes of the messages read and written through it.
     */
    private HandshakeCallback handshakeCallback;
    /**
     * The client's hello. On the client it is built by sendClientHello; on the server it is read
     * by receiveClientHelloMessage or set by processReceivedMessage. If it is already set when
     * serverHandshake starts, no hello is read from the connection.
     */
    private HelloMessage helloMessage;

    /**
     * On the client this is the reply read by receiveServerHelloAny, which is a RecordInput when
     * the reply is SSLv2. On the server it is the hello that sendServerHello wrote.
     */
    private ServerHello serverHello;
    /**
     * Reset to false at the start of each handshake and set to true only when an earlier session
     * is reused; the handshaker receives it.
     */
    private boolean resumed;
    /**
     * Set only by handshake() when switchNotify is false. It makes both sides wait on recordWaiter
     * before reading a hello, and it keeps the client on the V3 hello path.
     */
    private boolean useRecordWaiter;

    private RecordWaiter recordWaiter;
    private Handshaker handshaker;

    private Connection connection;
    /**
     * True only while handshake() runs performHandshake, so that a renegotiating client does not
     * look up or reuse a cached session.
     */
    private boolean renegotiating = false;
    /**
     * handshaking is set when a handshake starts. Both flags are cleared or set only after a
     * successful handshake or an SSLv2 handover.
     */
    private boolean handshaking;
    private boolean complete;
    /**
     * Set when the SSLv2 socket takes over the handshake, so that performHandshake returns without
     * building a handshaker.
     */
    private boolean done=false;

    // Socket on top, only used to extract host/port info and to
    // start the special case of SSLv2 connections.
    private SSLv2Plugin sslSocket;

    /**
     * serverName and port are set only through the constructor that takes them, and reach the
     * handshaker only on the client side.
     */
    private String serverName;
    private int port;
    /**
     * The randomly generated ID a server gives a new, non-resumed session when the session cache
     * is enabled.
     */
    private SessionID sessionId;

    // Cached session - used in multiple methods
    private SessionParams cachedSession;

    /**
     * Runs the other constructor, then gives the host name to the callback and keeps host and port
     * for the client handshaker. sslSocket is assigned again with the same value.
     */
    public HandshakeEngine(Connection connection, SSLConfig config,
                           String serverName, int port, boolean clientInstance,
                           CertificateList cryptoFactory, SSLv2Plugin socket)
        throws IOException {
        this(connection, config, clientInstance, cryptoFactory, socket);
        handshakeCallback.setHostName(serverName);
        this.serverName = serverName;
        this.port = port;
        this.sslSocket = socket;
    }

    /**
     * Only stores its arguments; no I/O happens until performHandshake or handshake is called.
     */
    public HandshakeEngine(Connection connection, SSLConfig config,
                           boolean clientInstance,
                           CertificateList cryptoFactory, SSLv2Plugin socket)
        throws IOException
    {
        this.connection      = connection;
        this.cryptoFactory   = cryptoFactory;
        this.sslSocket       = socket;
        this.handshakeCallback =
          new HandshakeCallback(config, clientInstance, this.cryptoFactory);
    }

    /**
     * Builds, without sending, an SSLv2-format client hello and stores it in helloMessage;
     * sendClientHello writes it.
     */
    private void createV2ClientHello() throws IOException
      {
        ClientHelloV2 newHello = new ClientHelloV2();

        int[] kinds;
        ProtocolVersion vers = null;

        RandomSource2 random = null;
        SessionID sessID = null;
	
        SSLConfig params = handshakeCallback.getConfig();
	CertificateList factory = cryptoFactory;

	// A cached session lends its ID so the server may resume it; otherwise the hello carries a new
	// SessionID.
	if (cachedSession != null) {
	    sessID = cachedSession.getSessionID();
	    if (connection.getConnectionState().isTraceEnabled())
		connection.getConnectionState().writeLine("Attempting to resume session: " + sessID);
	}
	else {
	    sessID = new SessionID();
	}

        // The version advertised is the highest one the config allows, tried in the order TLS1,
        // then SSL3, then SSL2. If none of the three is allowed, the IOException below ends the
        // handshake.
        if (params.isAllowTls1()) {
            vers = new ProtocolVersion(0x03,0x01);
        }

        else {
            if (params.isAllowSsl3())
              vers = new ProtocolVersion(0x03,0x00);
            else if ( params.isAllowSsl2() ) {
              vers = new ProtocolVersion(0x00,0x02);
            }
        }

        if (vers == null) {
          throw new IOException("No protocol versions were allowed in SSLParams,unable to perform handshake");
        }

        // Set cipher kinds
        if (params.isAllowSsl2()
            && (params.isAllowSsl3() || params.isAllowTls1())) {
            int[] keySizes = params.getSsl2CipherKinds();
            short[] suites = params.getCipherSuites();
            kinds = new int[keySizes.length + suites.length];
            System.arraycopy(keySizes,0,kinds,0,keySizes.length);

            for (int i=0, j=keySizes.length; i<suites.length; i++,j++) {
                // The mask widens the short suite without sign extension, so a suite held as -1
                // becomes 65535 rather than -1.
                kinds[j] = suites[i] & 0xFFFF;
            }
        }

        else if (!params.isAllowSsl2()) {
            short[] suites = params.getCipherSuites();
            kinds = new int[suites.length];
            for (int i = 0; i < suites.length; i++) {
                kinds[i] = suites[i] & 0xFFFF;
            }
        }

        else {
            // clone() gives the hello its own array instead of the config's.
            kinds = (int[])params.getSsl2CipherKinds().clone();
        }

        newHello.setCipherKinds(kinds);
        newHello.setSessionId(sessID);
        newHello.setVersion(vers);

        // The factory is asked with a null argument, so its own or a default source is used.
        random = factory.randomOrDefault((RandomSource2)null);

        byte[] chldata;
        byte[] rd1 = new byte[1];
        int data;

        // The challenge is 16 bytes when client verification and SSL2 are both on. Otherwise its
        // length is derived from one random byte: the byte is masked to 0..127, taken modulo 17
        // and raised by 16, giving 16..32. For example, a byte of 90 gives 90 % 17 = 5 and 5 + 16
        // = 21 bytes.
        if (params.isVerifyClient() && params.isAllowSsl2()) {
            chldata = new byte[16];
        } else {
            random.nextBytes(rd1);
            data = rd1[0] & 127;
            data %= 17;
            data += 16;
            chldata = new byte[data];
        }

        random.nextBytes(chldata);
        newHello.setChallengeData(chldata);

        this.helloMessage = newHello;
      }

   /**
    * Server side: looks up the session ID the client offered in the server cache. Nothing is
    * looked up when caching is off, when no cache is configured, or when the ID is empty, and
    * resumed then stays false.
    */
   private void tryResumeFromCache() throws IOException
    {
       if ((handshakeCallback.getConfig()).isSessionCacheEnabled()
           && handshakeCallback.getConfig().getServerSessionCache() != null){
         if (connection.getConnectionState().getSessionID().isEmpty())
           return;
         if (connection.getConnectionState().isTraceEnabled())
	 {
           connection.getConnectionState().writeLine("Checking whether " + connection.getConnectionState().getSessionID()
		    + " is in cache");
         }

         SessionParams cachedParams = (handshakeCallback.getConfig()).getServerSessionCache().getSession(connection.getConnectionState().getSessionID());

         if (cachedParams != null) {
           if (connection.getConnectionState().isTraceEnabled())
           {
             connection.getConnectionState().writeLine("Session in cache");
           }

           // A cached session is reused only if the client still offers its cipher suite;
           // otherwise it is ignored and a new session is set up.
           if (handshakeCallback.
               containsCipher(helloMessage.getCipherSuites(),cachedParams.getCipherSuite())) {
	     resumed = true;
	     if (connection.getConnectionState().isTraceEnabled())
	     {
	       connection.getConnectionState().writeLine("Using session params " + cachedParams);
             }
	     connection.setSessionParams(cachedParams);
           }
       }
	}
   }
  
    /**
     * Chooses the first suite in the client's order that the server config also lists. For
     * example, client {A, B, C} with server {C, B} gives B. It then installs the read spec and the
     * local certificate.
     */
    private void selectCipherSuite() throws IOException {
        short[] clientSuites;
        short[] serverSuites;
        int chosenSuite = -1;

        clientSuites = helloMessage.getCipherSuites();
        serverSuites = (handshakeCallback.getConfig()).getCipherSuites();

        for (int i=0; i<clientSuites.length && chosenSuite == -1; i++) {
            for (int j = 0; j < serverSuites.length && chosenSuite == -1; j++) {
                if (clientSuites[i] == serverSuites[j]) {
                    // Masking makes the suite non-negative, so -1 can only mean that nothing
                    // matched.
                    chosenSuite = (int)(clientSuites[i] & 0xffff);
                }
            }
        }

        // With no common suite, a fatal HANDSHAKE_FAILURE alert is raised, which performHandshake
        // sends before closing.
        if (chosenSuite == -1) {
            throw new SSLAlertException("Unsupported ciphersuites requested", "SSL_TLS", new Alert(Alert.Level.FATAL,Alert.Error.HANDSHAKE_FAILURE));
        }

        if (connection.getConnectionState().isTraceEnabled()) {
            connection.getConnectionState().writeLine("Using ciphersuite " + Integer.toString(chosenSuite,16));
        }
        connection.getConnectionState().setReadSpec(new CipherSpec(chosenSuite,connection.getReadVersion(),cryptoFactory));
        // When the chosen spec's server certificate type is 0x03 and the config has a peer
        // certificate, that certificate becomes the local one; in every other case the config's
        // own certificate is used.
        if(connection.getConnectionState().getReadSpec().getServerCertType() == 0x03
	   && (handshakeCallback.getConfig()).getPeerCertificate() != null)
          connection.getConnectionState().setLocalCert((handshakeCallback.getConfig()).getPeerCertificate());
        else
          connection.getConnectionState().setLocalCert((handshakeCallback.getConfig()).getCertificate());
    }

    // Client side of the handshake.
    private void startsServerhelloWithClientHelloV2() throws IOException {

            // Client side: send a hello, read the reply, and then either hand off to SSLv2, resume
            // the session, or adopt the server's choices.
            sendClientHello();

            // During renegotiation, waits on the record waiter before reading the reply.
            if (useRecordWaiter) {
                connection.awaitRecord(recordWaiter);
            }

            receiveServerHelloAny(); // either a RecordInput or a ServerHello

            // An SSLv2 reply continues on the SSLv2 socket with the V2 hello and the cached
            // session. sendClientHello sent a V2 hello whenever an SSLv2 reply can be read, which
            // makes the ClientHelloV2 cast hold.
            if (serverHello instanceof RecordInput
                && handshakeCallback.getConfig().isAllowSsl2()) {

                if (SSLv2Plugin.isSSLv2Available()) {
                    // hand the SSLv2 handshake over to the socket
                    sslSocket.startSSLv2Accept((ClientHelloV2)helloMessage,(RecordInput)serverHello,cachedSession);
                } else { 
                    throw new SSLException("SSL v2 not supported");
                }

                done = true;
                return;
            }
            
            // An SSLv2 reply that cannot be handed off ends the handshake, with the message
            // depending on whether SSL2 was allowed.
            if (serverHello instanceof RecordInput) {
                if (handshakeCallback.getConfig().isAllowSsl2()) {
                    throw new SSLException("SSL v2 not supported");
                } else {
                    throw new SSLException("SSL v2 not allowed");
                }
            }

        // The session is resumed only if the client offered a non-empty ID, the server echoed that
        // ID, and both the server's version and its cipher suite equal the connection's current
        // ones. Any mismatch adopts the server's values instead.
        if (connection.getConnectionState().getSessionID() != null
                && !connection.getConnectionState().getSessionID().isEmpty()
              && connection.getConnectionState().getSessionID().equals(serverHello.getSessionId())
              && serverHello.getVersion().equals(connection.getReadVersion())
              && serverHello.getCipherSuite() == connection.getConnectionState().getReadSpec().getCipherSuite()) {

                resumed = true;
                if (connection.getConnectionState().isTraceEnabled()) {
                    connection.getConnectionState()
                          .writeLine("Resuming session " + connection.getConnectionState().getSessionID());
                    connection.getConnectionState().writeLine("Using session params "
                                                 + connection.getConnectionState().toSessionParams(connection.getReadVersion()));
                }

            } else {
                this.useCipherSuiteFromHello();
            }
    }

    /**
     * Stores the hello message carried by the given handshake message and
     * appends its encoding to the handshake.
     */
    public void processReceivedMessage(Message aServerHello) throws IOException {
        // Used on the server side when the client's hello was already read elsewhere. It stores
        // the hello so serverHandshake skips reading it, and it appends the message's encoding to
        // the handshake bytes through the callback.
        helloMessage = (HelloMessage)
                          ((HandshakeMessage)aServerHello).getBody();
        this.handshakeCallback.appendHandshake(ByteUtils.encodeToBytes(aServerHello));
    }

    /**
     * This method carries out handshaking
     */
    public void performHandshake() throws IOException
    {

        try {

            // Resets the per-handshake flags, so the engine can be run again for renegotiation.
            complete = false;
            handshaking = true;
            resumed = false;

            if (handshakeCallback.isOutbound()) {

                startsServerhelloWithClientHelloV2();

            } else {

                serverHandshake();
            }

            // An SSLv2 handover counts as complete here; the rest of the exchange belongs to the
            // SSLv2 socket.
            if (done) {
                // the SSLv2 socket has taken over the handshake
                complete = true;
                handshaking = false;
                return;
            }

            // The read version negotiated by the hellos picks the handshaker class:
            // ClientHandshakeState for TLS_V1, the base Handshaker otherwise.
            if (this.connection.getReadVersion().equals(ProtocolVersion.TLS_V1)) {
                handshaker = new ClientHandshakeState(connection, this.handshakeCallback, helloMessage,
                                                      serverHello, resumed, cryptoFactory);
            } else {
                handshaker = new Handshaker(connection, this.handshakeCallback, helloMessage,
                                          serverHello, resumed, cryptoFactory);
            }

            // Only a client tells the handshaker which server it contacted.
            if (handshakeCallback.isOutbound()) {
                handshaker.setServerAddress(serverName,port);
            }

            // Runs the rest of the exchange; any failure falls into the handlers below.
            handshaker.doHandshake();

            complete = true;
            handshaking = false;

        } catch (SSLAlertException e) {
            // send underlying alert, close down, and rethrow.
            if (connection.getReadVersion().equals(ProtocolVersion.TLS_V1)) {
                // Picks the alert to send. On a TLS1 read version the generic SSL_TLS alert is
                // preferred, then the TLS1 one; on any other version the generic one, then the
                // SSL3 one. The version-check exceptions carry both a TLS1 and an SSL3 alert for
                // this reason.
                if (e.getSslTlsAlert() != null) {
                    connection.writeMessage(e.getSslTlsAlert());
                } else if (e.getTls1Alert() != null) {
                    connection.writeMessage(e.getTls1Alert());
                    }
            } else {
                if (e.getSslTlsAlert() != null) {
                    connection.writeMessage(e.getSslTlsAlert());
                } else if (e.getSsl3Alert() != null) {
                        connection.writeMessage(e.getSsl3Alert());
                }
            }

            // The alert is written before the connection closes. The exception's error code then
            // picks what is thrown: 0 gives an SSLException, 1 gives an SSLProtocolException, and
            // any other code gives a RuntimeException.
            connection.close();
            clearMessages();
            if (e.getErrorCode() == 0) {
                throw new SSLException(e.toString());
            } else if (e.getErrorCode() == 1) {
                throw new SSLProtocolException(e.toString());
            } else {
                throw new RuntimeException(e.toString());
            }
        } catch (com.ixvetro.SSL.SSLException e) {

          // On a client whose server asked for a certificate, a certificate-related alert code is
          // turned into an AlertsException. That exception carries the certificate authorities the
          // server listed in its request.
          if ((this.handshakeCallback.isOutbound()) && (e.getError() != null) && (handshaker != null)
              && (handshaker.getCertificateRequest() != null)) {
            if ((e.getError().getCode() == Alert.Error.NO_CERTIFICATE.getCode()) ||
                (e.getError().getCode() == Alert.Error.BAD_CERTIFICATE.getCode()) ||
                (e.getError().getCode() == Alert.Error.UNSUPPORTED_CERTIFICATE.getCode()) ||
                (e.getError().getCode() == Alert.Error.CERTIFICATE_REVOKED.getCode()) ||
                (e.getError().getCode() == Alert.Error.CERTIFICATE_EXPIRED.getCode()) ||
                (e.getError().getCode() == Alert.Error.CERTIFICATE_UNKNOWN.getCode()) ||
                (e.getError().getCode() == Alert.Error.UNKNOWN_CA.getCode())) {
                AlertsException aEx = new AlertsException(e.toString());
                aEx.setAlerts(handshaker.getCertificateRequest().getCertificateAuthorities());
                connection.close();
                clearMessages();
                throw aEx;
            }
          }
            // Every other SSLException closes the connection and is rethrown unchanged.
            connection.close();
            clearMessages();
            throw e;
        } catch (java.io.InterruptedIOException e) {
            // A socket timeout
            throw e;
        } catch (IOException e) {
            // An IO problem has occurred, so the socket should be closed, and rethrow
            connection.close();
            // Unlike the InterruptedIOException above, which is rethrown with the connection left
            // open and the messages kept, any other I/O failure closes the connection and clears
            // the messages.
            clearMessages();
            throw e;
        }
    }

    /**
     * Server side: rejects an unsupported client version, then takes the version, the peer random
     * and the session ID from the client's hello.
     */
    private void initSessionFromHello() throws IOException {

        if (!handshakeCallback.isVersionSupported(helloMessage.getVersion())) {
            SSLAlertException ex =
                new SSLAlertException("Unacceptable protocol version",
                                      "TLS1",
                                      new Alert(Alert.Level.FATAL, Alert.Error.PROTOCOL_VERSION));
            ex.setAlert("SSL3",new Alert(Alert.Level.FATAL, Alert.Error.HANDSHAKE_FAILURE));
            throw ex;
        }

        // The connection gets the version negotiated from the client's offer, while the callback
        // is given the offered version itself.
        connection.setVersion(
          handshakeCallback.negotiateVersion(helloMessage.getVersion()));

        handshakeCallback.setVersion(helloMessage.getVersion());

        connection.getProtocolContext().setPeerRandom(helloMessage.getRandom());
        connection.getConnectionState().setSessionID(helloMessage.getSessionId());
    }

    /**
     * Client side, when no session is resumed: takes the server's session ID and version, then
     * fails with HANDSHAKE_FAILURE if its suite is unsupported. Otherwise it builds the read spec
     * for that suite.
     */
    private void useCipherSuiteFromHello() throws IOException
    {
        connection.getConnectionState().setSessionID(serverHello.getSessionId());
        connection.setVersion(serverHello.getVersion());
        // check if ServerHello's cipher suite is supported
        if (!handshakeCallback.isCipherSupported(serverHello.getCipherSuite())) {
            throw new SSLAlertException("Unsupported ciphersuites requested", "SSL_TLS", new Alert(Alert.Level.FATAL,Alert.Error.HANDSHAKE_FAILURE));
        }

        if (connection.getConnectionState().isTraceEnabled()) {
            connection.getConnectionState().writeLine("Using ciphersuite " + Integer.toString(serverHello.getCipherSuite() & 0xFFFF,16));
        }
        connection.getConnectionState().setReadSpec(new CipherSpec(serverHello.getCipherSuite(),connection.getReadVersion(),cryptoFactory));
    }

  /**
   * The format of the next record decides whether a V3 or an SSLv2 client hello is read.
   */
  private void receiveClientHelloMessage() throws IOException
  {
      if (connection.isHandshakeNext()) {
          // version V3
          receiveV3ClientHello();
      } else {
          receiveV2ClientHello();
      }
    }

  private void receiveV2ClientHello() throws IOException
  {
        // An SSLv2 client hello must have message type 1; any other message is rejected as
        // unexpected.
        Message msg = connection.readMessageAndNotify(handshakeCallback);

        if (msg.getType() == 1) {
          helloMessage = (HelloMessage)msg;
        }else
          throw new SSLAlertException("Unexpected message", "SSL_TLS", new Alert(Alert.Level.FATAL,Alert.Error.UNEXPECTED_MESSAGE));

  }

  private void receiveV3ClientHello() throws IOException
  {
      // The record must have type 22 and carry a handshake body of type 1; anything else is
      // rejected as unexpected.
      Message msg = connection.readMessage(handshakeCallback);

      if ((msg.getType() != 22)
          || (((HandshakeMessage)msg).getBody().getHandshakeType() != 1)) {
        throw new SSLAlertException("Unexpected message", "SSL_TLS", new Alert(Alert.Level.FATAL,Alert.Error.UNEXPECTED_MESSAGE));
      }

      helloMessage = (HelloMessage)((HandshakeMessage)msg).getBody();
  }


    /**
     * Receives either an SSLv2 server hello or an SSLv3/TLS ServerHello into serverHello.
     *
     * @throws IOException thrown as a result of trouble receiving any of the above
     */
    private void receiveServerHelloAny() throws IOException {

        // An SSLv2 reply is possible only when SSLv2 is allowed and available, or when V2 hellos
        // are configured, and only outside a renegotiation that waits on the record waiter. In
        // every other case a V3 ServerHello is required.
        SSLConfig params = this.handshakeCallback.getConfig();
        if (( params.isAllowSsl2() && SSLv2Plugin.isSSLv2Available() )
                || params.isV2Hello())
        {
           if (!useRecordWaiter)
           {
            // It can be an SSLv2 ServerHello.
            // Look at the message type to decide
             if (connection.isServerHelloNext())
             {
	       // If the reply cannot be read as SSLv2, the same input is tried again as a V3
	       // ServerHello.
	       try
               {
		    if (connection.getConnectionState().isTraceEnabled())
                    {
			connection.getConnectionState().writeLine("Attempting to receive a V2 Server Hello");
		    }

                    receiveV2ServerHello();

		    if (connection.getConnectionState().isTraceEnabled())
		    {
			connection.getConnectionState().writeLine("Received message: "+serverHello);
                    }
		}
		catch (java.io.IOException e)
                {
		    if (connection.getConnectionState().isTraceEnabled())
                    {
			connection.getConnectionState().writeLine("Failed to receive a V2 Server Hello, Attempting to receive a V3 ServerHello");
		    }
                    receiveServerHello();
                }
            } else if (connection.isV2ClientHelloNext()) {
                // A reply in V2 client-hello form is reported as a plain IOException, which
                // performHandshake handles by closing the connection.
                throw new IOException("Received an SSLv2 NO_CIPHER error message indicating that the server did not have any cipher kinds in common with this client.");
            }
            else {
	      receiveServerHello();
            }
           }
           else {
               receiveServerHello();
           }
         }
         else {
             receiveServerHello();
         }

    }

    // Reads an SSLv2 server hello
    private void receiveV2ServerHello() throws IOException {
        // Read it as a record in a RecordInput facility
        serverHello = connection.createRecordInput();
    }

    /**
     * Reads the reply that must come directly after a ClientHello: a record of type 22 with a
     * handshake body of type 2. It also checks the server's version.
     */
    private void receiveServerHello() throws IOException {

        Message msg = connection.readMessage(handshakeCallback);

        // our peer must immediately send us a ServerHello
        if ((msg.getType() != 22)
            || (((HandshakeMessage)msg).getBody().getHandshakeType()
                 != 2)) {
            throw new SSLAlertException("Unexpected message",
                                        "SSL_TLS",
                                        new Alert(Alert.Level.FATAL,
                                                  Alert.Error.UNEXPECTED_MESSAGE));
        }

        serverHello = (ServerHello)((HandshakeMessage)msg).getBody();
        // The peer random is recorded before the version check, so it is stored even when that
        // check fails.
        connection.getProtocolContext().setPeerRandom(serverHello.getRandom());

        if (!handshakeCallback.isVersionSupported(serverHello.getVersion())) {
            SSLAlertException ex
                = new SSLAlertException("Unacceptable protocol version",
                                        "TLS1",
                                        new Alert(Alert.Level.FATAL,
                                                  Alert.Error.PROTOCOL_VERSION));

            // The SSL3 alternative lets performHandshake send HANDSHAKE_FAILURE instead of
            // PROTOCOL_VERSION on a non-TLS1 read version.
            ex.setAlert("SSL3",new Alert(Alert.Level.FATAL, Alert.Error.HANDSHAKE_FAILURE));
            throw ex;
        }

	if (connection.getConnectionState().isTraceEnabled()) {
	  connection.getConnectionState().writeLine("Proceeding with SSL3 handshake");
	  connection.getConnectionState().writeLine("state.sessionID = "+connection.getConnectionState().getSessionID()+", serverHello.sessionID = "+serverHello.getSessionId()+", state.currentCS.cipherSuite = "+connection.getConnectionState().getWriteSpec().getCipherSuite()+", sh.cipherSuite = "+serverHello.getCipherSuite());
        }
    }

   /**
    * Client side: finds a session to resume, then writes either an SSLv2 hello or a V3 ClientHello
    * and records the local random and the version for the later steps.
    */
   private void sendClientHello() throws IOException
    {
         SSLConfig params = this.handshakeCallback.getConfig();

		// Should we try to get a cached session?
		if (!renegotiating)
		{
           // A session set in the config takes precedence. The client cache is searched only when
           // caching is enabled and the config gives none.
           cachedSession = params.getSessionParams();
		   if (params.isSessionCacheEnabled() && cachedSession == null)
		   {

			SessionCache2 cache = params.getClientSessionCache();
			if (cache == null)
			{
				// Without a per-config cache, the global client cache is used; if there is none, a
				// new HashtableSessionCache is created and installed globally.
				cache = SSLConfig.getGlobalClientSessionCache();
				if (cache == null)
				{
				  cache = new HashtableSessionCache();//Have a default cache handy
					SSLConfig.setGlobalClientSessionCache(cache);
				}
			}

			if (connection.getConnectionState().isTraceEnabled())
			{
		 	  connection.getConnectionState().writeLine("Checking for a session on: Server: "+sslSocket.getHost()+" Port: "+sslSocket.getPort());
			}

		   	// Client sessions are keyed by the socket's host and port, not by the serverName
		   	// field.
		   	cachedSession = (SessionParams)cache.getSession(sslSocket.getHost(),sslSocket.getPort());
		   }
        }
        else
		{
		    cachedSession = null;
		}

        if ( ( params.isAllowSsl2() && SSLv2Plugin.isSSLv2Available() )
             || params.isV2Hello()) {

          // A V2 hello is sent only when no record waiter is in use and there is no cached
          // session, or the cached one is SSLv2. A cached SSL3 or TLS session always gets a V3
          // hello so that it can be resumed.
          if (!useRecordWaiter &&
              ((cachedSession == null) ||
	       (cachedSession.getProtocolVersion().equals(ProtocolVersion.SSL_V2)))) {

                createV2ClientHello();

                if (connection.getConnectionState().isTraceEnabled())
                {
                    connection.getConnectionState().writeLine("Sending V2 client hello: " + helloMessage);
                }
                connection.writeHello((ClientHelloV2)helloMessage,handshakeCallback);
                // The local random and the callback's version are recorded before returning, as
                // the V3 path below does.
                connection.getProtocolContext().setLocalRandom(helloMessage.getRandom());
                handshakeCallback.setVersion(helloMessage.getVersion());
                return;

          }
        }

        // Installing the cached session puts its session ID on the connection state, and the
        // ClientHello below offers that ID.
        if (cachedSession != null) {
            connection.setSessionParams(cachedSession);
        }

        // Create the message.
        helloMessage =
          new ClientHello(connection.getReadVersion(),
                          params.getCipherSuites(),
                          handshakeCallback.getRandomSource(),
                          connection.getConnectionState().getSessionID(), connection.getConnectionState());

        connection.getProtocolContext().setLocalRandom(helloMessage.getRandom());

        connection.writeMessageAndNotify(new HandshakeMessage((ClientHello)helloMessage),handshakeCallback);
        
        // The callback records the version the client proposed, which is the connection's read
        // version.
        handshakeCallback.setVersion(connection.getReadVersion());

        if (connection.getConnectionState().isTraceEnabled())
        {
            connection.getConnectionState().writeLine("V3 client hello sent: " + helloMessage);
        }
    }

    /**
     * Sent by a server through handshake() to ask the client to start a new handshake.
     */
    private void sendHelloRequest() throws IOException {
       connection.writeMessage(new HandshakeMessage(new HelloRequest()));
       if (connection.getConnectionState().isTraceEnabled()) {
         connection.getConnectionState().writeLine("Hello Request sent");
       }
    }

    private void sendServerHello() throws IOException
    {
        // The ServerHello repeats the negotiated version, the suite of the read spec and the
        // session ID chosen in serverHandshake.
        serverHello = new ServerHello(handshakeCallback.getRandomSource());
        serverHello.init(connection.getReadVersion(),connection.getConnectionState().getReadSpec().getCipherSuite(),connection.getConnectionState().getSessionID());

        connection.getProtocolContext().setLocalRandom(serverHello.getRandom());

        connection.writeMessageAndNotify((new HandshakeMessage(serverHello)),handshakeCallback);

        if (connection.getConnectionState().isTraceEnabled())
        {
          connection.getConnectionState().writeLine("Server hello sent: " + serverHello);
        }
    }

   /**
    * Server side: reads or reuses the client's hello, hands SSLv2 clients to the socket, then
    * resumes a cached session or creates a new one and sends the ServerHello.
    */
   private void serverHandshake() throws IOException
    {
        handshaking = true;
        resumed = false;

        if (useRecordWaiter) {

            connection.awaitRecord(recordWaiter);
        }

        if (helloMessage == null) {
            receiveClientHelloMessage();
        }

        // An SSLv2 client hello is handed over to the socket

        if (helloMessage instanceof ClientHelloV2
              && ( handshakeCallback.getConfig().isAllowSsl2()
                   && SSLv2Plugin.isSSLv2Available() ) ) {

              // An SSLv2-format hello goes to the SSLv2 socket in three cases: when its version is
              // SSL_V2; when it is TLS_V1 and neither SSL3 nor TLS1 is allowed; or when it is
              // SSL_V3 and SSL3 is not allowed. In any other case it continues as a V3 handshake.
              if (helloMessage.getVersion().equals(ProtocolVersion.SSL_V2)) {
                    // SSL v2 it is
                  sslSocket.startSSLv2Connect((ClientHelloV2)helloMessage);
                  done=true;
                  return;
              } else if (helloMessage.getVersion().equals(ProtocolVersion.TLS_V1)
                && (handshakeCallback.getConfig().isAllowSsl3() == false && handshakeCallback.getConfig().isAllowTls1() == false)) {
                  sslSocket.startSSLv2Connect((ClientHelloV2)helloMessage);
                  done=true;
                  return;
              }
              else if (helloMessage.getVersion().equals(ProtocolVersion.SSL_V3)
                       && handshakeCallback.getConfig().isAllowSsl3() == false) {
                        sslSocket.startSSLv2Connect((ClientHelloV2)helloMessage);
                        done=true;
                        return;
              }

        }

        // This must run before tryResumeFromCache, which reads the session ID it stores.
        this.initSessionFromHello(); // init ProtocolVersion; also set random data

        this.tryResumeFromCache();

        // a session that is not resumed gets a new session ID and a cipher
        // suite chosen from the client's offer

        if ((handshakeCallback.getConfig()).isSessionCacheEnabled() && resumed == false){
          // A new session gets a random ID from the callback's random source when caching is on,
          // and a new SessionID() otherwise. A resumed session keeps the client's ID.
          sessionId = new SessionID(handshakeCallback.getRandomSource());
          connection.getConnectionState().setSessionID(sessionId);
        } else if (resumed == false) {
          connection.getConnectionState().setSessionID(new SessionID());
        }

        // A resumed session already has its parameters from the cache, so no suite is chosen.
        if (resumed == false ) {
          this.selectCipherSuite();
        }
        else {
          if (connection.getConnectionState().isTraceEnabled()) {
            connection.getConnectionState().writeLine("Resuming session "+connection.getConnectionState().getSessionID());
          }
        }

        this.sendServerHello();
    }

    /**
     * Renegotiates on an established connection. With switchNotify false, a server first sends a
     * HelloRequest, and both sides wait on the given record waiter before reading a hello. The
     * flags are set only around this single performHandshake call.
     */
    public void handshake(boolean switchNotify, RecordWaiter recordWaiter) throws IOException
    {
        this.recordWaiter = recordWaiter;
        if ((!switchNotify) && (!this.handshakeCallback.isOutbound())) {
            sendHelloRequest();
        }
        if (!switchNotify) {
          // tell performHandshake() to wait for the record waiter
          // before receiving the hello
          useRecordWaiter = true;
        }

        // Set during the call so that a client does not reuse a cached session.
        renegotiating = true;
        performHandshake();
        renegotiating = false;
        useRecordWaiter = false;
        this.recordWaiter = null;
    }

    /**
     * Resets or clears each message held and closes the handshaker, skipping any that were never
     * created. performHandshake calls this on every failure that closes the connection.
     */
    public void clearMessages() throws IOException {
        if (helloMessage != null){
            helloMessage.reset();
        }
	if (serverHello != null){
            serverHello.clear();
        }
	if (handshaker != null) {
	  handshaker.close();
	}
    }
    /**
     * True only after performHandshake succeeded or handed the connection to SSLv2.
     */
    public boolean isComplete() {
	return this.complete;
    }
    public boolean isHandshaking() {
	return this.handshaking;
    }
}
