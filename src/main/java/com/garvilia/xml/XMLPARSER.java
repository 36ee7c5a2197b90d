/*
 * Parses an XML string held in memory into a sequence of callbacks on an XMLHNDLR handler, in
 * document order. DoParse first has XMLFileTokenizer cut the whole string into a list of typed
 * tokens: start tag, end tag, processing instruction, comment, CDATA, doctype and text. It then
 * feeds each token to a new XMLElementProcessor, which strips the token's marker, pulls out the
 * name, namespace prefix and attributes, and calls the matching handler method. The source and
 * handler must be set before DoParse; the three-argument constructor sets both and parses at once.
 * Handler exceptions are traced per token and parsing goes on, while a tag whose last character
 * before '>' is a dash aborts the whole parse.
 */
package com.garvilia.xml;

import com.garvilia.util.BASUTIL;
import com.garvilia.util.MCTRACE;

import java.util.Vector;

public class XMLPARSER {
	private static final boolean DEBUG = false;
	private static final boolean DEBUG_TIMES = false;
	private static final String CLASS = "XMLPARSER";

	public static final char APOS = '\'';
	public static final char QUOTE = '"';
	public static final char INDICATOR_END = '/';
	public static final char INDICATOR_PI = '?';
	public static final char TAG_OPEN = '<';
	public static final char TAG_CLOSE = '>';

	/**
	 * The *_INDICATOR forms lack the leading '<' because AddToken strips it from every token; the
	 * *_START forms are matched against the raw contents.
	 */
	private static final String COMMENT_INDICATOR = "!--";
	private static final String COMMENT_START = "<!--";
	private static final String COMMENT_END = "-->";
	private static final String CDATA_INDICATOR = "![CDATA[";
	private static final String CDATA_START = "<![CDATA[";
	private static final String CDATA_END = "]]>";
	private static final String DOC_TYPE = "!DOCTYPE";
	/**
	 * The empty string forces string concatenation, giving "/>"; adding the two chars alone would
	 * produce their int sum.
	 */
	private static final String SINGLE_TAG = INDICATOR_END + "" + TAG_CLOSE;

	// Processing instructions.
	public static final String PI_CTC_PREFIX = "ctc";
	public static final String PI_Define = "ctcDefine";
	public static final String PI_Define_ATTR_Attribute = "Attribute";
	public static final String PI_Define_ATTR_Value = "Value";
	public static final String PI_Define_VariableStart = "${";
	public static final String PI_Define_VariableEnd = "}";

	/**
	 * Receives every callback; DoParse only traces when this is null.
	 */
	private XMLHNDLR Handler;
	/**
	 * The whole document text, tokenized in one pass each time DoParse runs.
	 */
	private String FileContents;
	private ATTS Atts;

	private final static String IGNORED = "";

	/**
	 * Token type codes stored in XMLToken.Type; the tokenizer assigns them and XMLElementProcessor
	 * turns each into one boolean flag.
	 */
	private static final int START_ELEMENT = 0;
	private static final int END_ELEMENT = 1;
	private static final int TEXT = 2;
	private static final int COMMENT = 3;
	private static final int PROCESS_INSTRUCTION = 4;
	private static final int XMLTOKEN_DOC_TYPE = 5;
	private static final int CDATA = 6;

	/**
	 * DoParse traces through this on every path, so it must be non-null.
	 */
	private MCTRACE MC;

	/**
	 * Leaves source and handler unset; call SetSource and SetContentHandler before DoParse.
	 */
	public XMLPARSER(MCTRACE mc) {
		MC = mc;
		InitializeAtts();
	}

	/**
	 * Parses immediately, so the handler has received every callback before the constructor
	 * returns; an exception raised while tokenizing escapes from here.
	 */
	public XMLPARSER(String xmlFileContents, XMLHNDLR handler, MCTRACE mc) throws Exception {
		MC = mc;
		SetSource(xmlFileContents);
		SetContentHandler(handler);
		InitializeAtts();
		DoParse();
	}

	/**
	 * Tokenizing finishes completely before the first callback, so an exception from the tokenizer
	 * reaches the caller before the handler has seen any token.
	 */
	public void DoParse() throws Exception {
		String fName = CLASS + ".DoParse: ";
		if (Handler != null) {
			XMLFileTokenizer tokens = new XMLFileTokenizer(FileContents);
			// Timing starts after the tokenizer is built, so the traced time covers only token
			// processing and handler callbacks.
			long startTime = BASUTIL.GetCurTimeMS();
			int count = 0;
			while (tokens.hasMoreTokens()) {
				ProcessElement(tokens.nextToken());
				count++;
			}
			long endTime = BASUTIL.GetCurTimeMS();
			MC.Trace(fName + count + " Tokens processed in " + (endTime - startTime) + "ms!");
		} else {
			MC.TraceStack(fName + "Handler was null; unable to parse. ");
		}
	}

	/**
	 * Returns the index of the first '>' that is not inside quotes, so a value like a="x>y"
	 * does not end the tag. A quoted section ends only at the same quote character that opened it. With no closing '>', the
	 * result is the string length, not -1.
	 */
	private int FindTagEnd(String contents, int pos) {
		int end = pos;
		int len = contents.length();
		boolean inQuotes = false;
		char quoteChar = QUOTE;

		while (end != -1 && end < len) {
			char c = contents.charAt(end);
			if (c == TAG_CLOSE && inQuotes == false) {
				// We found the end of the tag.
				break;
			}

			// Example: in a='x>y'> the first '>' is skipped because the apostrophe opened a quote,
			// and a double quote inside that apostrophe quote would not close it.
			if (inQuotes == false && (c == QUOTE || c == APOS)) {
				// Currently in a string.
				inQuotes = true;
				quoteChar = c;
			} else if (inQuotes && c == quoteChar) {
				inQuotes = false;
			}
			end++;
		}

		// We should not find a dash before a tag end,
		// if we hit this test it indicates we
		// either haven't gotten past this as an
		// unterminated comment or didn't properly
		// overcome a comment.
		if (end != -1) {
			// With no closing '>', end equals the length, so the dash test reads the string's last
			// character. Tokenize lets this exception escape and ends the parse, while
			// ExtractTail's call sits under Processor's catch.
			if (end > 0) {
				if (contents.charAt(end - 1) == '-') {
					throw new RuntimeException(CLASS
							+ ".FindTagEnd: Comment found inside a tag: " + contents.substring(pos, end));
				}
			}
		} else {
			MC.TraceError(CLASS
					+ ".FindTagEnd: Unable to find a tag closing.");
		}

		return end;
	}

	/**
	 * Unlike the start, end and PI wrappers, this one does not catch; an exception here reaches
	 * Processor's catch, which traces it the same way.
	 */
	private void HandleCDATA(String text) {
		Handler.AppendCDATA(text);
	}

	private void HandleComment(String comment) {
		Handler.AppendComment(comment);
	}

	private void HandleDocType(String docType) {
		MC.TraceCall(CLASS + ".HandleDocType: ( " + docType + " )");
		Handler.DocType(docType);
	}

	/**
	 * Handler exceptions are traced here, so one bad element does not stop the remaining tokens.
	 */
	private void HandleEndElement(String nameSpace, String localName, String rawName) {
		String fName = CLASS + ".HandleEndElement: ";

		try {
			Handler.endElement(nameSpace, localName, rawName);
		} catch (Exception e) {
			MC.Trace(fName, e);
		}
	}

	private void HandleProcessingInstruction(String localName, ATTS atts) {
		String fName = CLASS + ".HandleProcessingInstruction: ";

		try {
			Handler.ProcessingInstruction(localName, atts);
		} catch (Exception e) {
			MC.Trace(fName, e);
		}
	}

	private void HandleStartElement(String nameSpace, String localName, String rawName, ATTS atts) {
		String fName = CLASS + ".HandleStartElement: ";

		try {
			Handler.startElement(nameSpace, localName, rawName, atts);
		} catch (Exception e) {
			MC.Trace(fName, e);
		}
	}

	private void HandleText(String text) {
		Handler.AppendText(text);
	}

	private void InitializeAtts() {
		Atts = new ATTS();
	}

	private void ProcessElement(XMLToken element) {
		// The processor does all of its work in the constructor.
		new XMLElementProcessor(element);
	}

	/**
	 * The setters only store their argument; nothing is parsed until DoParse runs.
	 */
	public void SetContentHandler(XMLHNDLR handler) {
		Handler = handler;
	}

	public void SetSource(String contents) {
		FileContents = contents;
	}

	/**
	 * One instance per token, so its flags and fields start fresh each time: NamespaceURI stays
	 * null for an unprefixed name and SingleElement stays false unless ExtractTail sets it. The
	 * constructor strips the token's marker and hands the rest to Processor, which chooses one
	 * Process method from the flags.
	 */
	private class XMLElementProcessor {
		private final String SUB_CLASS = CLASS + ".XMLElementProcessor";
		private final String NAME_SPACE = IGNORED;
		/**
		 * Every start and end callback receives this constant as rawName.
		 */
		private final String RAW_NAME = IGNORED;

		public boolean Comment;
		public boolean DocType;
		public boolean EndTag;
		public boolean ProcessInstruction;
		public boolean SingleElement;
		public boolean IsText;
		public boolean IsCDATA;
		public String NamespaceURI;	
		public String LocalName;
		public ATTS PAtts;
		public String Text;

		public XMLElementProcessor(XMLToken token) {
			String element = token.Token;

			// An empty token is only traced; no callback fires for it.
			if (element != null && element.length() > 0) {
				EndTag = (token.Type == END_ELEMENT);
				ProcessInstruction = (token.Type == PROCESS_INSTRUCTION);
				Comment = (token.Type == COMMENT);
				DocType = (token.Type == XMLTOKEN_DOC_TYPE);
				IsText = (token.Type == TEXT);
				IsCDATA = (token.Type == CDATA);

				// Cut off the front of the token.
				if (Comment) {
					// Example: "!-- note -->" becomes " note -->"; ProcessComment then cuts at the
					// terminator.
					element = element.substring(COMMENT_INDICATOR.length());
				} else if (IsCDATA) {
					// Example: "![CDATA[x]]>" becomes "x]]>".
					element = element.substring(CDATA_INDICATOR.length());
				} else {
					// This will cut off the indicator for end tags
					// and processing instructions, i.e. "/" or "?".
					if (EndTag || ProcessInstruction) {
						// Example: "/a>" becomes "a>", and "?xml v='1'?>" becomes "xml v='1'?>".
						element = element.substring(1);
					} else {
						if (DocType) {
							// Example: "!DOCTYPE html>" becomes " html>".
							element = element.substring(DOC_TYPE.length());
						}
					}
				}

				Processor(element);
			} else {
				MC.Trace(SUB_CLASS + ".Init: "
						+ "Element is incomplete. ( " + element + " )");
			}
		}

		/**
		 * Walks name=value pairs left to right: the name is everything up to the next '=', the
		 * value comes from FindAttrValue, and the next pair starts one past the value's end index,
		 * which for a quoted value skips the closing quote. It stops at the first pair with no '='
		 * or with an unclosed quote, keeping the pairs already read. Example: "b='1' c=2" yields
		 * b=1 at bounds 3..4, then c=2 at 8..9.
		 */
		private void ExtractAtts(String element) {
			String fName = SUB_CLASS + ".ExtractAtts";

			element = element.trim();
			PAtts = new ATTS();

			int endIdx = 1;
			int[] idxs;

			for (int startIdx = 0; startIdx < element.length(); startIdx = idxs[1] + 1) {
				startIdx = FindAfterWhiteSpace(startIdx, element);
				endIdx = FindAttrName(startIdx, element);

				if (endIdx == -1) {
					break;
				}

				// Trimming lets a space before '=' as in a = 'x' still give the name a.
				String name = element.substring(startIdx, endIdx).trim();

				// Do not include the equals sign.
				startIdx = endIdx + 1;
				idxs = FindAttrValue(startIdx, element);

				if (idxs[0] == -1 || idxs[1] == -1) {
					MC.Trace(fName + ": Error retrieving attribute: name=( "
									+ name + " ) value idxs=(" + idxs[0] + "," + idxs[1]
									+ ")");
					break;
				}

				String value = element.substring(idxs[0], idxs[1]);

				XMLATTRIBUTE attribute = new XMLATTRIBUTE(
						name,
						value,
						0);

				PAtts.Add(attribute);
			}
		}

		/**
		 * The name ends at the earliest of the first space, the first "/>" or the first '>', with
		 * '>' only considered when "/>" is not ahead of the space. It sets LocalName, splits a
		 * prefix such as x:item into NamespaceURI "x" and LocalName "item", and returns the
		 * trimmed rest. Example: "item id='3'/>" gives LocalName "item" and returns "id='3'/>".
		 */
		private String ExtractLocalName(String element) {
			String fName = SUB_CLASS + ".ExtractLocalName";
			element = element.trim();

			int endLocalIdx = -1;
			int startLocalIdx = 0;

			int firstSpace = element.indexOf(" ");
			int endSlash = element.indexOf(SINGLE_TAG);
			int endBracket = element.indexOf(TAG_CLOSE);

			if (firstSpace == -1) {
				firstSpace = Integer.MAX_VALUE;
			}
			if (endSlash == -1) {
				endSlash = Integer.MAX_VALUE;
			}
			if (endBracket == -1) {
				endBracket = Integer.MAX_VALUE;
			}

			endLocalIdx = firstSpace;

			if (endSlash < endLocalIdx) {
				endLocalIdx = endSlash;
			} else {
				if (endBracket < endLocalIdx) {
					endLocalIdx = endBracket;
				}
			}

			// With none of the three terminators present, LocalName stays unset and the whole
			// trimmed element is returned.
			if (endLocalIdx != Integer.MAX_VALUE) {
				LocalName = element.substring(startLocalIdx, endLocalIdx);
				element = element.substring(endLocalIdx);

				// Take care of namespaces.
				int nameSpaceSepIdx = LocalName.indexOf(":");

				if (nameSpaceSepIdx != -1) {
					BASUTIL.Assert(nameSpaceSepIdx + 1 < LocalName.length(),
							"Namespace indicator found at end of name: ( "
									+ LocalName + " )");
					NamespaceURI = LocalName.substring(0, nameSpaceSepIdx);
					LocalName = LocalName.substring(nameSpaceSepIdx + 1);
				}
			} else {
				MC.Trace(fName + ": unable to find tag closing for element ( "
						+ element + " )");
			}
			element = element.trim();

			return element;
		}

		/**
		 * Cuts the attribute section off at the tag end. Text after the unquoted '>' goes to Text,
		 * but Tokenize ends each tag token at that same '>', so nothing normally follows it. The
		 * first "/>" marks a self-closing tag and becomes the cut point; otherwise the cut is at
		 * '>'. Example: "id='3'/>" returns "id='3'" with SingleElement true, and ">" returns "".
		 */
		private String ExtractTail(String element) throws Exception {
			String fName = SUB_CLASS + ".ExtractTail";
			// Remove the end indicators.
			int closeIdx = FindTagEnd(element, 0);

			int afterCloseIdx = closeIdx + 1;

			if (afterCloseIdx < element.length()) {
				String text = element.substring(afterCloseIdx).trim();
				if (text.length() > 0) {
					// We found some text after the tag close.
					this.Text = text;
				}
			}

			// Also cut off '/'
			int tailIdx = element.indexOf(SINGLE_TAG);

			if (tailIdx == -1) {
				tailIdx = closeIdx;
			} else {
				SingleElement = true;
			}

			element = element.substring(0, tailIdx);
			return element;
		}

		/**
		 * Returns the first non-whitespace index at or after startIdx.
		 */
		private int FindAfterWhiteSpace(int startIdx, String element) {
			char startChar = element.charAt(startIdx);
			int start = startIdx;

			while (Character.isWhitespace(startChar) && startIdx < element.length()) {
				startIdx++;
				startChar = element.charAt(startIdx);
			}
			return startIdx;
		}

		/**
		 * Returns the index of the next '=', or -1, which ends the loop in ExtractAtts; any text
		 * before the '=' becomes part of the name.
		 */
		private int FindAttrName(int startIdx, String element) {
			int endIdx = element.indexOf("=", startIdx);

			return endIdx;
		}

		/**
		 * Returns {start, end} as substring bounds. A quoted value starts after the opening quote
		 * and ends at the next matching quote, with end -1 when there is none. An unquoted value
		 * runs until whitespace, '/', '>' or the end of the string. Example: for "x=abc/>"
		 * starting at 2 the result is {2,5}.
		 */
		private int[] FindAttrValue(int startIdx, String element) {
			int frontIdx = startIdx;
			int rearIdx = -1;
			char frontChar = ' ';

			// Find the beginning quote char.
			while (frontIdx < element.length()) {
				frontChar = element.charAt(frontIdx);

				if (Character.isWhitespace(frontChar) == false) {
					break;
				}
				frontIdx++;
			}

			if (frontChar == APOS || frontChar == QUOTE) {
				frontIdx++;
				rearIdx = element.indexOf(frontChar, frontIdx);
			} else {
				rearIdx = frontIdx;

				// We didn't start with a quote, we are most likely
				// looking at an attribute without quotes, the attribute
				// is terminated by any white space char.
				char rearChar;

				do {
					rearIdx++;
					// Reading past the end yields a space, so an unquoted value ends at the string
					// length.
					rearChar = rearIdx < element.length() ? element.charAt(rearIdx) : ' ';
				} while (Character.isWhitespace(rearChar) == false
						&& rearChar != INDICATOR_END
						&& rearChar != TAG_CLOSE);
			}

			int[] ret = new int[2];

			ret[0] = frontIdx;
			ret[1] = rearIdx;

			return ret;
		}

		/**
		 * Everything up to the first "]]>" goes to the handler as is; with no terminator the whole
		 * rest is passed on after a trace.
		 */
		private void ProcessCDATA(String text) {
			// Cut off the tail of the cdata
			int endCDATAIdx = text.indexOf("]]>");

			if (endCDATAIdx != -1) {
				text = text.substring(0, endCDATAIdx);
			} else {
				MC.Trace(CLASS
						+ ".XMLElementProcessor.ProcessCDATA: "
						+ "Single line cdata is missing end cdata indicator. ( "
						+ text + " )");
			}

			HandleCDATA(text);
		}

		/**
		 * Cuts at the first "-->"; with no terminator the whole rest is passed on after a trace.
		 */
		private void ProcessComment(String element) {
			int endCommentIdx = element.indexOf(COMMENT_END);
			if (endCommentIdx != -1) {
				element = element.substring(0, endCommentIdx);
			} else {
				MC.Trace(CLASS
						+ ".XMLElementProcessor.ProcessComment: "
						+ "Single line comment is missing end comment indicator. ( "
						+ element + " )");
				element = element.substring(0);
			}

			HandleComment(element);
		}

		/**
		 * Drops the final '>' and trims, so " html>" yields "html".
		 */
		private void ProcessDocType(String docType) {
			docType = docType.substring(0, docType.length() - 1);
			HandleDocType(docType.trim());
		}

		/**
		 * End tags only need the name. Start tags must run ExtractTail before ExtractAtts, because
		 * it removes the "/>" or '>' and sets SingleElement, which the check below reads to send
		 * the matching end callback right after the start for a self-closing tag such as br/.
		 */
		private void ProcessElement(String element) throws Exception {
			element = element.trim();
			element = ExtractLocalName(element);
			if (EndTag == false) {
				element = ExtractTail(element);
				ExtractAtts(element);
				HandleStartElement(NamespaceURI, LocalName, RAW_NAME, PAtts);
			}

			if (EndTag || SingleElement) {
				HandleEndElement(NamespaceURI, LocalName, RAW_NAME);
			}
		}

		/**
		 * Processing instructions skip ExtractTail, so the trailing "?>" stays in the attribute
		 * text, and ExtractAtts stops there because no '=' follows. Example: "xml version='1.0'?>"
		 * gives the name xml and one attribute version=1.0.
		 */
		private void ProcessProcessingInstruction(String element) {
			element = ExtractLocalName(element);
			ExtractAtts(element);
			HandleProcessingInstruction(LocalName, PAtts);
		}

		private void ProcessText(String text) {
			HandleText(text);
		}

		/**
		 * Exactly one branch runs per token; START_ELEMENT and END_ELEMENT both fall through to
		 * ProcessElement. Any Exception from extraction or from the handler is traced here, and
		 * DoParse moves on to the next token.
		 */
		private void Processor(String element) {
			try {
				if (Comment) {
					ProcessComment(element);
				} else if (DocType) {
					ProcessDocType(element);
				} else if (ProcessInstruction) {
					ProcessProcessingInstruction(element);
				} else if (IsText) {
					ProcessText(element);
				} else if (IsCDATA) {
					ProcessCDATA(element);
				} else {
					ProcessElement(element);
				}
			} catch (Exception e) {
				MC.Trace(SUB_CLASS + ".Processor", e);
			}
		}

		private String RemoveQuotes(String value) {
			String fName = SUB_CLASS + ".RemoveQuotes";

			value = value.trim();

			if (value.length() > 0) {
				int lastCharIdx = value.length() - 1;
				char front = value.charAt(0);
				char back = value.charAt(lastCharIdx);

				if (front == APOS || front == QUOTE) {
					value = value.substring(1);
				} else {
					MC.Trace(fName + ": attribute did not start with a quote. ( " + value + " )");
				}

				if (back == APOS || back == QUOTE) {
					value = value.substring(0, lastCharIdx);
				} else {
					MC.Trace(fName + ": attribute did not end with a quote. ( " + value + " )");
				}

				int singleIdx = value.indexOf(APOS);
				int doubleIdx = value.indexOf(QUOTE);
				boolean quotesFound = false;
				String oldValue = value;

				while (singleIdx != -1 || doubleIdx != -1) {
					if (singleIdx != -1) {
						value = value.substring(0, singleIdx) + APOS + value.substring(singleIdx + 1);
					}
					if (singleIdx != -1) {
						value = value.substring(0, doubleIdx) + QUOTE + value.substring(doubleIdx + 1);
					}
					singleIdx = value.indexOf(APOS);
					doubleIdx = value.indexOf(QUOTE);
					quotesFound = true;
				}

				if (quotesFound) {
					MC.Trace(fName + ": Embedded quotes found inside value.\nOld Value: " + oldValue + "\nNew Value: " + value);
				}
			}

			return value;
		}
	}

	/**
	 * Splits the whole string into XMLToken objects once, in the constructor, then serves them in
	 * order through hasMoreTokens and nextToken. Tag, comment and CDATA tokens keep their closing
	 * marker but lose the leading '<'.
	 */
	private class XMLFileTokenizer {
		private final String SUB_CLASS = CLASS + ".XMLFileTokenizer";
		private Vector Tokens = new Vector();
		private int CurrentToken = 0;
		private StringBuffer Cur = new StringBuffer();
		private String Contents;

		public XMLFileTokenizer(String contents) throws Exception {
			Contents = contents;
			Tokenize();
		}

		private void AddText(String text) {
			AddToken(text, TEXT);
		}

		/**
		 * openIdx normally points at '<', which is dropped so the token starts with its indicator;
		 * endIdx is exclusive. Example: "<a b='1'>" at 0 with end 9 yields "a b='1'>". A substring
		 * failure is traced and that token is dropped.
		 */
		private void AddToken(int openIdx, int endIdx, int type) {
			String fName = CLASS
					+ ".AddToken: ";

			if ( Contents.charAt(openIdx) == TAG_OPEN) {
				openIdx++;
			}
			try {
				String tokenStr = Contents.substring(openIdx, endIdx);

				AddToken(tokenStr, type);
			} catch (Exception e) {
				MC.Trace(fName + "Error forming token string " + "open,close: ("
						+ openIdx + "," + endIdx + ") for contents: "
						+ Contents);
			}
		}

		/**
		 * A token starting with "!DOCTYPE" is reclassified whatever type the caller passed, text
		 * included; Tokenize reaches here with START_ELEMENT for such tags.
		 */
		private void AddToken(String tokenStr, int type) {
			if (tokenStr.startsWith(DOC_TYPE)) {
				type = XMLTOKEN_DOC_TYPE;
			}

			XMLToken token = new XMLToken(tokenStr, type);

			Tokens.addElement(token);
		}

		public int countTokens() {
			return Tokens.size();
		}

		/**
		 * Returns the index of the first char of "]]>", or -1; Tokenize adds the terminator's
		 * length.
		 */
		private int FindCDATAEnd(int pos) {
			int end = Contents.indexOf(CDATA_END, pos +  CDATA_START.length());			
			return end;
		}

		/**
		 * Starting past "<!--" keeps "<!-->" from ending at its own dashes, so a later "-->" is
		 * found instead.
		 */
		private int FindCommentEnd(int pos) {
			int end = Contents.indexOf(COMMENT_END, pos + COMMENT_START.length());
			return end;
		}

		/**
		 * Text between startIdx and the next '<' becomes a TEXT token ahead of that tag; when no
		 * '<' follows, the remaining text yields no token and -1 ends Tokenize.
		 */
		private int FindTagStartAndHandleText(int startIdx) {
			int nextTagIdx = Contents.indexOf(TAG_OPEN, startIdx);

			if (nextTagIdx != -1) {
				LookForText(startIdx, nextTagIdx);
			}
			return nextTagIdx;
		}

		public boolean hasMoreTokens() {
			if (CurrentToken < Tokens.size()) {
				return true;
			}

			return false;
		}

		/**
		 * The length test ensures pos+8, the last index read, exists; pos points at '<'.
		 */
		private boolean IsCDATA(int pos) {
			if (pos + CDATA_INDICATOR.length() < Contents.length()) {

				// <![CDATA[
				if (Contents.charAt(pos + 1) == '!'
						&& Contents.charAt(pos + 2) == '['
						&& Contents.charAt(pos + 3) == 'C'
						&& Contents.charAt(pos + 4) == 'D'
						&& Contents.charAt(pos + 5) == 'A'
						&& Contents.charAt(pos + 6) == 'T'
						&& Contents.charAt(pos + 7) == 'A'
						&& Contents.charAt(pos + 8) == '[') {
					return true;
				} else {
					return false;		
					}
			} else {
				return false;
				}
		}

		/**
		 * Tokenize checks this before IsCDATA; the length test ensures pos+3, the last index read,
		 * exists.
		 */
		private boolean IsComment(int pos) {
			// We found a tag, look for comments.
			if (pos + COMMENT_INDICATOR.length() < Contents.length()) {
				// <!--
				if (Contents.charAt(pos + 1) == '!'
						&& Contents.charAt(pos + 2) == '-'
						&& Contents.charAt(pos + 3) == '-') {
					return true;
				} else {
					return false;
					}

			} else {
				return false;
				}
		}

		/**
		 * Whitespace-only runs between tags produce no token. Other text is kept as is, except
		 * that one leading "\n" is dropped when the trimmed text has more than one char. Example:
		 * "\n  hi" becomes "  hi", while "\nx" stays whole.
		 */
		private void LookForText(int startIdx, int endIdx) {
			String text = Contents.substring(startIdx, endIdx);
			int len = text.trim().length();

			if (len > 0) {
				if (len > 1 && text.startsWith("\n")) {
					// Strip the leading line break.
					text = text.substring(1);
				}
				AddText(text);
			}
		}

		/**
		 * Returns null once the list is exhausted; DoParse checks hasMoreTokens first.
		 */
		public XMLToken nextToken() {
			XMLToken ret = null;

			if (hasMoreTokens()) {
				ret = (XMLToken)Tokens.elementAt(CurrentToken);
				CurrentToken++;
			}
			return ret;
		}

		/**
		 * At the top of each pass pos is the index of a '<'. Each pass finds the token's exclusive
		 * end, adds the token, then emits any text up to the next '<'. An unclosed comment or
		 * CDATA takes the rest of the string as one token and stops the loop; an exception from
		 * FindTagEnd escapes to the caller.
		 */
		private void Tokenize() throws Exception {
			String fName = SUB_CLASS + ".Tokenize: ";
			BASUTIL.GetCurTimeMS();
			int pos = FindTagStartAndHandleText(0);
			int len = Contents.length();

			while (pos != -1 && pos < len) {
				int end;

				int type;

				// Tokenize a Comment?
				if (IsComment(pos)) {
					end = FindCommentEnd(pos);
					type = COMMENT;

					if (end != -1) {
						// end now points just past "-->". Example: for "<!--x-->" at 0,
						// FindCommentEnd returns 5 and end becomes 8.
						end = end + COMMENT_END.length();
					} else {
						MC.TraceError(fName
								+ "Un-ended comment encountered at ( " + pos
								+ " ) Sub String: ( "
								+ Contents.substring(pos) + " )");
						// Include the defective
						// comment as a token.
						AddToken(pos, Contents.length(), type);
						break;
					}

				} else {
					// Tokenize a CDATA?
					if (IsCDATA(pos)) {
						end = FindCDATAEnd(pos);	
						type = CDATA;

						if (end != -1) {
							end = end + CDATA_END.length();
						} else {
							MC.TraceError(fName
									+ "Un-ended comment encountered at ( " + pos
									+ " ) Sub String: ( "
									+ Contents.substring(pos) + " )");
							// Include the defective
							// CDATA as a token.
							AddToken(pos, Contents.length(), type);
							break;
						}
					} else {
						end = FindTagEnd(Contents, pos);
						// end now holds the index of the tag's closing
						// character. Now find if this tag is an end,
						// beginning, or PI.
						char firstChar = pos + 1 < len ? Contents.charAt(pos + 1) : TAG_OPEN;

						if (firstChar == INDICATOR_END) {
							type = END_ELEMENT;
						} else {
							if (firstChar == INDICATOR_PI) {
								type = PROCESS_INSTRUCTION;
							} else {
								type = START_ELEMENT;
							}
						}

						// When no '>' exists FindTagEnd returns the length, so end becomes
						// length+1 and AddToken's substring fails, dropping that token with a
						// trace.
						if (end != -1) {
							// Don't cut off the '>' char.
							end++;
						}
						else {
							MC.TraceError(fName
									+ "Un-ended tag encountered at ( " + pos
									+ " )");
							// Don't bother trying to recover the tag,
							// abort tokenizing the text area.
							break;
						}
					}
				}
				if (pos != -1) {
					AddToken(pos, end, type);
				} else {
					break;
				}

				// Resuming at end means any text after the closing marker is examined next.
				pos = FindTagStartAndHandleText(end);
			}
			BASUTIL.GetCurTimeMS();
		}
	}

	/**
	 * Holds the token text without its leading '<' and one of the type codes; toString returns the
	 * text for trace output.
	 */
	private class XMLToken {
		public int Type;
		public String Token;

		public XMLToken(String token, int type) {
			Type = type;
			Token = token;
		}

		@Override
		public String toString() {
			return Token;
		}
	}
}
