package com.garvilia.mbridge;

import com.garvilia.util.BASUTIL;
import com.garvilia.util.DATACODER;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRUTIL;

import java.util.Vector;

/**
 * Information about a directory of files. Uses nestable recursive structure.
 * 
 */
public class DSDIRINFO extends DSINFO {

	private static final String CLASS = "DSDIRINFO";
	private static final boolean DEBUG = false;
	/**
	 * For CreateDirInfo function. Create from name of directory only.
	 */
	private static final int MODE_BY_NAME = 0;
	/**
	 * For CreateDirInfo function. Create from the data string with all the data
	 * read in.
	 */
	private static final int MODE_BY_DATA = 1;

	/** To differentiate between files included or not. */
	private boolean SubItemsSet = false;
	// If set, these should not be null.
	private String FileInfoFilter = null;
	/** Array of DSFILEINFOS. */
	private Vector FileInfoList = new Vector();
	/** Array of DSDIRINFOS. */
	private Vector DirInfoList = new Vector();

	/**
	 * Create Directory and from data in given string. (Base function uses
	 * DATACODER).
	 */
	private DSDIRINFO(String data, boolean hasSubItems, int mode, MCTRACE mc) {
		super(mc);
		if (mode == MODE_BY_NAME) {
			Name = data;
			SubItemsSet = hasSubItems;
		} else if (mode == MODE_BY_DATA) {
			DATACODER coder = DATACODER.GetDataCoder(data, mc);
			if (coder != null) {
				int size = coder.GetSize();
				if (size > 0) {
					Name = coder.GetString();
					SubItemsSet = coder.GetBool();
					// read in fileFilter regardless.
					String fileFilter = coder.GetString();
					SetFileInfoFilter(fileFilter);
					// now information about files
					int count = coder.GetNumber();
					for (int i = 0; i < count; i++)
						AddFile(coder.GetString());
					// now dir info.
					count = coder.GetNumber();
					for (int i = 0; i < count; i++)
						AddSubDirectory(coder.GetString());
				} else {
					Throw("Required items missing.");
				}
			} else {
				Throw(new StringBuffer().append("Invalid data coder.")
						.append(BASUTIL.DbgData(data, true)).toString());
			}
		} else {
			Throw(new StringBuffer().append("Unknown mode: ").append(mode).toString());
		}
	}

	/**
	 * Add a file to this directory.
	 * 
	 * @param infoData
	 *            Data string of a DSFILEINFO.
	 */
	private void AddFile(String infoData) {
		DSFILEINFO info = DSFILEINFO.CreateFileInfo(infoData, MC);
		if (info != null)
			AddFile(info);
		else
			Throw(new StringBuffer().append("Given file info could not be decoded.")
					.append(BASUTIL.DbgData(infoData, true)).toString());
	}

	/** Add a file to the list of fileInfo objects. (list before recursion). */
	public void AddFile(DSFILEINFO info) {
		// When we include a file list, we include files. (Including no files is
		// just providing
		// the info that there are none).
		SubItemsSet = true;
		FileInfoList.addElement(info);
	}

	private void AddSubDirectory(String infoData) {
		DSDIRINFO info = CreateDirInfoFromData(infoData, MC);
		if (info != null)
			AddSubDirectory(info);
		else
			Throw(new StringBuffer().append("Given directory info could not be decoded.")
					.append(BASUTIL.DbgData(infoData, true)).toString());
	}

	public void AddSubDirectory(DSDIRINFO info) {
		// When we include a dir list, we include dir (same as including files).
		SubItemsSet = true;
		DirInfoList.addElement(info);
	}

	/**
	 * Create a DSDIRINFO object from a data string.
	 */
	static DSDIRINFO CreateDirInfoFromData(String data, MCTRACE mc) {
		DSDIRINFO dir = new DSDIRINFO(data, false, MODE_BY_DATA, mc);
		return (dir);
	}

	/**
	 * Create a DSDIRINFO object from a directory name.
	 * 
	 * @param hasSubDirectories
	 *            true if sub items are set.
	 * @param mc
	 *            MCTRACE object for trace output, etc.
	 */
	static DSDIRINFO CreateDirInfoFromName(String dirName, boolean hasSubDirectories, MCTRACE mc) {
		DSDIRINFO dir = new DSDIRINFO(dirName, hasSubDirectories, MODE_BY_NAME, mc);
		return (dir);
	}

	/**
	 * Return a data string representing this object.
	 */
	public String GetDataString() {
		DATACODER coder = new DATACODER(MC);
		int count;
		coder.AddString(Name);
		coder.AddBool(SubItemsSet);
		coder.AddString(FileInfoFilter);
		// Add Files
		count = GetFileCount();
		coder.AddNumber(count);
		for (int i = 0; i < count; i++) {
			coder.AddString(GetFileInfo(i).GetDataString());
		}
		// Add Dirs
		count = GetSubDirectoryCount();
		coder.AddNumber(count);
		for (int i = 0; i < count; i++)
			coder.AddString(GetSubDirectoryInfo(i).GetDataString());
		return (coder.GetDataString());
	}

	/**
	 * Returns number of files in directory. Check that sub items were
	 * requested.
	 * 
	 * @return -1 if sub items are not set, otherwise number of files.
	 */
	public int GetFileCount() {
		int count = -1;
		if (FileInfoList != null && SubItemsSet)
			count = FileInfoList.size();
		return (count);
	}

	/**
	 * Get a file information object.
	 */
	public DSFILEINFO GetFileInfo(int idx) {
		DSFILEINFO info = null;
		if (FileInfoList != null)
			info = (DSFILEINFO) FileInfoList.elementAt(idx);
		return (info);
	}

	/**
	 * Returns number of directories in sub directory.
	 * 
	 * @return -1 if sub items are not set, otherwise number of sub directories.
	 */
	public int GetSubDirectoryCount() {
		int count = -1;
		if (DirInfoList != null && SubItemsSet)
			count = DirInfoList.size();
		return (count);
	}

	/**
	 * Get a sub directory information object.
	 */
	public DSDIRINFO GetSubDirectoryInfo(int idx) {
		DSDIRINFO info = null;
		if (DirInfoList != null)
			info = (DSDIRINFO) DirInfoList.elementAt(idx);
		return (info);
	}

	/**
	 * To indicate whether sub items are included with this info. Zero array
	 * items does not imply no array available.
	 */
	public void IncludeSubItems(boolean state) {
		SubItemsSet = state;
	}

	/**
	 * Check if a sub items are included with this info. Zero array items does
	 * not imply no array available.
	 * 
	 * @return true if sub items has been set.
	 * 
	 */
	public boolean IsSubItemsSet() {
		return (SubItemsSet);
	}

	public String SetFileInfoFilter(String filter) {
		// default to all files when no filter given.
		if (!STRUTIL.IsStringSet(filter, true))
			filter = "*.*";
		FileInfoFilter = filter;
		return (filter);
	}

	/**
	 * Get debug info for this object'
	 */
	@Override
	public String toString() {
		String str = new StringBuffer().append(GetName()).append(" Has sub items? ").append(IsSubItemsSet()).toString();
		return (str);
	}

}// end DSDIRINFO
