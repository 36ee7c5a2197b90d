package com.garvilia.util.dynamic;

/**
 * Interface implemented by all classes that have some sort of version number to them. This is used primarily with
 * objects that are reloaded dynamically.
 */
public interface VERSIONEDCLASSI extends DESCRIBABLEOBJECTI
	{
	/** Indicates that the object did not implement this interface (or that we couldn't find the class) */
	public static final int OBJECT_DOES_NOT_IMPLEMENT_VERSIONEDCLASSI = -1;
	/** Indicates the object was null */
	public static final int OBJECT_IS_NULL = -2;

	/**
	 * Return the version of the given object. Note that we are only using integers here because every major version of this class will be new... no reason to track more levels.
	 * 
	 * @return
	 */
	public int GetVersion();
	}
