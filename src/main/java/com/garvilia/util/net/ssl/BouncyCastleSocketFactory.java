/*
 * Each instance builds one TLSv1.2 SSLContext on first use and caches its socket factory in an
 * instance field; every socket and cipher-suite call passes through init to that delegate.
 */
package com.garvilia.util.net.ssl;

import com.garvilia.util.trace.TRACEFACTORY;
import com.garvilia.util.trace.TRACEI;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * SSL socket factory that lazily builds a TLSv1.2 context using the platform's default
 * certificate validation and delegates all socket creation to it.
 */
public class BouncyCastleSocketFactory extends SSLSocketFactory {

   private static final TRACEI Log = TRACEFACTORY.GetLogger(BouncyCastleSocketFactory.class);

   /**
    * Null until init succeeds, and it stays null after a failed attempt, so the next call tries
    * again.
    */
   private SSLSocketFactory socketFactory = null;


   private static final String PROTOCOL_TLS = "TLSv1.2";

   /**
    * Logs on every call, even when it returns the cached delegate. On failure it logs the
    * exception and returns null instead of throwing.
    */
   private SSLSocketFactory init() {
      Log.Info("Init method on BouncyCastleSocketFactory");
      if (socketFactory != null) {
         return socketFactory;
      }
      try {
         SSLContext sslContext = SSLContext.getInstance(PROTOCOL_TLS);

         try {
            // Null key and trust managers make the context use the platform defaults, so only the
            // random source is supplied.
            sslContext.init(null, null, new SecureRandom());
         } catch (Exception e) {
            // fall back to the default key and trust managers and random source
            sslContext.init(null, null, null);
         }

         socketFactory = sslContext.getSocketFactory();
      } catch (Exception e) {
         Log.Error("Exception creating socket factory: " + e.getMessage(), e);
      }
      return socketFactory;
   }

   /**
    * Each call returns a new instance with its own empty cache, so callers do not share a context.
    */
   public static SocketFactory getDefault() {
      return new BouncyCastleSocketFactory();
   }

   @Override
   public Socket createSocket() throws IOException {
      // Creates an unconnected socket. Whichever overload runs first triggers building the
      // context.
      return init().createSocket();
   }

   @Override
   public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
      return init().createSocket(host, port);
   }

   @Override
   public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
      return init().createSocket(host, port, localHost, localPort);
   }

   @Override
   public Socket createSocket(InetAddress host, int port) throws IOException {
      return init().createSocket(host, port);
   }

   @Override
   public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
      return init().createSocket(address, port, localAddress, localPort);
   }

   @Override
   public String[] getDefaultCipherSuites() {
      return init().getDefaultCipherSuites();
   }

   @Override
   public String[] getSupportedCipherSuites() {
      return init().getSupportedCipherSuites();
   }

   @Override
   public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
      // Layers TLS over an already connected socket. With autoClose true, closing the TLS socket
      // also closes the underlying one.
      return init().createSocket(socket, host, port, autoClose);
   }

}
