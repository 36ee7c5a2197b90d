/*
 * Callback contract that receives a raw List of the references that changed.
 */
package com.garvilia.util.callback;

import java.util.List;

public interface CALLLISTI
{
	public void Callback(List changedCallbackReferences);
}
