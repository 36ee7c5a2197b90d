/*
 * Static Swing helpers that run code on the event dispatch thread and install the look and feel
 * named by the LookAndFeelClassName parameter. A missing parameter or the value System selects the
 * platform look and feel. Nimbus gets padding and margin overrides before it is installed.
 */
package com.garvilia.util.swing;

import com.garvilia.util.MCTRACE;
import com.garvilia.util.SYSACCESS;

import java.awt.Frame;
import java.awt.Insets;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public final class SWINGUTIL
{
	/**
	 * Runs the task at once when already on the event thread and queues it otherwise; returns true
	 * only when queued, meaning the work has not happened yet on return.
	 */
	public static boolean InvokeOnEventDispatchThread(Runnable runner)
	{
		boolean queuedForLater = false;

		if (IsEventDispatchThread())
		{
			runner.run();
		} else
		{
			SwingUtilities.invokeLater(runner);
			queuedForLater = true;
		}

		return queuedForLater;
	}

	public static boolean IsEventDispatchThread()
	{
		// Stays true if the check throws, so InvokeOnEventDispatchThread then runs the task
		// directly.
		boolean eventThread = true;
		try
		{
			eventThread = SwingUtilities.isEventDispatchThread();
		}catch (Throwable e)
		{
		}
		
		return eventThread;
	}

	public static void SetLookAndFeel(MCTRACE mc)
	{
		SetLookAndFeel(mc, null);
	}

	public static void SetLookAndFeel(MCTRACE mc, Frame frame)
	{
		try
		{
			SYSACCESS sys = mc.GetSys();
			String lookAndFeelClassName = sys.GetParameter("LookAndFeelClassName", null );
			if (lookAndFeelClassName == null || lookAndFeelClassName.equalsIgnoreCase("System"))
			{
				String lookAndFeel = UIManager.getSystemLookAndFeelClassName();
				mc.Trace("SWINGUTIL.SetLookAndFeel using default lookAndFeel:" +lookAndFeel );
				UIManager.setLookAndFeel(lookAndFeel);
			}
			else
			{
				if (lookAndFeelClassName.equals("javax.swing.plaf.nimbus.NimbusLookAndFeel"))
				{
					// Removes combo box padding and inner margins and gives buttons margins of 3
					// above and below and 14 at each side.
					UIManager.put("ComboBox.padding",new Insets(0, 0, 0, 0));
					UIManager.put("ComboBox:\"ComboBox.arrowButton\".size", new Integer(10));
					UIManager.put("ComboBox:\"ComboBox.listRenderer\".contentMargins",new Insets(0, 0, 0, 0));
					UIManager.put("ComboBox:\"ComboBox.textField\".contentMargins",new Insets(0, 0, 0, 0));
					UIManager.put("Button.contentMargins",new Insets(3, 14, 3, 14));
					UIManager.put("TextPane.contentMargins",new Insets(0, 0, 0, 0));
					
				}
				mc.Trace("SWINGUTIL.SetLookAndFeel lookAndFeelClassName:" + lookAndFeelClassName);
				UIManager.setLookAndFeel(lookAndFeelClassName);
			}
			// Components already built keep the old look until their tree is updated; pack then
			// resizes the frame to the new preferred sizes.
			if (frame != null)
			{
				SwingUtilities.updateComponentTreeUI(frame);
				frame.pack();
			}
		}catch (ClassNotFoundException e1)
		{
			// A class name that cannot be loaded falls back to the platform look and feel, and a
			// failure there is ignored.
			try
			{
				String lookAndFeel = UIManager.getSystemLookAndFeelClassName();
				mc.Trace("SWINGUTIL.SetLookAndFeel using default lookAndFeel:" +lookAndFeel );			
				UIManager.setLookAndFeel(lookAndFeel);
			}catch (Exception e2)
			{
			}
		}catch (Exception e)
		{
			// Any other failure is only traced, and whatever look and feel is installed at that
			// point stays.
			mc.Trace("SWINGUTIL.SetLookAndFeel Exception:",e);
		}
		// Traced on every path so the log shows which look and feel ended up active.
		mc.Trace("SWINGUTIL.SetLookAndFeel LookAndFeel:" + UIManager.getLookAndFeel());
	}
}
