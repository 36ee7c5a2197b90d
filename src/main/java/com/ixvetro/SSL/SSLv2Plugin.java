/*
 * Layers SSLv3/TLS over a java.net.Socket, using a Connection for record streams and state and a
 * HandshakeEngine for negotiation; once a handshake succeeds, the SessionParams are copied out,
 * and the stream accessors hand out a RecordWaiter and an SSLOutputStream bound to this socket. A
 * client handshakes in its constructor unless told to defer, and the server constructor always
 * defers; while deferred, the raw TCP streams are returned. When SSL2 is needed, an SSLSocketV2 is
 * created by reflection, given this socket's streams and kept as delegate, and most public calls
 * are forwarded to it from then on. Closing sends a close notify alert, may wait for the peer's,
 * then erases the session parameters, clears buffers and closes the TCP socket.
 */
package com.ixvetro.SSL;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Core SSL socket class, SSLv2Plugin is intended to represent a
 * SSL, TLS, or SSL2 socket. Ideally these would exist in different classes,
 * but there is a lot of commalitiy to the operations which only differ very
 * slightly between SSL3 and TLS, so they have come together. The SSL2
 * specifics are being kept out because they represent a very large footprint.
 *
 */

public class SSLv2Plugin extends Socket
{

  /**
   * Set while the handshake is deferred; until it starts, the raw
   * socket streams are handed out.
   */

  private boolean handshakeDeferred;

  /**
   * Set only by the client constructor and stays null on server sockets; it is still passed to
   * every HandshakeEngine and to the SSL2 delegate.
   */
  protected String host = null;

  /**
   * Recorded only by the client constructor; renegotiation passes this field, while the SSL2
   * hand-off passes getPort() from the underlying socket instead.
   */
  protected int port = -1;

  /**
   * Shared record layer and state holder; the no-argument constructor leaves it null, which is why
   * several methods test it before use.
   */
  private Connection connection;

  /**
   * Replaced by a new engine on every renegotiation; the stream accessors ask it whether a
   * handshake is running or complete to choose which stream to return.
   */
  private HandshakeEngine handshakeEngine;

  /**
   * Created lazily under inputLock by getInputStream and reused afterwards; it is also handed to
   * the engine when renegotiating.
   */
  private RecordWaiter recordWaiter;

  /**
   * Created lazily under outputLock by getOutputStream; while it is null, sendCloseNotify sends
   * nothing.
   */
  private SSLOutputStream sslOutput;

  /**
   * Besides cipher and certificate settings, its isIgnoreMissingCloseNotify() decides whether a missing
   * close notify is tolerated.
   */
  private SSLConfig config;

  /**
   * Obtained from CertificateList.getInstance() in every constructor and shared with the
   * ConnectionState, each HandshakeEngine and any SSL2 delegate.
   */
  private CertificateList certificateList;

  /**
   * Once true, awaitCloseNotify returns at once without reading further records.
   */
  private boolean closeNotifyReceived = false;

  /**
   * Indicates whether the SSL2 plugin is present and load-able.
   */

  private static boolean ssl2Loaded = false;

  /**
   * Indicates whether the SSL2 plugin has been checked, so it can be
   * used for future checks.
   */

  private static boolean ssl2Checked = false;

  /**
   * Holds our session parameters. Don't allow this to be accessed directly.
   * Use getSessionParams() only.
   */

  private SessionParams sessionParams;

  /**
   * Set once the connection has been handed to an SSL2 socket; calls are
   * then forwarded to it.
   */

  private SSLv2Plugin delegate;

  /** used to ensure thread safe access to the input stream */

  private final Object inputLock = new Object();

  /** used to ensure thread safe access to the output stream */

  private final Object outputLock = new Object();

  /*
   * For loading the SSLSocketV2 class
   */

  static Class sslSocketV2Class = null;

  /**
   * Constructs an SSL socket which is not yet connected.
   */

  protected SSLv2Plugin() throws IOException {

    // Only the certificate list is set; connection, config and handshakeEngine stay null, so an
    // instance built this way must get its state elsewhere before the stream accessors, which all
    // query handshakeEngine, are used.
    certificateList = CertificateList.getInstance();

  }


  /**
   * Constructs a server-side SSLv3/TLS socket whose handshake is deferred.
   *
   * @param config SSL information associated with this socket, such
   *        as certificates, supported ciphersuites, etc
   */

  public SSLv2Plugin( SSLConfig config ) throws IOException {

    this.config = config;

    certificateList = CertificateList.getInstance();

    // false marks the ConnectionState as server side; no input or output streams are passed
    // because this socket is not connected, and attachSocketStreams can later supply them from
    // super's streams.
    connection = new Connection( config.createHighestVersion(),
                                 new ConnectionState( false,//server
                                                      certificateList,
                                                      config.isTraceEnabled(),
                                                      config.getTraceStream() ),
                                 new ProtocolContext() );

    this.handshakeEngine = new HandshakeEngine(connection,
                                               config,
                                               false,
                                               certificateList,
                                               this);

    // Keeps the raw streams in use until performAcceptHandshake2 or
    // performAcceptHandshakeUninitialized runs the handshake.
    handshakeDeferred = true;

  }

  /**
   * Initializes a socket, and connects it to the specified host /
   * port.
   *
   * @param host the host to connect to
   * @param port the port to connect to
   * @param config settings for the SSL connection. This should contain
   *               cipher suite information, certificate info, etc.
   * @param shakeHands whether to perform the handshake right away
   */

  public SSLv2Plugin( String host, int port,
                      SSLConfig config,
                      boolean shakeHands )
    throws UnknownHostException, IOException {

    // super opens the TCP connection first, so its raw streams exist to be passed into the
    // Connection below.
    super( host, port );

    // Any IOException from here on closes the TCP socket before being rethrown, so a failed
    // constructor does not leave the connection open.
    try {

      this.config = config;

      certificateList = CertificateList.getInstance();

      connection = new Connection( config.createHighestVersion(), //KeyInfo
                                   new ConnectionState( true,//client
                                                        certificateList,
                                                        config.isTraceEnabled(),
                                                        config.getTraceStream() ),
                                   new ProtocolContext(),//protocol context
                                   super.getInputStream(),//input
                                   super.getOutputStream() );//raw output

      this.host   = host;

      this.port   = port;

      // Diagnostic lines are written only when getConnectionState().isTraceEnabled() is true; the same
      // guard precedes every writeLine in this class.
      if ( connection.getConnectionState().isTraceEnabled() ) {

        connection.getConnectionState().writeLine( "Connected to " + host + ":" + port );

      }

      // With shakeHands false, getInputStream and getOutputStream return the raw TCP streams until
      // a handshake is started.
      this.handshakeDeferred = !shakeHands;

      this.handshakeEngine = new HandshakeEngine(connection,
                                                 config,
                                                 host, port,
                                                 true,
                                                 certificateList,
                                                 this);

      if (shakeHands) {

        handshakeEngine.performHandshake();

      }

      /*
       * Only grab the session parameters if we are doing an SSLv3/TLS connection
       * withour SSL2.
       */

      if ( delegate == null ) {

        // delegate is set only by startSSLv2Accept and startSSLv2Connect; once it is, the SSL2
        // socket keeps its own parameters, and getSessionParams forwards to it instead of reading
        // this field.
        sessionParams = connection.getSessionParams();

      }

      // Runs whether or not the handshake was performed above.
      handshakeEngine.clearMessages();

    } catch ( IOException io )  {

      // connection may still be null if createHighestVersion or the Connection constructor threw, hence
      // the check before logging.
      if ( connection != null && connection.getConnectionState().isTraceEnabled() ) {

        connection.getConnectionState().writeLine( "SSLSocket initialization to " +
                                                this.host + ":" + this.port + " failed." );

      }

      // super.close() is used rather than close(), so no close notify or SSL clean-up is attempted
      // on the failed connection.
      super.close();

      throw io;

    }

  }

  /**
   * Closes this SSL socket out <b>immediately</b> with no notify.
   */

  public void abort() throws IOException {

    // With an SSL2 delegate all work is forwarded, and this socket's own Connection state is left
    // untouched.
    if ( delegate != null ) {

      delegate.abort();

      return;

    }

    if (connection.getConnectionState().isTraceEnabled())
      connection.getConnectionState().writeLine("Aborting socket");

    // Unlike closeSSL, no close notify alert is sent: session parameters are erased, buffers
    // cleared and the TCP socket closed straight away.
    releaseSessionParams();

    closeResources();

    if (connection == null) return;

    // state 3: aborted
    connection.setState(3);

  }

  /**
   * Reads records until the peer's close notify arrives or the
   * connection is marked closed.
   */

  public void awaitCloseNotify() throws IOException {

    // Forwarded in full to the SSL2 delegate when one exists.
    if ( delegate != null ) {

      delegate.awaitCloseNotify();

      return;

    }


    if (connection == null) return;


    // Returns at once after a close notify was already seen, so a repeated call does no further
    // reads.
    if (closeNotifyReceived) {
      return;
    }


    // state 2: closed
    while (( connection.getState() != 2 ) ) {

      try {

        // Each pass reads one message; anything other than a close notify alert, including
        // application data and other alerts, is read and ignored here.
        Message msg = connection.readPlainMessage();

        // record type 21: alert
        if ( msg.getType() == 21 ) {

          //need to retrieve alert object
          Alert a = ( Alert ) msg;

          // Only the close notify code ends the loop; other alert codes leave the state unchanged
          // and reading continues.
          if ( a.getError().getCode() == Alert.Error.CLOSE_NOTIFY.getCode() ) {


            // Setting state 2 is what ends the while loop; the flag set below makes later calls
            // return early.
            connection.setState( 2 );

            if ( connection.getConnectionState().isTraceEnabled() ) {

              connection.getConnectionState().writeLine("Close notify received: " + a);

            }

            setCloseNotifyReceived();

          }

        }



      } catch ( SSLIOException e ) {

        // A read failure ends the wait quietly only when config.isIgnoreMissingCloseNotify() is true;
        // the state is then set to 2 as though the notify had arrived, though closeNotifyReceived
        // stays false, and otherwise it becomes an EOFException.
        if ( connection.getConnectionState().isTraceEnabled() ) {

          connection.getConnectionState().writeLine("Problems waiting for the close notify: " + e.getMessage());

        }

        if ( config.isIgnoreMissingCloseNotify() ) {

          connection.setState( 2 );


          if ( connection.getConnectionState().isTraceEnabled() ) {

            connection.getConnectionState().writeLine("End of stream reached instead of close notify");

          }

        } else {

          throw new EOFException( "End of stream encountered without receiving expected close notify message from peer" );

        }

      } catch ( SocketException se ) {

        // A SocketException, such as a reset connection, is handled the same way as an
        // SSLIOException above.
        if ( connection.getConnectionState().isTraceEnabled() ) {

          connection.getConnectionState().writeLine("Problems waiting for the close notify: " + se.getMessage());

        }


        if ( config.isIgnoreMissingCloseNotify() ) {

          connection.setState( 2 );


          if ( connection.getConnectionState().isTraceEnabled() ) {

            connection.getConnectionState().writeLine("SocketException thrown instead of close notify");

          }


        } else {

          throw new EOFException( "End of stream encountered without receiving expected close notify message from peer" );

        }


      }


    }

  }

  /*
   * Dynamically checks to see if the SSL2 plugin is present.
   */

  private synchronized static boolean checkSSLv2Plugin() {

    // The result is cached in two statics under the class lock, so the lookup is attempted at most
    // once; a failure is cached too and never retried.
    if ( ssl2Checked ) {

      return ssl2Loaded;

    }

    try {

      // loadClass turns ClassNotFoundException into NoClassDefFoundError, and Throwable is caught
      // below, so both that and any linkage error yield false.
      Class test = sslSocketV2Class != null ?
                   sslSocketV2Class :
                   ( sslSocketV2Class = loadClass( "com.ixvetro.SSL.SSL2.SSLSocketV2" ) );

      /*
       * Touches the class so that loading it is actually attempted
       */


      String name = test.getName();


    } catch ( Throwable any ) {

      ssl2Loaded = false;

      ssl2Checked = true;

      return false;

    }

    ssl2Loaded = true;

    ssl2Checked = true;

    return true;

  }

  /**
   * Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so callers
   * need no checked-exception handling.
   */
  static Class loadClass( String className ) {

    try {

      return Class.forName( className );

    } catch ( ClassNotFoundException cnf ) {

      throw new NoClassDefFoundError( cnf.getMessage() );

    }

  }

  /**
   * Does the actual loading of the SSLSocketV2 class
   *
   * @param encodedSSL2ClientHello The details of the underlying ClientHello
   *                               message received from the client.
   *
   */

  protected void startSSLv2Accept( ClientHelloV2 encodedSSL2ClientHello,
                                   RecordInput input,
                                   SessionParams ssl2Params ) throws IOException {

    // Relies on ssl2Loaded having been set by isSSLv2Available or checkSSLv2Plugin; if neither has
    // run, the flag is still false and this always throws.
    SSLv2Plugin ssl2 = null;

    if ( ssl2Loaded ) {

      try {

        // The class is looked up again by name rather than through the cached sslSocketV2Class;
        // any reflection failure, including a ClassCastException if it is not a subclass, becomes
        // an IOException.
        ssl2 = ( SSLv2Plugin ) ( Class.forName( "com.ixvetro.SSL.SSL2.SSLSocketV2" ).newInstance() );

      } catch ( Exception e ) {

        e.printStackTrace();

        throw new IOException( "Unable to load SSL2 libraries: " + e.getMessage() );

      }

    } else {

      throw new IOException( "Unable to accept SSL2 connections"
                             + "without the SSLava SSL2 plugin" );

    }

    if ( connection.getConnectionState().isTraceEnabled() ) {

      connection.getConnectionState().writeLine( "Constructing the SSL2 socket." );

    }

    // The SSL2 socket receives the Connection's socket input and raw output rather than new
    // streams from the socket, plus this socket as its parent; true marks the server side.
    ssl2.initSSLv2Socket( connection.getSocketInput(),
                          connection.getRawOutput(),
                          config,
                          certificateList,
                          true, //server
                          host,
                          getPort(),
                          this );

    // delegate is set before the SSL2 handshake starts, so abort, close and the stream accessors
    // forward to it even if acceptSSLv2 fails.
    this.delegate = ssl2;

    try {

      /*
       * Now attempt to begin the SSL2 handshaking sequence
       */

      this.delegate.acceptSSLv2( encodedSSL2ClientHello, input, ssl2Params );

    } catch ( IOException io ) {

      // On failure the SSL2 socket is aborted but delegate stays set, so later calls on this
      // socket still go to the aborted delegate.
      delegate.abort();

      throw io;

    }

  }

  /**
   * Closes the session, but does not wait for the close notify.
   */

  public void close() throws IOException {

    // Same as closeSSL(false): a close notify is sent but the peer's reply is not read; finalize
    // also ends up here.
    closeSSL( false );

  }

  /**
   * An extended close function which closes the underlying
   * SSL session in a couple different ways.<br>
   *
   * @param waitForCloseNotify pauses the closing of the SSL socket
   *             until a close notify is received from the peer.
   */

  public void closeSSL( boolean waitForCloseNotify ) throws IOException {

    // With a delegate, its close does the SSL shutdown and then this socket's TCP socket is closed
    // too; waitForCloseNotify is ignored on this path.
    if ( delegate != null ) {

      delegate.close();

      super.close();

      return;

    }

    // state 3: aborted, state 2: closed
    if ( connection == null || connection.getState() == 3 ||
         connection.getState() == 2 ) {

      // Already aborted, closed or never set up: only the TCP socket is closed, so a second close
      // notify is never sent.
      super.close();

      return;

    }

    if ( connection.getConnectionState().isTraceEnabled() ) {

      // The log names TLS1 only when the read version equals ProtocolVersion.TLS_V1; every other
      // version is logged as SSL.
      connection.getConnectionState().writeLine(
        "Closing " +
        ( connection.getReadVersion().equals( ProtocolVersion.TLS_V1 ) ? "TLS1" : "SSL" ) +
        " socket" );

    }

    try {

      //send close notify to half-close the ssl connection
      sendCloseNotify();


      if ( waitForCloseNotify ) {

        try {

          //now wait for recipriocal close notify
          awaitCloseNotify();

        } catch ( EOFException eof ) {

          if ( !config.isIgnoreMissingCloseNotify() ) {

            throw eof;

          }

        }

      }

    } finally {

      // Runs even if sending or waiting fails: session parameters are erased and buffers cleared
      // before the TCP socket closes, and state 3 sends any later closeSSL down the early-return
      // path.
      releaseSessionParams();

      closeResources();

      if ( connection != null ) {

        connection.setState( 3 );

      }

    }

  }

  /**
   * Used by the SSL2 plugin to hand this socket's resources to an
   * SSLSocketV2; this class does not support it.
   */

  protected void initSSLv2Socket( BufferedInput input,
                                  OutputStream out,
                                  SSLConfig config,
                                  CertificateList certificateList,
                                  boolean server,
                                  String host, int port,
                                  SSLv2Plugin delegate ) throws IOException {

    // startSSLv2Accept and startSSLv2Connect call this only on the reflected SSL2 instance; on
    // this class it always throws.
    throw new IllegalStateException( "This method may not be called on the SSLSocket class." );

  }

  void closeInputStream() {

    // Requires getInputStream to have created recordWaiter first.
    this.recordWaiter.shutdown();

  }

  void closeOutputStream() {

    // Requires getOutputStream to have created sslOutput first.
    this.sslOutput.shutdown();

  }

  void releaseSessionParams() {

    // Calls erase() before dropping the reference; once the field is null, repeat calls do
    // nothing.
    if ( sessionParams != null ) {

      sessionParams.erase();

      sessionParams = null;

    }

  }

  /**
   * Clears the state held by the connection.
   */

  void closeStreams() {

    // No stream is closed here; only the connection's ConnectionState and ProtocolContext are
    // cleared, each null-checked because this can run on a partly built socket.
    if ( connection != null && connection.getConnectionState() != null ) {

      connection.getConnectionState().clear();

    }

    if ( connection != null && connection.getProtocolContext() != null ) {

      connection.getProtocolContext().clear();

    }

  }

  /**
   * An unreferenced socket still gets close()'s close notify and clean-up; super.finalize runs
   * even if close throws.
   */
  protected void finalize() throws Throwable {

    try {

      close();

    } finally {

      super.finalize();

    }

  }

  /**
   * {@inheritDoc}
   * <p>
   * Note: this implementation should not be considered "thread-safe"
   * and will fail if multiple threads all attempt to invoke this
   * method simultaneously.
   *
   * @return the SSL input stream through which communications may occur
   */

  public InputStream getInputStream() throws IOException {

    // Returns null while a handshake is in progress rather than blocking or throwing, so callers
    // must cope with a null stream.
    if ( handshakeEngine.isHandshaking() ) {

      return null;

    }


    // After a completed handshake the record stream is handed out only in state 1; any other
    // state, such as 2 or 3 after closing, becomes an IOException.
    if ( handshakeEngine.isComplete() ) {

      if ( delegate != null ) {

        return delegate.getInputStream();

      } else if ( connection != null && connection.getState()
                  == 1 ) {

        synchronized ( inputLock ) {

          if ( this.recordWaiter == null ) {

            recordWaiter = new RecordWaiter( this );

          }

        }

        return recordWaiter;

      } else {

        throw new IOException( "Streams of closed socket are not available" );

      }

    } else if ( handshakeDeferred ) {

      // Deferred and not started: the unencrypted TCP input is returned, and an SSLException from
      // getRawInputStream turns into null.
      try {

        return this.getRawInputStream();

      } catch ( IOException io ) {

        return null;

      }

    }

    // Reached when the handshake is not running, not complete and not deferred; the record stream
    // is then returned without the state 1 check used above.
    if ( delegate != null ) {

      return delegate.getInputStream();

    }

    synchronized ( inputLock ) {

      if ( this.recordWaiter == null ) {

        recordWaiter = new RecordWaiter( this );

      }

    }

    return recordWaiter;

  }

  /**
   * Note: this implementation should not be considered "thread-safe"
   * and will fail if multiple threads all attempt to invoke this
   * method simulataneously.
   *
   * @return the SSL output stream through which communications may occur
   */

  public OutputStream getOutputStream() throws IOException {


    if ( handshakeEngine.isHandshaking() ) {

      return null;

    }

    // Unlike getInputStream, the record stream path is taken whenever the handshake is not
    // deferred, even before it completes; only a deferred, unfinished handshake yields the raw
    // stream.
    if ( !handshakeDeferred ||
         handshakeEngine.isComplete() ) {

      if ( delegate != null ) {

        return delegate.getOutputStream();

      } else if ( connection != null && connection.getState()
                  == 1 ) {

        synchronized ( outputLock ) {

          if ( sslOutput == null ) {

            sslOutput = new SSLOutputStream( this );

          }

        }

        return sslOutput;

      } else {

        throw new IOException( "Streams of closed socket are not available" );

      }

    } else {

      try {

        return this.getRawOutputStream();

      } catch ( IOException io ) {

        return null;

      }

    }

  }

  /**
   * Returns a copy of the associated SSL argument object, containing the
   * various SSL settings which control the behaviour of this SSL connection.
   */

  public SSLConfig getSSLParameters() {

    // Returns a clone of config rather than the field itself; null when the socket was built
    // without a config.
    return config == null ? null : (SSLConfig)config.clone();

  }

  /**
   * Returns the port to which this object is connected.
   */

  public int getPort() {

    return super.getPort();

  }

  /**
   * Returns the raw tcp socket input stream associated with this SSLSocket.
   * This should only be used at the beginning of a session, since the
   * data transmitted is not encrypted at all.
   *
   * @return the raw bits being sent over the socket
   */

  public InputStream getRawInputStream() throws IOException {

    // Refused once the engine reports a handshake running or complete; before that the
    // Connection's raw stream is returned as is.
    if ( handshakeEngine.isHandshaking() || handshakeEngine.isComplete() ) {

      throw new SSLException( "getRawInputStream() cannot be invoked after the handshake has started" );

    }

    return connection.getRawInput();

  }

  /**
   * Returns the raw ouput stream associated with this SSLSocket.
   * This should only be used at the beginning of a session, since the
   * data transmitted is not encrypted at all.
   *
   * @return the stream to which raw bits may be written
   */

  public OutputStream getRawOutputStream() throws IOException {

    // Same rule as getRawInputStream, applied to the Connection's raw output.
    if ( handshakeEngine.isHandshaking() || handshakeEngine.isComplete() ) {

      throw new SSLException( "getRawOutputStream() cannot be invoked after the handshake has started" );

    }

    return connection.getRawOutput();

  }

  Connection getConnection() {

    return connection;

  }

  /**
   * Returns our hostname
   */

  public String getHost() {

    return host;

  }

  /**
   * Fetches the SSL session parameters. These are a collection of handshake
   * data collected during the negotiation process.
   * <p>
   * The SessionParams object returned from this method is a CLONE of the
   * params saved with this socket. Changing the values in this copy will
   * not have any consequence to the parameters of the connection.
   *
   * @return the SessionParams from this connection, or <code>null</code> if
   *        a handshake is in progress or the handshake is not yet complete.
   */

  public SessionParams getSessionParams() {

    // isHandshakeFinished returns isHandshaking(), so null comes back both while a handshake runs
    // and before the first one completes.
    if ( isHandshakeFinished() || !isHandshakeComplete() ) {

      return null;

    }

    if ( delegate != null ) {

      return delegate.getSessionParams();

    }

    if ( sessionParams != null ) {

      // A clone is returned so callers cannot change the stored parameters; after close or abort
      // the field is null and so is the result.
      return (SessionParams)sessionParams.clone();

    }

    return null;

  }

  /**
   * Returns TRUE if a handshake is in progress, FALSE otherwise
   */

  public boolean isHandshakeFinished() {

    return handshakeEngine.isHandshaking();

  }

  /**
   * Returns TRUE if the initial handshake has been completed, FALSE otherwise.
   * Note that isHandshakeFinished() can be used to determine whether the handshake
   * is currently taking place.
   */

  public boolean isHandshakeComplete() {

    return handshakeEngine.isComplete();

  }

  void attachSocketStreams() throws IOException {

    // Supplies the streams that the server constructor leaves out; it must run after the socket is
    // connected, since Socket.getInputStream throws a SocketException otherwise.
    connection.setInput( super.getInputStream() );

    connection.setOutput( super.getOutputStream() );

  }

  /**
   * Clears connection state and whichever of the two lazily made SSL streams exist before closing
   * the TCP socket; shared by abort and closeSSL.
   */
  void closeResources() throws IOException {

    closeStreams();

    if ( recordWaiter != null ) recordWaiter.clear();

    if ( sslOutput != null ) sslOutput.clear();

    super.close();

  }

  /**
   * Performs the server-end handshaking call for those SSLSockets which
   * were deferred during object initialization.
   */

  public void performAcceptHandshake2() throws IOException {

    // Only a completed handshake is rejected; unlike performAcceptHandshakeUninitialized, a call
    // made while a handshake is running is let through.
    if ( isHandshakeComplete() ) {

      throw new IllegalStateException( "performAcceptHandshake() may only "
                                       + "be invoked on uninitialized sockets" );

    }

    try {

      // On success, parameters are copied only when no SSL2 delegate was created, then the engine
      // is initialised from the hello; any IOException triggers close(), with its close notify
      // attempt, before being rethrown.
      handshakeEngine.performHandshake();

      /*
       * Only grab the session parameters if we are doing an SSLv3/TLS connection
       * withour SSL2.
       */

      if ( delegate == null ) {

        sessionParams = connection.getSessionParams();

      }

      handshakeEngine.clearMessages();

    } catch ( IOException e ) {

      close();

      throw e;

    }

  }

  /**
   * Performs the server-end handshaking call for those socket's which are
   * uninitialized.
   */

  public void performAcceptHandshakeUninitialized() throws IOException {

    // Rejects both a completed and a running handshake, then follows the same success and failure
    // steps as performAcceptHandshake2.
    if ( isHandshakeComplete() || isHandshakeFinished() ) {

      throw new IllegalStateException( "performAcceptHandshake() may only be invoked on uninitialized sockets" );

    }

    try {

      handshakeEngine.performHandshake();

      /*
       * Only grab the session parameters if we are doing an SSLv3/TLS connection
       * withour SSL2.
       */

      if ( delegate == null ) {

        sessionParams = connection.getSessionParams();

      }

      handshakeEngine.clearMessages();

    } catch ( IOException e ) {

      close();

      throw e;

    }

  }

  /**
   * Used by the SSL2 plugin to accept an SSL2 connection; this class does
   * not support it.
   *
   * @param clientHello the ClientHello message
   */

  protected void acceptSSLv2( ClientHelloV2 clientHello,
                              RecordInput input,
                              SessionParams ssl2Params ) throws IOException {

    throw new IllegalStateException( "This method may not be called on the SSLSocket class." );

  }


  /**
   * Used by the SSL2 plugin to connect over SSL2; this class does not
   * support it.
   */

  protected void connectSSLv2( ClientHelloV2 finishedMsg ) throws IOException {

    throw new IllegalStateException( "This method may not be called on the SSLSocket class." );

  }

  /**
   * Forces the renegotiation of a session.
   */

  public void renegotiate() throws IOException {

    // Forwarded to the SSL2 delegate when one exists.
    if ( delegate != null ) {

      delegate.renegotiate();

      return;

    }

    if ( connection.getConnectionState().isTraceEnabled() ) {

      connection.getConnectionState().writeLine( "Renegotiation beginning" );

    }

    // The current session is converted to SessionParams at the read version and stored through
    // setSessionID before a new engine is built; renegotiateWith stores null at this step
    // instead.
    connection.getConnectionState().restoreSession( connection.getConnectionState()
                                                  .toSessionParams( connection.getReadVersion() ) );

    // A fresh engine replaces the old one, taking its server or client role from the ConnectionState
    // rather than from a constructor flag.
    handshakeEngine = new HandshakeEngine( connection,
                                           config,
                                           host, port,
                                           connection.getConnectionState().isServer(),
                                           certificateList,
                                           this );

    // Passes false, whereas renegotiateWith, which first feeds a received message to the engine,
    // passes true; recordWaiter may still be null if getInputStream was never called.
    handshakeEngine.handshake( false, recordWaiter );


    //load session params

    sessionParams = connection.getSessionParams();

    //load session from client hello

    handshakeEngine.clearMessages();

  }

  /**
   * Handles renegotiation begun by message m: the engine is rebuilt, m is processed before
   * handshake(true, …) continues, and that order is required since handshake runs on whatever the
   * engine has already received.
   */
  void renegotiateWith( Message m ) throws IOException {

    if ( connection.getConnectionState().isTraceEnabled() ) {

      connection.getConnectionState().writeLine( "Renegotiation beginning" );

    }

    // null here, unlike renegotiate, which stores the current session's parameters at this step.
    connection.getConnectionState().setSessionID( ( SessionID ) null );

    handshakeEngine = new HandshakeEngine( connection,
                                           config,
                                           host,
                                           port,
                                           connection.getConnectionState().isServer(),
                                           certificateList,
                                           this );

    handshakeEngine.processReceivedMessage( m );

    handshakeEngine.handshake( true, recordWaiter );

    sessionParams = connection.getSessionParams();

    handshakeEngine.clearMessages();

  }

  protected void sendCloseNotify() throws IOException {

    // Nothing is sent if getOutputStream never created the SSL output stream or there is no
    // connection.
    if ( sslOutput == null || connection == null ) {

      return;

    }

    // The alert goes out only while isSecure() is false, and setSecure(true) comes first, so
    // repeated calls send it at most once.
    if ( !connection.isSecure() ) {

      connection.setSecure( true );

      connection.writeMessage( new Alert( Alert.Level.WARNING,
                                          Alert.Error.CLOSE_NOTIFY ) );

      if ( connection.getConnectionState().isTraceEnabled() ) {

        connection.getConnectionState().writeLine( "Close notify sent" );

      }

    }

  }

  /**
   * Does the actual loading of the SSLSocketV2 class and starts the
   * client-side SSL2 connection.
   *
   * @param ssl2FinishedMessage the message handed to the SSL2 socket
   */

  protected void startSSLv2Connect( ClientHelloV2 ssl2FinishedMessage ) throws IOException {

    // Client counterpart of startSSLv2Accept: needs ssl2Loaded already set, wires the SSL2 socket
    // with false for client, sets delegate before handshaking, and aborts the delegate on failure.
    SSLv2Plugin ssl2 = null;

    if ( ssl2Loaded ) {

      try {

        ssl2 = ( SSLv2Plugin ) ( Class.forName( "com.ixvetro.SSL.SSL2.SSLSocketV2" ).newInstance() );

      } catch ( Exception e ) {

        e.printStackTrace();

        throw new IOException( "Unable to load SSL2 libraries: " + e.getMessage() );

      }

    } else {

      throw new IOException( "Unable to accept SSL2 connections"
                             + "without the SSLava SSL2 plugin" );

    }

    if ( connection.getConnectionState().isTraceEnabled() ) {

      connection.getConnectionState().writeLine( "Constructing the SSL2 socket." );

    }


    ssl2.initSSLv2Socket( connection.getSocketInput(),
                          connection.getRawOutput(),
                          config,
                          certificateList,
                          false, //client
                          host,
                          getPort(),
                          this );

    this.delegate = ssl2;

    try {

      /*
       * Now attempt to begin the SSL2 handshaking sequence
       */

      this.delegate.connectSSLv2( ssl2FinishedMessage );

    } catch ( IOException io ) {

      delegate.abort();

      throw io;

    }

  }

  /**
   * Set only by awaitCloseNotify after a close notify alert; nothing in this class resets it.
   */
  void setCloseNotifyReceived() {

    this.closeNotifyReceived = true;
  }

  /**
   * Determines whether the SSL2 plugin is present and can be accessed via
   * reflection. If an error occurs attempting to do the reflection, this
   * method will return FALSE.
   *
   * @return TRUE if the SSL2 plugin appears to be loaded, FALSE otherwise.
   */

  protected static boolean isSSLv2Available() {

    // After the first check the unsynchronised read of ssl2Checked gives a quick answer; the first
    // call goes through synchronized checkSSLv2Plugin, which sets ssl2Loaded as startSSLv2Accept
    // and startSSLv2Connect require.
    if ( ssl2Checked ) {

      return ssl2Loaded;

    } else {

      return checkSSLv2Plugin();

    }

  }

}
