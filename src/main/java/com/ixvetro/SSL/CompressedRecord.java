/*
 * Adds the compression method and fragment size limits on top of RecordBase; only the NULL method
 * is accepted, so no compression step is applied here.
 */
package com.ixvetro.SSL;

import java.io.IOException;

class CompressedRecord extends RecordBase {
  private CompressionMethod compressionMethod;
  
  CompressedRecord(ProtocolVersion version,
                   CompressionMethod compressionMethod)
      throws IOException {
    
    super(version);
    this.compressionMethod = compressionMethod;
    // Any method other than NULL fails construction with internal_error for TLS1 and
    // handshake_failure for SSL3.
    if (compressionMethod.getInput() != CompressionMethod.NULL.getInput())
    {
      SSLAlertException x = new SSLAlertException("Unrecognized compression method",
						  "TLS1",
						  new Alert(Alert.Level.FATAL,
							    Alert.Error.INTERNAL_ERROR),
						  2);
      x.setAlert("SSL3",
		 new Alert(Alert.Level.FATAL,
			   Alert.Error.HANDSHAKE_FAILURE));
      throw x;
    }
  }
  
  public byte[] getFragment() {
    return getData();
  }
  
   public void setFragment(byte[] fragment) 
       throws IOException {
    // Limit for incoming fragments after decryption, reported as record_overflow for TLS1 and
    // decompression_failure for SSL3.
    if (fragment.length > 17408) {
      SSLAlertException x = new SSLAlertException("Input SSLCompressed.fragment too large.",
						  "TLS1",
						  new Alert(Alert.Level.FATAL,
							    Alert.Error.RECORD_OVERFLOW));
      x.setAlert("SSL3",
		 new Alert(Alert.Level.FATAL,
			   Alert.Error.DECOMPRESSION_FAILURE));
      throw x;
    }
    super.setFragment(fragment);
  }
  
   void writeChecked(int type, byte[] fragment)
      throws IOException {
    // Same limit for outgoing data, reported as internal_error, checked before setContent stores
    // the type and fragment.
    if (fragment.length > 17408) {
      SSLAlertException x = new SSLAlertException("Input SSLCompressed.fragment too large.",
						  "TLS1",
						  new Alert(Alert.Level.FATAL,
							    Alert.Error.INTERNAL_ERROR));
      x.setAlert("SSL3",
		 new Alert(Alert.Level.FATAL,
			   Alert.Error.HANDSHAKE_FAILURE));
      throw x;
    }
    setContent(type, fragment);
  }
   
  
}
