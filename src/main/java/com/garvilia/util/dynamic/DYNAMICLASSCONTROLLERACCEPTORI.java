package com.garvilia.util.dynamic;

/**
 * Mark objects as able to accept a DYNAMICLASSCONTROLLER.
 * 
 *
 */
public interface DYNAMICLASSCONTROLLERACCEPTORI {
	
	/**
	 * Set the dynamic class controller.
	 */
	public void SetDynamiclassController(DYNAMICLASSCONTROLLER controller);

}
