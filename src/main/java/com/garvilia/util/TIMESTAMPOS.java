/*
 * Output stream that puts a time stamp and an optional bracketed prefix before each array write,
 * passes all bytes to an underlying stream, and in dual mode copies them to System.out.
 */
package com.garvilia.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Simple outputstream to pipe the date in front of a message
 *
 */
public final class TIMESTAMPOS extends OutputStream
{
	/** whether or not to debug *this* object */
	private static final boolean DEBUG = false;

	/** Name of this class (for trace purposes) */
	private static final String CLASS = "TIMESTAMPOS";
	/** text to dump in front of every message */
	private String OutputPrefix;
	/** Real output stream to write it to */
	private OutputStream RealStream;
	/** whether or not to dump to system.out as well as the stream */
	private boolean IsDualTrace;

	public TIMESTAMPOS(String in_sOutputPrefix,
											OutputStream in_RealStream,
											boolean in_bIsDualTrace
											)
	{
		OutputPrefix = in_sOutputPrefix;
		RealStream = in_RealStream;
		IsDualTrace = in_bIsDualTrace;
	}

	public void close() throws IOException
	{
		RealStream.close();
	}

	public void flush() throws IOException
	{
		RealStream.flush();
	}

	public void write(byte[] in_Data) throws IOException
	{
		write(in_Data, 0, in_Data.length);
	}

	public void write(byte in_Data[], int in_iFirst, int in_iLength) throws IOException
	{
		// Prefix "DB" gives the time stamp followed by "[DB]: "; a null or empty prefix gives the
		// time stamp alone.
		String timestr = BASUTIL.TimeStamp();

		if (OutputPrefix != null && OutputPrefix.length() > 0)
		{
			timestr += "[" + OutputPrefix + "]: ";
		}
		byte[] stampDta = CONVERT.StrToBytes(timestr);

		// write the time stamp first
		for (int i = 0;i < stampDta.length;i++)
		{
			// Bytes go one at a time through write(int) to RealStream; a direct single-byte write
			// gets no stamp.
			write(stampDta[i]);
		}

		// then the message itself
		int iEndIndex = (in_iFirst + in_iLength);

		for (int i = in_iFirst;i < iEndIndex;i++)
		{
			write(in_Data[i]);
		}

		if (IsDualTrace)
		{
			System.out.write(stampDta);
			// System.out gets the same stamp and slice, only after RealStream has received them.
			System.out.write(in_Data, in_iFirst, in_iLength);
		}

	}	// write()

	public void write(int b) throws IOException
	{
		RealStream.write(b);
	}
}
