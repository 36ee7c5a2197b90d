/*
 * Abstract OutputStream subtype that adds no members. Subclasses must still supply write(int).
 */
package com.ixvetro.SSL;

import java.io.OutputStream;

public abstract class RecordOutputStream extends OutputStream {
}
