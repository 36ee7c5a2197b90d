/*
 * Wraps a DIRCMDS directory so that file operations first ask the running VM for file-access
 * privilege and only then run. Each public method packs its arguments into up to three Object
 * slots with an operation code. It passes them to EnablePrivilegesBool or EnablePrivilegesObj,
 * which request the privilege when BASUTIL.IsVMNetscape() is true. The code then goes to
 * InvokeMethodBool or InvokeMethodObj, which call the wrapped directory. Instances come from the
 * static factories, which return null when the wrapped directory could not be obtained.
 */
package com.garvilia.util;

import com.garvilia.util.trace.TRACEI;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
DIRCMDS access that requests file privileges before each operation.
*/
public final class DIRCMDSLT implements DIRCMDSII {
  /**
   * Passed as the create flag; the exists-only factory passes !CREATE, so DoConstruct looks the
   * directory up instead of creating it.
   */
  private static final boolean CREATE= true;

  /**
   * Operation codes routed through the privilege methods. Codes that yield a boolean are handled
   * in InvokeMethodBool and the rest in InvokeMethodObj. A code sent to the other one falls to its
   * default branch, logs "Unknown DIRCMDSLT Method" and returns false or null; for example
   * GET_DIR_PATH sent to InvokeMethodBool logs code 8.
   */
  private static final int CONSTRUCT= 1;
  private static final int APPEND_FILE= 2;
  private static final int READ_FILE= 3;
  private static final int WRITE_FILE= 4;
  private static final int LIST_FILES= 5;
  private static final int REMOVE_FILE= 6;
  private static final int FILE_EXISTS= 7;
  private static final int GET_DIR_PATH= 8;
  private static final int GET_SUB_DIR= 9;
  private static final int GET_SUB_DIR_IF_EXISTS= 10;
  private static final int GET_DIR_DESC= 11;
  private static final int LIST_SUB_DIRS= 12;
  private static final int GET_FILE_SIZE_LAST_MOD= 13;
  private static final int SET_LAST_MOD= 14;
  private static final int CREATE_TEMP_FILE= 15;
  private static final int COPY_FILE = 16;
  private static final int GET_FILE_SIZE = 17;
  private static final int RENAME_FILE = 18;
  private static final int GET_FILE_HASH = 19;

  /**
   * Trace target for privilege and dispatch failures, handed on to the wrappers made for sub and
   * parent directories.
   */
  private TRACEI MC;
  /**
   * Wrapped directory; it stays null if the privilege request or the lookup fails, and the
   * factories test for that to return null.
   */
  private DIRCMDS Dir;

  /**
   * Obtains the wrapped directory through the CONSTRUCT code, so finding or creating it also
   * happens after the privilege request.
   */
  private DIRCMDSLT(String dir, boolean create, TRACEI mc) {
    MC= mc;
    // The create flag is boxed to fit an Object slot and unboxed again in InvokeMethodBool.
    EnablePrivilegesBool(CONSTRUCT, dir, new Boolean(create), null);
  }

  /**
   * Wraps a directory that is already obtained, with no further lookup; used for sub and parent
   * directories.
   */
  private DIRCMDSLT(TRACEI mc, DIRCMDS dir) {
    MC= mc;
    Dir= dir;
  }

  public boolean AppendFile(String filename, String contents, String dbgID) {
    return EnablePrivilegesBool(APPEND_FILE, filename, contents, dbgID);
  }

  public boolean CopyFile(String sourceName, DIRCMDSI destDir, String destName) {
    // A destination of this class is unwrapped, so the wrapped directory receives its plain
    // DIRCMDS rather than another wrapper.
    if (destDir instanceof DIRCMDSLT) //access underlying impl
      destDir= ((DIRCMDSLT) destDir).Dir;
    return EnablePrivilegesBool(COPY_FILE, sourceName, destDir, destName);
  }

  public String CreateTempFile(String prefix, String suffix) {
    return (String) EnablePrivilegesObj(CREATE_TEMP_FILE, prefix, suffix, null);
  }

  /**
   * With create and a null path the default directory comes from GetDIRCMDS; with create and a
   * path GetDirCreated is used; without create GetDirIfExists is used. The result says whether a
   * directory was obtained.
   */
  private boolean DoConstruct(String path, boolean create) {
    if (create) {
      if (path == null)
        Dir= DIRCMDS.GetDIRCMDS(MC);
      else
        Dir= DIRCMDS.GetDirCreated(path, MC);
    }
    else
      Dir= DIRCMDS.GetDirIfExists(path, MC);

    return Dir != null;
  }

  /**
   * When BASUTIL.IsVMNetscape() is true, looks up the privilege manager by reflection and enables
   * file access. If enablePrivilege throws, or any other exception occurs, it is logged and false
   * is returned without running the operation. A missing privilege class is ignored and the
   * operation still runs.
   */
  private boolean EnablePrivilegesBool(int method, Object firstArg, Object secondArg, Object thirdArg) {
    if (BASUTIL.IsVMNetscape()) {  //request file access from the Netscape VM
      try {
        String requestedPrivilege= "UniversalFileAccess";
        //PrivilegeManager is looked up by reflection
        Class PrivilegeManager= Class.forName("netscape.security.PrivilegeManager");
        Method enablePrivilege= PrivilegeManager.getMethod("enablePrivilege", String.class);
        enablePrivilege.invoke(null, new String[]{ "UniversalFileAccess" } );
      }
      catch (InvocationTargetException e) { //wraps the exception thrown by enablePrivilege
        // getTargetException gives the exception thrown inside enablePrivilege rather than the
        // reflection wrapper.
        Throwable targetException= e.getTargetException();
        MC.Info("Netscape security exception", targetException);
        return false;
      }
      catch (ClassNotFoundException e) { //Netscape security classes not present
      }
      catch (Exception e) {
        MC.Info("Unexpected security exception", e);
        return false;
      }
    }

    // Reached when no request is made, when the request succeeded, or when the privilege class is
    // absent.
    return InvokeMethodBool(method, firstArg, secondArg, thirdArg);
  }

  /**
   * Same privilege step as EnablePrivilegesBool, but each failure returns null, so callers that
   * cast the result see null on a refused privilege.
   */
  private Object EnablePrivilegesObj(int method, Object firstArg, Object secondArg, Object thirdArg) {
    if (BASUTIL.IsVMNetscape()) {  //request file access from the Netscape VM
      try {
        String requestedPrivilege= "UniversalFileAccess";
        //PrivilegeManager is looked up by reflection
        Class PrivilegeManager= Class.forName("netscape.security.PrivilegeManager");
        Method enablePrivilege= PrivilegeManager.getMethod("enablePrivilege", String.class);
        enablePrivilege.invoke(null, new String[]{ "UniversalFileAccess" } );
      }
      catch (InvocationTargetException e) { //wraps the exception thrown by enablePrivilege
        Throwable targetException= e.getTargetException();
        MC.Info("Netscape security exception", targetException);
        return null;
      }
      catch (ClassNotFoundException e) { //Netscape security classes not present
      }
      catch (Exception e) {
        MC.Info("Unexpected security exception", e);
        return null;
      }
    }

    return InvokeMethodObj(method, firstArg, secondArg, thirdArg);
  }

  public boolean FileExists(String filename, String dbgID) {
    return EnablePrivilegesBool(FILE_EXISTS, filename, dbgID, null);
  }

  public static DIRCMDSLT GetDirIfExists(String path, MCTRACE mc) {
    return GetDirIfExists(path, (TRACEI) mc);
  }

  public static DIRCMDSLT GetDirIfExists(String path, TRACEI mc) {
    // !CREATE makes DoConstruct only look up an existing directory and never create one.
    DIRCMDSLT dir= new DIRCMDSLT(path, !CREATE, mc);
    if (dir.Dir == null) //construct or directory permissions failed
      dir= null;
    return dir;
  }

  public static DIRCMDSLT GetDIRCMDSLT(MCTRACE mc) {
    return GetDIRCMDSLT((TRACEI) mc);
  }

  public static DIRCMDSLT GetDIRCMDSLT(TRACEI mc) {
    // A null path makes DoConstruct fetch the default directory.
    DIRCMDSLT dir= new DIRCMDSLT(null, CREATE, mc);
    if (dir.Dir == null) //construct failed
      dir= null;
    return dir;
  }

  public static DIRCMDSLT GetDIRCMDSLT(String path, MCTRACE mc) {
    return GetDIRCMDSLT(path, (TRACEI) mc);
  }

  public static DIRCMDSLT GetDIRCMDSLT(String path, TRACEI mc) {
    DIRCMDSLT dir= new DIRCMDSLT(path, CREATE, mc);
    if (dir.Dir == null) //construct or directory creation permissions failed
      dir= null;
    return dir;
  }

  public String GetDirDescription() {
    return (String) EnablePrivilegesObj(GET_DIR_DESC, null, null, null);
  }

  public String GetDirPath() {
    return (String) EnablePrivilegesObj(GET_DIR_PATH, null, null, null);
  }

  public long GetFileSize(String filename) {
    // The size arrives as a Long boxed in InvokeMethodObj; null, from a privilege failure, becomes
    // -1.
    Long obj= (Long) EnablePrivilegesObj(GET_FILE_SIZE, filename, null, null);
    if (obj == null)
      return -1;
    return obj.longValue();
  }

  public long[] GetFileSizeAndLastModified(String filename) {
    // The array is indexed by IDX_FILE_SIZE and IDX_FILE_LAST_MOD; null when the privilege request
    // fails.
    long[] info= (long[]) EnablePrivilegesObj(GET_FILE_SIZE_LAST_MOD, filename, null, null);
    return info;
  }

  public byte[] GetFileHash(String filename) {
    return (byte[]) EnablePrivilegesObj(GET_FILE_HASH, filename, null, null);
  }

  public DIRCMDSLT GetParentDir() {
    // Asks the wrapped directory for its parent and wraps the result with the same trace object;
    // null when there is no parent.
    DIRCMDS dir= Dir.GetParentDir();
    if (dir != null)
      return new DIRCMDSLT(MC, dir);
    else
      return null;
  }

  public DIRCMDSII GetSubDir(String subdirName) {
    // The result is wrapped again, so operations on the subdirectory also go through the privilege
    // step.
    DIRCMDS dir= (DIRCMDS) EnablePrivilegesObj(GET_SUB_DIR, subdirName, null, null);
    if (dir == null) //sub directory not available
      return null;
    return new DIRCMDSLT(MC, dir);
  }

  public DIRCMDSII GetSubDirIfExists(String subdirName) {
    DIRCMDS dir= (DIRCMDS) EnablePrivilegesObj(GET_SUB_DIR_IF_EXISTS, subdirName, null, null);
    if (dir != null)
      return new DIRCMDSLT(MC, dir);
    else
      return null;
  }

  /**
   * Casts the Object slots back to the types the matching public method packed; for example,
   * SET_LAST_MOD unboxes the Long made in SetLastModified.
   */
  private boolean InvokeMethodBool(int method, Object firstArg, Object secondArg, Object thirdArg) {
    switch (method) {
      case CONSTRUCT:
        return DoConstruct( (String) firstArg, ( (Boolean) secondArg).booleanValue());

      case APPEND_FILE:
        return Dir.AppendFile( (String) firstArg, (String) secondArg, (String) thirdArg);

      case WRITE_FILE:
        return Dir.WriteFile( (String) firstArg, (String) secondArg, (String) thirdArg);

      case REMOVE_FILE:
        return Dir.RemoveFile( (String) firstArg, (String) secondArg);

      case FILE_EXISTS:
        return Dir.FileExists( (String) firstArg, (String) secondArg);

      case SET_LAST_MOD:
        return Dir.SetLastModified( (String) firstArg,  ( (Long) secondArg).longValue());

      case COPY_FILE:
        return Dir.CopyFile( (String) firstArg, (DIRCMDSI) secondArg, (String) thirdArg);

      case RENAME_FILE:
        return Dir.RenameFile( (String) firstArg, (String) secondArg, (String) thirdArg);

      default:
        MC.Info("Unknown DIRCMDSLT Method: " + method);
        return false;
    }
  }

  private Object InvokeMethodObj(int method, Object firstArg, Object secondArg, Object thirdArg) {
    switch (method) {
      case READ_FILE:
        return Dir.ReadFile( (String) firstArg, (String) secondArg);

      case LIST_FILES:
        return Dir.ListFiles( (String) firstArg, (String) secondArg);

      case GET_DIR_PATH:
        return Dir.GetDirPath();

      case GET_SUB_DIR:
        return Dir.GetSubDir( (String) firstArg);

      case GET_SUB_DIR_IF_EXISTS:
        return Dir.GetSubDirIfExists( (String) firstArg);

      case GET_DIR_DESC:
        return Dir.GetDirDescription();

      case LIST_SUB_DIRS:
        return Dir.ListSubDirs();

      case GET_FILE_SIZE_LAST_MOD:
        return Dir.GetFileSizeAndLastModified( (String) firstArg);

      case CREATE_TEMP_FILE:
        return Dir.CreateTempFile( (String) firstArg, (String) secondArg);

      case GET_FILE_SIZE:
        // The long is boxed so it fits the Object return, and it is unboxed again in GetFileSize.
        long size= Dir.GetFileSize( (String) firstArg);
        return new Long(size);

      case GET_FILE_HASH:
        return Dir.GetFileHash( (String) firstArg);

      default:
        MC.Info("Unknown DIRCMDSLT Method: " + method);
        return null;
    }
  }

  public String [] ListFiles(String pattern, String dbgID) {
    return (String []) EnablePrivilegesObj(LIST_FILES, pattern, dbgID, null);
  }

  public String[] ListSubDirs() {
    return (String[]) EnablePrivilegesObj(LIST_SUB_DIRS, null, null, null);
  }

  public String ReadFile(String filename, String dbgID) {
    return (String) EnablePrivilegesObj(READ_FILE, filename, dbgID, null);
  }

  public boolean RemoveFile(String filename, String dbgID) {
    return EnablePrivilegesBool(REMOVE_FILE, filename, dbgID, null);
  }

  public boolean RenameFile(String filename, String newName, String dbgID) {
    return EnablePrivilegesBool(RENAME_FILE, filename, newName, dbgID);
  }

  public boolean SetLastModified(String filename, long lastModified){
    return EnablePrivilegesBool(SET_LAST_MOD, filename, new Long(lastModified), null);
  }

  public String toString(){
    // Goes through the privilege step, so the text is null if that request fails.
    return GetDirPath();
  }

  public boolean WriteFile(String filename, String contents, String dbgID) {
    return EnablePrivilegesBool(WRITE_FILE, filename, contents, dbgID);
  }

}
