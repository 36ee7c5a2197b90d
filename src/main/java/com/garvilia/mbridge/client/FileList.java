package com.garvilia.mbridge.client;

import com.garvilia.util.BASUTIL;
import com.garvilia.util.CONVERT;
import com.garvilia.util.DATACODER;
import com.garvilia.util.DIRCMDSII;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRINGCOLLECTION;
import com.garvilia.util.STRUTIL;

import java.util.Vector;

/**
 * FileList is a helper class that tracks files in the Synchronization
 * system.  It can have two basic forms either one for things MBRIDGE SENDS
 * to the MCLIENT, and the other form for things the MCLIENT SENDS to the MBRIDGE.
 * <p>
 * <li>1. A list of files that the MBRIDGE wants the MCLIENT to download.</li>
 * <li>2. A list of files that the MCLIENT wants the MBRIDGE to send to it.</li>
 */

public class FileList
{
	public static final int MODE_TO_MB = 1;
	public static final int MODE_TO_MB_PARTIAL = 2;
	public static final int MODE_FROM_MB = 3;
	public static final int MODE_TO_MB_DOWNLOAD_IF_CHANGED = 4;

	public static final boolean REMOVE_MISSING_FILES = false;
	public static final boolean INCLUDE_MISSING_FILES = true;

	private MCTRACE MC;
	private int Mode;
	private StringBuffer TextData;
	private DATACODER EncodedData;
	private int TotalNumFiles = 0;
	private long TotalFileSizes = 0;

	// CONSTRUCTORS
	// ------------
	public FileList(int formatMode, MCTRACE mc)
	{
		Mode = formatMode;
		MC = mc;
		EncodedData = new DATACODER(mc);
		EncodedData.AddNumber(formatMode);
	}

	public FileList(String dataString, MCTRACE mc)
	{
		MC = mc;
		DATACODER data = new DATACODER(dataString, MC);
		EncodedData = new DATACODER(data.GetString(), mc);
		Mode = EncodedData.GetNumber();
	}

	public FileList(DIRCMDSII destDir, String fileTemplete, MCTRACE mc)
	{
		this(MODE_TO_MB_DOWNLOAD_IF_CHANGED, mc);
		SetCurrentDirectory(".");
		String[] files = destDir.ListFiles(fileTemplete, "");
		for (int i = 0; i < files.length; i++)
		{
			String fileName = files[i];
			long fileSize = destDir.GetFileSize(fileName);
			byte[] fileHash = destDir.GetFileHash(fileName);
			AppendFile(fileName, fileSize, fileHash);
		}
	}

	public void AppendFile(String fileName, long fileSize)
	{
		if (Mode != MODE_TO_MB)
		{
			MC.TraceStack("FileList: Using wrong AppendFile() for mode: " + Mode);
		}
		AppendFileImp(fileName, fileSize, null, 0);
	}

	public void AppendFile(String fileName, long fileSize, byte[] hashBytes)
	{
		if (Mode != MODE_FROM_MB && Mode != MODE_TO_MB_DOWNLOAD_IF_CHANGED)
		{
			MC.TraceStack("FileList Using wrong AppendFile() for mode: " + Mode);
		}
		AppendFileImp(fileName, fileSize, hashBytes, 0);
	}

	public void AppendFile(String fileName, long fileSize, byte[] hashBytes, long offset)
	{
		if (Mode != MODE_TO_MB_PARTIAL)
		{
			MC.TraceStack("FileList Using wrong AppendFile() for mode: " + Mode);
		}
		AppendFileImp(fileName, fileSize, hashBytes, offset);
	}

	private void AppendFileImp(String fileName, long fileSize, byte[] hashBytes, long offset)
	{
		EncodedData.AddString(fileName);

		String hashStr = "";
		if (hashBytes != null)
		{
			hashStr = CONVERT.BytesToStr(hashBytes);
		}

		if (Mode == MODE_FROM_MB || Mode == MODE_TO_MB_DOWNLOAD_IF_CHANGED)
		{
			EncodedData.AddLong(fileSize);
			EncodedData.AddString(hashStr);
		}
		else if (Mode == MODE_TO_MB_PARTIAL)
		{
			EncodedData.AddLong(offset);
			EncodedData.AddString(hashStr);
		}

		TotalNumFiles++;
		TotalFileSizes += fileSize;
	}

	public FileList CreateFilesToDownloadList(FileList clientList)
	{
		DirInfo[] dirs = GetDirs();
		FileList filesToDownload = new FileList(FileList.MODE_TO_MB, MC);

		boolean downloadingAnyFiles = false;
		for (int dirNum = 0; dirNum < dirs.length; dirNum++)
		{
			boolean firstFileInDir = true;
			DirInfo dir = dirs[dirNum];
			DirInfo clientDir = clientList.GetDir(dir.DirName);

			// Check if each file needs to be downloaded
			// -----------------------------------------
			for (int fileNum = 0; fileNum < dir.Files.length; fileNum++)
			{
				boolean downloadFile = true;
				FileInfo fileInfo = dir.Files[fileNum];
				FileInfo clientFile = clientDir != null ? clientDir.GetFile(fileInfo.FileName) : null;
				if (clientFile != null)
				{
					if (BASUTIL.Equals(fileInfo.Hash, clientFile.Hash))
					{
						downloadFile = false;
					}
				}
				else
				{
					downloadFile = true;
				}

				// Add the file to the downloadlist
				// --------------------------------
				if (downloadFile)
				{
					if (firstFileInDir)
					{
						filesToDownload.SetCurrentDirectory(dir.DirName);
						firstFileInDir = false;
						downloadingAnyFiles = true;
					}
					filesToDownload.AppendFile(fileInfo.FileName, fileInfo.FileSize);
					MC.Trace("  need to download file " + fileInfo.FileName);
				}
			}
		}

		if (downloadingAnyFiles)
		{
			return filesToDownload;
		}
		else
		{
			return null;
		}
	}

	public FileList CreateFilesToDownloadList(DIRCMDSII srcDir, STRINGCOLLECTION missingFileList)
	{
		return CreateFileList(null, srcDir, null, false, missingFileList);
	}

	public FileList CreateFilesToRequestList(FileList partialFileList, DIRCMDSII destDir, DIRCMDSII copyDir)
	{
		return CreateFileList(partialFileList, destDir, copyDir, true, null);
	}

	// Filelist is a list of directories that specifies the files that the
	// User requires after calling this function.
	// --
	// partialFileList is added to, containing all missing files that
	//                 have been partially downloaded.
	// srcDir          directory to write the downloaded files to.  It is
	//                namely checked for already downloaded files.
	// copyDir         is a directory of the users file's from a previous
	//                 version, they are used in place of requesting a file
	//				   from the server.
	private FileList CreateFileList(FileList partialFileList, DIRCMDSII srcDir, DIRCMDSII copyDir, boolean incMissingFiles, STRINGCOLLECTION missingFileList)
	{
		DirInfo[] dirs = GetDirs();
		FileList filesToDownload = new FileList(FileList.MODE_TO_MB, MC);

		boolean downloadingAnyFiles = false;
		for (int dirNum = 0; dirNum < dirs.length; dirNum++)
		{
			boolean firstFileInDir = true;
			DirInfo dir = dirs[dirNum];
			DIRCMDSII subDest = null;
			DIRCMDSII subCopy = null;
			if (dir.DirName.equals("."))
			{
				subDest = srcDir;
				subCopy = copyDir;
			}
			else
			{
				subDest = srcDir.GetSubDir(dir.DirName);
				if (copyDir != null)
				{
					subCopy = copyDir.GetSubDir(dir.DirName);
				}
			}

			// Check if each file needs to be downloaded
			// -----------------------------------------
			for (int fileNum = 0; fileNum < dir.Files.length; fileNum++)
			{
				boolean downloadFile = true;
				FileInfo fileInfo = dir.Files[fileNum];
				String patialFileName = fileInfo.FileName + ".ds_part";

				if (partialFileList != null && subDest.FileExists(patialFileName, ""))
				{
					MC.Trace("The " + fileInfo.FileName + " file in " + dir.DirName + " was partially downloaded.  Finish it directly.");
					partialFileList.SetCurrentDirectory(dir.DirName);
					byte[] partialHash = subDest.GetFileHash(patialFileName);
					partialFileList.AppendFile(fileInfo.FileName, fileInfo.FileSize, partialHash, subDest.GetFileSize(patialFileName));
					downloadFile = false;
				}
				else if (subDest.FileExists(fileInfo.FileName, ""))
				{
					byte[] hash = subDest.GetFileHash(fileInfo.FileName);
					if (STRUTIL.Equals(fileInfo.Hash, hash))
					{
						downloadFile = false;
					}
				}
				else
				{
					downloadFile = incMissingFiles;
					if (missingFileList != null)
					{
						missingFileList.AddItem(dir.DirName + "/" + fileInfo.FileName);
					}
				}

				// The default action at this stage is to download the file.
				// The below code sees if in fact can re-use the copy of the file from the last
				// installation on this computer.  If we can, that saves sending the file
				// again from the server.
				if (subCopy != null && downloadFile == true)
				{
					// the file must also exist in the old copy directory and
					// be the same Hash value
					if (subCopy.FileExists(fileInfo.FileName, ""))
					{
						byte[] hash = subCopy.GetFileHash(fileInfo.FileName);
						if (STRUTIL.Equals(fileInfo.Hash, hash))
						{
							if (subCopy.CopyFile(fileInfo.FileName, subDest, fileInfo.FileName) == true)
							{
								downloadFile = false;
								MC.Trace("  Used copy from current version of file " + fileInfo.FileName);
							}
						}
					}
				}

				// Add the file to the downloadlist
				// --------------------------------
				if (downloadFile)
				{
					if (firstFileInDir)
					{
						filesToDownload.SetCurrentDirectory(dir.DirName);
						firstFileInDir = false;
						downloadingAnyFiles = true;
					}
					filesToDownload.AppendFile(fileInfo.FileName, fileInfo.FileSize);

					MC.Trace("  need to download file " + fileInfo.FileName);
				}
			}
		}

		if (downloadingAnyFiles)
		{
			return filesToDownload;
		}
		else
		{
			return null;
		}
	}

	public class FileInfo
	{
		public FileInfo(DATACODER encodedData)
		{
			FileName = encodedData.GetString();
			if (Mode == MODE_FROM_MB || Mode == MODE_TO_MB_DOWNLOAD_IF_CHANGED)
			{
				FileSize = encodedData.GetLong();
				Hash = encodedData.GetString();
			}
			else if (Mode == MODE_TO_MB_PARTIAL)
			{
				Offset = encodedData.GetLong();
				Hash = encodedData.GetString();
			}
		}

		public String FileName;
		public long FileSize = 0;
		public String Hash = "";
		public long Offset = 0;
	}

	public class DirInfo
	{
		public DirInfo(String dirName, Vector files)
		{
			DirName = dirName;
			Files = new FileInfo[files.size()];
			files.toArray(Files);
		}

		public String DirName;
		public FileInfo[] Files;

		public FileInfo GetFile(String fileName)
		{
			for (int i = 0; i < Files.length; i++)
			{
				if (Files[i].FileName.equalsIgnoreCase(fileName))
				{
					return Files[i];
				}
			}
			return null;
		}
	}

	public String GetDataString()
	{
		DATACODER data = new DATACODER(MC);
		data.AddString(EncodedData.GetDataString());
		return data.GetDataString();
	}

	public DirInfo GetDir(String dirName)
	{
		DirInfo[] dirs = GetDirs();
		for (int dirNum = 0; dirNum < dirs.length; dirNum++)
		{
			if (dirName.equalsIgnoreCase(dirs[dirNum].DirName))
			{
				return dirs[dirNum];
			}
		}
		return null;
	}

	// Decodes the encoded data into its directories and their files
	public DirInfo[] GetDirs()
	{
		Vector dirs = new Vector();
		EncodedData.ResetCurIndex();

		// skip the mode number
		EncodedData.GetNumber();

		while (EncodedData.IsBooleanNext())
		{
			EncodedData.GetBool();

			String dirName = EncodedData.GetString();

			Vector files = new Vector();
			while (EncodedData.HasMoreData() && EncodedData.IsBooleanNext() == false)
			{
				FileInfo file = new FileInfo(EncodedData);
				files.addElement(file);
			}

			DirInfo dirInfo = new DirInfo(dirName, files);
			dirs.addElement(dirInfo);
		}

		DirInfo[] DirInfos = new DirInfo[dirs.size()];
		dirs.toArray(DirInfos);

		return DirInfos;
	}

	public int GetMode()
	{
		return Mode;
	}

	public int GetNumFiles()
	{
		return TotalNumFiles;
	}

	public long GetTotalFileSizes()
	{
		return TotalFileSizes;
	}

	public void SetCurrentDirectory(String dirName)
	{
		EncodedData.AddBool(true);
		EncodedData.AddString(dirName);
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();

		DirInfo[] dirs = GetDirs();
		sb.append("Number of Dirs : " + dirs.length);
		sb.append('\n');

		int numFiles = GetNumFiles();
		if (numFiles > 0)
		{
			sb.append("Number of Files: " + numFiles);
			sb.append('\n');
		}

		sb.append("Mode: " + Mode);
		sb.append('\n');

		for (int dirNum = 0; dirNum < dirs.length; dirNum++)
		{
			DirInfo dir = dirs[dirNum];
			sb.append(dir.DirName);
			sb.append('\n');
			for (int fileNum = 0; fileNum < dir.Files.length; fileNum++)
			{
				FileInfo file = dir.Files[fileNum];
				sb.append('\t');
				sb.append(file.FileName);
				if (Mode == MODE_FROM_MB || Mode == MODE_TO_MB_DOWNLOAD_IF_CHANGED)
				{
					sb.append('\t');
					sb.append(file.FileSize);
				}
				if (Mode == MODE_FROM_MB || Mode == MODE_TO_MB_PARTIAL || Mode == MODE_TO_MB_DOWNLOAD_IF_CHANGED)
				{
					sb.append('\t');
					sb.append(CONVERT.StrToStr32(file.Hash, null));
				}
				if (Mode == MODE_TO_MB_PARTIAL)
				{
					sb.append('\t');
					sb.append(file.Offset);
				}
				sb.append('\n');
			}
			sb.append('\n');
		}
		return sb.toString();
	}
}
