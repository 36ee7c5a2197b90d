package asn1;

import com.ixvetro.utils.OutputWritable;

/**
 * An ASN.1 object that could be output to an OutputStream.
 */
public interface ASN1Encodable extends OutputWritable {
}
