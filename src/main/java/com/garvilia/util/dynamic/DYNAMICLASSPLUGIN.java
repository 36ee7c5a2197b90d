package com.garvilia.util.dynamic;

import com.garvilia.util.BASEOBJ;
import com.garvilia.util.DIRCMDS;
import com.garvilia.util.LOGOBJ;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.TRACERI;
import com.garvilia.xml.XMLBLDR;
import com.garvilia.xml.XMLPROPERTY;
import com.garvilia.xml.XMLTOOLS;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates the data associated with a class as represented by an XML (.plx) file from which we will try to load
 * that class. It also implements methods for finding and returning plugins from the file system.
 */

public class DYNAMICLASSPLUGIN extends LOGOBJ
	{
	// CONSTANTS
	/** Java file extension */
	private static final String EXT_JAVA = ".java";
	/** Plugin XML file extension */
	private static final String EXT_PLUGIN = ".plx";
	/** Current version for plugins */
	private static final int CURRENT_VERSION = 1;
	/** Name of the main node in the plugin dic */
	private static final String X_CTCPlugin = "CTCPlugin";
	/** Name of the LoadAtStartup attr in the main node in the dic */
	private static final String X_CTCPlugin_ATTR_LoadAtStartup = "LoadAtStartup";
	/** Name of the Version attr in the main node in the dic */
	private static final String X_CTCPlugin_ATTR_Version = "Version";
	/** XML Tag for a description of the plugin */
	private static final String X_Description = "Description";
	/** XML Tag for the ObjectID value */
	private static final String X_ObjectID = "ObjectID";
	/** XML Tag for the minimum program version the plugin can be loaded by */
	private static final String X_RequiredProgramVersion = "RequiredProgramVersion";
	/** XML Tag for the LoadPath (location of the java file that will be loaded if specified as a source file, or location of the class name that will be loaded if it's a class file) */
	private static final String X_LoadPath = "LoadPath";
	/** XML Tag for the OPTIONAL path to the source code of LoadPath, so the programmer can see the source code related to the plugin */
	private static final String X_JavaSourcePath = "JavaSourcePath";
	/** XML Tag for a list of paths (separated by Java's File.pathSeparator) which point to additional libraries that have to be present */
	private static final String X_AdditionalLibraryPaths = "AdditionalLibraryPaths";
	/** XML Tag for the settings for this plugin... Plugins are free to accept/parse whatever they see in their own way... */
	private static final String X_Settings = "Settings";

	// DATA MEMBERS
	/** Format version exhibited by file */
	private int Version;
	/** If true, then we will load at startup */
	private boolean LoadAtStartup;
	/** Required program version ( defaults to -1 ) */
	private int RequiredProgramVersion;
	/** Local DIRCMDS object. This should always point to the directory where the plugin is found. */
	private DIRCMDS DirLocation;
	/** Filename where we found the plugin */
	private String Filename;
	/** Plugin description */
	private String Description;

	/** Path to load from ( either class name or source file ) */
	private String LoadPath;
	/** (OPTIONAL) Path to java source code (programmer-centric information) */
	private String JavaSourcePath;
	/** List of library paths that we must check into */
	private String AdditionalLibraryPaths;

	private String ObjectID;
	/** Related settings for this object */
	private XMLPROPERTY Settings;

	/** Actual instantiated object that will be used by the calling app */
	private Object CreatedObject;

	/**
	 * Construct the DYNAMICLASSPLUGIN OBJECT from the given XML propery tree
	 * 
	 * @param dirLocation
	 * @param filename
	 * @param prop
	 * @param mc
	 */
	private DYNAMICLASSPLUGIN( DIRCMDS dirLocation, String filename, XMLPROPERTY prop, MCTRACE mc )
		{
		super( "DYNAMICLASSPLUGIN", mc );

		// Put params in data elements
		this.DirLocation = dirLocation;
		this.Filename = filename;

		// Initialize our logger
		InitLogger();

		// Decode all the relevant data
		DecodePluginXML( prop );

		return;
		}

	/**
	 * Create a DYNAMICLASSPLUGIN object from the given filename. If an object cannot be found this method will log the error and return null.
	 * 
	 * @param filename
	 * @param dir
	 * @param tracer
	 * @return
	 */
	public static DYNAMICLASSPLUGIN CreatePluginFromFile( String filename, DIRCMDS dir, TRACERI tracer )
		{
		final String fName = "CreatePluginFromFile";
		MCTRACE mc = GetMC(tracer);
		DYNAMICLASSPLUGIN plugin = null;
		String contents = dir.ReadFile( filename, fName );
		if ( contents != null )
			{
			// GOOD LUCK - even if "contents" is just empty we will proceed anyway...
			/*
			 * With contents of the file in hand, we have to check whether we are dealing with an actual plugin (i.e., in XML format) or if this is a spoof of a file
			 * (probably a data file) that happens to be in the same directory as plugins.
			 */

			/* If the file contains the <ReplaceWithBase> marker, the contents of the shared file are substituted in its place so that "common" functionality
			 * can be combined with instance specific functionality in our own file.
			 */
			String sharedContents = dir.ReadFile( "sharedtimslistdownloader.txt", fName );
			int splitLoc = contents.indexOf( "<ReplaceWithBase>" );
			if ( sharedContents != null && splitLoc >= 0 )
				{
				contents = contents.substring( 0, splitLoc ) + sharedContents + contents.substring( splitLoc + 17 );
				}

			XMLPROPERTY prop = XMLBLDR.ParseProperty( contents, mc );
			if ( prop != null )
				{
				// Alright, we are golden--This is an actual plugin
				plugin = new DYNAMICLASSPLUGIN( dir, filename, prop, mc );
				}
			else
				{
				BASEOBJ.TraceError( fName + ": Plugin file was not in XML format ( " + filename + " )", tracer );
				}
			}
		else
			{
			BASEOBJ.TraceError( fName + ": Plugin file not found (" + filename + ")", tracer );
			}

		return plugin;
		}

	/**
	 * Decodes the plugin XML * assumes PLUGIN XML has been successfully loaded into "prop"
	 * 
	 * @param prop
	 */
	private void DecodePluginXML( XMLPROPERTY prop )
		{
		final String fName = "DecodePluginXML";

		// First, get the version of the plugin file.
		int version = prop.GetAttrInt( X_CTCPlugin_ATTR_Version );
		if ( version > 0 )
			{
			if ( version > CURRENT_VERSION )
				{
				// The given version is higher than we can currently handle
				version = CURRENT_VERSION;
				TraceError( fName + ": Warning - Attempting to load a plugin that is configured to be a format that is newer than we understand...  Will load at level (" + version + ")\n" + XMLTOOLS.ShowTree( prop ) ); 
				}

			// We currently have a resource that can handle the given version
			switch ( version )
				{
				case 1:
					DecodePluginXML_1( prop);
					break;
				default:
					// Should never get here!!!
					Throw("Default version is not supported.");
				}
			}
		else
			{
			Throw( "Version not set in plugin xml:\n" + XMLTOOLS.ShowTree( prop ) );
			}

		this.Version = version;
		}

	/**
	 * Decode Version 1 plugin file
	 * 
	 * @param prop
	 */
	private void DecodePluginXML_1( XMLPROPERTY prop )
		{
		final String fName = "DecodePluginXML_1";

		this.LoadAtStartup = prop.GetAttrBool( X_CTCPlugin_ATTR_LoadAtStartup );
		this.Description = prop.GetPropertyValue( X_Description );

		this.RequiredProgramVersion = prop.GetPropertyValueInt( X_RequiredProgramVersion, -1 );
		this.LoadPath = prop.GetPropertyValue( X_LoadPath );
		this.JavaSourcePath = prop.GetPropertyValue( X_JavaSourcePath );
		this.AdditionalLibraryPaths = prop.GetPropertyValue( X_AdditionalLibraryPaths );
		this.ObjectID = prop.GetPropertyValue( X_ObjectID );

		// Will be null if they didn't set settings
		this.Settings = prop.GetProperty( X_Settings );

		AssertString( this.LoadPath, "LoadPath is required" );

		// ...that's enough.. Lots of settings are just handled when they are needed.
		return;
		}

	/**
	 * Identifies any valid plugin files in the given directory.
	 * 
	 * @param dir
	 * 
	 * @return Array of DYNAMICLASSPLUGIN objects found ( * This method is tolerant - if there is an error loading a given individual file, it will log it and ignore that particular file, possibly returning an array of other plugins )
	 */
	public static DYNAMICLASSPLUGIN[] FindAllPlugins( DIRCMDS dir, TRACERI tracer )
		{
		return FindPlugins( dir, false, tracer );
		}

	/**
	 * 
	 * @param dir
	 * @param startupPluginsOnly
	 *            If true, then only those plugins that are configured as startup-loadable (is-AutoLoadAtStartup) will be returned. If false, all plugins that could be found will be returned.
	 * @param tracer
	 * @return
	 */
	private static DYNAMICLASSPLUGIN[] FindPlugins( DIRCMDS dir, boolean startupPluginsOnly, TRACERI tracer )
		{
		final String fName = "FindPlugins";
		tracer.TraceCall( fName );
		boolean allPlugins = !startupPluginsOnly;
		List plugins = new ArrayList();

		// List every plugin file in the directory
		String[] pluginFilenames = dir.ListFiles( "*" + EXT_PLUGIN, fName );
		for ( int i = 0; i < pluginFilenames.length; i++ )
			{
			String filename = pluginFilenames[ i ];
			DYNAMICLASSPLUGIN plugin = null;
			try
				{
				plugin = CreatePluginFromFile( filename, dir, tracer );
				}
			catch ( RuntimeException e )
				{
				BASEOBJ.TraceError( fName + ": Unable to load plugin file ( " + filename + " ): " + e, tracer );
				}
			if ( plugin != null && ( allPlugins || plugin.IsLoadAtStartup() ) )
				{
				// Found one to save...
				plugins.add( plugin );
				}
			}

		if ( plugins.size() > 0 )
			{
			tracer.Trace( fName + ": Found (" + plugins.size() + ") plugin(s)" );
			}
		return (DYNAMICLASSPLUGIN[])plugins.toArray( new DYNAMICLASSPLUGIN[ 0 ] );
		}

	/**
	 * Identifies any valid startup plugin files in the given directory.
	 * 
	 * @param dir
	 * 
	 * @return Array of DYNAMICLASSPLUGIN objects that should be loaded at startup ( * This method is tolerant - if there is an error loading a given individual file, it will log it and ignore that particular file, possibly returning an array of other plugins )
	 */
	public static DYNAMICLASSPLUGIN[] FindStartupPlugins( DIRCMDS dir, TRACERI tracer )
		{
		return FindPlugins( dir, true, tracer );
		}

	/**
	 * Returns list of additional library paths (separated by File.pathSeparator in the plugin file) needed for this plugin.
	 * 
	 * @return
	 */
	public String[] GetAdditionalLibraryPaths()
		{
		String[] paths = null;
		if ( IsStringSet( this.AdditionalLibraryPaths, true ) )
			{
			paths = STRUTIL.Split( this.AdditionalLibraryPaths.trim(), File.pathSeparator );
			}

		return paths;
		}

	public String GetAdditionalLibraryPathsString()
		{
		return this.AdditionalLibraryPaths;
		}

	/**
	 * @return Returns the createdObject.
	 */
	public Object GetCreatedObject()
		{
		return CreatedObject;
		}

	/**
	 * @return Returns the description.
	 */
	public String GetDescription()
		{
		return Description;
		}

	/**
	 * @return Returns the dirLocation.
	 */
	public DIRCMDS GetDirLocation()
		{
		return DirLocation;
		}

	/**
	 * @return Returns the filename.
	 */
	public String GetFilename()
		{
		return Filename;
		}

	/**
	 * @return Returns the sourcePath.
	 */
	public String GetJavaSourcePath()
		{
		return JavaSourcePath;
		}

	/**
	 * @return Returns the loadPath.
	 */
	public String GetLoadPath()
		{
		return LoadPath;
		}

	/**
	 * @return Returns the objectID.
	 */
	public String GetObjectID()
		{
		return ObjectID;
		}

	/**
	 * @return Returns the RequiredProgramVersion.
	 */
	public int GetRequiredProgramVersion()
		{
		return RequiredProgramVersion;
		}

	/**
	 * @return Returns the settings.
	 */
	public XMLPROPERTY GetSettings()
		{
		return Settings;
		}

	/**
	 * Returns version of plugin file (format version)
	 * 
	 * @return
	 */
	public int GetVersion()
		{
		return Version;
		}

	/**
	 * @return Returns the loadAtStartup.
	 */
	public boolean IsLoadAtStartup()
		{
		return LoadAtStartup;
		}

	/**
	 * Returns true if the LoadPath indicates that this is a java class
	 * 
	 * @return
	 */
	public boolean LoadPathIndicatesAJavaClass()
		{
		return !LoadPathIndicatesAJavaFile();
		}

	/**
	 * Returns true if the LoadPath indicates that this path to a java file
	 * 
	 * @return
	 * @see EXT_JAVA
	 */
	public boolean LoadPathIndicatesAJavaFile()
		{
		return STRUTIL.EndsWithIgnoreCase( this.LoadPath, EXT_JAVA );
		}

	/**
	 * Classloaded objects will be stored here to keep them in memory from being removed
	 * 
	 * @param obj
	 * @see createdObject
	 */
	public void SetCreatedObject( Object obj )
		{
		this.CreatedObject = obj;
		return;
		}

	/**
	 * Implement the toString method
	 */
	@Override
	public String toString()
		{
		StringBuilder build = new StringBuilder();
		build.append( ClassID() ).append( ": " );
		build.append( "File ( " ).append( this.Filename ).append( " ) " );
		build.append( "LoadPath: ( " ).append( GetLoadPath() ).append( " )" );
		return build.toString();
		}
	}
