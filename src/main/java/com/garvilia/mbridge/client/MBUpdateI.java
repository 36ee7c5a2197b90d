package com.garvilia.mbridge.client;

/**
 * This interface is implemented by a GUI component that shows
 * status during a long running routine.
 */
public interface MBUpdateI 
{
	/**
	 * The implementation should update its UI to reflect the current activity
	 * @param statusText		current activity
	 * @param percentComplete   progress of the activity
	 */
	public void UpdateStatus(String statusText, int percentComplete);
}
