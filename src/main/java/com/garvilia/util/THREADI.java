package com.garvilia.util;

/**
 * Classes should implement the following interface if they want any calling
 * thread to be able to give them a means of calling back a method in a
 * separate thread / context
 */
public interface THREADI
{
	/** Receiving thread implements this method */
	void RunInThread(int in_iFunc, Object in_Data);
}
