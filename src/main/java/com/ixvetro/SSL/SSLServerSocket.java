/*
 * A ServerSocket whose accept() returns an SSLv2Plugin socket that has already completed the
 * server-side handshake. When session caching is enabled without a server cache, the constructor
 * installs a new HashtableSessionCache on a clone of the given config.
 */
package com.ixvetro.SSL;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class SSLServerSocket extends ServerSocket {

    private SSLConfig config;

    public SSLServerSocket( int port, SSLConfig config ) throws IOException {
        super( port );
        this.config = config;
        configureSessionCache();
    }

    /**
     * Blocks until a client connects and the accept handshake finishes.
     */
    public Socket accept() throws IOException {
        SSLv2Plugin s = (SSLv2Plugin)createAcceptedSocket();
        s.performAcceptHandshake2();
        return s;
    }

    public Socket createAcceptedSocket() throws IOException {
        SSLv2Plugin s = new SSLv2Plugin(config);
        // implAccept binds the plugin socket to the incoming connection before its streams are
        // attached.
        implAccept(s);
        s.attachSocketStreams();
        if(s.getConnection().getConnectionState().isTraceEnabled())
            s.getConnection().getConnectionState().writeLine("Connection from " + s.getInetAddress().getHostName());
       return s;
    }

    private void configureSessionCache() throws IOException {
       if ((config.isSessionCacheEnabled() == true) && (config.getServerSessionCache() == null)) {
           // The cache is set on the clone returned by clone(), not on the object passed in.
           config = (SSLConfig)config.clone(); // copies values from previous
           config.setServerSessionCache((SessionCache)new HashtableSessionCache());
       }
    }
}
