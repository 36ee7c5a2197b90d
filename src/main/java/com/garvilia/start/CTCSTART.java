/*
 * Applet entry point that passes itself, as the parameter source, to APPSTART.DownloadAndRun under
 * the name CTCStart.
 */
package com.garvilia.start;

import com.garvilia.util.MCTRACE;
import com.garvilia.util.applet.APPLET;

public class CTCSTART extends APPLET
{
	protected void CreateApp(MCTRACE mc)
	{
		APPSTART.DownloadAndRun(GetAppletName(), this, mc);
	}

	protected String GetAppletName()
	{
		return "CTCStart";
	}

}
