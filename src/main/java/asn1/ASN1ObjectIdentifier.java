/*
 * ASN.1 OBJECT IDENTIFIER (universal tag 6) held as its list of arcs. The first two arcs share the
 * first subidentifier (40 * first + second); each subidentifier is written in base 128, highest
 * group first, with bit 0x80 set on every octet but the last (X.690 8.19).
 */
package asn1;

import com.ixvetro.utils.GrowableByteOutput;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * ASN.1 value of OBJECT IDENTIFIER type.
 */
public class ASN1ObjectIdentifier implements ASN1Encodable {
    private int[] arcs;
    private byte[] contents;

    /** The arcs of base followed by the further arcs given. */
    public ASN1ObjectIdentifier(int[] base, int... more) {
	setArcs(concat(base, more));
    }

    /** The arcs of base followed by the further arcs given. */
    public ASN1ObjectIdentifier(ASN1ObjectIdentifier base, int... more) {
	this(base.arcs, more);
    }

    /** From the dotted form, such as "1.2.840.113549". */
    public ASN1ObjectIdentifier(String dotted) {
	StringTokenizer st = new StringTokenizer(dotted, ".");
	int[] a = new int[st.countTokens()];
	for (int i = 0; i < a.length; i++) {
	    a[i] = Integer.parseInt(st.nextToken());
	}
	setArcs(a);
    }

    public ASN1ObjectIdentifier(InputStream in) throws IOException {
	TlvHeader hdr = new TlvHeader(in);
	hdr.checkTagClass(0);
	hdr.checkTagNumber(6);
	hdr.checkEncodingMethod(0);
	byte[] c = hdr.readContents(in);
	if (c.length == 0)
	    throw new ASN1Exception("Empty object identifier.");
	int[] sub = new int[c.length];
	int count = 0;
	int value = 0;
	boolean first = true;
	for (int i = 0; i < c.length; i++) {
	    // a subidentifier may not start with 0x80 (non-minimal) nor overflow an int
	    if ((first && (c[i] & 0xFF) == 0x80) || value > (Integer.MAX_VALUE >> 7))
		throw new ASN1Exception("Malformed object identifier.");
	    value = (value << 7) | (c[i] & 0x7F);
	    first = (c[i] & 0x80) == 0;
	    if (first) {
		sub[count++] = value;
		value = 0;
	    }
	}
	if (!first)
	    throw new ASN1Exception("Truncated object identifier.");
	int[] a = new int[count + 1];
	a[0] = Math.min(sub[0] / 40, 2);
	a[1] = sub[0] - 40 * a[0];
	System.arraycopy(sub, 1, a, 2, count - 1);
	setArcs(a);
    }

    private static int[] concat(int[] base, int[] more) {
	int[] a = new int[base.length + more.length];
	System.arraycopy(base, 0, a, 0, base.length);
	System.arraycopy(more, 0, a, base.length, more.length);
	return a;
    }

    private void setArcs(int[] a) {
	if (a.length < 2 || a[0] > 2 || a[0] < 0 || (a[0] < 2 && a[1] >= 40))
	    throw new IllegalArgumentException("Invalid object identifier " + Arrays.toString(a));
	arcs = a;
	GrowableByteOutput out = new GrowableByteOutput();
	try {
	    writeArc(out, 40 * a[0] + a[1]);
	    for (int i = 2; i < a.length; i++) {
		writeArc(out, a[i]);
	    }
	} catch (IOException ex) {
	    throw new IllegalStateException(ex.toString());
	}
	contents = out.toByteArray();
    }

    private static void writeArc(OutputStream out, int arc) throws IOException {
	for (int shift = 28; shift > 0; shift -= 7) {
	    if ((arc >>> shift) != 0)
		out.write(((arc >>> shift) & 0x7F) | 0x80);
	}
	out.write(arc & 0x7F);
    }

    /** True when this identifier has exactly the arcs of base followed by more. */
    public boolean matches(int[] base, int... more) {
	return Arrays.equals(arcs, concat(base, more));
    }

    /** The dotted form, such as "1.2.840.113549". */
    public String asString() {
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < arcs.length; i++) {
	    if (i > 0)
		sb.append('.');
	    sb.append(arcs[i]);
	}
	return sb.toString();
    }

    public String toString() {
	return asString();
    }

    public boolean equals(Object o) {
	return (o instanceof ASN1ObjectIdentifier) && Arrays.equals(arcs, ((ASN1ObjectIdentifier)o).arcs);
    }

    public int hashCode() {
	return Arrays.hashCode(arcs);
    }

    public void output(OutputStream out) throws IOException {
	new TlvHeader(6, 0, 0, contents.length).output(out);
	out.write(contents);
    }

    public int length() {
	return new TlvHeader(6, 0, 0, contents.length).totalLength();
    }
}
