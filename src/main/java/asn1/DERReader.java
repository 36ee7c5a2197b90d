/*
 * Wraps a stream positioned at a constructed element and limits reading to that element's
 * contents, so nested parsers can read children without running past the parent. Each constructor
 * records the content length, which is -1 for indefinite length. The reads count bytes against
 * that length. A one-byte pushback lets getTagNumber peek at the next identifier byte and
 * setTagNumber rewrite it. hasNext drives loops over the children, and finish confirms the element
 * ended exactly.
 */
package asn1;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Class which allows ASN.1 Distinguished Encoding Rules
 * to be read from an InputStream. 
 */
public class DERReader extends FilterInputStream {
    private int contentLength;
    /**
     * Bytes consumed since the header. pushBack decrements it so that a byte handed back is
     * counted again when reread.
     */
    private int bytesRead;
    private int pushedBack;

    public DERReader(InputStream in) throws IOException {
	super(in);
	this.bytesRead = 0;
	this.pushedBack = -1;
	TlvHeader hdr = new TlvHeader(this.in);
	// Any constructed element is accepted (a SEQUENCE, a SET or a context-specific tag); a
	// primitive header is rejected.
	if (hdr.getEncodingMethod() == 0) 
	    throw new ASN1Exception("Constructed encoding expected");
	this.setContentLength(hdr);
    }

    public DERReader(InputStream in, int tagNumber) throws IOException {
	this(in, tagNumber, 0x80);
    }

    public DERReader(InputStream in, int tagNumber, int tagClass) throws IOException {
	super(in);
	this.bytesRead = 0;
	this.pushedBack = -1;
        TlvHeader hdr = new TlvHeader(this.in);
	hdr.checkTagNumber(tagNumber);
	hdr.checkTagClass(tagClass);
	if (hdr.getEncodingMethod() == 0) 
	    throw new ASN1Exception("Constructed encoding expected");
	this.setContentLength(hdr);
    }

    /**
     * The header is used as given without checks, so the stream must already be past it.
     */
    public DERReader(InputStream in, TlvHeader hdr) {
	super(in);
	this.bytesRead = 0;
	this.pushedBack = -1;
	this.setContentLength(hdr);
    }

    private void setContentLength(TlvHeader hdr) {
	this.contentLength = hdr.getContentLength();
    }

    public int read() throws IOException {
	if (pushedBack == -1) {
	    // The end of the contents reports -1 like a normal end of stream. Running out of
	    // underlying data before that point throws instead.
	    if ((contentLength != -1) && (bytesRead >= contentLength)) return -1;
	    int ret = super.read();
	    if (ret == -1) throw new ASN1Exception("End of input.");
	    ++bytesRead;
	    return ret;
	}
	else {
	    int ret = pushedBack;
	    pushedBack = -1;
	    ++bytesRead;
	    return ret;
	}
    }

    public int read(byte[] b, int off, int len) throws IOException {
	if (len == 0) return 0;
	// A request that would cross the end throws rather than being shortened.
	if ((contentLength != -1) && (bytesRead + len > contentLength)) 
	    throw new ASN1Exception("Contents length exceeded.");
	int bytes = 0;
	if (pushedBack != -1) {
	    b[off] = (byte)pushedBack;
	    pushedBack = -1;
	    bytes = 1;
	}
	int n = super.read(b, off + bytes, len - bytes);
	if (n == -1) throw new ASN1Exception("End of input.");
	int ret = bytes + n;
	bytesRead += ret;
	return ret;
    }

    public int available() throws IOException {
	return ((pushedBack!=-1)?1:0) + super.available();
    }

    public boolean markSupported() {
	return false;
    }

    public void unread(int b) {
	pushBack(b);
    }

    private void pushBack(int b) {
	if (pushedBack == -1) {
	    pushedBack = b & 0x0FF;
	    --bytesRead;
	}
	else throw new IllegalStateException("Pushback buffer is full.");
    }

    public boolean hasNext() throws IOException {
	if (contentLength >= 0) {
	    return bytesRead < contentLength;
	}
	else {
	    // indefinite length: a zero octet starts the end-of-contents marker
	    int b = read();
	    if (b == -1) throw new ASN1Exception("End of input.");
	    unread(b);
	    if (b == 0) return false;
	    return true;
	}
    }

    public void checkFinished(boolean breakout) throws IOException {
	if (breakout) {
	    while(hasNext()) Asn1Codec.read(this);
	}
	if (contentLength >= 0) {
	    if (bytesRead < contentLength)
		throw new ASN1Exception("End of constructed encoding expected.");
	}
	else {
	    if (read() != 0) throw new ASN1Exception("First end-of-contents"
								     + " octet expected.");
	    if (read() != 0) throw new ASN1Exception("Second end-of-contents"
								     + " octet expected.");
	}
    }

    public void finish() throws IOException {
	this.checkFinished(false);
    }

    public int getTagNumber() throws IOException {
	int b = read();
	if (b == -1) return -1;
	pushBack(b);
	// Only the low five bits are returned, so a high-tag-number identifier reports 31, and the
	// class and constructed bits are ignored.
	return b & 0x1F;
    }

    /** Replaces the tag number and class of the next element, keeping its constructed bit. */
    public void setTagNumber(int tagNumber) throws IOException {
	int b = read();
	if (b == -1) throw new EOFException();
	// The class bits are dropped and the constructed bit is kept: 0xA1 with setTagNumber(16)
	// becomes 0x30. The next reader sees the new byte in place of the original.
	pushBack(tagNumber + (b&0x20));
    }
}
