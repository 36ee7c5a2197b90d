package testsupport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Makes the tests' key stores with the JDK's keytool: an RSA key pair for CN=localhost. */
public final class Keytool {

   private Keytool() {
   }

   /** Options such as -storetype, -sigalg, -ext or -validity follow the common ones. */
   public static File GenKeyPair(File keystore, String password, String... options) throws Exception {
      List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
         "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-keystore", keystore.getPath(),
         "-storepass", password, "-keypass", password, "-noprompt"));
      cmd.addAll(List.of(options));
      Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
      p.getOutputStream().close();
      String out = new String(p.getInputStream().readAllBytes());
      if (p.waitFor() != 0)
         throw new IllegalStateException("keytool failed: " + out);
      return keystore;
   }
}
