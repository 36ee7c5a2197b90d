/*
 * Declares what an undo tracker offers: callbacks that record element adds, attribute changes,
 * removals and reorders, plus calls to undo recorded changes, count them, clear them, and pause or
 * resume recording.
 */
package com.garvilia.xml;

public interface XMLUNDOERATORI
{

	public void ClearChanges();

	public void ElementAdded(XMLELEMENT newElement);

	public void ElementAttributeChanged(String attrName, String oldValue,
		XMLELEMENT modifiedElement);

	public void ElementRemoved(XMLELEMENT removedElement);

	public void ElementReordered( XMLELEMENT reorderedParent, int[] newOrder );

	/****************************************************************************
	 * Gets the number of changes in this undoerator.
	 ****************************************************************************/
	public int GetNumberOfChanges();

	/**
	 * Pair each ToggleOff with a ToggleRestore so that recording resumes.
	 */
	public void ToggleOff();
	public void ToggleRestore();
	public void Undo();


}// end of XMLUNDOERATORI interface
