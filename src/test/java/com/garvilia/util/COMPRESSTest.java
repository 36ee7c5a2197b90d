package com.garvilia.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class COMPRESSTest {

   /** A string without the compressor's mark is inflated as unmarked data. */
   @Test
   public void unmarkedDataIsInflated() {
      MCTRACE mc = new MCTRACE(false);
      COMPRESS unmarked = new COMPRESS(mc);
      unmarked.SetUseCompressorMark(false);
      String text = "0123456789 abcdefghij ".repeat(20);
      assertEquals(text, COMPRESS.Decompress(unmarked.Compress(text), mc));
   }
}
