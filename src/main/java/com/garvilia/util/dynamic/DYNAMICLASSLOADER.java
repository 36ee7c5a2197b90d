package com.garvilia.util.dynamic;

import com.garvilia.util.DIRCMDS;
import com.garvilia.util.INISECTN;
import com.garvilia.util.LOGOBJ;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.PARAMACCESS;
import com.garvilia.util.RESULTOBJ;
import com.garvilia.util.STRINGCOLLECTION;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.THREAD;
import com.garvilia.util.THREADI;
import com.garvilia.util.j12.REFLECTOOLS;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.util.Enumeration;

/**
 * DYNAMICLASSLOADER Loads classes dynamically.
 */
public class DYNAMICLASSLOADER extends LOGOBJ
{ 
  private static final boolean DEBUG = false;
  public static final String PARAM_CompilerPath = "DCL_CompilerPath";
  public static final String PARAM_ClasspathOfRequiredLibraries = "DCL_ClasspathOfRequiredLibraries";
  public static final String DEFAULT_PARAM_CompilerPath = "c:\\javatools\\sdk_and_jre\\sun\\jdk1.6.0_03\\bin";
  public static final String DEFAULT_PARAM_ClasspathOfRequiredLibraries = "";

  /** Toolbox */
  private Toolbox Tools = new Toolbox();

public DYNAMICLASSLOADER ( MCTRACE mc ) 
{ 
  super ( "DYNAMICLASSLOADER", mc );
  InitLogger();
}

//***************************************************************************
private RESULTOBJ CompileJavaFile ( DIRCMDS sourceDir, 
                                    String classFilename,
                                    DIRCMDS rootOutputDir,
                                    PARAMACCESS params 
                                  )
{
  if ( params == null )
  {
    params = new INISECTN ( "TemporaryCompileParams", false, MC );
  }
  String compilerPath = params.GetParameter ( PARAM_CompilerPath, DEFAULT_PARAM_CompilerPath );
  String classpathOfRequiredLibraries = params.GetParameter ( PARAM_ClasspathOfRequiredLibraries, DEFAULT_PARAM_ClasspathOfRequiredLibraries );
  return CompileJavaFile ( sourceDir, classFilename, rootOutputDir, compilerPath, classpathOfRequiredLibraries );
}

//***************************************************************************
public RESULTOBJ CompileJavaFile ( DIRCMDS sourceDir, 
                                   String classFilename,
                                   DIRCMDS rootOutputDir,
                                   String compilerPath,
                                   String classpathOfRequiredLibraries
                                 )
{
  AssertReq ( sourceDir, "sourceDir" );
  AssertReq ( rootOutputDir, "rootOutputDir" );
  AssertString ( classFilename, "classFilename" );
  AssertString ( compilerPath, "compilerPath" );
  RESULTOBJ rslt = new RESULTOBJ ( this );
  String fName = "CompileJavaFile";
  boolean compiledOK = false;
  STRINGCOLLECTION compilerErrors = new STRINGCOLLECTION ( MC );
  // Start the compilation process    
  Process compilerProcess = Tools.StartCompilerProcess ( sourceDir, 
                                                         rootOutputDir,
                                                         classFilename, 
                                                         compilerPath,
                                                         classpathOfRequiredLibraries,
                                                         compilerErrors
                                                       );
                                                          
  // If the compiler process spawned, wait for compiler to exit
  if ( compilerProcess != null )  
  {
    try
    {
      compilerProcess.waitFor();
      int status = compilerProcess.exitValue();
      compiledOK = ( status == 0 );
    }
    catch ( InterruptedException e )
    {
      TraceError ( "Exception encountered:", e );
    }
  }
    
  // Process results of compile
  rslt.SetSuccessFlag ( compiledOK );
  rslt.SetErrorFlag ( ! compiledOK );
  if ( compilerErrors.size() > 0 )
  {
    String listing = compilerErrors.GetListing ( "\n", false );
    if ( compiledOK )
      rslt.AppendDebug ( listing );
    else
      rslt.AppendError ( listing );
  }
  return rslt;
}

public URLClassLoader CreateNewClassLoader ( DIRCMDS rootDir, 
                                             String[] additionalLibraryURLs,
                                             boolean useSearchingClassLoader,
                                             String forClassName
                                           ) 
{
  AssertReq ( rootDir, "rootDir" );
  // Set up URL class loader
  String fName = "CreateNewClassLoader";
  rootDir.GetDirPath();
  URLClassLoader loader = null;
  try 
  {
    ////////////////////////////////////////////////////////
    // Form URL's for all URL's that need to be loaded
    ////////////////////////////////////////////////////////
    STRINGCOLLECTION urlPaths = new STRINGCOLLECTION ( MC );
    urlPaths.AddItem ( rootDir.GetDirPath() + File.separatorChar ); // Value of file path we're looking in
    if ( additionalLibraryURLs != null )
    {
      urlPaths.Add ( additionalLibraryURLs ); // Other URLs where Class may be found
    }
    URL[] urls = new URL [ urlPaths.size() ];
    for ( int i = 0; i < urls.length; i++ )
    {
      urls[ i ] = new URL ( "file:" + urlPaths.ElementAt ( i ) );
    }
    ////////////////////////////////////////////////////////
    // Create class loader using URL's formed above
    ////////////////////////////////////////////////////////
    if ( useSearchingClassLoader )
      loader = new SearchingClassLoader ( urls, rootDir, forClassName );
    else
      loader = new URLClassLoader ( urls );  // Note: if class not found, ClassNotFoundException thrown when loadClass() is called.
  } 
  catch ( Exception e ) 
  {
    Trace ( "LoadNewClassLoader Error:", e );
  }
  return loader;
}

//***************************************************************************
public Object CreateObject ( String className, 
                             DIRCMDS rootDir, 
                             String[] additionalLibraryURLs, 
                             boolean useSearchingClassLoader, 
                             Class[] constructorParamTypes, 
                             Object[] constructorParamArgs, 
                             boolean initObjectIfDesired, 
                             boolean traceStackOnError
                           ) 
{
  String fName = "CreateObject";
  Object obj = null;
  Class clazz = LoadNewClass ( className, rootDir, additionalLibraryURLs, useSearchingClassLoader, traceStackOnError );
  if ( clazz != null )
  {
    try
    {
      obj = REFLECTOOLS.CreateInstance ( clazz, constructorParamTypes, constructorParamArgs, initObjectIfDesired, traceStackOnError, MC );
    }
    catch ( Exception e )
    {
      TraceError ( "Exception encountered:", e );
    }
  }
  return obj;
}

//***************************************************************************
/**
 * Compiles the java file and creates a new instance of the compiled class.
 * @param sourceDir Directory containing the java file to compile.
 * @param classFilename File to compile.
 * @param rootOutputDir Directory to place the *.class file in upon successfully 
 *   compiling.
 * @param params Object to read "DCL_CompilerPath" and "DCL_ClasspathOfRequiredLibraries" 
 *   from.
 * @param initObjectIfDesired Passed on to REFLECTOOLS.CreateInstance() when the 
 *   new object is created.
 */
public RESULTOBJ CreateObjectFromJavaFile ( DIRCMDS sourceDir, String classFilename, DIRCMDS rootOutputDir, PARAMACCESS params, Class[] constructorParamTypes, Object[] constructorParamArgs, boolean initObjectIfDesired )
{
  AssertReq ( sourceDir, "sourceDir" );
  AssertReq ( rootOutputDir, "rootOutputDir" );
  AssertString ( classFilename, "classFilename" );
  String fName = "CreateObjectFromJavaFile";
  RESULTOBJ rslt = CompileJavaFile ( sourceDir, classFilename, rootOutputDir, params );
  String classpathOfRequiredLibraries = "";
  if ( params != null )
  {
    classpathOfRequiredLibraries = params.GetParameter ( PARAM_ClasspathOfRequiredLibraries, "" );
  }
  String[] additionalLibraryURLs = null;
  if ( IsStringSet ( classpathOfRequiredLibraries ) )
  {
    additionalLibraryURLs = STRUTIL.Split ( classpathOfRequiredLibraries, ";" ); 
  }
  ProcessCompiledResult ( rslt, fName, classFilename, rootOutputDir, additionalLibraryURLs, constructorParamTypes, constructorParamArgs, initObjectIfDesired );
  return rslt;
}

//*********************************************************
/**
  * CreateObjectFromJavaFile() Compiles the java file with the given compiler path 
  * and library classpath, then creates a new instance of the compiled class.
  */
public RESULTOBJ CreateObjectFromJavaFile ( DIRCMDS sourceDir,
                                            String classFilename,
                                            DIRCMDS rootOutputDir,
                                            String compilerPath,
                                            String classpathOfRequiredLibraries,
                                            Class[] constructorParamTypes,
                                            Object[] constructorParamArgs,
                                            boolean initObjectIfDesired
                                          )
{
  AssertReq ( sourceDir, "sourceDir" );
  AssertReq ( rootOutputDir, "rootOutputDir" );
  AssertString ( classFilename, "classFilename" );
  AssertString ( compilerPath, "compilerPath" );
  String fName = "CreateObjectFromJavaFile";
  RESULTOBJ rslt = CompileJavaFile ( sourceDir, classFilename, rootOutputDir, compilerPath, classpathOfRequiredLibraries );
  String[] additionalLibraryURLs = null;
  if ( IsStringSet ( classpathOfRequiredLibraries ) )
  {
    additionalLibraryURLs = STRUTIL.Split ( classpathOfRequiredLibraries, ";" ); 
  }
  ProcessCompiledResult ( rslt, fName, classFilename, rootOutputDir, additionalLibraryURLs, constructorParamTypes, constructorParamArgs, initObjectIfDesired );
  return rslt;
}

//***************************************************************************
public String GetBinaryClassNameFromJavaFileName ( String givenClassName,
                                                   DIRCMDS sourceDir
                                                 )
{
  String fName = "GetBinaryClassNameFromJavaFileName";
  String fullBinaryName = null;
  String className = Tools.RemoveSuffix ( givenClassName, ".java" );
  className = Tools.RemoveSuffix ( className, ".class" );
  if ( className.indexOf ( "." ) == -1 ) // Names containing a '.' are not searched for
  {
    String classFilename = className + ".class";
    DIRCMDS foundInDir = Tools.SearchForClass ( sourceDir, classFilename );
    if ( foundInDir != null )
    {
      fullBinaryName = Tools.FormBinaryNameFromFoundDir ( sourceDir, foundInDir, className );
    }
  }
  return fullBinaryName;
}

//***************************************************************************
public Class LoadNewClass ( String className, DIRCMDS rootDir, String[] additionalLibraryURLs, boolean useSearchingClassLoader )
{
  return LoadNewClass ( className, rootDir, additionalLibraryURLs, useSearchingClassLoader, true );
}

//***************************************************************************
public Class LoadNewClass ( String className, DIRCMDS rootDir, String[] additionalLibraryURLs, boolean useSearchingClassLoader, boolean throwExceptionWhenNewClassLoaderIsNotUsed )
{
  String fName = "LoadNewClass";
  AssertString ( className, "className" );
  AssertReq ( rootDir, "rootDir" );
  URLClassLoader loader = CreateNewClassLoader ( rootDir, additionalLibraryURLs, useSearchingClassLoader, className );
  Class clazz = null;
  try
  {
    clazz = loader.loadClass ( className );
  } 
  catch ( ClassNotFoundException e )
	{
    TraceError ( "Class not found: ( " + className + " ) in root dir ( " + rootDir.GetDirPath() + " )  Searching class loader? (" + useSearchingClassLoader + ")", e );
  } 
  catch ( java.lang.UnsupportedClassVersionError ue )
	{
    TraceError ( "Unsupported version error.  This probably means that you compiled your class to a different (higher?) version of java than this program was compiled under.", ue );
  } 
  if ( ( clazz == null ) || ( clazz.getClassLoader() == loader ) )
  {
    ;
  }
  else
  {
    String msg = "Class ( " + className + " ) was not loaded by the newly created class loader.\nThis either means that the class is in your jar/class path\nor that you've placed your new class file under the program directory and it was loaded by the default class loader.";
    if ( throwExceptionWhenNewClassLoaderIsNotUsed )
      Throw ( msg );
    clazz = null;
  }
  return clazz;
}

//***************************************************************************
public void ProcessCompiledResult ( RESULTOBJ rslt, String fName, String classFilename, DIRCMDS rootOutputDir, String[] additionalLibraryURLs, Class[] constructorParamTypes, Object[] constructorParamArgs, boolean initObjectIfDesired )
{
  if ( rslt.IsSuccessFlagSet() )
  {
    Object obj = CreateObject ( classFilename, rootOutputDir, additionalLibraryURLs, true, constructorParamTypes, constructorParamArgs, initObjectIfDesired, true );
    if ( obj != null )
    {
      rslt.SetProperty ( "CreatedObject", obj );
    }
    else
    {
      rslt.AppendError ( "Class compiled successfully, but was not created." );
    }
  }
  else
  {
    TraceError ( fName + ": Failed to compile java file\n" + rslt.GetAllMessages() );
  }
}

//***************************************************************************
//                        INNER CLASSES
//***************************************************************************

//**********************************************************************************
/** Trace the responses from the java compiler in the thread dedicated to reading 
 *  the compiler's output/error streams. */
private class CompilerStreamTracer implements THREADI
{
	private BufferedReader BufferedReader = null;
  private boolean TraceAsError = true;
  private STRINGCOLLECTION CompilerErrors;
	
private CompilerStreamTracer ( InputStream stream, STRINGCOLLECTION compilerErrors )
{
	TraceAsError = ( compilerErrors != null );
  BufferedReader = new BufferedReader ( new InputStreamReader ( stream ) );
  CompilerErrors = compilerErrors;
  THREAD.StartThread ( this, "CompilerStreamTracer", MC );
}

@Override
public void RunInThread ( int function, Object data )
{
  try
  {
	  String line = null;
	  while ( ( line = BufferedReader.readLine() ) != null )
	  {	
      if ( TraceAsError )
      {
        CompilerErrors.AddItem ( line );  // Save compiler errors for later processing
        TraceError ( line );              // Show compiler errors in event log file
      }
      else
      {
        Trace ( line );
      }
    }
  }
  catch ( IOException ioe )
  {
    Trace ( "Error:", ioe );
  }
}
} // END INNER CLASS CompilerStreamTracer
//********************************************************************************
/** URLClassLoader that searches the root dir for a matching class file if the 
 *  class isn't found by its exact name. */
private class SearchingClassLoader extends URLClassLoader
{
  private DIRCMDS RootDir;
  private STRINGCOLLECTION FormedBinaryNames;
  
public SearchingClassLoader ( URL[] urls, DIRCMDS rootDir, String forClassName )
{
  super ( urls );
  RootDir = rootDir;
  FormedBinaryNames = new STRINGCOLLECTION ( MC );
  if ( IsStringSet ( forClassName ) )
  {
    // Remember the requested class name so that loadClass() sends it straight to findClass().
    FormedBinaryNames.AddItem ( forClassName );
  }
}

//******************************************************************************
/** Overriden version of findClass(). 
 *  Searches the root dir for a binary class equivalent of the given
 *  name if the given class name is not an exact match of a binary class file
 *  name. */
@Override
protected Class findClass ( String name ) throws ClassNotFoundException
{
  Class clazz = null;
  // First try to load class by exact name
  try
  {
    clazz = super.findClass ( name );
  }
  catch ( ClassNotFoundException cnfe )
  {
    // If we couldn't load the class by using the exact name, then search the root dir for a class file that matches the given name 
    String fullName = GetBinaryClassNameFromJavaFileName ( name, RootDir );
    if ( fullName != null )
    {
      clazz = super.findClass ( fullName );
    }
  }
  if ( clazz != null )
  {
    FormedBinaryNames.AddItem ( clazz.getName() );
  }
  return clazz;
}

//*********************************************************
@Override
protected String findLibrary(String libname) {
	return super.findLibrary(libname);
}

//***************************************************************************
@Override
public URL findResource(String name) {
	return super.findResource(name);
}

//***************************************************************************
@Override
public Enumeration findResources(String name) throws IOException {
	return super.findResources(name);
}

//***************************************************************************
@Override
protected PermissionCollection getPermissions(CodeSource codesource) {
	return super.getPermissions(codesource);
}

//**********************************************************************************
/** Overridden version of loadClass().  Calls findClass() if the name partially 
 *  matches a previously formed binary name.  If no class results, calls super's 
 *  version of loadClass(). */
@Override
public Class loadClass ( String name ) throws ClassNotFoundException 
{
  String fName = "loadClass";
  Class clazz = null;
  String previousFoundClass = FormedBinaryNames.ContainsPartial ( name );
  if ( previousFoundClass != null )
  {
    clazz = findClass ( name );  // Just use this name to quickly get the class
  }
  if ( clazz == null )
  {
    clazz = super.loadClass ( name );
  }
  if ( clazz == null )
  {
    Trace ( "loadClass: Failed to load class ( " + name + " )" );
  }
  return clazz;
}

} // END INNER CLASS SearchingClassLoader
//********************************************************************************
private class Toolbox
{

private String RemoveSuffix ( String className, String suffix )
{
  if ( className.endsWith ( suffix ) )
  {
    className = className.substring ( 0, className.length() - suffix.length() );
  }
  return className;
}

//*********************************************************
/** SearchForClass() Searches for *.class files under the subdirectories of a 
 *  root directory to determine the name of the package of a particular java class. 
 */
private DIRCMDS SearchForClass ( DIRCMDS dir, String classFilenameToFind )
{
  DIRCMDS foundInDir = null;
  String[] classFiles = dir.ListFiles ( "*.class", "SearchForClass" );
  for ( int i = 0; i < classFiles.length; i++ )
  {
    String classFile = classFiles[ i ];
    if ( classFile.equals ( classFilenameToFind ) )
    {
      foundInDir = dir;
      break;
    }
  }
  if ( foundInDir == null )
  {
    String[] subDirs = dir.ListSubDirs();
    DIRCMDS subDir = null;
    for ( int i = 0; i < subDirs.length; i++ )
    {
      String subDirName = subDirs[ i ];
      subDir = ( DIRCMDS ) dir.GetSubDir ( subDirName );
      foundInDir = SearchForClass ( subDir, classFilenameToFind );
      if ( foundInDir != null )
        return foundInDir;
    }
  }
  return foundInDir;
}

//*********************************************************
/** FormBinaryNameFromFoundDir() Uses the difference between the source dir and 
 *  the dir class file was found in to form a binary name of a class file.
 */
private String FormBinaryNameFromFoundDir ( DIRCMDS sourceDir, DIRCMDS foundInDir, String className )
{
  String rootDirPath = sourceDir.GetDirPath();
  if ( foundInDir.GetDirPath().equals ( rootDirPath ) ) // a class of the default package
    return className;
  String foundDirPath = foundInDir.GetDirPath().substring ( rootDirPath.length() + 1 );
  String[] parts = null;
  if ( foundDirPath.indexOf ( "/" ) != -1 )
  {
    parts = STRUTIL.Split ( foundDirPath, "/" );
  }
  else
  {
    parts = STRUTIL.Split ( foundDirPath, "\\" );
  }
  STRINGCOLLECTION col = new STRINGCOLLECTION ( parts, MC );
  col.AddItem ( className );
  String binaryName = col.GetListing ( ".", false );
  return binaryName;
}

// /////////////////////////////////////////////////////////////////////////////////////
/** Starts a process which runs the compilation process against the given java file */
 // /////////////////////////////////////////////////////////////////////////////////////
private Process StartCompilerProcess ( DIRCMDS sourceDir, 
                                       DIRCMDS rootOutputDir,
                                       String classFilename, 
                                       String compilerPath,
                                       String classpathOfRequiredLibraries,
                                       STRINGCOLLECTION compilerErrors
                                     ) 
{
  String fName = "StartCompilerProcess";
  VerifyDirectory ( compilerPath, "compilerPath" );
  // The compiler gets its arguments as a list, so that paths with spaces stay whole
  STRINGCOLLECTION cmdArgs = new STRINGCOLLECTION ( MC );
  cmdArgs.AddItem ( compilerPath + "/javac" );
  if ( IsStringSet ( classpathOfRequiredLibraries ) )
  {
    // The libraries are separated by ';' (see CreateObjectFromJavaFile); javac takes the platform's separator
    cmdArgs.AddItem ( "-classpath" );
    cmdArgs.AddItem ( classpathOfRequiredLibraries.replace ( ';', File.pathSeparatorChar ) );
  }
  boolean jvm4 = ( compilerPath.indexOf( ".4" ) != -1 );
  if ( ! jvm4 )
    cmdArgs.AddItem ( "-Xlint:unchecked" );
  cmdArgs.AddItem ( "-d" );
  cmdArgs.AddItem ( rootOutputDir.GetDirPath() );
  cmdArgs.AddItem ( sourceDir.GetFilePath ( classFilename ) );
	String cmdLine = cmdArgs.GetListing ( " ", false );
  Process compilerProcess = null; 
  try  
  {  
    // //////////////////////////////////////////////////////
    // Compile using runtime object and command line
    // //////////////////////////////////////////////////////
    compilerProcess = Runtime.getRuntime().exec ( cmdArgs.GetArray() );  
    // Start a thread which traces and saves errors which occur during compilation
    new CompilerStreamTracer ( compilerProcess.getErrorStream(), compilerErrors );
    // Start a thread which traces the normal status messages received from the compiler process
    new CompilerStreamTracer ( compilerProcess.getInputStream(), null );
  } 
  catch ( IOException e )  
  {  
    Trace ( "StartCompilerProcess: Failed to exec() ( " + cmdLine + " )", e );  
  }  
  return compilerProcess;
}

//*********************************************************
private void TraceClassLoaderURLS ( URLClassLoader loader )
{
  STRINGCOLLECTION urlCol = new STRINGCOLLECTION ( MC );
    URL[] urls = loader.getURLs();
    urlCol.AddObjectArray ( urls );
}

//*********************************************************
/** Verify given directory exists.  Throws exception if verification fails. */
private void VerifyDirectory ( String dirPath, String pathDesc )
{
  DIRCMDS dir = DIRCMDS.GetDirIfExists ( dirPath, MC );
  Assert ( dir != null, pathDesc + " path does not exist: ( " + dirPath + " )" );
}

} // END INNER CLASS Toolbox

} // END DYNAMICLASSLOADER
