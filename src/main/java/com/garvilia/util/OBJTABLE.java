package com.garvilia.util;

import com.garvilia.util.trace.TRACEI;

import java.util.Enumeration;

/**
 * Data structure for containing objects in a table-like structure. Similar to a
 * spreadsheet, but not a general-purpose spreadsheet.
 * 
 * @see STRINGTABLE
 **/
public class OBJTABLE {
	private static final String CLASS = "OBJTABLE";

	// Use a synchronized Vector to manage storage.
	private VECTOR Rows = new VECTOR();

	private Toolbox Tools;
	protected TRACEI Log;

	/*---------------------------------------------------------------------------*
	 | 
	 | 						Construction 
	 | 
	 *---------------------------------------------------------------------------*/

	/** Creates a new instance of OBJTABLE */
	public OBJTABLE(TRACEI log) {
		Log = log;
		Tools = new Toolbox();
	}

	/*---------------------------------------------------------------------------*
	 | 
	 | 						Public methods 
	 | 
	 *---------------------------------------------------------------------------*/

	/**
	 * Adds the given row of objects to the end of the table.
	 * 
	 * @param rowItems
	 *            May not be null.
	 **/
	public void AddRow(Object[] rowItems) {
		AddRow(rowItems, -1);
	}

	/**
	 * Adds the given row of objects to the table.
	 * 
	 * @param rowItems
	 *            May not be null.
	 * @param insertIdx
	 *            Index of the row to add the new row before. If negative the
	 *            row will be added at the end of the table.
	 **/
	public void AddRow(Object[] rowItems, int insertIdx) {
		BASUTIL.Assert(rowItems != null, "Row items array may not be null.");

		VECTOR row = Tools.CreateRow(insertIdx);
		synchronized (row) {
			for (int i = 0; i < rowItems.length; i++)
				SetItem(row, i, rowItems[i]);
		}
	}

	/** Comparasion function used to order the rows. */
	private int CompareRows(VECTOR row1, VECTOR row2, int[] columnIndices) {
		int rslt = 0;
		for (int i = 0; rslt == 0 && i < columnIndices.length; i++) {
			int idx = columnIndices[i];
			rslt = CompareRows(row1, row2, idx);
		}

		return rslt;
	}

	/**
	 * Compares the two row items at the given column index.
	 **/
	protected int CompareRows(VECTOR row1, VECTOR row2, int columnIdx) {

		String item1 = "";
		String item2 = "";
		if (row1.size() > columnIdx)
			item1 = "" + row1.elementAt(columnIdx);;
		if (row2.size() > columnIdx)
			item2 = "" + row2.elementAt(columnIdx);;

		int rslt = 0;
		if (item1 != null && item2 != null)
			rslt = item1.compareTo(item2);

		return rslt;
	}

	/**
	 * Retrieves the given value in the table.
	 * 
	 * @param rowIdx
	 *            Row of the value if it exists. NULL will be returned if no
	 *            value exists at the given (row,column) index.
	 * @param colIdx
	 *            Column of the value in the table.
	 **/
	public Object GetItem(int rowIdx, int colIdx) {
		Object value = null;
		VECTOR row = Tools.GetRow(rowIdx, false);
		if (row != null)
			value = GetItem(row, colIdx);

		return value;
	}

	/**
	 * Retrieves the given value in the vector.
	 * 
	 * @param row
	 *            Vector to retrieve the value from.
	 * @param colIdx
	 *            Index, negative values are not considered acceptable.
	 **/
	protected Object GetItem(VECTOR row, int colIdx) {
		BASUTIL.Assert(colIdx >= 0, "Column index must be non-negative.");

		Object value = null;
		synchronized (row) {
			value = row.elementAt(colIdx);
		}

		return value;
	}

	/**
	 * Retrieves the row at the given index. A new VECTOR object is created and
	 * returned to avoid synchronization/sharing issues.
	 * 
	 * @param idx
	 *            Index of desired row.
	 * @return Row if found, NULL if not exist.
	 **/
	public VECTOR GetRow(int idx) {
		VECTOR row = null;
		if (idx < GetRowCount()) {
			row = Tools.GetRowCopy(idx);
		}

		return row;
	}

	/**
	 * Number of rows in the table.
	 **/
	public int GetRowCount() {
		int size = 0;
		synchronized (Rows) {
			size = Rows.size();
		}
		return size;
	}

	/**
	 * Returns an iterator on the collection of rows.
	 **/
	public Enumeration GetRows() {
		return GetRows(true);
	}

	/**
	 * Returns an iterator on the collection of rows.
	 * 
	 * @param copyRowVectors
	 *            Iteration would be faster if this were FALSE and the row
	 *            vectors wouldn't have to be cloned, but synchronization would
	 *            become more complicated and the probability of throwing
	 *            exceptions would increase dramatically. For stability and code
	 *            correctness this set to TRUE be default since copy row vectors
	 *            can be retrieved using {@link #GetRow(int)}.
	 **/
	protected Enumeration GetRows(boolean copyRowVectors) {
		return new RowEnumeration(copyRowVectors);
	}

	/**
	 * Removes the given row from the collection.
	 * 
	 * @param idx
	 *            Index of the row to remove.
	 * 
	 * @return the removed row, or NULL if there wasn't one.
	 **/
	public VECTOR RemoveRow(int idx) {
		return Tools.RemoveRow(idx);
	}

	/**
	 * Sets the value for the given row,column.
	 * 
	 * @param rowIdx
	 *            Non-negative row index.
	 * @param colIdx
	 *            Non-negative column index.
	 **/
	public void SetItem(int rowIdx, int colIdx, Object value) {
		VECTOR row = Tools.GetRow(rowIdx, true);
		SetItem(row, colIdx, value);
	}

	/**
	 * Sets the value for the given row,column. Semantically the same as
	 * {@link #SetItem(int,int,Object)}.
	 * 
	 * @param row
	 *            Vector to set the value in.
	 * @param colIdx
	 *            Index, negative values are not considered acceptable.
	 **/
	protected void SetItem(VECTOR row, int colIdx, Object value) {
		BASUTIL.Assert(colIdx >= 0, "Negative column indices are not allowed.");

		synchronized (row) {
			row.setElementAt(value, colIdx); // Internally performs necessary
			// resizing automatically.
		}
	}

	/**
	 * Same as {@link #Sort(int[])} but for one column only.
	 **/
	public void Sort(int columnIdx) {
		Sort(new int[] { columnIdx });
	}

	/**
	 * Sorts the table.
	 * 
	 * @param columnIndices
	 *            Indices of the columns to sort by. Multiple can be specified
	 *            for secondary, tertiary, etc. column sorting.
	 **/
	public void Sort(int[] columnIndices) {
		new RowSorter(Rows, columnIndices);
	}

	/*---------------------------------------------------------------------------*
	 | 
	 |						Nested classes 
	 | 
	 *---------------------------------------------------------------------------*/

	/**
	 * Allows row enumeration.
	 **/
	private class RowEnumeration implements Enumeration {
		private int CurIdx = 0;
		private boolean CopyRowVectors;

		/**
		 * @param copyRowVectors
		 *            TRUE if returned vectors should be clones of the existing
		 *            row vectors in the table, FALSE returns references (NOTE:
		 *            this is dangerous and should be done only with extreme
		 *            care).
		 **/
		private RowEnumeration(boolean copyRowVectors) {
			CopyRowVectors = copyRowVectors;
		}

		public boolean hasMoreElements() {
			if (CurIdx < GetRowCount())
				return true;
			else
				return false;
		}

		public Object nextElement() {
			int idx = CurIdx++;
			return (CopyRowVectors ? Tools.GetRowCopy(idx) : Tools.GetRow(idx,
					false));
		}

	} // RowEnumeration

	/**
	 * Sorts the rows.
	 **/
	private class RowSorter extends SORTVECT {
		private int[] ColumnIndices;

		private RowSorter(VECTOR rows, int[] columnIndices) {
			super(rows, false);
			ColumnIndices = columnIndices;
			// Sort explicitly once the column indices to sort by are known.
			super.Sort();
		}

		protected int Compare(Object obj1, Object obj2) {
			return CompareRows((VECTOR) obj1, (VECTOR) obj2, ColumnIndices);
		}
	} // RowSorter

	/**
	 * Invokes changes on the table itself. Hides the underlying Vector (model)
	 * so that synchronization can be done safely and simply.
	 * 
	 * It is beyond the scope of this class to support multi-threaded
	 * acess to the table in all methods. The following method have been made
	 * Thread Safe, but other method need to be reviewed for thread safe
	 * operation.
	 * 
	 **/
	private class Toolbox {
		/**
		 * Thread safe methods.
		 **/

		// Synchronization is used because multiple methods will be accessing
		// the same VECTOR instance (Rows).
		private void AddRow(VECTOR row) {
			BASUTIL.Assert(row != null, "Given row may not be null.");
			synchronized (OBJTABLE.this.Rows) {
				OBJTABLE.this.Rows.addElement(row);
			}
		}

		// Synchronization is used because multiple methods will be accessing
		// the same VECTOR instance (Rows).
		private void AddRow(VECTOR row, int idx) {
			BASUTIL.Assert(row != null, "Given row may not be null.");
			synchronized (OBJTABLE.this.Rows) {
				if (RowExists(idx))
					OBJTABLE.this.Rows.insertElementAt(row, idx);
				else
					OBJTABLE.this.Rows.setElementAt(row, idx);
			}
		}

		private VECTOR CreateRow() {
			return CreateRow(-1);
		}

		private VECTOR CreateRow(int idx) {
			VECTOR row = new VECTOR();
			synchronized (OBJTABLE.this.Rows) {
				if (idx < 0)
					AddRow(row);
				else
					AddRow(row, idx);
			}

			return row;
		}

		/**
		 * Retrieves the row at the given index, creating it if requested.
		 * 
		 * @param idx
		 *            Non-negative row index.
		 * @param createIfNotFound
		 *            TRUE to create the row when it does not exist.
		 **/
		public VECTOR GetRow(int idx, boolean createIfNotFound) {
			BASUTIL
					.Assert(
							idx >= 0,
							"Negative row indices are not allowed. (" + idx
									+ ")");

			VECTOR row = null;
			synchronized (OBJTABLE.this.Rows) {
				if (idx < OBJTABLE.this.Rows.size())
					row = (VECTOR) OBJTABLE.this.Rows.elementAt(idx);

				else if (createIfNotFound) {
					row = OBJTABLE.this.Tools.CreateRow(idx);
				}
			}
			return row;
		}

		/**
		 * Creates a clone of the row then returns it.
		 **/
		private VECTOR GetRowCopy(int idx) {
			VECTOR row = GetRow(idx, false);
			VECTOR rowCopy;
			if (row != null) {
				synchronized (row) {
					rowCopy = new VECTOR(row);
				}
			} else
				rowCopy = new VECTOR();
			return rowCopy;
		}

		public VECTOR RemoveRow(int idx) {
			VECTOR existingRow = null;
			synchronized (OBJTABLE.this.Rows) {
				if (RowExists(idx)) {
					existingRow = GetRow(idx, false);
					OBJTABLE.this.Rows.removeElementAt(idx);
				}
			}
			return existingRow;
		}

		private boolean RowExists(int idx) {
			if (GetRow(idx, false) != null)
				return true;
			else
				return false;
		}
	} // Toolbox

}
