/*
 * Swing label that can draw its own underline and can lock its foreground and background so that
 * later setter calls are ignored. The underline position and width are computed lazily in paint,
 * and again after a change of text, font, underline flag or width. The static factories return a
 * SelfColoredWrapper, a label that supplies its colors through SELFCOLOREDI, either from fixed
 * values or from another colorator.
 */
package com.garvilia.util.swing;

import com.garvilia.util.BASUTIL;
import com.garvilia.util.SELFCOLOREDI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JLabel;

/**	Label with optional underlining and lockable colors.
 */
public class JLABEL extends JLabel
{
	public final static String DIALOG = "Dialog";

	/**
	 * Fallback font for measuring the underline when neither the label nor its parent has a font.
	 */
	private final static String FONT = DIALOG;
	private final static int STYLE = 0;
	private final static int SIZE = 12;

	private boolean Underlined = false;
	/**
	 * Set by text, font and underline changes so that the next paint recomputes the underline
	 * geometry.
	 */
	private boolean NeedToInitUnderline = true;
	private int UnderlineY;
	private int UnderlineWidth;

	private Color LockedFG = null;
	private Color LockedBG = null;

	public JLABEL(String label)
	{
		super(label);
		setOpaque(false);
	}

	public static JLABEL GetSelfColoredLabel (String txt, Color foregroundColor,Color backgroundColor)
	{
		// The inner class needs an enclosing JLABEL, so a throwaway empty label serves as its
		// outer instance.
		return (new JLABEL("")).new SelfColoredWrapper(txt,foregroundColor,backgroundColor);
	}

	public static JLABEL GetSelfColoredLabel (String txt, SELFCOLOREDI selfColorator)
	{
		return (new JLABEL("")).new SelfColoredWrapper(txt,selfColorator);
	}

	private void InitUnderline()
	{
		Font fontToUse = getFont();
		if (fontToUse==null)
		{
			Component parent = super.getParent();
			if (parent!=null)
			{
				fontToUse = parent.getFont();
			}
			if (fontToUse==null)
			{
				fontToUse = new Font(FONT,STYLE,SIZE);
			}
		}
		FontMetrics metrics = getFontMetrics(fontToUse);
		int ascent = metrics.getAscent();
		// One pixel below the font ascent, measured from the label's top edge.
		UnderlineY = ascent + 1;
		UnderlineWidth = getSize().width;
		NeedToInitUnderline = false;
	}

	public void LockColors (Color foreground, Color background)
	{
		// Both locks are cleared first so the setters below are not blocked by an earlier lock; a
		// null argument leaves that color unlocked.
		LockedFG=null;
		LockedBG=null;
		if (foreground!=null)
		{
			setForeground(foreground);
		}
		if (background!=null)
		{
			setBackground(background);
		}
		LockedFG=foreground;
		LockedBG=background;
	}

	public void paint (Graphics g)
	{   super.paint (g);

		if (Underlined)
		{
			// A width change, for example after a resize, also triggers a recompute so the line
			// spans the new width.
			if (NeedToInitUnderline || UnderlineWidth != getSize().width)
			{   InitUnderline();
			}
			g.drawLine (0, UnderlineY, UnderlineWidth, UnderlineY);
		}
	}


	/**
	 * Any explicit background makes the label opaque; otherwise the color would not be painted.
	 * A locked background ignores the call.
	 */
	public void setBackground(Color newBack)
	{
		if (LockedBG==null)
		{
			super.setBackground(newBack);
			setOpaque(true);
		}
	}

	public void setForeground(Color newFore)
	{
		if (LockedFG==null)
		{
			super.setForeground(newFore);
		}
	}

	public void setFont(Font newFont)
	{   NeedToInitUnderline=true;
		super.setFont(newFont);
	}


	public void setText(String newText)
	{
		// Text that BASUTIL.IsStringSet rejects becomes a single space.
		if (!BASUTIL.IsStringSet(newText))
		{
			newText = " ";
		}
		NeedToInitUnderline=true;
		super.setText(newText);
	}


	public void SetUnderlined(boolean underline)
	{   Underlined=underline;
		NeedToInitUnderline=true;
	}

	public class SelfColoredWrapper extends JLABEL implements SELFCOLOREDI
	{
		private Color SelfColoredFore = null;
		private Color SelfColoredBack = null;
		private SELFCOLOREDI SelfColorator = null;

		private SelfColoredWrapper(String txt, Color foregroundColor,Color backgroundColor)
		{
			super(txt);
			SelfColoredFore = foregroundColor;
			SelfColoredBack = backgroundColor;
		}

		private SelfColoredWrapper(String txt, SELFCOLOREDI selfColorator)
		{
			super(txt);
			SelfColorator = selfColorator;
		}

		/**
		 * A colorator given at construction takes precedence; otherwise returns {foreground,
		 * background}, and either may be null.
		 */
		public Color[] GetColors(Object callingContainer)
		{
			if (SelfColorator!=null)
			{
				return SelfColorator.GetColors(callingContainer);
			} else
			{
				return new Color[]{SelfColoredFore,SelfColoredBack};
			}
		}
	}
}
