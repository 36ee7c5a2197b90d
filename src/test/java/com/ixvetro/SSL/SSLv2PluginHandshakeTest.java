/*
 * Runs the library's SSLv2Plugin client, set up as SSLSOCK's defaults, against a JDK server socket
 * on loopback that echoes one line per connection. Class setup clears the JDK's disabled-algorithm
 * list and makes two self-signed certificates, one current and one expired; teardown restores the
 * list and stops the server thread. Each case fixes one protocol and one suite on the server, runs
 * accept on the executor while the client handshakes on the test thread, and then checks the suite
 * both sides used.
 */
package com.ixvetro.SSL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.Keytool;

/**
 * The library's client socket, set up the way SSLSOCK sets it up, against the JDK's TLS server on
 * a loopback port. TLS 1.0, SSL 3.0, the SSL 2.0 hello and the old suites are enabled for this
 * class only.
 */
public class SSLv2PluginHandshakeTest {

  @ClassRule
  public static TemporaryFolder dir = new TemporaryFolder();

  /**
   * Kept so tearDown can put the JVM-wide setting back for later test classes.
   */
  private static String disabledAlgorithms;
  private static File validKeys;
  private static File expiredKeys;
  /**
   * A single thread runs the JDK side, so the client can block on the test thread while the server
   * answers.
   */
  private static final ExecutorService server = Executors.newSingleThreadExecutor();

  @BeforeClass
  public static void setUp() throws Exception {
    disabledAlgorithms = Security.getProperty("jdk.tls.disabledAlgorithms");
    // An empty list lets the JDK enable TLS 1.0, SSL 3.0 and the old suites the cases below ask
    // for.
    Security.setProperty("jdk.tls.disabledAlgorithms", "");
    validKeys = keytool("valid.p12", "-validity", "30");
    // Starts twenty days ago and lasts ten, so the certificate ran out ten days before the test.
    expiredKeys = keytool("expired.p12", "-startdate", "-20d", "-validity", "10");
  }

  @AfterClass
  public static void tearDown() {
    Security.setProperty("jdk.tls.disabledAlgorithms", disabledAlgorithms);
    server.shutdownNow();
  }

  private static File keytool(String name, String... validity) throws Exception {
    // SHA1withRSA signing, a CA basic-constraints extension and PKCS12 storage; the caller's
    // validity options are appended.
    List<String> options = new ArrayList<>(List.of("-sigalg", "SHA1withRSA", "-ext", "bc=ca:true", "-storetype", "PKCS12"));
    options.addAll(List.of(validity));
    // The store password must match the "changeit" that listen loads it with.
    return Keytool.GenKeyPair(new File(dir.getRoot(), name), "changeit", options.toArray(new String[0]));
  }

  /** The settings SSLSOCK_Ixvetro makes with its default parameters. */
  private static SSLConfig sslsockConfig() {
    SSLConfig params = new SSLConfig();
    params.setAllowTls1(true);
    params.setAllowSsl2(true);
    params.setAllowSsl3(true);
    params.setV2Hello(true);
    return params;
  }

  /** A JDK server that answers one line with "echo " and the line. */
  private static javax.net.ssl.SSLServerSocket listen(File keys, String protocol, String suite)
      throws Exception {
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(keys)) {
      ks.load(in, "changeit".toCharArray());
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, "changeit".toCharArray());
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(kmf.getKeyManagers(), null, null);
    javax.net.ssl.SSLServerSocket ss = (javax.net.ssl.SSLServerSocket)
      context.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress());
    // Allowing SSLv2Hello beside the one protocol lets the server accept a hello in SSL 2.0 format
    // as well as the protocol's own.
    ss.setEnabledProtocols(new String[] { "SSLv2Hello", protocol });
    // One suite only, so the handshake either uses it or fails, and the suite checks can be exact.
    ss.setEnabledCipherSuites(new String[] { suite });
    // Bounds accept, so the server thread ends with an exception if no client arrives within
    // thirty seconds.
    ss.setSoTimeout(30000);
    return ss;
  }

  private static Future<String> echoOnce(final javax.net.ssl.SSLServerSocket ss) {
    return echo(ss, 1);
  }

  /** Answers the given number of connections one after another, then closes the server socket. */
  private static Future<String> echo(final javax.net.ssl.SSLServerSocket ss, final int connections) {
    return server.submit(new Callable<String>() {
      public String call() throws Exception {
        try {
          String suite = null;
          for (int i = 0; i < connections; i++) {
            // Each connection is closed after its one reply, before the next accept.
            try (SSLSocket s = (SSLSocket) ss.accept()) {
              s.setSoTimeout(30000);
              String line = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII")).readLine();
              s.getOutputStream().write(("echo " + line + "\n").getBytes("US-ASCII"));
              s.getOutputStream().flush();
              // With several connections the suite of the last one is returned; it stays null only
              // when zero connections are asked for.
              suite = s.getSession().getCipherSuite();
            }
          }
          return suite;
        } finally {
          // The listening socket is closed even when accept or a read fails, so it is not left
          // open on the loopback port.
          ss.close();
        }
      }
    });
  }

  private static void exchange(String protocol, String suiteName, int suite) throws Exception {
    javax.net.ssl.SSLServerSocket ss = listen(validKeys, protocol, suiteName);
    Future<String> served = echoOnce(ss);
    ping(ss.getLocalPort(), sslsockConfig(), suite);
    // Fetched after the client is done; a failure on the server side surfaces here as an
    // ExecutionException.
    assertEquals(suiteName, served.get(30, TimeUnit.SECONDS));
  }

  /** Connects the library's socket, checks the suite and that a line goes out and its echo comes back. */
  private static void ping(int port, SSLConfig config, int suite) throws Exception {
    SSLv2Plugin socket = new SSLv2Plugin("127.0.0.1", port, config, false);
    try {
      socket.setSoTimeout(30000);
      socket.performAcceptHandshakeUninitialized();
      // The library reports the suite by number, which each caller gives beside the JDK name, e.g.
      // 47 with TLS_RSA_WITH_AES_128_CBC_SHA.
      assertEquals(suite, socket.getSessionParams().getCipherSuite());
      OutputStream out = socket.getOutputStream();
      out.write("ping\n".getBytes("US-ASCII"));
      out.flush();
      BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"));
      assertEquals("echo ping", in.readLine());
    } finally {
      socket.close();
    }
  }

  @Test
  public void rsaKeyExchangeCarriesDataBothWays() throws Exception {
    exchange("TLSv1", "TLS_RSA_WITH_AES_128_CBC_SHA", 47);
  }

  @Test
  public void ephemeralDiffieHellmanCarriesDataBothWays() throws Exception {
    exchange("TLSv1", "TLS_DHE_RSA_WITH_AES_128_CBC_SHA", 51);
  }

  @Test
  public void ssl3CarriesDataBothWays() throws Exception {
    exchange("SSLv3", "SSL_RSA_WITH_3DES_EDE_CBC_SHA", 10);
  }

  /** The second connection to a server resumes the session of the first from the client's cache. */
  @Test
  public void secondConnectionToTheSameServerCarriesDataBothWays() throws Exception {
    javax.net.ssl.SSLServerSocket ss = listen(validKeys, "TLSv1", "TLS_RSA_WITH_AES_128_CBC_SHA");
    // Both connections go to one listening socket, so the second client meets the same server and
    // can resume the cached session.
    Future<String> served = echo(ss, 2);
    ping(ss.getLocalPort(), sslsockConfig(), 47);
    ping(ss.getLocalPort(), sslsockConfig(), 47);
    assertEquals("TLS_RSA_WITH_AES_128_CBC_SHA", served.get(30, TimeUnit.SECONDS));
  }

  /** With SSL tracing on, a server that asks for a client certificate (types rsa_sign, dss_sign and ecdsa_sign) is still served. */
  @Test
  public void tracedHandshakeWithACertificateRequestCarriesDataBothWays() throws Exception {
    javax.net.ssl.SSLServerSocket ss = listen(validKeys, "TLSv1", "TLS_RSA_WITH_AES_128_CBC_SHA");
    // Asks for but does not require a client certificate, so the client meets a certificate
    // request and the exchange may still finish without one.
    ss.setWantClientAuth(true);
    Future<String> served = echoOnce(ss);
    SSLConfig params = sslsockConfig();
    params.setTraceEnabled(true);
    ping(ss.getLocalPort(), params, 47);
    assertEquals("TLS_RSA_WITH_AES_128_CBC_SHA", served.get(30, TimeUnit.SECONDS));
  }

  @Test
  public void expiredServerCertificateEndsTheHandshake() throws Exception {
    javax.net.ssl.SSLServerSocket ss = listen(expiredKeys, "TLSv1", "TLS_RSA_WITH_AES_128_CBC_SHA");
    Future<String> served = echoOnce(ss);
    SSLv2Plugin socket = new SSLv2Plugin("127.0.0.1", ss.getLocalPort(), sslsockConfig(), false);
    socket.setSoTimeout(30000);
    try {
      socket.performAcceptHandshakeUninitialized();
      fail("handshake with an expired certificate succeeded");
    } catch (SSLException e) {
      // The failure must name the expiry in its message, not come from some other handshake error.
      assertTrue(e.getMessage(), e.getMessage().contains("expired"));
    }
    // A failed handshake must leave the library's socket closed.
    assertTrue(socket.isClosed());
    try {
      served.get(30, TimeUnit.SECONDS);
      fail("server completed the handshake");
    } catch (java.util.concurrent.ExecutionException e) {
      // The server's handshake fails too, and the executor wraps that as an ExecutionException
      // whose cause is an IOException.
      assertTrue(e.getCause() instanceof IOException);
    }
  }
}
