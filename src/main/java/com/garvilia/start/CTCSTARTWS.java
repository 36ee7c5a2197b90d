/*
 * Web Start entry point: main builds the launcher as ctcstart with its arguments, and CreateApp
 * runs APPSTART.DownloadAndRun as CTCStart.
 */
package com.garvilia.start;

import com.garvilia.util.MCTRACE;
import com.garvilia.util.application.WEBSTART;

public class CTCSTARTWS extends WEBSTART
{
		public CTCSTARTWS(String name, String[] args)
		{
			super(name, args);
		}
		
		protected void CreateApp(MCTRACE mc)
		{
			APPSTART.DownloadAndRun("CTCStart", this, mc);
		}
		
		public static void main(String[] args)
		{
			new CTCSTARTWS("ctcstart", args);
		}

}
