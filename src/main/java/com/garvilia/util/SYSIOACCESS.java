package com.garvilia.util;

//
// Defines a SYSACCESS interface that provides access to file I/O.
//
public interface SYSIOACCESS extends SYSACCESS {
	//
	// Public API

	// Get access to the kind of directory access wanted.
	DIRCMDSI GetDirCmdI(String dirName, MCTRACE mc);

	} // End interface SYSIOACCESS
