package com.garvilia.util;

/*******************************************************************************
 This class reads and writes files using SIMPLECRYPT2 for encrypting the
 information.

 It also provides a DIRCMDSII wrapper that uses SIMPLECRYPT2 for reading and
 writing file contents.
*******************************************************************************/
public class SIMPLECRYPT2IO
  {
  static final String ENCRYPT2_HEADER = "";

  private SIMPLECRYPT2IO()
    {

    }/*SIMPLECRYPT2IO*/

  //===========================================================================
  /***
   @return  a wrapper for the specified DIRCMDSII that will use
            SIMPLECRYPT2 when reading and writing file contents
  ***/
  public static DIRCMDSII GetDIRCMDSIIWrapper(DIRCMDSII dir,
      String mbEncryptCode, MCTRACE mc)
    {
    BASUTIL.AssertReq(dir,"dir");
    BASUTIL.AssertString(mbEncryptCode,"mbEncryptCode");

    return(new SIMPLECRYPT2IO().new DIRCMDSIIWrapper(
      dir,mbEncryptCode,mc));
    }/*GetDIRCMDSIIWrapper*/

  //===========================================================================
  /***
  This function Reads the specified file from the specified directory and
  returns its contents.

  <p>
  If the contents start with the ENCRYPT2_HEADER header then the rest of the
  contents are decrypted using the mbEncryptCode.

  @param   dir  the DIRCMDSI containing the file.
  @param   fileName  the name of the file to read which may be encrypted.
  @param   mbEncryptCode  the code used to decrypt the contents.
                          This is not needed if the file is not encrypted.
  @param   dbgID  a String identifying the reason the file was read or null.
  @return  the contents of the file
  ***/
  public static String ReadFile(DIRCMDSI dir, String fileName,
      String mbEncryptCode, String dbgID)
    {
    String contents = SIMPLECRYPTIO.ReadFile(dir,fileName,dbgID);

    if(contents != null && contents.startsWith(ENCRYPT2_HEADER))
      {
      contents = contents.substring(ENCRYPT2_HEADER.length());

      //Unencrypt it
      contents = SIMPLECRYPT2.Decrypt(contents,mbEncryptCode,fileName);
      }/*if*/

    return(contents);
    }/*ReadFile*/

  //===========================================================================
  /***
  This function will Encrypt the contents using SIMPLECRYPT2 before writing
  the data to the specified file in the specified directory.

  @return  true if the file was written.
  ***/
  public static boolean WriteFile(DIRCMDSI dir, String fileName,
      String contents, String mbEncryptCode, String dbgID, MCTRACE mc)
    {
    //Encrypt it
    contents = SIMPLECRYPT2.Encrypt(contents,mbEncryptCode,fileName);

    //Header signifies that file is encrypted
    contents = ENCRYPT2_HEADER + contents;

    return(dir.WriteFile(fileName,contents,dbgID));
    }/*WriteFile*/


  //===========================================================================
  /***
  This class Implements the DIRCMDSII interface using SIMPLECRYPT2 for
  reading and writing file contents.
  ***/
  private class DIRCMDSIIWrapper
    implements DIRCMDSII
    {
    private DIRCMDSII Dir;
    private String MBEncryptCode;
    private MCTRACE MC;

    //=========================================================================
    private DIRCMDSIIWrapper(DIRCMDSII dir, String mbEncryptCode,
        MCTRACE mc)
      {
      Dir = dir;
      MBEncryptCode = mbEncryptCode;
      MC = mc;
      }/*DIRCMDSIIWrapper*/

    //=========================================================================
    @Override
    public boolean AppendFile(String filename, String contents, String dbgID)
      {
      boolean appendOK = false;
      String existingContent = ReadFile(filename,dbgID);

      if(existingContent != null)
        {
        appendOK = WriteFile(filename,existingContent + contents,dbgID);
        }/*if*/

      return(appendOK);
      }/*AppendFile*/

    //=========================================================================
    @Override
    public boolean CopyFile(String sourceName, DIRCMDSI destDir,
        String destName)
      {
      String fName = "CopyFile";

      String contents = ReadFile(sourceName,fName);
      return(contents != null && destDir.WriteFile(destName,contents,fName));
      }/*CopyFile*/

    //=========================================================================
    @Override
    public boolean FileExists(String filename, String dbgID)
      {
      return(Dir.FileExists(filename,dbgID));
      }/*FileExists*/

    //=========================================================================
    @Override
    public String GetDirDescription()
      {
      return(Dir.GetDirDescription() + ENCRYPT2_HEADER);
      }/*GetDirDescription*/

    //=========================================================================
    @Override
    public String GetDirPath()
      {
      return(Dir.GetDirPath());
      }/*GetDirPath*/

    //=========================================================================
    @Override
    public byte[] GetFileHash(String fileName)
      {
      return(Dir.GetFileHash(fileName));
      }/*GetFileHash*/

    //=========================================================================
    @Override
    public long GetFileSize(String filename)
      {
      long len = -1;
      String contents = ReadFile(filename,"GetFileSize");
      if(contents != null)
        len = contents.length();
      return(len);
      }/*GetFileSize*/

    //=========================================================================
    @Override
    public long[] GetFileSizeAndLastModified(String filename)
      {
      long size = GetFileSize(filename);
      long lastMod = Dir.GetFileSizeAndLastModified(filename)[1];
      return(new long[]{size,lastMod});
      }/*GetFileSizeAndLastModified*/

    //=========================================================================
    @Override
    public DIRCMDSII GetSubDir(String subdir)
      {
      return(GetDIRCMDSIIWrapper(Dir.GetSubDir(subdir),MBEncryptCode,MC));
      }/*GetSubDir*/

    //=========================================================================
    @Override
    public String[] ListFiles(String pattern, String dbgID)
      {
      return(Dir.ListFiles(pattern,dbgID));
      }/*ListFiles*/

    //=========================================================================
    @Override
    public String[] ListSubDirs()
      {
      return(Dir.ListSubDirs());
      }/*ListSubDirs*/

    //=========================================================================
    @Override
    public String ReadFile(String filename, String dbgID)
      {
      return(SIMPLECRYPT2IO.ReadFile(Dir,filename,MBEncryptCode,dbgID));
      }/*ReadFile*/

    //=========================================================================
    @Override
    public boolean RemoveFile(String filename, String dbgId)
      {
      return(Dir.RemoveFile(filename,dbgId));
      }/*RemoveFile*/

    //=========================================================================
    @Override
    public boolean RenameFile(String filename, String newName, String dbgID)
      {
      boolean renamed = false;
      if(CopyFile(filename,this,newName))
        renamed = RemoveFile(filename,dbgID);
      return(renamed);
      }/*RenameFile*/

    //=========================================================================
    @Override
    public boolean SetCreatedDate(String filename, long lastModified)
      {
      return(Dir.SetLastModified(filename,lastModified));
      }/*SetCreatedDate*/

    //=========================================================================
    @Override
    public boolean SetLastModified(String filename, long lastModified)
      {
      return(Dir.SetLastModified(filename,lastModified));
      }/*SetLastModified*/

    //=========================================================================
    @Override
    public boolean WriteFile(String filename, String contents, String dbgId)
      {
      return(SIMPLECRYPT2IO.WriteFile(Dir,filename,contents,MBEncryptCode,
        dbgId,MC));
      }/*WriteFile*/

    }/*DIRCMDSIIWrapper*/

  }/*SIMPLECRYPT2IO*/
