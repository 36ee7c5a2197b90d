package com.garvilia.util;

import com.garvilia.util.trace.TRACEI;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class DIRCMDS implements DIRCMDSII, DIRCMDSFilePathResolverI {

  //Some debugging options
  private final static boolean DEBUG = false;
  private final static String CLASS = "DIRCMDS";
  private final static boolean DEBUG_FILE_WRITE = false;

  private final static boolean DEBUG_STACK_ON_DIRECTORY_CREATION = false;

  private static final int COPY_FILE_BLOCK_SIZE = 1000000;
  // Incremented by GetNextTempFileNumber().
  private static int TempFileCounter = -1;

  /**
   * Synchronized on the class, so every DIRCMDS object steps the static counter under one lock.
   */
  private static synchronized int GetNextTempFileNumber(){
    // The first number starts at a random value in the range 0 - 65535.
    if(TempFileCounter == -1){
      // Masking with 65535 keeps the low 16 bits, so the seed is 0..65535 even when nextInt() is
      // negative. The counter is static, so every instance draws from one sequence.
      TempFileCounter = new Random().nextInt() & 65535;
    }
    TempFileCounter++;
    return TempFileCounter;
  }

  protected boolean CaseDependent = false;
  protected File DirHandle;
  protected TRACEI MC;

  public DIRCMDS(){
  }

  /**
    Copy constructor
  */
  protected DIRCMDS(DIRCMDS toCopy){
    BASUTIL.Assert( (toCopy != null), "Cannot copy null DIRCMDS");
    this.DirHandle = toCopy.DirHandle;
    this.MC = toCopy.MC;
  }

  private DIRCMDS( String dir, MCTRACE mc ) throws IOException {
    this(dir, (TRACEI) mc);
  }

  private DIRCMDS( String dir, TRACEI mc ) throws IOException {
    MC = mc;
    boolean success = SetDir( dir );
    if ( !success ) {
      DirHandle = null;
      if ( mc.IsInfoEnabled() )
        mc.Info( "DIRCMDS: Failed to get dir \"" + dir + "."  );
    	throw new IOException(dir + " is not a valid directory.");
    }
  }

  /**
   Certain rules apply.  Calling this method on:
     C:\temp\foo, .txt     will result in >>>> C:\temp\foo.txt
     C:\temp\foo.txt, .txt will result in >>>> C:\temp\foo.txt
     foo, .txt     will result in >>>> foo.txt
   * @param fileName - the file name that should have the extension appended.  This may contain directories.
   * @param ext - the extention to append.  This method only adds the extension if the file name
   *  does not end with the 'ext' param value (case insensitive).
   * @return the original file name with .ext appended only if the filename did not already end with 'ext',
   * or is null
   */
  public static String AddFileExtension(String fileName, String ext) {
    String ret = fileName;
    if (fileName != null && ext != null && !ret.toUpperCase().endsWith(ext.toUpperCase() )) {
      if(!ext.startsWith(".")){
        ret += "." + ext;
      }else{
        ret += ext;// already prepended with a "." char.
      }
    }
    return ret;
  }

  public boolean AppendFile( String filename, String contents, String dbgID ) {
    byte[] bytes = BASUTIL.StrToBytes(contents);
    return this.AppendFile(filename, bytes, bytes.length, dbgID);
  }

  public boolean AppendFile(String filename, byte[] bytes, int len, String dbgID) {
    String fullFileName = GetFilePath(filename);
    boolean success = ( fullFileName != null );

    if(success) {
      try{
        try (FileOutputStream fout = new FileOutputStream(fullFileName, true)) {
          fout.write(bytes, 0, len);
        }
      }catch(IOException e) {
        MC.Info("DIRCMDS.AppendFile() " + dbgID + ": " + e);
        success = false;
      }
    }
    return success;
  }

  /**
   * @param sourceName The name of the file that will be copied.
   * @param destDir The DIR object to copy to.  This destDir will use the same filename
   *                as the original file.
   * @return If copy was successful
   */
  public boolean CopyFile(String sourceName, DIRCMDSI destDir) {
    return CopyFile(sourceName, destDir, sourceName);
  }

  /**
   * @param sourceName The name of the file that will be copied.
   * @param destDir The DIR object to copy to.  The destName file will be created in this directory.
   * @param destName The name of the destination file.
   * @return If copy was successful
   */
  public boolean CopyFile(String sourceName, DIRCMDSI destDir, String destName){
    boolean success = false;
    File potentialSubdir = new File(DirHandle, sourceName);
    // Only a DIRCMDS destination can take a directory copy, because it needs GetSubDir on the
    // target; other destinations fall through to the file path and ReadFile fails on a directory.
    if( (destDir instanceof DIRCMDS) && potentialSubdir.isDirectory()){
      //This is a directory, not a file.  This is ugly, but we need to support it.
      DIRCMDS subDir = (DIRCMDS) GetSubDir(sourceName);
      if ((subDir != null)) {
        MC.Info("Copy directory " + sourceName + " into " + destName);
        DIRCMDS destSubDir = (DIRCMDS) ((DIRCMDS)destDir).GetSubDir(destName);
        if(destSubDir != null){
          success = true;
          String[] files = subDir.DirHandle.list();
          for(int i=0; i<files.length;i++){
            String fileToCopy = files[i];
            //Hummm, recursive
            boolean copyOK = subDir.CopyFile(fileToCopy, destSubDir, fileToCopy);
            if(!copyOK){
              success = false;
            }
          }
        }
      }
    }else{
      long size = GetFileSize(sourceName);
      // Files over COPY_FILE_BLOCK_SIZE (1,000,000 bytes) are streamed in blocks; a missing file
      // has size -1 and takes the ReadFile branch, which returns null and fails the copy.
      if(destDir instanceof DIRCMDS && size > COPY_FILE_BLOCK_SIZE){
        success = CopyLargeFile(sourceName, (DIRCMDS)destDir, destName, size);
      }else{
        String fileContents = ReadFile(sourceName, "DIRCMDS.CopyFile()");
        success = (fileContents != null);
        if(success){
          success = destDir.WriteFile(destName, fileContents, "DIRCMDS.CopyFile()");
          if(success){
            // Carry the modification time over to the copy.
            long lastMod = GetLastModified(sourceName);
            // Only the in-memory path carries the modification time over; CopyLargeFile leaves the
            // copy with the time it was written.
            if(lastMod > 0 && destDir instanceof DIRCMDSII){
              ((DIRCMDSII)destDir).SetLastModified(destName, lastMod);
            }
          }
        }
      }
    }
    if(!success){
      MC.Error("DIRCMDS.CopyFile(): Failed to copy " + GetFilePath(sourceName) + " to " + destDir.GetDirDescription());
    }
    return success;
  }

  /** Copies a file to another name within this directory.
  */
  public boolean CopyFile(String sourceName, String destName){
    return CopyFile(sourceName, this, destName);
  }

  public int CopyFiles(String sourceFilePattern, DIRCMDSI destDir, String dbgID)
  {
    int copied = 0;
    String[] files = ListFiles(sourceFilePattern, dbgID);
    for ( int i = 0; i < files.length; i++ ) {
      String filename = files[i];
      if ( this.CopyFile(filename, destDir) ) {
        copied++;
      }
    }
    return copied;
  }

  /**
     Copy a file without loading the entire file in memory and reading and writing it after it is fully loaded.
   @return true if the copy was successful, or false otherwise.
   */
  private boolean CopyLargeFile(String sourceName, DIRCMDS destDir, String destName, long fileSize){
    MC.Info("CopyLargeFile(" + sourceName + ", " + destName + ", " + fileSize +")");
    // The offset is a long, so files at or beyond 2^31 bytes do not overflow it.
    long offset = 0;
    boolean ret = true;
    int len = COPY_FILE_BLOCK_SIZE;
    byte[] byteArray = new byte[COPY_FILE_BLOCK_SIZE];
    while(offset < fileSize){
      long remaining = fileSize - offset;
      if( remaining < COPY_FILE_BLOCK_SIZE){
        len = (int) remaining;
      }

      // ReadFileBytes fills the whole buffer regardless of len; len is computed but not passed on.
      int bytesRead = ReadFileBytes(byteArray, sourceName, offset, "Copying");
      if(bytesRead < 0){
        //Log Message to trace...
        MC.Error("Unable to read from " + sourceName + ".  CopyFile() failed.");
        ret = false;
        break;
      }
      boolean writeOK = false;
      if(offset == 0){
        // The first block is written with WriteFile, which truncates any existing destination, and
        // later blocks are appended. This first write stores the full 1,000,000-byte buffer even
        // when fewer bytes were read.
        writeOK = destDir.WriteFile(destName, byteArray, "Copying");
      }else{
        writeOK = destDir.AppendFile(destName, byteArray, bytesRead, "Copying");
      }
      if(!writeOK){
        //Log Message to trace...
        MC.Error("Unable to write to " + destName + ".  CopyFile() failed.");
        ret = false;
        break;
      }
      // Advances by a whole block even if read() returned fewer bytes, on the assumption that each
      // read fills the buffer.
      offset += COPY_FILE_BLOCK_SIZE;
    }
    return ret;
  }

  /**
  Similar to File.createTempFile(prefix, suffix, directory) except
  uses WriteFile() to create a byte file of length 0.
  */
  public String CreateTempFile(final String prefix, String suffix) {
    String tempFilename = null;
    // A prefix shorter than three characters is refused and null is returned; a null prefix throws
    // NullPointerException.
    if (prefix.length() < 3) {
      MC.Error("DIRCMDS.CreateTempFile(): Prefix must be three characters.");
    }else{
      if( suffix == null){
        suffix = ".tmp";
      }
      boolean retry = true;
      while(retry){
        retry = false;
        int tempNum = GetNextTempFileNumber();
        String name = prefix + tempNum + suffix;
        // An existing name only triggers another try with the next counter; a failed write ends
        // the loop with null rather than retrying.
        if( FileExists(name, "Create temp file") ){
          retry = true;
        }else{
          boolean success = WriteFile(name, "", "Create empty temp file");
          if( success ){
            tempFilename = name;
          }else{
            MC.Error("Failed to create empty temp file \"" + name + "\".");
          }
        }
      }
    }
    return tempFilename;
  }

  public boolean FileExists(String filename, String dbgID){
    boolean exists = false;

    String filePath = GetFilePath(filename);
    exists = FileExistsByFullPath(filePath);
    return exists;
  }

  public static boolean FileExistsByFullPath(String fullFilePath){
    boolean exists = false;
    if (fullFilePath != null) {
      File fil = new File(fullFilePath);
      // Only a regular file counts; a directory of that name reports false.
      exists = fil.exists() && fil.isFile();
    }
    return exists;
  }

  public String[] ListSubDirs(String pattern) {
    String[] subDirList = DirHandle.list(new DIRFILTER(pattern));
    return subDirList;
  }

  /**
  * Lists the sub directories, not files in the current directory.  Effectively the same
  * as calling ListSubDirs("*");
  */
  public String[] ListSubDirs() {
    String[] subDirList = DirHandle.list(new DIRFILTER("*"));
    return subDirList;
  }

  public String[] ListFiles(String pattern, String dbgID) {
    String[] files = null;
    try {
      files = DirHandle.list(new FILEFILTER(pattern));
    } catch (Exception e) {
      if(MC.IsInfoEnabled()){
        MC.Info("DIRCMDS.ListFiles() error " + dbgID + " " + e, e);
      }
      files = new String[0];
    }
    // A null list from File.list (unreadable or missing directory) would throw
    // NullPointerException here, since only exceptions from list() are caught.
    if(files.length > 0){
      try{
        Arrays.sort(files);
      }catch(Throwable e){
        MC.Info("Exception encountered while sorting file list of length (" + files.length + ") in directory ( " + GetDirPath() + " ) with pattern ( " + pattern + " ) :", e);
      }
    }
    return files;
  }

  /**
  * Lists the files and sub directories matching the pattern, sorted by name.
  */
  public String[] ListFilesAndSubDirs(String pattern, String dbgID) {
    String[] files = null;
    try {
    //note: we use our FILEFILTER(true) constructor to indicate subdirectories are OK.
      files = DirHandle.list(new FILEFILTER(pattern, true));
    } catch (Exception e) {
      if(MC.IsInfoEnabled()){
        MC.Info("DIRCMDS.ListFiles() error " + dbgID + " " + e, e);
      }
      files = new String[0];
    }
    if(files.length > 0){
      try{
        Arrays.sort(files);
      }catch(Throwable e){
        MC.Info("Exception encountered while sorting file list of length (" + files.length + ") in directory ( " + GetDirPath() + " ) with pattern ( " + pattern + " ) :", e);
      }
    }
    return files;
  }

  /**
   Lists the files in this directory, skipping sub directories, sorted by name.
   The pattern is handed to Ourlist() but not applied there.
   */
  public String[] ListAllFiles(String pattern, String dbgID) {
    String[] files = null;
    try {
      // The filter is only null-checked inside Ourlist, so the pattern has no effect: every
      // non-directory entry is returned.
      files = Ourlist(new FILEFILTER(pattern), DirHandle);
    } catch (Exception e) {
      if(MC.IsInfoEnabled()){
        MC.Info("DIRCMDS.ListFiles() error " + dbgID + " " + e, e);
      }
      files = new String[0];
    }
    if(files.length > 0){
      try{
        Arrays.sort(files);
      }catch(Throwable e){
        MC.Info("Exception encountered while sorting file list of length (" + files.length + ") in directory ( " + GetDirPath() + " ) with pattern ( " + pattern + " ) :", e);
      }
    }
    return files;
  }

  public String[] Ourlist(FilenameFilter filter, File DirHandle) {

    String names[] = DirHandle.list();
    if (names == null)
      MC.Info("names array is null!");
    else
      MC.Info("names array size is: " + names.length);
    // With a null filter, the raw listing, directories included, is returned.
    if (names != null && filter != null) {
      ArrayList v = new ArrayList();
      for (int i = 0 ; i < names.length ; i++) {
        File f = new File(DirHandle, names[i]);
        if (!f.isDirectory()){
          v.add(names[i]);
        } else {
          MC.Info("File rejected by accept method for file: " + names[i]);
        }
      }
      String[] nArray = new String[v.size()];
      return (String[]) v.toArray(nArray);
    }
    return names;
  }

  /**
  Returns a comma separated, sorted list of the files whose extension
  matches ext ('?' matches any character, "*" matches any extension).
  */
  public String FileList(String ext, String dbgID) {
    String list = "";
    int n = 0;
    try {
      String[] fileList = DirHandle.list();
      boolean first = true;
      // The array is sized to the full listing, and only the first n slots are filled and read.
      String orderList[] = new String[fileList.length];
      for (int i = 0; i < fileList.length; i++) {
        if (FileMatches(fileList[i],
                        ext)) {
          orderList[n] = fileList[i];
          n++;
        }
      }
      for (int i = 0; i < n; i++) {
        // "~1" sorts above ordinary names in ASCII, so the smallest name is chosen each pass. A
        // used slot becomes "~~", which sorts above "~1", so it is skipped. Names sorting above
        // "~1" fall back to slot 0.
        String target = "~1";
        int useThis = -1;
        for (int j = 0; j < n; j++) {
          if (target.compareTo(orderList[j]) > 0) {
            useThis = j;
            target = orderList[j];
          }
        }
        if (useThis < 0)
          useThis = 0;
        if (first)
          first = false;
        else
          list = list + ",";
        list = list + orderList[useThis];
        orderList[useThis] = "~~";

      }
      return list;

    }
    catch (Exception e) {
      if( MC.IsInfoEnabled() ){
        MC.Info("FileList error " + dbgID + " " + e, e);
      }
      list = "";
    }
    return list;
  }

  private boolean FileMatches(String fileName,
                              String ext) {
    // The extension starts after the first '.', so "a.tar.gz" has extension "tar.gz" and will not
    // match "gz".
    int x = fileName.indexOf('.');
    if (x < 0)
      return false;
    if (ext.equalsIgnoreCase("*"))
      return true;
    // "?" in ext matches any single character, but the lengths must be equal: "t?t" matches "txt",
    // not "text".
    String fileExt = fileName.substring(x + 1);

    x = ext.length();
    if (fileExt.length() != x)
      return false;
    for (int i = 0; i < x; i++) {
      char ec = Character.toUpperCase(ext.charAt(i));
      char fc = Character.toUpperCase(fileExt.charAt(i));
      if (ec != '?')
        if (ec != fc)
          return false;
    }
    return true;
  }

  public long GetCreationDate(String filename){
    long mod = -1;
    String fullPath = GetFilePath(filename);
    if(fullPath != null){
      Path path = java.nio.file.Paths.get(fullPath);
      try{
        BasicFileAttributes attrs = Files.readAttributes(path, BasicFileAttributes.class);
        mod = attrs.creationTime().toMillis();
      }catch(Exception e){
          MC.Info("GetCreateDate error:" + e);
      }
    }
    return mod;
  }

  /**
  Get a new DIRCMDS object for the current working directory.
  * @return DIRCMDS that point to a directory where files may be written.
  *   <br>  or - null if the directory can not be created.
  */
  public static DIRCMDS GetDIRCMDS(MCTRACE mc){
    return GetDIRCMDS( (TRACEI) mc);
  }

  public static DIRCMDS GetDIRCMDS(TRACEI mc)
  {
    DIRCMDS dir = DIRCMDS.GetDirCreated((String)null, mc);
    return dir;
  }

  public static DIRCMDS GetDIRCMDS(String dir, MCTRACE mc) {
    return DIRCMDS.GetDirCreated(dir, mc);
  }

  /**
  @return DIRCMDS that represents the the directory passed in.  Will create
  the directory if necessary.
  <br> Or - null if the directory can not be created
  */
  public static DIRCMDS GetDirCreated(String dir, MCTRACE mc){
    return GetDirCreated(dir, (TRACEI) mc);
  }

  public static DIRCMDS GetDirCreated(String dir, TRACEI mc)
  {
    DIRCMDS rslt = null;
    try{
      rslt = new DIRCMDS( dir, mc );
    }catch( IOException e ){
    }
    return rslt;
  }

  public static DIRCMDS GetDirIfExists(String dirPath, MCTRACE mc)
  {
    return GetDirIfExists(dirPath, (TRACEI) mc);
  }

  public static DIRCMDS GetDirIfExists(String dirPath, TRACEI mc){
    DIRCMDS dir = null;
    if ( !STRUTIL.IsStringSet(dirPath) )
      dir = DIRCMDS.GetDIRCMDS(mc);
    else
    {
      File dirHandle = new File(dirPath);
      if ( dirHandle.isDirectory() )
        dir = DIRCMDS.GetDirCreated(dirPath, mc);
      else
        if ( mc.IsInfoEnabled() )
        {
          String tracePrefix = "DIRCMDS.GetDirIfExists: \"" + dirPath + "\" ";
          if ( dirHandle.exists() )
            mc.Info(tracePrefix + "exists but is not a directory.");
          else
            mc.Info(tracePrefix + "does not exist.");
        }
    }
    return dir;
  }

  /**
   * @param filenameOrPath
   * @return The file extension (including the '.') of the filename or path that was passed in,
   * or null if there is none.
   */
  public static String GetFileExtension( String filenameOrPath )
  {
    String ext = null;
    if ( filenameOrPath != null )
    {
      int idx = filenameOrPath.lastIndexOf('.');
      if ( (idx != -1) &&
           ( filenameOrPath.length() > idx) )
        ext = filenameOrPath.substring(idx);
    }
    return ext;
  }

  public String GetDirDescription() {
    return GetDirPath();
  }

  public String GetDirPath() {
    String path = null;
    try{
      path = DirHandle.getCanonicalPath();
    }catch(IOException e){
      if(MC.IsInfoEnabled()){
        MC.Info("DIRCMDS.GetDirPath() for \"" + DirHandle + "\"", e);
      }
    }
    return path;
  }

  public int GetFileCount(String pattern) {
    int count = -1;
    try {
      String[] fileList = this.DirHandle.list(new FILEFILTER(pattern));
      count = (fileList != null ? fileList.length : -1);
    }
    catch (Exception e) {
      count = -2;
      MC.Info("Exception encountered when listing files ( " + pattern + " )", e);
    }
    return count;
  }

  public byte[] GetFileHash(String fileName) {
    return GetHash(fileName, null, 0);
  }

  /**
   * Hashes the file block by block, so the whole file is never held in memory.
   *
   * @param fileName
   * @param amountOfFileToHash the amount of the file to hash; 0 or less hashes the whole file.
   * @return the MD5 hash, or null on error.
   */
  public byte[] GetFileHash(String fileName, long amountOfFileToHash){
    return GetHash(fileName, null, amountOfFileToHash);
  }

  /**
   * The hashing algorithm.
   * @param fileName the file to hash (set to null if hashing a contents string).
   * @param contents the contents to hash (set to null if hashing a file).
   * @param amountOfFileToHash the amount of the file to hash; 0 or less hashes the whole file.
   * @return the 16 byte hash of the file.
   */
  private byte[] GetHash(String fileName, byte[] contents, long amountOfFileToHash) {
    // Files are hashed in 64 KiB blocks. A string is hashed in one block the size of its bytes.
    int blockSize = 65536;

    long amountToRead;
    if(fileName != null){
      //Get length of file.
      amountToRead = GetFileSize(fileName);
      // A positive limit smaller than the file caps the hash, e.g. a limit of 100 on a 1000-byte
      // file hashes bytes 0..99; 0 or less hashes the whole file.
      if( amountOfFileToHash > 0 && amountOfFileToHash < amountToRead){
        amountToRead = amountOfFileToHash;
      }
      //Allocate buffer of length equals block size.
      //Make the buffer Big enough, but not too big.  Taking "blocks" seems
      //better than grabing the whole thing at once and won't tax the heap
      //as much.
      contents = new byte[blockSize];
    }else{
      //The string contents was passed in.
      blockSize = contents.length;
      amountToRead = blockSize;
    }
    boolean hasError = false;
    // A missing file has size -1, so null is returned; an empty file or string hashes zero bytes
    // and gives the MD5 of empty input.
    if( amountToRead <0) return null;
    MessageDigest md;
    int bytesToHash = 0;
    try {
      md = MessageDigest.getInstance("MD5");
      //Loop length of file / block size
      for (long offset = 0; offset < amountToRead; offset += blockSize) {
        //Read block amount of bytes from the current offset.  Stop on a
        //read error.
        if(fileName != null){
          bytesToHash = this.ReadFileBytes(contents, fileName, offset, "GetFileHash() ");
          if(bytesToHash < 0){
            hasError = true;
            break;
          }
          // The last block is trimmed so bytes past the requested limit are not hashed.
          if( (offset + bytesToHash) > amountToRead){
            bytesToHash = (int)(amountToRead - offset);
          }
        }else{
          bytesToHash = contents.length;
        }
        md.update(contents, 0, bytesToHash);
      }
    } catch (NoSuchAlgorithmException e) {
      //This will never happen as we're using the MD5 constant.
      return null;
    }
    if(hasError){
      return null;
    }else{
      return md.digest();
    }
  }

  public static String GetFileName( String filenameOrPath, MCTRACE mc )
  {
    return GetFileName(filenameOrPath, (TRACEI)mc);
  }

  public static String GetFileName( String filenameOrPath, TRACEI mc )
  {
    String[] items = SplitPath(filenameOrPath, mc);
    // SplitPath returns the part after the last '/', '\\' or ':', or the whole path when there is
    // no separator.
    return items[1];
  }

  /**
  * Used by DIRCMDS when needing to map a file name to a path taking the local file system into account.
  */
  public String GetFilePath(String fileName){
    return GetFilePath( fileName, true );
  }

  public String GetFilePath(String fileName, boolean lowerCase){
    String path = null;
    // Names are lowercased unless CaseDependent is set or lowerCase is false; RenameFile passes
    // false so the new name keeps its case.
    if( lowerCase && !this.CaseDependent){
      fileName = BASUTIL.LowerCase(fileName);
    }
    // GetDirPath() may return null after an IOException, and new File(null, name) then resolves
    // fileName relative to the working directory.
    String dirPath = this.GetDirPath();
    File file = new File(dirPath, fileName);
    try{
      path = file.getCanonicalPath();
      // Compare against the directory plus separator so a sibling sharing the prefix is not accepted.
      String dirPrefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
      // A canonical path that leaves the directory (through "..", an absolute name or a link) is
      // refused with null, so every caller that checks for null stays inside DirHandle.
      if ( !path.equals(dirPath) && !path.startsWith(dirPrefix) ){
        this.MC.Error("DIRCMDS.GetFilePath( " + fileName + " ) is not under " + dirPath
                        + "\nCanonical Path: " + path
                        + "\nDir Path      : " + dirPath );
        path = null;
      }
    }catch(IOException e){
      if(MC.IsInfoEnabled()){
        MC.Info("1 DIRCMDS.GetFilePath( " + fileName + ") failed: " + e);
      }
    }
    return path;
  }

  public long GetFileSize(String filename) {
    long size = -1;
    String fullPath = GetFilePath(filename);
    if(fullPath != null) {
      File file = new File(fullPath);
      if( file.exists() ) {
        size = file.length();
      }
    }
    return size;
  }

  public long[] GetFileSizeAndLastModified(String filename) {
    long[] info = null;
    String fullPath = GetFilePath(filename);
    if(fullPath != null){
      File file = new File(fullPath);
      if(file.exists()) {
        info = new long[2];
        info[0] = file.length();
        info[1] = file.lastModified();
      }
    }
    return info;
  }

  public long GetLastModified(String filename)
  { long mod = -1;
  String fullPath = GetFilePath(filename);
  if (fullPath != null)
  { File f = new File(fullPath);
  if (f.exists())
    mod = f.lastModified();
  }
  return mod;
  }

  /**GetNextSequentialFilename retrieves the next numbered filename, given the prefix and suffix arguments.
  Under normal circumstances, for example, GetNextSequentialFilename("Log", ".txt") will produce "Log0.txt",
   "Log1.txt", and so on.
   Note:  This method is inefficient when the directory is dense.
  */
  public String GetNextSequentialFilename(String prefix, String suffix){
    final String fName = "DIRCMDS.GetNextSequentialFilename";
    String filename;
    int counter = 0;
    do{
      filename = prefix + (counter++) + suffix;
    }while(FileExists(filename, fName));
    return filename;
  }

  public DIRCMDS GetParentDir() {
    String path = GetParentDirPath();
    if(path != null){
      return DIRCMDS.GetDirCreated(path, this.MC);
    }
    return null;
  }

  public String GetParentDirPath() {
    String curPath = GetDirPath();
    String[] items = SplitPath(curPath, this.MC);
    // Element 0 keeps the trailing separator, or is null when the path has none, and GetParentDir
    // then returns null.
    return items[0];
  }

  public byte[] GetStringHash(String fileContents) {
     return GetHash(null, STRUTIL.StrToBytes(fileContents), 0);
   }

   public static byte[] GetStringHash( String fileContents, MCTRACE mc )
   {
      return GetStringHash(fileContents, (TRACEI) mc);
   }

   public static byte[] GetStringHash( String fileContents, TRACEI mc )
   {
     DIRCMDS dir = DIRCMDS.GetDIRCMDS(mc);
     return dir.GetStringHash(fileContents);
   }

  public DIRCMDSII GetSubDir(String subdirName)
  {
    return GetSubDir(subdirName, true);
  }

  private DIRCMDS GetSubDir(String subdirName, boolean allowCreate)
  {
    String curDir = GetDirPath();
    File subDir = new File(curDir, subdirName);
    try {
      String canonicalPath = subDir.getCanonicalPath();
      String dirPrefix = curDir.endsWith(File.separator) ? curDir : curDir + File.separator;
      // Null is returned for the directory itself, for anything outside it, and for a missing
      // directory when creation is not allowed; otherwise GetDirCreated makes the directory if
      // needed.
      return ((canonicalPath.equals(curDir)) || //Sub dir may not be the current dir!
              (!canonicalPath.startsWith(dirPrefix)) || //Sub dir is not a descendant.
              (!(new File(canonicalPath)).exists() && !allowCreate)) ?
             null : //Allow access only if the directory exists OR if we're allowed to create new dirs.
             DIRCMDS.GetDirCreated(canonicalPath, this.MC);

    } catch (IOException ex) {
      this.MC.Error("GetSubDir: ", ex);
    }
    return null;
  }

  public DIRCMDS GetSubDirIfExists(String subdirName)
  {
    return GetSubDir(subdirName, false);
  }

  /**
  @returns true if the DIRCmands actually point to the same directory, even
    if the objects are not the same.
  */
  public boolean IsDIRCMDSEquivalent(DIRCMDS otherDir) {
    return STRUTIL.EqualsIgnoreCase( GetDirPath(), otherDir.GetDirPath() );
  }

  public boolean IsDirectory(String filename) {
    boolean isDirectory = false;
    String fullPath = GetFilePath(filename);
    if(fullPath != null) {
      File file = new File(fullPath);
      isDirectory = file.exists() && file.isDirectory();
    }
    return isDirectory;
  }

  public String MoveFile(String fileName,
                         String oldLocation, String newLocation,
                         String dbgID, boolean deleteAfterMove) {
    boolean successWrote = false;
    boolean successRemoved = false;
    String contents = ReadFile( oldLocation + "/" + fileName, dbgID);
    successWrote = WriteFile( newLocation + "/" + fileName, contents, dbgID );
    if(deleteAfterMove && successWrote) {
      successRemoved = RemoveFile( oldLocation + "/" + fileName,dbgID );
    }
    String rslt = "File:" + fileName +
                  " Wrote New File:" + successWrote +
                  " Removed Original File:" + successRemoved;

    return rslt;
  }

  public String ReadFile(String fileName, String dbgID) {
    return ReadFileBlock(fileName, 0, -1, dbgID);
  }

  public static String ReadFile( TRACEFIL trace, MCTRACE mc )
  {
    return ReadFile(trace, (TRACEI) mc);
  }
  
  public static String ReadFile( TRACEFIL trace, TRACEI mc)
  {
    String contents = null;
    DIRCMDS dir = DIRCMDS.GetDirCreated(trace.GetPath(), mc);
    contents = dir.ReadFile(trace.GetFullFilename(), "Read trace file");
    return contents;
  }

  public String ReadFileBlock(String fileName, long offset, int len, String dbgID) {
    String str = null;
    if(len < 0){
        // A missing file gives len -1, so no read happens and null is returned; an empty file
        // gives "".
        len = (int) this.GetFileSize(fileName);
    }
    if( len >= 0){
      byte[] contents = new byte[len];
      int actuallyRead = this.ReadFileBytes(contents, fileName, offset, dbgID);
      if(actuallyRead >= 0) {
        str = BASUTIL.BytesToStr(contents, actuallyRead);
      }
    }
    return str;
  }

  public byte[] ReadFileBytes(String fileName, String dbgID) {
    final String fName = "ReadFileBytes";
    byte[] bytes;
    long fileSize = this.GetFileSize(fileName);
    if(fileSize < 0){
      this.MC.Error(fName + "(" + dbgID + " ) File not found: " + fileName);
      bytes = new byte[0];
    }else{
      bytes = new byte[(int)fileSize];
      // A cast to int wraps sizes beyond Integer.MAX_VALUE, so this check detects truncation only
      // when the result is positive; a negative result throws at allocation.
      if(fileSize > bytes.length){
        this.MC.Error(fName + "(" + dbgID
                      + " ) Error reading all bytes from file: " + fileName
                      + ". File is too large (" + fileSize + " bytes) to fit in an array. Results will be truncated.");
      }
      int bytesRead = this.ReadFileBytes(bytes, fileName, 0L, dbgID);
      if(bytesRead < 0){
        this.MC.Error(fName + "(" + dbgID
                      + " ) Error reading all bytes from file: " + fileName);
        bytes = new byte[0];
      }
    }
    return bytes;
  }

  /**
   * @param contents The buffer to save the file to.
   * @param fileName The name of the file to read.
   * @param offset The offset into the file to begin reading.
   * @return The number of bytes read, or -1 if the the fileName could not be found or opened for reading.
   */
  public int ReadFileBytes(byte[] contents, String fileName, long offset, String dbgID) {
    String filePath = GetFilePath(fileName);
    int actuallyRead = -1;
    if (filePath != null) {
      FileInputStream fin = null;
      try {
        fin = new FileInputStream(filePath);
        if (offset > 0) {
          // skip() may skip fewer bytes than asked and its result is ignored; read() fills at most
          // contents.length bytes and returns -1 at end of file.
          fin.skip(offset);
        }
        actuallyRead = fin.read(contents);
      } catch (FileNotFoundException e) {
        //This is not considered an error. It is Infoed for debugging purposes.
        this.MC.Info("DIRCMDS.ReadFileBytes \"" + dbgID + "\": " +
                          e.getMessage());
      } catch (IOException ex) {
        this.MC.Error("DIRCMDS.ReadFileBytes \"" + dbgID + "\": ", ex);
      }
      // Closing is kept outside the read try, so the stream is closed after either caught
      // exception.
      try { //If we couldn't close it, it is an error!
        if (fin != null) {
          fin.close();
        }
      } catch (IOException ex) {
        this.MC.Error("DIRCMDS.ReadFileBytes \"" + dbgID + "\": ", ex);
      }
    }
    return actuallyRead;
  }

  public String ReadFileViaINI(String iniKey, String defaultFilename){
    CtcRuntime rt = CtcRuntime.getRuntime();
    return ReadFileViaINI(iniKey, defaultFilename, rt.getSysAccess());
  }

  /**
   Reads the file whose name is given by the iniKey parameter, falling back to defaultFilename.
   */
  public String ReadFileViaINI(String iniKey, String defaultFilename, PARAMACCESS params){
    BASUTIL.AssertReq(params, "PARAMACCESS");
    String contents = null;
    String filename = params.GetParameter(iniKey, defaultFilename);
    this.MC.Info("DIRCMDS.ReadFileViaINI filename:" + filename);
    contents = ReadFile(filename, "ReadFileViaINI");
    return contents;
  }

  public String ReadLargeFile(String fileName, String dbgID){
    MC.Info("ReadLargeFile(" + fileName + ")");
    int offset = 0;
    long fileSize = this.GetFileSize(fileName);
    // The capacity is sized from the byte count, but the text length may differ once BytesToStr
    // decodes the bytes.
    StringBuffer buf = new StringBuffer((int)fileSize + COPY_FILE_BLOCK_SIZE);
    boolean ret = true;
    byte[] byteArray = new byte[COPY_FILE_BLOCK_SIZE];
    while(offset < fileSize){
      int bytesRead = ReadFileBytes(byteArray, fileName, offset, dbgID);
      if(bytesRead < 0){
        //Log Message to trace...
        MC.Error("Unable to read from " + fileName);
        ret = false;
        break;
      }
      buf.append(BASUTIL.BytesToStr(byteArray, bytesRead));
      offset += COPY_FILE_BLOCK_SIZE;
    }
    return ret ? buf.toString() : null;
  }

  /**
   * @return The number of files that were deleted from the DIRCMDS, or -1 if any files could
   * not be deleted.  Deleting no files is certainly OK, but it would be better to first create
   * the directory before attempting to delete files on it if that is important.
   */
  public int RemoveAllFiles(String dbgID)
  {
    String[] files = DirHandle.list();
    boolean allDeleted = true;
    for ( int i = 0; i < files.length; i++ )
      allDeleted = allDeleted & this.RemoveFile(files[i], dbgID);
    // Returns the count only if every entry was removed, else -1; a null listing throws.
    return allDeleted ? files.length : -1;
  }

  public boolean RemoveFile(String filename, String dbgID) {
    boolean success = false;
    String fullName = GetFilePath(filename);
    if(fullName != null) {
      File delFile = new File(fullName);
      if(delFile.exists()) {
        success = true;
        if(delFile.isDirectory()) {
          //Check to see if the method has been used correctly
          //and that the filename is in fact a dir
          DIRCMDS subdir = DIRCMDS.GetDirIfExists(fullName, this.MC);
          if (subdir != null) {
            String[] files = subdir.DirHandle.list();
            for (int i = 0; i < files.length; i++) {
              String curFile = files[i];
              boolean delSuccess = subdir.RemoveFile(curFile, dbgID);
              if (!delSuccess) {
                success = false;
              }
            }
          }
        }
        boolean delSuccess = delFile.delete();
        if(!delSuccess) {
          success = false;
        }
        if(this.MC.IsInfoEnabled()){
          MC.Info("DIRCMDS.Remove(" + dbgID + "): " + fullName + ": " +
                            success);
         }
      }else{
        if(this.MC.IsInfoEnabled()){
          MC.Info("DIRCMDS.Remove(" + dbgID + "): " + fullName + " not found.");
        }
      }
    }
    return success;
  }


  /**
   * Certain rules apply.  Calling this method on:
   *   C:\temp\foo, .txt     will result in >>>> C:\temp\foo
   *   C:\temp\foo.txt, .txt will result in >>>> C:\temp\foo
   *   foo, .txt     will result in >>>> foo
   *
   * @param fileName - the file name that should have the extension removed.  This may contain directories.
   * @param ext - the extention to remove.
   * Removes a file extension if the filename had it.  If ext does not have a '.' (period) prefix,
   * the prefix will be added.  A call to this method passing in a filename with no '.' characters
   * will result in the orginal fileName param being returned.
   * @return the original file name with .ext suffix removed.
   */
  public static String RemoveFileExtension(String fileName, String ext) {
    String ret = fileName;
    if(fileName != null && ext != null){
      //first determine that the '.' char is in the search string.
      if(ext.indexOf('.') == -1){
        ext = "." + ext;
      }
      ret = BASUTIL.RemoveSuffix(fileName, ext);
    }
    return ret;
  }

  /**
  Removes a file if it is larger than the specified size.
  */
  public boolean RemoveIfBigger(String filename, long maxSize, String dbgID) {
    boolean success = false;
    String fullPath = GetFilePath(filename);
    if (fullPath != null) {
      File candidate = new File(fullPath);
      long len = candidate.length();
      if(this.MC.IsInfoEnabled()){
        this.MC.Info("File " + fullPath + " length=" + len + ", maxSize=" + maxSize);
      }
      if (len > maxSize) {
        // Passes the name to RemoveFile, which resolves it under this directory; a missing file
        // has length 0 and is never removed.
        success = RemoveFile(filename, dbgID);
      }
    }
    return success;
  }

  /**RenameFile acts as the name implies.  It renames a file in this directory.
    IMPORTANT NOTE: The filename pass in may contain path information.  In this way,
        the filename gets moved to another spot in your hard drive (as opposed to a simple "rename").
    WARNING: WriteFile() will overwrite the existing file.  Use SafeSaveFile().
  */
  public boolean RenameFile(String filename, String newName, String dbgID) {
    boolean rslt = false;
    File fid;
    File fnew;
    String oldFilePath = this.GetFilePath(filename);
    String newFilePath = this.GetFilePath(newName, false);
    if(oldFilePath != null && newFilePath != null) {
      fid = new File( oldFilePath );
      fnew = new File( newFilePath );
      try {
        rslt = fid.renameTo(fnew);
      } catch (Exception e) {
        this.MC.Error("DIRCMDS.RenameFile() " + dbgID + ": Unable to rename file: " + fid, e);
        rslt = false;
      }
    }
    if(this.MC.IsInfoEnabled()){
      this.MC.Info("DIRCMDS.RenameFile(): " + dbgID + " " + oldFilePath + " --> " + newFilePath + ": " + rslt);
    }

    return rslt;
  }

  /**SafeRename (aka. SafeRenameFile) renames a file and returns an indication of success.  It will delete "to"
  * if it exists and overwriteExists is true.
  *
  * @param overwriteExists If set to true and the to file exists, will be overwritten.  If set
  * false and a TO file exists with the name "to", the method will not rename the FROM file and return false.
   */
  public boolean SafeRenameFile(String from, String to, boolean overwriteExists)
  {
    boolean success = false;
    final String fName = "DIRCMDS.SafeRenameFile";
    try
    {
      File fromFile = new File(GetFilePath(from));
      if ( ! fromFile.exists() ) {
         MC.Error(fName + " FROM file '" + from + "' does not exist");
        return false ;
      }
      File toFile = new File(GetFilePath(to, false));
      if(toFile.exists()){
        if(!overwriteExists){
          MC.Error(fName + " TO file '" + to + "' exists and overWrite is false");
           return false ;

        }
        // The delete result is ignored; if it fails, renameTo usually fails too and false comes
        // back.
        toFile.delete();
      }
      // from and to are checked here as resolved under this directory, the same way RenameFile
      // resolves them.
      success = RenameFile( from, to, fName );
    }
    catch ( Exception e )
    {
      success = false;
      MC.Error(fName + " Exception: " + e.getLocalizedMessage()  );
    }
    return success;
  }

  /**
  Saves a file.  The contents are first written to a temporary name and checked, then the current
  file (if any) is moved aside and the temporary file renamed to the real name.
  backupCurrent: Creates a backup file copy as filename + EXT_BACKUP before saving; if the backup
    fails, the file is still written.
  */
  public boolean SafeSaveFile(String filename, String contents, boolean backupCurrent)
  {
    SAFEFILESAVER saver = new SAFEFILESAVER(this, filename, contents, backupCurrent);
    return saver.SafeSaveFile();
  }

  private static final String EXT_BACKUP = ".bak";

  private class SAFEFILESAVER
  {
  private String ScratchCopy;
  private String ScratchExistingBackup;
  private String ScratchCurrentFileRenamed;
  private String ScratchNewFileTemporaryName;
  private DIRCMDS Dir;
  private String Filename;
  private String Contents;
  private boolean BackupCurrent;
  private SAFEFILESAVER(DIRCMDS dir, String filename, String contents, boolean backupCurrent)
  {
    this.Dir = dir;
    this.Filename = filename;
    this.Contents = contents;
    this.BackupCurrent = backupCurrent;
  }

  /**
    DoRenameFile: renames a file, for requests such as (curFile.txtr_0, curFile.txt)
  */
  private boolean DoRenameFile(String filename, String newFilename)
  {
  boolean success = Dir.RenameFile( filename, newFilename, "DoRenameFile");
  if( !success ) {
    MC.Error( "Failed to rename file. ( " + filename + " ) to ( " + newFilename + " )  Stopping. ");
    }
  return success;
  }

  private boolean DoWriteFile(String filename, String contents)
  {
  boolean success = Dir.WriteFile(filename, contents, "Temporary file write");
  if (!success) {
    MC.Error("WriteTempFile: Error saving temporary file.  Unable to save.");
    }
  return success;
  }

  /* SafeCopyFile copies srcName to filename through a scratch copy.  An existing
   * filename is moved aside first and restored if the final rename fails.
   * Succeeds without copying if srcName does not exist.
  */
  private boolean SafeCopyFile(String srcName, String filename)
  {
  final String fName = "DIRCMDS.SafeCopyFile ( " + srcName + " ) to ( " + filename + " ) in ( " +
                       Dir.GetDirDescription() + " )";
  boolean success = false;
  if(Dir.FileExists(srcName, fName) == false){
    success = true;
  }
  else{
    boolean tmpSuccess = Dir.CopyFile(srcName, ScratchCopy);
    if (!tmpSuccess) {
      MC.Error("Error copying to temp. file - " + fName);
      }
    else {
      String existingBackupName = null;
      boolean backupRenOK = true;
      if (Dir.FileExists(filename, "Backup exists") ) {
        existingBackupName = ScratchExistingBackup;
        backupRenOK = DoRenameFile(filename, existingBackupName);
      }
      if (backupRenOK) {
        success = DoRenameFile(ScratchCopy, filename);
        if (success == false && existingBackupName != null) {
          MC.Error("Unable to rename temp file to backup name, trying to restore existing renamed backup");
          //restore the existing backup
          DoRenameFile(existingBackupName, filename);
          }
      }
      if (success && (existingBackupName != null) ) {
        Dir.RemoveFile(existingBackupName, "Remove renamed, existing backup");
        }
    }
  }
  return success;
  }

  public boolean SafeSaveFile()
  {
  final String fName = "SafeSaveFile";
  boolean success = false;
  try
    {
    GenerateScratchNames();
    boolean currentFileExists = Dir.FileExists(this.Filename, "SafeSaveFile");
    // The new contents are written and size-checked under a scratch name before the real file is
    // touched, so a failed write leaves the original intact.
    if (DoWriteFile(this.ScratchNewFileTemporaryName, this.Contents)) {
      // The check compares byte size to the String's character count, so contents whose encoding
      // is longer than one byte per char fail here.
      if ( VerifyFileSize(ScratchNewFileTemporaryName, this.Contents.length()) ) {
        if (currentFileExists && BackupCurrent) {
          boolean backupHandled = this.SafeCopyFile(this.Filename, Filename + EXT_BACKUP);
          if (!backupHandled) {
            MC.Error("Backup failed.  Will still try to write file...");
            }
          }
        //Move current file to scratch name
        boolean existingFileHandled = true;
        String currentFileRenamed = null;
        if (currentFileExists) {
          currentFileRenamed = ScratchCurrentFileRenamed;
          // The current file is moved aside, not deleted, so it can be restored if the final
          // rename fails.
          existingFileHandled = DoRenameFile(Filename, currentFileRenamed);
          }
        if (existingFileHandled) {
          if (DoRenameFile(ScratchNewFileTemporaryName, Filename)) {
            if (currentFileRenamed != null) {
              Dir.RemoveFile(currentFileRenamed, "Remove ren file.");
              }
            success = true;
            }
          else {
            if (currentFileRenamed != null) {
              MC.Error("Trying to restore current, renamed, file back to the original name...");
              DoRenameFile(currentFileRenamed, Filename);
              }
            } // end else
          } //if
        else {
          MC.Error("Failed to rename the existing file ( " + Filename + " ).  Is this file open?  Will try to overwrite...");
          // If the current file cannot be moved aside, it is overwritten in place, so the scratch
          // file is left behind.
          success = Dir.WriteFile(Filename, Contents, "Forced overwrite of existing file");
          MC.Error("Forced overwrite success of file ( " + Filename + " )? (" + success + ")");
          } //else
        } //if
      } //if
    } //try
  catch (Exception e)
    {
    MC.Info("Error saving file ( " + Filename + ")", e);
    }
  return success;
  }

  private String GenerateScratchName(String suffix)
  {
  final String fName = "GenerateScratchName";
  String scratchName = null;
  int curCount = 0;
  while (scratchName == null)
    {
    scratchName = Filename + suffix + "_" + (curCount++);
    // A stale scratch file from an earlier run is deleted and the name is reused; the counter only
    // moves on when the delete fails.
    if (Dir.FileExists(scratchName, fName))
      {
      Dir.RemoveFile(scratchName, fName);
      scratchName = null;
      }
    }
  return scratchName;
  }

  private void GenerateScratchNames()
  {
  ScratchCopy = GenerateScratchName("c");
  ScratchExistingBackup = GenerateScratchName("e");
  ScratchCurrentFileRenamed = GenerateScratchName("r");
  ScratchNewFileTemporaryName = GenerateScratchName("t");
  }

  private boolean VerifyFileSize(String filename, int expectedSize)
  {
  long[] sizeInfo = Dir.GetFileSizeAndLastModified(filename);
  long size = -1;
  if (sizeInfo != null)
    size = sizeInfo[0];
  boolean success = (size == expectedSize);
  if (!success)
    MC.Error("Error saving temporary file ( " + filename + " ).  Size(" + size + ") does not match expected (" + expectedSize + ")");
  return success;
  }
  }// end private class SAFEFILESAVER

  /**
   Saves the image in the given format, via ImageIO, to a file in this directory.
   */
  public boolean SaveImageAs( RenderedImage img, String fileName, String format )
    {
    try
      {
      String imagePath = GetFilePath(fileName);
      Class cls = Class.forName("javax.imageio.ImageIO");
      Class[] parameterTypes = { RenderedImage.class, String.class, File.class } ;
      Method writeMethod = cls.getMethod("write", parameterTypes);
      Object[] args = { img, format, new File(imagePath) } ;
      Boolean ret = (Boolean) writeMethod.invoke(cls, args);
      return ret.booleanValue();
      }
    catch (Exception e)
      {
      MC.Info("DIRCMDS.SaveImageAs() Unable to write Image", e);
      }
    return false;
    }

    /**saveImageAsJPeg()

     * Method to save the image as a jpeg.
     * @param img the image that will be saved off.
     * @param fileName the name of the file, relative to this directory.
     */
  public boolean SaveImageAsJPeg(RenderedImage img, String fileName) {
     return this.SaveImageAs(img, fileName, "jpeg");
   }

  public void SetCaseDependent(boolean value){
    CaseDependent = value;
  }

  public boolean SetCreatedDate(String filename, long createdDate) {
    boolean success = false;
    String filePath = this.GetFilePath(filename);
    if (filePath != null) {
      File  file = new File(filePath);
      //Only for Java 1.7 or later.
      try{
      Path path = Paths.get(filePath);
      // Create new time using the specified time.
      FileTime time = FileTime.fromMillis(createdDate);
      // Change the value of the attribute value for this path.
     Files.setAttribute(path, "creationTime", time);
      success = true;
      }catch(Exception e){
          MC.Error("SetCreatedDate failed for \"" + filePath + "\":", e);
      }
    }
    return success;

  }

  /**
    Sets the directory for this object, creating it if it does not exist.
    A null or empty dir means the current working directory.
  */
  private boolean SetDir( String dir )
  { if ( dir != null && dir.length() == 0 )
    { dir = null;
    }
  if ( dir == null )
    {
    // An empty child of a null parent resolves through getAbsolutePath to the current working
    // directory.
    dir = new File( (String) null, "" ).getAbsolutePath();
    DirHandle = new File(dir);
  }
  else{
    DirHandle = new File( dir );
  }
  boolean success;
  String fullPath = GetDirPath();
  if ( !DirHandle.exists() ) {
    //The dir does not exist.
    success = DirHandle.mkdirs();
    if ( !success && MC.IsInfoEnabled() )
      MC.Info("Failure trying to create new directory: " + fullPath);
  }else{
    success = DirHandle.isDirectory();
    if ( !success  && MC.IsInfoEnabled() ){
      MC.Info("Error: a normal file already exists with the requested dir name: " + fullPath);
    }
  }
  return success;
  }

/*
  Set the last modified time.  This takes advantage of Java features on versions
  above 1.2 with reflection.  While Java 1.2 features are very common, Java 1.1 still
  exists on some platforms, such as some mobile devices.
 */
public boolean SetLastModified(String filename, long lastModified) {
    boolean success = false;
    String filePath = GetFilePath(filename);
    if (filePath != null){
      File file = new File(filePath);
        try{
          // Reflection lets this class load on runtimes where File.setLastModified is missing;
          // there false is returned.
          Method setLastModified = File.class.getMethod("setLastModified", new Class[]{long.class});
          Object successObj = setLastModified.invoke(file, new Long(lastModified));
          success = ((Boolean) successObj).booleanValue();
        }
        catch (NoSuchMethodException e){
          MC.Info("Can't change modification time for " + filePath + "; requires 1.2 or higher.");
        }
        catch(Exception e){
          MC.Error("SetLastModified failed for \"" + filePath + "\":", e);
        }
    }
    return success;
}

  /**
  *   @param path A path that represents a file or directory
  *
  *  @return A String array with in the format:
  *         [0] Dir Portion of the Path (null if none)
  *         [1] File Portion of the Path
  */
  public static String[] SplitPath(String path, MCTRACE mc)
  {
    return SplitPath(path, (TRACEI) mc);
  }
  
  public static String[] SplitPath(String path, TRACEI mc)
  {
    String seperators = "/\\:";
    String[] parts = new String[2];
    // Scanning from the end finds the last separator; ':' counts too, so "C:file" splits into "C:"
    // and "file".
    for(int i=path.length()-1; i>=0; i--)
    { if ( seperators.indexOf(path.charAt(i)) >= 0)
      { i++;
        parts[0] = path.substring(0,i);//e.g. C:\temp\file.txt  >>> C:\temp\
        parts[1] = path.substring(i);
        return parts;
      }
    }
    parts[0] = null;
    parts[1] = path;
    mc.Info("SplitPath(" + path + ") No Dir: " + parts[0] + " File: " + parts[1]);
    return parts;
  }

  public String toString(){
    return GetDirPath();
  }

  public boolean WriteFile(String fileName, String contents, String dbgID) {
    return WriteFile(fileName, BASUTIL.StrToBytes(contents), dbgID);
  }


   public boolean WriteFile(String fileName, byte bytes[], String dbgID) {
     if( this.MC.IsInfoEnabled() ){
       this.MC.Info(dbgID + " DIRCMDS.WriteFile( " + GetFilePath(fileName) + " )");
       }
     FileOutputStream fout;
     String fullName = GetFilePath(fileName);
     // Null bytes or a path outside this directory fail without writing.
     boolean success = (fullName != null && bytes != null);
     //Try to create the parent directory if required
     if(success){
       File f = new File(fullName);
       String parentPath = f.getParent();
       // Missing parent directories are created, so names with subpaths can be written.
       if(parentPath != null)
       { File parentDir = new File(parentPath);
         if(!parentDir.exists())
         { success = parentDir.mkdirs();
         }
         if(!success && this.MC.IsInfoEnabled()){
           this.MC.Info("DIRCMDS.WriteFile(): " + dbgID + " Failed to create parent dir \"" + parentPath + "\".");
         }
       }
     }
     if(success){
       fout = null;
       try{
         // Opening without append truncates any existing file.
         fout = new FileOutputStream(fullName);
         fout.write(bytes);
       }catch(IOException e){
         MC.Error("DIRCMDS.WriteFile(): " + dbgID, e);
         success = false;
       }
       try{
         if(fout != null){
           fout.close();
         }
       }catch(IOException e){
         MC.Error("DIRCMDS.WriteFile(): " + dbgID, e);
         success = false;
       }
     }
     return success;
   }

  private static class FILEFILTER implements FilenameFilter
  {
    private String Pattern;
    private boolean IncludeDirectories = false;
    /*
    * When IncludeDirectories is set, directories are accepted as well as files.
    */
    public FILEFILTER( String pattern, boolean includeDirectories)
    {
      super();
      this.Pattern = pattern;
      this.IncludeDirectories = includeDirectories;
    }
    public FILEFILTER( String pattern)
    {
      super();
      this.Pattern = pattern;
    }
    public boolean accept(File dir, String name)
    {
    boolean success = false;
    File file = new File(dir, name);
    // Directories reach the pattern test only when IncludeDirectories is set; other non-files are
    // always rejected.
    if (file.isFile() || IncludeDirectories)
      success = PATTERNMATCH.Matches(name, this.Pattern);
    return success;
    }
  } //Filefilter

  private static class DIRFILTER implements FilenameFilter
  {
    private String Pattern;
    public DIRFILTER(String pattern) { super(); this.Pattern = pattern; }
    public boolean accept(File dir, String name)
    {
    boolean success = false;
    File file = new File(dir, name);
    if (file.isDirectory())
      success = PATTERNMATCH.Matches(name, this.Pattern);
    return success;
    }
  }//Dirfilter
}//DIRCMDS
