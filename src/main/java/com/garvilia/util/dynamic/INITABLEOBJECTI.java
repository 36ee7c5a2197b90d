package com.garvilia.util.dynamic;

/**
 * Defines an object that can be initialized in a standardized manner
 */
public interface INITABLEOBJECTI
	{
	public void Init();
	}
