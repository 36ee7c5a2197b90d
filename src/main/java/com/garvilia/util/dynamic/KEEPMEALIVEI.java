package com.garvilia.util.dynamic;

/**
 * This interface can be applied to any object that might hold a DETECTACHANGE object to make sure that it does not
 * become removed at a bad time.
 */
public interface KEEPMEALIVEI
	{
	}
