/*
 * Builds, parses and serializes the client hello handshake message. The first constructor prepares
 * an outgoing hello, either for a new session or for resuming one whose cipher suite and
 * compression method come from the ConnectionState. The second constructor parses a hello from a
 * stream, and input needs totalLength, set by that constructor, to work out how many trailing
 * bytes are extensions. length() must match what output writes.
 */
package com.ixvetro.SSL;

import com.ixvetro.crypto.RandomSource2;
import com.ixvetro.utils.ByteUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class ClientHello extends HandshakeMessage2 implements HelloMessage
{
  private short cipherSuites[];
  private CompressionMethod compressionMethods[];
  private SessionID sessionID;
  private HelloRandom random;
  private ProtocolVersion version;
  private byte[] extensions;
  /**
   * Body size given to the reading constructor; it stays 0 for built messages, whose extensions
   * stay null.
   */
  private int totalLength;

  /**
     Constructs a client hello message for SSL record layer
     communications.
  */
  public ClientHello(ProtocolVersion reqVersion,
	      short[] cipherSuites,
	      RandomSource2 randomSource,
	      SessionID previousSessionID,
	      ConnectionState context) {

    if (cipherSuites == null || cipherSuites.length == 0)
      throw new IllegalStateException("No cipherSuites specified");

    this.version = reqVersion;

    this.random = new HelloRandom(randomSource);

    if (previousSessionID == null) {
      // No cached session
      this.sessionID = new SessionID();

      // Cloned so that later changes to the caller's array do not alter this message.
      this.cipherSuites = (short[])cipherSuites.clone();

      this.compressionMethods = new CompressionMethod[] { CompressionMethod.NULL };
    } else {
      // Reusing session!
      this.sessionID = previousSessionID;

      // The cached session's suite must be offered and is appended if missing: {0x0A, 0x05} with
      // cached 0x04 becomes {0x0A, 0x05, 0x04}.
      short holder = context.getReadSpec().getCipherSuite();
      // Put the value in array, if not already there
      this.cipherSuites=null;
      
      // The loop stops at the first match, which sets this.cipherSuites.
      for(int i = 0; i < cipherSuites.length && this.cipherSuites == null; i++)
	if (holder == cipherSuites[i])
	  this.cipherSuites =(short[]) cipherSuites.clone();
  
      if(this.cipherSuites==null) {
	short currSuites[]=new short[cipherSuites.length+1];
	System.arraycopy(cipherSuites, 0,
			 currSuites, 0, cipherSuites.length);
	currSuites[cipherSuites.length]= holder;
	this.cipherSuites=currSuites;
      }

      // Only offer the compression method of the cached session.
      this.compressionMethods = new CompressionMethod[] { context.getCompressionMethod() };
    }
  }

  /**
     Reads a client hello for SSL record layer communications.
	@param stream  InputStream to read bytes from.
  */
  public ClientHello(InputStream stream, int size) throws IOException {
    // Must be set before input runs, because input uses it to size the extensions.
    totalLength = size;
    input(stream);
  }
  
  public void reset() {
    // Null checks let reset run on a message whose fields were never set.
    if (random != null) {
      random.clear();
    }
    if (sessionID != null) {
      sessionID.clear();
    }
  }

  public short[] getCipherSuites()
  {
    return cipherSuites;
  }
  
  public int getHandshakeType()
  {
    // 1 is the client_hello handshake type.
    return 1;
  }
  
  public HelloRandom getRandom()
  {
    return random;
  }
  
  public SessionID getSessionId()
  {
    return sessionID;
  }

  public ProtocolVersion getVersion()
  {
    return version;
  }

  /**
     Reads a Hello message for SSL Record layer communications.
	@param stream  InputStream to read bytes from.
  */
  public void input(InputStream stream) throws IOException {
    
    version = new ProtocolVersion(stream);
    random = new HelloRandom(stream);
    sessionID = new SessionID(stream);
    int length = (int)ByteUtils.readUint16(stream);
    // The field is a byte count at two bytes per suite, so 6 bytes give 3 suites.
    cipherSuites = new short[length / 2];
    for (int i = 0; i < cipherSuites.length; i++) {
      cipherSuites[i] = (short)ByteUtils.readUint16(stream);
    }

    compressionMethods = new CompressionMethod[(int)ByteUtils.readByte(stream)];
    for (int i = 0; i < compressionMethods.length; i++) {
      compressionMethods[i] = new CompressionMethod(stream);
    }
    // Read extensions if there.
    extensions = null;

    // Whatever is left of the given total size are extensions.
    int leftover = totalLength - length();
    // extensions is null when length() runs above, so it counts only the fields already read; with
    // totalLength 80 and 70 bytes read, 10 bytes become extensions.
    if (leftover > 0) {
      extensions= ByteUtils.readBytes(stream, leftover);
    }
  }


  public int length() {
    // Must equal what output writes: a 2-byte suite length plus 2 bytes per suite, 1 count byte,
    // each compression method sized as CompressionMethod.NULL, and the raw extension bytes.
    return version.length() +
      random.length() + 
      sessionID.length() +
      2 + 2 * cipherSuites.length +
      1 + compressionMethods.length * CompressionMethod.NULL.length() + (extensions == null? 0: extensions.length);
  }

  /**
     Writes client hello to an output stream.
	@param stream  OutputStream to write bytes to.
  */
  public void output(OutputStream stream) throws IOException {
    version.output(stream);
    random.output(stream);
    sessionID.output(stream);
    // The prefix is the byte count, not the suite count.
    ByteUtils.writeUint16((short)(2 * cipherSuites.length), stream);
    for (int i = 0; i < cipherSuites.length; i++) {
      ByteUtils.writeUint16(cipherSuites[i], stream);
    }
    
      stream.write(compressionMethods.length);
      for (int i = 0; i < compressionMethods.length; i++) {
        compressionMethods[i].output(stream);
      }
      if (extensions != null) {
        // Extensions are written as the stored raw bytes, with no length prefix added here.
        stream.write(extensions);
      }
  }

  public String toString() {
    String top = "Version = " + version +
      ", random = " + random +
      ", sessionID = " + sessionID +
      ", cipherSuites = " + cipherSuites.length + " {";
    for (int i = 0; i < cipherSuites.length; i++) {
      top += Integer.toString(cipherSuites[i],16);
      if (i < cipherSuites.length - 1)
        top += ", ";
      else 
	top += "}, ";
    }

    top += "compressionMethods = "+compressionMethods.length
      +" {";
    for (int i = 0; i < compressionMethods.length; i++) {
      top += Integer.toString(compressionMethods[i].getInput(),16);
      if (i < compressionMethods.length - 1)
        top += ", ";
      else
        top += "}";
    }
    if (extensions != null) {
      top += "extensions="+ByteUtils.toHex(extensions);
    }
    return top;
  }
  
}
