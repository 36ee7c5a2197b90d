package com.garvilia.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.oauth.OAuthVerifyStandIn;
import testsupport.Keytool;

/** ValidateOauthToken against the token-verify stand-in over HTTPS, and the answers it must judge. */
public class ValidateOauthTokenTest {

   /**
    * Static and not a Rule, so it is created and deleted by hand in the class-level setup and
    * teardown.
    */
   private static final TemporaryFolder Tmp = new TemporaryFolder();
   private static OAuthVerifyStandIn Verifier;
   private static String VerifyURL;

   @BeforeClass
   public static void startVerifier() throws Exception {
      Tmp.create();
      File ks = new File(Tmp.getRoot(), "oauth.jks");
      Keytool.GenKeyPair(ks, "changeit", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-validity", "2", "-storetype", "JKS");
      // The self-signed key store is also the trust store of the default SSL context. These
      // properties are set before any HTTPS call because the default context reads them when it is
      // first built.
      System.setProperty("javax.net.ssl.trustStore", ks.getPath());
      System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
      // Port 0 lets the system pick a free port, read back by GetPort. The single entry registers
      // token tok123, which the tests expect to give user alice with roles LEIN and LEINSG.
      Verifier = new OAuthVerifyStandIn(0, ks.getPath(), "changeit", new String[] {"tok123=alice:LEIN,LEINSG"});
      VerifyURL = "https://127.0.0.1:" + Verifier.GetPort() + "/validate";
   }

   @AfterClass
   public static void stopVerifier() {
      // Cleared so that other test classes in the same JVM don't inherit this trust store.
      System.clearProperty("javax.net.ssl.trustStore");
      System.clearProperty("javax.net.ssl.trustStorePassword");
      Verifier.Stop();
      Tmp.delete();
   }

   @Test
   public void validTokenGivesUserAndRoles() {
      ValidateOauthToken vot = new ValidateOauthToken(null);
      assertTrue(vot.validateMSPToken("tok123", VerifyURL));
      assertEquals("alice", vot.getUserName());
      assertEquals(Arrays.asList("LEIN", "LEINSG"), vot.getUserRoles());
   }

   @Test
   public void unknownTokenIsRefused() {
      ValidateOauthToken vot = new ValidateOauthToken(null);
      // An unknown token is refused, and the error text must carry invalid_token. That text is
      // also the assertion message, so a failure shows it.
      assertFalse(vot.validateMSPToken("forged", VerifyURL));
      assertTrue(vot.getErrorStr(), vot.getErrorStr().contains("invalid_token"));
   }

   @Test
   public void missingTokenOrURLIsNotSent() {
      ValidateOauthToken vot = new ValidateOauthToken(null);
      // An empty token and a null URL are each refused with their own message. The same instance
      // is reused, and each check reads the message left by the call just before.
      assertFalse(vot.validateMSPToken("", VerifyURL));
      assertTrue(vot.getErrorStr().contains("token is not set"));
      assertFalse(vot.validateMSPToken("tok123", null));
      assertTrue(vot.getErrorStr().contains("URL is not set"));
   }

   @Test
   public void errorAnswerFailsEvenWithAUser() throws Exception {
      // A body with an error member fails even though it names a user, and getErrorStr must equal
      // the error value exactly.
      assertFalse(Judge("{\"user_id\":\"bob\",\"error\":\"token expired\"}", "token expired"));
      // Roles without a user also fail. Passing null skips the error-text check.
      assertFalse(Judge("{\"Roles\":[\"LEIN\"]}", null));
   }

   @Test
   public void bodyThatIsNotJsonIsRefused() throws Exception {
      // Both bodies are not JSON, including the one that contains an "error" key as plain text,
      // and both must be refused.
      assertFalse(Judge("<html>welcome</html>", null));
      assertFalse(Judge("<html>\"error\": denied</html>", null));
   }

   /** Serves one fixed 200 body over plain HTTP and returns the verdict on it. */
   private static boolean Judge(String body, String expectedError) throws Exception {
      // Bound to loopback on a free port. A backlog of 0 means the system default.
      HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
      server.createContext("/", exchange -> {
         byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
         // The length is sent up front, so the response is not chunked.
         exchange.sendResponseHeaders(200, bytes.length);
         // Closing the response body ends the exchange.
         try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
         }
      });
      server.start();
      try {
         ValidateOauthToken vot = new ValidateOauthToken(null);
         // The token value doesn't matter: the one context at "/" answers every request with the
         // same body.
         boolean valid = vot.validateMSPToken("any", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
         if (expectedError != null)
            assertEquals(expectedError, vot.getErrorStr());
         return valid;
      }
      finally {
         // Stops with no delay, whether the assertion passed or threw.
         server.stop(0);
      }
   }
}
