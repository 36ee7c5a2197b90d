/*
 * Adds key lookup to a Pfx. It walks every SafeContents the Pfx holds and, inside each, every
 * SafeBag, stopping at the first KeyBag, whose private key it then returns.
 */
package x509.extensions;

import com.ixvetro.crypto.PrivateKey;

import java.util.Vector;

/**
 *  Convenience class for use with pkcs12 bags that contain a private key bag.
 */
public class PfxWithKey
    extends Pfx
{
    private Vector entries = null;
    
    /**
     * Search order follows the vectors, so with several key bags the earliest one wins. Every
     * element must be a SafeContents and every bag a SafeBag, or the cast fails.
     */
    private KeyBag findKeyBag()
    {
        Vector v = getSafeContents();
        int n = v.size();
        for (int i = 0; i < n; i++)
        {
            SafeContents bag = (SafeContents)v.elementAt(i);
            Vector elements = bag.getSafeBags();
            int m = elements.size();
            for (int j = 0; j < m; j++)
            {
                SafeBag element = (SafeBag)elements.elementAt(j);
                if (element instanceof KeyBag)
                    return (KeyBag)element;
            }
        }
        return null;
    }

    /**
     *  Return any private key currently associated with this PFX instance.
     *
     *  @return The private key (or null if there isn't one present.)
     */
    public PrivateKey getPrivateKey()
    {
        // Returns null both when no KeyBag exists and when the bag found holds no encrypted key.
        KeyBag bag = findKeyBag();
        return bag != null ?
            bag.getPrivateKey() :
            null;
    }
    
    public Vector getEntries()
    {
        return entries;
    }
}
