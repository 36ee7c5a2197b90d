/*
 * Trace logger that writes messages to System.out with a time stamp, optional thread-change
 * markers and optional indentation. Trace, TraceCall and TraceError obey the tracing flag, while
 * ForceTrace and TraceProgError bypass it. All of them pass through TraceIt, which builds the
 * prefix, and then through the inner TraceBufferHandler. The handler either writes at once through
 * the overridable LogTraceMsg or, when buffered, queues the message on a COMMANDQUEUE whose owner
 * callback writes it later, so subclasses change the destination by overriding LogTraceMsg.
 */
package com.garvilia.util;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Stack;

public class TRACE
{
	/////////////////////////////
	// Debug Constants For This APP
	/////////////////////////////
	private static final boolean DEBUG_BUFFERED = false;
	public static final boolean DEBUG_INDENT = false;

	/** INI key: whether tracing is buffered */
	public static final String INI_BUFFERED = "TraceBuffered";
	/** INI key: whether buffered tracing is synchronous */
	public static final String INI_BUFFERED_SYNC = "TraceBufferedSynchronous";
	/** INI key: whether to dump a summary of threads being used */
	public static final String INI_THREAD_SUMMARY = "ThreadSummary";

	/** Thread information as well */
	protected boolean ThreadSummary = false;
	/** Whether tracing is on or off */
	private boolean Tracing = true;

	/** Optional indent controller for this trace object */
	private INDENTCONTROLLER Indenter;
	/** thread we last traced for, for summary purposes */
	private int LastThreadCode = -1;
	/** last thread we traced for */
	private String LastThreadName = null;

	/** Handle the buffering for us! */
	private TraceBufferHandler TraceBuffer;

	/** Handle to this object, used by the buffer handler */
	private TRACE This;

	//////////////////
	/// Indent Pref /
	//////////////////
	/** stack to report indentation levels */
	private Stack Debug_IndentStack;
	/** whether currently debugging the stack */
	private boolean DebuggingIndentStack = false;

	/** Stream the trace is sent to */
	private static final PrintStream Stream = System.out;

	/**
	 * Create a trace utility that sends its output to system.out
	 * <br><br>
	 * @param	b		Whether to forward any trace output at all
	 */
	public TRACE(boolean b)
	{
		Tracing = b;
		// The handler writes through This.LogTraceMsg, so a subclass override applies to buffered
		// and unbuffered output alike; it starts unbuffered, so messages are written directly
		// until SetBuffered(true, ...) is called.
		this.This = this;
		this.TraceBuffer = new TraceBufferHandler();
	}

	/**
	 * Stops buffering, writing out anything still buffered
	 */
	public void Close()
	{
		// When buffered this writes a closing marker, stops the queue and drops it; when not
		// buffered it does nothing.
		SetBuffered(false, false);
	} //

	/**
	 *	Forward a trace item, IGNORES the tracing flag.  Please know what you're doing if you use this method
	 */
	public final void ForceTrace(String in_sMsg)
	{
		// Still gets the time stamp, thread markers, indentation and buffering; only the tracing
		// flag is skipped.
		TraceIt(in_sMsg, null);
	}

	/**
	 *	Forward a trace item, IGNORES the tracing flag.  Please know what you're doing if you use this method
	 */
	public final void ForceTrace(String in_sMsg, Throwable in_Exception)
	{
		TraceIt(in_sMsg, in_Exception);
	}

	/**
	 * Returns the indent controller of this trace object
	 * <br><br>
	 * @return		null, or the existing indent controller
	 */
	public INDENTCONTROLLER GetIndentController()
	{
		return (Indenter);
	} //	GetIndentController()

	/**
	 * The stream is always system.out
	 * <br><br>
	 * @return	the output stream assigned to this trace object
	 */
	public OutputStream GetOutputStream()
	{
		// Stream captured System.out when the class was loaded, so a later System.setOut does not
		// redirect this trace.
		return (Stream);
	}

	/**
	 * Assumes an indenter - increase existing indentationl tracing to the associated stream
	 */
	public void Indent()
	{
		if (Indenter != null)
			Indenter.Indent();
	} // Indent()

	public boolean IsBuffered()
	{
		return (TraceBuffer.Buffered);
	}

	/**
	 * Whether the trace is also sent to a second stream
	 * <br><br>
	 * @return	always false
	 */
	public final boolean IsDualTrace()
	{
		return (false);
	} // IsDualTrace()

	/**
	 * Whether the trace goes through Log4J
	 * <br><br>
	 * @return	always false
	 */
	public boolean IsLog4J()
	{
		return (false);
	} //	IsLog4J()

	/**
	 * See whether or not tracing on/off
	 * <br><br>
	 * @return	true if tracing is activated
	 */
	public boolean IsTrace()
	{
		return (Tracing);
	} //

	/**
	 * Turbo tracing isn't supported
	 * <br><br>
	 * @return		always false
	 */
	public boolean IsTurboTrace()
	{
		return (false);
	} // IsTurboTrace()

	/**
	 * OVERRIDEABLE - used to log a trace message onto the selected output stream
	 * <br><br>
	 * @param	in_sMsg		Message to send across
	 */
	protected void LogTraceMsg(String in_sMsg, Throwable in_Exception)
	{
		// just dump it
		Stream.println(in_sMsg);
		// The stack trace goes to the same stream, after the message.
		if (in_Exception != null)
			in_Exception.printStackTrace(Stream);
	}	// LogTraceMsg()

	/**
	 * Whether or not the indent controller should indent
	 * <br><br>
	 * @param	in_bAllowed	true if indenting will occur : false if it will not
	 */
	public void SetAllowIndent(boolean in_bAllowed)
	{
		if (Indenter != null)
			Indenter.SetEnabled(in_bAllowed);
	} //	SetAllowIndent()

	/** Turns buffered tracing on or off */
	public void SetBuffered(boolean in_bBuffered, boolean in_bForceSync)
	{
		TraceBuffer.SetBuffered(in_bBuffered, in_bForceSync);
	} // SetBuffered()

	/**
	 * Sets the indent controller
	 * <br><br>
	 * @param	in_Indenter		object that should take care of indentation (can be null to forcibly there is none for this instance)
	 */
	public void SetIndentController(INDENTCONTROLLER in_Indenter)
	{
		Indenter = in_Indenter;
	} //	SetIndentController()

	public void SetThreadSummary(boolean in_Set)
	{
		ThreadSummary = in_Set;
	}

	/**
	 * Caller sets down whether this stream should forward data to the downstream trace stream
	 * <br><br>
	 * @param	in_bTrace		true if tracing should be on, false if it shouldn't
	 */
	public void SetTrace(boolean in_bTrace)
	{
		Tracing = in_bTrace;
	}

	public void SetTurboTrace(boolean in_bTurboTrace)
	{
		// turbo tracing isn't supported
	}

	/**
	 *	Forward a trace item, ONLY if tracing is set to 'ON'
	 */
	public final void Trace(String in_sMsg)
	{
		// IsTrace is not final, so a subclass can change which calls pass this check.
		if (!IsTrace())
			return;

		TraceIt(in_sMsg, null);
	}

	/**
	 * Traces a message followed by a debug display of the data
	 */
	public final void Trace(String in_sMsg, String in_Data, EBCDICI in_Ebcdic)
	{
		Trace(in_sMsg, in_Data, in_Ebcdic, null);
	} // Trace() 

	/**
	 * Traces a message followed by a debug display of the data
	 */
	public final void Trace(String in_sMsg, String in_Data, EBCDICI in_Ebcdic, Throwable in_Exception)
	{
		if (!IsTrace())
			return;

		// With null data only the message is traced; otherwise the BASUTIL.DbgData display of the
		// data, made with the given EBCDICI, is appended to it.
		if (in_Data != null)
		{
			StringBuffer MsgBuf = new StringBuffer(in_sMsg);
			MsgBuf.append(BASUTIL.DbgData(in_Data, true, in_Ebcdic));
			in_sMsg = MsgBuf.toString();
		}
		TraceIt(in_sMsg, in_Exception);
	} // Trace()

	public void Trace(String in_sMsg, Throwable in_Exception)
	{
		if (IsTrace())
			TraceIt(in_sMsg, in_Exception);
	} // Trace()

	/**
	 * Specific method for Blank line, no time stamp.
	 * Also, this shouldn't format the message. Don't use this for data displays or anything
	 */
	public final void TraceBlankLine()
	{
		// Skips TraceIt, so there is no time stamp, thread marker or indentation.
		if (!IsTrace())
			return;

		// don't apply any indentation
		TraceBuffer.LogTraceMsg("", null);
	} // TraceBlankLine()

	/**
	 * Traces the description prefixed with "Call: "
	 */
	public final void TraceCall(String in_sDesc)
	{
		// Goes through Trace, so it is dropped when tracing is off.
		Trace("Call: " + in_sDesc);
	} // TraceCall()

	/**
	 * Like a TraceProgerror, but not a progerror.  Not for raises, but for system related failures
	 */
	public final void TraceError(String in_sErrorWithFormat)
	{
		TraceError(in_sErrorWithFormat, null, null, null);
	}

	public final void TraceError(String in_sErrorWithFormat, Throwable in_Ex)
	{
		TraceError(in_sErrorWithFormat, null, null, in_Ex);
	}

	public void TraceError(String in_sErrorWithFormat, String in_Data, EBCDICI in_Ebcdic, Throwable in_Ex)
	{
		// Unlike TraceProgError this goes through Trace and is dropped when tracing is off;
		// TraceError("disk full") traces "Error: disk full".
		Trace("Error: " + in_sErrorWithFormat, in_Data, in_Ebcdic, in_Ex);
	}

	/**
	 * Forward a trace item with time stamp, thread summary and indentation
	 */
	protected void TraceIt(String in_sMsg, Throwable in_Exception)
	{
		String Msg = "";
		// The lock guards LastThreadCode and LastThreadName, which every tracing thread compares
		// and updates here.
		synchronized (this)
		{

			////////////////////////
			// for system output, when stack traces occur, clear current indent level
			////////////////////////
			if ((in_Exception != null) && (Indenter != null))
				Indenter.ClearIndentation();

			Msg = BASUTIL.TimeStamp();

			if (ThreadSummary)
			{
				String ThreadName = Thread.currentThread().getName();
				int ThreadCode = Thread.currentThread().hashCode();

				// Threads are told apart by hashCode; -1 means no thread has traced yet, so the
				// first change gives only an opening marker.
				if (ThreadCode != LastThreadCode)
				{
					// Example: after thread "A" traced, a message from "B" gets "     </A>", two
					// blank lines and "     <B>" placed before its time stamp.
					StringBuffer ThreadBuf = new StringBuffer();
					if (LastThreadCode != -1)
					{
						ThreadBuf.append("     </");
						ThreadBuf.append(LastThreadName);
						ThreadBuf.append(">\n");
					}

					ThreadBuf.append("\n\n");
					ThreadBuf.append("     <");
					ThreadBuf.append(ThreadName);
					ThreadBuf.append(">\n");

					// keep them together, or it may get interrupted
					Msg = ThreadBuf.toString() + Msg;

					LastThreadCode = ThreadCode;
					LastThreadName = ThreadName;
				}
			}
		}

		// Indentation is applied to the message text only, after the time stamp was taken and
		// outside the lock.
		if (Indenter != null)
		{
			in_sMsg = Indenter.FormIndentedString(in_sMsg);
		}

		// Time stamp and any thread markers come first, then the indented message.
		TraceBuffer.LogTraceMsg(Msg + in_sMsg, in_Exception);

	} // TraceIt() 

	/**
	 * Sends the message to the stream without a time stamp
	 */
	public final void TraceNoTimeStamp(String in_sMsg)
	{
		if (!IsTrace())
			return;

		// Like TraceBlankLine, no time stamp, thread marker or indentation is added.
		TraceBuffer.LogTraceMsg(in_sMsg, null);
	} // TraceNoTimeStamp()

	//////////////////////////////////////////////////////
	// Tracing method specifically for programming errors / dev issues;
	// traces even when tracing is off
	//////////////////////////////////////////////////////
	public void TraceProgError(String in_sErrorMsg, Throwable in_Exception)
	{
		// Ignores the tracing flag, so programming errors are always written.
		TraceIt("Error: " + in_sErrorMsg, in_Exception);
	}

	/**
	 * Assumes an indenter - reset any indentation levels to the associated stream
	 */
	public void UnIndent()
	{
		if (Indenter != null)
			Indenter.UnIndent();

	} // UnIndent()

	/**
	 * Owns the optional buffering; the COMMANDQUEUE it creates with itself as owner calls back
	 * ExecuteCommand with each queued item.
	 */
	private class TraceBufferHandler extends COMMANDQUEUEOWNERA
	{

		/**
		 *	Whether we are using buffered mode or not underneath the covers
		 */
		private boolean Buffered = false;

		/**
		 *	object used to maintain command buffer
		 */
		private COMMANDQUEUE CmdQueue;

		/** Trace object handed to the command queue */
		private MCTRACE FakeMC;

		/**
		 * Calls back into the enclosing TRACE so subclass output overrides are used.
		 */
		private void DoLogTraceMsg(String Msg, Throwable in_Exception)
		{
			This.LogTraceMsg(Msg, in_Exception);
		}

		/**
		 * Logs a trace message; if buffered, the message is queued and
		 * written later on the queue's thread
		 * <br><br>
		 * @param	in_sMsg		Message to send across
		 */
		protected void LogTraceMsg(String in_sMsg, Throwable in_Exception)
		{
			synchronized (this)
			{
				if (Buffered)
				{
					// The item holds the message and exception until the queue writes them;
					// ExecuteCommand ignores the -1 function code.
					CmdQueue.AddItem(-1, new TraceItem(in_sMsg, in_Exception));
					return;
				}
			}
			DoLogTraceMsg(in_sMsg, in_Exception);
		}

		/** Writes a queued trace item */
		public Object ExecuteCommand(int in_iFuncCode, Object in_Data, COMMANDQUEUE cmdq)
		{
			// LogTraceMsg queues only TraceItem objects, so this cast holds.
			TraceItem Item = (TraceItem) in_Data;
			DoLogTraceMsg(Item.Msg, Item.E);

			// doesn't return anything now
			return (null);
		}

		/** Turns buffered tracing on or off */
		private synchronized void SetBuffered(boolean in_bBuffered, boolean in_ForceSync)
		{
			if (in_bBuffered)
			{
				// Turning buffering on while already on keeps the existing queue and ignores the
				// new ForceSync value.
				if (!Buffered)
				{
					// FakeMC is created once and reused by every later queue.
					if (FakeMC == null)
						FakeMC = new MCTRACE(false);
					CmdQueue = new COMMANDQUEUE(this, 4, in_ForceSync, "Trace Buffer", FakeMC);
				}
			}
			else
			{
				if (Buffered)
				{
					// we only want to issue this message if using buffered mode
					DoLogTraceMsg("**********************\nStopping trace buffer", null);

					// The closing marker above is written directly, not queued, before
					// StopQueue(true) is called and the queue is dropped.
					CmdQueue.StopQueue(true);
					CmdQueue = null;
				}
			}

			// Buffered changes only after the queue is ready or stopped, and the method is
			// synchronized so two switches cannot interleave.
			Buffered = in_bBuffered;

		} // SetBuffered()

		/**
		 * Message and optional exception held in the queue until written
		 */
		private class TraceItem
		{
			/** Message to log */
			private String Msg;
			/** optional exception to write */
			private Throwable E;

			private TraceItem(String in_Msg, Throwable in_Exception)
			{
				Msg = in_Msg;
				E = in_Exception;
			} // TraceItem()

		} // TraceItem()

	} // Trace Buffer Handler object
}
