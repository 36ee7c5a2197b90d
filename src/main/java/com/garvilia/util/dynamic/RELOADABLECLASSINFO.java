package com.garvilia.util.dynamic;

import java.lang.ref.WeakReference;

/**
 * Encapsulates an object that has been loaded. It tries to keep as weak a hold on the object as possible, via a
 * weak reference, so that if it stops being used, it can be gc'd... but whoever is holding this will find out...
 */

public class RELOADABLECLASSINFO
	{
	/** Version number of the class that was loaded */
	private int Version;
	/** Name of the given class */
	private String Classname;
	/** Description given by the loaded class */
	private String Description;

	/** Weak reference to the LoadedObject */
	private WeakReference LoadedObject;

	/**
	 * @param n_loadedObject
	 * @param n_version
	 * @param n_className
	 * @param n_description
	 */
	public RELOADABLECLASSINFO( RELOADABLECLASSI n_loadedObject, int n_version, String n_className,
			String n_description )
		{
		super();

		// Record instance variables
		this.LoadedObject = new WeakReference( n_loadedObject );
		this.Version = n_version;
		this.Classname = n_className;
		this.Description = n_description;

		// That ought to do it!
		return;
		}

	/**
	 * Returns the classname
	 * 
	 * @return
	 */
	public String GetClassname()
		{
		return Classname;
		}

	/**
	 * Returns description given by the loaded object ( at the time of loading )
	 * 
	 * @return
	 */
	public String GetDescription()
		{
		return Description;
		}

	/**
	 * Returns the loaded object ( if it is still in existence )
	 * 
	 * @return
	 */
	public RELOADABLECLASSI GetLoadedObject()
		{
		return (RELOADABLECLASSI)LoadedObject.get();
		}

	/**
	 * Returns the version of the given class ( which was loaded )
	 * 
	 * @return
	 */
	public int GetVersion()
		{
		return this.Version;
		}

	/**
	 * Implement the toString method
	 */
	@Override
	public String toString()
		{
		StringBuilder build = new StringBuilder();
		build.append( "RELOADABLECLASSINFO:" );
		build.append( " Name ( " ).append( this.Classname ).append( " )" );
		build.append( " Version (" ).append( this.Version ).append( ")" );
		build.append( " Description: ( " ).append(  this.Description ).append( " )" );
		build.append("  Reference? (").append(GetLoadedObject() != null).append(")");
		return build.toString();
		}
	}
