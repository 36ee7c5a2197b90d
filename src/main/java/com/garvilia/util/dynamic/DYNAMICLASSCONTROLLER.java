/*
 * Compiles Java sources into a "dynamic" subdirectory of the program directory, creates objects
 * from there or from the program's own classpath, and tracks the objects so that a later load with
 * the same key can replace them. Creation requests pass through the public methods to the loader,
 * and each resulting object then goes through Toolbox.InitializeObject, which injects references,
 * registers reloadable objects and records keep-alive and weak tracking. Reloadable objects are
 * stored in ReloadableClassData entries keyed by class name and optional object ID. Loading a new
 * object under an existing key first unloads the old one and passes its reload data to the
 * successor. Compilation needs a compiler path, which the constructor reads from system
 * parameters.
 */
package com.garvilia.util.dynamic;

import com.garvilia.util.CMDSHELL;
import com.garvilia.util.DIRCMDS;
import com.garvilia.util.LOGOBJ;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.RESULTOBJ;
import com.garvilia.util.STRINGCOLLECTION;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.SYSACCESS;
import com.garvilia.util.TRACERI;
import com.garvilia.util.WEAKLIST;
import com.garvilia.util.j12.REFLECTOOLS;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The mission of the DynamiclassController is to be able to compile and load classes according to a program jar inside the classpath
 * and another directory ('dynamic') that is inside the current directory.  Its function is also to retain reloadable objects that
 * are implementations of the RELOADABLECLASSI interface.
 * 
 *
 * <p>
 * <b>Fundamental Attributes:</b>
 * <ul>
 * <li><b>ProgramDir</b> - The base directory of the Program.
 * <li><b>ProgramJarName</b> - The name of the jar for the Program.
 * <li><b>ProgramJarPath</b> - The full path to the program jar for the program.
 * <li><b>(static) DIR_DYNAMIC</b> - The directory inside the ProgramDir where dynamic class files will be loaded from.
 * <li><b>DynamicDir</b> - The directory inside the ProgramDir where dynamic class files will be loaded from.
 * <li><b>CmdShell</b> - The command shell that can be used to manage the dynamic class loading at run time.
 * <li><b>CompilerPath</b> - The path to the compiler to be used in loading dynamic class files.
 * <li><b>GlobalAdditionalLibraryPaths</b> - Additional library paths in a String to be used by the loader for every operation.
 * <li><b>MainProgramReference</b> - The controller maintains a memory reference to the main program, passed in at construction.
 * </ul>
 */
public class DYNAMICLASSCONTROLLER extends LOGOBJ
{
	private static final boolean DEBUG = false;
	private static final String DIR_DYNAMIC = "dynamic";

	/**
	 * Inner helper that reads and writes this controller's fields; the constructor calls
	 * LocateProgramJar on it before any library path is formed.
	 */
	private Toolbox Tools = new Toolbox();
	
	/**
	 * Passed from Toolbox code as both the tracer for version lookups and the controller handed to
	 * objects that accept one.
	 */
	private DYNAMICLASSCONTROLLER This = this;
	private DIRCMDS ProgramDir;
	private DIRCMDS DynamicDir;
	private String ProgramJarName;
	private String ProgramJarPath;

	private Object MainProgramReference;
	private int ProgramVersion;

	private DYNAMICLASSLOADER DynamiclassLoader;
	private CMDSHELL CmdShell;
	private String CompilerPath;
	private String GlobalAdditionalLibraryPaths = null;

	/**
	 * Maps a reloadable key (class name, or class name plus "_obj_" plus object ID) to the data of
	 * the object currently loaded under that key.
	 */
	private Map ReloadableClasses = new HashMap();
	/**
	 * Hard references, held only for objects that implement KEEPMEALIVEI, so that they stay
	 * reachable after the caller drops them.
	 */
	private List ObjectsToKeepAlive = new ArrayList();
	private WEAKLIST AllCreatedObjects = new WEAKLIST();
	/**
	 * Maps each reloadable object to its ReloadableClassData; a WeakHashMap holds its keys weakly,
	 * so an entry does not by itself keep the object alive.
	 */
	private Map ObjectsToReloadableData = new WeakHashMap();

	public DYNAMICLASSCONTROLLER(DIRCMDS programDir, String programJarName, Object mainProgramReference, int programVersionNumber, CMDSHELL cmdShell, MCTRACE mc)
	{
		super("DYNAMICLASSCONTROLLER", mc);

		AssertReq(programDir, "programDir");
		AssertString(programJarName, "programJarName is required.");
		AssertReq(mainProgramReference, "mainProgramReference");

		InitLogger();
		ProgramDir = programDir;
		// The output directory for every compile and the default source directory.
		DynamicDir = (DIRCMDS) ProgramDir.GetSubDir(DIR_DYNAMIC);
		ProgramJarName = programJarName;
		MainProgramReference = mainProgramReference;
		ProgramVersion = programVersionNumber;

		if (cmdShell != null)
	{
			// The controller wraps the caller's shell only when one is given; otherwise CmdShell
			// stays null.
			CmdShell = DYNAMICLASSCMDSHELL.CreateCommandShell(this, cmdShell);
	}

		// Must run before any compile, because FormLibraryPath puts the located jar at the front
		// of the library path.
		Tools.LocateProgramJar();

		DynamiclassLoader = new DYNAMICLASSLOADER(MC);
		// Sets the compiler path and global library paths from system parameters; later calls to
		// the setters replace these values.
		LoadINISettings();
	}


	public RESULTOBJ CompileJavaFile(String classJavaFilename, String additionalLibraryPaths)
	{
		return CompileJavaFile(classJavaFilename, null, additionalLibraryPaths);
	}



	/**
	 * When javaFileLocationPath is set, it must name an existing directory, or an error result is
	 * returned without compiling. Without it, the source is read from DynamicDir. The class output
	 * always goes to DynamicDir, and a RuntimeException from the loader becomes an error result
	 * rather than propagating.
	 */
	public RESULTOBJ CompileJavaFile(String classJavaFilename, String javaFileLocationPath, String additionalLibraryPaths)
	{
		AssertString(CompilerPath, "CompilerPath must be set.  See: 'SetCompilerPath()'");
		String fName = "CompileJavaFile";
		RESULTOBJ rslt = null;
		String err = null;
		String libraryPath = Tools.FormLibraryPath(additionalLibraryPaths);
		DIRCMDS sourceDir = IsStringSet(javaFileLocationPath) ? DIRCMDS.GetDirIfExists(javaFileLocationPath, MC) : DynamicDir;

		if (sourceDir != null)
	{
			try
			{
				rslt = DynamiclassLoader.CompileJavaFile(sourceDir, classJavaFilename, DynamicDir, CompilerPath, libraryPath);
			}
			catch (RuntimeException e)
			{
				TraceError("Exception encountered:", e);
				err = "Exception encountered when compiling: " + e;
			}
		}
		else		
		{
			err = "Invalid source location: ( " + javaFileLocationPath +" )";
		}

		if (rslt == null)
		{
			rslt = RESULTOBJ.CreateErrorResult(err, MC);
	}
		return rslt;
	}



	public Object CreateDynamicObjectOrLoadFromJar(Class classFromJar, String objectID, boolean initObjectIfDesired)
	{
		return CreateDynamicObjectOrLoadFromJar(classFromJar.getName(), objectID, initObjectIfDesired);
	}


	public Object CreateDynamicObjectOrLoadFromJar(String binaryClassname, String objectID, boolean initObjectIfDesired)
	{
		return CreateDynamicObjectOrLoadFromJar(binaryClassname, objectID, null, initObjectIfDesired);
	}

	public Object CreateDynamicObjectOrLoadFromJar(String binaryClassname, String objectID, String[] additionalLibraryURLs, boolean initObjectIfDesired)
	{
		AssertString(binaryClassname, "binaryClassname is required");

		String fName = "CreateDynamicObjectOrLoadFromJar";
		
		// Both lookups create a throwaway instance only to read its version. A null instance gives
		// -2 and an unversioned instance gives -1.
		int dynamicObjectVersion = Tools.GetVersionOfDynamicClass(binaryClassname);
		int jarObjectVersion = Tools.GetVersionOfJarClass(binaryClassname);
		
		// The dynamic class wins only if it exists and is at least as new as the jar class
		boolean useDynamicClass = (dynamicObjectVersion > -2) && (dynamicObjectVersion >= jarObjectVersion);
				
		// For example, a dynamic version of 3 against a jar version of 2 picks the dynamic class,
		// and so does -1 against -2 when only the dynamic class exists. A dynamic version of -1
		// against a jar version of 4 picks the jar class.
		Object obj;
		if (useDynamicClass)
		{
			obj = CreateObject(binaryClassname, objectID, additionalLibraryURLs, initObjectIfDesired);
	}
		else
		{
			// The previous reloadable object under this key is unloaded even when the jar class is
			// chosen, and its reload data goes to the jar-loaded object.
			ReloadableClassData existingObjectData = Tools.UnloadExistingReloadableObject(binaryClassname, objectID);
			obj = REFLECTOOLS.CreateObject(null, binaryClassname, false, MC);
			if (obj != null)
			{
				Tools.InitializeObject(obj, binaryClassname, objectID, existingObjectData, initObjectIfDesired);
		}
	}

		return obj;
	}



	public Object CreateObject(String binaryClassname, String objectID)
	{
		return CreateObject(binaryClassname, objectID, null, true);
	}


	public Object CreateObject(String binaryClassname, String objectID, String[] additionalLibraryURLs, boolean initObjectIfDesired)
	{
		// Unloading happens before the new object is created, so the old object is gone even if
		// creation then fails.
		ReloadableClassData reloadData = Tools.UnloadExistingReloadableObject(binaryClassname, objectID);
		return CreateObject(binaryClassname, objectID, additionalLibraryURLs, initObjectIfDesired, reloadData, true);
	}


	/**
	 * Exceptions are traced and turn into a null return, and initialization runs only when the
	 * loader produced an object.
	 */
	private Object CreateObject(String binaryClassname, String objectID, String[] additionalLibraryURLs, boolean initObjectIfDesired, ReloadableClassData reloadData, boolean traceStackOnError)
	{
		Object obj = null;
		try
		{
			obj = DynamiclassLoader.CreateObject(binaryClassname, DynamicDir, additionalLibraryURLs, true, null, null, false, traceStackOnError);
			if (obj != null)
		{
				Tools.InitializeObject(obj, binaryClassname, objectID, reloadData, initObjectIfDesired);
			
		}
		}
		catch (RuntimeException e)
		{
			TraceError("Exception encountered:", e);
		}
		return obj;
	}

	public RESULTOBJ CreateObjectFromJavaFile(String classJavaFilename, String objectID)
	{
		return CreateObjectFromJavaFile(classJavaFilename, objectID, null, true);
	}



	public RESULTOBJ CreateObjectFromJavaFile(String classJavaFilename, String objectID, String additionalLibraryPaths, boolean initObjectIfDesired)
	{
		return CreateObjectFromJavaFile(DynamicDir, classJavaFilename, objectID, additionalLibraryPaths, null, null, initObjectIfDesired);
	}

	public RESULTOBJ CreateObjectFromJavaFile(String classJavaFilename, String objectID, String additionalLibraryPaths, Class[] constructorParamTypes, Object[] constructorParamArgs, boolean initObjectIfDesired)
	{
		return CreateObjectFromJavaFile(DynamicDir, classJavaFilename, objectID, additionalLibraryPaths, constructorParamTypes, constructorParamArgs, initObjectIfDesired);
	}


	public RESULTOBJ CreateObjectFromJavaFile(DIRCMDS sourceDir, String classJavaFilename, String objectID, String additionalLibraryPaths, Class[] constructorParamTypes, Object[] constructorParamArgs, boolean initObjectIfDesired)
	{
		AssertString(CompilerPath, "CompilerPath must be set.  See: 'SetCompilerPath()'");
		if (sourceDir == null) { sourceDir = DynamicDir; }
		String fName = "CreateObjectFromJavaFile";
		Object obj = null;
		String libraryPath = Tools.FormLibraryPath(additionalLibraryPaths);
		// Pre-created so that AppendError below has a result to write to when the compile throws
		// before assigning rslt.
		RESULTOBJ rslt = new RESULTOBJ(MC);
		
		try
		{
			rslt = DynamiclassLoader.CompileJavaFile(sourceDir, classJavaFilename, DynamicDir, CompilerPath, libraryPath);
			if (rslt.IsSuccessFlagSet())
		{
				// The same library path used for compiling is split on File.pathSeparator into
				// separate entries, so that the loader can also resolve those libraries at
				// runtime.
				String[] additionalLibraryURLs = IsStringSet(libraryPath) ? STRUTIL.Split(libraryPath, File.pathSeparator) : null;
				DynamiclassLoader.ProcessCompiledResult(rslt, fName, classJavaFilename, DynamicDir, additionalLibraryURLs, constructorParamTypes, constructorParamArgs, false);
				String binaryClassName = DynamiclassLoader.GetBinaryClassNameFromJavaFileName(classJavaFilename, DynamicDir);
				// The existing object is unloaded only after a successful compile, so a failed
				// compile leaves the previous instance loaded.
				ReloadableClassData reloadData = Tools.UnloadExistingReloadableObject(binaryClassName, objectID);
				// The loader's ProcessCompiledResult call places the new instance on the result
				// under the "CreatedObject" property.
				obj = rslt.GetProperty("CreatedObject");
				Tools.InitializeObject(obj, classJavaFilename, objectID, reloadData, initObjectIfDesired);
			
		}
		}
		catch (RuntimeException e)
		{
			TraceError("Exception encountered:", e);
	}

		// An error is appended whenever no object came out, including when compiling succeeded but
		// instantiation did not.
		if (obj == null)
	{
			rslt.AppendError("Failed to create object from java file ( " + classJavaFilename +" )");
	}
		return rslt;
	}


	public RESULTOBJ CreateObjectFromPlugin(DYNAMICLASSPLUGIN plugin, boolean initObjectIfDesired)
	{
		String fName = "CreateObjectFromPlugin";
		DebugCall("CreateObjectFromPlugin");
		
		RESULTOBJ rslt = null;

		// Version checks apply only when both the program and the plugin declare a positive version
		boolean versionOK = true;
		int pluginRequiresProgramVersion = -1;
		if (ProgramVersion > 0)
	{
			pluginRequiresProgramVersion = plugin.GetRequiredProgramVersion();
			if (pluginRequiresProgramVersion > 0)
		{
				// For example, a program at version 5 rejects a plugin that requires 6 but accepts
				// one that requires 5 or less.
				versionOK = (ProgramVersion >= pluginRequiresProgramVersion) ? true : false;
		}
	}

		if (versionOK)
	{
			String loadPath = plugin.GetLoadPath();
			String objectID = plugin.GetObjectID();


			// Both branches create without Init, so that the plugin's settings can be applied
			// below before the object is initialized.
			if (plugin.LoadPathIndicatesAJavaFile())
		{
				String sourcePath = plugin.GetJavaSourcePath();
				DIRCMDS sourceDir = (sourcePath != null) ? DIRCMDS.GetDirIfExists(sourcePath, MC) : null;
				rslt = CreateObjectFromJavaFile(sourceDir, loadPath, objectID, plugin.GetAdditionalLibraryPathsString(), null, null, false);
		}
			else if (plugin.LoadPathIndicatesAJavaClass())
		{
				Object obj = CreateDynamicObjectOrLoadFromJar(loadPath, objectID, plugin.GetAdditionalLibraryPaths(), false);
		
				if (obj != null)
			{
					rslt = RESULTOBJ.CreateSuccessResult("Created object", MC);
					rslt.SetProperty("CreatedObject", obj);
			}
				else
			{
					rslt = RESULTOBJ.CreateErrorResult("Failed to create object for java class in plugin: " + plugin, MC);
			}
		
		}
			else
		{
				rslt = RESULTOBJ.CreateErrorResult("Plugin type was not supported.  Failed to load: " + plugin, MC);
		}
	
			// For a RESULTOBJ created from an error message, this property is expected to be
			// absent, so createdObj is null on the failure paths.
			Object createdObj = rslt.GetProperty("CreatedObject");
	
			if (createdObj != null)
		{
				if (createdObj instanceof SETTINGSACCEPTORI)
			{
					((SETTINGSACCEPTORI) createdObj).SetSettings(plugin.GetSettings());
			}
	
				if (initObjectIfDesired)
			{
					REFLECTOOLS.InitInitableObject(createdObj);
			}
		}
			// The plugin is told about the result even when it is null, so it always reflects the
			// latest attempt.
			plugin.SetCreatedObject(createdObj);
		

	}
		else
	{
			String err = "CreateObjectFromPlugin: Not loading plugin ( " + plugin.GetDescription() +" ) because its required version (" +pluginRequiresProgramVersion+ ") is greater than the program (" +ProgramVersion+ ")";
			Trace(err);
			rslt = RESULTOBJ.CreateErrorResult(err, MC);
	}
	
	return rslt;
	}


	public DYNAMICLASSLOADER GetDynamiClassLoader()
	{
		return DynamiclassLoader;
	}

	public DIRCMDS GetDynamicDir()
	{
		return DynamicDir;
	}
	
	public RELOADABLECLASSINFO[] GetLoadedReloadableClasses()
	{
		Collection data = ReloadableClasses.values();
		// The array is a snapshot in HashMap iteration order, which is not tied to load order.
		ReloadableClassData[] classData = (ReloadableClassData[]) data.toArray(new ReloadableClassData[data.size()]);
		RELOADABLECLASSINFO[] info = new RELOADABLECLASSINFO[classData.length];
		for (int i = 0; i < info.length; i++)
	{
			info[i] = classData[i].GetClassInfo();
	}
		return info;
	}


	/**
	 * Returns the version of a VERSIONEDCLASSI object, -1 for an unversioned object and -2 for null.
	 */
	public static int GetVersionOfClass(Object obj, TRACERI tracer)
	{
		String fName = "GetVersionOfClass";
		
		int ver;
		// The distinction between -2 and -1 lets CreateDynamicObjectOrLoadFromJar tell a class
		// that could not be instantiated from one that simply has no version.
		if (obj == null)
	{
			ver = -2;
	}
		else if (obj instanceof VERSIONEDCLASSI)
	{
			VERSIONEDCLASSI c = (VERSIONEDCLASSI) obj;
			ver = c.GetVersion();
	}
		else
	{
			ver = -1;
	}
		
		return ver;
	}

	public void LoadINISettings()
	{
		SYSACCESS sys = MC.GetSys();

		SetCompilerPath(
				sys.GetParameter("DCL_CompilerPath", "c:\\javatools\\sdk_and_jre\\sun\\jdk1.6.0_03\\bin")
				);

		// The empty default leaves the global paths unset, so FormLibraryPath adds nothing for
		// them.
		SetAdditionalLibraryPaths(
				sys.GetParameter("DCL_ClasspathOfRequiredLibraries", "")
				);
	}




	public RESULTOBJ LoadStartupPlugins()
	{
		String fName = "LoadStartupPlugins";

		List loadedPlugins = new ArrayList();
		List failedToLoadPlugins = new ArrayList();

		// Each plugin is tried separately, and a RuntimeException from one only marks that plugin
		// as failed before the loop moves on to the next.
		DYNAMICLASSPLUGIN[] startupPlugins = DYNAMICLASSPLUGIN.FindStartupPlugins(GetDynamicDir(), this);

		RESULTOBJ sub;
		DYNAMICLASSPLUGIN plugin;
		
		for (int i = 0; i < startupPlugins.length; i++)
	{
			plugin = startupPlugins[i];
			
			try
		{
				sub = CreateObjectFromPlugin(plugin, true);
				(sub.IsSuccessFlagSet() ? loadedPlugins : failedToLoadPlugins).add(plugin);
		}
			catch (RuntimeException e)
		{
				TraceError("Exception encountered:", e);
				failedToLoadPlugins.add(plugin);
		}
	}

		// With no startup plugins found, both lists stay empty and the result is a success that
		// reports (0) plugins.
		boolean success = failedToLoadPlugins.size() == 0;

		RESULTOBJ rslt = success ?
				RESULTOBJ.CreateSuccessResult("There were no errors while loading (" +startupPlugins.length+ ") plugin(s).", MC) :
				RESULTOBJ.CreateErrorResult("One or more plugins failed to load", MC);
			
		// Both lists go back to the caller as properties, so a partial failure still reports which
		// plugins did load.
		rslt.SetProperty("PluginsLoaded", loadedPlugins);
		rslt.SetProperty("PluginsFailedToLoad", failedToLoadPlugins);
		
		return rslt;
	}

	public void SetAdditionalLibraryPaths(String paths)
	{
		GlobalAdditionalLibraryPaths = paths;
	}


	public void SetCompilerPath(String path)
	{
		CompilerPath = path;
	}

	public boolean UnloadReloadableObject(RELOADABLECLASSI reloadableObject)
	{
		String fName = "UnloadReloadableObject";
		
		boolean objectFoundAndUnloaded = false;
		// The mapping is removed first, so a second call for the same object finds nothing, traces
		// an error and returns false.
		ReloadableClassData reloadableClassData = (ReloadableClassData) ObjectsToReloadableData.remove(reloadableObject);
		if (reloadableClassData != null)
	{
			// The stored key is already complete, and a null objectID makes GetReloadableObjectKey
			// return it unchanged.
			Tools.UnloadExistingReloadableObject(reloadableClassData.GetReloadableObjectKey(), null);
			objectFoundAndUnloaded = true;
	}
		else
	{
			TraceError("No reloadable data was found for object: " + reloadableObject);
	}
		return objectFoundAndUnloaded;
	}

	/**
	 * Holds the registration of one loaded reloadable object, together with the data that the
	 * object hands over to its successor when it is unloaded.
	 */
	private class ReloadableClassData
	{
		private RELOADABLECLASSINFO ClassInfo;
		/**
		 * Stays null until UnloadReloadableObject runs; afterwards it holds whatever GetReloadData
		 * returned.
		 */
		public Object DataForReloadInToNextObject;
		private String ReloadableObjectKey;


		public ReloadableClassData(RELOADABLECLASSI reloadableObject, Object dataToLoad, String tableID)
	{
			ReloadableObjectKey = tableID;
			LoadReloadableObject(reloadableObject, dataToLoad);
	}

		public RELOADABLECLASSINFO GetClassInfo()
		{
			return ClassInfo;
	}
		
		public String GetReloadableObjectKey()
		{
			return ReloadableObjectKey;
	}


		private void LoadReloadableObject(RELOADABLECLASSI reloadableObject, Object dataToLoad)
	{
		// The version is read before the previous data is loaded in, and ClassInfo is built only
		// after ReLoadPreviousData has run.
		int version = reloadableObject.GetVersion();

		if (dataToLoad != null)
	{
			reloadableObject.ReLoadPreviousData(dataToLoad);
	}
		
		String description = reloadableObject.GetDescription();
		String classname = reloadableObject.getClass().getName();

			ClassInfo = new RELOADABLECLASSINFO(reloadableObject, version, classname, description);
	}

	public void UnloadReloadableObject()
	{
		String fName = "UnloadReloadableObject";
		// If the info no longer yields the object, no reload data is captured, so a successor
		// starts with null.
		RELOADABLECLASSI reloadableObject = ClassInfo.GetLoadedObject();
		if (reloadableObject != null)
	{
			// Let the old object prepare for unloading and hand over the data for its successor
			reloadableObject.PrepareForUnload();
			// The order matters: PrepareForUnload runs before the data is taken, and Unload runs
			// only after GetReloadData has been called.
			DataForReloadInToNextObject = reloadableObject.GetReloadData();
			reloadableObject.Unload();

			Object tempObjectRef = reloadableObject;
			// Drop the keep-alive and tracking references to the unloaded object
			if (reloadableObject instanceof KEEPMEALIVEI)
		{
				ObjectsToKeepAlive.remove(reloadableObject);
		}
			AllCreatedObjects.remove(reloadableObject);

			//; If the data returned from the reloadable object was loaded by the same class loader
			//; as the object being unloaded, it cannot be loaded into a class from a new class loader
			if ((DataForReloadInToNextObject != null) && (tempObjectRef.getClass().getClassLoader() == DataForReloadInToNextObject.getClass().getClassLoader()))
		{
				Throw("UnloadReloadableObject: The data you returned to reload the next object was from the same class loader as the class that is being tossed away.  It will not be loadable into a class loaded with a new class loader." +
				"\nUnloading object: " + tempObjectRef +
				"\nData you wanted to reload: " + DataForReloadInToNextObject +
				"\nClass loader they both used: " + tempObjectRef.getClass().getClassLoader() +
				"\n\nDid you try to use an innter class to return the reload data?" +
				"\nIs your 'dynamic' class inside of the jar?");
		}
	}
		else
	{
			TraceError("UnloadReloadableObject: Object cannot be unloaded because we have lost the reference to him.  (We do not keep a hard reference unless asked)");
	}
	}
}
	
	
	private class Toolbox
	{
		/**
		 * Entries go in this order: the program jar, then the per-call paths, then the global
		 * paths, joined with File.pathSeparator. Each of the last two is added only when set, so
		 * with nothing found and nothing given the listing has no entries.
		 */
		private String FormLibraryPath(String additionalLibraryPaths)
		{
			String fName = "FormLibraryPath";
			STRINGCOLLECTION path = new STRINGCOLLECTION(MC);

			if (ProgramJarPath != null)
		{
				path.AddItem(ProgramJarPath);
		}
			else
		{
				Trace("FormLibraryPath: Warning the program jar ( " + ProgramJarName +" ) was not located, and will not be available to compile/run the given java class...");
		}
			
			if (IsStringSet(additionalLibraryPaths, true))
		{
				path.AddItem(additionalLibraryPaths);
		}
			if (IsStringSet(GlobalAdditionalLibraryPaths, true))
		{
				path.AddItem(GlobalAdditionalLibraryPaths);
		}

			return path.GetListing(File.pathSeparator, false);
	}

		private String GetReloadableObjectKey(String classID, String objectID)
		{
			AssertString(classID, "classID is required");
			// For example, classID "a.B" with objectID "7" gives "a.B_obj_7", while a null or
			// empty objectID gives "a.B".
			String key = IsStringSet(objectID) ? (classID +"_obj_"+ objectID) : classID;

			return key;
		}

		private int GetVersionOfDynamicClass(String binaryClassname)
		{
			String fName = "GetVersionOfDynamicClass";

			// The final false argument keeps a missing dynamic class from tracing a stack, since a
			// null result here is an expected outcome (-2).
			Object obj = DynamiclassLoader.CreateObject(binaryClassname, DynamicDir, null, true, null, null, false, false);
			int ver = DYNAMICLASSCONTROLLER.GetVersionOfClass(obj, This);
			return ver;
		}

		private int GetVersionOfJarClass(String binaryClassname)
		{
			String fName = "GetVersionOfJarClass";

			Object obj = REFLECTOOLS.CreateObject(null, binaryClassname, false, MC);
			int ver = DYNAMICLASSCONTROLLER.GetVersionOfClass(obj, This);
			return ver;
		}

		/**
		 * The steps run in a fixed order: the main object, controller and reload registration are
		 * all set before Init, so Init can use them. Each created object is added to
		 * AllCreatedObjects, but only KEEPMEALIVEI objects get a hard reference.
		 */
		private void InitializeObject(Object obj, String className, String objectID, ReloadableClassData reloadData, boolean initObjectIfDesired)
		{
			String fName = "InitializeObject";

			if (obj != null)
		{
				if (obj instanceof MAINOBJECTACCEPTORI)
			{
					((MAINOBJECTACCEPTORI) obj).SetMainObject(MainProgramReference);
			}

				if (obj instanceof DYNAMICLASSCONTROLLERACCEPTORI)
		{
					((DYNAMICLASSCONTROLLERACCEPTORI) obj).SetDynamiclassController(This);
			}

				if (obj instanceof RELOADABLECLASSI)
		{
					InitReloadableObject(className, objectID, (RELOADABLECLASSI) obj, reloadData);
			}

				if (obj instanceof ObjectIDAcceptorI)
				{
					((ObjectIDAcceptorI) obj).SetObjectID(objectID);
				}


				if (initObjectIfDesired)
				{

					if ((obj instanceof INITABLEOBJECTI))
						{
							((INITABLEOBJECTI) obj).Init();
						}
			}

				// Only KEEPMEALIVEI objects get a hard reference; all others are tracked weakly
				if (obj instanceof KEEPMEALIVEI)
		{
					ObjectsToKeepAlive.add(obj);
			}

				AllCreatedObjects.add(obj);
	}
			else
		{
				TraceError("InitializeObject: Failed to load class: ( " + className + " )");
	}
		}

		private void InitReloadableObject(String loadedWithName, String objectID, RELOADABLECLASSI obj, ReloadableClassData lastObjectData)
		{
			String fName = "InitReloadableObject";
			// The key is built from the runtime class name and not from the given name, so
			// registration matches what UnloadReloadableObject later finds through the object
			// itself.
			loadedWithName = obj.getClass().getName();
	
			// MIN_VALUE marks "no previous object", which keeps the same-version warning from
			// firing on a first load.
			int lastVersion = Integer.MIN_VALUE;
			Object reloadData = null;
			if (lastObjectData != null)
	{
				reloadData = lastObjectData.DataForReloadInToNextObject;
				lastVersion =lastObjectData.GetClassInfo().GetVersion();
	}
	
	
			String reloadableKey = Tools.GetReloadableObjectKey(loadedWithName, objectID);
			ReloadableClassData reloadableClassData = new ReloadableClassData(obj, reloadData, reloadableKey);
			
			
			// A put under an existing key replaces the old entry; callers unload that entry
			// beforehand through UnloadExistingReloadableObject.
			ReloadableClasses.put(reloadableKey, reloadableClassData);
	
			ObjectsToReloadableData.put(obj, reloadableClassData);
			
	
			// Warn when a reload did not bump the version number
			if ((lastVersion > Integer.MIN_VALUE) && (lastVersion == reloadableClassData.GetClassInfo().GetVersion()))
		{
				TraceError("InitReloadableObject: Warning: The newly loaded class returned the same version number (" + lastVersion + ") as the previously loaded object for class: ( " + reloadableKey + " )");
	}
	}


		// Searches the directory tree depth-first for the file and returns its path
		private String LocateFile(DIRCMDS dir, String filename)
		{
			String fName = "LocateFile";
			String filePath = null;
			// The current directory is checked before any subdirectory. The first match in
			// ListSubDirs order wins, and null is returned when no directory in the tree has the
			// file.
			if (!dir.FileExists(filename, "LocateFile"))
		{
				
				String[] subDirNames = dir.ListSubDirs();
				for (int i = 0; i < subDirNames.length; i++)
		{
					filePath = LocateFile((DIRCMDS) dir.GetSubDir(subDirNames[i]), filename);
					if (IsStringSet(filePath))
			{
						break;
			}
		}
	}
			else
		{
				filePath = dir.GetFilePath(filename);
		}
			return filePath;
	}

		private void LocateProgramJar()
		{
			String fName = "LocateProgramJar";
			// The result is null when the jar is not found anywhere under ProgramDir.
			ProgramJarPath = LocateFile(ProgramDir, ProgramJarName);

			if (!IsStringSet(ProgramJarPath))
		{
				// A missing program jar is tolerated; FormLibraryPath warns about it
		}
	}
		
		private ReloadableClassData UnloadExistingReloadableObject(String classID, String objectID)
		{
			
			String key = GetReloadableObjectKey(classID, objectID);
			// The entry is removed before unloading, so it is gone even if the unload throws. The
			// returned data carries the old object's reload data and version for
			// InitReloadableObject, and is null when nothing was registered under the key.
			ReloadableClassData existingObjectData = (ReloadableClassData) ReloadableClasses.remove(key);
			if (existingObjectData != null)
		{
				existingObjectData.UnloadReloadableObject();
		}
			return existingObjectData;
	}
	
		
	}
}
