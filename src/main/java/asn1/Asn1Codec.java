/*
 * Provides the low-level BER/DER pieces that the element classes share: sending a stream to the
 * right element type by its first identifier octet, writing definite lengths, encoding and
 * decoding base-128 tag numbers, and retagging an element. read peeks at the identifier octet
 * through a one-byte pushback, so each element constructor still sees its complete header. The
 * tag-number helpers emit groups of seven bits, highest group first, and set bit 0x80 on every
 * octet but the last. tagNumberLength decides how many groups encodeTagNumber and writeTagNumber
 * emit. All members are static and no state is shared between calls.
 */
package asn1;

import com.ixvetro.utils.ByteArrayInput;
import com.ixvetro.utils.ByteUtils;
import com.ixvetro.utils.WrappedIOException;
import com.ixvetro.utils.WrappedRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.SequenceInputStream;

/**
 * Encoding helpers not specific to the structure of any one type.
 */
public class Asn1Codec {
  /**
   * The class only holds static helpers, so it is never instantiated.
   */
  private Asn1Codec() { }

  /*
   * OID Arcs
   */
	public static final int[] pkcsArc = {1, 2, 840, 113549};
	/**
	 * Each array is an OID arc prefix, one int per arc, listed in order from the root.
	 */
	public static final int[] netscapeArc = {2, 16, 840, 1, 113730};
	public static final int[] nortelArc = {1, 2, 840, 113533, 7};
	public static final int[] enterpriseArc2518 = {1, 3, 6, 1, 4, 1, 2518};
	public static final int[] pkcs1Arc = {1, 2, 840, 113549, 1};
	public static final int[] x500AttributeArc = {2, 5, 4};
	public static final int[] oiwSecurityArc = {1, 3, 14, 3, 2};
  public static final int[] x957Arc = {1, 2, 840, 10040, 4};
  public static final int[] ansiX962Arc = {1, 2, 840, 10046};
  public static final int[] pkixModulesArc = {1, 3, 6, 1, 5, 5, 8};
  public static final int[] nistAlgorithmArc = {2, 16, 840, 1, 101, 3, 4};
  public static final int[] enterpriseArc3029 = {1, 3, 6, 1, 4, 1, 3029};

	/**
	 * Read an ASN1Encodable value from the given InputStream.
	 */
  public static ASN1Encodable read(InputStream in) throws IOException {
    // A PushbackInputStream holds one byte by default, which is all the peek needs; the
    // constructors below receive pushIn rather than in, so they read the pushed-back identifier
    // octet again.
    PushbackInputStream pushIn = new PushbackInputStream(in);
    byte data = ByteUtils.readByte(pushIn);
    pushIn.unread(data);
    // Bits 0xC0 of the identifier octet are the tag class, and only class 0 (universal) is
    // dispatched by number; the low five bits give the tag number, so 0x30 selects case 16
    // (SEQUENCE).
    int tagClass = (data&0xC0);
    // tagNumber is the int equivalent of the lower 5 unsigned data bits.
    // tagConstructed is (data&0x20)==0x20 .
    if (tagClass==0) {
      // universal class
      switch (data&0x1F) {
        case 0:   // end-of-contents
          throw new ASN1Exception("Unexpected end-of-contents octet.");
        case 1:   // BOOLEAN
          return new ASN1Boolean(pushIn);
        case 2:   // INTEGER
          return new IntegerValue(pushIn);
        case 3:   // BIT STRING
          return new BitString(pushIn);
        case 4:   // OCTET STRING
          return new ASN1OctetString(pushIn);
        case 5:   // NULL
          return new NullValue(pushIn);
        case 6:   // OBJECT IDENTIFIER
          return new ASN1ObjectIdentifier(pushIn);
        case 12:  // UTF8String
        case 18:  // NumericString
        case 19:  // PrintableString
        case 20:  // T61String
        case 21:  // VideotexString
        case 22:  // IA5String
        case 25:  // GraphicString
        case 26:  // VisibleString
        case 27:  // GeneralString
        case 28:  // UniversalString
        case 30:  // BMPString
          return new ASN1String(pushIn);
        case 16:  // SEQUENCE
          return new ASN1Sequence(pushIn);
        case 17:  // SET
          return new Asn1Set(pushIn);
        case 23:  // UTCTime
        case 24:  // GeneralizedTime
          return new TimeValue(pushIn);
        // Universal tags not listed here fall through to the generic handling below, including 31,
        // the marker for a multi-octet tag number.
        default: 
          break;
      }
    }
    // Every other element is chosen by bit 0x20: clear means primitive and is kept as a
    // RawElement, set means constructed; for example 0xA0 (context class, constructed, tag 0) goes
    // to Asn1ConstructedTagged.
    if ((data&0x20)==0)
      return new RawElement(pushIn);
    return new Asn1ConstructedTagged(pushIn);
      
  }

  /**
   * Read an ASN.1 value from the given array of bytes.
   */
  public static ASN1Encodable read (byte[] bytes) throws IOException {
    return read(new ByteArrayInput(bytes));
  }


  
  /**
   * Write a length to the output stream.
   * Precondition: length>=0
   */
  public static void writeLength (OutputStream out, int length) 
      throws IOException {
    // Lengths below 128 take a single octet. Otherwise the first octet is 0x80 ORed with the count
    // of big-endian length octets that follow, so 300 is written as 0x82 0x01 0x2C.
    if (length < 128) {
      // Short form is used in the simple case.
      out.write(length);
    } else {
      // Decided how many octets we'll need for length.
      int i = 1;
      if (length>=16777216) { i = 4; }
      else if (length>=65536) { i = 3; }
      else if (length>=256) { i = 2; }
      out.write(0x80|i);
      i--;
      for ( ; i >= 0; i--)
        out.write((length >> (8 * i)) & 0xFF);
    }
  }

  public static void writeTagNumber (int number, OutputStream out) 
    throws IOException {
    // tagNumberLength gives the number of seven-bit groups, and the loop writes them from the most
    // significant group down, so 200 becomes 0x81 0x48.
    int i = tagNumberLength(number) - 1;
    for ( ; i>=0; i--) {
      int part = (number >> (7 * i)) & 0x7F;
      if (i != 0)
        part |= 0x80;
      out.write(part);
    }
  }
  
  /**
   * Produces the same octets as writeTagNumber, collected into a new array instead of written to a
   * stream.
   */
  public static byte[] encodeTagNumber (int number) {
    byte[] ret = new byte[tagNumberLength(number)];
    int i = ret.length - 1;
    for ( ; i>=0; i--) {
      int part = (number >> (7 * i)) & 0x7F;
      if (i != 0)
        part |= 0x80;
      // The index ret.length-1-i puts the largest i at position 0, so the most significant group
      // comes first.
      ret[ret.length - 1 - i] = (byte)part;
    }
    return ret;
  }
  
  public static int readTagNumber (InputStream in) throws IOException {
    int number = 0;
    int count = 0;
    // Read at most five base-128 parts while the value still fits.
    while (count <= 4 && (number & ~0xFFFFFF) == 0) {
      byte part = ByteUtils.readByte(in);
      // Shift binds tighter than OR, so each octet appends its low seven bits. The check on the
      // top eight bits runs before every shift, and bit 0x80 on an octet means another one
      // follows. For 0x81 0x48 the result is (1<<7)|72 = 200.
      number = number << 7 | part & 0x7F;
      count++;
      if ((part & 0x80)==0)
        return number;
    }
    // Reached when five octets were read, or when the value has already grown past 24 bits while
    // more octets are still flagged.
    throw new WrappedIOException("Component too large.");
  }
  
  /**
   * Returns the number of octets required to represent the given tag number.
   */
  public static int tagNumberLength (int number) {
    // Each threshold is a power of 2^7, so 127 needs one octet, 128 needs two and 2^14 needs
    // three; negative numbers fall through to 1.
    if (number >= (1 << 28))
      return 5;
    else if (number >= (1 << 21))
      return 4;
    else if (number >= (1 << 14))
      return 3;
    else if (number >= (1 << 7))
      return 2;
    else
      return 1;
  }
  
  /**
   * Return the number of bytes needed to represent the given length
   * in DER form. <strong>Precondition:</strong> length >= 0
   */
  public static int lengthOctetCount (int length)  {
    // Counts the octets that carry the length value itself, as writeLength does after its 0x80
    // prefix, with a minimum of 1: 70000 gives 3 and 255 gives 1.
    int i = 1;
    if (length>=16777216) { i = 4; }
    else if (length>=65536) { i = 3; }
    else if (length>=256) { i = 2; }
    return i;
  }

  public static int tagNumber (int tagByte) {
    // Keeps the low five bits of an identifier octet and drops the class and constructed bits, so
    // 0xA1 gives 1.
    return tagByte & 0x1F;
  }
  
  
  
  /**
   * Return an ASN.1 element whose data content is the same as that of the 
   * first argument, except with the given tag number.
   */
  public static ASN1Encodable retag (ASN1Encodable elt, int newTagNumber) {
    try {
      // The element's header is read back from a stream over it, which leaves in positioned at the
      // first contents octet.
      InputStream in = ByteUtils.asInputStream(elt);
      TlvHeader header = new TlvHeader(in);
      // Encoding method 0 means primitive: the contents are copied out and given the new tag
      // number in a RawElement.
      if (header.getEncodingMethod()==0) {
        byte[] contentsBytes = header.readContents(in);
        return new RawElement(contentsBytes, newTagNumber);
      } 
      
      // Otherwise the element is constructed: put a new context-specific
      // header in front of the remaining contents.
      TlvHeader newHeader = new TlvHeader(newTagNumber, 128, header.getEncodingMethod(), header.getContentLength());
      return new Asn1ConstructedTagged(
        new SequenceInputStream(ByteUtils.asInputStream(newHeader), in));
      
    } catch (IOException ex) {
      // The IOException is rethrown unchecked, so retag declares no checked exception.
      throw new WrappedRuntimeException(ex.toString());
    }
  }
  
}
