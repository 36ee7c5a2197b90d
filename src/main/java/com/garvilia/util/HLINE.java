package com.garvilia.util;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;

/*
Horizontal black line, 1 pixel high, used to separate controls.
*/

public class HLINE extends Canvas {
  private static final int Height= 1;

  private int PreferredWidth;

  public HLINE(int preferredWidth) {
    setBackground(Color.black);
    PreferredWidth= preferredWidth;
    setName("HLINE-" + getName()); //name for control enumeration
  }

  public Dimension getPreferredSize() {
    return new Dimension(PreferredWidth, Height);
  }
}
