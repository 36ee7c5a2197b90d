/*
 * Turns download callbacks into a status text and an overall percent, and pushes both to an
 * MBUpdateI listener. SetCurDir gives each directory a share of 100 percent, and the file
 * callbacks add bytes within it. GetPercentComplete adds that share's completed fraction to the
 * shares of earlier directories. The current sub directory's completed byte count is written to
 * UpdateManager.txt through its DIRCMDSII and read back by FileProcessed, and the file is removed
 * when the directory or the whole update finishes.
 */
package com.garvilia.mbridge.client;

import com.garvilia.mbridge.DSCLIENTSTATUSI;
import com.garvilia.util.CONVERT;
import com.garvilia.util.DIRCMDSII;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRUTIL;

public class DefaultDSCLIENTSTATUSHandler implements DSCLIENTSTATUSI {
/**
 * Because DEBUG is true, every percent calculation writes its inputs to the trace.
 */
private static final boolean DEBUG = true;
static final String FILE_DOWNLOAD_FILES_BYTES = "UpdateManager.txt";
private MCTRACE MC;
private int NumDirs = 1;
private int CurDirNum = 1;
private String CurDirName;
private String CurFileName;
private DIRCMDSII CurSubDir ;
private int NumFileToDownloadInDir = -1;
private int CurFileSize = 0;
private int CurFileBytes = 0;
private long CompletedFilesBytesInDir = 0;
private long TotalBytesInDir = -1;
private int CurDirTotalPercent = 100;
private int PrevDirsTotalPercent = 0;
private boolean DirStarted = false;
private boolean InDirDownloadMode = false;
    private MBUpdateI StatListener;


public DefaultDSCLIENTSTATUSHandler(MBUpdateI statListener, MCTRACE mc) {

    StatListener = statListener;
    MC = mc;

}

/**
 * When a download restarts with fewer bytes than the known total, the difference counts as already
 * done. For example, a total of 1000 followed by a call with 400 sets completed bytes to 600 and
 * keeps 1000 as the total.
 */
@Override
public void DirDownloadStarted(int numFilesToDownload, long totalBytes){
  MC.TraceCall("DirDownloadStarted(" +  numFilesToDownload + ", " + totalBytes +")");
  NumFileToDownloadInDir = numFilesToDownload;
  if(TotalBytesInDir > totalBytes){
    CompletedFilesBytesInDir = TotalBytesInDir - totalBytes;
  }else{
    CompletedFilesBytesInDir = 0;
    TotalBytesInDir = totalBytes;
  }
  CurFileSize = 0;
  CurFileBytes = 0;
  InDirDownloadMode = true;
  SendUpdateStatus();
}

@Override
public void FileProcessFinished(boolean success){
    MC.TraceCall("FileProcessFinished(" +  success + ")");
    CurFileName = null;

    CompletedFilesBytesInDir += CurFileSize;
    CurFileSize = 0;
    CurFileBytes = 0;
    if(CurSubDir != null){
      // Once all bytes are counted, the progress file is deleted; until then it holds the running
      // byte count.
      if(CompletedFilesBytesInDir >= TotalBytesInDir){
          CurSubDir.RemoveFile(FILE_DOWNLOAD_FILES_BYTES, "");
      }else{
          CurSubDir.WriteFile(FILE_DOWNLOAD_FILES_BYTES, CompletedFilesBytesInDir + "", "");
      }
    }
    SendUpdateStatus();


}
@Override
public void FileProcessed(String filename, int bytesDownloaded, int fileSize){
    MC.TraceCall("FileProcessed(" +  filename + ", " + bytesDownloaded + ", " + fileSize + ")");

    // The saved byte count is read back only on the first report of a file, and only outside a
    // started directory download. A count larger than the directory total is replaced by zero.
    if(CurFileBytes == 0 && !InDirDownloadMode){
        if(CurSubDir != null){
            String totalBytesDownloaded = CurSubDir.ReadFile(FILE_DOWNLOAD_FILES_BYTES, "");
            CompletedFilesBytesInDir = CONVERT.StrToInt(totalBytesDownloaded, 0);
        }else{
            CompletedFilesBytesInDir = 0;

        }
        //check if file was finished, but the dir was not
        if(CompletedFilesBytesInDir > TotalBytesInDir){
            CompletedFilesBytesInDir = 0;
        }

    }
    CurFileName = filename;
    CurFileBytes = bytesDownloaded;
    CurFileSize = fileSize;
    SendUpdateStatus();

}

public String GetCurStatDisp(){
    if(STRUTIL.IsStringSet(CurFileName)){
        return "Downloading " + CurFileName + " from " + CurDirName;
    }else{
      if(TotalBytesInDir > 0){
        return "Downloading updates from " + CurDirName;
      }else{
        return "Checking for updates to " + CurDirName;
      }
    }

}

private int GetPercentComplete(){
  if(DEBUG){
      MC.Trace("NumDirs=" + NumDirs + " CurDirNum=" + CurDirNum + " TotalBytesInDir=" + TotalBytesInDir);
      MC.Trace("CompletedFilesBytesInDir=" + CompletedFilesBytesInDir + " CurFileBytes=" + CurFileBytes);
      MC.Trace("PrevDirsTotalPercent=" + PrevDirsTotalPercent + "  CurDirTotalPercent=" + CurDirTotalPercent);
  }
  int curDirPercent = 0;
  if(TotalBytesInDir > 0){
    // The multiplication is done before the division, in long arithmetic. For example, a 30
    // percent share with 150 of 300 bytes done gives 15, and with 50 percent from earlier
    // directories the result is 65.
    curDirPercent =  (int)(CurDirTotalPercent * (CompletedFilesBytesInDir + CurFileBytes) /TotalBytesInDir);
  }
  int curPercent = PrevDirsTotalPercent + curDirPercent;
  if(DEBUG){
    MC.Trace("PercentComplete " + curPercent + "%");
  }
  return curPercent;
}

public String GetStatusDescription(){
    return(GetCurStatDisp() + "\n" + GetPercentComplete() + "% complete");
}

public void SendUpdateStatus(){
    String desc = GetCurStatDisp();
    int percent = GetPercentComplete();
    MC.Trace("MBUpdateManager.SendUpdateStatus() " + desc + " " + percent + "%" );
    if(StatListener != null) StatListener.UpdateStatus(desc, percent);

}

@Override
public void SetCurDir(String dirName, DIRCMDSII curSubDir){
    CurDirName = dirName;
    SetCurDIRCMDS(curSubDir);
}

public void SetCurDir(String dirName, int dirNum, int dirSize, int totalSize){
    CurDirName = dirName;
    InDirDownloadMode = false;
    CurDirNum = dirNum;
    //new directory has started
    TotalBytesInDir = dirSize;
    CompletedFilesBytesInDir = 0;
    //unknown until a file is sent
    CurFileSize = 0;
    CurFileBytes = 0;
    // The share of the directory just left is banked only once a directory has begun, so the first
    // call adds nothing.
    if(DirStarted) PrevDirsTotalPercent += CurDirTotalPercent;
    DirStarted = true;
    //set percent for next dir
    if((dirSize >= 0) && (totalSize > 0) && (totalSize >= dirSize)){
      // With consistent sizes, the share is proportional: 300 of 1000 bytes gives 30. The 100L
      // keeps 100 * dirSize out of int overflow.
      CurDirTotalPercent = (int)(100L * dirSize/ totalSize) ;
    }else{
      // Otherwise the share is split evenly, for example 25 each for four directories.
      CurDirTotalPercent = 100/NumDirs;
    }

}

/**
 * Deletes the previous sub directory's progress file before switching to the new one.
 */
public void SetCurDIRCMDS(DIRCMDSII curSubDir){
    //a new sub Dir has started
    if(CurSubDir != null) {
        CurSubDir.RemoveFile(FILE_DOWNLOAD_FILES_BYTES, "");
    }
    CurSubDir = curSubDir;
}

public void UpdateComplete(){
 if(CurSubDir != null) {
     CurSubDir.RemoveFile(FILE_DOWNLOAD_FILES_BYTES, "");
 }
 // Reports 100 percent regardless of the byte counts.
 if(StatListener != null) StatListener.UpdateStatus("Update Completed.", 100);
}

public void SetNumDirs(int numDirs){
  NumDirs = numDirs;
}

}
