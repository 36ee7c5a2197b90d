/*
 * Models an SSL/TLS alert as two bytes, a level and then an error code, which input reads and
 * output writes in that order. Level and Error are closed sets of shared constants. Each Error
 * constant adds itself to a static code table when it is built, and parseError uses that table to
 * map a wire byte back to the shared instance. The stream constructor parses first and then throws
 * SSLException for a fatal level, so a caller only ever gets an Alert object back for a warning.
 */
package com.ixvetro.SSL;

import com.ixvetro.utils.WrappedIOException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * This message signals certain error conditions arising in the SSL
 * protocol.
 **/
public final class Alert extends Message {

  private Error error;
  private Level level;

  public Alert(Level level, Error error) {
    this.error = error;
    this.level = level;
  }
  /**
   * Parsing fills both fields before the level check, so the exception message can include the
   * error's description. A warning alert returns normally.
   */
  public Alert(InputStream s) throws IOException {
    input(s);
    // Compares codes rather than references. parseLevel only returns the shared constants, so
    // either comparison would give the same answer.
    if (level.getCode() == Level.FATAL.getCode())
      throw new SSLException("Fatal alert received. " 
                             + "Error: "+ error, error);

  }
  public Error getError() {
    return error;
  }
  public int getType() {
    // Record-layer content type for alert records.
    return 0x15;
  }
  public void input(InputStream in) throws IOException {
    level = Level.parseLevel(in);
    error = Error.parseError(in);

  }
  public int length() {
    // Always two bytes, one for the level and one for the error, matching what output writes.
    return 2;
  }
  public void output(OutputStream out) throws IOException {
    out.write(level.getCode());
    out.write(error.getCode());

  }
  public String toString() {
    return "Alert: Level = " + level + ", Error = " + error;
  }
  public static final class Level {
    private Level(int i) {
      code = i;
    }
    public static final Level WARNING = new Level(1);
    public static final Level FATAL = new Level(2);
    private int code;

    public int getCode() {
      return code;
    }
    public static Level parseLevel(InputStream i) throws IOException {
      // read returns -1 at end of stream. That value matches neither constant, so an exhausted
      // stream raises WrappedIOException instead of producing a level.
      int level = i.read();
      if (level == WARNING.getCode())
        return WARNING;
      else if (level == FATAL.getCode())
        return FATAL;
      else
        throw new WrappedIOException("Alert level unrecognized");
    }
    public String toString() {
      if (code == WARNING.getCode())
        return "WARNING";
      else if (code == FATAL.getCode())
        return "FATAL";
      else
        return "UNKNOWN";
    }
  }
  public static final class Error {
    private Error(int code, String description) {
      this.code = code;
      this.description = description;
      // byCode is declared after the constants and has no initializer of its own. Static
      // initialization runs in textual order, so the first constant's constructor has to create
      // the table here. An initializer placed at the declaration would run after every constant
      // had registered and would discard all the entries.
      if (byCode == null)
        byCode = new Hashtable();
      // Integer keys compare by value. A second constant with the same code would replace the
      // earlier entry.
      byCode.put(new Integer(code), this);
    }
    
    public static final Error CLOSE_NOTIFY = new Error(0, "CLOSE NOTIFY");
    public static final Error UNEXPECTED_MESSAGE = new Error(10, "UNEXPECTED MESSAGE");
    public static final Error BAD_RECORD_MAC = new Error(20, "BAD RECORD MAC");
    public static final Error DECOMPRESSION_FAILURE = new Error(30, "DECOMPRESSION FAILURE");
    public static final Error HANDSHAKE_FAILURE = new Error(40, "HANDSHAKE FAILURE");
    public static final Error NO_CERTIFICATE = new Error(41, "NO CERTIFICATE");
    public static final Error BAD_CERTIFICATE = new Error(42, "BAD CERTIFICATE");
    public static final Error UNSUPPORTED_CERTIFICATE = new Error(43, "UNSUPPORTED CERTIFICATE");
    public static final Error CERTIFICATE_REVOKED = new Error(44, "CERTIFICATE REVOKED");
    public static final Error CERTIFICATE_EXPIRED = new Error(45, "CERTIFICATE EXPIRED");
    public static final Error CERTIFICATE_UNKNOWN = new Error(46, "CERTIFICATE UNKNOWN");
    public static final Error ILLEGAL_PARAMETER = new Error(47, "ILLEGAL PARAMETER");

    // TLS additions

    public static final Error DECRYPTION_FAILED = new Error(21, "DECRYPTION FAILED");
    public static final Error RECORD_OVERFLOW = new Error(22, "RECORD OVERFLOW");
    public static final Error UNKNOWN_CA = new Error(48, "UNKNOWN CA");
    public static final Error ACCESS_DENIED = new Error(49, "ACCESS DENIED");
    public static final Error DECODE_ERROR = new Error(50, "DECODE ERROR");
    public static final Error DECRYPT_ERROR = new Error(51, "DECRYPT ERROR");
    public static final Error EXPORT_RESTRICTION = new Error(60, "EXPORT RESTRICTION");
    public static final Error PROTOCOL_VERSION = new Error(70, "PROTOCOL VERSION");
    public static final Error INSUFFICIENT_SECURITY = new Error(71, "INSUFFICIENT SECURITY");
    public static final Error INTERNAL_ERROR = new Error(80, "INTERNAL ERROR");
    public static final Error USER_CANCELED = new Error(90, "USER CANCELED");
    public static final Error NO_RENEGOTIATION = new Error(100, "NO RENEGOTIATION");

    private static Hashtable byCode;

    private int code;

    private String description;

    public int getCode() {
      return code;
    }
    public static Error parseError(InputStream i) throws IOException {
      // Any byte without a registered constant fails, as does -1 at end of stream. For example, 23
      // raises WrappedIOException, while 22 returns RECORD_OVERFLOW.
      int result = i.read();
      if (byCode.containsKey(new Integer(result)))
        return (Error) byCode.get(new Integer(result));
      else
        throw new WrappedIOException("Alert error unrecognized");
    }
    public String toString() {
      return description;
    }
  }
}
