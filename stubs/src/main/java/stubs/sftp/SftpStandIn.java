/*
 * STAND-IN, not part of the product: a small SFTP server in place of the host that an update list's
 * <FTP> element downloads from (MBUpdateManager -> com.garvilia.coreutil.FTPClient). It is Apache MINA
 * SSHD's server with its SFTP subsystem: it serves one folder, read and write, to one user and password.
 *
 * Usage: SftpStandIn <port> <folder> <user> <password> <knownHostsFile>
 * The host key is made anew at each start; its known-hosts line, for localhost and 127.0.0.1 at that
 * port, is written to <knownHostsFile>, so that a client can trust it.
 */
package stubs.sftp;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.Collections;

public class SftpStandIn {

   private final SshServer Server;

   public SftpStandIn(int port, Path folder, String user, String password, Path knownHostsFile)
      throws IOException, GeneralSecurityException {
      Server = SshServer.setUpDefaultServer();
      Server.setHost("127.0.0.1");
      Server.setPort(port);
      Server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
      Server.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password.equals(p));
      Server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
      Server.setFileSystemFactory(new VirtualFileSystemFactory(folder.toAbsolutePath()));
      Server.start();
      KeyPair hostKey = Server.getKeyPairProvider().loadKeys(null).iterator().next();
      String line = "[localhost]:" + GetPort() + ",[127.0.0.1]:" + GetPort() + " " + PublicKeyEntry.toString(hostKey.getPublic()) + "\n";
      Files.write(knownHostsFile, line.getBytes(StandardCharsets.ISO_8859_1));
   }

   public int GetPort() {
      return Server.getPort();
   }

   public void Stop() throws IOException {
      Server.stop(true);
   }

   public static void main(String[] args) throws Exception {
      if (args.length < 5) {
         System.out.println("Usage: SftpStandIn <port> <folder> <user> <password> <knownHostsFile>");
         return;
      }
      SftpStandIn server = new SftpStandIn(Integer.parseInt(args[0]), Path.of(args[1]), args[2], args[3], Path.of(args[4]));
      System.out.println("SftpStandIn on port " + server.GetPort() + " serving " + Path.of(args[1]).toAbsolutePath()
         + "; host key written to " + args[4]);
      Thread.currentThread().join();
   }
}
