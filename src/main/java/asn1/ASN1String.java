/*
 * ASN.1 character string of any of the universal string types (UTF8String, PrintableString,
 * IA5String, T61String, BMPString, UniversalString, ...). The tag number is kept, so a value is
 * written back with the type it was read or created with. BMPString is UTF-16, UniversalString
 * UTF-32 and UTF8String UTF-8; the other types are single-byte strings.
 */
package asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * ASN.1 character string value.
 */
public class ASN1String implements ASN1Encodable {
    private TlvHeader header;
    private String value;
    private byte[] contents;

    public ASN1String(String value, int tagNumber) {
	this.value = value;
	this.contents = value.getBytes(charset(tagNumber));
	this.header = new TlvHeader(tagNumber, 0, 0, contents.length);
    }

    public ASN1String(InputStream in) throws IOException {
	TlvHeader hdr = new TlvHeader(in);
	hdr.checkTagClass(0);
	hdr.checkEncodingMethod(0);
	this.contents = hdr.readContents(in);
	this.value = new String(contents, charset(hdr.getTagNumber()));
	this.header = new TlvHeader(hdr.getTagNumber(), 0, 0, contents.length);
    }

    private static Charset charset(int tagNumber) {
	switch (tagNumber) {
	    case 12: return StandardCharsets.UTF_8;
	    case 30: return StandardCharsets.UTF_16BE;
	    case 28: return Charset.forName("UTF-32BE");
	    default: return StandardCharsets.ISO_8859_1;
	}
    }

    public String getValue() {
	return value;
    }

    public int getTagNumber() {
	return header.getTagNumber();
    }

    public String toString() {
	return value;
    }

    public void output(OutputStream out) throws IOException {
	header.output(out);
	out.write(contents);
    }

    public int length() {
	return header.totalLength();
    }
}
