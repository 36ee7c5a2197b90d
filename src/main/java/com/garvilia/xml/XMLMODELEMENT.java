/*
 * Applies edit instructions, given as an XML branch, to a live element tree. ModifyTree parses or
 * accepts the branch and checks that its root has this element's local name. Under a lock held per
 * element, it then sets the undo handler and the in-progress flag and calls ModifySubTree.
 * ModifySubTree walks the branch beside the tree, descending into matching children; when no child
 * matches or a leaf is reached, it calls Modify, which dispatches on the mode number to add,
 * change, clear attributes, remove or reorder. Add, change, clear and remove first ask an
 * overridable OKTo hook, and the notification overrides forward each change to the undo handler.
 */
package com.garvilia.xml;

import com.garvilia.util.BASUTIL;
import com.garvilia.util.CONVERT;
import com.garvilia.util.MCTRACE;
import com.garvilia.util.STRUTIL;

import java.util.Vector;

/**
 *	Object which provides caller with ability to change generated data to
 *  an active mode.  This specialized object provides a means of marking the
 *  data with a way to detect changes.
 *  Methods which change the data are allowed to access a separate set of methods which
 *  can alter the internal status of the element to allow of updates.  These changes will
 *  also be listened for by other referencess which may be affected by them.
 */

public class XMLMODELEMENT extends XMLELEMENT
{
    private static final boolean DEBUG = false;
    public static final String CLASS = "XMLMODELEMENT";

    /**
     * Set only while a ModifyTree call on this element runs; IsModifyInProgress also reads it from
     * XMLMODELEMENT ancestors.
     */
    private boolean             ModifyInProgress = false;
    /**
     * Set by each five-argument ModifyTree call and still set after the call returns; while it is
     * null, the notification overrides only call the base class.
     */
    private XMLUNDOERATORI      UndoHandler;
    /**
     * Serialises ModifyTree calls on the same element; calls on different elements of one tree
     * each hold their own lock.
     */
    private Object              ConcurrentModificationLock = new Object();


    public XMLMODELEMENT (XMLELEMENT toCopy)
    {
        super (toCopy);
    }

    public XMLMODELEMENT (String localName, MCTRACE mc)
    {
        super (localName, mc);
    }

    /**
     * This override and the three below keep the same order: the base-class notification runs
     * first, then the undo handler, if one is set, records the change.
     */
    protected void ElementAdded (XMLELEMENT newElement)
    {
        super.ElementAdded(newElement);
        if  ( UndoHandler != null )
        {
            UndoHandler.ElementAdded(newElement);
        }
    }
    
    protected void ElementAttributeChanged (String attrName, String oldValue, String newValue, XMLELEMENT modifiedElement)
    {
        super.ElementAttributeChanged(attrName, oldValue, newValue, modifiedElement);
        if  ( UndoHandler != null )
        {
            // The undo handler receives the attribute name, the old value and the element, but not
            // the new value.
            UndoHandler.ElementAttributeChanged(attrName, oldValue, modifiedElement);
        }
    }
    
    protected void ElementRemoved (XMLELEMENT removedElement)
    {
        super.ElementRemoved(removedElement);
        if  ( UndoHandler != null )
        {
            UndoHandler.ElementRemoved(removedElement);
        }
    }

    protected void ElementSubElementsReordered (XMLELEMENT reorderedParent, int[] newOrder)
    {
        super.ElementSubElementsReordered(reorderedParent, newOrder);
        if  ( UndoHandler != null )
        {
            UndoHandler.ElementReordered(reorderedParent, newOrder);
        }
    }
    
    /**
     * Climbs past plain XMLELEMENT parents to the nearest XMLMODELEMENT ancestor, and returns null
     * when the root is passed without finding one.
     */
    private XMLMODELEMENT FindModParent (XMLMODELEMENT element)
    {
        XMLMODELEMENT mod = null;
        
        XMLELEMENT cur = element.GetParent();
        while  ( cur != null  &&  !(cur instanceof XMLMODELEMENT) )
        {
            cur = cur.GetParent();
        }
        
        if  ( cur instanceof XMLMODELEMENT )
        {
            mod = (XMLMODELEMENT)cur;
        }
        
        return (mod);
    }
    
    protected String GetShowAllData ()
    {
        String data = super.GetShowAllData();
        // Reports the inherited result of IsModifyInProgress, not just this element's own field.
        data += " ModifyInProgress=\"" +IsModifyInProgress() +"\" ";
        return (data);
    }
    
    /**
     * Example: this element's flag is false, its parent is a plain XMLELEMENT, and the grandparent
     * is an XMLMODELEMENT with the flag set. FindModParent skips the parent, so the result is
     * true; the loop stops at the first true.
     */
    public boolean IsModifyInProgress ()
    {
        boolean mod = false;
        XMLMODELEMENT cur = this;

        while  ( cur != null  &&  !mod )
        {
            mod |= cur.ModifyInProgress;
            cur = FindModParent (cur);
        }
            
        return (mod);
    }
    
    /**
     * Empty hooks for subclasses. ModElementAdded runs after the element is attached and
     * ModElementRemoved before it is detached, so both see the element in the tree.
     */
    protected void ModElementAdded (XMLELEMENT element)
    {
    }
    
    protected void ModElementRemoved (XMLELEMENT element)
    {
    }

    /**
     * Mode numbers: 1 add, 2 change, 3 clear attributes, 4 remove, 5 reorder. Modes 1 and 4 use
     * the instruction child at index; mode 2 reads index and index+1; modes 3 and 5 read
     * parentNode's own text block and ignore index. An unknown mode is traced and returns null.
     */
    private XMLELEMENT Modify (XMLELEMENT parentNode, int index, int mode, Object data)
    {
        final String fName = "XMLMODELEMENT.Modify";
        XMLELEMENT ret = null;
        
        switch (mode)
        {
          case 1:
            XMLELEMENT element = parentNode.GetSubElement(index);
            ret = ModifyAddElement (element, data);
            break;

          case 2:
            ret = ModifyChangeElement (parentNode, index, data);
            break;
            
          case 3:
            ret = ModifyClearAttr (parentNode, data);
            break;

          case 4:
            ret = ModifyRemoveElement (parentNode.GetSubElement(index), data);
            break;
        
          case 5:
            ret = ModifyReorderSubElement (parentNode, data);
            break;
            
          default:
            MC.TraceError (fName +": Unknown modify mode (" +mode +")");
            break;
        }
        
        return (ret);
    }

    /**
     * Adds the instruction element to this element's children and returns it, or returns null when
     * OKToAdd refuses.
     */
    private XMLELEMENT ModifyAddElement (XMLELEMENT element, Object data)
    {
        final String fName = "XMLMODELEMENT.ModifyAddElement";
        
        if  ( OKToAdd (this, element, data) )
        {
            AddSubElement (element);
            ModElementAdded (element);
        }
        else
        {
            element = null;
            MC.Trace (fName +": Element addition not allowed.");
        }
        return (element);
    }

    private XMLELEMENT ModifyChangeElement (XMLELEMENT branchTop, int index, Object data)
    {
        final String fName = "XMLMODELEMENT.ModifyChangeElement";
        
        if  ( branchTop == null )
        {
            MC.TraceStack (fName +": branchTop was null.");
            return (null);
        }
        
        XMLELEMENT existing = null;
        // The branch must hold reference/new pairs. With children [old A, new A], index 0 is the
        // reference and index 1 the replacement; an odd child count fails the whole change.
        if  ( branchTop.GetSubElementCount() % 2 != 0 )
        {
            MC.TraceStack (fName +": There must be an even number of nodes to complete a change\n"
                + "BranchTop:\n" +XMLTOOLS.ShowTree(branchTop));
        }
        else
        {
            XMLELEMENT reference = branchTop.GetSubElement(index);
            XMLELEMENT newElement = branchTop.GetSubElement(index +1);
            
            int subCount = GetSubElementCount();
            // Finds the first child of this element that matches the reference with
            // Compare(reference, false); existing is reset after each miss, so it ends as null
            // when nothing matches.
            for (int i = 0; i < subCount; ++i)
            {
            	XMLELEMENT sub = GetSubElement(i);
                existing = sub;
                if  ( existing.Compare(reference, false) )
                {
                    break;
                }
                else
                {
                    existing = null;
                }
            }
                
            if  ( existing == null )
            {
                MC.TraceError (fName +": Unable to match reference element to a child; Reference: " +reference);
            }
            else
            {
                if  ( OKToChange (existing, newElement, data) )
                {
                    // Attributes are copied from the new element onto the existing child in place.
                    existing.CopyAllAttributes (newElement);

                    //  Set the text unless the reference node was different
                    //  than what exists currently
                    String newText = newElement.GetText();
                    String curText = existing.GetText();
                    String refText = reference.GetText();
                    // Example: reference text 'a', current 'a' and new 'b' sets 'b', while current
                    // 'c' keeps 'c'.
                    if  ( STRUTIL.Equals (curText, refText)  &&  !STRUTIL.Equals (newText, curText) )
                    {
                        existing.SetText (newText);
                    }
                }
                else
                {
                    MC.TraceError (fName +": Attribute copy not allowed.");
                    existing = null;
                }
            }
        }
        
        return (existing);
    }

    private XMLELEMENT ModifyClearAttr (XMLELEMENT referenceNode, Object data)
    {
        final String fName = "XMLMODELEMENT.ModifyClearAttr";
        
        if  ( referenceNode != null )
        {
            // The reference node's text block is a comma list of attribute names; for example
            // 'id,color' clears id, then color, below this element.
            String text = referenceNode.GetTextBlock();
            
            if  ( BASUTIL.IsStringSet (text) )
            {
                String[] attrNames = CONVERT.CommaListToArray (text);
                for (int i = 0; i < attrNames.length; ++i)
                {
                    String attr = attrNames[i];

                    if  ( OKToClearAttributes (this, attr, data) )
                    {
                        //  Clear attribute from child elements and all their children
                        ResetAttributeInChildren (attr);
                    }
                    else
                    {
                        MC.Trace (fName +": Clear attribute was not allowed.");
                        // A refusal makes the result null, but the loop continues, so later names
                        // can still be cleared.
                        referenceNode = null;
                    }
                }
            }
            else
            {
                MC.TraceError (fName +": Could not find inline text containing attribute name to clear in element: "
                    + referenceNode);
            }
        }
        else
        {
            MC.TraceError (fName +": Given element was null.");
        }
        
        return (referenceNode);
    }

    private XMLELEMENT ModifyRemoveElement (XMLELEMENT toRemove, Object data)
    {
        final String fName = "XMLMODELEMENT.ModifyRemoveElement";
        
        XMLELEMENT element = null;
        // Matches with the one-argument Compare against this element's children and removes the
        // child found, not the instruction node itself.
        for (int i = 0; i < GetSubElementCount(); ++i)
        {
            element = GetSubElement(i);
            if  ( element.Compare(toRemove) )
            {
                break;
            }
            element = null;
        }
        
        if  ( element != null )
        {
            if  ( OKToRemove (element, data) )
            {
                ModElementRemoved (element);
                RemoveSubElement (element);
            }
            else
            {
                element = null;
                MC.TraceError (fName +": Element removal not allowed.");
            }
        }
        else
        {
            MC.TraceError (fName +": Could not match element: ( " +toRemove +" ) on this element:\n" +XMLTOOLS.ShowTree (this));
        }

        return (element);
    }

    private XMLELEMENT ModifyReorderSubElement (XMLELEMENT changeParent, Object data)
    {
        final String fName = "XMLMODELEMENT.ModifyReorderSubElement";
        
        String orderList = changeParent.GetTextBlock();
        XMLELEMENT affectedElement = null;
        boolean abort = false;
        boolean success = false;
        
        if  ( orderList != null  &&  orderList.length() > 0 )
        {
            // Each comma entry becomes a position. StrToInt's default of -1 marks bad input, so
            // '2,0,1' gives {2,0,1}, while '2,x,1' or a literal -1 stops before any reorder
            // happens.
            String[] indexStrs = CONVERT.CommaListToArray (orderList);
            int len = indexStrs.length;
            int idxs[] = new int [len];
            
            for (int i = 0; i < len; ++i)
            {
                int idx = CONVERT.StrToInt (indexStrs[i], -1);
                
                if  ( idx == -1 )
                {
                    MC.TraceError (fName +": Index (" +i +") was not valid: ( " + indexStrs[i] +" )");
                    abort = true;
                    break;
                }
                else
                {
                    idxs[i] = idx;
                }
            }
            
            if  ( !abort )
            {
                affectedElement = this;
                // The returned element depends on the success value of ReorderSubElements; false
                // turns the result to null.
                success = affectedElement.ReorderSubElements (idxs);
            }
        }
        else
        {
            MC.TraceError (fName +": No list given to reorder from change instruction: ( " +changeParent +" )");
        }
        
        if  ( !success )
        {
            affectedElement = null;
        }
        
        return (affectedElement);
    }

    /**
     * Walks the instruction branch level by level beside this element's children, collecting every
     * element an edit returns into one Vector shared across the recursion.
     */
    private Vector ModifySubTree (XMLELEMENT branchTop, int mode, Vector modifiedElements, Object data, boolean abortIfMultipleEdits)
    {
        final String fName = "XMLMODELEMENT.ModifySubTree";

        if  ( modifiedElements == null )
        {
            modifiedElements = new Vector();
        }
        
        XMLELEMENT modified = null;
        XMLELEMENT branchChild;
        int subCount = branchTop.GetSubElementCount();
        for (int i = 0; i < subCount; ++i)
        {
            branchChild = branchTop.GetSubElement(i);

            // A child with sub-elements and no text is a path step. If an XMLMODELEMENT child of
            // this element compares equal, recursion continues in that child with the step as the
            // new branch top; otherwise the edit applies at this level.
            if  ( branchChild.GetSubElementCount() != 0  &&  !STRUTIL.IsStringSet (branchChild.GetText()) )
            {
                boolean found = false;
                int jsubCount = GetSubElementCount();
                for (int j = 0; j < jsubCount; ++j)
                {
                    XMLELEMENT sub = GetSubElement(j);
                    if  ( sub instanceof XMLMODELEMENT )
                    {
                        XMLMODELEMENT child = (XMLMODELEMENT)sub;
                        if  ( child.Compare (branchChild) )
                        {
                            found = true;
                            // The recursive call appends to the same modifiedElements Vector, so
                            // its return value is not needed here.
                            child.ModifySubTree (branchChild, mode, modifiedElements, data, abortIfMultipleEdits);
                            break;
                        }
                    }
                }
                
                if  ( !found )
                {
                    // A null result is traced and skipped, and the remaining instructions still
                    // run.
                    modified = Modify (branchTop, i, mode, data);
                    if  ( modified != null )
                    {
                        modifiedElements.addElement (modified);
                    }
                    else
                    {
                        MC.Trace (fName +": Modify rejected for (" +i +") in:\n" +branchTop.ShowTree());
                    }
                    
                    //  A change consumes a reference/new element pair
                    if  ( mode == 2 )
                    {
                        ++i;
                    }
                }
            }
            else
            {
                modified = Modify (branchTop, i, mode, data);
                if  ( modified != null )
                {
                    modifiedElements.addElement (modified);
                }
                else
                {
                    MC.TraceError (fName +": Modify (" +mode +") rejected for idx (" +i +") on ( " +this +" ) instruction:\n" + XMLTOOLS.ShowTree (branchTop));
                }
                
                // Same pair skip for leaf instructions, so the replacement at i+1 is never handled
                // as an instruction of its own.
                if  ( mode == 2 )
                {
                    ++i;
                }
            }
        }

        return (modifiedElements);
    }
    
    public XMLELEMENT[] ModifyTree (String treeBranch, int mode, Object data)
    {
        return (ModifyTree(treeBranch, mode, data, false));
    }
    
    /**
     *  Modify a section of this tree according to a given tree diff.
     *  The given branch to the subtree mod instructions must begin
     *  with the name of this element, NOT the name of the child to
     *  modify.
     */
    public XMLELEMENT[] ModifyTree (String treeBranch, int mode, Object data, boolean abortIfMultipleEdits)
    {
        final String fName = "XMLMODELEMENT.ModifyTree";
        
        XMLELEMENT ret[] = null;
        
        try
        {
            // Parse failures and any exception from the edit are traced, and null is returned.
            XMLELEMENT branchTop = ParseTreeBranch (treeBranch);
            ret = ModifyTree (branchTop, mode, data, abortIfMultipleEdits);
        }
        catch (Exception e)
        {
            MC.Trace (fName +": Error parsing modify branch. \n" +treeBranch, e);
        }
            
        return (ret);
    }
    
    public XMLELEMENT[] ModifyTree (XMLELEMENT branchTop, int mode, Object data, boolean abortIfMultipleEdits)
    {
        return (ModifyTree(branchTop, mode, data, abortIfMultipleEdits, null));
    }
    
    public XMLELEMENT[] ModifyTree (XMLELEMENT branchTop, int mode, Object data, boolean abortIfMultipleEdits, XMLUNDOERATORI undoHandler)
    {
        final String fName = "XMLMODELEMENT.ModifyTree";

        Vector modifiedElements = null;
        XMLELEMENT ret[] = null;
        
        synchronized (ConcurrentModificationLock)
        {
            UndoHandler = undoHandler;
            ModifyInProgress = true;
            try
            {
                // Only the local name of the branch root is checked here; deeper levels are
                // matched with Compare in ModifySubTree.
                if  ( GetLocalName().equals(branchTop.GetLocalName()) )
                {
                    modifiedElements = ModifySubTree (branchTop, mode, null, data, abortIfMultipleEdits);
                }
                else
                {
                    MC.Trace (fName +": Top of branch ( " +branchTop +" ) does not match this element: " +this);
                }
            }
            catch (Exception e)
            {
                // After an exception modifiedElements stays null, so edits applied before it
                // remain in the tree but none are reported.
                MC.Trace (fName +": Error modifying branch. \n" +branchTop, e);
            }
            
            if  ( modifiedElements != null )
            {
                int len = modifiedElements.size();
                ret = new XMLELEMENT[len];
                for (int i = 0; i < len; ++i)
                {
                    ret[i] = (XMLELEMENT)modifiedElements.elementAt(i);
                }
            }
            
            // Cleared inside the lock even when the edit threw, because the exception is caught
            // above.
            ModifyInProgress = false;
        }
        
        // Tracing runs outside the lock. An empty array means the root matched but no edit
        // returned an element, for example when every edit was rejected or the branch had no
        // children.
        if  ( ret == null  ||  ret.length == 0 )
        {
            String err = "\nOn tree:\n" +XMLTOOLS.ShowTree (this)
                + "\n\nModify Instruction: abort if multiple? " +abortIfMultipleEdits;
            
            if  ( branchTop != null )
            {
                err += "\n" +XMLTOOLS.ShowTree (branchTop);
            }
            else
            {
                err += "\n<Instruction was null.>";
            }
            
            if  ( ret == null )
            {
                MC.TraceError (fName +": Modify failed.  Returning null." +err);
            }
            else
            if  ( ret.length == 0 )
            {
                MC.TraceError (fName +": Modify failed.  Returnining 0-length array." +err);
            }
        }
        
        return (ret);
    }

    /**
     * The OKTo hooks here always allow the edit; a subclass can return false to veto it, which
     * makes the matching Modify method trace and return null.
     */
    protected boolean OKToAdd (XMLELEMENT affectedElement, XMLELEMENT newNode, Object data)
    {
        return (true);
    }
    
    protected boolean OKToChange (XMLELEMENT affectedElement, XMLELEMENT newElement, Object data)
    {
        return (true);
    }
    
    protected boolean OKToClearAttributes (XMLELEMENT affectedElement, String attributeName, Object data)
    {
        return (true);
    }
    
    protected boolean OKToRemove (XMLELEMENT affectedElement, Object data)
    {
        return (true);
    }
    
    protected XMLELEMENT ParseTreeBranch (String treeBranch)
    {
    	// A new builder is made for each call and parses the instruction text into a standalone
    	// element tree.
    	XMLBLDR bldr = new XMLBLDR (MC);
        return (bldr.DoParse (treeBranch));
    }
    
}
