/*
 * Checks Asn1Codec and the ASN.1 value classes against fixed DER byte strings, in both directions.
 * Encoding a built value must give exactly the expected bytes, and reading those bytes must give
 * back equal values that encode the same way again. Two tests feed input that is cut short or
 * claims more length than it has, and expect the reader to throw rather than return a partial
 * value.
 */
package asn1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvetro.utils.ByteUtils;
import java.io.IOException;
import java.math.BigInteger;
import org.junit.Test;

public class DerCodecTest {

    @Test
    public void objectIdentifierEncodesAndDecodes() throws IOException {
        ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier("1.2.840.113549.1.1.1");
        byte[] der = ByteUtils.fromHex("06092a864886f70d010101");
        assertArrayEquals(der, ByteUtils.encodeToBytes(oid));
        ASN1Encodable read = Asn1Codec.read(der);
        assertEquals(oid, read);
        // The decoded identifier must match pkcs1Arc followed by the components 1 and 1, not just
        // equal the constructed object.
        assertTrue(((ASN1ObjectIdentifier) read).matches(Asn1Codec.pkcs1Arc, 1, 1));
    }

    @Test
    public void sequenceWithOctetStringAndTaggedValueRoundTrips() throws IOException {
        ASN1Sequence seq = new ASN1Sequence();
        // 300 is above 127, so its DER integer needs two content bytes. This makes the expected
        // length differ from a one-byte integer.
        seq.add(new IntegerValue(300));
        seq.add(new ASN1OctetString(new byte[] {1, 2, 3}));
        // Wrapping with tag number 0 is expected to come back as an Asn1ConstructedTagged, not as
        // the bare identifier.
        seq.add(new Asn1ConstructedTagged(new ASN1ObjectIdentifier("2.5.4.3"), 0));
        byte[] der = ByteUtils.encodeToBytes(seq);
        assertArrayEquals(ByteUtils.fromHex("30100202012c0403010203a0050603550403"), der);

        ASN1Sequence read = (ASN1Sequence) Asn1Codec.read(der);
        assertEquals(3, read.size());
        assertEquals(BigInteger.valueOf(300), ((IntegerValue) read.get(0)).getValue());
        assertArrayEquals(new byte[] {1, 2, 3}, ((ASN1OctetString) read.get(1)).getOctets());
        Asn1ConstructedTagged tagged = (Asn1ConstructedTagged) read.get(2);
        assertEquals(0, tagged.getTagNumber());
        assertEquals(new ASN1ObjectIdentifier("2.5.4.3"), tagged.getElements().elementAt(0));
        // Re-encoding the decoded tree must reproduce the input byte for byte, so reading loses
        // nothing that encoding needs.
        assertArrayEquals(der, ByteUtils.encodeToBytes(read));
    }

    @Test
    public void indefiniteLengthSequenceIsRead() throws IOException {
        // The space inside the hex literal is only for reading; replace strips it before fromHex
        // sees the text.
        ASN1Sequence read = (ASN1Sequence) Asn1Codec.read(ByteUtils.fromHex("3080020105040100 0000".replace(" ", "")));
        assertEquals(2, read.size());
        assertArrayEquals(new byte[] {0}, ((ASN1OctetString) read.get(1)).getOctets());
    }

    @Test(expected = ASN1Exception.class)
    public void truncatedObjectIdentifierIsRejected() throws IOException {
        // Only ASN1Exception passes here; any other IOException fails the test.
        Asn1Codec.read(ByteUtils.fromHex("06022a86"));
    }

    @Test(expected = IOException.class)
    public void sequenceLongerThanItsInputIsRejected() throws IOException {
        // Any IOException, ASN1Exception included, satisfies this test.
        Asn1Codec.read(ByteUtils.fromHex("3005020101"));
    }
}
