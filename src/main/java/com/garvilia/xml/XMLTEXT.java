package com.garvilia.xml;

import com.garvilia.util.BASUTIL;
import com.garvilia.util.MCTRACE;

/***********************************************************************************
 * Represents plain text in a tag.
 * Here is an example of XMLTEXT:  "<tag>This is text</tag>".
 ***********************************************************************************/
public class XMLTEXT extends XMLMODELEMENT
{
	public static final String CLASS = "XMLTEXT";
	public static final boolean DEBUG = false;
	public static final String CONTENTS = "contents";

	private String Text;
	private boolean MultiLine = false;

	/***********************
	  Constructs the object.
	 ***********************/

	/*****************************************************************************
	 * Copy constructor.
	 *****************************************************************************/
	public XMLTEXT(XMLTEXT toCopy)
	{
		super(toCopy);
		SetText(toCopy.Text, false);
	}
	public XMLTEXT(String text, MCTRACE mc)
	{
		this(text, false, mc);
	}
	public XMLTEXT(String text, boolean removeIndentation, MCTRACE mc)
	{
		this(text, removeIndentation, true, mc);
	}

	public XMLTEXT(String text, boolean removeIndentation, boolean isTrimText,
		MCTRACE mc)
	{
		super(CONTENTS, mc);

		text = XMLTOOLS.TranslateToDisplayable(text);

		if (removeIndentation)
			text = RemoveIndent(text, isTrimText);

		SetText(text, false);

		// Fire the text set event outside this class.
		SignalTextSet(Text, null);
	}

	public String GetText()
	{
		return Text;
	}


	/******************************************
	 * Returns true if this text is multiline.
	 ******************************************/
	public boolean IsMultiLine()
	{
		return MultiLine;
	}


	/*****************************************************************************
	 * Removes the left indentation of the text, if any.
	 *****************************************************************************/
	private String RemoveIndent(String text, boolean isTrimText)
	{
		// Compute the whitespace before the first line.
		final int indent;
		final int firstLineStart;
		{
			int indentCount = 0;
			int idx = 0;
			int len = text.length();

			while (idx < len)
			{
				char c = text.charAt(idx);
				if (c == '\n')
					indentCount = 0;
				else if (Character.isWhitespace(c))
					indentCount++;
				else
					break;
				idx++;
			}

			indent = idx < len ? indentCount : 0;
			firstLineStart = idx - indentCount;
		}

		if (indent > 0)
		{
			String indentStr = "\n" + BASUTIL.RepeatChar(' ', indent);

			// Chop the indent off the first line where it was not used by indentStr.
			text = text.substring(0, firstLineStart) + text.substring(firstLineStart + indent);

			// Strip leading space from other lines where it occurs periodically.
			text = BASUTIL.ReplaceAll(text, indentStr, "\n");
		}

		if (isTrimText)
			text = text.trim();

		return text;
	}


	public void SetText(String newText)
	{
		SetText(newText, true);
	}

	public void SetText(String newText, boolean fireEvt)
	{
		String oldText = Text;

		Text = newText;
		MultiLine = false;

		if (Text != null)
		{
			MultiLine = (Text.indexOf("\n") != -1);

			if (!MultiLine)
				MultiLine = (Text.indexOf("\r") != -1);
		}

		// Fire the text set event outside this class.
		if (fireEvt)
			SignalTextSet(newText, oldText);
	}

	/****************************************************************
		Builds a string description of this element suite.
			Parameters:
				indent:    String indentation level for this element.
	   See:
			com.garvilia.xml.XMLELEMENT.ShowElement()
	 ****************************************************************/
	public String ShowElement(String indent, boolean showAll)
	{
		String text;
		if (BASUTIL.IsStringSet(indent))
			text = BASUTIL.ReplaceAll(Text, "\n", "\n" + indent);
		else
			text = Text;

		text = XMLTOOLS.TranslateToStorable(text);

		if (showAll)
			text = "[" + CLASS + "]" + text;

		return text;
	}

	/****************************************************************************
	  Sends event signal outside the containing class.
	 ****************************************************************************/
	private void SignalTextSet(String newText, String oldText)
	{
		try
		{
			ElementTextSet(newText, oldText, this);
		}
		catch (Exception e)
		{
			MC.Trace("Exception not handled during outside call.", e);
		}
	}

	public String toString()
	{
		return Text;
	}

}// end of XMLTEXT class
