package com.garvilia.util.swing;

import com.garvilia.util.BASUTIL;
import com.garvilia.util.SELFCOLOREDI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JLabel;

/**
To make a JLABEL that we can do things like underline without resorting to
HTML.
*/
public class JLABEL extends JLabel {

	public static final String DIALOG = "Dialog";
	private static final String FONT = "Dialog";
	private static final int STYLE = Font.PLAIN;
	private static final int SIZE = 12;

	/**
	Variable indicates that underlining is enabled/disabled.
	*/
	private boolean Underlined = false;

	/**
	Indicates we need to recalc some metrics.
	*/
	private boolean NeedToInitUnderline = true;

	/**
	Constant underline line start y position.
	*/
	private int UnderlineY;

	/**
	Up to--x position.
	*/
	private int UnderlineWidth;

	/**
	A label which displays a text in a graphics context.
	@param label the text in the label.
	*/
	public JLABEL(String label) {

		super(label);
    setOpaque(false);

	}

	/**
	Static method to obtain a label that can "program" its own foreground/
	background colors.
	*/
	public static JLABEL GetSelfColoredLabel(String txt, Color fore,
	Color back) {

		return (new JLABEL("")).new SelfColoredWrapper(txt, fore, back);

	}

	/**
	Static method to obtain a label that can "program" its own foreground/
	background colors with a non-static implementation.
	*/
	public static JLABEL GetSelfColoredLabel(String txt,
	SELFCOLOREDI selfColorator) {

		return (new JLABEL("")).new SelfColoredWrapper(txt, selfColorator);

	}

	/**
	This function initializes the underline constants after changes happen
	that effect the line.
	*/
	private void InitUnderline() {

		// Fall back to the parent's font, then to a default font
		Font fontToUse = getFont();

		if (fontToUse == null) {

			Component parent = super.getParent();

			if (parent != null)
				fontToUse = parent.getFont();

			if (fontToUse == null)
				fontToUse = new Font(FONT, STYLE, SIZE);

		}

		FontMetrics metrics = getFontMetrics(fontToUse);
		int ascent = metrics.getAscent();
		UnderlineY = ascent + 1;

		// Underline spans the label width
		UnderlineWidth = getSize().width;
		NeedToInitUnderline = false;

	}

	/**
	Paints the textual information for this component.
	@see Component#paint
	@param g the specified Graphics window.
	*/
	public void paint(Graphics g) {

		super.paint(g);

		if (Underlined) {

			// Initialize line constants if necessary
			if (NeedToInitUnderline || UnderlineWidth != getSize().width)
				InitUnderline();

			// Draw the line
			g.drawLine(0, UnderlineY, UnderlineWidth, UnderlineY);

		}

	}

	public void setBackground(Color c) {

		super.setBackground(c);
		setOpaque(true);

	}

	/**
	Sets a new font.
	*/
	public void setFont(Font font) {

		NeedToInitUnderline = true;
		super.setFont(font);

	}

	/**
	Setting to space instead of null so we can paint an underline even though
	text may be blank.
	*/
	public void setText(String text) {

		if (!BASUTIL.IsStringSet(text))
			text = " ";

		NeedToInitUnderline = true;
		super.setText(text);

	}

	/**
	Sets this JLABEL underlined or not-underlined (our own special underline
	that doesn't work with HTML).
	*/
	public void SetUnderlined(boolean underline) {

		Underlined = underline;
		NeedToInitUnderline = true;

	}

	/**
	Label that supplies its own foreground/background colors, either fixed
	or decided by a SELFCOLOREDI implementation.
	*/
	private class SelfColoredWrapper extends JLABEL implements SELFCOLOREDI {

		private Color SelfColoredFore = null;
		private Color SelfColoredBack = null;
		private SELFCOLOREDI SelfColorator = null;

		/**
		Sets up the special colors we are going to program.
		*/
		private SelfColoredWrapper(String txt, Color fore, Color back) {

			super(txt);
			SelfColoredFore = fore;
			SelfColoredBack = back;

		}

		/**
		Constructor that takes a class to decide the colors at runtime.
		*/
		private SelfColoredWrapper(String txt, SELFCOLOREDI selfColorator) {

			super(txt);
			SelfColorator = selfColorator;

		}

		/**
		This implements the interface to access the self-programmed colors.
		@param callingContainer The calling object.
		@return An array of colors.
		*/
		public Color[] GetColors(Object callingContainer) {

			if (SelfColorator != null)
				return SelfColorator.GetColors(callingContainer);

			Color[] colors = {SelfColoredFore, SelfColoredBack};
			return colors;

		}

	}

}
