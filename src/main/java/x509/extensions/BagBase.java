/*
 * Abstract base giving subclasses a named bag value and an encryption object.
 */
package x509.extensions;

import com.ixvetro.crypto.AlgorithmKey;

public abstract class BagBase
{
    protected NamedString bagValue;
    protected AlgorithmKey encryption;
    
    protected BagBase()
    {
    }
}
