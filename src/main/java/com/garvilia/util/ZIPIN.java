package com.garvilia.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** This class reads named entries from a .zip file.  It doesn't
 * decompress the zip file itself, it uses the classes in java.util.zip
 * to do that.
 * <p>
 * The file to be decompressed is given by a directory and file name.
 */
public final class ZIPIN
{
	/** Bulk decompression should preserve paths. */
	public static final boolean         PRESERVE_PATHS  = true;
	public static final boolean         DONT_PRESERVE_PATHS = false;

	private ZipFile            Zip;
	private MCTRACE             MC;
	/**
	 * Entries are read in chunks of this many bytes, each converted to text on its own.
	 */
	private static final int   BLOCK_SIZE   = 2048;  // read buffer size in bytes

	/** Main constructor that gets a decompressible file <p>
	 * @param String DirName - the path to the file for which to construct the input buffer <p>
	 * @param String FileName - the name of the file for which to construct the input buffer <p>
	 * @param MCTRACE  MC  - the trace context used for logging <p>
	 */
	private ZIPIN(String DirName, String FileName, MCTRACE MC) throws IOException
	{
		if (BASUTIL.IsVMNetscape()){
			// Weird hack to turn Netscape security on, if we are running Netscape.
			try {
				String requestedPrivilege = "UniversalFileAccess";
				Class PrivilegeManager = Class.forName("netscape.security.PrivilegeManager");
				Method enablePrivilege = PrivilegeManager.getMethod("enablePrivilege", new Class[] {String.class});
				enablePrivilege.invoke(null, new String[] {"UniversalFileAccess"});
			} catch (InvocationTargetException e) {
				Throwable targetException = e.getTargetException();
				MC.Trace("Netscape security exception", targetException);
			} catch (ClassNotFoundException e) {
				// I guess this is not netscape. Oh well.
			} catch (Exception e) {
				MC.Trace("Unexpected security exception", e);
			}
		}

		// The file name is lowercased before opening, so on case-sensitive file systems a
		// mixed-case name on disk will not be found.
		FileName  = FileName.toLowerCase();
		File file = new File(DirName, FileName);
		Zip    = new ZipFile(file);
		// MC is stored only after the zip opens, so the security branch above uses the parameter,
		// not the field.
		this.MC      = MC;
	}

	/** Close the zipped file.  Called by consumers. */
	public boolean Close()
	{
		boolean success = true;
		try
		{
			Zip.close();
		}
		catch (IOException e)
		{
			MC.Trace("ZIPIN.Close():",e);
			success = false;
		}
		return success;
	}

	/** Utility method to get last part of a path, i.e. filename only. */
	private String GetFileNameFromPath(String Path)
	{
		File  file     = new File(Path);
		String filename = file.getName();
		return filename;
	}

	/** Simple one-shot method to unzip all of a zipped file into the given directory. */
	public boolean ExtractAll(DIRCMDSII DestDir)
	{
		return ExtractAll(DestDir, PRESERVE_PATHS);
	}

	/** Simple one-shot method to unzip all of a zipped file into the given directory.
	    It's called ExtractAll rather than ExtractAllFiles in case we decide to modify
	    this method to be smart about what it prepares for unzipping.
	 */
	public boolean ExtractAll(DIRCMDSII DestDir, boolean PreservePaths)
	{
		boolean    success = true;
		// get names
		Vector     entries = GetEntryNames();
		if (entries != null) {
			int        nentries = entries.size();
			for (int i = 0; i < nentries; i++)
			{
				// Each entry is handled on its own. One failure marks the result false, but the
				// other entries are still extracted.
				String entry   = (String)entries.elementAt(i);
				// get path
				DIRCMDSII   dir  = DestDir;
				if (PreservePaths) {
					// GetSubDir returns null for entries that contain "..", so those are skipped
					// and counted as failures.
					dir  = GetSubDir(DestDir, entry);
				}
				// get zip file contents
				boolean writesuccess = false;
				if (dir == null) {
					MC.Trace("Can't extract to null directory.");
				} else {
					// Only the last part of the entry name is used, so without path preservation
					// entries with the same base name overwrite each other.
					String file     = GetFileNameFromPath(entry);
					String contents = GetEntryContents(entry);
					// write the contents to disk
					if (entry.endsWith("/") || entry.endsWith("\\")) {
						writesuccess = true; // directory entry, no file to write
					} else if (contents != null) {
						writesuccess = dir.WriteFile(file, contents, "ZIPIN.ExtractAll");
					}
				}
				// MC.Trace what happened
				if (writesuccess)
				{
					MC.Trace("Successfully unzipped file: "+entry);
				} else
				{
					MC.Trace("Failed to unzip file: "+entry);
					success = false;
				}
			}
		} else {
			MC.Trace("ZIPIN.ExtractAll(): .zip is corrupt; aborting extraction.");
			success = false;
		}
		return success;
	}

	/** Get the uncompressed contents of a zipped file entry. */
	public String GetEntryContents(String entryName)
	{
		String     filedata = null;
		ZipEntry   entry    = Zip.getEntry(entryName);
		if (entry != null)
		{
			try   // try to read the data
			{
				// get an input stream
				InputStream  ins      = Zip.getInputStream(entry);
				// iterate to read the data
				int remaining = (int)entry.getSize();
				byte[] bytes = new byte[BLOCK_SIZE];
				StringBuffer  buf       = new StringBuffer();
				int          numbytes;
				try {
				while (remaining > 0)
				{
					// Each chunk is converted to text on its own; BytesToStr maps each byte to one
					// character (ISO-8859-1), so no character is split between chunks.
					numbytes  = ins.read(bytes, 0, Math.min(BLOCK_SIZE, remaining));
					if (numbytes == -1)
					{
						break; // EOF
					} else
					{
						buf.append(BASUTIL.BytesToStr(bytes,numbytes));
						remaining -= numbytes;
					}
				}
				} finally {
					ins.close(); // close the stream
				}
				filedata  = buf.toString(); // finish the data
			}   // end of try
			catch (IOException e)
			{
				MC.Trace("ZIPIN.GetEntryContents( "+entryName+" ):", e);
			}  // end of catch
		}  // end of if
		return filedata;
	}  // end of GetEntryContents()

	/** Get a list of entry names. @return Vector of names, or null if the zip file is corrupt */
	public Vector    GetEntryNames()
	{
		Vector      names      = null;
		Enumeration entries    = Zip.entries();
		if (entries!=null)
		{
			names = new Vector();
			while (entries.hasMoreElements())
			{
				ZipEntry entry = null;
				try
				{
					entry      = (ZipEntry)entries.nextElement();
				}
				catch (InternalError e)
				{
					MC.Trace("ZIPIN.GetEntryNames(): "+Zip.getName()+" is corrupt: "+e);
					names = null;
					break;
				}
				if (entry  != null)
				{
					String name = entry.getName();
					names.addElement(name);
				}
			}
		}
		return names;
	}  // end of GetEntryNames()

	/** Method to trace through the Dest, creating and navigating to any subdirectories
	    that are used by the zip file.
	 */
	private DIRCMDSII GetSubDir(DIRCMDSII Dest, String EntryName)
	{
		StringTokenizer parser    = new StringTokenizer(EntryName, "/\\");
		int    tokens    = parser.countTokens();
		// A trailing slash marks a directory entry, so all of its tokens are subdirectories.
		// Otherwise the last token is the file name.
		if (!EntryName.endsWith("/") && !EntryName.endsWith("\\"))
		{
			tokens--;   // last token is the name of the file, not a subdir.
		}
		int i;
		DIRCMDSII   Dir       = Dest;
		// The walk stops early if a subdirectory lookup returns null, and that null is passed back
		// to the caller.
		for (i = 0; ((i<tokens) && Dir != null); i++)
		{
			String      token  = parser.nextToken();
			if (token.equals(".."))
			{
				MC.Trace("ZIPIN.GetSubDir(): entry "+EntryName+" points outside the destination directory.");
				return null;
			}
			Dir = Dir.GetSubDir(token);
		}
		return Dir;
	}  // end of GetSubDir(DIRCMDSII Dest, String EntryName)

	/** Get A Zip File specified without a directory path.*/
	public static ZIPIN GetZipFile(String FileName, MCTRACE MC)
	{
		return GetZipFile((String)null,FileName,MC);
	}

	/** Get A Zip File specified with a Directory, and the File Name.*/
	public static ZIPIN GetZipFile(DIRCMDSII DirName, String FileName, MCTRACE MC)
	{
		return GetZipFile(DirName.GetDirPath(),FileName,MC);
	}

	/** Get a zip file to extract from.
	    @param String DirName - the directory that contains the file. <p>
	    @param String FileName - the name of the zip file we are working with.<p>
	    @param MCTRACE  MC  - the trace context used for logging<p>
	 */
	public static ZIPIN GetZipFile(String DirName, String FileName, MCTRACE MC)
	{
		ZIPIN Zip = null;
		try
		{
			// A null return means the file could not be opened, and callers must check for it.
			Zip = new ZIPIN(DirName, FileName, MC);
		}
		catch (IOException e)
		{
			MC.Trace("ZIPIN.GetZipFile ( "+FileName+" ):",e);
		}
		return Zip;
	}  // end of GetZipFile()
}
