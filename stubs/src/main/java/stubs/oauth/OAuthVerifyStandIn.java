/*
 * STAND-IN, not part of the product: a small replacement for the OAuth token-verify endpoint that
 * ValidateOauthToken (and AUTHENTICATE through it) calls. The real identity service can't be had here.
 *
 * It answers GET requests that carry "Authorization: Bearer <token>" from the tokens given at start:
 * a known token gets 200 and {"user_id": "...", "Roles": [...]}; anything else is refused with 401,
 * a WWW-Authenticate header and {"error": "invalid_token"}.
 *
 * Usage: OAuthVerifyStandIn <port> <keystore.jks|-> <storepass> token=user[:ROLE1,ROLE2] ...
 * With a keystore it listens with HTTPS, with "-" plain HTTP; always on 127.0.0.1.
 */
package stubs.oauth;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class OAuthVerifyStandIn {

   private final Map<String, JSONObject> Answers = new HashMap<>();
   private final HttpServer Server;

   /**
    * @param tokens entries "token=user" or "token=user:ROLE1,ROLE2".
    */
   public OAuthVerifyStandIn(int port, String keystore, String storePass, String[] tokens) throws Exception {
      for (String entry : tokens) {
         String[] tokenAndUser = entry.split("=", 2);
         String[] userAndRoles = tokenAndUser[1].split(":", 2);
         JSONObject answer = new JSONObject();
         answer.put("user_id", userAndRoles[0]);
         JSONArray roles = new JSONArray();
         if (userAndRoles.length > 1)
            for (String role : userAndRoles[1].split(","))
               roles.add(role);
         answer.put("Roles", roles);
         Answers.put(tokenAndUser[0], answer);
      }

      InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
      if (keystore == null) {
         Server = HttpServer.create(address, 0);
      }
      else {
         HttpsServer https = HttpsServer.create(address, 0);
         https.setHttpsConfigurator(new HttpsConfigurator(CreateContext(keystore, storePass.toCharArray())));
         Server = https;
      }
      Server.createContext("/", this::Answer);
      Server.start();
   }

   private static SSLContext CreateContext(String keystore, char[] pass) throws Exception {
      KeyStore ks = KeyStore.getInstance("JKS");
      try (InputStream in = new FileInputStream(keystore)) {
         ks.load(in, pass);
      }
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(ks, pass);
      SSLContext ctx = SSLContext.getInstance("TLS");
      ctx.init(kmf.getKeyManagers(), null, null);
      return ctx;
   }

   private void Answer(HttpExchange exchange) throws IOException {
      String auth = exchange.getRequestHeaders().getFirst("Authorization");
      String token = (auth != null && auth.startsWith("Bearer ")) ? auth.substring(7) : null;
      JSONObject answer = "GET".equals(exchange.getRequestMethod()) ? Answers.get(token) : null;
      int code = 200;
      if (answer == null) {
         code = 401;
         answer = new JSONObject();
         answer.put("error", "invalid_token");
         exchange.getResponseHeaders().add("WWW-Authenticate", "Bearer error=\"invalid_token\"");
      }
      byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().add("Content-Type", "application/json");
      exchange.sendResponseHeaders(code, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
         out.write(body);
      }
   }

   public int GetPort() {
      return Server.getAddress().getPort();
   }

   public void Stop() {
      Server.stop(0);
   }

   public static void main(String[] args) throws Exception {
      String keystore = "-".equals(args[1]) ? null : args[1];
      String[] tokens = new String[args.length - 3];
      System.arraycopy(args, 3, tokens, 0, tokens.length);
      OAuthVerifyStandIn standIn = new OAuthVerifyStandIn(Integer.parseInt(args[0]), keystore, args[2], tokens);
      System.out.println("OAuth verify stand-in listening on 127.0.0.1:" + standIn.GetPort());
   }
}
