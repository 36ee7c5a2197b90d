/*
 * Adds a "dyn" sub-shell to a parent command shell, through which a user lists, compiles, loads
 * and reloads dynamic classes, Java sources and plugins, with the DYNAMICLASSCONTROLLER doing the
 * actual work. CreateCommandShell builds the instance, hands it to the parent's AddSubShell and
 * then registers commands whose integer codes ProcessCommand switches on. Handlers that need one
 * item go through Toolbox.GetSelectionFromUser, which takes an index or a name from the first
 * argument or else prompts through the shell. Class listing walks the controller's dynamic
 * directory recursively, turns subdirectory names into dotted package names, and can delete each
 * .class file as it lists it.
 */
package com.garvilia.util.dynamic;

import com.garvilia.util.CMDRESULT;
import com.garvilia.util.CMDSHELL;
import com.garvilia.util.CMDSHELLI;
import com.garvilia.util.CONVERT;
import com.garvilia.util.DIRCMDS;
import com.garvilia.util.LOGOBJ;
import com.garvilia.util.RESULTOBJ;
import com.garvilia.util.STRINGCOLLECTION;
import com.garvilia.util.STRINGHASH;
import com.garvilia.util.STRINGTABLE;
import com.garvilia.util.STRUTIL;

/**
 * A CMDSHELL extension for a DYNAMICLASSCONTROLLER.
 * 
 *
 */
public class DYNAMICLASSCMDSHELL extends LOGOBJ implements CMDSHELLI {
	
	/**
	 * Codes passed to AddCommand and handed back as the function argument of ProcessCommand; each
	 * must be distinct and have a matching case, or the command lands in the invalid-command
	 * branch.
	 */
	private static final int Cmd_ListCompilableJavaFiles = 0;
	private static final int Cmd_LoadCompilableJavaFile  = 1;
	private static final int Cmd_CompileJavaFile         = 2;
	private static final int Cmd_ListClassFiles          = 3;
	private static final int Cmd_LoadClassFiles          = 4;
	
	private static final int Cmd_ListReloadableClasses   = 5;
	private static final int Cmd_ReloadClass             = 6;
	
	private static final int Cmd_ListPluginFiles         = 7;
	private static final int Cmd_LoadPluginFile          = 8;
	private static final int Cmd_ReloadControllerINISettings = 9;
	private static final int Cmd_CleanClassFiles         = 10;

	
	/**
	 * Supplies the dynamic directory and performs all compiling, loading and INI reloading;
	 * assigned once in the constructor.
	 */
	private DYNAMICLASSCONTROLLER Controller;
	private Toolbox Tools;
	
	/*=============================================================================
	 * Constructor 
	=============================================================================*/

	
	
	private DYNAMICLASSCMDSHELL(DYNAMICLASSCONTROLLER controller) {
		super("DYNAMICLASSCMDSHELL", controller.GetMC());
		// Toolbox is an inner class, so it reads Controller and MC from this instance; assigning
		// Controller after it is fine because Toolbox only touches it once a command runs.
		Tools = new Toolbox();
		Controller = controller;
	}
	
	/**
	 * Each command gets a long name, its code, help text and a short alias; the commands must be
	 * added to the sub-shell returned by AddSubShell, not to the parent.
	 */
	private void AddShellCommands(CMDSHELL shell) {
		shell.AddCommand("CleanClasses",             Cmd_CleanClassFiles, "Clean (remove) all classes found under the dynamic directory,", "clean");
		shell.AddCommand("ListClasses",              Cmd_ListClassFiles, "List classes found under the dynamic directory,", "listClass");
		shell.AddCommand("LoadClass",                Cmd_LoadClassFiles, "Load a class and create an object with it.", "loadClass");
		shell.AddCommand("ListJavaFiles",            Cmd_ListCompilableJavaFiles, "List .java files in the dynamic directory,", "listJava");
		shell.AddCommand("LoadJavaFile",             Cmd_LoadCompilableJavaFile, "Load a .java file and create an object with it.", "loadJava");
		shell.AddCommand("CompileJavaFile",          Cmd_CompileJavaFile, "Compile a .java file.", "compile");
		shell.AddCommand("ListReloadableObjects",    Cmd_ListReloadableClasses, "List any loaded, reloadable, objects.", "listReloadable");
		shell.AddCommand("ReloadObject",             Cmd_ReloadClass, "Reload a loaded, reloadable, object by class name.", "reload");
		shell.AddCommand("ListPluginFiles",          Cmd_ListPluginFiles, "List any plugin files.", "listPlugins");
		shell.AddCommand("LoadPluginFile",           Cmd_LoadPluginFile, "Load a plugin file.", "loadPlugin");
		shell.AddCommand("ReloadControllerINISettings", Cmd_ReloadControllerINISettings, "Reload the INI settings for the DYNAMICLASSCONTROLLER", "reloadINI");
	}
	
	
	/*=============================================================================
	 * Other methods 
	=============================================================================*/

	/**
	 * Create a sub-shell for interface on a DYNAMICLASSCONTROLLER.
	 * @param controller the controller
	 * @return the shell created
	 */
	static public CMDSHELL CreateCommandShell(DYNAMICLASSCONTROLLER controller, CMDSHELL parentShell) {
		// The constructor is private, so this is the only way an instance is made and wired to a
		// shell.
		DYNAMICLASSCMDSHELL proc = new DYNAMICLASSCMDSHELL(controller);
		CMDSHELL cmdShell =  parentShell.AddSubShell("DynamicClassController", proc, "dyn");
		proc.AddShellCommands(cmdShell);
		return cmdShell;
		
	}
	
	
	private String Cmd_CompileJavaFile(CMDSHELL shell, String[] args) {
		String str;
		// Offers the .java files of the dynamic directory; an empty or cancelled selection skips
		// compiling.
		String filename = Tools.GetSelectionFromUser(Cmd_ListCompilableJavaFiles(), "Java file", shell, args);
		if (IsStringSet(filename)) {
			// Success is read from the RESULTOBJ flag; on failure every collected message is
			// appended to the reply.
			RESULTOBJ rslt = Controller.CompileJavaFile(filename, null);
			if (rslt.IsSuccessFlagSet()) {
				str = "Compiled class: " + filename;
			}
			else str = "Failed to compile class from file : ( " + filename + " )\n\n" + rslt.GetAllMessages();
		}
		else str = "File not set.  Canceled.";
		return str;
	}
	
	
	/**
	 * With isClean true each listed class file is also deleted from disk.
	 */
	private String[] Cmd_ListClassFiles(boolean isClean) {
		return Tools.ListClassFiles(isClean);
	}
	
	
	private String Cmd_ListPluginFiles() {
		String str;
		DIRCMDS dir = Controller.GetDynamicDir();
		// The index column is the plugin's position in this array, the same order
		// Cmd_LoadPluginFile uses when an index is typed.
		DYNAMICLASSPLUGIN[] plugins = DYNAMICLASSPLUGIN.FindAllPlugins(dir, this);
		if (plugins.length > 0) {
			STRINGTABLE table = new STRINGTABLE(MC);
			table.AddRow(new String[] {"Index", "Filename", "Version", "Load at startup?", "Load Path", "Additional Library Paths", "Description"});
			for (int i=0; i<plugins.length; i++) {
				DYNAMICLASSPLUGIN plugin = plugins[i];
				// Carriage returns become line feeds, then every line feed becomes a space, so
				// "line1\nline2" shows as "line1 line2" inside one table cell.
				String desc = STRUTIL.ReplaceCRwithLF(STRUTIL.NotNull(plugin.GetDescription()));
				desc = STRUTIL.ReplaceAll(desc, "\n", " ");
				table.AddRow(new Object[] {
						i + "",
						plugin.GetFilename(),
						"    " + plugin.GetVersion(),
						"    " + plugin.IsLoadAtStartup(),
						plugin.GetLoadPath(),
						plugin.GetAdditionalLibraryPathsString(),
						desc
				});
			}
			str = table.GetTableContents();
		}
		else str = "No plugins found in directory: " + dir.GetDirPath();
		return str;
	}
	
	
	private String Cmd_ListReloadableClasses() {
		String str = "Cmd_ListReloadableClasses";	
		RELOADABLECLASSINFO[] classInfos = Controller.GetLoadedReloadableClasses();
		// The header row is added even when no reloadable classes are loaded, so an empty result
		// is a table with only headers.
		STRINGTABLE table = new STRINGTABLE(MC);
		table.AddRow(new String[] {"Index", "Class name", "Version", "Description", "Object"});
		for (int i=0; i<classInfos.length; i++) {
			RELOADABLECLASSINFO classInfo = classInfos[i];
			table.AddRow(new String[] {i + "", classInfo.GetClassname(), classInfo.GetVersion() + "", classInfo.GetDescription(), classInfo.GetLoadedObject() + ""});
		}
		str = "Loaded class info:\n" + table.GetTableContents();
		return str;
	}
	
	private String Cmd_LoadClassFiles(CMDSHELL shell, String[] args) {
		String str = "Cmd_LoadClassFiles";		
		// Lists class names without cleaning, so nothing is deleted; the chosen dotted name goes
		// straight to CreateObject.
		String className = Tools.GetSelectionFromUser(Cmd_ListClassFiles(false), "Class file", shell, args);
		if (IsStringSet(className)) {
			Object obj = Controller.CreateObject(className, null);
			if (obj != null) str = FormLoadedObjectReturnString(obj);
			else str = "Failed to load class from file : ( " + className + " )";
		}
		else str = "File not set.  Canceled.";
		return str;
	}

	
	
	private String[] Cmd_ListCompilableJavaFiles() {
		// Matches *.java files in the dynamic directory; the second argument is a label passed
		// along to ListFiles.
		String[] javaFiles = Controller.GetDynamicDir().ListFiles("*.java", "java files");
		return javaFiles;
	}
	
	private String Cmd_LoadCompilableJavaFile(CMDSHELL shell, String[] args) {
		String str;
		String filename = Tools.GetSelectionFromUser(Cmd_ListCompilableJavaFiles(), "Java file", shell, args);
		if (IsStringSet(filename)) {
			// The created object comes back as the "CreatedObject" property; null there is treated
			// as failure and the result's messages are shown.
			RESULTOBJ rslt = Controller.CreateObjectFromJavaFile(filename, null);
			Object obj = rslt.GetProperty("CreatedObject");
			if (obj != null) str = "Loaded object: " + obj;
			else str = "Failed to load class from file : ( " + filename + " ):\n" + rslt.GetAllMessages();
		}
		else str = "File not set.  Canceled.";
		return str;
	}

	
	
	
	private String Cmd_LoadPluginFile(CMDSHELL shell, String[] args) {
		String str;
		DIRCMDS dir = Controller.GetDynamicDir();
		DYNAMICLASSPLUGIN[] plugins = DYNAMICLASSPLUGIN.FindAllPlugins(dir, this);
		if (plugins.length > 0) {
			String[] filenames = new String[plugins.length];
			// Maps filename to plugin so the selected name can be resolved back; if two plugins
			// share a filename the later one wins.
			STRINGHASH pluginMap = new STRINGHASH(); 
			for (int i=0; i<filenames.length; i++) {
				DYNAMICLASSPLUGIN plugin = plugins[i];
				filenames[i] = plugin.GetFilename();
				pluginMap.put(filenames[i], plugin);
			}
			String filename = Tools.GetSelectionFromUser(filenames, "Plugin files", shell, args);
			if (IsStringSet(filename)) {

				// A typed name not among the plugin filenames gives null here and the
				// unknown-filename reply.
				DYNAMICLASSPLUGIN plugin = (DYNAMICLASSPLUGIN)pluginMap.get(filename);
				if (plugin != null) {
					RESULTOBJ rslt = Controller.CreateObjectFromPlugin(plugin, true);
					Object obj = rslt.GetProperty("CreatedObject");
					if (obj != null) str = FormLoadedObjectReturnString(obj);
					else str = "Failed to load class from file : ( " + filename + " )\n" + rslt.GetAllMessages();
				}
				else str = "Unknown plugin filename ( " + filename + " )";
			}
			else str = "Plugin not set.  Canceled.";
		}
		else str = "There are no plugins in the directory: " + dir.GetDirPath();
		return str;
	}

	
	private String Cmd_ReloadClass(CMDSHELL shell, String[] args) {
		String str = "Cmd_ReloadClass";		
		// Only classes the controller reports as loaded and reloadable are offered; reloading is
		// the same CreateObject call LoadClass makes.
		RELOADABLECLASSINFO[] classInfos = Controller.GetLoadedReloadableClasses();
		String[] classNames = new String[classInfos.length];
		for (int i=0; i<classInfos.length; i++) {
			RELOADABLECLASSINFO classInfo = classInfos[i];
			classNames[i] = classInfo.GetClassname();
		}
		String className = Tools.GetSelectionFromUser(classNames, "Reloadable class file", shell, args);
		if (IsStringSet(className)) {
			Object obj = Controller.CreateObject(className, null);
			if (obj != null) str = FormLoadedObjectReturnString(obj);
			else str = "Failed to load class from file : ( " + className + " )";
		}
		else str = "File not set.  Canceled.";
		return str;
	}
	
	
	private String FormLoadedObjectReturnString(Object obj) {
		String desc = "";
		// Objects implementing DESCRIBABLEOBJECTI get ": " and their description appended; others
		// show only their toString value.
		if (obj instanceof DESCRIBABLEOBJECTI) desc = ": " + ((DESCRIBABLEOBJECTI)obj).GetDescription();
		return "Loaded object: " + obj + desc;		
	}
	

	
	/*=============================================================================
	 * CMDSHELLI implementation 
	=============================================================================*/

	@Override
	public CMDRESULT ProcessCommand(String command, String data, int function, Object tagData, CMDSHELL shell) {
		// rslt is never set inside the switch, so a new CMDRESULT is always built at the end from
		// str and err.
		CMDRESULT rslt = null;
		String str = null;
		String err = null;
		// Handlers read args[0] from this parse of the raw command data.
		String[] args = shell.GetArgs(data, "");
		shell.GetArgsIni(data, true);


		switch(function) {
		
		case Cmd_ListCompilableJavaFiles: {
			String[] files = Cmd_ListCompilableJavaFiles();
			str = "Java files (" + files.length + "):\n" + STRINGCOLLECTION.ArrayToString(files, null, true);
			break;
		}
		
		case Cmd_ListClassFiles: {
			String[] classes = Cmd_ListClassFiles(false);
			str = "Java classes (" + classes.length + "):\n" + STRINGCOLLECTION.ArrayToString(classes, null, true);
			break;
		}
		
		case Cmd_LoadClassFiles: {
			str = Cmd_LoadClassFiles(shell, args);
			break;
		}
		
		case Cmd_LoadCompilableJavaFile: {
			str = Cmd_LoadCompilableJavaFile(shell, args);
			break;
		}
		
		case Cmd_CompileJavaFile: {
			str = Cmd_CompileJavaFile(shell, args);
			break;
		}
		
		case Cmd_ListReloadableClasses: {
			str = Cmd_ListReloadableClasses();
			break;
		}
		
		case Cmd_ReloadClass: {
			str = Cmd_ReloadClass(shell, args);
			break;
		}

		case Cmd_ListPluginFiles: {
			str = Cmd_ListPluginFiles();
			break;
		}
		
		case Cmd_LoadPluginFile: {
			str = Cmd_LoadPluginFile(shell, args);
			break;
		}
		
		case Cmd_ReloadControllerINISettings: {
			Controller.LoadINISettings();
			str = "Class controller settings reloaded from INI file.";
			break;
		}
		
		case Cmd_CleanClassFiles: {
			// Reuses the class listing with isClean true, so the reported names are exactly the
			// files that were removed.
			String[] classes = Cmd_ListClassFiles(true);
			str = "Cleaned Java classes (" + classes.length + "):\n" + STRINGCOLLECTION.ArrayToString(classes, null, true);
			break;
		}
		
		
		default: {
			// Only err is set here; str stays null in the result.
			err = "Invalid command: " + command;
		}
		
		}
		
		if (rslt == null) rslt = new CMDRESULT(str, err);
		return rslt;
	}

	
	private class Toolbox {

		/**
		 * args must hold at least one element. A non-negative number picks by index: "2" with
		 * three items gives items[2], while "5" is out of range and leaves sel null. A non-numeric
		 * first argument is used as a literal name, even one not in the list. Only when nothing is
		 * chosen does the shell prompt the user to select from items.
		 */
		private String GetSelectionFromUser(String[] items, String desc, CMDSHELL shell, String[] args) {
			String sel = null;
			int idx = CONVERT.StrToInt(args[0], -1);
			if (idx >= 0) {
				if (idx < items.length) sel = items[idx];
			}
			else if (IsStringSet(args[0])) sel = args[0];
			if (sel == null) {
				sel = (String)shell.SelectObject(desc, items, "Selections", null, MC);
			}
			return sel;
		}
	
		private String[] ListClassFiles(boolean isClean) {
			STRINGCOLLECTION fileCol = new STRINGCOLLECTION(MC);
			// Starting with an empty path collection means classes at the top of the dynamic
			// directory get no package prefix.
			ListClassFiles(fileCol, Controller.GetDynamicDir(), new STRINGCOLLECTION(MC), isClean);
			return fileCol.GetArray();
		}
	
		private void ListClassFiles(STRINGCOLLECTION fileCol, DIRCMDS dir, STRINGCOLLECTION pathCol, boolean isClean) {
			String fName = "ListClassFiles";
			// pathCol holds the directory names from the root down; for dyn/com/foo it joins to
			// "com.foo", then gains the trailing dot.
			String currentPackage = pathCol.GetListing(".", false);
			if (currentPackage.length() > 0) currentPackage += ".";
			String[] filenames = dir.ListFiles("*.class", fName);
			for (int i=0; i<filenames.length; i++) {
				String filename = filenames[i];
				// Drops the six-character ".class" suffix, so Bar.class under com/foo is recorded
				// as "com.foo.Bar".
				fileCol.AddItem(currentPackage + filename.substring(0, filename.length() - ".class".length()));
				if (isClean) {
					// The name is added before the file is removed, so cleaned classes are still
					// reported.
					dir.RemoveFile(filename, fName);
				}
			}
			String[] subdirs = dir.ListSubDirs();
			for (int i=0; i<subdirs.length; i++) {
				String dirName = subdirs[i];
				// Each subdirectory gets its own copy of the path, so sibling directories do not
				// see each other's names.
				STRINGCOLLECTION newPathCol = pathCol.Copy();
				newPathCol.AddItem(dirName);
				ListClassFiles(fileCol, (DIRCMDS)dir.GetSubDir(dirName), newPathCol, isClean);
			}
		}
		
		
	}
	
	
	
}
