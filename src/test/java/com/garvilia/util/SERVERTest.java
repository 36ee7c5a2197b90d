/*
 * Starts the library's listening server and checks that an accepted connection reaches the
 * new-connection callback as a socket that can send to the peer, that the server's name appears in
 * the manager's stats only while it runs, and that a port already bound is refused with
 * BindException. A second case fires the active-connection timer by reflection on a compressed,
 * assured-delivery pair before sending.
 */
package com.garvilia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garvilia.util.net.NewConnectionEvent;
import com.garvilia.util.net.SERVERMGR;
import com.garvilia.util.net.ServerI;
import com.garvilia.util.net.SockI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The listening server: a connection reaches the new-connection handler as a SOCK it can talk on. */
public class SERVERTest {

   /**
    * One control object, built with tracing off, is shared by every server and socket these tests
    * make.
    */
   private final MCONTROL MC = new MCONTROL(new TRACE(false), null, null, null, null);

   @Test
   public void acceptedConnectionReachesHandlerAndTalks() throws Exception {
      // Capacity one: a single connection is expected, and events::add would throw if a second
      // arrived while the first is still queued.
      BlockingQueue<NewConnectionEvent> events = new ArrayBlockingQueue<>(1);
      // The real port is read back with GetListeningPort below, since 0 is passed here.
      ServerI server = SERVER.StartServer(0, false, events::add, MC, "TestServer", "", "", "", "", "", "");
      try {
         int port = server.GetListeningPort();
         assertTrue(SERVERMGR.GetSingleton().GetStats(MC).contains("TestServer"));

         try (Socket client = new Socket("127.0.0.1", port)) {
            // poll gives null after ten seconds without a connection, so the next line fails with
            // a NullPointerException instead of hanging.
            NewConnectionEvent evt = events.poll(10, TimeUnit.SECONDS);
            assertEquals(1, evt.getConnnectionNumber());
            assertEquals(server, evt.getSource());
            SockI sock = evt.getSock();
            assertEquals(port, sock.GetLocalPort());
            // The handed-over socket must be opened before use; the client then reads what RawSend
            // wrote as one line from its own end.
            assertTrue(sock.Open());
            assertTrue(sock.RawSend("hello\n"));
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
            assertEquals("hello", in.readLine());
         }
      }
      finally {
         server.StopServer();
      }
      // After StopServer the manager must no longer list the server by name.
      assertTrue(!SERVERMGR.GetSingleton().GetStats(MC).contains("TestServer"));
   }

   /** The idle-connection check on a compressed, assured stream keeps the stream readable by the peer. */
   @Test
   public void activeConnectionCheckKeepsCompressedStreamFramed() throws Exception {
      BlockingQueue<NewConnectionEvent> events = new ArrayBlockingQueue<>(1);
      BlockingQueue<String> received = new ArrayBlockingQueue<>(4);
      ServerI server = SERVER.StartServer(0, false, events::add, MC, "CheckServer", "", "", "", "", "", "");
      SOCK client = new SOCK("127.0.0.1", server.GetListeningPort(), new MSGRCVRI() {
         public void ProcessRcvdData(int len, byte[] data) { received.add(new String(data, 0, len)); }
         public void LostConnection() {}
      }, MC, "CheckClient");
      try {
         assertTrue(client.Open(false));
         SOCK accepted = (SOCK) events.poll(10, TimeUnit.SECONDS).getSock();
         assertTrue(accepted.Open(false));
         for (SOCK s : new SOCK[] { client, accepted }) { // both modes on before each side reads
            s.SetAssureDelivery(true, 512, 0, 2000, 1, 2000);
            s.SetCompressed();
            THREAD.StartThread(s, SOCK.RECV_THEAD, null, "recv", MC);
         }
         // SocketOut is private, so reflection reaches the stream installed by SetCompressed in
         // order to fire its timer directly instead of waiting for it.
         Field out = SOCK.class.getDeclaredField("SocketOut");
         out.setAccessible(true);
         ((SOCK.CompressedBlockOutputStream) out.get(accepted)).TimerExpired(-3, null); // the active-connection timer
         assertTrue(accepted.RawSend("hello"));
         // The client's receive thread must still decode the block sent after the timer fired and
         // pass "hello" to ProcessRcvdData.
         assertEquals("hello", received.poll(10, TimeUnit.SECONDS));
      }
      finally {
         client.Close();
         server.StopServer();
      }
   }

   @Test
   public void portInUseIsRefused() throws Exception {
      try (ServerSocket taken = new ServerSocket(0)) {
         // The open ServerSocket holds the port, so StartServer must throw BindException; reaching
         // fail means the port was listened on anyway.
         SERVER.StartServer(taken.getLocalPort(), false, evt -> fail("no connection expected"), MC, "Busy", "", "", "", "", "", "");
         fail("a port in use must not be listened on");
      }
      catch (BindException expected) {
      }
   }
}
