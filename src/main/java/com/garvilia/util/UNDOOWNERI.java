package com.garvilia.util;

/**
Implemented by all owners of UNDOCHANGE.
*/

public interface UNDOOWNERI
{
/**
Method to provide notice to the owner that a change was added.
*/

public void UndoChangeAdded(UNDOCHANGE change);

/**
Method to provide notice to the owner of the item that an undo was performed.
*/

public void UndoPerformed(UNDOCHANGE change);
}
