package com.garvilia.util;

/**
The methods every trace implements:<br>
<blockquote>
	<pre>
	Trace(msg)
	Trace(msg, throwable)
	TraceCall(msg)
	TraceError(msg)
	TraceError(msg, throwable)
	TraceError(class, function, throwable)
	TraceStack(msg)
	</pre>
</blockquote>
*/

public interface TRACERI
{
	public void Trace(String s);

	public void Trace(String msg, Throwable th);

	public void TraceCall(String s);

	public void TraceError(String s);

	public void TraceError(String s, Throwable th);

	public void TraceError(String lClass, String fxName, Throwable xcp);

	public void TraceStack(String s);
}
