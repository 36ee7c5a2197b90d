/*
 * Renders an element tree as indented text, either into a returned string (ShowTree) or straight
 * onto an output stream (StreamTree). Both paths run the same recursion in the inner Toolbox:
 * write the node, recurse into its children with one more SingleIndent, then write the end tag. A
 * parent whose only child is a single-line text node gets its end tag on the same line, without
 * indent. The indent settings and the hasWritten flag are shared by every call on the same writer.
 */
package com.garvilia.xml;

import com.garvilia.util.BASEOBJ;
import com.garvilia.util.MCTRACE;

import java.io.IOException;
import java.io.OutputStream;

public class XMLWRITER extends BASEOBJ
{
	/**
	 * Inner-class helper, so its methods read ForceNoIndent, SingleIndent and hasWritten from this
	 * writer.
	 */
	private Toolbox Tools;
	/**
	 * When true, every level is written with an empty indent, whatever the depth or the node's own
	 * NoIndent flag.
	 */
	private boolean ForceNoIndent;
	private String SingleIndent;
	/**
	 * Used only by the streaming path: a stream cannot be inspected for prior output, so this
	 * tells whether a newline must come before the next element.
	 */
	private boolean hasWritten;


	public XMLWRITER(MCTRACE mc)
	{
		super("XMLWRITER", mc);

		Tools = new Toolbox();

		ForceNoIndent = false;
		SingleIndent = DEFAULT_SINGLE_INDENT;
		hasWritten=false;
	}


	public void SetForceNoIndent(boolean state)
	{
		ForceNoIndent = state;
	}


	/**
	 * The string is appended once per nesting level, so a child at depth 2 is prefixed with it
	 * twice.
	 */
	public void SetIndentSpacing(String indent)
	{
		SingleIndent = indent;
	}


	public String ShowTree(XMLELEMENT xml)
	{
		return ShowTree(xml, false);
	}


	/**
	 * Creates and returns a string representation
	 * of the passed in xml tree.
	 * 
	 * @param xml the XMLELEMENT tree to display
	 * @param showAll forcefully ignores PrintChildren property
	 */
	public String ShowTree(XMLELEMENT xml, boolean showAll)
	{
		String xmlStr = null;

		if (xml != null)
		{
			try
			{
				// Starts at depth zero with an empty buffer; any exception thrown during rendering
				// is logged, and the caller gets null.
				xmlStr = Tools.ShowTree(xml, "", "", showAll);
			}
			catch (Exception e)
			{
				TraceError("Exception while showing tree", e);
				xmlStr = null;
			}
		}
		else
			MC.TraceStack("Given XML element was null.");

		return xmlStr;
	}


	/*
	 * Streams the given XMLELEMENT tree into the given stream.
	 * This method does not handle exceptions; they are passed
	 * on to the caller.
	 */
	public void StreamTree(XMLELEMENT xml, OutputStream os) throws Exception
	{
		Tools.StreamTree(xml, os);
	}


	// 
	// ----- PRIVATE -----
	// 

	private final static String DEFAULT_SINGLE_INDENT = "  ";


	private class Toolbox
	{
		private Toolbox()
			{}


		private String ShowTree(XMLELEMENT x,
											String indent,
											String curTree, boolean showAll)
		{
			// The buffer is seeded with curTree, so output is appended after whatever text was
			// passed in.
			StringBuffer buf = new StringBuffer(curTree);
			ShowTree(x, indent, buf, showAll);
			return buf.toString();
		}


		/*
		 * Writes the given XMLELEMENT tree into the given StringBuffer.
		 */
		private boolean ShowTree(XMLELEMENT x, String indent,
											StringBuffer curTree, boolean showAll)
		{
			String fName = "ShowTree";
			boolean singleText = false;

			if (ForceNoIndent)
				indent = "";

			singleText = ShowTreeNode(x, indent, showAll, curTree);

			// Children are skipped when the node was a single-line text node, or when it does not
			// print children and showAll is off.
			if (!singleText && ((x.GetPrintChildren()) || showAll))
			{
				if (x.GetSubElementCount() != 0 &&
					 ((x.GetPrintableSubElementCount() != 0) || showAll))
				{			
					XMLELEMENT subElement = null;
					int count = x.GetSubElementCount();

					// special case: only 1 subelement
		         singleText = (count == 1);

					for (int i = 0; i < count; i++)
					{
						subElement = x.GetSubElement(i);

						if (subElement != null)
						{
							// Each child's result is ANDed in, so this stays true only when the
							// single child reported itself as single-line text.
							singleText &= ShowTree(subElement,
														  indent + SingleIndent,
														  curTree, showAll);
						}
						else
						{
							MC.TraceError(fName + ": Ignoring null subelement " +
											  "at idx (" + i + ") under element: " + x);
						}
					}

					// For an element with one short text child, the start tag, the text and the
					// end tag share a line; otherwise the end tag goes on a new line at this
					// element's indent. The flag is then cleared, so a closed element never
					// reports itself to its parent as single-line text.
					if (singleText)
					{
						singleText = false;
						indent = "";
					}
					else
					{
						curTree.append('\n');						
					}

					curTree.append(XMLTOOLS.ShowEndTag(x, indent));
				}
			}

			return singleText;
		}


		/*
		 * Writes an XMLELEMENT out to the given StringBuffer.
		 */
		private boolean ShowTreeNode(XMLELEMENT x,
											  String indent,
											  boolean showAll,
											  StringBuffer curTree)
		{
			String retText = "";
			boolean isSingleLineOfText = false;
			String element = "";

			try
			{
				if (x.NoIndent || ForceNoIndent)
					indent = "";

				element = x.ShowElement(indent, showAll);

				if (element.length() == 0)
				{
					// still valid never the less
					retText = "";
				}
				else
				{
					// format text element if single line
					if (x instanceof XMLTEXT)
					{
						XMLTEXT text = (XMLTEXT)x;

						// Single-line text is rendered with no indent and no leading newline, so
						// it follows the start tag directly.
						if (!text.IsMultiLine())
						{
							isSingleLineOfText = true;
							retText = text.ShowElement("", showAll);
						}
					}

					if (!isSingleLineOfText)
					{
						// A newline is written only once the buffer has content, so the output
						// never starts with a blank line.
						if (curTree.length() > 0)
							curTree.append('\n');						

						retText = indent + element;
					}
				}
			}
			catch (Exception e)
			{
				Trace("Exception showing node: " + x, e);
			}

			curTree.append(retText);
			return isSingleLineOfText;
		}


		/*
		 * Writes the given XMLELEMENT tree into the given stream.
		 */
		public void StreamTree(XMLELEMENT xml, OutputStream os) throws Exception
		{
			// Reset on each streaming call, so a writer reused for a second tree does not begin
			// that tree with a newline.
			hasWritten = false;
			StreamTree(xml,
						  "",
						  os, false);
		}


		/*
		 * Writes an XML Tree out to the output stream using indents.
		 */
		private boolean StreamTree(XMLELEMENT x, String indent,
											OutputStream os, boolean showAll) throws IOException
		{
			String fName = "StreamTree";
			boolean singleText = false;

			if (ForceNoIndent)
				indent = "";

			singleText = StreamTreeNode(x, indent, showAll, os);

			if (!singleText && ((x.GetPrintChildren()) || showAll))
			{
				if (x.GetSubElementCount() != 0 &&
					 ((x.GetPrintableSubElementCount() != 0) || showAll))
				{			
					XMLELEMENT subElement = null;
					int count = x.GetSubElementCount();

					// special case: only 1 subelement
		         singleText = (count == 1);

					for (int i = 0; i < count; i++)
					{
						subElement = x.GetSubElement(i);

						if (subElement != null)
						{
							singleText &= StreamTree(subElement,
															 indent + SingleIndent, os, showAll);
						}
						else
						{
							MC.TraceError(fName + ": Ignoring null subelement " +
											  "at idx (" + i + ") under element: " + x);
						}
					}

					if (singleText)
					{
						singleText = false;
						indent = "";
					}
					else
					{
						os.write('\n');
					}

					os.write(XMLTOOLS.ShowEndTag(x, indent).getBytes());
				}
			}

			return singleText;
		}


		private boolean StreamTreeNode(XMLELEMENT x,
												 String indent,
												 boolean showAll,
												 OutputStream os) throws IOException
		{
			String retText = "";
			boolean isSingleLineOfText = false;
			String element = "";

			try
			{
				if (x.NoIndent || ForceNoIndent)
					indent = "";

				element = x.ShowElement(indent, showAll);

				if (element.length() == 0)
				{
					// still valid never the less
					retText = "";
				}
				else
				{
					// format text element if single line
					if (x instanceof XMLTEXT)
					{
						XMLTEXT text = (XMLTEXT)x;

						if (!text.IsMultiLine())
						{
							isSingleLineOfText = true;
							retText = text.ShowElement("", showAll);
						}
					}

					if (!isSingleLineOfText)
					{
						if(hasWritten)
							os.write('\n');						
						else
							hasWritten=true;

						retText = indent + element;
					}
				}
			}
			catch (Exception e)
			{
				Trace("Exception showing node: " + x, e);
				// Any failure while rendering a node is wrapped in an IOException that keeps the
				// original as its cause, and is passed to the caller instead of being swallowed as
				// in the string path.
				IOException ioe = new IOException("Exception showing node: " + x);
				ioe.initCause(e);
				throw ioe;
			}

			// getBytes() without arguments encodes with the platform default charset.
			os.write(retText.getBytes());
			return isSingleLineOfText;
		}


	}	
}
