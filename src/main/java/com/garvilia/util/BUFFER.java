/*
 * Holds a byte array whose first Len bytes are in use, with any room beyond Len kept spare.
 * Appends copy into that spare room, or otherwise replace Data with a larger array. Remove shifts
 * the remaining bytes to the front, so callers read data from the start.
 */
package com.garvilia.util;

import com.garvilia.util.trace.TRACEI;

public class BUFFER
{
	static final boolean DEBUG = false;
	
	public byte[] Data;
	public int    Len;
	
	public BUFFER(int sz)
	{
		Data = new byte[sz];
		Len  = 0;
	}
	
	public BUFFER(byte buf[], int len)
	{
		// The caller's array is kept, not copied, so later writes through either reference are
		// visible to both.
		Data = buf;
		Len  = len;
	}
	
	public void Append(int b, TRACEI mc)
	{
		Append((byte)b, mc);
	}
	
	public void Append(byte b, TRACEI mc)
	{
		if (GetBufferSize() >= Len+1)
		{
			Data[Len]=b;
			Len++;
		}
		else
		{
			byte buff[] = new byte[1];
			buff[0]=b;
			Append(buff, 1, mc);
		}
	}
	
	public void Append(byte[] buff, int buffLen, TRACEI mc)
	{
		Append(buff, 0, buffLen, mc);
	}
	
	public void Append(byte[] buff, int offset, int buffLen, TRACEI mc)
	{
		if (GetBufferSize() >= Len+buffLen)
		{
			System.arraycopy(buff, offset, Data, Len, buffLen);
			Len += buffLen;
		}
		else
		{
			// The new array is exactly Len+buffLen long with no spare room; with Len 8, size 10
			// and 4 bytes appended, Data becomes 12 bytes.
			int newLen = buffLen + Len;
			byte   newBuff[] = new byte[newLen];
			
			System.arraycopy(Data, 0, newBuff, 0, Len);
			System.arraycopy(buff, offset, newBuff, Len, buffLen);
			
			Data = newBuff;
			Len   = newLen;
		}
	}	// Append
	
	public boolean equal(byte[] buff, int offset, int len) {
		
		for (int i=0, dataOffset=offset; i<len; i++, dataOffset++)
			if (Data[dataOffset] != buff[i])
				return false;
		return true;
	}
	
	public int GetBufferSize() { return Data.length; }
	public int GetLength() { return Len; }
	
	public int IndexOf(int startPos, char c) {
		return IndexOf(startPos, (byte)c);
	}
	
	public int IndexOf(int startPos, byte c) {
		
		for (int pos=startPos; pos<Len; pos++)
			if (Data[pos] == c)
				return pos;
		return -1;
	}
	
	public void Remove(int numGone, TRACEI mc) {
		
		if (numGone >= Len)
			Len = 0;
		else {
			// With Len 10 and numGone 4, bytes 4..9 move to 0..5 and Len becomes 6.
			System.arraycopy(Data, numGone, Data, 0, Len - numGone);
			Len -= numGone;
		}
	}	// Remove
	
	public String toString()
	{
		return "Len: "+Len+"  Size: "+GetBufferSize() +
			BASUTIL.DbgData(CONVERT.BytesToStr(Data, Len), false);
	}
}	// BUFFER
