/*
 * Turns each raw socket handed to NewConnection into a SOCK with a numbered debug ID and passes
 * it, wrapped in a NewConnectionEvent, to the handler given at construction.
 */
package com.garvilia.util;

import com.garvilia.util.net.NewConnectionEvent;
import com.garvilia.util.net.ServerNewConnectionI;

import java.net.Socket;

     // internal use only - Not a public class

      class ServerIWrapper extends SERVER {
        private ServerNewConnectionI NewConnectionHandler;
        /**
         * Running count of connections on this server, guarded by ConnectionCountLock; the first
         * connection gets number 1.
         */
        private int ConnectionCount = 0;
        private Object ConnectionCountLock = new Object();


        protected ServerIWrapper(int serverPort, boolean useSSL, ServerNewConnectionI newConnectionHandler, ServerInternalsI serverInternals, MCONTROL mc, String purpose,
            String SSLLContextProtocol, String SSLEnabledCipherSuites, String SSLKeystore, String SSLKeystorePassword, String SSLTrustStore, String SSLTruststorePassword) {
            
            super(serverPort, useSSL, serverInternals, mc, purpose, SSLLContextProtocol, 
            SSLEnabledCipherSuites, SSLKeystore, SSLKeystorePassword, SSLTrustStore, SSLTruststorePassword);
                
            NewConnectionHandler = newConnectionHandler;
            }
        
        @Override
        protected void NewConnection(Socket rawSocket) {
            int conCount = 0;
            synchronized (ConnectionCountLock) {
                // Incrementing under the lock gives each concurrent call its own number, e.g. two
                // calls after count 3 get 4 and 5; conCount keeps that value for use outside the
                // lock.
                conCount = ++ConnectionCount;
                }
            // The debug ID joins purpose and number, so the third connection of purpose "X"
            // becomes "X_3"; the receiver argument is null here.
            SOCK sock = new SOCK(rawSocket, null, MC, ServerPurpose + "_" + conCount);
            NewConnectionEvent evt = new NewConnectionEvent(sock,conCount,this);           
            NewConnectionHandler.NewConnection(evt);
            }
        } // class ServerIWrapper
