/*
 * Keeps a static registry of sockets keyed by their debug ID, so other code can close, send on,
 * break or report on a socket given only that ID. Add registers a socket, while Remove and
 * ChangeDbgID keep the registry in step as sockets go away or are renamed. GetStats turns each
 * registered socket into one tab-separated line of statistics. A single timer is created lazily
 * and handed out to callers.
 */
package com.garvilia.util;

import com.garvilia.util.net.SockI;
import com.garvilia.util.net.SockStats;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class SOCKMGR {

   private static final boolean DEBUG = false;
   private static final String CLASS = "SOCKMGR";

   /**
    * Shared by every static method; each key holds the first socket that was added under it.
    */
   private static STRINGHASH SocksByDbgID = new STRINGHASH();

   private static PRIORITYTIMER Timer;

   private SOCKMGR() {

   } //constructor

   public static void Add(SockI sock) {

      String key = sock.GetDbgID();
      // A duplicate ID leaves the existing entry in place, so the later socket is not registered
      // and cannot be reached by ID.
      if (SocksByDbgID.get(key) == null) {
         SocksByDbgID.put(key, sock);
      }

   } //Add

   public static void ChangeDbgID(String oldDbgID, String newDbgID) {

      // If oldDbgID is unknown nothing is added; if newDbgID is already taken, put replaces that
      // entry.
      Object obj = SocksByDbgID.remove(oldDbgID);

      if (obj != null) {
         SocksByDbgID.put(newDbgID, obj);
      }

   } //ChangeDbgID

   public static boolean Close(String sockDbgID) {

      boolean success = false;

      SockI sock = (SockI)SocksByDbgID.get(sockDbgID);

      // True means a socket was found and asked to close; the registry entry is not removed here.
      if (sock != null) {
         success = true;
         sock.Close();
      }

      return success;
   } //Close

   //---------------------------------------
   // Nothing guarantees that a single timer is used; this is just a convention.
   public static PRIORITYTIMER GetTimer(MCTRACE mc) {

      // The first caller's mc is used for the timer; later calls ignore their mc.
      if (Timer == null)
         Timer = new PRIORITYTIMER("SockI Timer", mc);

      return Timer;
   } //GetTimer

   public static STRINGCOLLECTION GetStats(MCTRACE mc) {
      String sockDbgID;

      Enumeration sockDbgIDs = SocksByDbgID.keys();

      STRINGCOLLECTION collection = new STRINGCOLLECTION(mc);

      while (sockDbgIDs.hasMoreElements()) {
         sockDbgID = (String)sockDbgIDs.nextElement();

         SockI sock = (SockI)SocksByDbgID.get(sockDbgID);
         // A key whose entry is gone by the time of the lookup is skipped rather than failing.
         if (sock == null) {
            continue;
         }

         // Items are joined with tabs, e.g. ["Client", "x", "y"] becomes "Client\tx\ty".
         char SEP = '\t';

         STRINGCOLLECTION stats = GetSockStats(sock, mc);

         StringBuffer buf = new StringBuffer();
         for (int i=0; i < stats.GetSize(); i++) {
            if (i > 0) {
               buf.append(SEP);
            }
            buf.append(stats.ElementAt(i));
         }

         collection.AddItem(buf.toString());
      }

      return collection;
   } //GetStats

   private static STRINGCOLLECTION GetSockStats(SockI sock, MCTRACE mc) {

      STRINGCOLLECTION out = new STRINGCOLLECTION(mc);

      SockStats stats = sock.GetStats();

      // Column order: role, time since connect, local IP and port, remote IP and port, bytes sent,
      // time since last send, bytes received, time since last receive, status and quoted ID, then
      // the optional groups.
      out.AddItem(stats.IsClientSocket ? "Client" : "Server");
      out.AddItem(BASUTIL.DurationMSToStr(BASUTIL.GetTimeDiff(stats.ConnectTimeMS)));
      out.AddItem(sock.GetLocalIP());
      out.AddItem(sock.GetLocalPort()+"");
      out.AddItem(sock.GetRemoteIP());
      out.AddItem(sock.GetRemotePort()+"");
      out.AddItem(stats.BytesSent +"");

      // Calculate time since last sent.
      String lastSentStr = "--";
      // A zero timestamp means nothing has been sent yet, shown as "--".
      if (stats.LastSentTimeMS > 0) {
         lastSentStr = BASUTIL.DurationMSToStr(BASUTIL.GetTimeDiff(stats.LastSentTimeMS));
      }

      out.AddItem(lastSentStr);
      out.AddItem(stats.BytesReceived +"");

      // Calculate time since last received.
      String lastReceivedStr = "--";
      if (stats.LastReceivedTimeMS > 0) {
         lastReceivedStr = BASUTIL.DurationMSToStr(BASUTIL.GetTimeDiff(stats.LastReceivedTimeMS));
      }

      out.AddItem(lastReceivedStr);
      out.AddItem(sock.GetConnectionStatusStr() +"");
      out.AddItem('"'+ sock.GetDbgID() +'"');

      if (stats.IsAssureDelivery) {
         // The bracket opens in one item and closes in the next, so "AD[n" and "m]" land in
         // separate tab columns.
         out.AddItem("AD["+ stats.NumNotRecvStatus);
         out.AddItem(stats.BlocksResent +"]");
      }

      if (stats.IsCompressed) {

         out.AddItem("S%["+ stats.CompressionPercentSent +"]");
         out.AddItem("#["+ stats.CompressedMsgsSent +"-"+
                     stats.UnCompressedMsgsSent +"]");
         out.AddItem("v["+ stats.SendingCompressedSaved +"]");

         out.AddItem("R%["+ stats.CompressionPercentReceived +"]");
         out.AddItem("#["+ stats.CompressedMsgsReceived +"-"+
                     stats.UnCompressedMsgsReceived +"]");
         out.AddItem("v["+ stats.ReceivingCompressedSaved +"]");
      }

      if (stats.Resending) {
         out.AddItem("Resending");
      }

      return out;
   } //GetSockStats

   public static boolean IsOpen(String sockDbgID) {

      // Only registry membership is checked, not the socket's own state.
      return SocksByDbgID.containsKey(sockDbgID);
   } //IsOpen

   public static boolean Remove(SockI sock) {

      // True only when an entry existed under the socket's current ID.
      Object obj = SocksByDbgID.remove(sock.GetDbgID());

      if (obj != null) {

         return true;
      }

      return false;
   } //Remove

   public static boolean Send(String sockDbgID, String toSend) {

      boolean success = false;

      SockI sock = (SockI)SocksByDbgID.get(sockDbgID);

      // Gives RawSend's result, or false when no socket is registered under the ID.
      if (sock != null)
         success = sock.RawSend(toSend);

      return success;
   } //Send

   public static boolean SimulateLostConnection(String sockDbgID) {

      boolean success = false;

      SockI sock = (SockI)SocksByDbgID.get(sockDbgID);

      if (sock == null) {

         // Fall back to an entry whose ID starts with the pattern; the last match wins.
         //
         Set entries = SocksByDbgID.entrySet();
         // With IDs "srvA" and "srvB", the pattern "srv" matches both, and the result depends on
         // the registry's iteration order.
         Iterator iter = entries.iterator();
         while (iter.hasNext()) {

            Map.Entry entry = (Map.Entry)iter.next();

            if (STRUTIL.StartsWithIgnoreCase((String)entry.getKey(), sockDbgID))
               sock = (SockI)entry.getValue();

         }

      }

      if (sock != null) {
         success = true;
         sock.SimulateLostConnection();
      }

      return success;
   } //SimulateLostConnection

} //SOCKMGR
