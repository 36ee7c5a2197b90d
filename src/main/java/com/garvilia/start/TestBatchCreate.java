/*
 * Creates three small text files under C:\ctccore, has WriteCopyBatchFile write and launch a batch
 * script that copies each to its .OUT name, then checks that every destination exists. helper
 * builds the source-to-destination map that both the script and the assertions read.
 */
package com.garvilia.start;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

public class TestBatchCreate {
	
	private static final String SRC_FILE = "C:\\ctccore\\TestFile.txt";
	private static final String DST_FILE = "C:\\ctccore\\TestFile.OUT.txt";
	private static final String SRC_FILE2 = "C:\\ctccore\\TestFile2.txt";
	private static final String DST_FILE2 = "C:\\ctccore\\TestFile2.OUT.txt";
	private static final String SRC_FILE3 = "C:\\ctccore\\TestFile3.txt";
	private static final String DST_FILE3 = "C:\\ctccore\\TestFile3.OUT.txt";

	@Test
	public void test() {
		WriteCopyBatchFile copy = new WriteCopyBatchFile();
		try {
		Map<String,String> files = helper();
		// An empty but non-null program name still passes generateBatch's null check, so the
		// script ends with a blank line and launches nothing.
		String theBatch = copy.writeBatchFile(files, "");
		copy.executeBatch(theBatch);
		// executeBatch returns as soon as the process starts, so the test waits 20 seconds, longer
		// than the script's ping delay of 12 echo requests, before looking for the copies.
		Thread.sleep(20000);
		// Only destinations are checked; the sources, which the script deletes after a successful
		// copy, are not.
		Collection<String> todelete = files.values();
		Iterator<String> it = todelete.iterator();
		while (it.hasNext()) {
			String fileName = it.next();
			File f = new File(fileName);
			Assert.assertTrue(f.exists());
		}

		} catch (Exception e) {
			// Any I/O error or interrupted sleep fails the test with its message.
			e.printStackTrace();
			Assert.fail(e.getMessage());
		}
	}
	
	private Map<String,String> helper() throws FileNotFoundException, IOException {
		Map<String,String> files = new HashMap<String, String>();
		File src = new File(SRC_FILE);
		src.delete();
		FileOutputStream fos = null;
		String content = "this is a junit test file\n for WriteCopyBatchFile testing.\n";
		try {
			fos = new FileOutputStream(src);
			fos.write(content.getBytes());
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
		// Since this is a HashMap, the script's copy lines may come in any order.
		files.put(SRC_FILE, DST_FILE);
		
		src = new File(SRC_FILE2);
		src.delete();
		content = "this is a junit test file\n for WriteCopyBatchFile testing.\n";
		try {
			fos = new FileOutputStream(src);
			fos.write(content.getBytes());
		} finally {
			fos.close();
		}
		files.put(SRC_FILE2, DST_FILE2);
		
		src = new File(SRC_FILE3);
		src.delete();
		content = "this is a junit test file\n for WriteCopyBatchFile testing.\n";
		try {
			fos = new FileOutputStream(src);
			fos.write(content.getBytes());
		} finally {
			fos.close();
		}
		files.put(SRC_FILE3, DST_FILE3);
		
		return files;
		
	}

}
