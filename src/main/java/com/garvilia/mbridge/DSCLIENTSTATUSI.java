package com.garvilia.mbridge;

import com.garvilia.util.DIRCMDSII;

public interface DSCLIENTSTATUSI {
	
	/**
	 * Indicate to user that we are now processing the given fileIdx of numberOfFiles.
	 * @param filename current file being processed or NULL if between files or still determining info or finished.
	 * @param curFileIdx	index of file being processed.  Starts at 1.
	 * @param fileCount number of files being processed.
	 */
	public void FileProcessed(String filename, int curFileIdx, int fileCount);

	/**
	 * Completed the download of a current directory process.
	 * (called after a series of FileProcessed()).
	 * @param cancelled
	 *            - true if user cancelled before file was complete.
	 */
	public void FileProcessFinished(boolean cancelled);

	/**
	 * Indicate that a new directory is in process.
	 * 
	 * @param dirName
	 *            of new directory.
	 * @param dirInfo
	 *            null if no extended information available*
	 */
	public void SetCurDir(String dirName, DIRCMDSII dirInfo);
	
	/**
	 * Notification that a new directory download has started by the user.
	 * 
	 * @param fileCount
	 *            of files to be downloaded and processed.
	 * @param tLength
	 *            in bytes of all files to process.
	 */
	public void DirDownloadStarted(int fileCount, long tLength);

} // end DSCLIENTSTATUSI
