package com.garvilia.util;

/**
 * This interface is used to get any messages needing processing from some
 * implementing object that receives messages of any format.
 * 
 **/

public interface MSGRCVRI extends LostConnectionI {

    /**
     * Called when the receiver has some data to give the implementing receiver
     * class.
     * 
     * @param type
     *            A receiver specific integer type.
     *@param data
     *            A byte array containing the initial data.
     */
    public void ProcessRcvdData(int type, byte[] data);
}
