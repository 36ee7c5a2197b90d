package com.garvilia.util;

/**
Implemented by elements that are told when a change to them was undone.

*/

public interface UNDOABLEELEMENTI
{
	public void Undone();
}
