/*
 * Defines the padding choices NONE and PKCS5 as fixed Padding instances. Padding's private
 * constructor prevents other values from being made outside this class, and toString maps each
 * value to its name.
 */
package com.ixvetro.crypto;

import com.ixvetro.utils.IntValue;

/** 
 * Padding modes.
 */
public abstract class PaddingModes {

    /** 
     * No padding used.
     */
    public final static Padding NONE = new Padding(0);

    /** 
     * PKCS #5 padding.
     */
    public final static Padding PKCS5 = new Padding(1);

    protected PaddingModes() {
    }

    /** 
     * A padding mode value.
     */
    public static final class Padding extends IntValue {
	private Padding(int i) {
	    super(i);
	}
	public String toString() {
	    switch (getValue()) {
	      case 0: return "NONE";
	      case 1: return "PKCS5";
	    }
	    return "UNKNOWN PADDING MODE";
	}
    };

}
