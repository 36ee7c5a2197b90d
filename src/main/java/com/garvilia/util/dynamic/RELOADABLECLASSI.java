package com.garvilia.util.dynamic;

/**
 * Classes implementing this interface should be designed to prepare for removal of itself and should also be able to
 * pass its data over to a newer version ( i.e., data captured from previous version and used to initialize the newer
 * variant of itself ). In order to do this, the actual NAME of the class is all that is really necessary. Then one can
 * load it dynamically from it's old source. A DYNAMICLASSLOADER can do this.
 */

public interface RELOADABLECLASSI extends VERSIONEDCLASSI
	{
	/**
	 * Called near-immediately prior to calling Unload() and terminating the class (i.e., gc's the object) If the
	 * implementing class wants to do some cleanup, this is the best place to do it.
	 */
	public void PrepareForUnload();

	/**
	 * Last method the JclassLoader will call when loading (or reloading) the class. After this call, the object should be forgotten (i.e., it is probably after this call that it will be put in a cross-the-bridge-you-cannot-cross-back cache)
	 */
	public void Unload();

	/**
	 * Should return reload data in any form. It's being used to pass information along from one version of the object to another. .. If this information is a fairly note-able size (i.e., > 256 bytes) then make sure someone knows that you are gonna be hogging up resources or something. .. While I generally like to do in-ram operations as much as possible, this should be used carefully as it isn't GC friendly...
	 * 
	 * @return
	 */
	public Object GetReloadData();

	/**
	 * Allows passage of info from an older version of the object ( with the given version number ) into the current version.
	 * 
	 * @param reloadData
	 */
	public void ReLoadPreviousData( Object reloadData );
	}
