/*
 * ASN.1 OCTET STRING (universal tag 4). Reading accepts the primitive form and the BER
 * constructed form, whose segments are joined; writing uses the primitive DER form.
 */
package asn1;

import com.ixvetro.utils.GrowableByteOutput;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * ASN.1 value of OCTET STRING type.
 */
public class ASN1OctetString implements ASN1Encodable {
    private TlvHeader header;
    private byte[] octets;

    public ASN1OctetString(byte[] octets) {
	this.octets = octets;
	header = new TlvHeader(4, 0, 0, octets.length);
    }

    public ASN1OctetString(InputStream in) throws IOException {
	this(readOctetString(in));
    }

    public byte[] getOctets() {
	return octets;
    }

    /** Reads a DER-encoded OCTET STRING and returns its contents. */
    public static byte[] readOctetString(InputStream in) throws IOException {
	TlvHeader hdr = new TlvHeader(in);
	hdr.checkTagClass(0);
	hdr.checkTagNumber(4);
	if (hdr.getEncodingMethod() == 0) {
	    return hdr.readContents(in);
	}
	// constructed (BER): concatenate the nested octet strings
	GrowableByteOutput collection = new GrowableByteOutput();
	DERReader reader = new DERReader(in, hdr);
	while (reader.hasNext()) {
	    collection.write(readOctetString(reader));
	}
	reader.finish();
	return collection.toByteArray();
    }

    public void output(OutputStream out) throws IOException {
	header.output(out);
	out.write(octets);
    }

    public int length() {
	return header.totalLength();
    }
}
