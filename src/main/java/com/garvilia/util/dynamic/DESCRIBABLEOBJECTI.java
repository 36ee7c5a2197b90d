package com.garvilia.util.dynamic;

/**
 * Describable object.
 * To be implemented by any describable object.
 * 
 *
 */
public interface DESCRIBABLEOBJECTI {

	/**
	 * Get description of this object.
	 *
	 */
	public String GetDescription();
}
