/*
 * Holds one message as a code char plus a data string whose first char serves as the subcode.
 * AddData can extend the data after construction.
 */
package com.garvilia.ctcbridge;

public class SIMMSG
{
    public char Code;
    public String Data;

    public SIMMSG(char code, String data)
    {
        this.Code = code;
        this.Data = data;
    }

    public void AddData(String more)
    {
        this.Data += more;
    }

    public char GetCode()
    {
        return this.Code;
    }

    public String GetMessage()
    {
        return this.Data;
    }

    public char GetSubCode()
    {
        // Empty data gives char 0 as the subcode instead of throwing.
        if(this.Data.length() >= 1) return this.Data.charAt(0);
        return 0;
    }

    public static boolean IsResponseYes(SIMMSG response)
    {
        // A null response counts as no, and only the code is checked, not the data.
        if(response != null && response.GetCode() == SIMCODES.yes)
            return true;
        return false;
    }

}
