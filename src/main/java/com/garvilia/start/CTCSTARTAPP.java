/*
 * Desktop entry point: main picks an application name from the command line, and CreateApp passes
 * this object, as the parameter source, to APPSTART.DownloadAndRun.
 */
package com.garvilia.start;

import com.garvilia.util.MCTRACE;
import com.garvilia.util.application.APPLICATION;

public class CTCSTARTAPP extends APPLICATION
{
	public static final String APP_NAME = "CTCStart";

	public CTCSTARTAPP(String[] args, String appName)
	{
		super(appName, args, 5);
	}

	protected void CreateApp(MCTRACE mc)
	{
		// Uses the fixed APP_NAME here, whatever name main passed to the constructor.
		APPSTART.DownloadAndRun(APP_NAME, this, mc);
	}

	public static void main(String[] args)
	{
		String app = APP_NAME;
		// The -F match ignores case, and the last -F that has a value after it wins; {"-f","Tool"}
		// gives Tool. A lone argument is skipped because -F needs a value.
		if(args != null && args.length > 1)
			for(int i = 0; i < args.length; i++)
				if("-F".equalsIgnoreCase(args[i]) && i + 1 < args.length)
					app = args[i + 1];

		System.out.println("Start with app name " + app);

		// Only the chosen name reaches the superclass; the command-line arguments themselves are
		// not passed on.
		String[] noArgs = new String[0];
		new CTCSTARTAPP(noArgs, app);
	}
}
