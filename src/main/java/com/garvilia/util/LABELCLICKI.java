package com.garvilia.util;

/*************************************************************************
*  Listener (i.e. callback) interface to get "click events" happening.
*
*************************************************************************/
public interface LABELCLICKI
{
 public void LabelClicked( LABEL label, Object userData );
}
