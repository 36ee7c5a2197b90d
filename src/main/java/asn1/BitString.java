/*
 * Holds a BIT STRING as a byte array plus a count of unused low-order bits in the last byte. It
 * also keeps a primitive universal tag-3 header whose content length is the byte count plus one
 * for the unused-bits octet. Every constructor and parse end in setContents, which validates the
 * count and rebuilds the header. Bits are addressed from the most significant bit of the first
 * byte, and output writes the unused bits as zero.
 */
package asn1;

import com.ixvetro.utils.ByteUtils;
import com.ixvetro.utils.GrowableByteOutput;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A bit string displays bit patterns.  As such the bits must not
 * have any kind of arithmetic or generic structural interpretation.
 */
public class BitString implements ASN1Encodable {
  private TlvHeader header;
  private byte[] bytes;
  /**
   * Always between 0 and 7, and always 0 when bytes is empty.
   */
  private int unusedBits;

  public BitString () {
    this(new byte[0], 0);
  }

  public BitString (byte[] bytes) {
    setContents(bytes, 0);
  }

  public BitString (byte[] bytes, int unusedBits) {
    setContents(bytes, unusedBits);
  }

  /**
   * Create a BitString of the given size with all bits initialized
   * to zero.
   */
  public BitString (int bitSize) {
    // Number of bytes needed for bitSize bits, rounded up.
    int byteSize = (bitSize==0 ? 0 : ((bitSize - 1) / 8 + 1));  // .375->1  .875->1
    // For 10 bits, byteSize is 2 and 16-10 = 6 bits are marked unused; 0 bits gives an empty
    // array.
    setContents(new byte[byteSize], byteSize*8-bitSize);
  }

  public BitString (InputStream in) throws IOException {
    parse(in);
  }

  private void setContents (byte[] bytes, int unusedBits) {
    if (bytes.length==0)
      unusedBits = 0;
    if (unusedBits<0 || unusedBits>7) throw new IllegalArgumentException();
    this.bytes = bytes;
    this.unusedBits = unusedBits;
    // The content length is bytes.length+1 because of the leading unused-bits octet. setBit only
    // changes bits, so this header stays valid after it.
    this.header = new TlvHeader(3, 0, 0, bytes.length+1);
  }

  public TlvHeader getHeader () {
    return header;
  }

  public byte[] getBytes () {
    return bytes;
  }

  public int getUnusedBits () {
    return unusedBits;
  }
  
  /**
   * The number of bits in the string.
   */
  public int bitLength () {
    return bytes.length*8-unusedBits;
  }

  /**
   * Gets the bit at the given index, where index zero is the high 
   * order bit of the first byte.
   */
  public boolean getBit (int index) {
    if (index<0 || index>=bytes.length*8-unusedBits)
      throw new ArithmeticException("Bit index out of bounds");
    // index/8 selects the byte and 7-index%8 the bit within it, so index 9 tests mask 0x40 of
    // bytes[1].
    return (bytes[index/8]&(1<<(7-index%8)))!=0;
  }
  
  /**
   * Set the bit at the given value to one.
   */
  public void setBit (int index) {
    if (index<0 || index>=bytes.length*8-unusedBits)
      throw new ArithmeticException("Bit index out of bounds");
    bytes[index/8] |= (1<<(7-index%8));
  }
  
  public String toString () {
    StringBuffer value = new StringBuffer();
    value.append("BIT STRING ");
    value.append(ByteUtils.toHex(bytes));
    if (unusedBits!=0) {
      value.append( "(" + unusedBits + " unused)");
    }
    return value.toString();
  }

  public void parse (InputStream in) throws IOException {
    TlvHeader key = new TlvHeader(in);
    key.checkTagClass(0);
    key.checkTagNumber(3);
    if (key.getEncodingMethod()!=0) {
      int unusedBits = 0;
      // constructed
      // Handle the BER case.
      GrowableByteOutput collection = new GrowableByteOutput();
      DERReader reader = new DERReader(in, key);
      while (reader.hasNext()) {
        BitString part = new BitString(reader);
        // Only the final segment may have unused bits: a nonzero count from an earlier segment is
        // rejected as soon as the next segment arrives.
        if (unusedBits!=0)
          throw new ASN1Exception("Illegal encoding of bit-string.");
        collection.write(part.getBytes());
        unusedBits = part.getUnusedBits();
      }
      reader.finish();
      setContents(collection.toByteArray(), unusedBits);
    } else {
      // primitive
      if (key.getContentLength()==0)
        throw new ASN1Exception("Body is empty.");
      // The first contents octet is the unused-bit count, masked to 0..7, and the remaining
      // contentLength-1 octets are the bits.
      this.unusedBits = ByteUtils.readByte(in)&7;
      setContents(ByteUtils.readBytes(in, key.getContentLength() - 1), unusedBits);
    }
  }
  
  public static byte[] decodeBytes (InputStream in) throws IOException {
    return new BitString(in).getBytes();
  }
  
  public void output (OutputStream out) throws IOException {
    header.output(out);
    out.write(unusedBits);
    if (unusedBits == 0) {
      out.write(bytes);
    } else {
      // This branch only runs with a non-empty array, because setContents forces unusedBits to 0
      // for empty input. With 3 unused bits the last byte is masked by 0xF8.
      out.write(bytes, 0, bytes.length -1);
      // The unused low-order bits of the last byte are written as zero.
      out.write(bytes[bytes.length - 1] & (0xFF << unusedBits) & 0xFF);
    }
  }

  public int length () {
    return header.totalLength();
  }

}
