/*
 * STAND-IN, not part of the product: a small replacement for the MultiBridge server that the launcher
 * (CTCSTARTAPP -> APPSTART -> MBCLIENT, DSCLIENT, MBUpdateManager) downloads its files from. The real
 * server can't be had here; this one is written from the client's code.
 *
 * It serves the files of a folder: a virtual directory (MBDir) is the sub-folder of that name, and file
 * names are looked up lowercased, as the program's DIRCMDS does. It answers, one answer per request and
 * in order: the service request (D2), the version request (CC), file information (C1 D1) and file reads
 * (C1 D0) of the older mode, and the file-list download (C1 DC) with its unsolicited file blocks. Any
 * other request, and any request before the service request, is answered "no" (CA).
 *
 * Usage: MultiBridgeStandIn <port> <folder> [serverVersion [telnet|lbp [keystore storepass]]]
 * It listens through the program's own SERVER; with a key store, with TLS (its context from
 * com.garvilia.util.net.ssl.Util). The version (default v2.40.00) picks the client's mode: below v2.20.04 the
 * older mode, from v2.30.20 the file-list mode. With "telnet" the connection stays in telnet framing,
 * otherwise it switches to length-byte framing after the service answer.
 */
package stubs.mbridge;

import com.garvilia.ctcbridge.MBCLIENT;
import com.garvilia.ctcbridge.SIMCODES;
import com.garvilia.mbridge.DSCODES;
import com.garvilia.mbridge.DSFILEINFO;
import com.garvilia.mbridge.client.FileList;
import com.garvilia.util.CONVERT;
import com.garvilia.util.DATACODER;
import com.garvilia.util.DIRCMDS;
import com.garvilia.util.LENGTHBYTEPROTOCOL;
import com.garvilia.util.MCONTROL;
import com.garvilia.util.MSGRCVRI;
import com.garvilia.util.SERVER;
import com.garvilia.util.SOCK;
import com.garvilia.util.TELNETCODES;
import com.garvilia.util.TELNETPROTOCOL;
import com.garvilia.util.TRACE;
import com.garvilia.util.net.ServerI;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MultiBridgeStandIn {

   private final MCONTROL MC = new MCONTROL(new TRACE(false), null, null, null, null);
   private final File Root;
   private final String Version;
   private final boolean Telnet;
   private final ServerI Listener;
   private int QueueCount = 0;

   public MultiBridgeStandIn(int port, String folder, String version, boolean telnet) throws IOException {
      this(port, folder, version, telnet, null, null);
   }

   /** With a key store (JKS) it listens with TLS; with none, plain. */
   public MultiBridgeStandIn(int port, String folder, String version, boolean telnet, String keystore, String storePass)
      throws IOException {
      Root = new File(folder);
      Version = version;
      Telnet = telnet;
      Listener = SERVER.StartServer(port, keystore != null, evt -> {
         SOCK sock = (SOCK) evt.getSock();
         new Connection(sock);
         sock.Open();
      }, MC, "MultiBridgeStandIn", "", "", keystore, storePass, "", "");
   }

   public int GetPort() {
      return Listener.GetListeningPort();
   }

   public void Stop() {
      Listener.StopServer();
   }

   /** One client connection: telnet framing first, as the client starts, length-byte framing after the service answer. */
   private class Connection implements MSGRCVRI {
      private final SOCK Sock;
      private boolean LengthBytes = false;
      private boolean Served = false;

      Connection(SOCK sock) {
         Sock = sock;
         new TELNETPROTOCOL(true, this, sock, MC, "MBStandIn");
      }

      @Override
      public void ProcessRcvdData(int nbytes, byte[] data) {
         // telnet: IAC <code> <data> IAC EOR; length bytes: 01 <len> <len> <code> <data>
         String msg = LengthBytes ? CONVERT.BytesToStr(data, 3, nbytes - 3) : CONVERT.BytesToStr(data, 1, nbytes - 3);
         if (msg.isEmpty())
            return;
         char code = msg.charAt(0);
         System.out.println("MultiBridgeStandIn: request " + Integer.toHexString(code)
            + (code == SIMCODES.dirServer && msg.length() > 1 ? " " + Integer.toHexString(msg.charAt(1)) : ""));
         if (code == SIMCODES.reqService)
            AnswerService();
         else if (!Served)
            Send(SIMCODES.no + "No service was requested");
         else if (code == SIMCODES.ver)
            Send(SIMCODES.ver + Version);
         else if (code == SIMCODES.dirServer && msg.length() > 1)
            AnswerDS(msg.charAt(1), new DATACODER(msg.substring(2), MC));
         else
            Send(SIMCODES.no + "Unrecognized request");
      }

      @Override
      public void LostConnection() {
      }

      private void AnswerService() {
         DATACODER info = new DATACODER(MC);
         info.AddString(Version);
         info.AddString(""); // no prefetched authentication requirements
         Served = true;
         Send("" + SIMCODES.yes + (Telnet ? MBCLIENT.TELNET_PROTOCOL : LENGTHBYTEPROTOCOL.LB_PROTOCOL) + info.GetDataString());
         if (!Telnet) {
            new LENGTHBYTEPROTOCOL(1, 2, true, this, Sock, MC, "MBStandIn");
            LengthBytes = true;
         }
      }

      private void AnswerDS(char dsCode, DATACODER req) {
         DIRCMDS dir = DIRCMDS.GetDIRCMDS(new File(Root, req.GetString()).getPath(), MC);
         if (dsCode == DSCODES.FILE_INFO || dsCode == DSCODES.READ_FILE) {
            String name = req.GetString();
            DSFILEINFO info = dir == null ? null : DSFILEINFO.CreateFileInfo(dir, name, MC);
            if (info == null) {
               Send(SIMCODES.no + "");
               return;
            }
            if (dsCode == DSCODES.READ_FILE)
               SetChunk(info, dir, name, req.HasMoreData() ? req.GetNumber() : 0);
            Send(SIMCODES.yes + info.GetDataString(dsCode == DSCODES.READ_FILE));
         }
         else if (dsCode == DSCODES.SEND_FILE_LIST_FILES) {
            req.GetNumber(); // priority
            req.GetNumber(); // max block size
            req.GetNumber(); // loop delay
            SendFileList(dir, new FileList(req.GetString(), MC));
         }
         else
            Send(SIMCODES.no + "");
      }

      private void SetChunk(DSFILEINFO info, DIRCMDS dir, String name, int offset) {
         int len = (int) Math.min(DSCODES.MAX_FILE_CHUNK, Math.max(0, info.GetSize() - offset));
         info.SetContents(dir.ReadFileBlock(name, offset, len, "MBStandIn"), offset);
      }

      /** Answers WILL_SEND_FILES and sends the changed files as unsolicited blocks, ALL_FILES_UP_TO_DATE when all are current, FILES_MISSING when none exist. */
      private void SendFileList(DIRCMDS dir, FileList list) {
         StringBuilder missing = new StringBuilder();
         List<String> toSend = new ArrayList<>();
         int found = 0;
         for (FileList.DirInfo d : list.GetDirs())
            for (FileList.FileInfo f : d.Files) {
               if (dir == null || !dir.FileExists(f.FileName, "MBStandIn")) {
                  missing.append(missing.length() > 0 ? "," : "").append(f.FileName);
                  continue;
               }
               found++;
               if (!CONVERT.BytesToStr(dir.GetFileHash(f.FileName)).equals(f.Hash))
                  toSend.add(f.FileName);
            }
         DATACODER answer = new DATACODER(MC);
         if (toSend.isEmpty()) {
            answer.AddNumber(found == 0 ? DSCODES.FILES_MISSING : DSCODES.ALL_FILES_UP_TO_DATE);
            answer.AddString(missing.toString());
            Send(SIMCODES.yes + answer.GetDataString());
            return;
         }
         String qid = "Q" + (++QueueCount);
         answer.AddNumber(DSCODES.WILL_SEND_FILES);
         answer.AddString(qid);
         answer.AddString(missing.toString());
         Send(SIMCODES.yes + answer.GetDataString());

         DATACODER cd = QueueCoder(qid);
         cd.AddNumber(1);
         cd.AddString(".");
         SendFilesMsg(cd);
         for (String name : toSend) {
            int offset = 0;
            do { // the last block of a file has next offset 0
               DSFILEINFO block = DSFILEINFO.CreateFileInfo(dir, name, MC);
               SetChunk(block, dir, name, offset);
               offset = block.GetNextOffset();
               DATACODER b = QueueCoder(qid);
               b.AddString(block.GetDataString());
               SendFilesMsg(b);
            } while (offset > 0);
         }
         DATACODER done = QueueCoder(qid);
         done.AddString("");
         SendFilesMsg(done);
      }

      private DATACODER QueueCoder(String qid) {
         DATACODER c = new DATACODER(MC);
         c.AddString(qid);
         return c;
      }

      private void SendFilesMsg(DATACODER c) {
         Send("" + SIMCODES.Unsolicited + SIMCODES.dirServer + DSCODES.SEND_FILE_LIST_FILES + c.GetDataString());
      }

      private void Send(String msg) {
         if (LengthBytes)
            LENGTHBYTEPROTOCOL.SendLBP(LENGTHBYTEPROTOCOL.LB_PROTOCOL, msg, Sock);
         else
            Sock.RawSend("" + MBCLIENT.TELNET_PROTOCOL + SOCK.ExpandIACs(msg) + TELNETCODES.iac + TELNETCODES.eor);
      }
   }

   public static void main(String[] args) throws Exception {
      if (args.length < 2) {
         System.out.println("Usage: MultiBridgeStandIn <port> <folder> [serverVersion [telnet|lbp [keystore storepass]]]");
         return;
      }
      String version = args.length > 2 ? args[2] : "v2.40.00";
      boolean telnet = args.length > 3 && args[3].equalsIgnoreCase("telnet");
      String keystore = args.length > 5 ? args[4] : null;
      MultiBridgeStandIn server = new MultiBridgeStandIn(Integer.parseInt(args[0]), args[1], version, telnet,
         keystore, keystore != null ? args[5] : null);
      System.out.println("MultiBridgeStandIn " + version + (telnet ? " (telnet)" : "") + (keystore != null ? " (TLS)" : "")
         + " on port " + server.GetPort()
         + " serving " + server.Root.getAbsolutePath());
      Thread.currentThread().join();
   }
}
