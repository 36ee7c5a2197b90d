package com.garvilia.util;

/** SIMPLECRYPT2IO provides file save/load services that read and write files using the
 * SIMPLECRYPT2 functions.
 *
 * SIMPLECRYPT2IO implements a primitive password protector.
 */
public class SIMPLECRYPT2IO
{
	static final String ENCRYPT2_HEADER = "";

	private SIMPLECRYPT2IO()
	{}

	/** Provides a wrapper for a DIRCMDSII file interface using SIMPLECRYPT2 to
	 * store its files.
	 * @param dir  The DIRCMDSII to wrap.
	 * @param mbEncryptCode   The encryption code to use to encrypt the files.  Only
	 * 	this encryption code may be used to read or write the files, so care should be taken in
	 * 	choosing this.
	 * @param trace		The trace object to log operations to.
	 * @return A DIRCMDSII wrapper for dir.
	 */
	public static DIRCMDSII GetDIRCMDSIIWrapper(DIRCMDSII dir, String mbEncryptCode, MCTRACE trace)
	{
		BASUTIL.AssertReq(dir, "dir");
		BASUTIL.AssertString(mbEncryptCode, "mbEncryptCode");
		return (new SIMPLECRYPT2IO()).new DIRCMDSIIWrapper(dir, mbEncryptCode, trace);
	}

	//************************************
	//** ENCRYPT header Support
	//************************************

	public static String ReadFile(DIRCMDSI dir, String fileName, String mbEncryptCode, String dbgID)
	{
		String contents = SIMPLECRYPTIO.ReadFile(dir, fileName, dbgID);
		if (contents != null)
		{
			if (contents.startsWith(ENCRYPT2_HEADER))
				contents = SIMPLECRYPT2.Decrypt(contents.substring(ENCRYPT2_HEADER.length()), mbEncryptCode, fileName);
		}
		return contents;
	}

	public static boolean WriteFile(DIRCMDSI dir, String fileName, String contents, String mbEncryptCode, String dbgID, MCTRACE trace)
	{
		String str = ENCRYPT2_HEADER + SIMPLECRYPT2.Encrypt(contents, mbEncryptCode, fileName); // Always write out encrypted file
		boolean ret = dir.WriteFile(fileName, str, dbgID);
		return ret;
	}

	//************************************
	//** DIRCMDSIIWrapper
	//************************************

	private class DIRCMDSIIWrapper implements DIRCMDSII
	{
		private DIRCMDSII Dir;
		private String MBEncryptCode;
		private MCTRACE MC;

		//***********************
		//** Constructors
		//***********************
		private DIRCMDSIIWrapper(DIRCMDSII dir, String mbEncryptCode, MCTRACE mc)
		{
			Dir = dir;
			MBEncryptCode = mbEncryptCode;
			MC = mc;
		}

		//***********************
		//** DIRCMDSII overrides
		//***********************
		public boolean AppendFile(String filename, String contents, String dbgID)
		{
			boolean appendOK = false;
			String existingContent = ReadFile(filename, dbgID);
			if (existingContent != null)
				appendOK = WriteFile(filename, existingContent + contents, dbgID);
			return appendOK;
		}

		public boolean CopyFile(String sourceName, DIRCMDSI destDir, String destName)
		{
			String fName = "CopyFile";
			boolean copied = false;
			String contents = ReadFile(sourceName, fName);
			if (contents != null)
				copied = destDir.WriteFile(destName, contents, fName);
			return copied;
		}

		public boolean FileExists(String filename, String dbgID)
		{
			return Dir.FileExists(filename, dbgID);
		}

		public String GetDirDescription()
		{
			return Dir.GetDirDescription() + ENCRYPT2_HEADER;
		}

		public String GetDirPath()
		{
			return Dir.GetDirPath();
		}

		public byte[] GetFileHash(String fileName)
		{
			return Dir.GetFileHash(fileName);
		}

		public long GetFileSize(String filename)
		{
			String fName = "GetFileSize";
			long len = -1;
			String contents = ReadFile(filename, fName);
			if (contents != null) len = contents.length();
			return len;
		}

		public long[] GetFileSizeAndLastModified(String filename)
		{
			long size = GetFileSize(filename);
			long lastMod = Dir.GetFileSizeAndLastModified(filename)[1];
			return new long[]{size, lastMod};
		}

		public DIRCMDSII GetSubDir(String subdir)
		{
			return SIMPLECRYPT2IO.GetDIRCMDSIIWrapper(Dir.GetSubDir(subdir), MBEncryptCode, MC);
		}

		public String[] ListFiles(String pattern, String dbgID)
		{
			return Dir.ListFiles(pattern, dbgID);
		}

		public String[] ListSubDirs()
		{
			return Dir.ListSubDirs();
		}

		public String ReadFile(String filename, String dbgID)
		{
			return SIMPLECRYPT2IO.ReadFile(Dir, filename, MBEncryptCode, dbgID);
		}

		public boolean RemoveFile(String filename, String dbgId)
		{
			return Dir.RemoveFile(filename, dbgId);
		}

		public boolean RenameFile(String filename, String newName, String dbgID)
		{
			boolean renamed = false;
			if (CopyFile(filename, this, newName))
				renamed = RemoveFile(filename, dbgID);
			return renamed;
		}

		public boolean SetLastModified(String filename, long lastModified)
		{
			return Dir.SetLastModified(filename, lastModified);
		}

		public boolean WriteFile(String filename, String contents, String dbgId)
		{
			return SIMPLECRYPT2IO.WriteFile(Dir, filename, contents, MBEncryptCode, dbgId, MC);
		}
	}
}
