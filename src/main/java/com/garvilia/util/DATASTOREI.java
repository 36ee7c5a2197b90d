/*
 * Declares a store that maps string IDs to arbitrary objects, read with GetDataItem and written
 * with SetDataItem.
 */
package com.garvilia.util;

public interface DATASTOREI{


	/**
	 *  Gets the DataItem for the given ID
	 *
	 * @param  ID  unique identifier
	 * @return     DataItem
	 */
	public Object GetDataItem(String ID);


	/**
	 *  Sets the DataItem for the given ID
	 *
	 * @param  ID    unique identifier
	 * @param  item  DataItem to store
	 */
	public void SetDataItem(String ID, Object item);

}
