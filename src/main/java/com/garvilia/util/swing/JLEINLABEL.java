/*
 * Field label whose foreground shows whether its field is required. A required field gets the
 * required color. A field that is not required gets gray when the alternate flag was set at
 * construction, and the regular color otherwise. The field number passed in is kept and returned
 * by both getFldNum and getFieldNum.
 */
package com.garvilia.util.swing;

import java.awt.Color;

/**
 * Implements an LEIN label.  Whether or not it is required is specified at construction
 * time.
 *
 */

public class JLEINLABEL extends JLABEL
{
	private String FldNum;
	private boolean ReqField;
	private boolean DimField;
	private Color RequiredColor;
	private Color RequiredAltColor;
	private Color RegularForeground;
	private Color DimmedForeground = Color.gray;

	public JLEINLABEL(String labelText, String LEINfldNum, boolean reqField, boolean useAltColor, Color reqColor,Color reqAltColor,Color regColor)
	{
		super(labelText);
		RequiredColor= reqColor;
		RequiredAltColor = reqAltColor;
		RegularForeground= regColor;
		FldNum = LEINfldNum;
		DimField = useAltColor;
		SetReqField(reqField);
	}

	public JLEINLABEL(String labelText, String LEINfldNum, boolean useAltColor, Color reqColor,Color reqAltColor,Color regColor)
	{
		super(labelText);
		RequiredColor= reqColor;
		RequiredAltColor = reqAltColor;
		RegularForeground= regColor;
		FldNum = LEINfldNum;
		DimField = useAltColor;
		SetReqField(false);
	}

	public String getFldNum()
	{
		return FldNum;
	}

	/**
	 * Recolors only when the field becomes required and its color is not RequiredColor (compared
	 * by reference), and then to the alternate required color whatever DimField is; setting false
	 * keeps the current color.
	 */
	public void SetReqFieldOptional(boolean reqField)
	{
		ReqField=reqField;
		Color CurColor = getForeground();
		if (ReqField && CurColor !=RequiredColor)
		{
			if (DimField)
			{
				setForeground(RequiredAltColor);
			} else
			{
				setForeground(RequiredAltColor);
			}
		}
	}


	/**
	 * For a required field both branches pick RequiredColor, so DimField only matters when the
	 * field is not required.
	 */
	public void SetReqField(boolean reqField)
	{
		ReqField=reqField;
		if (ReqField)
		{
			if (DimField)
			{
				setForeground(RequiredColor);
			} else
			{
				setForeground(RequiredColor);
			}
		} else
		{
			if (DimField)
			{
				setForeground(DimmedForeground);
			} else
			{
				setForeground(RegularForeground);
			}
		}
	}


	public boolean isReqField()
	{
		return ReqField;
	}

	public String getFieldNum()
	{
		return FldNum;
	}
}
