package com.garvilia.xml;

import com.garvilia.util.ATTRIBUTE;
import com.garvilia.util.BASUTIL;
import com.garvilia.util.CONVERT;
import com.garvilia.util.DATACODER;
import com.garvilia.util.DEFATTRIBUTE;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.OBJTRACK;
import com.garvilia.util.PARAMSTORAGE;
import com.garvilia.util.SORTVECT;
import com.garvilia.util.STRINGCOLLECTION;
import com.garvilia.util.STRUTIL;
import com.garvilia.util.TOGGLESTACK;
import com.garvilia.util.UNDOABLEELEMENTI;

import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/****************************************************************************
 * XMLELEMENT.java.
 * An XMLELEMENT object is a data structure for full or partial XML nodes.
 * The XMLELEMENT object is usually attached to an XMLDOCUMENT or other
 * XMLELEMENT.
 ****************************************************************************/
public class XMLELEMENT extends XMLCONST
                        implements UNDOABLEELEMENTI, PARAMSTORAGE {
    /** Because class loaders are not reliable, these is meant to be used
        only when it is absolutely necessarily to instrument the parsing
        of an XML document without other instrumentation. */
    private static final boolean DEBUG = false;

    /** Set to true to log retrievals of attributes.  This is useful when
        restructing processes that make use of overridden attributes. */
    private static final boolean DEBUG_ATTR_CALLS = false;

    /** Set to display traces during comparison. */
    private static final boolean DEBUG_COMPARE = false;

    /** Flag used to allow traces during the copy of attributes */
    private static final boolean DEBUG_COPY_ATTRIBUTES = false;

    /** Flag used to allow traces when elements are added */
    private static final boolean DEBUG_ELEMENT_ADD = false;

    /** Flag used to allow traces for all modification notifications */
	public static final boolean DEBUG_ELEMENT_MOD_NOTIFICATION = false;

    /** Changing to true allows stack traces upon element modification. **/
    protected static final boolean DEBUG_ELEMENT_MOD_NOTIFICATION_STACK = false;

    /** Set to display traces during sub element finds. */
    private static final boolean DEBUG_FIND = false;

    /** Set to true to log tracing when an element is modified. */
    private static final boolean DEBUG_MODIFIED = false;

    /** Focused traces while traversing a tree. */
    private static final boolean DEBUG_SUB_ELEMENT_ENUMERATION = false;

    /** Set this flag true to disable debugging traces during the parse of
        an external XML file. */
	protected static final boolean SUPPRESS_DEBUG_TRACES_DURING_PARSE = false;

    /** Name used to help isolate trace messages while debugging. */
    private static final String CLASS = "XMLELEMENT";

    /** Set to true to print self, touching this causes drastic killage. */
    public static final boolean PRINT_SELF = true;

    /** Set to true to print all descendents, chaning this causes major
        killage. */
    public static final boolean PRINT_CHILDREN = true;

    /** MCTRACE object for alarm generation and tracing. */
    protected MCTRACE MC;

    /** The Namespace URI?? */
    private String NamespaceURI;

    /** The tag name of this element. */
    private String LocalName;

    /** The vector of name value pairs of attributes. */
    private ATTS Atts;

    /** Vector of attribute names that are used to index this element. This
        is useful if a parent element would like to index its children based
        on one or more of their attributes. */
    private Vector IndexKeys;

    /** Stores whether or not this element is part of a tree. */
    private boolean OnTree = false;

    /** The parent Node. */
    private XMLELEMENT Parent;

    /** Used to enable or disable the printing of this element. */
    private boolean PrintSelf = PRINT_SELF;

    /** Used to enable or disable the printing of all this element's
        descendents. */
    private boolean PrintChildren = PRINT_CHILDREN;

    /** Flag used by derivatives to identify they are _not_ to be indented
        despite what parents might desire.  This is useful for formatting
        text based XML returns for humans and for DTD generation.  It can be
        tricky if a parent tries to override this. */
    protected boolean NoIndent = false;

    /** Simple sub element storage. */
    private Vector SubElements;
    private Object SubElementLock = new Object();

    /** Vector of XMLListeners that want to observe document or tree
        traversal. */
    private Vector XMLListeners;

    /** Internal class containing crudely organized tools with some very
        shortcuts to naughtiness. */
    private ToolBox Tools = new ToolBox();

    /** Object cannot be AnonymousObject or this object will have trouble
        within anonymous inner classes. */
    private XMLELEMENT This = this;

    /** The DOM document context. */
    private XMLDOCUMENT XMLDocument;

    /** Changing this flag enables notification upon modification. */
    private boolean ListenForModification = false;

    /** Set to true whenever this element is modified. */
    private boolean ElementModified = false;

    /** Set to true whenever any children are modified. */
    private boolean TreeModified = false;

    /** Integer representing a not defined state. */
    public static final int UNDEFINED_INT = -9999;

    //****************************************************************
    // CLASS VARS
    //****************************************************************
    private static final String TAB = "  ";

    /** Our helper to turn off debugging during the parse of a defined XML
        string or external XML file. */
    private static TOGGLESTACK InitialParse = new TOGGLESTACK(false);

    /** This flag can be changed on the fly to allow debugging traces to be
        diverted. */
    private static boolean SuppressDebug = SUPPRESS_DEBUG_TRACES_DURING_PARSE;

    /** Used to force local debug while suppressing most encapsulated debug
        statements.  Typically used to test a derivative in a focused
        manner. */
    public boolean ForceLocalDebug = false;

    //****************************************************************
    // CONSTRUCTOR SECTION
    //****************************************************************
    // Placeholder for constructors.
    private void _Constructors() {}

    public XMLELEMENT(XMLELEMENT toCopy) {
        BASUTIL.Assert(toCopy != null, "Given element cannot be null.");

        // The copy shares the original's MC object.
        MC = toCopy.MC;
        LocalName = toCopy.LocalName;
        ATTS existingAtts = toCopy.GetAtts();
        // TODO: Evaluate and implement derivative copy method.
        Atts = Tools.CopyAllAttributes(existingAtts, false, MC);
        // The copy starts out pointing at the original's parent, but that parent does not list it
        // as a child. Sub elements, listeners and index keys are not copied.
        Parent = toCopy.GetParent();
        PrintSelf = toCopy.PrintSelf;
        PrintChildren = toCopy.PrintChildren;

        Tools.InitXMLElement();
    }

    public XMLELEMENT(String localName, MCTRACE mc) {
        this(localName, true, true, mc);
    }

    protected XMLELEMENT(String localName, boolean printSelf,
                    boolean printChildren, MCTRACE mc) {
        LocalName = localName;
        Atts = new ATTS();
        PrintSelf = printSelf;
        PrintChildren = printChildren;
        MC = mc;

        Tools.InitXMLElement();
    }
    //****************************************************************
    // CONSTRUCTOR SECTION
    //****************************************************************

    //****************************************************************
    // METHOD SECTION
    //****************************************************************
    /** This accepts an ATTS instance and seeds the attributes.  This is
        typically used by the SAX parser to identify attributes directly
        after the element is created. */
    public void AddAttributes(ATTS rawAtts, boolean errorOnUndefinedAttributes) {
        int count = rawAtts.GetSize();
        for (int i = 0; i < count; i++) {
            XMLATTRIBUTE att = rawAtts.GetAttribute(i);

            // TODO: refactor to make use of CopyAttribute method.
            Tools.AddAttribute(att.GetName(), att.GetValue(), 0, 0, "", false);

            if (errorOnUndefinedAttributes) {
                MC.TraceError("Undefined attributes are not allowed.  Preserving: ( "
                                 + att.GetName() + " ) in: " + this
                                 + "\n" + rawAtts);
            }
        }
    }

    /** Adds a comment subelement. */
    public void AddComment(String comment) {
        AddComment(comment, -1);
    }

    /** Used to add a comment at the given position. */
    public void AddComment(String comment, int idx) {
        XMLCOMMENT element = new XMLCOMMENT(comment, MC);
        // A negative or out-of-range index appends the comment instead of failing.
        if (idx < 0 || idx >= GetSubElementCount())
            AddSubElement(element);
        else
            InsertSubElement(element, idx);
    }

    /** Adds a subelement and sets the added element's parent to this. */
    public void AddSubElement(XMLELEMENT element) {
        BASUTIL.Assert(element != null, "May not add null subelements.");
        synchronized (SubElementLock) {
            if (SubElements == null)
                SubElements = new Vector(2);

            // An element already present (equals) is not added again, but the parent link is still
            // set and the add notification still fires.
            if (!SubElements.contains(element))
                SubElements.addElement(element);
        }

        // InitSubElement runs outside the lock. Listeners and ancestors notified from it can take
        // the lock again without waiting.
        Tools.InitSubElement(element);
    }

    /** Batch method used to add subelements instead of relying on parsers to
        understand how sub elements are added. */
    public void AddSubElements(XMLELEMENT[] elements) {
        BASUTIL.AssertReq(elements, "elements");

        synchronized (SubElementLock) {
            for (int i = 0; i < elements.length; i++)
                AddSubElement(elements[i]);
        }
    }

    public void AddXMLListener(XMLLISTENER listener) {
        if (XMLListeners == null)
            XMLListeners = new Vector();
        XMLListeners.addElement(listener);
    }

    /** Used to create a monitoring process on this object. */
    public XMLELEMENT AttachDebugger(String dbgID) {
        if (dbgID == null)
            dbgID = "Default";

        Debugger dbg = new Debugger(dbgID, MC);
        AddXMLListener(dbg);
        return dbg;
    }

    /** Returns true if the named attribute exists and has a value. */
    public boolean AttrHasValue(String attrName) {
        ATTRIBUTE attr = GetAttribute(attrName);
        if (attr != null)
            return attr.HasValue();
        return false;
    }

    /** Clears the modified state of the element and possibly the tree. */
    public void ClearModified(boolean clearSubTree) {
        ElementModified = false;
        if (clearSubTree) {
            TreeModified = false;
            // The subtree is cleared only while modification listening is on. Without it only this
            // element's flags are cleared.
            if (ListenForModification) {
                int subCount = GetSubElementCount();
                for (int i = 0; i < subCount; i++)
                    GetSubElement(i).ClearModified(clearSubTree);
            }
        }
    }

    /** Compares the tag name and attribute value pairs (attributes that do
        not exist in the given element are ignored) of two given elements.
        Returns true if the elements match, otherwise false. */
    public boolean Compare(XMLELEMENT otherElement) {
        return Compare(otherElement, false);
    }

    /** Compares the tag names and then either the keyed attributes or, if
        there are none or forceCompareAllAttributes is set, all attributes. */
    public boolean Compare(XMLELEMENT otherElement,
                           boolean forceCompareAllAttributes) {
        String fName = (CLASS + ".Compare");

        boolean status = false;
        if (otherElement != null) {
            // Ignore namespaces for now.
            if (LocalName.equalsIgnoreCase(otherElement.LocalName)) {
                // When any attribute is keyed through SetAttributeKeyed, only those keys are
                // compared, unless forceCompareAllAttributes is set. A keyed attribute with no
                // value makes the comparison fail.
                int size = IndexKeys.size();
                if (size > 0 && !forceCompareAllAttributes) {
                    for (int i = 0; i < size; i++) {
                        String attrName = (String) IndexKeys.elementAt(i);
                        String attrVal = GetAttrStr(attrName);
                        if (attrVal != null) {
                            // The comparison is case-insensitive. A null from the other element
                            // makes equalsIgnoreCase return false.
                            status = attrVal.equalsIgnoreCase(
                                            otherElement.GetAttrStr(attrName));
                        }
                        else {
                            status = false;
                            MC.Trace(fName + ": Unknown attribute: ( "
                                             + attrName + " )");
                        }

                        if (!status) {
                            return status;
                        }
                    }
                }
                else {
                    int attrCount = GetAttributeCount();
                    status = true;
                    // Only this element's attributes are walked. Attributes that exist only on the
                    // other element are never looked at, so the comparison is one-sided.
                    for (int i = 0; i < attrCount; i++) {
                        XMLATTRIBUTE attr = Tools.GetAttribute(i);
                        String attrName = attr.GetName();
                        String attrValue = GetAttrStr(attrName);
                        String otherValue = otherElement.GetAttrStr(attrName);
                        if (attrValue != null) {
                            // Really this is ignoring undefined attributes
                            // as long as both known attributes match.  Not sure
                            // that is the best approach.... Trying to use default
                            // values as long as one attribute is undefined.
                            status = attrValue.equalsIgnoreCase(otherValue);
                            // When this side holds only its default value, it still matches if the
                            // other element does not have the attribute at all.
                            if (!status && attr.IsDefaultValue()) {
                                status = (otherValue == null);
                            }
                        }
                        else
                            status = (attrValue == otherValue); // nulls only....

                        if (!status) {
                            return status;
                        }
                    }
                }
            }
        }
        else {
            MC.TraceError(fName + ": Given element to compare to was null.");
        }

        return status;
    }

    /** Compares the same named attribute's values of comparable types.  For
        example int to int, bool to bool.  Returns zero if the values match,
        less than zero if this element's value is less or greater than zero if
        this element's value is greater. */
    public int CompareAttributes(XMLELEMENT element2, String attrName) {

        int rank = 0;

        XMLATTRIBUTE attr1 = GetAttribute(attrName);
        XMLATTRIBUTE attr2 = element2.GetAttribute(attrName);

        if (attr1 == null && attr2 == null)
            // Only if both truly do not have the given attribute.
            rank = 0;
        else if (attr1 == null)
            rank = -1;
        else if (attr2 == null)
            rank = 1;
        else {
            int type1 = attr1.GetDataType();
            int type2 = attr2.GetDataType();

            boolean doStringCompare = true;
            // Values are compared numerically only when both data types are 1, which SetAttrInt
            // assigns. Every other pair, including mixed types, is compared as upper-cased
            // strings.
            if (type1 == type2) {
                if (type1 == 1) {
                    doStringCompare = false;

                    int int1 = attr1.GetIntValue();      // CONSIDER: if the attributes
                    int int2 = attr2.GetIntValue();      // return 0 by default, ints
                    // The rank is the plain difference. For example, 7 and 3 give 4, and 3 and 7
                    // give -4.
                    rank = int1 - int2;              // being compared as 0 could
                }                                    // very well be equal.. this
            }                                        // could cause a problem.

            if (doStringCompare) {
                String str1 = attr1.GetStrValue().toUpperCase();
                String str2 = attr2.GetStrValue().toUpperCase();
                rank = str1.compareTo(str2);
            }
        }

        return rank;
    }

    /** Uses standard Vector contains method. */
    /* Synchronize? */
    public boolean ContainsSubElement(XMLELEMENT subElement) {
        return SubElements != null && SubElements.contains(subElement);
    }

    /** Copies the attribute values of the given template into this element,
        notifying listeners before and after the copy. */
    protected void CopyAllAttributes(XMLELEMENT template) {
        BASUTIL.Assert(template != null, "Template cannot be null");

        if (XMLListeners != null) {
            try {
                for (int i = 0; i < XMLListeners.size(); i++)
                    XMLListeners(i).CopyingAllAttributes(template, this);
            }
            catch (Exception e) {
                Tools.HandleException("Exception not handled during outside call.", e);
            }
        }

        Tools.CopyAllAttributes(template.GetAtts(), true, MC);

        if (XMLListeners != null) {
            try {
                for (int i = 0; i < XMLListeners.size(); i++)
                    XMLListeners(i).CopiedAllAttributes(this);
            }
            catch (Exception e) {
                Tools.HandleException("Exception not handled during outside call.", e);
            }
        }
    }

    public void CopyAllAttributesAndText(XMLELEMENT template, String text) {
        Tools.CopyAllAttributes(template.GetAtts(), true, MC);
        if (text.length() > 0)
            SetText(text);
    }

    private void DebugTrace(String msg) {
        // ForceLocalDebug overrides the global suppression for this element only.
        if (!SuppressDebug || ForceLocalDebug)
            MC.Trace(msg);
    }

    private void DebugTraceCall(String msg) {
        if (!SuppressDebug || ForceLocalDebug)
            MC.TraceCall(msg);
    }

    private void DebugTraceStack(String msg) {
        if (!SuppressDebug || ForceLocalDebug)
            MC.TraceStack(msg);
    }

    /** Allows outside objects to tell elements they are completed without
        being able to directly access the Element protected method. */
    public void DoElementCompleted() {
        ElementCompleted();
    }

    /** This is called by any child element that provides notification that
        an element has been added. */
    protected void ElementAdded(XMLELEMENT newElement) {
        // Modification flags are never set while InitialParse holds true. Building a tree from a
        // parse therefore leaves ElementModified and TreeModified false, although listeners and
        // parents are still notified.
        if (ListenForModification && !InitialParse.GetState()) {
            Tools.ModifiedTree();
            // Only the direct parent of the new element sets ElementModified. Higher ancestors get
            // the same call through the propagation below but set only TreeModified.
            if (this == newElement.GetParent()) {
                Tools.ModifiedElement();
            }
        }
        if (XMLListeners != null) {
            for (int i = 0; i < XMLListeners.size(); i++)
                XMLListeners(i).ElementAdded(newElement, this);
        }
        // Propagate notification to all parents so high level objects can be
        // notified.
        if (Parent != null)
            Parent.ElementAdded(newElement);
    }

    /** This is called by any child element that provides notification that
        an element's attribute has been modified. */
    protected void ElementAttributeChanged(String attrName, String oldValue,
                                        String newValue, XMLELEMENT modifiedElement) {
        if (ListenForModification && !InitialParse.GetState()) {
            Tools.ModifiedTree();
            if (this == modifiedElement) {
                Tools.ModifiedElement();
            }
        }
        if (XMLListeners != null) {
            for (int i = 0; i < XMLListeners.size(); i++)
                XMLListeners(i).ElementAttributeChanged(attrName, oldValue, newValue,
                                                        modifiedElement, this);
        }
        // Propagate notification to all parents so high level objects can be
        // notified.
        if (Parent != null)
            Parent.ElementAttributeChanged(attrName, oldValue, newValue, modifiedElement);
    }

    /** Notifies listeners that this element is complete. */
    protected void ElementCompleted() {
        if (XMLListeners != null) {
            for (int i = 0; i < XMLListeners.size(); i++)
                XMLListeners(i).ElementCompleted(this);
        }
    }

    /** Notifies listeners that this element was just created. */
    protected void ElementGenerated() {
        if (XMLListeners != null) {
            for (int i = 0; i < XMLListeners.size(); i++)
                XMLListeners(i).ElementGenerated(this);
        }
    }

    /** This is called by any child element that provides notification that
        an element has been removed. */
    protected void ElementRemoved(XMLELEMENT removedElement) {
        if (ListenForModification && !InitialParse.GetState()) {
            Tools.ModifiedTree();
            if (this == removedElement.GetParent()) {
                Tools.ModifiedElement();
            }
        }
        if (XMLListeners != null) {
            for (int i = 0; i < XMLListeners.size(); i++)
                XMLListeners(i).ElementRemoved(removedElement, this);
        }
        // Propagate notification to all parents so high level objects can be
        // notified.
        if (Parent != null)
            Parent.ElementRemoved(removedElement);
    }

    /** This is called when an element is reordered so listeners can respond to
        the new order. */
    protected void ElementSubElementsReordered(XMLELEMENT reorderedParent,
                                        int[] newOrder) {
        if (ListenForModification && !InitialParse.GetState()) {
            Tools.ModifiedTree();
            if (this == reorderedParent) {
                Tools.ModifiedElement();
            }
        }
        if (XMLListeners != null) {
            for (int i = 0; i < XMLListeners.size(); i++)
                XMLListeners(i).ElementSubElementsReordered(reorderedParent,
                                                             newOrder, this);
        }
        // Propagate notification to all parents so high level objects can be
        // notified.
        if (Parent != null)
            Parent.ElementSubElementsReordered(reorderedParent, newOrder);
    }

    /** Called when the text of a text element in this tree is set. */
    protected void ElementTextSet(String newText, String oldText, XMLTEXT txtElement) {
        if (ListenForModification && !InitialParse.GetState()) {
            Tools.ModifiedTree();
            // A text element may report a text change on itself as well as through its parent, so
            // either identity marks this element as modified.
            if (this == txtElement.GetParent() || this == txtElement) {
                Tools.ModifiedElement();
            }
        }
        if (XMLListeners != null) {
            for (int i = 0; i < XMLListeners.size(); i++)
                XMLListeners(i).ElementTextSet(newText, oldText, txtElement, this);
        }
        // Propagate notification to all parents so high level objects can be
        // notified.
        if (Parent != null)
            Parent.ElementTextSet(newText, oldText, txtElement);
    }

    /** Called when the text of a CDATA element in this tree is set. */
    protected void ElementTextSet(String newText, String oldText, XMLCDATA cdataElement) {
        if (ListenForModification && !InitialParse.GetState()) {
            Tools.ModifiedTree();
            if (this == cdataElement.GetParent() || this == cdataElement) {
                Tools.ModifiedElement();
            }
        }
        if (XMLListeners != null) {
            for (int i = 0; i < XMLListeners.size(); i++)
                XMLListeners(i).ElementTextSet(newText, oldText, cdataElement, this);
        }
        // Propagate notification to all parents so high level objects can be
        // notified.
        if (Parent != null)
            Parent.ElementTextSet(newText, oldText, cdataElement);
    }

    /** Called by TraverseSubTree as each element is traversed. */
    protected void ElementTraversed(XMLTRAVERSEI handler) {
        if (XMLListeners != null) {
            for (int i = 0; i < XMLListeners.size(); i++)
                XMLListeners(i).ElementTraversed(handler, this);
        }
    }

    /** Called during Garbage Collection & VM shutdown. */
    protected void finalize() throws Throwable {
        OBJTRACK.ObjFinalized(CLASS, null);
        super.finalize();
    }

    /** Searches the structure rooted at this element for the given (toFind)
        element, following the first sub element of toFind at each level.
        Elements are matched with Compare. */
    public XMLELEMENT Find(XMLELEMENT toFind) {
        String fName = CLASS + ".Find";

        XMLELEMENT found = null;
        if (toFind != null) {
            boolean lastToFind = toFind.GetSubElementCount() == 0;
            // A toFind with no children that matches this element is this element itself.
            // Otherwise the search starts with this element's children.
            if (!lastToFind || !toFind.Compare(this)) {
                XMLELEMENT current = this; // current element in this structure
                while (toFind != null) {
                    XMLELEMENT childToFind;
                    if (lastToFind)
                        childToFind = toFind;
                    else
                        childToFind = toFind.GetSubElement(0);

                    // The first child that compares equal is taken, with no backtracking. When
                    // that branch fails further down, other matching siblings are not tried.
                    XMLELEMENT child = Tools.FindSubElement(current, childToFind);

                    if (child != null) {
                        lastToFind = (childToFind.GetSubElementCount() == 0);

                        if (lastToFind) {
                            found = child;
                            break;
                        }
                        else {
                            toFind = childToFind;
                            current = child;
                        }
                    }
                    else {
                        MC.Trace(fName + ": Could not find subelement that mached: ( "
                                             + childToFind + " )");
                        break;
                    }
                }
            }
            else {
                found = this;
            }
        }
        return found;
    }

    /** Return the extreme bottom leftmost leaf. */
    public XMLELEMENT FindBottom() {
        XMLELEMENT bottom = this;
        while (bottom.GetSubElementCount() > 0)
            bottom = bottom.GetSubElement(0);
        return bottom;
    }

    /** Locates the root node (or greatest ancestor). */
    public XMLELEMENT FindRoot() {
        XMLELEMENT cur = this;
        while (cur.GetParent() != null)
            cur = cur.GetParent();
        return cur;
    }

    public XMLELEMENT GenerateElement(String localName, ATTS atts) {
        XMLELEMENT ret = null;

        return ret;
    }

    /** This utility method is used to broadly support boolean attributes for
        object tags. */
    public boolean GetAttrBool(String attrName) {
        return GetAttrBool(attrName, false);
    }

    /** This utility method is used to broadly support boolean attributes for
        object tags. */
    public boolean GetAttrBool(String attrName, boolean defaultVal) {
        boolean ret = defaultVal;
        if (attrName != null) {
            String val = GetTestedAttribute(attrName);
            if (val != null)
                ret = BASUTIL.StrToBool(val);
        }
        return ret;
    }

    /** This is a nice helper to return a data coder if the specified
        attribute has data. */
    public DATACODER GetAttrDataCoder(String attrName) {
        DATACODER coder = null;
        String data = GetAttrStr(attrName);
        if (data != null)
           coder = new DATACODER(data, MC);
        return coder;
    }

    /** When a boolean attribute is defined, a boolean value must be passed
        in as a default value.  This method provides greater exposure to
        default attributes. */
    public boolean GetAttrDefaultBool(String attrName) {
        boolean defVal = false;
        XMLATTRIBUTE attr = GetAttribute(attrName);
        if (attr != null)
            defVal = attr.GetDefaultBoolValue();
        return defVal;
    }

    /** This method returns the integer value associated with the default
        value. */
    public int GetAttrDefaultInt(String attrName) {
        int defVal = UNDEFINED_INT;
        XMLATTRIBUTE attr = GetAttribute(attrName);
        if (attr != null) {
            defVal = attr.GetDefaultIntValue();
        }
        return defVal;
    }

    /** This method allows access to the raw default data. */
    public String GetAttrDefaultStr(String attrName) {
        String defVal = null;
        XMLATTRIBUTE attr = GetAttribute(attrName);
        if (attr != null) {
            defVal = attr.GetDefaultStrValue();
        }
        return defVal;
    }

    /** Locates and returns the attribute object with the given name.  This
        method ignores case of the name.  Returns null if not found. */
    public XMLATTRIBUTE GetAttribute(String attrName) {

        XMLATTRIBUTE attr = null;
        int count = GetAttributeCount();
        for (int i = 0; i < count; i++) {
            attr = Tools.GetAttribute(i);
            if (attr.GetName().equalsIgnoreCase(attrName))
                break;
            attr = null;
        }
        return attr;
    }

    /** Returns the number of attributes for this element. */
    public int GetAttributeCount() {
        int size = 0;
        if (Atts != null)
            size = Atts.GetSize();
        return size;
    }

    /** Returns all attributes (or null if there are none). */
    public XMLATTRIBUTE[] GetAttributes() {
        XMLATTRIBUTE []retArr = null;
        int size = GetAttributeCount();
        if (size > 0) {
            retArr = new XMLATTRIBUTE[size];
            for (int i = 0; i < size; i++)
                retArr[i] = Atts.GetAttribute(i);
        }
        return retArr;
    }


    /** This utility method is used to broadly support integer attributes for
        object tags. */
    public int GetAttrInt(String attrName) {
        return GetAttrInt(attrName, -1);
    }

    /** This utility method is used to broadly support integer attributes for
        object tags. */
    public int GetAttrInt(String attrName, int defValue) {
        return GetAttrInt(attrName, defValue, UNDEFINED_INT);
    }

    /** This utility method is used to broadly support integer attributes for
        object tags. */
    public int GetAttrInt(String attrName, int defValue,
                          int attrUndefinedValue) {
        int ret = defValue;
        String val = GetTestedAttribute(attrName);
        if (val != null) {
            // When the attribute holds a value that does not parse, defValue is returned. When the
            // attribute is missing or null, attrUndefinedValue is returned instead. For example,
            // "abc" gives defValue and an absent attribute gives UNDEFINED_INT.
            ret = CONVERT.StrToInt(val, defValue);
        }
        else {
            ret = attrUndefinedValue;
        }
        return ret;
    }

    /** This utility method is used to broadly support string attributes for
        object tags.  Will return null if not given. */
    public String GetAttrStr(String attrName) {
        return GetAttrStr(attrName, true);
    }

    /** This utility method is used to broadly support string attributes for
        object tags.  Returns an empty string instead of null when
        returnNullIfNotFound is false. */
    public String GetAttrStr(String attrName,
                             boolean returnNullIfNotFound) {
        String val = GetTestedAttribute(attrName);
        if (val == null && !returnNullIfNotFound)
            val = "";
        return val;
    }

    /** Returns the contents of the named attr as a string collection. */
    public STRINGCOLLECTION GetAttrList(String attrName) {
        return GetAttrList(attrName, false);
    }

    /** Returns the contents of the named attr as a string collection. */
    public STRINGCOLLECTION GetAttrList(String attrName, boolean dblAlert) {
        STRINGCOLLECTION col = null;
        String value = GetAttrStr(attrName);
        if (STRUTIL.IsStringSet(value, true))
            col = new STRINGCOLLECTION(value, dblAlert, MC);
        // Ensure the value is not null so callers have string functionality.
        if (col == null) {
            // A missing or unset attribute still yields an empty collection, so callers never get
            // null.
            col = new STRINGCOLLECTION(MC);
            col.SetDisallowDoubles(dblAlert);
        }
        return col;
    }

    /** Returns the contents of the named attr as a string array. */
    public String []GetAttrListArray(String attrName, boolean sorted) {
        return GetAttrList(attrName).GetArray(sorted);
    }

    /** Returns the attributes of this element. */
    public ATTS GetAtts() {
        return Atts;
    }

    /** Static method that allows isolation of the GetElement method between
        parents and children.  This is primarily used from strongly typed
        elements containing multiple element types. */
    public static XMLELEMENT GetElement(XMLELEMENT []elements, String attrName,
                                         String attrValue) {
        for (int i = 0; i < elements.length; i++) {
            XMLELEMENT element = elements[i];
            if (element != null) {
                String attr = element.GetAttrStr(attrName);
                if (attr != null && attr.equals(attrValue)) {
                    // Values are compared case-sensitively here, unlike the sub element searches.
                    return element;
                }
            }
        }
        return null;
    }

    protected String GetElementEnd(boolean singleElement) {
        if (singleElement)
            return "/>";
        return ">";
    }

    protected String GetElementStart() {
        return "<";
    }

    public static boolean GetInitialParse() {
        return InitialParse.GetState();
    }

    /** Returns the raw name for this tag minus namespace refs. */
    public String GetLocalName() {
        return LocalName;
    }

    /** Sorts by SubElements by LocalName. */
    public static Comparator GetLocalNameComparator() {
        Comparator comp = new Comparator() {
            public int compare(Object o1, Object o2) {
                String localName1 = ((XMLELEMENT)o1).GetLocalName();
                String localName2 = ((XMLELEMENT)o2).GetLocalName();

                return localName1.compareTo(localName2);
            }
        };
        return comp;
    }

    /** Returns the MC object. */
    public MCTRACE GetMC() {
        return MC;
    }

    /** Returns the Namespace URI for this node. */
    public String GetNamespaceURI() {
        return NamespaceURI;
    }

    public char GetParameter(String paramName, char defChar) {
        String msg = "XML Element does not support character parameters, use String methods instead.";
        MC.TraceError(CLASS + ".GetParameter: " + msg);
        MC.TraceStack(msg);
        return (char)0xffff;
    }

    public String GetParameter(String paramName, String defStr) {
        String param = GetAttrStr(paramName);
        if (param == null)
            param = defStr;
        return param;
    }

    public int GetParameter(String paramName, int defNum) {
        int param = GetAttrInt(paramName);
        // GetAttrInt(name) yields UNDEFINED_INT only when the attribute is missing, so defNum
        // stands in only for a missing attribute. A value that does not parse gives -1, not
        // defNum.
        if (param == UNDEFINED_INT)
            param = defNum;
        return param;
    }

    public boolean GetParameter(String paramName, boolean def) {
        boolean param;
        String sParam = GetAttrStr(paramName);
        // The boolean is parsed only when the attribute has a string, so def covers only a missing
        // attribute.
        if (sParam == null)
            param = def;
        else
            param = GetAttrBool(paramName);
        return param;
    }

    public String []GetParameterList() {
        XMLATTRIBUTE []attrs = GetAttributes();
        int attrCount = (attrs != null) ? attrs.length : 0;
        // An element with no attributes gives an empty array, never null.
        String []params = new String[attrCount];
        for (int i = 0; i < params.length; i++)
            params[i] = attrs[i].GetName();
        return params;
    }

    public XMLELEMENT GetParent() {
        return Parent;
    }

    /** Return the total number of sub elements that are to be included in output. */
    public int GetPrintableSubElementCount() {
        int count = 0;
        int total = GetSubElementCount();
        for (int i = 0; i < total; i++) {
            if (This.GetSubElement(i).GetPrintSelf())
                count++;
        }
        return count;
    }

    /** Returns true if this element is set to print its descendents. */
    public boolean GetPrintChildren() {
        return PrintChildren;
    }
    /** Returns true if this element is set to print itself. */
    public boolean GetPrintSelf() {
        return PrintSelf;
    }

    /** Override this to provide listeners with additional data. */
    protected String GetShowAllData() {
        return "";
    }

    /** Returns the sub element at the given index or null if out of bounds. */
    public XMLELEMENT GetSubElement(int index) {
        return SubElements(index);
    }

    /** Goes through all siblings but not descendents looking at the tag of
        each element looking for the tag name that matches.  Returns null
        if a match was not found. */
    public XMLELEMENT GetSubElement(String localName) {
        return GetSubElement(localName, 0);
    }

    /* Synchronize? */
    public XMLELEMENT GetSubElement(String localName, int startingIndex) {
        // Index 0 of the result is the found element or null.
        return (XMLELEMENT)(Tools.DoGetSubElement(localName, startingIndex)[0]);
    }

    /** Goes through all siblings looking for the given attribute and value.
        If the attribute is not set to the given value and/or is not defined,
        that element is not considered a match.  All the sibling elements are
        always looked at, descendents are not considered.  Returns null if
        a match was not found. */
    public XMLELEMENT GetSubElement(String attrName, String attrValue) {
        return GetSubElement(attrName, attrValue, 0);
    }

    /** Goes through all siblings looking for the given attribute and value
        beginning with the given starting index.
        * @see GetSubElement(String, String) */
    public XMLELEMENT GetSubElement(String attrName, String attrValue,
                                    int startIdx) {
        return (XMLELEMENT)(Tools.DoGetSubElement(attrName, attrValue,
                                                  startIdx)[0]);
    }

    /** Returns all sub elements as an array, which is easier to deal with
        and type safe compared to the enumeration. */
    public XMLELEMENT[] GetSubElementArray() {
        return GetSubElementArray(null);
    }

    /** Returns the sub elements with the given tag name, or all sub elements
        if no name is given. */
    public XMLELEMENT[] GetSubElementArray(String localName) {
        XMLELEMENT retValue[] = null;
        Vector elementCollection = new Vector();

        synchronized (SubElementLock) {
            // An unset name enumerates all sub elements.
            Enumeration subElementEnum = (STRUTIL.IsStringSet(localName))
                                            ? GetSubElements(localName)
                                            : GetSubElements();
                                            
            while (subElementEnum.hasMoreElements())
                elementCollection.addElement(subElementEnum.nextElement());
        }
        // The array is built after the lock is released, from the gathered vector.
        retValue = (XMLELEMENT [])elementCollection.toArray(new XMLELEMENT[0]);

        return retValue;
    }

    /* Synchronize? */
    public String GetSubElementAttrStr(String subNodeName, String attrName) {
        String ret = null;
        XMLELEMENT sub = GetSubElement(subNodeName);
        if (sub != null) {
            ret = sub.GetAttrStr(attrName);
        }
        return ret;
    }

    /** Returns the number of sub elements for this object. */
    /* Synchronize? */
    public int GetSubElementCount() {
        if (SubElements == null)
            return 0;
        return SubElements.size();
    }

    public int GetSubElementCount(String localName) {
        int count = 0;
        int subCount = GetSubElementCount();
        for (int i = 0; i < subCount; i++) {
            XMLELEMENT sub = GetSubElement(i);
            if (sub.GetLocalName().equalsIgnoreCase(localName))
                count++;
        }
        return count;
    }

    /** Implements traditional enumeration for grabbing *all* sub elements. */
    public Enumeration GetSubElements() {
        return new SubElementEnumeration();
    }

    /** Implements traditional enumeration for grabbing sub elements based on
        their tag name. */
    public Enumeration GetSubElements(String localName) {
        return new SubElementEnumeration(localName);
    }

    /** Implements traditional enumeration for grabbing sub elements based on
        an attribute. */
    public Enumeration GetSubElements(String attrName, String attrValue) {
        return new SubElementEnumeration(attrName, attrValue);
    }

    /** Public proxy accessing the use of the private SubElementEnumeration. */
    public Enumeration GetSubElements(int function, Object data,
                                      XMLLISTENER listener) {
        return new SubElementEnumeration(function, data, listener);
    }

    public String GetSubElementText(String subElement) {
        String text = null;
        XMLELEMENT element = GetSubElement(subElement);
        if (element != null)
            text = element.GetText();
        return text;
    }

    /** Checks this element's attribute value, if it is not defined or null,
        looks at the parent.  If the attribute is known to be undefined
        (default value) and is set to recurse to the parent, then the parent
        is going to be asked for the attribute value. */ 
    protected String GetTestedAttribute(String attrName) {
        try {
            XMLATTRIBUTE attr = GetAttribute(attrName);
            // Fallback to the parent happens only when the attribute exists here, has no value,
            // and is marked to recurse. An attribute that is missing here returns null without
            // asking the parent.
            if (attr != null && !attr.HasValue() && GetParent() != null
                 && attr.IsRecurseToParent()) {
                String answer = GetParent().GetTestedAttribute(attrName);
                // When the parent chain yields null, this element's own value is used, which may
                // be its default.
                if (answer != null)
                    return answer;
            }

            if (attr == null)
                return null;
            return attr.GetValue();

        }
        catch (Exception e) {
            // Reached on any failure, including a null attribute name.
            return null;
        }
    }

    /** This just returns the raw text.  It make be multi-lined. */
    public String GetText() {
        return GetText(false);
    }

    /** Retrieves the text elems. */
    public String GetText(boolean allowMultiText) {
        return GetTextBlock(allowMultiText);
    }

    /** This returns the raw text string. It is the block text of multiple lines. */
    public String GetTextBlock() {
        return GetTextBlock(false);
    }

    /** Make life easy when grabbing text. */
    public String GetTextBlock(boolean allowMulti) {
        String texts[] = GetTextLines(allowMulti);

        StringBuffer buf = new StringBuffer();
        // Text children are joined with a single newline. No text children give an empty string,
        // never null.
        if (texts.length > 0) {
            buf.append(texts[0]);
            for (int i = 1; i < texts.length; i++) {
                buf.append('\n');
                buf.append(texts[i]);
            }
        }

        return buf.toString();
    }

    /** Return all the text body of this element */
    private String []GetTextLines() {
        return GetTextLines(false);
    }

    private String []GetTextLines(boolean allowMultiText) {
        XMLTEXT texts[] = Tools.GetTexts(allowMultiText);

        String ret[] = new String[texts.length];
        for (int i = 0; i < ret.length; i++)
            ret[i] = texts[i].GetText();

        return ret;
    }

    /** Copies the tree branch from this node up to its greatest ancestor.
        Returns the copied root at index 0 and the copy of this node at
        index 1. */
    public XMLELEMENT []GetTreeBranchCopy() {
        XMLELEMENT []ret = new XMLELEMENT[2];

        XMLELEMENT cur = this;
        XMLELEMENT parent = GetParent();

        // Each level is copied with the copy constructor, which copies tag and attributes but no
        // children. The copied branch therefore holds only the path from the root down to this
        // node.
        XMLELEMENT coCur = new XMLELEMENT(cur);
        ret[1] = coCur;
        while (parent != null) {
            XMLELEMENT coParent = new XMLELEMENT(parent);
            coParent.SetParent(null);
            // Adding the child copy re-parents it to the parent copy. This replaces the parent it
            // took from the copy constructor, which was the original's parent.
            coParent.AddSubElement(coCur);
            coCur = coParent;
            cur = parent;
            parent = cur.GetParent();
        }

        ret[0] = coCur;

        return ret;
    }

    public String GetTreeBranchString() {
        XMLELEMENT []branch = GetTreeBranchCopy();
        return XMLTOOLS.ShowTree(branch[0]);
    }

    /** Returns the reference to the owner XML Document. */
    public XMLDOCUMENT GetXMLDocument() {
        return XMLDocument;
    }

    /** Returns true if the given element is one of the sub elements
        (identity comparison). */
    /* Synchronize? */
    public boolean HasSubElement(XMLELEMENT element) {
        for (int i = 0; i < GetSubElementCount(); i++)
            if (GetSubElement(i) == element) {
                return true;
            }
        return false;
    }

    /** Returns the index of a subelement, -1 if it does not belong. */
    public int IndexOfSubElement(XMLELEMENT subElement) {
        int idx = (SubElements != null) ? SubElements.indexOf(subElement) : -1;
        return idx;
    }

    /** Adds a sub element at the specified index. */
    /* Synchronize? */
    public void InsertSubElement(XMLELEMENT subElement, int position) {
        synchronized (SubElementLock) {
            if (SubElements == null)
                SubElements = new Vector(2);
    
            if (!SubElements.contains(subElement))
                SubElements.insertElementAt(subElement, position);
        }
        Tools.InitSubElement(subElement);
    }

    public void InsertSubElements(final XMLELEMENT[] subElements,
                                    final int startingPosition) {
        synchronized (SubElementLock) {
            for (int i = 0; i < subElements.length; i++) {
                XMLELEMENT xmlelement = subElements[i];
                InsertSubElement(xmlelement, startingPosition + i);
            }
        }
    }

    public void InsertSubElementAtFront(XMLELEMENT subElement) {
        InsertSubElement(subElement, 0);
    }

    /** Returns true if the value of the named attribute is not the same as the
        given new value.  This method tests for equal value even if the original
        and new value are of different types. */
    public boolean IsAttrDifferent(String attrName, boolean value) {
        // Exclusive or gives true exactly when the stored boolean and the given one differ. A
        // missing attribute reads as false.
        return GetAttrBool(attrName) ^ value;
    }

    /** Returns true if the value of the named attribute is not the same as the
        given new value.  This method tests for equal value even if the original
        and new value are of different types. */
    public boolean IsAttrDifferent(String attrName, int value) {
        boolean dif = false;
        // A missing attribute reads as -1, so a missing attribute is not different from the value
        // -1.
        int cur = GetAttrInt(attrName);
        if (cur != value)
            dif = true;
        return dif;
    }

    /** Returns true if the value of the named attribute is not the same as the
        given new value.  This method tests for equal value even if the original
        and new value are of different types. */
    public boolean IsAttrDifferent(String attrName, String value,
                                   boolean caseSensitive) {
        String cur = GetAttrStr(attrName);
        // When exactly one side is set, the values differ. When neither is set they count as
        // equal, so null and "" are treated as the same.
        boolean dif = STRUTIL.IsStringSet(cur) ^ STRUTIL.IsStringSet(value);
        // Both sides are set here, or cur is null and value is unset, which is skipped. An exact
        // or case-insensitive comparison follows.
        if (!dif && cur != null) {
            if (caseSensitive)
                dif |= !cur.equals(value);
            else
                dif |= !cur.equalsIgnoreCase(value);
        }
        return dif;
    }

    /** All XMLCOMMENT objects will return true for this call. */
    public boolean IsComment() {
        return false;
    }

    public boolean IsElementModified() {
        return ElementModified;
    }

    public boolean IsOnTree() {
        return OnTree;
    }

    /** By default all attributes are directly set to the current element.  If
        they are not overriden in this element is tests to see if they are
        defined in the parent.  This is useful with inheritable attributes.
        ie color="black" defined in html.  If the subtags such as table data
        wants to use the same color, we can simply define them with no value
        and attrRepeat=true.  By looking at the parent we can find what the
        real color is. */
    public boolean IsRecurseToParent(String attrName) {
        boolean state = false;
        XMLATTRIBUTE attr = GetAttribute(attrName);
        if (attr != null)
            state = attr.IsRecurseToParent();
        else
            MC.TraceStack("Unable to locate attribute named ( "
                             + attrName + " )");
        return state;
    }

    public boolean IsTreeModified() {
        return TreeModified;
    }

    public void ReloadParameters() {
    }

    /** Removes all SubElements from this Node. */
    public void RemoveAllSubElements() {
        synchronized (SubElementLock) {
            if (SubElements != null) {
                SubElements.removeAllElements();
            }
        }
    }

    /** Nukes all listeners from the current list. */
    public void RemoveAllXMLListeners() {
        MC.TraceCall("XMLELEMENT.RemoveAllXMLListeners: " + ShowElement());
        XMLListeners = new Vector();
    }

    /** Allows complete removal of attributes. */
    public boolean RemoveAttribute(String attrName) {
        return Atts.RemoveAttribute(attrName);
    }

    /** Method to remove a named parameter. */
    public void RemoveParameter(String paramName) {
        RemoveAttribute(paramName);
    }

    /** Attempts to remove self from parent.  If the parent is null, this
        method has no effect. */
    public void RemoveSelfFromParent() {
        try {
            if (Parent != null)
                Parent.RemoveSubElement(this);
        }
        catch (Exception e) {
            Tools.HandleException(CLASS + ".RemoveSelfFromParent", e);
        }
    }

    /** Removes the subnode at the passed index and returns it.  The returned
        node can be reinjected into another node later. */
    public XMLELEMENT RemoveSubElement(int i) {
        return RemoveSubElement(SubElements(i));
    }

    /** Removes the given subnode from our internal vector */
    public XMLELEMENT RemoveSubElement(XMLELEMENT x) {
        if (SubElements != null) {
            synchronized (SubElementLock) {
                if (SubElements.contains(x)) {
                    try {
                        // The removed element's own ElementRemoved is called here, not this
                        // element's. The notification starts at the child, so its listeners fire
                        // first, then it climbs through this element and every ancestor via the
                        // Parent chain. This runs before removal, while x still has its parent
                        // link.
                        x.ElementRemoved(x);
                    }
                    catch (Exception e) {
                        Tools.HandleException("Exception not handled during outside call.", e);
                    }
                    // OnTree is cleared before the vector removal, all inside the lock, so no
                    // other caller holding the lock sees x in the vector with OnTree false.
                    x.Tools.SetOnTree(false);
                    SubElements.removeElement(x);
                }
                else {
                    MC.TraceError("Given element ( " + x.ShowElement(true)
                                     + " ) is not a subelement of this:\n"
                                     + this);
                    x = null;
                }
            }
        }
        else {
            MC.TraceError(CLASS + ".RemoveSubElement. This element's sub element"
                            + " vector is null.  It can have no children.  Given: ( "
                            + x + " ) this:\n" + XMLTOOLS.ShowTree(this));
            x = null;
        }

        return x;
    }

    /** Uses GetSubElement(name, value) internally to locate and remove the
        sub element with the matching attribute/value. Returns null if
        unsuccessfull. */
    public XMLELEMENT RemoveSubElement(String attrName, String attrValue) {
        XMLELEMENT subElement = GetSubElement(attrName, attrValue);
        if (subElement != null)
            subElement.RemoveSelfFromParent();
        return subElement;
    }

    /** Removes subelements matching the given name. The return is the number
        of elements removed or zero if no elements removed. */
    public int RemoveSubElements(String localName) {
        BASUTIL.AssertString(localName, "Given name must be set.");

        int removed = 0;
        synchronized (SubElementLock) {
            int subCount = GetSubElementCount();
            // Walking backwards keeps indices below i valid while matches are removed. Matching
            // here is case-sensitive, unlike GetSubElement(String).
            for (int i = subCount - 1; i >= 0; i--) {
                XMLELEMENT sub = GetSubElement(i);
                if (sub.GetLocalName().equals(localName)) {
                    RemoveSubElement(sub);
                    removed++;
                }
            }
        }
        return removed;
    }

    /** Removes the given listener from our internal vector if it contains the
        listener. */
    public void RemoveXMLListener(XMLLISTENER listener) {
        if (XMLListeners != null)
            XMLListeners.removeElement(listener);
    }

    /** Reorders the subelements based on the given int array. The new
        subelement at position i is the old subelement at index newOrder[i].
        The array IS NOT SORTED BEFORE REORDERING.  The order needs to be the
        desired order.  Repeated indices are rejected and leave the order
        unchanged. */
    public boolean ReorderSubElements(int []newOrder) {
        String fName = "XMLELEMENT.ReorderSubElements";
        boolean success = false;

        if (newOrder != null) {
            synchronized (SubElementLock) {
                int orderLen = newOrder.length;
                int subCount = GetSubElementCount();
                // The array must contain exactly one index per current sub element. For example,
                // three children and {2,0,1} make the old third child first.
                if (orderLen == subCount) {
                    Vector newSubs = new Vector(subCount);
                    Hashtable indexTable = new Hashtable();
                    boolean repeatFound = false;
                    for (int i = 0; i < subCount; i++) {
                        // The elements are gathered before the repeat check. A rejected order only
                        // discards newSubs, and SubElements is replaced only after the whole array
                        // has been accepted.
                        newSubs.addElement(GetSubElement(newOrder[i]));
                        Integer idx = new Integer(newOrder[i]);
                        if (indexTable.contains(idx)) {
                            String dbg = "";
                            MC.TraceError(fName + ": Given order array already contained idx ("
                                                + newOrder[i] + ").  Repeats are not allowed."
                                                + "  Current index: (" + i + ")" + dbg);
                            repeatFound = true;
                            break;
                        }
                        indexTable.put(idx, idx);
                    }

                    if (!repeatFound) {
                        // The vector itself is swapped for a new one. Any reference to the old
                        // vector no longer matches this element's children.
                        SubElements = newSubs;
                        success = true;
                        ElementSubElementsReordered(This, newOrder);
                    }
                }
                else {
                    MC.TraceError(fName + ": Given number of indices (" + orderLen
                                        + ") does not match current number of subelements("
                                        + subCount + ").");
                }
            }
        }
        else {
            MC.TraceError(fName + ": Given order array was null.");
        }

        return success;
    }

    public void ReplaceSubElement(XMLELEMENT oldElement, XMLELEMENT newElement) {
        ReplaceSubElement(oldElement, newElement, true);
    }

    /** Used by parser objects to replace the existing element with a new one. */
    public void ReplaceSubElement(XMLELEMENT oldElement, XMLELEMENT newElement,
                                  boolean adoptChildren) {
        synchronized (SubElementLock) {
            // The new element takes the old element's parent before the slot is swapped. The
            // ElementAdded call below compares this element with newElement.GetParent() to decide
            // whether this element itself counts as modified.
            newElement.SetParent(oldElement.GetParent());
            for (int i = 0; i < GetSubElementCount(); i++)
                if (GetSubElement(i) == oldElement) {

                    try {
                        // As in RemoveSubElement, the notification starts at the old element and
                        // climbs its parent chain. The old element still reports its parent here,
                        // so listeners on every ancestor see the removal.
                        oldElement.ElementRemoved(oldElement);
                    }
                    catch (Exception e) {
                        Tools.HandleException("Exception not handled during outside call.", e);
                    }
        
                    SubElements.setElementAt(newElement, i);
        
                    try {
                        ElementAdded(newElement);
                    }
                    catch (Exception e) {
                        Tools.HandleException("Exception not handled during outside call.", e);
                    }
                    // The children move only after the add notification, so listeners see the new
                    // element while it is still empty. TransferSubElements then re-parents every
                    // moved child to the new element.
                    if (adoptChildren)
                        TransferSubElements(oldElement, newElement);
                }
        }
    }

    /** Very simple method for resetting an attribute's value to the undefined
        state (null).  Does little with invalid attribute supplied. */
    public void ResetAttribute(String attrName) {
        SetAttrStr(attrName, null);
    }

    /** This method walks the structure recursively resetting the given
        attribute to null (implicitly using its default value).  Errors are not
        generated if the attribute does not exist or is already reset and the
        attribute is simply skipped. */
    public void ResetAttributeInChildren(String attrName) {
        int count = GetSubElementCount();
        for (int i = 0; i < count; i++) {
            XMLELEMENT sub = GetSubElement(i);
            sub.ResetAttribute(attrName);
            sub.ResetAttributeInChildren(attrName);
        }
    }

    /** Resets or clears the attributes that are contained in the named list.
        * @see ResetAttributeInChildren(String attrName)
     */
    public void ResetAttributesInChildren(String attrList) {
        String []attrNames = CONVERT.CommaListToArray(attrList);
        for (int i = 0; i < attrNames.length; i++)
            ResetAttributeInChildren(attrNames[i]);
    }

    /** Nothing to do here for "real" elements. */
    public void SaveParameters() {
    }

    public void SetAndDefAttrBool(ATTS atts, String attrName, boolean defValue) {
        SetAndDefAttrBool(atts, attrName, 0, defValue);
    }

    protected void SetAndDefAttrBool(ATTS atts, String attrName, int flags,
                                     boolean defValue) {
        // Defining the same attribute twice throws a RuntimeException. The bool string is taken
        // from atts and copied in with its flags and default.
        if (GetAttribute(attrName) == null) {
            // String bool is stored as defined but allows bool manipulation below.
            Tools.CopyAttribute(atts.TakeBool(attrName, flags, CONVERT.BoolToString(defValue)));
        }
        else {
            Throw("Attribute re-definition is not allowed.  An atrribute "
                  + "already exists for ( " + attrName + " )");
        }
    }

    public XMLATTRIBUTE SetAndDefAttrInt(ATTS atts, String attrName, int defValue) {
        return SetAndDefAttrInt(atts, attrName, 0, defValue);
    }
    
    protected XMLATTRIBUTE SetAndDefAttrInt(ATTS atts, String attrName, int flags,
                                    int defValue) {
        XMLATTRIBUTE attr = null;
        if (GetAttribute(attrName) == null) {
            // String message is stored as defined but allows integer manipulation below.
            attr = Tools.CopyAttribute(atts.TakeInt(attrName, flags,
                                                         Integer.toString(defValue)));
        }
        else {
            Throw("Attribute re-definition is not allowed.  An atrribute "
                  + "already exists for ( " + attrName + " )");
        }
        return attr;
    }

    public void SetAndDefAttrStr(ATTS atts, String attrName, String defValue) {
        if (atts != null) {					
            if (GetAttribute(attrName) == null) {
                Tools.CopyAttribute(atts.TakeStr(attrName, 0, defValue));
            }
            else {
                Throw("Attribute re-definition is not allowed.  An atrribute "
                      + "already exists for ( " + attrName + " )");
            }
        }
        else
            Throw("Unable to define attributes with a null ATTS.", true);
    }
    
    protected void SetAndDefAttrStr(ATTS atts, String attrName, int flags,
                                    String defValue) {
        SetAndDefAttrStr(atts, attrName, flags, defValue, null);
    }

    protected void SetAndDefAttrStr(ATTS atts, String attrName, String defValue,
                                    String validItems[]) {
        SetAndDefAttrStr(atts, attrName, 0, defValue, validItems);
    }
    
    protected void SetAndDefAttrStr(ATTS atts, String attrName, int flags,
                                    String defValue, String validItems[]) {
        // This overload defines the attribute without checking for an existing one, so an existing
        // attribute of the same name is updated.
        Tools.CopyAttribute(atts.TakeStr(attrName, flags, defValue, validItems));
    }

    /** This allows callers to use the older SetAttr method.  Prefer typed
        methods. */
    public XMLATTRIBUTE SetAttr(String attrName, String value) {
        return SetAttrStr(attrName, value);
    }

    /** This utility method is used to broadly support boolean attributes for
        object tags. */
    public XMLATTRIBUTE SetAttrBool(String attrName, boolean bool) {
        String value = "";
        if (bool)
            value = "true";
        else
            value = "false";
        // Booleans are stored as "true" or "false" with data type 2, and integers use data type 1.
        // CompareAttributes sorts numerically only for type 1.
        return Tools.SetOrCreateAttribute(attrName, value, 2);
    }

    /** This sets the attribute to the coder's raw data. */
    public XMLATTRIBUTE SetAttrDataCoder(String attrName, DATACODER coder) {
        return SetAttrStr(attrName, coder.GetDataString('A'));
    }

    public void SetAttributeKeyed(String attrName) {
        String fName = CLASS + ".SetAttributeKeyed";
        XMLATTRIBUTE attr = GetAttribute(attrName);
        if (attr != null) {
            Tools.SetAttributeKeyed(attr);
        }
        else {
            MC.Trace(fName + ": Unable to find the named attribute: ( "
                        + attrName + " )");
        }
    }

    /** Simply checks if an attribute belongs and if so it sets it.  No traces
        for sets due to calling sets directly. */
    public boolean SetAttrIfDifferent(String attrName, boolean value) {
        boolean set = IsAttrDifferent(attrName, value);
        if (set)
            SetAttrBool(attrName, value);
        return set;
    }

    public boolean SetAttrIfDifferent(String attrName, int value) {
        boolean set = IsAttrDifferent(attrName, value);
        if (set) {
            SetAttrInt(attrName, value);
        }
        return set;
    }

    public boolean SetAttrIfDifferent(String attrName, String value) {
        return SetAttrIfDifferent(attrName, value, false);
    }

    public boolean SetAttrIfDifferent(String attrName, String value, boolean caseSensitive) {
        boolean set = IsAttrDifferent(attrName, value, caseSensitive);
        if (set) {
            SetAttrStr(attrName, value);
        }
        return set;
    }

    /** This utility method is used to broadly support integer attributes for
        object tags. */
    public XMLATTRIBUTE SetAttrInt(String attrName, int value) {
        return Tools.SetOrCreateAttribute(attrName, Integer.toString(value), 1);
    }

    /** Sets the attributes in a string format comma delimited. */
    public XMLATTRIBUTE SetAttrList(String attrName, STRINGCOLLECTION list) {
        return SetAttrStr(attrName, list.GetCommaList());
    }

    /** Convenience method to not have to get from string array to string collection. */
    public XMLATTRIBUTE SetAttrListArray(String attrName, String []vals) {
        return SetAttrList(attrName, new STRINGCOLLECTION(vals, MC));
    }

    /** This utility method is used to broadly support string attributes for
        object tags. */
    public XMLATTRIBUTE SetAttrStr(String attrName, String value) {
        return Tools.SetOrCreateAttribute(attrName, value, 0);
    }

    /** This permits callers to scan an already existing attribute for setting.
    * Its real purpose is to allow callers to generically set lists considering
    * that SetAtts and SetDefaultAtts need to accept lists. */
    protected XMLATTRIBUTE SetExistingAttribute(String attrName, String value) {

        XMLATTRIBUTE retValue = null;

        int attrCount = GetAttributeCount();

        for (int i = 0; i < attrCount; i++) {
            if (Atts.GetAttrName(i).equalsIgnoreCase(attrName)) {
                retValue = Atts.GetAttribute(i);
                String oldValue = null;
                // An attribute with no value is treated as old value null, whatever GetValue would
                // return, such as a default.
                if (retValue.HasValue())
                    oldValue = retValue.GetValue();
                // An event is raised only on a real change. Setting the same string again, or null
                // over an attribute with no value, does nothing. Both a new value over null and
                // null over a value count as changes.
                if ((value != null && !value.equals(oldValue))
                     || (value == null && oldValue != null)) {
                    retValue.SetValue(value);
                    try {
                        ElementAttributeChanged(attrName, oldValue, value, This);
                    }
                    catch (Exception e) {
                        Tools.HandleException("Exception not handled during outside call.", e);
                    }
                }
                break;
            }
        }

        return retValue;
    }

    public static void SetInitialParse(boolean state) {
        // True pushes a parse state and false restores the earlier one. Nested parses therefore
        // need matching calls, with the last true restored first.
        if (state)
            InitialParse.PushState(state);
        else
            InitialParse.Restore();
    }

    public void SetListenForModification(boolean state) {
        ListenForModification = state;
    }

    /** Changes the tag for this element.  Generally this is never changed. */
    public void SetLocalName(String localName) {
        LocalName = localName;
    }

    /** Sets the namespace for this element. */
    public void SetNamespaceURI(String uri) {
        NamespaceURI = uri;
    }

    /** Sets the named attribute or creates it with the given data type. */
    public XMLATTRIBUTE SetOrCreateAttribute(String attrName, String value,
                                             int dataType, boolean internal)
    {
        return Tools.SetOrCreateAttribute(attrName, value, dataType, internal, (byte) 0, null, null);
    }

    /** Method required for PARAMSTORAGE interface. */
    public void SetParameter(String paramName, boolean paramValue) {
        SetAttrBool(paramName, paramValue);
    }

    /** Method required for PARAMSTORAGE interface. */
    public void SetParameter(String paramName, int paramValue) {
        SetAttrInt(paramName, paramValue);
    }

    /** Method required for PARAMSTORAGE interface. */
    public void SetParameter(String paramName, String paramValue) {
        SetAttrStr(paramName, paramValue);
    }

    /** Allows direct setting of this child's parent for both programmers
        and parsers. */
    public void SetParent(XMLELEMENT parent) {
        Parent = parent;
    }

    /** Permits setting the flag to print children. */
    public void SetPrintChildren(boolean print) {
        PrintChildren = print;
    }

    /** Permits setting the flag to print self. */
    public void SetPrintSelf(boolean print) {
        PrintSelf = print;
    }

    /** Used to change this attribute's state for recursive queries. */
    public void SetRecurseToParent(String attrName, boolean recurseState) {
        XMLATTRIBUTE attr = GetAttribute(attrName);
        if (attr != null)
            attr.SetRecurseToParent(recurseState);
        else
            MC.TraceStack("XMLELEMENT.SetRecurseToParent: Unable to locate the named attribute.");

    }

    /** Sets the text of this element, creating a text element if none exists
        and removing any additional text elements. */
    /* Synchronize? */
    public void SetText(String txt) {
        // Asks while allowing multiple texts, so an element that already has several text
        // children gets all of them here.
        XMLTEXT texts[] = Tools.GetTexts(true);
        // With no text child, a new one is created and appended. Otherwise the first text child is
        // updated and every further text child is removed, leaving exactly one.
        if (texts.length == 0) {
            XMLTEXT text = new XMLTEXT(txt, false, false, MC);
            text.SetText(txt, true);
            AddSubElement(text);
        }
        else {
            XMLTEXT text = texts[0];
            text.SetText(txt);
            for (int i = 1; i < texts.length; i++)
                texts[i].RemoveSelfFromParent();
        }
    }

    /** Allow setting of the reference to the owner XML document. */
    public void SetXMLDocument(XMLDOCUMENT doc) {
        XMLDocument = doc;
    }

    /****************************************
     * Show routines.  Called recursively from top, works
     * its way down.
     ****************************************/
    public String ShowElement() {
        return ShowElement("", false);
    }

    public String ShowElement(boolean showAll) {
        return ShowElement("", showAll);
    }

    public String ShowElement(boolean forceAsSingleElement,
                boolean forceAsMultipleElement) {
        return Tools.ShowElement("", false, forceAsSingleElement, forceAsMultipleElement);
    }

    /** If showAll equals false then only PrintSelf elements will be
        shown and only elements that have had there attributes set will
        be displayed. */
    public String ShowElement(String indent, boolean showAll) {
        return Tools.ShowElement(indent, showAll, false, false);
    }


    public String ShowTree() {
        return ShowTree(false);
    }

    /** Display returns this node and all its descendents according to the
        above show element rules. */
    public String ShowTree(boolean showAll) {
        String retValue = "";
        try {
            retValue = Tools.ShowTree(this, "", "", showAll);
        }
        catch (Exception e) {
            Tools.HandleException(CLASS + ".ShowTree:", e);
        }
        return retValue;
    }

    public void SortSubElements(String attrName) {
        SortSubElements(attrName, false);
    }

    public void SortSubElements(String attrName, boolean reverse) {
        String []attrNames = new String[1];
        attrNames[0] = attrName;
        SortSubElements(attrNames, reverse);
    }

    public void SortSubElements(String []attrNames) {
        SortSubElements(attrNames, false);
    }

    /** Sorts the subelements based on a one or more attribute names
        precedents supplied. */
    public void SortSubElements(String []attrNames, boolean reverse) {
        synchronized (SubElementLock) {
            if (SubElements != null) {
                XMLSort sorter = new XMLSort(SubElements, attrNames);
                sorter.Sort(reverse);
            }
        }
    }

    private XMLELEMENT SubElements(int i) {
        XMLELEMENT sub = null;
        if (SubElements != null) {
            int size = SubElements.size();
            // An out-of-range index is traced as an error and null is returned, so callers get
            // null and no exception.
            if (i < size && i >= 0)
                sub = (XMLELEMENT)SubElements.elementAt(i);
            else {
                MC.TraceError("SubElements: Given index (" + i
                            + ") out of bounds for vector size ("
                            + size + ") tag:" + this.GetLocalName());
            }
        }
        return (sub);
    }

    private static boolean SuppressDebug(boolean state) {
        boolean oldState = SuppressDebug;
        SuppressDebug = state;
        return oldState;
    }

    public void Throw(String msg) {
        XMLELEMENT.Throw(msg, false);
    }

    public static void Throw(String msg, boolean throwXMLException) {
        if (throwXMLException) {
            throw new XMLEXCEPTION(msg);
        }
        else
            throw new RuntimeException(msg);
    }

    private static Stack OriginalSuppressDebugStates = new Stack();
    public static void ToggleSuppressDebugOn() {
        // Suppression states are stacked, so nested On and Restore calls bring back the state from
        // before each On.
        boolean existingState = SuppressDebug(true);
        OriginalSuppressDebugStates.push(new Boolean(existingState));
    }

    public static void ToggleSuppressDebugRestore() {
        boolean state = false;
        // An extra restore with nothing on the stack sets suppression to false.
        if (OriginalSuppressDebugStates.size() > 0) {
            state = ((Boolean)OriginalSuppressDebugStates.pop()).
	            booleanValue();
        }
        SuppressDebug(state);
    }

    /** Merely swaps the elements of the given indices.  This is
        most valuable for adjusting private data. */
    public boolean SwapSubElements(int idx1, int idx2) {
        String fName = CLASS + ".SwapSubElements";

        boolean success = false;
        int subCount = GetSubElementCount();
        // Only the upper bound is checked here, and a negative index reaches SubElements(int).
        // Swapping an index with itself leaves the order as it was.
        if (idx1 < subCount && idx2 < subCount) {
            XMLELEMENT temp = SubElements(idx1);
            SubElements.setElementAt(SubElements(idx2), idx1);
            SubElements.setElementAt(temp, idx2);
            success = true;
        }
        else {
            MC.TraceError(fName + ": One or both indices are out of bounds: "
                               + "idx1=" + idx1 + " idx2=" + idx2
                               + " subelement count=" + subCount);
        }

        return success;
    }

    /** Always display this element. */
    public String toString() {
        return ShowElement();
    }

    public String toStringObject() {
        // The default Object string, which stays available even though toString shows the element.
        return super.toString();
    }

    /** Handy debugging method. */
    public void TraceChildren() {
        StringBuffer msg = new StringBuffer("Children of element ( " + toString() + " )\n");
        int count = GetSubElementCount();
        for (int i = 0; i < count; i++) {
            msg.append("  " + i + ": " + GetSubElement(i).ShowElement() + '\n');
        }
        MC.Trace(msg.toString());
    }

    /** Replaces the given receiver's sub elements with the donor's sub
        elements.  The donor is left without sub elements. */
    public static void TransferSubElements(XMLELEMENT donor, XMLELEMENT receiver) {
        Vector subElements = donor.Tools.GetSubElements();
        receiver.Tools.SetSubElements(subElements);
        // The donor's vector object itself moves to the receiver and the donor keeps none. The
        // receiver's former children are dropped without any remove notification.
        donor.Tools.SetSubElements(null);

        // Re-parenting is required because the children still point at the donor. No add
        // notification is sent for the moved children.
        for (int i = 0; i < receiver.GetSubElementCount(); i++)
            receiver.GetSubElement(i).SetParent(receiver);
    }

    /** Moves the donor's sub elements to the receiver.  If replaceExisting is
        false they are removed from the donor and added to the receiver one by
        one, last first; otherwise the receiver's sub elements are replaced. */
    public static void TransferSubElements(XMLELEMENT donor, XMLELEMENT receiver,
                                           boolean replaceExisting) {
        if (!replaceExisting) {
            int subCount = donor.GetSubElementCount();
            // Children move last first, so each AddSubElement appends, and the receiver gets them
            // in reverse donor order after any children it already has.
            for (int i = subCount - 1; i >= 0; i--) {
                XMLELEMENT sub = donor.GetSubElement(i);
                donor.RemoveSubElement(sub);
                receiver.AddSubElement(sub);
            }
        }
        else
            TransferSubElements(donor, receiver);
    }

    /** Here is where XMLTraverseHandler is notified and where we traverse
        our subtrees.  Usage is as follows: XMLELEMENT element = currentLocation;
        and XMLTraverseHandler handler = object derived from generic handler. */
    public void TraverseSubTree(XMLTRAVERSEI handler) {

        try {
            ElementTraversed(handler); // Being overriden, derivatives will receive this.
            // Handler being passed in, elements dont call themselves in this sort of
            // traversal.  Only elements create handlers.
            if (handler != null)
                handler.ElementTraversed(this);
        }
        catch (Exception e) {
            Tools.HandleException("Exception not handled during outside call.", e);
        }
        int subelementCount = GetSubElementCount();
        for (int i = 0; i < subelementCount; i++) {
            XMLELEMENT subelement = GetSubElement(i);
            subelement.TraverseSubTree(handler);
        }
    }

    /** There really isn't anything to undo here. */
    public void Undone() {
    }

    /** Asks the listeners whether the value is acceptable for the
        attribute. */
    protected boolean ValidateAttribute(String attrName, String value) {
        boolean valid = true;
        if (XMLListeners != null) {
            for (int i = 0; i < XMLListeners.size(); i++) {
                // Every listener is asked even after one has rejected the value.
                valid &= XMLListeners(i).ValidateAttribute(attrName, value, this);
            }
        }
        return valid;
    }

    private XMLLISTENER XMLListeners(int idx) {
        XMLLISTENER listener = null;
        // An index past the end gives null, and a negative index reaches elementAt unchanged.
        if (XMLListeners != null && idx < XMLListeners.size()) {
            listener = (XMLLISTENER)XMLListeners.elementAt(idx);
        }
        return listener;
    }
    //****************************************************************
    // METHOD SECTION
    //****************************************************************

    //****************************************************************
    // INTERNAL CLASS SECTION
    //****************************************************************
    private class Debugger extends XMLELEMENT implements XMLLISTENER {
        public final String CopiedAllAttributes = "CopiedAllAttributes";
        public final String CopyingAllAttributes = "CopyingAllAttributes";
        public final String ElementAdded = "ElementAdded";
        public final String ElementAttributeChanged = "ElementAttributeChanged";
        public final String ElementCompleted = "ElementCompleted";
        public final String ElementGenerated = "ElementGenerated";
        public final String ElementRemoved = "ElementRemoved";
        public final String ElementSubElementsReordered = "ElementSubElementsReordered";
        public final String ElementTextSet = "ElementTextSet";
        public final String ElementTraversed = "ElementTraversed";
        public final String TraceStack = "TraceStack";
        public final String TraceTree = "TraceTree";
        public final String TestElement = "TestElement";
        public final String ValidateAttribute = "ValidateAttribute";

        private String DbgID;

        public Debugger(String dbgID, MCTRACE mc) {
            // Has at least one attribute to be a valid xml tag/object.
            super("Debugger_" + dbgID, mc);

            DbgID = "Debugger_" + dbgID;
            // Each flag is defined as a boolean attribute defaulting to false. Setting one to true
            // turns on tracing of that event on this debugger.
            ATTS atts = new ATTS();

            SetAndDefAttrBool(atts, ElementAdded, false);
            SetAndDefAttrBool(atts, ElementAttributeChanged, false);
            SetAndDefAttrBool(atts, ElementCompleted, false);
            SetAndDefAttrBool(atts, ElementGenerated, false);
            SetAndDefAttrBool(atts, ElementRemoved, false);
            SetAndDefAttrBool(atts, ElementSubElementsReordered, false);
            SetAndDefAttrBool(atts, ElementTextSet, false);
            SetAndDefAttrBool(atts, ElementTraversed, false);
            SetAndDefAttrBool(atts, TraceStack, false);
            SetAndDefAttrBool(atts, TraceTree, false);
            SetAndDefAttrBool(atts, ValidateAttribute, false);
            SetAndDefAttrBool(atts, TestElement, false);
        }

        public void CopiedAllAttributes(XMLELEMENT source) {
            if (GetAttrBool(CopiedAllAttributes))
                Trace("CopiedAllAttributes: ( " + source + " )", source);
        }

        public void CopyingAllAttributes(XMLELEMENT template, XMLELEMENT source) {
            if (GetAttrBool(CopyingAllAttributes))
                Trace("CopyingAllAttributes: ( " + template + " )", source);
        }

        public void ElementAdded(XMLELEMENT newElement, XMLELEMENT source) {
            if (GetAttrBool(ElementAdded))
                Trace("ElementAdded: ( " + newElement + " )", source);
        }

        public void ElementAttributeChanged(String attrName, String oldValue,
                 String newValue, XMLELEMENT modifiedElement, XMLELEMENT source) {
            if (GetAttrBool(ElementAttributeChanged))
                Trace("ElementAttributeChanged: ( " + attrName + " ) old: ( "
                    + oldValue + " ) new: ( " + newValue + " ) modified element: ( "
                    + modifiedElement + " )", source);
        }

        public void ElementCompleted(XMLELEMENT source) {
            if (GetAttrBool(ElementCompleted))
                Trace("ElementCompleted", source);
        }

        public void ElementGenerated(XMLELEMENT source) {
            if (GetAttrBool(ElementGenerated))
                Trace("ElementGenerated", source);
        }

        public void ElementRemoved(XMLELEMENT removedElement, XMLELEMENT source) {
            if (GetAttrBool(ElementRemoved))
                Trace("ElementRemoved: ( " + removedElement + " )", source);
        }

        public void ElementSubElementsReordered(XMLELEMENT reorderedParent,
                 int[] newOrder, XMLELEMENT source) {
            if (GetAttrBool(ElementSubElementsReordered))
                Trace("ElementSubElementsReordered: " + reorderedParent, source);
        }

        public void ElementTextSet(String newText, String oldText,
                 XMLTEXT txtElement, XMLELEMENT source) {
            if (GetAttrBool(ElementTextSet))
                Trace("ElementTextSet:\n" + newText + "\n\nwas\n" + oldText
                     + " )\nunder parent ( " + txtElement.GetParent()
                     + "\n\n", source);
        }

        public void ElementTextSet(String newText, String oldText,
                 XMLCDATA cdataElement, XMLELEMENT source) {
            if (GetAttrBool(ElementTextSet))
                Trace("ElementTextSet:\n" + newText + "\n\nwas\n" + oldText
                     + " )\nunder parent ( " + cdataElement.GetParent()
                     + "\n\n", source);
        }

        public void ElementTraversed(XMLTRAVERSEI handler, XMLELEMENT source) {
            if (GetAttrBool(ElementTraversed))
                Trace("ElementTraversed", source);
        }

        public boolean TestElement(XMLELEMENT element, int function, Object data,
                                 XMLELEMENT source) {
            if (GetAttrBool(TestElement))
                Trace("TestElement", source);
            // The debugger accepts every element and every value, so attaching it never filters an
            // enumeration or rejects an attribute.
            return true;
        }

        private void Trace(String msg, XMLELEMENT source) {
            msg = DbgID + ": " + msg + " from ( " + source + " )";
            // TraceTree adds the source's whole subtree, and TraceStack traces with a stack trace
            // in place of a plain trace.
            if (GetAttrBool(TraceTree))
                msg += "\nSourceTree:\n" + XMLTOOLS.ShowTree(source);

            if (GetAttrBool(TraceStack))
                MC.TraceStack(msg);
            else
                MC.Trace(msg);
        }

        public boolean ValidateAttribute(String attrName, String value,
                                         XMLELEMENT source) {
            if (GetAttrBool(ValidateAttribute)) {
                Trace("ValidateAttribute: ( " + attrName + " ) ( " + value
                     + " )", source);
            }
            return true;
        }
    }


    // INTERFACE Enumeration
    private class SubElementEnumeration implements Enumeration {

        private XMLELEMENT CurrentElement = null;
        private int CurrentSubElementIndex = 0;
        private String TagName;
        private String AttrName;
        private String AttrValue;
        private boolean SearchByTag;
        private boolean SearchByAttr;
        private boolean SearchByIndex;
        private boolean SearchByCustom;
        private int CustomFunction;
        private Object CustomData;
        private XMLLISTENER CustomListener;

        private SubElementEnumeration() {
            SearchByIndex = true;
            // Every constructor looks ahead one element, so hasMoreElements only checks whether
            // the next element is already found.
            FindNext();
        }

        private SubElementEnumeration(String tagName) {
            TagName = tagName;
            SearchByTag = true;
            FindNext();
        }

        private SubElementEnumeration(String attrName, String attrValue) {
            AttrName = attrName;
            AttrValue = attrValue;
            SearchByAttr = true;
            FindNext();
        }

        private SubElementEnumeration(int function, Object data,
                                      XMLLISTENER listener) {
            CustomFunction = function;
            CustomData = data;
            CustomListener = listener;
            SearchByCustom = true;
            FindNext();
        }

        private synchronized void FindNext() {
            Object[] data = null;
            CurrentElement = null;
            if (SearchByIndex) {
                if (CurrentSubElementIndex < GetSubElementCount()) {
                    CurrentElement = This.GetSubElement(CurrentSubElementIndex);
                    CurrentSubElementIndex++;
                }
            }
            else if (SearchByCustom) {
                int size = GetSubElementCount();
                while (CurrentSubElementIndex < size) {
                    // The index moves past each tested child whether or not it matches, so a match
                    // is never tested again.
                    XMLELEMENT sub = GetSubElement(CurrentSubElementIndex++);
                    if (CustomListener.TestElement(sub, CustomFunction,
                                        CustomData, This)) {
                        CurrentElement = sub;
                        break;
                    }
                }
            }
            else {
                if (SearchByTag)
                    data = Tools.DoGetSubElement(TagName, CurrentSubElementIndex);
                else if (SearchByAttr)
                    data = Tools.DoGetSubElement(AttrName, AttrValue,
                            CurrentSubElementIndex);
                if (data != null) {
                    CurrentElement = (XMLELEMENT)data[0];
                    // The search resumes after the found index. A miss sets the index to -1 and
                    // the element to null at the same time.
                    CurrentSubElementIndex = ((Integer)data[1]).intValue();
                    CurrentSubElementIndex++;
                }
                else
                    CurrentElement = null;
            }
        }

        public synchronized boolean hasMoreElements() {
            if (CurrentElement != null)
                return true;
            else
                return false;
        }

        public synchronized Object nextElement() {
            // The element is handed out after the following one has been found. Children added or
            // removed between calls can therefore be skipped or repeated.
            Object cur = CurrentElement;

            FindNext();

            return cur;
        }
    }

    // Internal helpers working directly on the enclosing element's members.
    private class ToolBox {
        private XMLATTRIBUTE AddAttribute(String attrName, String value,
                                int dataType, int flags, String defaultValue,
                                boolean internal) {
            XMLATTRIBUTE newAttr = new XMLATTRIBUTE(attrName, value, dataType, flags,
                                                    defaultValue, internal);
            Atts.Add(newAttr);

            return newAttr;
        }

        private void AddShowAllDataDebuggingAttributes(final StringBuffer retValue) {
            retValue.append(" elementClass=\"");
            retValue.append(This.getClass());
            retValue.append("\" ");

            retValue.append(" toString=\"");
            retValue.append(This.toStringObject());
            retValue.append("\" ");

            String shad = GetShowAllData();
            // Derived elements can add data here through GetShowAllData. An empty result adds
            // nothing.
            if (STRUTIL.IsStringSet(shad)) {
                retValue.append(" shad=\"");
                retValue.append(shad);
                retValue.append("\" ");
            }

            retValue.append("xElementModified=\"");
            retValue.append(ElementModified);
            retValue.append("\" ");

            retValue.append("xTreeModified=\"");
            retValue.append(TreeModified);
            retValue.append("\"");
        }

       /** If updateExistingAttributes is true, the given attributes' values
        * are set on this element and this element's ATTS is returned;
        * otherwise copies of the given attributes are returned in a new ATTS.
        */
        private ATTS CopyAllAttributes(ATTS existingAtts,
                                           boolean updateExistingAttributes,
                                              MCTRACE mc) {
            ATTS retAtts;
            // In update mode the values go through SetAttrStr on this element. Validation and
            // change events therefore apply, and the ATTS returned is this element's own.
            if (updateExistingAttributes)
                retAtts = Atts;
            else
                retAtts = new ATTS();

            for (int i = 0; i < existingAtts.GetSize(); i++) {
                DEFATTRIBUTE attr = existingAtts.GetAttribute(i);
                if (updateExistingAttributes) {
                    String attrName = attr.GetName();
                    String attrValue = attr.GetValue();
                    // Attributes that only carry their default value are copied as null. The
                    // receiving element then falls back on its own default instead of holding the
                    // template's default as a set value.
                    if (attr.IsDefaultValue())
                        attrValue = null;

                    SetAttrStr(attrName, attrValue);
                }
                else {
                    // In copy mode each attribute is duplicated through the XMLATTRIBUTE copy
                    // constructor, so the copy has its own attribute objects and changing it does
                    // not change the source element's attributes.
                    retAtts.Add(new XMLATTRIBUTE((XMLATTRIBUTE)attr));
                }
            }

            return retAtts;
        }

        private XMLATTRIBUTE CopyAttribute(XMLATTRIBUTE attribute) {
            XMLATTRIBUTE retValue = null;

            if (attribute != null) {
                String name = attribute.GetName();
                String value = null;
                if (attribute.HasValue())
                    value = attribute.GetValue();

                retValue = Tools.SetOrCreateAttribute(name, value, attribute.GetDataType(),
                                               attribute.IsInternalUseOnly(),
                                               attribute.GetFlags(),
                                               attribute.GetDefaultValue(),
                                               attribute.GetValidItems());
            }
            else {
                MC.TraceError(CLASS + ".SetAttribute: attempt to set a null attribute");
            }

            return retValue;
        }

        private Object []DoGetSubElement(String localName, int startingIndex) {
            XMLELEMENT returnElement = null;
            int count = XMLELEMENT.this.GetSubElementCount();
            int curIdx = startingIndex;
            for (; curIdx < count; curIdx++) {
                XMLELEMENT sub = This.GetSubElement(curIdx);
                String lName = sub.GetLocalName();
                // Tag names match ignoring case. Sub elements with a null name never match.
                if (lName != null && lName.equalsIgnoreCase(localName)) {
                    returnElement = sub;
                    break;
                }
            }
            if (returnElement == null)
                curIdx = -1;

            // The index is returned with the element so the enumeration can continue from it. -1
            // stands for no match.
            return new Object[]{returnElement, new Integer(curIdx)};
        }

        private Object []DoGetSubElement(String attrName, String attrValue,
                                         int startIdx) {
            XMLELEMENT returnElement = null;
            int count = XMLELEMENT.this.GetSubElementCount();
            int curIdx = startIdx;
            for (; curIdx < count; curIdx++) {
                XMLELEMENT sub = This.GetSubElement(curIdx);
                String attr = sub.GetAttrStr(attrName);
                // An attribute that is missing or null never matches, and values match ignoring
                // case.
                if (attr != null && attr.equalsIgnoreCase(attrValue)) {
                    returnElement = sub;
                    break;
                }
            }
            if (returnElement == null)
                curIdx = -1;

            return new Object[]{returnElement, new Integer(curIdx)};
        }

        private XMLELEMENT FindSubElement(XMLELEMENT curLevel,
                                          XMLELEMENT childToFind) {
            XMLELEMENT found = null;
            int subCount = curLevel.GetSubElementCount();
            for (int i = 0; i < subCount; i++) {
                XMLELEMENT sub = curLevel.GetSubElement(i);
                if (sub.Compare(childToFind)) {
                    found = sub;
                    break;
                }
            }
            return found;
        }

        private XMLATTRIBUTE GetAttribute(int i) {
            return Atts.GetAttribute(i);
        }

        private Vector GetSubElements() {
            return XMLELEMENT.this.SubElements;
        }

        private void InitSubElement(XMLELEMENT subElement) {
            subElement.SetParent(XMLELEMENT.this.This);
            subElement.Tools.SetOnTree(true);

            boolean printElement = true;
            // The child's own PrintSelf is kept. This only ever writes back false and never turns
            // printing on.
            printElement &= subElement.PrintSelf;
            if (!printElement)
                subElement.SetPrintSelf(printElement);
            try {
                ElementAdded(subElement);
                if (subElement instanceof XMLTEXT) {
                    XMLTEXT text = (XMLTEXT)subElement;
                    // A text child also reports its text as newly set, from null, so text
                    // listeners see text that arrives with the element.
                    ElementTextSet(text.GetText(), null, text);
                }
            }
            catch (Exception e) {
                Tools.HandleException("Exception not handled during outside call.", e);
            }
        }

        private void InitXMLElement() {
            // Every constructor registers the object for tracking, and finalize reports it as
            // finalized.
            OBJTRACK.ObjCreated(CLASS, -1, null, MC);
            IndexKeys = new Vector();
        }

        // Returns the text sub elements; an error is raised when more than one
        // is found and multiple texts are not allowed.
        private XMLTEXT []GetTexts(boolean allowMultiText) {
            XMLTEXT ret[] = null;
            Vector texts = new Vector();
            for (int i = 0; i < XMLELEMENT.this.GetSubElementCount(); i++) {
                XMLELEMENT sub = This.GetSubElement(i);
                if (sub instanceof XMLTEXT)
                    texts.addElement(sub);
            }
            ret = new XMLTEXT[texts.size()];
            for (int i = 0; i < ret.length; i++) {
                ret[i] = (XMLTEXT)texts.elementAt(i);
            }
            // More than one text child counts as an error unless allowMultiText is set. Comments
            // and other sub elements are not counted.
            if (ret.length > 1 && !allowMultiText)
                XMLELEMENT.this.Throw("Multi text items! (Use GetInnerXML?)");

            return ret;
        }

        /**
         * Exceptions of type XMLEXCEPTION are rethrown so they reach the caller; every other
         * exception is only traced through MC. Every listener loop wrapped in a try with this
         * handler therefore aborts only for XML errors and keeps going after anything else.
         */
        private void HandleException(String msg, Exception e) {
            if (e instanceof XMLEXCEPTION)
                throw((XMLEXCEPTION)e);
            else
                XMLELEMENT.this.MC.Trace(msg, e);
        }

        private void ModifiedElement() {
            ElementModified = true;
        }

        private void ModifiedTree() {
            TreeModified = true;
        }

        private void SetAttributeKeyed(XMLATTRIBUTE attribute) {
            attribute.SetIndexKey(true);
            // Names are stored once each, and they are compared case-sensitively within this list.
            if (!IndexKeys.contains(attribute.GetName()))
                IndexKeys.addElement(attribute.GetName());
        }

        private void SetOnTree(boolean onTree) {
            OnTree = onTree;
        }

        // Here is our dynamic attribute addition.
        private XMLATTRIBUTE SetOrCreateAttribute(String attrName, String value,
                                                 int dataType) {
            return SetOrCreateAttribute(attrName, value, dataType, false,
                                        (byte) 0, null, null);

        }

        private XMLATTRIBUTE SetOrCreateAttribute(String attrName, String value,
                                                int dataType,
                                                boolean internal, byte flags,
                                                String defaultValue,
                                                String validItems[]) {

            String fName = CLASS + ".SetOrCreateAttribute";

            // Prefer a null value be passed for attributes that are being reset.
            if (!STRUTIL.IsStringSet(attrName))
                Throw("Attribute name not given.", true);

            // Listeners can veto any value; one false from any listener rejects it. The
            // XMLEXCEPTION thrown here reaches the caller, and nothing has been changed yet.
            if (!ValidateAttribute(attrName, value))
                Throw("Invalid value for attribute: ( " + attrName + " ) illegal: "
                             + "( " + value + " ) for element: " + This, true);

            // An existing attribute is updated in place, and SetExistingAttribute raises its own
            // change event, but only when the value actually differs. A new attribute is created
            // only when no name matches, ignoring case.
            XMLATTRIBUTE retValue = SetExistingAttribute(attrName, value);

            if (retValue == null) {
                // Create and add new attribute.
                retValue = Tools.AddAttribute(attrName, value, dataType, 0, null, internal);
                retValue.SetFlags(flags);
                retValue.SetDefaultValue(defaultValue);
                retValue.SetValidItems(validItems);

                try {
                    // A brand new attribute created during the initial parse raises no change
                    // event. Outside the parse, creation is reported as a change from null to the
                    // new value.
                    if (!InitialParse.GetState()) {
                        ElementAttributeChanged(attrName, null, value, XMLELEMENT.this.This);
                    }
                }
                catch (Exception e) {
                    HandleException("Exception encountered while handling "
                                      + "Element Attr. Changed event: "
                                      + "Name: ( " + attrName + " ) Value: "
                                      + "( " + value + " ) Default: ( "
                                      + defaultValue + " )", e);
                }
            }

            return retValue;
        }

        private void SetSubElements(Vector subElements) {
            SubElements = subElements;
        }

       /** Builds the start tag of this element with its attributes.  If
         * showAll is true the element is shown even when not printable and
         * all attributes plus debugging data are included.
         */
        private String ShowElement(String indent, boolean showAll,
                                  boolean forceAsSingleElement,
                                  boolean forceAsMultipleElement) {
            String attrString = "";
            StringBuffer retValue = new StringBuffer();

            try {
                // An element that does not print itself yields an empty string, and ShowTreeNode
                // then adds nothing for it.
                if (PrintSelf || showAll) {
                    retValue.append(XMLELEMENT.this.GetElementStart());
                    if (BASUTIL.IsStringSet(NamespaceURI)) {
                        retValue.append(NamespaceURI);
                        retValue.append(":");
                    }
                    retValue.append(LocalName);

                    if (showAll) {
                        AddShowAllDataDebuggingAttributes(retValue);
                    }

                    int attrCount = GetAttributeCount();
                    for (int i = 0; i < attrCount; i++) {
                        XMLATTRIBUTE att = Atts.GetAttribute(i);

                        // Outside showAll, an attribute is written only when it holds a value that
                        // is not the default, or when it is marked to recurse to the parent.
                        if (att != null
                                && ((att.HasValue() && ((!att.IsDefaultValue())
                                || att.IsRecurseToParent())) || showAll)) {
                            attrString = att.ShowAttribute(showAll);
                            if (STRUTIL.IsStringSet(attrString)) {
                                retValue.append(" ");
                                retValue.append(attrString);
                            }
                        }
                    }
                    String elementEnd;
                    if (forceAsMultipleElement)
                        elementEnd = GetElementEnd(false);
                    else {
                        // The element closes with "/>" when it has no sub element vector, no
                        // printable children, is told not to print children, or is forced to
                        // single. forceAsMultipleElement wins over all of these.
                        elementEnd = GetElementEnd(SubElements == null
                            || GetPrintableSubElementCount() < 1
                            || !PrintChildren
                            || forceAsSingleElement);
                    }
                    retValue.append(elementEnd);
                }
            }
            catch (Exception e) {
                Tools.HandleException(CLASS + ".ShowElement: ", e);
            }
            return (retValue.toString());
        }

        private String ShowTree(XMLELEMENT x, String indent, String curTree,
                                boolean showAll) {
            StringBuffer buf = new StringBuffer(curTree);
            ShowTree(x, indent, buf, showAll);
            return buf.toString();
        }
        
        private boolean ShowTree(XMLELEMENT x, String indent, StringBuffer curTree,
                                boolean showAll) {
            // Singular text elements are kept on the same line as their tag,
            // e.g. <TextCell>My text data</TextCell>.
            BASUTIL.AssertReq(x, "element");
            boolean singleText = ShowTreeNode(x, indent, showAll, curTree);
            if (!singleText && (x.GetPrintChildren() || showAll)) {
                synchronized (SubElementLock) {
                    int count = x.GetSubElementCount();
                    if (x.GetSubElementCount() != 0
                         && (x.GetPrintableSubElementCount() != 0 || showAll)) {

                        // The start and end tags share one line only when there is exactly one
                        // child and that child reports a single-line text. In every other case the
                        // end tag goes on a new line.
                        singleText = count == 1;
                        for (int i = 0; i < count; i++) {
                            singleText &= ShowTree(x.GetSubElement(i),
                                                   indent + TAB,
                                                   curTree, showAll);
                        }

                        if (singleText) {
                            singleText = false;
                            // The single-line text is followed directly by the end tag with no
                            // indent.
                            indent = "";
                        }
                        else {
                            curTree.append('\n');
                        }
                        curTree.append(XMLTOOLS.ShowEndTag(x, indent));
                    }
                }
            }
            return singleText;
        }

        /** ShowTreeNode - Displays the node.
         */
        private boolean ShowTreeNode(XMLELEMENT x, String indent, boolean showAll,
                StringBuffer curTree) {

            String retText = "";
            boolean isSingleText = false;
            try {
                // NoIndent on a node drops the indent for that node's own line only. Its children
                // are still given the indent passed down.
                if (x.NoIndent)
                    indent = "";
                String element = x.ShowElement(indent, showAll);
                // Allow elements to compete with printself.
                if (element.length() == 0) {
                    retText = "";
                }
                else {
                    if (x instanceof XMLTEXT) {
                        XMLTEXT text = (XMLTEXT)x;
                        if (!text.IsMultiLine()) {
                            isSingleText = true;
                            retText = ((XMLTEXT)x).ShowElement("", showAll);
                        }
                    }
                    if (!isSingleText) {
                        if (curTree.length() > 0) {
                            curTree.append('\n');
                        }
                        retText = indent + element;
                    }
                }
            }
            catch (Exception e) {
                Tools.HandleException("Exception showing node: " + x, e);
            }
            curTree.append(retText);

            return isSingleText;
        }
    }

    private class XMLSort extends SORTVECT {
        private String []AttrNames;
        private boolean Reverse = false;

        public XMLSort(Vector xmlElements, String []attrNames) {
            super(xmlElements, false);
            if (attrNames == null)
                throw new RuntimeException("Attribute names list may not be null.");
            AttrNames = attrNames;
        }

        protected int Compare(Object obj1, Object obj2) {
            // The names are ranked in order, and the first name that gives a nonzero rank decides
            // the order.
            int rank = 0;
            if (obj1 instanceof XMLELEMENT && obj2 instanceof XMLELEMENT) {
                XMLELEMENT x1 = (XMLELEMENT)obj1;
                XMLELEMENT x2 = (XMLELEMENT)obj2;
                for (int i = 0; i < AttrNames.length && rank == 0; i++) {
                    rank = x1.CompareAttributes(x2, AttrNames[i]);
                }
            }
            else {
                XMLELEMENT.Throw("Only XMLElements may be sorted.\nObj1: " + obj1
                                 + "\nObj2: " + obj2, true);
            }

            // Reverse flips the sign of every rank, so the whole order is reversed, ties included.
            if (Reverse)
                rank *= -1;
            return rank;
        }

        public void Sort(boolean reverse) {
            Reverse = reverse;
            Vector vect = (Vector)GetItemVect();
            // The sort runs over the element's own vector from 0 to size - 1, so the children are
            // reordered in place. No reorder notification is sent.
            super.Sort(0, vect.size() - 1);
        }
    }
    //****************************************************************
    // INTERNAL CLASS SECTION
    //****************************************************************
}
