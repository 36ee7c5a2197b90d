package com.garvilia.xml;

/**
 * This class centrallizes constants that are broadly used by
 * classes in this namespace.  This is not a central location
 * for all xml constants in the application.
 */
public abstract class XMLCONST
{
    public final static int ADD = 1;
    public final static int CHANGE = 2;
    public final static int CLEAR_CHILD_ATTR = 3;
    public final static int REMOVE = 4;
    public final static int REORDER_SUB_ELEMENTS = 5;
    
    public final static String[] MOD_MODE_DESCRIPTIONS = { "Invalid",
	    "Add", "Change", "Clear Child Attr", 
	    "Remove", "Reorder Sub Elements" };  
    
    public final static String APPDATA_TOP_NODE_NAME =
        "Settings";
        
    // INI file node
    public final static String APPDATA_INI_NODE_NAME = 
        "General";
        
    public final static String DEFAULT_ACCOUNT_CODE =
        "DefaultAccountCode";
    
	// Currently this is an assumed element tag based on overrides.
	public final static String X_InjectXML = "InjectXML";
	
	// Injected xml tag attributes assumed and used by above tag.
	public final static String X_InjectXML_ATTR_Type = "Type"; 
	public final static String X_InjectXML_ATTR_Type_Relation = "Relation"; 
	public final static String X_InjectXML_ATTR_Type_Search = "Search"; 
	public final static String X_InjectXML_ATTR_Type_Search_Path = "Path";
	public final static String X_InjectXML_ATTR_Type_Search_Ignore = "Ignore"; 
	public final static String X_InjectXML_ATTR_Type_Search_RequireHit = "RequireSearchHit"; 
	public final static String X_InjectXML_ATTR_ID = "ID"; 
	public final static String X_InjectXML_ATTR_ParentTag = "Parent";
	
	// Documentation hook
	private void _Injected_XML_Info(  ) { /* Does nothing */ }
};
