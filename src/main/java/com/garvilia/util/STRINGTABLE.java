package com.garvilia.util;

import com.garvilia.util.trace.TRACEI;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/***
 *** STRINGTABLE is an OBJTABLE of String items.  Rows can be added using the AddRow methods,
 *** and the contents can be rendered as text with aligned columns.  Items may span several
 *** lines; a row is as tall as its tallest item.
 ***
 *** Columns are zero-indexed so the first column is column 0.
 ***/
public final class STRINGTABLE extends OBJTABLE {
	/***
	 *** Internal Data Members
	 ***/
	// Convenience class.
	private STRINGTABLE.Toolbox Tools;

	// Store details of each column.
	private VECTOR    MaxColumWidth  =  new VECTOR();
	private Map       RowLineCounts  =  new HashMap();

	/***
	 *** Constructors
	 ***/
	public STRINGTABLE(TRACEI mc) {
		super(mc);
		Tools = new Toolbox();
		} // End Constructor

	/***
	 *** Methods
	 ***/
	// Store line count and max width.
	private void AddingItem(VECTOR row, String item, int colIdx) {
		int maxLen       = Tools.GetMaxLength(colIdx);
		int maxLines     = Tools.GetLineCount(row);
		int itemLength   = 0;
		int lineCount    = 1;

		synchronized (MaxColumWidth) {
			if (item != null) {
				String[] lines = STRUTIL.GetLines(item, false);
				lineCount = lines.length;
				for (int i=0; i < lineCount; i++) {
					String line = lines[i];
					itemLength = Math.max(itemLength, line.length());
					}
				}
			else {
				itemLength = "null".length();
				}
			if (itemLength > maxLen) {
				maxLen = itemLength;
				MaxColumWidth.setElementAt(new Integer(maxLen), colIdx);
				}
			if (lineCount > maxLines) {
				RowLineCounts.put(row, new Integer(lineCount));
				}
			}
		} // End AddingItem()

	// Add a row holding a single item.
	public void AddRow(String item) {
		AddRow(new String[] {item});
		} // End AddRow()

	// For convenience.
	public void AddRow(STRINGCOLLECTION rowItems) {
		AddRow(rowItems.GetArray());
		} // End AddRow()

	// For two String per row.
	public void AddRow(String item0, String item1) {
		AddRow(new String[] {item0, item1});
		} // End AddRow()

	public void AddRow(String[] items) {
		super.AddRow(items);
		} // End AddRow()

	public void AddRowList(String commaList) {
		BASUTIL.Assert(commaList != null, "Given list may not be null.");
		AddRow(CONVERT.CommaListToArray(commaList));
		} // End AddRowList()

	// Compare the item at the given column index in the given rows, ignoring case.  A missing
	// column counts as an empty String; if either item is null the rows compare as equal.
	protected int CompareRows(VECTOR row1, VECTOR row2, int columnIdx) {
		String item1 = "";
		String item2 = "";

		if (row1.size() > columnIdx) {
			item1 = (String) row1.elementAt(columnIdx);
			} // End if
		if (row2.size() > columnIdx) {
			item2 = (String) row2.elementAt(columnIdx);
			} // End if
		int rslt = 0;
		if (item1 != null && item2 != null) {
			rslt = STRUTIL.CompareToIgnoreCase(item1, item2);
			} // End if
		return rslt;
		} // End CompareRows()

	// Return a String representation of the table's content.  Columns line up when shown
	// in a monospaced font.
	public String GetTableContents() {
		return GetTableContents("  ");
		} // End GetTableContents()

	// Return a String representation of the table's content, with the given separator
	// between columns.  Columns line up when shown in a monospaced font.
	public String GetTableContents(String columnSep) {
		StringBuffer table = new StringBuffer();
		Enumeration rows = GetRows(false);
		while (rows.hasMoreElements()) {
			if (table.length() > 0) {
				table.append('\n');
				} // End if
			VECTOR row = (VECTOR) rows.nextElement();
			table.append(Tools.FormatRow(row, columnSep));
			} // End while
		return table.toString();
		} // End GetTableContents()

	// Update the column width if necessary.
	protected void SetItem(VECTOR row, int colIdx, Object value) {
		String item = null;
		if (value != null) {
			item = value.toString();
			} // End if
		AddingItem(row, item, colIdx);
		super.SetItem(row, colIdx, value);
		} // End SetItem()

	/***
	 *** Inner Classes
	 ***/
	// Provide access to common stuff.
	private class Toolbox {
		/***
		 *** Private Methods
		 ***/
		// Return the appropriately formatted contents of a line and column.
		private String FormatItem(String item, int curLine, int colIdx,
										  boolean lastColumn) {
			// Parse out the line.
			if (item != null) {
				String[] lines = STRUTIL.GetLines(item, false);
				item = (lines.length > curLine) ? lines[curLine] : "";
				} // End if
			else {
				item = "null";
				} // End else
			// Don't pad the last item.
			String ret = (lastColumn) ? item :
				BASUTIL.Pad(item, GetMaxLength(colIdx), ' ', 2);
			return ret;
			} // End FormatItem()

		// Return a String representation of a row.
		private String FormatRow(VECTOR row, String columnSep) {
			StringBuffer buf = new StringBuffer();

			int numberOfColumns = row.size();
			int numberOfLines = GetLineCount(row);
			for (int curLine = 0; curLine < numberOfLines; curLine++) {
				if (curLine > 0) {
					buf.append("\n");
					} // End if
				for (int i=0; i < numberOfColumns; i++) {
					if (i > 0) {
						buf.append(columnSep);
						} // End if
					String item = null;
					if (row.elementAt(i) != null) {
						item = row.elementAt(i).toString();
						} // End if
					String formattedItem =
						FormatItem(item, curLine, i, i + 1 == numberOfColumns);
					buf.append(formattedItem);
					} // End for
				} // End for
			return buf.toString();
			} // End FormatRow()

		// Return the number of lines the given row spans.
		private int GetLineCount(VECTOR row) {
			Integer count  =  (Integer) RowLineCounts.get(row);
			return  (count != null) ? count : 1;
			} // End GetLineCount()

		// Return the max width of the given column.
		private int GetMaxLength(int colIdx) {
			int maxLen = 0;
			Integer max = (Integer) MaxColumWidth.elementAt(colIdx);
			if (max != null) {
				maxLen = max.intValue();
				} // End if
			return maxLen;
			} // End GetMaxLength()

		} // End Inner Class Toolbox

	} // End class STRINGTABLE
