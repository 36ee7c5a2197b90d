/*
 * Abstract AWT Panel base whose public constant marks it as heavyweight.
 */
package com.garvilia.util;

import java.awt.Panel;

public abstract class LAWCONT extends Panel
{
 public static final boolean IsHeavyWeight = true;
}
