/*
 * Holds one component's layout state: flag bits, indent, current bounds, original y and height,
 * vertical spacing, a minimum size fixed on first set, and a cached preferred size.
 */
package com.garvilia.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

class CONTATTR {
    public int flags = 0;
    public int indent = 0;
    public int OrigY = 0;
    public int OrigHeight = 0;
    public int Vspace = 0;
    public final Rectangle Cur = new Rectangle();
    public final Dimension Min = new Dimension();
    public boolean Enabled = true;
    private Dimension Pref;
    private boolean MinSet = false;

    public CONTATTR() {
    }

    /**
     * Tests CONTAINERI's CENTER_LINE value 4; NewLine and StartColumn test NEW_LINE (1) and
     * COLUMN_START (512) the same way.
     */
    public boolean CenterLine() {
        return this.FlagSet(4);
    }

    public Dimension GetPreferredSize(Component comp) {
        // Asks the component only when nothing is cached or the cache is 0 by 0, and returns a
        // copy so that callers cannot change the cache.
        if(this.Pref == null || this.Pref.width == 0 && this.Pref.height == 0) {
            this.Pref = comp.getPreferredSize();
        }

        return new Dimension(this.Pref);
    }

    public boolean NewLine() {
        return this.FlagSet(1);
    }

    // Set the minimum size for this ctrl once, falling back to the preferred size
    public void SetMin(Dimension min, Dimension pref) {
        // Only the first call counts, and a min with either dimension 0, for example 0 by 20, is
        // replaced by pref.
        if(!MinSet) {
            if(min.width != 0 && min.height != 0) Min.setSize(min);
            else Min.setSize(pref);
            MinSet = true;
        }
    }

    public boolean StartColumn() {
        return this.FlagSet(512);
    }

    public boolean FlagSet(int mask) {
        // Returns true if any bit of mask is set, so a combined mask such as 3 matches either bit.
        if((this.flags & mask) == 0) return false;
        return true;
    }
}
