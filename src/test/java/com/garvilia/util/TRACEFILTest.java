/*
 * Writes three long lines into a trace file capped at 200 and checks that, once the cap is passed,
 * the logs folder holds two files that together keep all three lines.
 */
package com.garvilia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The trace file as the launcher sets it up from its ArchiveTraces and MaxTraceSize settings. */
public class TRACEFILTest {

   @Rule
   public TemporaryFolder Tmp = new TemporaryFolder();

   @Test
   public void archivedTraceIsKeptWhenItOutgrowsItsSize() throws Exception {
      File dir = Tmp.newFolder("trace");
      TRACEFIL trace = new TRACEFIL(true, dir.getPath(), "CTCStart", 0, false);
      trace.SetLogFile(dir.getPath(), "CTCStart", ".trc", 200, false, true, true);
      // Each line is over 150 characters, so any two of them pass the 200 cap.
      String pad = "x".repeat(150);
      trace.TraceNoTimeStamp("first " + pad);
      trace.TraceNoTimeStamp("second " + pad);
      trace.TraceNoTimeStamp("third " + pad);
      trace.Close();

      // Both the count of two and the text search look only in the logs folder.
      File[] files = new File(dir, TRACEFIL.LOGS_DIRECTORY).listFiles();
      assertEquals(2, files.length);
      StringBuilder all = new StringBuilder();
      for (File f : files)
         all.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1));
      assertTrue(all.toString(), all.indexOf("first ") >= 0 && all.indexOf("second ") >= 0 && all.indexOf("third ") >= 0);
   }
}
