package com.garvilia.util.dynamic;

/**
 * Classes implementing this class can accept an ObjectID at a later point in their lives. This can be useful for classes that are loaded via their plugin xml file, from which they can obtain their ObjectIDs IF this class is implemented. This can also be useful for classes that register themselves with some sort of global management class (think: is-a "keeper").
 */
public interface ObjectIDAcceptorI
	{
	/**
	 * @param objectID
	 *            ObjectID that is set to the class for later reference. (May be null!) *NOTE - the objectID VALUE need not (does not have to) be recognized by the class, although it usually will be the case that it is a recognized value. This allows a class to tell the caller how to be identified in case the originating parent (which might be some sort of global manager) is unaware that the object has been reloaded since.
	 */
	public void SetObjectID( String objectID );

	/**
	 * Returns the last value set to SetObjectID()..
	 * 
	 * @return
	 */
	public String GetPreviouslySetObjectID();
	}
