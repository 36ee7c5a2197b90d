package com.garvilia.util;

import com.garvilia.util.net.BaseSock;
import com.garvilia.util.net.SockI;
import com.garvilia.util.net.SockStats;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.swing.SwingUtilities;

/**
 SOCK allows data transfer on TCP/IP sockets.
 */
public class SOCK extends BaseSock implements THREADI {

/** Unique string indentifying this class for debugging. */
private static final String CLASS = "SOCK";
/** Minimum size for send / receive buffers. */
protected static final int MIN_BUFF_SIZE = 9999;
/** Value indicating that there is no valid cipher suite. */
public static final short INVALID_CIPHER_SUITE = -1;
/** Success return code. */
protected static final int SUCCESS = 0;
/** Current receive buffer length. */
private int CurBuffSize = MIN_BUFF_SIZE;
/** Connect time. */
private long ConnectTimeMS = 0;
/** Current receive buffer. */
private BUFFER Buff = new BUFFER( MIN_BUFF_SIZE );
/** Number of MicroBlock resent for this session. */
private long BlocksResent = 0;
/** Flag to create a new receive buffer. */
private boolean CreateNewBuffer = false;
/** Object used to syncronize close. */
private Object CloseLock = new Object();
/** Is this object a client socket. */
private boolean NeedToCreateSocket = true;
/** We got a closed socket error we will report it to the MCONTROL shell. */
private boolean IsReportConnErrorToUser = true;
/** Lock used to make Send operations Atomic. */
protected Object SOCKSendLock = new Object();
/** Input stream. */
private CompressedBlockInputStream SocketIn;
/** Output stream. */
private CompressedBlockOutputStream SocketOut;
/** Socket. */
protected Socket Sock;
/** IP address of remote machine. */
private String IPAddress;
/** Port used for the connection.
 @serial
 */
private int Port;
/** Object used for syncronizing message recv*/
private THREADSYNC RecvSync;
/** Thread object used to receive messages. */
private THREAD ReceiverThread;
/** Thread id for message recv thread.*/
static final int RECV_THEAD = 1;
/** Queue used to process data in receiver thread. */
private COMMANDQUEUE RecvWorkQueue;

public static final String INI_MAX_SUMM_MESSAGE_LENGTH = "SummMax";

/** Parameter names for microblocking and assured delivery settings. */
public static final String USE_MICRO_BLOCKING = "UseMicroBlocking";
public static final String MICRO_BLOCK_SIZE = "MicroBlockSize";
public static final String OLD_MICRO_BLOCK_DELAY = "MicroBlockDelay";
public static final String MICRO_BLOCK_DELAY = "MicroBlockDelayMS";
public static final String ACK_MICRO_BLOCKS = "ACKMicroBlocks";
public static final String MICRO_BLOCK_TIMEOUT = "MicroBlockTimeOut";
public static final String ASSURE_DELIVERY = "AssureDelivery";
public static final String MAX_BLOCKS_BEFORE_ACK = "MaxBlocksBeforeACK";
public static final String MAX_DELAY_BEFORE_ACK = "MaxDelayBeforeACKms";
public static final String MAX_BLOCK_SIZE = "MaxBlockSize";
public static final String AD_BLOCK_TIMEOUT = "BlockTimeOutMS";
private static final String ASSURE_DELIVERY_TRACE = "AssureDeliveryTrace";
private static final String MICRO_BLOCK_TRACE = "MicroBlockTrace";
private static final String VERIFY_ACTIVE_CONNECTION = "SockVerifyActiveConnectionMS";

/** MicroBlock type codes. */
private static final byte DATA_BLOCK = 77;
private static final byte DATA_BLOCK_DELAY_ACK = 109;
private static final byte ACK_BLOCK = 65;
private static final byte RESEND_BLOCK = 82;

/** Is microblocking active. */
private boolean UseMicroBlocking = false;
/** Maximum size of a MicroBlock. */
private int MaxBlockSize;
/** Delay in milliseconds between sending full MicroBlocks. */
private int MicroBlockDelay;
/** Time in milliseconds until a MicroBlock is assumed lost. */
private int MicroBlockTimeOut;
/** Are MicroBlock headers sent and ACKed. */
private boolean UseMicroBlockHeadersAndACKs = false;
/** Send the next message without MicroBlock headers. */
private boolean SkipMicroBlockHeadersForNextMessage = false;
public static final int ASSURE_DELIVERY_MBVER = 22018;
/** Is assured delivery active. */
private boolean AssureDelivery = false;
private int MaxBlocksBeforeACK = 0;
private int MaxDelayBeforeACK = 2000;
private boolean MicroBlockTrace = false;
/** Wait briefly for data before reading the next block. */
private boolean DelayRecvBlockCheck = false;
/** True while blocks are being resent. */
private boolean ResendMode = false;
/** Timer function ids. */
private static final int TIMER_ACTIVE_CONNECTION_CHECK = -3;
private static final int TIMER_SEND_ACK = -2;
/** Timer used for ACK handling. */
private PRIORITYTIMER ACKTimer;


/**
 Constructor.
 */
public SOCK()
{
  this( null, null, SOCK.class.getName() + '_' + BASUTIL.GetCurTimeMS() );
}


/**
 Constructor.
    
 @param ip IP address of remote machine.
 @param port Port to connect on.
 @param dest Object to deliver messages to.
 @param mc Control object.
 @param dbgID Debug id.
 */
public SOCK( String ip, int port, MSGRCVRI dest, MCONTROL mc, String dbgID )
{
  this( dest, mc, dbgID );
  IPAddress = ip;
  Port = port;
}



/** 
 Constructor for this class.  
 This param being passed in is the socket resulting from a connection.
    
 @param sock Socket to read data from.
 @param dest Object to deliver messages to.
 @param mc Control object.
 @param dbgID Debug id.
 */
public SOCK( Socket sock, MSGRCVRI dest, MCONTROL mc, String dbgID )
{
  this( dest, mc, dbgID );
  Sock = sock;
  NeedToCreateSocket = false;
}


/**
 Common constructor code called by public constructors.
 */
private SOCK( MSGRCVRI dest, MCONTROL mc, String dbgID )
{
  super( mc, dbgID );
  SetMsgRcvr( dest );
  OBJTRACK.ObjCreated( CLASS, DbgID, MC );
}


/**
 This function will tell the decompression stream that no more compression is to be done.
 */
public void AbortCompression()
{
  SocketIn.AbortCompression();
}






/**
 Shutdown the socket and cleanup.
 */
 public void Close()
 {
   if ( (State!=0) || (Sock!=null) )
   {
      if ( MC.IsTrace() )
         MC.Trace( DbgID + " SOCK: Close called under program control." );
      CloseSocket();
   }
 }


/**
 Shutdown the socket and cleanup.
 */
private void CloseSocket()
{
  synchronized (CloseLock)
  {
    super.Close();

    HoldMessage(false); // close and release any hold;

    if ( Sock!=null )
    {
      try
      {
        Sock.close();
      }
      catch (SocketException e)
      {
        if ( MC.IsTrace() )
            MC.Trace( DbgID + " SOCK: SocketException while closing; normal if using SSL: " + e + "." );
      }
      catch (IOException e)
      {
        MC.TraceError(DbgID + " SOCK: CloseSocket Sock", e);
      }
      catch (Exception e)
      {
        MC.TraceError(DbgID + " SOCK: CloseSocket generic exception:", e );
      }
    }

    if ( SocketIn != null )
    {
      try
      {
        SocketIn.close();
      }
      catch (IOException e)
      {
          MC.TraceError(DbgID + " SOCK: CloseSocket SocketIn", e);
      }
    }
    
    if ( SocketOut != null )
    {
      try
      {
        SocketOut.close();
      }
      catch (IOException e)
      {
          MC.TraceError(DbgID + " SOCK: CloseSocket SocketOut", e);
      }
    }
    
    if ( RecvWorkQueue != null )
      RecvWorkQueue.StopQueue(false);
    
    RecvWorkQueue = null;
    Sock = null;
  }
}


/**
 Prepare to receive a new message.
 */
public void CreateNewBuffer() 
{
  CreateNewBuffer = true;
}


/**
 Open a sock for connection.
 */
protected Socket CreateSocket( String ip, int port, String dbgID ) throws IOException
{
  if ( MC.IsTrace() )
    MC.Trace( dbgID + " SOCK: Attempting to open connection to " + ip + ':' + port + '.' );

  Socket s = new Socket( ip, port );
  return s;
}

/**
 Expand the IAC characters since some programs may treat them as telnet codes.
 This must be done for possible telnet connections but may inadvertantly happen for
 non-telnet connectoins.
 <LI>*** This function is static since it operates on arguments only.
 <P>
 @param msg String that may have IACs in it.
 @return String new String with the IACs expanded.
 */
public static String ExpandIACs(String msg)
{
  char ch;
  final char IACchar = (char)0xFF;
  int len = msg.length();
  StringBuffer buf = new StringBuffer(len*2);

  for(int i = 0; i < len; i++)
  {
    ch = msg.charAt(i);
    buf.append(ch);
    if (ch == IACchar)
    {
      buf.append(IACchar);
    }
  }


  return buf.toString();

}

/**
 Finalize
 * @throws Throwable 
 */
protected void finalize() throws Throwable
{
  OBJTRACK.ObjFinalized( CLASS, DbgID );
  super.finalize();
}


/**
 Get the total number of bytes sent.
 <P>
 * @return long number of bytes sent.
 */
public long GetBytesSent()
{
  return SocketOut.TotalUncompressedBytes;
}


/**
 Get the String representation of the cipher suite for this connection.
 <P>
 * @return String name of the cipher suite, e.g. "non-SSL".
 */
public String GetCipherSuiteStr()
{
  return "non-SSL";
}


/**
 Get the Inet Address for this socket.
 @return InetAddress The InetAddress FOR this socket.
 */
public InetAddress GetInetAddress ()
{
  InetAddress addr = null;
  if ( Sock!=null )
    addr = Sock.getInetAddress();
  return addr;
}


/**
 Get the host IP - preferrably in dotted deciaml format.
 @return String IP address.
 */
public String GetLocalIP()
{
  String ip = null;
  if ( Sock!=null )
  {
    InetAddress inet = Sock.getLocalAddress();
    ip = inet.getHostAddress();
  }
  return ip;
}


/**
 Get the local port being used by this socket.
 @return int local port, or -1 if there is no socket.
 */
public int GetLocalPort()
{
  int port = -1;
  if ( Sock!=null )
    port = Sock.getLocalPort();
  return port;
}

/**
 Get the current size used when sending messages.
 <P>
 @return int Microblock size.
 */
public int GetMicroBlockSize()
{
  return MaxBlockSize;
}


/**
 Get the current delay used between sending message blocks.
 <P>
 @return int Microblock delay in milliseconds.
 */
public int GetMicroBlockDelay()
{
  return MicroBlockDelay;
}

/**
 Get the remote IP - preferrably in dotted deciaml format.
 @return String IP address.
 */
public String GetRemoteIP()
{
  String ip = null;
  if ( Sock!=null )
  {
    InetAddress inet = Sock.getInetAddress();
    ip = inet.getHostAddress();
  }
  return ip;
}


/**
 Get the remote port of this socket.
 @return int remote port, or -1 if there is no socket.
 */
public int GetRemotePort()
{
  int port = -1;
  if ( Sock!=null )
    port = Sock.getPort();
  return port;
}


/**
 Get current and lifetime statistics of this socket.
 <P>
 @return SockStats statistics of this socket.
 */
public SockStats GetStats()
{
  SockStats stats = super.GetStats();
  stats.IsClientSocket = IsClientSocket();
  stats.BlocksResent = BlocksResent;
  stats.Resending = ResendMode;
  stats.CompressionPercentSent = SocketOut.GetPercentCompressed();
  stats.CompressionPercentReceived = SocketIn.GetPercentCompressed();
  stats.SendingCompressedSaved = SocketOut.TotalUncompressedBytes - SocketOut.TotalCompressedBytes;
  stats.ReceivingCompressedSaved = SocketIn.TotalUnCompressed - SocketIn.TotalCompressed;
  stats.CompressedMsgsSent = SocketOut.CompressedCount;
  stats.UnCompressedMsgsSent = SocketOut.UnCompressedCount;
  stats.MaxBlockSize = MaxBlockSize;
  stats.MicroBlockDelay = MicroBlockDelay;
  stats.MicroBlockTimeOut = MicroBlockTimeOut;
  stats.MaxDelayBeforeACK = MaxDelayBeforeACK;
  stats.MaxBlocksBeforeACK = MaxBlocksBeforeACK;
  return stats;
}


/**
 The current receive is put on hold in the receiver queue.  
 <LI> USE THIS CALL WITH CARE as the recevieve thread
 must be accepting data for data to be transfered. 
 @param shouldHold Used to set/reset the hold state.
 */
public void HoldMessage( boolean shouldHold )
{

  if (shouldHold)
  {
    if (RecvSync == null)
      RecvSync = new THREADSYNC(MC);
  }
  else
  {
    if (RecvSync != null)
    {
      THREADSYNC temp = RecvSync;
      RecvSync = null;
      temp.Trigger();
    }
  }
}


protected int InitInput()
{
  try
  {
    return SetInputStream( Sock.getInputStream() );
  }
  catch (IOException e)
  {
    MC.Trace( DbgID + " SOCK: InitInput exception: " + e );
    return 1035;
  }
}


protected int InitOutput()
{
  try
  {
    return SetOutputStream( Sock.getOutputStream() );
  }
  catch (IOException e)
  {
    MC.Trace( DbgID + " SOCK: InitOutput exception: " + e );
    return 1036;
  }
}

/**
 Open the Socket
 <P>
 @return int error code
 */
protected int InitSocket( String ip, int port, String dbgID )
{
  Class PrivilegeManager;
  Method enablePrivilege;
  String requestedPrivilege;

  // Request the Netscape privilege needed to open sockets.
  if ( BASUTIL.IsVMNetscape() )
  {
    try
    {
      requestedPrivilege = "TerminalEmulator";
      PrivilegeManager   = Class.forName( "netscape.security.PrivilegeManager" ); // Netscape
      enablePrivilege    = PrivilegeManager.getMethod( "enablePrivilege", String.class );
      enablePrivilege.invoke( null, new String[] { "TerminalEmulator" } );
    }
    catch( InvocationTargetException e )
    {
      Throwable targetException = e.getTargetException();
      MC.Trace( DbgID + " SOCK: Netscape security exception", targetException );
    }
    catch( ClassNotFoundException e )
    {
      // No PrivilegeManager available; nothing to enable.
    }
    catch( Exception e )
    {
      MC.Trace( DbgID + " SOCK: Unexpected security exception", e );
    }

 }




  long     startMS = BASUTIL.GetCurTimeMS();
  try
  {
    Sock = CreateSocket( ip, port, dbgID );

    if ( MC.IsTrace() )
    {
      long    diffMS       = BASUTIL.GetTimeDiff( startMS );
      String  cipherSuiteStr = GetCipherSuiteStr();
      MC.Trace( DbgID + " SOCK: connected (" + cipherSuiteStr + "), time=" + diffMS + " ms, local addr=" + GetLocalIP() + ':' + GetLocalPort() + "." );
    }

    return SUCCESS;
  }
  catch( ConnectException e )
  {
    MC.Trace( DbgID + " SOCK: InitSocket exception " + e );
    return 1028;
  }
  catch( Exception e )
  {
    MC.Info( DbgID + " SOCK: InitSocket exception:", e );
    return 1028;
  }
}


/**
 Is assured delivery active on this socket.
 <P>
 @return true if assured delivery is active.
 */
public boolean IsAssureDelivery()
{
  if ( AssureDelivery )
    return true;
  return false;
}


/**
 get if the socket is a client socket.
 @return True if it is a Client Socket, False otherwise.
 */
public boolean IsClientSocket()
{
  return NeedToCreateSocket;
}


/**
 Allows the user to test that this socket is compressed if needed.

  @return boolean True if receiving a compressed stream of bytes.
 */
public boolean IsCompressed()
{

  return (SocketIn != null) ? SocketIn.IsCompressedMode() : false;
}


/**
 Is this thread the receiver thread.
 <P>
 @return boolean True if we are in the receiver thread, false if not.
 */
public boolean IsReceiverThread()
{
  if ( (Thread.currentThread() == ReceiverThread) )
    return true;
  return false;
}


/**
 This indicates whether the socket will report errors to the user when errors occur
 such as connections errors.  When a socket is reporting connection errors it is generally
 a better user interface to report the errors via the normal connect process.  Sockets at the
 server end of a connect should not report errors since those reports are unecessary and in some
 cases confusing to the user.
 
 @return True if reporting errors to the MCONTROL shell.
 */
public boolean IsReportConnErrorToUser()
{
  return IsReportConnErrorToUser;
}

/**
 Are received messages being held.
 <P>
 @return boolean True if the message has been held.
 */
public boolean IsHoldMessage()
{
  if ( RecvSync != null )
    return true;
  else
    return false;
}


/** 
 Is the current socket using microblocking.
 @return true if microblocking is active, false otherwise.
 */

public boolean IsMicroBlocking()
{

  return UseMicroBlocking;
}

/** 
 Is the current socket using microblock headers and ACKs.
 @return true if microblock headers and ACKs are active, false otherwise.
 */
public boolean IsMicroBlockHeadersAndACKs()
{

  return    UseMicroBlockHeadersAndACKs;
}

/**
 Get the state of the resend mode.
 <LI>This state is set to true if the program is in the process resending a microblocking stream.
 <P>
 @return True if resending current message.
 */
public boolean IsResendMode() {return ResendMode;}



private static boolean IsTelnetCode(byte b)
{
  char c = CONVERT.ByteToChar(b);
  final char EOR = (char)0xef;
  final char DO = (char)0xfd;
  final char DONT = (char)0xfe; 
  final char SB = (char)0xfA; 
  final char SE = (char)0xf0; 
  final char WILL = (char)0xfb; 
  final char WONT = (char)0xfc; 

  if ( (c == EOR) || (c == DO) || (c == DONT) ||(c==SB)||(c==SE) ||(c==WILL)||(c==WONT))
    return true;
  return false;
}






/**
 Open the socket.
 <P>
 @return true if successfully opened.
 */
public boolean Open()
{
  return Open(true);
}


/**
 Open the socket.
 <P>
 @param startRecvThread If true then the Receive Thread is started.
 @return true if successfully opened.
 */
protected boolean Open(boolean startRecvThread)
{
  boolean  isOpen;

  if ( MC.IsTrace() )
  MC.Trace( DbgID + " SOCK: Starting socket" );

  if ( State == 1 )
  {
    MC.TraceError( DbgID + " SOCK: Socket was already open" );
    CloseSocket();
    BASUTIL.SleepFor(1000);
  }
  else if ( State==2 ) // Socket has a recoverelable error.  Allow an open to be done.
  {
    State = 0;
  }

  isOpen = PrepareToRecv();

  if ( isOpen )
  {
    super.Open();

    if ( startRecvThread )
    {
      ReceiverThread = THREAD.StartThread( this, RECV_THEAD, null, "SOCK recv " + DbgID, MC );
    }
  }

  return isOpen;
}



public void PrepareInputForCompression()
{
  SocketIn.PrepareForCompression();
}


/**
 Prepare to recv.
 <P>
 @return <p>true</p> if setup was successful; <p>false</p> otherwise.
 */
private boolean PrepareToRecv()
{
  int ret;

  ConnectTimeMS = 0;
  BlocksResent = 0;
  UseMicroBlocking = false;
  AssureDelivery = false;
  UseMicroBlockHeadersAndACKs = false;

  for(;;)
  {
    ret = SOCK.SUCCESS;
    
    if ( NeedToCreateSocket )
      ret = InitSocket( IPAddress, Port, DbgID );

    if ( ret == SOCK.SUCCESS )
      ret = InitOutput();

    if ( ret == SOCK.SUCCESS )
      ret = InitInput();

    if ( ret == SOCK.SUCCESS )
    {
      State = 1;
      return true;
    }

    MC.Trace( DbgID + " SOCK: Error opening socket." );
    if (!IsReportConnErrorToUser)
      break;

    MC.ShowStatus( ret );
    String additionalMsg = null;
    if ( IPAddress!=null )
      additionalMsg = "\n(" + IPAddress + ':' + Port + ")";
    ret = MC.Err( ret, additionalMsg, 18, "ALT01" );

    if ( ret==2 ) // Not retrying.
      break;
    MC.Trace( DbgID + " SOCK: User asked to retry connection." );
  }

  CloseSocket();
  State = 2;
  return false;

}

/**
 Process message data that was received.  This processing can only occur in the 
 receiver thread.
 
 */
private void ProcessRcvdData( BUFFER buff )
{
  String timerName = "SOCK: Receive";

  try
  {
    boolean processMsg  = true;
    THREADSYNC sync    = RecvSync;
    if ( sync!=null )
    {
      if ( MC.IsTrace() )
        MC.Trace( DbgID + " SOCK: Holding message." );
      sync.WaitForTrigger();
      if ( State==1 )
      {
        if ( MC.IsTrace() )
          MC.Trace( DbgID + " SOCK: Releasing held message." );
      }
      else
      {
        MC.TraceError( DbgID + " SOCK: Was holding a message when closed.  Discarding the message." );
        processMsg = false;
      }
    }
    if ( processMsg )
    {
      PERFTRACK.StartThreadedTimer( "SOCK: Receive", DbgID + " (" + buff.Len + " bytes)", true );

      if ( Dest == null )
      {
        MC.TraceError( "SOCK.ProcessRcvdData Dest is null.  Unable to call ProcessRcvData" );
      }
      else
      {
        MC.Trace( "SOCK.ProcessRcvdData Dest:" + Dest );
        Dest.ProcessRcvdData( buff.Len, buff.Data );
      }
      
      PERFTRACK.StopTimer( "SOCK: Receive" );
    }
  }
  catch (Throwable e)
  {
    PERFTRACK.ClearTimer( "SOCK: Receive" );

    String errMsg = DbgID + " SOCK: Error processing message";
    if ( buff!=null )
      MC.TraceError( errMsg + " (exception follows data):", buff.Data, buff.Len, e );
    else
      MC.TraceError( errMsg + '.', e );
   
    // If the throwable is rethrown, close down the socket before passing it on.
    try
    {
      BASUTIL.HandleRethrows( e );
    }
    catch ( Throwable ecause )
    {
      MC.Trace( DbgID + " SOCK: Recaught throwable.  Closing socket.  Rethrowing " + ecause + "." );
      ConnectionLost();
      BASUTIL.HandleRethrows( ecause );
    }
  }


  if ( State == 2 )
  {   
    ConnectionLost(); // Socket is in error state - close it
  }
}

/**
 Raw Send on an open socket.
 <P>
 @param msg Message to Send on the socket.
 @param len Length of the message to Send.
 @return boolean true if the data was sent otherwise false.
 */
public boolean RawSend( byte[] msg, int len )
{
  synchronized ( SendLock )
  {
    if ( State != 1 )
    {
      MC.TraceError(DbgID + " SOCK: Attempt to Send on a Closed Socket", msg, len, null);
      return false;
    }
    TraceSendMsg( msg, len );

    boolean sentOK = TrySend( msg, len );

    return sentOK;
  }
}

/**
 Read data on the socket.
 */
protected BUFFER ReadSocket()
{
  int  size;

  if ( State != 1 )
    return null;

  try
  {
    if ( CreateNewBuffer )
    {
      CreateNewBuffer = false;
      size = SocketIn.available();
      if ( size > 0 )
        size += CurBuffSize;
      else
        size = CurBuffSize;

      Buff = new BUFFER( size );
      CurBuffSize = size;
    }

     Buff.Len = SocketIn.read( Buff.Data );    
  }
  catch (Exception ex)
  {
    if ( State != 0 )
    {
      if ( MC.IsTrace() )
        MC.Trace( DbgID + " SOCK: connection lost abruptly: receive exception " + ex );
      ConnectionLost();
    }
    return null;
  }

  if ( Buff.Len<0 )
  {
    if ( State != 0 )
    {
      if ( MC.IsTrace() )
        MC.Trace( DbgID + " SOCK: closed intentionally by remote peer (read returned " + 
                  Buff.Len + ")." );
      ConnectionLost();
    }
    return null;
  }


  TraceReceivedMsg( Buff );


  TrackMsgReceived( Buff.Len );
  if ( State == 0 )
  {
    MC.Trace( DbgID + " SOCK: received message on closed socket.  Message ignored." );
    return null;
  }


  return Buff;
}




/**
 Handle reading from the socket.
 */
private void RecvLoop()
{
  BUFFER    buff    = null;

  while ( State==1 )
  {
    buff = null;

    buff = ReadSocket();
    if ( buff == null )
      return;
    if ( RecvWorkQueue != null )
    {
      if ( MicroBlockTrace )
        MC.Trace( DbgID + " Add Buffer to Work Queue. buffID=" + buff.hashCode() );
    
      RecvWorkQueue.AddItem( -1, buff );

      CreateNewBuffer = true; // Work on queue requires new buffers.
    }
    else
    {
      ProcessRcvdData( buff );
    }
  }

}
/** 
 This function is used by THREAD.
 */
public void RunInThread( int function, Object data )
{
  if ( function == RECV_THEAD )
  {
    BASUTIL.SleepFor(10);
    RecvLoop();
     MC.Trace( DbgID + " SOCK: Receiver Thread done." );
  }
}


/**
 Turn on assured delivery.
 <P>
 @param assureDelivery If true, then set microblocking on with ACKed blocks.
 @param maxblockSize Maximum size sent for guaranteed delivery. 
 @param delayMS Number of milli-seconds to delay between sending messages. 
 @param timeout Time in millisenconds until a message is assumed lost.
 @param maxBlocksBeforeACK number of blocks to send before an UNSOLICITED ACK is required.
 @param maxDelayBeforeACKms number of milliseconds to delay before an UNSOLICITED ACK is required.
 */
public void SetAssureDelivery( boolean assureDelivery, int maxblockSize, int delayMS, int timeout, int maxBlocksBeforeACK, int maxDelayBeforeACKms )
{

  MC.Trace(DbgID + " SOCK: SetAssureDelivery(" + assureDelivery + ", " + maxblockSize + ", " + delayMS + ", " + timeout + ", " + maxBlocksBeforeACK + ", " + maxDelayBeforeACKms+")");

  SetMicroBlocking( assureDelivery, maxblockSize, delayMS, true, timeout );
  AssureDelivery = assureDelivery;
  MaxBlocksBeforeACK = maxBlocksBeforeACK;
  MaxDelayBeforeACK = maxDelayBeforeACKms;
  SocketOut.BlocksBeforeACK = maxBlocksBeforeACK;

  SYSACCESS sys = MC.GetSys();
  if ( sys != null )
    MicroBlockTrace = sys.GetParameter( ASSURE_DELIVERY_TRACE, MicroBlockTrace );  

}
/**
 Compress the stream of bytes sent and received.
 <P>
 */
public void SetCompressed()
{
  MC.Trace( DbgID + " SOCK: SetCompressed()" );
  SetCompressed( false );

}
/**
 Compress the stream of bytes sent and received, starting after the next send.
 <P>
 */
public void SetCompressedAfterNextSend()
{
  MC.Trace( DbgID + " SOCK: SetCompressedAfterNextSend()" );
  SetCompressed( true );
}

private void SetCompressed( boolean waitToCompressOutputUntilNextSend )
{

  SocketOut.SetCompressedMode( waitToCompressOutputUntilNextSend );

}


/**
 When set, the input stream waits briefly for data to arrive before reading the next block.
 <P>
 */
public void SetDelayRecvBlockCheck(boolean delayRecvMicroBlockCheck)
{
 MC.Trace( DbgID + " SetDelayRecvBlockCheck(" + delayRecvMicroBlockCheck + ")" );

  DelayRecvBlockCheck = delayRecvMicroBlockCheck;
}


/**
 Set the input stream for this object.
 <P>
 @param inStream Stream to read data from.
 */
protected int SetInputStream( InputStream inStream )
{
  try
  {
    SocketIn = new CompressedBlockInputStream( inStream );
    return SUCCESS;
  }
  catch (IOException e)
  {
    MC.Trace( DbgID + " SOCK: SetInputStream exception: " + e );
    return 1035;
  }
}


/**
 Set the output stream for this object. The send stream will be buffered for performance.
 <P>
 @param outStream Stream to send data to.
 */
protected int SetOutputStream(OutputStream outStream)
{
  try
  {
    SocketOut = new CompressedBlockOutputStream(outStream, MIN_BUFF_SIZE, Deflater.DEFAULT_COMPRESSION, Deflater.DEFAULT_STRATEGY);
    return SUCCESS;
  }
  catch (IOException e)
  {
    MC.Trace( DbgID + " SOCK: SetOutputStream exception: " + e );
    return 1036;
  }
}

/**
 Set the remote host address to connect to.
 @param hostAddress String The TCP/IP address of the host, either a dotted decimal IP address or a hostname.
 */
public void setRemoteHostAddress(String hostAddress)
{
  IPAddress = hostAddress;
}

/**
 Set the IP port to connect on. 
 @param hostPort int The port to connect to.
 */
public void setRemoteHostPort(int hostPort)
{
  Port = hostPort;
}

/**
 Set whether to display socket connect error status usually shown when trying to establish a new socket.
 @param isReportConnErrorToUser boolean true if error should be reported; false if we should ignore detected errors.
 */
public void SetReportConnErrorToUser( boolean isReportConnErrorToUser )
{
  IsReportConnErrorToUser = isReportConnErrorToUser;
}


/**
 This will cause the next message sent to not be microblocked.  This is a one time shot.  
 After the next message is sent microblocking is utilized again.  Use this call when
 an affirmative response to a message is expected.  For example, send an update request
 but do not microblock so that the reply is in the received immediately without worry
 that an ACK for the block has been received.
 */
public void SetSkipMicroBlockHeadersForNextMessage()
{
  SkipMicroBlockHeadersForNextMessage = true;
}

/**
 Set the primitive settings for microblocking.  The preferred call is actually SetAssureDelivery.
 
 @param state If true then microblocking is turned on or off.
 @param blockSize Maximum size that a block of information can be sent (without being part of a microblock.  Different sizes for send and receive are not currently supported.
 @param delayMS Number of milli-seconds to delay between sending messages. 
 @param ackBlocks If true, messages are acknolodged by the remote end.
 @param timeout Time in millisenconds until a message is assumed lost.
 */
public void SetMicroBlocking( boolean state, int blockSize, int delayMS, boolean ackBlocks, int timeout )
{
  MC.Trace( DbgID + " SOCK: SetMicroBlocking(" + state + ", " + blockSize + ", " + delayMS + ", " + ackBlocks + ", " + timeout+")" );

  UseMicroBlocking            = state;
  MaxBlockSize                = blockSize;
  MicroBlockDelay             = delayMS;
  MicroBlockTimeOut           = timeout;
  MaxDelayBeforeACK           = timeout;
  UseMicroBlockHeadersAndACKs = UseMicroBlocking & ackBlocks;
  if ( UseMicroBlockHeadersAndACKs )
    StartProcessRecvWorkThread();
    
  SYSACCESS sys = MC.GetSys();
  if ( sys != null )
    MicroBlockTrace = sys.GetParameter( MICRO_BLOCK_TRACE, MicroBlockTrace );  
}

/** 
 Match the passed in sockets microbocking settings.

 @param socki The SockI interface object that has 
 microblocking settings that need to be applied.
 */
public void SetMicroBlocking( SockI socki )
{
  if ( ( socki instanceof SOCK ) )
  {
    SOCK copySock = (SOCK)socki;
    if ( copySock != null )
    {
      if ( copySock.AssureDelivery )
      {
        SetAssureDelivery( copySock.AssureDelivery, copySock.MaxBlockSize, copySock.MicroBlockDelay, copySock.MicroBlockTimeOut, copySock.MaxBlocksBeforeACK, copySock.MaxDelayBeforeACK );
      }
      else
      {
        SetMicroBlocking( copySock.UseMicroBlocking, copySock.MaxBlockSize, copySock.MicroBlockDelay, copySock.UseMicroBlockHeadersAndACKs, copySock.MicroBlockTimeOut );
      }
    }
  }

}
private void  StartProcessRecvWorkThread()
{

  if ( RecvWorkQueue == null )
    RecvWorkQueue = new COMMANDQUEUE ( new RecvWorkCmdQueue(), "SOCK Recv work " + DbgID, MC );
}

private void StartSendTimer( int function, PRIORITYTIMER.TimerI obj, boolean add, int timeMS )
{


  if ( ACKTimer == null )
    ACKTimer = SOCKMGR.GetTimer( MC );

  if ( add || !ACKTimer.Reset(function, obj) )
    ACKTimer.AddItem( 10, timeMS, obj, function, null );

}

/**
This method will attempt to write a byte buffer to the socket.
If an error occurs with the write operation it is reported here.
<P>
*/
private boolean TrySend( byte data[], int len )
{
  boolean  success = false;

  synchronized( CloseLock)  // Use CloseLock so that closing the socket 
  {                          // will lock up on Send() if an active send operation is occurring.
    try
    {
      if ( SocketOut!=null )
      {
        SocketOut.write( data, 0, len ); // write data to stream
        SocketOut.flush();

              // Track bytes sent for statistics tracking
        TrackMsgSent( len );
        success = true;
      }
    }
    catch (Exception e)
    {
      MC.TraceError( DbgID + " SOCK: send exception " + e, e );
      // A socket write failure means we cant expect anything else to work on this socket,
      // so set the error state so the socket can be closed.
      State = 2;
    }
  }
  MC.Trace("SOCK.TrySend success:"+success);
  return success;
}


/**
 Remove the doubling of embedded IAC codes, in place.
 <LI> *** This function is static since it operates on arguments only.
 <P>
 @param buff Bytes that may have doubled IACs in them.
 @param len Number of bytes in use.
 @return int new length after the IACs are unexpanded.
 */
public static int UnExpandEmbeddedCodes(byte buff[], int len )
{
  final byte IACchar = (byte)-1; // Telnet code that indicates that the next value may be a telnet instruction.
  int cur = 0;
  int dest = 0;



  cur = 0;
  dest = 0;

  while ( cur < len )
  {
    if (    (buff[cur] == IACchar)
         && (cur+1 < len)
         && (buff[cur+1] == IACchar))
    {
      cur++;                        // strip out special code
    }
    
    if ( dest != cur )
      buff[dest] = buff[cur];
    
    cur++;
    dest++;
  }

  return dest;
}

public class RecvWorkCmdQueue implements COMMANDQUEUEOWNERI
{
  public Object ExecuteCommand( int command, Object data, COMMANDQUEUE q )
  {

    ProcessRcvdData( (BUFFER)data );

    return null;
  }

  public void TimeoutExpired( int command, Object data, COMMANDQUEUE q )
  {
    
  }
}

  public class ResendThread implements THREADI
  {
    public void RunInThread(int function, Object data)
    {
      SocketOut.ResendBlock(function);
    }
  }

  public class CompressedBlockOutputStream extends FilterOutputStream implements PRIORITYTIMER.TimerI
  {
    /**
     * true while compression is being used.
     */
    private boolean CompressedMode = false;

    /**
     * Dont compress output until the next write takes place.
     */

    private boolean DelayCompressedModeUntilAfterNextSend = false;
    
    /** 
     * buffer for uncompressed output.
     * When this buffer is full it is compressed and written.
     * 
     */
    private byte[] UncompressedBuffer = null;
    /** buffer for compressed output. */
    private byte[] CompressedBuffer = null;
    
    /**
     * how full is the uncompressed buffer?
     */
    private int BufferLen = 0;
    
    /** ZIP compressor class */
    private Deflater deflater = null;
    
    /** bytes sent / written to socket */
    private long TotalUncompressedBytes = 0;
    /** bytes actually in CompressedBuffer */
    private long TotalCompressedBytes = 0;
    /** times compression attempted */
    private int CompressedCount = 0;
    /** times compression not used because larger than uncompressed. */
    private int UnCompressedCount = 0;


    /**
     * If there is no microblocking then SentBlocks is never used.
     * Otherwise, each time a block is sent it is added to SentBlocks.  When it is ACK'ed it is removed.
     * This provides a way to store blocks sent but for which ACKs have not been received.
     *  
     */
    private BUFFER[] SentBlocks;

    /**
     ACK wait objects, indexed by block number.
     */
    private VECTOR MicroBlockACKSyncs;


    
    /**
     * If there is micro block processing then these are the different block numbers 
     * used by the output stream.
     * These values are duplicated on the other side.  They should ALWAYS be in sync
     * between both sides
     */
    private MicroBlockNumber LastBlockSent = new MicroBlockNumber();
    private MicroBlockNumber LaskBlockACKed = new MicroBlockNumber();
        // Is an ACK waiting to be sent on its own.
    private boolean RequireSoloACKBlock = false;

    private boolean SendingBlock = false;
    private Object SendModeLock;

    private int BlocksBeforeACK;

    private Object TimerResendLock = new Object();

    public
    CompressedBlockOutputStream(OutputStream os, int size) throws IOException
    {
      this(os, size, Deflater.DEFAULT_COMPRESSION, Deflater.DEFAULT_STRATEGY);
    }
    

    
    public
    CompressedBlockOutputStream(OutputStream os, int size, 
                                int level, int strategy) throws IOException
    {


      super(new BufferedOutputStream(os, size));

      UncompressedBuffer = new byte [size];
      CompressedBuffer = new byte [size+64]; // may be bigger

      deflater = new Deflater(level);
      deflater.setStrategy(strategy);

      SendModeLock = new Object();

      SentBlocks = new BUFFER[MicroBlockNumber.MAX_BLOCK_NUM+1];

      MicroBlockACKSyncs = new VECTOR(MicroBlockNumber.MAX_BLOCK_NUM+1);
    }
    
    
    protected void
    compressAndSend() throws IOException
    {
      byte  outBuf[];
      if (BufferLen > 0)
      {
        deflater.setInput(UncompressedBuffer, 0, BufferLen); 
        deflater.finish();          // only one block
        int compressedLen = BufferLen;
        
        if (BufferLen > 20)    // Compression is useless below that low end.
        {
          compressedLen = deflater.deflate(CompressedBuffer);
        }
        
        boolean uncompressedMode = (compressedLen >= BufferLen);
        if (uncompressedMode)
        {
          compressedLen = BufferLen;
          outBuf = UncompressedBuffer;
        }
        else
        {
          outBuf = CompressedBuffer;
        }

        synchronized (SendModeLock)
        {
          out.write( (compressedLen >> 8) & 0xff);          // 2 byte length preamble (network order)
          out.write( (compressedLen >> 0) & 0xff);
        
          out.write( (BufferLen >> 8) & 0xff);              // 2 byte uncompressed length
          out.write( (BufferLen >> 0) & 0xff);

          if ( MicroBlockTrace )
            MC.Trace( "Start Sending Block of " + BufferLen + " 0x" + BASUTIL.ToHex(BufferLen) + " bytes.  " +( compressedLen==BufferLen ? "Uncompressed." : "Compressed to " + compressedLen + " 0x" + BASUTIL.ToHex(compressedLen) + "." ) );

          SendingBlock = true;
        }

        if (uncompressedMode)
        {           
          BlockedWrite(outBuf, 0, compressedLen);
          UnCompressedCount++;
        }
        else
        {
           BlockedWrite(outBuf, 0, compressedLen);
           CompressedCount++;
        }
           

        out.flush();
        
        TotalCompressedBytes += compressedLen;
        TotalUncompressedBytes += BufferLen;
        BufferLen = 0;
        deflater.reset();
      }
    }
    
    /**
     * Write the Block to Mircoblocks.
     */
    private void BlockedWrite(byte b[], int off, int len) throws IOException
    {
      BlockedWrite(b, off, len, false, 0, false);
    }
    /**
     * Write the Block to Mircoblocks.
     */
    private boolean BlockedWrite(byte b[], int off, int len, boolean resend, int blockN, boolean resendMBSize) throws IOException
    {
      boolean ret = false;
      THREADSYNC ackSync = null;
      boolean isEvtThread = false;
      try {
        isEvtThread = SwingUtilities.isEventDispatchThread();
      } catch (Throwable t){}


      if (isEvtThread){
        SYSACCESS sys = MC.GetSys();
        if (sys != null){
          boolean traceEvtThreadTransmit = sys.GetParameter("AlertAWTTransmit", false);
          if (traceEvtThreadTransmit){
            MC.TraceStack("Transmitting in the AWT Event Thread.  " + Thread.currentThread().getName());
            MC.UserInfo("Transmitting in the AWT Event Thread.");
          }
          else
            resendMBSize = true;
        }
      }

      if (UseMicroBlocking)
      {
        boolean waitForACK;
        int blockSize;
        boolean firstBlock = true;

        for (int i=off; ((i < len) || firstBlock); i += MaxBlockSize)
        {
          firstBlock = false;
          blockSize = MaxBlockSize;

          if (i+MaxBlockSize > len)
          {
            blockSize = len-i;
          }
          boolean skipHeader = SkipMicroBlockHeadersForNextMessage;

          waitForACK = UseMicroBlockHeadersAndACKs && !skipHeader;
          if (!resendMBSize)
          {

            BlocksBeforeACK--;

            if (AssureDelivery && BlocksBeforeACK > 0)
            {
              waitForACK = false;
            }
            if (BlocksBeforeACK <=0 )
            {
              BlocksBeforeACK = MaxBlocksBeforeACK;
            }
            if (resend)
              waitForACK = true;
          }

          synchronized(SendModeLock)
          {
            // In CompressedMode a header sent outside a compressed block stands in an empty block of its own.
            boolean emptyBlocks = CompressedMode && !SendingBlock && !resend;
            if ( UseMicroBlockHeadersAndACKs )
            {
              if ( skipHeader )
              {
                SkipMicroBlockHeadersForNextMessage = false;
              }
              else
              {
                if ( MicroBlockTrace )
                  MC.Trace( DbgID + " Include ACK for blocks up to  r" + SocketIn.LastRecvBlockNum );
                if ( emptyBlocks )
                  out.write( new byte[4] );   // 2 byte length and 2 byte uncompressed length, both 0
                out.write( ACK_BLOCK );
                out.write( SocketIn.LastRecvBlockNum.Get() );
                RequireSoloACKBlock = false;

                // On a resend the block number is passed in.

                if ( !resend )
                  blockN = LastBlockSent.Inc();

                if ( waitForACK )
                  ackSync = GetACKSync( blockN, true );

                // With assured delivery, blocks that do not wait for an ACK ask for a delayed ACK.
                byte dataType = DATA_BLOCK;
                if ( AssureDelivery && !waitForACK )
                  dataType = DATA_BLOCK_DELAY_ACK;

                if ( MicroBlockTrace )
                  MC.Trace( DbgID + " Write block s" + blockN + " (" + (char)dataType + ") len: " + blockSize);

                if ( emptyBlocks )
                  out.write( new byte[4] );
                out.write( dataType );
                out.write( blockN );
                out.write( (blockSize >> 8) & 0xff);          // 2 byte length preamble (network order)
                out.write( blockSize & 0xff);

                if ( AssureDelivery  && !resend )
                {
                  if ( SentBlocks[blockN] != null )
                    MC.TraceError( DbgID + " Sending Block s" + blockN + " but previous block s" + blockN + "was never ACKed." );
                  BUFFER blockBuff = new BUFFER( blockSize );
                  blockBuff.Append( b, i, blockSize, MC );
                  SentBlocks[blockN] = blockBuff;
                }
              }
            }

            out.write(b, i, blockSize);
            out.flush();
            if (i+MaxBlockSize >= len)
            {
              SendingBlock = false;
              if ( MicroBlockTrace )
              {
                String prefix = "";
                if ( resend )
                  prefix = "re";
                MC.Trace( DbgID + " Completed " + prefix + "Sending Block s" + blockN );
              }
            }
          }
          if ( waitForACK )
          {
            ret = WaitForMicroBlockACK( blockN, ackSync );
          }
          else if ( AssureDelivery )
          {
            StartCheckForACKTimer( blockN ); 
          }
         
          if (blockSize == MaxBlockSize)
          {
            BASUTIL.SleepFor(MicroBlockDelay);
          }
        }
        return ret;
      }
      out.write(b, off, len);
      return ret;
    }
    
    /**
     * Flush means to compress any queued bytes and send them
     * on to the target output stream as a compressed block. */
    public void
    flush() throws IOException
    {
      if (CompressedMode)
      {
        compressAndSend();
      }
      out.flush();
    }


    /** If the block has not been ACKed yet, mark the connection as not responding.
     @param lastACKed MicroBlock to check for being ACKed.
     */
    public void CheckIfNotACKed(int lastACKed)
    {
      if ( SentBlocks[lastACKed] != null) // block was NOT ACKed: assume the connection is incative.
      {
        SetConnectionStatus( 2 );
      }
    }

        /**
         * Finishing compression must send out
         * whatever state is held up before closing. */
        public void
        close() throws IOException
        {
          if (CompressedMode)
          {
            compressAndSend();
          }
          out.close();
        }
     
     private THREADSYNC GetACKSync( int BlockNum, boolean create ){

       return ModACKSync( BlockNum, create, false );
     }

        
    
    /*[ public methods - statistics ]=========================*/
    
    
    /** how many total bytes have been compressed. */
    public long
    GetPercentCompressed()
    {
      long saved = TotalUncompressedBytes - TotalCompressedBytes;
      double percD = (double) saved / TotalUncompressedBytes;
      long percL = (long) (percD * 100.0);
      return percL;
    }
    

    /** how many total bytes have been compressed. */
    public String
    GetStats(boolean printPercent)
    {
      if (CompressedMode)
      {
        long saved = TotalUncompressedBytes - TotalCompressedBytes;
        
        String str = "S[" + TotalCompressedBytes + "] " + 
          "v[" + saved + "] " + 
          "#[" + CompressedCount + "-" + UnCompressedCount +"]";
        if (printPercent)
        {
          double percD = (double) saved / TotalUncompressedBytes;
          long percL = (long) (percD * 100.0);
          str += (" %[" + percL + "]");
        }
        
        return str;
      }
      return "";
    }

    private THREADSYNC ModACKSync( int blockNum, boolean create, boolean removeFromList )
    {
      THREADSYNC blockSync;
      // The vector is syncronized to prevent any possible error between adding a record to the vector and myself removing it.
      synchronized( MicroBlockACKSyncs )
      {
         blockSync = (THREADSYNC)MicroBlockACKSyncs.elementAt( blockNum  );
         if ( ( blockSync == null ) && create )
         {
           blockSync = new THREADSYNC( MC );
           MicroBlockACKSyncs.setElementAt( blockSync, blockNum  );
         }
        if (removeFromList && (blockSync !=null) ){
          blockSync.TriggerAll();
          MicroBlockACKSyncs.setElementAt( null, blockNum  );
        }
      }

      return blockSync;
    }

    /**
     Handle an ACK received for a block.
     */
    public void ReceivedMicroBlockACK( int BlockN )
    {
      if ( MicroBlockTrace )
        MC.Trace( DbgID + " Received ACK for block s" + BlockN );

      if (LastBlockSent.Get() == BlockN)
      {
        BlocksBeforeACK = MaxBlocksBeforeACK;
        SetConnectionStatus( 0 );
      }
      else if (!AssureDelivery)
      {
        MC.TraceError("Received ACK for block s" + BlockN + " while waiting for s" + LastBlockSent.Get());
      }
      // As acks arrive they may be for more than one block.  Any sent packets will be removed and
      // their messages woken up.
      while ( LaskBlockACKed.IsBefore( BlockN ) )
      {
        int blockNum = LaskBlockACKed.Inc();
          if ( SentBlocks[ blockNum ] == null )
          {
            if ( AssureDelivery )
              MC.Trace( DbgID + " Received ACK for block s" + blockNum + " not in list." );
          }
          else
          {
            SentBlocks[ blockNum ] = null;
            if ( MicroBlockTrace )
              MC.Trace( DbgID + " Removed Block s" + blockNum + " from list." );
              ACKTimer.Remove( blockNum, this );
          }
          TriggerAndRemoveACKSync( blockNum );
        if ( blockNum == BlockN )
            break;
        }

      return;
    }


    /**@param blkNum is the block that has to be resent to get an ACK. */
    public void RequestMicroBlockResent( int blkNum ) throws IOException
    {
      MC.ShowStatus("Requesting Resend...");
      SetConnectionStatus( 1 );
      if ( MicroBlockTrace )
        MC.Trace( DbgID + " RequestMicroBlockResent( r" + blkNum + ")" );
      SendMicroBlockCode( RESEND_BLOCK, blkNum );
    }
    
 /**@param blkNum is the block that has to be resent to get an ACK. 
     @return true if the block was actually resent.*/
    public boolean ResendBlock( int blkNum )
    {
      MC.ShowStatus("Trying to Resend...");      
      MC.TraceCall( "ResendBlock(s" + blkNum + ") in thread " + Thread.currentThread().getName() );
      BUFFER blkBuff; 
      boolean blockResent = false;
      boolean blockACKed;
      ResendMode = true;
      for( ; IsOpen() && !LastBlockSent.IsBefore( blkNum ); blkNum = ( blkNum + 1 ) % ( MicroBlockNumber.MAX_BLOCK_NUM + 1 ) )
      {
        if ( MicroBlockTrace )
          MC.Trace( DbgID + " Resending Block s" + blkNum );
        blkBuff = SentBlocks[blkNum];
        if ( blkBuff == null )
        {
          if ( blockResent )
          {
            if ( MicroBlockTrace )
              MC.Trace( DbgID + " No need to ResendBlock s" + blkNum + " block is null (was ACKed)." );
          }
          else
            MC.TraceError( DbgID + " Unable to ResendBlock s" + blkNum + " block is null." );
        }
        else
        {
          try
          {
            blockACKed = false;
            while (!blockACKed)
            {
              blockACKed = BlockedWrite( blkBuff.Data, 0, blkBuff.Len, true, blkNum, false );
            
              BlocksResent++;
            }
            if ( MicroBlockTrace )
              MC.Trace( "Resent Block s" + blkNum );

            blockResent = true;
            MC.ShowStatus("Resending...");      
          }
          catch( IOException e )
          {
            MC.TraceError( DbgID + " Unable to resend Block.", e );
          }
        }
      }
      MC.ClearStatus();
      ResendMode = false;
      return blockResent;
    }


 /**@param blkNum is the block that has to be resent to get an ACK. 
 */
    public void ResendBlockInThread( int blkNum )
    {
      THREAD.StartThread( new ResendThread(), blkNum, null, "Resend Block s" + blkNum, MC );
    }


    /** After a period of time assume that the connection is hung.
     This can occur if a connection is lost on one side and not on the other.
     To prove that the socket is active send a message.  If the message is ACKed then its a non-problem.
     If the other side does not return then a connection problem is implied.
     */
    private void SendConnectionActiveCheck()
    {
        byte[] buff = new byte[0];
        boolean forceDelayACK = true;
        try
        {
          if ( MicroBlockTrace )
            MC.Trace( DbgID + " Sending Connection Active test message." );
          BlockedWrite(buff, 0, 0, false, 0, forceDelayACK);
        }
        catch (IOException e)
        {
          MC.TraceError("Unable to SendConnectionActiveCheck()", e);
        }
    }

    /**@param RequireSoloACK if true this ACK will be delayed until later.   This lets the ACK block be part of an already requested outbound message. 
        If false the ACK should be send now.
     */
    public void SendMicroBlockACK( boolean RequireSoloACK ) throws IOException
    {
      int BlockNum = SocketIn.LastRecvBlockNum.Get();
          
      if (RequireSoloACK)
      {
        RequireSoloACKBlock = true;
        if ( MicroBlockTrace )
          MC.Trace( DbgID + " Will send MicroBlock ACK for block r" + BlockNum + " with next send." );

        StartSendACKTimer();
      }
      else
      {
        if ( MicroBlockTrace )
          MC.Trace( DbgID + " SendMicroBlockACK(r" + BlockNum + ")" );

        SendMicroBlockCode( ACK_BLOCK, BlockNum );
        RequireSoloACKBlock = false;
      }
    }


    /** Send a microblock control code with a block number.
     @param microCode block type code.
     @param blkNum block number.
 */
    private void SendMicroBlockCode( byte microCode, int blkNum ) throws IOException
    {
      synchronized(SendModeLock)
      {
        if ( CompressedMode && !SendingBlock )
        {
          if ( MicroBlockTrace )
            MC.Trace( DbgID + " Send MicroBlock as a full CompressedMode Block" );

          out.write( 0 );          // 2 byte length preamble (network order)
          out.write( 0 );

          out.write( 0 );              // 2 byte uncompressed length
          out.write( 0 );
        }
        out.write( microCode );
        out.write( blkNum );

        out.flush();
      }
    }
    
    
    
    public void
    SetCompressedMode(boolean waitUntilAfterNextWrite)
    {
      SYSACCESS sys = MC.GetSys();
      if ( sys != null )
        MicroBlockTrace = sys.GetParameter( MICRO_BLOCK_TRACE, MicroBlockTrace );  

      DelayCompressedModeUntilAfterNextSend = waitUntilAfterNextWrite;

      if (waitUntilAfterNextWrite)
      {
        // Prepare the input stream to start compression
        SetDelayRecvBlockCheck(true);
      }
      else
      {
        MC.Trace( DbgID + " Switching to CompressedMode." );
        CompressedMode = true;
        SocketIn.SetCompressedMode();
        SetDelayRecvBlockCheck(false);
      }
    }



    private void StartCheckActiveConnectionTimer()
    {

      int timeMS = 60000;
      SYSACCESS sys = MC.GetSys();
      if ( sys != null )
        timeMS = sys.GetParameter( VERIFY_ACTIVE_CONNECTION, timeMS );  

      if ( timeMS > 0 )
        StartSendTimer( TIMER_ACTIVE_CONNECTION_CHECK, this, false, timeMS );
    }
    /**
    Start a timer that checks whether the block was ACKed in time.
     */
    public void StartCheckForACKTimer( int BlockNum )
    {
      StartSendTimer( BlockNum, this, true, MicroBlockTimeOut );
    }

    private void StartSendACKTimer()
    {
      StartSendTimer( TIMER_SEND_ACK, this, false, MaxDelayBeforeACK );
    }

    public void TimerExpired( int function, Object data )
    {
      if ( !IsOpen() )
      {
        return;
      }
      
      if ( function == TIMER_SEND_ACK )
      {
          if ( MicroBlockTrace )
              MC.Trace( DbgID + " Timer: Send ACKs that have been delayed. " );

          try
          {
            if (RequireSoloACKBlock)
            {
              MC.Trace( DbgID + " Timer: Send delayed ACK for block r" + SocketIn.LastRecvBlockNum );
              SendMicroBlockACK(false);
            }
          }
          catch (IOException e)
          {
             MC.TraceError( DbgID + " Sending ACK.");
          }
      }
      else if ( function == TIMER_ACTIVE_CONNECTION_CHECK )
      {
        SendConnectionActiveCheck();
      }
      else
      {
        int BlockN = function;
        MC.Trace( DbgID + " Timer: CheckIfNotACKed for block s" + BlockN );
        CheckIfNotACKed( BlockN );
      }
    }

    public String toString()
    {
      String str = "Output " + GetStats(false);
      return str;
    }

    private THREADSYNC TriggerAndRemoveACKSync( int BlockNum )
    {
      return ModACKSync( BlockNum, false, true );
    }

    
    private boolean WaitForMicroBlockACK( int BlockN, THREADSYNC blockSync ) throws IOException
    {
      boolean ACKed = false;
      if ( MicroBlockTrace )
        MC.Trace( DbgID + " WaitForMicroBlockACK( s" + BlockN + ") " );

      if ( IsReceiverThread() )
        MC.TraceStack( DbgID + " Waiting for ACK in receiver thread. " + BlockN );

      boolean triggered = blockSync.WaitForTrigger( MaxDelayBeforeACK );
      if ( triggered )
        ACKed = true;
      else // The client is not responding.
      {
        MC.Trace( DbgID + " Did not get ACK for MicroBlock s" + BlockN + "  timeOut was: " + MaxDelayBeforeACK + "ms" );
        SetConnectionStatus( 2 );
      }

      if ( MicroBlockTrace )
        MC.Trace( DbgID + " Done WaitForMicroBlockACK()" );
      return ACKed;

    }    
    /*[ abstract method implementation ]======================*/
    
    /** Writes a uncompressed (regular) stream until compression is switched on.  Then writes compressed stream. */
    public void
    write(int b) throws IOException
    {
      if (CompressedMode)
      {
        UncompressedBuffer[BufferLen++] = (byte) b;
        if (BufferLen == UncompressedBuffer.length)
        {
          compressAndSend();
        }
        
      }
      else
      {
        out.write(b);
                // Switch to compressed mode after the next send.  Do NOT switch now since
                // switching now will cause the incoming input stream to switch prematurely think that the next
                // stream is compressed.  The next send has to be uncompressed because there is a stage
                // where the incoming stream must be uncompressed but the outgoing stream must be compressed.
                // Example: Incoming msg is compressed, must send back an uncompressed msg, then
                //     begin compressing the outgoing stream.
        if ( DelayCompressedModeUntilAfterNextSend )
          SetCompressedMode( false );
      }
    }
    

    /** Buffers the bytes for compression in compressed mode, otherwise writes them as MicroBlocks. */
    public void
    write(byte b[], int boff, int blen) throws IOException
    {
      if (CompressedMode)
      {
        int amt;
        
        while ((BufferLen + blen) > UncompressedBuffer.length)
        {
          amt = UncompressedBuffer.length - BufferLen;
          System.arraycopy(b, boff, UncompressedBuffer, BufferLen, amt);
          BufferLen += amt;
          compressAndSend();
          boff += amt;
          blen -= amt;
        }
        System.arraycopy(b, boff, UncompressedBuffer, BufferLen, blen);
        BufferLen += blen;
        
      }
      else
      {
        BlockedWrite(b, boff, blen );
        if ( DelayCompressedModeUntilAfterNextSend )
        {
          MC.Trace( DbgID + " Sent message - now switch to CompressedMode." );
          SetCompressedMode( false );
        }
        UnCompressedCount++;
        TotalUncompressedBytes += blen;
      }

    }    
  }
  
  public class CompressedBlockInputStream extends FilterInputStream
  {
    private boolean CompressedMode = false;


    private boolean FirstResponseRead = false;   // Has the first response been read
    private THREADSYNC CompressPrepareTrigger;  // this object tracks the triggering of compression, 
    // so that its switched at precisely the right moment.
    private boolean UseLawDelay = true;
    
    private byte  CompressedBuffer[] = null; // current decompression buffer.
    private int   inLength = 0;
    private byte  UncompressedBuffer[]    = null;
    private int   outOffs = 0;
    private int   outLength = 0;
    
    private Inflater inflater = null;
    
    private long TotalCompressed      = 0;
    private long TotalUnCompressed    = 0;

    private int MicroBlockBytesLeft   = 0;
     
    private MicroBlockNumber LastRecvBlockNum = new MicroBlockNumber();
    private MicroBlockNumber ReceivingMicroBlockNum = new MicroBlockNumber();
    /** A duplicate block is being received; its data is discarded. */
    private boolean DuplicateBlockDiscard = false;
    
    public
    CompressedBlockInputStream(InputStream is) throws IOException
    {
      super(is);
      inflater = new Inflater();
    }
    
    
    /** pulls in the compressed block and gets it ready to read from. */
    private void
    readAndDecompress() throws IOException 
    {
      int ch1, ch2;
      boolean  uncompress;
      do
      {
        if ( MicroBlockTrace )
          MC.Trace( "Wait for Compressed format block." );
        ch1 = in.read();
        ch2 = in.read();
        if ((ch1 | ch2) < 0)
        {
          throw new EOFException();
        }
        
        inLength = (ch1 << 8) + (ch2 << 0);


        ch1 = in.read();              // read uncompressed length preamble (16 bits)
        ch2 = in.read();
        if ((ch1 | ch2) < 0)
        {
          throw new EOFException();
        }
        
        outLength = (ch1 << 8) + (ch2 << 0);
        

        if ( (CompressedBuffer == null) || (inLength > CompressedBuffer.length) )
        {
          // resize buffer if necessary
          CompressedBuffer = new byte [inLength];
        }
        
        if ((UncompressedBuffer == null) || (outLength > UncompressedBuffer.length) )
        {
          // resize buffer if necessary
          UncompressedBuffer = new byte [outLength];
        }
        
        
        if ( (inLength == 0) && (outLength ==0) )
        {
          if ( MicroBlockTrace )
            MC.Trace( "Receiving (Compressed format) Block with only an ACK." );
          ReadMicroBlock( CompressedBuffer, 0, 0 );// The only data being send is an ACK block.
        }
      }
      while ( inLength == 0 );

       uncompress = (inLength != outLength);
      if ( MicroBlockTrace )
        MC.Trace( "Receiving (Compressed format) Block of " + inLength + " 0x" + BASUTIL.ToHex(inLength) + " bytes.  " +( uncompress ? "will Uncompressed to " + outLength + " 0x" + BASUTIL.ToHex(outLength) + "." : "Uncompressed." ) );
      int inCount,inOffs = 0;
      while (inOffs < inLength)
      {
        do
        {
          inCount = ReadMicroBlock(CompressedBuffer, inOffs, inLength - inOffs);
        }
        while ( inCount == 0 );
        
        if (inCount == -1)
        {
          throw new EOFException();
        }
        
        inOffs += inCount;
      }
      
      if (inLength == outLength)
      {
        // uncompressed
        UncompressedBuffer = CompressedBuffer.clone();
      }
      else
      {
        // prime uncompressor with the data
        inflater.setInput(CompressedBuffer, 0, inLength);       
        try
        {
          inflater.inflate(UncompressedBuffer);
       }
        catch (DataFormatException dfe)
        {
          throw new IOException("Data format exception - " + dfe.getMessage());
        }
        inflater.reset(); // re-initialize for next compression round
     }
      
      
      outOffs = 0;
      TotalCompressed += inLength;
      TotalUnCompressed += outLength;
    }
    
    
    /*  Returns the next byte, or -1 when there are no more bytes left to return. */
    public int
    read() throws IOException
    {
      if ( MicroBlockTrace )
        MC.TraceCall( DbgID + " BlockInputStream.read()" );

      if (CompressedMode)
      {
        if (outOffs >= outLength)
        {
          try
          {
            readAndDecompress();
          }
          catch (EOFException eof)
          {
            return -1;
          }        
        }
        return (UncompressedBuffer[outOffs++] & 0xff);
      }
      else
      {
        return in.read();
      }
   }
    
    
    /** 
     Read a series of bytes.
     <P>
     
     @param b <p>byte[]</p> where the bytes are to be placed. The data already in the array is overwritten in this process.
     @param boff <p>int</p> offset within the buffer where the placing is to start.
     @param blen <p>int</p> maximum number of bytes to read into the data area.
     <P>
     @return <p>int</p> number of bytes actually read into the buffer, or -1 at the end of the stream.
     <P>
     @exception IOException if reading fails.
     */
    public int
    read(byte[] b, final int boff, final int blen) throws IOException 
    {
      if ( MicroBlockTrace )
        MC.TraceCall( DbgID + " BlockInputStream.read(" + boff + ", " + blen + ")" );

      int retLen = 0;

      if ( (CompressPrepareTrigger != null) && FirstResponseRead )
      {
        CompressPrepareTrigger.WaitForTrigger(0);
        CompressPrepareTrigger = null; // No longer needed.  As long an ay previous triggers are waiting they will still wait.
      }

      
      int bytesCopied;

      do
      {
        if ( DelayRecvBlockCheck )
        {
           if ( MicroBlockTrace )
             MC.Trace( DbgID + " DelayRecvBlockCheck set. Waiting." );

          int count = 0;
          while ( DelayRecvBlockCheck && ( in.available() == 0 ) ) 
            // Part of switching to compression is that the stream gets all data before switching
            // to compressed mode.  Wait briefly in case data has not yet arrived.
          {
            count++;
            BASUTIL.SleepFor( 25 );
            if ( count > 20 )
              break;
          }
          if ( MicroBlockTrace )
            MC.Trace( DbgID + " DelayRecvBlockCheck: Waited " + count + " times." );
        }

        if ( MicroBlockTrace )
        {
          MC.Trace( DbgID + " Start waiting for read()  UseMicroBlockACKs=" + 
                    UseMicroBlockHeadersAndACKs );
        }
        if (CompressedMode)
        {
          if ( MicroBlockTrace )
            MC.Trace( DbgID + " ReadMicroBlock in CompressedMode" );
          while (retLen < blen)
          {
            if (outOffs >= outLength)
            {
            
              try
              {
                if (retLen > 0)
                {
                  return retLen;
                }
                readAndDecompress();
              }
            
              catch (EOFException eof)
              {
                if (retLen == 0)
                  retLen = -1;
                return retLen;
              }        
            }
          
            bytesCopied = Math.min(outLength-outOffs, 
                                   (blen-retLen) );
            System.arraycopy(UncompressedBuffer, outOffs,
                             b, boff+retLen,
                             bytesCopied);
            
            retLen += bytesCopied;
            outOffs += bytesCopied;
          }
        }
        else
        {
          if ( MicroBlockTrace )
            MC.Trace( DbgID + " ReadMicroBlock in non-compressed mode." );
          retLen = ReadMicroBlock( b, boff, blen );
          if ( (CompressPrepareTrigger!=null) && !FirstResponseRead )
          {
            FirstResponseRead = true;
          }
        }
      } while (retLen == 0);

      return retLen;
    }
    
    /**
    Read data of the current MicroBlock.  Returns 0 if no data was read for the caller.
    */
    private int ReadMicroBlock(byte b[], final int boff, int blen) throws IOException 
    {
        if ( MicroBlockTrace )
            MC.TraceCall( DbgID + " ReadMicroBlock(" + boff + ", " + blen + ")" );

      if (UseMicroBlockHeadersAndACKs)
      {
        boolean delayACK = false;

        if ( MicroBlockBytesLeft <= 0 )
        {
          DuplicateBlockDiscard = false;
          int blockType = in.read();
          if ( blockType < 0 )
          {
            throw new EOFException();
          }


          int BlockNum = in.read();
          if ( BlockNum < 0 )
          {
            throw new EOFException();
          }

          if ( ConnectionStatus != 0 )
            SetConnectionStatus( 1 );

          if ( AssureDelivery )
            SocketOut.StartCheckActiveConnectionTimer();

          if (blockType == ACK_BLOCK)
          {
              SocketOut.ReceivedMicroBlockACK( BlockNum );
              return 0;
          }

           else if ( blockType == RESEND_BLOCK) 
          {
            SetConnectionStatus( 1 );
            if ( MicroBlockTrace )
                MC.TraceError( DbgID + " Requested to resend block s" + BlockNum );
            SocketOut.ResendBlockInThread( BlockNum );

            return 0;
          }  

          else if (  (blockType == DATA_BLOCK) || ( blockType == DATA_BLOCK_DELAY_ACK) )
          {

            int expectedMicroBlockNum = LastRecvBlockNum.NextBlock();
            // The next microblock in order was received
            if ( BlockNum == expectedMicroBlockNum )
            {
              if ( MicroBlockTrace )
                MC.Trace( DbgID + " Receiving Data Block of type " + (char)blockType + " num: r" + BlockNum );
              ReceivingMicroBlockNum.Set(BlockNum);
            }

            // A block other than the expected one was received.
            else
            {
              if (AssureDelivery)
              {
                // The block is after the one expected: ask for a resend.
                if (LastRecvBlockNum.IsBefore(BlockNum))
                {
                  MC.TraceError( DbgID + " Receiving Block r" + BlockNum + " when expecting Block r" + expectedMicroBlockNum );

                  DiscardJunkData( expectedMicroBlockNum );

                  return 0; // Cause the stream to be read again.
                }
                MC.Trace( DbgID + " WARNING Receiving duplicate Block r" + BlockNum );
                DuplicateBlockDiscard = true;

              }
              else
                MC.Trace( DbgID + " WARNING: Receiving Block r" + BlockNum + " when expecting Block r" + expectedMicroBlockNum );
            }

            if (blockType == DATA_BLOCK_DELAY_ACK) 
            { 
              delayACK = true;
            }

            int ch1 = in.read();              // read next 16 bits
            int ch2 = in.read();
            if ((ch1 < 0) || (ch2 < 0))
            {
              throw new EOFException();
            }
            MicroBlockBytesLeft = (ch1 << 8) + (ch2);
            if (MicroBlockBytesLeft > MaxBlockSize)
            {
              MC.TraceError( DbgID + " WARNING: Receiving LARGE MicroBlock of " + MicroBlockBytesLeft + " bytes." );
            }
            else if ( MicroBlockTrace )
              MC.Trace( DbgID + " Receiving MicroBlock r" + BlockNum + "  size: " + MicroBlockBytesLeft + " bytes." );

          }
            else
            {
              MC.TraceError( DbgID + " Receiving MicroBlock of UNKNOWN type " + (char)blockType + " (0x" + BASUTIL.ToHex(blockType) + ")" );
              DiscardJunkData( LastRecvBlockNum.NextBlock() );              // Corrupt data in the stream.  Return 0 so that the stream tries reading again.
              return 0;
            }
          
        }

        // Make sure that only the remainer of a MicroBlock is read
        if (blen > MicroBlockBytesLeft)
        {
          blen = MicroBlockBytesLeft;
        }

        int bytesRead = in.read(b, boff, blen);
        if ( bytesRead < 0 )
          return bytesRead;
        MicroBlockBytesLeft -= bytesRead;
        if ( MicroBlockTrace )
          MC.Trace( DbgID + " MicroBlock read " + bytesRead + " bytes, " + MicroBlockBytesLeft + " left.", b, boff, bytesRead );

        if (MicroBlockBytesLeft <= 0)
        {
          if ( DuplicateBlockDiscard )
          {
            DuplicateBlockDiscard = false;
            bytesRead = 0; // the data should be ignored.
          }
          else
            LastRecvBlockNum.Set(ReceivingMicroBlockNum.Get()); 
          SocketOut.SendMicroBlockACK( delayACK );
        }

        if ( DuplicateBlockDiscard ) // Data of a duplicate block is not passed on.
          return 0;
      return bytesRead;
      }
    else {
    return in.read(b, boff, blen);
    }
    }


    /** Discard the available input and ask the remote side to resend the expected block. */
    private void DiscardJunkData( int expectedMicroBlockNum ) throws IOException
    {
      int numBytes = in.available();
      MC.Trace("Discarding Junk Data. " + numBytes + " bytes." );

      SetConnectionStatus( 1 );
      in.skip(numBytes );

      SocketOut.RequestMicroBlockResent( expectedMicroBlockNum );
    }
    
    
    
    /**
     * Method available tells you the number of bytes left to read.
     * It is a warning that the semantics of available on the
     * compressed stream does not really fit the meaning.  It is
     * the estimated count of the compressed bytes left + the
     * uncompressed bytes left to read. */
    public int
    available() throws IOException
    {
      if (CompressedMode)
      {
        int left = outLength - outOffs;
        left += in.available();
        return left;
      }
      else
      {
        return super.available();
      }
    }
    
    
    /** how many total bytes have been compressed. */
    public long
    GetPercentCompressed() 
    { 
      long saved = TotalUnCompressed - TotalCompressed;
      double percD = (double) saved / TotalUnCompressed;
      long percL = (long) (percD * 100.0);
      return percL;   
    }
    
    
    /** how many total bytes have been compressed. */
    public String
    GetStats(boolean printPercent)
    {
      if (CompressedMode)
      {
        long saved = TotalUnCompressed - TotalCompressed;
        
        String str = "R[" + TotalCompressed + "] " + 
          "v[" + saved + "]";
        if (printPercent)
        {
          double percD = (double) saved / TotalUnCompressed;
          long percL = (long) (percD * 100.0);
          str += (" %[" + percL + "]");
        }
        
        return str;
      }
      return "";
    }

    public boolean
    IsCompressedMode()
    {
      return CompressedMode;
    }



    public void AbortCompression()
    {

      MC.TraceCall( "CompressedBlockInputStream.AbortCompression()" );
      
      if (UseLawDelay)
      {
        SetDelayRecvBlockCheck(false);
      }
      else if ( (CompressPrepareTrigger != null) )
        CompressPrepareTrigger.Trigger();
    }

    
    public void PrepareForCompression()
    {
      MC.TraceCall( "CompressedBlockInputStream.PrepareForCompression()" );
      if (UseLawDelay)
      {
        SetDelayRecvBlockCheck(true);
      }
      else
      {
        CompressPrepareTrigger = new THREADSYNC( MC );
      }
    }


    public void
    SetCompressedMode()
    {
      MC.TraceCall( "CompressedBlockInputStream.SetCompressedMode()" );
      CompressedMode = true;
      if (UseLawDelay)
      {
        SetDelayRecvBlockCheck(false);
      }
      else if ( (CompressPrepareTrigger != null) )
      {
        CompressPrepareTrigger.Trigger();
        MC.TraceCall( "CompressPrepareTrigger triggered." );
      }
    }

    public String toString()
    {
      String str = "Input " + GetStats(false);
      return str;
    }

  }
  

/**
 MicroBlockNumber tracks a block number that wraps around after MAX_BLOCK_NUM.
 */
  private class MicroBlockNumber 
  { 
    static final int MAX_BLOCK_NUM = 255;
    int BlockRange = 50; // range of blocks allowed to be out of order 
    private int BlockNum = 0;
    public MicroBlockNumber()
    {
      if ( MaxBlocksBeforeACK > BlockRange )
        BlockRange = MaxBlocksBeforeACK;
    }
    /** Decrement the block */
    public int Decrement()
    {
      BlockNum--;
      if ( BlockNum < 0 )
        BlockNum = MAX_BLOCK_NUM;
      return BlockNum;
    } 
    public int Get(){ return BlockNum; }
    /** 
    Advance to the next block number and return it.
    */
    public int Inc()
    {
      BlockNum = NextBlock();
     
      return BlockNum;
    }

    /**
    Is this block number after the given one, allowing for wrap around.
    */
    public boolean IsAfter( int num )
    {

        // handle wrapping around
        if ( ( BlockNum < BlockRange ) && ( (num+BlockRange) > MAX_BLOCK_NUM) ) 
          return true;
        if ( ( num <  BlockRange ) && ( (BlockNum+BlockRange) > MAX_BLOCK_NUM) )
          return false;

        
      if ( BlockNum > num )
        return true;
      else
        return false;
    }
    public boolean IsBefore( int num )
    {
      if ( num == BlockNum )
        return false;
      else
        return !IsAfter( num );
    }
    public int NextBlock()
    {
      int next = BlockNum+1;
      if ( next > MAX_BLOCK_NUM )
        next = 0;
      return next;
    }

    public void Set( int set )
    {
      BlockNum = set;
    }
    public String toString()
    {
      return "" + BlockNum;
    }
  } // end inner class MicroBlockNumber

}
