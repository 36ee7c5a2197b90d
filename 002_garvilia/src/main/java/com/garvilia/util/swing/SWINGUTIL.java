package com.garvilia.util.swing;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
Swing utility methods.
*/
public final class SWINGUTIL {

	/**
	Executes given runnable on the event dispatch thread.
  @return true if the runnable was queued as an event
  dispatch thread event; it's false if the runnable was simply executed
  synchronously (because the caller is already on the event dispatch thread).
	*/
	public static boolean InvokeOnEventDispatchThread(Runnable runner) {

    boolean queuedForLater = false;

    if (IsEventDispatchThread())

      // Already on the event dispatch thread -- execute synchronously
      runner.run();

    else {

      // Queue for execution on the event dispatch thread
      SwingUtilities.invokeLater(runner);
      queuedForLater = true;

    }

		return queuedForLater;

	}

	/**
	Returns true if running in event dispatch thread; also true if the
	check fails.
	@return True if running in event dispatch thread.
	*/
	public static boolean IsEventDispatchThread() {

		boolean eventThread = true;

		try {

			eventThread = SwingUtilities.isEventDispatchThread();

		} catch (Throwable e) { }

		return eventThread;

	}

	/**
	Sets the native L&F.
	*/
	public static void SetLookAndFeel() {

		try {

			String lookAndFeel = UIManager.getSystemLookAndFeelClassName();
			UIManager.setLookAndFeel(lookAndFeel);

		} catch (Exception e) { }

	}

}
