package com.garvilia.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
A trace that multiplexes to view and file.
<br>
*/

public class TRACEFIL extends DUALTRACE
{
	private static final String CLASS = "TRACEFIL";
	
	public static final int UnlimitedFileSize	= -3;
	public static final int BACKUP_OLD_FILE		= -2;
	public static final int START_NEW_FILE		= -1;
	
	public static final int ONE_MEG								= 1000000;
	public static final boolean ADD_HEADER						= true;
	public static final boolean DONT_ADD_HEADER					= false;
	public static final boolean ADD_CURRENT_TIME				= true;
	public static final boolean DONT_ADD_CURRENT_TIME			= false;
	public static final boolean INCLUDE_SECONDS_AND_MS_IN_TIME	= true;
	public static final boolean DONT_INCLUDE_SECONDS_AND_MS_IN_TIME = false; 
	public static final boolean TRACE_BUFFERED					= true;
	public static final boolean TRACE_UNBUFFERED				= false;
	public static final boolean TRACE_BUFFERED_SYNCHRONOUS		= true;
	public static final boolean TRACE_BUFFERED_ASYNCHRONOUS		= false;

	public static final String TRACE_EXTENSION					= ".trc";
	public static final String ERR_EXTENSION					= ".err";
	public static final String LOG_EXTENSION					= ".log";
	
	public static final String LOGS_DIRECTORY = "logs";
	
	public static final String ARCHIVE_TRACES					= "ArchiveTraces";
	public static final String MAX_TRACE_SIZE					= "MaxTraceSize";
	public static final String TURBO_TRACE						= "TurboTrace";

	private File LogFile; 
	private String Path;
	private String FileName;
	private String TimeStamp;
	private String FullFileName;

	private boolean AddHeader				= false;
	private boolean ArchiveTraces		= false;
	private boolean AddCurrentTime 			= true;
	private boolean TurboTrace              = false;
	private boolean AddLineAfterTrace 		= true;

	private FileOutputStream FOut;
	private PrintWriter Writer;
	private byte[] LineSeparatorBytes;

	private String SetPath;
	private String SetFileName;
	private String SetExtension;
	private boolean SetAddHeader;
	private boolean SetArchiveTraces;
	private boolean SetAddCurrentTime;
	private boolean SetAppendLogsLevel;
	private int TraceMaxSize;
/**
Constructs new trace using the filename provided.

@param filename may not be null.  If a filename w/o a path is supplied, it
will be placed in the current directory.
@param tracingOn by default, tracing will be turned on or off.
@param maxSize if positive, an existing file larger than this is deleted at
start and the file is backed up (or archived) and recreated once it grows
beyond it.  Zero or START_NEW_FILE clear an existing file, BACKUP_OLD_FILE
keeps the previous file as "_old" unless archiving, and UnlimitedFileSize
keeps appending to the existing file.
*/

public TRACEFIL(boolean tracingOn, String filename, int maxSize)
{ this(tracingOn, null, filename, maxSize); }

/**
Constructs new trace using the filename provided.

@param filename may not be null.  If a filename w/o a path is supplied, it
will be placed in the current directory.
@param tracingOn by default, tracing will be turned on or off.
@param maxSize if positive, an existing file larger than this is deleted at
start and the file is backed up (or archived) and recreated once it grows
beyond it.  Zero or START_NEW_FILE clear an existing file, BACKUP_OLD_FILE
keeps the previous file as "_old" unless archiving, and UnlimitedFileSize
keeps appending to the existing file.
@param addHeader if true, a header is written to the file right away.
*/

public TRACEFIL(boolean tracingOn, String filename, int maxSize,
boolean addHeader)
{ this(tracingOn, null, filename, TRACE_EXTENSION, maxSize, addHeader); }

/**
Constructs new trace using the filename and filepath provided.

@param filepath if null, it will be placed in the current working directory.
@param filename may not be null.
@param tracingOn by default, tracing will be turned on or off.
@param maxSize if positive, an existing file larger than this is deleted at
start and the file is backed up (or archived) and recreated once it grows
beyond it.  Zero or START_NEW_FILE clear an existing file, BACKUP_OLD_FILE
keeps the previous file as "_old" unless archiving, and UnlimitedFileSize
keeps appending to the existing file.
*/

public TRACEFIL(boolean tracingOn, String filepath, String filename,
int maxSize)
{ this(tracingOn, filepath, filename, TRACE_EXTENSION, maxSize, ADD_HEADER); }

/**
Constructs new trace using the filename and filepath provided.

@param filepath if null, it will be placed in the current working directory.
@param filename may not be null.
@param tracingOn by default, tracing will be turned on or off.
@param maxSize if positive, an existing file larger than this is deleted at
start and the file is backed up (or archived) and recreated once it grows
beyond it.  Zero or START_NEW_FILE clear an existing file, BACKUP_OLD_FILE
keeps the previous file as "_old" unless archiving, and UnlimitedFileSize
keeps appending to the existing file.
@param addHeader if true, a header is written to the file right away.
*/

public TRACEFIL(boolean tracingOn, String filepath, String filename,
int maxSize, boolean addHeader)
{
	this(tracingOn, filepath, filename, TRACE_EXTENSION, maxSize,
		addHeader);
}

/**
@param addHeader if true, a header is written to the file right away.
*/

public TRACEFIL(boolean tracingOn, String filepath, String filename,
String suffix, int maxSize, boolean addHeader)
{ this(tracingOn, filepath, filename, suffix, maxSize, addHeader,
	TRACE_UNBUFFERED, TRACE_BUFFERED_ASYNCHRONOUS); }

/**
Constructs new trace using the filenames and filepath provided.

@param filepath if null, it will be placed in the current working directory.
@param filename may not be null.
@param suffix will be appended to filename.
@param tracingOn by default, tracing will be turned on or off.
@param maxSize if positive, an existing file larger than this is deleted at
start and the file is backed up (or archived) and recreated once it grows
beyond it.  Zero or START_NEW_FILE clear an existing file, BACKUP_OLD_FILE
keeps the previous file as "_old" unless archiving, and UnlimitedFileSize
keeps appending to the existing file.
@param addHeader if true, a header is written to the file right away.
*/

public TRACEFIL(boolean tracingOn, String filepath, String filename,
String suffix, int maxSize, boolean addHeader,
boolean buffered, boolean synchronous)
{
	super(tracingOn);

	SetBuffered(buffered, synchronous);

	LineSeparatorBytes = CONVERT.StrToBytes(BASUTIL.LINE_SEPARATOR);

	SetLogFile(filepath, filename, suffix, maxSize, addHeader);
}

/**
Adds a header including the screen size.
*/

public void AddHeader()
{ AddHeader(true); }

/**
@param full if true, include screensize.
*/

public void AddHeader(boolean full)
{
	ForceTrace(" *** Start Trace ***");

	try
	{
		String sys = BASUTIL.SysInfo(full) + "\n\n";
		ForceTrace(">>>> JVM Info: \n" + sys, null);
	}
	catch (Throwable t)
	{ ForceTrace("SysInfo threw " + t, t); }
}

private void BackUpFile(String lPath, String lFname, String suffix)
{
	File fnew = new File(lPath, lFname + suffix);
	File fold = new File(lPath, lFname + "_old" + suffix);
	
	try
	{
		boolean ret;

		if (fnew.exists() == true) 
		{ 
			ret = fold.delete(); 
			ret = fnew.renameTo(fold); }
	}
	catch (Exception ex) 
	{ }
}

/**
Empties the trace file.
*/

public synchronized void ClearFileContents(MCTRACE parent)
{
	String fName = "TRACEFIL.ClearFileContents.";
	String contents = null;

	String path = GetPath();

	String filename = GetFullFilename();

	DIRCMDS dir = DIRCMDS.GetDirIfExists(path, parent);

	if (dir != null)
	{ dir.WriteFile(filename, "", fName); }
	else
	{ BASUTIL.Throw(fName + ": Directory for path ( " + path + " ) for file ( "
+ filename + " )does not exist?  (Where are we tracing?)"); }
}

/**
Closes the underlying I/O resource(s) used by this trace asset.
<br>All resources used by this trace asset will be closed.
*/

@Override
public void Close()
{
	super.Close();

	CloseTraceFile();
}

/**
Closes the trace file using reset trace.
*/

public void CloseTraceFile()
{
	ResetTrace();
}

/**
@return the time stamp added to the name of an archived trace file.
*/

public String GetActiveTimeStamp()
{ return(TimeStamp); }

/**
Throws if the directory of the trace file doesn't exist.
<br>
@return the trace file contents.
*/

public synchronized String GetFileContents(MCTRACE parent)
{
	String fName = "TRACEFIL.GetFileContents.";
	String contents = null;

	String path = GetPath();

	String filename = GetFullFilename();

	DIRCMDS dir = DIRCMDS.GetDirIfExists(path, parent);

	if (dir != null)
	{ contents = dir.ReadFile(filename, fName); }
	else
	{ BASUTIL.Throw(fName + ": Directory for path ( " + path + " ) for file ( "
+ filename + " )does not exist?  (Where are we tracing?)"); }

	return(contents);
}

/**
@return the name of this trace file without the path, including the
timestamp (if defined) and its suffix.
*/

public String GetFullFilename()
{ return(FullFileName); }

/**
@return the number of bytes used in the associated log file.
*/

public long GetLength()
{ return(LogFile.length()); }

/**
@return the stream to which this trace asset is writing.
<br>Returns null if there is no stream open.
*/

@Override
public OutputStream GetOutputStream()
{ return(FOut); }

/**
@return the name of the path in which the trace file resides, null if there is
none.
*/

public String GetPath()
{ return(Path); }

/**
@return true if turbo-trace is enabled.
*/

@Override
public boolean IsTurboTrace()
{ return(TurboTrace); }

/**
Traces the message and the stack trace in the log.

@param msg the message to be added to the log file/view
@param t the throwable whose stack trace is added, or null to suppress the
stack trace.
*/

@Override
protected void LogTraceMsg(String msg, Throwable t)
{
	super.LogTraceMsg(msg, t);

	synchronized(this)
	{
		try
		{
			if ((TraceMaxSize > 0) && (LogFile.length() > TraceMaxSize))
			{
				if (ArchiveTraces == false)
				{
					ResetTrace();
					BackUpFile(Path, FileName, SetExtension);
				}
				else
				{
					if (AddCurrentTime == false)
					{ AddCurrentTime = true; }
				}

				if ((ArchiveTraces == true) || (LogFile.exists() == false))
				{ RecreateTraceFile(); }
			}

			if ((TurboTrace == false) || (FOut == null))
			{
				FOut = new FileOutputStream(LogFile.getPath(), true);

				Writer = new PrintWriter(FOut, true);
			}

			byte[] bytes = BASUTIL.StrToBytes(msg);

			FOut.write(bytes);

			if (AddLineAfterTrace == true)
			{ FOut.write(LineSeparatorBytes); }

			if (t != null) { t.printStackTrace(Writer); }
		}
		catch (IOException ioe) 
		{ 
			String problems = LogFile.getPath() + " - " + ioe;

			System.out.println("Error writing to logfile: " + problems);

			ioe.printStackTrace(System.out);
		}

		if (TurboTrace == false) { ResetTrace(); }
	}
}

/**
Re-creates the trace file.
*/

public void RecreateTraceFile()
{
	SetLogFile(SetPath, SetFileName, SetExtension, TraceMaxSize, SetAddHeader, 
SetArchiveTraces, AddCurrentTime, true, SetAppendLogsLevel);
}

/**
Removes the trace file.
@param maxSize the maximum length of the file, delete file if it exceeds
maxSize; negative values never delete.
@return true if the file was deleted.
*/

public boolean RemoveTraceFile(int maxSize)
{
	boolean ret = false;

	if (maxSize >= 0)
	{
		if (LogFile.length() > maxSize) { ret = LogFile.delete(); }
	}

	return(ret);
}

/**
Use to close and free resources for file access--but without disturbing
AddCurrentTime setting.
*/

private synchronized void ResetTrace()
{
	if (FOut != null)
	{
		try
		{ FOut.close(); }
		catch (IOException ioe) 
		{ 
			String problems = LogFile.getPath() + " - " + ioe;

			System.out.println("Error closing logfile: " + problems);
		}
	}

	FOut = null;
	Writer = null;
}

/**
If set to true, a line separator will be written to the trace file after
each trace.  By default, it is set to true.
*/

public void SetAddLineAfterTrace(boolean addNewline)
{ AddLineAfterTrace = addNewline; }

/**
Sets tracing to go to the the filename provided.
<br>An existing non-empty file of that name is cleared.

@param filename may not be null.  If a filename w/o a path is supplied, it
will be placed in the current directory.
*/

public void SetLogFile(String filename)
{ SetLogFile(null, filename, 0); }

/**
Sets tracing to go to the the filename provided.

@param filename may not be null.  If a filename w/o a path is supplied, it
will be placed in the current directory.
@param maxSize if positive, an existing file larger than this is deleted at
start and the file is backed up (or archived) and recreated once it grows
beyond it.  Zero or START_NEW_FILE clear an existing file, BACKUP_OLD_FILE
keeps the previous file as "_old" unless archiving, and UnlimitedFileSize
keeps appending to the existing file.
*/

public void SetLogFile(String filename, int maxSize)
{ SetLogFile(null, filename, maxSize); }

/**
Sets tracing to go to the the filename and filepath provided.
<br>An existing non-empty file of that name is cleared.

@param filepath if null, it will be placed in the current working directory.
@param filename may not be null.
*/

public void SetLogFile(String filepath, String filename)
{ SetLogFile(filepath, filename, 0); }

/**
Sets tracing to go to the the filename and filepath provided.

@param filepath if null, it will be placed in the current working directory.
@param filename may not be null.
@param maxSize if positive, an existing file larger than this is deleted at
start and the file is backed up (or archived) and recreated once it grows
beyond it.  Zero or START_NEW_FILE clear an existing file, BACKUP_OLD_FILE
keeps the previous file as "_old" unless archiving, and UnlimitedFileSize
keeps appending to the existing file.
*/

public void SetLogFile(String filepath, String filename, int maxSize)
{
	SetLogFile(filepath, filename, TRACE_EXTENSION, maxSize, ADD_HEADER, 
		ArchiveTraces, AddCurrentTime);
}

/**
Sets tracing to go to the the filename and filepath provided.

@param filepath if null, it will be placed in the current working directory.
@param filename may not be null.
@param maxSize if positive, an existing file larger than this is deleted at
start and the file is backed up (or archived) and recreated once it grows
beyond it.  Zero or START_NEW_FILE clear an existing file, BACKUP_OLD_FILE
keeps the previous file as "_old" unless archiving, and UnlimitedFileSize
keeps appending to the existing file.
*/

public void SetLogFile(String filepath, String filename, String extension,
int maxSize, boolean addHeader)
{
	SetLogFile(filepath, filename, extension, maxSize, addHeader, 
		ArchiveTraces, AddCurrentTime);
}

/**
Sets tracing to go to the the filename and filepath provided.
<br>When archiving, "logs" is appended to any supplied path.

@param filepath if null, it will be placed in the current working directory.
@param filename may not be null.
@param maxSize if positive, an existing file larger than this is deleted at
start and the file is backed up (or archived) and recreated once it grows
beyond it.  Zero or START_NEW_FILE clear an existing file, BACKUP_OLD_FILE
keeps the previous file as "_old" unless archiving, and UnlimitedFileSize
keeps appending to the existing file.
*/

public void SetLogFile(String filepath, String filename, 
String extension, int maxSize, boolean addHeader, boolean archiveTraces, 
boolean addCurrentTime)
{
	SetLogFile(filepath, filename, extension, maxSize, addHeader, 
		archiveTraces, addCurrentTime, true);
}

/**
Sets tracing to go to the the filename and filepath provided.

@param filepath if null, it will be placed in the current working directory.
@param filename may not be null.
@param maxSize if positive, an existing file larger than this is deleted at
start and the file is backed up (or archived) and recreated once it grows
beyond it.  Zero or START_NEW_FILE clear an existing file, BACKUP_OLD_FILE
keeps the previous file as "_old" unless archiving, and UnlimitedFileSize
keeps appending to the existing file.
*/

public void SetLogFile(String filepath, String filename, String extension,
int maxSize, boolean addHeader, boolean archiveTraces, 
boolean addCurrentTime, boolean appendLogsLevel)
{
	SetLogFile(filepath, filename, extension, maxSize, addHeader, 
		archiveTraces, addCurrentTime, false, appendLogsLevel);
}

/**
Sets tracing to go to the the filename and filepath provided.

@param filepath if null, it will be placed in the current working directory.
@param filename may not be null.
@param maxSize if positive, an existing file larger than this is deleted at
start and the file is backed up (or archived) and recreated once it grows
beyond it.  Zero or START_NEW_FILE clear an existing file, BACKUP_OLD_FILE
keeps the previous file as "_old" unless archiving, and UnlimitedFileSize
keeps appending to the existing file.
@param archiveTraces If true, a time stamp is appended to the file name so
earlier traces are kept, and the file goes in a "logs" directory.
@param addCurrentTime If true, the time of day is added to the date in the
time stamp.
@param includeSecondsInTimeStamp If true, the time stamp also includes the
seconds and milliseconds.
@param appendLogsLevel If true and archiving, "logs" is appended to any
supplied path.  Without a path, archived traces always go in "logs".
*/

public void SetLogFile(String lPath, String lFileName, String lExt, 
int maxSize, boolean addHeader, boolean archiveTraces, 
boolean addCurrentTime, boolean includeSecondsInTimeStamp, boolean appendLogsLevel)
{
	ResetTrace();

	SetPath = lPath;
	SetFileName = lFileName;
	SetExtension = lExt;
	SetAddHeader = addHeader;
	SetArchiveTraces = archiveTraces;
	SetAddCurrentTime = addCurrentTime;
	SetAppendLogsLevel = appendLogsLevel;

	AddHeader = addHeader;
	ArchiveTraces = archiveTraces;
	AddCurrentTime = addCurrentTime;
	TraceMaxSize = maxSize;

	String calculatedFilename = lFileName;

	if (lFileName != null) { FileName = lFileName; }

	if (archiveTraces == true)
	{
		calculatedFilename = FileName + SetTimeStamp(
			includeSecondsInTimeStamp);

		if (lPath == null)
		{
			lPath = LOGS_DIRECTORY;
		}
		else if (appendLogsLevel == true)
		{
			lPath += File.separatorChar + LOGS_DIRECTORY;
		}
	}
	else if (calculatedFilename == null)
	{ calculatedFilename = FileName; }

	if (lPath != null)
	{
		File testPath = new File(lPath);

		if (testPath.exists() == false) { testPath.mkdirs(); }
	}

	Path = lPath;

	if ((!archiveTraces) && (maxSize == BACKUP_OLD_FILE))
	{ BackUpFile(Path, calculatedFilename, lExt); }

	FullFileName = calculatedFilename + lExt;

	LogFile = new File(lPath, FullFileName);

	if (maxSize == START_NEW_FILE) { RemoveTraceFile(0); }
	else { RemoveTraceFile(maxSize); }

	if (addHeader == true) { AddHeader(); }
}

/**
Sets the time stamp used in the names of archived trace files.

@param fNameTimeStampIncludeSecondsAndMS boolean directive to include the seconds
and milliseconds in the time stamp as well as the hours and minutes.
@return the new time stamp.
*/

private String SetTimeStamp(boolean fNameTimeStampIncludeSecondsAndMS)
{
	TimeStamp = DATE.GetSortableDate(AddCurrentTime, 
		fNameTimeStampIncludeSecondsAndMS);

	return(TimeStamp);
}

/**
Sets turbo trace to indicate that the file should be kept open between traces.
*/

@Override
public void SetTurboTrace(boolean turboTrace)
{
	TurboTrace = turboTrace;

	if (TurboTrace == false) { ResetTrace(); }
}
}
