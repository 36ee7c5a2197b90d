/*
 * Combines a vector of signers and one of counter-signers into one Signer.
 */
package x509.extensions;

import java.util.Vector;

public interface Combiner
{
    Signer combine(Vector signers, Vector counterSigners);
}
