package com.garvilia.mbridge;

import com.garvilia.auth.NOGUIAUTH;
import com.garvilia.ctcbridge.MBCLIENT;
import com.garvilia.ctcbridge.MBCLIENTI;
import com.garvilia.ctcbridge.SIMCODES;
import com.garvilia.ctcbridge.SIMMSG;
import com.garvilia.mbridge.client.FileList;
import com.garvilia.util.BASTESTER;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.BUFFER;
import com.garvilia.util.CONVERT;
import com.garvilia.util.DATACODER;
import com.garvilia.util.DIRCMDS;
import com.garvilia.util.DIRCMDSI;
import com.garvilia.util.DIRCMDSII;
import com.garvilia.util.DIRCMDSLT;
import com.garvilia.util.MCLANG;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.MSGRCVRI;
import com.garvilia.util.RANDOMACCESSFILE;
import com.garvilia.util.SIMPLECRYPT2IO;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.SYSACCESS;
import com.garvilia.util.THREADSYNC;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Provides a programmers interface to download resources (files) from the ctcMB server,
 * as well as to write, append, copy, rename, list and remove files there.
 * <p />
 * Download parameters:
 * <dl>
 * <dt>Max block size</dt><dd>Maximum size of a block of file data; zero lets MB choose the default.</dd>
 * <dt>Download loop delay MS</dt><dd>This is the time, in milliseconds (ms), the download function will
 * wait between blocks.</dd>
 * <dt>Priority</dt><dd>Priority class given to download requests.</dd>
 * </dl>
 */
public class DSCLIENT extends DSCODES
{

    private static final String CLASS = "DSCLIENT";

    private static final boolean DEBUG = true;

    private static final String INI_CheckMBForChangedFileWhenAsked = "DSCLIENT_CheckMBForChangedFile";

    /** The file that contains file version information for all files in a particular directory. */
    public static final String FILE_VERSION_TABLE = "ctcmbee.dsv";

    /** Appended to temp files used to download a single file. */
    public static final String EXT_TEMP_FILE = ".ds_part";

    /** Appended to data files used to download a single file.  Lists last chunk info on line by itself. */
    public static final String EXT_DATA_FILE = ".dsclient";

    private MBCLIENTI MBClient;
    private MCTRACE MC;
    private ToolBox Tools = new ToolBox();
    private DSCLIENT This;
    private DSCLIENTSTATUSI StatusListener;
    private int DownloadLoopDelayMS = 0;
    private int Priority;
    private int MaxBlockSize = 0; // Let MB choose default block size;

    public static final int DOWNLOAD_STATUS_UNSPECIFIED_ERROR = -99;
    public static final int DOWNLOAD_STATUS_DOWNLOAD_INTERRUPTED = -3;
    public static final int DOWNLOAD_STATUS_NOT_FOUND_ON_SERVER = -2;
    public static final int DOWNLOAD_STATUS_READ_OK_WRITE_ERROR = -1;
    public static final int DOWNLOAD_STATUS_NO_CHANGE = 1;
    public static final int DOWNLOAD_STATUS_OK = 2;

    /**
     * Create a new instance using the default priority (5).
     * @param client MBClient to use for communications.
     * @param mc Output for messages.
     */
    public DSCLIENT(MBCLIENTI client, MCTRACE mc)
    {
        this(client, 5, mc);
    }

    /**
     * Create a new instance using the specified priority for communications.
     * @param client MBClient to use for communications.
     * @param priority Priority class to give to messages.
     * @param mc Output for messages.
     */
    public DSCLIENT(MBCLIENTI client, int priority, MCTRACE mc)
    {
        MBClient = client;
        MC = mc;

        This = this;

        SetPriority(priority);
    }

    /**
     * Tries each local path in turn and downloads any of the listed files that have changed
     * into the first path that works.
     *
     * @param client Server connection to use for all calls.
     * @param vDir ctcMB server side virtual directory to use.
     * @param pathList List of local paths to try, separated by ";".
     * @param filenames Desired file names.
     * @param mc Log/trace output for errors in downloading, etc.
     * @return Local path that download occurred into, or null if failed.
     */
    public static String CheckForNeededDownloads(MBCLIENT client, String vDir, String pathList, String[] filenames, MCTRACE mc)
    {
        return CheckForNeededDownloads(client, vDir, pathList, filenames, null, mc);
    }

    /**
     * Tries each local path in turn and downloads any of the listed files that have changed
     * into the first path that works.
     *
     * @param client Server connection to use for all calls.
     * @param vDir ctcMB server side virtual directory to use.
     * @param pathList List of local paths to try, separated by ";".
     * @param filenames Desired file names.
     * @param listener Callback that receives download status messages.  May be null.
     * @param mc Log/trace output for errors in downloading, etc.
     * @return Local path that download occurred into, or null if failed.
     */
    public static String CheckForNeededDownloads(MBCLIENT client, String vDir, String pathList, String[] filenames, DSCLIENTSTATUSI listener, MCTRACE mc)
    {
        String fName = "DSCLIENT.CheckForNeededDownloads";
        mc.TraceCall(fName + ": (" + filenames.length + ") files to download.");

        String pathUsed = null;
        String[] pathsToTry = CONVERT.ListToArray(pathList, ";");
        if (pathsToTry.length > 0)
        {
            DSCLIENT ds = new DSCLIENT(client, mc);
            if (listener != null)
                ds.SetStatusListener(listener);
            for (int i = 0; i < pathsToTry.length && pathUsed == null; i++)
            {
                String localPath = pathsToTry[i];
                mc.Trace("  Trying local path: ( " + localPath + " )");
                DIRCMDSII localDir = DIRCMDSLT.GetDIRCMDSLT(localPath, mc);
                if (localDir != null)
                {
                    for (int j = 0; j < filenames.length; j++)
                    {
                        String filename = filenames[j];
                        mc.Trace("    Trying file: ( " + filename + " )");
                        int status = ds.DownloadFileIfChanged(vDir, filename, localDir);
                        if (status > 0)
                            pathUsed = localPath;
                        else
                        {
                            mc.Trace("Unable to write file ( " + filename + " ) DSCLIENT Code: " + status);
                            if (pathUsed == null)
                            {
                                break;
                            }
                            else
                            {
                                mc.TraceError(fName + ": Unable to write file (" + j + "): ( " + filename + " ).  Previous file(s) were ok?");
                            }
                        }
                    }
                }
                else
                {
                    mc.Trace("  Failed to get dir for path ( " + localPath + " ) will try next.");
                }
            }
        }
        mc.Trace("  Returning path used: ( " + pathUsed + " )");

        return (pathUsed);
    }

    /**
     * Append a file; creates it first if necessary.
     *
     * @param dirPath Directory path in which to append the file.
     * @param filename Name of the file to write to.
     * @param contents Contents to append.
     * @return true if successful, false if unable to append the file
     */
    public boolean AppendFile(String dirPath, String filename, String contents)
    {
        return Tools.AppendFile(dirPath, filename, contents);
    }

    /**
     * Convert the text of a file version table into a table of DSFILEINFO's keyed by file name.
     * @param contents Table contents, one file per line.
     * @param dir Directory being processed.
     * @param removeMissingFiles true if files missing from dir should be left out of the table.
     * @return The formatted table data, or null if the data was corrupt.
     */
    public static Hashtable ConvertToTable(String contents, DIRCMDSI dir, boolean removeMissingFiles, MCTRACE mc)
    {
        Hashtable table = new Hashtable();
        String[] lines = CONVERT.GetLines(contents);
        for (int i = 0; i < lines.length; i++)
        {
            if (lines[i].length() != 0)
            {
                DSFILEINFO info = DSFILEINFO.CreateFromText(lines[i], mc);
                if (info == null)
                {
                    mc.Trace("ConvertToTable() Corrupt file format.");
                    return (null);
                }
                else
                {
                    if (!removeMissingFiles || dir.FileExists(info.GetName(), ""))
                        table.put(info.GetName(), info);
                }
            }
        }

        return (table);
    }

    /**
     * Copies a file to another file.  Both files must be in the same directory.
     *
     * @param dirPath Name of directory that both files exist in.
     * @param existingFilename Name of file to copy.
     * @param newFilename Name of file to copy to.
     * @return true if successful
     */
    public boolean CopyFile(String dirPath, String existingFilename, String newFilename)
    {
        return Tools.CopyFile(dirPath, existingFilename, newFilename);
    }

    /**
     * Download an entire ctcMB directory, preserving the directory structure under dirPath locally.
     *
     * @param dirPath Path on ctcMB to download.
     * @param listingFilter May be null or empty.  Passed to ctcMB along with the request.
     * @param outputDir Directory to create files in locally.
     */
    public void DownloadDirectory(String dirPath, String listingFilter, DIRCMDSII outputDir)
    {
        Tools.DownloadDirectory(dirPath, listingFilter, outputDir);
    }

    /**
     * Download a file from ctcMB to the local machine if it has changed.
     * Wrapper for DownloadFileIfChanged(dsDirPath, filename, filename, local).
     *
     * @param dsDirPath Server directory to download the file from.
     * @param filename Name of the file to download (same local filename)
     * @param local Local directory where the file should be stored.
     * @return One of the DOWNLOAD_STATUS_* values.  Negative values indicate an error.
     */
    public int DownloadFileIfChanged(String dsDirPath, String filename, DIRCMDSII local)
    {
        return DownloadFileIfChanged(dsDirPath, filename, filename, local);
    }

    /**
     * Download a file from ctcMB to the local machine if it has changed.
     * Calls DownloadFileIfChanged(dsDirPath, serverFilename, localFilename, localDirectory, false).
     *
     * @param dsDirPath Server directory to download the file from.
     * @param serverFilename Name of the file to download at the server.
     * @param localFilename Name of the file to save the data into at the local machine.
     * @param localDirectory Local directory where the file should be stored.
     * @return One of the DOWNLOAD_STATUS_* values.  Negative values indicate an error.
     */
    public int DownloadFileIfChanged(String dsDirPath, String serverFilename, String localFilename,
            DIRCMDSII localDirectory)
    {

        return DownloadFileIfChanged(dsDirPath, serverFilename, localFilename, localDirectory, false);

    }

    /**
     * Download a file from ctcMB to the local machine if it has changed.
     * If the DSCLIENT_CheckMBForChangedFile parameter is false, no check is made and
     * DOWNLOAD_STATUS_OK is returned.  If the ctcMB server is a version 3.2 system then
     * the file is only downloaded when it does not exist locally.
     *
     * @param dsDirPath Server directory to download the file from.
     * @param serverFilename Name of the file to download at the server.
     * @param localFilename Name of the file to save the data into at the local machine.
     * @param localDirectory Local directory where the file should be stored.
     * @param encrypt true if the data should be encrypted, false to store as plain text.
     * @return One of the DOWNLOAD_STATUS_* values.  Negative values indicate an error.
     */
    public int DownloadFileIfChanged(String dsDirPath, String serverFilename, String localFilename,
            DIRCMDSII localDirectory, boolean encrypt)
    {
        MC.TraceCall("DSCLIENT.DownloadFileIfChanged MB path( " + dsDirPath + " ) Server filename( " + serverFilename + " ) Local filename ( "
                + localFilename + " )  Priority (" + Priority + ")");

        boolean doCheck = true;
        SYSACCESS sys = MC.GetSys();
        if (sys != null)
        {
            doCheck = sys.GetParameter(INI_CheckMBForChangedFileWhenAsked, true);
        }
        if (!doCheck)
        {
            MC.Trace("Ignoring check for file.  Returning as if file exists and is up to date: " + localFilename);
            return (DOWNLOAD_STATUS_OK);
        }

        int status = DOWNLOAD_STATUS_UNSPECIFIED_ERROR;

        boolean useDSV = Tools.UseDSVFile();
        if (!useDSV)
        {
            if (localFilename.equals(serverFilename))
            {
                status = Tools.DownloadFileIfChangedUsingFileList(dsDirPath, localFilename, localDirectory,
                        encrypt);
            }
            else
            {
                // The file list path cannot rename files, so fall back to the .dsv path.
                MC.Trace("DSCLIENT.DownloadFileIfChanged() Renaming file.  Downloading " + serverFilename
                        + " as " + localFilename);
                useDSV = true;
            }
        }

        if (useDSV)
        {
            status = DownloadFileIfChanged_LegacyAndDSVFilePath(dsDirPath, serverFilename, localFilename,
                    encrypt, localDirectory);
        }

        return (status);
    }

    /**
     * Downloads a changed file using the local file version table (.dsv), or the MB32
     * compatible call when connected to a 3.2 server.
     */
    private int DownloadFileIfChanged_LegacyAndDSVFilePath(String dsDirPath, String serverFilename, String localFilename,
            boolean encrypt,
            DIRCMDSII localDirectory)
    {
        BASUTIL.AssertString(dsDirPath, "Virtual directory name is required.");
        BASUTIL.AssertString(serverFilename, "Server filename is required.");
        BASUTIL.AssertString(localFilename, "Local filename is required.");
        BASUTIL.Assert(localDirectory != null, "Local directory is required.");

        String fName = CLASS + ".DownloadFileIfChanged";

        String info = "Path: ( " + dsDirPath + " ) Server File: ( " + serverFilename + " ) LocalDir: ( " + localDirectory
                + " ) Local File: ( " + localFilename + " )";
        MC.TraceCall(fName + ": " + info);

        int status = DOWNLOAD_STATUS_UNSPECIFIED_ERROR;

        if ((MBClient instanceof MBCLIENT) && ((MBCLIENT) MBClient).IsMB32())
        {
            if (localFilename.equals(serverFilename) && !encrypt)
                return (Tools.DownloadFileIfChangedMB32(serverFilename, localDirectory, (MBCLIENT) MBClient));
            if (localDirectory.FileExists(localFilename, fName))
                return (DOWNLOAD_STATUS_NO_CHANGE);
            String contents = ((MBCLIENT) MBClient).ReadFile(serverFilename);
            if (contents == null)
                return (DOWNLOAD_STATUS_NOT_FOUND_ON_SERVER);
            boolean wrote = encrypt
                    ? SIMPLECRYPT2IO.WriteFile(localDirectory, localFilename, contents, MBClient.GetEncryptCode(), fName, MC)
                    : localDirectory.WriteFile(localFilename, contents, fName);
            return (wrote ? DOWNLOAD_STATUS_OK : DOWNLOAD_STATUS_READ_OK_WRITE_ERROR);
        }

        DSFILEINFO readInfo = Tools.ReadFileIfChanged(dsDirPath, serverFilename, localDirectory);
        if (readInfo != null)
        {
            if (readInfo.HasContents())
            {
                boolean wroteOK;
                if (encrypt)
                {
                    wroteOK = SIMPLECRYPT2IO.WriteFile(localDirectory, localFilename, readInfo.
                            GetFileContents(),
                            MBClient.GetEncryptCode(), fName, MC);
                }
                else
                {
                    wroteOK = localDirectory.WriteFile(localFilename, readInfo.GetFileContents(), fName);
                }

                if (wroteOK)
                {
                    MC.Trace("  File written to disk.");
                    status = DOWNLOAD_STATUS_OK;

                    Tools.UpdateVersionFile(readInfo, localDirectory);
                }
                else
                {
                    MC.Trace(fName + ": Unable to write file.  " + info);
                    status = DOWNLOAD_STATUS_READ_OK_WRITE_ERROR;
                }
            }
            else if (readInfo.WasReadInterrupted())
            {
                MC.Trace("Download was interrupted.  Call again to resume.");
                status = DOWNLOAD_STATUS_DOWNLOAD_INTERRUPTED;
            }
            else // File not changed.
            {
                MC.Trace("No change from server version.");
                status = DOWNLOAD_STATUS_NO_CHANGE;
            }
        }
        else
        {
            status = DOWNLOAD_STATUS_NOT_FOUND_ON_SERVER;
            MC.Trace(fName + ": File not found on server: ( " + serverFilename + " )");
        }

        return (status);
    }

    /**
     * Downloads the files of a file list into the output directory.
     * @param dirPath Root path for the file list at the server.
     * @param fileListDataString Data string for the file list.
     * @param numFiles Number of files expected.
     * @param totalBytes Total size of the files expected.
     * @param outputDir Local directory to write the files to.
     * @return true if all files are up to date on the client, false if not.
     */
    public boolean DownloadFileListFiles(String dirPath, String fileListDataString, int numFiles, long totalBytes, DIRCMDSII outputDir)
    {
        Object[] results = Tools.DownloadFileListFiles(dirPath, fileListDataString, numFiles, totalBytes, outputDir);
        boolean upToDate = ((Boolean) results[0]).booleanValue();

        return (upToDate);
    }

    /**
     * Generates a wrapper around this class to make an easy to use DIRCMDSI compatible interface.
     *
     * @param dirPath Path in the MB directory to use.
     * @return An object that implements DIRCMDSI for all of the calls to this class
     * that use the specified MB directory.
     */
    public DIRCMDSI GetDIRCMDSIWrapper(String dirPath)
    {
        return (new DIRCMDSIWrapper(dirPath));
    }

    /**
     * Gets information about a file.  This call can be used to check if a file exists at the server,
     * because it will return null if the file does not exist.
     * @param dirPath Directory path on the MB server in which the file exists.
     * @param filename Filename whose information should be returned.
     * @return Information about the file if it exists, otherwise null.
     */
    public DSFILEINFO GetFileInfo(String dirPath, String filename)
    {
        return (Tools.GetFileInfo(dirPath, filename));
    }

    /**
     * Asks the server which files of a directory differ from the local directory.
     *
     * Bugs:<br />
     * - File listings are returned as Strings, but should really be a list of clearly defined DS objects.
     *
     * @return The file list data string of the files to download, or an empty string.
     */
    public String GetListOfFilesToDownload(String dirPath, String listingFilter, DIRCMDSII outputDir)
    {
        return (Tools.GetListOfFilesToDownload(dirPath, listingFilter, outputDir));
    }

    /**
     * This is only for AntHill client code.
     * Requests the update version list for the given product and version.
     *
     * @return The server's reply, or null on failure.
     */
    public String GetUpdateVersionList(String dirPath, String product, String version, int mode)
    {
        DATACODER coder = new DATACODER(MC);
        coder.AddString(dirPath);
        coder.AddString(product);
        coder.AddString(version);
        coder.AddNumber(mode);
        String rslt = Tools.SendRecvDSMessage(GET_UPDATE_FILE_LIST, coder);
        return rslt;
    }

    /**
     * Checks whether the file at MB differs from the version recorded in the local
     * file version table.
     *
     * @param dsDirPath Path in the MB directory tree in which to look for the file.
     * @param filename Name of the file to check.
     * @param localDirectory The directory in which the file is considered 'current.'
     * @return True if the server file is different than the local file, or there is no local record.
     */
    public boolean IsFileNewerAtMB(String dsDirPath, String filename, DIRCMDSII localDirectory)
    {
        BASUTIL.AssertString(dsDirPath, "Virtual directory name is required.");
        BASUTIL.AssertString(filename, "Filename is required.");
        BASUTIL.Assert(localDirectory != null, "Local directory is required.");
        String fName = CLASS + ".IsFileNewerAtMB";

        String info = "Path: ( " + dsDirPath + " ) File: ( " + filename + " ) LocalDir: ( " + localDirectory + " )";
        MC.TraceCall(fName + ": " + info);

        boolean fileNewer = false;
        String localPath = localDirectory.GetDirPath();
        Hashtable versionTable = Tools.GetFileVersionTable(localPath, true);
        DSFILEINFO currentFileInfo = (DSFILEINFO) versionTable.get(filename);
        if (currentFileInfo != null)
            currentFileInfo.SetMC(MC);

        MC.Trace("  Local file info: ( " + currentFileInfo + " )");

        if (currentFileInfo == null)
        {
            MC.Trace("No local information found in table.  File needs to be downloaded.");
            fileNewer = true;
        }
        else
        {
            long curSize = currentFileInfo.GetSize();
            long curDate = currentFileInfo.GetLastModified();

            MC.Trace("  Current date/size: (" + curDate + ")/(" + curSize + ")");

            DSFILEINFO server = GetFileInfo(dsDirPath, filename);
            if (server != null)
            {
                fileNewer = !server.SameTimeAndSize(currentFileInfo);
                if (fileNewer)
                    MC.Trace("  Date/time mis-match.\nServer: (" + server.GetLastModified()
                            + ")/(" + server.GetSize() + ")");
                else
                    MC.Trace("  File date/time matched server version.");
            }
        }

        return (fileNewer);
    }

    /**
     * Get the sub-directories under a directory.
     * @param path Root path to get sub dirs for.
     * @param includeMode Mode used in filtering directories.
     * @param filter Filter to use with names.  May be null meaning no filter.
     * @return A list of the sub directories, empty if there are none.
     */
    public DSDIRINFO[] ListDirectories(String path, int includeMode, String filter)
    {
        return ((DSDIRINFO[]) Tools.ListItems(path, includeMode, filter));
    }

    /**
     * Get a list of the files in the specified directory.
     * @param path Directory in ctcMB to get the files for.
     * @param filter Filter to use with file names in "*.*" format.  May be null meaning no filter.
     * @return A list of the files or an empty array if there are no files.
     */
    public DSINFO[] ListFiles(String path, String filter)
    {
        return Tools.ListItems(path, -10, filter);
    }

    /**
     * Retrieves a file from ctcMB and returns its contents.
     *
     * @param dirPath Path of the directory on ctcMB that contains the file to retrieve.
     * @param filename Name of the file to retrieve.
     * @return File contents retrieved, or null if the file could not be retrieved.
     */
    public DSFILEINFO ReadFile(String dirPath, String filename)
    {
        return ReadFile(dirPath, filename, null);
    }

    /**
     * Retrieves a file from ctcMB and returns its contents, re-reading it if it changed
     * during download.  Passing an outputDir enables resuming interrupted downloads.
     *
     * @param dirPath Path of the directory on ctcMB that contains the file to retrieve.
     * @param filename Name of the file to retrieve.
     * @param outputDir Directory to store the file in (may be null); the file is downloaded to a temp
     * name and then renamed.
     * @return File contents retrieved, or null if the file could not be retrieved.
     */
    public DSFILEINFO ReadFile(String dirPath, String filename, DIRCMDSII outputDir)
    {
        return Tools.ReadFileFromMB(dirPath, filename, outputDir, true, outputDir != null);
    }

    /**
     * Delete the file.
     * @param dirPath Directory path on the MB server in which the file exists.
     * @param filename Name of the file to remove.
     * @return true if the file was removed.
     */
    public boolean RemoveFile(String dirPath, String filename)
    {
        return Tools.RemoveFile(dirPath, filename);
    }

    /**
     * Renames an existing file.  Both filenames must be in the same directory.
     *
     * @param dirPath Name of directory that both files exist in.
     * @param existingFilename Name of file to rename.
     * @param newFilename New name to assign to the file.
     * @return true if successful
     */
    public boolean RenameFile(String dirPath, String existingFilename, String newFilename)
    {
        return Tools.RenameFile(dirPath, existingFilename, newFilename);
    }

    /**
     * This is only for AntHill client code.
     * Sends the status of the client to the server.
     *
     * @param status Current status text.
     * @param active Status flag sent along with the text.
     * @param prodName Product name.
     * @param version Product version.
     * @param dirPath Server path for the version and product.
     */
    public void SendUpdateStatus(String status, boolean active, String prodName, String version, String dirPath)
    {
        DATACODER coder = new DATACODER(MC);
        coder.AddString(status);
        coder.AddBool(active);
        coder.AddString(prodName);
        coder.AddString(version);
        coder.AddString(dirPath);
        Tools.SendRecvDSMessage(UPDATE_STATUS, coder);
    }

    /**
     * This is only for AntHill client code.
     * Removes a given computer from the list of updated computers
     *
     * @return boolean - success or not
     */
    public boolean RemoveComputerFromUpdateVersionInfo(String compID, String compName, String clientProductName)
    {
        DATACODER coder = new DATACODER(MC);
        coder.AddString(compID);
        coder.AddString(compName);
        coder.AddString(clientProductName);
        if (Tools.SendRecvDSMessage(UPDATE_REMOVE_USER, coder) != null)
            return true;
        return false;
    }

    /**
     * Instructs ctcMB to wait between blocks, allowing more time for local processing of data.
     * @param milliseconds Milliseconds to wait between blocks.  If zero MB does not wait.
     * Cannot be greater than 1 hour.
     */
    public void SetDownloadLoopDelayMS(int milliseconds)
    {
        int max = 3600 * 1000;
        BASUTIL.Assert(milliseconds <= max, "Loop delay (" + milliseconds + ") cannot be more than (" + max + ") ms.");

        DownloadLoopDelayMS = milliseconds;
    }

    /**
     * Sets the maximum size of a block of file data.
     * @param maxBlockSize Maximum size of a block of file data; zero lets MB choose the default.
     */
    public void SetMaxBlockSize(int maxBlockSize)
    {
        MaxBlockSize = maxBlockSize;
    }

    /**
     * Sets the priority class for download operations.  Priority 0 (PRI_IMMEDIATE) makes
     * ReadFile() read chunks directly and may not be used with DownloadFileListFiles().
     *
     * @param priority Priority class to use.
     */
    public void SetPriority(int priority)
    {
        if (priority == 0)
            MC.Trace("DSCLIENT priority is PRI_IMMEDIATE.");
        Priority = priority;
    }

    /**
     * Sets the listener that receives status update messages as files are downloaded.
     *
     * @param listener Callback that receives download status messages.
     */
    public void SetStatusListener(DSCLIENTSTATUSI listener)
    {
        StatusListener = listener;
    }

    /**
     * Create or overwrite a file.  The contents are written in chunks.
     *
     * @param dirPath Directory path on the MB server in which the file exists.
     * @param filename Name of the file to write to.
     * @param contents Contents to write to the file.
     * @return Information about the written file or null if it could not be written.
     */
    public DSFILEINFO WriteFile(String dirPath, String filename, String contents)
    {
        return Tools.WriteFile(dirPath, filename, contents);
    }

    /**
     * Writes a file on the ctcMB server from a local file of the same name.
     *
     * @param path Directory path on the ctcMB server to write into.
     * @param destinationFilename Name of the file to write, both locally and at the server.
     * @param source Local directory to read file from.
     * @return Information about the written file or null if it could not be written.
     */
    public DSFILEINFO WriteFile(String path, String destinationFilename, DIRCMDS source)
    {
        return WriteFile(path, destinationFilename, source, destinationFilename);
    }

    /**
     * Writes a file on the ctcMB server from a local file.
     *
     * @param path Directory path on the ctcMB server to write into.
     * @param destinationFilename Name of the file to overwrite in the ctcMB server directory.
     * @param source Local directory to read file from.
     * @param sourceFilename Name of the file to read on the local system.
     * @return Information about the written file or null if it could not be written.
     */
    public DSFILEINFO WriteFile(String path, String destinationFilename, DIRCMDS source, String sourceFilename)
    {
        return Tools.WriteFile(path, destinationFilename, source, sourceFilename);
    }

    /**
     * Gets a tester that you may run from a program.
     *
     * @param userName Username to use for login; read from the "UserName" parameter if not set.
     * @param password Password to use for login; read from the "Password" parameter if not set.
     * @param outputDir Directory to write files to.
     * @param mc Log files and other output.
     * @return A tester that you can call for testing.
     */
    public static BASTESTER GetTester(String userName, String password, DIRCMDS outputDir, MCLANG mc)
    {
        DSCLIENT client = new DSCLIENT(null, mc);
        if (!STRUTIL.IsStringSet(userName))
        {
            userName = mc.GetSys().GetParameter("UserName", "");
        }
        if (!STRUTIL.IsStringSet(password))
        {
            password = mc.GetSys().GetParameter("Password", "");
        }
        BASUTIL.AssertString(userName, "Username is required");
        BASUTIL.AssertString(password, "Password is required");

        return (client.new Tester(userName, password, client, outputDir, mc));
    }

    /*--------------------------- I M P L E M E N T A T I O N ----------------------------*/
    public class DIRCMDSIWrapper implements DIRCMDSI
    {

        private String VDir;

        public DIRCMDSIWrapper(String vdir)
        {
            VDir = vdir;
        }

        @Override
        public boolean FileExists(String filename, String dbgID)
        {
            if (GetFileInfo(VDir, filename) == null)
            {
                return (false);
            }
            else
            {
                return (true);
            }
        }

        @Override
        public String GetDirDescription()
        {
            return ("MB VDir: " + VDir);
        }

        @Override
        public String[] ListFiles(String pattern, String dbgID)
        {
            DSINFO[] info = This.ListFiles(VDir, pattern);
            String[] ret = new String[info.length];
            for (int i = 0; i < ret.length; i++)
                ret[i] = info[i].GetName();

            return (ret);
        }

        @Override
        public String ReadFile(String filename, String dbgID)
        {
            DSFILEINFO info = This.ReadFile(VDir, filename);
            if (info == null)
            {
                return (null);
            }
            else
            {
                return (info.GetFileContents());
            }
        }

        @Override
        public boolean RemoveFile(String filename, String dbgId)
        {
            return (DSCLIENT.this.RemoveFile(VDir, filename));
        }

        @Override
        public boolean WriteFile(String filename, String contents, String dbgId)
        {
            DSFILEINFO info = This.WriteFile(VDir, filename, contents);
            if (info != null)
            {
                return (true);
            }
            else
            {
                return (false);
            }
        }
    }

    private class Tester extends BASTESTER
    {

        private final String SIMPLE_SMALL = "SimpleSmallTest.txt";
        private final String SIMPLE_LARGE = "SimpleLargeTest.txt";
        private final String RAF_LARGE = "RAFLargeTest.txt";
        private final String RAF_SMALL = "RAFSmallTest.txt";
        private final String COPIED_SMALL = "CopyOfSimpleSmallTest.txt";
        private final String RENAMED_SMALL = "RenamedSimpleSmallTest.txt";
        private final String[] TEST_DIRECTORIES = // List in order that directories are likely to be available.
        {
            "test", "MBEE"
        };
        private MCLANG MCLang;
        private String UserName;
        private String Password;
        private DIRCMDS TestOutputDir;
        private DSCLIENT Client;
        private String LargeContents;
        private String SmallContents = "small";
        private DIRCMDS SourceDir;
        private MBCLIENT MBClient;
        private Map AvailableDirectories = new HashMap();
        private String TestDirectoryName;

        public Tester(String username, String password, DSCLIENT client, DIRCMDS testOutputDir, MCLANG mc)
        {
            super(mc);

            MCLang = mc;
            Client = client;
            UserName = username;
            Password = password;
            TestOutputDir = testOutputDir;
        }

        private void ModifyFile(String filename)
        {
            String contents;
            if (filename.equalsIgnoreCase(SIMPLE_LARGE)
                    || filename.equalsIgnoreCase(RAF_LARGE))
            {
                contents = LargeContents;
            }
            else
            {
                contents = SmallContents;
            }

            Client.WriteFile(TestDirectoryName, filename, contents);
        }

        @Override
        public void RunTests()
        {
            if (InitializeMBConnection())
            {
                InitializeItems();
                if (Passed)
                {
                    TestListDirectories();
                }
                if (Passed)
                {
                    TestListSubDirectories();
                }
                if (Passed)
                {
                    TestWritesThenReads();
                }
                if (Passed)
                {
                    TestReadsInSubDirectories();
                }
                if (Passed)
                {
                    TestAppend();
                }
                if (Passed)
                {
                    TestResumeDownload();
                }
                if (Passed)
                {
                    TestIsFileNewer();
                }
                if (Passed)
                {
                    TestDownloadFileIfChanged();
                }
                if (Passed)
                {
                    TestDownloadLoopDelay();
                }
                if (Passed)
                {
                    TestListFiles();
                }
                if (Passed)
                {
                    TestCopyAndRename();
                }
                if (Passed)
                {
                    TestRemoves();
                }
            }
            Status("*** Testing Done.  Closing MB connection. ***");
            Trace("Testing Done.  Closing MB connection.");
            if ((MBClient != null) && MBClient.IsConnected())
            {
                MBClient.CloseConnection();
            }
        }

        private void InitializeItems()
        {
            AvailableDirectories = new HashMap();
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < 32009; i++)
            {
                char c = (char) ((int) (Math.random() * 255));
                buf.append(c);
            }
            LargeContents = buf.toString();
            SmallContents += "start" + ((char) 0xFF) + ((char) 0xEF) + "after" + SmallContents;
            SourceDir = DIRCMDS.GetDIRCMDS("C:/test", MC);
            SourceDir.WriteFile(RAF_LARGE, LargeContents, "Write large file.");
            SourceDir.WriteFile(RAF_SMALL, SmallContents, "Write small file.");
        }

        /**
         * Connect to the MBCLIENT server.
         * @return true if connection is made and authenticated.
         */
        private boolean InitializeMBConnection()
        {
            boolean ok = false;
            String programName = null;
            String programVersion = null;

            MBClient = new MBCLIENT("127.0.0.1", 2020, 30000, false,
                    false, SIMCODES.SERV_ADMIN, programName, programVersion, null, MCLang, "DSCLIENT.Tester");
            Client.MBClient = MBClient;

            ok = MBClient.AuthenticateConnection(
                    new NOGUIAUTH(UserName, Password, null,
                    MCLang), null,
                    false) != null;

            return ok;
        }

        /**
         * Copies a file, then renames the copy.
         */
        private void TestCopyAndRename()
        {
            String name = "TestCopyAndRename";
            TestStart(name);
            boolean pass = true;
            try
            {
                if (Passed)
                {
                    Status("Copying file to " + COPIED_SMALL);
                    pass &= Client.CopyFile(TestDirectoryName, SIMPLE_SMALL, COPIED_SMALL);
                    Status("Renaming copied file to " + RENAMED_SMALL);
                    pass &= Client.RenameFile(TestDirectoryName, COPIED_SMALL, RENAMED_SMALL);
                }
                else
                {
                    Status("Test skipped.  Previous failures.");
                    pass = false;
                }
            }
            catch (Exception e)
            {
                Status("Exception while running test " + name, e);
                pass = false;
            }

            TestEnd(name, pass);
        }

        /**
         * Tests the DSCLIENT.AppendFile() method. - Removes a test file. - Tests
         * append with file creation. - Tests append to existing file.
         */
        private void TestAppend()
        {
            String name = "TestAppend";
            TestStart(name);
            boolean pass = true;
            try
            {
                Client.RemoveFile(TestDirectoryName, RAF_SMALL);
                pass &= Client.AppendFile(TestDirectoryName, RAF_SMALL, SmallContents);
                if (pass)
                {
                    pass &= Client.AppendFile(TestDirectoryName, RAF_SMALL, SmallContents);
                    if (pass)
                    {
                        DSFILEINFO info = Client.ReadFile(TestDirectoryName, RAF_SMALL);
                        String expectedStr = SmallContents + SmallContents;
                        int size = (int) info.GetSize();
                        int expectedLen = expectedStr.length();
                        pass &= expectedLen == size;
                        if (pass)
                        {
                            String contents = info.GetFileContents();
                            pass &= expectedStr.equals(contents);
                            if (pass)
                            {
                                Status("Append OK");
                            }
                            else
                            {
                                Status("Contents did not match between expected:\n" + BASUTIL.DbgData(expectedStr, false)
                                        + "\n\nAnd result:\n" + BASUTIL.DbgData(contents, false));

                            }
                        }
                        else
                        {
                            Status("Append appeared to work, but size (" + size + ") does not match expected (" + expectedLen + ")");
                        }
                    }
                    else
                    {
                        Status("Failed on Append to Existing");
                    }
                }
                else
                {
                    Status("Failed on Append/Create");
                }
            }
            catch (Exception e)
            {
                Status("Exception while running test " + name, e);
                pass = false;
            }

            TestEnd(name, pass);
        }

        private void TestDownloadFileIfChanged()
        {
            String testName = "TestDownloadFileIfChanged";
            TestStart(testName);

            boolean pass = true;

            String filename = SIMPLE_SMALL;
            String localFilename = filename + ".test";
            pass = Test(DSCLIENT.this.DownloadFileIfChanged(TestDirectoryName, filename, TestOutputDir) > 0);
            if (pass)
            {
                Status("Testing no change / no download...");
                int status = DSCLIENT.this.DownloadFileIfChanged(TestDirectoryName, filename, TestOutputDir);
                pass = Test(status, DSCLIENT.DOWNLOAD_STATUS_NO_CHANGE);
                if (!pass)
                {
                    pass = Test(status, DSCLIENT.DOWNLOAD_STATUS_OK);
                }
                StatusFail(pass, "Incorrect status for unchanged file: " + status);

                if (pass)
                {
                    Status("Testing with a known modified file...");
                    ModifyFile(filename);
                    status = DSCLIENT.this.DownloadFileIfChanged(TestDirectoryName, filename, localFilename, TestOutputDir);
                    pass &= Test(status, DSCLIENT.DOWNLOAD_STATUS_OK);
                }

                if (pass)
                {
                    Status("Verifying local file...");
                    String localContents = TestOutputDir.ReadFile(localFilename, testName);
                    pass = STRUTIL.IsStringSet(localContents) && Test(localContents, SmallContents);
                    StatusFail(pass, "Failed to match new local file ( " + localFilename + " ) with expected contents");
                }
            }
            else
            {
                Status("Failed to download initial file");
            }

            TestOutputDir.RemoveFile(localFilename, testName);

            TestEnd(testName, pass);
        }

        private void TestDownloadLoopDelay()
        {
            String testName = "TestDownloadLoopDelay";
            TestStart(testName);
            boolean pass = true;

            Client.SetDownloadLoopDelayMS(1000); // Four seconds at least...

            DSFILEINFO info = Client.ReadFile(TestDirectoryName, SIMPLE_LARGE);
            long duration = info.GetDownloadDuration();
            pass = Test(duration > 4000);
            StatusFail(pass, "File download too fast: (" + duration + ") ms");

            Client.SetDownloadLoopDelayMS(0);

            TestEnd(testName, pass);
        }

        private void TestIsFileNewer()
        {
            String testName = "TestIsFileNewer";
            TestStart(testName);

            boolean pass = true;

            String filename = SIMPLE_SMALL;
            pass = DSCLIENT.this.DownloadFileIfChanged(TestDirectoryName, filename, TestOutputDir) > 0;
            if (pass)
            {
                ModifyFile(filename);
                pass = DSCLIENT.this.IsFileNewerAtMB(TestDirectoryName, filename, TestOutputDir);
                StatusFail(pass, "Newer file at MB did not return true");
            }

            TestEnd(testName, pass);
        }

        /**
         * Gets the list of available directories from MB.
         */
        private void TestListDirectories()
        {
            String testName = "TestListDirectories";
            TestStart(testName);
            boolean pass = true;

            try
            {
                DSDIRINFO[] dirs = Client.ListDirectories("", 0, "");
                if (dirs != null)
                {
                    for (int i = 0; i < dirs.length; i++)
                    {
                        String dirName = dirs[i].GetName();
                        Status("Dir[" + i + "]: " + dirName);
                        AvailableDirectories.put(dirName, dirName);
                    }
                }
                else
                {
                    pass = false;
                }
            }
            catch (Exception e)
            {
                Status("Exception while running test " + testName, e);
                pass = false;
            }

            // Pick the first available test directory.
            if (pass)
            {
                for (int i = 0; i < TEST_DIRECTORIES.length; i++)
                {
                    String testDir = TEST_DIRECTORIES[i];
                    if (AvailableDirectories.containsKey(testDir))
                    {
                        TestDirectoryName = testDir;
                        Status("Assigned test directory: ( " + TestDirectoryName + " )");
                        break;
                    }
                }
            }
            TestEnd(testName, pass);
        }

        private void TestListFiles()
        {
            String name = "TestListFiles";
            TestStart(name);
            boolean pass = true;
            try
            {
                DSINFO[] files = Client.ListFiles(TestDirectoryName, "*.*");
                if (files != null)
                {
                    for (int i = 0; i < files.length; i++)
                    {
                        Status("File[" + i + "]: " + files[i].GetName());
                    }
                }
                else
                {
                    Status("Failed to list files.");
                    pass = false;
                }
            }
            catch (Exception e)
            {
                Status("Exception while running test " + name, e);
                pass = false;
            }

            TestEnd(name, pass);
        }

        /**
         * Gets the list of subdirectories for each directory from MB.
         */
        private void TestListSubDirectories()
        {
            String name = "TestListSubDirectories";
            TestStart(name);
            boolean pass = true;
            try
            {
                // Look for a directory that has sub dirs; stop at the first one found.
                Set availableDirs = AvailableDirectories.keySet();
                Iterator iter = availableDirs.iterator();
                while (iter.hasNext())
                {
                    String dsDirName = (String) iter.next();
                    DSDIRINFO[] dirs = Client.ListDirectories(dsDirName, 0, null);
                    if (dirs == null)
                    {
                        Status("Error: List directories returned null.");
                        pass = false;
                        break;
                    }
                    else if (dirs.length == 0)
                    {
                        pass = true;
                        Status("Dir ( " + dsDirName + " ) has no sub directories.  Continuing search...");
                    }
                    else
                    {
                        pass = true;
                        Status("Dir ( " + dsDirName + " ) has (" + dirs.length + ") sub dirs.  Skipping rest of directories.");
                        break;
                    }
                }

                if (pass)
                {
                    String bogusDirName = "ThisDirDoesNotExist";
                    String bogusDirPath = TestDirectoryName + "/" + bogusDirName;
                    DSINFO[] fileInfos = Client.ListFiles(bogusDirPath, "*.*");
                    if (fileInfos == null)
                    {
                        pass = false;
                        Status("Error: List files of a non-existant directory returned null.");
                    }
                    else if (fileInfos.length == 0)
                    {
                        Status("File listing of invalid directory correctly returned 0 files.");
                        DSDIRINFO[] subDirs = Client.ListDirectories(TestDirectoryName, 0, null);
                        for (int i = 0; i < subDirs.length; i++)
                        {
                            DSDIRINFO dsdirinfo = subDirs[i];
                            if (dsdirinfo.GetName().equalsIgnoreCase(bogusDirName))
                            {
                                pass = false;
                                Status("Our 'get' of a sub directory created a physical directory: " + bogusDirPath);
                            }
                        }
                    }
                    else
                    {
                        pass = false;
                        Status("Error: this directory should not have existed.  So no files should have been returned! - " + bogusDirPath);
                    }
                }
            }
            catch (Exception e)
            {
                Status("Exception while running test " + name, e);
                pass = false;
            }

            TestEnd(name, pass);
        }

        private boolean TestRead(String filename, String contents)
        {
            Status("Test read: " + filename);
            DSFILEINFO info = Client.ReadFile(TestDirectoryName, filename);
            boolean pass = false;
            if (info == null)
            {
                Status("Read of file: ( " + filename + " ) returned null.");
            }
            else
            {
                pass = Test(info.GetFileContents(), contents);
                if (!pass)
                {
                    Status("Read of file: ( " + filename + " ) returned unexpected contents.");
                }
            }
            if (pass)
            {
                info = Client.ReadFile(TestDirectoryName, filename, TestOutputDir);
                pass = (info != null);
                if (!pass)
                {
                    Status("Download of file: ( " + filename + " ) returned null.");
                }
                else
                {
                    pass = Test(info.GetFileContents(), contents);
                    if (!pass)
                    {
                        Status("Download of file: ( " + filename + " ) returned unexpected contents.");
                    }
                }
                if (pass)
                {
                    TestOutputDir.RemoveFile(filename, "DSCLIENT");
                }
                else
                {
                    Status("Failed read via output directory for file: ( " + filename + " )");
                }
            }

            return pass;
        }

        /**
         * Reads a file from the first sub-directory that has files.
         */
        private void TestReadsInSubDirectories()
        {
            String testName = "TestReadsInSubDirectories";
            TestStart(testName);
            boolean pass = true;
            try
            {
                String subDirPath = null;
                DSINFO[] subFiles = null;
                DSDIRINFO[] testSubDirs = Client.ListDirectories(TestDirectoryName, 0, null);
                for (int i = 0; i < testSubDirs.length; i++)
                {
                    DSDIRINFO subDir = testSubDirs[i];
                    subDirPath = TestDirectoryName + "/" + subDir.GetName();
                    subFiles = Client.ListFiles(subDirPath, "*.*");
                    if (subFiles.length > 0)
                    {
                        break;
                    }
                    subDirPath = null;
                }
                if (subDirPath != null)
                {
                    String filename = subFiles[0].GetName();
                    if (Client.ReadFile(subDirPath, filename) != null)
                    {
                        Status("Read file ( " + filename + " ) from sub dir ( " + subDirPath + " )");
                        pass = true;
                    }
                    else
                    {
                        Status("Error reading file ( " + filename + " ) from sub dir ( " + subDirPath + " )");
                        pass = false;
                    }
                }
                else
                {
                    Status("No sub dirs / files under them were found.  This is not an error, but the test cannot complete.");
                    pass = true;
                }

            }
            catch (Exception e)
            {
                Status("Exception while running test " + testName, e);
                pass = false;
            }

            TestEnd(testName, pass);

        }

        private boolean TestRemove(String filename)
        {
            Status("Removing ( " + filename + " )");
            boolean removed = Client.RemoveFile(TestDirectoryName, filename);
            Status("Removed? " + removed);
            return (removed);
        }

        /**
         * Tests removal of files.
         */
        private void TestRemoves()
        {
            String name = "TestRemoves";
            boolean pass = true;
            TestStart(name);
            pass &= TestRemove(SIMPLE_SMALL);
            pass &= TestRemove(SIMPLE_LARGE);
            pass &= TestRemove(RAF_LARGE);
            pass &= TestRemove(RAF_SMALL);
            pass &= TestRemove(RENAMED_SMALL);
            pass &= !TestRemove("FileDoesntExist.no"); // Make sure it doesn't exist.
            TestEnd(name, pass);
        }

        private void TestResumeAfterMod()
        {
            String testName = "TestResumeAfterMod";
            boolean pass = true;
            TestStart(testName);
            String filename = SIMPLE_LARGE;
            Client.Tools.TEST_StopReadAfterFirstChunk = true;
            DSFILEINFO fileInfo = Client.ReadFile(TestDirectoryName, filename, TestOutputDir);
            pass = Test((fileInfo != null) && fileInfo.WasReadInterrupted());
            Client.Tools.TEST_StopReadAfterFirstChunk = false;
            if (pass)
            {
                Status("Read interrupted.  Will modify file on MB...");
                ModifyFile(filename);
                fileInfo = Client.ReadFile(TestDirectoryName, filename, TestOutputDir);
                pass = Test((fileInfo != null) && fileInfo.HasContents() && !fileInfo.WasReadInterrupted() && fileInfo.WasReread());
                if (!pass)
                {
                    Status("Failed to download modified file from start: " + fileInfo);
                }
            }

            TestEnd(testName, pass);
        }

        private void TestResumeDownload()
        {
            String testName = "TestResumeDownload";
            boolean pass = true;
            TestStart(testName);
            String filename = SIMPLE_LARGE;
            Client.Tools.TEST_StopReadAfterFirstChunk = true;
            DSFILEINFO fileInfo = Client.ReadFile(TestDirectoryName, filename);
            pass = Test((fileInfo != null) && fileInfo.WasReadInterrupted());
            if (pass)
            {
                fileInfo = Client.ReadFile(TestDirectoryName, filename, TestOutputDir);
                pass = Test((fileInfo != null) && fileInfo.WasReadInterrupted());
                if (pass)
                {
                    Client.Tools.TEST_StopReadAfterFirstChunk = false;
                    fileInfo = Client.ReadFile(TestDirectoryName, filename, TestOutputDir);
                    pass = Test(fileInfo != null);
                    if (pass)
                    {
                        pass = Test(Client.Tools.TEST_WasResumed);
                        if (pass)
                        {
                            pass = Test(fileInfo.GetFileContents(), LargeContents);
                            if (!pass)
                            {
                                Status("File was resumed but file contents are corrupt.");
                            }
                            TestOutputDir.RemoveFile(filename, testName);
                        }
                        else
                        {
                            Status("File was downloaded - but not resumed");
                        }
                    }
                    else
                    {
                        Status("Failed to resume download.");
                    }
                }
                else
                {
                    Status("Incomplete read should return file info. (w/ Directory): " + fileInfo);
                }
            }
            else
            {
                Status("Incomplete read should return file info: " + fileInfo);
            }

            TestEnd(testName, pass);
        }

        /**
         * Tests ReadFile() and WriteFile(). - Writes some files to the test directory.
         * - Reads files back and verifies contents are right.
         */
        private void TestWritesThenReads()
        {
            String testName = "TestWritesThenReads";
            boolean pass = true;

            TestStart(testName);

            try
            {
                // Write files.
                Status(SIMPLE_SMALL);
                DSFILEINFO info = Client.WriteFile(TestDirectoryName, SIMPLE_SMALL, SmallContents);
                Status("Write results: " + info);
                pass &= Test(info != null, SIMPLE_SMALL);

                Status(SIMPLE_LARGE);
                info = Client.WriteFile(TestDirectoryName, SIMPLE_LARGE, LargeContents);
                Status("Write results: " + info);
                pass &= Test(info != null, SIMPLE_LARGE);

                Status(RAF_SMALL);
                info = Client.WriteFile(TestDirectoryName, RAF_SMALL, SourceDir);
                Status("Write results: " + info);
                pass &= Test(info != null, SmallContents);

                Status(RAF_LARGE);
                info = Client.WriteFile(TestDirectoryName, RAF_LARGE, SourceDir);
                Status("Write results: " + info);
                pass &= Test(info != null, SIMPLE_LARGE);

                Status("Reads completed.  Success? " + pass);

                // Read files.
                if (pass)
                {
                    Status("Verifying file contents via reads.");
                    pass &= TestRead(SIMPLE_SMALL, SmallContents);
                    pass &= TestRead(SIMPLE_LARGE, LargeContents);
                    pass &= TestRead(RAF_LARGE, LargeContents);
                }
                else
                {
                    Status("Writes failed.  Aborting reads.");
                }
            }
            catch (Exception e)
            {
                StatusTrace("Exception while running test " + testName, e);
                pass = false;
            }

            TestEnd(testName, pass);
        }
    }// end tester

    
    /************************************************************************************************
     * 
     * Toolbox is a grab bag of functions that implement the DS protocol requests used by the
     * public API.
     * 
     * ************************************************************************************************/
    private class ToolBox
    {

        /**
         * Stops a read operation after the first chunk, so that we can test resume functionality.
         */
        private boolean TEST_StopReadAfterFirstChunk = false;
        /**
         * Last Read/Download operation was resumed from a previous file.
         */
        private boolean TEST_WasResumed = false;

        private boolean AppendFile(String dirPath, String filename, String contents)
        {
            String fName = "DSCLIENT.AppendFile";
            MC.TraceCall("DSCLIENT.AppendFile: ( " + dirPath + " ) File: ( " + filename + " )");

            boolean ok = false;
            if (STRUTIL.IsStringSet(dirPath) && STRUTIL.IsStringSet(filename)
                    && STRUTIL.IsStringSet(contents))
            {
                DATACODER coder = new DATACODER(MC);
                coder.AddString(dirPath);
                coder.AddString(filename);
                coder.AddString(contents);
                String rslt = SendRecvDSMessage(APPEND_TO_FILE, coder.
                        GetDataString());
                ok = (rslt != null);
            }
            else
            {
                MC.TraceError(fName + ": All parameters are required ( " + dirPath + " )( " + filename + " )("
                        + STRUTIL.IsStringSet(contents) + ")");
            }

            return (ok);
        }

        /**
         * Remove only the DSCLIENT data file.
         * @param filename Filename whose data file is removed.
         * @param outputDir Directory to remove data file from.
         */
        public void ClearDataFileOnly(String filename, DIRCMDSII outputDir)
        {
            String fName = "DSCLIENT.ClearDataFileOnly";
            String tmpFile = filename + EXT_DATA_FILE;
            outputDir.RemoveFile(tmpFile, "DSCLIENT.ClearDataFileOnly");
        }

        /**
         * Remove temporary files used for downloading, including any data files.
         * @param filename
         * @param outputDir
         */
        public void ClearTempFiles(String filename, DIRCMDSII outputDir)
        {
            String fName = "DSCLIENT.ClearTempFiles";
            String tmpFile = filename + EXT_TEMP_FILE;
            String dataFile = filename + EXT_DATA_FILE;
            outputDir.RemoveFile(tmpFile, "DSCLIENT.ClearTempFiles");
            outputDir.RemoveFile(dataFile, "DSCLIENT.ClearTempFiles");
        }

        /**
         * If exactly one file is partially downloaded, finish it.
         * @param dirPath
         * @param outputDir
         */
        private void CompletePartialFiles(String dirPath, DIRCMDSII outputDir)
        {
            String[] partialFiles = outputDir.ListFiles("*" + EXT_DATA_FILE, "");
            if (partialFiles.length == 0)
            {
                // No partial files.
            }
            else if (partialFiles.length == 1)
            {
                String filename = STRUTIL.RemoveSuffix(partialFiles[0], EXT_DATA_FILE);
                MC.Trace("The " + filename + " file was partially downloaded.  Finish it directly.");
                DSFILEINFO file = ReadFileFromMB(dirPath, filename, outputDir, true, true);
                if (file != null)
                    UpdateVersionFile(file, outputDir);
            }
        }

        private String ConvertTableToString(Hashtable table)
        {
            StringBuffer sb = new StringBuffer();
            Enumeration enumeration = table.elements();
            while (enumeration.hasMoreElements())
            {
                DSFILEINFO info = (DSFILEINFO) enumeration.nextElement();
                String infoStr = info.GetTextToWrite();
                MC.Trace("Table line: " + infoStr);
                sb.append(infoStr);
                sb.append('\n');
            }

            return (sb.toString());
        }

        private boolean CopyFile(String dirPath, String existingFilename, String newFilename)
        {
            MC.TraceCall("DSCLIENT.CopyFile: Path: ( " + dirPath + " ) File: ("
                    + existingFilename + ") to ( " + newFilename + " )");
            return (CopyOrRenameFile(dirPath, existingFilename, newFilename, true));
        }

        private boolean CopyOrRenameFile(String dirPath, String existingFilename, String newFilename, boolean mode)
        {
            boolean ok = false;
            DATACODER coder = new DATACODER(MC);
            coder.AddString(dirPath);
            coder.AddString(existingFilename);
            coder.AddString(newFilename);
            coder.AddBool(mode);
            String rslt = SendRecvDSMessage(COPY_OR_RENAME_FILE, coder);
            ok = (rslt != null);
            MC.Trace("  OK? " + ok);

            if (StatusListener != null)
            {
                StatusListener.FileProcessFinished(ok);
            }

            return (ok);
        }

        public boolean DownloadDirectory(String mbDirPath, String listingFilter, DIRCMDSII destDir)
        {
            MC.TraceCall("DSCLIENT.DownloadDirectory(" + mbDirPath + ", " + listingFilter + ", " + destDir + " )");

            CompletePartialFiles(mbDirPath, destDir);

            DATACODER coder = new DATACODER(MC);
            coder.AddString(mbDirPath);
            coder.AddString(listingFilter);
            coder.AddNumber(Priority);
            coder.AddNumber(MaxBlockSize);
            coder.AddNumber(DownloadLoopDelayMS);

            char dsCode = SEND_FILES;
            UnsolicitedMessageReceiver recv;

            if (UseDSVFile())
            {
                String verTableStr = "";
                Hashtable table = GetFileVersionTable(destDir, true);

                if (table != null)
                {
                    verTableStr = ConvertTableToString(table);
                }

                coder.AddString(verTableStr);
                dsCode = SEND_FILES; // download directory using .dsv; will not use FileList code path
                recv = new DirectoryDownloadReceiver(destDir);
            }
            else
            {
                FileList fileList = new FileList(destDir, listingFilter, MC);
                coder.AddString(fileList.GetDataString());
                dsCode = SEND_DIR_FILE_LIST; // download directory using a FileList; will not use .dsv code path
                recv = new FileListDownloadReceiver(destDir, ".", 0, 0);
            }

            boolean ret = false;

            MBClient.AddAdditionalDest(recv); // Add receiver before sending msg

            String retCoderStr = SendRecvDSMessage(dsCode, coder);

            if (retCoderStr != null)
            {
                if (recv instanceof DirectoryDownloadReceiver)
                {
                    ((DirectoryDownloadReceiver) recv).WaitUntilDownloadDone(retCoderStr);
                }
                else if (retCoderStr != null)
                {
                    DATACODER retCoder = new DATACODER(retCoderStr, MC);
                    int responseCode = retCoder.GetNumber();
                    if (responseCode == ALL_FILES_UP_TO_DATE)
                    {
                        MC.Trace("Directory is up to date.");
                        ret = true;
                    }
                    else if (responseCode == WILL_SEND_FILES)
                    {
                        String queueID = retCoder.GetString();
                        int numFilesToDownload = retCoder.GetNumber();
                        long totalBytes = retCoder.GetLong();
                        FileListDownloadReceiver flRecv = (FileListDownloadReceiver) recv;
                        flRecv.SetNumFilesToDownload(numFilesToDownload);
                        flRecv.SetTotalBytesToDownload(totalBytes);
                        String errMsg = flRecv.WaitUntilDownloadDone(queueID);

                        if (STRUTIL.IsStringSet(errMsg))
                        {
                            MC.Trace("DSCLIENT.DownloadDirectory Error: " + errMsg);
                            ret = false;
                        }
                    }
                }
            }

            MBClient.RemoveAdditionalDest(recv);

            MC.TraceCall("DSCLIENT.DownloadDirectory(" + mbDirPath + ", " + listingFilter + ", " + destDir + " ) complete.");

            return (ret);
        }

        /**
         * Compatibility download for MB32 servers: the file is downloaded only if it does not
         * exist locally.
         *
         * @param filename Source (ctcMB) and destination filename (local).
         * @param local Local directory in which the file should be stored.
         * @param mbClient MB32 compatible connection to use.
         * @return 1 if file already exists.  2 if file was downloaded.
         * Negative value indicates an error occurred trying to read or write the file.
         */
        public int DownloadFileIfChangedMB32(String filename, DIRCMDSII local, MBCLIENT mbClient)
        {
            if (local.FileExists(filename, "DSCLIENT"))
            {
                return (DOWNLOAD_STATUS_NO_CHANGE);
            }
            String contents = mbClient.ReadFile(filename);
            if (contents == null)
            {
                return (DOWNLOAD_STATUS_NOT_FOUND_ON_SERVER);
            }
            boolean success = local.WriteFile(filename, contents, "DSCLIENT");
            if (success)
            {
                MC.Trace("  File written to disk.");
                return (DOWNLOAD_STATUS_OK);
            }
            else
            {
                MC.Trace("Unable to write file: " + filename + " to Dir: " + local);
                return (DOWNLOAD_STATUS_READ_OK_WRITE_ERROR);
            }
        }

        /**
         * Download a file from ctcMB to the local machine if it has changed, by sending
         * a single entry file list with the local file's size and hash.
         *
         * @param dsDirPath Path at the server to search for the file.
         * @param filename Name of the file to download.
         * @param outputDir Directory to create the file in.
         * @return One of the DOWNLOAD_STATUS_* values.
         */
        private int DownloadFileIfChangedUsingFileList(String dsDirPath, String filename, DIRCMDSII outputDir,
                boolean encrypt)
        {
            MC.TraceCall("DownloadFileIfChangedUsingFileList(" + dsDirPath + ", " + filename + ", " + outputDir + ")");

            FileList list = new FileList(4, MC);
            list.SetCurrentDirectory("."); // Set default sub-path.

            // Setup hash and size data; only works if the file is in this directory.
            byte[] h = outputDir.GetFileHash(filename);
            long len = outputDir.GetFileSize(filename);

            if (h != null)
            {
                MC.Trace("File already exists.  Check if changed. len=" + len);
            }

            list.AppendFile(filename, len, h);

            int downloadStatus = DOWNLOAD_STATUS_UNSPECIFIED_ERROR;
            Object[] results = Tools.DownloadFileListFiles(dsDirPath, list.GetDataString(), 1, 0, outputDir);
            int listingStatus = ((Integer) results[1]).intValue();
            if (((Boolean) results[0]).booleanValue())
            {
                if (listingStatus == WILL_SEND_FILES)
                {
                    downloadStatus = DOWNLOAD_STATUS_OK;
                }
                else
                {
                    downloadStatus = DOWNLOAD_STATUS_NO_CHANGE;
                }
            }
            else
            {
                if (listingStatus == FILES_MISSING)
                {
                    downloadStatus = DOWNLOAD_STATUS_NOT_FOUND_ON_SERVER;
                }
            }
            return (downloadStatus);
        }

        /**
         * Download a list of files from a directory into a local file root.
         * @param dirPath Root path for the file list.
         * @param fileListDataString Data string for the file list.
         * @param numFiles Number of files expected, for status reporting.
         * @param totalFileSizes Total size of the files expected, for status reporting.
         * @return { Boolean all files up to date on client, Integer response code }
         */
        private Object[] DownloadFileListFiles(String dirPath, String fileListDataString, int numFiles, long totalFileSizes, DIRCMDSII outputDir)
        {
            BASUTIL.Assert(Priority != 0, "May not use Immediate priority with this call.");

            MC.TraceCall("DSCLIENT.DownloadFileListFiles(" + dirPath + ", numFiles=" + numFiles + ")  Pri=" + Priority);

            DATACODER coder = new DATACODER(MC);

            coder.AddString(dirPath);
            coder.AddNumber(Priority);
            coder.AddNumber(MaxBlockSize);
            coder.AddNumber(DownloadLoopDelayMS);
            coder.AddString(fileListDataString);

            FileListDownloadReceiver recv = new FileListDownloadReceiver(outputDir, dirPath, numFiles, totalFileSizes);

            MBClient.AddAdditionalDest(recv); // Add receiver before sending msg

            boolean allFilesUpToDateOnClient = true;
            int responseCode = -1;
            String retCoderStr = SendRecvDSMessage(SEND_FILE_LIST_FILES, coder);

            if (retCoderStr != null)
            {
                DATACODER retCoder = new DATACODER(retCoderStr, MC);
                responseCode = retCoder.GetNumber();

                if (responseCode == ALL_FILES_UP_TO_DATE)
                {
                    MC.Trace("FileList is up to date.");
                    allFilesUpToDateOnClient = true;
                }
                else if (responseCode == FILES_MISSING)
                {
                    MC.Trace("None of the files in the list exist at MB.");
                    allFilesUpToDateOnClient = false;
                }
                else if (responseCode == WILL_SEND_FILES)
                {
                    MC.Trace("MB will send files");
                    String queueID = retCoder.GetString();
                    String errMsg = recv.WaitUntilDownloadDone(queueID);
                    if (errMsg != null)
                    {
                        MC.Trace("DSCLIENT.DownloadFileListFiles Error: " + errMsg);
                        allFilesUpToDateOnClient = false;
                    }
                }

                String missingfiles = retCoder.GetString();
                if (BASUTIL.IsStringSet(missingfiles))
                {
                    MC.Trace("File(s) not found in the " + dirPath + " virtual directory: " + missingfiles);
                    allFilesUpToDateOnClient = false;
                }
            }
            else
            {
                allFilesUpToDateOnClient = false;
            }

            MBClient.RemoveAdditionalDest(recv);

            return (new Object[]{new Boolean(allFilesUpToDateOnClient), new Integer(responseCode)});
        }

        /**
         * Gets information about a file at the server.
         *
         * @param dirPath Path of the directory on ctcMB that contains the file.
         * @param filename Name of the file.
         * @return File info, or null if the file does not exist or could not be queried.
         */
        private DSFILEINFO GetFileInfo(String dirPath, String filename)
        {
            MC.TraceCall("DSCLIENT.GetFileInfo");
            DSFILEINFO info = null;
            DATACODER coder = new DATACODER(MC);
            coder.AddString(dirPath);
            coder.AddString(filename);
            String rslt = SendRecvDSMessage(FILE_INFO, coder);
            if ((rslt != null) && (rslt.length() > 0))
            {
                info = new DSFILEINFO(rslt, MC);
            }
            return (info);
        }

        /** Set to true once a file version table has been loaded. */
        private boolean LawLoadedDSVFile = false;

        /**
         * Gets the file version table for the directory specified.
         *
         * @param dir
         * @param removeMissingFiles true if missing files should be removed, false if missing
         * files should not be removed from the table.
         * @return The version table read from the directory, or a new empty table.
         */
        private Hashtable GetFileVersionTable(DIRCMDSI dir, boolean removeMissingFiles)
        {
            LawLoadedDSVFile = true;
            String dbgID = "DSCLIENT.GetFileVersionTable";

            MC.TraceCall("DSCLIENT.GetFileVersionTable: ( " + dir + " )");
            Hashtable table = null;

            String contents = dir.ReadFile(DSCLIENT.FILE_VERSION_TABLE, "DSCLIENT.GetFileVersionTable");
            if (contents == null)
            {
                MC.Trace("Unable to read file " + DSCLIENT.FILE_VERSION_TABLE);
            }
            else
            {
                table = ConvertToTable(contents, dir, removeMissingFiles, MC);
            }

            if (table == null)
            {
                MC.Trace("Creating new, blank, file version table for path ( " + dir + " )");
                table = new Hashtable();
            }
            else
            {
                MC.Trace("Loaded existing file version table");
            }

            return (table);
        }

        /**
         * Gets the file version table for the directory specified.
         * @param path Path in which the file version table, if any, exists.
         * @param removeMissingFiles true if missing files should be removed, false if missing
         * files should not be removed from the table.
         * @return The hashtable of DSFILEINFO entries or null if the directory is not available.
         */
        private Hashtable GetFileVersionTable(String path, boolean removeMissingFiles)
        {
            MC.Trace("GetFileVersionTable()");
            Hashtable table = null;
            DIRCMDSLT dir = DIRCMDSLT.GetDIRCMDSLT(path, MC);
            if (dir != null)
            {
                table = GetFileVersionTable(dir, removeMissingFiles);
            }

            return (table);
        }

        /**
         * Asks the server which files of a directory differ from the local directory, using a FileList.
         *
         * @param mbDirPath
         * @param listingFilter
         * @param destDir
         * @return The file list data string of the files to download.
         * Note: If mbDirPath is up to date the returned String is empty, but this does not necessarily mean any failure.
         */
        public String GetListOfFilesToDownload(String mbDirPath, String listingFilter, DIRCMDSII destDir)
        {
            MC.TraceCall("DSCLIENT.GetListOfFilesToDownload(" + mbDirPath + ", " + listingFilter + ", " + destDir + " )");
            String filesToDownload = "";
            DATACODER coder = new DATACODER(MC);
            coder.AddString(mbDirPath);
            coder.AddString(listingFilter);
            coder.AddNumber(Priority);
            coder.AddNumber(MaxBlockSize);
            coder.AddNumber(DownloadLoopDelayMS);

            char dsCode = SEND_DIR_FILE_TO_UPD_LIST;
            UnsolicitedMessageReceiver recv;

            FileList fileList = new FileList(destDir, listingFilter, MC);
            coder.AddString(fileList.GetDataString());
            recv = new FileListDownloadReceiver(destDir, ".", 0, 0);

            boolean ret = false;

            String retCoderStr = SendRecvDSMessage(dsCode, coder);

            if (retCoderStr != null)
            {
                if (retCoderStr != null)
                {
                    DATACODER retCoder = new DATACODER(retCoderStr, MC);
                    int responseCode = retCoder.GetNumber();
                    if (responseCode == ALL_FILES_UP_TO_DATE)
                    {
                        MC.Trace("Directory is up to date.");
                        ret = true;
                    }
                    else if (responseCode == FILES_TO_SEND)
                    {
                        String fileListDataString = retCoder.GetString();
                        retCoder.GetNumber(); // numFiles
                        retCoder.GetLong(); // totalFileSizes
                        filesToDownload = fileListDataString;
                    }
                }
            }
            MC.TraceCall("DSCLIENT.GetListOfFilesToDownload(" + mbDirPath + ", " + listingFilter + ", " + destDir + " ) complete.");
            return filesToDownload;
        }

        /**
         * Processes a chunk of a file that was read.  The chunk of data is written to whichever
         * output mechanism is available, and the next offset is recorded in the data file.
         *
         * @param chunk Chunk that was just processed
         * @param chunkBuffer String buffer to append the file data;
         * may be null if there is an output directory.
         * @param outputDir Directory to store the file in; may be null if there is an output buffer.
         * @param firstChunk true if the chunk being processed is the first part of the file; the
         * data file is created then.
         * @return Next offset to retrieve.  If -1, then the download is complete.
         */
        private int HandleFileChunk(DSFILEINFO chunk, StringBuffer chunkBuffer, DIRCMDSII outputDir, boolean firstChunk)
        {
            BASUTIL.Assert((chunkBuffer != null) || (outputDir != null), "Either buffer or output directory is required.");
            BASUTIL.Assert(chunk != null, "Chunk not set");

            String fName = "DSCLIENT.HandleFileChunk";

            String filename = chunk.GetName();
            String contents = chunk.GetFileContents();
            long size = chunk.GetSize();
            long lastModified = chunk.GetLastModified();
            int nextOffset;
            int fileSize = 0;

            if (chunkBuffer != null)
            {
                MC.Trace("DSCLIENT.HandleFileChunk. Appending to chunkBuffer");
                chunkBuffer.append(contents);
                fileSize = chunkBuffer.length();
            }
            if (outputDir != null)
            {
                String tmpFile = filename + EXT_TEMP_FILE;

                if (firstChunk)
                {
                    MC.Trace("DSCLIENT.HandleFileChunk. Creating data file.  Adding file info.");
                    String dataFile = filename + EXT_DATA_FILE;
                    outputDir.WriteFile(dataFile, chunk.GetDataString(false) + "\n", fName);
                }

                MC.Trace("DSCLIENT.HandleFileChunk. Appending to " + tmpFile);
                outputDir.AppendFile(tmpFile, contents, fName);
                MC.Trace("DSCLIENT.HandleFileChunk. Append complete");

                fileSize = (int) outputDir.GetFileSize(tmpFile);
            }

            if (StatusListener != null)
            {
                StatusListener.FileProcessed(filename, fileSize, (int) size);
            }

            if (chunk.HasMoreRemaining())
            {
                nextOffset = chunk.GetNextOffset();
                if (outputDir != null)
                {
                    if (nextOffset > 0)
                    {
                        String datFile = filename + EXT_DATA_FILE;
                        outputDir.AppendFile(datFile, nextOffset + "\n", fName);
                    }
                    else
                    {
                        MC.Trace("DSCLIENT.HandleFileChunk. Next offset not appended to data file, because it was <=0: ("
                                + nextOffset + "). Are there errors?");
                    }
                }
                MC.Trace("DSCLIENT.HandleFileChunk.  Set next offset: (" + nextOffset + ")");
            }
            else
            {
                MC.Trace("DSCLIENT.HandleFileChunk.  File download complete.");

                // Done.
                nextOffset = -1;
                if (StatusListener != null)
                {
                    StatusListener.FileProcessFinished(true);
                }
            }

            MC.Trace("DSCLIENT.HandleFileChunk.  Set size & last modified time: (" + size + ") & (" + lastModified + ")");

            return (nextOffset);
        }

        /**
         * Builds the final file info once a read ends, taking the contents from the output
         * directory or the chunk buffer.
         */
        private DSFILEINFO HandleReadComplete(DSFILEINFO lastInfo, StringBuffer chunkBuffer, DIRCMDSII outputDir, boolean readSuccess)
        {
            BASUTIL.Assert(lastInfo != null, "File info is required.");
            String fName = "DSCLIENT.HandleReadComplete";

            DSFILEINFO fileInfo = null;
            String filename = lastInfo.GetName();
            long size = lastInfo.GetSize();
            long lastModified = lastInfo.GetLastModified();
            String fileContents = null;

            if (readSuccess)
            {
                if (outputDir != null)
                {
                    fileContents = HandleReadCompleteUsingDirectory(filename, outputDir);
                    outputDir.SetLastModified(filename, lastModified);
                }

                if (!STRUTIL.IsStringSet(fileContents))
                {
                    if ((chunkBuffer != null) && (chunkBuffer.length() > 0))
                    {
                        // No contents from the directory, so use the string buffer.
                        MC.Trace("Forming file info from chunk buffer.");
                        fileContents = chunkBuffer.toString();
                    }
                }
            }

            fileInfo = new DSFILEINFO(filename, size, lastModified, fileContents, MC);
            if (!readSuccess && (fileContents == null))
            {
                fileInfo.SetReadInterrupted(true);
            }

            return (fileInfo);
        }

        /**
         * Rename a temporary file, overwriting the previous file if necessary.
         * @param filename
         * @param outputDir
         * @return Contents of the temporary file, or null if it could not be read.
         */
        private String HandleReadCompleteUsingDirectory(String filename, DIRCMDSII outputDir)
        {
            String fName = "DSCLIENT.HandleReadCompleteUsingDirectory";
            String fileContents = null;

            // Rename the temp file.
            String tmpFile = filename + EXT_TEMP_FILE;
            if (outputDir.FileExists(tmpFile, fName))
            {
                MC.Trace("Using output directory to complete file read...");

                fileContents = outputDir.ReadFile(tmpFile, fName);
                if (fileContents != null)
                {
                    MC.Trace("File contents read from temp file.  Renaming temp & deleting data file...");

                    // Remove the previous file if it exists and name the temp file to the target file name.
                    outputDir.RemoveFile(filename, "Overwrite if exists.");
                    if (outputDir.RenameFile(tmpFile, filename, fName))
                    {
                        ClearTempFiles(filename, outputDir);
                    }
                    else
                    {
                        ClearDataFileOnly(filename, outputDir);
                    }
                }
                else
                {
                    MC.TraceError(fName + ": Failed to read temp file: ( " + tmpFile + " ) will try string buffer...");
                }
            }
            else
            {
                MC.TraceError(fName + ": Temp file ( " + tmpFile + " ) does not exist in output directory");
            }

            return (fileContents);
        }

        /**
         * Handle a change in modification time and/or size during a download by re-reading
         * the whole file, if allowed.
         * @param dirPath
         * @param filename
         * @param outputDir
         * @return The re-read file, or null if re-reading is not allowed.
         */
        private DSFILEINFO HandleReread(String dirPath, String filename, DIRCMDSII outputDir, boolean allowReread)
        {
            String fName = "DSCLIENT.HandleReread";
            DSFILEINFO wholeFile;
            if (allowReread)
            {
                MC.Trace("DSCLIENT.HandleReread: Size or modified time has changed since first read.  Re-reading.");

                // Start over and read the entire file; the previous file data is suspect.
                if (outputDir != null)
                {
                    ClearTempFiles(filename, outputDir);
                }
                wholeFile = ReadFileFromMB(dirPath, filename, outputDir, false, false);
                if ((wholeFile != null) && wholeFile.HasContents())
                {
                    wholeFile.SetReread(true);
                }
            }
            else
            {
                MC.Trace("DSCLIENT.HandleReread: Size or modified date/time has changed; Re-read is not set.");
                wholeFile = null;
            }

            return (wholeFile);
        }

        private DSFILEINFO HaveMBSendFile(String dirPath, String filename, int offset, int priority, int maxBlockSize, StringBuffer chunkBuffer, DIRCMDSII outputDir, String dbgID)
        {
            MC.TraceCall("HaveMBSendFile(" + filename + ", " + priority + ")");
            String qID = null;
            DATACODER coder = new DATACODER(MC);
            coder.AddString(dirPath);
            coder.AddString(filename);
            coder.AddNumber(offset);
            coder.AddNumber(priority);
            coder.AddNumber(maxBlockSize);
            coder.AddNumber(DownloadLoopDelayMS);

            FileDownloadReceiver downloadMsgRecv = new FileDownloadReceiver(chunkBuffer, outputDir, dbgID);
            DSFILEINFO fileInfo = null;
            MBClient.AddAdditionalDest(downloadMsgRecv); // Add receiver before sending msg
            qID = SendRecvDSMessage(SEND_FILE, coder);

            if (qID != null)
            {
                fileInfo = downloadMsgRecv.WaitUntilDownloadDone(qID, filename);
                if ((fileInfo == null) || !fileInfo.HasMoreRemaining())
                {
                    if (fileInfo == null)
                    {
                        MC.Trace("Error Downloading file " + filename + " id=" + qID);
                    }
                    else
                    {
                        MC.Trace("Download of file " + filename + " complete.  id=" + qID);
                    }
                }
            }
            else
            {
                MC.Trace("Error Downloading file " + filename + " no Qid from MB.");
            }

            MBClient.RemoveAdditionalDest(downloadMsgRecv);

            return (fileInfo);
        }

        /**
         * Gets a list of sub-directories or file names for the specified path.
         * @param path Path to get the list items for.
         * @param mode -10 to list files, otherwise the directory include mode.
         * @param filter Filter to use with file names in "*.*" format.  May be null meaning no filter.
         * @return A list of the sub directories or files - may be empty.
         */
        private DSINFO[] ListItems(String path, int mode, String filter)
        {
            MC.TraceCall("ListItems(" + path + ", " + mode + ", " + filter + ")");
            if (path == null)
            {
                path = "";
            }
            DSINFO[] infos = null;
            boolean fileMode = (mode == -10);
            int size = 0;
            DATACODER coder = new DATACODER(MC);
            coder.AddString(path);
            coder.AddNumber(mode);
            coder.AddString(filter);
            String rslt = SendRecvDSMessage(LIST, coder);
            if ((rslt != null) && (rslt.length() > 0))
            {
                coder = new DATACODER(rslt, MC);
                size = coder.GetSize();
            }
            if (fileMode)
            {
                infos = new DSFILEINFO[size];
            }
            else
            {
                infos = new DSDIRINFO[size];
            }

            for (int i = 0; i < size; i++)
            {
                if (fileMode)
                {
                    infos[i] = DSFILEINFO.CreateFileInfo(coder.GetString(), MC);
                }
                else
                {
                    infos[i] = DSDIRINFO.CreateDirInfoFromData(coder.GetString(), MC);
                }
            }

            return (infos);
        }

        /**
         * Retrieves a file from ctcMB.  With priority 0 or an older MB the file is read chunk
         * by chunk; otherwise MB is asked to send the file.
         *
         * @param dirPath Path of the directory on ctcMB that contains the file to retrieve.
         * @param filename Name of the file to retrieve.
         * @param outputDir Directory to store the file in; the file is downloaded to a temp
         * name and then renamed.  May be null to keep the contents in memory.
         * @param allowReread If true then whenever the modified date or size of the file changes the file will be
         * re-read.
         * @param allowContinuation If true, then a partial download in outputDir is continued.
         * @return The file retrieved.  Null if the file could not be retrieved.
         */
        private DSFILEINFO ReadFileFromMB(String dirPath, String filename, DIRCMDSII outputDir, boolean allowReread,
                boolean allowContinuation)
        {

            boolean directRead = true;
            if ((Priority != 0) && (MBClient.GetMBVersion() >= 22004))
            {
                directRead = false;
            }

            String fName = "DSCLIENT.ReadFileFromMB";
            String info = "Path: ( " + dirPath + " ) Filename: ( " + filename + " )";
            MC.TraceCall(fName + ": " + info);

            TEST_WasResumed = false;

            DSFILEINFO fileInfo = null;
            DSFILEINFO lastInfo = null;
            StringBuffer chunkBuffer = (outputDir == null) ? new StringBuffer()
                    : null; // Without an output directory the contents are kept in memory.
            int nextOffset = 0;
            long startTime = BASUTIL.GetCurTimeMS();

            // Setup for resume from a partially downloaded file.
            if (allowContinuation && (outputDir != null))
            {
                DSFILEINFO restoredInfo = SetupFileContinuation(filename, outputDir);
                if (restoredInfo != null)
                {
                    nextOffset = restoredInfo.GetNextOffset();
                    MC.Trace("We have a partial file.  Start at " + nextOffset);
                    lastInfo = restoredInfo;
                }
            }

            boolean readSuccess = true;
            if (directRead)
            {
                while (nextOffset >= 0)
                {
                    // Pull the next chunk of the file from the server.
                    DSFILEINFO chunk = null;
                    chunk = ReadFileChunk(dirPath, filename, nextOffset);

                    if (chunk != null)
                    {
                        if (lastInfo != null)
                        {
                            // Check that the file has not been modified and does not need re-reading.
                            if ((chunk.GetLastModified() != lastInfo.GetLastModified())
                                    || (chunk.GetSize() != lastInfo.GetSize()))
                            {
                                fileInfo = HandleReread(dirPath, filename, outputDir, allowReread);
                                break;
                            }
                        }
                        else
                        {
                            lastInfo = chunk;
                        }

                        // Process the chunk; this is the bulk of the work being done.
                        boolean setFileStats = (nextOffset == 0);
                        nextOffset = HandleFileChunk(chunk, chunkBuffer, outputDir, setFileStats);
                        if (TEST_StopReadAfterFirstChunk && (nextOffset > 0))
                        {
                            MC.Trace("Simulating failed read after first chunk...");
                            readSuccess = false;
                            break;
                        }
                    }
                    else
                    {
                        MC.Trace(fName + ": Read failed at offset (" + nextOffset + ") " + info);
                        if (chunkBuffer != null)
                        {
                            chunkBuffer = null;
                        }
                        readSuccess = false;
                        break;
                    }

                    // Sleep a bit inside of the entire file download so other processes may have the ctcMB connection.
                    if (directRead && (nextOffset >= 0) && (DownloadLoopDelayMS > 0))
                    {
                        MC.Trace("Sleeping during file download for (" + DownloadLoopDelayMS + ") ms.");
                        BASUTIL.SleepFor(DownloadLoopDelayMS);
                    }
                }

                if (fileInfo == null)
                {
                    if (lastInfo != null)
                    {
                        // Done...
                        fileInfo = HandleReadComplete(lastInfo, chunkBuffer, outputDir, readSuccess);
                    }
                }
            }
            else
            {
                fileInfo = HaveMBSendFile(dirPath, filename, nextOffset, Priority, MaxBlockSize, chunkBuffer, outputDir, info);
            }

            if (fileInfo != null)
            {
                fileInfo.SetDownloadDuration(BASUTIL.GetTimeDiff(startTime));
            }

            if (StatusListener != null)
            {
                StatusListener.FileProcessFinished(fileInfo != null);
            }

            MC.Trace(fName + " complete.  " + info);

            return (fileInfo);
        }

        /**
         * Reads a single chunk of a file from ctcMB.  This method does not check if a file
         * has been modified between calls; that is the caller's responsibility.
         *
         * @param dirPath Path of the directory on ctcMB that contains the file to retrieve.
         * @param filename Name of the file to retrieve.
         * @param nextOffset Offset into the file to retrieve.
         * @return Information about the file part retrieved.  May be null if there is an
         * error.
         */
        private DSFILEINFO ReadFileChunk(String dirPath, String filename, int nextOffset)
        {
            MC.TraceCall("DSCLIENT.ReadFileChunk: Offset: (" + nextOffset + ")");
            DSFILEINFO chunk = null;
            DATACODER coder = new DATACODER(MC);
            coder.AddString(dirPath);
            coder.AddString(filename);
            if (nextOffset > 0)
            {
                coder.AddNumber(nextOffset);
            }
            String rslt = SendRecvDSMessage(READ_FILE, coder);
            if (STRUTIL.IsStringSet(rslt))
            {
                chunk = DSFILEINFO.CreateFileInfo(rslt, MC);
            }

            return (chunk);
        }

        /**
         * Retrieves a file from ctcMB if it is newer at MB than the local version table says;
         * otherwise returns the local table entry.
         *
         * @param dirPath Path of the directory on ctcMB that contains the file to retrieve.
         * @param filename Name of the file to retrieve.
         * @param localDirectory Directory for the file and its version table.
         * @return File info retrieved, or null if the file could not be retrieved.
         */
        private DSFILEINFO ReadFileIfChanged(String dirPath, String filename, DIRCMDSII localDirectory)
        {
            String fName = "DSCLIENT.ReadFileIfChanged";

            MC.TraceCall("DSCLIENT.ReadFileIfChanged: Path ( " + dirPath + " ) File: ( " + filename + " )");

            DSFILEINFO file = null;
            boolean download = true;
            String localPath = localDirectory.GetDirPath();
            Hashtable versionTable = Tools.GetFileVersionTable(localPath, true);
            DSFILEINFO currentFileInfo = (DSFILEINFO) versionTable.get(filename);
            if (currentFileInfo != null)
                currentFileInfo.SetMC(MC);
            MC.Trace("  Local file info: ( " + currentFileInfo + " )");

            download = IsFileNewerAtMB(dirPath, filename, localDirectory);
            
            if (download)
            {
                MC.Trace("  Read file required.");
                DIRCMDS outputDir = (localDirectory instanceof DIRCMDS) ? (DIRCMDS)localDirectory : null;
                file = DSCLIENT.this.This.ReadFile(dirPath, filename, outputDir);
            }
            else
            {
                file = currentFileInfo;
            }

            return (file);
        }

        /**
         * Remove the file specified.
         * @param dirPath Directory in which the file to remove exists.
         * @param filename Filename to remove.
         * @return true if the file removed, false if the file could not be removed
         */
        private boolean RemoveFile(String dirPath, String filename)
        {
            MC.TraceCall("DSCLIENT.RemoveFile: Path: ( " + dirPath + " ) File: (" + filename + ")");

            boolean removed = false;

            DATACODER coder = new DATACODER(MC);
            coder.AddString(dirPath);
            coder.AddString(filename);
            String rslt = SendRecvDSMessage(REMOVE_FILE, coder);
            removed = (rslt != null);
            MC.Trace("  Removed? " + removed);

            if (StatusListener != null)
            {
                StatusListener.FileProcessFinished(removed);
            }

            return (removed);
        }

        private boolean RenameFile(String dirPath, String existingFilename, String newFilename)
        {
            MC.TraceCall("DSCLIENT.RenameFile: Path: ( " + dirPath + " ) File: ("
                    + existingFilename + ") to ( " + newFilename + " )");
            return (CopyOrRenameFile(dirPath, existingFilename, newFilename, false));
        }

        private String SendRecvDSMessage(char dsCode, DATACODER coder)
        {
            return (SendRecvDSMessage(dsCode, coder.GetDataString()));
        }

        private String SendRecvDSMessage(char dsCode, String msg)
        {
            MC.Trace("DSCLIENT.ToolBox.SendRecvDSMessage to MB: " + BASUTIL.ToHex(dsCode)
                    + DSCODES.DSCode(dsCode));
            // The DS request marker is followed by the DS code and the payload.
            SIMMSG rslt = MBClient.SendRecv("" + SIMCODES.dirServer + dsCode + msg);
            if ((rslt != null) && (rslt.GetCode() != SIMCODES.no))
            {
                String ret = rslt.GetMessage();
                return (ret);
            }
            else
            {
                return (null);
            }
        }

        /**
         * Setup an operation for resume.  In the case of a file the filename.ds_part file
         * represents the accumulated file data, while the filename.dsclient file is
         * the metadata file: a file info line followed by next offset lines.
         * @param filename Filename for which to setup recovery (continuation).
         * @param outputDir Directory used for temp and data files.
         * @return Information from the data file or null if there is no usable partial file.
         */
        private DSFILEINFO SetupFileContinuation(String filename, DIRCMDSII outputDir)
        {
            String fName = "DSCLIENT.SetupFileContinuation";

            DSFILEINFO info = null;

            try
            {
                String tempFile = filename + EXT_TEMP_FILE;
                String dataFile = filename + EXT_DATA_FILE;

                if (outputDir.FileExists(tempFile, fName) && outputDir.FileExists(dataFile, fName))
                {
                    String data = outputDir.ReadFile(dataFile, fName);

                    if (STRUTIL.IsStringSet(data))
                    {
                        String[] lines = STRUTIL.Split(data, '\n');
                        if (lines.length > 1)
                        {
                            String infoStr = lines[0];
                            info = DSFILEINFO.CreateFileInfo(infoStr, MC);
                            String nextOffsetStr = lines[lines.length - 1]; // Use the last offset.
                            if (!STRUTIL.IsStringSet(nextOffsetStr))
                                nextOffsetStr = lines[lines.length - 2]; // The last line may be empty after a trailing newline.
                            long curFileSize = outputDir.GetFileSize(tempFile);
                            MC.Trace("nextOffsetStr (" + nextOffsetStr + ") file current size: " + curFileSize, nextOffsetStr);
                            int nextOffset = CONVERT.StrToInt(nextOffsetStr, 0);
                            if (nextOffset != curFileSize)
                            {
                                // The file is invalid - abandon it and start over.
                                MC.Trace("Corrupt partial file. Redownload the whole file.");

                                ClearTempFiles(filename, outputDir);
                                info = null;
                            }

                            if (info != null)
                            {
                                info.SetNextOffset(nextOffset);
                            }

                            TEST_WasResumed = true;
                            MC.Trace("Restored next offset: (" + nextOffset + ")");
                        }
                    }
                }
            }
            catch (RuntimeException e)
            {
                MC.TraceError("Exception encountered:", e);
            }

            return (info);
        }

        /**
         * Records the read file in the directory's file version table, if a table has been loaded.
         *
         * @param fileInfo Information about the file that was read.
         * @param localDirectory Directory that the file was read into.
         */
        private void UpdateVersionFile(DSFILEINFO fileInfo, DIRCMDSII localDirectory)
        {
            if (LawLoadedDSVFile)
            {
                MC.Trace("UpdateVersionFile()");
                String localPath = localDirectory.GetDirPath();
                String filename = fileInfo.GetName();
                Hashtable versionTable = Tools.GetFileVersionTable(localPath, true);
                versionTable.put(filename, fileInfo);
                MC.Trace("Updating version table.  Table has (" + versionTable.size() + ") entries");
                Tools.WriteFileVersionTable(localPath, versionTable);
            }
            else
            {
                MC.Trace("Not using the FileVersionTable (.dsv) in " + localDirectory);
            }
        }

        /**
         * @return true if the MB version is older than 23020, which requires the .dsv file.
         */
        private boolean UseDSVFile()
        {
            if (MBClient.GetMBVersion() < 23020)
            {
                return (true);
            }
            else
            {
                return (false);
            }
        }

        /**
         * Writes a file on the ctcMB server by reading the data from a local file in chunks.
         *
         * @param path Directory path on the ctcMB server to write into.
         * @param filename Name of the file to create/write in the ctcMB server directory.
         * @param source Local directory to read file from.
         * @param sourceFilename Name of the file to read on the local system.
         * @return Information about the written file or null if it could not be written.
         */
        private DSFILEINFO WriteFile(String path, String filename, DIRCMDS source, String sourceFilename)
        {
            String fName = "DSCLIENT.WriteFile(chunk read)";
            MC.TraceCall("DSCLIENT.WriteFile(chunk read)");

            DSFILEINFO fileInfo = null;
            boolean writtenOK = false;
            RANDOMACCESSFILE raf = null;

            try
            {
                raf = RANDOMACCESSFILE.GetRandomAccessFile(source, sourceFilename, "r", MC);
                int len = (int) raf.GetLength();

                if (len > 0)
                {
                    boolean err = false;
                    int todo = (len / 8000) + 1;
                    MC.Trace("  Will write in (" + todo + ") chunks.");

                    int i = 0;
                    while (i < len)
                    {
                        int endChunk = i + 8000;
                        if (endChunk > len)
                        {
                            endChunk = len;
                        }

                        // Write this chunk.
                        int readSize = endChunk - i;
                        String info = " chunk at (" + i + ") for (" + readSize + ")";
                        MC.Trace("  Writing" + info);
                        String chunk = raf.Read(i, readSize);
                        if (chunk != null)
                        {
                            if (WriteFileChunk(path, filename, chunk, i))
                            {
                                MC.Trace("  Wrote chunk.");
                                writtenOK = true;
                            }
                            else
                            {
                                err = true;
                            }

                            // Done this chunk.
                            i += readSize;

                            // Report status.
                            if (StatusListener != null)
                            {
                                StatusListener.FileProcessed(filename, i, len);
                            }
                        }
                        else
                        {
                            MC.Trace(fName + ": Couldn't read chunk from RAF.");
                            err = true;
                        }

                        if (err)
                        {
                            MC.TraceError(fName + ": Error writing" + info);
                            writtenOK = false;
                            break;
                        }
                    }

                    if (writtenOK)
                    {
                        fileInfo = GetFileInfo(path, filename);
                    }
                }
                else
                {
                    MC.TraceError(fName + ": Contents were empty.  Use DeleteFile.");
                }
            }
            catch (Exception e)
            {
                MC.Trace("Exception while writing file.", e);
            }
            finally
            {
                if (raf != null)
                {
                    raf.Close();
                }
            }

            if (StatusListener != null)
            {
                StatusListener.FileProcessFinished(writtenOK);
            }
            return (fileInfo);
        }

        /**
         * Create or overwrite a file, writing the contents in chunks.
         *
         * @param path Directory path on the MB server in which the file exists.
         * @param filename Name of the file to write to.
         * @param contents Contents to write to the file.
         * @return Information about the written file or null if it could not be written.
         */
        private DSFILEINFO WriteFile(String path, String filename, String contents)
        {
            String fName = "DSCLIENT.WriteFile(contents)";
            MC.TraceCall("DSCLIENT.WriteFile(contents)");

            DSFILEINFO fileInfo = null;
            boolean writtenOK = false;
            if (contents != null)
            {
                int len = contents.length();
                if (len > 0)
                {
                    int todo = (len / 8000) + 1;
                    MC.Trace("  Will write in (" + todo + ") chunks.");

                    int i = 0;
                    while (i < len)
                    {
                        int endChunk = i + 8000;
                        if (endChunk > len)
                        {
                            endChunk = len;
                            MC.Trace("  Last chunk.  Set end to (" + endChunk + ")");
                        }

                        // Write this chunk.
                        String info = " chunk from (" + i + ") to (" + endChunk + ")";
                        MC.Trace("  Writing" + info);
                        if (WriteFileChunk(path, filename, contents.substring(i, endChunk), i))
                        {
                            MC.Trace("  Wrote chunk.");
                            writtenOK = true;
                        }
                        else
                        {
                            MC.TraceError(fName + ": Error writing" + info);
                            writtenOK = false;
                            break;
                        }

                        // Done this chunk.
                        writtenOK = true;
                        i += 8000;

                        // Report status.
                        if (StatusListener != null)
                        {
                            StatusListener.FileProcessed(filename, i, len);
                        }
                    }

                    if (writtenOK)
                    {
                        fileInfo = GetFileInfo(path, filename);
                    }
                }
                else
                {
                    MC.TraceError(fName + ": Contents were empty.  Use DeleteFile.");
                }
            }
            else
            {
                MC.TraceError(fName + ": Contents were null.");
            }

            if (StatusListener != null)
            {
                StatusListener.FileProcessFinished(writtenOK);
            }
            return (fileInfo);
        }

        /**
         * Write a chunk of a file at the given offset.
         *
         * @param path Directory path on the MB server in which the file exists.
         * @param filename Name of the file to write to.
         * @param contents Part of the contents to write to the file.
         * @param offset Offset into the file.
         * @return true if successful, false if unable to write the chunk
         */
        private boolean WriteFileChunk(String path, String filename, String contents, int offset)
        {
            String fName = "DSCLIENT.WriteFileChunk";
            MC.TraceCall("DSCLIENT.WriteFileChunk: ( " + path + " ) File: ( "
                    + filename + " ) Offset: (" + offset + ")");

            boolean ok = false;
            DATACODER coder = new DATACODER(MC);
            coder.AddString(path);
            coder.AddString(filename);
            coder.AddString(contents);
            coder.AddNumber(offset);
            String rslt = SendRecvDSMessage(WRITE_FILE, coder.GetDataString());
            ok = (rslt != null);

            return (ok);
        }

        /**
         * Write the file version table for the directory specified.
         *
         * @param path Path in which the file version table should be written.
         * @param table The hashtable of DSFILEINFO entries.
         */
        private void WriteFileVersionTable(String path, Hashtable table)
        {
            MC.Trace("WriteFileVersionTable() in " + path);
            String dbgID = "DSCLIENT.WriteFileVersionTable";

            MC.TraceCall("DSCLIENT.WriteFileVersionTable: ( " + path + " )");

            String contents = ConvertTableToString(table);
            MC.Trace("Will write file table\n" + contents);

            DIRCMDSLT dir = DIRCMDSLT.GetDIRCMDSLT(path, MC);
            if ((dir == null) || !dir.WriteFile(DSCLIENT.FILE_VERSION_TABLE, contents, dbgID))
            {
                MC.TraceError("DSCLIENT.WriteFileVersionTable: Unable to write table to path: ( " + path + " )");
            }
        }
    }// end toolbox

    /** This object is used to handle messages when we have sent a DSCODES request without
     * waiting for a response.  It calls ProcessSendFileMsg() or
     * ProcessSendFilesMsg() depending on the type of messages received.
     */
    private class UnsolicitedMessageReceiver implements MSGRCVRI
    {

        /**
         * Current download queue ID.  May be null to indicate nothing is being downloaded.
         */
        private String QueueID = null;
        /**
         * Messages that were received before we were ready for them are stored here.
         */
        private Vector TooEarlyMsgs;
        /**
         * Lock for access to early messages.
         */
        private Object EarlyMsgsLock = new Object();

        /**
         * Save the data contents for later processing, or process it if the queue ID is now set.
         *
         * @param data
         * @param nbytes
         */
        private void AddMsgToVector(byte[] data, int nbytes)
        {
            synchronized (EarlyMsgsLock)
            {
                if (QueueID == null)
                {

                    // Save message for later retrieval.
                    if (TooEarlyMsgs == null)
                    {
                        TooEarlyMsgs = new Vector();
                    }
                    TooEarlyMsgs.addElement(new BUFFER(data, nbytes));

                    MC.Trace("Added msg #" + TooEarlyMsgs.size());
                }
                else
                {
                    ProcessEarlyMsgs();
                    ProcessMsg(data, nbytes);
                }
            }
        }

        /**
         * Gets the queue id of the download we are processing with.
         * @return queue ID or null if not processing.
         */
        public String GetQueueID()
        {
            return (QueueID);
        }

        @Override
        public void LostConnection()
        {
            MC.Trace("LAWDBG Connection closing and DSCLIENT still listening for download of qid " + QueueID);
        }

        /**
         * Processes any messages that arrived before the queue ID was known.
         */
        private void ProcessEarlyMsgs()
        {
            if (TooEarlyMsgs != null)
            {
                for (int i = 0; i < TooEarlyMsgs.size(); i++)
                {
                    MC.Trace("Process msg #" + (i + 1));
                    BUFFER msg = (BUFFER) TooEarlyMsgs.elementAt(i);
                    ProcessMsg(msg.Data, msg.Len);
                }
                TooEarlyMsgs = null;
            }
        }

        /**
         * Parse the data and ensure that it is a DS unsolicited message, then
         * pass it to the correct handler.
         *
         * @param data Raw data received.
         */
        @Override
        public void ProcessRcvdData(int nbytes, byte[] data)
        {
            String fName = "DSCLIENT.ProcessRcvdData";
            if (nbytes > 4)
            {
                // 0xEB marks an unsolicited message.
                if (data[0] == -21)
                {
                    // 0xC1 marks a message for DSCLIENT.
                    if (data[1] == -63)
                    {
                        if ((QueueID == null) || (TooEarlyMsgs != null))
                        {
                            // Not ready to handle files.
                            AddMsgToVector(data, nbytes);
                        }
                        else
                        {
                            // Process the received msg.
                            ProcessMsg(data, nbytes);
                        }
                    }
                    else
                    {
                        MC.Trace(fName + ": Not a DSCLIENT code");
                    }
                }
                else
                {
                    MC.Trace(fName + ": Not an unsolicited message");
                }
            }
            else
            {
                MC.Trace(fName + ": Message too short");
            }
        }

        /**
         * Forward the message to the correct handler by its DS code (0xD7 single file,
         * 0xD8 / 0xDC multiple files).
         *
         * @param data
         * @param nbytes
         */
        private void ProcessMsg(byte[] data, int nbytes)
        {
            if (data[2] == -41)
            {
                ProcessSendFileMsg(data, nbytes);
            }
            else if ((data[2] == -40) || (data[2] == -36))
            {
                ProcessSendFilesMsg(data, nbytes);
            }
            else
            {
                MC.Trace("DSCLIENT.ProcessMsg: Unknown DSCLIENT code. " + BASUTIL.ToHex(data[2]));
            }
        }

        /**
         * Parse out the details of the file send, ignoring messages for other queues.
         *
         * @param data
         * @param nbytes
         */
        private void ProcessSendFileMsg(byte[] data, int nbytes)
        {
            String dbgID = "DSCLIENT.ProcessSendFileMsg";
            DATACODER coder = new DATACODER(data, 3, nbytes, MC);
            String qid = coder.GetString();
            if (qid.equals(QueueID))
            {
                DSFILEINFO file = DSFILEINFO.CreateFileInfo(coder.GetString(), MC);
                ProcessSendFileMsg(file, qid);
            }
            else
            {
                MC.Trace("DSCLIENT.ProcessSendFileMsg: Not our file id: " + qid + "  Waiting for " + QueueID);
            }
        }

        /**
         * Called by ProcessSendFileMsg when a file is received.
         *
         * @param file Information about the file.
         * @param qid Queue ID of the file being sent.
         */
        protected void ProcessSendFileMsg(DSFILEINFO file, String qid)
        {
        }

        /**
         * Parse out the queue ID and pass the message to the handler if it is ours.
         *
         * @param data
         * @param nbytes
         */
        private void ProcessSendFilesMsg(byte[] data, int nbytes)
        {
            DATACODER coder = new DATACODER(data, 3, nbytes, MC);
            String qid = coder.GetString();
            if (!(QueueID.equals(qid)))
            {
                return;
            }
            ProcessSendFilesMsg(coder, qid);
        }

        /**
         * Handle a receive files message from the request for a directory.
         *
         * @param coder Coder positioned after the queue ID.
         * @param qid Queue ID of the message received.
         */
        protected void ProcessSendFilesMsg(DATACODER coder, String qid)
        {
        }

        protected void SetQueueID(String queueID)
        {
            MC.TraceCall("SetQueueID(" + queueID + ")");
            synchronized (EarlyMsgsLock)
            {
                QueueID = queueID;
                ProcessEarlyMsgs();
            }
        }
    }

    /** Receives the file data sent for a directory download that uses the .dsv file.
     */
    private class DirectoryDownloadReceiver extends UnsolicitedMessageReceiver
    {

        private DIRCMDSII OutputDir;
        private THREADSYNC DoneSync;
        private String FileName;
        private int NumFilesToDownload;
        private int TotalBytes;
        private String ErrorMessage = "";

        public DirectoryDownloadReceiver(DIRCMDSII outputDir)
        {
            super();
            OutputDir = outputDir;
        }

        /**
         * Handle a receive files message from the request for a directory.  An empty file info
         * means the download is complete.  Messages must be handled in order as they are received.
         *
         * @param coder Coder positioned after the queue ID.
         * @param qid Queue ID of the message received.
         */
        @Override
        protected void ProcessSendFilesMsg(DATACODER coder, String qid)
        {
            String fName = "DSCLIENT.DirectoryDownloadReceiver.ProcessSendFileMsg";

            // File contents / metadata
            String fileInfoStr = coder.GetString();
            if (fileInfoStr.length() == 0)
            {
                // No more files.
                DoneSync.Trigger();
            }
            else
            {
                DSFILEINFO file = DSFILEINFO.CreateFileInfo(fileInfoStr, MC);
                MC.Trace("DSCLIENT.DirectoryDownloadReceiver.ProcessSendFileMsg. File being downloaded: " + qid
                        + " - " + file);

                int blockLen = file.GetFileContents().length();
                MC.Trace("DSCLIENT.DirectoryDownloadReceiver.ProcessSendFileMsg.  File Size: " + file.GetSize()
                        + " Block Size: " + blockLen + " Next offset: " + file.GetNextOffset());

                String fileName = file.GetFileName();
                boolean firstBlock = !fileName.equalsIgnoreCase(FileName);
                Tools.HandleFileChunk(file, null, OutputDir, firstBlock);

                // Complete processing for a single file.
                if (file.GetNextOffset() == 0)
                {
                    MC.Trace("DSCLIENT.DirectoryDownloadReceiver.ProcessSendFileMsg.  File Done.  " + qid
                            + " - " + file);
                    Tools.HandleReadComplete(file, null, OutputDir, true);
                    Tools.UpdateVersionFile(file, OutputDir);
                }

                FileName = fileName;
            }
        }

        /**
         * Parses the queue info and waits until the download is done.
         * @param retCoderStr Queue info data from ctcMB.
         */
        public void WaitUntilDownloadDone(String retCoderStr)
        {
            DATACODER retCoder = new DATACODER(retCoderStr, MC);
            String queueID = retCoder.GetString();
            NumFilesToDownload = retCoder.GetNumber();
            TotalBytes = retCoder.GetNumber();
            DoneSync = new THREADSYNC(MC, "DSCLIENT.DirectoryDownloadReceiver.WaitUntilDownloadDone. id=" + queueID);
            SetQueueID(queueID);
            if (StatusListener != null)
            {
                StatusListener.DirDownloadStarted(NumFilesToDownload, TotalBytes);
            }
            MC.Trace("Directory Download started.  Files: " + NumFilesToDownload + " Total Bytes: " + TotalBytes
                    + "  DestDir: " + OutputDir);
            DoneSync.WaitForTrigger();
            MC.Trace("Directory Download complete. " + queueID);
        }
    }

    /** Receives the file data sent for a file list download, which may span several
     * sub directories of the root output directory.
     */
    private class FileListDownloadReceiver extends UnsolicitedMessageReceiver
    {

        private DIRCMDSII RootOutputDir;
        private String RootSrcName;
        private DIRCMDSII OutputDir;
        private THREADSYNC DoneSync;
        private String FileName;
        private int NumFilesToDownload;
        private long TotalBytes;

        public FileListDownloadReceiver(DIRCMDSII rootOutputDir, String rootSrcName,
                int numFiles, long totalFileSizes)
        {
            super();
            RootOutputDir = rootOutputDir;
            RootSrcName = rootSrcName;
            SetNumFilesToDownload(numFiles);
            SetTotalBytesToDownload(totalFileSizes);
        }

        public void SetNumFilesToDownload(int numFiles)
        {
            NumFilesToDownload = numFiles;
        }

        public void SetTotalBytesToDownload(long totalFileSizes)
        {
            TotalBytes = totalFileSizes;
        }

        /**
         * Handle a receive files message: a directory change, a file cleanup or file block data.
         * An empty file info means the download is complete.
         * Messages must be handled in order as they are received.
         *
         * @param coder Coder positioned after the queue ID.
         * @param qid Queue ID of the message received.
         */
        @Override
        protected void ProcessSendFilesMsg(DATACODER coder, String qid)
        {
            String fName = "DSCLIENT.FileListDownloadReceiver.ProcessSendFilesMsg";

            int blockMode = 0; // file data
            if (coder.IsNumberNext())
            {
                blockMode = coder.GetNumber();
            }
            if (coder.IsBooleanNext())
            {
                coder.GetBool();
                blockMode = 1;
            }

            if (blockMode == 1) // dir create
            {
                String dirName = coder.GetString();
                String displayDirName = dirName;

                if (dirName.equals(".")) // Directory is at root of list.
                {
                    OutputDir = RootOutputDir;
                    displayDirName = RootSrcName;
                }
                else
                {
                    OutputDir = RootOutputDir.GetSubDir(dirName);
                }

                MC.Trace("DSCLIENT.FileListDownloadReceiver.ProcessSendFilesMsg. Start Download in Dir: "
                        + dirName + "  DIRCMD: " + OutputDir);

                if (StatusListener != null)
                {
                    StatusListener.SetCurDir(displayDirName, OutputDir);
                }
            }
            else if (blockMode == 2) // file cleanup
            {
                String fileName = coder.GetString();
                Tools.ClearTempFiles(fileName, OutputDir);
            }
            else // file block data
            {
                // File contents / metadata
                String fileInfoStr = coder.GetString();
                if (fileInfoStr.length() == 0)
                {
                    // No more files; an error message may follow.
                    String errMsg = null;
                    if (coder.HasMoreData())
                    {
                        errMsg = coder.GetString();
                        MC.Trace("DSCLIENT.FileListDownloadReceiver.ProcessSendFilesMsg. Download "
                                + qid + " had error: " + errMsg);
                    }
                    MC.Trace("DSCLIENT.FileListDownloadReceiver.ProcessSendFilesMsg. Download "
                            + qid + " done.");

                    if (StatusListener != null)
                    {
                        StatusListener.FileProcessFinished(true);
                    }

                    DoneSync.Trigger(errMsg);
                }
                else
                {
                    DSFILEINFO file = DSFILEINFO.CreateFileInfo(fileInfoStr, MC);
                    MC.Trace("DSCLIENT.FileListDownloadReceiver.ProcessSendFilesMsg. File being downloaded: "
                            + qid + " - " + file);

                    int blockLen = file.GetFileContents().length();
                    MC.Trace("DSCLIENT.FileListDownloadReceiver.ProcessSendFilesMsg.  File Size: " + file.GetSize()
                            + " Block Size: " + blockLen + " Next offset: " + file.GetNextOffset());

                    String fileName = file.GetFileName();
                    boolean firstBlock = !fileName.equalsIgnoreCase(FileName);
                    Tools.HandleFileChunk(file, null, OutputDir, firstBlock);

                    // Complete processing for a single file.
                    if (file.GetNextOffset() == 0)
                    {
                        Tools.HandleReadComplete(file, null, OutputDir, true);
                        Tools.UpdateVersionFile(file, OutputDir);
                    }

                    FileName = fileName;
                }
            }
        }

        /**
         * Waits until the download of the given queue is done.
         *
         * @param queueID Queue ID from ctcMB.
         * @return null if no error or error message string if there was an error reported by ctcMB.
         */
        public String WaitUntilDownloadDone(String queueID)
        {
            DoneSync = new THREADSYNC(MC, "DSCLIENT.FileListDownloadReceiver.WaitUntilDownloadDone for " + queueID);
            SetQueueID(queueID);
            if (StatusListener != null)
            {
                StatusListener.DirDownloadStarted(NumFilesToDownload, TotalBytes);
            }
            MC.Trace("FileList Download started. QID: " + queueID + "  Files: " + NumFilesToDownload + " Total Bytes: "
                    + TotalBytes + "  Dest Root Dir: " + RootOutputDir);

            String ret = (String) DoneSync.WaitForData(0);
            MC.Trace("FileList Download complete.  QID: " + queueID);
            return (ret);
        }
    }

    /**
     * Receiver for a single file sent by MB in chunks.
     */
    private class FileDownloadReceiver extends UnsolicitedMessageReceiver
    {

        private THREADSYNC DoneSync;
        private DSFILEINFO FileInfo;
        private StringBuffer ChunkBuffer;
        private DIRCMDSII OutputDir;
        private String DbgID;
        private int NextOffset;

        public FileDownloadReceiver(StringBuffer chunkBuffer, DIRCMDSII outputDir, String dbgID)
        {
            super();
            ChunkBuffer = chunkBuffer;
            OutputDir = outputDir;
            DbgID = dbgID;
        }

        @Override
        protected void ProcessSendFileMsg(DSFILEINFO chunk, String qid)
        {
            String fName = "DSCLIENT.FileDownloadReceiver.ProcessSendFileMsg";

            MC.Trace("DSCLIENT.FileDownloadReceiver.ProcessSendFileMsg. File being downloaded: " + qid + " - "
                    + chunk);

            if (chunk != null)
            {
                MC.Trace("DSCLIENT.FileDownloadReceiver.ProcessSendFileMsg.  File Size: " + chunk.GetSize()
                        + " Block Size: " + chunk.GetFileContents().length() + " Next Offset: "
                        + chunk.GetNextOffset());

                // Process the chunk; this is the bulk of the work being done.
                boolean readSuccess = true;
                FileInfo = chunk;
                boolean firstChunk = (NextOffset == 0);
                NextOffset = Tools.HandleFileChunk(chunk, ChunkBuffer, OutputDir, firstChunk);
                MC.Trace("DSCLIENT.FileDownloadReceiver.ProcessSendFileMsg. Block processed. File Size: " + chunk.GetSize()
                        + " Block Size: " + chunk.GetFileContents().length() + " Next Offset: " + NextOffset);

                if (Tools.TEST_StopReadAfterFirstChunk && (chunk.GetNextOffset() > 0))
                {
                    MC.Trace("DSCLIENT.FileDownloadReceiver.ProcessSendFileMsg. Simulating failed read after first chunk...");
                    readSuccess = false;
                }

                if ((NextOffset > 0) && readSuccess)
                {
                    // More remaining so nothing more for us to do.
                }
                else
                {
                    if (FileInfo != null)
                    {
                        // Done or read failed.
                        FileInfo = Tools.HandleReadComplete(FileInfo, ChunkBuffer, OutputDir, readSuccess);
                    }
                    if (FileInfo != null)
                    {
                        MC.Trace("DSCLIENT.FileDownloadReceiver.ProcessSendFileMsg. Last Block processed. File Size: " + FileInfo.GetSize()
                                + " Next Offset: " + NextOffset);
                    }
                    else
                    {
                        MC.Trace("DSCLIENT.FileDownloadReceiver.ProcessSendFileMsg. Last Block processed. FileInfo null.");
                    }
                    DoneSync.Trigger();
                }
            }
            else
            {
                MC.Trace("DSCLIENT.FileDownloadReceiver.ProcessSendFileMsgfName: Read failed at offset ("
                        + NextOffset + ") " + DbgID);

                if (ChunkBuffer != null)
                {
                    ChunkBuffer.setLength(0);
                }

                FileInfo = null;

                DoneSync.Trigger();
            }
        }

        /**
         * Wait until the download is complete and return the data.
         * @param queueID ID of the queue to listen for.
         * @param filename File being downloaded for debugging.
         * @return Data of the file returned.
         */
        public DSFILEINFO WaitUntilDownloadDone(String queueID, String filename)
        {
            DoneSync = new THREADSYNC(MC, "DSCLIENT.FileDownloadReceiver.WaitUntilDownloadDone. id=" + queueID + " file=" + filename);
            
            SetQueueID(queueID);
            MC.Trace("File Download started. id: " + queueID + "  File: " + filename);
            DoneSync.WaitForTrigger();
            MC.Trace("File Download complete.  id: " + queueID + "  File: " + FileInfo);

            return (FileInfo);
        }
    }
}
