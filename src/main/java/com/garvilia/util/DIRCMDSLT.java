/*
 * Wraps a DIRCMDS directory object so that each file operation first requests the
 * "UniversalFileAccess" privilege and then runs the matching DIRCMDS call. Public methods pass an
 * integer operation code and up to three untyped arguments to EnablePrivilegesBool or
 * EnablePrivilegesObj. These request the privilege by reflection when BASUTIL.IsVMNetscape() is
 * true, then dispatch through InvokeMethodBool or InvokeMethodObj, which cast the arguments back
 * and call the shared Dir field. Construction itself goes through this path, so Dir stays null
 * when construction fails, and the static factories then return null.
 */
package com.garvilia.util;

import com.garvilia.util.trace.TRACEI;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class DIRCMDSLT implements DIRCMDSII {
	/**
	 * GetDirIfExists passes !CREATE so that the constructor only looks the directory up and never
	 * creates it.
	 */
	private final static boolean CREATE = true;
	/**
	 * Each code selects a case in InvokeMethodBool or InvokeMethodObj. A code sent to the other
	 * dispatcher falls to its default case, which logs "Unknown DIRCMDSLT Method" and yields false
	 * or null, so values must stay unique.
	 */
	private final static int CONSTRUCT = 1;
	private final static int APPEND_FILE = 2;
	private final static int READ_FILE = 3;
	private final static int WRITE_FILE = 4;
	private final static int LIST_FILES = 5;
	private final static int REMOVE_FILE = 6;
	private final static int FILE_EXISTS = 7;
	private final static int GET_DIR_PATH = 8;
	private final static int GET_SUB_DIR = 9;
	private final static int GET_SUB_DIR_IF_EXISTS = 10;
	private final static int GET_DIR_DESC = 11;
	private final static int LIST_SUB_DIRS = 12;
	private final static int GET_FILE_SIZE_LAST_MOD = 13;
	private final static int SET_LAST_MOD = 14;
	private final static int CREATE_TEMP_FILE = 15;
	private final static int COPY_FILE = 16;
	private final static int GET_FILE_SIZE = 17;
	private final static int RENAME_FILE = 18;
	private final static int GET_FILE_HASH = 19;
	private final static int SET_CREATED_DATE = 20;

	/**
	 * MC receives the security and unknown-method messages and is handed to each DIRCMDS factory
	 * and to the wrappers made for parent directories and subdirectories.
	 */
	private TRACEI MC;
	/**
	 * Dir is null until DoConstruct succeeds; the instance methods assume it is set, and
	 * GetParentDir dereferences it directly.
	 */
	private DIRCMDS Dir;

	// /////////////////// Constructor Methods ///////////////////

	public DIRCMDSLT(String dir, boolean create, TRACEI mc) {
		MC = mc;
		// The create flag is boxed because dispatch arguments are Objects, and InvokeMethodBool
		// unboxes it for DoConstruct. If the privilege request fails, Dir is left null.
		EnablePrivilegesBool(CONSTRUCT, dir, new Boolean(create), null);
	}

	/**
	 * Wraps an existing DIRCMDS without going through the privilege path; used for parent
	 * directories and subdirectories.
	 */
	private DIRCMDSLT(TRACEI mc, DIRCMDS dir) {
		MC = mc;
		Dir = dir;
	}

	// /////////////////// DIRCMDSII Methods ///////////////////

	public boolean AppendFile(String filename, String contents, String dbgID) {
		return EnablePrivilegesBool(APPEND_FILE, filename, contents, dbgID);
	}

	public boolean CopyFile(String sourceName, DIRCMDSI destDir,
			String destName) {
		// A wrapped destination is unwrapped so that DIRCMDS.CopyFile receives the underlying
		// DIRCMDS; any other DIRCMDSI implementation is passed as given.
		if (destDir instanceof DIRCMDSLT)
			destDir = ((DIRCMDSLT) destDir).Dir;
		return EnablePrivilegesBool(COPY_FILE, sourceName, destDir, destName);
	}

	public String CreateTempFile(String prefix, String suffix) {
		return (String) EnablePrivilegesObj(CREATE_TEMP_FILE, prefix, suffix,
				null);
	}

	/**
	 * With create set, a null path asks DIRCMDS.GetDIRCMDS for its default directory and a
	 * non-null path goes to GetDirCreated. Without create, only a directory that already exists is
	 * returned.
	 */
	private boolean DoConstruct(String path, boolean create) {
		if (create) {
			if (path == null)
				Dir = DIRCMDS.GetDIRCMDS(MC);
			else
				Dir = DIRCMDS.GetDirCreated(path, MC);
		} else
			//
			// Just get the directory if it already exists.
			//
			Dir = DIRCMDS.GetDirIfExists(path, MC);
		if (Dir != null) // Non-null on success.
			return true;
		return false;
	}

	private boolean EnablePrivilegesBool(int method, Object arg1, Object arg2,
			Object arg3) {
		//
		// if we are Netscape, make the following call via reflection:
		// netscape.security.PrivilegeManager.enablePrivilege(
		// "UniversalFileAccess" );
		//
		if (BASUTIL.IsVMNetscape()) {
			// Looking the class up by reflection means the code needs no compile-time dependency
			// on it. If the class is absent, the ClassNotFoundException is ignored and the
			// operation still runs.
			try {
				String requestedPrivilege = "UniversalFileAccess";

				Class PrivilegeManager = Class
						.forName("netscape.security.PrivilegeManager");
				Method enablePrivilege = PrivilegeManager.getMethod(
						"enablePrivilege", new Class[] { String.class });
				enablePrivilege.invoke(null, new String[] { requestedPrivilege });
			} catch (InvocationTargetException ite) {
				Throwable target = ite.getTargetException();
				MC.Info("Netscape security exception", target);
				return false;
			} catch (ClassNotFoundException cnfe) {
				//
				// Ignore this -- the privilege manager is not available.
				//
			} catch (Exception e) {
				MC.Info("Unexpected security exception", e);
				return false;
			}
		}
		//
		// Invoke privileged method.
		//
		return InvokeMethodBool(method, arg1, arg2, arg3);
	}

	private Object EnablePrivilegesObj(int method, Object arg1, Object arg2,
			Object arg3) {
		//
		// if we are Netscape, make the following call via reflection:
		// netscape.security.PrivilegeManager.enablePrivilege(
		// "UniversalFileAccess" );
		//
		if (BASUTIL.IsVMNetscape()) {
			// Makes the same privilege request as EnablePrivilegesBool, but a failure returns
			// null, which callers treat as no result.
			try {
				String requestedPrivilege = "UniversalFileAccess";

				Class PrivilegeManager = Class
						.forName("netscape.security.PrivilegeManager");
				Method enablePrivilege = PrivilegeManager.getMethod(
						"enablePrivilege", new Class[] { String.class });
				enablePrivilege.invoke(null, new String[] { requestedPrivilege });
			} catch (InvocationTargetException ite) {
				Throwable target = ite.getTargetException();
				MC.Info("Netscape security exception", target);
				return null;
			} catch (ClassNotFoundException cnfe) {
				//
				// Ignore this -- the privilege manager is not available.
				//
			} catch (Exception e) {
				MC.Info("Unexpected security exception", e);
				return null;
			}
		}
		//
		// Invoke privileged method.
		//
		return InvokeMethodObj(method, arg1, arg2, arg3);
	}

	public boolean FileExists(String filename, String dbgID) {
		return EnablePrivilegesBool(FILE_EXISTS, filename, dbgID, null);
	}

	public static DIRCMDSLT GetDirIfExists(String path, MCTRACE mc) {
		return GetDirIfExists(path, (TRACEI) mc);
	}

	public static DIRCMDSLT GetDirIfExists(String path, TRACEI mc) {
		// A constructor cannot return null, so each factory checks the wrapped Dir afterward and
		// returns null instead of a wrapper with no directory.
		DIRCMDSLT dir = new DIRCMDSLT(path, !CREATE, mc);
		if (dir.Dir == null)
			dir = null;
		return dir;
	}

	public static DIRCMDSLT GetDIRCMDSLT(MCTRACE mc) {
		return GetDIRCMDSLT((TRACEI) mc);
	}

	public static DIRCMDSLT GetDIRCMDSLT(TRACEI mc) {
		DIRCMDSLT dir = new DIRCMDSLT(null, CREATE, mc);
		if (dir.Dir == null)
			dir = null;
		return dir;
	}

	public static DIRCMDSLT GetDIRCMDSLT(String path, MCTRACE mc) {
		return GetDIRCMDSLT(path, (TRACEI) mc);
	}

	public static DIRCMDSLT GetDIRCMDSLT(String path, TRACEI mc) {
		DIRCMDSLT dir = new DIRCMDSLT(path, CREATE, mc);
		if (dir.Dir == null)
			dir = null;
		return dir;
	}

	public String GetDirDescription() {
		return (String) EnablePrivilegesObj(GET_DIR_DESC, null, null, null);
	}

	public String GetDirPath() {
		return (String) EnablePrivilegesObj(GET_DIR_PATH, null, null, null);
	}

	public long GetFileSize(String filename) {
		// A null result from a refused privilege or unknown method is reported as -1, the size
		// DIRCMDS gives for a missing file.
		Long obj = (Long) EnablePrivilegesObj(GET_FILE_SIZE, filename, null,
				null);
		if (obj == null)
			return -1;
		return obj.longValue();
	}

	public long[] GetFileSizeAndLastModified(String filename) {
		long[] info = (long[]) EnablePrivilegesObj(GET_FILE_SIZE_LAST_MOD,
				filename, null, null);
		return info;
	}

	public byte[] GetFileHash(String filename) {
		return (byte[]) EnablePrivilegesObj(GET_FILE_HASH, filename, null, null);
	}

	public DIRCMDSLT GetParentDir() {
		// This is not routed through the privilege request; Dir is called directly.
		DIRCMDS dir = Dir.GetParentDir();
		if (dir != null)
			return new DIRCMDSLT(MC, dir);
		return null;
	}

	public DIRCMDSII GetSubDir(String subdirName) {
		DIRCMDS dir = (DIRCMDS) EnablePrivilegesObj(GET_SUB_DIR,
				subdirName, null, null);
		if (dir == null)
			return null;
		return new DIRCMDSLT(MC, dir);
	}

	public DIRCMDSII GetSubDirIfExists(String subdirName) {
		DIRCMDS dir = (DIRCMDS) EnablePrivilegesObj(
				GET_SUB_DIR_IF_EXISTS, subdirName, null, null);
		if (dir != null)
			return new DIRCMDSLT(MC, dir);
		return null;
	}

	private boolean InvokeMethodBool(int method, Object arg1, Object arg2,
			Object arg3) {
		// The casts must match the argument order of the public callers. For example,
		// SetLastModified passes the filename and then a boxed Long, which matches the Long cast
		// in the SET_LAST_MOD case.
		switch (method) {
		case CONSTRUCT:
			return DoConstruct((String) arg1, ((Boolean) arg2).booleanValue());

		case APPEND_FILE:
			return Dir.AppendFile((String) arg1, (String) arg2, (String) arg3);

		case WRITE_FILE:
			return Dir.WriteFile((String) arg1, (String) arg2, (String) arg3);

		case REMOVE_FILE:
			return Dir.RemoveFile((String) arg1, (String) arg2);

		case FILE_EXISTS:
			return Dir.FileExists((String) arg1, (String) arg2);

		case SET_LAST_MOD:
			return Dir.SetLastModified((String) arg1, (Long) arg2);

		case SET_CREATED_DATE:
			return Dir.SetCreatedDate((String) arg1, (Long) arg2);

		case COPY_FILE:
			return Dir.CopyFile((String) arg1, (DIRCMDSI) arg2,
					(String) arg3);

		case RENAME_FILE:
			return Dir.RenameFile((String) arg1, (String) arg2, (String) arg3);

		default:
			MC.Info("Unknown DIRCMDSLT Method: " + method);
			return false;
		}
	}

	private Object InvokeMethodObj(int method, Object arg1, Object arg2,
			Object arg3) {
		switch (method) {
		case READ_FILE:
			// Callers cast these results back to String, String[], DIRCMDS, long[] or byte[]. The
			// file size is boxed into a Long so that it can travel through the Object return.
			return Dir.ReadFile((String) arg1, (String) arg2);

		case LIST_FILES:
			return Dir.ListFiles((String) arg1, (String) arg2);

		case GET_DIR_PATH:
			return Dir.GetDirPath();

		case GET_SUB_DIR:
			return Dir.GetSubDir((String) arg1);

		case GET_SUB_DIR_IF_EXISTS:
			return Dir.GetSubDirIfExists((String) arg1);

		case GET_DIR_DESC:
			return Dir.GetDirDescription();

		case LIST_SUB_DIRS:
			return Dir.ListSubDirs();

		case GET_FILE_SIZE_LAST_MOD:
			return Dir.GetFileSizeAndLastModified((String) arg1);

		case CREATE_TEMP_FILE:
			return Dir.CreateTempFile((String) arg1, (String) arg2);

		case GET_FILE_SIZE:
			long size = Dir.GetFileSize((String) arg1);
			return new Long(size);

		case GET_FILE_HASH:
			return Dir.GetFileHash((String) arg1);

		default:
			MC.Info("Unknown DIRCMDSLT Method: " + method);
			return null;
		}
	}

	public String[] ListFiles(String pattern, String dbgID) {
		return (String[]) EnablePrivilegesObj(LIST_FILES, pattern, dbgID, null);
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

	public boolean SetCreatedDate(String filename, long lastModified) {
		return EnablePrivilegesBool(SET_CREATED_DATE, filename, new Long(
				lastModified), null);
	}

	public boolean SetLastModified(String filename, long lastModified) {
		return EnablePrivilegesBool(SET_LAST_MOD, filename, new Long(
				lastModified), null);
	}

	/**
	 * The path is fetched through the privilege request, so this yields null when that request
	 * fails.
	 */
	public String toString() {
		return GetDirPath();
	}

	/**
	 * Contents and dbgID are passed in this order to match the WRITE_FILE case, which forwards
	 * them unchanged to Dir.WriteFile.
	 */
	public boolean WriteFile(String filename, String contents, String dbgID) {
		return EnablePrivilegesBool(WRITE_FILE, filename, contents, dbgID);
	}
}
