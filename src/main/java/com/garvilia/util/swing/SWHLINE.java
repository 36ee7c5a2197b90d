package com.garvilia.util.swing;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JLabel;

/**
Label used only to draw a horizontal line in a panel.  Can be instantiated
in isolation and added to Container.
*/
public class SWHLINE extends JLabel {

	/**
	The height of the line.
	*/
	private static final int Height = 1;

	/**
	The requested width of the line.
	*/
	private int PreferredWidth;

	/**
	Constructs a one-pixel horizontal line.
	*/
	public SWHLINE(int width) {

		// Non-transparent background
		setOpaque(true);
		PreferredWidth = width;

		// Prefix the name to mark the component as a line
		setName("SWHLINE-" + getName());

	}

  /**
  Returns the requested width and the line height.
  */
  public Dimension getPreferredSize() {

		return new Dimension(PreferredWidth, Height);

  }

	/**
	Draws the line along the top edge in the foreground color.
	@see Component#paint
	@param g the specified Graphics window.
	*/
	public void paint(Graphics g) {

		Dimension size = getSize();
		g.setColor(getForeground());
		g.drawLine(0, 0, size.width, 0);

	}

}
