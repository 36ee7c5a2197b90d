package com.garvilia.xml;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.garvilia.util.MCTRACE;

/**
 * The launcher reads its update lists with XMLBLDR.ParseProperty, which tokenizes with XMLPARSER.
 */
public class XMLPARSERTest {

   /** A '>' inside a value quoted with apostrophes does not end the tag. */
   @Test
   public void singleQuotedValueHoldingGreaterThanKeepsTheListWhole() {
      XMLPROPERTY list = XMLBLDR.ParseProperty("<MBUpdates TrackHistory=\"false\">\n"
         + " <Directory MBDir=\"CTCApps\" LocalSubDir=\"app\">\n"
         + "  <File Name='app.ini' ModifyOption='Prompt' ModifyValue='a > b'/>\n"
         + "  <File Name='hello.sh'/>\n"
         + " </Directory>\n"
         + "</MBUpdates>\n", new MCTRACE(false));
      XMLELEMENT[] files = list.GetSubElement(0).GetSubElementArray("File");
      assertEquals(2, files.length);
      assertEquals("a > b", files[0].GetAttrStr("ModifyValue"));
      assertEquals("hello.sh", files[1].GetAttrStr("Name"));
   }
}
