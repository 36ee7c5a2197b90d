/*
 * Keeps one text file per cache key under a root directory, optionally encrypted, and works as a
 * read-through cache. GetData first calls CheckCacheForObject, which asks the subclass's
 * GetFilenameForObject for a filename, reads that file and turns its text back into a value
 * through ProcessDataFromDisk. On a miss, GetData calls the subclass's GenerateCacheForObject and
 * stores any non-null result through PutDataByObject, which converts it with ProcessDataToDisk and
 * writes the file. Clears walk the directory tree and are gated by AllowCacheClear unless forced.
 * DiskCacheEnabled turns reads, writes and clears into no-ops, and counters track checks, hits and
 * puts.
 */
package com.garvilia.util.cache;

import com.garvilia.util.DIRCMDSII;
import com.garvilia.util.LOGOBJ;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.SIMPLECRYPT2;
import com.garvilia.util.SIMPLECRYPT2IO;
import com.garvilia.util.STRINGTABLE;
import com.garvilia.util.STRUTIL;

import java.util.Hashtable;

public abstract class DISKCACHE extends LOGOBJ implements CACHEI 
{
   /**
    * Parameter: (BOOLEAN) Used to control reading/writing an unencrypted
    * copy of a cached file 
    */
   private final static String INI_CreateUnencryptedCopy       = "DEBUG_Cache_CreateUnencryptedCopy";      
   
   /**
    * Directory containing unencrypted cache file copies
    */
   private final static String DIR_UnencryptedSubDir           = "Unencrypted";
   
   /**
    * Root directory for cache
    */
   protected       DIRCMDSII     CacheDirectory;  
   
   /**
    * Flag controlling whether calling code allowed to delete cache files
    */
   private         boolean     AllowCacheClear           = true;  
   
   /**
    * These counters feed GetDebugData: checks count lookups that got a filename, hits count
    * lookups that read data, and puts count writes attempted. Nothing in this class resets them,
    * ClearCache included.
    */
   private         int         StatChecks                = 0;
   private         int         StatHits                  = 0;
   private         int         StatPuts                  = 0;

   /**
    * Subdirectory lists, keyed by directory path
    */
   private              Hashtable                SubDirTable             = new Hashtable();
   
   /**
    * Utility functions
    */
   private              Toolbox                  Tools                   = new Toolbox();
   
   /**
    * Flag controlling whether cache stored encrypted on disk
    */
   private         boolean                   EncryptDiskContents     = false; 
   
   /**
    * When false, lookups always miss, puts and clears do nothing, and GetDebugData adds no row;
    * GetData still generates values but does not store them.
    */
   private         boolean                   DiskCacheEnabled        = true; 
 
   /**
    * If the returned filename fails STRUTIL.IsStringSet, lookup, put and per-key clear all skip
    * the key.
    */
   protected abstract String      GetFilenameForObject(Object Obj);
   
	 public                         DISKCACHE(DIRCMDSII CacheDir, String TraceName, MCTRACE mc)                                               
   {
	   super(TraceName, mc);
      CacheDirectory = CacheDir;
   }
   
   public boolean       AllowCacheClear()
   {
      return AllowCacheClear;
   }
   
   public Object        CheckCacheForObject(Object Obj)
   {
      return CheckCacheForObject(Obj, null, CacheDirectory);
   }
   
   /**
    * A check is counted only when a filename exists. ProcessDataFromDisk runs only after a file
    * was actually read, so overrides never receive null there. A null return covers a miss, a
    * disabled cache and a missing filename alike.
    */
   protected Object     CheckCacheForObject(Object Obj, String SubDir, DIRCMDSII Dir)
   {
      // Check to see if obj requested here is stored in Cache
      //
      String fName = "CheckCacheForObject";

      DebugCall(fName + ": ( " + Obj + " )");   
      
      String DataString = null;      
      boolean DataFound = false;      
      
      if (DiskCacheEnabled)
      {
         String Filename = GetFilenameForObject(Obj);
         if (STRUTIL.IsStringSet(Filename))
         {
            StatChecks++;

            DataString = ReadFileFromDisk(Filename, SubDir, Dir);
            // Any non-null string counts as a hit, including an empty one.
            DataFound = (DataString != null);
            
            if (DataFound)
               StatHits++;

            if (IsDebugging())
               DebugTrace("Found cached data? (" + DataFound + ")");
         }
         else
            Trace(fName + ": Failed to get filename for Obj: " + Obj);
      }
         
      Object Result = null;
      if (DataFound)
         Result = ProcessDataFromDisk(Obj, DataString);

      return Result; 
   }
   
   public void        ClearCache()
   {
      ClearCache(false);
   }
   
   /**
    * ForceClearIfDisabled overrides only AllowCacheClear; with DiskCacheEnabled false nothing is
    * deleted, even when forced.
    */
   public void        ClearCache(boolean ForceClearIfDisabled)
   {
      if (DiskCacheEnabled)
      {
         if ((AllowCacheClear) || (ForceClearIfDisabled))
         {
            String fName = "ClearCache";   
            TraceCall(fName);
            // Removes the files in the root and, recursively, in every subdirectory; the
            // directories themselves are left in place.
            Tools.ClearCache(CacheDirectory);
         }
      }
   }
   
   public void        ClearCacheForObject(Object Obj)
   {
      ClearCacheForObject(Obj, false);
   }   
     
   /**
    * The same ForceDelete value is passed down, so the permission check made again in
    * ClearChacheForFilename gives the same answer.
    */
   public void        ClearCacheForObject(Object Obj, boolean ForceDelete)
   {
      if ((AllowCacheClear) || (ForceDelete))
         ClearCacheForObject(Obj, CacheDirectory, ForceDelete);
      else
         DebugTrace("ClearCacheForID: AllowCacheClear not set: " + Obj);
   }   
   
   protected void     ClearCacheForObject(Object Obj, DIRCMDSII Dir)
   {
      ClearCacheForObject(Obj, Dir, false);             
   }
   
   /**
    * A null key or a key with no filename deletes nothing.
    */
   protected void     ClearCacheForObject(Object Obj, DIRCMDSII Dir, boolean ForceDelete)
   {
      if (DiskCacheEnabled)
      {
         if (Obj != null)
         {
            String fName = "ClearCacheForObject";
            DebugCall(fName + ": " + Obj);   

            String Filename = GetFilenameForObject(Obj);
            if (STRUTIL.IsStringSet(Filename))
               ClearChacheForFilename(Filename, Dir, ForceDelete);
         }         
      }   
   }
   
   /**
    * Deletes the named file from Dir and then recurses into each subdirectory, so a key stored
    * under any SubDir tag is removed. For example, with subdirectories A and A/B, it checks Dir,
    * then A, then A/B.
    */
   public void       ClearChacheForFilename(String Filename, DIRCMDSII Dir, boolean ForceDelete)
   {
      if (DiskCacheEnabled)
      {
         String fName = "ClearChacheForFilename";
         
         if ((AllowCacheClear) || (ForceDelete))
         {
            if (Dir.FileExists(Filename, fName))
            {
               DebugTrace("Removing file: ( " + Filename + " ) from directory: ( " + Dir + " )");
               Dir.RemoveFile(Filename, fName);             
            }

            // Erase from subdirs as well
            String SubDirs[] = Tools.GetSubDirList(Dir, true);
            for (int i = 0; i < SubDirs.length; i++)
            {
               String SubDirName = SubDirs[i];
               
               DIRCMDSII SubDir = Dir.GetSubDir(SubDirName);
               ClearChacheForFilename(Filename, SubDir, ForceDelete);
            }
         }
         else
            DebugTrace(fName + ": Not allowed");
      }
      
   }
   
   /**
    * Thin wrappers over SIMPLECRYPT2; the decrypt side is public and overridable, while the
    * encrypt side is final.
    */
   public String        DecryptStringFromDisk(String S)   
   {
      return SIMPLECRYPT2.Decrypt(S);
   }
   
   protected final String      EncryptStringToDisk(String S)   
   {
      return SIMPLECRYPT2.Encrypt(S);
   }
   
   public DIRCMDSII GetCacheDirectory()
   {
      return CacheDirectory;
   }
   
   /**
    * A stored value that ProcessDataFromDisk maps to null is treated as a miss and regenerated.
    */
   public Object        GetData(Object Obj)
   {
      Object Result = null;

      Result = CheckCacheForObject(Obj);       
      
      if (Result == null)
      {
         Result = GenerateCacheForObject(Obj);
         // Null results are never stored, so a key whose generator returns null is regenerated on
         // every call.
         if ((Result != null) && DiskCacheEnabled)
            PutDataByObject(Obj, Result);
      }
      
      return Result;
   }
   
   /**
    * Adds one row of the form Overall, checks, hits, puts; for example, 10 lookups with 7 hits and
    * 3 writes give Overall, 10, 7, 3.
    */
   protected void     GetDebugData(STRINGTABLE Table)
   {
      if (DiskCacheEnabled)
      {
         Table.AddRow(new String[] {
            "Overall",
            StatChecks + "",
            StatHits + "",
            StatPuts + ""
            });
      }
   }
             
   /**
    * The default writes toString(), and a null Data is written as an empty file. Because the
    * default ProcessDataFromDisk returns the text unchanged, an Integer 5 that is put comes back
    * as the String "5". Subclasses that need real objects must override both methods as a pair.
    */
   protected String    ProcessDataToDisk(Object Obj, Object Data)
   {
      String DataString =  ""; 

      if (Data != null)
         DataString = Data.toString();
      
      return DataString;
   }   
   
   protected Object     ProcessDataFromDisk(Object Obj, String DataFromDisk)
   {
      Object Result = DataFromDisk;
      return Result;
   }   
   
   public void        PutDataByObject(Object Obj, Object Data)
   {
      PutDataByObject(Obj, null, Data, CacheDirectory);
   }
   
   /**
    * Requires a key. The put is counted before the write, and the outcome of the write is not
    * checked.
    */
   protected void       PutDataByObject(Object Obj, String SubDir, Object Data, DIRCMDSII RootDir)
   {
      if (DiskCacheEnabled)
      {
         AssertReq(Obj, "Obj is required");
         
         String fName = "PutDataByID";
         DebugCall(fName + ": ID ( " + Obj + " )");   
         String Filename = GetFilenameForObject(Obj);
         
         if (STRUTIL.IsStringSet(Filename))
         {
            StatPuts++;

            // Save data to disk
            //
            String DataString = ProcessDataToDisk(Obj, Data);
            WriteFileToDisk(Filename, SubDir, RootDir, DataString);
         }
         else
            Trace(fName + ": Failed to get filename for ID ( " + Obj + " )");
      }
   }
   
   /**
    * Returns null when the cache is disabled or the file is absent from the chosen directory,
    * which is the root when SubDir is unset.
    */
   private String     ReadFileFromDisk(String Filename, String SubDir, DIRCMDSII MainDir)
   {
      String fName = "ReadFileFromDisk";

      String DataString = null;      
      
      if (DiskCacheEnabled)
      {
         // Look for file in cache dir or the given subdir
         //
         DIRCMDSII Dir = null;

         Dir = Tools.GetDir(SubDir, MainDir);

         if (Dir.FileExists(Filename, fName))
         {
            if (EncryptDiskContents)
            {
               DataString = SIMPLECRYPT2IO.ReadFile(Dir, Filename, 
                  null,
                  DataString);      
            
               // DEBUG
               //
               if (MC.GetSys().GetParameter(INI_CreateUnencryptedCopy, false))
               {
                  Dir.GetSubDir(DIR_UnencryptedSubDir).WriteFile(Filename, DataString,  "DEBUG Unenecrypted");
               }
               // ... END DEBUG      
            }
            else
               DataString = Dir.ReadFile(Filename, fName);
         }         
      }
      
      return DataString;
   }
    
   /**
    * This flag gates only non-forced clears; forced calls ignore it.
    */
   public void        SetAllowCacheClear(boolean NewState)
   {
      AllowCacheClear = NewState;
   }
    
   public void        SetCacheDirectory(DIRCMDSII NewDir)
   {
      CacheDirectory = NewDir;
   }
    
   public void        SetDiskCacheEnabled(boolean NewState)
   {
      DiskCacheEnabled = NewState;
   }
    
   /**
    * The flag is read at each later read and write. Files already on disk keep the format they
    * were written in, so a read may use a format that differs from how its file was stored.
    */
   public void       SetEncryptDiskContents(boolean C)
   {
      EncryptDiskContents = C;
      
      Trace(ClassID() + ": Cache encrypted? (" + EncryptDiskContents + ")");
   }
   
   /**
    * This method has no enabled check of its own and relies on PutDataByObject to guard it.
    */
   private void       WriteFileToDisk(String Filename, String SubDir, DIRCMDSII Dir, String DataString)
   {
      String fName = "WriteFileToDisk";
      
      // Save data to disk
      //
      Dir = Tools.GetDir(SubDir, Dir);

      if (EncryptDiskContents)
      {
         SIMPLECRYPT2IO.WriteFile(Dir, Filename, DataString, null, fName, MC);
         
         // DEBUG
         //
         if (MC.GetSys().GetParameter(INI_CreateUnencryptedCopy, false))
         {
            Dir.GetSubDir(DIR_UnencryptedSubDir).WriteFile(Filename, DataString,  "DEBUG Unenecrypted");
         }
         // ... END DEBUG         
      }
      else
         Dir.WriteFile(Filename, DataString, fName);
   }

   /**
    * An inner, non-static class, so it uses the outer object's SubDirTable and its assert and
    * trace methods.
    */
   private class           Toolbox
   {
      private void        ClearCache(DIRCMDSII Dir)
      {
         String fName = "ClearCache";
         
         String Filenames[] = Dir.ListFiles("*.*", fName);
         for (int i = 0; i < Filenames.length; i++)
         {
            String Filename = Filenames[i];
            
            Dir.RemoveFile(Filename, fName);
         }
         
         String SubDirs[] = GetSubDirList(Dir, true);
         for (int i = 0; i < SubDirs.length; i++)
         {
            String SubDirName = SubDirs[i];
            
            DIRCMDSII SubDir = Dir.GetSubDir(SubDirName);
            ClearCache(SubDir);
         }
      }
      
      /**
       * A null or unset SubDir yields the root itself; any other tag resolves to the subdirectory
       * of that name, which must be non-null.
       */
      protected DIRCMDSII      GetDir(String SubDir, DIRCMDSII Dir)
      {
         AssertReq(Dir, "Root directory");
         
         DIRCMDSII SubDirectory = Dir;
         
         if (STRUTIL.IsStringSet(SubDir))
            SubDirectory = Dir.GetSubDir(SubDir);
         
         Assert(SubDirectory != null, "Unable to get directory for tag ( " + SubDir + " ) under root: " + Dir);               

         if (SubDir != null)
            DebugTrace("Got directory for tag ( " + SubDir + " ): " + SubDirectory);
            
         return SubDirectory ;
      }
      
      /**
       * Caches each listing by directory path. Both callers in this class pass true, so the stored
       * entry is always refreshed before use.
       */
      private String[]              GetSubDirList(DIRCMDSII Dir, boolean ForceRefresh)
      {
         String Path = Dir.GetDirPath();
         
         String SubDirs[] = (String[]) SubDirTable.get(Path);
         if ((SubDirs == null) || (ForceRefresh))
         {
            SubDirs = Dir.ListSubDirs();
            SubDirTable.put(Path, SubDirs);
         }
         
         return SubDirs;
      }
   }
   
}
