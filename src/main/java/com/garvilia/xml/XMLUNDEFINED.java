package com.garvilia.xml;

import com.garvilia.util.MCTRACE;

/*************************************************************************************************
	XMLUNDEFINED is a placeholder element for an object that is not defined at the moment.
 *************************************************************************************************/
public class XMLUNDEFINED extends XMLMODELEMENT
{
	public XMLUNDEFINED(String name, MCTRACE mc)
	{
		super(name, mc);
	}
}// end of XMLUNDEFINED class
