package com.garvilia.util;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.List;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextComponent;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.TextListener;
import java.util.Map;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class CONTAINER extends LAWCONT implements CONTAINERI
{
	@SuppressWarnings("unused")
	static final boolean DEBUG_NO_FULL_HEIGHT = false;
	static final boolean DEBUG_NO_FULL_WIDTH = false;

	private static final String CLASS = "CONTAINER";
	
    public static final boolean DebugLayout = true;
	
	public static final int DONT_RESIZE_CONT	= 0x0000;
	public static final int RESIZE_CONT			= 0x0001;
	public static final int EXPAND_ONLY_CONT	= 0x0002;
	public static final int DONT_RESIZE_WIN		= 0x0000;
	public static final int RESIZE_WIN			= 0x0004;
	public static final int EXPAND_ONLY_WIN		= 0x0008;
	/**
	 * RESIZE is 0x0005, both the container and window resize bits. The DONT_RESIZE values are 0,
	 * so they add nothing when ORed.
	 */
	public static final int RESIZE				= (RESIZE_CONT | RESIZE_WIN);
	public static final int DONT_RESIZE			= (DONT_RESIZE_CONT | DONT_RESIZE_WIN);
	public static final int EXPAND_ONLY			= (EXPAND_ONLY_CONT | EXPAND_ONLY_WIN);
	
	public static final int CENTER_ITEM 			= 0x2000;
	public static final int RIGHT_JUSTIFY_ITEM 		= 0x8000;
	/**
	 * Bits kept for the post-Add Format call: 0x1 (next control starts a new line), 0x400 (column
	 * end) and 0x1000 (columns on again). All other bits go on before the control is added.
	 */
	private static final int POST_FORMAT_MASK		= 0x1401;
	/**
	 * Complement of POST_FORMAT_MASK, so a flag word splits cleanly between the two Format calls
	 * with no bit applied twice.
	 */
	private static final int PRE_FORMAT_MASK		= ~POST_FORMAT_MASK;
	/**
	 * Covers flags 64, 128 and 256. Any of these makes the line take part in vertical alignment
	 * and sets AutoSizeV.
	 */
	private static final int VALIGN_MASK			= 0x01C0;
	
	public static final int LineGap = 3;
	public static final int ItemGap = 5;
	public static final int DefMarginH = 8;
	public static final int DefMarginV = 5;
	//  Used to tell CONTAINER not to use its default
	//  margins and lineGap values when Container is 
	//  contained within another Container.  Call
	//  SetMargins(NO_LINE_GAP, NO_ITEM_GAP).
	//  
	public static final int NO_LINE_GAP = (LineGap * -1);
	public static final int NO_ITEM_GAP = (ItemGap * -1);
	
	private static final boolean CALC_ONLY = false;
	private static final boolean SIZE_CONTROLS = true;
	private static final boolean FORCE_RESIZING = true;
	private static final boolean NO_FORCE = false;
	
	protected MCTRACE MC;
	
	protected  CONTAINERLAYOUTI Listener;
	private Vector ContListeners;
	
	private final int NO_START_COL = -1;
	private final int maxColumns = 32;
	
	private Container		Win;
	private boolean 		SubContainer;
	private Component 		InitCtrl = null;
	private Dimension		InitialSize = null;
	
	private Vector Attribs;					// CONTATTR objects.
	private boolean AdjustButtons = true;
	private boolean AutoSizeH = false;		// True if H controls need to be sized.
	private boolean AutoSizeV = false;		// True if V controls need to be sized.
	private boolean UsingMinSize = false;
	
	private Dimension CurSize;				// Current Container Size
	private Dimension ContMin;				// Minimum Container Size
	private int curX, curY;					// Current Location of next control.
	private int MarginH, MarginV;
	
	private SMARTUPDATER Updater = null;
	private Map SmartControlMap;
	
	public static final int IGNORE_HIDDEN = 0x0001;
	private boolean IgnoreHidden = false; 
	
	private boolean	IndBtnWidths = false;
	private boolean Bordered;
	private boolean Titled = false;
	private int BorderStyle;
	private int BorderWidth = 1;
	private Color BorderColor = Color.black;
	private Color LighterGrey = null;	

	private boolean Layered = false;
	private int CurActive = 0;
	private boolean Sized = false;
	private boolean LayedOut = false;	
	private boolean AllowLayout = true;
	private boolean Sizing = false;
    private Object LayoutAttemptConcurrentCallsLock = new Object();
	
	//  The constructor is the point at which CONTAINER's are identified as being
	//  either Top Level containers (meaning container holding multiple CONTAINER's)
	//  or SubContainer level (meaning this CONTAINER resides inside the Top Level 
	//  CONTAINER).  If 'topCont' is null it means it is a SubContainer.  If 'topCont'
	//  is not null, it means its a top level.
	//  
	//  The top level is identified because it is assigned a layout manager with
	//  SetLayout().  This means the top level container's layout manager method calls
	//  will be calls like Layout(), PreferredLayoutSize(), and MinimumLayoutSize().
	//  
	//  SubContainer level layouts use different layout manager method calls.
	//  Attempting to perform the exact same actions for both cases just won't
	//  work, so the constructor has to be used to identify which case we are
	//  dealing with. 
	//  
	//  'topCont' : If null, this means its a Sub Level, if not null this means
	//  			this container is the top level and "topCont" is the Win
	//  			Container it belongs to.
	//  
	public CONTAINER(Container topCont,
						CONTAINERLAYOUTI listener,
						int marginH, int marginV,
						MCTRACE mc)
	{
		Win = topCont;
		Listener = listener;
		
		SetMargins(marginH, marginV);

		if (mc != null) MC = mc;
		else MC = new MCTRACE(false);
		
		InitAttributes();
		ContListeners = new Vector();
		
		setLayout(new CALLBACK());
		
		if (topCont == null) {
			SubContainer = true;
			setName("Sub");
		} else {
			SubContainer = false;
			topCont.add(this);
			setName("Top");
		}
		
		CurSize = getSize();	
		ContMin = new Dimension(CurSize);
	}

	public CONTAINER(Container topCont,
						CONTAINERLAYOUTI listener,
						MCTRACE mc)
	{
		this(topCont, listener, DefMarginH, DefMarginV, mc);
	}

	public CONTAINER(CONTAINERLAYOUTI listener,
						MCTRACE mc)
	{
		this(null, listener, 0, 0, mc);
	}
	
	//  Typically automatically called when a "new" method is called to create
	//  a new Component.  Whatever Component is passed here will be added to the
	//  CONTAINER, after the current last control in the container.
	//  
	//  Do not use this method.  Use Add(), AddButton(), AddLabel..
	//  
	//  comp -- Component to add.
	//  
	public Component add(Component comp)
	{
		MC.TraceCall("CONTAINER.add("+comp+") to "+getName());
		SetSized(false);
		LayedOut = false;
        this.CheckNewCompSize(comp, getComponentCount());
		return super.add(comp);
	}

    //  Adapted from base class.  Used to provide an index as to where to add
    //  a control and keep our own internals in sync with the Attribs vector.
    //
    public Component add(Component comp, int index)
    {
        MC.TraceCall("CONTAINER.add() "+getName());
        SetSized(false);
        LayedOut = false;

        // Format() and Indent() store attributes for the next control at index
        // getComponentCount(). That entry must be moved to the insert position, or the new control
        // would pick up the wrong flags.
        if(index >= 0 && index < Attribs.size()){
            int end = getComponentCount();
            // Attr() grows Attribs on demand, so this entry always exists even if no Format was
            // called.
            CONTATTR attr = Attr(end); // Attributes for the next control are at the end.
            Attribs.removeElementAt(end);// remove at end.
            Attribs.insertElementAt(attr, index);// insert at index.
        }
        // Must run before super.add. That way the custom size lands on the attribute slot the
        // component is about to occupy.
        this.CheckNewCompSize(comp, index);
        return super.add(comp, index);
    }

	public Component Add(Component comp)
	{
		AddListenerToControl(comp, Listener);
		AddAdditionalListeners(comp);
		// In a layered container only the first layer (index 0, the initial CurActive) starts
		// visible.
		if(Layered == true && getComponentCount() != 0){
			comp.setVisible(false);
		}
	
		return add(comp);
	}
	
	public Component Add(Component comp, int flag)
	{
		Component comp2;			
		
		// Layout flags for this control must be in place before Add. Post flags such as NextLine
		// must be applied after it, because Format targets the next unadded slot.
		Format(flag & PRE_FORMAT_MASK);
		comp2 = Add(comp);
		Format(flag & POST_FORMAT_MASK);
		
		return comp2;
	}

	private void AddAdditionalListeners(Component comp)
	{
		Object listener;
		int len = ContListeners.size();
		
		for (int i=0; i<len; i++) {
			listener = ContListeners.elementAt(i);
			AddListenerToControl(comp, listener);
		}
		
		// Walks up through enclosing CONTAINERs, so a control gets the listeners registered on
		// every ancestor, not just its direct parent.
		Container parent = getParent();
		if(parent instanceof CONTAINER) {
			((CONTAINER)parent).AddAdditionalListeners(comp);
		}
	}

	public Button AddButton(String name)
	{
		return AddButton(name, 0);
	}

	public Button AddButton(String name, int flag)
	{
		Button btn = new Button(name);
		Add(btn, flag);
		return btn;
	}
	
	public CONTAINER AddContainer()
	{
		CONTAINER cont = new CONTAINER (Listener, MC);
		Add(cont);
		
		return cont;
	}

	public void addControlListener(Object listener)
	{
		if (!ContListeners.contains(listener)) {
			ContListeners.addElement(listener);
		}		
	}
	
	public LABEL AddLabel(String text)
	{
		LABEL lbl = new LABEL(text);
		Add(lbl);
		
		return lbl;
	}

	public CONTAINER AddLayeredContainer()
	{
		CONTAINER cont = AddContainer();
		cont.SetLayered();
		cont.setName("Layered");

		return cont;
	}

	public CONTAINER AddGroupBoxContainer(String label)
	{
		CONTAINER cont = AddContainer();
		cont.SetBordered(2, label);
		cont.setName("Layered");

		return cont;
	}

	//  Adds a horizontal line to the panel.
	//  
	public HLINE AddLine()
	{
		// 16 widens the line to the container width (see JustifyLine mode 16).
		Format(16);
		HLINE line = new HLINE(10);
		Add(line);
		
		NextLine();
		
		return line;
	}

    public void AddListeners(Component comp)
    {
		AddAdditionalListeners(comp);
    }
    
	//  Add listeners to the control passed, according to the listener
	//  interfaces the listener implements.
	//  
	public void AddListenerToControl(Component comp, Object listener)
	{
		if (listener instanceof KeyListener) 
			comp.addKeyListener((KeyListener) listener);
		if (listener instanceof FocusListener) 
			comp.addFocusListener((FocusListener) listener);
		if (listener instanceof ItemListener &&
			 comp instanceof ItemSelectable)
				((ItemSelectable) comp).addItemListener((ItemListener) listener);
		if (listener instanceof ActionListener) {
			if (comp instanceof Button)
				((Button)comp).addActionListener((ActionListener) listener);
			else if (comp instanceof List)
				((List)comp).addActionListener((ActionListener) listener);
		}
		if (listener instanceof MouseListener)
			comp.addMouseListener((MouseListener) listener);
		if (listener instanceof TextListener &&
				 comp instanceof TextComponent)
			((TextComponent) comp).addTextListener((TextListener) listener);
	}

	public Component AddTextLabel(String text)
	{
		return AddLabel(text);
	}
	
	public Component AddVerticalLine()
	{
		// 64 makes the line take the full line height in VAlignLine.
		Format(64);
		HLINE line = new HLINE(1);
		Add(line);
		
		return line;
	}

	private void AdjustButtons()
	{
		MC.TraceCall("CONTAINER.AdjustButtons() "+getName());
		
		if (AdjustButtons) {
			int width = CalcButtonWidth();
			MC.Trace("CONTAINER.  Button Width "+width);
			SetButtonWidth(width);
		}
	}

	protected CONTATTR Attr(int index)
	{
		// Pads Attribs with default entries up to index. Callers may read or write the slot for a
		// control not yet added, which is always the next one.
		while (Attribs.size() <= index) {
			Attribs.addElement(new CONTATTR());
		}
		return (CONTATTR) Attribs.elementAt(index);
	}
	
	//  Typically called by the container for the top window...the window
	//  that was actually created on the screen.
	//  
	public void BoundTop(int x, int y, int width, int height)
	{
		MC.TraceCall("CONTAINER.BoundTop() "+getName()+" ("+x+", "+y+") "+width+"x"+height);
		setBounds(x, y, width, height);
	}
	
	//  Looks at all button controls and returns the widest one.  Any control
	//  with button adjusting disabled (flag 0x0002) will not be included.
	//  
	private int CalcButtonWidth()
	{
		int width = 0;
		int w;
		
		if (AdjustButtons) {
			int numControls = getComponentCount();
			
			for (int i=0; i<numControls; i++) {
				Component comp = getComponent(i);
				
				if (comp instanceof Button) {
					CONTATTR attr = Attr(i);
					// Flag 2 opts a button out of the shared button width.
					if (!(attr.FlagSet(2))) {
						if (width < attr.Cur.width) width = attr.Cur.width;
					}
				} else if (comp instanceof CONTAINER) {
					CONTAINER cont = (CONTAINER) comp;
					// A nested container with independent button widths is skipped here. It sizes
					// its own buttons in SetButtonWidth.
					if (cont.IsIndBtnWidths());
					else {
						w = cont.CalcButtonWidth();			// nested controls use their own widths.
						if (width < w) width = w;
					}
				}
			}
			return width;
		} else return width;
	}

	public void EnableLayout()
	{
		invalidate();
		AllowLayout = true;
	}
	
	private int FindControl(Component comp)
	{
		int numControls = getComponentCount();
		
		for (int i=0; i<numControls; i++) {
			if (comp == getComponent(i)) return i;
		}
		
		return -1;
	}
	
	//  Parameters passed will be ORed into the attributes for the next
	//  control that will be added.
	//  
	//  attrib -- Attributes to set.
	//  
	public void Format(int attrib)
	{
		// Flags accumulate by OR and cannot be cleared through this call. Repeated calls for the
		// same pending control combine.
		Attr(getComponentCount()).flags |= attrib;
	}

	public Component GetActiveLayer()
	{
		return getComponent(CurActive);
	}

	public int GetActiveLayerIndex()
	{
		return CurActive;
	}
	
	private Color GetBottomColor(int i)
	{
		switch (BorderStyle) 
		{
		case 2 :
			if (i == 0) return Color.white;
			else return Color.darkGray;
		case 3 :
			if (i == 0) return Color.black;
			else return Color.gray;
		case 4 :
			if (i == 0) return Color.white;
			else return GetLighterGrey();
		default:
			return BorderColor;
		}
	}

	public int GetComponentIndex(Component comp)
	{
		int numControls = getComponentCount();
		
		for (int i=0; i<numControls; i++) {
			if (comp == getComponent(i)) return i;
		}
		
		return -1;
	}

	private static String GetComponentsList(Container cont, String indent)
	{
		StringBuffer buf = new StringBuffer();
		Component[] comps = cont.getComponents();
		Component comp;
	
		for(int i=0; i<cont.getComponentCount(); i++){
			comp = comps[i];
			if(comp instanceof Container){
				buf.append(GetContainerInfo((Container)comp, indent));
			} else {
				buf.append(indent);
				buf.append(comp.toString());
				buf.append("\n");
			}
		}
		return buf.toString();
	}

	//  Get location of a component that exists inside this container.
	//  
	//  comp -- Component in container to search for.
	//  
	//  Returns null if not found.  Otherwise returns container-relative
	//  coordinates inside this container.
	//  Note that the container the component specified here might be
	//  inside of another container, so we're doing some looping.
	//  
	public Point GetComponentLocation(Component comp)
	{
		Point loc = comp.getLocation();
		Container ancestor = comp.getParent();
		Point addLoc;
		
		while (ancestor != null) {
			// loc holds coordinates in the parent at each step. Each ancestor's offset is added
			// until this container is reached. If the walk hits the top without meeting this, comp
			// is not inside this container.
			if (ancestor == this) return loc;
			addLoc = ancestor.getLocation();
			loc.translate(addLoc.x, addLoc.y);
			ancestor = ancestor.getParent();
		}
		
		return null;
	}
	
	public String GetContainerInfo()
	{
		return GetContainerInfo(this);
	}
	
	public static String GetContainerInfo(Container cont)
	{
		return GetContainerInfo(cont, "");
	}

	public static String GetContainerInfo(Container cont, String indent)
	{
		StringBuffer buf = new StringBuffer();
		
		buf.append(indent);
		buf.append("(");
		buf.append(cont.getName());
		buf.append(")  ");
		if(!cont.isVisible()){
			buf.append("(hidden) ");
		}
		buf.append(pSizes(cont));
		buf.append(' ');
		buf.append(cont.toString());
		buf.append('\n');
        buf.append(GetComponentsList(cont, indent+"  "));
	
		return buf.toString();
	}
	
	//  Return the current size of a control.  For use when a control has been
	//  resized by the various layout manager methods.
	//  
	public  Dimension GetControlSize(Component comp)
	{
		return GetControlSize(FindControl(comp));
	}
	  
	public  Dimension GetControlSize(int index)
	{
		if (index == -1) return null;
	
		CONTATTR attr = Attr(index);
		return new Dimension(attr.Cur.width, attr.Cur.height);
	}

	protected Color GetLighterGrey() 
	{
		if (LighterGrey == null)
			LighterGrey = new Color(224, 224, 224);		
		return LighterGrey;
	}

	public  CONTAINERLAYOUTI GetListener()
	{
		return Listener;
	}
	
	//  Get the CONTAINER that contains one of the controls in a layered container.
	//  
	//  comp -- comp to start with.  This is assumed to be a control in a container
	//          inside a layered container.
	//  
	//  Returns null if there is no parent CONTAINER that is a layered container.
	//  
	public static CONTAINER GetParentLayer(Component comp)
	{
		CONTAINER cont = null;
		Component next;
		
		while (comp != null && cont == null) {
			next = comp.getParent();
			
			if (comp instanceof CONTAINER && next instanceof CONTAINER) {
				if (((CONTAINER)next).IsLayered()) cont = (CONTAINER) comp;
			}
			
			comp = next;
		}
		
		return cont;
	}
	
	//  Returns the Map to use when looking for SMARTCONTROLS within this
	//  container.
	//  
	public Map GetSmartControlMap()
	{
		return SmartControlMap;
	}
	
	private Color GetTopColor(int i)
	{
		switch (BorderStyle) 
		{
		case 2 :
			if (i == 0) return Color.darkGray;
			else return Color.white;
		case 3 :
			if (i == 0) return Color.white;
			else return GetLighterGrey();
		case 4 :
			if (i == 0) return Color.black;
			else return Color.gray;
		default:
			return BorderColor;
		}
	}
	
	protected Dimension GetTopWindowSize(Container topCont)
	{
		return topCont.getSize();
	}
	
	public  SMARTUPDATER GetUpdater()
	{
		return Updater;
	}
	
	public void GiveFocus(Component comp)
	{
		if (comp != null) comp.requestFocus();
		InitCtrl = comp;
		//  Not necessarily last one.  Perhaps one inside a container.
		//  Ensure this container knows.
		//
		Container parent = getParent();
		if (parent != null && parent instanceof CONTAINER) 
			((CONTAINER)parent).GiveFocus(comp);
	}

	public void Indent(int pixels)
	{
		Attr(getComponentCount()).indent = pixels;
	}
	
	private void InitAttributes()
	{
		Attribs = new Vector(10, 10);
	}
	
	public boolean IsIndBtnWidths()
	{
		return IndBtnWidths;
	}
	
	public boolean IsCompStartOfLine(int index)
	{
		CONTATTR att = Attr(index);
		return att.FlagSet(1);
	}
	
	public boolean IsLayedOut()
	{
		return LayedOut;
	}
	
	public boolean IsLayered()
	{
		return Layered;
	}
	
	private boolean IsMaximized()
	{
		if (Win instanceof Frame) return WINMGR.IsMaximized((Frame)Win, MC);
		else return false;
	}

	public boolean IsTreatContainerAsControl()
	{
		return false;
	}

	//  mode -- 4 centers the line, 8 shifts it right, 16 widens the first
	//          control, 32 shares the width among the marked controls.
	//  
	private void JustifyLine(int start, int end, int contWidth, int mode, int numShared)
	{
		MC.TraceCall("JustifyLine("+start+", "+end+", "+contWidth+", "+mode+", "+numShared+")");
		
		CONTATTR attrEnd = Attr(end);
		int newX, extra, each, uneven, sharedExtra, i;
		CONTATTR attrStart;		
		
		// extra is the free space to the right of the last control on the line. It can be negative
		// when the container is narrower than the line.
		extra = contWidth - (attrEnd.Cur.x + attrEnd.Cur.width);
		MC.Trace("  extra = "+extra);
		
		if (extra != 0) {
			sharedExtra = 0;
			// With only one sharing control, mode 32 reduces to plain widening of that control.
			if (numShared == 1) mode = 16;
			attrStart= Attr(start);
			
			//  The items marked as dividing the width equally have their size bumped out
			//  until they all fill up the width.
			//  
			if (mode == 32) {
				// For example extra 10 and numShared 3 gives each 3 and uneven 1. The first
				// control gets 4 and each later shared control gets 3, for 10 in total.
				each = extra / numShared;
				
				if (each == 0) {
					//  Not a lot of room.  The first control gets all of it.
					//  
					uneven = extra;
				} else {
					//  Let the first get the extra.
					//  
					uneven = extra % numShared;
				}
				
				extra = each + uneven;
				sharedExtra = each;
				MC.Trace(" Shared Width: each gets "+sharedExtra+"  first gets "+extra);
			}
			
			if (mode == 16 || mode == 32) {
				//  Expand the first control of the justified part of the line.
				//  
				attrStart.Cur.width += extra;
				MC.Trace(" Widen "+getComponent(start).getName()+" to "+attrStart.Cur.width+" "+p(attrStart.Cur));
				// The widened first control keeps its x. Only the controls after it are shifted.
				++start;
			}
		
			if (mode == 4) {
				//  This line will be centered in the container.  Take the
				//  current left-most offset out of the total extra distance,
				//  cut it in half, and shift all controls over that far.
				//  
				extra -= (attrStart.Cur.x - MarginH);
				// For example extra 40 with a left offset of 8 past the margin gives (40-8)/2 =
				// 16.
				extra /= 2;
			}
			
			//  Shift the remaining items over to their proper places.
			//  
			for (i=start; i<=end; i++) {
				newX = Attr(i).Cur.x + extra;
				
				Attr(i).Cur.x = newX;
				
				//  Widen the items sharing the width and shift the following
				//  items by that much more.
				//  
				if (mode == 32) {
					CONTATTR attr = Attr(i);
					
					if (attr.FlagSet(32)) {
						attr.Cur.width += sharedExtra;
						MC.Trace(" Widen "+getComponent(i).getName()+" to "+attr.Cur.width+" "+p(attr.Cur));
						// Every later control is pushed right by the width just added to a shared
						// control.
						extra += sharedExtra;
                    }
				}
			}
		}
	}	

	//  This is normally called by the top-level container, as set through
	//  SetLayout().  It is also called internally by the top-level container
	//  when something causes layout to be redone.
	//  
	private void Layout(int resize)
	{
		MC.Trace("CONTAINER.Layout resize:"+resize);
		
		// DisableLayout blocks all layout until EnableLayout. An already laid-out container is
		// also skipped until something clears LayedOut.
		if (!AllowLayout) {
			MC.Trace("CONTAINER  Layout skipped.");
			return;
		}
		if ( LayedOut ) {
			MC.Trace("CONTAINER  Layout skipped.");
			return;
		}
		
		// Layout is abandoned while any control still reports a zero size. A later layout callback
		// retries.
		if (!CalcControlsSize(CALC_ONLY, NO_FORCE)) return;		// Cannot size yet.

		if (!SubContainer) {
			AdjustButtons();
			if (Listener != null) Listener.BeforeLayout();
		}
		
		DoLayout(resize);
		
		if (!SubContainer) {
			if (Listener != null) Listener.AfterLayout();

			// Only the top-level container has a window, so window positioning is gated on it.
			if ((resize&RESIZE_WIN) != 0) {
				if (Listener != null) Listener.PositionWindow();
			}
		}
	}

	//  Try to do a full layout.  There are three layout manager callbacks relevant
	//  to us -- LayoutContainer(), PreferredLayoutSize(), and MinimumLayoutSize().
	//  Sometimes we'll get called several at once, in weird orders.  Going through
	//  the entire layout process too many times can end up with recursive calls.
	//  
	//  So we set a Sizing flag and only try to do a full layout from one of these
	//  call backs if we're not already processing in one.  If we are, we ignore it.
	//  
	public void LayoutAttempt()
	{
		// The Sizing flag blocks re-entry from the same thread. Layout code can trigger further
		// layout callbacks, and the lock alone would let those recurse.
		synchronized( LayoutAttemptConcurrentCallsLock )
		{
			MC.Trace("CONTAINER.LayoutAttempt Sizing:"+Sizing+" LayedOut:"+LayedOut);
			if( Sizing )
				return;
			Sizing = true;
			if (LayedOut) {
				// After the first full layout only the container is resized, so later attempts do
				// not resize the window.
				Layout(RESIZE_CONT);
			} else {
				Layout(RESIZE);
			}
			Sizing = false;
		}
	}

	//  This routine will find the width and height of the Container, 
	//  assign locations for all controls, and will return whether it
	//  was able to do all of this or not.
	//  
	//  If a sub container could not be laid out, it will return false.
    //
    private boolean CalcControlsLoc(int resize, Dimension retContSize)
    {
        boolean ret = true;
        CONTATTR attr;
        Component comp;
        int i, maxX, curLineHeight, lineStart;
        int colStart = NO_START_COL;
        int maxXControl = -1;
        boolean hidden;
        boolean valign = false;

        curX = MarginH;
        curY = MarginV;
        curLineHeight = 0;
        // A titled container puts its title label flush at the top, over the border line drawn 8
        // pixels down.
        if (Titled) curY = 0;               // Put label at the top.
        maxX = curX;

        MC.Trace("CONTAINER.CalcControlsLoc "+getName());

        lineStart = 0;
        for (i=0; i<getComponentCount(); i++) {
            comp = getComponent(i);
            attr = Attr(i);

            //  Are we ignoring Hidden controls?
            //  Note that we don't consider Layered container
            //  controls hidden, because they never should be
            //  sized to zero.
            if( IgnoreHidden == true && Layered == false && comp.isVisible() == false )
                hidden = true;
            else
                hidden = false;

            //  Time to go to the next line?
            if (attr.NewLine()) {
                if (valign) {
                    // Aligns the line just finished, using its tallest control height, before the
                    // position moves to the next line.
                    VAlignLine(lineStart, i-1, curLineHeight);
                }
                lineStart = i;
                valign = false;
                NewLine(attr.Vspace, curLineHeight);
                curLineHeight = 0;
            }

            if (comp instanceof CONTAINER) {
                if (!hidden) {
                    if (!((CONTAINER) comp).DoLayout(resize)) ret = false;
                    // A sub container's size is known only after its own layout, so its attribute
                    // size is copied from it here.
                    attr.Cur.setSize(comp.getSize());
                    MC.Trace("CONTAINER.CalcControlsLoc  Sized "+p(comp));
                    //  Restore the height of the container so re-justifications all
                    //  refigure the controls vertical alignments properly.
                    attr.OrigHeight = attr.Cur.height;
                }
            }
            if (attr.CenterLine()
                || attr.FlagSet(8)
                || attr.FlagSet(32)
                || (attr.FlagSet(16) && !hidden) ) {
                // Any justification flag turns AutoSizeH on. It is never turned off again, so
                // later reshapes keep justifying.
                AutoSizeH = true;
            }

            if (attr.FlagSet(VALIGN_MASK)) {
                AutoSizeV = true;
                valign = true;
            }

            //  Column end.
            if (attr.FlagSet(1024)) {
                if (colStart == NO_START_COL) {
                    MC.TraceProgError(CLASS+".CalcControlsLoc Column End without a Start Column.");
                } else {
                    maxX = DoColumns(colStart, i-1, maxX);
                    colStart = NO_START_COL;
                }
            }

            if (attr.StartColumn()) {
                colStart = i;
            }

            if(!hidden){
                //  If we're a layered container, every control starts
                //  at the left margin.
                if (Layered) curX = MarginH;
                curX += attr.indent;

                attr.Cur.setLocation(curX, curY);
                attr.OrigY = curY;
                // maxX includes a trailing ItemGap. The container width later removes it.
                curX += (attr.Cur.width + ItemGap);
                //  Are we the control that determines width?
                if (maxX < curX) {
                    maxX = curX;
                    maxXControl = i;
                }

                //  This will set the row height the height of the largest
                //  control found.
                if (curLineHeight < attr.Cur.height) curLineHeight = attr.Cur.height;
            }
        }

        //  End of container end of column.  Don't do columns if none started.
        if (colStart != NO_START_COL)
            maxX = DoColumns(colStart, i-1, maxX);

        if (valign) {
            VAlignLine(lineStart, i-1, curLineHeight);
        }

        //  As another pass, if we determined that any line level really needs to
        //  be positioned differently, shift it now.  The AutoSize flags have 
        //  be set if any control requires this alignment.
        int contWidth = maxX - ItemGap + MarginH;
        if(InitialSize != null && contWidth < InitialSize.width ) {
            // The container needs to be the Initial size.  Try to justify
            // the controls to fill up that size.
            contWidth = InitialSize.width;
        }
        if (AutoSizeH) {
            DoJustifying(contWidth);
        }
        // Adds the last line's height, so curY ends one LineGap past the bottom. The next line
        // removes that gap.
        NewLine(0, curLineHeight);

        retContSize.width = contWidth;
        retContSize.height = (curY-LineGap) + MarginV;                  // vertical container size

        MC.Trace("CONTAINER.CalcControlsLoc "+getName()+" Done.  New size: "+p(retContSize));
        if(maxXControl >= 0){
            attr = Attr(maxXControl);
            comp = getComponent(maxXControl);
            MC.Trace("CONTAINER.CalcControlsLoc    Width set by "+comp.getName()+" "+p(attr.Cur));
        }

        MC.Trace("CONTAINER.CalcControlsLoc ret:"+ret);
        return ret;
    }

	private boolean CalcControlsSize(boolean sizeControls, boolean forceReSizing)
	{
		Component comp;
		CONTATTR attr;
		int num, i;
		
		// Sizes are computed only once unless a caller forces it. SetSized(false) or ReLayout
		// resets this.
		if (Sized && (!forceReSizing)) {
			MC.Trace("CONTAINER.CalcControlsSize "+getName()+" --  Already Done.");
			return Sized;
		}
		
		Sized = true;
		// Any resize invalidates the previous layout.
		LayedOut = false;
		
		num = getComponentCount();
		MC.Trace("CONTAINER.CalcControlsSize ["+num+"] "+getName());

		for (i = 0; i<num; i++) {
			comp = getComponent(i);
	
			if (comp instanceof CONTAINER) {
				// A nested container that cannot size yet leaves this one unsized too, and it is
				// not laid out.
				if (!((CONTAINER) comp).CalcControlsSize(sizeControls, forceReSizing)) Sized = false;
			} else {
				attr = Attr(i);
				Dimension d = attr.GetPreferredSize(comp);
				//  Custom size set through SetControlSize().
				if (attr.FlagSet(0x100000)) {
					MC.Trace("CONTAINER.CalcControlsSize  Custom Size "+comp.getName());

					//  Use the sizes set previously where they are positive.
					//  
					if (attr.Cur.width > 0) d.width = attr.Cur.width;
					if (attr.Cur.height > 0) d.height = attr.Cur.height;
				}
				
				// AWT components often report 0x0 before they have a peer, so sizing is retried
				// later.
				if (d.width == 0 && d.height == 0) {
					//  Its zero.  We can't do anything.  Try again later.
					//  
					Sized = false;
					LayedOut = false;
					MC.Trace("CONTAINER.CalcControlsSize  Zero size "+p(comp));
				} else {
					attr.Cur.setSize(d);
					// Records the minimum for SwitchToMinSize, to use when the window shrinks
					// below ContMin.
					attr.SetMin(comp.getMinimumSize(), d);
					// OrigHeight is the natural height that vertical alignment measures from.
					attr.OrigHeight = d.height;
					if (sizeControls) comp.setSize(d.width, d.height);
					MC.Trace("CONTAINER.CalcControlsSize  control size "+comp.getName()+
								" to "+p(d)+" min: "+p(attr.Min)+
								"  Cur:"+p(comp.getSize()));
				}
			}
		}

		MC.Trace("CONTAINER.CalcControlsSize Sized: "+Sized);
		return Sized;
	}
	
	public static void CenterInWindow(Window outerWin, Window centeredWin)
	{
		CenterInWindow(outerWin, centeredWin, 0);
	}
	
	public static void CenterInWindow(Window outerWin,
										Window centeredWin,
										int ctr)
	{
		Dimension outerSize = outerWin.getSize();
		Point outerLocation = outerWin.getLocation();
		Dimension centeredSize = centeredWin.getSize();
		// ctr offsets each window down and right, so several windows are not stacked exactly. The
		// height is split in thirds, placing the window above center.
		int x = (outerSize.width - centeredSize.width + 30*ctr) / 2 + outerLocation.x;
		int y = (outerSize.height - centeredSize.height + 70*ctr) / 3 + outerLocation.y;
		
		centeredWin.setLocation(x, y);
	}

	public static void CenterWindow(Window win)
	{
		CenterWindow(win, 0);
	}

	public static void CenterWindow(Window win, int ctr)
	{
		Dimension screen = BASUTIL.GetScreenSize();
		Dimension winSize = win.getSize();
		int x = (screen.width - winSize.width + 30*ctr) / 2;
		int y = (screen.height - winSize.height + 70*ctr) / 3;
		
		// Clamped so a window larger than the screen keeps its top-left corner visible.
		if (x < 0) x = 0;
		if (y < 0) y = 0;
		
		win.setLocation(x, y);
	}

	public void ChangeComponentColors(
						int componentType, 
						Color fgColor, 
						Color bgColor)
	{
		ChangeComponentColors(componentType, fgColor, bgColor, null, null, null, null);
	}
	
	public void ChangeComponentColors(
						int componentType, 
						Color fgColor, 
						Color bgColor,
						Color disabledFGColor,
						Color disabledBGColor)
	{
		ChangeComponentColors(
			componentType, fgColor, bgColor, 
			disabledFGColor, disabledBGColor, null, null);
	}
	
	public void ChangeComponentColors(
						int componentType, 
						Color fgColor, 
						Color bgColor,
						Color disabledFGColor,
						Color disabledBGColor,
						Color tbButtonFGColor,
						Color tbButtonBGColor)
	{
		int i; 
		Component comp;
		
		// componentType is a bit set: 1 buttons, 2 text, choice and list, 4 the container itself,
		// 8 labels, 0x10 checkboxes, 0x20 lines.
		if ((componentType & 4) != 0){
			setBackground(bgColor);
			setForeground(fgColor);
		}
		
		int numControls = getComponentCount();
		
		//  Controls inside the container may have different intended colors.
		//  Evaluate each one's colors and pass it down.
		//  
		
		for (i = 0; i<numControls; i++) {
			comp = getComponent(i);
			Color compFGColor = fgColor;
			Color compBGColor = bgColor;
		
			//  If the object has passed us a special color we need to use, use it.
			//  
			if (comp instanceof SELFCOLOREDI) {			
				Color[] selfColors = ((SELFCOLOREDI)comp).GetColors(this);
			
				if (selfColors != null) {
					// A null element means that color falls back to the one passed in.
					if (selfColors[0] != null)
						compFGColor = selfColors[0];
					if (selfColors[1] != null)
						compBGColor = selfColors[1];
				}
			}
		
			//  Do the change or pass it down.
			//  
			if (comp instanceof CONTAINERI) {
				CONTAINERI cont = (CONTAINERI) comp;
				cont.ChangeComponentColors(
							componentType, 
							compFGColor, 
							compBGColor,
							disabledFGColor,
							disabledBGColor);
			} else if (comp instanceof HLINE && (componentType & 0x20) != 0) {
				// A line is drawn in its background color, so it takes the foreground color.
				comp.setBackground(compFGColor);
			} else if ((comp instanceof Button && (componentType & 1) != 0) ||
					(comp instanceof TextComponent && (componentType & 2) != 0) ||
					(comp instanceof Choice && (componentType & 2) != 0) ||
					(comp instanceof List && (componentType & 2) != 0) ||
					(comp instanceof Label && (componentType & 8) != 0) ||
					(comp instanceof Checkbox && (componentType & 0x10) != 0)) {
				comp.setBackground(compBGColor);
				comp.setForeground(compFGColor);
			}
		}			
	}
	
	//  Called when a new component is added.  If the component already has
	//  a non-zero size, SetControlSize() is called for the control so that
	//  re-using the same container doesn't end up with zero-sized controls.
	//  
	private void CheckNewCompSize(Component comp, int index)
	{
		Dimension d = comp.getSize();
		// A 0x0 size means not yet sized, so no custom size is recorded.
		if (d.width == 0 && d.height == 0)
			return;
		SetControlSize(index, d.width, d.height);
	}

	protected void DeactivatingLayer()
	{
	}

    public void DebugCont()
    {
        MC.TraceBlankLine();
        MC.Trace("*****  Current Information for "+getName()+" "+p(getSize())+"  *****");

        DebugCont("");
    }

    private void DebugCont(String indent)
    {
        int numControls = getComponentCount();

        for (int i=0; i<numControls; i++) {
            Component comp = getComponent(i);
            CONTATTR attr = Attr(i);
            String str = indent;

            str += p(comp);
            if( attr.Min.equals(comp.getSize()) == false )
                str += " Min: "+p( attr.Min );
            if( attr.Cur.equals(comp.getBounds()) == false )
                str += "  NOT in Correct place Calc: "+p( attr.Cur );
            str += " Format: 0x"+BASUTIL.ToHex(attr.flags);
            MC.Trace(str);
            if( comp instanceof CONTAINER )
                ((CONTAINER)comp).DebugCont(indent+"  ");
        }
    }

    public void DisableLayout()
    {
        AllowLayout = false;
    }

	private int DoColumns(int start, int end, int contWidth)
	{
		MC.TraceCall("DoColumns("+start+", "+end+", "+contWidth+")");
		
		// -1 is NO_START_COL and is treated as the first control.
		if (start == -1) start = 0;
		
		int col, colWidthUsed;
		CONTATTR attr;
		Component comp;
		boolean columnsOn;
		int i, pass;
		// At most 32 columns per row. A wider row would index past these arrays.
		int[] colStart = new int[maxColumns];
		int[] colWidth = new int[maxColumns];
		
		//  The first pass finds the widths of all of the columns.
		//  The second pass places the controls knowing how wide the columns are.
		//  When colWidthUsed != 0 it means the control extends the previous
		//  one within the same column.
		//  
		colWidthUsed = 0;
		
		for (pass = 1; pass<=2; pass++) {
			col = 0;
			columnsOn = true;
			for (i=start; i<=end; i++) {
				comp = getComponent(i);
				attr = Attr(i);
				
				if (!IgnoreHidden || comp.isVisible()) {
					// A new line restarts at column 0. Flag 16384, or columns switched off by
					// 2048, keeps the control in the previous column, extending it to the right.
					if (Attr(i).NewLine()) {
						col = 0;
						colWidthUsed = 0;
					} else if ( !(attr.FlagSet(16384)) && columnsOn ) {
						colWidthUsed = 0;
					} else {
						--col;
					}
					if (attr.FlagSet(2048)) columnsOn = false;
					if (attr.FlagSet(4096)) columnsOn = true;
			
					//  Widen the column if we're wider than it is.
					//  
					if (pass == 1) {
						// Column width covers the widest control plus everything it extends within
						// that column.
						if (columnsOn && (colWidth[col] < (attr.Cur.width+attr.indent)+colWidthUsed) )
							colWidth[col] = (attr.Cur.width+attr.indent)+colWidthUsed;
					} else {
						int x, extra;
				
						x = colStart[col] + attr.indent;
						// extra is the slack in the column. It is split for CENTER_ITEM, added to
						// x for RIGHT_JUSTIFY_ITEM, or added to the width for 16.
						extra = colWidth[col] - attr.Cur.width - attr.indent;
						
						if (attr.FlagSet(CENTER_ITEM)) {
							x += extra / 2;
						} else if (attr.FlagSet(RIGHT_JUSTIFY_ITEM)) {	
							x += extra;
						} else if (attr.FlagSet(16)) {
							//  Stretch it to the column width.
							attr.Cur.width += extra;
						}
						
						attr.Cur.x = x + colWidthUsed;
						MC.Trace("  Align item "+comp.getName()+" "+attr.Cur);
						if (contWidth < (x+attr.Cur.width+ItemGap+colWidthUsed)) 
							contWidth = x+attr.Cur.width+ItemGap+colWidthUsed;
					}
			
					colWidthUsed += (attr.Cur.width+attr.indent+ItemGap);
					++col;
				}
			}
	
			if (pass == 1) {
				// For example widths 40 and 60 with MarginH 8 and gap 5 give starts 8, 53 and 118.
				colStart[0] = MarginH;
				for (i=1; i<maxColumns; i++) {
					colStart[i] = colStart[i-1] + colWidth[i-1] + ItemGap;
				}
			}
		}
	
		return contWidth;
	}
	
	private void DoJustifying(int contWidth)
	{
		MC.TraceCall("DoJustifying("+contWidth+")");
		
		// Without any justification flag the positions from CalcControlsLoc stay as they are.
		if (!AutoSizeH) return;
		// JustifyLine compares against right edges, so the right margin is removed here.
		contWidth -= MarginH;
		
		boolean inColumn;
		int i, mode, start, numShared, numControls;
		CONTATTR attr;
		
		mode = 0;
		start = 0;
		numShared = 0;
		inColumn = false;
		numControls = getComponentCount();
		
		for (i=0; i<numControls; i++) {
			attr = Attr(i);	
			
			//  Must fill from line start to this item.
			//  Does this line need fixing up?
			//  
			if (attr.NewLine() || Layered) {
				if (mode != 0) JustifyLine(start, i-1, contWidth, mode, numShared);
				start = i;
				mode = 0;
				numShared = 0;
			}
			
			//  If its a break point, set inColumn appropriate and set
			//  the starting control for this justification. 
			if (attr.FlagSet(1024) || attr.FlagSet(2048)) {
				inColumn = false;
				start = i;
			}
			if (attr.StartColumn()) inColumn = true;
			if (attr.FlagSet(4096)) inColumn = true;
				
			//  Not in a column.
			if (!inColumn) {						// Centers and right justification.
				if (attr.CenterLine()) mode = 4;
				if (attr.FlagSet(8)) {mode = 8; start = i;}
				if (attr.FlagSet(16)) {mode = 16; start = i;}
				if (attr.FlagSet(32)) {
					mode = 32;
					if (numShared == 0) start = i;
					++numShared;
				}
			}
		}
	
		//  Do the one at the end.
		//  
		if (mode != 0) JustifyLine(start, numControls-1, contWidth, mode, numShared);
	}
	
	protected boolean DoLayout(int resize)
	{
		boolean layedoutOK = true;
		Dimension contSize;
		boolean toBig = false;
		
		MC.Trace("CONTAINER.DoLayout resize:"+resize);
		
		// An empty container counts as laid out and keeps its size unchanged.
		if (getComponentCount() == 0) {
			MC.Trace("CONTAINER.DoLayout No items in container.  "+this);
			LayedOut = true;
			return LayedOut;
		}
				
		if (!Sized) layedoutOK = false;
		
		contSize = new Dimension();
		
		if (!CalcControlsLoc(resize, contSize)) layedoutOK = false;
		
		//  We come here after this container has set its sizes for all of its items...
		//  Don't reset the min here in case the window is being resized.  This means
		//  the min check gets bypassed.
		//  
		if (layedoutOK && !LayedOut) {
			MC.Trace("CONTAINER.DoLayout Set Container "+getName()+" min size "+p(contSize));
			ContMin.setSize(contSize);
		}
		
		MC.Trace("CONTAINER.DoLayout InitialSize:"+InitialSize);
		if (InitialSize != null) {
			MC.Trace("CONTAINER.DoLayout InitialSize.width:"+InitialSize.width+" InitialSize.height:"+InitialSize.height);
			MC.Trace("CONTAINER.DoLayout before contSize.width:"+contSize.width+" contSize.height:"+contSize.height);
			if (contSize.width < InitialSize.width) contSize.width = InitialSize.width;
			if (contSize.height < InitialSize.height) {
				// The extra height is handed to vertically aligned lines before the container
				// grows.
				VAlignAll(InitialSize.height-contSize.height);
				contSize.height = InitialSize.height;
			}
			MC.Trace("CONTAINER.DoLayout after contSize.width:"+contSize.width+" contSize.height:"+contSize.height);
			// The initial size applies to one layout only.
			InitialSize = null;
		}
		
		if ((resize&(RESIZE_CONT|EXPAND_ONLY_CONT)) != 0) {
			boolean expand = (resize & EXPAND_ONLY_CONT) != 0;
	
			MC.Trace("CONTAINER.DoLayout expand:"+expand);
			if (expand) {
				MC.Trace("CONTAINER.DoLayout before expand contSize.width:"+contSize.width+" contSize.height:"+contSize.height);
				MC.Trace("CONTAINER.DoLayout before expand CurSize.width:"+CurSize.width+" CurSize.height:"+CurSize.height);
				// Expand-only never shrinks. Controls are rejustified to fill the wider width.
				if (CurSize.width > contSize.width) {
					contSize.width = CurSize.width; 
					DoJustifying(contSize.width);
				}
				if (CurSize.height > contSize.height) {
					int extra = CurSize.height-contSize.height;
					contSize.height = CurSize.height;
					VAlignAll(extra);
				}
				MC.Trace("CONTAINER.DoLayout after expand contSize.width:"+contSize.width+" contSize.height:"+contSize.height);
				MC.Trace("CONTAINER.DoLayout after expand CurSize.width:"+CurSize.width+" CurSize.height:"+CurSize.height);
			}
		}
		
		PlaceControls();
		setSize(contSize);
		MC.Trace("CONTAINER.DoLayout Resize Container "+getName()+" to "+p(CurSize));
		
		MC.Trace("CONTAINER.DoLayout Win:"+Win);
		if (Win != null) {
			if ((resize&(RESIZE_WIN|EXPAND_ONLY_WIN)) != 0) {
				Insets ins = Win.getInsets();
				// The window must hold the container plus its frame insets.
				int w = contSize.width + ins.left + ins.right;	// Just container
				int h = contSize.height + ins.top + ins.bottom;			// Add space for border and title.
				MC.Trace("CONTAINER.DoLayout w:"+w+" h:"+h);
				
				if ((resize&EXPAND_ONLY_WIN) != 0) {
					//  Make the width and height the larger of the current window
					//  size and the new size.
					//  
					MC.Trace("CONTAINER.DoLayout Make the width and height the larger of the current window size and the new size.");
					Dimension cur = GetTopWindowSize(Win);
					MC.Trace("CONTAINER.DoLayout top window cur.width:"+cur.width+" cur.height:"+cur.height);
					if (cur.width > w) w = cur.width;
					if (cur.height > h) h = cur.height;
				}
				
				MC.Trace("CONTAINER.DoLayout after expand w:"+w+" h:"+h);
				toBig = ResizeTopWindow(Win, w, h);
			}
		}
		MC.Trace("CONTAINER.DoLayout Win:"+Win);
		MC.Trace("CONTAINER.DoLayout of "+getName()+" Done. "+layedoutOK+"\n");
		LayedOut = layedoutOK;
		
		// If the window was clamped to the screen, the container is shrunk to the window's inner
		// area. It would otherwise draw past the visible edge.
		if ( toBig && layedoutOK ) {
			//  Can't fit on screen.  Set the container size the size of the window
			//  less its insets.
			Dimension d;
			
			if (Win != null){
				d = GetTopWindowSize(Win);
				
				MC.Trace("CONTAINER.DoLayout Too Big, try to fit in "+p(d));
				Insets in = Win.getInsets();
				d.width -= in.left + in.right;
				d.height -= in.top + in.bottom;
				setSize(d);
			}
		}
		
		return LayedOut;
	}

	//  Typically called when a new label, text, list, combobox, checkbox, or
	//  hline is added.  The next control added will be placed on the next line.
	//  
	public void NextLine()
	{
		Format(1);
	}

	//  Typically called when a new label, text, list, combobox, checkbox, or
	//  hline is added.  The passed in parameter indicates how much vertical
	//  space should be below this component.  A larger number will space it
	//  down lower with respect to the control on the previous line.
	//  
	//  pixels -- Vertical pixels of space between the component added last and
	//            the next one that will be added.
	//  
	public void NextLine(int pixels)
	{
		Format(1);
		Attr(getComponentCount()).Vspace = pixels;
	}
	
	private void NewLine(int vspace, int curLineHeight)
	{
		// Empty lines add no height, only the requested vertical space.
		if (curLineHeight > 0) curY += (curLineHeight+LineGap);
		curY += vspace;							
		curX = MarginH;
	}

	public static String p(Component comp)
	{
		return comp.getName()+" at "+
			p(comp.getBounds());
	}

	public static String p(Dimension d)
	{
		return d.width+"x"+d.height;
	}

	public static String p(Rectangle r)
	{
		return "("+r.x+", "+r.y+") "+r.width+"x"+r.height;
	}

	public static String pSizes(Component comp)
	{
		return "Cur: "+p(comp.getSize())+
					" Pref: "+p(comp.getPreferredSize())+
					" Min: "+p(comp.getMinimumSize())+
					" Max: "+p(comp.getMaximumSize());
	}
	
	public void paint(Graphics g)
	{
		if (Bordered) {
			int xLeft, yTop, xRight, yBottom;
			xLeft = 0;
			yTop = 0;
			// Drawn from CurSize, the size saved by the last reshape.
			xRight = CurSize.width-1;
			yBottom = CurSize.height-1;
			// Leaves room above the border for the title label, whose text overlaps the top line.
			if (Titled) yTop += 8; // move down for label
			for (int i = 0; i<BorderWidth; i++) {
				g.setColor(GetTopColor(i));
				g.drawLine(xLeft, yTop, xRight, yTop);
				g.drawLine(xLeft, yTop, xLeft, yBottom);
				g.setColor(GetBottomColor(i));
				g.drawLine(xLeft, yBottom, xRight, yBottom);
				g.drawLine(xRight, yTop, xRight, yBottom);
				// Each pass draws one pixel further in, giving a border BorderWidth pixels thick.
				xLeft++; yTop++; xRight--; yBottom--;
			}
		}
		
		super.paint(g);
	}
	
	//  When it was determined that we were able to size and position everything, we come here.
	//  
	private void PlaceControls()
	{
		Component comp;
		CONTATTR attr;
		int i;
		
		MC.Trace("CONTAINER.PlaceControls "+getName());

		for (i=0; i<getComponentCount(); i++) {
			comp = getComponent(i);
			attr = Attr(i);
			
			comp.setBounds(attr.Cur);
			MC.Trace("CONTAINER.PlaceControls  Place item "+p(comp));
			// Plain AWT containers are validated so their own layout managers run. CONTAINERs lay
			// themselves out through DoLayout.
			if (comp instanceof Container && !(comp instanceof CONTAINER)) {
				((Container) comp).validate();
			} 
		}
		MC.Trace("PlaceControls() "+getName()+" Done.");
	}
	
    //  You can create a layout and add it to something, then go back and
    //  alter that layout and re-layout.  Just call this method.
    //
    public void ReLayout(int resize)
    {
        MC.TraceCall("CONTAINER.ReLayout("+resize+") "+getName());

        Dimension curSize = null;

        //  If RESIZE_WIN is not set, remember the current size so we can
        //  force it back afterwards.
        if( (resize & RESIZE_WIN) == 0 )
            curSize = getSize();

        //  We just want it to re-layout, so invalidate it.
        LayedOut = false;
        CalcControlsSize(CALC_ONLY, FORCE_RESIZING);
        Layout(resize);

        //  Force the size back to what it was before.
        if( curSize != null )
            setSize(curSize);
    }

    //  Remove a control from the Container.  Typically this is not done
    //  after you've added all your controls, with the following exceptions:
    //  1.  You want to delete a control.
    //  2.  You're using the same container to delete and re-add the same controls...
    //      a dynamic button bar, maybe.
    //
    //  index -- index into array of controls currently in the panel.
    //
    public void remove(int index)
    {
        super.remove(index);
        LayedOut = false;

        // Keeps Attribs index-aligned with the components. Any pending attributes for the next
        // control shift down with them.
        if(Attribs.size() > index)
            Attribs.removeElementAt(index);
    }

    //  Removes all the components from this container.
    //
    public void removeAll()
    {
        super.removeAll();
        // All pending and per-control attributes are discarded along with the components.
        InitAttributes();
    }

    public void removeControlSetListener(Object listener)
    {
        ContListeners.removeElement(listener);
    }

    public void requestFocus()
    {
        SetFocusOnFirstControl();
    }
    
    //  Override of AWT Component.reshape().  This method is called by a variety of
    //  things including Components and Containers.  If we've already been laid out,
    //  this means the window size has probably been changed on us.
    //
    public void reshape(int x,
                        int y,
                        int width,
                        int height)
    {
        Dimension prev;

        MC.Trace("**************************** START");
        MC.TraceCall("CONTAINER.reshape() "+getName()+" ("+x+", "+y+") "+width+"x"+height);
        MC.Trace("CONTAINER.reshape  LayedOut="+LayedOut+" AutoSizeH="+AutoSizeH+" AutoSizeV="+AutoSizeV);

        try {
            // Resizes after layout only re-justify and re-align existing positions, with no full
            // layout.
            if( LayedOut && (AutoSizeH || AutoSizeV ) ){
                prev = CurSize;
                //  Only re-align if the size actually changed.
                //
                if( prev.width != width || prev.height != height ){
                    MC.Trace("CONTAINER.reshape "+getName()+" from "+p(prev)+" to "+width+"x"+height);
                    MC.Trace("CONTAINER.reshape "+getName()+" ContMin.width:"+ContMin.width+" ContMin.height:"+ContMin.height);
                    boolean ForceReAlign = false;
                    // Below the minimum, the width-flagged controls drop to their minimum sizes.
                    // The size is clamped to ContMin.
                    if( width < ContMin.width || height < ContMin.height ){
                        //  We're going to resize the controls also, so we'll change over to
                        //  the minimum mode and have AutoSizeH and AutoSizeV take us there.
                        //
                        SwitchToMinSize();
                        ForceReAlign = true;
                        //  Never go below the minimum size.
                        //
                        if( width < ContMin.width ) width = ContMin.width;
                        if( height < ContMin.height ) height = ContMin.height;
                    }
                    MC.Trace("CONTAINER.reshape AutoSizeH:"+AutoSizeH+" ForceReAlign:"+ForceReAlign+" height != prev.height:"+(height != prev.height));
                    if( AutoSizeH && (ForceReAlign || width != prev.width) ){
                        DoJustifying(width);
                    }
                    if( AutoSizeV && (ForceReAlign || height != prev.height) ){
                        MC.Trace("CONTAINER  height cur="+height+" min="+ContMin.height+" "+p(this));
                        // The vertical slack is measured from the minimum, not the previous size,
                        // because VAlignLine positions from OrigY and OrigHeight.
                        VAlignAll(height - ContMin.height);
                    }
                    PlaceControls();
                }
            }

            MC.Trace("CONTAINER.reshape before super: ("+x+", "+y+") "+width+"x"+height);

            super.reshape(x, y, width, height);
            CurSize = getSize();

            MC.Trace("CONTAINER.reshape end Win:"+Win);
            MC.Trace("CONTAINER.reshape end CurSize:"+CurSize);
        } catch (Exception e) {MC.TraceProgError("in "+getName()+" CONTAINER.reshape().", e);}

        MC.Trace("**************************** END");
    }

	protected boolean ResizeTopWindow(Container win, int width, int height)
	{
		MC.TraceCall("CONTAINER.ResizeTopWindow("+win.getName()+", "+width+", "+height+")");
		MC.Trace("CONTAINER.ResizeTopWindow win:"+win);
		MC.Trace("CONTAINER.ResizeTopWindow Win:"+Win);
        
        // A maximized frame is left as it is. false means the size fits.
        if (IsMaximized()) {
            MC.TraceCall("CONTAINER.ResizeTopWindow("+win.getName()+", "+width+", "+height+
                         ")  Window is Maximized! Don't change size.");
            return false;
        }
        
		Dimension screen = BASUTIL.GetScreenSize();
		MC.Trace("CONTAINER.ResizeTopWindow screen:"+screen);
		boolean ret = false;
		
		// Returns true when either dimension was clamped to the screen.
		if (width > screen.width) {
			width = screen.width;
			ret = true;
		}
		if (height > screen.height) {
			height = screen.height;
			ret = true;
		}
		
		MC.Trace("CONTAINER.ResizeTopWindow Actual Window to "+width+"x"+height);
		MC.Trace("CONTAINER.ResizeTopWindow Frame? "+(win instanceof Frame));
        Dimension size = new Dimension(width, height);
        // Setting the minimum and preferred sizes as well keeps pack() from shrinking the frame
        // back.
        win.setMinimumSize( size );
        win.setPreferredSize( size );
        win.setSize( size );
		if (win instanceof Frame) { 
			((Frame)win).pack();
		}
		
		MC.Trace("CONTAINER.ResizeTopWindow win:"+win);
		MC.Trace("CONTAINER.ResizeTopWindow window bigger than screen? "+ret);
		return ret;
	}

	public void SetAsActiveLayer()
	{
		Component parent = getParent();
		
		if (MC.TraceElse(parent instanceof CONTAINER, "Parent was not a container.", true))
			((CONTAINER) parent).SetActiveLayer(this);		
	}

	//  Set the active layer.  The 'layered container' causes a particular
	//  layer to be visible and all others to be hidden.
	//
	public Component SetActiveLayer(int contNum)
	{
		Component comp, ret = null;
		
		if (!Layered) {
			 MC.TraceProgError("CONTAINER.SetActiveLayer() called on non-layered CONTAINER.");
		} else {
			// Out-of-range indexes are ignored. Negative indexes are not checked.
			if (contNum >= getComponentCount()) {
				// do nothing.
			}
			else {
				if (contNum != CurActive) {
					comp = getComponent(CurActive);
					comp.setVisible(false);
					CurActive = contNum;
					comp = getComponent(CurActive);
					comp.setVisible(true);
					ret = comp;
				}
			}
		}
		
		return ret;
	}

	public void SetActiveLayer(Component cont)
	{
		Component comp;
		int i;
		// Read before the argument checks, so this needs at least one component.
		Component cur = getComponent(CurActive);
		
		if (cont == null) {
			MC.TraceProgError("null passed to CONTAINER.SetActiveLayer()", null);
		} else if (!Layered) {
			MC.TraceProgError("CONTAINER.SetActiveLayer() called on non-layers CONTAINER.", null);
		} else {
			if (cont != cur) {
				if (cur instanceof CONTAINER) ((CONTAINER)cur).DeactivatingLayer();
				// Hides every other layer, including ones shown outside SetActiveLayer. The target
				// is shown through SetActiveLayer(int).
				for (i=getComponentCount()-1; i>=0; i--) {
					comp = getComponent(i);
					if (cont == comp) {
						SetActiveLayer(i);
					} else {
						comp.setVisible(false);
					}
				}
			}
		}
	}
	
	private void SetButtonWidth(int width)
	{
		int i, numControls;
		Component comp;
		
		if (AdjustButtons) {
			// With independent widths this container uses its own widest button instead of the one
			// passed down.
			if (IndBtnWidths) width = CalcButtonWidth();
			numControls = getComponentCount();
			for (i=0; i<numControls; i++) {
				comp = getComponent(i);
				if (comp instanceof Button) {
					if (!(Attr(i).FlagSet(2))) Attr(i).Cur.width = width;
				} else if (comp instanceof CONTAINER) {
					((CONTAINER) comp).SetButtonWidth(width);
				}
			}
		}
	}
	
	public void SetLineColor(Color c)
	{
		BorderColor = c;		
	}
	
	public void SetAdjustButtons(boolean state)
	{
		AdjustButtons = state;
	}
	
	//  Call to force entire container background to match.
	//  
	public void SetAllBackground(Color col)
	{
		SetAllColors(false, col);
	}
	
	private void SetAllColors(boolean fg, Color col)
	{
		int numControls = getComponentCount();
		int i;
		Component comp;
		
		if (fg) setForeground(col);
		else setBackground(col);
		
		for (i=0; i<numControls; i++) {
			comp = getComponent(i);
			if (comp instanceof CONTAINER) {
				((CONTAINER) comp).SetAllColors(fg, col);
			} else {
				if (fg) comp.setForeground(col);
				else comp.setBackground(col);
			}
		}
	}
	
	//  Call to force entire container foreground to match.
	//  
	public void SetAllForeground(Color col)
	{
		SetAllColors(true, col);
	}
	
	//  Set all items inside this container to either visible or not visible.
	//  
	//  visible -- True to set the items visible, false to turn them off.
	//  
	public void SetAllVisible(boolean visible)
	{
		int numControls = getComponentCount();
		int i;
		Component comp;
		
		for (i=numControls-1; i>=0; i--) {
			comp = getComponent(i);
			comp.setVisible(visible);
		}
	}
	
	//  Enclose the container in a border.
	//  
	//  style -- Border style to use, 0 for no border.
	//  
	public void SetBordered(int style)
	{
		BorderStyle = style;
		switch (style) 
		{
		case 0 :
			BorderWidth = 0;
			Bordered = false;			
			break;
		case 2 :
			BorderWidth = 2;
			Bordered = true;
			break;
		default:
			BorderWidth = 1;
			Bordered = true;			
			break;
		}
		
		// Margins grow with the border width, so controls clear the border. For example style 2
		// gives 7x5.
		SetMargins(5+BorderWidth, 3+BorderWidth);
	}
	
	//  Enclose the container in a border and give it a label.
	//  
	//  style -- Border style to use.
	//  title -- Title for label.
	//  
	public void SetBordered(int style, String title)
	{
		SetBordered(style);
		Titled = true;
		// The title becomes the first control on its own line. Call this before adding other
		// controls.
		AddLabel(title);
		NextLine();
	}
	
	public void SetBorderWidth(int width) 
	{
		BorderWidth = width;
	}
	
	public void SetControlSize(Component comp, int width, int height)
	{
		int index = FindControl(comp);
		
		if (index == -1) return;
		
		CONTATTR attr = Attr(index);
		SetControlSize(index, width, height);
		if (attr.Cur.width > 0 && attr.Cur.height > 0) comp.setSize(attr.Cur.width, attr.Cur.height);
	}

	private void SetControlSize(int index, int width, int height)
	{
		CONTATTR attr = Attr(index);
		
		// Negative values leave the current size as it is unless it is still 0. In that case the
		// negative value is stored, and CalcControlsSize ignores it.
		if (width >= 0 || attr.Cur.width == 0) 
			attr.Cur.width = width;
		if (height >= 0 || attr.Cur.height == 0) 
			attr.Cur.height = height;
		attr.flags |= 0x100000;		// Custom size.
	}

	public void SetDefaultCursor()
	{
		setCursor(Cursor.getDefaultCursor());
	}
	
	public void setEnabled(boolean enable)
	{
		int i, numControls;
		Component comp;
		
		MC.Trace("CONTAINER.setEnabled enable:"+enable);
		// Don't set it again if its already
		// in this state -- too much time.
		if (enable != isEnabled()) {
			super.setEnabled(enable);
	
			numControls = getComponentCount();
			for (i=numControls-1; i>=0; i--) {
				comp = getComponent(i);
				if (!enable) {
					Attr(i).Enabled = comp.isEnabled();
					comp.setEnabled(enable);
				} else 	comp.setEnabled(Attr(i).Enabled);
			}
		}
	}
	
	public Component SetFocusOnFirstControl()
	{
		int numControls = getComponentCount();
		Component comp;
		
		for (int i=0; i<numControls; i++) {
	   		comp = getComponent(i);
	   		// Nested containers are searched after their own focus check. Labels are never chosen.
	   		if (comp.isFocusTraversable() && !(comp instanceof Label)) {
	   			GiveFocus(comp);
	   			return comp;
	   		}
	   		if (comp instanceof CONTAINER) {
	   			comp = ((CONTAINER) comp).SetFocusOnFirstControl();
	   			if (comp != null) return comp;
	   		}
	   	}
	   	
	   	return null;
	}

	public void SetInitFocus()
	{
		if (InitCtrl != null) {
			MC.Trace("CONTAINER.SetInitFocus Try to GiveFocus to: "+InitCtrl);
			InitCtrl.requestFocus();
			InitCtrl = null;
		}
	}
	
	//  Call with the size you want the container to initially be.
	//  IMPORTANT NOTE: This sets the INTERNAL size of the container.
	//  Thus this size will not be the size of the window as the
	//  user sees it, since windows have borders.
	//  
	//  width -- Width to set container to.
	//  height -- Height to set container to.
	//  
	public void SetInitialSize(int width, int height)
	{
		InitialSize = new Dimension(width, height);
	}
	
	public void SetIndBtnWidths()
	{
		IndBtnWidths = true;
	}
	
	protected void SetLayedOut(boolean layedOut)
	{
		LayedOut = layedOut;
	}
	
	public void SetLayered()
	{
		Layered = true;
	}
	
	public void SetListener(CONTAINERLAYOUTI listener)
	{
		Listener = listener;
	}
	
	public void SetMargins(int marginH, int marginV)
	{
		MarginH = marginH;
		MarginV = marginV;
	}
	
	//  Set behavior options on the entire container.
	//  
	//  option -- Option to set, IGNORE_HIDDEN is the only one supported today.
	//  
	public void SetOption(int option)
	{
		// Any other value is silently ignored.
		if (option == IGNORE_HIDDEN) {
			IgnoreHidden = true;
		}
	}
	
	protected void SetSized(boolean sized)
	{
        //  If this already thought it was sized, but now
        //  its saying its not, tell the parent container too.
        //  
        if( Sized && ( sized == false ) ){
            LayedOut = false;
            Container parent = getParent();
            if( parent instanceof CONTAINER )
                ((CONTAINER)parent).SetSized(sized);
        }
        Sized = sized;
	}
	
	//  Sets the Map to use when looking for Smart Controls within
	//  this container.
	//  
	//  smartControlMap -- Map of allowed smart control tags.
	//  
	public void SetSmartControlMap(Map smartControlMap)
	{
		SmartControlMap = smartControlMap;
	}
	
	//  Sets the SMARTUPDATER for this container.
	//  
	//  updater -- Updater to use.
	//  
	public void SetUpdater(SMARTUPDATER updater)
	{
		Updater = updater;
	}

	public void SetWaitCursor()
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}
	
	protected boolean SizeControls()
	{
		return CalcControlsSize(SIZE_CONTROLS, FORCE_RESIZING);
	}
	
	public void SkipColumn()
	{
		SkipColumns(1);
	}

	//  Skips columns in the container.
	//  
	//  numToSkip -- Number of columns to skip.
	//  
	public void SkipColumns(int numToSkip)
	{
		int i;
		Label label;
		
		for (i = 0; i<numToSkip; i++) {
			label = new Label("");
			Add(label);
			// Invisible filler labels only take a column slot. Without IGNORE_HIDDEN they still
			// take width.
			label.setEnabled(false);
			label.setVisible(false);
		}
	}
	
	private void SwitchToMinSize()
	{
		int i, numControls;
		CONTATTR attr;
		Dimension min;
		Component comp;
        
		// The switch happens at most once. After it the container keeps its minimum-size mode.
		if (UsingMinSize) return;
		MC.TraceCall("SwitchToMinSize() "+getName());
		
		numControls = getComponentCount();
		
		for (i = 0 ; i<numControls ; ++i) {
			attr = Attr(i);
			//  If either sizing flag is there, switch this control
			//  over to its minimum size.
			if (attr.FlagSet(80)) {
				//  If we're a container, we need to tell them to switch.
				//
				comp = getComponent(i);
				if (comp instanceof CONTAINER) {
					((CONTAINER) comp).SwitchToMinSize();
				} else {
					min = attr.Min;
					
					MC.Trace("  switch "+comp.getName()+
						" from "+p(attr.Cur)+
						" to min "+p(attr.Min));
					attr.Cur.width = min.width;
					attr.Cur.height = min.height;
					attr.OrigHeight = min.height;
				}
			}
		}
		//  This will check the sizes set above and calculate
		//  the line heights and locations of items into ContMin.
		//
		CalcControlsLoc(RESIZE, ContMin);
		UsingMinSize = true;
	}

	public String toString()
	{
		String ret = new String("CONTAINER ");
		ret += p(this);
		return ret;
	}

	private void VAlignAll(int extra)
	{
		MC.Trace("  VAlignAll("+extra+")");
		
		if (!AutoSizeV) return;
		
		int lineStart = 0;
		boolean vaLine = false;
		int i, curLineHeight;
		int numControls = getComponentCount();
		CONTATTR attr;
		
		if (!Layered) {
			curLineHeight = 0;
			for (i=0; i<numControls; i++) {
				attr = Attr(i);
				if (attr.NewLine()) {
					if (vaLine) {
						// At least last line had some align.
						VAShiftDown(i, numControls, extra);
						break;
					} else {
						// Still no align.  Start a new line.
						lineStart = i;
						curLineHeight = 0;
					}
				}
				
				if (curLineHeight < attr.OrigHeight) curLineHeight = attr.OrigHeight;
				
				if (attr.FlagSet(VALIGN_MASK)) vaLine = true;
			} 
			
			if (vaLine) {
				// In case we got all controls on one line and got to end.
				MC.Trace("  Expand line height from "+curLineHeight+" to "+(curLineHeight+extra));
				VAlignLine(lineStart, i-1, curLineHeight+extra);
			}
		} else VAlignLine(0, numControls-1, ContMin.height-MarginV-MarginV+extra);
	}
	
	private void VAlignLine(int start, int end, int newLineHeight)
	{
		MC.Trace("VAlignLine("+start+", "+end+", "+newLineHeight+")");
		
		CONTATTR attr;
		int i, extra;
		
		for (i=start; i<=end; i++) {
			attr = Attr(i);
			//  Full height.
			if (attr.FlagSet(64)) {
				MC.Trace("  Full Height from "+attr.Cur.height+" to "+newLineHeight+" item: "+p(getComponent(i)));
				attr.Cur.height = newLineHeight;
				continue;
			}
			if (!attr.FlagSet(VALIGN_MASK)) continue;
			
			extra = newLineHeight-attr.Cur.height;
			//  Vertically centered.
			if (attr.FlagSet(128)) extra /= 2;
			
			attr.Cur.y = attr.OrigY + extra;
		}
	}

	private void VAShiftDown(int start, int end, int extra)
	{
		CONTATTR attr;
		
		for (int i=start; i<=end; i++) {
			attr = Attr(i);
			attr.Cur.y = attr.OrigY + extra;
		}
	}
	
	//  Find the Component which has the focus, starting from the
	//  Window this container is in.
	//  
	//  Returns the Component that has the focus, or null if there is none.
	//  
	public Component WhoHasFocus()
	{
		Component comp = this;
		
		// Assumes the container is inside a Window. Without one, getParent eventually returns null
		// and this throws.
		while (!(comp instanceof Window)) {
			comp = comp.getParent();
		}
		
		return ((Window)comp).getFocusOwner();
	}
  
    //  Layout manager that defers the layout work to the event queue.
    //
	private class CALLBACK implements LayoutManager {

		public void addLayoutComponent(String name, Component comp)
		{
    	MC.Trace("CONTAINER.CALLBACK.addLayoutComponent ["+name+"] "+comp);
		}
		
		public  void layoutContainer(Container parent)
		{
			MC.Trace("CONTAINER.CALLBACK.layoutContainer "+getName()+"  parent="+parent);
			// Layout is deferred to the event queue, so it runs outside the AWT layout call and
			// holds no tree lock.
			SwingUtilities.invokeLater(
				new Runnable()
				{
					public void run()
					{
						LayoutAttempt();
					}
				});
		}
		
		public Dimension minimumLayoutSize(Container parent)
		{
			MC.Trace("CONTAINER.CALLBACK.minimumLayoutSize "+getName()+"  parent="+parent);
			SwingUtilities.invokeLater(
				new Runnable()
				{
					public void run()
					{
						Layout(RESIZE);
					}
				});
        CONTAINER.this.MC.Trace("CONTAINER.CALLBACK.minimumLayoutSize after Layout(RESIZE) CurSize:"+CurSize);
			// Returns the last known size at once. The queued layout can change it later.
			return CurSize;
		}
		
		public Dimension preferredLayoutSize(Container parent)
		{
			MC.Trace("CONTAINER.CALLBACK.preferredLayoutSize "+getName());
			SwingUtilities.invokeLater(
				new Runnable()
				{
					public void run()
					{
						Layout(RESIZE);
					}
				});
        CONTAINER.this.MC.Trace("CONTAINER.CALLBACK.preferredLayoutSize after Layout(RESIZE) ContMin:"+ContMin);
			return ContMin;
		}
	
		public void removeLayoutComponent(Component comp)
		{
			MC.Trace("CONTAINER.CALLBACK.removeLayoutComponent "+getName());
		}
	}

}
