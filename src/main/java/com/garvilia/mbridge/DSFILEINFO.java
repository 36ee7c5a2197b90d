/*
 * Holds one file's name, size, modification time and, optionally, its contents (possibly only part
 * of them). It converts that record to and from three forms: a DATACODER data string, a
 * comma-separated text line, and Java serialization. Size and last-modified time are stored as
 * strings made by CONVERT.LongToStr32 and turned back into numbers on each getter call.
 * Serialization writes the full data string as a length-prefixed byte block. readObject decodes it
 * through the same LoadDataString path the string constructor uses. SetContents tracks partial
 * reads by setting MoreRemaining and NextOffset when the held text ends before the recorded size.
 */
package com.garvilia.mbridge;

import com.garvilia.util.CONVERT;
import com.garvilia.util.DATACODER;
import com.garvilia.util.DIRCMDS;
import com.garvilia.util.DIRCMDSII;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRUTIL;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class DSFILEINFO  extends DSINFO implements Serializable {

	private static final String CLASS = "DSFILEINFO";
	private static final boolean DEBUG = false;
	static final String SEP = ",";
	
	private String Size;
	private String LastModified;
	private String LastModifiedDisp;
	private boolean MoreRemaining 	= false;
	private int NextOffset			= 0;
	private String FileContents;
	private boolean ReadInterrupted = false;
	private boolean Reread			= false;
	private long DownloadDuration	= 0;
	
	public DSFILEINFO() {
		super(null);
	}

	public DSFILEINFO(String dataString, MCTRACE mc) {		
		super(mc);
		// Null or empty input makes Throw raise a RuntimeException instead of leaving an empty
		// record.
		if(dataString != null && dataString.length() > 0) {
			LoadDataString(dataString);
		}
		else
			Throw("Invalid parameter: dataString may not be blank.");
	}

	public DSFILEINFO(String filename, long size, long lastModified,
			String contents, MCTRACE mc) {
		super(mc);
		Name = filename;
		Size = CONVERT.LongToStr32(size);
		LastModified = CONVERT.LongToStr32(lastModified);
		LastModifiedDisp = CONVERT.TimeToString(lastModified);
		FileContents = contents;
	}

	/**
	 * Returns null instead of throwing when the string is blank or cannot be decoded.
	 */
	public static DSFILEINFO CreateFileInfo(String dataString, MCTRACE mc) {
		DSFILEINFO fi = null;
		try {
			fi = new DSFILEINFO(dataString, mc);
		} catch(Exception e) {}
		return fi;
	}
	
	public static DSFILEINFO CreateFileInfo(String path, String filename, 
			MCTRACE mc) {		
		return CreateFileInfo(DIRCMDS.GetDIRCMDS(path, mc), filename, mc);
	}

	/**
	 * Returns null if filename is empty, dir is null, the file is missing, or size and time cannot
	 * be read; info[0] is the size and info[1] the last-modified time.
	 */
	public static DSFILEINFO CreateFileInfo(DIRCMDSII dir, String filename, MCTRACE mc) {		
		String fName = "DSFILEINFO.CreateFileInfo";
		DSFILEINFO fi = null;
		
		if(filename != null && filename.length() > 0) {			
			if(dir != null && dir.FileExists(filename, fName)) {
				long info[] = dir.GetFileSizeAndLastModified(filename);
				if(info != null)
					fi = new DSFILEINFO(filename, info[0], info[1], 
							null, mc);
			}
		}
		return fi;
	}

	public static DSFILEINFO CreateFromText(String line, MCTRACE mc) {
		
		String[] parts = CONVERT.ListToArray(line, SEP);
		if(parts.length < 3)
			return null;
		// The filename is everything before the second-to-last comma, so names containing commas
		// survive: "a,b.txt,120,999" gives "a,b.txt", size 120 and time 999. Unparseable numbers
		// become -1.
		String filename = line.substring(0, line.lastIndexOf(SEP, line.lastIndexOf(SEP) - 1));
		long size = CONVERT.StrToLong(parts[parts.length - 2], -1);
		long lastmod = CONVERT.StrToLong(parts[parts.length - 1], -1);
		return new DSFILEINFO(filename, size, lastmod, null, mc);
	}
	
	public String GetDataString() {

		return GetDataString(true);
	}
	
	/**
	 * The field order here must match the reads in LoadDataString. Passing false still writes an
	 * empty string in the contents slot, so later fields keep their positions.
	 */
	public String GetDataString(boolean includeFileContents) {

		DATACODER dc = new DATACODER('A', MC);
		dc.AddString(Name);
		dc.AddString(Size);
		dc.AddString(LastModified);
		dc.AddBool(MoreRemaining);
		dc.AddNumber(NextOffset);
		if(includeFileContents)
			dc.AddString(FileContents);
		else
			dc.AddString("");
		// Written last and read only if more data remains, so data strings without it still load.
		dc.AddString(LastModifiedDisp);
		return dc.GetDataString();
	}

	public long GetDownloadDuration() {
		
		return DownloadDuration;
	}
	
	public String GetFileContents() {
		
		return FileContents;
	}

	/** Returns the name of this file.
	 */
	public String GetFileName() {
		return Name;
	}
	
	public long GetLastModified() {
		
		// A -1 result is traced as a warning but still returned to the caller.
		long lastmod = CONVERT.Str32ToLong(LastModified, MC);
		if(lastmod == -1)
			MC.Trace("Warning: Last mod time is (-1) for this: " + this);
		return lastmod;
	}
	
	public String GetLastModifiedDisplay() {
		
		return LastModifiedDisp;
	}
	
	/** Only for partial content! */
	public int GetNextOffset() {
		
		return NextOffset;
	}
	
	public long GetSize() {
		
		return CONVERT.Str32ToLong(Size, MC);
	}
	
	public String GetTextToWrite() {
		
		// Produces the comma-separated line that CreateFromText parses back.
		return GetName() + SEP + GetSize() + SEP + GetLastModified();
	}
		
	public boolean HasContents() {
		
		return STRUTIL.IsStringSet(FileContents);
	}

	/** If true, the file contents are incomplete and the next part
	 * starts at GetNextOffset().
	 */
	public boolean HasMoreRemaining() {
		
		return MoreRemaining;
	}

	private void LoadDataString(String dataString) {

		DATACODER dc = null;
		try {
			dc = new DATACODER(dataString, MC);
			Name = dc.GetString();
			Size = dc.GetString();
			LastModified = dc.GetString();
			MoreRemaining = dc.GetBool();
			NextOffset = dc.GetNumber();
			FileContents = dc.GetString();
			if(dc.HasMoreData())
				LastModifiedDisp = dc.GetString();
		} catch (Exception e) {
			MC.Trace("Exception building DSFileInfo:", e);
			Throw("Unable to build file info from given contents: ( " + e +
					" ):\n" + dc);
		}
	}

	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		
		int len = ois.readInt();
		byte bytes[] = new byte[len];
		ois.readFully(bytes);
		// MC is not part of the encoded data, so a new MCTRACE is made before LoadDataString,
		// which may trace through it.
		MC = new MCTRACE(false);
		String dataString = CONVERT.BytesToStr(bytes, len);
		LoadDataString(dataString);
	}
	
	/** True if both times and size match, or if obj is null. */
	public boolean SameTimeAndSize(DSFILEINFO obj) {		
		
		String fName = "DSFILEINFO.SameTimeAndSize";
		boolean sameTime = true;
		if(obj != null) {
			// Compares the decoded numbers from the getters, not the stored strings.
			sameTime &= obj.GetLastModified() == GetLastModified();
			sameTime &= obj.GetSize() == GetSize();
		}
		return sameTime;
	}
	
	public void SetContents(String contents, int offset) {

		FileContents = contents;
		// Example: size 1000, offset 0 and 400 characters give nextoff 400, below 1000, so
		// MoreRemaining becomes true and NextOffset 400. Once nextoff reaches the size, both flags
		// keep their earlier values. contents must be non-null.
		int nextoff = offset + contents.length();
		if(GetSize() > nextoff) {
			MoreRemaining = true;
			NextOffset = nextoff;
		}
	}
	
	public void SetDownloadDuration(long dur) {
	
		DownloadDuration = dur;
	}
	
	public void SetNextOffset(int offset) {
		NextOffset = offset;
	}
	
	/** So you can see if a file needs to be read-continued. */
	public void SetReadInterrupted(boolean b) {
		ReadInterrupted = b;
	}
	
	/** So you can see if the file had to be re-read w/ the offset. */
	public void SetReread(boolean b) {
		Reread = b;
	}
	
	public String toString() {		
		return "DSFILEINFO: ( " + Name + " ) (" + Size + ") (" + 
			LastModifiedDisp + ") Has contents? " + HasContents() +
			" Interrupted? (" + WasReadInterrupted() + ")";
	}
	
    private void writeObject(ObjectOutputStream oos) throws IOException {
    	
    	// Always includes file contents. The length is written first so readObject can read
    	// exactly that many bytes.
    	byte[] bytes = CONVERT.StrToBytes(GetDataString());    	
        oos.writeInt(bytes.length);
        oos.write(bytes);  
    }

	public boolean WasReadInterrupted() {
		
		return ReadInterrupted;
	}
	
	public boolean WasReread() {
		
		return Reread;
	}
}
