package com.garvilia.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.mbridge.MultiBridgeStandIn;

/**
 * The Web Start start (CTCSTARTWS) and the applet start (CTCSTART) run in icedtea-web's javaws, started
 * by webstart/run.sh in a child process with its own home folder, and download from the MultiBridge
 * stand-in. Needs javaws (Debian icedtea-netx) and a display (DISPLAY, e.g. Xvfb).
 */
public class WebStartHostTest {

   private static final String CONTENT = "served by the stand-in\n";

   @ClassRule
   public static TemporaryFolder Tmp = new TemporaryFolder();

   private static MultiBridgeStandIn Server;

   @BeforeClass
   public static void StartServer() throws IOException {
      Assume.assumeTrue("no display", System.getenv("DISPLAY") != null);
      File apps = Tmp.newFolder("serve", "CTCApps");
      Files.write(new File(apps, "hello.txt").toPath(), CONTENT.getBytes(StandardCharsets.ISO_8859_1));
      Files.write(new File(apps, "appupdates.xml").toPath(), ("<MBUpdates TrackHistory=\"false\">\n"
         + " <Directory MBDir=\"CTCApps\" LocalSubDir=\"app\"><File Name=\"hello.txt\"/></Directory>\n"
         + "</MBUpdates>\n").getBytes(StandardCharsets.ISO_8859_1));
      Server = new MultiBridgeStandIn(0, apps.getParent(), "v2.40.00", false);
   }

   @AfterClass
   public static void StopServer() throws IOException {
      if (Server != null)
         Server.Stop();
   }

   /** Web Start: the ini and the downloads are in ~/garvilia; the server address comes from the host. */
   @Test
   public void WebStartDownloadsIntoItsFolder() throws Exception {
      File home = Tmp.newFolder();
      assertDownloaded("ws", home, "garvilia", "DLFiles=hello.txt", "garvilia/hello.txt");
   }

   /** Web Start: an update list is read from the folder it was downloaded into, not the host's working folder. */
   @Test
   public void WebStartUpdatesFromList() throws Exception {
      File home = Tmp.newFolder();
      assertDownloaded("ws", home, "garvilia", "UpdateListFile=appupdates.xml", "garvilia/app/hello.txt");
   }

   /** Applet: CTCStart.ini is read as ctcstart.ini from ~/garvilia/applets, where the files go too. */
   @Test
   public void AppletDownloadsIntoItsFolder() throws Exception {
      File home = Tmp.newFolder();
      assertDownloaded("applet", home, "garvilia/applets", "DLFiles=hello.txt", "garvilia/applets/hello.txt");
   }

   private void assertDownloaded(String kind, File home, String iniDir, String setting, String expected) throws Exception {
      File dir = new File(home, iniDir);
      assertTrue(dir.mkdirs());
      Files.write(new File(dir, "ctcstart.ini").toPath(), ("[General]\nTrace=true\nMBPORT=" + Server.GetPort() + "\n"
         + setting + "\n").getBytes(StandardCharsets.ISO_8859_1));
      ProcessBuilder pb = new ProcessBuilder("bash", "webstart/run.sh", kind, System.getProperty("java.class.path"));
      pb.environment().put("HOME", home.getPath());
      pb.environment().put("XDG_CONFIG_HOME", home + "/.config");
      pb.environment().put("XDG_CACHE_HOME", home + "/.cache");
      pb.environment().put("WEBSTART_DIR", home + "/webstart");
      File log = new File(home, "host.log");
      Process host = pb.redirectErrorStream(true).redirectOutput(log).start();
      File file = new File(home, expected);
      try {
         for (int i = 0; i < 180 && !file.exists(); i++)
            host.waitFor(500, TimeUnit.MILLISECONDS);
         Thread.sleep(500); // the file is renamed into place when complete
      }
      finally {
         host.descendants().forEach(ProcessHandle::destroyForcibly);
         host.destroyForcibly();
      }
      assertTrue(kind + ": no " + expected + ", host output:\n" + Tail(log), file.exists());
      assertEquals(CONTENT, new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
   }

   private static String Tail(File log) throws IOException {
      String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.ISO_8859_1);
      return text.substring(Math.max(0, text.length() - 3000));
   }
}
