/*
 * Decodes and re-encodes one GeneralName-style choice: a single context-tagged element whose tag
 * number, 0 to 8, selects a Type and the universal type its body is parsed as. input reads the tag
 * byte and pushes back a universal tag in its place so an ordinary ASN.1 reader can parse the
 * body. It then hands type and value to setValue, which re-parses structured values to check them
 * and clears the cached encoding. output and length both go through buildEncoding, which restores
 * the context tag on first use and caches the result until setValue runs again.
 */
package x509.extensions;

import asn1.ASN1Encodable;
import asn1.ASN1Exception;
import asn1.ASN1ObjectIdentifier;
import asn1.ASN1OctetString;
import asn1.ASN1Sequence;
import asn1.Asn1Codec;
import asn1.Asn1ConstructedTagged;
import asn1.ASN1String;
import asn1.DERReader;
import com.ixvetro.utils.ByteUtils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.util.Arrays;

public class AccessDescription
	implements ASN1Encodable
{
    /**
     * Closed set of choice kinds. The private constructor means only these nine instances exist,
     * so comparing them with == is enough.
     */
    public static class Type
    {
        private int tagValue;
        private String label;
        
        private Type(int tag, String label)
        {
            this.tagValue = tag;
            this.label = label;
        }
        
        /**
         * Context tag number used when re-tagging the value for output.
         */
        private int getTag() { return tagValue; }
        
        public String toString() { return label; }
        
        public static final Type OTHER_NAME = new Type(0, "otherName");
        public static final Type RFC822_NAME = new Type(1, "rfc822Name");
        public static final Type DNS_NAME = new Type(2, "dNSName");
        public static final Type X400_ADDRESS = new Type(3, "x400Address");
        public static final Type DIRECTORY_NAME = new Type(4, "directoryName");
        public static final Type EDI_PARTY_NAME = new Type(5, "ediPartyName");
        public static final Type URI = new Type(6, "uniformResourceIdentifier");
        public static final Type IP_ADDRESS = new Type(7, "iPAddress");
        public static final Type REGISTERED_ID = new Type(8, "registeredID");
    }
    
    /**
     * Kind of the current value, only ever assigned together with value in setValue.
     */
    private Type type;

	private ASN1Encodable value;
    /**
     * Cached tagged encoding; null means buildEncoding must rebuild it.
     */
    private ASN1Encodable encoded;
	
	public AccessDescription(InputStream in)
		throws IOException
	{
        encoded = null;
		input(in);
	}
	
    private void setValue(Type t, ASN1Encodable v)
        throws IOException
    {
        // Only the string and IP kinds clear this flag. The other kinds signal bad input by the
        // re-parse throwing IOException.
        boolean valid = true;
        // Structured values are re-parsed to check that they are well formed.
        if (t == Type.OTHER_NAME)
        {
            // otherName must hold an object identifier followed by an element read by DERReader
            // with tag 0, both taken from the stream ByteUtils.asInputStream returns for the value.
            DERReader in = new DERReader(ByteUtils.asInputStream(v));
            new ASN1ObjectIdentifier(in);
            new DERReader(in, 0);
        }
        else if (t == Type.RFC822_NAME || t == Type.DNS_NAME || t == Type.URI)
        {
            // Tag 22 is the universal IA5String, so an ASN1String carrying any other string tag is
            // rejected.
            valid = (v instanceof ASN1String) && ((ASN1String)v).getTagNumber() == 22;
        }
        else if (t == Type.X400_ADDRESS || t == Type.DIRECTORY_NAME || t == Type.EDI_PARTY_NAME)
        {
            // These kinds only need to parse as a sequence; nothing inside it is checked.
            InputStream raw = ByteUtils.asInputStream(v);
            new ASN1Sequence(raw);
        }
        else if (t == Type.IP_ADDRESS)
        {
            valid = v instanceof ASN1OctetString;
        }
        else if (t == Type.REGISTERED_ID)
        {
            InputStream raw = ByteUtils.asInputStream(v);
            new ASN1ObjectIdentifier(raw);
        }
        // On rejection nothing is assigned, so a failed call leaves the previous type, value and
        // cached encoding in place.
        if (valid)
        {
            encoded = null;
            this.type = t;
            this.value = v;
        }
        else
            throw new ASN1Exception("Invalid value for " + t);
    }
    
    public boolean equals(Object other)
    {
        if (this == other) return true;
        if (other == null) return false;
        if (getClass() == other.getClass())
        {
            AccessDescription that = (AccessDescription)other;
			// Same-class instances match on identical Type and on ByteUtils.arraysEqual agreeing for their values;
			// any other ASN1Encodable is compared with the value alone.
			return type == that.type && 
				ByteUtils.arraysEqual(ByteUtils.encodeToBytes(value), ByteUtils.encodeToBytes(that.value));
        }
		if (other instanceof ASN1Encodable)
		{
			return ByteUtils.arraysEqual(ByteUtils.encodeToBytes(value), ByteUtils.encodeToBytes((ASN1Encodable)other));
		}
        return false;
    }
    
    public int hashCode()
    {
        return Arrays.hashCode(ByteUtils.encodeToBytes(value));
    }
    
    public String toString()
    {
        // Yields an empty string when no value has been set.
        return value == null ? "" : "{ " + type + ": " + value + " }" ;
    }
    
    public void input(InputStream is)
        throws IOException
    {
        PushbackInputStream in;
        // A caller's PushbackInputStream is reused so that bytes pushed back stay visible to it;
        // it must have room for one pushed-back byte.
        if (is instanceof PushbackInputStream)
        {
            in = (PushbackInputStream)is;
        }
        else
        {
            in = new PushbackInputStream(is);
        }
        int c = in.read();
        if (c == -1) throw new EOFException();
        // keep the constructed bit, replace the context tag by the universal one
        int controlBits = c & 0x20;
        // Only the low five bits are kept, so the class bits are dropped, and a high-tag-number
        // byte gives 31 and lands in the default case. Example: 0x82 gives control bits 0 and tag
        // 2, so 0x16 is pushed back and read as an IA5String. 0xA0 gives 0x20 and tag 0, so 0x30
        // is pushed back and read as a sequence.
        int tagNumber = c & 0x1f;
        ASN1Encodable v;
        Type t;
        switch (tagNumber)
        {
          case 0:
            t = Type.OTHER_NAME;
            in.unread(controlBits | 0x10);
            v = new ASN1Sequence(in);
            break;
          case 1:
            t = Type.RFC822_NAME;
            in.unread(controlBits | 0x16);
            v = new ASN1String(in);
            break;
          case 2:
            t = Type.DNS_NAME;
            in.unread(controlBits | 0x16);
            v = new ASN1String(in);
            break;
          case 3:
            t = Type.X400_ADDRESS;
            in.unread(controlBits | 0x10);
            v = new ASN1Sequence(in);
            break;
          case 4:
			{
				t = Type.DIRECTORY_NAME;
                // The original tag byte goes back unchanged and DERReader is given tag 4, so the
                // wrapper is read by DERReader rather than replaced; finish runs after the
                // DistinguishedName is built.
                in.unread(c);
				DERReader dr = new DERReader(in, 4);
                v = new DistinguishedName(dr);
                dr.finish();
				break;
			}
          case 5:
            t = Type.EDI_PARTY_NAME;
            in.unread(controlBits | 0x10);
            v = new ASN1Sequence(in);
            break;
          case 6:
            t = Type.URI;
            in.unread(controlBits | 0x16);
            v = new ASN1String(in);
            break;
          case 7:
            t = Type.IP_ADDRESS;
            // Universal tags 4 and 6 are OCTET STRING and OBJECT IDENTIFIER.
            in.unread(controlBits | 4);
            v = new ASN1OctetString(in);
            break;
          case 8:
            t = Type.REGISTERED_ID;
            in.unread(controlBits | 6);
            v = new ASN1ObjectIdentifier(in);
            break;
          default:
            throw new ASN1Exception("Unrecognized tag for GeneralName");
        }
        // Validation can still throw here, in which case the constructor fails.
        setValue(t, v);
	}

	private ASN1Encodable buildEncoding()
	{
		if (encoded == null)
		{
			// Needs a value set by input. The cache is filled once and reused by both output and
			// length.
			switch(type.getTag())
			{
			  case 0:
			  case 1:
			  case 2:
			  case 3:
			  case 5:
			  case 6:
			  case 7:
			  case 8:
				// Every kind except directoryName swaps the universal tag back for its context
				// tag. directoryName is instead wrapped whole in a constructed [4], mirroring how
				// input read it.
				encoded = Asn1Codec.retag(value, type.getTag());
				break;
			  case 4:
				encoded = new Asn1ConstructedTagged(value, type.getTag());
				break;
			}
		}
		return encoded;
	}
	
    public void output(OutputStream out)
        throws IOException
    {
		buildEncoding().output(out);
    }
    
    public int length()
    { 
		return buildEncoding().length();
    }
}
