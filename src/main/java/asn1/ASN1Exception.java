/*
 * Parse errors extend IOException, so they pass through stream throws clauses and IOException
 * catch blocks.
 */
package asn1;

import java.io.IOException;

/**
 * The exception thrown when there's an error parsing
 * the ASN.1 data.
 */
public class ASN1Exception extends IOException {
        public ASN1Exception() {
        }

        public ASN1Exception(String s) {
                super(s);
        }
}
