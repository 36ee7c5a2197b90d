package com.garvilia.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.mbridge.MultiBridgeStandIn;
import stubs.sftp.SftpStandIn;
import testsupport.Keytool;

/**
 * The launcher as its main starts it (a child JVM, since it ends with System.exit), in a working
 * folder whose ctcstart.ini points at the MultiBridge stand-in serving stubs/sample/server.
 * Its splash window needs a display (DISPLAY, e.g. Xvfb).
 */
public class CTCSTARTAPPLauncherTest {

   /**
    * A relative path, resolved against the test run's working directory. Downloads are compared
    * with these files byte for byte.
    */
   private static final Path SERVED = Path.of("stubs/sample/server/CTCApps");

   @Rule
   public TemporaryFolder Tmp = new TemporaryFolder();

   private MultiBridgeStandIn Server;
   private SftpStandIn Sftp;
   private Path Dir;

   @After
   public void StopServer() throws Exception {
      if (Server != null)
         Server.Stop();
      if (Sftp != null)
         Sftp.Stop();
   }

   /** Starts the stand-in and writes ctcstart.ini pointing at it; returns the working folder. */
   private Path Setup(String version, boolean telnet, String ini) throws Exception {
      Server = new MultiBridgeStandIn(0, "stubs/sample/server", version, telnet);
      return Setup(Server.GetPort(), ini);
   }

   private Path Setup(int port, String ini) throws Exception {
      // A fresh TemporaryFolder per test makes "work" unique. Calling Setup twice in one test
      // would fail, since newFolder refuses an existing name.
      Dir = Tmp.newFolder("work").toPath();
      // Trace=true makes the launcher write CTCStart.trc, which RunLauncher polls and several
      // tests read. The ini text given by each test follows the port line, so its keys land in the
      // General section.
      Write("ctcstart.ini", "[General]\nTrace=true\nTimeOut=10\nMBIP=127.0.0.1\nMBPORT=" + port + "\n" + ini);
      return Dir;
   }

   private void Write(String name, String text) throws Exception {
      Write(Dir.resolve(name), text);
   }

   private static void Write(Path file, String text) throws Exception {
      // Creates parent folders, so names such as "sub/old2.txt" or "prod 2.0/hello.sh" can be
      // written directly.
      Files.createDirectories(file.getParent());
      // ISO-8859-1 maps each character to one byte, the same charset Read uses.
      Files.write(file, text.getBytes(StandardCharsets.ISO_8859_1));
   }

   /** A zip file holding one entry. */
   private static void WriteZip(Path file, String entry, String text) throws Exception {
      // Closing the stream finishes the zip, so the archive is complete before the launcher sees
      // it.
      try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(file))) {
         zip.putNextEntry(new ZipEntry(entry));
         zip.write(text.getBytes(StandardCharsets.ISO_8859_1));
      }
   }

   private String Read(String name) throws Exception {
      return new String(Files.readAllBytes(Dir.resolve(name)), StandardCharsets.ISO_8859_1);
   }

   /** A child JVM on the test class path. */
   private static ProcessBuilder Java(String... args) {
      String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
      List<String> cmd = new ArrayList<>(List.of(java, "-cp", System.getProperty("java.class.path")));
      cmd.addAll(List.of(args));
      // stderr is merged into stdout, so one redirect captures all output.
      return new ProcessBuilder(cmd).redirectErrorStream(true);
   }

   /** Runs the launcher's main in the working folder; returns its exit code, or -1 if it still runs after the wait. */
   private int RunLauncher(int seconds, String untilTraceHas) throws Exception {
      return RunLauncher(CTCSTARTAPP.class.getName(), seconds, untilTraceHas);
   }

   private int RunLauncher(String mainClass, int seconds, String untilTraceHas) throws Exception {
      // The working folder is Dir, so the launcher finds ctcstart.ini there and writes its trace
      // there. Its output goes to out.txt.
      Process p = Java(mainClass).directory(Dir.toFile()).redirectOutput(Dir.resolve("out.txt").toFile()).start();
      try {
         // Polls in 250 ms steps: with 60 seconds that is 240 rounds. Each round first waits up to
         // 250 ms for an exit, then looks for the trace text.
         for (int i = 0; i < seconds * 4; i++) {
            if (p.waitFor(250, TimeUnit.MILLISECONDS))
               return p.exitValue();
            // Reads the whole trace each round. A match stops the wait, and the method returns -1
            // with the launcher still running.
            if (untilTraceHas != null && Files.exists(Dir.resolve("CTCStart.trc")) && Read("CTCStart.trc").contains(untilTraceHas))
               break;
         }
         return -1;
      }
      finally {
         // Runs on every path and kills the launcher when the wait ended early. waitFor makes sure
         // it has ended before the temporary folder is removed.
         p.destroyForcibly().waitFor();
      }
   }

   @Test
   public void dlFilesAreDownloadedAndTheProgramStartsWithItsArgs() throws Exception {
      // Arg1 to Arg4 form the command line "sh hello.sh one two". The expected started.txt shows
      // only the arguments after the script name.
      Setup("v2.15.00", true, "DLFiles=hello.sh,ReadMe.txt\nDLDest=app\nArg1=sh\nArg2=hello.sh\nArg3=one\nArg4=two\n");
      assertEquals(0, RunLauncher(60, null));
      assertArrayEquals(Files.readAllBytes(SERVED.resolve("hello.sh")), Files.readAllBytes(Dir.resolve("app/hello.sh")));
      // The ini asks for ReadMe.txt, yet the served file and the one expected under app are both
      // readme.txt.
      assertArrayEquals(Files.readAllBytes(SERVED.resolve("readme.txt")), Files.readAllBytes(Dir.resolve("app/readme.txt")));
      assertEquals("started with: one two\n", Read("app/started.txt"));
   }

   @Test
   public void theProgramMayWriteOutputAfterTheLauncherEnds() throws Exception {
      // The launcher must exit with 0 while this command is still sleeping. The command then
      // writes to stdout and stderr and runs hello.sh with "late".
      Setup("v2.15.00", true, "DLFiles=hello.sh\nDLDest=app\nArg1=sh\nArg2=-c\nArg3=sleep 6 && echo out && echo err >&2 && sh hello.sh late\n");
      assertEquals(0, RunLauncher(60, null));
      // Waits up to 40 × 250 ms = 10 s for the program that outlived the launcher.
      for (int i = 0; i < 40 && !Files.exists(Dir.resolve("app/started.txt")); i++)
         Thread.sleep(250);
      assertEquals("started with: late\n", Read("app/started.txt"));
   }

   @Test
   public void initialLog4j2PropertiesIsInstalledAtStart() throws Exception {
      Setup("v2.15.00", true, "DLFiles=hello.sh,ReadMe.txt\nDLDest=app\nArg1=sh\nArg2=hello.sh\nArg3=one\nArg4=two\n");
      // The launcher is expected to install this file as log4j2.properties and to remove the
      // original.
      Write("initial_log4j2.properties", "rootLogger.level = info\n");
      assertEquals(0, RunLauncher(60, null));
      assertTrue(Files.exists(Dir.resolve("log4j2.properties")));
      assertFalse(Files.exists(Dir.resolve("initial_log4j2.properties")));
   }

   @Test
   public void updateListsAreDownloadedAndTheKeystoreArgsPassed() throws Exception {
      Setup("v2.40.00", false, "UpdateListFile=appupdates.xml\nUpdateCTCStartFile=ctcstartupdates.xml\nRunInDir=app\n"
         + "Arg1=sh\nArg2=hello.sh\nArg3=sample\n");
      // The five settings of this file are expected to be passed to the program as name/value
      // pairs.
      Write("activekeystore.ini", "[General]\nRequireServerTrust=true\nSSLKeystore=keys/client.jks\nSSLKeystorePassword=pw1\n"
         + "SSLTruststore=keys/trust.jks\nSSLTruststorePassword=pw2\n");
      assertEquals(0, RunLauncher(60, null));
      assertArrayEquals(Files.readAllBytes(SERVED.resolve("hello.sh")), Files.readAllBytes(Dir.resolve("app/hello.sh")));
      // Unlike hello.sh, readme.txt is expected in the working folder root, not in app.
      assertArrayEquals(Files.readAllBytes(SERVED.resolve("readme.txt")), Files.readAllBytes(Dir.resolve("readme.txt")));
      String keystoreArgs = "-RequireServerTrust true -SSLKeystore keys/client.jks -SSLKeystorePassword pw1"
         + " -SSLTruststore keys/trust.jks -SSLTruststorePassword pw2";
      // The pairs are written back into ctcstart.ini after Arg1 to Arg3. Five pairs make ten
      // entries, ARG4 to ARG13: ARG4/ARG5 holds the first pair and ARG12/ARG13 the last.
      assertTrue(Read("ctcstart.ini").contains("ARG4=-RequireServerTrust\nARG5=true\n"));
      assertTrue(Read("ctcstart.ini").contains("ARG12=-SSLTruststorePassword\nARG13=pw2\n"));
      assertEquals("started with: sample " + keystoreArgs + "\n", Read("app/started.txt"));
      // The trace must not contain the key store password.
      assertFalse(Read("CTCStart.trc").contains("pw1"));
   }

   @Test
   public void removalListRemovesListedFilesOnly() throws Exception {
      Setup("v2.40.00", false, "DLFiles=hello.sh\nDLDest=app\nRemovalFile=removals.txt\nArg1=sh\nArg2=hello.sh\n");
      // The list names sub/Old2.txt while the file on disk is sub/old2.txt, and it is still
      // expected to be removed. keep.txt is not listed and must stay.
      Write("removals.txt", "old1.txt\nsub/Old2.txt\n");
      Write("old1.txt", "");
      Write("sub/old2.txt", "");
      Write("sub/keep.txt", "");
      assertEquals(0, RunLauncher(60, null));
      assertFalse(Files.exists(Dir.resolve("old1.txt")));
      assertFalse(Files.exists(Dir.resolve("sub/old2.txt")));
      assertTrue(Files.exists(Dir.resolve("sub/keep.txt")));
   }

   @Test
   public void stagedVersionIsInstalled() throws Exception {
      Setup("v2.40.00", false, "DLFiles=hello.sh\nDLDest=prod\nArg1=sh\nArg2=hello.sh\n");
      // Version 2.0 is staged in "prod 2.0". After the install, prod must hold v2, the old files
      // must be in "prod 1.0", and the staging folder must be gone.
      Write("prod/installinfo.ini", "[General]\nCurrentVersion=1.0\nVersionToInstall=2.0\n");
      Write("prod/hello.sh", "v1");
      Write("prod 2.0/hello.sh", "v2");
      Write("prod 2.0/versioninfo.xml", "<MBUpdates><ConditionsForUpdate><MinJVM>1.8</MinJVM></ConditionsForUpdate></MBUpdates>");
      // after an install the launcher neither connects nor exits: wait for its last install step
      RunLauncher(60, "Was Update Installed: true");
      assertEquals("v2", Read("prod/hello.sh"));
      assertEquals("v1", Read("prod 1.0/hello.sh"));
      assertFalse(Files.exists(Dir.resolve("prod 2.0")));
      String info = Read("prod/installinfo.ini");
      assertTrue(info.contains("CurrentVersion=2.0"));
      assertTrue(info.contains("InstallComplete="));
      assertTrue(info.contains("DirName=prod 1.0"));
      assertFalse(info.contains("VersionToInstall"));
   }

   @Test
   public void withoutServerNothingRuns() throws Exception {
      int closedPort;
      // Binds a free port and closes it at once, so nothing listens there when the launcher
      // connects.
      try (ServerSocket s = new ServerSocket(0)) {
         closedPort = s.getLocalPort();
      }
      Setup(closedPort, "DLFiles=hello.sh\nDLDest=app\nArg1=sh\nArg2=hello.sh\n");
      // The launcher doesn't exit on a failed connection, so the run ends on the trace line and
      // RunLauncher gives -1.
      assertEquals(-1, RunLauncher(60, "Status:  Not able to connect to MultiBridge."));
      assertTrue(Read("CTCStart.trc").contains("Status:  Not able to connect to MultiBridge."));
      assertFalse(Files.exists(Dir.resolve("app/hello.sh")));
      assertFalse(Files.exists(Dir.resolve("app/started.txt")));
   }

   /** Serves hello.sh and the given update list as CTCApps/list.xml; the launcher runs the list and then hello.sh in app/. */
   private void SetupUpdateList(String list) throws Exception {
      Path served = Tmp.newFolder("served", "CTCApps").toPath();
      Files.copy(SERVED.resolve("hello.sh"), served.resolve("hello.sh"));
      // The hello.sh entry always comes after the given list, so the program can start whatever
      // the list does.
      Write(served.resolve("list.xml"), "<MBUpdates TrackHistory=\"false\">\n" + list
         + "<Directory MBDir=\"CTCApps\" LocalSubDir=\"app\"><File Name=\"hello.sh\"/></Directory>\n</MBUpdates>\n");
      Write(served.resolve("app.ini"), "[General]\nMode=slow\nName=demo\n");
      Write(served.resolve("old.txt"), "old");
      Server = new MultiBridgeStandIn(0, served.getParent().toString(), "v2.40.00", false);
      Setup(Server.GetPort(), "UpdateListFile=list.xml\nRunInDir=app\nArg1=sh\nArg2=hello.sh\nArg3=listed\n");
   }

   @Test
   public void directoryListModifiesTheIniAndSkipsFilesForAnotherJre() throws Exception {
      // app.ini is downloaded, then edited so that Mode=slow becomes Mode=fast while Name=demo
      // stays. old.txt is restricted to JRE 1.4 and is expected to be skipped.
      SetupUpdateList("<Directory MBDir=\"CTCApps\" LocalSubDir=\"app\"><File Name=\"app.ini\"/>"
         + "<File Name=\"app.ini\" ModifyOption=\"Mode\" ModifyValue=\"fast\"/><File Name=\"old.txt\" IfJREVersion=\"1.4\"/></Directory>\n");
      assertEquals(0, RunLauncher(60, null));
      assertEquals("started with: listed\n", Read("app/started.txt"));
      String ini = Read("app/app.ini");
      assertTrue(ini, ini.contains("Mode=fast") && !ini.contains("Mode=slow") && ini.contains("Name=demo"));
      assertFalse(Files.exists(Dir.resolve("app/old.txt")));
   }

   /** An SFTP host serving a.txt, b.txt and c.zip (holding inner.txt) to user "upd"; the list's FTP element names them. */
   private void SetupSftp(boolean knownHostTrusted) throws Exception {
      Path folder = Tmp.newFolder("sftp").toPath();
      Write(folder.resolve("a.txt"), "A");
      Write(folder.resolve("b.txt"), "B");
      WriteZip(folder.resolve("c.zip"), "inner.txt", "zipped");
      // box.zip sets UseFileNameAsFolderName, so its entry is expected under box/ rather than in
      // the root.
      WriteZip(folder.resolve("box.zip"), "boxed.txt", "boxed");
      Path knownHosts = Tmp.newFile("known_hosts").toPath();
      Sftp = new SftpStandIn(0, folder, "upd", "secret", knownHosts);
      SetupUpdateList("<FTP HostName=\"127.0.0.1\" HostPort=\"" + Sftp.GetPort() + "\" KnownHostFile=\"known_hosts\""
         + " HostCredentialsFile=\"sftp.ini\" DownloadInBackground=\"false\"><File Name=\"a.txt\"/><File Name=\"b.txt\"/>"
         + "<File Name=\"c.zip\" UnzipAfterDownload=\"true\"/>"
         + "<File Name=\"box.zip\" UnzipAfterDownload=\"true\" UseFileNameAsFolderName=\"true\"/></FTP>\n");
      Write("sftp.ini", "[General]\nUser=upd\nPassword=secret\n");
      // Untrusted means an empty known_hosts file, so the host key is unknown to the launcher.
      if (knownHostTrusted)
         Files.copy(knownHosts, Dir.resolve("known_hosts"));
      else
         Write("known_hosts", "");
   }

   @Test
   public void ftpElementDownloadsAndUnzipsFromTheSftpHost() throws Exception {
      SetupSftp(true);
      assertEquals(0, RunLauncher(60, null));
      assertEquals("A", Read("a.txt"));
      assertEquals("B", Read("b.txt"));
      // c.zip unpacks into the working folder root.
      assertEquals("zipped", Read("inner.txt"));
      // box.zip unpacks into box/, and its entry must not also appear in the root.
      assertEquals("boxed", Read("box/boxed.txt"));
      assertFalse(Files.exists(Dir.resolve("boxed.txt")));
      assertEquals("started with: listed\n", Read("app/started.txt"));
   }

   @Test
   public void sftpHostMissingFromTheKnownHostsIsRefused() throws Exception {
      SetupSftp(false);
      // Refusing the host doesn't stop the launcher: it still exits with 0, logs the rejection and
      // downloads nothing.
      assertEquals(0, RunLauncher(60, null));
      assertTrue(Read("CTCStart.trc").contains("reject HostKey"));
      assertFalse(Files.exists(Dir.resolve("a.txt")));
      assertFalse(Files.exists(Dir.resolve("c.zip")));
      assertFalse(Files.exists(Dir.resolve("inner.txt")));
   }

   /** A key store for the stand-in's TLS, made by keytool; SHA-1 and the CA flag, which the built-in client accepts. */
   private File Keystore(String name) throws Exception {
      return Keytool.GenKeyPair(new File(Tmp.getRoot(), name), "changeit",
         "-sigalg", "SHA1withRSA", "-ext", "bc=ca:true", "-validity", "2", "-storetype", "JKS");
   }

   /**
    * Shared ini tail for the TLS tests. Arg3=tls lets each test recognise its own program start in
    * started.txt.
    */
   private static final String SSL_RUN = "DLFiles=hello.sh\nDLDest=app\nArg1=sh\nArg2=hello.sh\nArg3=tls\n";

   @Test
   public void tlsDownloadGoesThroughJsseSslSock() throws Exception {
      File ks = Keystore("mb.jks");
      Server = new MultiBridgeStandIn(0, "stubs/sample/server", "v2.15.00", true, ks.getPath(), "changeit");
      Setup(Server.GetPort(), "SSL=true\nSSLTruststore=" + ks + "\nSSLTruststorePassword=changeit\n" + SSL_RUN);
      assertEquals(0, RunLauncher(60, null));
      assertEquals("started with: tls\n", Read("app/started.txt"));
      // The trace must show JsseSslSock negotiating TLSv1.2.
      assertTrue(Read("CTCStart.trc").contains("JsseSslSock: TLSv1.2"));
   }

   @Test
   public void tlsServerThatTheTrustStoreRefusesIsNotUsed() throws Exception {
      File ks = Keystore("mb.jks");
      Server = new MultiBridgeStandIn(0, "stubs/sample/server", "v2.15.00", true, ks.getPath(), "changeit");
      // The trust store holds a different key pair, so the handshake fails and the launcher never
      // connects.
      Setup(Server.GetPort(), "SSL=true\nSSLTruststore=" + Keystore("other.jks") + "\nSSLTruststorePassword=changeit\n" + SSL_RUN);
      assertEquals(-1, RunLauncher(60, "Status:  Not able to connect to MultiBridge."));
      assertFalse(Files.exists(Dir.resolve("app/hello.sh")));
   }

   /** Without JsseSslSock SSLSOCK falls back to the built-in client, which speaks TLS 1.0: the stand-in runs in a JVM that allows it. */
   @Test
   public void tlsDownloadFallsBackToTheBuiltInClient() throws Exception {
      File ks = Keystore("mb.jks");
      int port;
      try (ServerSocket s = new ServerSocket(0)) {
         port = s.getLocalPort();
      }
      File security = Tmp.newFile("tls10.security");
      Files.write(security.toPath(), "jdk.tls.disabledAlgorithms=\n".getBytes(StandardCharsets.ISO_8859_1));
      File log = Tmp.newFile("standin.txt");
      Process standIn = Java("-Djava.security.properties=" + security, MultiBridgeStandIn.class.getName(), "" + port,
         new File("stubs/sample/server").getAbsolutePath(), "v2.15.00", "telnet", ks.getPath(), "changeit")
         .redirectOutput(log).start();
      try {
         for (int i = 0; i < 80 && !new String(Files.readAllBytes(log.toPath())).contains("on port"); i++)
            Thread.sleep(250);
         Setup(port, "SSL=true\nUseV2Hello=false\nAllowSSL2=false\n" + SSL_RUN); // the JDK refuses SSL 2 hellos
         // The launcher is started through WithoutJsseSslSock, so the class it would use first
         // can't be found.
         assertEquals(0, RunLauncher(WithoutJsseSslSock.class.getName(), 60, null));
         assertEquals("started with: tls\n", Read("app/started.txt"));
         // The trace must show that the launcher tried the built-in client.
         assertTrue(Read("CTCStart.trc").contains("Trying to create Ixvetro SSLSOCK"));
      }
      finally {
         standIn.destroyForcibly().waitFor();
      }
   }

   /** Starts the launcher through a class loader that can't find JsseSslSock. */
   public static class WithoutJsseSslSock {
      public static void main(String[] args) throws Exception {
         List<URL> urls = new ArrayList<>();
         for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
            urls.add(new File(entry).toURI().toURL());
         // The parent is the platform loader, so this loader defines the application classes
         // itself, and classes it loads resolve their references through it. findClass refuses
         // only JsseSslSock.
         ClassLoader hiding = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader()) {
            @Override
            protected Class<?> findClass(String name) throws ClassNotFoundException {
               if (name.equals("com.garvilia.util.net.ssl.JsseSslSock"))
                  throw new ClassNotFoundException(name);
               return super.findClass(name);
            }
         };
         // Set as well for code that loads classes through the context class loader.
         Thread.currentThread().setContextClassLoader(hiding);
         // The cast to Object passes the array as the single argument of main instead of spreading
         // it as varargs.
         hiding.loadClass(CTCSTARTAPP.class.getName()).getMethod("main", String[].class).invoke(null, (Object) args);
      }
   }
}
