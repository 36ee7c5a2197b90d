/*
 * Represents an ASN.1 UTCTime (tag 23) or GeneralizedTime (tag 24) as a Date plus a flag that
 * chooses the form. Decoding peeks at the tag byte to set the flag. readTime then checks the
 * header, gathers the contents, joining the pieces of a constructed encoding, and hands the UTF-8
 * text to ByteUtils.parseDate. Encoding writes the header built by setTime, followed by the text
 * from ByteUtils.formatDate.
 */
package asn1;

import com.ixvetro.utils.ByteUtils;
import com.ixvetro.utils.GrowableByteOutput;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.util.Date;

/**
 * ASN.1 time value (UTCTime and GeneralizedTime).
 */
public class TimeValue implements ASN1Encodable {
    /**
     * The TLV header.
     */
    private TlvHeader header;

    /**
     * The stored Date.
     */
    private Date time;

    /**
     * Whether this is to be a true GeneralizedTime.
     */
    private boolean generalized;

    /**
     * Create UTCTime with current date.
     */
    public TimeValue() {
	this(new Date());
    }

    /**
     * Create UTCTime with the given date.
     */
    public TimeValue(Date d) {
	this(d, false);
    }

    /**
     * Create time with the given date, as GeneralizedTime if b is true.
     */
    public TimeValue(Date d, boolean b) {
	this.setTime(d, b);
    }

    /**
     * Constructs and parses this object from DER-encoded data.
     * @param in An InputStream with the data.
     * @throws IOException Indicating an ASN1Exception such as invalid tag, date, or length.
     */
    public TimeValue(InputStream in) throws IOException  {
        this.input(in);
    }

    private void setTime(Date d, boolean b) {
        time = d;
        generalized = b;
        // The header length is fixed at 15 or 13 whatever the date, so the formatted text must be
        // exactly that long for output and length() to agree.
        header = new TlvHeader((generalized ? 24 : 23), 0, 0, (generalized ? 15 : 13));
    }

    public TlvHeader header() {
        return header;
    }

    /**
     * Returns a string representing the contents String<br>
     * (UTCTime || GeneralizedTime) + " " + the Date.
     * @return a string representing the contents String
     */
    public String toString() {
	return (generalized ? "GeneralizedTime " : "UTCTime ") + time.toString();
    }

    /**
     * Reads the entire contents of this object from the stream.
     * @param in The InputStream which has the tlv triplet, and that data are to be stored.
     * @throws IOException Indicating a general IO stream error; probably eof.
     */
    public void input(InputStream in) throws IOException {
	PushbackInputStream pbIn;
	// Reuses a caller's PushbackInputStream, so bytes it already holds are not hidden behind a
	// second wrapper.
	if (in instanceof PushbackInputStream) {
	    pbIn = (PushbackInputStream)in;
	} else {
	    pbIn = new PushbackInputStream(in);
	}
	// peek at the tag to tell UTCTime from GeneralizedTime
	int b = ByteUtils.readByte(pbIn)&0x0FF;
	pbIn.unread(b);
	int tagNumber = Asn1Codec.tagNumber(b);
        // readTime has already rejected tags other than 23 and 24, so the flag is true exactly for
        // GeneralizedTime.
        this.setTime(readTime(pbIn), (tagNumber==24));
    }

    /**
     * Reads and returns a DER-encoded date.
     * @param in An InputStream whose read() call will be an ASN.1 TimeValue object.
     * @return Date The Date of the TimeValue DER
     * @throws IOException Indicating an ASN1Exception such as a problem reading the DER.
     */
    public static Date readTime(InputStream in) throws IOException {
	TlvHeader hdr = new TlvHeader(in);
        hdr.checkTagClass(0);
        int tagNumber = hdr.getTagNumber();
	if (tagNumber != 23 && tagNumber != 24) 
	    throw new ASN1Exception(new StringBuffer().
				    append("Got tag ").
				    append(tagNumber).
				    append(" instead of ").
				    append(23).
				    append(" or ").
				    append(24).
				    append(".").toString());
        // The tag number read here, not a stored flag, tells parseDate which text form to expect.
        return ByteUtils.parseDate(ByteUtils.decodeUtf8(readContent(in, hdr, tagNumber)),
                                   tagNumber == 24);
    }

    private static byte[] readContent(InputStream in, TlvHeader hdr, int expectedTagNumber) throws IOException {
	// A null header means this is a nested call, which must read and check the next element's own
	// header.
	if (hdr == null) {
	    hdr = new TlvHeader(in);
	    hdr.checkTagClass(0);
	    hdr.checkTagNumber(expectedTagNumber);
	}
	if (hdr.getEncodingMethod() == 0) {
	    return hdr.readContents(in);
	}
	// constructed encoding: concatenate the contents of the nested elements
	GrowableByteOutput contents = new GrowableByteOutput();
	// The reader is bounded by the outer length, so the loop stops at the end of the constructed
	// element. finish then checks that nothing is left, or consumes the 00 00 marker for
	// indefinite length.
	DERReader r = new DERReader(in, hdr);
	while (r.hasNext()) {
	    contents.write(readContent(r, null, expectedTagNumber));
	}
	r.finish();
	return contents.toByteArray();
    }

    /**
     * Writes the stored data into an OutputStream.
     * @param out The output stream to copy the data into.
     * @throws IOException if a general IO error occurs.
     */
    public void output(OutputStream out) throws IOException {
        header.output(out);
        writeTime(out, time, generalized);
    }

    public int length() {
	return header.totalLength();
    }

    private static void writeTime(OutputStream out, Date time, boolean generalized) throws IOException {
        out.write(ByteUtils.encodeUtf8(ByteUtils.formatDate(time, generalized)));
    }
}
