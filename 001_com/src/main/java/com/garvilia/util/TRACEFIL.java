package com.garvilia.util;

import com.garvilia.client.soap.SoapEmailClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Trace Gateway with capability of writing to a file.
 */
public class TRACEFIL extends DUALTRACE
{
	private static final String    CLASS                        = "TRACEFIL";

	public final static int    UnlimitedFileSize            = -3;
															 // Allow unlimited file size growth.
	
	public final static int    BACKUP_OLD_FILE              = -2;
															 // back up the old log file to file_old.<ext>
															 // and carry on.
	public final static int    START_NEW_FILE               = -1;
															 // throw away the old file,
															 // start a new one
	public final static int    ONE_MEG                      = 1000000;
	public final static boolean ADD_HEADER                   = true;
	public final static boolean DONT_ADD_HEADER              = false;

	public static final boolean ADD_CURRENT_TIME             = true;
	public static final boolean DONT_ADD_CURRENT_TIME        = false;

	public static final boolean INCLUDE_SECONDS_AND_MS_IN_TIME = true;
	public static final boolean DONT_INCLUDE_SECONDS_AND_MS_IN_TIME = false;

	public static final boolean TRACE_BUFFERED               = true;
	public static final boolean TRACE_UNBUFFERED             = false;

	public static final boolean TRACE_BUFFERED_SYNCHRONOUS   = true;
	public static final boolean TRACE_BUFFERED_ASYNCHRONOUS  = false;

	// DEFAULT Extensions
	public static final String TRACE_EXTENSION               = ".trc";
	public static final String ERR_EXTENSION                 = ".err";
	public static final String LOG_EXTENSION                 = ".log";

	public static final String LOGS_DIRECTORY                = "logs";

	//******************************************************************************************************
	// Parameter keys.
	public static final String ARCHIVE_TRACES = "ArchiveTraces";
	public static final String MAX_TRACE_SIZE = "MaxTraceSize";
	public static final String TURBO_TRACE = "TurboTrace";
	public static final String Audit_Failure_Email_List = "AuditFailureEmailList";
	//********************************************************************************************************
	
	private File          LogFile;
	private String        Path;
	private String        FileName;
	private String        TimeStamp;
	private String        FullFileName;
	private boolean       AddHeader        = false;
			//-------- Archive Traces properties ************************
	private boolean       ArchiveTraces    = false;
	private boolean       AddCurrentTime   = true;
			//*******************************************************
	private boolean       TurboTrace       = false;
	private boolean       AddLineAfterTrace = true;
			//-------- Fast streaming *********************************************************************************
	private FileOutputStream FOut;
	private PrintWriter   Writer;
	private byte[]        LineSeparatorBytes;
			//-------- Values kept for recreating the trace file
	private String        SetPath;
	private String        SetFileName;
	private String        SetExtension;
	private boolean       SetAddHeader;
	private boolean       SetArchiveTraces;
	private boolean       SetAddCurrentTime;
	private boolean       SetPreservePath;
			//****************************************************************************************************
	private int           TraceMaxSize;

	/** Overloaded Constructor */
	public TRACEFIL(boolean TraceFlag, String FName, int FSize)
	{
		this(TraceFlag, null, FName, FSize);
	}

	/** Overloaded Constructor */
	public TRACEFIL(boolean TraceFlag, String FName, int FSize, boolean FExists)
	{
		this(TraceFlag, null, FName, TRACE_EXTENSION, FSize, FExists);
	}

	/** Overloaded Constructor */
	public TRACEFIL(boolean TraceFlag, String Path, String FName, int FSize)
	{
		this(TraceFlag, Path, FName, TRACE_EXTENSION, FSize, ADD_HEADER);
	}

	/** Overloaded Constructor */
	public TRACEFIL(boolean TraceFlag, String Path, String FName, int FSize, boolean FExists)
	{
		this(TraceFlag, Path, FName, TRACE_EXTENSION, FSize, FExists);
	}

	/** Overloaded Constructor */
	public TRACEFIL(boolean TraceFlag, String Path, String FName, String Ext, int FSize, boolean FExists)
	{
		this(TraceFlag, Path, FName, Ext, FSize, FExists, TRACE_UNBUFFERED, TRACE_BUFFERED_ASYNCHRONOUS);
	}

	/** Overloaded Constructor */
	public TRACEFIL(boolean TraceFlag, String Path, String FName, String Ext, int FSize, boolean FExists, boolean BufferedOutput, boolean Synchronous)
	{
		// Buffering must be set before SetLogFile, because SetLogFile may write a header right
		// away.
		super( TraceFlag );
				
		SetBuffered(BufferedOutput,Synchronous);

		//*********************************************************************************************************************************************
		this.LineSeparatorBytes = CONVERT.StrToBytes(BASUTIL.LINE_SEPARATOR);  //Preserve this conversion from String to Bytes.
		//*********************************************************************************************************************************************
		SetLogFile(Path, FName, Ext, FSize, FExists);
	}

	/** Add the header to the trace file.
	 *  You probably don't want to call this method unless you
	 *  are creating a new trace file.
	 */
	public void AddHeader()
	{
		this.AddHeader(true);
	}

	/** Add the header to the trace file.
	 *  You probably don't want to call this method unless you
	 *  are creating a new trace file.
	 */
	public void AddHeader(boolean IncludeScreenSize)
	{
		ForceTrace(" *** Start Trace ***");
		try
		{
			ForceTrace(">>>> JVM Info: \n"+BASUTIL.SysInfo(IncludeScreenSize) + "\n\n", null);
		}
		catch (Throwable e)
		{
			ForceTrace("SysInfo threw "+ e, e);
		}
	}

	/** Back up the old trace file to filename_old.trc.
	 * or something similar using path & extension arguments.
	 * <p>
	 * @param String Path     directory path for which to create File instance
	 * @param String FileName file name to propagate File instance with
	 * @param String Extn     extension to assign file
	 */
	private void BackUpFile(String Path, String FileName, String Extn)
	{
		File fnew = new File( Path, FileName + Extn );
		File fold = new File( Path, FileName + "_old" + Extn );
		try
		{
			// move the old file to a file called
			// filename_old<Extn>
			// then let the existing file be recreated.
			if (fnew.exists())
			{
				// Any previous backup is deleted first, because renameTo may fail when the target
				// exists. The results are ignored, so a failed rotation only leaves the current
				// file in place.
				boolean ret = fold.delete();
				ret = fnew.renameTo(fold);
			}
		}
		catch (Exception e)
		{
		}
	}

	/** Empties the contents of the trace file.
	 */
	public synchronized void ClearFileContents(MCTRACE MC)
	{
		String            FName = "TRACEFIL.ClearFileContents.";
		String           contents = null;
		String           Path = this.GetPath();
		String           Filename = this.GetFullFilename();
		DIRCMDS           Dir = DIRCMDS.GetDirIfExists(Path,MC);

		if ( Dir != null )
		{
			Dir.WriteFile(Filename,"",FName);
		}
		else
		{
			BASUTIL.Throw(FName+": Directory for path ( "+Path+" ) for file ( "+Filename+" )"+
			             "does not exist?  (Where are we tracing?)");
		}
	}

	/** Close tracing and the trace file.
	 */
	@Override
	public void Close()
	{
		super.Close();
		CloseTraceFile();
	}

	/** Close the trace file.
	 */
	public void CloseTraceFile()
	{
		ResetTrace();
	}

	/** Get Current File Active or Date and Time Stamp
	 */
	public String GetActiveTimeStamp() { return (this.TimeStamp); }

	/** Get the contents of the file as a string.
	 *  Note: if this is too big, like a gig of data,
	 *  then it might run out of memory.
	 * <p> Returned String
	 */
	public synchronized String GetFileContents(MCTRACE MC)
	{
		String            FName = "TRACEFIL.GetFileContents.";
		String           contents = null;
		String           Path = this.GetPath();
		String           Filename = this.GetFullFilename();
		DIRCMDS           Dir = DIRCMDS.GetDirIfExists(Path,MC);

		if ( Dir != null )
		{
			contents = Dir.ReadFile(Filename,FName);
		}
		else
		{
			BASUTIL.Throw(FName+": Directory for path ( "+Path+" ) for file ( "+Filename+" )"+
			             "does not exist?  (Where are we tracing?)");
		}
		return contents;
	}

	/** Returns the full File Name as name+extension
	 */
	public String GetFullFilename() {
		return this.FullFileName;
	}

	/** Returns the length of the file in bytes. This is useful for deciding whether to truncate/discard it.
	 */
	public long GetLength(){
		return this.LogFile.length();
	}

	//*****************************************************************************************************
	@Override
	public OutputStream GetOutputStream() {
		return this.FOut;
	}
	
	/** Returns the directory path of the trace file.
	 */
	public String GetPath()
	{
		return Path;
	}

	/** Returns an indication of whether we have set
	    TurboTrace to be true or false. When TurboTrace
	    is true, the file stream writer is held open
	    for performance gain. When false, the writer
	    is opened as needed and released when done.
	    TurboTrace is controlled externally through
	    the SetTurboTrace() method.
	 */
	@Override
	public boolean IsTurboTrace()
	{
		return this.TurboTrace;
	}

	/** Override LogTraceMsg() to log a message to the
	 * trace file as well.
	 * @param String  msg The message to log.
	 * @param Throwable e The exception to log.
	 */
	@Override
	protected void LogTraceMsg(String msg, Throwable e, MCTRACE mc)
	{
		super.LogTraceMsg(msg,e);

		synchronized(this) {

		  try
		  {
			// A positive max size enables rollover; the negative modes (UnlimitedFileSize,
			// BACKUP_OLD_FILE, START_NEW_FILE) and zero never roll the file mid-run, so the file
			// grows until the next SetLogFile call.
			if ( this.TraceMaxSize > 0 )
			{                       // -- we have a size to check for.
				// The length is read from disk before this message is written, so the file can
				// exceed TraceMaxSize by one message before it rolls over.
				if ( this.LogFile.length() > this.TraceMaxSize )
				{                     // trip the flip if needed
					if (this.ArchiveTraces == false)
					{                   // do the old version -- back up file
						ResetTrace();
						BackUpFile(Path, this.FileName, this.SetExtension);
					}
					else
					{                   // we are doing the Archive Traces function
						// In archive mode the timestamp is forced to include the current time, so
						// the recreated file gets a new name rather than reopening the full one.
						if (this.AddCurrentTime == false)
						{
							this.AddCurrentTime = true;
						}
					}
					// This rebuilds the file from the stored Set* values, and that also closes the
					// open stream. It must run before the streams are reopened below, or the write
					// would still go to the old file. A backup that failed leaves the file in place,
					// and it is kept rather than deleted by the rebuild.
					if (this.ArchiveTraces || !this.LogFile.exists())
					{
						RecreateTraceFile();
					}
				}                     // end of if we are over max size
			}                       // end of if Trace Max Size is enabled

			// set up the streams we need for output, if necessary
			if ((this.TurboTrace == false) || (FOut == null))
			{
				FOut = new FileOutputStream(this.LogFile.getPath(), true);
				Writer = new PrintWriter(FOut, true);
			}

			// The message is written as raw bytes through FOut. Only stack traces go through
			// Writer, which wraps the same stream, so both land in one file in order.
			this.FOut.write( BASUTIL.StrToBytes(msg) );

			//***********************************************************************************************************************************
			if (AddLineAfterTrace) FOut.write( this.LineSeparatorBytes );  //Add the line separator in most cases.
			//***********************************************************************************************************************************
			
			if (e  != null)
			{
				e.printStackTrace(Writer);
			}
		}
		catch (IOException ioe)
		{
			// A failed write is reported to stdout and not rethrown, so tracing never makes the
			// caller fail.
			String problems =
				this.LogFile.getPath()
				+ " - " + ioe;
			System.out.println("Error writing to logfile: " + problems);
			ioe.printStackTrace(System.out);
			
			// ***********************************************************
			// Email an audit failure alert when a trace context is available.
			if ( mc != null )
			{
				String sFailMsg = "Error: " + ioe.getMessage() + "<br>" + "For Event: " + msg;
				sendAuditFailureEmail( sFailMsg, mc );
			}
			// ***********************************************
		}  // end catch

		// "empty" the stream when turbo trace is
		// not enabled.
		if (TurboTrace == false) {
			// This runs after the catch, so the stream is closed even when the write failed and
			// the next message reopens it.
			ResetTrace();
		} // end of if not turbo mode
	
		} // end of synchronized
	}

	/**
	Re-creates the trace file with the stored settings
	when the Trace Max Size capability is enabled and has
	rolled over.
	*/
	public void RecreateTraceFile()
	{
		// The stored path is the one passed in, before the logs subdirectory was added. The
		// archive branch of SetLogFile appends it again on each rollover if preservePath was set.
		// The time stamp includes seconds and milliseconds, so a rolled file gets a new name.
		SetLogFile(SetPath, SetFileName, SetExtension, this.TraceMaxSize, SetAddHeader, SetArchiveTraces, this.AddCurrentTime, INCLUDE_SECONDS_AND_MS_IN_TIME, SetPreservePath);
	}

	/** Delete the log file if FSize is not negative and the file is
	 * larger than FSize bytes.
	 */
	public boolean RemoveTraceFile(int FSize)
	{
		// A negative FSize never deletes. An FSize of 0 deletes any file that is not empty.
		if ((FSize >= 0) && (LogFile.length() > FSize))
		{
			return LogFile.delete();
		}
		else
		{
			return false;
		}
	}

	/**
	 * Both references are always cleared, even when close fails, so a later write opens a fresh
	 * stream.
	 */
	private synchronized void ResetTrace() {
		if (FOut != null) {
			try {
				FOut.close();
			} catch (IOException ioe) {
				String problems =
				this.LogFile.getPath()
					+ " - " + ioe;
				System.out.println("Error closing logfile: " + problems);
			}
		}
		FOut = null;
		Writer = null;
	}  // end of ResetTrace

	/** Is this new line mode?
	 * =true add newline = false no new line
	 * @param state - true if new line mode
	 */
	public void SetAddLineAfterTrace(boolean state) {
		this.AddLineAfterTrace = state;
	}

	/** Overloaded LOG FILE setter
	 *  Stores File Name without Path and No Size Specified
	 * <p>
	 * @param String FileName file name to assign File instance
	 */
	public void SetLogFile(String FileName) {
		SetLogFile(null, FileName, 0);
	}

	/** Overloaded LOG FILE setter
	 *  Stores File Name with No Path and File Size
	 * <p>
	 * @param String FileName  file name to assign File instance
	 * @param int FSize specification of desired file size
	 */
	public void SetLogFile(String FileName, int FSize) {
		SetLogFile(null, FileName, FSize);
	}

	/** Overloaded LOG FILE setter
	 *  Stores File Path and Name, no Size Specified
	 * <p>
	 * @param String Path    directory path for which to create File instance
	 * @param String FileName   file name to assign File instance
	 */
	public void SetLogFile(String Path, String FileName) {
		SetLogFile(Path, FileName, 0);
	}

	/** Overloaded LOG FILE setter
	 *  Stores File Path and Name with Size Specified
	 * <p>
	 * @param String Path    directory path for which to create File
	 * @param String FileName   file name to assign to File
	 * @param int FSize  specification of desired file size
	 */
	public void SetLogFile(String Path, String FileName, int FSize) {
		SetLogFile(Path, FileName, TRACE_EXTENSION, FSize, true, ArchiveTraces, AddCurrentTime);
	}

	/** Stores File Path and Name with Size Specification and Header if Desired.
	 * <p>
	 * @param String Path    directory path for which to create File
	 * @param String FileName   file name to assign to File
	 * @param String Ext     extension for the File
	 * @param int FSize  specification of desired file size
	 */
	public void SetLogFile(String Path, String FileName, String Ext, int FSize, boolean AddTraceHeader)
	{
		SetLogFile(Path, FileName, Ext, FSize, AddTraceHeader, ArchiveTraces, AddCurrentTime);
	}

	/** Stores File Path and Name with Size Specification and Header if Desired.
	 *  This allows for the use of the ArchiveTraces and AddCurrentTime logic statements.
	 * <p>
	 * @param String Path    directory path for which to create File
	 * @param String FileName   file name to assign to File
	 * @param String Ext     extension for the File
	 * @param int FSize  specification of desired file size
	 */
	public void SetLogFile(String Path, String FileName, String Ext, int FSize, boolean AddTraceHeader, boolean ArchiveTraces, boolean AddCurrentTime)
	{
		SetLogFile(Path, FileName, Ext, FSize, AddTraceHeader, ArchiveTraces, AddCurrentTime, true);
	}

	/** Stores File Path and Name with Size Specification and Header if Desired.
	 *  This allows for the use of the ArchiveTraces and AddCurrentTime logic statements.
	 * <p>
	 * @param String Path    directory path for which to create File
	 * @param String FileName   file name to assign to File
	 * @param String Ext     extension for the File
	 * @param int FSize  specification of desired file size
	 * @param boolean ArchiveTraces 	if false, keep a single trace file
	 * 									if true, add a timestamp to the file name
	 * @param boolean AddCurrentTime 	passed on to the timestamp used when archiving traces
	 * @param boolean preservePath	add the logs subdirectory to a given path when using archive Traces
	 */
	public void SetLogFile(String Path, String FileName, String Ext, int FSize, boolean AddTraceHeader, boolean ArchiveTraces, boolean AddCurrentTime, boolean preservePath)
	{
		SetLogFile(Path, FileName, Ext, FSize, AddTraceHeader, ArchiveTraces, AddCurrentTime, DONT_INCLUDE_SECONDS_AND_MS_IN_TIME, preservePath);
	}
	
	/** Stores File Path and Name with Size Specification and Header if Desired.
	 *  This allows for the use of the ArchiveTraces and AddCurrentTime logic statements.
	 * <p>
	 * @param String Path    directory path for which to create File
	 * @param String filename   file name to assign to File
	 * @param String Ext     extension for the File
	 * @param int FSize  specification of desired file size
	 * @param boolean ArchiveTraces 	if false, keep a single trace file
	 * 									if true, add a timestamp to the file name
	 * @param boolean AddCurrentTime 	passed on to the timestamp used when archiving traces
	 * @param boolean includeMSAndSeconds	if true then include the seconds and milisec in filename otherwise just date
	 * @param boolean preservePath	add the logs subdirectory to a given path when using archive Traces
	 */
	public void SetLogFile(String Path, String filename, String Ext, int FSize, boolean AddTraceHeader, boolean ArchiveTraces, boolean AddCurrentTime, boolean includeMSAndSeconds, boolean preservePath)
	{
		// store these values for Recreating the Trace File
		SetPath = Path;
		SetFileName = filename;
		SetExtension = Ext;
		SetAddHeader = AddTraceHeader;
		SetArchiveTraces = ArchiveTraces;
		SetAddCurrentTime = AddCurrentTime;
		SetPreservePath = preservePath;
		// The old stream is closed before any field changes, so nothing more is written to the
		// previous file.
		ResetTrace();
		AddHeader = AddTraceHeader;
		this.ArchiveTraces = ArchiveTraces;
		this.AddCurrentTime = AddCurrentTime;
		this.TraceMaxSize = FSize;        // size at which the trace file rolls over

		if (filename != null)
		{
			// A null filename keeps the current FileName. This lets a call change only the other
			// settings.
			FileName = filename;
		}

		if ( ArchiveTraces )
		{
			// mod to add timestamp file
			filename = FileName + SetTimeStamp(includeMSAndSeconds);
			if (Path == null)
			{
				Path = LOGS_DIRECTORY;
			}
			else if (preservePath)
			{
				// add the logs subdirectory to the end of the path
				Path = Path + File.separatorChar + LOGS_DIRECTORY;
			}
		}
		else if (filename == null)
		{
			filename = FileName;
		}

		// this insures the output directory exists (must be done
		// before we run the back up process)
		if (Path != null)
		{
			File testPath = new File(Path);
			if (!testPath.exists())
			{
				testPath.mkdirs();
			}
		}

		this.Path = Path;
		// back up the file if we have been told to so we don't wipe out old one if there is a crash
		if ((ArchiveTraces == false) && (FSize == BACKUP_OLD_FILE))
		{
			BackUpFile(this.Path, filename, Ext);
		}

		// and write the file properly
		FullFileName = filename + Ext;
		LogFile = new File(Path, FullFileName);

		// purge the physical trace file if needed
		if (FSize == START_NEW_FILE)
		{
			RemoveTraceFile(0);
		} else
		{
			RemoveTraceFile(FSize);
		}
		// The header goes through ForceTrace, so it depends on LogFile already pointing at the new
		// file.
		if (AddTraceHeader)
		{
			AddHeader();
		}
	}

	/** Set the TimeStamp used by the Archive Traces function
	 * <p>
	 */
	private String SetTimeStamp(boolean IncludeSecondsandMS) {
		TimeStamp = DATE.GetSortableDate(AddCurrentTime, IncludeSecondsandMS);
		return TimeStamp;
	}

	/** Set the TurboTrace variable.
	    <p>
	    When TurboTrace is on, the trace file stream is kept open
	    between writes until we are told to close it through
	    SetTurboTrace(false). When it is off, the stream is opened
	    for each write and closed afterwards.
		*/
	@Override
	public void SetTurboTrace(boolean state) {
		TurboTrace = state;
		// Switching turbo off closes the held stream at once, so the file is not left locked open.
		if (TurboTrace == false) {
			ResetTrace();
		}  // end of if forcing turbo trace off
	}

	// ***********************************************
	// Sends an audit failure alert email when an email server and recipient list are configured.
	private void sendAuditFailureEmail( String sFailMsg, MCTRACE mc )
	{
            String                   emailServerURL = mc.GetSys().GetParameter("EmailServerURL", "");
            if ( STRUTIL.IsStringSet(emailServerURL) )
            {
                String                   emailAddresses = mc.GetSys().GetParameter(Audit_Failure_Email_List, "");
                if ( STRUTIL.IsStringSet(emailAddresses) )
                {
                    // The email is sent only when both the server URL and the recipient list
                    // parameters are non-empty. The timestamp is appended after the closing html
                    // tag.
                    SoapEmailClient  emailClient = new SoapEmailClient(emailServerURL);
                    if ( emailClient != null )
                    {
                        SimpleDateFormat               dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                        StringBuilder                           sb = new StringBuilder();

                        sb.append("<html><body><b><font size='14'>Audit Failure Alert</font></b></br>");
                        sb.append("</br>");
                        sb.append("Alert Message: <b>");
                        sb.append(sFailMsg);
                        sb.append("</b></br></br></body></html>");

                        boolean                  success = emailClient.sendEmail(null, emailAddresses, "Audit Failure Alert", sb.toString() + dateFormat.format( (new Date()) ));

                        if ( !success )
                        {
                            mc.Trace("Error: unable to write to SQL CJIS Log File with message of: " + sFailMsg);
                        }
                    }
                }
            }
	}
	
}  // end of Class
