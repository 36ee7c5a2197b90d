package com.garvilia.util;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Wraps the Java RandomAccessFile class and adds wrapping and
 * error handling.
 */
public class RANDOMACCESSFILE
{
	/** [DEBUG ONLY] */
	private static final boolean
		DEBUG = false,
		USE_WARN_AT_COUNT = true;
	/** Class name for debugging. */
	private static final String CLASS = "RANDOMACCESSFILE";
	/** Open access mode for reading */
	public static final String MODE_READ = "r";
	/** Open access mode for reading/writing */
	public static final String MODE_READ_WRITE = "rw";
	/** 'Tracer' object for tracing stuff */
	private MCTRACE MC;
	/** Full path of the file on disk */
	private String FullPath;
	/** Underlying Java object */
	private RandomAccessFile RAF;
	/** Count at which to start getting warnings */
	private int WarnAtCount = 10000;
	
	/**
	 * Private constructor to ensure that invocation goes through
	 * static methods in order to handle exceptions.
	 * 
	 * @param fullPath Full path to the file.
	 * @param mode Access mode, such as 'r', 'rw', etc.
	 * @param mc MCTRACE object for tracing stuff.
	 * 
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private RANDOMACCESSFILE (String fullPath, String mode, MCTRACE mc) throws FileNotFoundException, IOException
	{
		int newWarnAtCount;
		
		MC = mc;
		FullPath = fullPath;
		
		// The instance is counted before the file is opened, so the count includes attempts whose
		// open throws.
		newWarnAtCount = PERFTRACK.IncrementCounter(CLASS, WarnAtCount, this, fullPath, USE_WARN_AT_COUNT);
		
		// The warning threshold only ever moves upward; a lower value from the counter is ignored.
		if (newWarnAtCount > WarnAtCount)
		{
			WarnAtCount = newWarnAtCount;
		}
		
		// This opens the file last, after the tracer and path are set, so error reporting can use
		// both.
		RAF = new RandomAccessFile (fullPath, mode);
	}
	
	/**
	 * Creates a new RANDOMACCESSFILE object.
	 * 
	 * @param fullPath Full path to the file.
	 * @param mode Access mode, such as 'r', 'rw', etc.
	 * @param traceErrors If true, error messages for failed open operations
	 * will be written to the error log.
	 * @param mc MCTRACE object for tracing stuff.
	 * 
	 * @return
	 */
	public static RANDOMACCESSFILE GetRandomAccessFile (String fullPath, String mode, boolean traceErrors, MCTRACE mc)
	{
		String
			fName = CLASS + ".GetRandomAccessFile",
			err = null;
		Throwable th = null;
		RANDOMACCESSFILE file = null;
		
		try
		{
			// Any failure leaves file null. Callers must check for null, because no exception
			// reaches them.
			file = new RANDOMACCESSFILE (fullPath, mode, mc);
		}
		catch (IllegalArgumentException iae)
		{
			th = iae;
			err = "Illegal argument";
		}
		catch (FileNotFoundException fnfe)
		{
			th = fnfe;
			err = "File not found";
		}
		catch (SecurityException se)
		{
			th = se;
			err = "Security exception";
		}
		catch (IOException ioe)
		{
			th = ioe;
			err = "IO exception";
		}
		catch (Exception e)
		{
			th = e;
			err = "General exception";
		}
		
		// err is set only by one of the catch blocks, so this runs only when the open failed.
		if (err != null)
		{
			String info = "Path: ( " + fullPath + " ) Mode: ( " + mode + " )";
			err = fName + ": " + err + ": " + info;
			
			// Either way the failure is logged; traceErrors only chooses the error log over the
			// plain trace.
			if (traceErrors)
				mc.TraceError (err, th);
			else
				mc.Trace (err);
		}
		
		return file;
	}
	
	/**
	 * Creates a new RANDOMACCESSFILE instance with error logging turned on.
	 * Instances of this class are not to be sub-classed or instantiated
	 * otherwise.
	 * 
	 * @param dir The directory in which the file is located.
	 * @param filename Name of the file (no path should be put in this string).
	 * @param mode Access mode, such as 'r', 'rw', etc.
	 * @param mc MCTRACE object for tracing stuff.
	 * 
	 * @return
	 */
	public static RANDOMACCESSFILE GetRandomAccessFile (DIRCMDS dir, String filename, String mode, MCTRACE mc)
	{
		return GetRandomAccessFile (dir, filename, mode, true, mc);
	}
	
	/**
	 * Creates a new RANDOMACCESSFILE instance.  Instances of
	 * this class are not to be sub-classed or instantiated otherwise.
	 * 
	 * @param dir The directory in which the file is located.
	 * @param filename Name of the file (no path should be put in this string).
	 * @param mode Access mode, such as 'r', 'rw', etc.
	 * @param traceErrors If true, error messages for failed open operations
	 * will be written to the error log.
	 * @param mc MCTRACE object for tracing stuff.
	 * 
	 * @return
	 */
	public static RANDOMACCESSFILE GetRandomAccessFile (DIRCMDS dir, String filename, String mode, boolean traceErrors, MCTRACE mc)
	{
		// This resolves the directory and name to a full path, then uses the same path-based open
		// and error handling.
		return GetRandomAccessFile (dir.GetFilePath (filename), mode, traceErrors, mc);
	}
	
	/**
	 * Closes the file.  Closed files' memory are free for garbage collection,
	 * but in most cases the programmer should explicitly call this method
	 * rather than relying on the garbage collector.
	 */
	public void Close ()
	{
		// A second Close, or Close on a file already closed, does nothing.
		if (RAF != null)
		{
			try
			{
				RAF.close();
				// The handle is cleared only after a successful close. If close throws, RAF stays
				// set and a later Close retries it.
				RAF = null;
			}
			catch (IOException ioe)
			{
				MC.Trace ("IO Exception while closing.  " + GetDebugInfo(), ioe);
			}
		}
	}
	
	/**
	 * Overrides default finalize() so that resources are
	 * disposed of properly when being garbage collected.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		// Closing first means a finalized instance never keeps the OS handle. The counter raised
		// in the constructor is lowered here, once per instance.
		Close();
		PERFTRACK.DecrementCounter(CLASS, FullPath);
		
		super.finalize();
	}
	
	/**
	 * Convenience method that returns a string containing common debugging
	 * information.  Meant to be called by other methods, not needed by the
	 * programmer.
	 * 
	 * @return
	 */
	public String GetDebugInfo ()
	{
		// -1 for offset and length marks "not applicable" in the message.
		return GetDebugInfo (-1, -1);
	}
	
	/**
	 * Convenience method that returns a string containing common debugging
	 * information.  Meant to be called by other methods, not needed by the
	 * programmer.
	 * 
	 * @param offset The offset at which something is referenced.
	 * @param len The length which something has.
	 * 
	 * @return
	 */
	public String GetDebugInfo (int offset, int len)
	{
		String info = "(" + FullPath + " ) Offset: (" + offset + ") Len: (" + len + ")";
		return info;
	}
	
	/**
	 * Returns the full path of the file.
	 * 
	 * @return
	 */
	public String GetFullPath ()
	{
		return FullPath;
	}
	
	/**
	 * Returns the Java RandomAccessFile object
	 * used internally by this wrapper.
	 *
	 * @return
	 */
	public RandomAccessFile GetJavaRandomAccessFile ()
	{
		return RAF;
	}
	
	/**
	 * Returns the length of the file, in bytes.  If the file is not open, -1 is returned.
	 * 
	 * @return
	 */
	public long GetLength ()
	{
		// -1 is returned both for a closed file and when the length cannot be read.
		long len = -1;
		
		try
		{
			if (RAF != null)
			{
				len = RAF.length();
			}
		}
		catch (IOException ioe)
		{
			MC.Trace ("IO Exception while getting length. " + GetDebugInfo(), ioe);
		}
			
		return len;
	}
	
	/**
	 * Returns the bytes from the specified location of this file as a string.  This method assumes the file 
	 * contents represent text characters (and therefore must be in the correct encoding format for character data).
	 * 
	 * @param offset The offset into the file to be read.
	 * @param len The number of bytes to read.
	 * 
	 * @return
	 */
	public String Read (int offset, int len)
	{
		String
			fName = CLASS + ".Read",
			info = GetDebugInfo (offset, len),
			read = null;
		
		// Read requires an open file. After Close, RAF is null.
		BASUTIL.Assert (RAF != null, "Cannot call 'Read' on a closed file.");
		
		try
		{
			long fileLen = RAF.length();
			
			info += " File length: (" + fileLen + ")";
			
			// The read is clamped to the end of the file. For example, fileLen 100, offset 90 and
			// len 20 give len 10.
			if (offset + len > fileLen)
			{
				if (offset > fileLen)
					throw new EOFException ("Offset is beyond the end of the file");
				len = (int)fileLen - offset;
			}
			
			byte buf[] = new byte [len];
			
			RAF.seek (offset);
			RAF.readFully (buf);
			// The length is passed explicitly, so exactly the bytes read are converted.
			read = BASUTIL.BytesToStr (buf, len);
		}
		catch(EOFException eofe)
		{
			MC.Trace ("End of file reached before all bytes were read:" + info, eofe);
		}
		catch (IOException ioe)
		{
			MC.Trace ("IO Exception while reading:" + info, ioe);
		}
			
		// null means the read failed and was traced.
		return read;
	}
	
	/**
	 * Returns the contents of the file starting from the beginning as a string.  This method assumes the file 
	 * contents represent text characters (and therefore must be in the correct encoding format for character data).
	 * 
	 * @return
	 */
	public String ReadFully()
	{
		// This reads the whole file from offset 0. The length is narrowed to int.
		return Read(0, (int)GetLength());
	}
	
	/**
	 * Returns a string representing this object.
	 */
	@Override
	public String toString()
	{
		return CLASS + " ( "  + FullPath + " ): " + super.toString();
	}
	
	/**
	 * Writes the string contents to the file starting at the specified offset.
	 * This method assumes the file contents represent text characters (and
	 * therefore must be in the correct encoding format for character data).
	 * 
	 * @param contents The string data to be written to the file.
	 * @param offset The offset into the file to be written.
	 * 
	 * @return True means the write was successful, false means not.
	 */
	public boolean Write (String contents, int offset)
	{
		String
			fName = CLASS + ".Write",
			info = GetDebugInfo (offset, contents.length());
		boolean ok = false;
		
		BASUTIL.Assert (RAF != null, "Cannot call 'Write' on a closed file.");
		
		try
		{
			// The string is converted to bytes first, so the byte count written can differ from
			// contents.length().
			byte buf[] = CONVERT.StrToBytes (contents);
			
			RAF.seek (offset);
			RAF.write (buf);
			
			// ok becomes true only after seek and write both returned without an exception.
			ok = true;
		}
		catch (IOException ioe)
		{
			MC.Trace ("IO Exception while writing:" + info, ioe);
		}
			
		return ok;
	}
}
