/*
 * Opens a listening socket, plain or SSL, and runs a daemon thread that passes each accepted
 * socket to the subclass's NewConnection. The constructor gathers the SSL settings given here into
 * an "SSL" section, over the system's settings, and CreateSSLServerSocket builds the SSL socket
 * from them. Listen and CloseListener replace or clear the listener under ListenerLock; ChangePort
 * closes the current listener and listens again, falling back to the old port on failure.
 * StartServer wraps a connection handler in a SERVER, starts it listening and registers it with
 * SERVERMGR.
 */
package com.garvilia.util;

import com.garvilia.util.net.SERVERMGR;
import com.garvilia.util.net.ServerI;
import com.garvilia.util.net.ServerNewConnectionI;
import com.garvilia.util.net.ssl.InitRetObj;
import com.garvilia.util.net.ssl.SslConfigurerI;
import com.garvilia.util.net.ssl.Util;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import javax.net.ssl.SSLServerSocket;

/**
 * A listening server: accepts connections on its port, with or without SSL, and hands each
 * accepted socket to NewConnection on its accept thread.
 * <p>
 * With SSL the context comes from {@link Util#InitSSLContext}; the keystore, truststore, context
 * protocol and cipher suites given here take precedence over the same parameters of the system.
 */
public abstract class SERVER implements ServerI
{
    protected MCONTROL MC;
    protected String ServerPurpose;
    protected ServerInternalsI ServerInternals;

    private int Port;
    private boolean UseSSL;
    private INISECTN SSLParams;
    private ServerSocket Listener;
    /**
     * Guards Listener and Port, which Listen, CloseListener, ChangePort and StopServer change,
     * possibly from different threads.
     */
    private final Object ListenerLock = new Object();

    public SERVER(int port, boolean useSSL, MCONTROL mc, String purpose, String sslContextProtocol, String enabledCipherSuites,
        String keystore, String keystorePassword, String truststore, String truststorePassword)
    {
        this(port, useSSL, null, mc, purpose, sslContextProtocol, enabledCipherSuites, keystore, keystorePassword, truststore, truststorePassword);
    }

    public SERVER(int port, boolean useSSL, ServerInternalsI serverInternals, MCONTROL mc, String purpose, String sslContextProtocol,
        String enabledCipherSuites, String keystore, String keystorePassword, String truststore, String truststorePassword)
    {
        Port = port;
        UseSSL = useSSL;
        ServerInternals = serverInternals;
        MC = mc;
        ServerPurpose = purpose;

        // Keys set on this section win; for any key left unset, lookups fall back to the system's
        // settings, added below as secondary settings.
        SSLParams = new INISECTN("SSL", true);
        if (mc != null && mc.GetSys() != null)
            SSLParams.SetSecondarySettings(mc.GetSys());
        SetIfGiven("SSLContextProtocol", sslContextProtocol);
        SetIfGiven("EnabledCipherSuites", enabledCipherSuites);
        SetIfGiven("SSLKeystore", keystore);
        SetIfGiven("SSLKeystorePassword", keystorePassword);
        SetIfGiven("SSLTruststore", truststore);
        SetIfGiven("SSLTruststorePassword", truststorePassword);
    }

    /**
     * Starts a server on the port (0 for any free port) whose accepted connections go to the handler
     * as SOCKs, and lists it with SERVERMGR.
     *
     * @throws IOException when the port can't be listened on, e.g. it is in use.
     */
    public static ServerI StartServer(int port, boolean useSSL, ServerNewConnectionI handler, MCONTROL mc, String purpose,
        String sslContextProtocol, String enabledCipherSuites, String keystore, String keystorePassword,
        String truststore, String truststorePassword) throws IOException
    {
        // The handler goes to the wrapper and the server internals are null.
        SERVER server = new ServerIWrapper(port, useSSL, handler, null, mc, purpose, sslContextProtocol, enabledCipherSuites,
            keystore, keystorePassword, truststore, truststorePassword);
        // Listening comes first, so a port that can't be opened throws before the server is
        // registered with SERVERMGR.
        server.Listen(port);
        SERVERMGR.GetSingleton().Add(server);
        return server;
    }

    private void SetIfGiven(String key, String value)
    {
        // A null or empty value sets nothing, so the system's setting for that key stays in
        // effect.
        if (value != null && value.length() > 0)
            SSLParams.SetParameter(key, value);
    }

    /**
     * Opens the listening socket on the port and starts the thread that accepts on it.
     */
    protected void Listen(int port) throws IOException
    {
        // The socket is made before taking the lock, so building an SSL context doesn't hold
        // ListenerLock.
        ServerSocket listener = UseSSL ? CreateSSLServerSocket(port) : new ServerSocket(port);
        synchronized (ListenerLock)
        {
            Listener = listener;
            // Read back from the socket so that a requested port of 0 is recorded as the port
            // actually bound, for example 50123.
            Port = listener.getLocalPort();
        }
        Thread acceptThread = new Thread(new Runnable()
        {
            public void run()
            {
                // The thread loops on its own socket, not on the field, so once CloseListener
                // closes that socket the loop ends, even after a new listener has replaced it.
                AcceptLoop(listener);
            }
        }, ServerPurpose + "_" + Port);
        // A daemon thread doesn't keep the JVM running once other threads end.
        acceptThread.setDaemon(true);
        acceptThread.start();
        Trace("Listening on port " + Port + (UseSSL ? " (SSL)" : ""));
    }

    private ServerSocket CreateSSLServerSocket(int port) throws IOException
    {
        String dbgID = ServerPurpose + "_" + port;
        InitRetObj ctx = Util.InitSSLContext(SSLParams, dbgID);
        final SSLServerSocket sslSocket = (SSLServerSocket) ctx.GetSSLContext().getServerSocketFactory().createServerSocket(port);
        // The adapter lets the shared SSL setup set client authentication and the enabled cipher
        // suites on this socket.
        Util.ConfigureSslServer(port, dbgID, SSLParams, ctx.GetNumServerCerts(), sslSocket, new SslConfigurerI()
        {
            public void setNeedClientAuth(boolean need) { sslSocket.setNeedClientAuth(need); }
            public String[] getSupportedCipherSuites() { return sslSocket.getSupportedCipherSuites(); }
            public void setEnabledCipherSuites(String[] suites) { sslSocket.setEnabledCipherSuites(suites); }
            public String[] getEnabledCipherSuites() { return sslSocket.getEnabledCipherSuites(); }
        });
        return sslSocket;
    }

    private void AcceptLoop(ServerSocket listener)
    {
        while (!listener.isClosed())
        {
            try
            {
                NewConnection(listener.accept());
            }
            catch (IOException e)
            {
                // Closing the socket makes a blocked accept throw; that expected exception is not
                // traced, and the loop condition then ends the loop.
                if (!listener.isClosed())
                    TraceError("Accept failed on port " + listener.getLocalPort(), e);
            }
            catch (RuntimeException e)
            {
                // An unchecked exception from NewConnection is traced and accepting goes on, so
                // one bad connection doesn't stop the server.
                TraceError("New connection handling failed on port " + listener.getLocalPort(), e);
            }
        }
    }

    /**
     * Called on the accept thread with each accepted socket.
     */
    protected abstract void NewConnection(Socket sock);

    /**
     * Stops listening on the current port and listens on the new one instead.
     */
    public void ChangePort(int newPort)
    {
        // Saved before closing, because Listen overwrites Port. If listening on the old port also
        // fails, the server is left with no listener.
        int oldPort = Port;
        CloseListener();
        try
        {
            Listen(newPort);
        }
        catch (IOException e)
        {
            TraceError("Unable to listen on port " + newPort, e);
            try
            {
                Listen(oldPort);
            }
            catch (IOException e2)
            {
                TraceError("Unable to listen again on port " + oldPort, e2);
            }
        }
    }

    public void StopServer()
    {
        SERVERMGR.GetSingleton().Remove(this);
        CloseListener();
    }

    private void CloseListener()
    {
        synchronized (ListenerLock)
        {
            if (Listener == null)
                return;
            try
            {
                Listener.close();
            }
            catch (IOException e)
            {
                TraceError("Closing port " + Port, e);
            }
            // Null marks the server as closed, so a later CloseListener, for example from
            // StopServer after a failed ChangePort, returns at once.
            Listener = null;
        }
    }

    public int GetListeningPort()
    {
        return Port;
    }

    public String GetServerPurpose()
    {
        return ServerPurpose;
    }

    public boolean IsSSL()
    {
        return UseSSL;
    }

    private void Trace(String msg)
    {
        if (MC != null)
            MC.Trace("SERVER " + ServerPurpose + ": " + msg);
    }

    private void TraceError(String msg, Throwable e)
    {
        if (MC != null)
            MC.TraceError("SERVER " + ServerPurpose + ": " + msg, e);
    }
}
