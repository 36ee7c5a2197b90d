/*
 * Declares file-tree operations on top of those of DIRCMDSI, covering file contents, sizes,
 * hashes, timestamps, renaming, removal and subdirectories. CopyFile accepts any DIRCMDSI as its
 * destination, so a copy can cross between implementations. GetSubDir returns another DIRCMDSII,
 * so the same operations apply at every level of the tree. Operations that change files report
 * success as a boolean.
 */
package com.garvilia.util;

/**
 * Interface that contains the commands to interact with a file tree. This also
 * includes the methods of DIRCMDSI.
 */
public interface DIRCMDSII extends DIRCMDSI 
   {
   // Indexes for GetFileSizeAndLastModified() results
   public static final int IDX_FILE_SIZE = 0;
   /**
    * Positions in the two-element array returned by GetFileSizeAndLastModified.
    */
   public static final int IDX_FILE_LAST_MOD = 1;

   /**
    * Combine the contents of the source file with the target file.
    */
   boolean AppendFile(String source, String sourceSave, String target);

   /**
    * Copies the source file to the target in the passed DIRCMDSI.
    */
   boolean CopyFile(String source, DIRCMDSI dst, String target);

   /**
    * Get the directory path.
    */
   String GetDirPath();

   /**
    * Get the file size of the requested file.
    */
   long GetFileSize(String fileName);

   /**
    * Get the file's hash value.
    */
   byte[] GetFileHash(String fileName);
   
   /**
    * Get the size and the last modified time of a file, indexed by IDX_FILE_SIZE and IDX_FILE_LAST_MOD.
    */
   long[] GetFileSizeAndLastModified(String fileName);
   
   DIRCMDSII GetSubDir(String subDirName);
   
   String[] ListSubDirs(); 

   /**
    * Remove the file.
    */
   @Override
   boolean RemoveFile(String removeMe, String dirPath);

   boolean RenameFile(String commDir, String oldName, String newName);

   /**
    * Set the last modified time for the file.
    */
   boolean SetLastModified(String fileName, long time);

   boolean SetCreatedDate(String fileName, long time);
   }
